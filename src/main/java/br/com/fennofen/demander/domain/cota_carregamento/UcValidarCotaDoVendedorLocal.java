/*
 * Checks the seller quota using the cached quota figures. The weight of the day's other orders is
 * subtracted from the available quota before the order's own weight is subtracted. The setters
 * supply the quota result, both weights and the date. executar throws EValidacaoCotaCarregamento,
 * naming the selected seller, when the final balance is negative.
 */
package br.com.fennofen.demander.domain.cota_carregamento;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.exception.EValidacaoCotaCarregamento;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.util.Data;

import java.util.Date;

public class UcValidarCotaDoVendedorLocal {
    private CotaCarregamentoRetorno cotaRetorno;
    private double pesoLiquidoPedidosDoDia;
    private double pesoLiquidoDoPedido;
    private Date dataDoPedido;

    public UcValidarCotaDoVendedorLocal setCotaRetorno(CotaCarregamentoRetorno cotaRetorno) {
        this.cotaRetorno = cotaRetorno;
        return this;
    }

    public UcValidarCotaDoVendedorLocal setPesoLiquidoPedidosDoDia(double pesoLiquidoPedidosDoDia) {
        this.pesoLiquidoPedidosDoDia = pesoLiquidoPedidosDoDia;
        return this;
    }

    public UcValidarCotaDoVendedorLocal setPesoLiquidoDoPedido(double pesoLiquidoDoPedido) {
        this.pesoLiquidoDoPedido = pesoLiquidoDoPedido;
        return this;
    }

    public UcValidarCotaDoVendedorLocal setDataDoPedido(Date dataDoPedido) {
        this.dataDoPedido = dataDoPedido;
        return this;
    }

    public void executar() throws Exception {
        if (cotaRetorno.getCotaDoVendedor().isPrecisaValidar()) {
            double cotaDisponivel = cotaRetorno.getCotaDoVendedor().getCotaDisponivel();

            // For example, 1000 available, 700 already used by the day's orders and an order of
            // 400 gives a balance of 300 and a final value of -100, so it throws.
            double saldoCota = cotaDisponivel - pesoLiquidoPedidosDoDia;
            double cotaFinal = saldoCota - pesoLiquidoDoPedido;

            if (!(cotaFinal >= 0)) {
                // The message shows the balance left after the day's orders rather than the raw
                // available quota, so in the example above the user sees 300, not 1000.
                String msg = String.format(RString.obter(R.string.mensagem_valicacao_cota_do_vendedor), Util.getVendedorSelecionado().getCodigoENome(), Data.DateToStr(dataDoPedido), Formatacao.formatarMilharParaPeso(saldoCota), Formatacao.formatarMilharParaPeso(pesoLiquidoDoPedido));
                throw new EValidacaoCotaCarregamento(msg);
            }
        }
    }

}
