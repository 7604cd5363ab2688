/*
 * Builds the default list of settings for the quick-order screen, and offers static readers that
 * turn a loaded settings list back into typed values for that screen. executar fills the inherited
 * lista in groups: a title row, then the setting rows, with addSeparador between groups, and
 * finally hands the rows to salvarOnUpdate. Each setting row carries a key in
 * descricaoConfiguracao and a default in valorConfigurado, and choice rows carry their options in
 * adicional joined by semicolons. The static getters look up those same keys and fall back to
 * built-in defaults when an entry is missing or unreadable, so the keys written and read here must
 * stay identical.
 */
package br.com.fennofen.demander.negocio.configuracao_tela;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.dominio.realm.model.ConfiguracaoTela;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.estoque.enums.ComportamentoEstoque;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTelaPedidoRapido extends ConfigTelaCustom {

    @Override
    public void executar() {
        try {

            // The rebuild runs only while this preference flag is true; true is passed as the
            // default, so a device that never stored the flag builds the defaults.
            boolean inserir = Preferences.getPreferenceAsBoolean(Preferences.Config.atualizarConfigTelaPedidoRapido, true);
            if (inserir) {

                // Groups are appended to lista in call order, so moving a call moves its rows
                // within what salvarOnUpdate receives.
                addConfigModoListagem();
                addSeparador();

                adicionarConfigPaginacaoProdutos();
                addSeparador();

                addConfigOrdenacaoItensPedido();
                addSeparador();

                addConfigExibirOcultarCampos();
                addSeparador();

                adicionarConfigHistoricoCompras();
                addSeparador();

                addConfigExibirOcultarLegenda();
                addSeparador();

                addConfigTipoFiltroSql();
                addSeparador();

                addConfigTamFonte();
                addSeparador();

                addConfigGerarAdicional();
                addSeparador();

                // Runs after every group is added, so it sees the complete list built above.
                salvarOnUpdate();

                // When the number of rows built equals the count qtdeConfigsNaTabela reports for
                // this screen, the flag is switched off so later calls skip the rebuild, and lista
                // is cleared; otherwise the flag stays true and the next executar builds again.
                if (lista.size() == ConfiguracaoTela.qtdeConfigsNaTabela(tela)) {

                    Preferences.SavePreference(Preferences.Config.atualizarConfigTelaPedidoRapido, false);
                    lista.clear();
                }
            }
        } catch (Exception ex) {
            // Any failure, including a JSONException from the sales-history group, is logged with
            // the quick-order message and shown in an alert instead of propagating to the caller.
            MyException.capturarException(ex, context.getString(R.string.aconteceu_erro_ao_criar_a_lista_de_configura_es_de_tela_do_pedido_r_pido));
            MetodosBaseActivity.ExibeExceptionAlert(context, ex);
        }
    }

    /**
     * Title row plus a radio row keyed CONFIG_TIPO_ROW_LISTAGEM with default "1";
     * obterTipoRowModoVisualizacao, isModoListagem and isModoVisualizacaoSimplificado read it back
     * as an int.
     */
    private void addConfigModoListagem(){
        ConfiguracaoTela c1 = new ConfiguracaoTela();
        c1.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_TITULO);
        c1.setDescricaoExibicao( context.getString(R.string.modo_de_visualiza_o) );
        c1.setAdicional(context.getString(R.string.escolha_o_modo_de_visualiza_o_da_listagem_de_produtos));
        lista.add(c1);

        ConfiguracaoTela c2 = new ConfiguracaoTela();
        c2.setDescricaoConfiguracao("CONFIG_TIPO_ROW_LISTAGEM");
        c2.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_RADIO_BUTTON);
        c2.setValorConfigurado("1");
        c2.setAdicional( context.getString(R.string.opcoes_padrao_simplificado_catalogo));
        lista.add(c2);
    }

    /**
     * Fixed-options row: adicional "20;50;100" lists the page sizes offered, and the default "100"
     * is one of them, matching the fallback in obterPaginacaoProdutos.
     */
    private void adicionarConfigPaginacaoProdutos(){

        ConfiguracaoTela c1 = new ConfiguracaoTela();
        c1.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_TITULO);
        c1.setDescricaoExibicao(context.getString(R.string.paginacao_dos_produtos));
        c1.setAdicional(context.getString(R.string.escolha_a_quantidade_de_produtos_por_pagina));
        lista.add(c1);

        ConfiguracaoTela c2 = new ConfiguracaoTela();
        c2.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_LISTA_OPCOES_FIXA);
        c2.setDescricaoConfiguracao("CONFIG_PAGINACAO_PRODUTOS");
        c2.setValorConfigurado("100");
        c2.setAdicional("20;50;100");
        lista.add(c2);
    }

    /**
     * Two radio groups, each with its own title: the field used to sort order items (default "2"
     * among four options) and the direction (default "1" among ascending and descending).
     */
    private void addConfigOrdenacaoItensPedido(){

        ConfiguracaoTela c1 = new ConfiguracaoTela();
        c1.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_TITULO);
        c1.setDescricaoExibicao( context.getString(R.string.ordenar_por) );
        c1.setAdicional(context.getString(R.string.ordenacao_itens_pedido_subtitulo));
        lista.add(c1);

        ConfiguracaoTela c2 = new ConfiguracaoTela();
        c2.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_RADIO_BUTTON);
        c2.setDescricaoConfiguracao("CONFIG_ORDENACAO_ITENS_PEDIDO_CAMPO");
        c2.setValorConfigurado("2");
        c2.setAdicional(
                context.getString(R.string.ordenacao_campo_produto_codigo)+";"+
                context.getString(R.string.ordenacao_campo_produto_descricao)+";"+
                context.getString(R.string.ordenacao_campo_grupo_codigo)+";"+
                context.getString(R.string.ordenacao_campo_grupo_descricao));
        lista.add(c2);

        ConfiguracaoTela c3 = new ConfiguracaoTela();
        c3.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_TITULO);
        c3.setDescricaoExibicao( context.getString(R.string.modo_de_ordenacao) );
        lista.add(c3);

        ConfiguracaoTela c4 = new ConfiguracaoTela();
        c4.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_RADIO_BUTTON);
        c4.setDescricaoConfiguracao("CONFIG_ORDENACAO_ITENS_PEDIDO_MODO");
        c4.setValorConfigurado("1");
        c4.setAdicional(context.getString(R.string.modo_ordenacao_crescente)+";"+
                context.getString(R.string.modo_ordenacao_decrescente));
        lista.add(c4);
    }

    /**
     * One checkbox row per listing field, with "1" meaning shown and "0" hidden, which is exactly
     * what isTrue tests; only the reference field starts hidden, and the photo checkbox takes its
     * default from a preference.
     */
    private void addConfigExibirOcultarCampos(){

        ConfiguracaoTela c1 = new ConfiguracaoTela();
        c1.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_TITULO);
        c1.setDescricaoExibicao( context.getString(R.string.informacoes_exibir_na_listagem));
        c1.setAdicional( context.getString(R.string.marque_todos_os_itens_que_deseja_ver_na_listagem));
        lista.add(c1);

        ConfiguracaoTela c;

        c = new ConfiguracaoTela();
        c.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_CHECKBOX);
        c.setDescricaoConfiguracao("CONFIG_EXIBIR_CODIGO_DO_PRODUTO");
        c.setDescricaoExibicao( context.getString(R.string.codigo_do_produto));
        c.setValorConfigurado("1");
        lista.add(c);

        c = new ConfiguracaoTela();
        c.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_CHECKBOX);
        c.setDescricaoConfiguracao("CONFIG_EXIBIR_CAMPO_LIVRE_1");
        c.setDescricaoExibicao( context.getString(R.string.campo_livre_1));
        c.setValorConfigurado("1");
        lista.add(c);

        c = new ConfiguracaoTela();
        c.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_CHECKBOX);
        c.setDescricaoConfiguracao("CONFIG_EXIBIR_CAMPO_LIVRE_2");
        c.setDescricaoExibicao( context.getString(R.string.campo_livre_2));
        c.setValorConfigurado("1");
        lista.add(c);

        c = new ConfiguracaoTela();
        c.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_CHECKBOX);
        c.setDescricaoConfiguracao("CONFIG_EXIBIR_MARCA");
        c.setDescricaoExibicao( context.getString(R.string.marca));
        c.setValorConfigurado("1");
        lista.add(c);

        c = new ConfiguracaoTela();
        c.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_CHECKBOX);
        c.setDescricaoConfiguracao("CONFIG_EXIBIR_QTDE_ESTOQUE");
        c.setDescricaoExibicao( context.getString(R.string.quantidade_em_estoque));
        c.setValorConfigurado("1");
        lista.add(c);

        c = new ConfiguracaoTela();
        c.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_CHECKBOX);
        c.setDescricaoConfiguracao("CONFIG_EXIBIR_FOTO_PRODUTO");
        c.setDescricaoExibicao( context.getString(R.string.foto_do_produto));
        // Seeds the photo checkbox from the existing ExibeFoto preference rather than a fixed
        // default, so a device with photos off keeps them off: false gives "0".
        boolean exibirFoto = Preferences.getPreferenceAsBoolean(Preferences.Config.ExibeFoto, true);
        c.setValorConfigurado(exibirFoto ? "1" : "0");
        lista.add(c);

        c = new ConfiguracaoTela();
        c.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_CHECKBOX);
        c.setDescricaoConfiguracao("CONFIG_EXIBIR_CONTAGEM_ESTOQUE");
        c.setDescricaoExibicao( context.getString(R.string.contagem_de_estoque));
        c.setValorConfigurado("1");
        lista.add(c);

        c = new ConfiguracaoTela();
        c.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_CHECKBOX);
        c.setDescricaoConfiguracao("CONFIG_EXIBIR_MARGRM_CONTRIBUICAO");
        c.setDescricaoExibicao( context.getString(R.string.margem_de_contribuicao));
        c.setValorConfigurado("1");
        lista.add(c);

        c = new ConfiguracaoTela();
        c.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_CHECKBOX);
        c.setDescricaoConfiguracao("CONFIG_EXIBIR_REDESPACHO");
        c.setDescricaoExibicao( context.getString(R.string.valor_do_redespacho));
        c.setValorConfigurado("1");
        lista.add(c);

        c = new ConfiguracaoTela();
        c.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_CHECKBOX);
        c.setDescricaoConfiguracao("CONFIG_EXIBIR_BOTAO_POLITICA_PRECO");
        c.setDescricaoExibicao( context.getString(R.string.botao_descontos_e_acrescimos));
        c.setValorConfigurado("1");
        lista.add(c);

        c = new ConfiguracaoTela();
        c.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_CHECKBOX);
        c.setDescricaoConfiguracao("CONFIG_EXIBIR_PRECOS_PRODUTO");
        c.setDescricaoExibicao( context.getString(R.string.precos_do_produto));
        c.setValorConfigurado("1");
        lista.add(c);

        c = new ConfiguracaoTela();
        c.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_CHECKBOX);
        c.setDescricaoConfiguracao("CONFIG_EXIBIR_REFERENCIA_PRODUTO");
        c.setDescricaoExibicao( context.getString(R.string.referencia));
        c.setValorConfigurado("0");
        lista.add(c);
    }

    /**
     * Stores a small JSON object as the value, holding fatorTamanhoFonte 2 and qtdeLinhas 4; the
     * history getters parse it back, giving a font factor of 1.0 and four lines. A JSONException
     * from put propagates to the catch in executar.
     */
    private void adicionarConfigHistoricoCompras() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("fatorTamanhoFonte", 2);
        json.put("qtdeLinhas", 4);

        ConfiguracaoTela c1 = new ConfiguracaoTela();
        c1.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_CONFIG_HISTORICO_VENDAS);
        c1.setDescricaoConfiguracao("CONFIG_TAMANHO_HISTORICO_VENDAS");
        c1.setValorConfigurado(json.toString());
        lista.add(c1);
    }

    /**
     * The checkbox feeds exibirLegenda; the CONFIG_LEGENDA_PRODUTOS row is added with only a key
     * and a row type, and no value.
     */
    private void addConfigExibirOcultarLegenda(){

        ConfiguracaoTela c1 = new ConfiguracaoTela();
        c1.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_TITULO);
        c1.setDescricaoExibicao( context.getString(R.string.exibir_legendas_na_listagem));
        c1.setAdicional( context.getString(R.string.marque_se_deseja_mostrar_as_legendas_nos_produtos));
        lista.add(c1);

        ConfiguracaoTela c2 = new ConfiguracaoTela();
        c2.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_CHECKBOX);
        c2.setDescricaoConfiguracao("CONFIG_EXIBIR_LEGENDA");
        c2.setDescricaoExibicao( context.getString(R.string.exibir_legendas));
        c2.setValorConfigurado("1");
        lista.add(c2);

        ConfiguracaoTela c3 = new ConfiguracaoTela();
        c3.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_LAYOUT_PREDEFINIDO);
        c3.setDescricaoConfiguracao("CONFIG_LEGENDA_PRODUTOS");
        lista.add(c3);
    }

    /**
     * Radio row keyed CONFIG_ORDENACAO_DA_LISTAGEM, read back as an int by
     * obterFiltroEOrdenacaoListagem, which falls back to "1".
     */
    private void addConfigTipoFiltroSql(){

        ConfiguracaoTela c1 = new ConfiguracaoTela();
        c1.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_TITULO);
        c1.setDescricaoExibicao( context.getString(R.string.filtros_para_a_listagem));
        c1.setAdicional(context.getString(R.string.escolha_como_deseja_filtrar_na_busca_dos_produtos));
        lista.add(c1);


        ConfiguracaoTela c2 = new ConfiguracaoTela();
        c2.setDescricaoConfiguracao("CONFIG_ORDENACAO_DA_LISTAGEM");
        c2.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_RADIO_BUTTON);

        String filtro = Preferences.getPreference(Preferences.Config.DescFiltroProdutos);
        c2.setValorConfigurado(filtro);

        c2.setValorConfigurado("1");
        c2.setAdicional(context.getString(R.string.opcao_padr_o_refer_ncia_c_digo_descri_o_filtro_por_refer_ncia_filtro_por_c_digo_do_produto));

        lista.add(c2);
    }

    /**
     * The font-size row stores a level that obterFatorMultiplicadorFonte maps through
     * obterFatorFonte; the default "2" gives a factor of 1.0.
     */
    private void addConfigTamFonte(){

        ConfiguracaoTela c1 = new ConfiguracaoTela();
        c1.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_TITULO);
        c1.setDescricaoExibicao( context.getString(R.string.tamanho_da_fonte));
        lista.add(c1);


        ConfiguracaoTela c2 = new ConfiguracaoTela();
        c2.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_TAMANHO_FONTE);
        c2.setDescricaoConfiguracao("CONFIG_TAMANHO_FONTE");
        c2.setValorConfigurado("2");
        lista.add(c2);
    }

    /**
     * Support section: a title and an action-button row keyed CONFIG_GERAR_BACKUP_DB with no
     * stored value; its label comes from RString.obter instead of context.
     */
    private void addConfigGerarAdicional(){

        ConfiguracaoTela c1 = new ConfiguracaoTela();
        c1.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_TITULO);
        c1.setDescricaoExibicao( context.getString(R.string.op_es_para_suporte));
        c1.setAdicional( context.getString(R.string.caso_seja_nescess_rio_crie_e_envie_um_backup_do_pedido_em_edi_o));
        lista.add(c1);


        ConfiguracaoTela c2 = new ConfiguracaoTela();
        c2.setTipoRowListagem(ConfiguracaoTela.TIPO_ROW_BOTAO_ACAO);
        c2.setDescricaoConfiguracao("CONFIG_GERAR_BACKUP_DB");
        c2.setDescricaoExibicao(RString.obter(R.string.enviar_backup_por_email));
        lista.add(c2);
    }

    /**
     * Returns the CONFIG_TIPO_ROW_LISTAGEM value as an int, or 1 when the list is null or lacks
     * the entry; a non-numeric stored value throws NumberFormatException to the caller.
     */
    public static int obterTipoRowModoVisualizacao(List<ConfiguracaoTela> lista){
        String tipo = obter(lista, "CONFIG_TIPO_ROW_LISTAGEM", "1");
        return Integer.parseInt(tipo);
    }

    /**
     * Unlike the other getters, this reads the persisted entry for the quick-order activity
     * directly instead of taking a list; a missing entry, a non-numeric value or any lookup
     * failure gives 100, the same as the seeded default.
     */
    public static int obterPaginacaoProdutos(){
        try {
            ConfiguracaoTela c = ConfiguracaoTela.obterConfiguracoesDaTela("br.com.fennofen.demander.aplicacao.activities.actPedidoRapido", "CONFIG_PAGINACAO_PRODUTOS");
            return (c == null) ? 100 : Integer.parseInt(c.getValorConfigurado());
        } catch (Exception e) {
            return 100;
        }
    }

    public static int obterFiltroEOrdenacaoListagem(List<ConfiguracaoTela> lista){
        String tipo = obter(lista, "CONFIG_ORDENACAO_DA_LISTAGEM", "1");
        return Integer.parseInt(tipo);
    }

    /**
     * Shared lookup for the list-based getters: a null list or an empty key returns padrao without
     * searching, a missing entry also yields padrao, and a found entry's value is returned as
     * stored.
     */
    private static String obter(List<ConfiguracaoTela> l, String nome, String padrao) {

        if (l == null || Util.isEmpty(nome)) {
            return padrao;
        }

        ConfiguracaoTela c = ConfiguracaoTela.obterPrimeiro(l, nome);
        return (c == null) ? padrao : c.getValorConfigurado();
    }

    /**
     * Parses the history JSON and shows the history when qtdeLinhas is above 0, so 0 hides it. A
     * missing entry makes obter return "", which fails to parse; that case and a missing key both
     * land in the catch and return true.
     */
    public static boolean exibirHistoricoDeVendas(List<ConfiguracaoTela> lista){
        try {
            String tipo = obter(lista, "CONFIG_TAMANHO_HISTORICO_VENDAS", "");
            JSONObject json = new JSONObject(tipo);
            int qtdeLinhas = json.getInt("qtdeLinhas");
            return qtdeLinhas > 0;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Same parse as exibirHistoricoDeVendas: with the seeded value it returns 4, while a missing
     * or unparsable entry returns 2.
     */
    public static int qtdeLinhasHistoricoDeVendas(List<ConfiguracaoTela> lista){
        try {
            String tipo = obter(lista, "CONFIG_TAMANHO_HISTORICO_VENDAS", "");
            JSONObject json = new JSONObject(tipo);
            return json.getInt("qtdeLinhas");
        } catch (Exception e) {
            return 2;
        }
    }

    public static boolean exibirBotaoDescontosAcrescimos(List<ConfiguracaoTela> lista){
        return isTrue(lista, "CONFIG_EXIBIR_BOTAO_POLITICA_PRECO");
    }

    public static boolean exibirEdtRedespacho(List<ConfiguracaoTela> lista){
        return isTrue(lista, "CONFIG_EXIBIR_REDESPACHO");
    }

    public static boolean exibirLegenda(List<ConfiguracaoTela> lista){
        return isTrue(lista, "CONFIG_EXIBIR_LEGENDA");
    }

    public static boolean exibirMarca(List<ConfiguracaoTela> lista){
        return isTrue(lista, "CONFIG_EXIBIR_MARCA");
    }

    public static boolean exibirCampoLivre1(List<ConfiguracaoTela> lista){
        return isTrue(lista, "CONFIG_EXIBIR_CAMPO_LIVRE_1");
    }

    public static boolean exibirCampoLivre2(List<ConfiguracaoTela> lista){
        return isTrue(lista, "CONFIG_EXIBIR_CAMPO_LIVRE_2");
    }

    public static boolean exibirCodigoDoProduto(List<ConfiguracaoTela> lista){
        return isTrue(lista, "CONFIG_EXIBIR_CODIGO_DO_PRODUTO");
    }

    /**
     * Stock quantity is shown only when its checkbox is "1" and ComportamentoEstoque.controla()
     * also returns true; if either is false, it stays hidden.
     */
    public static boolean exibirEstoqueDoProduto(List<ConfiguracaoTela> lista){
        return isTrue(lista, "CONFIG_EXIBIR_QTDE_ESTOQUE") && ComportamentoEstoque.controla();
    }

    public static boolean exibirFotoDoProduto(List<ConfiguracaoTela> lista){
        return isTrue(lista, "CONFIG_EXIBIR_FOTO_PRODUTO");
    }

    public static boolean exibirPrecosProduto(List<ConfiguracaoTela> lista){
        return isTrue(lista, "CONFIG_EXIBIR_PRECOS_PRODUTO");
    }

    public static boolean exibirReferenciaProduto(List<ConfiguracaoTela> lista){
        return isTrue(lista, "CONFIG_EXIBIR_REFERENCIA_PRODUTO");
    }

    public static boolean exibirContagemDeEstoque(List<ConfiguracaoTela> lista){
        return isTrue(lista, "CONFIG_EXIBIR_CONTAGEM_ESTOQUE");
    }

    public static boolean exibirMargenDeContribuicao(List<ConfiguracaoTela> lista){
        return isTrue(lista, "CONFIG_EXIBIR_MARGRM_CONTRIBUICAO");
    }

    /**
     * Only the exact string "1" counts as on; "0", any other text, or a missing entry gives false.
     */
    private static boolean isTrue(List<ConfiguracaoTela> lista, String nome){
        ConfiguracaoTela c = ConfiguracaoTela.obterPrimeiro(lista, nome);
        return (c != null) && (c.getValorConfigurado().equals("1"));
    }

    /**
     * Every mode except MODO_VISUALIZACAO_CATALOGO counts as list mode, and a missing entry also
     * gives true.
     */
    public static boolean isModoListagem(List<ConfiguracaoTela> lista){
        ConfiguracaoTela c = ConfiguracaoTela.obterPrimeiro(lista, "CONFIG_TIPO_ROW_LISTAGEM");
        if (c != null) {
            return Integer.parseInt(c.getValorConfigurado()) != ConfiguracaoTela.MODO_VISUALIZACAO_CATALOGO;
        }
        else {
            return true;
        }
    }

    /**
     * True only when the stored mode equals MODO_VISUALIZACAO_SIMPLIFICADA; a missing entry gives
     * false.
     */
    public static boolean isModoVisualizacaoSimplificado(List<ConfiguracaoTela> lista){
        ConfiguracaoTela c = ConfiguracaoTela.obterPrimeiro(lista, "CONFIG_TIPO_ROW_LISTAGEM");
        if (c != null) {
            return Integer.parseInt(c.getValorConfigurado()) == ConfiguracaoTela.MODO_VISUALIZACAO_SIMPLIFICADA;
        }
        else {
            return false;
        }
    }

    /**
     * A missing entry uses level 2, so no entry gives 1.0 and a stored "3" gives 1.5.
     */
    public static double obterFatorMultiplicadorFonte(List<ConfiguracaoTela> lista){
        ConfiguracaoTela c = ConfiguracaoTela.obterPrimeiro(lista, "CONFIG_TAMANHO_FONTE");
        int fator = (c != null) ? Integer.parseInt(c.getValorConfigurado()) : 2;
        return obterFatorFonte(fator);
    }

    /**
     * Reads fatorTamanhoFonte from the history JSON and maps it with obterFatorFonte, so 0 gives
     * 0.75. A missing entry (c is null), invalid JSON or an absent key all end in the catch and
     * give 1.
     */
    public static double obterFatorMultiplicadorFonteHisotrico(List<ConfiguracaoTela> lista){
        ConfiguracaoTela c = ConfiguracaoTela.obterPrimeiro(lista, "CONFIG_TAMANHO_HISTORICO_VENDAS");
        double fator = 1;
        try {
            JSONObject json = new JSONObject(c.getValorConfigurado());
            int fatorLocal = json.getInt("fatorTamanhoFonte");
            double fatorCalculado = obterFatorFonte(fatorLocal);
            fator = fatorCalculado;
        } catch (Exception e) {
            fator = 1;
        }
        return fator;
    }

    /**
     * Maps levels 0 to 4 onto 0.75, 0.9, 1, 1.5 and 2; any other level, negatives included, maps
     * to 1, so out-of-range values leave the font unscaled.
     */
    private static double obterFatorFonte(int fator){
        switch (fator){
            case 0: return 0.75;
            case 1: return 0.9;
            case 2: return 1;
            case 3: return 1.5;
            case 4: return 2;
            default:return 1;
        }
    }
}
