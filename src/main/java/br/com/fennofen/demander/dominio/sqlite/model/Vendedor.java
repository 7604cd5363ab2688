/*
 * Maps a seller row and answers the seller-specific questions the app asks before showing features
 * or validating orders. Most answers combine a column of this row with a company setting from
 * ConfiguracoesAdicionais. Others query DAOs on every call (company, managed teams, branches) and
 * keep nothing cached. Text columns that hold lists are split by ListUtils and trimmed, and the
 * enum column is stored by name. The two static checks read the logged seller through Util rather
 * than any instance.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteFennofenDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.EquipeDeVendaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.EquipeDeVenda_GerenteDAO;
import br.com.fennofen.demander.infraestrutura.util.ListUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums.ComportamentoPoliticaDePreco;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A seller of table Vendedor: the logged seller (filled from the login answer by
 * AutenticacaoVendedor, then by sync key 02), the sellers a manager manages, and the pseudo seller
 * TODOS a manager selects to see everybody's data.
 *
 * The comportamento* columns of a seller follow one rule: 0 follows the company setting, 1 turns
 * the feature on and 2 turns it off.
 */
@Getter
@Setter
public class Vendedor extends IdObject {

    private static final long serialVersionUID = 1L;

    /** idVendedor of the pseudo seller TODOS. */
    public static final int ID_VENDEDOR_TODOS = 999999999;
    public static final String EMAIL_VENDEDOR_TODOS = "TODOS";

    /**
     * Values of the comportamento* columns. The checks below treat 0 as "ask the company", and any
     * value other than 0 or their own "on" value as off.
     */
    private static final int COMPORTAMENTO_CONFORME_EMPRESA = 0;
    private static final int COMPORTAMENTO_HABILITADO = 1;
    /**
     * For comportamentoTipoImpressao only, 2 means printing by image, while 1 there prints line by
     * line.
     */
    private static final int TIPO_IMPRESSAO_POR_IMAGEM = 2;

    /** Rule for orders to clients of another seller that list this seller as related. */
    public enum RegraPedidoClienteOutroVendedor {
        /**
         * Stored in regraPedidoClienteOutroVendedor by name, so renaming a constant makes rows
         * saved under the old name fall back to CONFORME_CONFIG_EMPRESA.
         */
        CONFORME_CONFIG_EMPRESA, SEMPRE, SOMENTE_ATIVOS, SOMENTE_INATIVOS, NUNCA;

        public boolean isConformeConfigEmpresa() {
            return this == CONFORME_CONFIG_EMPRESA;
        }
    }

    private String codigo;
    private String IMEI;
    private boolean capturarPosGeoNoPedido;
    public String nome;
    private int codTipoUsuario;
    public String email;
    private String senha;
    private Integer numPedidoInicial;
    private Integer numPedidoAtual;
    private Integer numPedidoFinal;
    private String listasDePreco;
    private String codHierarquiaLiberacaoPedido;
    private String idClienteFennofen;
    private String gruposProduto;
    /**
     * These start as false rather than null, so reading them before a value is set gives false.
     */
    private Boolean permiteAdicionarRota = false;
    private Boolean permiteAdicionarRotaClientes = false;
    private Boolean permiteControlarRota = false;
    private Boolean permiteControlarRotaClientes = false;
    private Integer idVendedor;
    private Integer idUsuario;
    private Boolean ativo;
    private boolean ocultarGruposDeProduto;
    private double saldoFlex;
    private boolean mestre;
    private String segmentosRelacionados;
    private String mobileApiToken;
    private boolean parceiro;
    private String filiais;
    private boolean permiteCadastroDeFotoDeProduto;
    private String codVendedorPai;
    /**
     * Starts at 0, unlike checkinDias, which stays null until it is set.
     */
    private Integer checkinRaio = 0;
    private Integer checkinDias;
    private int comportamentoCoordenadasEnderecoPedido;
    private int comportamentoBotaoDashboard;
    private int comportamentoPainelIndicadores;
    private Boolean exigeCheckinCheckout = false;
    private boolean exigeFotoEventos;
    private Boolean permiteCadastroCliente = false;
    private boolean permiteEdicaoCliente;
    private boolean exigeCapturaGPSEventos;
    private boolean permiteRegistroCobranca;
    private int comportamentoTipoImpressao;
    private boolean exibirLiberacaoPedidos;
    private boolean exigeCheckout;
    private double saldoFlexAcumulado;
    private double valorPedidoMinimo;
    private String jsonPoliticaUtilizacao;
    /**
     * Kept as the enum constant's name; obterRegraPedidoClienteOutroVendedor parses it back.
     */
    private String regraPedidoClienteOutroVendedor = RegraPedidoClienteOutroVendedor.CONFORME_CONFIG_EMPRESA.name();
    private String tiposPedidoLiberados;
    private int comportamentoSaldoFlex;
    private String validacoesIgnoradasEmissaoPedido;
    private String templatesPdf;
    private int comportamentoModuloIa;
    /**
     * Starts at -1, not 0 like the other comportamento fields; what -1 means is decided by
     * ComportamentoPoliticaDePreco.parse.
     */
    private int comportamentoModuloPoliticaPreco = -1;

    public double getValorMinimoPedido() {
        return valorPedidoMinimo;
    }

    public String getCodigoENome() {
        return codigo + " - " + nome;
    }

    /** The company of this seller (table ClienteFennofen, by codigo = idClienteFennofen). */
    public ClienteFennofen getClienteFennofen() {
        // Queried on every call; nothing is cached on the seller.
        return ClienteFennofenDAO.getInstance().FindOneByCodigo(idClienteFennofen);
    }

    public boolean isVendedorTODOS() {
        // Written as constant.equals(email), so a null email gives false instead of an exception.
        return EMAIL_VENDEDOR_TODOS.equals(email);
    }

    /** The seller filter is on TODOS: the data of the whole team is shown. */
    public boolean isVendedorTodosSelecionados() {
        return isVendedorTODOS();
    }

    /** Manages at least one active team that has sellers (EquipeDeVenda_Gerente). */
    public boolean isGerente() {
        // Runs a query with this seller's codigo on every call.
        return EquipeDeVenda_GerenteDAO.getInstance().GerenciaAlgumaEquipe(codigo);
    }

    public boolean temHierarquiaDeLiberacaoConfigurada() {
        // Text made only of spaces counts as no hierarchy.
        return codHierarquiaLiberacaoPedido != null && !codHierarquiaLiberacaoPedido.trim().isEmpty();
    }

    /** The order type codes the seller may use; empty when he is not restricted. */
    public List<String> obterListaTiposPedidoLiberados() {
        return obterListaSemVazios(tiposPedidoLiberados);
    }

    /** The codes of the order validations the seller is exempt from (RegraValidacoesIgnoradasVendedor). */
    public List<String> obterListaValidacoesIgnoradas() {
        return obterListaSemVazios(validacoesIgnoradasEmissaoPedido);
    }

    /**
     * Splits the text with ListUtils.converterStringEmLista, then trims each item and drops those
     * left empty, so stray separators or spaces add no codes.
     */
    private static List<String> obterListaSemVazios(String texto) {
        List<String> lista = new ArrayList<>();
        for (String item : ListUtils.converterStringEmLista(texto)) {
            if (!item.trim().isEmpty())
                lista.add(item.trim());
        }
        return lista;
    }

    public boolean precisaValidarQtdePorEmbalagem() {
        // RegraValidacoesIgnoradasVendedor receives this seller and decides whether the
        // quantity-per-package check must still run.
        return RegraValidacoesIgnoradasVendedor.qtdePorEmbalagem.executarValidacaoDaRegra(this);
    }

    public boolean precisaValidarValorMinimoCondicaoPagamento() {
        return RegraValidacoesIgnoradasVendedor.valorMinimoCondicaoPagamento.executarValidacaoDaRegra(this);
    }

    public RegraPedidoClienteOutroVendedor obterRegraPedidoClienteOutroVendedor() {
        try {
            // valueOf throws NullPointerException for null and IllegalArgumentException for an
            // unknown name; both land in the catch and give CONFORME_CONFIG_EMPRESA.
            return RegraPedidoClienteOutroVendedor.valueOf(regraPedidoClienteOutroVendedor);
        } catch (Exception e) {
            return RegraPedidoClienteOutroVendedor.CONFORME_CONFIG_EMPRESA;
        }
    }

    public ComportamentoPoliticaDePreco obterComportamentoModuloPoliticaPreco() {
        return ComportamentoPoliticaDePreco.parse(comportamentoModuloPoliticaPreco);
    }

    public boolean moduloIaHabilitado() {
        // The seller's own setting wins when it is explicitly on or off; any other value defers to
        // the company's AI button setting.
        ComportamentoModuloImportadorIAVendedor comportamento = ComportamentoModuloImportadorIAVendedor.obterComportamento(comportamentoModuloIa);
        if (comportamento.isHabilitado())
            return true;
        if (comportamento.isDesabilitado())
            return false;
        return ConfiguracoesAdicionais.getInstance().exibirBotaoAddComIaEmpresa();
    }

    public boolean exibirBotaoDashboard() {
        // 0 asks the company setting; 1 shows the button, and 2 or any other value hides it.
        if (comportamentoBotaoDashboard == COMPORTAMENTO_CONFORME_EMPRESA)
            return ConfiguracoesAdicionais.getInstance().exibirBotaoDashboard();
        return comportamentoBotaoDashboard == COMPORTAMENTO_HABILITADO;
    }

    public boolean exibirIndicadoresTelaInicial() {
        // Same three-way rule as exibirBotaoDashboard, reading the company's home-screen
        // indicators setting on 0.
        if (comportamentoPainelIndicadores == COMPORTAMENTO_CONFORME_EMPRESA)
            return ConfiguracoesAdicionais.getInstance().isExibirIndicadoresTelaInicialMobile();
        return comportamentoPainelIndicadores == COMPORTAMENTO_HABILITADO;
    }

    public boolean validarCoordenadasDoEnderecoNoPedido() {
        // Same rule again: 0 uses the company's coordinate validation setting, 1 turns it on,
        // anything else turns it off.
        if (comportamentoCoordenadasEnderecoPedido == COMPORTAMENTO_CONFORME_EMPRESA)
            return ConfiguracoesAdicionais.getInstance().validarCoordenadasDoEnderecoNoPedido();
        return comportamentoCoordenadasEnderecoPedido == COMPORTAMENTO_HABILITADO;
    }

    /** 0 follows the company, 1 prints line by line, 2 prints images. */
    public boolean isTipoImpressaoPortatilPorImagem() {
        // Unlike the other comportamento checks, the "on" value here is 2, so 1 and any unknown
        // value both print line by line.
        if (comportamentoTipoImpressao == COMPORTAMENTO_CONFORME_EMPRESA)
            return ConfiguracoesAdicionais.getInstance().isHabilitadoImpressaoPortatilPorImagem();
        return comportamentoTipoImpressao == TIPO_IMPRESSAO_POR_IMAGEM;
    }

    public static boolean exigeFotoNoCadastroDeEvento() {
        // Reads the logged seller, not an instance; with nobody logged in the answer is false.
        Vendedor vendedor = Util.getVendedorLogado();
        return vendedor != null && vendedor.isExigeFotoEventos();
    }

    public static boolean exigeCapturaPosicaoGeograficaNoEvento() {
        // Same as exigeFotoNoCadastroDeEvento, but for GPS capture.
        Vendedor vendedor = Util.getVendedorLogado();
        return vendedor != null && vendedor.isExigeCapturaGPSEventos();
    }

    /**
     * The branches of the teams this seller manages that have one of the given sellers, each
     * once.
     */
    public List<String> obterCodFiliaisDasEquipesQueGerenteGerenciaVendedorSelecionado(List<Integer> codVendedores) {
        List<String> codFiliais = new ArrayList<>();
        // Each entry is a branch code and a seller code joined by '-'. lastIndexOf keeps any '-'
        // inside the branch code, so "F-01-12" gives branch "F-01" and seller 12.
        for (String filialVendedor : EquipeDeVendaDAO.getInstance().obterRelacaoEquipeCodFilialXVendedor()) {
            int separador = filialVendedor.lastIndexOf('-');
            String codFilial = filialVendedor.substring(0, separador);
            String codVendedor = filialVendedor.substring(separador + 1);
            // The contains check keeps each branch once, in the order it is first met.
            if (codVendedores.contains(Integer.valueOf(codVendedor)) && !codFiliais.contains(codFilial))
                codFiliais.add(codFilial);
        }
        return codFiliais;
    }
}
