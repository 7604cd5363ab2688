/*
 * Shows an AlertDialog with a ready-stock quantity for each order type, based on a
 * CenarioEstoqueProntaEntrega. The tipo mode decides which types are listed: only the scenario's
 * own type, or every type from ConfigTipoPedidoDAO. executar builds that list, then for each type
 * sets it on the shared scenario, queries the quantity and appends a "description: quantity" line.
 * If no quantity was found, it uses a not-found text, and finally it shows the dialog. The
 * scenario is changed along the way and ends holding the last type processed.
 */
package br.com.fennofen.demander.negocio.estoque.ui;

import android.app.AlertDialog;
import android.content.Context;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.DAO.ConfigTipoPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.EstoqueTipoPedidoVendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.estoque.pronta_entrega.CenarioEstoqueProntaEntrega;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.util.ArrayList;
import java.util.List;

public class PopupEstoqueProntaEntrega {
    /**
     * These two mode values drive executar: 2 lists every order type and 1 lists only the
     * scenario's type. Single is the default.
     */
    public static Integer TODOS_TIPOS_DE_PEDIDO = 2;
    public static Integer UNICO_TIPO_DE_PEDIDO = 1;
    private Context ctx;
    private CenarioEstoqueProntaEntrega estoqueTipoPedidoVendedor;
    private List<ConfigTipoPedido> tiposPedido;
    private Double estoqueParaMostrar;
    private String mensagem = "";
    Integer tipo = UNICO_TIPO_DE_PEDIDO;


    /**
     * marcado true selects the single-type mode and false selects all types.
     */
    public PopupEstoqueProntaEntrega comTelaPedido(boolean marcado) {
        if (marcado) {
            this.tipo = UNICO_TIPO_DE_PEDIDO;
        } else {
            this.tipo = TODOS_TIPOS_DE_PEDIDO;
        }
        return this;
    }


    public PopupEstoqueProntaEntrega comContexto(final Context ctx) {
        this.ctx = ctx;
        return this;
    }


    public PopupEstoqueProntaEntrega comCenarioEstoqueTipoPedidoVendedor(final CenarioEstoqueProntaEntrega estoqueTipoPedidoVendedor) {
        this.estoqueTipoPedidoVendedor = estoqueTipoPedidoVendedor;
        return this;
    }


    /**
     * This sets the mode directly, and executar builds a type list only for the two constant
     * values.
     */
    public PopupEstoqueProntaEntrega comTipoPedido(final int tipoPedido) {
        this.tipo = tipoPedido;
        return this;
    }

    /**
     * Replaces the scenario's order type with the one loaded by code and then queries its
     * quantity. A null result leaves estoqueParaMostrar null, and the caller skips that type.
     */
    private void inicializarEstoquePorTipoPedido(final int codTipoPedido) throws Exception {

        if (null == this.estoqueTipoPedidoVendedor) {
            throw new ETryedExceptionSemSentry(RString.obter(R.string.estoque_tipo_pedido_vendedor_nao_encontrado));
        }

        ConfigTipoPedido tp = ConfigTipoPedidoDAO.getInstance().obterUmByCodigo(codTipoPedido);
        estoqueTipoPedidoVendedor.setTipoPedido(tp);
        estoqueParaMostrar = EstoqueTipoPedidoVendedorDAO.getInstance().quantidadeEmEstoquePorTipoPedidoPorVendedor(estoqueTipoPedidoVendedor);


    }

    public void executar() throws Exception {
        // In single mode the scenario must already be set, because its type is read before the
        // null check in inicializarEstoquePorTipoPedido.
        if (tipo == UNICO_TIPO_DE_PEDIDO) this.montarComUnicoTipoPedido();
        else if (tipo == TODOS_TIPOS_DE_PEDIDO) this.montarComTodosTipoPedido();
        this.montarMensagemEstoquePorTiposPedidoPorVendedor();
        this.criarDialogComEstoquePorFilial();
    }

    private void criarDialogComEstoquePorFilial() throws ETryedExceptionSemSentry {

        // The context is checked only here, after all the queries have run.
        if (null == ctx)
            throw new ETryedExceptionSemSentry(RString.obter(R.string.contexto_nao_informado));


        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(RString.obter(R.string.etoque_x_tipo_pedido_x_vendedor));
        builder.setMessage(this.mensagem);
        builder.setCancelable(false);
        // A null listener means OK just dismisses the dialog.
        builder.setPositiveButton(RString.obter(R.string.ok), null);
        builder.create();
        builder.show();
    }

    private void montarMensagemEstoquePorTiposPedidoPorVendedor() throws Exception {

        for (int i = 0; i < tiposPedido.size(); i++) {
            this.inicializarEstoquePorTipoPedido(tiposPedido.get(i).getCodTipoPedido());
            if (estoqueParaMostrar != null) {
                // A newline is added only between entries, so two types give "A: 5.0\nB: 2.0". A
                // skipped first type adds no leading newline.
                if (i > 0 && !mensagem.isEmpty()) mensagem = mensagem + "\n";
                mensagem = mensagem + tiposPedido.get(i).getDescTipoPedido() + ": " + estoqueParaMostrar;
            }
        }

        // Used when no type returned a quantity, or when the type list is empty.
        if (mensagem.isEmpty()) {
            mensagem = mensagem + RString.obter(R.string.estoque_tipo_pedido_nao_encontrado);
        }
    }

    private void montarComTodosTipoPedido() {
        tiposPedido = ConfigTipoPedidoDAO.getInstance().listar("").getLista();
    }

    /**
     * The list holds the scenario's current type, and inicializarEstoquePorTipoPedido reloads that
     * type by its code before querying.
     */
    private void montarComUnicoTipoPedido() {
        tiposPedido = new ArrayList<>();
        tiposPedido.add(this.estoqueTipoPedidoVendedor.getTipoPedido());
    }
}
