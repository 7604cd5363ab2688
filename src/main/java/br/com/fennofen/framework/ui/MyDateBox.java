/*
 * Date field that opens a DatePickerDialog when tapped and shows the chosen date as text. The
 * picker starts at the stored date, or at today when none is set. The date-set listener builds a
 * Date and routes it through setData, which keeps the field and the text in step. The constructors
 * store the context before initialize, because the click handler needs it to build the dialog.
 */
package br.com.fennofen.framework.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import br.com.fennofen.framework.util.Data;

import java.util.Calendar;
import java.util.Date;

public class MyDateBox extends MyEditText {
	private Context contexto;
	private Date data;
	@Override
	public boolean isEmpty() {
		return getText().toString().trim().equals("");
	}
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

    	@Override
    	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    		Calendar cal = Calendar.getInstance();
    		// Calendar.getInstance carries the current time of day, and set changes only year,
    		// month and day, so the stored Date keeps the time of the pick. The picker's month is
    		// zero-based, like Calendar's.
    		cal.set(year, monthOfYear, dayOfMonth);
    		setData(cal.getTime());
    	}
    };
	private void initialize() {
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Calendar c = Calendar.getInstance();
					if (data != null)
						c.setTime(data);

					new DatePickerDialog(contexto, mDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

					// This light-themed dialog is the one shown, seeded with the stored date's
					// fields.
					DatePickerDialog d = new DatePickerDialog(contexto, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, mDateSetListener,
											c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
					d.show();
				} catch (Exception e) {
					Log.e("MyDateBox", "Could not open the date picker", e);
					Toast.makeText(contexto, e.toString(), Toast.LENGTH_SHORT).show();
				}
		    }
		});
	}

	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		return super.requestFocus(direction, previouslyFocusedRect);
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
		// The text is always produced by Data.DateToStr, so the shown format is whatever that
		// helper returns.
		this.setText(Data.DateToStr(data));
	}

	public MyDateBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		contexto = context;
		initialize();
	}
	public MyDateBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        contexto = context;
        initialize();
    }
	public MyDateBox(Context context) {
        super(context);
        contexto = context;
        initialize();
    }
}
