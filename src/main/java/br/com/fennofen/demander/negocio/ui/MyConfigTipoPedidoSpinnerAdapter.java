/*
 * An ArrayAdapter that shows each ConfigTipoPedido by its getDescTipoPedido text in black, both in
 * the closed spinner and in the dropdown. It keeps its own reference to the list it was given and
 * reads count and items from it directly, so changes to that list appear on the next redraw.
 */
package br.com.fennofen.demander.negocio.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;

import java.util.List;

public class MyConfigTipoPedidoSpinnerAdapter extends ArrayAdapter<ConfigTipoPedido> {

	private Context context;
	private List<ConfigTipoPedido> valores;

	public MyConfigTipoPedidoSpinnerAdapter(Context context, int textViewResourceId, List<ConfigTipoPedido> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.valores = objects;
	}

	@Override
	public int getCount() {
		return this.valores.size();
	}

	@Override
	public ConfigTipoPedido getItem(int position) {
		return this.valores.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes the layout passed to the constructor has a TextView as its root, as
		// android.R.layout.simple_spinner_item does. The text is set from the description rather
		// than from toString.
		TextView label = (TextView) super.getView(position, convertView, parent);
		label.setTextColor(Color.BLACK);
		label.setText(this.valores.get(position).getDescTipoPedido());
		return label;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The dropdown layout set with setDropDownViewResource must also have a TextView as its
		// root for this cast to work.
		TextView label = (TextView) super.getDropDownView(position, convertView, parent);
		label.setTextColor(Color.BLACK);
		label.setText(this.valores.get(position).getDescTipoPedido());
		return label;
	}
}
