/*
 * Records which sales actions a seller did with a client after an order or a visit without sale.
 * executar loads the active action types, shows them as a non-cancelable multi-choice dialog and,
 * on Salvar, passes the ticked types to salvar, which writes one AcaoVenda and one
 * AcaoVendaDetalhamento per ticked type, all flagged for export. finalizar then runs the caller's
 * Runnable. When no type is active, the dialog is skipped and finalizar runs at once, so the
 * caller's flow goes on either way.
 */
package br.com.fennofen.demander.negocio.acaodevenda;

import android.app.Activity;
import android.app.AlertDialog;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.DAO.AcaoVendaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.AcaoVendaDetalhamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.TipoAcaoVendaDAO;
import br.com.fennofen.demander.dominio.sqlite.model.AcaoVenda;
import br.com.fennofen.demander.dominio.sqlite.model.AcaoVendaDetalhamento;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.TipoAcaoVenda;
import br.com.fennofen.demander.dominio.sqlite.model.VisitaSemVenda;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.ui.Messages;
import br.com.fennofen.framework.util.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks which sales actions were done with the client after an order or a visit without sale and
 * records them (AcaoVenda with one AcaoVendaDetalhamento per chosen type), to be exported on the next
 * sync. Saving with nothing ticked records "no action done". executarAoFinalizar runs once the
 * record is saved, or at once when the company has no active action type.
 */
public class CadastroAcaoDeVenda {

    /**
     * Used only as the dialog's parent and as the context for the error alert.
     */
    private final Activity activity;
    /**
     * May be null; finalizar then does nothing.
     */
    private final Runnable executarAoFinalizar;
    /**
     * Null when the action follows a visit without sale; salvar then stores an empty order id.
     */
    private final Pedido pedido;
    private final Cliente cliente;
    private final VisitaSemVenda visitaSemVenda;

    /**
     * Takes the client before the order and passes them on in the other order; no visit is linked.
     */
    public CadastroAcaoDeVenda(Activity activity, Runnable executarAoFinalizar, Cliente cliente, Pedido pedido) {
        this(activity, executarAoFinalizar, pedido, cliente, null);
    }

    public CadastroAcaoDeVenda(Activity activity, Runnable executarAoFinalizar, Pedido pedido, Cliente cliente, VisitaSemVenda visitaSemVenda) {
        this.activity = activity;
        this.executarAoFinalizar = executarAoFinalizar;
        this.pedido = pedido;
        this.cliente = cliente;
        this.visitaSemVenda = visitaSemVenda;
    }

    /**
     * Returns as soon as the dialog is shown; saving and finalizar happen later, in the Salvar
     * handler.
     */
    public void executar() throws Exception {
        final List<TipoAcaoVenda> tipos = TipoAcaoVendaDAO.getInstance().ListarSomenteAtivos("");
        if (tipos.isEmpty()) {
            finalizar();
            return;
        }

        // The two arrays share their index with tipos: descricoes[i] is the label of tipos.get(i)
        // and marcados[i] says whether it is ticked.
        String[] descricoes = new String[tipos.size()];
        // Starts all false, so the dialog opens with nothing ticked; the dialog listener keeps it
        // current and the Salvar handler reads it.
        final boolean[] marcados = new boolean[tipos.size()];
        for (int i = 0; i < tipos.size(); i++) {
            descricoes[i] = tipos.get(i).getDescricao();
        }

        // setCancelable(false) means back and outside taps do not close the dialog, so Salvar is
        // the only way out and the caller's Runnable is not skipped by dismissing.
        new AlertDialog.Builder(activity)
                .setTitle(RString.obter(R.string.acao_de_venda))
                .setCancelable(false)
                .setMultiChoiceItems(descricoes, marcados, (dialog, indice, marcado) -> marcados[indice] = marcado)
                .setPositiveButton(RString.obter(R.string.Salvar), (dialog, which) -> {
                    // If anything here throws, the error is shown in an alert and finalizar does
                    // not run.
                    try {
                        // Keeps the order of tipos; for example, with types A, B, C and only C and
                        // A ticked, escolhidos is [A, C].
                        List<TipoAcaoVenda> escolhidos = new ArrayList<>();
                        for (int i = 0; i < tipos.size(); i++) {
                            if (marcados[i]) {
                                escolhidos.add(tipos.get(i));
                            }
                        }
                        salvar(escolhidos);
                        finalizar();
                    } catch (Exception e) {
                        Messages.ExibeExceptionAlert(activity, e);
                    }
                })
                .show();
    }

    /**
     * Saves the action and its detail rows. An empty list is stored as nenhumaAcaoRealizada.
     */
    private AcaoVenda salvar(List<TipoAcaoVenda> tiposRealizados) {
        // The header is saved before its detail rows, and each detail row points to it through the
        // header's generated unique id.
        AcaoVenda acao = new AcaoVenda();
        acao.setUniqueID(Util.gerarUId());
        acao.setUniqueIDPedido(pedido != null ? pedido.getUniqueID() : "");
        // The seller and client codes are stored as integers; a code that is not numeric throws
        // NumberFormatException, which reaches the Salvar handler's alert.
        acao.setIdClienteFennofen(Integer.parseInt(Util.getClienteFennofen().getCodigo()));
        acao.setCodVendedor(Integer.parseInt(Util.getVendedorSelecionado().getCodigo()));
        acao.setDataHora(Data.Agora());
        acao.setCpfCnpjCliente(cliente.getCpfCnpj());
        acao.setCodCliente(Integer.parseInt(cliente.getCodigo()));
        acao.setUniqueIdCliente(cliente.getUniqueId());
        // With no ticked type this is true and the loop below writes no detail rows, so the header
        // alone records the choice.
        acao.setNenhumaAcaoRealizada(tiposRealizados.isEmpty());
        acao.setPrecisaExportar(true);
        // Links the action to the visit by its local SQLite id only when the flow came from a
        // visit without sale.
        if (visitaSemVenda != null) {
            acao.setSqlLiteIdVisita(visitaSemVenda.getSQLLiteId());
        }
        AcaoVendaDAO.getInstance().salvar(acao);

        // One detail row per ticked type: ticking two types writes one header plus two detail
        // rows, each flagged for export.
        for (TipoAcaoVenda tipo : tiposRealizados) {
            AcaoVendaDetalhamento detalhamento = new AcaoVendaDetalhamento();
            detalhamento.setUniqueID(Util.gerarUId());
            detalhamento.setUniqueIDAcaoVenda(acao.getUniqueID());
            detalhamento.setCodTipoAcaoVenda(tipo.getCodigo());
            detalhamento.setPrecisaExportar(true);
            AcaoVendaDetalhamentoDAO.getInstance().salvar(detalhamento);
        }
        return acao;
    }

    /**
     * Shared end of both paths in executar: no active type, or a successful save.
     */
    private void finalizar() {
        if (executarAoFinalizar != null) {
            executarAoFinalizar.run();
        }
    }
}
