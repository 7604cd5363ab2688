/*
 * Builds a bold button that takes an equal share of a horizontal LinearLayout. It sends clicks and
 * long clicks to the hosting context and can show icons on its left and right, sized to match its
 * text. Each constructor except the bare one goes through setParams. An extra string tag can be
 * attached with comIdentificador, separate from the view id.
 */
package br.com.fennofen.demander.negocio.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import br.com.fennofen.demander.R;

@SuppressLint("ViewConstructor")
public class MainButton extends Button {

    private String identificador;

    /**
     * Leaves the button unconfigured, with no id, listeners, layout parameters or icons.
     */
    public MainButton(Context context) {
        super(context);
    }

    public MainButton(Context context,int id,int imagem, int texto ){
        super(context);
        this.setParams(context, id, imagem, null ,texto);
    }

    /**
     * setParams first sets the text from R.string.metas, and setText then replaces it with the
     * given string.
     */
    public MainButton(Context context, int id, int imagem, String texto) {
        super(context);
        this.setParams(context, id, imagem, null , R.string.metas);
        this.setText(texto);
    }

    public MainButton(Context context, int id, Integer imagem, Integer imagemEsquerda, String texto) {
        super(context);
        this.setParams(context, id, imagem, imagemEsquerda, R.string.metas);
        this.setText(texto);
    }

    @SuppressLint("ResourceType")
    private void setParams(Context context, int id, Integer imagem, Integer imagemEsquerda, int texto) {
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayoutParams.weight = 1;

        this.setId(id);
        this.setText(this.getResources().getString(texto));
        this.setOnClickListener((OnClickListener) context);
        this.setOnLongClickListener((OnLongClickListener) context);
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.btnMainText));
        this.setTypeface(null, Typeface.BOLD);
        // This runs after the text size is set, because the icon size is derived from it.
        this.setImageRightLeft(imagem, imagemEsquerda);

        this.setLayoutParams(linearLayoutParams);
    }

    /**
     * The left icon goes in the start slot and the main icon in the end slot. A null id leaves
     * that slot empty.
     */
    private void setImageRightLeft(Integer imagem, Integer imagemEsquerda){
        Drawable d = addImagemAutoAjustavel( imagem );
        Drawable dEsquerda = addImagemAutoAjustavel( imagemEsquerda );

        this.setCompoundDrawables(dEsquerda, null, d, null);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private Drawable addImagemAutoAjustavel(Integer idImagem){
        if (idImagem == null) return null;

        Drawable dTroca = this.getResources().getDrawable( idImagem );
        if (dTroca == null) return null;

        int tamanhoImagem = this.getPaddingBottom() + (int) this.getTextSize();

        dTroca.setBounds(0, 0, tamanhoImagem, tamanhoImagem);

        return dTroca;
    }

    public String getIdentificador() {
        return this.identificador;
    }

    public MainButton comIdentificador(String identificador) {
        this.identificador = identificador;
        return this;
    }

}
