/*
 * Keeps client-level settings as key/value rows in a Realm database and resolves each one against
 * a built-in default. Each row holds a generated uid primary key, a numeric id from the import
 * feed, a key string and a value string. criarByTokenizer builds rows from tokenized import lines,
 * and colunaDeleteUpdate/valorDeleteUpdate tell the importer to match existing rows by the numeric
 * id. The public static ConfigChaveValorDefault constants pair each known key with a fallback
 * value. The obter* methods look up a key, fall back to that default when there is no row or the
 * value is empty, and convert the text to String, boolean, int or double, using either a Realm
 * they open and close themselves or one supplied by the caller.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.realm.CustomRealmQuerys;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.ConfigChaveValorDefault;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.br_com_fennofen_demander_dominio_realm_model_ConfigChaveValorClienteRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.StringTokenizer;

/**
 * Implements iImportacaoRealm so the importer can create instances from tokens and find rows to
 * delete or update. It also implements the generated proxy interface so Realm can route field
 * access through the realmGet$/realmSet$ methods at the end of the class.
 */
public class ConfigChaveValorCliente extends RealmObject implements iImportacaoRealm<ConfigChaveValorCliente>,
        br_com_fennofen_demander_dominio_realm_model_ConfigChaveValorClienteRealmProxyInterface {

    /**
     * Generated per import in criarByTokenizer, so it differs each time the same row arrives;
     * import updates and deletes match on idConfigChaveValorClienteFennofen instead.
     */
    @PrimaryKey
    private String uid;

    /**
     * Identifier assigned by the import source. colunaDeleteUpdate names this column, so the
     * importer matches on it and not on uid.
     */
    private int idConfigChaveValorClienteFennofen;
    /**
     * The obter* lookups query this column by the literal name "chaveConfigChaveClienteFennofen",
     * so renaming the field also requires changing that string in both lookup methods.
     */
    private String chaveConfigChaveClienteFennofen;
    /**
     * Raw text of the setting. An empty value counts as unset and the lookups return the default
     * instead, and conversion to boolean, int or double happens only when the value is read.
     */
    private String valorConfiguradoConfigClienteFennofen;

    /**
     * Each constant pairs the exact key text stored in chaveConfigChaveClienteFennofen with the
     * string returned when no row has a non-empty value. Defaults are strings even for flags and
     * numbers, so each constant must be read through the accessor that matches its text.
     */
    @Ignore
    public static final ConfigChaveValorDefault utilizarRedespacho = new ConfigChaveValorDefault("utilizarRedespacho", "0");
    public static final ConfigChaveValorDefault toleranciaAlertaPrecoForaDaMediaHistoricoCompraCliente = new ConfigChaveValorDefault("toleranciaAlertaPrecoForaDaMediaHistoricoCompraCliente", "0");
    public static final ConfigChaveValorDefault toleranciaAlertaQtdeForaDaMediaHistoricoCompraCliente = new ConfigChaveValorDefault("toleranciaAlertaQtdeForaDaMediaHistoricoCompraCliente", "0");
    public static final ConfigChaveValorDefault permiteRateioDescontoManualNasPoliticasPreco = new ConfigChaveValorDefault("permiteRateioDescontoManualNasPoliticasPreco", "0");
    public static final ConfigChaveValorDefault comportamentoCondicoesPagamentoLiberadas = new ConfigChaveValorDefault("comportamentoCondicoesPagamentoLiberadas", "0");
    public static final ConfigChaveValorDefault alertarProdutosForaDoHistoricoDoCliente = new ConfigChaveValorDefault("alertarProdutosForaDoHistoricoDoCliente", "0");
    public static final ConfigChaveValorDefault habilitarValidacaoCotaCarregamento = new ConfigChaveValorDefault("habilitarValidacaoCotaCarregamento", "0");
    public static final ConfigChaveValorDefault exibirFotoProdutoGradeMatriz = new ConfigChaveValorDefault("exibirFotoProdutoGradeMatriz", "0");
    /**
     * Default "Sim", which obterBooleanDaChave reads as true, the same as "1".
     */
    public static final ConfigChaveValorDefault impedirNovoCadastroDeClienteExistente = new ConfigChaveValorDefault("impedirNovoCadastroDeClienteExistente", "Sim");
    public static final ConfigChaveValorDefault tempoDeEsperaEntreImpressaoBoletos = new ConfigChaveValorDefault("tempoDeEsperaEntreImpressaoBoletos", "0");
    public static final ConfigChaveValorDefault modoOrdenacaoItensPedido = new ConfigChaveValorDefault("modoOrdenacaoItensPedido", "dataInsercao");
    public static final ConfigChaveValorDefault prepostoVisualizaPedidosDoVendedorPai = new ConfigChaveValorDefault("prepostoVisualizaPedidosDoVendedorPai", "0");
    public static final ConfigChaveValorDefault ocultarLabelPercentualDescontoItem = new ConfigChaveValorDefault("ocultarLabelPercentualDescontoItem", "0");
    public static final ConfigChaveValorDefault permiteEditarPedidosComOrigemNoErp = new ConfigChaveValorDefault("permiteEditarPedidosComOrigemNoErp", "0");
    public static final ConfigChaveValorDefault podeUtilizarCreditoFlexDoPedidoNoPedido = new ConfigChaveValorDefault("podeUtilizarCreditoFlexDoPedidoNoPedido", "1");
    /**
     * Empty default: obterValorDaChave returns "" when unset, and obterIntDaChave would turn it
     * into 0.
     */
    public static final ConfigChaveValorDefault rankingExcessaoPoliticaPreco = new ConfigChaveValorDefault("rankingExcessaoPoliticaPreco", "");
    public static final ConfigChaveValorDefault modoResolucaoPoliticaPreco = new ConfigChaveValorDefault("modoResolucaoPoliticaPreco", "0");
    public static final ConfigChaveValorDefault considerarClienteFilialVendedor = new ConfigChaveValorDefault("considerarClienteFilialVendedor", "0");
    public static final ConfigChaveValorDefault tipoCalculoDescontoFormaCondicao = new ConfigChaveValorDefault("tipoCalculoDescontoFormaCondicao", "0");
    public static final ConfigChaveValorDefault PERMITE_ACRESCIMO_RESUMO_EPEDIDO = new ConfigChaveValorDefault("permiteAcrescimoResumoPedido", "0");
    public static final ConfigChaveValorDefault COMPORTAMENTO_GRADE_PRODUTOS = new ConfigChaveValorDefault("comportamentoGradeProdutos", "0");
    public static final ConfigChaveValorDefault PERC_CUSTO_VARIAVEL_MARGEM_CONTRIB = new ConfigChaveValorDefault("percCustoVariavelMargemContribuicao", "0");
    public static final ConfigChaveValorDefault EXIBIR_INDICADORES = new ConfigChaveValorDefault("habilitarIndicadoresMobile", "0");
    public static final ConfigChaveValorDefault MOSTRAR_OBS_INT_CLIENTE_EMISSAO_PEDIDO = new ConfigChaveValorDefault("mostrarObservacaoIntegracaoClienteNoPedido","0");
    public static final ConfigChaveValorDefault EXIBIR_INDICADORES_TELA_INICIAL = new ConfigChaveValorDefault("exibirIndicadoresTelaInicialMobile", "0");
    public static final ConfigChaveValorDefault EXIBIR_DASHBOARD = new ConfigChaveValorDefault("habilitarDashboardMobile", "0");
    public static final ConfigChaveValorDefault HABILITAR_MODULO_OPORTUNIDADES = new ConfigChaveValorDefault("habilitarModuloOportunidades", "0");
    public static final ConfigChaveValorDefault BASE_CALCULO_COMISSAO = new ConfigChaveValorDefault("baseCalculoComissao", "0");
    public static final ConfigChaveValorDefault OCULTAR_PRODUTOS_SEM_ESTOQUE = new ConfigChaveValorDefault("ocultarProdutosSemEstoque","0");
    public static final ConfigChaveValorDefault OCULTAR_PRODUTOS_CONFIGURADOS = new ConfigChaveValorDefault("ocultarProdutosConfigurados", "0");
    public static final ConfigChaveValorDefault HABILITAR_CONFIGURADOR_PRODUTO = new ConfigChaveValorDefault("habilitarConfiguradorProduto","0");
    public static final ConfigChaveValorDefault EXIBIR_ESTOQUE_DE_TODAS_FILIAIS_AITVAS_NO_POP_UP_ESTOQUE = new ConfigChaveValorDefault("exibirEstoqueDeTodasFiliaisAtivasNoPopupEstoque","0");
    public static final ConfigChaveValorDefault PERMITIR_COBRANCA_PARCIAL = new ConfigChaveValorDefault("permitirCobrancaParcial", "1");
    public static final ConfigChaveValorDefault VALIDA_COORDENADAS_DO_ENDERECO_NO_PEDIDO = new ConfigChaveValorDefault("validaCoordenadasDoEnderecoNoPedido","0");
    public static final ConfigChaveValorDefault MODALIDADE_REGISTRO_COBRANCA = new ConfigChaveValorDefault("modalidadeRegistroCobranca", "0");
    public static final ConfigChaveValorDefault TIPO_IMPRESSAO_PORTATIL = new ConfigChaveValorDefault("tipoImpressaoPortatil", "0");
    public static final ConfigChaveValorDefault HABILITADO_MODULO_REGISTRO_DE_COBRANCA = new ConfigChaveValorDefault("habilitarRegistroCobranca", "0");
    public static final ConfigChaveValorDefault PERMITIDO_ALTERAR_RECEBIMENTO_FINANCEIRO_APOS_IMPRESSO = new ConfigChaveValorDefault("permiteAlterarRecebimentoFinanceiroAposImpresso", "0");
    public static final ConfigChaveValorDefault HABILITADO_PRECO_POR_QUANTIDADE = new ConfigChaveValorDefault("habilitarPrecoPorQuantidade", "0");
    public static final ConfigChaveValorDefault HABILITAR_CONSULTA_DOCUMENTO_CLIENTE = new ConfigChaveValorDefault("HabilitarConsultaDocumentoCliente", "1");
    public static final ConfigChaveValorDefault COMPORTAMENTO_CONSULTA_DOCUMENTO_CLIENTE = new ConfigChaveValorDefault("comportamentoConsultaDocumentoCliente", "0");
    public static final ConfigChaveValorDefault HABILITAR_ESTOQUE_CALCULADO_FILIAL_UNIDADE = new ConfigChaveValorDefault("habilitarEstoqueCalculadoFilialUnidade", "1");
    public static final ConfigChaveValorDefault OCULTAR_PRODUTOS_SEM_SALDO_NO_ESTOQUE_PRONTA_ENTREGA = new ConfigChaveValorDefault("ocultarProdutosSemSaldoNaProntaEntrega","0");
    public static final ConfigChaveValorDefault BLOQUEAR_PEDIDO_CLIENTE_SEM_ROTA = new ConfigChaveValorDefault("bloquearPedidoClienteSemRota", "0");
    public static final ConfigChaveValorDefault IMPEDIR_CLIENTES_EM_MAIS_DE_UMA_ROTA = new ConfigChaveValorDefault("impedirClientesEmMaisDeUmaRota", "0");
    public static final ConfigChaveValorDefault COMPORTAMENTO_SUGESTAO_ENDERECO_ENTREGA = new ConfigChaveValorDefault("comportamentoSugestaoEndereco", "0");
    public static final ConfigChaveValorDefault BLOQUEAR_IMPRESSAO_TERMICA_PEDIDO_SEM_SINCRONIZAR = new ConfigChaveValorDefault("bloquearImpressaoTermicaPedidoNaoSincronizado", "0");
    public static final ConfigChaveValorDefault EXIBIR_SOMENTE_ESTOQUE_COM_BASE_NOS_DADOS_DO_PEDIDO = new ConfigChaveValorDefault("exibirSomenteEstoqueComBaseNoDadosDoPedido", "0");
    public static final ConfigChaveValorDefault NUM_VIAS_IMPRESSAO_DOC_AUX_NFE_AMBULANTE = new ConfigChaveValorDefault("numViasDocAuxiliarNFeAmbulante", "1");
    public static final ConfigChaveValorDefault NUM_VIAS_IMPRESSAO_BOLETO_NFE_AMBULANTE = new ConfigChaveValorDefault("numViasBoletoNFeAmbulante", "1");
    public static final ConfigChaveValorDefault COMPORTAMENTO_TELA_DASHBOARD_ANDROID = new ConfigChaveValorDefault("comportamentoTelaDashboardAndroid", "1");
    public static final ConfigChaveValorDefault COMPORTAMENTO_TELA_LISTAGEM_PRODUTOS_ANDROID = new ConfigChaveValorDefault("comportamentoTelaListagemProdutosAndroid", "1");
    public static final ConfigChaveValorDefault COMPORTAMENTO_VALOR_ATINGIDO_META = new ConfigChaveValorDefault("comportamentoValorAtingidoMeta", "1");
    public static final ConfigChaveValorDefault NUM_VIAS_NFE_NFE_AMBULANTE = new ConfigChaveValorDefault("numViasNFeNFeAmbulante", "1");
    public static final ConfigChaveValorDefault HABILITAR_DESCONTO_SOBRE_DESCONTO = new ConfigChaveValorDefault("habilitarDescontoSobreDesconto", "0");
    public static final ConfigChaveValorDefault INTERVALO_MAXIMO_EM_MINUTOS_SEM_SICRONIZAR = new ConfigChaveValorDefault("intervaloMaximoEmMinutosSemSincronizar", "21600");
    public static final ConfigChaveValorDefault CONF_PERMITE_ALTERAR_DADOS_DO_PEDIDO = new ConfigChaveValorDefault("permiteAlterarDadoDoPedido", "0");
    public static final ConfigChaveValorDefault VALIDAR_ACRESCIMO_MAXIMO_POR_PRODUTO = new ConfigChaveValorDefault("validarAcrescimoMaximoPorProduto", "0");

    public static final ConfigChaveValorDefault CONF_OCULTAR_COND_PAG_CLIENTE_SE_RESTRITA_POR_TIPO_PEDIDO = new ConfigChaveValorDefault("ocultarCondPagClienteSeRestrita", "0");
    public static final ConfigChaveValorDefault CONF_PERMITE_IMPRIMIR_NFE = new ConfigChaveValorDefault("permiteImprimirNfe", "Sim");
    public static final ConfigChaveValorDefault CONF_TEXTO_LABEL_CAMPO_SEGMENTO = new ConfigChaveValorDefault("textoLabelCampoSegmento", "Segmento");
    public static final ConfigChaveValorDefault CONF_PERMITE_VINCULAR_PEDIDO_RELACIONADO_SINCRONIZADO = new ConfigChaveValorDefault("permiteVincularPedidoRelacionadoSincronizado", "0");
    public static final ConfigChaveValorDefault HABILITAR_BLOQUEIO_HIERARQUIA_PEDIDO_PRINCIPAL_E_RELACIONADO = new ConfigChaveValorDefault("habilitarBloqueioHierarquiaPedidoPrincipalERelacionado", "0");
    public static final ConfigChaveValorDefault CONF_COMPORTAMENTO_POLITICA_DE_PRECO = new ConfigChaveValorDefault("comportamentoModuloPoliticasDePreco", "0");
    public static final ConfigChaveValorDefault CONF_COMPORTAMENTO_POPUP_DESC_ACRES = new ConfigChaveValorDefault("comportamentoTelaDescontosAcrescimos", "0");
    public static final ConfigChaveValorDefault CONF_COMPORTAMENTO_LEITURA_CODIGO_BARRAS = new ConfigChaveValorDefault("comportamentoLeituraCodigoBarras", "0");
    public static final ConfigChaveValorDefault CONF_TEXTO_EMITENTE_IMPRESSAO_PEDIDO = new ConfigChaveValorDefault("textoEmitenteParaImpressaoPedido", "");
    public static final ConfigChaveValorDefault CONF_TEXTO_DESTINATARIO_IMPRESSAO_PEDIDO = new ConfigChaveValorDefault("textoDestinatarioParaImpressaoPedido", "");
    public static final ConfigChaveValorDefault CONF_TEXTO_DADOS_PEDIDO_IMPRESSAO_PEDIDO = new ConfigChaveValorDefault("textoDadosPedidoParaImpressaoPedido", "");
    public static final ConfigChaveValorDefault CONF_QTDE_LINHAS_HISTORICO_COMPRAS = new ConfigChaveValorDefault("quantidadeLinhasHistoricoCompras", "1");
    public static final ConfigChaveValorDefault CONF_TIPO_CALCULO_SALDO_FLEX = new ConfigChaveValorDefault("tipoCalculoSaldoFlex", "0");
    public static final ConfigChaveValorDefault CONF_BLOQUEAR_PEDIDO_IMPRESSOS = new ConfigChaveValorDefault("bloquearPedidosImpressos", "0");
    public static final ConfigChaveValorDefault CONF_FILTRAR_PRODUTOS_SEGMENTO = new ConfigChaveValorDefault("filtrarProdutosSegmento", "1");
    public static final ConfigChaveValorDefault CONF_ESPERAR_LISTAGEM_PARA_CARREGAR = new ConfigChaveValorDefault("esperarCarregarTelaParaSair", "0");
    public static final ConfigChaveValorDefault CONF_NOME_TAXA_ADICIONAL = new ConfigChaveValorDefault("nomeTaxaAdicionalImpostos", "Taxa adicional");
    /**
     * The key actually read is naoPermitePrecoZeradoItemPedido with default "0", so the value must
     * be interpreted according to that key.
     */
    public static final ConfigChaveValorDefault CONF_PERMITE_VENDER_VALOR_ZERADO = new ConfigChaveValorDefault("naoPermitePrecoZeradoItemPedido", "0");
    public static final ConfigChaveValorDefault CONF_CHECKIN_CHECKOUT_SOMENTE_CAD_EVENTO = new ConfigChaveValorDefault("checkinCheckoutSomenteCadastrarEvento", "0");
    /**
     * Shares its key and default with CONF_EXIBIR_BC_PEDIDO_PRINCIPAL, so both constants resolve
     * to the same stored value.
     */
    public static final ConfigChaveValorDefault CONF_DESCONTAR_BC_PEDIDO_PRINCIPAL = new ConfigChaveValorDefault("pedidosRelacionadosDescontarBCComissaoPedidoPrincipal", "0");
    public static final ConfigChaveValorDefault CONF_POSSIBILITAR_EDICAO_PEDIDO_SINCRONIZADO = new ConfigChaveValorDefault("possibilitarEdicaoPedidosAposSincronizacao", "0");
    public static final ConfigChaveValorDefault CONF_EXIBIR_META_CLIENTE_EMISSAO_PEDIDO = new ConfigChaveValorDefault("exibirMetaClienteEmissaoPedido", "0");
    public static final ConfigChaveValorDefault CONF_ATIVAR_LOG_SALVAR_PEDIDOS = new ConfigChaveValorDefault("ativarLogSalvarPedidos", "0");
    public static final ConfigChaveValorDefault CONF_NOME_CLIENTE_IMPRESSO_NO_PEDIDO = new ConfigChaveValorDefault("nomeClienteImprimirPedido", "Ambos");
    public static final ConfigChaveValorDefault CONF_ADICIONAR_ACRES_DESC_CONDICAO_PAGAMENTO = new ConfigChaveValorDefault("adicionarAcrescDescCondicaoPDF", "0");
    public static final ConfigChaveValorDefault CONF_TIPO_CONTROLE_ESTOQUE = new ConfigChaveValorDefault("tipoControleEstoque","0");
    public static final ConfigChaveValorDefault CONF_EXIBIR_BC_PEDIDO_PRINCIPAL = new ConfigChaveValorDefault("pedidosRelacionadosDescontarBCComissaoPedidoPrincipal", "0");
    /**
     * Default "0.0" suits obterDoubleDaChave. Read through obterIntDaChave, parseInt would reject
     * it and yield 0.
     */
    public static final ConfigChaveValorDefault CONF_TOLERANCIA_DESCONTO_MAXIMO_CLIENTE = new ConfigChaveValorDefault("toleranciaDescontoMaximoDoCliente", "0.0");
    public static final ConfigChaveValorDefault CONF_COMPORTAMENTO_VALOR_UNITARIO_VENDA  = new ConfigChaveValorDefault("comportamentoValorUnitarioAposAplicadoJurosCondFormaPag","0");
    public static final ConfigChaveValorDefault CONF_COMPORTAMENTO_VALOR_UNITARIO_FINAL = new ConfigChaveValorDefault("comportamentoValorUnitarioFinal","0");
    public static final ConfigChaveValorDefault CONF_COMPORTAMENTO_ATUALIZACAO_PRECO_TABELA_DO_PRODUTO  = new ConfigChaveValorDefault("comportamentoAtualizacaoPrecoTabelaEdicaoPedido", "1");
    public static final ConfigChaveValorDefault CONF_CALCULAR_PESOS_PEDIDO = new ConfigChaveValorDefault("calcularPesosPedido", "0");
    public static final ConfigChaveValorDefault CONF_CALCULAR_CUBAGEM_PEDIDO = new ConfigChaveValorDefault("calcularCubagemPedido", "0");
    public static final ConfigChaveValorDefault CONF_COMPORTAMENTO_DUPLICAR_PEDIDO = new ConfigChaveValorDefault("comportamentoDuplicarPedido", "0");
    public static final ConfigChaveValorDefault CONF_PERMITE_DESCONTO_PRODUTO_COM_PRECO_TRAVADO = new ConfigChaveValorDefault("permitirDescontoProdutosPrecoTravado", "0");
    public static final ConfigChaveValorDefault CONF_UTILIZA_DADOS_FILIAL_CABECALHO = new ConfigChaveValorDefault("utilizaDadosFilialCabecalho", "0");
    public static final ConfigChaveValorDefault CONF_RETIRAR_DISTINCT_VIEW_PRODUTO_LISTA = new ConfigChaveValorDefault("retirarDistinctDaViewProdutoLista", "0");
    /**
     * Non-numeric default "codigo", meant to be read as text through obterValorDaChave.
     */
    public static final ConfigChaveValorDefault CONF_CAMPO_DO_PRODUTO_PARA_IMPRESSAO_PEDIDO = new ConfigChaveValorDefault("campoDoProdutoParaImpressaoPedido", "codigo");
    public static final ConfigChaveValorDefault considerarFreteBaseCalculoImposto = new ConfigChaveValorDefault("considerarFreteBaseCalculoImposto", "0");
    public static final ConfigChaveValorDefault CONF_ATIVAR_CADASTRO_FOTOS_PRODUTO = new ConfigChaveValorDefault("ativarCadastroFotosProduto", "0");
    public static final ConfigChaveValorDefault CONF_IMPRIMIR_LOGOTIPO_NO_PEDIDO = new ConfigChaveValorDefault("imprimirLogotipoNoPedido", "0");
    public static final ConfigChaveValorDefault CONF_IMPRIMIR_ASSINATURA_NO_PEDIDO = new ConfigChaveValorDefault("imprimirAssinaturaNoPedido", "0");
    public static final ConfigChaveValorDefault CONF_OCULTA_MENU_REENVIAR_PEDIDO = new ConfigChaveValorDefault("ocultarMenuReenviarPedido", "0");
    public static final ConfigChaveValorDefault CONF_SUGERIR_FRETE = new ConfigChaveValorDefault("sugerirFrete", "0");

    /**
     * Mobile menu button toggles read as booleans. With no stored row, the "1" defaults give true
     * and the "0" defaults give false.
     */
    public static final ConfigChaveValorDefault CONF_BOTAO_RELATORIO = new ConfigChaveValorDefault("relatorioMobile", "1");
    public static final ConfigChaveValorDefault CONF_BOTAO_SAIR = new ConfigChaveValorDefault("sairMobile", "1");
    public static final ConfigChaveValorDefault CONF_BOTAO_TITULOS_FINANCEIROS = new ConfigChaveValorDefault("tituloFinanceiroMobile", "1");
    public static final ConfigChaveValorDefault CONF_BOTAO_VISITA_SEM_VENDA = new ConfigChaveValorDefault("visitaSemVendaMobile", "1");
    public static final ConfigChaveValorDefault CONF_BOTAO_EVENTOS = new ConfigChaveValorDefault("eventoMobile", "0");
    public static final ConfigChaveValorDefault CONF_BOTAO_SALDO_FLEX = new ConfigChaveValorDefault("saldoFlexMobile", "0");

    public static final ConfigChaveValorDefault CONF_PERCENTUAL_LIMITE_CREDITO_PARA_ALERTAR = new ConfigChaveValorDefault("percentualLimiteCreditoParaAlertar", "0");
    public static final ConfigChaveValorDefault CONF_VALOR_LIMITE_CREDITO_PARA_CLIENTE_CODIGO_ZERO = new ConfigChaveValorDefault("valorLimiteCreditoParaClienteCodigoZero", "0");
    public static final ConfigChaveValorDefault CONF_PRAZO_MEDIO_PAGAMENTO = new ConfigChaveValorDefault("prazoMedioPagamento", "0");
    public static final ConfigChaveValorDefault CONF_PERMITE_CONDICAO_PRAZO_CLIENTE = new ConfigChaveValorDefault("permiteCondicaoPrazoCliente", "0");

    public static final ConfigChaveValorDefault CONF_FILTRAR_SEGMENTOS = new ConfigChaveValorDefault("filtrarSegmentos", "0");
    public static final ConfigChaveValorDefault CONF_SALDO_FLEX_MENSAL = new ConfigChaveValorDefault("saldoFlexMensal", "0");
    public static final ConfigChaveValorDefault CONF_BOTAO_METAS = new ConfigChaveValorDefault("metaMobile", "0");
    public static final ConfigChaveValorDefault CONF_BOTAO_PRODUTOS = new ConfigChaveValorDefault("produtoMobile", "1");
    public static final ConfigChaveValorDefault CONF_BOTAO_CLIENTES = new ConfigChaveValorDefault("clienteMobile", "1");
    public static final ConfigChaveValorDefault CONF_BOTAO_GRAFICOS = new ConfigChaveValorDefault("graficosMobile", "1");

    public static final ConfigChaveValorDefault CONF_BOTAO_PROSPECTO = new ConfigChaveValorDefault("prospectoMobile", "0");
    public static final ConfigChaveValorDefault CONF_BOTAO_ESTOQUE_CLIENTE = new ConfigChaveValorDefault("estoqueClienteMobile", "0");
    public static final ConfigChaveValorDefault CONF_BOTAO_PEDIDO = new ConfigChaveValorDefault("pedidoMobile", "1");
    public static final ConfigChaveValorDefault CONF_BOTAO_ROTAS = new ConfigChaveValorDefault("rotaMobile", "0");
    public static final ConfigChaveValorDefault CONF_BOTAO_CHECK_IN = new ConfigChaveValorDefault("checkinMobile", "0");
    public static final ConfigChaveValorDefault CONF_BOTAO_OPORTUNIDADES = new ConfigChaveValorDefault("exibirBotaoOportunidades", "1");
    /**
     * Default "5": obterIntDaChave returns 5 unless a non-empty stored value overrides it, and
     * returns 0 if that stored value is not an integer.
     */
    public static final ConfigChaveValorDefault CONF_DIAS_OCULTAR_CLIENTE_ROTA = new ConfigChaveValorDefault("diasOcultarClienteRota", "5");
    public static final ConfigChaveValorDefault CONF_ACAO_VENDA = new ConfigChaveValorDefault("acaoVendaMobile", "0");
    public static final ConfigChaveValorDefault CONF_NOVO_PEDIDO = new ConfigChaveValorDefault("novoPedidoMobile", "1");
    public static final ConfigChaveValorDefault CONF_LISTAR_PEDIDOS_VINCULADOS_DO_PEDIDO = new ConfigChaveValorDefault("listarPedidosVinculadoPedido", "0");
    public static final ConfigChaveValorDefault CONF_RETIRAR_CLIENTE_DA_ROTA_TIPO_PEDIDO_NAO_CONSIDERA_PEDIDO = new ConfigChaveValorDefault("naoRetirarClienteRotaPedidoNaoConsideraPedido", "0");
    /**
     * The key text here is written in upper case with underscores, and the stored key must carry
     * exactly this text for a row to be found.
     */
    public static final ConfigChaveValorDefault CONF_ATIVAR_PDF_PEDIDO_NOVO = new ConfigChaveValorDefault("ATIVAR_PDF_PEDIDO_NOVO", "0");
    public static final ConfigChaveValorDefault CONF_IMPRIMIR_DADOS_VENDEDOR_EMISSOR_PDF = new ConfigChaveValorDefault("imprimirDadosVendedorEmissorPDF", "0");
    public static final ConfigChaveValorDefault CONF_ALTERAR_CLIENTE_NO_PEDIDO_QUANDO_VINDO_DA_ROTA = new ConfigChaveValorDefault("permitirAlterarClienteNoPedidoQuandoVindoDaRota", "1");
    /**
     * Default "1000" is numeric text, so obterIntDaChave yields 1000 when no row overrides it.
     */
    public static final ConfigChaveValorDefault CONF_OBSERVACAO_PEDIDO = new ConfigChaveValorDefault("observacaoPedido", "1000");
    public static final ConfigChaveValorDefault CONF_CONSIDERAR_VALOR_DESCONTO_PEDIDO_PRINCIPAL_PARA_BONIFICACAO = new ConfigChaveValorDefault("consideraValorDescontoPedidoPrincipalParaBonificacao", "1");
    public static final ConfigChaveValorDefault CONF_PERC_MAXIMO_PEDIDO_VINCULADO_AO_PEDIDO_PRINCIPAL = new ConfigChaveValorDefault("percMaximoPedidoVinculadoDoPedidoPrincipal", "0");
    public static final ConfigChaveValorDefault CONF_LIMITE_MARGEM_CONTRIBUICAO = new ConfigChaveValorDefault("limiteMargemContribuicao", "0");
    public static final ConfigChaveValorDefault CONF_HABILITAR_SINCRONIZACAO_PEDIDOS_AO_SALVAR_PEDIDOS = new ConfigChaveValorDefault("habilitarSincronizacaoDePedidosAoSalvarPedido", "0");
    public static final ConfigChaveValorDefault CONF_EXIBIR_SOMATORIO_DO_DESCONTO_DA_CONDICAO_FORMA_PAG = new ConfigChaveValorDefault("exibirSomatorioDoDescontoComDescontoDaCondicaoFormaPag", "0");
    public static final ConfigChaveValorDefault CONF_HABILITAR_BOTAO_ADD_DEMANDER_COM_IA = new ConfigChaveValorDefault("exibirBotaoImportadorDemanderIA", "0");
    public static final ConfigChaveValorDefault CONF_HABILITAR_IDENTIFICACAO_FISCAL_MULTINACIONAL = new ConfigChaveValorDefault("habilitarIdentificacaoFiscalMultinacional", "0");
    public static final ConfigChaveValorDefault CONF_CONSIDERAR_DESCONTO_DESTACADO_NA_HIERARQUIA_DE_PEDIDO  = new ConfigChaveValorDefault("considerarDescontoDestacadoNaHierarquiaDePedido", "0");

    /**
     * Realm's generated proxy subclass runs this constructor, and the instanceof check lets it
     * bind the managed object's context. A plain new ConfigChaveValorCliente(), as in
     * criarByTokenizer, skips the binding and stays unmanaged.
     */
    public ConfigChaveValorCliente() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Accessors go through realmGet$/realmSet$ rather than the fields. A managed proxy overrides
     * those methods and reads and writes the database, while an unmanaged instance reaches the
     * fields directly.
     */
    public String getUid() {
        return realmGet$uid();
    }

    public void setUid(String uid) {
        realmSet$uid(uid);
    }

    public int getIdConfigChaveValorClienteFennofen() {
        return realmGet$idConfigChaveValorClienteFennofen();
    }

    public void setIdConfigChaveValorClienteFennofen(int idConfigChaveValorClienteFennofen) {
        realmSet$idConfigChaveValorClienteFennofen(idConfigChaveValorClienteFennofen);
    }

    public String getChaveConfigChaveClienteFennofen() {
        return realmGet$chaveConfigChaveClienteFennofen();
    }

    public void setChaveConfigChaveClienteFennofen(String chaveConfigChaveClienteFennofen) {
        realmSet$chaveConfigChaveClienteFennofen(chaveConfigChaveClienteFennofen);
    }

    public String getValorConfiguradoConfigClienteFennofen() {
        return realmGet$valorConfiguradoConfigClienteFennofen();
    }

    public void setValorConfiguradoConfigClienteFennofen(String valorConfiguradoConfigClienteFennofen) {
        realmSet$valorConfiguradoConfigClienteFennofen(valorConfiguradoConfigClienteFennofen);
    }

    /**
     * Resolves a constant's key with the constant's own default. The called overload opens and
     * closes a Realm for this one lookup.
     */
    public static String obterValorDaChave(ConfigChaveValorDefault ccvd ) {
        return obterValorDaChave(ccvd.getChave(), ccvd.getValorDefault());
    }

    /**
     * Same lookup on a Realm the caller already holds. That Realm is not closed here, so it stays
     * usable after the call and the caller remains responsible for closing it.
     */
    public static String obterValorDaChave(Realm realm, ConfigChaveValorDefault ccvd ) {
        return obterValorDaChave(realm, ccvd.getChave(), ccvd.getValorDefault());
    }

    /**
     * Gives true only when the resolved text is "1" or equals "sim" ignoring case, so "true", "2"
     * or "S" give false. Example: for a key with default "Sim" and no stored row, valor is "Sim"
     * and the result is true.
     */
    public static boolean obterBooleanDaChave(ConfigChaveValorDefault ccvd ) {
        String valor = obterValorDaChave(ccvd.getChave(), ccvd.getValorDefault());
        return valor.equals("1") || valor.toLowerCase().equals("Sim".toLowerCase());
    }

    /**
     * Variant for keys with no constant. The boolean default is turned into "1" or "0" before the
     * lookup, so an absent or empty row gives back valorPadrao unchanged.
     */
    public static boolean obterBooleanDaChave(String chave, boolean valorPadrao ) {
        String valor = obterValorDaChave(chave, valorPadrao ? "1" : "0");
        return valor.equals("1") || valor.toLowerCase().equals("Sim".toLowerCase());
    }

    /**
     * Parses the resolved text as a decimal int. Any failure, including surrounding spaces or a
     * decimal such as "2.5", returns 0 rather than the constant's default.
     */
    public static int obterIntDaChave(ConfigChaveValorDefault ccvd ){
        String valor = obterValorDaChave(ccvd.getChave(), ccvd.getValorDefault());

        try {
            // Integer.parseInt accepts an optional leading sign, so "-3" gives -3; text beyond int
            // range throws and also ends at 0.
            return Integer.parseInt(valor);
        } catch (Exception e) {
            // Se o valor não for um número, retorna 0 por padrão
        }

        // Reached only when parsing threw.
        return 0;
    }

    /**
     * Same resolution as obterIntDaChave, but for fractional values; any parse failure yields 0.0,
     * not the default.
     */
    public static double obterDoubleDaChave(ConfigChaveValorDefault ccvd ){
        String valor = obterValorDaChave(ccvd.getChave(), ccvd.getValorDefault());

        try {
            // Commas become dots first, so "1,5" yields 1.5. Text with grouping such as "1.234,5"
            // becomes "1.234.5", fails to parse and falls back to 0.0.
            return Double.parseDouble(valor.replace(",", "."));
        } catch (Exception e) {
            // Se o valor não for um número, retorna 0.0 por padrão
        }

        return 0.0;
    }

    /**
     * Opens a Realm through RealmUtils.getRealm just for this query and closes it with
     * try-with-resources. The value is copied into a local String while the Realm is still open,
     * so the returned text stays valid after closing.
     */
    public static String obterValorDaChave(String chave, String valorDefault) {
        try (Realm _realm = RealmUtils.getRealm()) {
            // The match depends only on the key column, so neither the numeric id nor uid affects
            // which setting is found.
            ConfigChaveValorCliente ccv = CustomRealmQuerys.obterPrimeiroByColunaValor(_realm, ConfigChaveValorCliente.class, "chaveConfigChaveClienteFennofen", chave);

            // A missing row or an empty stored value leaves valorDefault untouched, so an empty
            // configured value cannot override a non-empty default.
            if (ccv != null) {
                if (!Util.isEmpty(ccv.getValorConfiguradoConfigClienteFennofen()))
                    valorDefault = ccv.getValorConfiguradoConfigClienteFennofen();
            }
        }
        // Returns the stored value when it is non-empty, otherwise the caller's default as given,
        // which may itself be empty, as with the textoEmitenteParaImpressaoPedido default.
        return valorDefault;
    }

    /**
     * Private twin of the lookup for a caller-owned Realm, reached in this class only through
     * obterValorDaChave(Realm, ConfigChaveValorDefault). It neither opens nor closes a Realm, so
     * the caller must keep it open for the duration.
     */
    private static String obterValorDaChave(Realm realm, String chave, String valorDefault) {
        ConfigChaveValorCliente ccv = CustomRealmQuerys.obterPrimeiroByColunaValor(realm, ConfigChaveValorCliente.class, "chaveConfigChaveClienteFennofen", chave);

        // Same rule as the self-opening lookup: only a found row with a non-empty value replaces
        // the default.
        if (ccv != null) {
            if (!Util.isEmpty(ccv.getValorConfiguradoConfigClienteFennofen()))
                valorDefault = ccv.getValorConfiguradoConfigClienteFennofen();
        }
        return valorDefault;
     }

    /**
     * Builds an unmanaged row from one import line. Tokens are consumed in the order id, key,
     * value, so the source layout must follow that order. The receiver's own fields are never
     * read, so any instance can serve as the factory.
     */
    @Override
    public ConfigChaveValorCliente criarByTokenizer(StringTokenizer tk) {

        // Read first because the id is the first token. Reading it after the key would shift every
        // following field by one token.
        int idConfigChaveValorClienteFennofen = MStringTokenizer.converterParaInt(tk);
        ConfigChaveValorCliente seqObj = new ConfigChaveValorCliente();
        seqObj.setUid(Util.gerarUId());
        seqObj.setIdConfigChaveValorClienteFennofen(idConfigChaveValorClienteFennofen);
        seqObj.setChaveConfigChaveClienteFennofen(MStringTokenizer.converterParaString(tk));
        // The value is stored exactly as tokenized, even if empty, and the lookups later treat an
        // empty value as unset.
        seqObj.setValorConfiguradoConfigClienteFennofen(MStringTokenizer.converterParaString(tk));

        // The new object has not been added to any Realm yet; the caller is expected to persist
        // it.
        return seqObj;
    }

    /**
     * Column name the importer uses to find rows to delete or update. It must match the field name
     * idConfigChaveValorClienteFennofen exactly.
     */
    @Override
    public String colunaDeleteUpdate() {
        return "idConfigChaveValorClienteFennofen";
    }

    /**
     * Value paired with colunaDeleteUpdate, as decimal text: an id of 42 becomes "42".
     */
    @Override
    public String valorDeleteUpdate(ConfigChaveValorCliente obj) {
        return String.valueOf(obj.getIdConfigChaveValorClienteFennofen());
    }

    /**
     * Field-level accessors required by the generated proxy interface. The public getters and
     * setters call them, and a managed proxy overrides them to reach the database.
     */
    @Override
    public String realmGet$chaveConfigChaveClienteFennofen() {
        return chaveConfigChaveClienteFennofen;
    }

    @Override
    public int realmGet$idConfigChaveValorClienteFennofen() {
        return idConfigChaveValorClienteFennofen;
    }

    @Override
    public String realmGet$uid() {
        return uid;
    }

    @Override
    public String realmGet$valorConfiguradoConfigClienteFennofen() {
        return valorConfiguradoConfigClienteFennofen;
    }

    @Override
    public void realmSet$chaveConfigChaveClienteFennofen(String value) {
        chaveConfigChaveClienteFennofen = value;
    }

    @Override
    public void realmSet$idConfigChaveValorClienteFennofen(int value) {
        idConfigChaveValorClienteFennofen = value;
    }

    @Override
    public void realmSet$uid(String value) {
        uid = value;
    }

    @Override
    public void realmSet$valorConfiguradoConfigClienteFennofen(String value) {
        valorConfiguradoConfigClienteFennofen = value;
    }
}
