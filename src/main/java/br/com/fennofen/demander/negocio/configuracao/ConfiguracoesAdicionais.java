/*
 * Turns per-client key/value settings read from ConfigChaveValorCliente into typed answers:
 * booleans, ints, doubles, enums, strings and lists. Callers reach the instance methods through
 * the static instance that getInstance creates on first use. Those methods keep the value they
 * read in a nullable field, so only the first call touches the store and later calls reuse it
 * until newInstance replaces the instance. The static methods further down read the store on every
 * call and keep nothing. Some getters clamp, invert or parse the stored value with a fallback, and
 * a few also consult the logged-in or selected seller, the current client or the global settings.
 */
package br.com.fennofen.demander.negocio.configuracao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.ConfigChaveValorCliente;
import br.com.fennofen.demander.dominio.sqlite.model.ClienteFennofen;
import br.com.fennofen.demander.infraestrutura.util.Enum.ComportamentoDuplicarPedido;
import br.com.fennofen.demander.infraestrutura.util.Enum.ComportamentoLeituraCodigoBarras;
import br.com.fennofen.demander.infraestrutura.util.Enum.TipoFiltroSegmentoEnum;
import br.com.fennofen.demander.infraestrutura.util.ListUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.cliente.consulta_documento_pessoa.ComportamentoConsultaDocumentoCliente;
import br.com.fennofen.demander.negocio.configuracao.enums.ComportamentoPrepostoNoPedido;
import br.com.fennofen.demander.negocio.global.ConfigGlobais;
import br.com.fennofen.demander.negocio.itempedido.enums.ComportamentoAtualizacaoPrecoTabelaDoProduto;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums.ComportamentoPopupDescAcres;

import java.util.ArrayList;
import java.util.List;

/**
 * Esta classe possui configurações adicionais.
 */
public class ConfiguracoesAdicionais {
    /**
     * Shared instance whose fields make up the cache. newInstance swaps in a fresh object, so the
     * next getInstance call rereads every setting, while callers still holding the old reference
     * keep its old values.
     */
    public static ConfiguracoesAdicionais instance;

    public static final int IMC_AMBOS = 0;
    public static final int IMC_NOME_FANTASIA = 1;
    public static final int IMC_NOME_RAZAO = 2;

    /**
     * Values of modalidadeRegistroCobranca tested by isHabilitadoModuloRegistroCobranca; a stored
     * value outside 0..2 falls through there to false, the same as MRC_DESABILITADO.
     */
    public static final int MRC_DESABILITADO = 0;
    public static final int MRC_TODOS_VENDEDORES = 1;
    public static final int MRC_POR_VENDEDOR = 2;
    /**
     * Values of COMPORTAMENTO_GRADE_PRODUTOS compared by isHabilitadoGradePorListagem and
     * isHabilitadoGradePorMatriz; CGP_SEM_GRADE, or any other value, makes both of them return
     * false.
     */
    public static final int CGP_SEM_GRADE = 0;
    public static final int CGP_GRADE_MATRIZ = 1;
    public static final int CGP_GRADE_LISTAGEM = 2;
    /**
     * Values of TIPO_IMPRESSAO_PORTATIL compared by the two isHabilitadoImpressaoPortatil methods;
     * any value other than 0 or 1 makes both return false.
     */
    public static final int IMPRESSAO_LINHA_LINHA = 0;
    public static final int IMPRESSAO_POR_IMAGEM = 1;
    public static int COMP_ENDERECO_NAO_SUGERIR = 0;
    public static int COMP_ENDERECO_SUGERIR_PRIMEIRO = 1;
    public static int COMP_ENDERECO_SUGERIR_UNICO = 2;
    /**
     * Values of BASE_CALCULO_COMISSAO compared by isBaseCalculoComissaoTotalProdutos and
     * isBaseCalculoComissaoTotalPedido; any other stored value makes both return false.
     */
    public static final int BCC_CAMPO_TOTAL_PRODUTOS = 0;
    public static final int BCC_CAMPO_TOTAL_PEDIDO = 1;
    /**
     * Each nullable field from here on caches one setting: null means it has not been read yet,
     * and the matching getter fills it on its first call and returns the kept value afterwards,
     * even if the store changes in the meantime.
     */
    private Integer comportamentoTelaListagemProdutosAndroid;
    private Integer comportamentoValorAtingidoMeta;
    private Integer comportamentoTelaDashboardAndroid;
    /**
     * Filled and returned as an int by obterNomeClienteParaImpressaoPedido.
     */
    private Integer nomeClienteImpressoPedido;//ConfigChaveValorCliente.CONF_NOME_CLIENTE_IMPRESSO_NO_PEDIDO
    private Double toleranciaAlertaQtdeForaDaMediaHistoricoCompraCliente;
    private Double toleranciaAlertaPrecoForaDaMediaHistoricoCompraCliente;
    private Boolean alertarProdutosForaDoHistoricoDoCliente;
    private Boolean considerarFreteBaseCalculoImposto;
    private Integer tipoCalculoDescontoFormaCondicao;
    private Boolean considerarClienteFilialVendedor;
    private Boolean ativadoModuloSaldoFlexMensal;
    private Boolean permiteAcrescimoResumoPedido;
    private Boolean podeUtilizarCreditoFlexDoPedidoNoPedido;
    private Boolean validarPrazoMedioDaCondicaoDePagamento;
    private Boolean permitidoUsarCondFormaPagDoClienteSeRestrita;
    private Boolean permiteRateioDescontoManualNasPoliticasPreco;
    private Integer comportamentoPopupDescAcres;
    private Integer comportamentoGradeProdutos;
    private Boolean exibirObservacaoIntegracaoClienteNoPedido;
    private Integer diasOcultarClientesNaRota;
    private Boolean prepostoVisualizaPedidosDoVendedorPai;
    private Integer comportamentoLeituraCodigoBarras;
    /**
     * Keeps the parsed enum rather than the raw number, so the string parse and its fallback in
     * comportamentoPrepostoNoPedido run at most once per instance.
     */
    private ComportamentoPrepostoNoPedido comportamentoPrepostoNoPedido;
    private Boolean isHabilitadoCalculoDePesoNoPedido;
    private Boolean isHabilitadoCalculoDeCubagemNoPedido;
    private Boolean isHabilitadoEstoqueCalculado;
    private Boolean isHabilitadoEstoqueCalculoPorFilial;
    private Boolean exibirIndicadoresTelaInicialMobile;
    private Boolean exibirBotaoDashboard;
    private Boolean permiteValorZeradoNoItemPedido;
    private Double percCustoVariavelMargemContribuicao;
    private Boolean exibirBotaoOportunidades;
    private Boolean moduloOportunidadesIsAtivo;
    private Integer baseCalculoComissao;
    private Double percLimiteCreditoParaAlertar;
    private Boolean permiteAlterarRegistroCobrancaAposImpresso;
    private Integer modalidadeRegistroCobranca;
    private Double limiteMargemContribuicao;
    /**
     * Kept as the raw string from the store and handed back unchanged by
     * obterComportamentoValorUnitarioDeVenda.
     */
    private String comportamentoValorUnitarioDeVenda;
    /**
     * Raw string that obterModoOrdenacaoItensPedido maps to ModoOrdenacaoItemPedido on each call;
     * only the read from the store is cached.
     */
    private String modoOrdenacaoItensPedido;
    private Double percLimiteCreditoParaClienteCodZero;
    private Boolean isTipoCalculoFlexPorListaDePreco;
    private Boolean isCheckinCheckoutSomenteCadastrarEvento;
    private Boolean isOcultarBotaoEstoqueCliente;
    private Boolean exibirSomenteEstoqueComBaseNoDadosDoPedido;
    private Boolean ocultarProdutosSemEstoque;
    private Boolean ocultarProdutosSemSaldoNaProntaEntrega;
    private Boolean impedirNovoCadastroDeClienteExistente;
    private Boolean isHabilitadoPrecoPorQtde;
    private Boolean isOcultarLabelPercentualDescontoItem;
    private Boolean isHabilitadoValidacaoAcrescimo;
    private Boolean permiteDescontoEmProdutoComPrecoTravado;
    private Boolean isHabilitadoCalculoSaldoFlex;
    private Boolean isHabilitadoConsultaDocumentoCliente;
    /**
     * Caches the enum produced by ComportamentoConsultaDocumentoCliente.parse, so later calls skip
     * both the read and the parse.
     */
    private ComportamentoConsultaDocumentoCliente comportamentoConsultaDocumentoCliente;
    private Double toleranciaDescontoMaximoCliente;
    private Boolean permiteEditarPedidosComOrigemNoErp;
    /**
     * After the first read it holds only 0, 1 or 2, because obterIdTipoControleEstoque replaces
     * anything outside that range with 0 before caching.
     */
    private Integer tipoControleEstoque;
    private Boolean habilitarConfiguradorProduto;
    private Boolean exibirEstoqueDeTodasFiliaisAtivasNoPopupEstoque;
    private Boolean habilitarBotaoAddComIaEmpresa;
    private Boolean validaCoordenadasDoEnderecoNoPedido;
    private Integer configurarTipoImpressao;
    private Boolean exibirSomatorioDoDescontoComDescontoDaCondicaoFormaPag;
    private Boolean pedidosRelacionadosDescontarBCComissaoPedidoPrincipal;
    private Boolean exibirFotoProdutoGradeMatriz;
    private Boolean filtrarCampoLivre3EObservacaoNosProdutos;
    private Boolean habilitarFlutterNativoAndroidEmissaoPedido;
    private Boolean habilitarFlutterNativoAndroidListagemClientes;
    private Boolean habilitarFlutterNativoAndroidLiberacaoPedidos;
    private Boolean habilitarFlutterNativoAndroidListagemTitulos;
    private Boolean habilitarFlutterNativoAndroidCamposAuxiliares;
    private Boolean habilitarFlutterNativoAndroidListagemPedidos;
    private Boolean habilitarValidacaoCotaCarregamento;
    private Boolean utilizarRedespacho;
    private Boolean validarFilialUnidadeNoPedido;
    private Boolean permiteAbrirLinkDoWebViewNoNavegador;
    private Integer comportamentoCondicoesPagamentoLiberadas;
    /**
     * The parsed ranking list is built once, and the same list object is returned on every call. A
     * caller that changes it therefore changes what every later caller sees.
     */
    private List<Integer> listaExcessaoPoliticaPreco;
    private Integer modoResolucaoPoliticaPreco;
    private Integer numViasNFeNFeAmbulante;
    private Integer numViasBoletoNFeAmbulante;
    private Integer numViasDocAuxiliarNFeAmbulante;
    private Boolean habilitarSincronizacaoDePedidosAoSalvarPedido;
    /**
     * Caches the raw stored number; the 0..20 clamp in obterTempoDeEsperaEntreImpressaoBoletos is
     * applied again on each call rather than stored.
     */
    private Integer tempoDeEsperaEntreImpressaoBoletos;
    private Boolean permitirCobrancaParcial;
    private Boolean habilitarIdentificacaoFiscalMultinacional;
    private Boolean considerarDescontoDestacadoNaHierarquiaDePedido;
    private Boolean ocultarProdutosConfigurados;
    private ComportamentoAtualizacaoPrecoTabelaDoProduto comportamentoAtualizacaoPrecoTabelaDoProduto;

    /**
     * Creates the shared instance on first use only. Later calls return the same object, so its
     * cached fields persist across callers.
     */
    public static ConfiguracoesAdicionais getInstance() {
        if (instance == null) {
            newInstance();
        }
        return instance;
    }

    /**
     * Discards every cached setting by replacing the shared instance; call it after the stored
     * settings change so that getters read them again.
     */
    public static void newInstance() {
        instance = new ConfiguracoesAdicionais();
    }

    /**
     * The usual lazy pattern: read the Boolean once, keep it, and return it unboxed. Later calls
     * never consult the store again.
     */
    public boolean permiteRateioDescontoManualNasPoliticasPreco() {
        if (permiteRateioDescontoManualNasPoliticasPreco == null) {
            permiteRateioDescontoManualNasPoliticasPreco = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.permiteRateioDescontoManualNasPoliticasPreco);
        }
        return permiteRateioDescontoManualNasPoliticasPreco;
    }

    /**
     * Reads the int once, converts it with ComportamentoAtualizacaoPrecoTabelaDoProduto.parse and
     * caches the enum, so the conversion is not repeated.
     */
    public ComportamentoAtualizacaoPrecoTabelaDoProduto comportamentoAtualizacaoPrecoTabelaDoProduto() {
        if (comportamentoAtualizacaoPrecoTabelaDoProduto == null) {
            int chave = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.CONF_COMPORTAMENTO_ATUALIZACAO_PRECO_TABELA_DO_PRODUTO);
            comportamentoAtualizacaoPrecoTabelaDoProduto = ComportamentoAtualizacaoPrecoTabelaDoProduto.parse(chave);
        }
        return comportamentoAtualizacaoPrecoTabelaDoProduto;
    }

    /**
     * Returns the boxed cached Integer as stored; no range check is made here.
     */
    public Integer comportamentoTelaDashboardAndroid() {
        if (comportamentoTelaDashboardAndroid == null) {
            comportamentoTelaDashboardAndroid = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.COMPORTAMENTO_TELA_DASHBOARD_ANDROID);
        }
        return comportamentoTelaDashboardAndroid;
    }

    public Integer comportamentoValorAtingidoMeta() {
        if (comportamentoValorAtingidoMeta == null) {
            comportamentoValorAtingidoMeta = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.COMPORTAMENTO_VALOR_ATINGIDO_META);
        }
        return comportamentoValorAtingidoMeta;
    }

    /**
     * True only when the cached COMPORTAMENTO_VALOR_ATINGIDO_META value is exactly 2; the Integer
     * is unboxed for the comparison, so any other value, such as 0 or 1, gives false.
     */
    public boolean isValorRealAtingido() {
        return comportamentoValorAtingidoMeta() == 2;
    }


    public Integer comportamentoTelaListagemProdutosAndroid() {
        if (comportamentoTelaListagemProdutosAndroid == null) {
            comportamentoTelaListagemProdutosAndroid = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.COMPORTAMENTO_TELA_LISTAGEM_PRODUTOS_ANDROID);
        }
        return comportamentoTelaListagemProdutosAndroid;
    }

    /**
     * The client check runs before the cache on every call. For the client matched there the
     * result is 0, and the field is never filled; for everyone else the stored double is read once
     * and reused.
     */
    public double toleranciaAlertaQtdeForaDaMediaHistoricoCompraCliente() {
        if (alertasHistoricoComprasEstaoDesativadosParaVinilady()) return 0;

        if (toleranciaAlertaQtdeForaDaMediaHistoricoCompraCliente == null) {
            toleranciaAlertaQtdeForaDaMediaHistoricoCompraCliente = ConfigChaveValorCliente.obterDoubleDaChave(ConfigChaveValorCliente.toleranciaAlertaQtdeForaDaMediaHistoricoCompraCliente);
        }
        return toleranciaAlertaQtdeForaDaMediaHistoricoCompraCliente;
    }

    /**
     * Same order as the quantity tolerance: the client check wins and gives 0, otherwise the
     * stored price tolerance is read once and cached.
     */
    public double toleranciaAlertaPrecoForaDaMediaHistoricoCompraCliente() {
        if (alertasHistoricoComprasEstaoDesativadosParaVinilady()) return 0;

        if (toleranciaAlertaPrecoForaDaMediaHistoricoCompraCliente == null) {
            toleranciaAlertaPrecoForaDaMediaHistoricoCompraCliente = ConfigChaveValorCliente.obterDoubleDaChave(ConfigChaveValorCliente.toleranciaAlertaPrecoForaDaMediaHistoricoCompraCliente);
        }
        return toleranciaAlertaPrecoForaDaMediaHistoricoCompraCliente;
    }

    /**
     * For the client matched by the check the alert is always off; otherwise the cached stored
     * flag decides.
     */
    public boolean alertarProdutosForaDoHistoricoDoCliente() {
        if (alertasHistoricoComprasEstaoDesativadosParaVinilady()) return false;

        if (alertarProdutosForaDoHistoricoDoCliente == null) {
            alertarProdutosForaDoHistoricoDoCliente = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.alertarProdutosForaDoHistoricoDoCliente);
        }
        return alertarProdutosForaDoHistoricoDoCliente;
    }

    /**
     * Client code compared by alertasHistoricoComprasEstaoDesativadosParaVinilady against the code
     * of the current client; the comparison is exact string equality.
     */
    private static final String ID_CLIENTE_FENNOFEN_VINILADY = "7860";

    /**
     * Returns false when no client is available, so the three history-alert settings then fall
     * back to their stored values. It returns true only when the client's code equals the
     * constant; the check is repeated on every call and never cached.
     */
    private boolean alertasHistoricoComprasEstaoDesativadosParaVinilady() {
        ClienteFennofen clienteFennofen = Util.getClienteFennofen();
        if (clienteFennofen == null) return false;
        return ID_CLIENTE_FENNOFEN_VINILADY.equals(clienteFennofen.getCodigo());
    }

    /**
     * Reads PERMITIR_COBRANCA_PARCIAL once and caches it.
     */
    public boolean permitirCobrancaParcial() {
        if (permitirCobrancaParcial == null) {
            permitirCobrancaParcial = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.PERMITIR_COBRANCA_PARCIAL);
        }
        return permitirCobrancaParcial;
    }

    /**
     * The field and the key differ in name from the method; the result is the cached value of
     * CONF_HABILITAR_BOTAO_ADD_DEMANDER_COM_IA.
     */
    public boolean exibirBotaoAddComIaEmpresa() {
        if (habilitarBotaoAddComIaEmpresa == null) {
            habilitarBotaoAddComIaEmpresa = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_HABILITAR_BOTAO_ADD_DEMANDER_COM_IA);
        }
        return habilitarBotaoAddComIaEmpresa;
    }

    public boolean exibirEstoqueDeTodasFiliaisAtivasNoPopupEstoque() {
        if (exibirEstoqueDeTodasFiliaisAtivasNoPopupEstoque == null) {
            exibirEstoqueDeTodasFiliaisAtivasNoPopupEstoque = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.EXIBIR_ESTOQUE_DE_TODAS_FILIAIS_AITVAS_NO_POP_UP_ESTOQUE);
        }
        return exibirEstoqueDeTodasFiliaisAtivasNoPopupEstoque;
    }

    public boolean habilitarConfiguradorProduto() {
        if (habilitarConfiguradorProduto == null) {
            habilitarConfiguradorProduto = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.HABILITAR_CONFIGURADOR_PRODUTO);
        }
        return habilitarConfiguradorProduto;
    }

    public boolean habilitarIdentificacaoFiscalMultinacional() {
        if (habilitarIdentificacaoFiscalMultinacional == null) {
            habilitarIdentificacaoFiscalMultinacional = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_HABILITAR_IDENTIFICACAO_FISCAL_MULTINACIONAL);
        }
        return habilitarIdentificacaoFiscalMultinacional;
    }

    public boolean considerarDescontoDestacadoNaHierarquiaDePedido() {
        if (considerarDescontoDestacadoNaHierarquiaDePedido == null) {
            considerarDescontoDestacadoNaHierarquiaDePedido = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_CONSIDERAR_DESCONTO_DESTACADO_NA_HIERARQUIA_DE_PEDIDO);
        }
        return considerarDescontoDestacadoNaHierarquiaDePedido;
    }

    public boolean ocultarProdutosConfigurados() {
        if (ocultarProdutosConfigurados == null) {
            ocultarProdutosConfigurados = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.OCULTAR_PRODUTOS_CONFIGURADOS);
        }
        return ocultarProdutosConfigurados;
    }

    /**
     * Not cached: the key is read on each call, with an empty string as the second argument. An
     * empty setting gives an empty list, and any exception during the read or the conversion is
     * swallowed, so the method returns a fresh empty list.
     */
    public List<String> tiposCobrancaPermitidosParaRegistroCobranca() {
        try {
            String configuracao = ConfigChaveValorCliente.obterValorDaChave("tiposCobrancaPermitidosParaRegistroCobranca", "");
            if (Util.isEmpty(configuracao)) {
                return new ArrayList<>();
            }
            return ListUtils.converterStringEmLista(configuracao);
        } catch (Exception ex) {
        }
        return new ArrayList<>();
    }

    public boolean ocultarProdutosSemEstoqueDisponivel() {
        if (ocultarProdutosSemEstoque == null) {
            ocultarProdutosSemEstoque = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.OCULTAR_PRODUTOS_SEM_ESTOQUE);
        }
        return ocultarProdutosSemEstoque;
    }

    public boolean ocultarProdutosSemEstoqueProntaEntrega() {
        if (ocultarProdutosSemSaldoNaProntaEntrega == null) {
            ocultarProdutosSemSaldoNaProntaEntrega = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.OCULTAR_PRODUTOS_SEM_SALDO_NO_ESTOQUE_PRONTA_ENTREGA);
        }
        return ocultarProdutosSemSaldoNaProntaEntrega;
    }

    public boolean exibirSomenteEstoqueComBaseNosDadosDoPedido() {
        if (exibirSomenteEstoqueComBaseNoDadosDoPedido == null) {
            exibirSomenteEstoqueComBaseNoDadosDoPedido = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.EXIBIR_SOMENTE_ESTOQUE_COM_BASE_NOS_DADOS_DO_PEDIDO);
        }
        return exibirSomenteEstoqueComBaseNoDadosDoPedido;
    }

    /**
     * Unlike the constant-key reads, this one names the key as a literal string and passes true as
     * the second argument of obterBooleanDaChave.
     */
    public boolean validarFilialUnidadeNoPedido() {
        if (validarFilialUnidadeNoPedido == null) {
            validarFilialUnidadeNoPedido = ConfigChaveValorCliente.obterBooleanDaChave("validarFilialUnidadeNoPedido", true);
        }
        return validarFilialUnidadeNoPedido;
    }

    /**
     * Literal key with false as the second argument; the first result is cached like the others.
     */
    public boolean permiteAbrirLinkDoWebViewNoNavegador() {
        if (permiteAbrirLinkDoWebViewNoNavegador == null) {
            permiteAbrirLinkDoWebViewNoNavegador = ConfigChaveValorCliente.obterBooleanDaChave("permiteAbrirLinkDoWebViewNoNavegador", false);
        }
        return permiteAbrirLinkDoWebViewNoNavegador;
    }

    /**
     * This and the following habilitarFlutterNativoAndroid methods all read a literal key with
     * false as the second argument and cache the first result.
     */
    public boolean habilitarFlutterNativoAndroidCamposAuxiliares() {
        if (habilitarFlutterNativoAndroidCamposAuxiliares == null) {
            habilitarFlutterNativoAndroidCamposAuxiliares = ConfigChaveValorCliente.obterBooleanDaChave("habilitarFlutterNativoAndroidCamposAuxiliares", false);
        }
        return habilitarFlutterNativoAndroidCamposAuxiliares;
    }

    /**
     * Returns the cached boxed Integer without converting it; callers interpret the number.
     */
    public Integer comportamentoCondicoesPagamentoLiberadas() {
        if (comportamentoCondicoesPagamentoLiberadas == null) {
            comportamentoCondicoesPagamentoLiberadas = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.comportamentoCondicoesPagamentoLiberadas);
        }
        return comportamentoCondicoesPagamentoLiberadas;
    }

    public boolean habilitarFlutterNativoAndroidEmissaoPedido() {
        if (habilitarFlutterNativoAndroidEmissaoPedido == null) {
            habilitarFlutterNativoAndroidEmissaoPedido = ConfigChaveValorCliente.obterBooleanDaChave("habilitarFlutterNativoAndroidEmissaoPedido", false);
        }
        return habilitarFlutterNativoAndroidEmissaoPedido;
    }

    public boolean filtrarCampoLivre3EObservacaoNosProdutos() {
        if (filtrarCampoLivre3EObservacaoNosProdutos == null) {
            filtrarCampoLivre3EObservacaoNosProdutos = ConfigChaveValorCliente.obterBooleanDaChave("filtrarCampoLivre3EObservacaoNosProdutos", false);
        }
        return filtrarCampoLivre3EObservacaoNosProdutos;
    }

    public boolean habilitarFlutterNativoAndroidListagemPedidos() {
        if (habilitarFlutterNativoAndroidListagemPedidos == null) {
            habilitarFlutterNativoAndroidListagemPedidos = ConfigChaveValorCliente.obterBooleanDaChave("habilitarFlutterNativoAndroidListagemPedidos", false);
        }
        return habilitarFlutterNativoAndroidListagemPedidos;
    }

    public boolean habilitarFlutterNativoAndroidLiberacaoPedidos() {
        if (habilitarFlutterNativoAndroidLiberacaoPedidos == null) {
            habilitarFlutterNativoAndroidLiberacaoPedidos = ConfigChaveValorCliente.obterBooleanDaChave("habilitarFlutterNativoAndroidLiberacaoPedidos", false);
        }
        return habilitarFlutterNativoAndroidLiberacaoPedidos;
    }

    public boolean habilitarFlutterNativoAndroidListagemTitulos() {
        if (habilitarFlutterNativoAndroidListagemTitulos == null) {
            habilitarFlutterNativoAndroidListagemTitulos = ConfigChaveValorCliente.obterBooleanDaChave("habilitarFlutterNativoAndroidListagemTitulos", false);
        }
        return habilitarFlutterNativoAndroidListagemTitulos;
    }

    public boolean habilitarFlutterNativoAndroidListagemClientes() {
        if (habilitarFlutterNativoAndroidListagemClientes == null) {
            habilitarFlutterNativoAndroidListagemClientes = ConfigChaveValorCliente.obterBooleanDaChave("habilitarFlutterNativoAndroidListagemClientes", false);
        }
        return habilitarFlutterNativoAndroidListagemClientes;
    }

    public boolean utilizarRedespacho() {
        if (utilizarRedespacho == null) {
            utilizarRedespacho = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.utilizarRedespacho);
        }
        return utilizarRedespacho;
    }

    /**
     * Caches habilitarValidacaoCotaCarregamento; the method name differs from the field, but the
     * value is returned unchanged.
     */
    public boolean isHabilitadoValidacaoCotaCarregamento() {
        if (habilitarValidacaoCotaCarregamento == null) {
            habilitarValidacaoCotaCarregamento = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.habilitarValidacaoCotaCarregamento);
        }
        return habilitarValidacaoCotaCarregamento;
    }

    public boolean isExibirFotoProdutoNaGradeMatriz() {
        if (exibirFotoProdutoGradeMatriz == null) {
            exibirFotoProdutoGradeMatriz = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.exibirFotoProdutoGradeMatriz);
        }
        return exibirFotoProdutoGradeMatriz;
    }

    /**
     * Caches the raw impedirNovoCadastroDeClienteExistente flag and returns its negation. A stored
     * true therefore yields false here, and a stored false yields true.
     */
    public boolean isPermiteVincularClienteVendedor() {
        if (impedirNovoCadastroDeClienteExistente == null) {
            impedirNovoCadastroDeClienteExistente = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.impedirNovoCadastroDeClienteExistente);
        }
        return !impedirNovoCadastroDeClienteExistente;
    }

    /**
     * Result of obterModoOrdenacaoItensPedido. The mapping there is done by string name, not by
     * ordinal, so reordering these constants does not change which one a stored value selects.
     */
    public enum ModoOrdenacaoItemPedido {
        dataInsercao,
        descProdutoAsc,
        codProdutoAsc,
        codGrupoProdutoAsc,
        descGrupoProdutoAsc,
    }

    /**
     * The stored string is cached, but the switch runs on every call. A switch on a String throws
     * NullPointerException when given null, so this relies on obterValorDaChave returning a
     * non-null string. The placement of default does not matter: only unmatched strings reach it.
     * For example, "codProdutoAsc" gives codProdutoAsc, while "CodProdutoAsc", "dataInsercao" or
     * "" all give dataInsercao, because the match is exact and case-sensitive.
     */
    public ModoOrdenacaoItemPedido obterModoOrdenacaoItensPedido() {
        if (modoOrdenacaoItensPedido == null) {
            modoOrdenacaoItensPedido = ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.modoOrdenacaoItensPedido);
        }

        switch (modoOrdenacaoItensPedido) {
            default:
                return ModoOrdenacaoItemPedido.dataInsercao;
            case "descProdutoAsc":
                return ModoOrdenacaoItemPedido.descProdutoAsc;
            case "codProdutoAsc":
                return ModoOrdenacaoItemPedido.codProdutoAsc;
            case "descGrupoProdutoAsc":
                return ModoOrdenacaoItemPedido.descGrupoProdutoAsc;
            case "codGrupoProdutoAsc":
                return ModoOrdenacaoItemPedido.codGrupoProdutoAsc;
        }
    }

    /**
     * The field stores the hide decision, so the stored CONF_BOTAO_ESTOQUE_CLIENTE flag is negated
     * before caching: a stored true shows the button, and this method returns false.
     */
    public boolean isOcultarBotaoEstoqueCliente() {
        if (isOcultarBotaoEstoqueCliente == null) {
            isOcultarBotaoEstoqueCliente = !ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_BOTAO_ESTOQUE_CLIENTE);
        }
        return isOcultarBotaoEstoqueCliente;
    }

    /**
     * Reads CONF_TIPO_CALCULO_SALDO_FLEX as a boolean and caches it; isTipoCalculoFlexPadrao reads
     * the same key as a string and compares it with "0" on every call.
     */
    public boolean isTipoCalculoFlexPorFaixaListaPreco() {
        if (isTipoCalculoFlexPorListaDePreco == null) {
            isTipoCalculoFlexPorListaDePreco = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_TIPO_CALCULO_SALDO_FLEX);
        }
        return isTipoCalculoFlexPorListaDePreco;
    }

    /**
     * Reads the tolerance once as a double and returns it unboxed on later calls.
     */
    public double obterPercToleranciaMaximoDeDescontoDoCliente() {
        if (toleranciaDescontoMaximoCliente == null) {
            toleranciaDescontoMaximoCliente = ConfigChaveValorCliente.obterDoubleDaChave(ConfigChaveValorCliente.CONF_TOLERANCIA_DESCONTO_MAXIMO_CLIENTE);
        }
        return toleranciaDescontoMaximoCliente;
    }

    public boolean ativadaVendaDeProdutosComValorZerado() {
        if (permiteValorZeradoNoItemPedido == null) {
            permiteValorZeradoNoItemPedido = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_PERMITE_VENDER_VALOR_ZERADO);
        }
        return permiteValorZeradoNoItemPedido;
    }

    public boolean isCheckinCheckoutSomenteCadastrarEvento() {
        if (isCheckinCheckoutSomenteCadastrarEvento == null) {
            isCheckinCheckoutSomenteCadastrarEvento = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_CHECKIN_CHECKOUT_SOMENTE_CAD_EVENTO);
        }
        return isCheckinCheckoutSomenteCadastrarEvento;
    }

    public boolean isPermitidoEditarPedidosDoERP() {
        if (permiteEditarPedidosComOrigemNoErp == null) {
            permiteEditarPedidosComOrigemNoErp = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.permiteEditarPedidosComOrigemNoErp);
        }
        return permiteEditarPedidosComOrigemNoErp;
    }

    public boolean isOcultarLabelDescontoNoItem() {
        if (isOcultarLabelPercentualDescontoItem == null) {
            isOcultarLabelPercentualDescontoItem = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.ocultarLabelPercentualDescontoItem);
        }
        return isOcultarLabelPercentualDescontoItem;
    }

    public boolean prepostoPodeVisualizaePedidosDoVendedorPai() {
        if (prepostoVisualizaPedidosDoVendedorPai == null) {
            prepostoVisualizaPedidosDoVendedorPai = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.prepostoVisualizaPedidosDoVendedorPai);
        }
        return prepostoVisualizaPedidosDoVendedorPai;
    }

    /**
     * Reads the setting as a string with "1" as the second argument, then parses it as an integer.
     * If the text is not a number, or parse throws, the result falls back to
     * DEFINIR_VENDEDOR_PAI_COMO_VENDEDOR_DO_PEDIDO. Either outcome is cached, so a value such as
     * "abc" produces the fallback once and the parse is not attempted again.
     */
    public ComportamentoPrepostoNoPedido comportamentoPrepostoNoPedido() {
        if (comportamentoPrepostoNoPedido == null) {
            String comportamento = ConfigChaveValorCliente.obterValorDaChave("comportamentoPrepostoNoPedido", "1");
            try {
                comportamentoPrepostoNoPedido = ComportamentoPrepostoNoPedido.parse(Integer.parseInt(comportamento));
            } catch (Exception ex) {
                comportamentoPrepostoNoPedido = ComportamentoPrepostoNoPedido.DEFINIR_VENDEDOR_PAI_COMO_VENDEDOR_DO_PEDIDO;
            }
        }
        return comportamentoPrepostoNoPedido;
    }

    public boolean podeUtilizarFlexCreditoDoPedidoNoPedido() {
        if (podeUtilizarCreditoFlexDoPedidoNoPedido == null) {
            podeUtilizarCreditoFlexDoPedidoNoPedido = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.podeUtilizarCreditoFlexDoPedidoNoPedido);
        }
        return podeUtilizarCreditoFlexDoPedidoNoPedido;
    }

    /**
     * Only the raw int is cached; ModoResolucaoPoliticaPreco.converter runs on every call.
     */
    public ModoResolucaoPoliticaPreco obterModoResolucaoPoliticaPreco() {
        if (modoResolucaoPoliticaPreco == null) {
            modoResolucaoPoliticaPreco = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.modoResolucaoPoliticaPreco);
        }
        return ModoResolucaoPoliticaPreco.converter(modoResolucaoPoliticaPreco);
    }

    /**
     * Accepts semicolons or commas as separators: semicolons become commas, the string is split,
     * and each piece is trimmed before parsing. Pieces that are not integers are dropped silently.
     * For example, "3; 5,x,7" yields [3, 5, 7], and an empty setting yields an empty list, because
     * its single empty piece fails to parse.
     */
    public List<Integer> obterRankingsPoliticaPrecoExessoes() {
        if (listaExcessaoPoliticaPreco == null) {
            String rankings = ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.rankingExcessaoPoliticaPreco);
            // The read and replace call run before the list is created. If obterValorDaChave threw
            // or returned null, the field would stay null and the next call would try again.
            rankings = rankings.replace(";", ",");
            String[] rankingsArray = rankings.split(",");
            listaExcessaoPoliticaPreco = new ArrayList<>();

            for (String s : rankingsArray) {
                try {
                    listaExcessaoPoliticaPreco.add(Integer.parseInt(s.trim()));
                } catch (Exception ex) {
                    // Ignorar.
                }
            }
        }
        return listaExcessaoPoliticaPreco;
    }

    /**
     * The three obterNumViasImpressao methods each cache one copy count as read from the store,
     * with no bounds applied.
     */
    public int obterNumViasImpressaoNFe() {
        if (numViasNFeNFeAmbulante == null) {
            numViasNFeNFeAmbulante = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.NUM_VIAS_NFE_NFE_AMBULANTE);
        }
        return numViasNFeNFeAmbulante;
    }

    public int obterNumViasImpressaoBoleto() {
        if (numViasBoletoNFeAmbulante == null) {
            numViasBoletoNFeAmbulante = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.NUM_VIAS_IMPRESSAO_BOLETO_NFE_AMBULANTE);
        }
        return numViasBoletoNFeAmbulante;
    }

    public int obterNumViasImpressaoDocAuxiliar() {
        if (numViasDocAuxiliarNFeAmbulante == null) {
            numViasDocAuxiliarNFeAmbulante = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.NUM_VIAS_IMPRESSAO_DOC_AUX_NFE_AMBULANTE);
        }
        return numViasDocAuxiliarNFeAmbulante;
    }

    /**
     * Caches the raw value but clamps it to 0..20 on each call. For example, a stored 35 gives 20,
     * -3 gives 0 and 7 gives 7. An exception from the read also gives 0; the field then stays
     * null, so the next call reads again.
     */
    public int obterTempoDeEsperaEntreImpressaoBoletos() {
        try {
            if (tempoDeEsperaEntreImpressaoBoletos == null) {
                tempoDeEsperaEntreImpressaoBoletos = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.tempoDeEsperaEntreImpressaoBoletos);
            }

            if (tempoDeEsperaEntreImpressaoBoletos < 0) {
                return 0;
            }
            if (tempoDeEsperaEntreImpressaoBoletos > 20) {
                return 20;
            }

            return tempoDeEsperaEntreImpressaoBoletos;
        } catch (Exception ex) {
            return 0;
        }
    }

    public boolean isConsiderarFreteBaseCalculoImposto() {
        if (considerarFreteBaseCalculoImposto == null) {
            considerarFreteBaseCalculoImposto = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.considerarFreteBaseCalculoImposto);
        }
        return considerarFreteBaseCalculoImposto;
    }

    /**
     * Caches the raw int for tipoCalculoDescontoFormaCondicao and converts it with
     * ComportamentoJurosDesconto.converter on every call.
     */
    public ComportamentoJurosDesconto obterComportamentoJurosDesconto() {
        if (tipoCalculoDescontoFormaCondicao == null) {
            tipoCalculoDescontoFormaCondicao = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.tipoCalculoDescontoFormaCondicao);
        }
        return ComportamentoJurosDesconto.converter(tipoCalculoDescontoFormaCondicao);
    }

    /**
     * Pure alias: it shares the cache and the answer of isConsiderarClienteFilialVendedor.
     */
    public boolean isConsiderarEquipeDeVendaFilial() {
        return isConsiderarClienteFilialVendedor();
    }

    public boolean isConsiderarClienteFilialVendedor() {
        if (considerarClienteFilialVendedor == null) {
            considerarClienteFilialVendedor = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.considerarClienteFilialVendedor);
        }
        return considerarClienteFilialVendedor;
    }

    public boolean isAtivadoModuloSaldoFlexMensal() {
        if (ativadoModuloSaldoFlexMensal == null) {
            ativadoModuloSaldoFlexMensal = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_SALDO_FLEX_MENSAL);
        }
        return ativadoModuloSaldoFlexMensal;
    }

    public boolean isPermitidoAcrescimoResumoPedido() {
        if (permiteAcrescimoResumoPedido == null) {
            permiteAcrescimoResumoPedido = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.PERMITE_ACRESCIMO_RESUMO_EPEDIDO);
        }
        return permiteAcrescimoResumoPedido;
    }

    /**
     * The field name and the key differ; the result is the cached
     * CONF_PERMITE_CONDICAO_PRAZO_CLIENTE flag.
     */
    public boolean validarPrazoMedioDaCondicaoDePagamento() {
        if (validarPrazoMedioDaCondicaoDePagamento == null) {
            validarPrazoMedioDaCondicaoDePagamento = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_PERMITE_CONDICAO_PRAZO_CLIENTE);
        }
        return validarPrazoMedioDaCondicaoDePagamento;
    }

    /**
     * The key stores whether to hide the client's payment terms when they are restricted, so its
     * value is negated before caching: a stored true makes this return false.
     */
    public boolean podeUsarCondiFormaDoClienteSeRestrita() {
        if (permitidoUsarCondFormaPagDoClienteSeRestrita == null) {
            permitidoUsarCondFormaPagDoClienteSeRestrita = !ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_OCULTAR_COND_PAG_CLIENTE_SE_RESTRITA_POR_TIPO_PEDIDO);
        }
        return permitidoUsarCondFormaPagDoClienteSeRestrita;
    }

    /**
     * True when either the global price-policy module is enabled or the popup setting enables it
     * for orders. The global check comes first, so the popup setting is read only when the module
     * is off.
     */
    public boolean podeExibirDialogDescontosAcrescimosNoPedido() {
        return ConfigGlobais.getInstance().comportamentoModuloPoliticaDePreco().estaHabilitado() || comportamentoDialogDescontosAcrescimos().isHabilitadoParaPedido();
    }

    /**
     * Same rule as the order-level version, but it asks the popup setting whether it is enabled
     * for order items.
     */
    public boolean podeExibirDialogDescontosAcrescimosNoItemPedido() {
        return ConfigGlobais.getInstance().comportamentoModuloPoliticaDePreco().estaHabilitado() || comportamentoDialogDescontosAcrescimos().isHabilitadoParaItemPedido();
    }

    /**
     * Caches the raw int and converts it with ComportamentoPopupDescAcres.fromInt on each call;
     * both dialog checks above go through here.
     */
    public ComportamentoPopupDescAcres comportamentoDialogDescontosAcrescimos() {
        if (comportamentoPopupDescAcres == null) {
            comportamentoPopupDescAcres = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.CONF_COMPORTAMENTO_POPUP_DESC_ACRES);
        }
        return ComportamentoPopupDescAcres.fromInt(comportamentoPopupDescAcres);
    }

    /**
     * Caches the raw int and converts it with ComportamentoLeituraCodigoBarras.parse on every
     * call.
     */
    public ComportamentoLeituraCodigoBarras comportamentoLeituraCodigoBarras() {
        if (comportamentoLeituraCodigoBarras == null) {
            comportamentoLeituraCodigoBarras = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.CONF_COMPORTAMENTO_LEITURA_CODIGO_BARRAS);
        }
        return ComportamentoLeituraCodigoBarras.parse(comportamentoLeituraCodigoBarras);
    }

    public boolean isPermitirDescontoEmProdutoComPrecoTravado() {
        if (permiteDescontoEmProdutoComPrecoTravado == null) {
            permiteDescontoEmProdutoComPrecoTravado = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_PERMITE_DESCONTO_PRODUTO_COM_PRECO_TRAVADO);
        }
        return permiteDescontoEmProdutoComPrecoTravado;
    }

    /**
     * Indica se deve ser sincronizado os pedidos com o servidor, imediatamente, apos o salvamento do pedido.
     */
    public Boolean habilitarSincronizacaoDePedidosAoSalvarPedido() {
        // Returns the cached Boolean object itself rather than a primitive.
        if (habilitarSincronizacaoDePedidosAoSalvarPedido == null) {
            habilitarSincronizacaoDePedidosAoSalvarPedido = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_HABILITAR_SINCRONIZACAO_PEDIDOS_AO_SALVAR_PEDIDOS);
        }
        return habilitarSincronizacaoDePedidosAoSalvarPedido;
    }

    /**
     * Returns the boxed cached value of CONF_EXIBIR_SOMATORIO_DO_DESCONTO_DA_CONDICAO_FORMA_PAG.
     */
    public Boolean exibirJurosDescontoDaCondicaoFormaPagNosLabels() {
        if (exibirSomatorioDoDescontoComDescontoDaCondicaoFormaPag == null) {
            exibirSomatorioDoDescontoComDescontoDaCondicaoFormaPag = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_EXIBIR_SOMATORIO_DO_DESCONTO_DA_CONDICAO_FORMA_PAG);
        }
        return exibirSomatorioDoDescontoComDescontoDaCondicaoFormaPag;
    }

    /**
     * Parses the stored text as an integer. Any failure, such as an empty or non-numeric value,
     * caches 5 instead, so "" gives 5 and "12" gives 12 from then on.
     */
    public int obterValorDiasOcultarClienteRota() {
        if (diasOcultarClientesNaRota == null) {
            try {
                diasOcultarClientesNaRota = Integer.parseInt(ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_DIAS_OCULTAR_CLIENTE_ROTA));
            } catch (Exception ex) {
                diasOcultarClientesNaRota = 5;
            }
        }
        return diasOcultarClientesNaRota;
    }

    public int obterNomeClienteParaImpressaoPedido() {
        if (nomeClienteImpressoPedido == null) {
            nomeClienteImpressoPedido = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.CONF_NOME_CLIENTE_IMPRESSO_NO_PEDIDO);
        }

        return nomeClienteImpressoPedido;
    }

    /**
     * Shares comportamentoGradeProdutos with isHabilitadoGradePorMatriz, so whichever of the two
     * runs first fills the cache for both. The cached Integer is unboxed, so the comparison is by
     * value.
     */
    public boolean isHabilitadoGradePorListagem() {
        if (comportamentoGradeProdutos == null) {
            comportamentoGradeProdutos = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.COMPORTAMENTO_GRADE_PRODUTOS);
        }
        return comportamentoGradeProdutos == CGP_GRADE_LISTAGEM;
    }

    public boolean isHabilitadoGradePorMatriz() {
        if (comportamentoGradeProdutos == null) {
            comportamentoGradeProdutos = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.COMPORTAMENTO_GRADE_PRODUTOS);
        }
        return comportamentoGradeProdutos == CGP_GRADE_MATRIZ;
    }

    public boolean isExibirObservacaoIntegracaoClienteNoPedido() {
        if (exibirObservacaoIntegracaoClienteNoPedido == null) {
            exibirObservacaoIntegracaoClienteNoPedido = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.MOSTRAR_OBS_INT_CLIENTE_EMISSAO_PEDIDO);
        }
        return exibirObservacaoIntegracaoClienteNoPedido;
    }

    /**
     * Reads the percentage once as a double; the value is returned as stored, without range
     * checks.
     */
    public double obterPercCustoVariavelDaMargemContribuicao() {
        if (percCustoVariavelMargemContribuicao == null) {
            percCustoVariavelMargemContribuicao = ConfigChaveValorCliente.obterDoubleDaChave(ConfigChaveValorCliente.PERC_CUSTO_VARIAVEL_MARGEM_CONTRIB);
        }
        return percCustoVariavelMargemContribuicao;
    }

    public double obterLimiteMargemContribuicao() {
        if (limiteMargemContribuicao == null) {
            limiteMargemContribuicao = ConfigChaveValorCliente.obterDoubleDaChave(ConfigChaveValorCliente.CONF_LIMITE_MARGEM_CONTRIBUICAO);
        }
        return limiteMargemContribuicao;
    }

    public boolean isExibirIndicadoresTelaInicialMobile() {
        if (exibirIndicadoresTelaInicialMobile == null) {
            exibirIndicadoresTelaInicialMobile = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.EXIBIR_INDICADORES_TELA_INICIAL);
        }
        return exibirIndicadoresTelaInicialMobile;
    }

    public boolean exibirBotaoDashboard() {
        if (exibirBotaoDashboard == null) {
            exibirBotaoDashboard = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.EXIBIR_DASHBOARD);
        }
        return exibirBotaoDashboard;
    }

    public boolean exibirBotaoOportunidades() {
        if (exibirBotaoOportunidades == null) {
            exibirBotaoOportunidades = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_BOTAO_OPORTUNIDADES);
        }
        return exibirBotaoOportunidades;
    }

    public boolean moduloOportunidadesIsAtivo() {
        if (moduloOportunidadesIsAtivo == null) {
            moduloOportunidadesIsAtivo = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.HABILITAR_MODULO_OPORTUNIDADES);
        }
        return moduloOportunidadesIsAtivo;
    }

    /**
     * Shares baseCalculoComissao with isBaseCalculoComissaoTotalPedido, so both answer from the
     * same single read.
     */
    public boolean isBaseCalculoComissaoTotalProdutos() {
        if (baseCalculoComissao == null) {
            baseCalculoComissao = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.BASE_CALCULO_COMISSAO);
        }
        return BCC_CAMPO_TOTAL_PRODUTOS == baseCalculoComissao;
    }

    public boolean isBaseCalculoComissaoTotalPedido() {
        if (baseCalculoComissao == null) {
            baseCalculoComissao = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.BASE_CALCULO_COMISSAO);
        }
        return BCC_CAMPO_TOTAL_PEDIDO == baseCalculoComissao;
    }

    /**
     * Reads VALIDA_COORDENADAS_DO_ENDERECO_NO_PEDIDO once into the field and caches it.
     */
    public boolean validarCoordenadasDoEnderecoNoPedido() {
        if (this.validaCoordenadasDoEnderecoNoPedido == null) {
            this.validaCoordenadasDoEnderecoNoPedido = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.VALIDA_COORDENADAS_DO_ENDERECO_NO_PEDIDO);
        }
        return validaCoordenadasDoEnderecoNoPedido;
    }

    /**
     * Shares configurarTipoImpressao with isHabilitadoImpressaoPortatilPorImagem; at most one of
     * the two returns true for a given value.
     */
    public boolean isHabilitadoImpressaoPortatilLinhaLinha() {
        if (configurarTipoImpressao == null) {
            configurarTipoImpressao = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.TIPO_IMPRESSAO_PORTATIL);
        }
        return IMPRESSAO_LINHA_LINHA == configurarTipoImpressao;
    }

    public boolean isHabilitadoImpressaoPortatilPorImagem() {
        if (configurarTipoImpressao == null) {
            configurarTipoImpressao = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.TIPO_IMPRESSAO_PORTATIL);
        }
        return IMPRESSAO_POR_IMAGEM == configurarTipoImpressao;
    }

    public boolean isPermitidoAlterarRecebimentoFinanceiroAposImpresso() {
        if (permiteAlterarRegistroCobrancaAposImpresso == null) {
            permiteAlterarRegistroCobrancaAposImpresso = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.PERMITIDO_ALTERAR_RECEBIMENTO_FINANCEIRO_APOS_IMPRESSO);
        }
        return permiteAlterarRegistroCobrancaAposImpresso;
    }

    /**
     * Cached raw modality value that isHabilitadoModuloRegistroCobranca compares with the MRC
     * constants.
     */
    public int modalidadeRegistroCobranca() {
        if (modalidadeRegistroCobranca == null) {
            modalidadeRegistroCobranca = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.MODALIDADE_REGISTRO_COBRANCA);
        }
        return modalidadeRegistroCobranca;
    }

    /**
     * Order matters. When the logged-in seller stands for all sellers, the module is off whatever
     * the modality. Otherwise 0 disables it, 1 enables it for everyone, and 2 defers to that
     * seller's own permission flag. Any other number disables it. Util.getVendedorLogado is
     * dereferenced without a null check, so a logged-in seller must exist before calling.
     */
    public boolean isHabilitadoModuloRegistroCobranca() {
        if (Util.getVendedorLogado().isVendedorTodosSelecionados()) {
            return false;
        }
        if (modalidadeRegistroCobranca() == MRC_DESABILITADO) {
            return false;
        }
        if (modalidadeRegistroCobranca() == MRC_TODOS_VENDEDORES) {
            return true;
        }
        if (modalidadeRegistroCobranca() == MRC_POR_VENDEDOR) {
            return Util.getVendedorLogado().isPermiteRegistroCobranca();
        }
        return false;
    }

    public boolean isHabilitadaValidacaoAcrescimo() {
        if (isHabilitadoValidacaoAcrescimo == null) {
            isHabilitadoValidacaoAcrescimo = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.VALIDAR_ACRESCIMO_MAXIMO_POR_PRODUTO);
        }
        return isHabilitadoValidacaoAcrescimo;
    }

    public boolean isHabilitadoModuloPrecoPorQtde() {
        if (isHabilitadoPrecoPorQtde == null) {
            isHabilitadoPrecoPorQtde = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.HABILITADO_PRECO_POR_QUANTIDADE);
        }
        return isHabilitadoPrecoPorQtde;
    }

    public boolean isHabilitadoConsultaDocumentoCliente() {
        if (isHabilitadoConsultaDocumentoCliente == null) {
            isHabilitadoConsultaDocumentoCliente = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.HABILITAR_CONSULTA_DOCUMENTO_CLIENTE);
        }
        return isHabilitadoConsultaDocumentoCliente;
    }

    /**
     * Reads the int once, parses it into the enum and caches the enum.
     */
    public ComportamentoConsultaDocumentoCliente obterComportamentoConsultaDocumentoCliente() {
        if (comportamentoConsultaDocumentoCliente == null) {
            int valor = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.COMPORTAMENTO_CONSULTA_DOCUMENTO_CLIENTE);
            comportamentoConsultaDocumentoCliente = ComportamentoConsultaDocumentoCliente.parse(valor);
        }
        return comportamentoConsultaDocumentoCliente;
    }

    /**
     * Only the key-based flag is cached; the selected seller's override is checked on every call.
     * Any seller value other than 1 or 2, such as 0, or no selected seller at all, falls back to
     * the cached key value.
     */
    public boolean isHabilitadoCalculoSaldoFlex() {
        if (isHabilitadoCalculoSaldoFlex == null) {
            isHabilitadoCalculoSaldoFlex = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_BOTAO_SALDO_FLEX);
        }

        if (Util.getVendedorSelecionado() != null) {
            int comportamentoSaldoFlex = Util.getVendedorSelecionado().getComportamentoSaldoFlex();
            // O vendedor pode forçar a ativação (1) ou a desativação (2) do saldo flex
            switch (comportamentoSaldoFlex) {
                case 1:
                    return true;
                case 2:
                    return false;
            }
        }


        return isHabilitadoCalculoSaldoFlex;
    }

    /**
     * Values outside 0..2 are replaced with 0 before caching. For example, a stored 3 or -1 both
     * become 0, while 2 stays 2.
     */
    public int obterIdTipoControleEstoque() {
        if (tipoControleEstoque == null) {
            tipoControleEstoque = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.CONF_TIPO_CONTROLE_ESTOQUE);
            if (tipoControleEstoque > 2) {
                tipoControleEstoque = 0;
            }
            if (tipoControleEstoque < 0) {
                tipoControleEstoque = 0;
            }
        }
        return tipoControleEstoque;
    }

    public String obterComportamentoValorUnitarioDeVenda() {
        if (comportamentoValorUnitarioDeVenda == null) {
            comportamentoValorUnitarioDeVenda = ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_COMPORTAMENTO_VALOR_UNITARIO_VENDA);
        }
        return comportamentoValorUnitarioDeVenda;
    }

    /**
     * These four print-text getters are not cached; each call reads the store again and returns
     * the string as stored.
     */
    public String obterTextoEmitenteParaImpressaoPedido() {
        return ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_TEXTO_EMITENTE_IMPRESSAO_PEDIDO);
    }

    public String obterCampoDoProdutoParaImpressaoPedido() {
        return ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_CAMPO_DO_PRODUTO_PARA_IMPRESSAO_PEDIDO);
    }

    public String obterTextoDestinatarioParaImpressaoPedido() {
        return ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_TEXTO_DESTINATARIO_IMPRESSAO_PEDIDO);
    }

    public String obterTextoDadosPedidoParaImpressaoPedido() {
        return ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_TEXTO_DADOS_PEDIDO_IMPRESSAO_PEDIDO);
    }

    /**
     * Reads CONF_CALCULAR_PESOS_PEDIDO once and caches it.
     */
    public boolean isHabilitadoCalculoDePesoNoPedido() {
        if (isHabilitadoCalculoDePesoNoPedido == null) {
            isHabilitadoCalculoDePesoNoPedido = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_CALCULAR_PESOS_PEDIDO);
        }
        return isHabilitadoCalculoDePesoNoPedido;
    }

    public boolean isHabilitadoCalculoDeCubagemNoPedido() {
        if (isHabilitadoCalculoDeCubagemNoPedido == null) {
            isHabilitadoCalculoDeCubagemNoPedido = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_CALCULAR_CUBAGEM_PEDIDO);
        }
        return isHabilitadoCalculoDeCubagemNoPedido;
    }

    /**
     * True when the alert percentage is greater than 0, so a stored 0, a negative value or an
     * unparsable value, which caches as 0.0, turns the credit-limit check off.
     */
    public boolean isHabilitadoLimiteDeCredito() {
        return obterPercentualLimiteCreditoParaAlertar() > 0;
    }

    /**
     * Parses the stored text with Double.valueOf; any failure caches 0.0. For example, "80" gives
     * 80.0, while "" or "abc" gives 0.0.
     */
    public double obterPercentualLimiteCreditoParaAlertar() {
        if (percLimiteCreditoParaAlertar == null) {
            try {
                percLimiteCreditoParaAlertar = Double.valueOf(ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_PERCENTUAL_LIMITE_CREDITO_PARA_ALERTAR));
            } catch (Exception ex) {
                percLimiteCreditoParaAlertar = 0.0;
            }
        }
        return percLimiteCreditoParaAlertar;
    }

    /**
     * Same parse-or-zero rule as the credit alert percentage, applied to
     * CONF_VALOR_LIMITE_CREDITO_PARA_CLIENTE_CODIGO_ZERO and cached in its own field.
     */
    public double obterValorLimiteCreditoParaClienteDeCodigoZero() {
        if (percLimiteCreditoParaClienteCodZero == null) {
            try {
                percLimiteCreditoParaClienteCodZero = Double.valueOf(ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_VALOR_LIMITE_CREDITO_PARA_CLIENTE_CODIGO_ZERO));
            } catch (Exception ex) {
                percLimiteCreditoParaClienteCodZero = 0.0;
            }
        }
        return percLimiteCreditoParaClienteCodZero;
    }

    /**
     * From here on, the static methods read ConfigChaveValorCliente on every call and keep
     * nothing, so they always reflect the current store, whether or not newInstance has run.
     */
    public static boolean bloquearEmissaoPedidoParaClienteSemRota() {
        return ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.BLOQUEAR_PEDIDO_CLIENTE_SEM_ROTA);
    }

    public static boolean impedirAdicionarClienteQueJaEstaEmOutraRota() {
        return ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.IMPEDIR_CLIENTES_EM_MAIS_DE_UMA_ROTA);
    }

    /**
     * Returns the raw int from COMPORTAMENTO_SUGESTAO_ENDERECO_ENTREGA without mapping it.
     */
    public static int selecionarEnderecosAutomaticamente() {
        return ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.COMPORTAMENTO_SUGESTAO_ENDERECO_ENTREGA);
    }

    /**
     * Returns the raw value of CONF_OBSERVACAO_PEDIDO, including 0, whereas
     * getQtdeCaracteresNaObservacaoPedido reads the same key and turns 0 into 1000.
     */
    public static Integer obterQtdeCaractersObservacaoPedido() {
        return ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.CONF_OBSERVACAO_PEDIDO);
    }

    /**
     * A stored 0 selects the Segmento string resource, and any other number, such as 1 or 5,
     * selects Familia.
     */
    public static String obterTextoLabelSegmento() {
        int labelSegmento = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.CONF_TEXTO_LABEL_CAMPO_SEGMENTO);
        if (labelSegmento == 0) {
            return RString.obter(R.string.Segmento);
        } else {
            return RString.obter(R.string.Familia);
        }
    }

    private static int FILTRO_SEGMENTO_PADRAO_DEMANDER = 0;

    /**
     * True only when CONF_FILTRAR_SEGMENTOS holds 0.
     */
    public static boolean isFiltroSegmentoPadraoDemander() {
        return ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.CONF_FILTRAR_SEGMENTOS) == FILTRO_SEGMENTO_PADRAO_DEMANDER;
    }

    /**
     * Codes for CONF_FILTRAR_SEGMENTOS, the same key that isFiltroSegmentoPadraoDemander and
     * getTipoFiltroSegmento read.
     */
    private static int APLICAR_FILTRO_MOSTRAR_CAMPO = 2;
    private static int APLICAR_FILTRO_MOSTRAR_CAMPO_GRAVAR_SEGMENTO = 3;
    private static int APLICAR_FILTRO_NAO_MOSTRAR_CAMPO = 1;

    /**
     * True for 2 or 3 and false for 0, 1 or any other number.
     */
    public static boolean isAplicarFiltroEMostrarCampoOuGravarSegmento() {
        int comportamento = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.CONF_FILTRAR_SEGMENTOS);
        return comportamento == APLICAR_FILTRO_MOSTRAR_CAMPO || comportamento == APLICAR_FILTRO_MOSTRAR_CAMPO_GRAVAR_SEGMENTO;
    }

    public static boolean isHabilitadoModuloDescontoSobreDesconto() {
        return ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.HABILITAR_DESCONTO_SOBRE_DESCONTO);
    }

    /**
     * The bounds are 40320 minutes (28 days) and 10 minutes; seteDiasEmMinutos is 10080 minutes.
     */
    public static int minutosMaximosSemSincronizar = 60 * 24 * 28;
    public static int minutosMinimosSemSincronizar = 10;

    public static int seteDiasEmMinutos = 60 * 24 * 7;

    /**
     * Clamps the stored interval to the range from minutosMinimosSemSincronizar to
     * minutosMaximosSemSincronizar. For example, 5 gives 10, 50000 gives 40320 and 120 gives 120.
     * Both bounds are read from the static fields at call time.
     */
    public static int obterIntervaloDeMinutosSemSincronizar() {
        int minutos = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.INTERVALO_MAXIMO_EM_MINUTOS_SEM_SICRONIZAR);

        if (minutos < minutosMinimosSemSincronizar) {
            return minutosMinimosSemSincronizar;
        } else if (minutos > minutosMaximosSemSincronizar) {
            return minutosMaximosSemSincronizar;
        } else {
            return minutos;
        }
    }

    public static boolean isPermitidoAlterarDadosDoPedidoComItensJaAdds() {
        return ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_PERMITE_ALTERAR_DADOS_DO_PEDIDO);
    }

    public static boolean isPermitidoImpressaoNFe() {
        return ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_PERMITE_IMPRIMIR_NFE);
    }

    public static boolean isBloqueadoImpressaoTermicaSemSincronizar() {
        return ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.BLOQUEAR_IMPRESSAO_TERMICA_PEDIDO_SEM_SINCRONIZAR);
    }

    public static boolean permiteVincularPedidoRelacionadoSincronizado() {
        return ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_PERMITE_VINCULAR_PEDIDO_RELACIONADO_SINCRONIZADO);
    }

    public static boolean habilitarBloqueioHierarquiaPedidoPrincipalERelacionado() {
        return ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.HABILITAR_BLOQUEIO_HIERARQUIA_PEDIDO_PRINCIPAL_E_RELACIONADO);
    }

    /**
     * Adds one to the stored count. For example, "5" gives 6, and a failed parse gives 2, the same
     * result as a stored 1.
     */
    public static int getQtdeLinhasHistoricoCompras() {
        try {
            int qtdeLinhas = Integer.parseInt(ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_QTDE_LINHAS_HISTORICO_COMPRAS));
            return qtdeLinhas + 1;
        } catch (Exception ex) {
            return 2;
        }
    }

    /**
     * Exact string comparison with "0": the call on the returned string needs it to be non-null,
     * and a value such as " 0" does not match.
     */
    public static boolean isTipoCalculoFlexPadrao() {
        return ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_TIPO_CALCULO_SALDO_FLEX).equals("0");
    }

    public static boolean isBloquearPedidosImpressos() {
        return ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_BLOQUEAR_PEDIDO_IMPRESSOS);
    }

    public static boolean isConsiderarValorDescontoDoPedidoPrincipalNoDescontoDaBonificacao() {
        return ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_CONSIDERAR_VALOR_DESCONTO_PEDIDO_PRINCIPAL_PARA_BONIFICACAO);
    }

    /**
     * The check is for exactly 0; a negative stored value is returned unchanged.
     */
    public static int getQtdeCaracteresNaObservacaoPedido() {
        int qtdeCaracteres = ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.CONF_OBSERVACAO_PEDIDO);
        // Sem configuração, o limite padrão é de 1000 caracteres
        return qtdeCaracteres == 0 ? 1000 : qtdeCaracteres;
    }

    public static boolean esperarListagemCarregarParaSair() {
        return ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_ESPERAR_LISTAGEM_PARA_CARREGAR);
    }

    public static boolean adicionarAcrescDescCondicaoPDF() {
        return ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_ADICIONAR_ACRES_DESC_CONDICAO_PAGAMENTO);
    }

    public static boolean isGravarLogSalvarPedido() {
        return ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_ATIVAR_LOG_SALVAR_PEDIDOS);
    }

    public static boolean isExibirMetaClienteEmissaoPedido() {
        return ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_EXIBIR_META_CLIENTE_EMISSAO_PEDIDO);
    }

    public static boolean isPossibilitarEdicaoPedidosAposSincronizacao() {
        return ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_POSSIBILITAR_EDICAO_PEDIDO_SINCRONIZADO);
    }

    public static String getDescricaoTipoDesconto() {
        return ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_NOME_TAXA_ADICIONAL);
    }

    public static boolean descontarValorBonificacaoBCComissao() {
        return ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_DESCONTAR_BC_PEDIDO_PRINCIPAL);
    }

    /**
     * Caches CONF_EXIBIR_BC_PEDIDO_PRINCIPAL in the field
     * pedidosRelacionadosDescontarBCComissaoPedidoPrincipal.
     */
    public boolean isExibitBCPedidoPrincipal() {
        if (pedidosRelacionadosDescontarBCComissaoPedidoPrincipal == null) {
            pedidosRelacionadosDescontarBCComissaoPedidoPrincipal = ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_EXIBIR_BC_PEDIDO_PRINCIPAL);
        }
        return pedidosRelacionadosDescontarBCComissaoPedidoPrincipal;
    }

    public static boolean isRetirarDistinctDaViewProdutoLista() {
        return ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_RETIRAR_DISTINCT_VIEW_PRODUTO_LISTA);
    }

    /**
     * Negates CONF_SUGERIR_FRETE: true means no freight suggestion should be made.
     */
    public static boolean isSugestaoFreteNaoSugerir() {
        return !(ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_SUGERIR_FRETE));
    }

    /**
     * True only when the stored string is exactly "0".
     */
    public static boolean isComportamentoPadraoValorUnitarioFinal() {
        return ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_COMPORTAMENTO_VALOR_UNITARIO_FINAL).equals("0");
    }

    /**
     * Exactly "1" selects VALORES_ORIGINAIS; any other string, including "", selects
     * VALORES_ATUALIZADOS. The switch needs a non-null string.
     */
    public static ComportamentoDuplicarPedido getComportamentoDuplicarPedido() {
        String comportamentoDuplicarPedido = ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_COMPORTAMENTO_DUPLICAR_PEDIDO);
        switch (comportamentoDuplicarPedido) {
            case "1":
                return ComportamentoDuplicarPedido.VALORES_ORIGINAIS;
            default:
                return ComportamentoDuplicarPedido.VALORES_ATUALIZADOS;
        }
    }

    public static boolean isUtilizaDadosFilialCabecalho() {
        return ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_UTILIZA_DADOS_FILIAL_CABECALHO);
    }

    public static boolean isAtivadoCadastroFotosProduto() {
        return ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_ATIVAR_CADASTRO_FOTOS_PRODUTO);
    }

    public static boolean isAtivadoImprimirLogotipoNoPedido() {
        return ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_IMPRIMIR_LOGOTIPO_NO_PEDIDO);
    }

    public static boolean isAtivadoImprimirAssinaturaNoPedido() {
        return ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_IMPRIMIR_ASSINATURA_NO_PEDIDO);
    }

    public static boolean isOcultarMenuReenviarPedido() {
        return ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_OCULTA_MENU_REENVIAR_PEDIDO);
    }

    /**
     * The menu buttons below follow one rule: they are shown only when the stored string is
     * exactly "1", so "", "0", "true" or " 1" all hide them.
     */
    public static boolean isOcultarBotaoRelatorio() {
        return !ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_BOTAO_RELATORIO).equals("1");
    }

    public static boolean isOcultarBotaoSair() {
        return !ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_BOTAO_SAIR).equals("1");
    }

    public static boolean isOcultarBotaoTitulosFinanceiros() {
        return !ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_BOTAO_TITULOS_FINANCEIROS).equals("1");
    }

    public static boolean isOcultarBotaoVisitaSemVenda() {
        return !ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_BOTAO_VISITA_SEM_VENDA).equals("1");
    }

    public static boolean isOcultarBotaoEventos() {
        return !ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_BOTAO_EVENTOS).equals("1");
    }

    public static boolean isOcultarBotaoMetas() {
        return !ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_BOTAO_METAS).equals("1");
    }

    public static boolean isOcultarBotaoProdutos() {
        return !ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_BOTAO_PRODUTOS).equals("1");
    }

    public static boolean isOcultarBotaoClientes() {
        return !ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_BOTAO_CLIENTES).equals("1");
    }

    public static boolean isOcultarBotaoProspecto() {
        return !ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_BOTAO_PROSPECTO).equals("1");
    }

    public static boolean isOcultarBotaoPedido() {
        return !ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_BOTAO_PEDIDO).equals("1");
    }

    public static boolean isOcultarBotaoRotas() {
        return !ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_BOTAO_ROTAS).equals("1");
    }

    public static boolean isOcultarAcaoVenda() {
        return !ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_ACAO_VENDA).equals("1");
    }

    public static boolean isOcultarNovoPedido() {
        return !ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_NOVO_PEDIDO).equals("1");
    }

    public static boolean isImprimirDadosVendedorEmissorPDF() {
        return ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_IMPRIMIR_DADOS_VENDEDOR_EMISSOR_PDF);
    }

    /**
     * Exact opposite of isAtivoCheckin, which reads the same key and tests for exactly "1".
     */
    public static boolean isOcultarCheckin() {
        return !ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_BOTAO_CHECK_IN).equals("1");
    }

    public static boolean isAtivoCheckin() {
        return ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_BOTAO_CHECK_IN).equals("1");
    }

    public static boolean isOcultarBotaoGraficos() {
        return !ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_BOTAO_GRAFICOS).equals("1");
    }

    public static boolean isPermitidoAlterarClienteNoPedidoQuandoVindoDaRota() {
        return ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_ALTERAR_CLIENTE_NO_PEDIDO_QUANDO_VINDO_DA_ROTA).equals("1");
    }

    /**
     * Negation of isPermitidoAlterarClienteNoPedidoQuandoVindoDaRota, so it is true whenever that
     * setting is anything other than exactly "1".
     */
    public static boolean precisaExibirSomenteClientesDeRotasAtivas() {
        return !isPermitidoAlterarClienteNoPedidoQuandoVindoDaRota();
    }

    /**
     * Parses with Double.valueOf without a try, so unparsable text makes the exception reach the
     * caller instead of falling back to zero.
     */
    public static double percMaximoPedidoVinculadoAoPedidoPrincipal() {
        return Double.valueOf(ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_PERC_MAXIMO_PEDIDO_VINCULADO_AO_PEDIDO_PRINCIPAL));
    }

    public static boolean listarPedidosVinculadosDoPedido() {
        return ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_LISTAR_PEDIDOS_VINCULADOS_DO_PEDIDO);
    }

    public static boolean retirarClienteDaRotaParaTiposPedidoNaoConsideraPedido() {
        return ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_RETIRAR_CLIENTE_DA_ROTA_TIPO_PEDIDO_NAO_CONSIDERA_PEDIDO);
    }

    public static boolean ativarPdfPedidoNovo() {
        return ConfigChaveValorCliente.obterBooleanDaChave(ConfigChaveValorCliente.CONF_ATIVAR_PDF_PEDIDO_NOVO);
    }

    /**
     * A null or empty value, the text "0", and any parse failure all give 0; otherwise the text is
     * parsed as a double. For example, "30.5" gives 30.5, and "abc" gives 0.
     */
    public static double getPrazoMedioPagemento() {
        try {
            String prazoMedio = ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_PRAZO_MEDIO_PAGAMENTO);
            if (prazoMedio == null) {
                return 0;
            }
            if (prazoMedio.isEmpty()) {
                return 0;
            }
            if (prazoMedio.equals("0")) {
                return 0;
            }
            return Double.valueOf(prazoMedio);
        } catch (Exception ex) {
        }
        return 0;
    }

    /**
     * Uses the stored number as an index into TipoFiltroSegmentoEnum.values(), so the meaning
     * depends on the enum's declaration order. For example, "1" selects the second constant. A
     * non-numeric value or an index out of range gives PADRAO_DEMANDER.
     */
    public static TipoFiltroSegmentoEnum getTipoFiltroSegmento() {
        try {
            String tipo = ConfigChaveValorCliente.obterValorDaChave(ConfigChaveValorCliente.CONF_FILTRAR_SEGMENTOS);
            return TipoFiltroSegmentoEnum.values()[Integer.parseInt(tipo)];
        } catch (Exception ex) {
            return TipoFiltroSegmentoEnum.PADRAO_DEMANDER;
        }
    }
}
