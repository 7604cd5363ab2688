/*
 * Checks whether a financial receipt may be registered for a title with a given payment method,
 * and throws a user-facing exception at the first rule that fails. Callers set the title and the
 * payment method through the chained setters, then call executar. It runs the seller, module and
 * charge-type checks first, then the payment-method check, and a null title skips every check.
 */
package br.com.fennofen.demander.negocio.recebimento_financeiro;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.TituloFinanceiro;
import br.com.fennofen.demander.dominio.sqlite.model.FormaPagamento;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.util.List;

public class UcValidarPermissaoParaRecebimentoFinanceiro {

	private TituloFinanceiro tituloFinanceiro;
	private FormaPagamento formaPagamento;

	public UcValidarPermissaoParaRecebimentoFinanceiro setTituloFinanceiro(TituloFinanceiro tituloFinanceiro) {
		this.tituloFinanceiro = tituloFinanceiro;
		return this;
	}

	public UcValidarPermissaoParaRecebimentoFinanceiro setFormaPagamento(FormaPagamento formaPagamento) {
		this.formaPagamento = formaPagamento;
		return this;
	}

	public void executar() throws Exception {

		// With no title there is nothing to validate, so even a missing payment method passes.
		if(tituloFinanceiro == null) return;

		this.validarModuloHabilitado();
		this.validarFormaDePagamentoPermitido();
	}

	/**
	 * Public so the module checks can run on their own, but the charge-type step reads the title,
	 * so the title must be set first.
	 */
	public void validarModuloHabilitado() throws ETryedExceptionSemSentry {
		validarVendedorTodosSelecionado();
		validarModuloAtivo();
		validarTipoDeCobrancaPermitida();
	}

	private void validarVendedorTodosSelecionado() throws ETryedExceptionSemSentry {
		// Registering a receipt needs one concrete seller, so the all-sellers selection is
		// rejected.
		if (Util.getVendedorLogado().isVendedorTodosSelecionados())
			throw new ETryedExceptionSemSentry(RString.obter(R.string.para_utilizar_esta_funcionalidade_necess_rio_selecionar_um_vendedor));
	}

	private void validarModuloAtivo() throws ETryedExceptionSemSentry {
		if (!ConfiguracoesAdicionais.getInstance().isHabilitadoModuloRegistroCobranca()) {
			throw new ETryedExceptionSemSentry(RString.obter(R.string.para_utilizar_esta_funcionalidade_necess_rio_solicitar_a_ativa_o_do_m_dulo_de_registro_de_cobran_as));
		}
	}

	private void validarTipoDeCobrancaPermitida() throws ETryedExceptionSemSentry {
		List<String> tiposPermitidos = ConfiguracoesAdicionais.getInstance().tiposCobrancaPermitidosParaRegistroCobranca();
		// An empty list means no restriction, so every charge type passes.
		if (tiposPermitidos.isEmpty() || tiposPermitidos.contains(this.tituloFinanceiro.getTipoTitulo()))
			return;

		// The message names the rejected type, then lists each permitted type, trimmed, on its own
		// line; with permitted " A" and "B" and title type "C", the list part shows "A" and "B" on
		// separate lines.
		String mensagem = String.format(RString.obter(R.string.o_tipo_de_cobran_a_s_n_o_est_permitido_para_registro_de_recebimento_financeiro_os_tipos_permitidos_s_o), this.tituloFinanceiro.getTipoTitulo()) + "\n\n";
		for (String tipo : tiposPermitidos)
			mensagem += tipo.trim() + "\n";

		throw new ETryedExceptionSemSentry(mensagem);
	}

	private void validarFormaDePagamentoPermitido() throws ETryedExceptionSemSentry {
		// Once the title checks pass, a payment method is required.
		if(formaPagamento == null){
			throw new ETryedExceptionSemSentry(RString.obter(R.string.necess_rio_definir_a_forma_de_pagamento_da_cobran_a));
		}

		// The payment method's own flag decides, and the message shows its code and description.
		if(!formaPagamento.isPermiteRegistroCobranca()){
			throw new ETryedExceptionSemSentry(String.format(RString.obter(R.string.a_forma_de_pagamento_s_n_o_est_permitida_para_registrar_recebimento_financeiro),formaPagamento.getCodigoAndDescricao()));
		}
	}

}
