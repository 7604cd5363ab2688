/*
 * Feeds a spinner with discount/surcharge options, building each row as a black TextView that
 * holds the option's spinner text. There is no getDropDownView override, so BaseAdapter's default
 * builds the drop-down rows with getView as well.
 */
package br.com.fennofen.demander.negocio.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums.DescontoAcrescimo;

import java.util.List;

/**
 * Discount/surcharge options of MySpinnerDescontoAcrescimo, each shown by its spinner text.
 */
class MySpinnerAdapterDescontoAcrescimo extends BaseAdapter {

    private final List<DescontoAcrescimo> opcoes;
    private final Context ctx;

    public MySpinnerAdapterDescontoAcrescimo(List<DescontoAcrescimo> opcoes, Context context) {
        this.opcoes = opcoes;
        this.ctx = context;
    }

    @Override
    public int getCount() {
        return opcoes.size();
    }

    @Override
    public Object getItem(int position) {
        return opcoes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView. Color, size, padding and text are
        // set again on every call because a reused view may still carry another row's text.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(ctx);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(15);
        tv.setPadding(15, 20, 5, 20);
        tv.setText(opcoes.get(position).obterDescricaoSpinner());
        return tv;
    }
}
