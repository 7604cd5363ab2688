/*
 * Collects report filters from screen widgets together with a list of orders, and builds a
 * 47-column summary of order totals grouped by order type. The "com" methods fill the fields, and
 * the order of calls matters: comDataInicialFinal must come before comPeriodoSelecionado, because
 * a custom period copies textDatas at the moment it is selected. imprimir then groups the orders,
 * builds the lines, wraps them in a ProcessoImpressaoResumoPedido, and starts
 * EncontraImpressoraConectavelTask with that process as the action to run when a device is found.
 */
package br.com.fennofen.demander.negocio.impressao.impressao_antiga.datecs;

import android.app.Activity;
import android.os.Handler;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.tasks.EncontraImpressoraConectavelTask;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.ValorPedidosPorTipoPedido;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.pedido.ProcessoImpressaoResumoPedido;
import br.com.fennofen.demander.negocio.ui.MyStatusPedidoSpinner;
import br.com.fennofen.demander.negocio.ui.MyTipoPedidoSpinner;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.Formatacao;
import br.com.fennofen.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ImprimirResumoPedidos {
    /**
     * Filled by montarStringImpressao and then handed to the print process.
     */
    private List<String> linhasImpressao;
    private List<ValorPedidosPorTipoPedido> listaResumoPedidos;
    private List<Pedido> listaPedidos;
    private Pedido pedido;
    private String periodo;
    private String textDatas;
    /**
     * Null means no status filter was chosen, and the status line is left out of the report.
     */
    private String statusPedido;
    private String tipoPedido;
    private ProcessoImpressaoResumoPedido processoImpressaoResumoPedido;
    private Activity activity;
    private Handler handler;


    public List<Pedido> getListaPedidos() {
        return listaPedidos;
    }

    public ImprimirResumoPedidos comListaPedidos(List<Pedido> pedidos){
        this.listaPedidos = pedidos;

        return this;
    }

    public ImprimirResumoPedidos comPedido(Pedido p){
        this.pedido = p;
        return this;
    }

    /**
     * Position 6 is the custom-range entry, which takes the text built by comDataInicialFinal. If
     * that method was not called first, periodo becomes null.
     */
    public ImprimirResumoPedidos comPeriodoSelecionado(Spinner pPeriodo){
        int position;
        position = pPeriodo.getSelectedItemPosition();

        if (position == 6){
            periodo = textDatas;
        } else {
            periodo = pPeriodo.getSelectedItem().toString();
        }

        return this;
    }

    public ImprimirResumoPedidos comDataInicialFinal(EditText dtInicial, EditText dtFinal){
        // Both dates are inserted exactly as typed into the resource's "from x to y" pattern.
        textDatas = RString.obter(R.string.de_x_ate_x, dtInicial.getText(), dtFinal.getText());
        return this;
    }

    public ImprimirResumoPedidos comStatusPedidoSelecionado(MyStatusPedidoSpinner pStatusPedido){

        // Position 0 counts as no filter.
        if(pStatusPedido != null && (pStatusPedido.getSelectedItemPosition() != 0)){
            statusPedido = pStatusPedido.getObjetoSelecionado().getDescricao();
        } else {
            statusPedido = null;
        }
        return this;
    }

    public ImprimirResumoPedidos comTipoPedidoSelecionado(MyTipoPedidoSpinner pTipoPedido){

        if(pTipoPedido != null && (pTipoPedido.getSelectedItemPosition() != 0)){
            tipoPedido = pTipoPedido.getObjetoSelecionado().getDescTipoPedido();
        } else {
            tipoPedido = "TODOS";
        }
        return this;
    }

    public Activity getActivity() {
        return activity;
    }

    public ImprimirResumoPedidos comActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public Handler getHandler() {
        return handler;
    }

    public ImprimirResumoPedidos comHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * Imprime
     *
     * @throws ETryedException
     */
    public void imprimir() throws ETryedException{
        // The steps must run in this order: the per-type totals feed the lines, the lines feed the
        // print process, and the process must exist before the printer search receives it. Any
        // exception is rethrown as ETryedException carrying only the original message.
        try{
            this.listaResumoPedidos = new ArrayList<>();
            this.listaResumoPedidos = new ValorPedidosPorTipoPedido().getListaValorResumoPedidos(this.listaPedidos);

            montarStringImpressao();
            enviarParaImpressao();
            procurarImpressoraDatecsEImprimir();
        } catch (Exception e){
            throw new ETryedException(e.getMessage());
        }
    }

    /**
     * Procura Impressora compatível e imprimi caso encontre
     */
    private void procurarImpressoraDatecsEImprimir(){
        // The task receives the allowed printer names and the process to hand each located device
        // to.
        new EncontraImpressoraConectavelTask().comActivity(activity)
                .comListaDeImpressorasPermitidas(getImpressorasPermitidas())
                .aoLocalizarDevice(this.processoImpressaoResumoPedido)
                .execute();
    }

    /**
     * Monta o array de string que será levado até a impressora
     */
    private void montarStringImpressao(){
        linhasImpressao = new ArrayList<>();

        // Each blank or dashed line is 47 characters, matching the report width.
        linhasImpressao.add("                                               ");
        linhasImpressao.add(String.format("%s: %s",
                StringUtils.replaceSpecial(RString.obterToUpper(R.string.Empresa)),
                Util.getClienteFennofen().getNomeFantasia()));

        linhasImpressao.add(String.format("%s: %s",
                StringUtils.replaceSpecial(RString.obterToUpper(R.string.relatorio)),
                RString.obter(R.string.resumo_pedidos)));

        linhasImpressao.add(String.format("%s: %s",
                StringUtils.replaceSpecial(RString.obterToUpper(R.string.emissao)),
                Data.DateTimeToStr(Data.Agora())));

        linhasImpressao.add("-----------------------------------------------");
        linhasImpressao.add("                                               ");

        linhasImpressao.add(String.format("%s: %s",
                StringUtils.replaceSpecial(RString.obterToUpper(R.string.Periodo)),
                StringUtils.replaceSpecial(periodo)));

        if(statusPedido != null) {
            linhasImpressao.add(String.format("%s: %s",
                    StringUtils.replaceSpecial(RString.obterToUpper(R.string.status_pedido)),
                    StringUtils.replaceSpecial(statusPedido)));
        }

        linhasImpressao.add(String.format("%s: %s",
                StringUtils.replaceSpecial(RString.obterToUpper(R.string.filtro)),
                StringUtils.replaceSpecial(tipoPedido)));

        linhasImpressao.add(String.format("%s: %s",
                StringUtils.replaceSpecial(RString.obterToUpper(R.string.representante)),
                StringUtils.replaceSpecial(Util.getVendedorSelecionado().getNome())));

        linhasImpressao.add("                                               ");

        // The type and total-value headers are separated by 32 fixed spaces.
        linhasImpressao.add(String.format("%s                                %s",
                StringUtils.replaceSpecial(RString.obterToUpper(R.string.tipo)),
                StringUtils.replaceSpecial(RString.obterToUpper(R.string.ValorTotal))));

        linhasImpressao.add("-----------------------------------------------");

        // A running sum of every type's total, printed on the final line.
        Double total = 0D;

        for (ValorPedidosPorTipoPedido v: listaResumoPedidos) {

            String valor = Formatacao.FormatarMoeda(v.getValorTotal());
            total += v.getValorTotal();

            String descricao = StringUtils.replaceSpecial(v.getDescTipoPedido());

            // Spaces are appended until the description plus the value reach 47 characters, which
            // right-aligns the value. For example, a 5-character description with a 10-character
            // value gains 32 spaces. When the two already reach 47, nothing is added and the line
            // is printed as it is.
            while ((descricao.length() + valor.length()) < 47){
                descricao = descricao + " ";
            }

            String linha = descricao + valor;
            linhasImpressao.add(linha);
        }

        linhasImpressao.add("-----------------------------------------------");

        String textoTotal = StringUtils.replaceSpecial(RString.obterToUpper(R.string.Total));
        String numeroTotal = Formatacao.FormatarMoeda(total);
        // Same padding as the per-type rows, so the grand total lines up with the values above it.
        while ((textoTotal.length() + numeroTotal.length()) < 47){
            textoTotal = textoTotal + " ";
        }

        String linhaTotal = textoTotal + numeroTotal;
        linhasImpressao.add(linhaTotal);

        // Three single-space lines end the report.
        linhasImpressao.add(" ");
        linhasImpressao.add(" ");
        linhasImpressao.add(" ");

    }

    /**
     * Instancia objeto de envio para impressora
     */
    private void enviarParaImpressao(){
        // A new process is built on each print and receives the current order, which may be null
        // if comPedido was never called.
        this.processoImpressaoResumoPedido = new ProcessoImpressaoResumoPedido();

        this.processoImpressaoResumoPedido
                .comPedido(this.pedido)
                .comActivity(activity)
                .comHandler(handler)
                .comAsLinhasParaImpressao(this.linhasImpressao);
    }

    /**
     * Retorna uma lista de impressoras compatíveis
     */
    private List<String> getImpressorasPermitidas(){
        // Only these three models, whose names come from string resources, are accepted by the
        // printer search.
        List<String> permitidas = new ArrayList<>();

        permitidas.add(RString.obter(R.string.mpt_III));
        permitidas.add(RString.obter(R.string.dpp_350));
        permitidas.add(RString.obter(R.string.leopardo_a7));

        return permitidas;
    }
}
