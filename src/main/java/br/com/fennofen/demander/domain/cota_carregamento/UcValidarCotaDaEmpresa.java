/*
 * Rejects an order whose net weight is larger than the company's available loading quota in the
 * quota result. Callers pass in the quota result, the order's weight and the order's date through
 * the chained setters, then call executar. If the check fails, executar throws
 * EValidacaoCotaCarregamento with a formatted message; otherwise it returns without doing
 * anything.
 */
package br.com.fennofen.demander.domain.cota_carregamento;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.exception.EValidacaoCotaCarregamento;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.util.Data;

import java.util.Date;

public class UcValidarCotaDaEmpresa {
    private CotaCarregamentoRetorno cotaRetorno;
    private double pesoLiquidoDoPedido;
    private Date dataDoPedido;

    public UcValidarCotaDaEmpresa setCotaRetorno(CotaCarregamentoRetorno cotaRetorno) {
        this.cotaRetorno = cotaRetorno;
        return this;
    }

    public UcValidarCotaDaEmpresa setPesoLiquidoDoPedido(double pesoLiquidoDoPedido) {
        this.pesoLiquidoDoPedido = pesoLiquidoDoPedido;
        return this;
    }

    public UcValidarCotaDaEmpresa setDataDoPedido(Date dataDoPedido) {
        this.dataDoPedido = dataDoPedido;
        return this;
    }

    public void executar() throws Exception {
        // The company quota is checked only when both the seller's quota and the company's quota
        // are flagged as needing validation; if either flag is false, the order passes.
        if (cotaRetorno.getCotaDoVendedor().isPrecisaValidar() && cotaRetorno.getCotaDaEmpresa().isPrecisaValidar()) {
            double cotaDisponivel = cotaRetorno.getCotaDaEmpresa().getCotaDisponivel();

            // For example, 1000 available and an order of 1200 gives -200, so it throws, while an
            // order of exactly 1000 gives 0 and passes. Because the test is a negated >=, a NaN
            // difference also throws.
            if (!((cotaDisponivel - pesoLiquidoDoPedido) >= 0)) {
                String msg = String.format(RString.obter(R.string.mensagem_cota_caregamento_diario), Data.DateToStr(dataDoPedido), Formatacao.formatarMilharParaPeso(cotaDisponivel), Formatacao.formatarMilharParaPeso(pesoLiquidoDoPedido));
                throw new EValidacaoCotaCarregamento(msg);
            }
        }
    }
}
