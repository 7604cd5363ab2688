/*
 * Integer codes that tell which screen or action a returned result belongs to. Each value is
 * distinct, so results from different screens cannot be confused. Every value is at most 65000, so
 * all fit in 16 bits.
 */
package br.com.fennofen.demander.infraestrutura.util;

public class RequestCode {

    /**
     * 40000 and 39999 are adjacent values used for the two photo sources, camera and gallery.
     */
    public static final int ACTION_TIRAR_FOTO = 40000;
    public static final int ACTION_OBTER_FOTO_GALERIA = 39999;
    /**
     * Small codes sit outside the 64940–65000 range; a new code must not repeat any of them
     * either.
     */
    public static final int ACT_DASHBOARD = 4567;
    public static final int ACT_FORMULARIO_LEAD = 2222;
    public static final int ACT_ADICIONAR_COM_IA = 767;
    public static final int ACT_TUTORIAL_IA = 768;
    public static final int CAD_NOVO_EVENTO = 1000;
    public static final int CAD_EDITAR_EVENTO = 1001;
    public static final int TELA_ATUALIZACAO_LOGO = 3001;
    /**
     * 65000 is the highest code here, above the 64954–64999 block.
     */
    public static final int ATIVAR_GPS = 65000;
    public static final int ACT_VENDEDOR_LISTA_PES_PADRAO = 64955;
    /**
     * Every value from 64954 to 64999 is assigned exactly once, so that block has no free code
     * left.
     */
    public static final int ACT_SINCRONIZACAO = 64954;
    public static final int ACT_ATUALIZACAO_CADASTRAL = 64956;
    public static final int ACT_OPORTUNIDADE = 64957;
    public static final int ACT_PESQUISA_TIPO_CLIENTE = 64958;
    public static final int ACT_PESQUISA_DIVISAO_VENDAS = 64959;
    /**
     * Fields are not in numeric order (64961 comes before 64960), so a new code must be checked
     * against the whole list.
     */
    public static final int ACT_CONIFIGURACAO_DE_TELA = 64961;
    public static final int ACT_TIPO_DESCONTO = 64960;
    public static final int ACT_MAPA_ROTA_CLIENTES = 64962;
    public static final int ACT_IMPRESSAO_PORTATIL_FLUTTER = 64965;
    public static final int ACT_VENDEDOR_LISTA = 64964;
    public static final int ACT_TIPO_FRETE = 64967;
    /**
     * 64940 and 64941 stand apart from the 64954–64999 block. 64942 to 64953 are unused.
     */
    public static final int ACT_CAMPOS_AUXILIARES_FLUTTER = 64940;
    public static final int ACT_ROTA_LISTA = 64941;
    public static final int ACT_GRUPO_PRODUTO_LISTA = 64969;
    public static final int ACT_CONFIG_TIPO_PEDIDO_PES = 64968;
    public static final int ACT_GRADE_PRODUTO_FLUTTER = 64963;
    public static final int ACT_TITULO_FINANCEIRO_INADIMPLENTE = 64966;
    public static final int ACT_CLIENTE_CONTATO = 64971;
    public static final int ACT_GRUPO_ECONOMICO = 64970;
    public static final int ACT_MAPS_CLIENTE_ROTA = 64972;
    public static final int ACT_ADICIONAR_CLIENTE_ROTA = 64973;
    /**
     * 64998 sits near the top of the block, away from the other client codes (64971, 64978,
     * 64981).
     */
    public static final int ACT_CLIENTE_LISTA = 64998;
    public static final int ACT_CIDADE_PES = 64977;
    public static final int ACT_BAIRRO_PES = 64976;
    public static final int ACT_CLIENTE_CAD = 64978;
    public static final int ACT_EVENTO_CAD = 64979;
    public static final int ACT_VISITA_SEM_VENDA_CAD = 64980;
    public static final int ACT_PESQUISA_SEGMENTO = 64984;
    public static final int ACT_TRANSPORTADORA_PES = 64986;
    public static final int ACT_REDESPACHO_PES = 64985;
    public static final int ACT_TIPO_EVENTO_LISTA = 64975;
    public static final int ACT_STATUS_EVENTO_LISTA = 64974;
    public static final int ACT_FILIAL_UNIDADE_PES = 64989;
    public static final int ACT_FORMA_PAGAMENTO_PES = 64990;
    public static final int ACT_CLIENTE_CAD_EDICAO = 64981;
    public static final int ACT_CONDICAO_PAGAMENTO_PES = 64991;
    public static final int ACT_PEDIDO_CAD = 64982;
    public static final int ACT_ENDERECO_ENTREGA = 64992;
    public static final int ACT_ENDERECO_FATURAMENTO = 64993;
    public static final int ACT_ENDERECO_COBRANCA = 64994;
    public static final int ACT_PEDIDO_ADD_ITENS = 64995;
    public static final int ACT_MIX_PRODUTOS = 64996;
    public static final int ACT_PESQUISA_ADICIONAR_PRODUTO = 64997;
    public static final int ACT_TITULO_FINANCEIRO_PES = 64983;
    public static final int ACT_PEDIDO_PRINCIPAL_LIST = 64987;
    public static final int ACT_LISTA_PRECO_PES = 64988;
    /**
     * 64999 is the top of the 64954–64999 block.
     */
    public static final int ACT_MOTIVO_VISITA_SEM_VENDA = 64999;
}
