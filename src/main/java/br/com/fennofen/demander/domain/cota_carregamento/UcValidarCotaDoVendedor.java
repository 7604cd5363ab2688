/*
 * Checks one order's net weight against the seller's available quota as reported by the
 * repository, without subtracting the weight of other orders. The setters supply the quota result,
 * the weight and the date. executar throws EValidacaoCotaCarregamento, naming the selected seller,
 * when the quota would go below zero.
 */
package br.com.fennofen.demander.domain.cota_carregamento;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.exception.EValidacaoCotaCarregamento;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.util.Data;

import java.util.Date;

public class UcValidarCotaDoVendedor {
    private CotaCarregamentoRetorno cotaRetorno;
    private double pesoLiquidoDoPedido;
    private Date dataDoPedido;

    public UcValidarCotaDoVendedor setCotaRetorno(CotaCarregamentoRetorno cotaRetorno) {
        this.cotaRetorno = cotaRetorno;
        return this;
    }

    public UcValidarCotaDoVendedor setPesoLiquidoDoPedido(double pesoLiquidoDoPedido) {
        this.pesoLiquidoDoPedido = pesoLiquidoDoPedido;
        return this;
    }

    public UcValidarCotaDoVendedor setDataDoPedido(Date dataDoPedido) {
        this.dataDoPedido = dataDoPedido;
        return this;
    }

    public void executar() throws Exception {
        // Only the seller flag is checked here, whereas UcValidarCotaDaEmpresa also requires the
        // company flag.
        if (cotaRetorno.getCotaDoVendedor().isPrecisaValidar()) {
            double cotaDisponivel = cotaRetorno.getCotaDoVendedor().getCotaDisponivel();

            double cotaFinal = cotaDisponivel - pesoLiquidoDoPedido;

            // For example, 500 available with 500 ordered leaves 0 and passes, while 501 ordered
            // leaves -1 and throws.
            if (!(cotaFinal >= 0)) {
                String msg = String.format(RString.obter(R.string.mensagem_valicacao_cota_do_vendedor), Util.getVendedorSelecionado().getCodigoENome(), Data.DateToStr(dataDoPedido), Formatacao.formatarMilharParaPeso(cotaDisponivel), Formatacao.formatarMilharParaPeso(pesoLiquidoDoPedido));
                throw new EValidacaoCotaCarregamento(msg);
            }
        }
    }
}
