/*
 * Holds the purchase-pattern figures computed for one customer, such as average interval, average
 * value, average item count and the last purchase, plus a flag marking whether the customer counts
 * as an opportunity. The Cliente itself is not stored with these figures: getCliente resolves it
 * from uniqueIdCliente on demand. obterQuantidadeParaBotao supplies the count text shown on a
 * button.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.OportunidadeDAO;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;

import java.util.Date;
import java.util.Random;

public class Oportunidade extends IdObject {

    private static final long serialVersionUID = 1L;

    private int             idOportunidade;
    /**
     * Key used by getCliente for the lookup; changing it after the first getCliente call does not
     * refresh the cached cliente.
     */
    private String          uniqueIdCliente;
    private Cliente         cliente;
    private double          intervaloMedio;
    private Date            dataUltimaCompra;
    private int             intervaloUltimaCompra;
    private double          qtdeMediaItens;
    private double          valorMedio;
    private double          valorUltimoPedido;
    private int             qtdePedidosAvaliados;
    private boolean         oportunidade;

    public int getIdOportunidade() {
        return idOportunidade;
    }

    public void setIdOportunidade(int idOportunidade) {
        this.idOportunidade = idOportunidade;
    }

    public String getUniqueIdCliente() {
        return uniqueIdCliente;
    }

    public void setUniqueIdCliente(String uniqueIdCliente) {
        this.uniqueIdCliente = uniqueIdCliente;
    }

    public double getIntervaloMedio() {
        return intervaloMedio;
    }

    public void setIntervaloMedio(double intervaloMedio) {
        this.intervaloMedio = intervaloMedio;
    }

    public Date getDataUltimaCompra() {
        return dataUltimaCompra;
    }

    public void setDataUltimaCompra(Date dataUltimaCompra) {
        this.dataUltimaCompra = dataUltimaCompra;
    }

    public int getIntervaloUltimaCompra() {
        return intervaloUltimaCompra;
    }

    public void setIntervaloUltimaCompra(int intervaloUltimaCompra) {
        this.intervaloUltimaCompra = intervaloUltimaCompra;
    }

    public boolean isOportunidade() {
        return oportunidade;
    }

    public void setOportunidade(boolean oportunidade) {
        this.oportunidade = oportunidade;
    }

    public double getQtdeMediaItens() {
        return qtdeMediaItens;
    }

    public void setQtdeMediaItens(double qtdeMediaItens) {
        this.qtdeMediaItens = qtdeMediaItens;
    }

    public double getValorMedio() {
        return valorMedio;
    }

    public void setValorMedio(double valorMedio) {
        this.valorMedio = valorMedio;
    }

    public double getValorUltimoPedido() {
        return valorUltimoPedido;
    }

    public void setValorUltimoPedido(double valorUltimoPedido) {
        this.valorUltimoPedido = valorUltimoPedido;
    }

    public int getQtdePedidosAvaliados() {
        return qtdePedidosAvaliados;
    }

    public void setQtdePedidosAvaliados(int qtdePedidosAvaliados) {
        this.qtdePedidosAvaliados = qtdePedidosAvaliados;
    }

    /**
     * Loads the customer by uniqueIdCliente the first time and caches it; a null lookup result is
     * not cached, so the query repeats on later calls.
     */
    public Cliente getCliente() {
        if(cliente == null) {
            cliente = ClienteDAO.getInstance().FindOneByUniqueId(getUniqueIdCliente());
        }
        return cliente;
    }

    /**
     * With the opportunities module active, the text is the stored count from OportunidadeDAO.
     * Otherwise it is a random number: nextInt(8) gives 0 to 7, plus 2 makes 2 to 9, and it
     * changes on every call.
     */
    public static String obterQuantidadeParaBotao() {
        if(ConfiguracoesAdicionais.getInstance().moduloOportunidadesIsAtivo()) {
            return String.valueOf(OportunidadeDAO.getInstance().countOportunidades());
        } else {
            return String.valueOf(new Random().nextInt(8) + 2);
        }
    }
}
