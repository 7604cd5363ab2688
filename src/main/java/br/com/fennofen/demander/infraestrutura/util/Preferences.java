/*
 * Stores and reads string values in one private SharedPreferences file, looked up again through
 * MyBaseApplication's context on every call. The int and boolean helpers convert to and from text,
 * so every entry is stored as a string. Config constants become keys through toString, so a Config
 * constant and the plain String with the same name address the same entry. SavePreference writes
 * with commit, while the two removal paths write with apply.
 */
package br.com.fennofen.demander.infraestrutura.util;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.fennofen.framework.base.MyBaseApplication;

public class Preferences {
    /**
     * File name passed to every getSharedPreferences call here; changing it leaves all values
     * saved under the old name unreachable.
     */
    private static final String NAME = "preferences";

    public static String getPreference(Config config) {
        return getPreference(config.toString());
    }

    /**
     * A missing key yields the empty string.
     */
    public static String getPreference(String key) {
        return getPreference(key, "");
    }

    public static String getPreference(Config config, String defaultValue) {
        return getPreference(config.toString(), defaultValue);
    }

    /**
     * Every read ends here; this class caches nothing and fetches the SharedPreferences instance
     * on each call.
     */
    public static String getPreference(String key, String defaultValue) {
        SharedPreferences preferences = MyBaseApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    public static void SavePreference(Config config, String value) {
        SavePreference(config.toString(), value);
    }

    /**
     * Every write ends here; commit writes synchronously and returns a success flag, which is
     * ignored.
     */
    public static void SavePreference(String key, String value) {
        SharedPreferences preferences = MyBaseApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Clears every key in the file, not only those named by Config; apply queues the disk write
     * without waiting for it.
     */
    public static void removerPreference() {
        SharedPreferences preferences = MyBaseApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        preferences.edit().clear().apply();
    }

    /**
     * A missing key reads as "-1" and parses to -1; a stored text that is not an integer, such as
     * "abc" or "", makes Integer.parseInt throw NumberFormatException.
     */
    public static int getPreferenceAsInt(Config key) {
        return Integer.parseInt(getPreference(key, "-1"));
    }

    /**
     * -1 serves as the absent marker, so a stored -1 is also replaced: saving -1 and then reading
     * with default 5 returns 5.
     */
    public static int getPreferenceAsInt(Config key, int defaultValue) {
        int preference = getPreferenceAsInt(key);
        return preference == -1 ? defaultValue : preference;
    }

    /**
     * Stores the decimal text, e.g. 42 is saved as "42", which getPreferenceAsInt parses back.
     */
    public static void SavePreference(Config key, int value) {
        SavePreference(key, value + "");
    }

    /**
     * Only the exact text "true" reads as true; "TRUE" or "1" read as false.
     */
    public static boolean getPreferenceAsBoolean(Config key) {
        return getPreference(key, "false").equals("true");
    }

    /**
     * The default is used only when the key is missing; a null defaultValue throws
     * NullPointerException from toString.
     */
    public static boolean getPreferenceAsBoolean(Config key, Boolean defaultValue) {
        return getPreference(key, defaultValue.toString()).equals("true");
    }

    public static void SavePreference(Config key, boolean value) {
        SavePreference(key, value ? "true" : "false");
    }

    /**
     * Removes a single key and writes it with apply.
     */
    public static void removePreference(String key) {
        SharedPreferences settings = MyBaseApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Same effect as removerPreference: clears the whole file.
     */
    public static void limparPreferences() {
        Preferences.removerPreference();
    }

    /**
     * Constant names are the stored keys, so renaming a constant loses the values saved under the
     * old name; LembrarSenha and lembrarSenha differ only in case and are separate keys.
     */
    public enum Config {
        atualizarConfigTelaPedidoRapido,
        indexTabelaBancoSelecionada,
        indexLimiteBancoSelecionado,
        exibirMensagemAlertaVersaoAndroid,
        DataHoraInicialSincronizacaoComWS,
        DataHoraFinalSincronizacaoComWS,
        IdentificadorDaAplicacao,
        VersaoSistema,
        idVendedor,
        idVendedorSelecionado,
        BuscaInicioDescricao,
        LembrarSenha,
        IdClienteFennofen,
        CodCidadeDefault,
        BairroDefault,
        CodCidadeRotaDefault,
        BairroRotaDefault,
        CodFilialDefault,
        JaExecutouSincronizacao,
        CodRotaDefault,
        CodClienteNegativadoDefault,
        CodListaPrecoDefault,
        CodGrupoProdutoDefault,
        CodTipoPedidoTelaProdutos,
        codClienteDefault,
        cpfCNPJClient,
        HoraUltimaSincronizacao,
        JaSincronizou,
        sincronizacaoInicialSucesso,
        JaEnviouFormularioCadastro,
        JaAtualizouUniqueIDPedido,
        DataHoraUltimaSincronizacao,
        ExibirClientesInativos,
        ExibirClientesAtivos,
        ExibirFiltroBairro,
        isVisivelFiltroBairroNaRota,
        isVisivelFiltroCidadeNaRota,
        ExibirSomenteProdutosJaComprados,
        ExibirSomenteProdutosJaAdicionados,
        ExibirSomenteProdutosComPromocao,
        ExibirSomenteProdutosComPromocaoTelaProdutos,
        FiltroVisivelListagemProdutos,
        PrefRelatorioTipoConsulta,
        PrefRelatorioTipoFiltro,
        ExibirSomenteProdutosComLotesVencendo,
        ExibirSomenteProdutosEmLancamento,
        DescFiltroProdutos,
        ExibirTodosClientesRota,
        JaAtualizouCodClienteNosTitulos,
        JaAddCamposSaldoFlex,
        OrdenacaoHistoricoCompra,
        TipoListaProduto,
        FiltroClientesNovos,
        ExibeFoto,
        OcultarContagem,
        OcultarHistorico,
        ExibirValorComissaoPedido,
        JaAtualizouReferenciaFotos,
        JaAjustouEventos,
        ExibirReferencia,
        FiltrarPorSelecionado,
        SenhaVendedorAlterada,
        TesteCamposAuxiliares,
        DataUltimaVerificacaoArquivosAntigos,
        DataUltimaVerificacaoAniversarios,
        ExibirDataDeEntregaNoPedido,
        ExibirCPFCNPJdoCliente,
        PrefRelatorioInfoListar,
        jaMigrouTabelaTributacaoParaRealm,
        jaMigrouTabelaEventoParaRealm,
        jaMigrouTabelaTipoEventoParaRealm,
        jaMigrouTabelaProdutoBloqueioVendedorFilial,
        jaMigrouTabelaTitulosFinanceirosParaRealm,
        jaFezPerguntaAvaliacaoDemander,
        jaLimpouTabelaTitulos,
        dataUltimoDownloadFoto,
        ExibirOcultarFilialUnidade,
        exibirOcultarOrdemCompra,
        descFiltroPeriodoTimeline,
        descFiltroPeriodoVisitaSemVenda,
        descFiltroOrdenacaoCampoTimeline,
        dataUltimaVerificacaoDialogEventos,
        sincronizouSenhaMestre,
        sincronizouSenhaMestrePrceiro,
        forcarLoginOnline,
        lembrarSenha,
        filialUnidadeLembrada,
        senhaCriptoParaLoginPosLimparBase,
        senhaDigitadaParaFlutter,
        mobileApiToken,
        apiToken,
        historicoMensalAno,
        historicoMensalMes,
        fonteAumentadaNoPedido,
        naoExibeNovidadeTelaConfigPedidoRapido,
        importouGrupoProduto,
        ExibirSomenteProdutosComEstoque,
        jaExcluiuDescontoValorPedidoSemId,
        exibirMensagemTabelaTributacaoMudou,
        tipoNavegacaoGrupoProduto,
        removerClienteComPedido,
        exibirFiltroBairroOportunidades,
        exibirEnderecoNasOportunidades,
        ordenacaoTipoListagemGrudoProduto,
        jaExibiuAvisoAtualizacaoLogo,
        jaTrocouParaNovoLogo,
        precisaAssistirVideoNovaMarca,
        voltouUsarLogoPadrao,
        installReferrer,
        jaExibiuTutorialIA,
        modoOrdenacaoItensPedido,
        comportamentoAplicativoAndroid,
        migrouPorContaPropria,
        deveExibirAvisoSincronizacaoAoVoltarParaAndroid,
        deveExibirAvisoSincronizacaoAoRetornarAoFlutter,
        deveExibirTelaBemVindoFlutter,
        migracaoInicialFlutterPendente,
        jaExibiuDialogMigracaoFlutterNoLogin,
        validarVendedorSelecionadoPendente
    }
}
