/*
 * Date-and-time field that, when tapped, opens an AlertDialog holding a layout with a DatePicker
 * and a 24-hour TimePicker. The layout view and the dialog are created once in initialize and
 * reused for each opening. abrirDateTimePicker loads the pickers, rebinds the OK and cancel
 * buttons and shows the dialog. OK builds a Date from both pickers and stores it with setData,
 * which writes the text using Data.DateTimeToStr.
 */
package br.com.fennofen.framework.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import br.com.fennofen.framework.R;
import br.com.fennofen.framework.util.Data;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

public class MyDateTimeBox extends MyEditText {
	private Context contexto;
	private Date data;
	@Override
	public boolean isEmpty() {
		return getText().toString().trim().equals("");
	}

    private View dialogView;
    private AlertDialog alertDialog;

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
    	@Override
    	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    		Calendar cal = Calendar.getInstance();
    		cal.set(year, monthOfYear, dayOfMonth);
    		setData(cal.getTime());
    	}
    };
	private void initialize() {
	    // Inflated and created once per widget; because each opening reuses the same view, the
	    // pickers keep state between openings until they are reloaded below.
	    this.dialogView = View.inflate(contexto, R.layout.my_date_time_picker, null);
	    this.alertDialog = new AlertDialog.Builder(contexto).create();
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Calendar c = Calendar.getInstance();
					// With no stored value the calendar stays at now, so abrirDateTimePicker
					// always receives a non-null date from this path.
					if (data != null)
						c.setTime(data);
					abrirDateTimePicker(c.getTime());
				} catch (Exception e) {
					Log.e("MyDateTimeBox", "Could not open the date and time picker", e);
					Toast.makeText(contexto, e.toString(), Toast.LENGTH_SHORT).show();
				}
		    }
		});
	}
	private void abrirDateTimePicker(Date date) {
	    final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
	    final TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
	    timePicker.setIs24HourView(true);

	    if(date != null){
	    	// The day, month and year are read back from Data.DateToStr's text, split on "/", as
	    	// day at index 0, month at index 1 and year at index 2. The month is reduced by one
	    	// for the zero-based DatePicker, so a month part of 3 becomes 2.
	    	String[] dataParts = Data.DateToStr(date).split(Pattern.quote("/"));
	    	int year = Integer.parseInt(dataParts[2]);
	    	int month = Integer.parseInt(dataParts[1]) - 1;
	    	int day = Integer.parseInt(dataParts[0]);
	        datePicker.updateDate(year, month, day);

	        // The hour and minute come from the Date's local-time fields, not from the formatted
	        // string.
	        int hour = date.getHours();
	        int minute = date.getMinutes();
	        timePicker.setCurrentHour(hour);
	        timePicker.setCurrentMinute(minute);
	    }
	    else
	    {
	    	Date agora = Data.Agora();
	    	String[] dataParts = Data.DateToStr(agora).split(Pattern.quote("/"));
	    	int year = Integer.parseInt(dataParts[2]);
	    	int month = Integer.parseInt(dataParts[1]) - 1;
	    	int day = Integer.parseInt(dataParts[0]);
	        datePicker.updateDate(year, month, day);

	        int hour = agora.getHours();
	        int minute = agora.getMinutes();
	        timePicker.setCurrentHour(hour);
	        timePicker.setCurrentMinute(minute);
	    }

	    // ok button
	    dialogView.findViewById(R.id.date_time_set).setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View view) {
	            DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
	            TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);

	            // Seconds and milliseconds are zero, because only year, month, day, hour and
	            // minute come from the pickers.
	            GregorianCalendar cal = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(),
	                    datePicker.getDayOfMonth(), 
	                    timePicker.getCurrentHour(), timePicker.getCurrentMinute());
	            data = cal.getTime();
	            setData(data);
	            alertDialog.dismiss();
	        }
	    });

	    // cancel button
	    dialogView.findViewById(R.id.date_time_cancel).setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View view) {
	            alertDialog.dismiss(); 
	        }
	    });

	    // Sets the same reused view on each opening before showing the dialog.
	    alertDialog.setView(dialogView);
	    alertDialog.show();
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
		this.setText(Data.DateTimeToStr(data));
	}

	public MyDateTimeBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		contexto = context;
		initialize();
	}
	public MyDateTimeBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        contexto = context;
        initialize();
    }
	public MyDateTimeBox(Context context) {
        super(context);
        contexto = context;
        initialize();
    }
}
