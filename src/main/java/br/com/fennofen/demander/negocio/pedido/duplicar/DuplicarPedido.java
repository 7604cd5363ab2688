/*
 * Copies an existing order into a new, unsent one. The setters fill the context and the source
 * order. executar then runs five steps in fixed order: check both inputs, reload the source order
 * into pedidoNovo and seed the PedidoEmEdicao singleton from it, enforce the business rules, reset
 * identity, status and unusable references on the new order, and copy the items. pedidoNovo is
 * shared by every step after the first, and the rule checks read it, so it must be loaded before
 * they run. Each rule failure ends the duplication with an ETryedExceptionSemSentry carrying a
 * localized message.
 */
package br.com.fennofen.demander.negocio.pedido.duplicar;

import android.content.Context;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.domain.tipo_pedido.UcValidarListaPrecoPeloTipoPedido;
import br.com.fennofen.demander.dominio.realm.model.CamposAuxiliares;
import br.com.fennofen.demander.dominio.realm.model.EnderecoEntrega;
import br.com.fennofen.demander.dominio.realm.model.Segmento;
import br.com.fennofen.demander.dominio.realm.model.TipoDesconto;
import br.com.fennofen.demander.dominio.sqlite.DAO.CondicaoPagamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ConfigTipoPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.FilialUnidadeDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.FormaPagamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.TransportadoraDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.CondicaoPagamento;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.FormaPagamento;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.exception.EListaPrecoNaoLiberadaPeloTipoPedido;
import br.com.fennofen.demander.infraestrutura.util.Enum.TipoFiltroSegmentoEnum;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoFilialUnidade;
import br.com.fennofen.demander.negocio.vendedor.CtrlRegraEmissaoPedidoParaCliente;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Data;

import java.util.List;

import org.json.JSONObject;

/**
 * Fluent builder: both setters return this so they can be chained, and both values must be set
 * before executar, or validarParametros rejects the call.
 */
public class DuplicarPedido {
    private Context context;
    private Pedido pedidoOriginal;
    /**
     * Stays null until inicializarAtributos loads it; it is the object that executar returns.
     */
    private Pedido pedidoNovo;

    public DuplicarPedido setPedidoOriginal(Pedido pedidoOriginal) {
        this.pedidoOriginal = pedidoOriginal;
        return this;
    }

    public DuplicarPedido setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * The order matters: PedidoEmEdicao is changed before the business rules run, so a rule
     * failure still leaves the singleton holding the source order's values.
     */
    public Pedido executar() throws Exception {
        validarParametros();
        inicializarAtributos();
        validarRegrasDeNegocio();
        inicializarNovoPedido();
        duplicarItensDoPedido();
        return pedidoNovo;
    }

    //region Validações
    private void validarParametros() throws Exception {
        // The application context supplies the message here because this.context is the value that
        // is missing.
        if (this.context == null)
            throw new ETryedExceptionSemSentry(MyApplication.getContext().getString(R.string.context_esta_nulo));

        if (this.pedidoOriginal == null)
            throw new ETryedExceptionSemSentry(this.context.getString(R.string.pedido_original_esta_nulo));
    }

    private void inicializarAtributos() {
        // The new order starts as the stored record of the source order, found by its SQLite id
        // turned into a String; clearing the id in inicializarNovoPedido is what later separates
        // it from that record.
        this.pedidoNovo = PedidoDAO.getInstance().FindOneByIdSqlLite(String.valueOf(pedidoOriginal.getSQLLiteId()));

        // inicialização da classe de controle
        PedidoEmEdicao.getInstance().setEdicaoBloqueada(false);
        PedidoEmEdicao.getInstance().setClienteDoPedido(this.pedidoOriginal.getCliente());
        PedidoEmEdicao.getInstance().setConfigTipoPedido(this.pedidoOriginal.getConfigTipoPedido());
        PedidoEmEdicao.getInstance().setCodListaPreco(this.pedidoOriginal.getCodListaPreco());
        PedidoEmEdicao.getInstance().setCodFilialUnidade(this.pedidoOriginal.getCodFilialUnidade());
        PedidoEmEdicao.getInstance().setValorDescontoDestacado(pedidoOriginal.getDescontoDestacado());
        PedidoEmEdicao.getInstance().setJsonDescontosAcrescimos(pedidoOriginal.getJsonDescontosAcrescimos());
        PedidoEmEdicao.getInstance().setValorDespesasAcessorias(pedidoOriginal.getValorDespesasAcessorias());
        // Unlike the lines above, the sales division is read from the reloaded record rather than
        // from the source object.
        PedidoEmEdicao.getInstance().setCodDivisaoVendas(pedidoNovo.getCodDivisaoVenda());
    }

    private void validarRegrasDeNegocio() throws Exception {
        // A missing order type and an inactive one both give the same "no longer available"
        // message.
        if (pedidoOriginal.getConfigTipoPedido() == null) {
            throw new ETryedExceptionSemSentry(RString.obter(context, R.string.tipo_pedido_nao_esta_mais_disponivel));
        }

        if (!pedidoOriginal.getConfigTipoPedido().isAtivo()) {
            throw new ETryedExceptionSemSentry(RString.obter(context, R.string.tipo_pedido_nao_esta_mais_disponivel));
        }

        if (this.pedidoOriginal.getCliente() == null) {
            throw new ETryedExceptionSemSentry(RString.obter(R.string.cliente_do_pedido_original_esta_nulo));
        }

        // The selected seller, not the logged-in one, is the one checked against the client; an
        // unavailable client stops the copy with a message naming it by description and code.
        Vendedor vendedor = Util.getVendedorSelecionado();
        CtrlRegraEmissaoPedidoParaCliente.verificarEmissaoPedidoParaEsseCliente(vendedor, pedidoOriginal.getCliente());
        if (!pedidoOriginal.getCliente().isDisponivelParaVendedor(vendedor)) {
            throw new ETryedExceptionSemSentry(String.format(RString.obter(R.string.nao_possivel_duplicar_pedido_cliente_indisponivel), pedidoOriginal.getCliente().getDescricaoComCodigoParaExibirNosBotoes()));
        }

        // As with the order type, a missing price list and an inactive one share one message.
        if (this.pedidoOriginal.getListaPreco() == null) {
            throw new ETryedExceptionSemSentry(RString.obter(R.string.lista_preco_dos_produtos_esta_inativa));
        }

        if (!pedidoOriginal.getListaPreco().getAtivo()) {
            throw new ETryedExceptionSemSentry(RString.obter(R.string.lista_preco_dos_produtos_esta_inativa));
        }

        // An order that points to a principal order cannot be copied; a null or empty id both
        // count as unlinked.
        if (this.pedidoOriginal.getUniqueIDPedidoPrincipal() != null && !this.pedidoOriginal.getUniqueIDPedidoPrincipal().isEmpty()) {
            throw new ETryedExceptionSemSentry(RString.obter(R.string.nao_e_possivel_duplicar_pedido_que_esteja_vinculado_a_outro));
        }

        // The segment is only required in the APLICAR_MOSTRAR_GRAVAR filter mode; in any other
        // mode a missing or inactive segment passes these checks.
        boolean segmentoObrigatorio = ConfiguracoesAdicionais.getTipoFiltroSegmento() == TipoFiltroSegmentoEnum.APLICAR_MOSTRAR_GRAVAR;
        Segmento segmento = this.pedidoNovo.getSegmento();

        if (segmentoObrigatorio && segmento == null) {
            throw new ETryedExceptionSemSentry(
                    String.format(RString.obter(R.string.nao_e_possivel_duplicar_o_pedido_pois_x_e_obrigatorio_e_nao_esta_preenchido), ConfiguracoesAdicionais.obterTextoLabelSegmento()));
        }

        if (segmentoObrigatorio && segmento != null && !segmento.isAtivo()) {
            throw new ETryedExceptionSemSentry(
                    String.format(RString.obter(R.string.nao_e_possivel_duplicar_o_pedido_pois_o_x_nao_esta_mais_ativo), ConfiguracoesAdicionais.obterTextoLabelSegmento()));
        }

        validarListaPrecoLiberadaParaTipoPedido();
    }

    /**
     * Only EListaPrecoNaoLiberadaPeloTipoPedido is converted, becoming the localized prefix, a
     * space and the original message; any other exception from the use case passes through
     * unchanged.
     */
    private void validarListaPrecoLiberadaParaTipoPedido() throws Exception {
        try {
            new UcValidarListaPrecoPeloTipoPedido()
                    .setTipoPedido(this.pedidoOriginal.getConfigTipoPedido())
                    .setListaPreco(this.pedidoOriginal.getListaPreco())
                    .executar();
        } catch (EListaPrecoNaoLiberadaPeloTipoPedido ex) {
            throw new ETryedExceptionSemSentry(RString.obter(R.string.nao_e_possivel_duplicar_pedido_pois) + " " + ex.getMessage());
        }
    }
    //endregion

    private void inicializarNovoPedido() throws Exception {

        // Gives the copy its own identity. It gets the current time, a new unique id and the next
        // order number, which serves as both codigo and numPedido. The source number is kept as
        // text, so a source number 57 is stored as "57".
        this.pedidoNovo.setOrigemPedido(1);
        this.pedidoNovo.setDataEmissao(Data.Agora());
        this.pedidoNovo.setUniqueID(PedidoDAO.getInstance().GerarProximoUniqueID());
        this.pedidoNovo.setCodigo(PedidoDAO.getInstance().GetNextNumPedido());
        this.pedidoNovo.setNumPedido(this.pedidoNovo.getCodigo());
        this.pedidoNovo.setNumPedidoOrigem(String.valueOf(this.pedidoOriginal.getNumPedido()));
        // The issuing seller is the logged-in one and the assigned seller is the selected one, so
        // the two codes can differ.
        this.pedidoNovo.setCodVendedorEmissor(Util.getVendedorLogado().getCodigo());
        this.pedidoNovo.setCodVendedor(Util.getVendedorSelecionado().getCodigo());

        // Clears values that belonged to the source order's sync, status, location and delivery
        // forecast, so none carry over.
        this.pedidoNovo.setIdRetaguarda(null);
        this.pedidoNovo.setCodStatus(null);
        this.pedidoNovo.setLatitude(null);
        this.pedidoNovo.setLongitude(null);
        this.pedidoNovo.setObservacao(null);
        this.pedidoNovo.setCancelado(false);
        this.pedidoNovo.setPrevisaoEntrega(null);
        this.pedidoNovo.liberarPedidoParaExportacao(true);

        this.pedidoNovo.setPrecisaExportar(true);
        // With the SQLite id cleared and the export flag set, the copy is treated as a new record
        // rather than an update of the source.
        this.pedidoNovo.setSQLLiteId(null);
        // Interest is computed before the payment condition may be replaced below, so it reflects
        // the condition copied from the source order.
        this.pedidoNovo.setPercJurosCondPag(this.pedidoNovo.calcularPercentualJuros());
        this.pedidoNovo.setDescontoDestacado(0.0);

        // Each naoPodeUtilizarNoPedido check blanks a reference the order may no longer use; the
        // order type goes back to 0, while the other codes become null.
        if (ConfigTipoPedidoDAO.naoPodeUtilizarNoPedido(this.pedidoNovo.getCodTipoPedido())) {
            this.pedidoNovo.setCodTipoPedido(0);
        }

        if (FilialUnidadeDAO.naoPodeUtilizarNoPedido(this.pedidoNovo.getCodFilialUnidade())) {
            this.pedidoNovo.setCodFilialUnidade(null);
        }

        // These are read before any reference is cleared, so the blocked-client checks below
        // compare against the source order's condition and form even if their codes were just
        // removed.
        Cliente cliente = this.pedidoNovo.getCliente();
        CondicaoPagamento condPgtoDoPedido = this.pedidoNovo.getCondicaoPagamento();
        FormaPagamento formaPgtoDoPedido = this.pedidoNovo.getFormaPagamento();

        // After the code changes, the cached loaded object is discarded so later getters do not
        // return the old condition.
        if (CondicaoPagamentoDAO.naoPodeUtilizarNoPedido(this.pedidoNovo.getCodCondicaoPagamento())) {
            this.pedidoNovo.setCodCondicaoPagamento(null);
            this.pedidoNovo.limparCondicaoPagamentoLoaded();
        }

        // A client locked to one condition always gets it. For example, a client locked to
        // condition 10 on an order that used 20 ends with 10, even if 20 was cleared just above.
        if (condPgtoDoPedido != null && cliente != null && cliente.getCondicaoPagamento() != null) {
            if (cliente.getBloqueiaCondPagamento()
                    && cliente.getCondicaoPagamento().getCodigo().equals(condPgtoDoPedido.getCodigo()) == false) {
                this.pedidoNovo.setCodCondicaoPagamento(cliente.getCondicaoPagamento().getCodigo());
                this.pedidoNovo.limparCondicaoPagamentoLoaded();
            }
        }

        if (FormaPagamentoDAO.naoPodeUtilizarNoPedido(this.pedidoNovo.getCodFormaPagamento())) {
            this.pedidoNovo.setCodFormaPagamento(null);
            this.pedidoNovo.limparFormaPagamentoLoaded();
        }

        // The same locking rule is applied to the payment form, with the cache cleared in the same
        // way.
        if (formaPgtoDoPedido != null && cliente != null && cliente.getFormaPagamento() != null) {
            if (cliente.getBloqueiaFormaPagamento()
                    && cliente.getFormaPagamento().getCodigo().equals(formaPgtoDoPedido.getCodigo()) == false) {
                this.pedidoNovo.setCodFormaPagamento(cliente.getFormaPagamento().getCodigo());
                this.pedidoNovo.limparFormaPagamentoLoaded();
            }
        }

        if (TransportadoraDAO.naoPodeUtilizarNoPedido(this.pedidoNovo.getCodTransportadora())) {
            this.pedidoNovo.setCodTransportadora(null);
        }

        // The secondary carrier code is checked with the same carrier rules as the main carrier.
        if (TransportadoraDAO.naoPodeUtilizarNoPedido(this.pedidoNovo.getCodRedespacho())) {
            this.pedidoNovo.setCodRedespacho(null);
        }

        if (Segmento.naoPodeUtilizarNoPedido(this.pedidoNovo.getIdSegmento())) {
            this.pedidoNovo.setIdSegmento(null);
        }

        if (TipoDesconto.naoPodeUtilizarNoPedido(this.pedidoNovo.getCodTipoDesconto())) {
            this.pedidoNovo.setCodTipoDesconto(null);
        }

        // Each of the three addresses is checked against the client's unique id, and only the
        // disallowed one is cleared, so a copy can keep some addresses and lose others.
        if (!EnderecoEntrega.isEnderecoPermitidoParaVendedor(this.pedidoNovo.getUniqueIdCliente(), this.pedidoNovo.getEnderecoEntrega())) {
            this.pedidoNovo.setUniqueIdEnderecoEntrega(null);
        }

        if (!EnderecoEntrega.isEnderecoPermitidoParaVendedor(this.pedidoNovo.getUniqueIdCliente(), this.pedidoNovo.getEnderecoCobranca())) {
            this.pedidoNovo.setUniqueIdEnderecoCobranca(null);
        }

        if (!EnderecoEntrega.isEnderecoPermitidoParaVendedor(this.pedidoNovo.getUniqueIdCliente(), this.pedidoNovo.getEnderecoFaturamento())) {
            this.pedidoNovo.setUniqueIdEnderecoFaturamento(null);
        }

        validarFilialDisponivel();

        limparCamposAssinatura();
    }

    /**
     * Any exception from the branch validation clears the branch on the new order instead of
     * stopping the duplication.
     */
    private void validarFilialDisponivel() {
        try {
            new ValidacaoFilialUnidade().setFilialUnidade(this.pedidoOriginal.getFilialUnidade()).setCliente(this.pedidoOriginal.getCliente()).executar();
        } catch (Exception ex) {
            this.pedidoNovo.setCodFilialUnidade(null);
        }
    }

    /**
     * Items are copied last, after the header fields are final, and both orders are passed to the
     * item copier.
     */
    private void duplicarItensDoPedido() throws Exception {
        new DuplicarItensDoPedido()
                .setContext(this.context)
                .setPedidoNovo(this.pedidoNovo)
                .setPedidoOriginal(this.pedidoOriginal)
                .executar();
    }

    /**
     * Strips signature answers from the auxiliary-field JSON so a copied order carries no
     * signatures from the source. The configs are read for the name "actPedido", and the method
     * returns early when there are none or when the JSON is empty.
     */
    private void limparCamposAssinatura() throws Exception {
        List<CamposAuxiliares> configsCamposAuxiliares = CamposAuxiliares.listarPorNomeClasse("actPedido");
        if (configsCamposAuxiliares.isEmpty()) {
            return;
        }

        String jsonCamposAuxiliares = pedidoNovo.getJsonCamposAuxiliares();
        if (Util.isEmpty(jsonCamposAuxiliares)) {
            return;
        }

        try {
            JSONObject objetoJson = new JSONObject(jsonCamposAuxiliares);

            for (CamposAuxiliares campo : configsCamposAuxiliares) {
                // Signature fields are matched under three spellings of the type; any other field
                // is kept as is.
                if (campo.getTipo().equals("assinatura") || campo.getTipo().equals("assinaturamenor") || campo.getTipo().equals("assinatura_menor")) {
                    if (objetoJson.has(campo.getNomeCampoAuxiliar())) {
                        objetoJson.remove(campo.getNomeCampoAuxiliar());
                    }
                }
            }

            pedidoNovo.setJsonCamposAuxiliares(objetoJson.toString());
        } catch (Exception ex) {
            // A parse or edit failure is reported and the auxiliary JSON stays as it was copied,
            // without stopping the duplication.
            MyException.capturarException(ex);
        }
    }

}
