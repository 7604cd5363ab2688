/*
 * Android screen that creates or edits an event record (Evento) kept in Realm, either on its own
 * or inside the order-editing flow when the "isPedido" extra is true. onCreate clears the static
 * view references, makes a provisional unique id, maps the views, loads an existing event matched
 * by the intent's "uniqueId" or by the order being edited, builds the auxiliary fields for the
 * chosen event type and starts a position fix. Each picker button opens a list screen, and its
 * result puts the chosen domain object in that button's tag. Saving reads the tags back, validates
 * them and writes the event in a Realm transaction together with the last captured position.
 * Views, the event and the mode live in static fields, so the public static salvarEvento and
 * salvar work without an instance but rely on MapearCampos having run first.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.base.MyActivityV4;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.aplicacao.tasks.ObterFotoEventoTask;
import br.com.fennofen.demander.dominio.realm.model.CamposAuxiliares;
import br.com.fennofen.demander.dominio.realm.model.Evento;
import br.com.fennofen.demander.dominio.realm.model.StatusEvento;
import br.com.fennofen.demander.dominio.realm.model.TipoEvento;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.PosicaoGeografica;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.interfaces.IPostExecute;
import br.com.fennofen.demander.infraestrutura.realm.CustomRealmQuerys;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.CampoAuxiliarBuilder;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.ManipuladorCamposAdicionais;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.ui.MyCampoFoto;
import br.com.fennofen.demander.negocio.ui.MyTimeBox;
import br.com.fennofen.demander.negocio.vendedor.validacao.ValidacaoVendedorTodos;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.gps.GPSLocationListener;
import br.com.fennofen.framework.gps.GpsLocationDownTimer;
import br.com.fennofen.framework.ui.MyButton;
import br.com.fennofen.framework.ui.MyDateBox;
import br.com.fennofen.framework.ui.MyEditText;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.InfoAparelho;
import br.com.fennofen.framework.util.ViewUtils;

import io.realm.Realm;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class actEventoCad extends MyActivityV4 implements View.OnClickListener, GPSLocationListener {

    /**
     * Last position delivered to onLocationChanged, or null until a fix arrives; salvarEvento then
     * saves empty strings. resetaCampos does not clear it, so a fix from an earlier opening of
     * this screen stays in place until a new one replaces it.
     */
    public static PosicaoGeografica objPosicao;
    private static MyButton
            btnVendedor,
            btnCliente,
            btnSalvar,
            btnCancelar,
            btnTipoEvento,
            btnStatusEvento;
    private static MyDateBox
            edtDtInclusao,
            edtDtAgendamento,
            edtDtRealizacao;
    private static MyEditText
            edtContato,
            edtDescricao,
            edtConclusao,
            edtNumEvento,
            edtNumPedido;
    private static MyTimeBox
            edtHrAgendamento;
    private static TextView
            tvCliente,
            tvNumPedido,
            tvNumEvento,
            tvDtInclusao,
            tvDtRealizacao;

    /**
     * True when the screen is embedded in an order. In that mode MapearCampos hides the client and
     * save areas, carregarDadosEdicao looks the event up by order id, and salvar returns quietly
     * instead of throwing when selections are missing, then links the saved event to the order.
     */
    private static boolean telaPedido = false;
    /**
     * Event being edited, or null for a new one; salvarNoBancoDeDados reuses it as the object to
     * write.
     */
    private static Evento evento;

    private static MyCampoFoto myCampoFoto;
    private static ImageButton ibRemoverImagem;
    private static ImageView ivFotoTirada;
    private static ImageButton ibTirarFoto;
    private static TextView tvLabel;
    public static final String PEDIDO = "isPedido";
    /**
     * Provisional id made in onCreate. Before the event exists it names the photo file and keys
     * the auxiliary fields; salvar replaces it with the event's own id when editing, so the photo
     * lookup uses the saved id.
     */
    private static String uniqueIdAux;
    /**
     * Shared helper for the auxiliary fields: MapearCampos gives it the container,
     * carregarCamposAuxiliares gives it the stored JSON, and salvar calls it through
     * validarCamposAuxiliaresObrigatorios and obterJsonDosCamposAuxiliares.
     */
    public static ManipuladorCamposAdicionais manipuladorCamposAdicionais = new ManipuladorCamposAdicionais();
    private static LinearLayout fundoAbaItensAdicionais;
    private ProgressBar progressBar;
    /**
     * Passed to CampoAuxiliarBuilder when the auxiliary field layout is built.
     */
    private Handler handler = new Handler();

    /**
     * Row holding the seller picker; MapearCampos shows it only to a manager.
     */
    private static LinearLayout llVendedorAgendado;

    /**
     * Callback for ObterFotoEventoTask: the image is hidden and the progress bar shown while the
     * photo loads, then swapped back when a path arrives.
     */
    private IPostExecute<String> atualizarFotoNoCampo = new IPostExecute<String>() {
        @Override
        public void onPreExecute() {
            ivFotoTirada.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(String caminho) {
            try {

                ivFotoTirada.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                // Runs before the empty-path check, so the photo field is locked when the event no
                // longer needs export or its photo was already sent, even if no local photo was
                // found.
                if (!evento.isPrecisaExportar() || evento.jaEnviouFotoAoS3()) {
                    myCampoFoto.setEnabled(false);
                }

                // An empty path means no photo was found; the image view keeps its current
                // content.
                if (caminho.isEmpty()) {
                    return;
                }

                myCampoFoto.atualizarImageView(caminho);
            } catch (Exception ex) {
                ExibeExceptionAlert(ex);
            }
        }

        @Override
        public void doInBackgroundError(Exception e) {
            e.printStackTrace();
        }
    };


    /**
     * The client list returns "uniqueIdCliente"; the client found by it goes into the button tag,
     * which salvar reads as the selected client.
     */
    ActivityResultLauncher<Intent> launchClientes = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            String uniqueIdCliente = result.getData().getStringExtra("uniqueIdCliente");
            Cliente oCliente = ClienteDAO.getInstance().FindOneByUniqueId(uniqueIdCliente);
            btnCliente.setText(oCliente.getDescricaoComCodigoParaExibirNosBotoes());
            btnCliente.setTag(oCliente);
        }
    });

    ActivityResultLauncher<Intent> launchTipoEvento = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {


            // The id defaults to 0 when the extra is missing.
            int idTipoEvento = result.getData().getIntExtra("id", 0);

            TipoEvento oTipoEvento = (TipoEvento) CustomRealmQuerys.copiarPrimeiroByColunaValor(
                    TipoEvento.class,
                    "idTipoEvento",
                    idTipoEvento
            );


            btnTipoEvento.setText(oTipoEvento.getCodigoAndDescricao());
            btnTipoEvento.setTag(oTipoEvento);

            // Auxiliary fields depend on the type code, so they are rebuilt for the newly chosen
            // type.
            carregarCamposAuxiliares();
        }
    });

    ActivityResultLauncher<Intent> launchVendedor = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            String codVendedor = result.getData().getStringExtra("codigo");

            Vendedor vendedor = VendedorDAO.getInstance().FindOneByCodigo(codVendedor);
            // The tag changes only when the returned code matches a seller, so an unknown code
            // leaves the earlier selection.
            if (vendedor != null) {
                btnVendedor.setText(vendedor.getCodigoENome());
                btnVendedor.setTag(vendedor);
            }
        }
    });

    ActivityResultLauncher<Intent> launchStatusEvento = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {

            // Same lookup as the type picker: the id extra selects the status row, whose object
            // goes into the button tag read by salvar.
            int idStatusEvento = result.getData().getIntExtra("id", 0);

            StatusEvento statusSelecionado = (StatusEvento) CustomRealmQuerys
                    .copiarPrimeiroByColunaValor(
                            StatusEvento.class,
                            "idStatusEvento",
                            idStatusEvento
                    );
            btnStatusEvento.setText(statusSelecionado.getCodigoAndDescricao());
            btnStatusEvento.setTag(statusSelecionado);

        }
    });


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order of steps matters: statics are cleared before mapping, the mode is read before
        // MapearCampos hides views for it, and edit data loads before auxiliary fields so the
        // event and the type tag exist when the fields are filled.
        super.onCreate(savedInstanceState);
        try {
            ActivityUtils.setContentView(this , R.layout.evento_cad);

            actEventoCad.resetaCampos();
            // Generated before any photo or auxiliary field needs an id for a new event.
            uniqueIdAux = Evento.gerarProximoUniqueID();

            Intent intent = getIntent();
            telaPedido = intent.getBooleanExtra(actEventoCad.PEDIDO, false);

            inflarCabecalho();
            this.MapearCampos();
            this.carregarDadosEdicao();
            this.carregarCamposAuxiliares();
            // Runs after the edit data, so a client passed in the intent overrides the client of a
            // loaded event.
            this.bloqueiaBtnCliente();
            precisaBuscarPosicaoGeografica();

        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    /**
     * When the intent carries "uniqueIdCliente", the client is preselected and the button is
     * disabled if "bloqueiaBotaoCliente" is true. No matching client leaves the button untouched.
     */
    private void bloqueiaBtnCliente() {
        Cliente oCliente = ClienteDAO.getInstance().FindOneByUniqueId(getIntent().getStringExtra("uniqueIdCliente"));
        if (oCliente != null) {
            btnCliente.setText(oCliente.getNomeRazao());
            btnCliente.setTag(oCliente);
            btnCliente.setEnabled(!getIntent().getBooleanExtra("bloqueiaBotaoCliente", false));
        }
    }

    /**
     * Nulls most static references so nothing from an earlier instance is used. telaPedido,
     * objPosicao, the type and status buttons, several labels and the auxiliary field helper keep
     * their values until reassigned.
     */
    public static void resetaCampos() {
        evento = null;
        tvNumPedido = null;
        tvCliente = null;
        btnCliente = null;
        btnSalvar = null;
        btnCancelar = null;
        edtDtInclusao = null;
        edtDtAgendamento = null;
        edtHrAgendamento = null;
        edtDtRealizacao = null;
        edtNumEvento = null;
        edtNumPedido = null;
        edtContato = null;
        edtDescricao = null;
        edtConclusao = null;
        ibRemoverImagem = null;
        ivFotoTirada = null;
        ibTirarFoto = null;
        myCampoFoto = null;
        uniqueIdAux = null;
        btnVendedor = null;
        fundoAbaItensAdicionais = null;
    }

    @Override
    protected void MapearCampos() {
        super.MapearCampos();

        MyButton btnMenuContexto = this.findViewById(R.id.btnMenuContexto);
        btnMenuContexto.setVisibility(View.GONE);

        llVendedorAgendado = this.<LinearLayout>findViewById(R.id.llVendedorAgendado);

        btnVendedor = this.findViewById(R.id.btnVendedor);
        btnVendedor.setOnClickListener(this);

        // Only a manager may choose a different contact seller; others keep the row hidden and
        // salvar falls back to the logged-in seller.
        if (Util.getVendedorLogado().isGerente()) {
            llVendedorAgendado.setVisibility(View.VISIBLE);
        } else {
            llVendedorAgendado.setVisibility(View.GONE);
        }

        tvNumEvento = findViewById(R.id.tvNumEvento);
        tvNumPedido = findViewById(R.id.tvNumPedido);
        tvDtRealizacao = findViewById(R.id.tvDtRealizacao);

        tvCliente = findViewById(R.id.tvCliente);
        tvDtInclusao = findViewById(R.id.tvDtInclusao);

        btnCliente = findViewById(R.id.btnCliente);
        btnCliente.setOnClickListener(this);

        edtDtInclusao = findViewById(R.id.edtDtInclusao);
        edtDtAgendamento = findViewById(R.id.edtDtAgendamento);
        edtHrAgendamento = findViewById(R.id.edtHrAgendamento);

        edtDtRealizacao = findViewById(R.id.edtDtRealizacao);
        edtNumEvento = findViewById(R.id.edtNumEvento);
        edtNumPedido = findViewById(R.id.edtNumPedido);

        edtContato = findViewById(R.id.edtContato);
        edtDescricao = findViewById(R.id.edtDescricao);
        edtConclusao = findViewById(R.id.edtConclusao);

        btnSalvar = findViewById(R.id.btnSalvar);
        btnSalvar.setOnClickListener(this);
        btnCancelar = findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(this);
        btnStatusEvento = findViewById(R.id.btnStatusEvento);
        btnStatusEvento.setOnClickListener(this);
        btnTipoEvento = findViewById(R.id.btnTipoEvento);
        btnTipoEvento.setOnClickListener(this);

        // New events default the schedule to today and the current time; carregarDadosEdicao
        // overwrites both when the loaded event has a schedule date.
        edtDtAgendamento.setData(Data.Hoje());
        edtHrAgendamento.setData(Data.Agora());

        ivFotoTirada = findViewById(R.id.ivFotoTirada);
        ivFotoTirada.setOnClickListener(this);

        ibTirarFoto = findViewById(R.id.ibTirarFoto);
        ibTirarFoto.setOnClickListener(this);

        ibRemoverImagem = findViewById(R.id.ibRemoverImagem);
        ibRemoverImagem.setOnClickListener(this);

        tvLabel = findViewById(R.id.tvLabel);
        progressBar = findViewById(R.id.progressBar);

        fundoAbaItensAdicionais = findViewById(R.id.fundoAbaItensAdicionais);
        manipuladorCamposAdicionais.comLinearLayout(fundoAbaItensAdicionais);

        // Photo widget wired to the shared result and permission launchers; photos go to the event
        // image folder.
        myCampoFoto = new MyCampoFoto()
                .setActivity(this)
                .setMyStartActivityResult(myStartActivityResult)
                .setMyRequestPermissionResult(myRequestPermissionResult)
                .setIbTirarFoto(ibTirarFoto)
                .setIvFotoTirada(ivFotoTirada)
                .setIbRemoverImagem(ibRemoverImagem)
                .setPathDestinoFotoTirada(DirectoryUtils.getCaminhoPastaImagensEvento())
                .setTvLabel(tvLabel);

        myCampoFoto.setTitulo(RString.obter(R.string.foto_evento));

        // In order mode the client comes from the order being edited, so the client row, the
        // header, the save row and the saved-event-only fields are hidden.
        if (telaPedido) {
            tvCliente.setVisibility(View.GONE);
            btnCliente.setVisibility(View.GONE);
            ocultarCampos();
            ViewUtils.ocultarView(findViewById(R.id.bg_cabecalho));
            ViewUtils.ocultarView(findViewById(R.id.linearSalvar));
        }

        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Hides the number, realization and inclusion fields, which only hold values for a saved
     * event.
     */
    private void ocultarCampos() {
        tvNumEvento.setVisibility(View.GONE);
        tvDtRealizacao.setVisibility(View.GONE);
        edtDtRealizacao.setVisibility(View.GONE);
        edtNumEvento.setVisibility(View.GONE);
        tvNumPedido.setVisibility(View.GONE);
        edtNumPedido.setVisibility(View.GONE);
        tvDtInclusao.setVisibility(View.GONE);
        edtDtInclusao.setVisibility(View.GONE);
    }

    /**
     * Loads the event to edit and copies its values into the views and tags. Tags matter: saving
     * without touching a picker keeps the stored client, type, seller and status. With no event
     * found, the saved-only fields are hidden and nothing else is loaded.
     */
    private void carregarDadosEdicao() throws Exception {
        if (telaPedido) {
            Evento registro;
            registro = (Evento) CustomRealmQuerys.copiarPrimeiroByColunaValor(Evento.class,
                    "uniqueIDPedido",
                    PedidoEmEdicao.getInstance().getUniqueIdPedido()
            );

            if (registro != null) {
                evento = (Evento) registro;
            }

            //Se a tela estiver bloqueada e tiver evento é pq o pedido está encerrado, então bloqueia os campos
            if (PedidoEmEdicao.getInstance().isEdicaoBloqueada() && evento != null && evento.isEncerrado()) {
                // Locks the screen when the order is read-only and its event is already closed.
                bloquearCampos();
            }
        } else {
            if (!Util.isEmpty(getIntent().getStringExtra("uniqueId"))) {
                Evento registro;
                registro = (Evento) CustomRealmQuerys
                        .copiarPrimeiroByColunaValor(
                                Evento.class,
                                "uniqueId",
                                getIntent().getStringExtra("uniqueId")
                        );

                if (registro != null) {
                    evento = (Evento) registro;
                }
            }

            // The client may change only for a new event or one not linked to an order; this step
            // runs only outside order mode.
            btnCliente.setEnabled(evento == null || evento.getPedido() == null);
            btnCliente.setClickable(evento == null || evento.getPedido() == null);
        }

        if (evento == null) {
            ocultarCampos();
            return;
        }

        Cliente cliente = evento.getCliente();
        if (cliente != null) {
            btnCliente.setText(cliente.getDescricaoComCodigoParaExibirNosBotoes());
            btnCliente.setTag(cliente);
        }

        TipoEvento tipoEvento = evento.getTipoEvento();
        if (tipoEvento != null) {
            btnTipoEvento.setText(tipoEvento.getCodigoAndDescricao());
            btnTipoEvento.setTag(tipoEvento);
        }

        Vendedor vendedor = evento.getVendedorContato();
        if (vendedor != null) {
            btnVendedor.setText(vendedor.getCodigoENome());
            btnVendedor.setTag(vendedor);
        }

        StatusEvento statusEvento = evento.getStatusEvento();
        if (statusEvento != null) {
            btnStatusEvento.setText(statusEvento.getCodigoAndDescricao());
            btnStatusEvento.setTag(statusEvento);
        }

        edtNumEvento.setText(String.valueOf(evento.getNumEvento()));

        Pedido pedido = evento.getPedido();
        if (pedido != null) {
            edtNumPedido.setText(String.valueOf(pedido.getNumPedido()));
        }

        edtDtInclusao.setData(evento.getDataInclusao());
        // The same stored date fills both the date box and the time box; getDataAgendamento later
        // takes the date from one and the time from the other.
        if (evento.getDataAgendamento() != null) {
            edtDtAgendamento.setData(evento.getDataAgendamento());
            edtHrAgendamento.setData(evento.getDataAgendamento());
        }
        edtDtRealizacao.setData(evento.getDataRealizacao());
        edtContato.setText(evento.getContato());
        edtDescricao.setText(evento.getDescricao());
        edtConclusao.setText(evento.getConclusao());

        // A closed event becomes read-only only once it no longer needs export, so a closed event
        // saved here but not yet exported can still be edited.
        if (evento.isEncerrado() && !evento.isPrecisaExportar()) {
            bloquearCampos();
        }

        // The photo loads asynchronously; atualizarFotoNoCampo shows it and may lock the photo
        // field.
        new ObterFotoEventoTask().setUniqueIdEvento(evento.getUniqueId()).setIPostExecute(atualizarFotoNoCampo).execute();
    }

    /**
     * Disables every input and hides Salvar; Cancelar stays usable so the screen can still be
     * left.
     */
    private void bloquearCampos() {
        btnCliente.setEnabled(false);
        btnStatusEvento.setEnabled(false);
        btnTipoEvento.setEnabled(false);
        btnVendedor.setEnabled(false);
        btnSalvar.setVisibility(View.GONE);
        edtDtInclusao.setEnabled(false);
        edtDtAgendamento.setEnabled(false);
        edtHrAgendamento.setEnabled(false);
        edtDtRealizacao.setEnabled(false);
        edtNumEvento.setEnabled(false);
        edtNumPedido.setEnabled(false);
        edtContato.setEnabled(false);
        edtDescricao.setEnabled(false);
        edtConclusao.setEnabled(false);
        myCampoFoto.setEnabled(false);
    }

    /**
     * Joins the date part of the date box with the time part of the time box. Both are formatted
     * by DateTimeToStr and split at the space: if the date box gives "d1 t1" and the time box "d2
     * t2", the result parses "d1 t2".
     */
    private static Date getDataAgendamento() {

        String strDataHoras;
        String strPartData;
        String strPartHora;

        strDataHoras = Data.DateTimeToStr(edtDtAgendamento.getData());
        strPartData = strDataHoras.split(" ")[0];

        strDataHoras = Data.DateTimeToStr(edtHrAgendamento.getData());
        strPartHora = strDataHoras.split(" ")[1];

        String dataStr = strPartData + " " + strPartHora;
        Date d = Data.StrToDateTime(dataStr);

        return d;
    }

    @Override
    public void onClick(View v) {
        try {
            // Any exception from an action is shown as an alert and the screen stays open.
            switch (v.getId()) {
                case R.id.btnVendedor:
                    abrirListagemVendedor();
                    break;
                case R.id.btnCliente:
                    abrirListagemDeCliente();
                    break;
                case R.id.btnTipoEvento:
                    abrirListagemTipoEvento();
                    break;
                case R.id.btnStatusEvento:
                    abrirListagemStatusEvento();
                    break;
                case R.id.btnSalvar:
                    salvarEvento();
                    // fecharTela runs only when salvarEvento did not throw, so a failed validation
                    // keeps the user on the screen.
                    fecharTela();
                    break;
                case R.id.btnCancelar:
                    onBackPressed();
                    break;
                case R.id.ibTirarFoto:
                    // Uses the same id salvar will use for the photo lookup: the event's id when
                    // editing, otherwise the provisional id.
                    String uniqueId = evento == null ? uniqueIdAux : evento.getUniqueId();
                    myCampoFoto.tirarFoto(uniqueId, DirectoryUtils.getFotoEventoTemp());
                    break;
                case R.id.ibRemoverImagem:
                    myCampoFoto.removerFoto(this);
                    break;
                case R.id.ivFotoTirada:
                    // The flag tells the viewer whether the event is new.
                    myCampoFoto.visualizarFoto(this, evento == null);
                    break;
            }
        } catch (Exception ex) {
            ExibeExceptionAlert(ex);
        }
    }

    @Override
    public void onBackPressed() {
        // Also reached through Cancelar; the caller gets RESULT_CANCELED and no data.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void abrirListagemDeCliente() {
        Intent intent = new Intent(getApplicationContext(), actClienteListagem.class);
        // Opens the client list in search mode so it returns a selection to launchClientes.
        intent.putExtra("modoPesquisa", true);
        intent.putExtra("origemActEventoCad", true);
        launchClientes.launch(intent);
    }

    private void abrirListagemTipoEvento() {
        Intent intent = new Intent(getApplicationContext(), actTipoEventoLista.class);
        launchTipoEvento.launch(intent);
    }

    private void abrirListagemVendedor() {
        Intent intent = new Intent(getApplicationContext(), actVendedorLista.class);
        // Asks the seller list not to store the chosen seller itself; the choice comes back only
        // as the "codigo" result.
        intent.putExtra("salvarVendedorSelecionado", false);
        launchVendedor.launch(intent);
    }

    private void abrirListagemStatusEvento() {
        Intent intent = new Intent(getApplicationContext(), actStatusEventoLista.class);
        launchStatusEvento.launch(intent);
    }

    /**
     * Seller validation runs first. A position is passed only when both latitude and longitude are
     * set; otherwise empty strings are saved.
     */
    public static void salvarEvento() throws Exception {
        new ValidacaoVendedorTodos().executar();

        if (objPosicao != null && objPosicao.getLatitude() != null && objPosicao.getLongitude() != null) {
            salvar(objPosicao.getLatitude(), objPosicao.getLongitude());
        } else {
            salvar("", "");
        }
    }

    /**
     * Validates in a fixed order (client, type, status, schedule date, photo, auxiliary fields)
     * and throws ETryedExceptionSemSentry with a localized message at the first failure; only then
     * does it write to the database.
     */
    public static void salvar(String latitude, String longitude) throws Exception {

        if (telaPedido) {

            // In order mode missing views, selections or an order client make the save a silent
            // no-op with no error, since the caller runs this without the screen's save button.
            if (btnTipoEvento == null || btnStatusEvento == null || btnCliente == null) {
                return;
            }

            TipoEvento tipoEventoSelecionado = (TipoEvento) btnTipoEvento.getTag();
            StatusEvento statusSelecionado = (StatusEvento) btnStatusEvento.getTag();
            Cliente clienteEmEdicao = PedidoEmEdicao.getInstance().getCliente();

            if (tipoEventoSelecionado == null || statusSelecionado == null || clienteEmEdicao == null) {
                return;
            }

            // In order mode the order's client always replaces whatever the client button held.
            btnCliente.setTag(PedidoEmEdicao.getInstance().getCliente());
        }

        Cliente cliente = (Cliente) btnCliente.getTag();
        if (cliente == null) {
            throw new ETryedExceptionSemSentry(MyApplication.getContext().getString(R.string.selecione_um_cliente));
        }

        TipoEvento tipoEvento = (TipoEvento) btnTipoEvento.getTag();
        if (tipoEvento == null) {
            throw new ETryedExceptionSemSentry(MyApplication.getContext().getString(R.string.selecione_um_tipo_de_evento));
        }

        StatusEvento statusEvento = (StatusEvento) btnStatusEvento.getTag();
        if (statusEvento == null) {
            throw new ETryedExceptionSemSentry(MyApplication.getContext().getString(R.string.selecione_um_status_evento));
        }

        // With no seller picked, the logged-in seller is stored as the contact seller.
        Vendedor vendedor = (Vendedor) btnVendedor.getTag();
        if (vendedor == null) {
            vendedor = Util.getVendedorLogado();
        }

        if (edtDtAgendamento.isEmpty()) {
            throw new ETryedExceptionSemSentry(MyApplication.getContext().getString(R.string.selecione_uma_data_agendamento));
        }

        if (evento != null) {
            uniqueIdAux = evento.getUniqueId();
        }

        // Photo JSON is built only when the file for this id exists. Without it the save fails if
        // the seller configuration demands a photo; otherwise the empty object is stored.
        File fotoEvento = Evento.getFotoEvento(uniqueIdAux);
        JSONObject fotos = new JSONObject();
        if (fotoEvento != null && fotoEvento.exists()) {
            fotos = Evento.getJsonFoto(fotoEvento, uniqueIdAux);
        } else if (Vendedor.exigeFotoNoCadastroDeEvento()) {
            throw new ETryedExceptionSemSentry(
                    MyApplication
                            .getContext()
                            .getString(R.string.sua_configuracao_exige_foto_no_cadastro_de_evento_)
            );
        }

        actEventoCad.validarCamposAuxiliaresObrigatorios();

        salvarNoBancoDeDados(latitude, longitude, cliente, tipoEvento, statusEvento, uniqueIdAux, fotos.toString(), vendedor);
    }

    /**
     * Writes the event in one Realm transaction; the Realm instance is closed by
     * try-with-resources. Checked exceptions inside are wrapped in RuntimeException, which
     * executeTransaction rethrows after cancelling, so nothing is written partly.
     */
    private static void salvarNoBancoDeDados(String latitude, String longitude, Cliente cliente, TipoEvento tipoEvento, StatusEvento statusEvento, String uniqueId, String fotos, Vendedor vendedorSelecinado) {

        try (Realm realm = RealmUtils.getRealm()) {


            realm.executeTransaction(realmTransacao -> {

                try {

                    // An existing event is updated in place. A new one is created with a generated
                    // key, event number 0 and the current time as its inclusion date.
                    Evento eventoSalvar = evento;

                    if (eventoSalvar == null) {
                        eventoSalvar = realmTransacao.createObject(Evento.class, Util.gerarUId());
                        eventoSalvar.setNumEvento(0);
                        eventoSalvar.setDataInclusao(Data.Agora());
                    }

                    // Only an empty uniqueId is filled with the provisional id, so an existing id
                    // is never replaced.
                    if (Util.isEmpty(eventoSalvar.getUniqueId())) {
                        eventoSalvar.setUniqueId(uniqueId);
                    }

                    eventoSalvar.setUniqueIdCliente(cliente.getUniqueId());

                    if (telaPedido) {
                        eventoSalvar.setUniqueIDPedido(PedidoEmEdicao.getInstance().getUniqueIdPedido());
                    }

                    eventoSalvar.setCodTipoEvento(tipoEvento.getCodigo());
                    eventoSalvar.setCodStatusEvento(statusEvento.getCodigo());
                    eventoSalvar.setDataAgendamento(getDataAgendamento());
                    eventoSalvar.setContato(edtContato.getText().toString());
                    eventoSalvar.setDescricao(edtDescricao.getText().toString());
                    eventoSalvar.setConclusao(edtConclusao.getText().toString());
                    // The closed flag follows the status. Each save with a closing status stamps
                    // the realization date with the current time again.
                    eventoSalvar.setEncerrado(statusEvento.getConsideraFechado());
                    eventoSalvar.setJsonFotos(fotos);

                    eventoSalvar.setLatitude(latitude);
                    eventoSalvar.setLongitude(longitude);


                    if (statusEvento.getConsideraFechado()) {
                        eventoSalvar.setDataRealizacao(Data.Agora());
                    }

                    // Keeps the original creator's code when another seller made the event;
                    // otherwise the logged-in seller's code is parsed to int, and a non-numeric
                    // code fails the transaction.
                    if (actEventoCad.eventoFoiCriadoPorOutroVendedor()) {
                        eventoSalvar.setCodVendedor(evento.getCodVendedor());
                    } else {
                        eventoSalvar.setCodVendedor(Integer.parseInt(Util.getVendedorLogado().getCodigo()));
                    }

                    eventoSalvar.setCodVendedorContato(Integer.parseInt(vendedorSelecinado.getCodigo()));

                    //Salva os campos auxiliares no propio registro do Evento
                    eventoSalvar.setJsonCamposAuxiliares(actEventoCad.obterJsonDosCamposAuxiliares());

                    // Pending export, which also keeps a closed event editable when reopened (see
                    // carregarDadosEdicao).
                    eventoSalvar.setPrecisaExportar(true);
                    // Stores the object by its primary key, inserting it or replacing the stored
                    // row.
                    realmTransacao.copyToRealmOrUpdate(eventoSalvar);

                    // Clears the type and status tags so a later save through the static methods
                    // does not reuse this selection; the null checks cover calls made when the
                    // views were never mapped.
                    if (btnStatusEvento != null) {
                        btnStatusEvento.setTag(null);
                    }
                    if (btnTipoEvento != null) {
                        btnTipoEvento.setTag(null);
                    }

                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

            });
        }


    }

    /**
     * True only when editing an event whose creator code is set and differs from the logged-in
     * seller's code, compared as strings: creator 12 with login "12" gives false, with login "012"
     * gives true.
     */
    private static boolean eventoFoiCriadoPorOutroVendedor() {
        if (evento == null) {
            return false;
        }

        if (evento.getCodVendedor() == null) {
            return false;
        } else {
            return !Util.getVendedorLogado()
                    .getCodigo()
                    .equals(String.valueOf(evento.getCodVendedor()));
        }
    }

    /**
     * Returns RESULT_OK and hands the caller's own intent back as the result data.
     */
    private void fecharTela() {
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    /**
     * Nothing on this screen is refreshed after a sync.
     */
    @Override
    protected void AtualizarTelaAposSincronizacao() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored. On return from ATIVAR_GPS the GPS state is checked again,
        // and capture starts or activation is requested.
        switch (requestCode) {
            case RequestCode.ATIVAR_GPS:
                try {
                    onCapturarPosicaoGeografica();
                } catch (Exception e) {
                    ExibeExceptionAlert(e);
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String getTituloTela() {
        return getString(R.string.CadastroEvento);
    }

    /**
     * Lets other code switch order mode for the static save methods without going through
     * onCreate.
     */
    public static void setTelaPedido(boolean modoPedido) {
        telaPedido = modoPedido;
    }

    /**
     * When the seller configuration requires a position, a device without GPS gets an error alert
     * and a disabled GPS gets an activation request, rechecked in onActivityResult. Without that
     * requirement a fix is sought only if GPS exists and is on; otherwise the event saves with
     * empty coordinates.
     */
    private void precisaBuscarPosicaoGeografica() {

        try {
            if (Vendedor.exigeCapturaPosicaoGeograficaNoEvento()) {
                if (InfoAparelho.hasGPS(this)) {
                    if (InfoAparelho.isGPSAtivo(this)) {
                        BuscarPosicaoGeografica();
                    } else {
                        Util.SolicitarAtivacaoGPS(this, getString(R.string.emissao_do_evento));
                        return;
                    }
                } else {
                    throw new ETryedExceptionSemSentry(getString(R.string.o_aparelho_nao_possui_gps_para_prosseguir_com_a_emissao_do_evento));
                }
            } else {
                if (InfoAparelho.hasGPS(this) && InfoAparelho.isGPSAtivo(this)) {
                    BuscarPosicaoGeografica();
                } else {
                    return;
                }
            }

        } catch (Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(this, e);
        }

    }

    /**
     * Runs on return from the activation request; if GPS is still off the request is shown again.
     */
    private void onCapturarPosicaoGeografica() {
        if (InfoAparelho.isGPSAtivo(this)) {
            BuscarPosicaoGeografica();
        } else {
            Util.SolicitarAtivacaoGPS(this, getString(R.string.emissao_do_evento));
        }
    }

    /**
     * Picks the best enabled provider for fine accuracy; getBestProvider may return null when none
     * qualifies. After the limit of 5 without a fix, the network provider is tried.
     */
    private void BuscarPosicaoGeografica() {

        //Tenta definir o melhor provider antes de realizar a busca
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        String provider = locationManager.getBestProvider(criteria, true);

        new GpsLocationDownTimer(this)
                .semProgressBar()
                .comProvider(provider)
                .tempoMaximoTentando(5)
                .aposTerCapturadoPosicao(this)
                .seNaoConseguiCapturarDentroDoTempo(tentaCapturarPosicaoPelaRedeMovel)
                .Executar();
    }

    /**
     * Fallback with the network provider and a limit of 40; with a null follow-up no further
     * attempt is made.
     */
    private final Runnable tentaCapturarPosicaoPelaRedeMovel = () -> {
        new GpsLocationDownTimer(this)
                .semProgressBar()
                .comProvider(LocationManager.NETWORK_PROVIDER)
                .tempoMaximoTentando(40)
                .aposTerCapturadoPosicao(this)
                .seNaoConseguiCapturarDentroDoTempo(null)
                .Executar();
    };

    /**
     * Each fix replaces objPosicao with a new object, so salvarEvento uses the latest one;
     * coordinates are stored as decimal strings.
     */
    @Override
    public void onLocationChanged(Location locationCapturado) {

        if (locationCapturado == null)
            return;

        objPosicao = new PosicaoGeografica();
        objPosicao.setLatitude(String.valueOf(locationCapturado.getLatitude()));
        objPosicao.setLongitude(String.valueOf(locationCapturado.getLongitude()));
        objPosicao.setProvider(locationCapturado.getProvider());
        objPosicao.setPrecisaoGPS(locationCapturado.getAccuracy());
    }

    /**
     * Called from onCreate and after each type pick; without a type tag nothing changes. The
     * container is emptied and rebuilt with the fields listed for "actEvento" and the type code.
     * The fields are keyed by "actEvento" plus the event or provisional id, then filled from the
     * stored JSON only for an existing event. Errors go to ExibirRunableException.
     */
    private void carregarCamposAuxiliares() {

        try {

            if (btnTipoEvento.getTag() != null) {

                TipoEvento oTipoEventoSelecionado = (TipoEvento) btnTipoEvento.getTag();

                if (oTipoEventoSelecionado != null) {

                    List<CamposAuxiliares> camposDoTipoEvento = CamposAuxiliares.listarByClasseAndCodTipoEvento("actEvento", oTipoEventoSelecionado.getCodigo());

                    //Limpa e remonta o layout dos campos cada vez que for trocar o tipo de evento
                    fundoAbaItensAdicionais.removeAllViews();
                    String codRegistrocomPrefixo = "actEvento" + (
                            evento != null ? evento.getUniqueId() : uniqueIdAux
                    );

                    fundoAbaItensAdicionais = new CampoAuxiliarBuilder(this, handler)
                            .comCampoAuxiliar(camposDoTipoEvento)
                            .comLinearLayout(fundoAbaItensAdicionais)
                            .comCodRegistro(codRegistrocomPrefixo)
                            .comPodeEditar(true)
                            .setMyStartActivityResult(myStartActivityResult)
                            .setMyRequestPermissionResult(myRequestPermissionResult)
                            .obterLayoutComCampos();

                    //Inicia manipulador dos campos e suas funções
                    manipuladorCamposAdicionais.comJsonDosCampos(evento != null ? evento.getJsonCamposAuxiliares() : null);

                    if (evento != null) {
                        fundoAbaItensAdicionais = manipuladorCamposAdicionais.preencherCamposDoLayout();
                    }
                }

            }

        } catch (Exception e) {
            ExibirRunableException(e);
        }
    }

    /**
     * Throws when a required auxiliary field is empty, stopping salvar before the write.
     */
    public static void validarCamposAuxiliaresObrigatorios() throws Exception {
        manipuladorCamposAdicionais.validarCamposAuxiliares();
    }

    /**
     * JSON of the current auxiliary field values, stored on the event record.
     */
    public static String obterJsonDosCamposAuxiliares() throws Exception {
        return manipuladorCamposAdicionais.obterJsonDeCampos();
    }

}
