package br.com.fennofen.demander.negocio.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.infraestrutura.util.RString;

import java.util.List;

/**
 * Minimal SpinnerAdapter. Observers are ignored, so later changes to data are never announced.
 */
class MyAdapterTipoPedido implements SpinnerAdapter {

	List<ConfigTipoPedido> data;
	Context ctx;
	boolean mostrarOpcaoDefault;
	
	public MyAdapterTipoPedido(List<ConfigTipoPedido> data, Context context, boolean mostrarOpcaoDefault ) {
		this.data = data;
		this.ctx = context;
		this.mostrarOpcaoDefault = mostrarOpcaoDefault;
		
		if (mostrarOpcaoDefault) {
			ConfigTipoPedido ctp = new ConfigTipoPedido();
			ctp.setSQLLiteId(-1);
			ctp.setDescTipoPedido(RString.obter(R.string.Todos) );
			ctp.setAtivo(true);
			data.add(0,  ctp);

			ctp = new ConfigTipoPedido();
			ctp.setSQLLiteId(-2);
			ctp.setDescTipoPedido( context.getString(R.string.nao_sincronizados) );
			ctp.setAtivo(true);

			data.add(1,  ctp);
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
		// The position doubles as id; hasStableIds is false to match.
		return position;
	}

	/**
	 * <summary>
	 * Get a View that displays the data at the specified position in the data
     * set.  You can either create a View manually or inflate it from an XML
     * layout file. When the View is inflated, the parent View (GridView, ListView...)
     * will apply layout parameters defined in the layout XML file.
	 * 
     * </summary>
     * @param position - The position of the item within the adapter's data set
     * 	of the item whose view we want.
     * @param convertView - The old view to reuse, if possible. Note: You should
     * 	check that this view is non-null and of an appropriate type before using.
     * 	If it is not possible to convert this view to display the correct data,
     * 	this method can create a new view.
     * @param parent - The parent that this view will eventually be attached to
     * @return	A View corresponding to the data at the specified position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on every call and convertView is never reused.
		LinearLayout ll;
		ll = new LinearLayout(ctx);
		
		LinearLayout.LayoutParams lp  = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(15, 40, 5, 40);
		
		TextView tv = new TextView(ctx);
		tv.setTextColor(Color.BLACK);
		tv.setText( data.get(position).getDescTipoPedido() );
		tv.setTextSize(15);
		
		// Margins apply only outside MyTipoPedidoSpinner, i.e. in the dropdown rows.
		if (!(parent instanceof MyTipoPedidoSpinner)){
			tv.setLayoutParams(lp);
		}
		ll.addView(tv);
		
		return ll;
	}

	@Override
	public int getItemViewType(int position) {
		return android.R.layout.simple_spinner_dropdown_item;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		// Reports non-empty even when data has no items.
		return false;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

	/**
	 * Changes only the flag. The entries added in the constructor stay or stay absent.
	 */
	public void setMostrarOpcaoDefault(boolean mostrarOpcaoDefault) {
		this.mostrarOpcaoDefault = mostrarOpcaoDefault;		
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}	
}
