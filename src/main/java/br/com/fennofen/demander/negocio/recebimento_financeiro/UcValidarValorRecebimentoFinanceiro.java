/*
 * Rejects a receipt amount larger than what is still open on a title. The open balance is the
 * title's value with fines and interest, minus the sum of receipts already recorded for it in the
 * given Realm. The setters must supply the Realm, the title, the receipt under edit and the amount
 * before executar is called.
 */
package br.com.fennofen.demander.negocio.recebimento_financeiro;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.RecebimentoFinanceiro;
import br.com.fennofen.demander.dominio.realm.model.TituloFinanceiro;
import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import io.realm.Realm;

public class UcValidarValorRecebimentoFinanceiro {

	private TituloFinanceiro tituloFinanceiro;
	private RecebimentoFinanceiro registroCobrancaEdicao;
	private double valorRecebimento;
	private Realm realm;

	public UcValidarValorRecebimentoFinanceiro setRealm(Realm realm){
		this.realm = realm;
		return this;
	}

	public UcValidarValorRecebimentoFinanceiro setTituloFinanceiro(TituloFinanceiro tituloFinanceiro) {
		this.tituloFinanceiro = tituloFinanceiro;
		return this;
	}

	public UcValidarValorRecebimentoFinanceiro setRegistroCobrancaEdicao(RecebimentoFinanceiro registroCobrancaEdicao) {
		this.registroCobrancaEdicao = registroCobrancaEdicao;
		return this;
	}

	public UcValidarValorRecebimentoFinanceiro setValorRecebimento(double valorRecebimento) {
		this.valorRecebimento = valorRecebimento;
		return this;
	}

	public void executar() throws ETryedExceptionSemSentry {
		// The receipt under edit is also passed to the sum query, and how it is counted is decided
		// there.
		double somaRecebimentoPrevioDoTitulo = RecebimentoFinanceiro.obterSomaRecebimentosDoTitulo(realm, tituloFinanceiro, registroCobrancaEdicao);
		double saldoTitulo = this.tituloFinanceiro.obterValorComMultaJuros() - somaRecebimentoPrevioDoTitulo;

		// Both sides are rounded to two places before comparing; for example, a value of 150.00
		// with 100.00 already received leaves 50.00, so an amount of 50.00 passes and 50.01 throws
		// with the formatted balance.
		if (!(Calculo.arredondar(valorRecebimento, 2) <= (Calculo.arredondar(saldoTitulo, 2)))) {
			Object[] argumentos = {Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(saldoTitulo)};
			String mensagem = String.format(RString.obter(R.string.registro_cobranca_valor_maior_que_saldo_titulo), argumentos);
			throw new ETryedExceptionSemSentry(mensagem);
		}
	}
}
