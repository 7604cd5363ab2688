/*
 * Text field for a time of day, kept both as a Date and as the text Data.TimeToStr makes from it.
 * Clicking the field, or moving focus onto it, opens a 24-hour TimePickerDialog that starts at the
 * stored time, or at the current time when none is stored. The chosen hour and minute come back
 * through mDateSetListener into setData(Date), which updates the field and the text together.
 * setData(String) and setHora take "HH:mm" text instead.
 */
package br.com.fennofen.demander.negocio.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.ui.MyEditText;
import br.com.fennofen.framework.util.Data;

import java.util.Calendar;
import java.util.Date;

public class MyTimeBox extends MyEditText {

    // ============================= Components (variables) =========================== //
    private Date data;

    /**
     * Receives the picked time. All three date fields are passed as 0 and only hour and minute
     * carry meaning; seconds and milliseconds keep the values of the moment the listener runs.
     * Picking 14:30 gives a Date with HOUR_OF_DAY 14 and MINUTE 30.
     */
    private TimePickerDialog.OnTimeSetListener mDateSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hora, int minuto) {

            Calendar c = Calendar.getInstance();
            c.set( 0, 0, 0, hora, minuto );

            MyTimeBox.this.setData( c.getTime() );
        }
    };

    // ============================= Component Namespace (methods) =========================== //

    public MyTimeBox( Context context ) {
        super( context );
        // Set after super returns, so the context is present before initialize wires the listeners
        // that use it.
        this.contexto = context;
        initialize();
    }

    public MyTimeBox( Context context, AttributeSet attrs ) {
        super( context, attrs );
        this.contexto = context;
        initialize();
    }

    public MyTimeBox( Context context, AttributeSet attrs, int i ) {
        super( context, attrs, i );
        this.contexto = context;
        initialize();
    }


    /**
     * Only the exact text "00:00" counts as empty; an empty string or any other time is not empty.
     */
    @Override public boolean isEmpty(){
        String horaVazia = "00:00";
        if ( this.getText().toString().equals( horaVazia ) ) {
            return true;
        } else return false;
    }

    private Context contexto;

    /**
     * Acts only when focus is gained; losing focus does nothing.
     */
    private OnFocusChangeListener focusChangeCalculoFormula = new OnFocusChangeListener() {
        @Override
        public void onFocusChange( View v, boolean hasFocus ) {
            if ( hasFocus == false ) {
                return;
            }
            abrirCalendario();
        }
    };

    // ============================= Private methods =========================== //

    private void initialize() {
        setOnClickListener( new OnClickListener() {
            public void onClick( View v ) {
                abrirCalendario();
            }
        } );

        setOnFocusChangeListener( focusChangeCalculoFormula );

    }

    /**
     * With no stored Date, the dialog starts at the current hour and minute. Any exception raised
     * while building or showing the dialog is caught here and not passed to the caller.
     */
    public void abrirCalendario() {
        try {
            Calendar c = Calendar.getInstance();

            if ( this.data != null ) {
                c.setTime( this.data );
            }

            TimePickerDialog timePickerDialog = new TimePickerDialog( contexto, android.R.style.Theme_Material_Dialog_Alert, mDateSetListener,
                    c.get( Calendar.HOUR_OF_DAY ),
                    c.get( Calendar.MINUTE ),
                    true);

            timePickerDialog.show();

        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    // ============================= Getters / Setters =========================== //

    public Date getData() {
        return this.data;
    }

    public void setData( Date data ) {
        this.data = data;
        this.setText(Data.TimeToStr(data));
    }

    public void setHora( String hora ) throws Exception{
        setData(hora);
    }
    public String getHora() {
        return Data.TimeToStr( this.data );
    }

    /**
     * The text must be exactly five characters. Characters 0 to 1 give the hour and 3 to 4 the
     * minute, and the separator at index 2 is not checked; "08:15" gives hour 8 and minute 15 on
     * today's date. Non-digit text makes Integer.parseInt throw a NumberFormatException.
     */
    public void setData( String str ) throws Exception {
        if ( str == null || str.length() != 5 ) {
            throw new ETryedExceptionSemSentry( "A hora informada é inválida" );
        } else {
            Calendar c = Calendar.getInstance();

            c.set( Calendar.HOUR_OF_DAY, Integer.parseInt( str.substring( 0, 2 ) ) );
            c.set( Calendar.MINUTE, Integer.parseInt( str.substring( 3, 5 ) ) );


            this.data = c.getTime();

            this.setText(Data.TimeToStr(this.data));
        }
    }


}
