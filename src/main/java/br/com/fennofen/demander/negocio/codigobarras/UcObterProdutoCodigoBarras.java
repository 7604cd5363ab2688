/*
 * Finds the product for a scanned barcode in two steps. It first looks for an exact match on the
 * stored barcode column. If none matches, it reads the code as a weight-scale EAN-13 and looks the
 * product up by the code taken from it. It returns null when both steps fail.
 */
package br.com.fennofen.demander.negocio.codigobarras;

import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;

public class UcObterProdutoCodigoBarras
{
    private final String codBarras;

    public UcObterProdutoCodigoBarras(String codBarras) {
        this.codBarras = codBarras;
    }

    public Resultado executar()
    {
        Produto produto = ProdutoDAO.getInstance().FindOneByColunaValor("codigoBarras", codBarras);
        if (produto != null) {
            // An exact match still gets a ResultadoEAN, holding the raw barcode and a value of
            // 0.0, so callers always find both parts filled.
            return new Resultado(produto, new ResultadoEAN(codBarras, 0.0));
        }

        // For example, "2000123004501" yields product code "123" and value 4.5, or 0.45 in weight
        // mode. Any string that is not a valid EAN-13 starting with 2 returns null here.
        ResultadoEAN resultadoEAN = new UcInterpretarCodigoBarrasEan(codBarras).executar();
        if (resultadoEAN == null) {
            return null;
        }

        produto = ProdutoDAO.getInstance().FindOneByCodigo(resultadoEAN.getCodigo());
        if (produto == null ) {
            return null;
        }

        return new Resultado(produto, resultadoEAN);
    }

    public static class Resultado
    {
        private final Produto produto;
        private final ResultadoEAN resultadoEAN;


        public Resultado(Produto produto, ResultadoEAN resultadoEAN) {
            this.produto = produto;
            this.resultadoEAN = resultadoEAN;
        }

        public Produto getProduto() {
            return produto;
        }

        public ResultadoEAN getResultadoEAN() {
            return resultadoEAN;
        }
    }
}
