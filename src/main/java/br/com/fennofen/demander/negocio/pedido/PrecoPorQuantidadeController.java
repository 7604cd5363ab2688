/*
 * Builds and queries the quantity-tier price table of one product price list entry. A caller sets
 * either an order item, which also picks its price list entry by the price list code of
 * PedidoEmEdicao's current order, or sets the entry directly. It then calls getInstance or
 * getInstanceByLLP, which parse the entry's JSON array into PrecoPorQuantidade tiers sorted in
 * reverse natural order. Lookups scan those tiers by quantity, and bad rows or an unmatched
 * quantity fall back to PrecoPorQuantidade.criarDefault, built from the same item and entry.
 * Errors are reported through MyException.capturarException rather than thrown, so a failed setup
 * may leave the tier list empty or only partly filled.
 */
package br.com.fennofen.demander.negocio.pedido;

import br.com.fennofen.demander.dominio.models_utilitarios.PrecoPorQuantidade;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPrecoProduto;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrecoPorQuantidadeController {

    private ItemPedido itemPedido;
    private ListaPrecoProduto listaPrecoProduto;

    /**
     * Filled only by inicializar, which appends without clearing, so each further getInstance call
     * adds the rows again.
     */
    private List<PrecoPorQuantidade> precosPorQuantidade = new ArrayList<>();

    public PrecoPorQuantidadeController(){

    }

    /**
     * Requires setItemPedido beforehand; a null item or product is logged, not thrown, and the
     * same instance comes back with no tiers loaded.
     */
    public PrecoPorQuantidadeController getInstance(){
        try{
            if(itemPedido == null) throw new ETryedExceptionSemSentry("Item de pedido \u00c3\u00a9 par\u00c3\u00a2metro obrigat\u00c3\u00b3rio e chegou nulo.");
            if(itemPedido.getProduto() == null) throw new ETryedExceptionSemSentry("Produto \u00c3\u00a9 par\u00c3\u00a2metro obrigat\u00c3\u00b3rio e chegou nulo.");

            inicializar();
            return this;
        }catch (Exception ex){
            MyException.capturarException(ex);
        }
        return this;
    }


    /**
     * Variant for use without an order item; itemPedido stays null, so tiers skip the item's
     * discount or increase and default tiers receive a null item.
     */
    public PrecoPorQuantidadeController getInstanceByLLP(){
        try{
            if(listaPrecoProduto == null) throw new ETryedExceptionSemSentry("A lista de pre\u00c3\u00a7o produto \u00c3\u00a9 par\u00c3\u00a2metro obrigat\u00c3\u00b3rio e chegou nulo.");
            inicializar();
            return this;
        }catch (Exception ex){
            MyException.capturarException(ex);
        }
        return this;
    }



    /**
     * itemPedido must not be null here, because it is dereferenced at once to fetch the entry for
     * the current order's price list code.
     */
    public PrecoPorQuantidadeController setItemPedido(ItemPedido itemPedido) {
        this.itemPedido = itemPedido;
        listaPrecoProduto = itemPedido.getListaPrecoProduto(PedidoEmEdicao.getInstance().getCodListaPreco());
        return this;
    }

    public PrecoPorQuantidadeController setListaPrecoProduto(ListaPrecoProduto listaPrecoProduto) {
        this.listaPrecoProduto = listaPrecoProduto;
        return this;
    }

    public PrecoPorQuantidade obterPrecoPorQuantidade(){

        // Uses the item's own quantity; when no tier matches, for example with an empty table or a
        // quantity under every qtdeInicial, a default tier is built instead.
        PrecoPorQuantidade precoDatabela = obterPrecoPorQuantidade(itemPedido.getQuantidade());
        if(precoDatabela != null) return precoDatabela;

        return PrecoPorQuantidade.criarDefault(itemPedido, listaPrecoProduto);
    }

    public PrecoPorQuantidade obterPrecoPorQuantidade(double quantidadeItem){

        try{
            // Returns the first tier in list order whose qtdeInicial is at most the quantity, so
            // it depends on the sort done in inicializar: with tiers ordered 10, 5, 1, a quantity
            // of 7 skips 10 and returns the tier starting at 5.
            for (int i = 0; i < precosPorQuantidade.size(); i++) {
                PrecoPorQuantidade item = precosPorQuantidade.get(i);

                if(quantidadeItem >= item.getQtdeInicial()) return item;
            }

        }catch (Exception e){
            MyException.capturarException(e);
        }

        // null means no tier applies, so callers of this overload must handle it.
        return null;
    }


    public List<PrecoPorQuantidade> obterListaPrecoPorQuantidade(){
        return precosPorQuantidade;
    }

    private void inicializar(){
        try{

            // A missing entry, blank text or text that is not a JSON array leaves the list as it
            // is, without logging anything.
            if(listaPrecoProduto == null) return;

            String jsonPrecoPorQuantidade = listaPrecoProduto.getJsonPrecoPorQuantidade();

            if(Util.isEmpty(jsonPrecoPorQuantidade)) return;
            if(Util.isStringAnJSONArray(jsonPrecoPorQuantidade) == false) return;

            JSONArray jsonArraytabela = new JSONArray(jsonPrecoPorQuantidade);

            for (int i = 0; i < jsonArraytabela.length(); i++) {
                JSONObject itemTabela = jsonArraytabela.getJSONObject(i);
                PrecoPorQuantidade item = criarPrecoPorQuantidadeByJSONObject(itemTabela);
                precosPorQuantidade.add(item);
            }

            // Sorted in the reverse of PrecoPorQuantidade's natural order, which the quantity scan
            // relies on.
            Collections.sort(precosPorQuantidade, Collections.reverseOrder());

        }catch (Exception ex){
            MyException.capturarException(ex);
        }

    }

    public boolean isJsonValido(){
        return validarJson() == null;
    }

    /**
     * Returns the exception raised by the entry's own validation, or null when it passes; a null
     * entry yields a caught NullPointerException, so isJsonValido reports false.
     */
    public Exception validarJson(){
        try{
            listaPrecoProduto.isJsonPrecoPorQuantidadeValido();
            return null;
        }catch (Exception e){
            return e;
        }
    }

    private PrecoPorQuantidade criarPrecoPorQuantidadeByJSONObject(JSONObject jsonObject){

        try{

            if(jsonObject == null)
                return PrecoPorQuantidade.criarDefault(itemPedido, listaPrecoProduto);

            PrecoPorQuantidade ppq = new PrecoPorQuantidade();

            // A row lacking a price or a starting quantity becomes a default tier instead of being
            // dropped, so the list keeps one element per array row.
            if(jsonObject.has("valorUnitario") == false) return PrecoPorQuantidade.criarDefault(itemPedido, listaPrecoProduto);
            if(jsonObject.has("qtdeInicial") == false) return PrecoPorQuantidade.criarDefault(itemPedido, listaPrecoProduto);

            double valorUnitario = jsonObject.getDouble("valorUnitario");
            // The table price is first adjusted by the interest and discount factors of the
            // current order's payment condition, and both sale and table price take that adjusted
            // value.
            valorUnitario = Calculo.aplicarFatoresDeJurosDesc(valorUnitario, PedidoEmEdicao.getInstance().obterFatoresDeJurosDescCondFormaPag());

            ppq.setValorUnitarioDeVenda(valorUnitario);
            ppq.setValorUnitarioDeTabela(valorUnitario);
            ppq.setQtdeInicial(jsonObject.getDouble("qtdeInicial"));
            ppq.setUnidade(listaPrecoProduto.getUnidade());

            if(itemPedido != null){

                // Exact double comparison: when the item's sale price differs from the tier price,
                // the item's discount percentage is applied, or, only when there is no discount,
                // its increase percentage.
                if(itemPedido.getValorUnitarioDeVenda() != ppq.getValorUnitarioDeVenda()){

                    if(itemPedido.getPercentualDesconto() > 0){
                        ppq.setValorUnitarioDeVenda(Calculo.subtrairPercentual(valorUnitario, itemPedido.getPercentualDesconto()));
                    }else if(itemPedido.getPercentualAcrescimo() > 0){
                        ppq.setValorUnitarioDeVenda(Calculo.acrescentarPercentual(valorUnitario, itemPedido.getPercentualAcrescimo()));
                    }

                }

            }

            if(jsonObject.has("descricao"))
                ppq.setDescricao(jsonObject.getString("descricao"));

            // Optional limits fall back to the price list entry's own values when the row omits
            // them.
            if(jsonObject.has("percDescontoMaximo"))
                ppq.setPercDescontoMaximo(jsonObject.getDouble("percDescontoMaximo"));
            else ppq.setPercDescontoMaximo(listaPrecoProduto.getPercentualDescontoMaximo());

            if(jsonObject.has("percAcrescimoMaximo"))
                ppq.setPercAcrescimoMaximo(jsonObject.getDouble("percAcrescimoMaximo"));
            else ppq.setPercAcrescimoMaximo(listaPrecoProduto.getPercAcrescimoMaximo());


            // Fractional sale is allowed unless the row says otherwise.
            if(jsonObject.has("permiteVendaFracionaria") == false)
                ppq.setPermiteVendaFracionaria(true);
            else ppq.setPermiteVendaFracionaria(jsonObject.getBoolean("permiteVendaFracionaria"));


            return ppq;
        }catch (Exception ex){
            // Any parse error, such as a non-numeric value, yields a default tier for that row
            // rather than aborting the whole table.
            MyException.capturarException(ex);
            return PrecoPorQuantidade.criarDefault(itemPedido, listaPrecoProduto);
        }

    }

    /**
     * Returns the entry's raw JSON and needs a price list entry to be set.
     */
    public String getJsonPrecoPorQuantidade(){
        return listaPrecoProduto.getJsonPrecoPorQuantidade();
    }


}
