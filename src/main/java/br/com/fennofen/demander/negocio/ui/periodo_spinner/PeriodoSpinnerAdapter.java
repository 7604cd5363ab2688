/*
 * Array adapter that shows each PeriodoData by its localized label rather than by toString, in
 * black text, in both the closed spinner and its drop-down list.
 */
package br.com.fennofen.demander.negocio.ui.periodo_spinner;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class PeriodoSpinnerAdapter extends ArrayAdapter<PeriodoData> {
	/**
	 * The same list passed to the superclass; count and items are read from this reference.
	 */
	private List<PeriodoData> valores;
	private Context context;

	public PeriodoSpinnerAdapter(Context ctx, int txtViewResourceId, List<PeriodoData> objects) {
		super(ctx, txtViewResourceId, objects);
		this.context = ctx;
		this.valores = objects;
	}

	@Override
	public int getCount() {
		return valores.size();
	}

	@Override
	public PeriodoData getItem(int position) {
		return valores.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View covertView, ViewGroup parent) {

		TextView textView;
		// Reuses the TextView that ArrayAdapter inflates from the given resource, then overrides
		// only its colour and text.
		textView = (TextView) super.getView(position, covertView, parent);
		textView.setTextColor(Color.BLACK);
		textView.setText(valores.get(position).getLabel(context));

		return textView;
	}


	@Override
	public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {

		TextView textView;
		textView = (TextView) super.getDropDownView(position, cnvtView, prnt);
		textView.setTextColor(Color.BLACK);
		textView.setText(valores.get(position).getLabel(context));
		return textView;
	}
}
