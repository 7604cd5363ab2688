/*
 * Shows a screen's listing SQL and the SQL of each applied filter in Android alert dialogs, where
 * the user can copy the text or share it. The caller sets the activity, screen title, SQL text and
 * filter list through chained setters, then calls one of the two public click handlers. A
 * logged-in seller flagged as master sees the SQL directly. Any other seller first gets a code
 * prompt, and the SQL dialog opens only if the typed code matches their own seller code. Copying
 * reopens the same flow, and closing a filter's SQL returns to the filter list.
 */
package br.com.fennofen.demander.negocio.sql_listagem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.FiltroAplicado;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.infraestrutura.exception.ECodigoInformadoInvalido;
import br.com.fennofen.demander.infraestrutura.exception.ECodigoNaoInformado;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.ui.MyEditText;

import java.util.List;
import java.util.stream.Collectors;

public class VisualizacaoSqlListagem {
    /**
     * The four fields are only set through the fluent setters, each returning this so they can be
     * chained. The dialogs read these fields when they are built or clicked, so they must be set
     * before either public handler runs.
     */
    private Activity activity;
    private String sqlListagem;
    private String tituloDaTela;
    private List<FiltroAplicado> filtrosAplicados;

    public VisualizacaoSqlListagem setActivity(final Activity activity) {
        this.activity = activity;
        return this;
    }

    public VisualizacaoSqlListagem setTituloDaTela(final String tituloDaTela) {
        this.tituloDaTela = tituloDaTela;
        return this;
    }

    public VisualizacaoSqlListagem setSqlListagem(final String sqlListagem) {
        this.sqlListagem = sqlListagem;
        return this;
    }

    public VisualizacaoSqlListagem setFiltrosAplicados(List<FiltroAplicado> filtrosAplicados) {
        this.filtrosAplicados = filtrosAplicados;
        return this;
    }

    /**
     * Entry point for viewing the screen SQL. It branches on the logged-in seller: master goes
     * straight to the SQL dialog, otherwise a code prompt built from
     * popup_informe_codigo_liberacao is shown first.
     */
    public void onClickVerSqlDaTela() {
        /**Verificando se o vendedor é mestre**/
        if (Util.getVendedorLogado().isMestre())
            exibirDialogSqlDaTela();
        else {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            View view = LayoutInflater.from(activity).inflate(R.layout.popup_informe_codigo_liberacao, null);
            final MyEditText input = view.findViewById(R.id.edtValor);

            // The soft keyboard is hidden against the input's window token, so the prompt opens
            // without the keyboard raised.
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) //forçando o teclado a ficar oculto
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

            alertDialog.setView(view);
            // Not cancelable, so back or an outside touch does not dismiss the prompt; only its
            // buttons close it.
            alertDialog.setCancelable(false);
            // A wrong or empty code throws from validarSenhaInformada, so exibirDialogSqlDaTela is
            // skipped and the exception is shown as an alert instead.
            alertDialog.setPositiveButton(RString.obter(R.string.continuar), (dialog, which) -> {
                try {
                    validarSenhaInformada(input);
                    exibirDialogSqlDaTela();
                } catch (Exception e) {
                    MetodosBaseActivity.ExibeExceptionAlert(activity, e);
                }
            });

            // A null listener means Cancel only dismisses the prompt, with no further action.
            alertDialog.setNegativeButton(RString.obter(br.com.fennofen.demander3.R.string.cancelar), null);
            alertDialog.create().show();
        }
    }

    public void onClickVerFiltrosAplicados() {
        // The array is pre-sized to the list, so toArray fills this same array in place. For
        // example, three filters give three descriptions in list order, so a row's index matches
        // its index in filtrosAplicados.
        final CharSequence[] descricaoFiltros = new CharSequence[this.filtrosAplicados.size()];
        this.filtrosAplicados.stream()
                .map(FiltroAplicado::getDescricao)
                .collect(Collectors.toList()).toArray(descricaoFiltros);

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(R.string.filtros_aplicados);
        alertDialog.setCancelable(false);
        // The clicked row index selects the filter, and its SQL is wrapped in a one-element array
        // for the next dialog.
        alertDialog.setItems(descricaoFiltros, (dialog, item) -> {
            exibirDialogConfirmacaoVisualizarFiltroSql(item, new CharSequence[]{this.filtrosAplicados.get(item).getSqlFiltro()});
        });
        alertDialog.setPositiveButton(RString.obter(R.string.fechar), null);
        alertDialog.create().show();
    }

    /**********************************
     * Métodos privados da classe
     **********************************/

    private void validarSenhaInformada(MyEditText input) throws Exception {
        // An empty entry raises ECodigoNaoInformado. Any other text must equal the logged-in
        // seller's codigo exactly (case-sensitive String.equals), or ECodigoInformadoInvalido is
        // raised.
        final String senha = input.getText().toString();
        if (Util.isEmpty(senha)) throw new ECodigoNaoInformado();
        if (!senha.equals(Util.getVendedorLogado().getCodigo()))
            throw new ECodigoInformadoInvalido();
    }

    private void exibirDialogSqlDaTela() {
        // A one-element array makes setItems show the whole SQL as a single row; the null listener
        // makes tapping it do nothing.
        final CharSequence[] stringSql = new CharSequence[]{sqlListagem};
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setItems(stringSql, null);
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle("SQL " + tituloDaTela);
        alertBuilder.setNegativeButton(RString.obter(R.string.fechar), null);
        alertBuilder.setNeutralButton(RString.obter(R.string.compartilhar), (dialog, which) -> {
            compartilharSql(sqlListagem);
        });

        // After copying, it calls onClickVerSqlDaTela again, so a non-master seller is asked for
        // the code again before the SQL reappears.
        alertBuilder.setPositiveButton(RString.obter(R.string.copiar), (dialog, which) -> {
            Util.copiarParaClipboard(activity, sqlListagem);
            onClickVerSqlDaTela();
        });
        alertBuilder.create().show();
    }

    /**
     * Uses the same master check and code prompt as onClickVerSqlDaTela, but on success it opens
     * the chosen filter's SQL instead.
     */
    private void exibirDialogConfirmacaoVisualizarFiltroSql(final int item, final CharSequence[] filtroSql) {
        if (Util.getVendedorLogado().isMestre())
            exibirDialogVisualizacaoFiltroSql(item, filtroSql);
        else {
            /**Exibindo tela para informe da senha**/
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            final View view = LayoutInflater.from(activity).inflate(R.layout.popup_informe_codigo_liberacao, null);
            final MyEditText input = view.findViewById(R.id.edtValor);
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) //forçando o teclado a ficar oculto
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            alertDialog.setView(view);
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(RString.obter(R.string.continuar), (dialog, which) -> {
                try {
                    validarSenhaInformada(input);
                    exibirDialogVisualizacaoFiltroSql(item, filtroSql);
                } catch (Exception e) {
                    MetodosBaseActivity.ExibeExceptionAlert(activity, e);
                }
            });
            alertDialog.setNegativeButton(RString.obter(br.com.fennofen.demander3.R.string.cancelar), null);
            alertDialog.create().show();
        }
    }

    private void exibirDialogVisualizacaoFiltroSql(final int item, final CharSequence[] stringSql) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setItems(stringSql, null);
        alertBuilder.setCancelable(false);
        // The title and the copy and share actions all look the filter up again by item, so they
        // assume filtrosAplicados has not changed since the list was shown.
        alertBuilder.setTitle(this.filtrosAplicados.get(item).getDescricao());
        alertBuilder.setPositiveButton(RString.obter(R.string.copiar), (dialog, which) -> {
            Util.copiarParaClipboard(activity, this.filtrosAplicados.get(item).getSqlFiltro());
            // Copying goes back through the confirmation step, so a non-master seller re-enters
            // the code to see the filter SQL again.
            exibirDialogConfirmacaoVisualizarFiltroSql(item, stringSql);
        });
        alertBuilder.setNeutralButton(RString.obter(R.string.compartilhar), (dialog, which)
                -> compartilharSql(this.filtrosAplicados.get(item).getSqlFiltro()));
        // Closing reopens the applied-filters list instead of leaving the user with no dialog.
        alertBuilder.setNegativeButton(RString.obter(R.string.fechar), (dialog, which) -> this.onClickVerFiltrosAplicados());
        alertBuilder.create().show();
    }

    /**
     * Compartilhar SQL
     **/
    private void compartilharSql(final String sqlBancoDados) {
        try {
            // A plain ACTION_SEND intent with the SQL as EXTRA_TEXT, offered through a chooser so
            // the user picks the receiving app.
            Intent email = new Intent();
            email.setAction(Intent.ACTION_SEND);
            email.setType("text/html");
            email.putExtra(Intent.EXTRA_TEXT, sqlBancoDados);

            activity.startActivity(Intent.createChooser(email, RString.obter(R.string.enviar_para)));
        } catch (Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(activity, e);
        }
    }
}
/**********************************
 * Fim da classe
 **********************************/
