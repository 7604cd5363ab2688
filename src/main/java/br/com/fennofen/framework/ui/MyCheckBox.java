/*
 * CheckBox that maps the same four requirement codes onto visibility, enabled and focusable
 * states. Because the codes are private, callers pass the raw values 1 to 4. Its setEnabled
 * override also sets whether the box is clickable and colours the text black or gray, so every
 * mode change updates the box's look.
 */
package br.com.fennofen.framework.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class MyCheckBox extends CheckBox {

	private static final int OBRIGATORIO    = 1;
	private static final int NAO_OBRIGATORIO = 2;
	private static final int NAO_UTILIZADO 	= 3;
	private static final int NAO_EDITAVEL	= 4;

	private static final int VISIBLE = 0;
	private static final int GONE = 8;

	// Atributos privados
	private boolean enabled;
	private boolean required;
	public boolean isRequired() { return required; }
	@Override
	public boolean isEnabled() {
		return super.isEnabled();
	}

	/**
	 * OBRIGATORIO and NAO_OBRIGATORIO behave the same here, and any unknown code falls to the
	 * default case, which leaves the box visible and enabled.
	 */
	public void setObrigatoriedade(int tipo) {
		switch (tipo) {
		case OBRIGATORIO:
			this.setVisibility(VISIBLE);
			this.setEnabled(true);
			break;
		case NAO_OBRIGATORIO:
			this.setVisibility(VISIBLE);
			this.setEnabled(true);
			break;
		case NAO_UTILIZADO:
			this.setVisibility(GONE);
			this.setEnabled(false);
			this.setFocusable(false);
			break;
		case NAO_EDITAVEL:
			this.setVisibility(VISIBLE);
			this.setEnabled(false);
			this.setFocusable(false);
			break;
		default:
			this.setVisibility(VISIBLE);
			this.setEnabled(true);
			break;
		}
	}

	public String getName() { return getResources().getResourceEntryName(getId()); }


	/**
	 * Clickability follows the enabled state, so a disabled box ignores taps, and the gray text
	 * marks it as read-only.
	 */
	@Override
	public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.setClickable(enabled);
        super.setEnabled(enabled);
        if (enabled)
        	this.setTextColor(Color.BLACK);
        else
        	this.setTextColor(Color.GRAY);
    }

    // Construtores
	public MyCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyCheckBox(Context context) {
		super(context);
	}
}
