/*
 * Registers or edits a visit without a sale: its date, client, reason, note and a done flag. A
 * geographic position is captured at the same time. Intent extras pick the mode: modoCadastro
 * preloads a client, modoEdicao loads an existing record by "id", and modoBloqueado makes the form
 * read-only. Client and reason are chosen in other screens, and their results arrive in
 * onActivityResult. The chosen Cliente is kept as the tag of btnCodCliente, which both validation
 * and saving read. A location fix from onLocationChanged fills posicao, and SalvarRegistro falls
 * back to the last known position when none arrived. A new record may then go on to the
 * sales-action registration before the screen finishes.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.base.MyActivity;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.VisitaSemVendaDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.PosicaoGeografica;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.dominio.sqlite.model.VisitaSemVenda;
import br.com.fennofen.demander.infraestrutura.maps.UltimaPosicaoGeografica;
import br.com.fennofen.demander.infraestrutura.util.MyToast;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;
import br.com.fennofen.demander.negocio.acaodevenda.CadastroAcaoDeVenda;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.vendedor.validacao.ValidacaoVendedorTodos;
import br.com.fennofen.framework.exceptions.ERequiredException;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.gps.GPSLocationListener;
import br.com.fennofen.framework.gps.GpsLocationDownTimer;
import br.com.fennofen.framework.ui.MyButton;
import br.com.fennofen.framework.ui.MyDateBox;
import br.com.fennofen.framework.ui.MyEditText;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.InfoAparelho;

import java.util.Date;

public class actVisitaSemVendaCad extends MyActivity implements View.OnClickListener, GPSLocationListener {

    MyDateBox edtData;
    MyButton btnCodCliente;
    MyButton btnDescCliente;
    MyButton btnCodMotivo;
    MyButton btnDescMotivo;
    MyEditText edtObservacao;
    CheckBox cbRealizado;
    MyButton btnSalvar;
    MyButton btnCancelar;
    /**
     * Tracks the last known position. It is started in onStart, stopped in onStop, and read only
     * when no fresh fix was captured.
     */
    private UltimaPosicaoGeografica ultimaPosicaoGeografica;
    /**
     * Stays null until onLocationChanged gets a non-null fix. Each later fix replaces it.
     */
    private PosicaoGeografica posicao;
    /**
     * Fallback run when the precise-provider attempt times out: it retries with the network
     * provider for up to 40. A second failure has no further fallback, so saving uses the last
     * known position.
     */
    private final Runnable tentaCapturarPosicaoPelaRedeMovel = () -> new GpsLocationDownTimer(actVisitaSemVendaCad.this)
            .semProgressBar()
            .comProvider(LocationManager.NETWORK_PROVIDER)
            .tempoMaximoTentando(40)
            .aposTerCapturadoPosicao(actVisitaSemVendaCad.this)
            .seNaoConseguiCapturarDentroDoTempo(null)
            .Executar();

    /**
     * The data load and the position request run only on first creation, so a recreated activity
     * keeps its restored field state. ultimaPosicaoGeografica is built last, and onStart relies on
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActivityUtils.setContentView(this, R.layout.visita_sem_venda);
            inflarCabecalho();
            MapearCampos();
            if (IsPrimeiraExecucao(savedInstanceState)) {
                carregaDados();
                precisaBuscarPosicaoGeografica();
            }
            ultimaPosicaoGeografica = new UltimaPosicaoGeografica(this, this);
        } catch (Exception e) {
            ExibeMensagemAlert(e.getMessage());
        }
    }

    @Override
    protected void onStart() {
        ultimaPosicaoGeografica.iniciar();
        super.onStart();
    }

    @Override
    protected void onStop() {
        ultimaPosicaoGeografica.parar();
        super.onStop();
    }

    /**
     * The date field is display-only. Client and reason are filled only through their description
     * buttons, which open picker screens and are flagged as required.
     */
    protected void MapearCampos() {
        super.MapearCampos();
        try {
            final MyButton btnMenuContexto = findViewById(R.id.btnMenuContexto);
            btnMenuContexto.setVisibility(View.GONE);

            edtData = findViewById(R.id.edtData);
            btnCodCliente = findViewById(R.id.btnCodCliente);
            btnDescCliente = findViewById(R.id.btnDescCliente);
            btnCodMotivo = findViewById(R.id.btnCodMotivo);
            btnDescMotivo = findViewById(R.id.btnDescMotivo);
            edtObservacao = findViewById(R.id.edtObservacao);
            cbRealizado = findViewById(R.id.cbRealizado);

            edtData.setFocusable(false);
            edtData.setEnabled(false);

            btnDescCliente.setOnClickListener(this);
            btnDescCliente.setRequired(true);

            btnDescMotivo.setOnClickListener(this);
            btnDescMotivo.setRequired(true);

            btnSalvar = findViewById(R.id.btnSalvar);
            btnSalvar.setOnClickListener(this);
            btnCancelar = findViewById(R.id.btnCancelar);
            btnCancelar.setOnClickListener(this);

            Window window = getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception ex) {
            ExibeExceptionAlert(ex);
        }
    }

    /**
     * The modes combine. A new record gets the current date and opens the reason picker at once,
     * while edit mode loads the stored values instead. The blocked mode then disables the loaded
     * form and shows a toast.
     */
    private void carregaDados() {
        if (getIntent().getBooleanExtra("modoCadastro", false)) {
            carregarCliente();
        }
        if (getIntent().getBooleanExtra("modoEdicao", false)) {
            carregarDadosDeEdicao();
        } else {
            edtData.setText(Data.DateTimeToStr(new Date()));
            onClick(btnDescMotivo);
        }
        if (getIntent().getBooleanExtra("modoBloqueado", false)) {
            bloquearCampos();
            ExibeMensagemToast(getMensagemVisitaEditadas());
        }
    }

    /**
     * The wording depends on whether the client company has the visit module enabled.
     * ObterNomeTela makes the same choice for the screen name.
     */
    private String getMensagemVisitaEditadas() {
        if (Util.getClienteFennofen().isHabilitarModuloVisita())
            return getString(R.string.EditarVisita);

        return getString(R.string.EditarVisitaSemVenda);
    }

    /**
     * Dispatches on the view id. Any view not listed does nothing.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btnSalvar) {
                Salvar();
                return;
            } else if (v.getId() == R.id.btnCancelar) {
                onBackPressed();
                return;
            } else if (v.getId() == R.id.btnDescCliente) {
                Intent intent = new Intent(getApplicationContext(), actClienteListagem.class);
                // These extras put the client list in search mode for this screen, and its pick
                // returns under ACT_CLIENTE_LISTA.
                intent.putExtra("cadVisitaSemVenda", true);
                intent.putExtra("modoPesquisa", true);
                startActivityForResult(intent, RequestCode.ACT_CLIENTE_LISTA);
                return;
            } else if (v.getId() == R.id.btnDescMotivo) {
                startActivityForResult(new Intent(getApplicationContext(), actMotivoPes.class), RequestCode.ACT_MOTIVO_VISITA_SEM_VENDA);
                return;
            }
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    /**
     * Backing out always reports RESULT_CANCELED, so the caller sees nothing saved.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // ATIVAR_GPS is handled whatever the result: it captures the position if GPS is now
            // on, and otherwise asks for GPS again.
            if (requestCode == RequestCode.ACT_CLIENTE_LISTA && resultCode == RESULT_OK) {
                onSelecionarCliente(data);
            } else if (requestCode == RequestCode.ACT_MOTIVO_VISITA_SEM_VENDA && resultCode == RESULT_OK) {
                Util.PreencheCodigoDescricao(btnCodMotivo, btnDescMotivo, data);
            } else if (requestCode == RequestCode.ATIVAR_GPS) {
                if (InfoAparelho.isGPSAtivo(this)) {
                    buscarPosicaoGeografica();
                } else {
                    Util.SolicitarAtivacaoGPS(actVisitaSemVendaCad.this, ObterNomeTela());
                }
            }
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Prospects skip the inactive-client rule. A non-prospect that may not receive this visit
     * throws before any field changes, so the previous client stays selected. The Cliente is
     * stored in the tag for validation and saving.
     */
    private void onSelecionarCliente(Intent data) throws Exception {
        Cliente cliente = ClienteDAO.getInstance().FindOneByUniqueId(data.getStringExtra("uniqueIdCliente"));
        if (!cliente.isProspecto()) {
            if (!cliente.podeCadastrarVisitaSemVendaSeInativo())
                throw new ETryedExceptionSemSentry(RString.obter(R.string.nao_permitido_visita_cliente_inativo));
        }

        Util.PreencheCodigoDescricao(btnCodCliente, btnDescCliente, data);
        btnCodCliente.setTag(cliente);
    }

    /**
     * Validation runs first, so any failing rule is shown as an alert and nothing is written.
     */
    public void Salvar() {
        try {
            validarAntesDeSalvar();
            SalvarRegistro();
        } catch (Exception ex) {
            ExibeExceptionAlert(ex);
        }
    }

    private String ObterNomeTela() {
        if (Util.getClienteFennofen().isHabilitarModuloVisita())
            return getString(R.string.visita);

        return getString(R.string.visita_sem_venda);
    }

    /**
     * Checks the seller rules, then that the client and reason codes are filled, and only then
     * reads the tagged Cliente. Unlike onSelecionarCliente, the inactive check here is not skipped
     * for prospects.
     */
    public void validarAntesDeSalvar() throws Exception {
        ValidacaoVendedorTodos validacaoVendedorTodos = new ValidacaoVendedorTodos();
        validacaoVendedorTodos.executar();

        validarPreenchimentoBotao(btnCodCliente, getString(R.string.Cliente));
        validarPreenchimentoBotao(btnCodMotivo, getString(R.string.Motivo));

        Cliente cliente = (Cliente) btnCodCliente.getTag();
        if (!cliente.podeCadastrarVisitaSemVendaSeInativo()) {
            throw new ETryedExceptionSemSentry(RString.obter(R.string.nao_permitido_visita_cliente_inativo));
        }
    }

    private void SalvarRegistro() {
        try {
            boolean json = false;
            // A missing "id" extra gives -1. When no record is found, a new one is created, and
            // json marks it as new.
            VisitaSemVenda visitaSemVenda = VisitaSemVendaDAO.getInstance().ListarById(getIntent().getIntExtra("id", -1));
            if (visitaSemVenda == null) {
                visitaSemVenda = new VisitaSemVenda();
                json = true;
            }

            if (posicao != null) {
                visitaSemVenda.setLatitude(posicao.getLatitude());
                visitaSemVenda.setLongitude(posicao.getLongitude());
                visitaSemVenda.setProvider((posicao.getProvider()));
                visitaSemVenda.setPrecisaoGPS(posicao.getPrecisaoGPS());
            } else {
                visitaSemVenda.setLatitude(ultimaPosicaoGeografica.ObterUltimaLatitude());
                visitaSemVenda.setLongitude(ultimaPosicaoGeografica.ObterUltimaLongitude());
                visitaSemVenda.setProvider("lastPosition");
                visitaSemVenda.setPrecisaoGPS(0);
            }

            Cliente cliente = (Cliente) btnCodCliente.getTag();

            Vendedor vendedor = Util.getVendedorSelecionado();
            if (vendedor.isVendedorTODOS()) {
                visitaSemVenda.setCodVendedor(Util.getVendedorLogado().getCodigo());
            } else {
                visitaSemVenda.setCodVendedor(vendedor.getCodigo());
            }

            visitaSemVenda.setCodCliente(btnCodCliente.getText().toString());
            visitaSemVenda.setCodMotivo(btnCodMotivo.getText().toString());
            visitaSemVenda.setUniqueIdCliente(cliente.getUniqueId());
            visitaSemVenda.setCpfCnpjCliente(cliente.getCpfCnpj());
            visitaSemVenda.setDataHora(Data.StrToDateTime(edtData.getText().toString()));
            visitaSemVenda.setObservacao(edtObservacao.getText().toString());
            visitaSemVenda.setRealizado(cbRealizado.isChecked());
            // Every save marks the record for export, edits included.
            visitaSemVenda.setPrecisaExportar(true);
            // Only a positive return from salvar counts as saved. Otherwise the screen stays open
            // without a message.
            if (VisitaSemVendaDAO.getInstance().salvar(visitaSemVenda) > 0) {
                // Edited records, or any record when the sales action is hidden, finish at once. A
                // new record first goes through CadastroAcaoDeVenda, whose Runnable finishes with
                // the same result.
                if (ConfiguracoesAdicionais.isOcultarAcaoVenda() || !json) {
                    Intent resp = getIntent();
                    resp.putExtra("salvouRegistro", true);
                    setResult(RESULT_OK, resp);
                    finish();
                } else {
                    CadastroAcaoDeVenda cadastroAcaoDeVenda = new CadastroAcaoDeVenda(actVisitaSemVendaCad.this, new Runnable() {
                        @Override
                        public void run() {
                            Intent resp = getIntent();
                            resp.putExtra("salvouRegistro", true);
                            setResult(RESULT_OK, resp);
                            finish();
                        }
                    }, null, cliente, visitaSemVenda);

                    cadastroAcaoDeVenda.executar();
                }
            }
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    // Metodos Auxiliares
    private void carregarDadosDeEdicao() {
        try {
            // Loads the record named by the "id" extra and puts its Cliente in the tag, just as a
            // pick from the client list would. The descriptions are filled only when the stored
            // codes are non-null.
            int id = getIntent().getIntExtra("id", -1);
            VisitaSemVenda visitaSemVenda = VisitaSemVendaDAO.getInstance().ListarById(id);
            Cliente cliente = ClienteDAO.getInstance().FindOneByUniqueId(visitaSemVenda.getUniqueIdCliente());

            edtData.setText(Data.DateTimeToStr(visitaSemVenda.getDataHora()));
            edtObservacao.setText(visitaSemVenda.getObservacao());
            btnCodCliente.setText(visitaSemVenda.getCodCliente());
            btnCodCliente.setTag(cliente);

            if (visitaSemVenda.getCodCliente() != null) {
                btnDescCliente.setText(visitaSemVenda.getCliente().getNomeRazao());
            }

            btnCodMotivo.setText(visitaSemVenda.getCodMotivo());
            if (visitaSemVenda.getCodMotivo() != null) {
                btnDescMotivo.setText(visitaSemVenda.getMotivo().getDescricao());
            }
            cbRealizado.setChecked(visitaSemVenda.isRealizado());

        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    /**
     * Preloads the client passed as "uniqueIdCliente". An inactive non-prospect only triggers a
     * warning toast here and is still filled in, so saving is later refused by
     * validarAntesDeSalvar.
     */
    private void carregarCliente() {
        try {
            if (!Util.isEmpty(getIntent().getStringExtra("uniqueIdCliente"))) {
                Cliente cliente = ClienteDAO.getInstance().FindOneByUniqueId(getIntent().getStringExtra("uniqueIdCliente"));
                if (cliente != null) {
                    if (!cliente.isProspecto()) {
                        if (!cliente.podeCadastrarVisitaSemVendaSeInativo())
                            MyToast.longoComFundoPreto(RString.obter(R.string.nao_permitido_visita_cliente_inativo), Gravity.BOTTOM);
                    }
                    btnCodCliente.setTag(cliente);
                    btnCodCliente.setText(cliente.getCodigo());
                    btnDescCliente.setText(cliente.getNomeFantasia());
                    // Callers can pass bloqueiaBotaoCliente to keep the preloaded client from
                    // being changed.
                    btnDescCliente.setEnabled(!getIntent().getBooleanExtra("bloqueiaBotaoCliente", false));
                }
            }
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    /**
     * Disables only the direct children of bgFundoVisita, turns Cancel into Close and hides Save.
     * The listed fields also get the transparent black text color.
     */
    private void bloquearCampos() {
        LinearLayout fundoVisita = findViewById(R.id.bgFundoVisita);
        for (int i = 0; i < fundoVisita.getChildCount(); i++) {
            fundoVisita.getChildAt(i).setEnabled(false);
        }

        btnCancelar.setText(getString(R.string.Fechar));
        btnSalvar.setVisibility(View.GONE);

        // setTextColor expects a color value, not a resource id
        int corBloqueado = getResources().getColor(R.color.Preto_Transparente);
        btnDescCliente.setTextColor(corBloqueado);
        btnDescMotivo.setTextColor(corBloqueado);
        edtData.setTextColor(corBloqueado);
        edtObservacao.setTextColor(corBloqueado);
        cbRealizado.setTextColor(corBloqueado);
    }

    private void validarPreenchimentoBotao(MyButton campo, String nomeCampo) throws ERequiredException {
        // A value made only of spaces counts as empty and raises ERequiredException with the
        // field's name.
        if (campo.getText().toString().trim().isEmpty()) throw new ERequiredException(nomeCampo);
    }

    protected String getTituloTela() {
        return getString(R.string.cadastro_de_) + String.format(" %s", ObterNomeTela());
    }

    /**
     * Restarts the screen with its own Intent so that it reloads after a sync.
     */
    protected void AtualizarTelaAposSincronizacao() {
        startActivity(getIntent());
        finish();
    }

    /**
     * The position is captured only when both the client company and the logged-in seller enable
     * position capture for orders. With GPS off, the user is asked to turn it on, and the answer
     * returns as ATIVAR_GPS. A device without GPS gets an error alert.
     */
    private void precisaBuscarPosicaoGeografica() {
        try {
            Vendedor vendedor = Util.getVendedorLogado();
            if (vendedor.getClienteFennofen().isCapturarPosGeoNoPedido() && vendedor.isCapturarPosGeoNoPedido()) {
                if (InfoAparelho.hasGPS(actVisitaSemVendaCad.this))
                    if (InfoAparelho.isGPSAtivo(actVisitaSemVendaCad.this)) {
                        buscarPosicaoGeografica();
                    } else {
                        Util.SolicitarAtivacaoGPS(actVisitaSemVendaCad.this, ObterNomeTela());
                    }
                else {
                    throw new ETryedExceptionSemSentry(getString(R.string.o_aparelho_nao_possui_gps_para_prosseguir_com_a_) + String.format(" %s", ObterNomeTela()));
                }
            }
        } catch (Exception ex) {
            MetodosBaseActivity.ExibeExceptionAlert(actVisitaSemVendaCad.this, ex);
        }
    }

    /**
     * Picks the best enabled provider with fine accuracy and tries it for up to 5. If that times
     * out, the network fallback runs. bestProvider is null when there is no location service.
     */
    private void buscarPosicaoGeografica() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        String bestProvider = locationManager != null ? locationManager.getBestProvider(criteria, true) : null;
        new GpsLocationDownTimer(this)
                .semProgressBar()
                .comProvider(bestProvider)
                .tempoMaximoTentando(5)
                .aposTerCapturadoPosicao(this)
                .seNaoConseguiCapturarDentroDoTempo(tentaCapturarPosicaoPelaRedeMovel)
                .Executar();
    }

    /**
     * The fix is stored as strings for latitude and longitude, together with its provider and
     * accuracy. A null location keeps the previous value.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location == null) return;

        posicao = new PosicaoGeografica();
        posicao.setLatitude(String.valueOf(location.getLatitude()));
        posicao.setLongitude(String.valueOf(location.getLongitude()));
        posicao.setProvider(location.getProvider());
        posicao.setPrecisaoGPS(location.getAccuracy());
    }
}
