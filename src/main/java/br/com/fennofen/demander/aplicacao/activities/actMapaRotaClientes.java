/*
 * Shows a sales route's customers on a map and draws the road path between them. Startup first
 * secures location permission, either at once or through onRequestPermissionsResult, and only then
 * runs seguirOnCreate, which hides the directions button and starts a background task. That task
 * reads the route from the intent and loads its customers. For several customers it builds a path
 * requested from the directions service in blocks of at most 23 points; for a single customer it
 * triggers the directions button. Customers without valid coordinates collect in
 * clientesComProblema, which the finished task offers to list, and view changes made on the worker
 * thread go through handler.post.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.dominio.sqlite.DAO.RotaClientesDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Rota;
import br.com.fennofen.demander.dominio.sqlite.model.RotaClientes;
import br.com.fennofen.demander.infraestrutura.maps.GoogleDirectionsService;
import br.com.fennofen.demander.infraestrutura.maps.Route;
import br.com.fennofen.demander.infraestrutura.maps.Segment;
import br.com.fennofen.demander.infraestrutura.permissoes.Permissao;
import br.com.fennofen.demander.infraestrutura.permissoes.PermissaoController;
import br.com.fennofen.demander.infraestrutura.util.MyToast;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.framework.exceptions.ETryedException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class actMapaRotaClientes extends actMapaClientes {

    /**
     * Kept as a field so the error paths in onCreate, doInBackground and the polyline callback can
     * cancel the running route load.
     */
    private AsyncTask<Void, Void, Boolean> threadCarregamentoRota;
    /**
     * Points per directions request, counting the block's start and end, so each call carries at
     * most 21 intermediate points.
     */
    private static final int MAX_PONTOS_POR_REQUEST_DIRECTIONS = 23;
    /**
     * Cursor that ObterPosicaoCliente uses to choose the next index when it skips customers; it
     * advances past every index visited.
     */
    private int posicaoClienteList = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failure while checking permission or starting the load dismisses the progress dialog
        // and cancels both background tasks before the alert, so neither outlives the error.
        try {
            verificarPermissaoOuAbrirMapa();
        } catch (Exception e) {
            if (progressMessage != null) {
                progressMessage.dismiss();
            }
            if (threadCarregamentoRota != null) {
                threadCarregamentoRota.cancel(true);
            }
            if (threadCarregarComoChegar != null) {
                threadCarregarComoChegar.cancel(true);
            }
            MetodosBaseActivity.ExibeExceptionAlert(actMapaRotaClientes.this, e);
        }
    }

    private void verificarPermissaoOuAbrirMapa() {
        // seguirOnCreate runs here only when the permission is already granted; otherwise the
        // request dialog is shown and onRequestPermissionsResult resumes startup.
        new PermissaoController().setExecutarSeNaoPrecisarPermissao(() ->
                seguirOnCreate()
        ).exibirDialogSolicitarPermissao(this, Permissao.ACCESS_LOCATION_ROTA(), false, PermissaoController.REQUEST_ACCESS_LOCATION_ROTA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array means the request was interrupted, so nothing happens and no
        // map load starts.
        if (requestCode == PermissaoController.REQUEST_ACCESS_LOCATION_ROTA && grantResults.length > 0) {
            // The status is re-read through Permissao rather than from grantResults; a refusal
            // ends the activity because this screen needs location.
            if (!Permissao.ACCESS_LOCATION_ROTA().isPermissaoAceita()) {

                MyToast.longoComFundoPreto(RString.obter(br.com.fennofen.demander.R.string.para_utilizar_o_m_dulo_de_rota_preciso_aceitar_a_permiss_o_para_acessar_sua_localiza_o), Gravity.BOTTOM);
                finish();
            } else {
                seguirOnCreate();
            }
        }
    }

    private AsyncTask<Void, Void, Boolean> ThreadCarregarRota() {
        this.threadCarregamentoRota = new AsyncTask<Void, Void, Boolean>() {
            private String descricao;
            private String codCidade;
            private String bairro;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The filters are copied from the intent on the UI thread before the worker
                // starts, and doInBackground uses only these copies.
                descricao = getIntent().getStringExtra("descricao");
                codCidade = getIntent().getStringExtra("codCidade");
                bairro = getIntent().getStringExtra("bairro");
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    BuscaObjetoRotaClientes(descricao, codCidade, bairro);
                    // rota is the inherited route field, which MontarRotaVendedor fills when there
                    // are several customers.
                    AjustaZoom(rota);
                } catch (Exception e) {
                    progressMessage.dismiss();
                    // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so
                    // after an error the problem-customer dialog is skipped.
                    threadCarregamentoRota.cancel(true);
                    MetodosBaseActivity.ExibirRunableException(actMapaRotaClientes.this, e, handler);
                }

                // The return value is unused; onPostExecute reads the shared state instead.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (!isFinishing()) {
                    progressMessage.dismiss();
                }
                // ObterPosicaoCliente or obterPosicoesValidasClientesRota fill this list during
                // the load; any count above zero offers to open it.
                if (clientesComProblema.size() > 0) {
                    String mensagemNaoEncontrouCliente = RString.obter(br.com.fennofen.demander.R.string.falha_carregar_x_clientes_na_rota_google_maps_nao_encontrou_coordenadas, clientesComProblema.size());
                    String mensagem = String.format("%s\n%s", mensagemNaoEncontrouCliente, RString.obter(br.com.fennofen.demander.R.string.deseja_listar_os_clientes));

                    Util.ShowDialog(actMapaRotaClientes.this,
                            btnListarClientesComProblemas,
                            RString.obter(br.com.fennofen.demander.R.string.listar_clientes),
                            btnNao,
                            RString.obter(br.com.fennofen.demander.R.string.fechar),
                            RString.obter(br.com.fennofen.demander.R.string.falha_montar_visualizacao_rota),
                            mensagem);
                }
            }
        };

        return this.threadCarregamentoRota;
    }

    /**
     * Passes the problem customers to actClientesRotaNaoEncontrados; the cast requires the list's
     * runtime type to be Serializable.
     */
    DialogInterface.OnClickListener btnListarClientesComProblemas = (dialogInterface, i) -> {
        try {
            Intent intent = new Intent(actMapaRotaClientes.this, actClientesRotaNaoEncontrados.class);
            Bundle params = new Bundle();
            params.putSerializable("clientesNaoEncontrados", (Serializable) clientesComProblema);
            intent.putExtras(params);
            startActivity(intent);
        } catch (Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(actMapaRotaClientes.this, e);
        }
    };

    /**
     * Close option of the problem dialog; it takes no action.
     */
    DialogInterface.OnClickListener btnNao = (dialogInterface, i) -> {
    };

    private void BuscaObjetoRotaClientes(String descricao, String codCidade, String bairro) throws Exception {
        // This local Rota hides the inherited route field. Without the objrota extra nothing is
        // loaded.
        Rota rota = (Rota) getIntent().getExtras().get("objrota");

        if (rota == null)
            return;

        // The same preference feeds both boolean filters of the query.
        final boolean exibirTodos = Preferences.getPreferenceAsBoolean(Preferences.Config.ExibirTodosClientesRota);

        final List<RotaClientes> listaRotas = RotaClientesDAO.getInstance().ListarClientesRota(
                descricao,
                rota.getUniqueId(),
                ConfiguracoesAdicionais.getInstance().obterValorDiasOcultarClienteRota(), exibirTodos, exibirTodos, "", codCidade, bairro);

        // Two or more stops need a drawn path; zero or one stop goes to the single-point branch.
        if (listaRotas.size() > 1) {
            MontarRotaVendedor(listaRotas);
        } else {
            // This branch touches views, so it is posted to the UI thread. With an empty list
            // ObterPosicaoCliente returns null, and pontoUnico becomes null.
            handler.post(() -> {
                try {
                    pontoUnico = ObterPosicaoCliente(listaRotas, 0);
                    btnComoChegar.setVisibility(View.VISIBLE);

                    // Simulates a tap so the directions button's handler runs at once.
                    btnComoChegar.performClick();
                } catch (IllegalStateException ine) {
                    MetodosBaseActivity.ExibeMensagemAlert(actMapaRotaClientes.this, RString.obter(br.com.fennofen.demander.R.string.PROBLEMA_GERAR_ROTA_TAMANHO_EXEDEU_LIMITE));
                } catch (ETryedException ex) {
                    MetodosBaseActivity.ExibeExceptionAlert(actMapaRotaClientes.this, ex);
                } catch (Exception erro) {
                    MetodosBaseActivity.ExibeExceptionAlert(actMapaRotaClientes.this, erro);
                }
            });
        }
    }

    /**
     * Returns the first customer with valid coordinates at or after position, records it with add,
     * and puts each skipped one in clientesComProblema. The next index comes from
     * posicaoClienteList, so position must equal that field. Example: starting at 0 with the field
     * at 0 and a list of [invalid, valid], it logs the first, moves to 1, adds the second and
     * leaves the field at 2. It returns null once the list runs out.
     */
    protected LatLng ObterPosicaoCliente(List<RotaClientes> lRotaCli, int position) throws Exception {
        if (position < lRotaCli.size()) {
            Integer titlePosition = lRotaCli.get(position).getPosicao();
            Cliente cli = lRotaCli.get(position).getCliente();

            LatLng latLng = ObtemLatLngCliente(cli);

            if (Util.isLatLngValida(latLng)) {
                add(cli,
                        latLng,
                        titlePosition);

                posicaoClienteList++;
                return latLng;
            }
            clientesComProblema.add(cli);

            return ObterPosicaoCliente(lRotaCli, ++posicaoClienteList);
        }

        return null;
    }

    /**
     * Runs on the worker thread. No valid point does nothing, one point only moves the camera, and
     * two or more are routed in blocks, with the result stored in the inherited rota field before
     * drawing.
     */
    private void MontarRotaVendedor(List<RotaClientes> lRotaCli) throws Exception {
        List<LatLng> listaPontos = obterPosicoesValidasClientesRota(lRotaCli);
        if (listaPontos.isEmpty()) {
            return;
        }

        if (listaPontos.size() == 1) {
            MoverCameraPara(listaPontos.get(0), null);
            return;
        }

        rota = montarRotaEmBlocos(listaPontos);
        if (rota == null) {
            return;
        }

        List<LatLng> points = rota.getPoints();
        if (points != null && points.size() > 0) {
            // The polyline is built off the UI thread; only addPolyline is posted to the handler,
            // because map objects are touched on the UI thread.
            final PolylineOptions polyLineOptions = new PolylineOptions().color(Color.parseColor("#1E90FF"));
            for (LatLng point : points) {
                polyLineOptions.add(point);
            }

            handler.post(() -> {
                try {
                    googleMaps.addPolyline(polyLineOptions);
                } catch (final Exception e) {
                    progressMessage.dismiss();
                    threadCarregamentoRota.cancel(true);
                    MetodosBaseActivity.ExibeExceptionAlert(actMapaRotaClientes.this, e);
                }
            });
        }
    }

    /**
     * Keeps the route order of customers with valid coordinates and registers each with add;
     * invalid ones go to clientesComProblema and are left out of the returned list.
     */
    private List<LatLng> obterPosicoesValidasClientesRota(List<RotaClientes> rotaClientes) throws Exception {
        final List<LatLng> listaPontos = new ArrayList<>();
        for (RotaClientes registroRota : rotaClientes) {
            Cliente cliente = registroRota.getCliente();
            LatLng latLng = ObtemLatLngCliente(cliente);

            if (Util.isLatLngValida(latLng)) {
                add(cliente,
                        latLng,
                        registroRota.getPosicao());

                listaPontos.add(latLng);
                continue;
            }

            clientesComProblema.add(cliente);
        }
        return listaPontos;
    }

    // Divide os pontos em blocos que compartilham as extremidades, respeitando o limite de pontos por requisição
    private Route montarRotaEmBlocos(List<LatLng> listaPontos) {
        // Starts empty, and each block's result is merged into it in order.
        Route rotaGlobal = new Route();
        int proximoPonto = listaPontos.size() - 1;
        int ponto = 0;

        while (ponto < proximoPonto) {
            // Each block spans at most 23 points. With 50 points (indices 0 to 49), blocks 0-22
            // and 22-44 carry 21 intermediates each and block 44-49 carries 4. With 2 points one
            // request is made with no intermediates.
            int pontoFinal = Math.min(ponto + MAX_PONTOS_POR_REQUEST_DIRECTIONS - 1, proximoPonto);

            LatLng pontoInicialBloco = listaPontos.get(ponto);
            LatLng pontoFinalBloco = listaPontos.get(pontoFinal);
            List<LatLng> pontosIntermediarios = new ArrayList<>();

            // After the inner loop, ponto equals pontoFinal, so the next block starts at this
            // block's end and the legs join without a gap.
            ponto++;
            while (ponto < pontoFinal) {
                pontosIntermediarios.add(listaPontos.get(ponto));
                ponto++;
            }

            // One network request per block, made on the worker thread.
            Route rotaBloco = GoogleDirectionsService.calcularRoteiros(pontoInicialBloco, pontoFinalBloco, pontosIntermediarios);
            mesclarRotas(rotaGlobal, rotaBloco);
        }

        return rotaGlobal;
    }

    private void mesclarRotas(Route rotaGlobal, Route rotaBloco) {
        if (rotaBloco == null) {
            return;
        }

        if (rotaGlobal.getName() == null) {
            rotaGlobal.setName(rotaBloco.getName());
        }

        if (rotaGlobal.getCopyright() == null) {
            rotaGlobal.setCopyright(rotaBloco.getCopyright());
        }

        if (rotaGlobal.getWarning() == null) {
            rotaGlobal.setWarning(rotaBloco.getWarning());
        }

        rotaGlobal.setLength(rotaGlobal.getLength() + rotaBloco.getLength());
        rotaGlobal.addPoints(rotaBloco.getPoints());

        for (Segment segment : rotaBloco.getSegments()) {
            rotaGlobal.addSegment(segment);
        }
    }

    private void seguirOnCreate() {
        // Runs before the load so btnComoChegar starts hidden and is shown only on the
        // single-customer path.
        MapearCampos();

        IniciarCarregamentoRota();
    }

    public void IniciarCarregamentoRota() {
        progressMessage = ProgressMessage("Renderizando Mapa, aguarde...");
        progressMessage.show();

        // The task reads no parameters, so nulls are passed.
        ThreadCarregarRota().execute(null, null, null);
    }

    @Override
    protected void MapearCampos() {
        super.MapearCampos();

        btnComoChegar.setVisibility(View.GONE);
    }
}
