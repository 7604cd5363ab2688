/*
 * Extends EditText with a required flag shown as an asterisk drawable, modes that set the field's
 * and its label's visibility, focus and enabled state, and numeric reading and writing of the
 * text. Numbers are written through Formatacao with a mask built from the decimal-place count and
 * read back through Formatacao, with blank text reading as zero. A double tap can be set to clear
 * and request focus again.
 */
package br.com.fennofen.framework.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.fennofen.framework.R;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.util.Formatacao;

public class MyEditText extends EditText {
	private boolean required;
	/**
	 * Default of 5 places gives the mask "0.00###".
	 */
	private int qtdeCasasDecimais=5;
	/**
	 * Floor checked by setQtdeCasasDecimais; also the loop start in gerarMascaraCasasDecimais, so
	 * places up to 2 add nothing to the mask.
	 */
	private static final int QTDE_MINIMA_CASAS_DECIMAIS = 2;

    /**
     * Mode codes read by setObrigatoriedade; any other value takes its default branch.
     */
    private static final int OBRIGATORIO = 1;
	private static final int NAO_OBRIGATORIO = 2;
	private static final int NAO_UTILIZADO = 3;
	private static final int NAO_EDITAVEL = 4;

	private static final int VISIBLE = View.VISIBLE;
	private static final int GONE = View.GONE;

	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isRequired() {
		return required;
	}

	public int getQtdeCasasDecimais() {
		return qtdeCasasDecimais;
	}

	private String gerarMascaraCasasDecimais()
	{
		String mascara = "0.00";
		// One optional "#" per place above two, e.g. 5 places gives "0.00###" and 2 gives "0.00".
		for(int i=QTDE_MINIMA_CASAS_DECIMAIS; i<qtdeCasasDecimais; i++)
		{
			mascara = mascara+"#";
		}
		return mascara;
	}

	public void setQtdeCasasDecimais(int qtdeCasasDecimais) {
		try {
			// A value below 2 leaves the current count unchanged.
			if (qtdeCasasDecimais < QTDE_MINIMA_CASAS_DECIMAIS) {
				throw new Exception("O valor mínimo de casas decimais é 2.");
			}
			this.qtdeCasasDecimais = qtdeCasasDecimais;
		}
		catch(Exception ex){
			ex.getMessage();
		}
	}

    /**
     * Every branch, the default included, calls setVisibility on the label, so it must not be
     * null.
     */
    public void setObrigatoriedade(int tipoObrigatoriedade, TextView _tvzinho) {
        switch (tipoObrigatoriedade)
        {
			case OBRIGATORIO:
				this.setVisibility(VISIBLE);
				this.setRequired(true);
				_tvzinho.setVisibility(VISIBLE);
				break;

			case NAO_OBRIGATORIO:
				_tvzinho.setVisibility(VISIBLE);
                this.setVisibility(VISIBLE);
				this.setRequired(false);
				break;

			// Besides hiding it, the field is made non-focusable so it cannot take focus.
			case NAO_UTILIZADO:
                this.setVisibility(GONE);
				this.setRequired(false);
				this.setFocusable(false);
				_tvzinho.setVisibility(GONE);
				break;

			// Leaves the required flag as it was; it only disables the field and removes
			// focusability.
			case NAO_EDITAVEL:
				_tvzinho.setVisibility(VISIBLE);
				this.setVisibility(VISIBLE);
				this.setEnabled(false);
				this.setFocusable(false);
				break;

			default:
				this.setVisibility(VISIBLE);
				this.setRequired(false);
				_tvzinho.setVisibility(VISIBLE);
				break;
		}
	}

	public String getName(){
		// getResourceEntryName throws Resources.NotFoundException when the view's id is not a
		// resource id.
		return getResources().getResourceEntryName(getId());
	}

    public void setRequired(boolean required) {
		this.required = required;
		Drawable d_asteristico = getContext().getResources().getDrawable(R.drawable.asterisco);
		// setCompoundDrawables draws using the drawable's own bounds, so they are fixed at 10x10
		// px here.
		d_asteristico.setBounds(0, 0, 10, 10);
		if(required)
		{
			setCompoundDrawables(null, null, d_asteristico, null);
		}
		else
		{
			// Clears all four compound drawables, not just the asterisk.
			setCompoundDrawables(null, null, null, null);
		}
	}

	public void setMaxLength(int maxLength) {
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(maxLength);
		// Replaces the whole filter array, so any filter set earlier is dropped.
		super.setFilters(FilterArray);
	}

	public boolean isEmpty() {
		// Whitespace-only text counts as empty.
		return getText().toString().trim().equals("");
	}

	/**
	 * Lets the anonymous listeners below reach this view.
	 */
	private final MyEditText meuComponente = this;

	public void VinculaAcaoSelecionarTudo(boolean _v){
		// False does nothing, so a listener attached earlier stays.
		if(_v){
			VinculaDoubleClick();
		}
	}

	private void VinculaDoubleClick(){
		final GestureDetector gestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Clearing first makes requestFocus a real focus change even when the
						// field already had focus.
						meuComponente.clearFocus();
						meuComponente.requestFocus();
						return true;
					}
				});
		meuComponente.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Events the detector reports as handled, such as the double tap, skip the
				// EditText's own touch handling.
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	protected final TextWatcher upperCaseTextWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// setText would fire onTextChanged again, so the watcher detaches itself first
					// to avoid recursion and reattaches after.
					removeTextChangedListener(upperCaseTextWatcher);
					setText(getText().toString().toUpperCase());
					// setText resets the cursor, so it is moved back to the end.
					setSelection(getText().toString().length());
					addTextChangedListener(upperCaseTextWatcher);
				} catch (Exception ex) {
					ex.getMessage();
				}
			}
			@Override
			public void afterTextChanged(Editable editable) {}
		};

	public String getTexttoUpper() {
		return getText().toString().toUpperCase();
	}

	public double getValue() {
		// A blank field or a lone "." returns 0 without parsing.
		if(getText().toString().trim().equals("") || getText().toString().trim().equals("."))
			return 0;
		else
			return getValueAsDouble();
	}
	public void setText(double d) {
		setText(Formatacao.FormatDouble(gerarMascaraCasasDecimais(), d));
	}

	public void setValue(double d) {
		setText(Formatacao.FormatDouble(gerarMascaraCasasDecimais(), d));
	}

	public int getValueAsInt() {
		if(getText().toString().trim().equals(""))
		{
			return 0;
		}
		// limita a 9 caracteres para caber em um int
		String value = getText().length()>9 ? getText().toString().substring(0,9) : getText().toString();
		return (int) Formatacao.obterDoubleDaString(value);
	}

	public Double getValueAsDouble() {
		try{
			return Formatacao.obterDoubleDaString(getText().toString());
		}catch (Exception ex){
			// Parse failures are reported through MyBaseApplication and read as 0.
			MyBaseApplication.tratarException(ex);
			return 0d;
		}
	}

	public String getValueAsQuantidade() {
		double doublevalue;
		int intvalue = -1;
		String valor;

		if (getText().toString().trim().equals(""))
			return "0";


		// Text with both "." and "," is treated as grouped, and the field is rewritten without
		// dots: "1.234,5" becomes "1234,5".
		if (getText().toString().contains(".") && getText().toString().contains(",")) {
			String str = getText().toString().replace(".","");
			setText(str);
		}

		// Commas become dots, so "1234,5" parses to 1234.5; non-numeric text throws
		// NumberFormatException to the caller.
		doublevalue = Double.parseDouble(getText().toString().replace(",", "."));

		try {
			// Stays -1 when the text is not a plain integer.
			intvalue = Integer.parseInt(getText().toString());
		} catch (Exception ex) {
		}


		double h = Double.parseDouble(String.valueOf(intvalue));


		// "12" returns "12", "1234,5" returns "1234.5", and a negative integer such as "-3"
		// returns "-3.0".
		if (intvalue >= 0) {
			valor = Integer.toString(intvalue);
		} else
			valor = Double.toString(doublevalue);

		return valor;
	}
}
