/*
 * Builds custom input widgets from a list of CamposAuxiliares records and adds them, in list
 * order, to a caller-supplied LinearLayout. The context and Handler come in through the
 * constructor. The list, layout, record code, edit flag and the activity-result and permission
 * adapters come in through chained setters, and obterLayoutComCampos is then called last. That
 * call walks the list and inserts a bold grey header label each time the group description
 * changes. It then picks one widget per field from the type string and tags each widget with the
 * record it came from. Every widget factory reads podeEditar when it runs, so the setters must all
 * be called before building.
 */
package br.com.fennofen.demander.infraestrutura.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.MyRequestPermissionResult;
import br.com.fennofen.demander.aplicacao.adapter.MyStartActivityResult;
import br.com.fennofen.demander.dominio.realm.model.CamposAuxiliares;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.negocio.ui.campos_auxiliares.CampoAdicAssinatura;
import br.com.fennofen.demander.negocio.ui.campos_auxiliares.CampoAdicCheckBox;
import br.com.fennofen.demander.negocio.ui.campos_auxiliares.CampoAdicCidade;
import br.com.fennofen.demander.negocio.ui.campos_auxiliares.CampoAdicCliente;
import br.com.fennofen.demander.negocio.ui.campos_auxiliares.CampoAdicCombobox;
import br.com.fennofen.demander.negocio.ui.campos_auxiliares.CampoAdicDate;
import br.com.fennofen.demander.negocio.ui.campos_auxiliares.CampoAdicDateTime;
import br.com.fennofen.demander.negocio.ui.campos_auxiliares.CampoAdicEditText;
import br.com.fennofen.demander.negocio.ui.campos_auxiliares.CampoAdicFoto;
import br.com.fennofen.demander.negocio.ui.campos_auxiliares.CampoAdicLabel;
import br.com.fennofen.demander.negocio.ui.campos_auxiliares.CampoAdicLinkPDF;
import br.com.fennofen.demander.negocio.ui.campos_auxiliares.CampoAdicTime;

import java.util.List;

public class CampoAuxiliarBuilder {

    /**
     * Type keys compared against CamposAuxiliares.getTipo() in the dispatch switch; the pairs
     * date_time/datetime, assinatura_menor/assinaturamenor and combobox_pipe/comboboxpipe each
     * lead to the same widget.
     */
    public static final String TIPO_TEXTO = "texto";
    public static final String TIPO_DATE = "date";
    public static final String TIPO_TIME = "time";
    public static final String TIPO_DATE_TIME = "date_time";
    public static final String TIPO_DATETIME = "datetime";
    public static final String TIPO_LOGICO = "logico";
    public static final String TIPO_LINK_PDF_PEDIDO = "linkPdfPedido";
    public static final String TIPO_INTEIRO = "inteiro";
    public static final String TIPO_DECIMAL = "decimal";
    public static final String TIPO_LABEL = "label";
    public static final String TIPO_FOTO = "foto";
    public static final String TIPO_IMAGEM = "imagem";
    public static final String TIPO_ASSINATURA = "assinatura";
    public static final String TIPO_ASSINATURA_MENOR = "assinatura_menor";
    public static final String TIPO_ASSINATURAMENOR = "assinaturamenor";
    public static final String TIPO_COMBOBOX = "combobox";
    public static final String TIPO_COMBOBOX_PIPE = "combobox_pipe";
    public static final String TIPO_COMBOBOXPIPE = "comboboxpipe";
    public static final String TIPO_CLIENTE = "cliente";
    public static final String TIPO_CIDADE = "cidade";

    private Context context;
    /**
     * Starts as true, so fields are editable unless comPodeEditar(false) is called before
     * obterLayoutComCampos.
     */
    private boolean podeEditar = true;
    private List<CamposAuxiliares> camposAuxiliares;
    /**
     * Passed only to photo and image widgets, through comHandler.
     */
    private Handler handler;
    /**
     * These two adapters reach only photo and image widgets, and are read when those widgets are
     * created; they stay null unless their setters run first.
     */
    private MyStartActivityResult<Intent, ActivityResult> myStartActivityResult;
    private MyRequestPermissionResult<String, Boolean> myRequestPermissionResult;
    private LinearLayout linearLayout;
    /**
     * Appended after an underscore to the component names of photo, image, signature, combobox,
     * client and city widgets; for example, field name "foto1" with code "42" gives "foto1_42".
     */
    private String codRegistro;

    public CampoAuxiliarBuilder(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * The stored list is iterated as is; if it was never set, the loop's null access is caught by
     * the outer handler in montarCamposNoLayout and no field is added.
     */
    public CampoAuxiliarBuilder comCampoAuxiliar(List<CamposAuxiliares> camposAuxiliares) {
        this.camposAuxiliares = camposAuxiliares;
        return this;
    }

    /**
     * Views are only ever appended to this layout, so each call to obterLayoutComCampos adds the
     * whole field set again.
     */
    public CampoAuxiliarBuilder comLinearLayout(LinearLayout linearLayout) {
        this.linearLayout = linearLayout;
        return this;
    }

    public CampoAuxiliarBuilder comCodRegistro(String codRegistro) {
        this.codRegistro = codRegistro;
        return this;
    }

    public CampoAuxiliarBuilder comPodeEditar(boolean podeEditar) {
        this.podeEditar = podeEditar;
        return this;
    }

    public CampoAuxiliarBuilder setMyStartActivityResult(MyStartActivityResult<Intent, ActivityResult> myStartActivityResult) {
        this.myStartActivityResult = myStartActivityResult;
        return this;
    }

    public CampoAuxiliarBuilder setMyRequestPermissionResult(MyRequestPermissionResult<String, Boolean> myRequestPermissionResult) {
        this.myRequestPermissionResult = myRequestPermissionResult;
        return this;
    }

    /**
     * Free-text field: label from the description, component name from the field name, and
     * required marking when isObrigatorio is true.
     */
    public View campoTexto(CamposAuxiliares campoAuxiliar) {
        CampoAdicEditText editText = new CampoAdicEditText(context);
        editText.setTextLabel(campoAuxiliar.getDescricaoCampoAuxiliar());
        editText.setNomeComponente(campoAuxiliar.getNomeCampoAuxiliar());
        editText.setEnabled(podeEditar);

        if (campoAuxiliar.isObrigatorio()) {
            editText.setRequired();
        }

        return editText;
    }

    /**
     * Shows the field description, or, when comAgrupador is true, overwrites it with the group
     * description and styles the label as a centred bold section header on a grey background.
     */
    public View campoLabel(CamposAuxiliares campoAuxiliar, boolean comAgrupador) {
        CampoAdicLabel label = new CampoAdicLabel(context);
        label.setTextLabel(campoAuxiliar.getDescricaoCampoAuxiliar());
        label.setNomeComponente(campoAuxiliar.getNomeCampoAuxiliar());
        label.setEnabled(podeEditar);

        if (comAgrupador) {
            label.setBackgroundColor(context.getResources().getColor(R.color.grey));
            label.definirNegrito();
            label.centralizarTexto();
            label.setTextLabel(campoAuxiliar.getDescricaoAgrupador());
            label.comAgrupador();
        }

        return label;
    }

    public View campoDate(CamposAuxiliares campoAuxiliar) {
        CampoAdicDate date = new CampoAdicDate(context);
        date.setTextLabel(campoAuxiliar.getDescricaoCampoAuxiliar());
        date.setNomeComponente(campoAuxiliar.getNomeCampoAuxiliar());
        date.setEnabled(podeEditar);

        if (campoAuxiliar.isObrigatorio()) {
            date.setRequired();
        }

        return date;
    }

    public View campoTime(CamposAuxiliares campoAuxiliar) {
        CampoAdicTime time = new CampoAdicTime(context);
        time.setTextLabel(campoAuxiliar.getDescricaoCampoAuxiliar());
        time.setNomeComponente(campoAuxiliar.getNomeCampoAuxiliar());
        time.setEnabled(podeEditar);

        if (campoAuxiliar.isObrigatorio()) {
            time.setRequired();
        }

        return time;
    }

    public View campoDateTime(CamposAuxiliares campoAuxiliar) {
        CampoAdicDateTime dateTime = new CampoAdicDateTime(context);
        dateTime.setTextLabel(campoAuxiliar.getDescricaoCampoAuxiliar());
        dateTime.setNomeComponente(campoAuxiliar.getNomeCampoAuxiliar());
        dateTime.setEnabled(podeEditar);

        if (campoAuxiliar.isObrigatorio()) {
            dateTime.setRequired();
        }

        return dateTime;
    }

    /**
     * Same setup as campoTexto, except that somenteNumeros is applied to restrict the input.
     */
    public View campoInteiro(CamposAuxiliares campoAuxiliar) {
        CampoAdicEditText editText = new CampoAdicEditText(context);
        editText.setTextLabel(campoAuxiliar.getDescricaoCampoAuxiliar());
        editText.setNomeComponente(campoAuxiliar.getNomeCampoAuxiliar());
        editText.somenteNumeros();
        editText.setEnabled(podeEditar);

        if (campoAuxiliar.isObrigatorio()) {
            editText.setRequired();
        }

        return editText;
    }

    /**
     * Same setup as campoTexto, except that tipoDecimal is applied to the input.
     */
    public View campoDecimal(CamposAuxiliares campoAuxiliar) {
        CampoAdicEditText editText = new CampoAdicEditText(context);
        editText.setTextLabel(campoAuxiliar.getDescricaoCampoAuxiliar());
        editText.setNomeComponente(campoAuxiliar.getNomeCampoAuxiliar());
        editText.tipoDecimal();
        editText.setEnabled(podeEditar);

        if (campoAuxiliar.isObrigatorio()) {
            editText.setRequired();
        }

        return editText;
    }

    /**
     * Starts unchecked; isObrigatorio is not consulted, so a checkbox is never marked required.
     */
    public View campoLogico(CamposAuxiliares campoAuxiliar) {
        CampoAdicCheckBox checkBox = new CampoAdicCheckBox(context);
        checkBox.setText(campoAuxiliar.getDescricaoCampoAuxiliar());
        checkBox.setNomeComponente(campoAuxiliar.getNomeCampoAuxiliar());
        checkBox.setChecked(false);
        checkBox.setEnabled(podeEditar);

        return checkBox;
    }

    /**
     * Configured like campoLogico: description as text, unchecked, enabled per podeEditar, and no
     * required marking.
     */
    public View campoLinkPdfPedido(CamposAuxiliares campoAuxiliar) {
        CampoAdicLinkPDF checkBox = new CampoAdicLinkPDF(context);
        checkBox.setText(campoAuxiliar.getDescricaoCampoAuxiliar());
        checkBox.setNomeComponente(campoAuxiliar.getNomeCampoAuxiliar());
        checkBox.setChecked(false);
        checkBox.setEnabled(podeEditar);

        return checkBox;
    }

    /**
     * Uses setPodeEditar rather than setEnabled and needs both adapters and the handler; when
     * required, " *" is added to the label, so "Foto do local" becomes "Foto do local *".
     */
    public View campoFoto(CamposAuxiliares campoAuxiliar) {
        CampoAdicFoto campoAdicFoto = new CampoAdicFoto(context);
        campoAdicFoto.setMyStartActivityResult(myStartActivityResult);
        campoAdicFoto.setMyRequestPermissionResult(myRequestPermissionResult);
        campoAdicFoto.setTextLabel(campoAuxiliar.getDescricaoCampoAuxiliar());
        campoAdicFoto.setNomeComponente(campoAuxiliar.getNomeCampoAuxiliar() + "_" + codRegistro);
        campoAdicFoto.setPodeEditar(podeEditar);

        if (campoAuxiliar.isObrigatorio()) {
            campoAdicFoto.setRequired();
            campoAdicFoto.setTextLabel(campoAuxiliar.getDescricaoCampoAuxiliar() + " *");
        }

        campoAdicFoto.comHandler(handler);

        return campoAdicFoto;
    }

    /**
     * Same as campoFoto, plus permiteObterDaGaleria on the widget.
     */
    public View campoImagem(CamposAuxiliares campoAuxiliar) {
        CampoAdicFoto campoImagem = new CampoAdicFoto(context);
        campoImagem.setMyStartActivityResult(myStartActivityResult);
        campoImagem.setMyRequestPermissionResult(myRequestPermissionResult);
        campoImagem.setTextLabel(campoAuxiliar.getDescricaoCampoAuxiliar());
        campoImagem.setNomeComponente(campoAuxiliar.getNomeCampoAuxiliar() + "_" + codRegistro);
        campoImagem.setPodeEditar(podeEditar);
        campoImagem.permiteObterDaGaleria();

        if (campoAuxiliar.isObrigatorio()) {
            campoImagem.setRequired();
            campoImagem.setTextLabel(campoAuxiliar.getDescricaoCampoAuxiliar() + " *");
        }

        campoImagem.comHandler(handler);

        return campoImagem;
    }

    /**
     * modoMenor is true only for the assinatura_menor and assinaturamenor types; when required,
     * the label gains " *" after the component name and editability are set.
     */
    public View campoAssinatura(CamposAuxiliares campoAuxiliar, boolean modoMenor) {
        CampoAdicAssinatura campoAdicAssinatura = new CampoAdicAssinatura(context);
        campoAdicAssinatura.setTextLabel(campoAuxiliar.getDescricaoCampoAuxiliar());

        if (campoAuxiliar.isObrigatorio()) {
            campoAdicAssinatura.setText(campoAdicAssinatura.getText());
        }

        campoAdicAssinatura.setNomeComponente(campoAuxiliar.getNomeCampoAuxiliar() + "_" + codRegistro);
        campoAdicAssinatura.setPodeEditar(podeEditar);
        campoAdicAssinatura.comModoMenor(modoMenor);

        if (campoAuxiliar.isObrigatorio()) {
            campoAdicAssinatura.setRequired();
            campoAdicAssinatura.setTextLabel(campoAuxiliar.getDescricaoCampoAuxiliar() + " *");
        }

        return campoAdicAssinatura;
    }

    /**
     * Options come from getAuxiliar through definirAuxiliarDeDados; the data source and the pipe
     * flag are both set before preencherDadosCombobox fills the options, and the enabled state is
     * applied after filling.
     */
    public View campoCombobox(CamposAuxiliares campoAuxiliar, boolean boolAuxiliarComPipes) {
        CampoAdicCombobox combobox = new CampoAdicCombobox(context);
        combobox.setTextLabel(campoAuxiliar.getDescricaoCampoAuxiliar());
        combobox.setNomeComponente(campoAuxiliar.getNomeCampoAuxiliar() + "_" + codRegistro);
        combobox.definirAuxiliarDeDados(campoAuxiliar.getAuxiliar());

        if (campoAuxiliar.isObrigatorio()) {
            combobox.setRequired();
            combobox.setTextLabel(campoAuxiliar.getDescricaoCampoAuxiliar() + " *");
        }

        combobox.setAuxiliarComPipes(boolAuxiliarComPipes);
        combobox.preencherDadosCombobox();
        combobox.setEnabled(podeEditar);

        return combobox;
    }

    /**
     * Required fields call setRequired, but unlike the photo and combobox fields the label gets no
     * " *".
     */
    public View campoCliente(CamposAuxiliares campoAuxiliar) {
        CampoAdicCliente clienteCombobox = new CampoAdicCliente(context);
        clienteCombobox.setTextLabel(campoAuxiliar.getDescricaoCampoAuxiliar());
        clienteCombobox.setNomeComponente(campoAuxiliar.getNomeCampoAuxiliar() + "_" + codRegistro);

        if (campoAuxiliar.isObrigatorio()) {
            clienteCombobox.setRequired();
        }

        clienteCombobox.setEnabled(podeEditar);

        return clienteCombobox;
    }

    /**
     * Configured like campoCliente, with the same required handling and no " *" suffix.
     */
    public View campoCidade(CamposAuxiliares campoAuxiliar) {
        CampoAdicCidade cidadeCombobox = new CampoAdicCidade(context);
        cidadeCombobox.setTextLabel(campoAuxiliar.getDescricaoCampoAuxiliar());
        cidadeCombobox.setNomeComponente(campoAuxiliar.getNomeCampoAuxiliar() + "_" + codRegistro);

        if (campoAuxiliar.isObrigatorio()) {
            cidadeCombobox.setRequired();
        }

        cidadeCombobox.setEnabled(podeEditar);

        return cidadeCombobox;
    }

    /**
     * Maps the type string to a factory; any unknown type falls back to a text field. A null type
     * makes the String switch throw NullPointerException, which the per-field catch in
     * montarCamposNoLayout reports and skips.
     */
    private View obterComponenteConformeCampoAdicional(CamposAuxiliares campoAuxiliar) {
        switch (campoAuxiliar.getTipo()) {
            case TIPO_TEXTO:
                return campoTexto(campoAuxiliar);
            case TIPO_DATE:
                return campoDate(campoAuxiliar);
            case TIPO_TIME:
                return campoTime(campoAuxiliar);
            case TIPO_DATE_TIME:
            case TIPO_DATETIME:
                return campoDateTime(campoAuxiliar);
            case TIPO_LOGICO:
                return campoLogico(campoAuxiliar);
            case TIPO_LINK_PDF_PEDIDO:
                return campoLinkPdfPedido(campoAuxiliar);
            case TIPO_INTEIRO:
                return campoInteiro(campoAuxiliar);
            case TIPO_DECIMAL:
                return campoDecimal(campoAuxiliar);
            case TIPO_LABEL:
                return campoLabel(campoAuxiliar, false);
            case TIPO_FOTO:
                return campoFoto(campoAuxiliar);
            case TIPO_IMAGEM:
                return campoImagem(campoAuxiliar);
            case TIPO_ASSINATURA:
                return campoAssinatura(campoAuxiliar, false);
            case TIPO_ASSINATURA_MENOR:
            case TIPO_ASSINATURAMENOR:
                return campoAssinatura(campoAuxiliar, true);
            case TIPO_COMBOBOX:
                return campoCombobox(campoAuxiliar, false);
            case TIPO_COMBOBOX_PIPE:
            case TIPO_COMBOBOXPIPE:
                return campoCombobox(campoAuxiliar, true);
            case TIPO_CLIENTE:
                return campoCliente(campoAuxiliar);
            case TIPO_CIDADE:
                return campoCidade(campoAuxiliar);
            default:
                return campoTexto(campoAuxiliar);
        }
    }

    /**
     * Once a field has a null group description, agrupadorAtual becomes null and the null check
     * stops any further header from being added for the rest of the list.
     */
    private void montarCamposNoLayout() {
        try {
            String agrupadorAtual = "";

            for (CamposAuxiliares campoAuxiliar : camposAuxiliares) {
                // A header is added whenever the group differs from the previous field's; for
                // groups A, A, B, headers appear before the first and the third field.
                if (agrupadorAtual != null && !agrupadorAtual.equals(campoAuxiliar.getDescricaoAgrupador())) {
                    agrupadorAtual = campoAuxiliar.getDescricaoAgrupador();
                    // The header is built from the current record in comAgrupador mode, so its
                    // text is that record's group description.
                    linearLayout.addView(campoLabel(campoAuxiliar, true));
                }

                View campoAuxiliarUI;
                try {
                    campoAuxiliarUI = obterComponenteConformeCampoAdicional(campoAuxiliar);
                } catch (Exception ex) {
                    // A field that can't be built is reported and skipped; the others still are.
                    MyException.capturarException(ex);
                    continue;
                }
                // The tag carries the source record so later code can map each view back to its
                // field definition.
                campoAuxiliarUI.setTag(campoAuxiliar);

                linearLayout.addView(campoAuxiliarUI);
            }
        } catch (Exception ex) {
            // An error outside the per-field build, such as a null list or layout or a failing
            // header, ends the loop; views already added stay in the layout.
            MyException.capturarException(ex);
        }
    }

    /**
     * Returns the same layout instance given to comLinearLayout, now holding the generated fields.
     */
    public LinearLayout obterLayoutComCampos() {
        montarCamposNoLayout();
        return linearLayout;
    }
}
