/*
 * Validates an order and the pieces needed to issue its NFe and boletos, then hands the work to
 * InicializaProcessoImpressao. The fluent setters fill the fields, and executar runs the checks
 * and picks one of three paths: viewing the print list only, searching for an allowed printer to
 * connect to, or emitting the note without printing. Call every setter before executar, because
 * the checks throw on missing parts.
 */
package br.com.fennofen.demander.negocio.impressao.impressao_antiga.boleto;

import android.app.Activity;
import android.os.Handler;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.tasks.EncontraImpressoraConectavelTask;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.InicializaProcessoImpressao;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.datecs.ImpressoraDPP350;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.util.ArrayList;
import java.util.List;

public class ProcessoNfeBoleto {

	private Pedido pedido;
	private ImpressoraDPP350 dpp;
	private Activity act;
	private Handler handler;
	private Runnable atualizarAoTerminar;
	/**
	 * Defaults to false, so executar takes the emit-or-print path unless somenteVisualizacao(true)
	 * is called.
	 */
	private boolean somenteVisualizacao = false;

	public ProcessoNfeBoleto somenteVisualizacao(boolean somenteVisualizacao) {
		this.somenteVisualizacao = somenteVisualizacao;
		return this;
	}

	public ProcessoNfeBoleto comImpressoraDPP(ImpressoraDPP350 dpp) {
		this.dpp = dpp;
		return this;
	}

	public ProcessoNfeBoleto aoTerminar(Runnable runnable) {
		atualizarAoTerminar = runnable;
		return this;
	}

	public ProcessoNfeBoleto comActivity(Activity activity) {
		act = activity;
		return this;
	}

	public ProcessoNfeBoleto comHandler(Handler handler) {
		this.handler = handler;
		return this;
	}

	public ProcessoNfeBoleto comPedido(Pedido pedido) {
		this.pedido = pedido;
		return this;
	}

	/**
	 * Returns without doing anything when the order type does not emit NFe. It throws when the
	 * order or a required collaborator is missing.
	 */
	public void executar() throws Exception {

		if (naoPodeImprimir()) {
			return;
		}

		// The view-only path skips the printer search and the NFe permission check.
		if (this.somenteVisualizacao) {
			new InicializaProcessoImpressao()
					.comActivity(act)
					.comHandler(handler)
					.comPedido(pedido)
					.aoTerminarAtualizar(atualizarAoTerminar)
					.somenteVisualizarListaImpressao();
		} else {
			InicializaProcessoImpressao inicializaProcessoImpressao =
					new InicializaProcessoImpressao()
							.comActivity(act)
							.comHandler(handler)
							.comPedido(pedido)
							.aoTerminarAtualizar(atualizarAoTerminar);

			// When the setting allows NFe printing, the prepared InicializaProcessoImpressao is
			// handed to the task as its callback once a device is found. Otherwise the note is
			// emitted with no printer involved.
			if (ConfiguracoesAdicionais.isPermitidoImpressaoNFe()) {

				new EncontraImpressoraConectavelTask()
						.comActivity(act)
						.comListaDeImpressorasPermitidas(getImpressorasPermitidas())
						.aoLocalizarDevice(inicializaProcessoImpressao)
						.execute();

			} else {
				inicializaProcessoImpressao.emitirNotaSemImprimir();
			}
		}
	}

	/**
	 * The order of the checks matters. A null order or a missing order type throws, and an order
	 * type without NFe returns true before the handler, activity, finish callback and DPP printer
	 * are checked. Those are only required when an NFe will actually be generated.
	 */
	private boolean naoPodeImprimir() throws Exception {
		if (pedido == null) {
			throw new ETryedExceptionSemSentry(
					RString.obter(R.string.pedido_em_branco)
			);
		}

		//se não houver tipo de pedido, lança exception
		if (pedido.getConfigTipoPedido() == null) {
			throw new ETryedExceptionSemSentry(RString.obter(
					act,
					R.string.tipo_pedido_nao_informado
			));
		}

		//se o tipo de pedido não possuir emissão de NFe, deve abortar a impressão
		if (!pedido.getConfigTipoPedido().isEmitirNfe()) {
			return true;
		}

		// Each later error message fills this base text with the specific reason through
		// String.format.
		final String textoBase = RString.obter(R.string.falha_iniciar_geracao_nfe_boletos);
		if (handler == null) {
			throw new ETryedExceptionSemSentry(
					String.format(textoBase, RString.obter(R.string.handler_em_branco))
			);
		}

		if (act == null) {
			throw new ETryedExceptionSemSentry(
					String.format(textoBase, RString.obter(R.string.nao_ha_activity))
			);
		}

		if (atualizarAoTerminar == null) {
			throw new ETryedExceptionSemSentry(
					String.format(textoBase, RString.obter(R.string.nao_ha_acao_terminar))
			);
		}

		if (dpp == null) {
			throw new ETryedExceptionSemSentry(
					String.format(textoBase, RString.obter(R.string.nao_ha_impressora_ddp_instanciada))
			);
		}

		return false;
	}

	/**
	 * Builds a fresh list on each call with four printer names. The search task receives it to
	 * limit which devices it accepts.
	 */
	private List<String> getImpressorasPermitidas() {

		List<String> impressoras = new ArrayList<String>();

		impressoras.add("MPT-III");
		impressoras.add("DPP-350");
		impressoras.add("Leopardo A7");
		impressoras.add("Leopardo A7 Light");

		return impressoras;
	}
}
