/*
 * Renders a list of received payments using the row_registro_cobranca_listagem layout. For each
 * record it shows the receipt date and the amount, formatted with the company's decimal places,
 * and the payment method name when one is found. It also shows or hides two icons, one for records
 * still waiting for export and one for a printed receipt.
 */
package br.com.fennofen.demander.aplicacao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.dominio.realm.model.RecebimentoFinanceiro;
import br.com.fennofen.demander.dominio.sqlite.model.FormaPagamento;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.framework.util.Data;

import java.util.List;

/**
 * MyBaseAdapter criado das lista de 'RecebimentoFinanceiro'
 */
public class RecebimentoFinanceiroListAdapter extends MyBaseAdapter<RecebimentoFinanceiro> {
	
	@Override
	protected int setViewResource() {
		return R.layout.row_registro_cobranca_listagem;
	}
	
	public RecebimentoFinanceiroListAdapter(Context context, List<RecebimentoFinanceiro> list) {
		super(context, handler, list);
	}

	@Override
	protected void montarViewRegistro() {

		try {

			// tvCodigo holds the receipt date here, not a code.
			TextView tvCodigo = (TextView) view.findViewById(R.id.tvCodigo);
			tvCodigo.setText(String.format("%s", Data.DateToStr(obj.getDataRecebimento())));
			
			TextView tvDescricao = (TextView) view.findViewById(R.id.tvDescricao);
			tvDescricao.setText(
					String.format("Valor recebido: %s", Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(obj.getValor())));

			TextView tvDescFormaPagamento = (TextView) view.findViewById(R.id.tvDescFormaPagamento);
			// Shown first so that a null payment method is the only case that hides the line.
			tvDescFormaPagamento.setVisibility(View.VISIBLE);

			FormaPagamento formaPagamento = obj.obterObjFormaPagamento(true);

			if(formaPagamento != null) {
				tvDescFormaPagamento.setText(String.format("Forma de Pagamento: %s", formaPagamento.getDescricao()));
			}
			else {
				tvDescFormaPagamento.setVisibility(View.GONE);
			}
			
			ImageView imgStatus = (ImageView) view.findViewById(R.id.imgStatus);
			
			// Both branches set visibility explicitly, so the icon appears only when the record
			// still needs exporting.
			if (obj.getPrecisaExportar()) {
				imgStatus.setVisibility(View.VISIBLE);
				imgStatus.setImageResource(R.drawable.pode_exportar);
			} else {
				imgStatus.setVisibility(View.GONE );
			}

			ImageView imgReciboImpresso = (ImageView) view.findViewById(R.id.imgReciboImpresso);

			// The printer icon is shown only when the receipt was printed, and hidden otherwise.
			if (obj.getReciboImpresso()) {
				imgReciboImpresso.setVisibility(View.VISIBLE);
				imgReciboImpresso.setImageResource(R.drawable.imprimir);

			} else {
				imgReciboImpresso.setVisibility(View.GONE);
			}

		} catch (Exception ex) {
			// A failure such as a missing view or bad data is reported in an alert instead of
			// propagating.
			MetodosBaseActivity.ExibeExceptionAlert(context, ex);
		}
	}

}
