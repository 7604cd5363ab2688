/*
 * Adapts sort options for a spinner, reusing ArrayAdapter's inflation and view recycling and then
 * replacing each row's text with the option's description.
 */
package br.com.fennofen.demander.negocio.ui.ordenacao_campo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each sort option by its description; the layouts given must have a TextView root, as
 * simple_spinner_item and simple_spinner_dropdown_item do.
 */
public class OrdenacaoCampoSpinnerAdapter extends ArrayAdapter<OrdenacaoCampo> {

    public OrdenacaoCampoSpinnerAdapter(Context context, int resource, List<OrdenacaoCampo> opcoes) {
        super(context, resource, opcoes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter first writes the item's toString into the row, and that text is overwritten
        // here with the description.
        TextView label = (TextView) super.getView(position, convertView, parent);
        label.setText(getItem(position).getDescricao());
        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows get the same replacement, otherwise the open list would show toString
        // text.
        TextView label = (TextView) super.getDropDownView(position, convertView, parent);
        label.setText(getItem(position).getDescricao());
        return label;
    }
}
