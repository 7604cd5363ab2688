/*
 * Applies the field policy for the sales division to the order being edited, read from the shared
 * PedidoEmEdicao singleton. Without a policy nothing happens. A hidden field clears the division
 * on both the edited order and its original and returns. Otherwise an empty value fails only when
 * the field is required, and a filled value must be a permitted code.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.PoliticaCamposPedido;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.pedido.use_case.UcPoliticaCampo;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class ValidacaoPoliticaCampoDivisaoVendas extends CustomValidacao {
	@Override
	public void executar() throws Exception {
		PoliticaCamposPedido.AcaoCampo acaoCampo = new UcPoliticaCampo("divisaoVendas").executar();
		if(acaoCampo.isPossuiPolitica()){
			String divisaoVendas = PedidoEmEdicao.getInstance().getCodDivisaoVendas();

			// Hiding comes before the required and permitted checks, so a hidden field never
			// raises an error, even if it held a disallowed code.
			if(acaoCampo.isCampoOculto()){
				PedidoEmEdicao.getInstance().setCodDivisaoVendas(null);
				PedidoEmEdicao.getInstance().getPedidoOriginal().setCodDivisaoVenda(null);
				return;
			}

			if(Util.isEmpty(divisaoVendas)){
				if(acaoCampo.isCampoObrigatorio()){
					throw new ETryedExceptionSemSentry(RString.obter(R.string.selecione_uma_divisao_de_vendas));
				}
			} else if(!acaoCampo.isCodigoPermitido(divisaoVendas)){
				throw new ETryedExceptionSemSentry(RString.obter(R.string.divisao_de_vendas_nao_permitida_pela_politica));
			}
		}
	}
}
