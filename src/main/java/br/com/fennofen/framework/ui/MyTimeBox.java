package br.com.fennofen.framework.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Data;

import java.util.Calendar;
import java.util.Date;

public class MyTimeBox extends MyEditText {
	
	private Context contexto;
	/* Data */
	private Date data;
    /**
     * Field initializers run before the constructor body, so this listener exists when
     * initialize() installs the click handler.
     */
    private TimePickerDialog.OnTimeSetListener mDateSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar c = Calendar.getInstance(); // 0 0 0 hourOfDay minute;
            // Only hour and minute matter. The lenient Calendar rolls day 0 into the previous
            // month, and seconds and milliseconds stay as of now.
            c.set(0,0,0,hourOfDay,minute);
            setData(c.getTime());
        }
    };
	private OnFocusChangeListener focusChangeCalculoFormula = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View arg0, boolean hasFocus) {
			// Opens the picker as soon as focus arrives. The click listener covers taps once the
			// field already has focus.
			if(!hasFocus)
				return;

			abrirCalendario();

		}
	};

	@Override
	public boolean isEmpty() {
		// Midnight reads as empty, the same as no time set; so does a blank field, as in MyEditText.
		if(getText().toString().equals("00:00") || super.isEmpty())
			return true;
		else
			return false;
	}
	
	public MyTimeBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Kept for the picker dialogs, which need a context.
		contexto = context;
		
		initialize();
    }
	
	public MyTimeBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		contexto = context;
		
		initialize();
    }
	
	public MyTimeBox(Context context) {
		super(context);
		contexto = context;
		
		initialize();
	}
	
    /**
     * Método para iniciar objetos.
     */
	private void initialize(){
		setOnClickListener(new OnClickListener(){

			
			@Override
			public void onClick(View arg0) {
				try {
					Calendar dataEntrega = Calendar.getInstance();
					// With no time chosen yet, the picker starts at the current time.
					if(data != null)
						dataEntrega.setTime(data);

					// true selects the 24-hour picker.
					new TimePickerDialog(contexto, mDateSetListener,
							dataEntrega.get(Calendar.HOUR_OF_DAY),
							dataEntrega.get(Calendar.MINUTE), true).show();

				} catch (Exception ex) {
					ex.getMessage();
				}
			}
		});
		setOnFocusChangeListener(focusChangeCalculoFormula);
	}

	public void abrirCalendario()
	{
		try {

			Calendar dataEntrega = Calendar.getInstance();
			if(data != null)
				dataEntrega.setTime(data);

			new TimePickerDialog(contexto, mDateSetListener,
					dataEntrega.get(Calendar.HOUR_OF_DAY),
					dataEntrega.get(Calendar.MINUTE), true).show();

		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	/* Data */
    /**
     * Método para retornar objeto, do tipo data, de acordo com o valor informado no campo data.
     */
	public Date getData() {
		return data;
	}
	/**
     *  Método para definir o objeto data e atualizar o texto do campo com a hora correspondente.
     */
	public void setData(Date data) {
		this.data = data;
		this.setText(Data.TimeToStr(data));
	}
	
	public void setHora(String hora) throws Exception {
		setData(hora);
	}
	
	public String getHora() {
		return Data.TimeToStr(this.data);
	}

    /**
     *  Método para setar String, do tipo data, de acordo com o valor informado por parâmetro.
     *  Ou seja, alterar texto no campo data de acordo com o valor passado por parâmetro.
     */
	public void setData(String data) throws Exception {
		// Expects "HH:mm", exactly 5 characters: hours from positions 0-1 and minutes from 3-4.
		// The separator is not checked, and non-digits make parseInt throw.
		if(data == null || data.length() != 5)
			throw new ETryedExceptionSemSentry("A hora informada é inválida");
		
		// Keeps today's date and the current seconds; only hour and minute are replaced.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(data.substring(0,2)));
		cal.set(Calendar.MINUTE, Integer.parseInt(data.substring(3,5)));
		this.data = cal.getTime();
		this.setText(Data.TimeToStr(this.data));
	}

}
