/*
 * Refuses a freight value below the freight suggested for the order's items. Both values are
 * rounded to two decimals before they are compared, so differences beyond the second decimal don't
 * count.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.negocio.pedido.calculo.CalculoFreteSugeridoPedido;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Formatacao;

public class ValidacaoSugestaoDeFrete {
	private double valorFrete;

	public ValidacaoSugestaoDeFrete setValorFrete(double valorFrete) {
		this.valorFrete = valorFrete;
		return this;
	}

	public void executar() throws Exception {
		double valorFreteSugerido = CalculoFreteSugeridoPedido.calcularValorFreteDosItens();
		double valorFreteSugeridoArredondado = Calculo.arredondarB(valorFreteSugerido, 2).doubleValue();

		// Example: with a suggestion of 12.30, an entered freight of 12.29 fails and 12.30 passes.
		// The message shows the unrounded suggestion formatted as currency.
		if(Calculo.arredondarB(this.valorFrete, 2).doubleValue() < valorFreteSugeridoArredondado){
			String mensagem = String.format(
				MyApplication.getContext().getString(R.string.Valor_do_frete_nao_pode_ser_menor_que_X_conforme_sugerido),
				Formatacao.FormatarMoeda(valorFreteSugerido)
			);
			throw new ETryedExceptionSemSentry(mensagem);
		}
	}
}
