/*
 * Validates an order against the seller's loading quota, first from the local Realm cache and then
 * through the quota repository. executar asks UcPrecisaValidarCota whether validation applies,
 * then looks up the cached seller quota for the order's segment or its parent segment. It checks
 * that quota against the weight the day's other orders have already used, then calls
 * validarViaApi, which checks the seller and company quotas fetched from the repository. If
 * validarNaApiSomenteSeTiverInternet is called before executar, the remote step is skipped when
 * there is no connection and its failures that are not quota failures are not thrown.
 */
package br.com.fennofen.demander.domain.cota_carregamento;

import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.realm.model.CotaCarregamentoVendedor;
import br.com.fennofen.demander.dominio.realm.model.Segmento;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.Dependencia;
import br.com.fennofen.demander.infraestrutura.exception.EValidacaoCotaCarregamento;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class UcValidarCotaDeCarregamento {
    private Pedido pedido;
    private boolean validacaoAoSalvarPedido = false;

    public UcValidarCotaDeCarregamento setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public UcValidarCotaDeCarregamento validarNaApiSomenteSeTiverInternet() {
        this.validacaoAoSalvarPedido = true;
        return this;
    }

    public void executar() throws Exception {
        // The Realm stays open for the whole method because cotaVendedor is a managed object, and
        // it is read until copyFromRealm makes an unmanaged copy of it.
        try (Realm realm = RealmUtils.getRealm()) {

            if (!new UcPrecisaValidarCota().setPedido(pedido).executar()) {
                return;
            }

            //Vejo no Cache se tem a cota do vendedor para o segmento selecionado
            Segmento segmento = Segmento.obterPeloCodigo(pedido.getIdSegmento());
            if (segmento == null) {
                return;
            }
            int codVendedor = Integer.parseInt(pedido.getCodVendedor());
            Date dataPedido = obterDataDoPedido();

            // Holds the segment codes whose orders count against the quota: the order's own
            // segment, plus its sibling segments when the quota was found on the parent segment.
            List<String> segmentos = new ArrayList<>();
            CotaCarregamentoVendedor cotaVendedor = CotaCarregamentoVendedor.buscarCotaDeCarregamento(realm, codVendedor, segmento.getCodSegmento(), dataPedido);
            segmentos.add(segmento.getCodSegmento());

            if (cotaVendedor == null) {
                //Se não tem cota cacheada para este segmento verifica no pai
                if (Util.isEmpty(segmento.getCodSegmentoPai())) {
                    return;
                }

                cotaVendedor = CotaCarregamentoVendedor.buscarCotaDeCarregamento(realm, codVendedor, segmento.getCodSegmentoPai(), dataPedido);
                if (cotaVendedor == null) {
                    return;
                }

                List<String> codigosSegmentos = Segmento.obterSegmentosIrmaos(segmento.getCodSegmento());
                segmentos.addAll(codigosSegmentos);
            }

            JSONObject jsonObject = CotaCarregamentoVendedor.montarJsonRetornoCota(realm.copyFromRealm(cotaVendedor));
            CotaCarregamentoRetorno retorno = new CotaCarregamentoRetorno(jsonObject);

            // The remote check runs only if the local check did not throw first.
            if (retorno.getCotaDoVendedor().isPrecisaValidar()) {
                new UcValidarCotaDoVendedorLocal()
                        .setDataDoPedido(obterDataDoPedido())
                        .setCotaRetorno(retorno)
                        .setPesoLiquidoPedidosDoDia(obterCotaUtilizadaNoDiaSemEssePedido(segmentos))
                        .setPesoLiquidoDoPedido(pedido.getPesoLiquido())
                        .executar();

                validarViaApi();
            }

        }

    }

    private void validarViaApi() throws Exception {
        try {
            if (validacaoAoSalvarPedido && !Util.TemConexaoInternet(MyApplication.getContext())) {
                return;
            }

            CotaCarregamentoRetorno cotaRetorno = Dependencia.repoCotaCarregamento.obter(pedido);
            new UcValidarCotaDoVendedor().setCotaRetorno(cotaRetorno).setPesoLiquidoDoPedido(pedido.getPesoLiquido()).setDataDoPedido(obterDataDoPedido()).executar();
            new UcValidarCotaDaEmpresa().setCotaRetorno(cotaRetorno).setPesoLiquidoDoPedido(pedido.getPesoLiquido()).setDataDoPedido(obterDataDoPedido()).executar();
        } catch (EValidacaoCotaCarregamento e) {
            throw e;
        } catch (Exception e) {
            if (!validacaoAoSalvarPedido) {
                throw e;
            }
        }
    }

    private double obterCotaUtilizadaNoDiaSemEssePedido(List<String> codigosSegmentos) {
        // Passes the order's own unique id to the DAO, along with the seller, the segment codes,
        // the branch unit and the quota date, to get the weight already used that day.
        return PedidoDAO.getInstance().obterCotaDosPedidoDoDia(pedido.getUniqueID(), Integer.parseInt(pedido.getCodVendedor()), codigosSegmentos, pedido.getCodFilialUnidade(), obterDataDoPedido());
    }

    private Date obterDataDoPedido() {
        // The quota date is the expected delivery date when one is set, and the emission date
        // otherwise.
        Date previsaoEntrega = pedido.getPrevisaoEntrega();

        if (previsaoEntrega == null) {
            return pedido.getDataEmissao();
        }

        return previsaoEntrega;
    }
}
