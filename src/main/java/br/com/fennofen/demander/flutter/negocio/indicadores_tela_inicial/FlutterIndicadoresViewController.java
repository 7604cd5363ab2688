/*
 * Shows a Flutter indicators module on the home screen: it decides whether the module may appear,
 * builds the JSON handed to Flutter, and answers calls coming back from it. recarregarViewFlutter
 * checks the enable condition, then either calls construirFlutterView when no engine exists yet or
 * re-invokes iniciarModuloIndicadores on the existing channel with freshly built parameters.
 * Flutter reports back the chosen indicator index, which is kept and sent as indexInicial on the
 * next build, and a renewed mobile API token, which is saved on the logged seller. A one-shot
 * refresh flag rides on the next parameter build and is then cleared.
 */
package br.com.fennofen.demander.flutter.negocio.indicadores_tela_inicial;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.flutter.base.CustomFlutterViewController;
import br.com.fennofen.demander.flutter.negocio.app_demander.WhiteLabelFlutter;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.Util;

import io.flutter.embedding.android.ExclusiveAppComponent;
import io.flutter.embedding.android.FlutterView;

import java.io.File;

import org.json.JSONObject;

public class FlutterIndicadoresViewController extends CustomFlutterViewController {
    /**
     * Set to true the first time condicaoParaHabilitar passes and never reset in this class, so
     * teardown is only attempted for a view that was enabled at some point.
     */
    private boolean estavaHabilitado = false;
    /**
     * One-shot flag: set by forcarAtualizacaoNaProximaRecarga, sent once as
     * forcarAtualizacaoIndicadores, then reset in parametrosConversacao.
     */
    private boolean forcarAtualizacaoIndicadores = false;
    /**
     * Last index reported by Flutter through the "indexIndicador" call; starts at 0 and is sent
     * back as indexInicial.
     */
    private int indexIndicador;

    /**
     * Setters return this for chaining; activity must be set before inicializarFlutterView, which
     * looks up views through it.
     */
    public FlutterIndicadoresViewController setActivity(ComponentActivity activity) {
        this.activity = activity;
        return this;
    }

    public FlutterIndicadoresViewController setExclusiveAppComponent(ExclusiveAppComponent<Activity> activityExclusiveAppComponent) {
        this.activityExclusiveAppComponent = activityExclusiveAppComponent;
        return this;
    }

    @Override
    public boolean condicaoParaHabilitar() {
        if (!Preferences.getPreferenceAsBoolean(Preferences.Config.JaSincronizou)) {
            return false;
        }

        Vendedor vendedor = Util.getVendedorLogado();
        if (!vendedor.exibirIndicadoresTelaInicial()) {
            return false;
        }

        estavaHabilitado = true;
        return true;
    }

    public void executarSeNaoEstiverMaisHabilitado() {
        // Destroys the view only if it was enabled before and the condition now fails, for example
        // after the seller's indicator setting is turned off.
        if(estavaHabilitado && !condicaoParaHabilitar()) {
            destruirViewFlutter();
        }
    }

    public void forcarAtualizacaoNaProximaRecarga() {
        forcarAtualizacaoIndicadores = true;
    }

    @Override
    public String parametrosConversacao() {
        try {
            Vendedor vendedorLogado = Util.getVendedorLogado();
            Vendedor vendedorSelecionado = Util.getVendedorSelecionado();
            File arquivoLogo = DirectoryUtils.getArquivoLogoTelaInicial();
            // Empty path when the logo file does not exist.
            String pathLogotipo = "";
            if (arquivoLogo.exists()) {
                pathLogotipo = arquivoLogo.getAbsolutePath();
            }

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("idUsuario", vendedorLogado.getIdUsuario());
            jsonObject.put("codVendedor", vendedorLogado.getCodigo());
            jsonObject.put("emailVendedor", vendedorLogado.getEmail());
            jsonObject.put("senhaVendedor", vendedorLogado.getSenha());
            jsonObject.put("apiToken", Preferences.getPreference(Preferences.Config.apiToken));
            jsonObject.put("mobileApiToken", vendedorLogado.getMobileApiToken());
            jsonObject.put("idClienteFennofen", vendedorLogado.getIdClienteFennofen());
            jsonObject.put("codVendedorSelecionado", vendedorSelecionado.getCodigo());

            jsonObject.put("hostSistema", "https://android.app-host.example/");

            jsonObject.put("pathLogotipo", pathLogotipo);

            jsonObject.put("indexInicial", indexIndicador);

            jsonObject.put("isModoDepuracao", false);

            jsonObject.put("hostUrlAutenticaUsuario", "https://android.app-host.example/");
            jsonObject.put("pathUrlAutenticaUsuario", "ws/mobile/autenticar");

            jsonObject.put("hostUrlIndicadores", "https://android.app-host.example/");
            jsonObject.put("pathUrlIndicadoresInicial", "/ws/mobile/indicadores-tela-inicial");
            jsonObject.put("methodChannelName", "demander");

            jsonObject.put("empresaWhiteLabel", WhiteLabelFlutter.obterCodigoEmpresa());

            jsonObject.put("forcarAtualizacaoIndicadores", forcarAtualizacaoIndicadores);

            // Reset only after every put succeeded; if building fails, the flag stays set and the
            // next build sends it again.
            forcarAtualizacaoIndicadores = false;

            return jsonObject.toString();
        } catch (Exception e) {
            MyException.capturarException(e);
        }

        // Fallback after the failure is reported: Flutter receives an empty object.
        return "{}";
    }

    @Override
    public void recarregarViewFlutter() {
        // When disabled this just returns; teardown is left to executarSeNaoEstiverMaisHabilitado.
        if (!condicaoParaHabilitar()) {
            return;
        }

        // The first load builds the view; later loads reuse the engine and resend parameters, so a
        // forced refresh or a new index reaches the running module.
        if (flutterViewEngine == null) {
            construirFlutterView();
        } else {
            flutterChannel.invokeMethod(obterFlutterMethodName(), parametrosConversacao());
        }

    }

    @Override
    public void conversacaoAndroidFlutter() {
        flutterChannel.setMethodCallHandler(
            (call, result) -> {
                switch (call.method) {
                    case "indexIndicador":
                         // The cast assumes Flutter sends an integer; the value is used on the
                         // next parametrosConversacao.
                         indexIndicador = (int) call.arguments;
                         result.success(true);
                        break;
                    case "mobileApiToken":
                        Vendedor vendedorLogado = Util.getVendedorLogado();
                        // The token is persisted so that later parameter builds send the renewed
                        // value as mobileApiToken.
                        vendedorLogado.setMobileApiToken((String) call.arguments);
                        VendedorDAO.getInstance().salvar(vendedorLogado);
                        result.success(true);
                        break;
                    default:
                        result.notImplemented();
                        break;
                }
            }
        );
    }

    @Override
    public String obterFlutterMethodName() {
        return "iniciarModuloIndicadores";
    }

    @Override
    public void inicializarFlutterView() {
        // Inflates the Flutter layout into the container, then finds mFlutterView through the
        // activity, so the container must be in the current activity layout.
        LinearLayout linearIndicadoresFlutter = activity.findViewById(R.id.linearParaFlutterViewIndicadores);
        activity.getLayoutInflater().inflate(R.layout.indicadores_flutter_view, linearIndicadoresFlutter, true);
        flutterView = activity.findViewById(R.id.mFlutterView);
        flutterView.setVisibility(View.VISIBLE);
    }
}
