/*
 * Abstract list adapter that inflates one row layout per item, paints alternating row colours and
 * hands each row to a subclass to fill. getView stores the position, the new view and the item in
 * fields, then calls montarViewRegistro, which reads them. Those fields describe only the row
 * being built at that moment. Errors while building a row are posted through a Handler shared by
 * all adapters. Static helpers wrap ViewUtils and set text colours.
 */
package br.com.fennofen.demander.aplicacao.base;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.util.ViewUtils;

import java.util.List;

public abstract class MyBaseAdapter<T> extends BaseAdapter {
    protected abstract int setViewResource();
    protected abstract void montarViewRegistro();

    protected static final int TIPO_ITEM1 = 1;
    protected static final int TIPO_ITEM2 = 2;

    protected boolean adicionarZebrado = true;

    /**
     * Static, so every adapter shares it. Each constructor replaces it with its own handler,
     * including a null one.
     */
    protected static Handler handler;

    protected Context context;
    protected List<T> lista;
    protected View view;
    protected int viewResource;
    protected T obj;
    protected int posicao;

    public MyBaseAdapter(Context contexto, Handler handler, List<T> lista) {
        this.context = contexto;
        this.lista = lista;
        // Called from this constructor, so a subclass override runs before the subclass's own
        // fields are initialized.
        this.viewResource = setViewResource();
        MyBaseAdapter.handler = handler;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (lista == null) {
            return 0;
        }
        return lista.size();
    }

    @Override
    public Object getItem(int position) {
        return lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            this.posicao = position;

            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new view is inflated on every call and convertView is not reused, so the fields
            // set here point to a fresh row.
            this.view = inflater.inflate(this.viewResource, null);
            this.obj = lista.get(position);

            mudarCorLinha(position, view);
            montarViewRegistro();
        } catch (Exception e) {
            // On failure the error is posted for display, and an empty view is returned.
            this.view = new View(this.context);
            exibirRunableException(e);
        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions get TIPO_ITEM1 and odd ones get TIPO_ITEM2. Position 0, the first row,
        // therefore takes linha_impar, and position 1 takes linha_par.
        if (position % 2 == 0)
            return TIPO_ITEM1;
        else
            return TIPO_ITEM2;
    }

    protected void mudarCorLinha(int position, View view) {
        // Subclasses can set adicionarZebrado to false to keep the layout's own background.
        if (adicionarZebrado) {
            if (getItemViewType(position) == TIPO_ITEM1) {
                view.setBackgroundColor(Util.getColorWrapper(view.getContext(), R.color.linha_impar));
            } else if (getItemViewType(position) == TIPO_ITEM2) {
                view.setBackgroundColor(Util.getColorWrapper(view.getContext(), R.color.linha_par));
            }
        }
    }

    public static void preencherTextView(TextView textView, String vazio, String valor) {
        ViewUtils.preencherTextView(textView, vazio, valor);
    }

    public static void preencherTextView(TextView textView, String valor) {
        ViewUtils.preencherTextView(textView, valor);
    }

    public static void preencherTextView(View view, int id, String valor) {
        ViewUtils.preencherTextView(view, id, valor);
    }

    public static void preencherTextView(View view, int id, String vazio, String texto) {
        ViewUtils.preencherTextView(view, id, vazio, texto);
    }

    public static void setarCorVermelha(TextView textView) {
        // The colour is read from the resources of the application context.
        textView.setTextColor(MyApplication.getContext().getResources().getColor(R.color.vermelho));
    }

    public static void setarCorVerde(TextView textView) {
        textView.setTextColor(MyApplication.getContext().getResources().getColor(R.color.verde));
    }

    public static void setarCorNormal(TextView textView) {
        textView.setTextColor(MyApplication.getContext().getResources().getColor(R.color.cinza_card));
    }

    public static void ocultarView(View view, int id) {
        ViewUtils.ocultarView(view, id);
    }

    public static void ocultarView(View view) {
        ViewUtils.ocultarView(view);
    }

    public static void exibirView(View view, int id) {
        ViewUtils.exibirView(view, id);
    }

    public static void exibirView(View view) {
        ViewUtils.exibirView(view);
    }

    public void exibirRunableException(Exception e) {
        // With no handler set, the exception is dropped without being displayed.
        if (handler != null)
            MetodosBaseActivity.ExibirRunableException(context, e, handler);
    }
}
