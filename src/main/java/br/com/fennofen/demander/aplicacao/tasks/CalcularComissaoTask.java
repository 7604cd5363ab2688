/*
 * Looks up the commission configuration for a scenario off the UI thread and passes it to a
 * listener. comCenario should be set before execute, while AoEncontrarComissao is optional.
 */
package br.com.fennofen.demander.aplicacao.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.dominio.sqlite.DAO.ComissaoConfigDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ComissaoConfig;
import br.com.fennofen.demander.negocio.comissao.CenarioComissao;
import br.com.fennofen.demander.negocio.itempedido.OnIdentificaComissao;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

public class CalcularComissaoTask extends AsyncTask<Void, Void, ComissaoConfig> {
	private Context context;
	private Handler handler;
	private CenarioComissao cenario;
	private OnIdentificaComissao eventoIdentificacao;

	public CalcularComissaoTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public CalcularComissaoTask comCenario(CenarioComissao cenario) {
		this.cenario = cenario;
		return this;
	}

	public CalcularComissaoTask AoEncontrarComissao(OnIdentificaComissao eventoIdentificacao) {
		this.eventoIdentificacao = eventoIdentificacao;
		return this;
	}

	@Override
	protected ComissaoConfig doInBackground(Void... voids) {
		try {
			ComissaoConfig configuracaoMaisPertinente;
			// When order editing is blocked, the lookup is skipped and the task yields null.
			if (PedidoEmEdicao.getInstance().isEdicaoBloqueada()) {
				return null;
			}
			configuracaoMaisPertinente = ComissaoConfigDAO.getInstance().ObterConfiguracaoDeComissao(cenario);

			return configuracaoMaisPertinente;
		} catch (NumberFormatException e) {

		} catch (Exception e) {
			// Only failures other than NumberFormatException reach here. A NumberFormatException
			// is dropped without any message, and both paths return null.
			MetodosBaseActivity.ExibirRunableToastException(context, e, handler);
		}
		return null;
	}

	@Override
	protected void onPostExecute(ComissaoConfig comissaoConfig) {
		try {
			if (eventoIdentificacao != null) {
				// comissaoConfig may be null: editing was blocked, the lookup failed, or the DAO
				// returned null. The listener receives it as is, and any exception the listener
				// throws is shown through the handler.
				eventoIdentificacao.executar(comissaoConfig);
			}
		} catch (Exception e) {
			MetodosBaseActivity.ExibirRunableException(context, e, handler);
		}
	}
}
