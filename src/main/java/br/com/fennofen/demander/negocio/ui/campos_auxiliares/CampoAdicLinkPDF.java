/*
 * Shows a checkbox that records whether the order PDF has been opened, and lets a click generate
 * and open it. A click first puts the box back to jaAbriuPDF. It then checks that the order in the
 * PedidoEmEdicao singleton has a client and at least one item, and creates a GeracaoPdfPedidoTask;
 * only that task's callback turns the box on. Stored values come in through definirValor and go
 * out through obterValorDoCampo as "1" or "0".
 */
package br.com.fennofen.demander.negocio.ui.campos_auxiliares;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.tasks.GeracaoPdfPedidoTask;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.ui.MyCheckBox;

public class CampoAdicLinkPDF extends RelativeLayout implements ICampoAuxiliar {

    /**
     * Identifies the field through obterNomeComponente; stays null until setNomeComponente is
     * called.
     */
    private String nomeComponente;
    private  MyCheckBox myCheckBox;
    /**
     * Set by the PDF task's completion callback and by a recognised stored value. Every click resets the box to this
     * value.
     */
    private boolean jaAbriuPDF=false;

    public CampoAdicLinkPDF(Context context) {
        super(context);
        initializeViews(context);
    }

    public CampoAdicLinkPDF(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public CampoAdicLinkPDF(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.campo_adic_checkbox, this);

        myCheckBox =  findViewById(R.id.myCheckBox);
        // The box starts disabled, so clicks do nothing until setEnabled(true) is called on this
        // view, which passes the flag on to the box.
        myCheckBox.setEnabled(false);
        myCheckBox.setOnClickListener(v -> {

            try {
                //Cancelando efeito do usuário clicar no botão, porém, sem consequências.
                myCheckBox.setChecked(jaAbriuPDF);
                // Either failed check throws an ETryedExceptionSemSentry, which the catch below
                // shows as an alert, so no task is created for an order without a client or
                // without items.
                if (PedidoEmEdicao.getInstance().getPedidoOriginal().getCliente() == null) {
                    throw new ETryedExceptionSemSentry("É ncessário selecionar um Cliente para prosseguir.");
                }
                if (PedidoEmEdicao.getInstance().getItensDoPedido().isEmpty()) {
                    throw new ETryedExceptionSemSentry("É ncessário adicionar itens ao Pedido para prosseguir.");
                }
                // Builds the task for the order's original record with output
                // TipoSaida.AbrirArquivo; the box is checked only when the callback lambda runs,
                // not here.
                new GeracaoPdfPedidoTask(
                        context
                        , PedidoEmEdicao.getInstance().getPedidoOriginal()
                        , GeracaoPdfPedidoTask.TipoSaida.AbrirArquivo
                        , false
                        , () -> {
                            jaAbriuPDF=true;
                            myCheckBox.setChecked(true);
                        }
                        ,false);

            }
            catch (Exception e) {
                // Any failure, including the two validation messages, is shown to the user, and
                // the box is reset to jaAbriuPDF so a failed attempt does not leave it checked.
                MetodosBaseActivity.ExibeExceptionAlert(context, e);
                myCheckBox.setChecked(jaAbriuPDF);
            }
        });

    }

    public String getNomeComponente() {
        return nomeComponente;
    }

    public void setNomeComponente(String nomeComponente) {
        this.nomeComponente = nomeComponente;
    }

    @Override
    public String obterNomeComponente() {
        return nomeComponente;
    }

    @Override
    public void definirValor(String valor) {
        // Null means no stored value: the box and jaAbriuPDF keep their current state.
        if(valor==null)return;
        // For a duplicated order the stored value is ignored and the box is cleared; jaAbriuPDF is
        // not updated on this path.
        if(PedidoEmEdicao.getInstance().getPedidoDuplicado()!=null){
            myCheckBox.setChecked(false);
            return;
        }
        // Matching is exact after trimming: "1" and "true" check the box, "0" and "false" uncheck
        // it. Anything else, for example "TRUE", leaves the box as it was, and jaAbriuPDF then
        // copies whatever the box shows.
        if (valor.trim().equals("1")) myCheckBox.setChecked(true);
        if (valor.trim().equals("true")) myCheckBox.setChecked(true);
        if (valor.trim().equals("0")) myCheckBox.setChecked(false);
        if (valor.trim().equals("false")) myCheckBox.setChecked(false);
        jaAbriuPDF = myCheckBox.isChecked();
    }

    @Override
    public String obterValorDoCampo() {
        // Only "1" or "0" is returned, and definirValor reads both back, so a saved value restores
        // the same state.
        if (myCheckBox.isChecked())  return "1";
        return "0";
    }

    public void setText(String text) {
        myCheckBox.setText(text);
        myCheckBox.setHint(text);
    }

    public void setChecked(boolean checked) {
        myCheckBox.setChecked(checked);
    }

    public boolean isChecked() {
        return myCheckBox.isChecked();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The inner box is enabled as well because clicks are handled there, not on this layout.
        myCheckBox.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public interface IOnClick {
        void onSucesso();
        void onErro(String msgErro);
    }

}
