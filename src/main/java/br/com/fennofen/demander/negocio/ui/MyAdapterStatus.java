/*
 * Adapts a list of Status rows to a spinner, each row shown as its description in a black
 * TextView.
 */
package br.com.fennofen.demander.negocio.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.Status;
import br.com.fennofen.demander.infraestrutura.util.RString;

import java.util.List;

/**
 * Order statuses for MyStatusPedidoSpinner. With mostrarOpcaoDefault an "all" entry is put at
 * position 0 of the given list itself, so list indexes and spinner positions stay the same.
 */
class MyAdapterStatus extends BaseAdapter {

    private final List<Status> data;
    private final Context ctx;

    public MyAdapterStatus(List<Status> data, Context context, boolean mostrarOpcaoDefault) {
        this.data = data;
        this.ctx = context;
        // The caller's list must accept add; building two adapters on the same list with this flag
        // puts two "all" entries in front.
        if (mostrarOpcaoDefault) {
            Status todos = new Status();
            // Id -1 sets the added entry apart from the stored statuses.
            todos.setSQLLiteId(-1);
            todos.setDescricao(RString.obter(R.string.Todos));
            todos.setAtivo(true);
            data.add(0, todos);
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the "all" entry has id 0 and the first real status id 1.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused and fully restyled; any other view is replaced by a new
        // one.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(ctx);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(15);
        tv.setPadding(15, 20, 5, 20);
        tv.setText(data.get(position).getDescricao());
        return tv;
    }
}
