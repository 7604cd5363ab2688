package br.com.fennofen.demander.aplicacao.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.activities.actComissaoConfigListagem;
import br.com.fennofen.demander.aplicacao.activities.actOutrosPrecosLista;
import br.com.fennofen.demander.aplicacao.adapter.PrecoPorQuantidadeListAdapter;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoTempDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.uc.UcAbrirTelaCamposAuxiliaresItemPedido;
import br.com.fennofen.demander.infraestrutura.actions_menu.DialogActionMenu;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.itempedido.AlteracaoQtdeItemPedido;
import br.com.fennofen.demander.negocio.itempedido.AlteracaoValorUnitarioVendaItemPedido;
import br.com.fennofen.demander.negocio.itempedido.CalculoTelaItemPedido;
import br.com.fennofen.demander.negocio.itempedido.CamposTelaItemPedido;
import br.com.fennofen.demander.negocio.itempedido.FluxoValidacaoRegrasItemPedido;
import br.com.fennofen.demander.negocio.itempedido.ItemPedidoControler;
import br.com.fennofen.demander.negocio.itempedido.RecalculoItemPedido;
import br.com.fennofen.demander.negocio.itempedido.novo.CriacaoNovoItemPedidoRapido;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.ui.DialogPoliticaDescAcresItem;

import java.util.Collections;

/**
 * Entry of one order item: quantity, price, discount or surcharge, the price of another price list
 * and the item's additional fields. The arguments say which product ("produto") and whether an
 * item of the order is edited ("modoEdicao" with its SQLite "id") or a new one added; a new item
 * can come with the price chosen in another list ("valorOutrosPrecos", "codListaPreco") and the
 * quantity and observation typed before ("qtdeOutrosPrecos", "observacaoOutrosPrecos"). Without a
 * product it only asks for one ("avisoAddItem", the empty pane of the split product search). Saving validates the
 * item and puts it in the order being edited, saying first when it goes in pending release.
 */
public class frgPedidoAddItem extends Fragment implements View.OnClickListener {

    /**
     * Request of the other price lists screen; its result goes to the hosting activity.
     */
    public static final int REQUEST_TELA_OUTROS_PRECOS = 64942;

    private Produto produto;
    private ItemPedido itemPedido;
    private ItemPedidoControler controler;
    private CamposTelaItemPedido tela;
    private String jsonCamposAuxiliares;

    public frgPedidoAddItem() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_pedido_add_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            Bundle argumentos = getArguments() == null ? new Bundle() : getArguments();
            produto = (Produto) argumentos.getSerializable("produto");

            if (produto == null) {
                view.findViewById(R.id.svFormularioItemPedido).setVisibility(View.GONE);
                if (argumentos.getBoolean("avisoAddItem", false))
                    view.findViewById(R.id.tvAvisoAddItem).setVisibility(View.VISIBLE);
                return;
            }

            itemPedido = carregarItem(argumentos);
            controler = new ItemPedidoControler(requireActivity(), produto, itemPedido);
            tela = controler.getTela();

            preencherTela(argumentos);
            vincularBotoes();
        } catch (Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(getActivity(), e);
        }
    }

    /**
     * The item of the order being edited, or a new one from the product's price list (or from the
     * price chosen in another list).
     */
    private ItemPedido carregarItem(Bundle argumentos) throws Exception {
        if (argumentos.getBoolean("modoEdicao", false)) {
            ItemPedido item = ItemPedidoTempDAO.getInstance().FindOneByColunaValor("id", argumentos.getInt("id", 0));
            if (item != null) {
                jsonCamposAuxiliares = item.getJsonCamposAuxiliares();
                return item;
            }
        }

        double valorOutrosPrecos = argumentos.getDouble("valorOutrosPrecos", 0);
        ItemPedido item = new CriacaoNovoItemPedidoRapido()
                .setProduto(produto)
                .setValorTravado(valorOutrosPrecos > 0 ? valorOutrosPrecos : null)
                .executar();

        String codListaPreco = argumentos.getString("codListaPreco");
        if (argumentos.getBoolean("retornouTelaOutrosPrecos", false) && Util.isNotEmpty(codListaPreco))
            item.setCodListaPreco(codListaPreco);

        item.setQuantidade(quantidadeInformada(argumentos.getString("qtdeOutrosPrecos")));
        item.setObservacao(argumentos.getString("observacaoOutrosPrecos"));
        return item;
    }

    private static double quantidadeInformada(String texto) {
        try {
            double quantidade = Double.parseDouble(texto.replace(",", "."));
            return quantidade > 0 ? quantidade : 1;
        } catch (Exception e) {
            return 1;
        }
    }

    private void preencherTela(Bundle argumentos) throws Exception {
        View view = requireView();
        ((TextView) view.findViewById(R.id.tvProduto)).setText(String.format("%s - %s", produto.getCodigo(), produto.getDescricao()));
        ((TextView) view.findViewById(R.id.tvListaPrecoEnquadrada)).setText(itemPedido.getCodListaPreco());
        tela.edtObservacao.setText(itemPedido.getObservacao());
        tela.exibirOuOcultarCampoValorTabelaFixo(produto);

        if (!argumentos.getBoolean("modoEdicao", false) && itemPedido.getQuantidade() <= 0)
            itemPedido.setQuantidade(1);

        tela.edtQuantidade.setValue(itemPedido.getQuantidade());
        tela.edtValorUnitVenda.setValue(itemPedido.getValorUnitarioDeVenda());
        recalcularPelaQuantidade();

        if (PedidoEmEdicao.getInstance().isEdicaoBloqueada())
            tela.btnSalvar.setEnabled(false);
        if (itemPedido.usarPrecoPorQuantidade() && !itemPedido.obterPrecoPorQuantidadeController().obterListaPrecoPorQuantidade().isEmpty())
            tela.btnExibirPrecoPorQuantidade.setVisibility(View.VISIBLE);
    }

    private void vincularBotoes() {
        tela.btnSalvar.setOnClickListener(this);
        tela.btnCancelar.setOnClickListener(this);
        requireView().findViewById(R.id.btnMais).setOnClickListener(this);
        requireView().findViewById(R.id.btnMenos).setOnClickListener(this);
        tela.btnOutrosPrecosProduto.setOnClickListener(this);
        tela.btnCamposAuxiliares.setOnClickListener(this);
        tela.btnDescontosAcrescimos.setOnClickListener(this);
        tela.btnExibirPrecoPorQuantidade.setOnClickListener(this);
        tela.btnMenuContexto.setOnClickListener(v -> new DialogActionMenu().setContext(getActivity())
                .setListaItensActionMenu(Collections.singletonList(new ItemActionMenu(RString.obter(R.string.configuracoes_de_comissoes), this::abrirFaixasDeComissao)))
                .executar());
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.btnSalvar) {
                salvar();
            } else if (id == R.id.btnCancelar) {
                fechar(Activity.RESULT_CANCELED);
            } else if (id == R.id.btnMais) {
                alterarQuantidade(1);
            } else if (id == R.id.btnMenos) {
                alterarQuantidade(-1);
            } else if (id == R.id.btnOutrosPrecosProduto) {
                abrirOutrosPrecos();
            } else if (id == R.id.btnCamposAuxiliares) {
                abrirCamposAuxiliares();
            } else if (id == R.id.btnDescontosAcrescimos) {
                abrirPoliticasDescontosAcrescimos();
            } else if (id == R.id.btnExibirPrecoPorQuantidade) {
                exibirPrecosPorQuantidade();
            }
        } catch (Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(getActivity(), e);
        }
    }

    /**
     * The quantity never goes below one.
     */
    private void alterarQuantidade(int passo) throws Exception {
        double quantidade = tela.edtQuantidade.getValue() + passo;
        tela.edtQuantidade.setValue(Math.max(quantidade, 1));
        recalcularPelaQuantidade();
    }

    /**
     * Recalculates the item from the screen and fills every value but the quantity.
     */
    private void recalcularPelaQuantidade() throws Exception {
        new AlteracaoQtdeItemPedido(controler, tela.edtQuantidade).executar();
    }

    private void abrirOutrosPrecos() {
        Intent intent = new Intent(getActivity(), actOutrosPrecosLista.class);
        intent.putExtra("produto", produto);
        intent.putExtra("qtdeOutrosPrecos", tela.edtQuantidade.getText().toString());
        intent.putExtra("observacaoOutrosPrecos", tela.edtObservacao.getText().toString());
        requireActivity().startActivityForResult(intent, REQUEST_TELA_OUTROS_PRECOS);
    }

    private void abrirCamposAuxiliares() {
        new UcAbrirTelaCamposAuxiliaresItemPedido()
                .setActivity(getActivity())
                .setJsonCampos(jsonCamposAuxiliares)
                .setTipoPedido(PedidoEmEdicao.getInstance().getConfigTipoPedido())
                .setProduto(produto)
                .setEdicaoBloqueada(PedidoEmEdicao.getInstance().isEdicaoBloqueada())
                .executar();
    }

    /**
     * The commission ranges of the sale as the screen has it now, the one that applies marked.
     */
    private void abrirFaixasDeComissao() {
        startActivity(new Intent(getActivity(), actComissaoConfigListagem.class)
                .putExtra("cenario", CalculoTelaItemPedido.criarCenarioComissao(produto, controler.extrairItemDaTela())));
    }

    /**
     * The price list's quantity tiers for the item, as the screen has it now.
     */
    private void exibirPrecosPorQuantidade() {
        ListView faixas = new ListView(getActivity());
        faixas.setAdapter(new PrecoPorQuantidadeListAdapter(getActivity(),
                controler.extrairItemDaTela().obterPrecoPorQuantidadeController().obterListaPrecoPorQuantidade()));
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.item_preco_por_quantidade)
                .setView(faixas)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * The policies chosen in the dialog and the price they give become the item's.
     */
    private void abrirPoliticasDescontosAcrescimos() throws Exception {
        ItemPedido item = controler.extrairItemDaTela();
        new DialogPoliticaDescAcresItem()
                .setActivity(getActivity())
                .setProduto(produto)
                .setItemPedido(item)
                .setValorBaseInicial(item.getValorUnitarioDeTabela())
                .setQtdeJaAdicionada(item.getQuantidade())
                .setOnSalvarPoliticasDescAcres((jsonPoliticas, valorCalculado) -> {
                    controler.arrPoliticasEnquadradas = jsonPoliticas;
                    tela.edtValorUnitVenda.setValue(valorCalculado);
                    new AlteracaoValorUnitarioVendaItemPedido(controler, tela.edtValorUnitVenda)
                            .naoRatearDescontosNasPoliticasDePreco()
                            .executar();
                })
                .inicializar();
    }

    /**
     * The additional fields filled on their screen, kept until the item is saved.
     */
    public void setJsonCamposAuxiliares(String jsonCamposAuxiliares) {
        this.jsonCamposAuxiliares = jsonCamposAuxiliares;
    }

    private void salvar() throws Exception {
        ItemPedido item = controler.extrairItemDaTela();
        item.setObservacao(tela.edtObservacao.getText().toString());
        item.setJsonCamposAuxiliares(jsonCamposAuxiliares);

        new RecalculoItemPedido()
                .setItemPedido(item)
                .setPedido(PedidoEmEdicao.getInstance().getPedidoOriginal())
                .executar();

        new FluxoValidacaoRegrasItemPedido()
                .setItemPedido(item)
                .executar();

        PedidoEmEdicao.getInstance().adicionarItemPedido(item);
        // An item blocked by a rule the release hierarchy lets through is saved pending release: the seller is told so.
        if (Util.isEmpty(item.obterMensagemDeBloqueioCompleta())) {
            fechar(Activity.RESULT_OK);
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(item.obterMensagemDeBloqueioCompleta())
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> fechar(Activity.RESULT_OK))
                .show();
    }

    /**
     * Alone in its screen, the screen closes with the result; as the detail pane of the product
     * search, the pane goes back to asking for a product.
     */
    private void fechar(int resultado) {
        Activity activity = requireActivity();
        if (activity.findViewById(R.id.produto_list) == null) {
            activity.setResult(resultado);
            activity.finish();
            return;
        }

        frgPedidoAddItem vazio = new frgPedidoAddItem();
        Bundle argumentos = new Bundle();
        argumentos.putBoolean("avisoAddItem", true);
        vazio.setArguments(argumentos);
        getParentFragmentManager().beginTransaction()
                .replace(R.id.produto_detail_container, vazio)
                .commit();
    }
}
