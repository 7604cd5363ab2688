/*
 * Shows an AlertDialog with a product's available stock in each branch. The caller sets the
 * context, the product and, optionally, a branch code, then calls executar. executar picks the
 * branch list according to configuration: either all active branches, or the branches listed for
 * the client of the order being edited. It then copies that product's EstoqueFilial rows out of
 * Realm and builds one message line per matching branch, using CtrlSaldoEstoque for the balance.
 * Any failure on the way, including the validation exceptions thrown here, is shown instead as a
 * dialog with the same title and the exception's message. The context is needed on both paths.
 */
package br.com.fennofen.demander.negocio.estoque.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.EstoqueFilial;
import br.com.fennofen.demander.dominio.sqlite.DAO.FilialUnidadeDAO;
import br.com.fennofen.demander.dominio.sqlite.model.FilialUnidade;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.estoque.CtrlSaldoEstoque;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.List;

public class PopupEstoquePorFilial {
    private Context ctx;
    private Produto produto;
    private String codFilial;
    private List<FilialUnidade> filiais;
    private List<EstoqueFilial> estoquesFilial;

    /**
     * The listener does nothing, so OK only dismisses the dialog.
     */
    private final DialogInterface.OnClickListener eventoFilial = (dialog, which) -> {
    };

    public PopupEstoquePorFilial setCodFilial(final String codFilial) {
        this.codFilial = codFilial;
        return this;
    }

    public PopupEstoquePorFilial comContexto(final Context ctx) {
        this.ctx = ctx;
        return this;
    }

    public PopupEstoquePorFilial comProduto(final Produto produto) {
        this.produto = produto;
        return this;
    }

    /**
     * Everything up to the dialog runs inside the try, so callers only see exceptions raised while
     * the error dialog itself is being shown.
     */
    public void executar() throws Exception {
        try {
            if (null == produto) {
                throw new ETryedExceptionSemSentry(ctx.getString(R.string.nenhum_produto_selecionado));
            }
            if (ConfiguracoesAdicionais.getInstance().exibirEstoqueDeTodasFiliaisAtivasNoPopupEstoque()) {
                filiais = FilialUnidadeDAO.getInstance().ListarSomenteAtivos("");
            } else {
                filiais = FilialUnidadeDAO.getInstance().listar("", PedidoEmEdicao.getInstance().getCliente()).getLista();
            }


            // A null or empty branch list stops here, before Realm is opened.
            if (null == filiais || filiais.isEmpty()) {
                throw new ETryedExceptionSemSentry(ctx.getString(R.string.nenhuma_filial_unidade_encontrada));
            }
            this.inicializarEstoquePorFilialDoProduto();
            this.criarDialogComEstoquePorFilial();
        } catch (Exception ex) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(ctx.getString(R.string.estoque_por_filial));
            builder.setMessage(ex.getMessage());
            builder.setCancelable(false);
            builder.setPositiveButton(ctx.getString(R.string.ok), eventoFilial);
            builder.create();
            builder.show();
        }
    }

    private void inicializarEstoquePorFilialDoProduto() throws Exception {
        try (Realm realm = RealmUtils.getRealm()) {
            String[] codigosFiliais = filiais.stream()
                    .map(FilialUnidade::getCodigo)
                    .toArray(String[]::new);

            // The group keeps only rows whose codFilialUnidade is non-empty, non-null and not "0".
            RealmQuery<EstoqueFilial> query = realm.where(EstoqueFilial.class)
                    .equalTo("codProduto", produto.getCodigo())
                    .beginGroup()
                    .isNotEmpty("codFilialUnidade")
                    .isNotNull("codFilialUnidade")
                    .notEqualTo("codFilialUnidade", "0")
                    .endGroup();

            // When a branch code is set and the configuration asks for order data only, the query
            // is narrowed to that single branch. Otherwise it is limited to the branch list loaded
            // in executar.
            if (Util.isNotEmpty(this.codFilial) && ConfiguracoesAdicionais.getInstance().exibirSomenteEstoqueComBaseNosDadosDoPedido()) {
                query.equalTo("codFilialUnidade", this.codFilial);
            } else if (codigosFiliais.length > 0) {
                query.in("codFilialUnidade", codigosFiliais);
            }

            // copyFromRealm detaches the results, so estoquesFilial can still be used after
            // try-with-resources closes this Realm.
            estoquesFilial = realm.copyFromRealm(query.findAll());
        }
    }

    private void criarDialogComEstoquePorFilial() throws Exception {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(ctx.getString(R.string.estoque_por_filial));
        builder.setMessage(this.montarMensagemEstoquePorFilial());
        builder.setCancelable(false);
        builder.setPositiveButton(ctx.getString(R.string.ok), eventoFilial);
        builder.create();
        builder.show();
    }

    private String montarMensagemEstoquePorFilial() throws Exception {
        // This exception reaches the catch in executar, so the user sees this text in place of the
        // balances.
        if (estoquesFilial.isEmpty()) {
            throw new ETryedExceptionSemSentry(ctx.getString(R.string.este_produto_nao_possui_detalhamento_de_estoque_por_filial));
        }

        StringBuilder stringBuilder = new StringBuilder();

        // Lines follow the order of filiais, and a branch with two matching rows produces two
        // lines. The figure shown is CtrlSaldoEstoque's available balance, not the row's own
        // value, and the %s format prints the double as, for example, 12.0.
        for (FilialUnidade filial : filiais) {
            for (EstoqueFilial estoqueFilial : estoquesFilial) {
                if (filial.getCodigo().equals(estoqueFilial.getCodFilialUnidade())) {
                    double saldoDisponivel = CtrlSaldoEstoque.getInstance().obterSaldoEstoqueDisponivelDaFilial(produto.getCodigo(), filial.getCodigo());
                    stringBuilder.append(String.format("%s: %s %s\n", filial.getCodigoAndDescricao(), saldoDisponivel, produto.getUnidadeVenda()));
                }
            }
        }

        return stringBuilder.toString();
    }
}
