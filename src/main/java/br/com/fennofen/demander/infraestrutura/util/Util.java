package br.com.fennofen.demander.infraestrutura.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ClienteFennofen;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.dominio.sqlite.model.ObrigatoriedadeCampo;

import com.google.android.gms.maps.model.LatLng;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * The app's shared helpers: the logged and the selected seller, the company, the parameters every
 * POST carries, text, number, SQL-filter and JSON helpers, and small screen utilities.
 */
public class Util {

    /**
     * The server's reason for forcing the seller to log in again, kept for the logoff message.
     */
    public static String mensagemMotivoLogoff;

    // region Seller and company

    /**
     * The seller who signed in on this device (preference idVendedor), or null before the first
     * sign-in.
     */
    public static Vendedor getVendedorLogado() {
        return VendedorDAO.getInstance().FindOneByColunaValor("idVendedor", Preferences.getPreferenceAsInt(Preferences.Config.idVendedor));
    }

    /**
     * The seller whose data the screens show (preference idVendedorSelecionado): the logged seller,
     * one the manager picked, or "TODOS". Falls back to the logged seller when none is stored.
     */
    public static Vendedor getVendedorSelecionado() {
        Vendedor vendedor = VendedorDAO.getInstance().FindOneByColunaValor("idVendedor", Preferences.getPreferenceAsInt(Preferences.Config.idVendedorSelecionado));
        return vendedor != null ? vendedor : getVendedorLogado();
    }

    public static boolean vendedorSelecionadoDiferenteDeLogado() {
        Vendedor logado = getVendedorLogado();
        Vendedor selecionado = getVendedorSelecionado();
        if (logado == null || selecionado == null) {
            return false;
        }
        return !Objects.equals(logado.getIdVendedor(), selecionado.getIdVendedor());
    }

    /**
     * The seller the lists are filtered by: the selected one, or the logged one while "TODOS" is
     * selected.
     */
    public static Vendedor obterVendedorParaFiltros() {
        Vendedor selecionado = getVendedorSelecionado();
        if (selecionado == null || selecionado.isVendedorTODOS()) {
            return getVendedorLogado();
        }
        return selecionado;
    }

    /**
     * The seller the reports are filtered by: the selected one, or none (the DAOs' null: the sellers
     * the logged one manages) while "TODOS" is selected.
     */
    public static Vendedor obterVendedorParaRelatorios() {
        Vendedor selecionado = getVendedorSelecionado();
        return selecionado == null || selecionado.isVendedorTODOS() ? null : selecionado;
    }

    public static ClienteFennofen getClienteFennofen() {
        return MyApplication.getClienteFennofen();
    }

    /**
     * Logs the seller off when the server asked for it on the last request (preference
     * forcarLoginOnline): shows the server's reason, drops the API tokens and restarts the app at
     * its login screen.
     */
    public static void deslogarUsuarioInativoSePrecisar(Activity activity) {
        if (!Preferences.getPreferenceAsBoolean(Preferences.Config.forcarLoginOnline)) {
            return;
        }
        String motivo = isEmpty(mensagemMotivoLogoff) ? RString.obter(R.string.sessao_encerrada_faca_login_novamente) : mensagemMotivoLogoff;
        new AlertDialog.Builder(activity)
                .setMessage(motivo)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Preferences.removePreference(Preferences.Config.apiToken.toString());
                    Preferences.removePreference(Preferences.Config.mobileApiToken.toString());
                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                    }
                    activity.finish();
                })
                .show();
    }

    // endregion

    // region Requests and device

    /**
     * The fields every POST to the web services starts with: who is asking (company, seller,
     * e-mail) and from which device and app version.
     */
    @SuppressWarnings("unchecked")
    public static <T extends NameValuePair> List<T> getDefaultPostParameters() {
        List<NameValuePair> parametros = new ArrayList<>();
        Vendedor vendedor = getVendedorLogado();
        if (vendedor != null) {
            parametros.add(new BasicNameValuePair("idClienteFennofen", vendedor.getIdClienteFennofen()));
            parametros.add(new BasicNameValuePair("codVendedor", vendedor.getCodigo()));
            parametros.add(new BasicNameValuePair("email", vendedor.getEmail()));
        }
        parametros.add(new BasicNameValuePair("imei", getAndroidID(MyApplication.getContext())));
        parametros.add(new BasicNameValuePair("versao_app", String.valueOf(getVersionCode())));
        parametros.add(new BasicNameValuePair("dispositivo", "android"));
        return (List<T>) parametros;
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean TemConexaoInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo rede = connectivityManager.getActiveNetworkInfo();
        return rede != null && rede.isConnected();
    }

    private static PackageInfo obterPackageInfo() {
        Context context = MyApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int getVersionCode() {
        return (int) PackageInfoCompat.getLongVersionCode(obterPackageInfo());
    }

    public static String getVersionName() {
        return obterPackageInfo().versionName;
    }

    public static String getNomeVersao() {
        return getVersionName();
    }

    public static String obterVersaoOS() {
        return Build.VERSION.RELEASE;
    }

    public static boolean temWhatsappInstalado(Context context) {
        return temAplicativoInstalado(context, "com.whatsapp");
    }

    public static boolean temWhatsappBusinessInstalado(Context context) {
        return temAplicativoInstalado(context, "com.whatsapp.w4b");
    }

    private static boolean temAplicativoInstalado(Context context, String pacote) {
        try {
            context.getPackageManager().getPackageInfo(pacote, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // endregion

    // region Empty checks

    /**
     * Null, or only blanks.
     */
    public static boolean isEmpty(String texto) {
        return texto == null || texto.trim().isEmpty();
    }

    public static boolean isEmpty(Collection<?> colecao) {
        return colecao == null || colecao.isEmpty();
    }

    public static boolean isEmpty(Object[] itens) {
        return itens == null || itens.length == 0;
    }

    public static boolean isEmpty(JSONObject json) {
        return json == null || json.length() == 0;
    }

    /**
     * Only null is empty: a zero is a value (see isEmptyOuZero).
     */
    public static boolean isEmpty(Number numero) {
        return numero == null;
    }

    public static boolean isEmpty(Date data) {
        return data == null;
    }

    public static boolean isNotEmpty(String texto) {
        return !isEmpty(texto);
    }

    public static boolean isNotEmpty(Collection<?> colecao) {
        return !isEmpty(colecao);
    }

    public static boolean isNotEmpty(Object[] itens) {
        return !isEmpty(itens);
    }

    public static boolean isNotEmpty(JSONObject json) {
        return !isEmpty(json);
    }

    public static boolean isNotEmpty(Number numero) {
        return !isEmpty(numero);
    }

    public static boolean isNotEmpty(Date data) {
        return !isEmpty(data);
    }

    /**
     * Empty, or a number equal to zero ("0", "0.0", " 0 "). Other text is not zero.
     */
    public static boolean isEmptyOuZero(String texto) {
        if (isEmpty(texto)) {
            return true;
        }
        try {
            return Double.parseDouble(texto.trim().replace(",", ".")) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isEmptyOuZero(Number numero) {
        return numero == null || numero.doubleValue() == 0;
    }

    public static boolean isEmptyOrZero(String texto) {
        return isEmptyOuZero(texto);
    }

    public static boolean isEmptyOrZero(Number numero) {
        return isEmptyOuZero(numero);
    }

    public static boolean isNotEmptyOrZero(String texto) {
        return !isEmptyOuZero(texto);
    }

    public static boolean isNotEmptyOrZero(Number numero) {
        return !isEmptyOuZero(numero);
    }

    public static boolean isEquals(String texto, String outroTexto) {
        return Objects.equals(texto, outroTexto);
    }

    // endregion

    // region Text and numbers

    public static String gerarUId() {
        return UUID.randomUUID().toString();
    }

    public static String removerCaracteresNaoNumerais(String texto) {
        return texto == null ? "" : texto.replaceAll("\\D", "");
    }

    /**
     * Splits on the separator, which is taken literally (not as a regular expression), and trims
     * each part: "1, 2,3" gives ["1", "2", "3"]. Empty text gives an empty array.
     */
    public static String[] converterStringEmArray(String texto, String separador) {
        if (isEmpty(texto)) {
            return new String[0];
        }
        String[] partes = texto.split(java.util.regex.Pattern.quote(separador));
        for (int i = 0; i < partes.length; i++) {
            partes[i] = partes[i].trim();
        }
        return partes;
    }

    /**
     * A whole quantity is written without decimals (3.0 gives "3"); any other keeps them (2.5
     * gives "2.5").
     */
    public static String converterDoubleExatoParaIntegerEmString(double valor) {
        if (valor == Math.rint(valor) && !Double.isInfinite(valor)) {
            return String.valueOf((long) valor);
        }
        return String.valueOf(valor);
    }

    /**
     * Coordinates may come with a decimal comma ("-23,5505"); they are returned with a point and
     * without surrounding blanks.
     */
    public static String parseLatitudeLongitude(String coordenada) {
        return coordenada == null ? "" : coordenada.trim().replace(",", ".");
    }

    /**
     * Valid when both parse as numbers within range (latitude -90..90, longitude -180..180) and the
     * point is not 0,0.
     */
    public static boolean isLatLngValida(String latitude, String longitude) {
        if (isEmpty(latitude) || isEmpty(longitude)) {
            return false;
        }
        try {
            return isLatLngValida(new LatLng(Double.parseDouble(parseLatitudeLongitude(latitude)), Double.parseDouble(parseLatitudeLongitude(longitude))));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isLatLngValida(LatLng latLng) {
        if (latLng == null) {
            return false;
        }
        if (Math.abs(latLng.latitude) > 90 || Math.abs(latLng.longitude) > 180) {
            return false;
        }
        return latLng.latitude != 0 || latLng.longitude != 0;
    }

    /**
     * CPF (up to 11 digits, "123.456.789-09") or CNPJ ("12.345.678/0001-95") mask, applied as far
     * as the digits go, so it also works while the number is being typed ("1234" gives "123.4").
     * A value with letters is an alphanumeric CNPJ.
     */
    public static String obterMascaraCpfCnpj(String documento) {
        if (documento == null) {
            return "";
        }
        if (documento.matches(".*[a-zA-Z].*")) {
            return formatarCnpjAlfanumerico(documento);
        }
        String digitos = removerCaracteresNaoNumerais(documento);
        if (digitos.length() <= 11) {
            return aplicarMascara(digitos, "###.###.###-##");
        }
        return aplicarMascara(digitos, "##.###.###/####-##");
    }

    /**
     * The CNPJ mask over letters and digits (letters upper-cased, at most 14 characters):
     * "12abc34501de35" gives "12.ABC.345/01DE-35".
     */
    public static String formatarCnpjAlfanumerico(String cnpj) {
        return aplicarMascara(ValidadorCnpjAlfanumerico.limpar(cnpj), "##.###.###/####-##");
    }

    private static String aplicarMascara(String caracteres, String mascara) {
        StringBuilder resultado = new StringBuilder();
        int indice = 0;
        for (int i = 0; i < mascara.length() && indice < caracteres.length(); i++) {
            char simbolo = mascara.charAt(i);
            if (simbolo == '#') {
                resultado.append(caracteres.charAt(indice++));
            } else {
                resultado.append(simbolo);
            }
        }
        return resultado.toString();
    }

    // endregion

    // region SQL filters

    /**
     * The LIKE that matches the typed filter: at the start of the field when the preference
     * BuscaInicioDescricao is on (" LIKE 'abc%' "), anywhere otherwise (" LIKE '%abc%' "). Single
     * quotes are doubled.
     */
    public static String ajustarFiltroBuscaInicioDesc(String filtro) {
        String valor = filtro == null ? "" : filtro.replace("'", "''");
        if (Preferences.getPreferenceAsBoolean(Preferences.Config.BuscaInicioDescricao)) {
            return " LIKE '" + valor + "%' ";
        }
        return " LIKE '%" + valor + "%' ";
    }

    /**
     * Lets the words of a filter match with anything between them, in order: "cafe 500" becomes
     * "cafe%500".
     */
    public static String FiltroMagico(String filtro) {
        if (filtro == null) {
            return "";
        }
        return filtro.trim().replaceAll("\\s+", "%");
    }

    /**
     * Condition matching the digits of the filter against the column with its mask removed. A
     * filter without digits gives a condition that is always false.
     */
    public static String FiltroCpfCnpjSemMascara(String coluna, String filtro) {
        String digitos = removerCaracteresNaoNumerais(filtro);
        if (digitos.isEmpty()) {
            return " 1 = 0 ";
        }
        return String.format(" REPLACE(REPLACE(REPLACE(%s, '.', ''), '-', ''), '/', '') LIKE '%%%s%%' ", coluna, digitos);
    }

    /**
     * Quoted, comma-separated values for an IN clause ("'a','b'"), as ListUtils does; an empty
     * list gives a single space.
     */
    public static String obterListaValoresParaSql(List<?> valores) {
        List<String> textos = new ArrayList<>();
        for (Object valor : valores) {
            textos.add(valor == null ? null : String.valueOf(valor));
        }
        return ListUtils.converterListStringParaStringSql(textos);
    }

    /**
     * Unquoted numbers for an IN clause ("1,2,3").
     */
    public static String obterListaValoresParaSqlInteger(List<Integer> valores) {
        StringBuilder sb = new StringBuilder();
        for (Integer valor : valores) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(valor);
        }
        return sb.toString();
    }

    /**
     * A comma-separated list of codes ("1,2, 3") as quoted SQL values ("'1','2','3'"), or empty
     * text for no codes.
     */
    public static String ConcatenadorTexto(String codigos) {
        if (isEmpty(codigos)) {
            return "";
        }
        List<String> lista = new ArrayList<>();
        for (String codigo : converterStringEmArray(codigos, ",")) {
            if (!codigo.isEmpty()) {
                lista.add(codigo);
            }
        }
        return lista.isEmpty() ? "" : ListUtils.converterListStringParaStringSql(lista);
    }

    // endregion

    // region JSON and files

    public static boolean jsonTagIsJSONObject(JSONObject json, String tag) {
        return json.opt(tag) instanceof JSONObject;
    }

    public static boolean jsonTagIsJSONArray(JSONObject json, String tag) {
        return json.opt(tag) instanceof JSONArray;
    }

    public static boolean isStringAnJSONArray(String texto) {
        try {
            new JSONArray(texto);
            return true;
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

    /**
     * The last line of a text file that is not empty, without its line break; "" for an empty
     * file, null when it can't be read. Only the end of the file is read.
     */
    public static String ObterUltimaLinhaDoArquivo(String caminho) {
        try (RandomAccessFile arquivo = new RandomAccessFile(new File(caminho), "r")) {
            long posicao = arquivo.length() - 1;
            // Trailing line breaks are skipped.
            while (posicao >= 0) {
                arquivo.seek(posicao);
                int b = arquivo.read();
                if (b != '\n' && b != '\r') {
                    break;
                }
                posicao--;
            }
            long fim = posicao;
            while (posicao >= 0) {
                arquivo.seek(posicao);
                int b = arquivo.read();
                if (b == '\n' || b == '\r') {
                    break;
                }
                posicao--;
            }
            byte[] linha = new byte[(int) (fim - posicao)];
            arquivo.seek(posicao + 1);
            arquivo.readFully(linha);
            return new String(linha, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    // endregion

    // region Screens

    /**
     * Fills the screen's header: the title and, on the second line, the selected seller.
     */
    public static void InflarCabecalho(Activity activity, String titulo) {
        View cabecalho = activity.findViewById(R.id.cabecalho);
        if (cabecalho == null) {
            cabecalho = activity.findViewById(R.id.cabecalhoDuplo);
        }
        if (cabecalho == null) {
            cabecalho = activity.getWindow().getDecorView();
        }
        activity.setTitle(titulo);
        preencherCabecalho(cabecalho, titulo, true);
    }

    /**
     * Fills the header inside the given view with the title only.
     */
    public static void InflarCabecalhoSemInfoVendedor(Activity activity, View view, String titulo) {
        preencherCabecalho(view, titulo, false);
    }

    private static void preencherCabecalho(View cabecalho, String titulo, boolean comInfoVendedor) {
        TextView tvTitulo = cabecalho.findViewById(R.id.tvTitulo);
        if (tvTitulo != null) {
            tvTitulo.setText(titulo);
        }
        TextView tvVendedor = cabecalho.findViewById(R.id.tvVendedor);
        if (tvVendedor != null) {
            Vendedor vendedor = comInfoVendedor ? getVendedorSelecionado() : null;
            if (vendedor != null) {
                tvVendedor.setText(vendedor.getCodigoENome());
                tvVendedor.setVisibility(View.VISIBLE);
            } else {
                tvVendedor.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The company logo downloaded at sync, or the app's own logo.
     */
    public static Drawable obterLogotipoDoCabecalho(Context context) {
        File logo = DirectoryUtils.getArquivoLogoTelaInicial();
        if (logo.exists()) {
            Drawable drawable = Drawable.createFromPath(logo.getAbsolutePath());
            if (drawable != null) {
                return drawable;
            }
        }
        return ContextCompat.getDrawable(context, R.drawable.logo);
    }

    /**
     * Shows the company's promotional banner, when one was downloaded at sync.
     */
    public static void ExibirBannerPromocional(Activity activity) {
        File banner = DirectoryUtils.getArquivoBannerPromocional();
        if (activity == null || activity.isFinishing() || !banner.exists()) {
            return;
        }
        Drawable imagem = Drawable.createFromPath(banner.getAbsolutePath());
        if (imagem == null) {
            return;
        }
        ImageView imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        imageView.setImageDrawable(imagem);
        new AlertDialog.Builder(activity)
                .setView(imageView)
                .setPositiveButton(R.string.fechar, null)
                .show();
    }

    /**
     * Asks the user to turn location on; the settings screen returns with RequestCode.ATIVAR_GPS.
     */
    public static void SolicitarAtivacaoGPS(Activity activity, String nomeTela) {
        new AlertDialog.Builder(activity)
                .setTitle(nomeTela)
                .setMessage(R.string.ative_o_gps_para_continuar)
                .setCancelable(false)
                .setPositiveButton(R.string.abrir_configuracoes, (dialog, which) ->
                        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), RequestCode.ATIVAR_GPS))
                .setNegativeButton(R.string.fechar, null)
                .show();
    }

    public static void ShowDialog(Activity activity, DialogInterface.OnClickListener aoConfirmar, String textoConfirmar,
                                  DialogInterface.OnClickListener aoRecusar, String textoRecusar, String titulo, String mensagem) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setPositiveButton(textoConfirmar, aoConfirmar)
                .setNegativeButton(textoRecusar, aoRecusar)
                .show();
    }

    public static void exibirProgressDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Dismisses the dialog unless its screen is already gone.
     */
    public static void fecharProgressDialog(Context context, Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        dialog.dismiss();
    }

    /**
     * Shows the value as money, red below zero, green above, black at zero.
     */
    public static void SetarVermelhoVerdePretoEmValores(View raiz, TextView textView, double valor) {
        textView.setText(Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(valor));
        if (valor < 0) {
            textView.setTextColor(getColorWrapper(raiz.getContext(), R.color.vermelho));
        } else if (valor > 0) {
            textView.setTextColor(getColorWrapper(raiz.getContext(), R.color.verde));
        } else {
            textView.setTextColor(Color.BLACK);
        }
    }

    public static int getColorWrapper(Context context, int idCor) {
        return ContextCompat.getColor(context, idCor);
    }

    /**
     * Shows or hides a field and its label by the field's requirement type (ObrigatoriedadeCampo):
     * OBRIGATORIO and NAO_OBRIGATORIO show both, NAO_UTILIZADO hides both, NAO_EDITAVEL shows them
     * disabled.
     */
    public static void setVisibilidade(View campo, int tipoObrigatoriedade, TextView label) {
        int visibilidade = tipoObrigatoriedade == ObrigatoriedadeCampo.NAO_UTILIZADO ? View.GONE : View.VISIBLE;
        campo.setVisibility(visibilidade);
        campo.setEnabled(tipoObrigatoriedade != ObrigatoriedadeCampo.NAO_UTILIZADO && tipoObrigatoriedade != ObrigatoriedadeCampo.NAO_EDITAVEL);
        if (label != null) {
            label.setVisibility(visibilidade);
        }
    }

    /**
     * Puts the code and the description a picker screen returned ("codigo", "descricao") on the
     * two buttons.
     */
    public static void PreencheCodigoDescricao(TextView campoCodigo, TextView campoDescricao, Intent dados) {
        campoCodigo.setText(dados.getStringExtra("codigo"));
        campoDescricao.setText(dados.getStringExtra("descricao"));
    }

    public static void copiarParaClipboard(Context context, String texto) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(texto, texto));
    }

    public static boolean isTelaGrandeNaHorizontal(Activity activity) {
        Configuration configuracao = activity.getResources().getConfiguration();
        int tamanho = configuracao.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return tamanho >= Configuration.SCREENLAYOUT_SIZE_LARGE && configuracao.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // endregion
}
