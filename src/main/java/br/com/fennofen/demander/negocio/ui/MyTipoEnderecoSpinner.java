/*
 * Spinner of delivery address types filled from a plain list of strings that the caller supplies.
 * setListaValoresString stores the list, binds it through a standard ArrayAdapter and selects
 * position 0. setTipoEnderecoEntrega then picks an entry by matching its text. The inner
 * TipoEnderecoSpinnerAdapter draws each row as a black TextView inside a LinearLayout, and
 * criarAdapterTipoEndereco builds one over the current list without attaching it.
 */
package br.com.fennofen.demander.negocio.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MyTipoEnderecoSpinner extends MySpinner {



    private List<String> listaTipoEndereco = new ArrayList<>();

    private TipoEnderecoSpinnerAdapter tipoEnderecoSpinnerAdapter;


    public MyTipoEnderecoSpinner(Context context, AttributeSet attrs){
        super(context,attrs);
    }
    /**
     * The boolean is accepted but not read; both constructors only call MySpinner's constructor.
     */
    public MyTipoEnderecoSpinner(Context context, AttributeSet attrs, boolean adicionarOpcaoDefault ){
        super(context,attrs);
    }

    /**
     * Returns this so that calls can be chained.
     */
    public MyTipoEnderecoSpinner setListaValoresString(List<String> listaValoresString)
    {
        listaTipoEndereco= listaValoresString;
        preencherComponente();
        return this;
    }

    public void preencherComponente(){
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, listaTipoEndereco);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        setSelection(0);
    }

    /**
     * Does nothing when the adapter has fewer than two items. Each non-matching item resets the
     * selection to 0 before the scan moves on, so an unknown value leaves position 0 selected. For
     * ["Casa","Trabalho"] and "Trabalho", i=0 selects 0 and i=1 selects 1 and returns.
     */
    public void setTipoEnderecoEntrega( String tipoEnderecoEntrega ) {
        int qtdItens = getAdapter().getCount();
        if ( qtdItens < 2 ) return;
        for ( int i = 0; i < qtdItens; i++ ) {
            Object objeto = getAdapter().getItem(i);
            if ( objeto.toString().equals( tipoEnderecoEntrega ) ) {
                setSelection( i );
                return;
            }
            setSelection(0);
        }
    }

    /**
     * Stores the adapter in the field only; setAdapter is not called here.
     */
    private void criarAdapterTipoEndereco() {
        tipoEnderecoSpinnerAdapter = new TipoEnderecoSpinnerAdapter(listaTipoEndereco, getContext());
    }


    /**
     * Adapter over a list of strings. getItemId returns the position and isEmpty always returns
     * false.
     */
    public class TipoEnderecoSpinnerAdapter implements SpinnerAdapter{

        private Context contexto;
        private List<String> listaTipoEndereco = new ArrayList<>();

        private boolean mostrarOpcaoDefault = false;

        public TipoEnderecoSpinnerAdapter(List<String> lista, Context context)
        {
            this.listaTipoEndereco = lista;
            contexto = context;
        }

        /**
         * Drop-down rows reuse getView, so the open list and the closed spinner show the same row
         * layout.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position,convertView,parent);
        }

        /**
         * Observers are not stored, so this adapter cannot announce changes to its list.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getCount() {
            return listaTipoEndereco.size();
        }

        @Override
        public Object getItem(int position) {
            return listaTipoEndereco.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            return android.R.layout.simple_spinner_dropdown_item;
        }

        @Override
        public int getViewTypeCount() {
            return 0;
        }

        /**
         * Builds a new layout on every call and never reuses convertView. The margins are plain
         * pixel values (15, 40, 5, 40) and are skipped when the parent is a
         * MyTipoClienteTribSpinner.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LinearLayout layoutVenda = new LinearLayout( contexto );

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(15,40,5,40);

            TextView textView = new TextView(contexto);
            textView.setTextColor(Color.BLACK);
            textView.setText(listaTipoEndereco.get(position));
            textView.setTextSize(15);

            if (!(parent instanceof MyTipoClienteTribSpinner) ){
                textView.setLayoutParams( params );
            }
            layoutVenda.addView(textView);

            return layoutVenda;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }
    }


}
