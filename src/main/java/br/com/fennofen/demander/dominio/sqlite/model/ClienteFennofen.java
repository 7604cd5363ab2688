/*
 * Holds the company-wide settings that steer order entry, discounts, taxes and optional modules,
 * each starting from the default given here. Most settings are plain flags read through Lombok
 * getters; the integer modes are compared against the constants below by the isXxx helpers, so a
 * mode value that matches no constant makes every related helper return false. The tax helpers
 * combine flags, so the reverse calculation needs calcularImpostos switched on as well.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * The company using the app (table ClienteFennofen, sync key 30; codigo is its id,
 * Preferences IdClienteFennofen), with the settings and module switches it chose on the server.
 */
@Getter
@Setter
public class ClienteFennofen extends IdObject {

    private static final long serialVersionUID = 1L;

    /** comportamentoDescontoEmPromocao: a discount may be given on a promotional price. */
    public static final int PERMITE_DESCONTO_EM_PROMOCAO = 1;
    /** tipoValidacaoDescontoMaximoPorPedido: per product, per order or both. */
    public static final int VALIDACAO_DESCONTO_MAXIMO_PRODUTOS = 1;
    public static final int VALIDACAO_DESCONTO_MAXIMO_PEDIDO = 2;
    public static final int VALIDACAO_DESCONTO_MAXIMO_AMBOS = 3;
    /** tipoRateioDescontoPorPedido: the order discount goes only to the items without discount. */
    public static final int RATEIO_DESCONTO_PEDIDO_EM_PRODUTOS_SEM_DESCONTO = 2;
    /** comportamentoDescMaximo: a discount above the maximum is spread over the items. */
    public static final int COMPORTAMENTO_DESC_MAXIMO_RATEAR = 2;
    /** comportamentoNovaTelaPedido: which add-item buttons the order screen shows. */
    public static final int TELA_PEDIDO_SOMENTE_ADICIONAR_ITENS = 1;
    /**
     * There is no constant for 2, the default of comportamentoNovaTelaPedido, so by default
     * neither isExibirSomenteAdicionarItens nor isExibirSomentePedidoRapido is true.
     */
    public static final int TELA_PEDIDO_SOMENTE_PEDIDO_RAPIDO = 3;

    private String codigo;
    private String nomeFantasia;
    private String razaoSocial;
    private String CNPJ;
    private String IE;
    private String endereco;
    private boolean capturarPosGeoNoPedido;
    private String email;
    private String cidade;
    private String telefones;
    private String site;
    private Boolean permiteCadastroCliente = false;
    private String codStatusNaoLiberado;
    private String codStatusLiberadoParaERP;
    private boolean buscaInicioDesc;
    private boolean permiteEdicaoCliente;
    private Boolean controlaStatusPedido = false;
    private int periodoExibicao = 5;
    private Boolean controlaPedidosPorFaixa = true;
    /**
     * The default 2 is not PERMITE_DESCONTO_EM_PROMOCAO, so isPermiteDescontoEmPromocao starts
     * false.
     */
    private int comportamentoDescontoEmPromocao = 2;
    private boolean bloquearEmissaoPedido;
    private int periodoInadimpTolerado = 5;
    private boolean permiteEmitirInativo;
    private String assuntoEmailPedido;
    private String corpoEmailPedidoPDF;
    private boolean bloquearPdfPedidoNaoSincronizado;
    private boolean controlaFretePedido;
    private boolean gerentesSeVem;
    private int diasAlertaValidadeProdutos = 7;
    private Boolean ativo = true;
    private boolean habilitarModuloComissionamento;
    private boolean destacarDescontoNaNota = true;
    private int qtdeCasasDecimaisProduto = 5;
    private boolean ocultarMarca;
    private boolean sugerirUltimoPreco;
    private boolean fazerCalculoReversivo;
    private boolean moduloContagemEstoqueAtivo;
    private boolean ocultarFiltroPromocoes;
    private boolean ocultarFiltroLotesVencendo;
    private boolean ocultarFiltroLancamentos;
    private int comportamentoSaldoEstoque = 1;
    private int comportamentoQuebraEmbalagem = 3;
    private boolean habilitarModoPedidoRapido = true;
    private boolean solicitarTipoPedido = true;
    private boolean exibirNomeFantasiaBotoes = true;
    private boolean habilitarModuloRotas;
    private boolean calcularValorUnidadeEmbalagem;
    private boolean moduloMetasHabilitado;
    private boolean considerarValorImpostosNaMeta;
    private boolean exibirTelaLiberacaoPedidos;
    private Date dataLimiteExibicaoBanner;
    private boolean calcularImpostos;
    private boolean permitirDescontoGeralPorPedido = true;
    /**
     * With this default only isValidacaoDescontoMaximoPedido_DescontoMaximoProdutos is true; 2
     * switches to the order-level check and 3 to both.
     */
    private int tipoValidacaoDescontoMaximoPorPedido = VALIDACAO_DESCONTO_MAXIMO_PRODUTOS;
    private double percentualDescontoMaximoPorPedido;
    /**
     * The default 2 equals RATEIO_DESCONTO_PEDIDO_EM_PRODUTOS_SEM_DESCONTO, so
     * isRatearDescontoPedidoEmProdutosSemDesconto starts true.
     */
    private int tipoRateioDescontoPorPedido = 2;
    private boolean ocultarPrecoDeTabelaTelaPedido;
    private boolean habilitarModuloSaldoFlex;
    private boolean habilitarModuloAcaoVendas;
    private boolean saldoFlexMensal;
    private int tempoVidaHistoricoEmMeses;
    private boolean ocultarMenuDuplicarPedido;
    private boolean habilitarMonitoramentoGPS;
    private int intervaloMonitoramentoGPS = 300;
    private boolean habilitarProspeccao;
    private boolean destacarClientesNovos;
    private int qtdeDiasClienteNovo = 60;
    private int tipoConfigClienteNovo;
    private boolean habilitarEventos;
    private String campoFocoItemPedido = "Valor";
    private int comportamentoNovaTelaPedido = 2;
    private boolean incrementarQtdePorEmbalagem;
    private String nomeModuloMetas = "Expectativa de Vendas";
    private boolean saldoFlexPrecoTabela;
    private boolean permitirExcederDescontoMinimo;
    private String wsNfeBoletoLink;
    private String wsNfeBoletoPorta;
    private String wsNfeBoletoUsuario;
    private String wsNfeBoletoSenha;
    private boolean wsNfeBoletoAtivo;
    private boolean moduloWebserviceNfe;
    private boolean moduloCobrancaCartao;
    private boolean habilitarModuloVisita;
    private boolean soListaProdutosComFotoDemander;
    /**
     * The default 1 is not COMPORTAMENTO_DESC_MAXIMO_RATEAR, so isComportamentoDescMaximoRatear
     * starts false.
     */
    private int comportamentoDescMaximo = 1;
    private boolean soListaProdutosValorMaiorZero;
    private boolean avisoEstoqueTipoPedidoVendedor;
    private int obrigatoriedadeDeSincronizacao;
    private String tokenEmpresa;
    private boolean possuiIntegracaoErp;
    private String numeroWhatsappSuporte;

    public String getCodigoEDescricao() {
        // Plain concatenation: codigo 12 with nomeFantasia Loja gives 12 - Loja, and a null field
        // is printed as null.
        return codigo + " - " + nomeFantasia;
    }

    /** Taxes are calculated on the order. */
    public boolean isModuloCalculoImpostoAtivo() {
        return calcularImpostos;
    }

    /** The price with taxes may be typed and the price without them worked out from it. */
    public boolean isCalculoImpostoReversoAtivo() {
        // False unless both flags are on, so fazerCalculoReversivo alone changes nothing here.
        return calcularImpostos && fazerCalculoReversivo;
    }

    /** The carrier is part of the freight control of the order. */
    public boolean isControlaTransportadora() {
        return controlaFretePedido;
    }

    public boolean isPermiteDescontoEmPromocao() {
        return comportamentoDescontoEmPromocao == PERMITE_DESCONTO_EM_PROMOCAO;
    }

    public boolean isRatearDescontoPedidoEmProdutosSemDesconto() {
        return tipoRateioDescontoPorPedido == RATEIO_DESCONTO_PEDIDO_EM_PRODUTOS_SEM_DESCONTO;
    }

    public boolean isComportamentoDescMaximoRatear() {
        return comportamentoDescMaximo == COMPORTAMENTO_DESC_MAXIMO_RATEAR;
    }

    /**
     * Values 1, 2 and 3 each make exactly one of these three helpers true; any other value makes
     * all three false.
     */
    public boolean isValidacaoDescontoMaximoPedido_DescontoMaximoProdutos() {
        return tipoValidacaoDescontoMaximoPorPedido == VALIDACAO_DESCONTO_MAXIMO_PRODUTOS;
    }

    public boolean isValidacaoDescontoMaximoPedido_DescontoMaximoPedido() {
        return tipoValidacaoDescontoMaximoPorPedido == VALIDACAO_DESCONTO_MAXIMO_PEDIDO;
    }

    public boolean isValidacaoDescontoMaximoPedido_Ambos() {
        return tipoValidacaoDescontoMaximoPorPedido == VALIDACAO_DESCONTO_MAXIMO_AMBOS;
    }

    public boolean isExibirSomenteAdicionarItens() {
        return comportamentoNovaTelaPedido == TELA_PEDIDO_SOMENTE_ADICIONAR_ITENS;
    }

    public boolean isExibirSomentePedidoRapido() {
        return comportamentoNovaTelaPedido == TELA_PEDIDO_SOMENTE_PEDIDO_RAPIDO;
    }
}
