package br.com.fennofen.demander.domain.cota_carregamento;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.CotaCarregamentoVendedor;
import br.com.fennofen.demander.dominio.sqlite.model.FilialUnidade;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Data;

/**
 * Decides whether an order must go through loading-quota validation. False means skip validation,
 * and true means validate.
 */
public class UcPrecisaValidarCota {
    private Pedido pedido;

    public UcPrecisaValidarCota setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    /**
     * Returns false at the first unmet condition. It throws only when every condition holds but a
     * past-dated order has no delivery forecast.
     */
    public boolean executar() throws Exception {
        //Sem pedido, não valida
        if (pedido == null) {
            return false;
        }

        //Se usuário não habilitou a opção, não valida
        if (!ConfiguracoesAdicionais.getInstance().isHabilitadoValidacaoCotaCarregamento()) {
            return false;
        }

        //Se o segmento não informado no pedido, não valida
        if (Util.isEmpty(pedido.getIdSegmento())) {
            return false;
        }

        //Se o peso do pedido não informado, não valida
        if (pedido.getPesoLiquido() == 0) {
            return false;
        }

        //tem alguma cota cadastrada para vendedor
        if (!CotaCarregamentoVendedor.temCotaCadastradaParaVendedor(Integer.parseInt(pedido.getCodVendedor()))) {
            return false;
        }

        //Se não acho a filial do pedido, não valida
        FilialUnidade filialUnidade = pedido.getFilialUnidade();
        if (filialUnidade == null) {
            return false;
        }

        //Se a filial não está habilitada para validar cota, não valida
        if (!filialUnidade.isValidarCotaCarregamento()) {
            return false;
        }

        //Exigir a previsão de entrega do pedido emitido em data passada
        if (pedido.getPrevisaoEntrega() == null && pedido.getDataEmissao().before(Data.Hoje())) {
            throw new ETryedExceptionSemSentry(String.format(RString.obter(R.string.o_pedido_emitido_em_data_passada_para_validar_cota_de_carregamento_definir_previsao_de_entrega), Data.DateToStr(pedido.getDataEmissao())));
        }

        return true;
    }


}
