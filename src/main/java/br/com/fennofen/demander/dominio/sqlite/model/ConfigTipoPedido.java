/*
 * Holds one order type's configuration and turns its raw codes into yes/no answers for the order
 * flow. Integer codes for the margin-of-contribution behaviour, packaging-break validation and
 * release hierarchy are compared against the public constants. Comma-separated strings (price
 * lists, editable statuses, tax options) are split or searched on each call. Delivery-window
 * methods derive dates from today plus the minimum and maximum lead times. The related stock order
 * type is fetched through ConfigTipoPedidoDAO on first request and cached in this instance, while
 * one discount check also reads global settings and the current client.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

import br.com.fennofen.demander.dominio.sqlite.DAO.ConfigTipoPedidoDAO;
import br.com.fennofen.demander.infraestrutura.util.DataUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ConfigTipoPedido extends IdObject
{
    private static final String TAG_IPI = "IPI";
    private static final String TAG_ICMS_ST = "ICMS_ST";
    private static final String TAG_TAXA_ADICIONAL = "TAXA_ADICIONAL";

    /**
     * Values for comportamentoMargemContribuicao; the value 3 is also the one
     * somenteAlertarQuebraEmbalagem compares codTipoValidacaoQuebraEmbalagem against.
     */
    public static final int NAO_VALIDAR = 1;
    public static final int EXIBIR_E_VALIDAR = 2;
    public static final int ALERTAR_VENDEDOR_QUEBRA_EMABALAGAEM = 3;
    public static final int EXIBIR_MAS_NAO_VALIDAR = 4;

    /**
     * Values for codTipoValidacaoQuebraEmbalagem; they share numbers with the group above (2 here
     * is not EXIBIR_E_VALIDAR), so each field is compared only with its own group, apart from the
     * alert case using 3.
     */
    public static final int IMPEDIR_VENDA_QUEBRA_EMBALAGEM = 2;
    public static final int NAO_VALIDAR_QUEBRA_EMBALAGEM = 1;

    /**
     * Values for tipoHierarquiaLiberacao; 4 turns on both the discount and the margin hierarchy
     * checks.
     */
    public static final int THL_NENHUMA = 0;
    public static final int THL_SEMPRE = 1;
    public static final int THL_DESCONTO_MAXIMO = 2;
    public static final int THL_MARGIM_CONTRIBUICAO = 3;
    public static final int THL_DESCONTO_MAX_E_MARGIM = 4;

    private static final long serialVersionUID = 1L;

    private int codTipoPedido;
    private int idClienteFennofen;
    private int tipoPedidoRelacionadoEstoque;
    private boolean validarSaldoEstoque;
    private boolean descontarSaldoNoEstoqueCalculado;

    /**
     * Cached result of the related stock type lookup; the boolean below separates "not looked up
     * yet" from "looked up and got null".
     */
    private ConfigTipoPedido objTipoPedidoRelacionadoEstoque;
    private boolean objTipoPedidoRelacionadoEstoqueLoaded = false;
    /**
     * Looks the related type up by the code in tipoPedidoRelacionadoEstoque on first call and
     * returns the cached object afterwards.
     */
    public ConfigTipoPedido getConfigTipoPedidoRelacionadoEstoque()
    {
        if (objTipoPedidoRelacionadoEstoqueLoaded)
            return objTipoPedidoRelacionadoEstoque;
        else
        {
            // The flag is set before the DAO call, so a null result, or an exception thrown by the
            // lookup, is not retried: later calls on this instance return the stored value, null
            // in both cases.
            objTipoPedidoRelacionadoEstoqueLoaded = true;
            objTipoPedidoRelacionadoEstoque = ConfigTipoPedidoDAO.getInstance().obterUmByCodigo(getTipoPedidoRelacionadoEstoque());
            return objTipoPedidoRelacionadoEstoque;
        }
    }

    public boolean isDescontarSaldoNoEstoqueCalculado()
    {
        return descontarSaldoNoEstoqueCalculado;
    }

    public void setDescontarSaldoNoEstoqueCalculado(boolean descontarSaldoNoEstoqueCalculado)
    {
        this.descontarSaldoNoEstoqueCalculado = descontarSaldoNoEstoqueCalculado;
    }

    public boolean isValidarSaldoEstoque()
    {
        return validarSaldoEstoque;
    }

    private boolean considerarValorPedidoComoDescontoDoPedidoPrincipal;
    public boolean isConsiderarValorPedidoComoDescontoDoPedidoPrincipal()
    {
        return considerarValorPedidoComoDescontoDoPedidoPrincipal;
    }

    public void setConsiderarValorPedidoComoDescontoDoPedidoPrincipal( boolean considerarValorPedidoComoDescontoDoPedidoPrincipal )
    {
        this.considerarValorPedidoComoDescontoDoPedidoPrincipal = considerarValorPedidoComoDescontoDoPedidoPrincipal;
    }

    public void setValidarSaldoEstoque(boolean validarSaldoEstoque)
    {
        this.validarSaldoEstoque = validarSaldoEstoque;
    }

    private int comportamentoControleEstoque;
    public int getComportamentoControleEstoque()
    {
        return comportamentoControleEstoque;
    }

    public void setComportamentoControleEstoque(int controleEstoque)
    {
        this.comportamentoControleEstoque = controleEstoque;
    }

    private int prazoEntregaDefault;
    public int getPrazoEntregaDefault()
    {
        return prazoEntregaDefault;
    }

    public void setPrazoEntregaDefault(int prazoEntregaDefault)
    {
        this.prazoEntregaDefault = prazoEntregaDefault;
    }

    private boolean ignorarValidacoesDesconto;
    public boolean isIgnorarValidacoesDesconto()
    {
        return ignorarValidacoesDesconto;
    }

    public void setIgnorarValidacoesDesconto(boolean ignorarValidacoesDesconto)
    {
        this.ignorarValidacoesDesconto = ignorarValidacoesDesconto;
    }

    public boolean isConsideraNasUltimasVendas()
    {
        return consideraNasUltimasVendas;
    }

    public void setConsideraNasUltimasVendas(boolean considerarNasUltimasVendas)
    {
        this.consideraNasUltimasVendas = considerarNasUltimasVendas;
    }

    private int comportamentoMargemContribuicao;

    public int getComportamentoMargemContribuicao()
    {
        return comportamentoMargemContribuicao;
    }

    public void setComportamentoMargemContribuicao(int comportamentoMargemContribuicao)
    {
        this.comportamentoMargemContribuicao = comportamentoMargemContribuicao;
    }

    /**
     * Margin behaviour by code: 1 is neither calculated, shown nor validated; 2 is calculated,
     * shown and validated; 3 is calculated and validated but not shown; 4 is calculated and shown
     * but not validated; the unset value 0 is calculated and validated but not shown.
     */
    public boolean naoValidarMargemContribuicao()
    {
        return getComportamentoMargemContribuicao() == NAO_VALIDAR  || getComportamentoMargemContribuicao() == EXIBIR_MAS_NAO_VALIDAR;
    }

    public boolean calcularMargemContribuicao()
    {
        return getComportamentoMargemContribuicao() != NAO_VALIDAR;
    }

    public boolean exibirMargemContribuicao()
    {
        return getComportamentoMargemContribuicao() == EXIBIR_E_VALIDAR || getComportamentoMargemContribuicao() == EXIBIR_MAS_NAO_VALIDAR;
    }

    private boolean consideraNasUltimasVendas;
    private String codCondicaoPagamento;
    private String descTipoPedido;
    private boolean consideraPedido;
    private boolean ativo;
    private boolean emitirNfe;
    private String corHexadecimal;
    private Double percCustoVariavel;
    private boolean exigeOrdemDeCompra;
    private int qtdeMinimaUnidades;
    private String listasPrecoLiberadas;
    /**
     * Splits on commas without trimming, so "01,02" gives ["01","02"] and "01, 02" gives ["01","
     * 02"]. The split result comes from Arrays.asList and is fixed size, so elements cannot be
     * added or removed, while the empty case returns a new ArrayList.
     */
    public List<String> obterListasPrecoLiberadas()
    {
        if (Util.isEmpty(getListasPrecoLiberadas()))
            return new ArrayList<String>();

        return Arrays.asList(getListasPrecoLiberadas().split(","));
    }
    public String getListasPrecoLiberadas()
    {
        return listasPrecoLiberadas;
    }

    public void setListasPrecoLiberadas(String listasPrecoLiberadas)
    {
        this.listasPrecoLiberadas = listasPrecoLiberadas;
    }

    private String codStatusNaoLiberado;
    public String getCodStatusNaoLiberado()
    {
        return codStatusNaoLiberado;
    }
    public void setCodStatusNaoLiberado(String codStatusNaoLiberado)
    {
        this.codStatusNaoLiberado = codStatusNaoLiberado;
    }

    private String codStatusLiberadoParaERP;
    public String getCodStatusLiberadoParaERP()
    {
        return codStatusLiberadoParaERP;
    }
    public void setCodStatusLiberadoParaERP(String codStatusLiberadoParaERP)
    {
        this.codStatusLiberadoParaERP = codStatusLiberadoParaERP;
    }

    /**
     * Informa se o tipo de pedido impede a venda com quebra de embalagem.
     */
    public boolean impedirVendaComQuebraEmbalagem()
    {
        return getCodTipoValidacaoQuebraEmbalagem() == IMPEDIR_VENDA_QUEBRA_EMBALAGEM;
    }

    /**
     * Informa se o tipo de pedido apenas alerta o vendedor na venda com quebra de embalagem.
     */
    public boolean somenteAlertarQuebraEmbalagem()
    {
        // The alert code 3 comes from the margin constant group, because the packaging-break group
        // defines only 1 and 2.
        return getCodTipoValidacaoQuebraEmbalagem() == ALERTAR_VENDEDOR_QUEBRA_EMABALAGAEM;
    }

    /**
     * Informa se o tipo de pedido não valida a venda com quebra de embalagem.
     */
    public boolean naoValidarQuebraEmbalagem()
    {
        return getCodTipoValidacaoQuebraEmbalagem() == NAO_VALIDAR_QUEBRA_EMBALAGEM;
    }

    public String getOpcoesCalculoImposto()
    {
        return opcoesCalculoImposto;
    }

    public void setOpcoesCalculoImposto(String opcoesCalculoImposto)
    {
        this.opcoesCalculoImposto = opcoesCalculoImposto;
    }

    /**
     * Starts at THL_NENHUMA, so neither hierarchy check applies until a code is set.
     */
    private int tipoHierarquiaLiberacao = 0;
    public int getTipoHierarquiaLiberacao()
    {
        return tipoHierarquiaLiberacao;
    }

    public void setTipoHierarquiaLiberacao(int tipoHierarquiaLiberacao)
    {
        this.tipoHierarquiaLiberacao = tipoHierarquiaLiberacao;
    }

    /**
     * True for every code except 2, including 3 (alert only) and the unset value 0.
     */
    public boolean podeVendarComQuebraEmbalagem()
    {
        return !impedirVendaComQuebraEmbalagem();
    }

    private int codTipoValidacaoQuebraEmbalagem;

    public int getCodTipoValidacaoQuebraEmbalagem()
    {
        return codTipoValidacaoQuebraEmbalagem;
    }

    public void setCodTipoValidacaoQuebraEmbalagem(int codTipoValidacaoQuebraEmbalagem)
    {
        this.codTipoValidacaoQuebraEmbalagem = codTipoValidacaoQuebraEmbalagem;
    }

    private String statusPermiteEdicao;

    public String getStatusPermiteEdicao()
    {
        return statusPermiteEdicao;
    }

    public void setStatusPermiteEdicao(String statusPermiteEdicao)
    {
        this.statusPermiteEdicao = statusPermiteEdicao;
    }

    private boolean consideraLimiteCredito;

    public boolean isConsideraLimiteCredito()
    {
        return consideraLimiteCredito;
    }

    public void setConsideraLimiteCredito(boolean consideraLimiteCredito)
    {
        this.consideraLimiteCredito = consideraLimiteCredito;
    }

    private String operacaoFlex;
    public String getOperacaoFlex()
    {
        // Null is mapped to an empty string, so ignorarValidacaoDescontoComSaldoFlexHabilitado can
        // call equals on the result directly.
        return operacaoFlex == null ? "" : operacaoFlex;
    }

    public void setOperacaoFlex(String operacaoFlex)
    {
        this.operacaoFlex = operacaoFlex;
    }

    private boolean permiteEdicaoAposSincronizado;

    public boolean isPermiteEdicaoAposSincronizado()
    {
        return permiteEdicaoAposSincronizado;
    }

    public void setPermiteEdicaoAposSincronizado(boolean permiteEdicaoAposSincronizado)
    {
        this.permiteEdicaoAposSincronizado = permiteEdicaoAposSincronizado;
    }

    private boolean exigeVinculoComPedido;

    public boolean isExigeVinculoComPedido()
    {
        return exigeVinculoComPedido;
    }

    public void setExigeVinculoComPedido(boolean exigeVinculoComPedido)
    {
        this.exigeVinculoComPedido = exigeVinculoComPedido;
    }

    public int getIdClienteFennofen()
    {
        return idClienteFennofen;
    }

    public void setIdClienteFennofen(int idClienteFennofen)
    {
        this.idClienteFennofen = idClienteFennofen;
    }

    public int getCodTipoPedido()
    {
        return codTipoPedido;
    }

    public void setCodTipoPedido(int codTipoPedido)
    {
        this.codTipoPedido = codTipoPedido;
    }

    public String getCodCondicaoPagamento()
    {
        return codCondicaoPagamento;
    }

    public void setCodCondicaoPagamento(String tipoPagamento)
    {
        this.codCondicaoPagamento = tipoPagamento;
    }

    public String getDescTipoPedido()
    {
        return descTipoPedido;
    }

    public void setDescTipoPedido(String descTipoPedido)
    {
        this.descTipoPedido = descTipoPedido;
    }

    public boolean isConsideraPedido()
    {
    	return consideraPedido;
    }

    public boolean naoConsideraPedido()
    {
    	return !consideraPedido;
    }

    public void setConsideraPedido(boolean consideraPedido)
    {
    	this.consideraPedido = consideraPedido;
    }

    public boolean isAtivo()
    {
    	return ativo;
    }

    public void setAtivo(boolean ativo)
    {
    	this.ativo = ativo;
    }

    public void setEmitirNfe(boolean emitirNfe)
    {
    	this.emitirNfe = emitirNfe;
    }

    public boolean isEmitirNfe()
    {
        return emitirNfe;
    }

    public int getTipoPedidoRelacionadoEstoque()
    {
        return tipoPedidoRelacionadoEstoque;
    }

    public Double getPercCustoVariavel()
    {
        return percCustoVariavel;
    }

    public void setPercCustoVariavel(Double percCustoVariavel)
    {
        this.percCustoVariavel = percCustoVariavel;
    }

    private boolean exigeAtualizacaoCadastral;
    public boolean isExigeAtualizacaoCadastral()
    {
        return exigeAtualizacaoCadastral;
    }

    public void setExigeAtualizacaoCadastral(boolean exigeAtualizacaoCadastral)
    {
        this.exigeAtualizacaoCadastral = exigeAtualizacaoCadastral;
    }

    private double valorMinimoHierarquia;

    public double getValorMinimoHierarquia()
    {
        return valorMinimoHierarquia;
    }

    public void setValorMinimoHierarquia(double valorMinimoHierarquia)
    {
        this.valorMinimoHierarquia = valorMinimoHierarquia;
    }

    /**
     * O formato 'Codigo - Descrição'.
     */
    public String getCodigoAndDescricao()
    {
        // Example: code 7 with description "Venda" gives "7 - Venda"; a null description is
        // formatted as the text "null".
        return String.format("%1$s - %2$s", this.codTipoPedido, this.descTipoPedido);
    }

    /**
     * Unlike the other setters, this one returns this for chaining; it leaves the object cached by
     * getConfigTipoPedidoRelacionadoEstoque untouched.
     */
    public ConfigTipoPedido setTipoPedidoRelacionadoEstoque(int tipoPedidoRelacionadoEstoque)
    {
        this.tipoPedidoRelacionadoEstoque = tipoPedidoRelacionadoEstoque;
        return this;
    }

    private int prazoMinimoEntrega;
    private int prazoMaximoEntrega;

    public int getPrazoMinimoEntrega()
    {
        return prazoMinimoEntrega;
    }

    public void setPrazoMinimoEntrega(int prazoMinimoEntrega)
    {
        this.prazoMinimoEntrega = prazoMinimoEntrega;
    }

    public int getPrazoMaximoEntrega()
    {
        return prazoMaximoEntrega;
    }

    public void setPrazoMaximoEntrega(int prazoMaximoEntrega)
    {
        this.prazoMaximoEntrega = prazoMaximoEntrega;
    }

    public int getQtdeMinimaUnidades()
    {
        return qtdeMinimaUnidades;
    }

    public void setQtdeMinimaUnidades(int qtdeMinimaUnidades)
    {
        this.qtdeMinimaUnidades = qtdeMinimaUnidades;
    }

    public boolean getExigeOrdemDeCompra()
    {
        return exigeOrdemDeCompra;
    }

    public void setExigeOrdemDeCompra(boolean exigeOrdemDeCompra)
    {
        this.exigeOrdemDeCompra = exigeOrdemDeCompra;
    }
    
    public String getCorHexadecimal()
	{
		return corHexadecimal;
	}

	public void setCorHexadecimal(String corHexadecimal)
	{
		this.corHexadecimal = corHexadecimal;
	}

    /**
     * An empty status or an empty configuration allows editing; otherwise the status must equal
     * one of the comma-separated entries exactly and case-sensitively, e.g. "A,B" allows "B" and
     * rejects "C" or "b".
     */
    public boolean permiteEdicaoByStatus(String status)
    {
        if (Util.isEmpty(status)) // status vazio, permite a edição
            return true;

        if (Util.isEmpty(statusPermiteEdicao)) // definição de status nula, permite a edição sempre
            return true;

        ArrayList<String> statusList = StringUtils.converterParaArrayList(statusPermiteEdicao, ",");
        for (String item : statusList)
        {
            if (item.equals(status))
                return true;
        }

        return false;
    }

    /**
     * Skips the discount validation only when the flex balance calculation is enabled globally,
     * this type's flex operation is not "naoApurarFlex", and the current client allows exceeding
     * the minimum discount. The checks run in that order, so the client is consulted only when the
     * first two pass.
     */
    public boolean ignorarValidacaoDescontoComSaldoFlexHabilitado()
    {
        if (!ConfiguracoesAdicionais.getInstance().isHabilitadoCalculoSaldoFlex())
            return false;

        if (getOperacaoFlex().equals("naoApurarFlex"))
            return false;

        return Util.getClienteFennofen().isPermitirExcederDescontoMinimo();
    }

    public boolean sugerirPrazoEntrega()
    {
        // Returns false when ObrigatoriedadeCampo reports field "edtPrevisaoEntrega" of
        // "actPedidoCad" as NAO_UTILIZADO, whatever prazoEntregaDefault holds; otherwise any
        // positive default lead time means a suggestion.
        if (ObrigatoriedadeCampo.getObrigatoriedade("actPedidoCad", "edtPrevisaoEntrega") == ObrigatoriedadeCampo.NAO_UTILIZADO)
            return false;

        return this.getPrazoEntregaDefault() > 0;
    }

    /**
     * Both lead times at zero means no window; a zero maximum with a non-zero minimum is
     * open-ended; otherwise the minimum must not exceed the maximum. For example, min 2/max 0 and
     * min 3/max 3 are valid, and min 5/max 3 is not.
     */
    public boolean temIntervaloEntregaValido()
    {
        if (this.getPrazoMinimoEntrega() == 0 && this.getPrazoMaximoEntrega() == 0)
            return false;

        // Reaching here with a zero maximum means the minimum is non-zero, because the both-zero
        // case already returned, so this branch yields true.
        if (this.getPrazoMaximoEntrega() == 0)
            return this.getPrazoMinimoEntrega() == 0 ? false : true;

        return this.getPrazoMinimoEntrega() <= this.getPrazoMaximoEntrega();
    }

    /**
     * With no window the earliest date is today; otherwise prazoMinimoEntrega working days are
     * added through DataUtils.somarDiasUteis, which also runs with 0 when only the maximum is set.
     */
    public Date obterDataMinimaEntrega()
    {
        if (this.getPrazoMinimoEntrega() == 0 && this.getPrazoMaximoEntrega() == 0)
            return Data.Hoje();

        return DataUtils.somarDiasUteis(Data.Hoje(), this.getPrazoMinimoEntrega());
    }

    public Date obterDataMaximaEntrega()
    {
        // A zero maximum is treated as no upper limit, and the date is moved by calendar days
        // rather than the working days used below.
        if (this.getPrazoMaximoEntrega() == 0)
            return Data.somarDias(Data.Hoje(), 3650); // 10 anos

        return DataUtils.somarDiasUteis(Data.Hoje(), this.getPrazoMaximoEntrega());
    }

    private String opcoesCalculoImposto;
    /**
     * Each tax check is a plain substring search on opcoesCalculoImposto, e.g. "IPI,ICMS_ST"
     * enables IPI and ICMS-ST but not the additional fee. The string is dereferenced directly, so
     * it has to be set before any of these is called.
     */
    public boolean calculaImpostoIpi()
    {
        return getOpcoesCalculoImposto().contains(TAG_IPI);
    }
    public boolean calculaImpostoIcms()
    {
        return getOpcoesCalculoImposto().contains(TAG_ICMS_ST);
    }
    public boolean calculaImpostoTaxaAdicional()
    {
        return getOpcoesCalculoImposto().contains(TAG_TAXA_ADICIONAL);
    }

    /**
     * True for codes 2 and 4; codes 0 and 1 turn on neither this check nor the margin hierarchy
     * check.
     */
    public boolean validarHierarquiaLiberacaoDesconto()
    {
        if (getTipoHierarquiaLiberacao() == THL_DESCONTO_MAXIMO)
            return true;
        else if (getTipoHierarquiaLiberacao() == THL_DESCONTO_MAX_E_MARGIM)
            return true;
        else return false;
    }

    /**
     * True for codes 3 and 4, so with code 4 both hierarchy checks apply.
     */
    public boolean validarHierarquiaMargemContribuicao()
    {
        if (getTipoHierarquiaLiberacao() == THL_MARGIM_CONTRIBUICAO)
            return true;
        else if (getTipoHierarquiaLiberacao() == THL_DESCONTO_MAX_E_MARGIM)
            return true;
        else
            return false;
    }

}
