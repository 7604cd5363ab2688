/*
 * Button with four requirement modes that set its visibility, focusability and enabled state
 * together with a companion label, and that mark required buttons with an asterisk drawable on the
 * right. The helpers setImageLeft, setImageTop, setImageRight, setImageBottom and setImageCenter
 * place a drawable scaled to the text size in a compound-drawable slot. Because setRequired clears
 * every compound drawable when turned off, calling it after one of these image helpers removes
 * that image.
 */
package br.com.fennofen.framework.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import br.com.fennofen.framework.R;

public class MyButton extends Button {

	public final static int OBRIGATORIO    = 1;
	public final static int NAO_OBRIGATORIO = 2;
	public final static int NAO_UTILIZADO 	= 3;
	public final static int NAO_EDITAVEL	= 4;

	/**
	 * These values match View.VISIBLE and View.GONE, so they can be passed directly to
	 * setVisibility.
	 */
	public static final int VISIBLE = 0;
	private static final int GONE = 8;

	// Atributos privados
	private int tipoObrigatoriedade;
	private boolean required;
	public boolean isRequired() { return required; }

	/**
	 * The label must be non-null for every mode except NAO_EDITAVEL, which touches neither the
	 * label nor the required state and only disables the button. The chosen mode is stored for
	 * getTipoObrigatoriedade.
	 */
	public void setObrigatoriedade(int tipo, TextView label) {
		this.tipoObrigatoriedade = tipo;
		switch (tipo) {
		case OBRIGATORIO:
			this.setVisibility(VISIBLE);
			this.setRequired(true);
			label.setVisibility(VISIBLE);
			break;
		case NAO_OBRIGATORIO:
			label.setVisibility(VISIBLE);
			this.setVisibility(VISIBLE);
			this.setRequired(false);
			break;
		case NAO_UTILIZADO:
			this.setVisibility(GONE);
			this.setRequired(false);
			this.setFocusable(false);
			label.setVisibility(GONE);
			break;
		case NAO_EDITAVEL:
			this.setVisibility(VISIBLE);
			this.setEnabled(false);
			this.setFocusable(false);
			break;
		default:
			this.setVisibility(VISIBLE);
			this.setRequired(false);
			label.setVisibility(VISIBLE);
			break;
		}
	}

	/**
	 * Returns the resource entry name of the view id, so a button without a resource id makes the
	 * lookup throw.
	 */
	public String getName() { return getResources().getResourceEntryName(getId()); }

	public boolean isEmpty() {
		return getText().toString().trim().equals("");
	}

	public void setRequired(boolean required) {
        this.required = required;
        Drawable icon = getContext().getResources().getDrawable(R.drawable.lupa_asterisco);
        // The asterisk is given fixed 40 by 20 pixel bounds, because setCompoundDrawables, unlike
        // the intrinsic-bounds variant, draws nothing without bounds.
        icon.setBounds(0,0,40,20);

        if (required) {
            this.setCompoundDrawables(null, null, icon, null);
        }
        else {
        	this.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Blank text gives 0. Otherwise the untrimmed text is parsed, so surrounding spaces or
     * non-digits throw NumberFormatException.
     */
    public int getValueAsInt() {
		if (this.getText().toString().trim().equals(""))
			return 0;

		return Integer.parseInt(this.getText().toString());
	}

	public int getTipoObrigatoriedade() {
		return tipoObrigatoriedade;
	}

	private Drawable addImagemAutoAjustavel(int imagem) {
		Drawable novaImagem = getResources().getDrawable(imagem);
		// The side is bottom padding plus text size, truncated, for a square: a padding of 10 and
		// a text size of 30.5 give 40 by 40.
		int tamanho = getPaddingBottom() + (int)getTextSize();
		novaImagem.setBounds(0, 0, Integer.valueOf(tamanho), Integer.valueOf(tamanho));
		return novaImagem;
	}

	public void setImageLeft(int imagem) {
        this.setCompoundDrawables(addImagemAutoAjustavel(imagem), null, null, null);
    }
    public void setImageTop(int imagem) {
        this.setCompoundDrawables(null, addImagemAutoAjustavel(imagem), null, null);
    }
    public void setImageRight(int imagem) {
        this.setCompoundDrawables(null, null, addImagemAutoAjustavel(imagem), null);
    }
    public void setImageBottom(int imagem) {
        this.setCompoundDrawables(null, null, null, addImagemAutoAjustavel(imagem));
    }
    public void setImageCenter(int imagem) {
        this.setCompoundDrawables(null, null, null, addImagemAutoAjustavel(imagem));
    }

    // Construtores
	public MyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyButton(Context context) {
		super(context);
	}
}
