/*
 * Stores one order-field policy row: its identifying codes, priority, active flag and a JSON text
 * of per-field rules. obterAcaoCampo parses that JSON on each call and returns an AcaoCampo for
 * one field name. It falls back to the default AcaoCampo whenever the rules are empty or
 * malformed, or lack the field. obterCamposComPolitica lists which field names the JSON
 * configures. AcaoCampo then tells callers whether a field is hidden, required or locked, which
 * value is preselected, and whether a given code passes the field's filter.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

import br.com.fennofen.demander.infraestrutura.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Política de Campos para Pedido - Define quais campos estão habilitados e preenchidos automaticamente.
 */
public class PoliticaCamposPedido extends IdObject {

    private static final long serialVersionUID = 1L;

    private int     idPoliticaCamposPedido;
    private String  codigo;
    private String  descricao;
    private boolean ativo;
    private int     prioridade;
    private String  codVendedor;
    private String  codCliente;
    private String  codListaPreco;
    private String  codTipoPedido;
    private String  codFormaPagamento;
    private String  codCondicaoPagamento;
    private String  codTipoFrete;
    private String  codTipoDesconto;
    private String  codSegmento;
    private String  codFilial;
    private String  codTransportadora;
    private String  codRedespacho;
    private String  codDivisaoVendas;
    private String  jsonRegras; // JSON com regras: {"campos": {"formaPagamento": {"selecionado": "LIB1", "obrigatoriedade": "OBRIGATORIO", "filtro": {...}}}}

    public int getIdPoliticaCamposPedido() {
        return idPoliticaCamposPedido;
    }

    public void setIdPoliticaCamposPedido(int idPoliticaCamposPedido) {
        this.idPoliticaCamposPedido = idPoliticaCamposPedido;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }

    public int getPrioridade() {
        return prioridade;
    }

    public void setPrioridade(int prioridade) {
        this.prioridade = prioridade;
    }

    public String getCodVendedor() {
        return codVendedor;
    }

    public void setCodVendedor(String codVendedor) {
        this.codVendedor = codVendedor;
    }

    public String getCodCliente() {
        return codCliente;
    }

    public void setCodCliente(String codCliente) {
        this.codCliente = codCliente;
    }

    public String getCodListaPreco() {
        return codListaPreco;
    }

    public void setCodListaPreco(String codListaPreco) {
        this.codListaPreco = codListaPreco;
    }

    public String getCodTipoPedido() {
        return codTipoPedido;
    }

    public void setCodTipoPedido(String codTipoPedido) {
        this.codTipoPedido = codTipoPedido;
    }

    public String getCodFormaPagamento() {
        return codFormaPagamento;
    }

    public void setCodFormaPagamento(String codFormaPagamento) {
        this.codFormaPagamento = codFormaPagamento;
    }

    public String getCodCondicaoPagamento() {
        return codCondicaoPagamento;
    }

    public void setCodCondicaoPagamento(String codCondicaoPagamento) {
        this.codCondicaoPagamento = codCondicaoPagamento;
    }

    public String getCodTipoFrete() {
        return codTipoFrete;
    }

    public void setCodTipoFrete(String codTipoFrete) {
        this.codTipoFrete = codTipoFrete;
    }

    public String getCodTipoDesconto() {
        return codTipoDesconto;
    }

    public void setCodTipoDesconto(String codTipoDesconto) {
        this.codTipoDesconto = codTipoDesconto;
    }

    public String getCodSegmento() {
        return codSegmento;
    }

    public void setCodSegmento(String codSegmento) {
        this.codSegmento = codSegmento;
    }

    public String getCodFilial() {
        return codFilial;
    }

    public void setCodFilial(String codFilial) {
        this.codFilial = codFilial;
    }

    public String getCodTransportadora() {
        return codTransportadora;
    }

    public void setCodTransportadora(String codTransportadora) {
        this.codTransportadora = codTransportadora;
    }

    public String getCodRedespacho() {
        return codRedespacho;
    }

    public void setCodRedespacho(String codRedespacho) {
        this.codRedespacho = codRedespacho;
    }

    public String getCodDivisaoVendas() {
        return codDivisaoVendas;
    }

    public void setCodDivisaoVendas(String codDivisaoVendas) {
        this.codDivisaoVendas = codDivisaoVendas;
    }

    public String getJsonRegras() {
        return jsonRegras;
    }

    public void setJsonRegras(String jsonRegras) {
        this.jsonRegras = jsonRegras;
    }

    /**
     * Classe que representa as configurações de um campo específico
     */
    public static class AcaoCampo {
        /**
         * Value to preselect for the field; null when the rules give none or an empty string.
         */
        private String selecionado;
        private String obrigatoriedade; // OBRIGATORIO, VISIVEL, OCULTO, BLOQUEADO
        private String tipoFiltro; // PERMITIR; qualquer outro valor restringe
        private List<String> valoresFiltro;
        /**
         * True only when the field was found in the JSON rules; the default instance keeps it
         * false, which lets callers tell a configured field from a fallback.
         */
        private boolean possuiPolitica;

        /**
         * Defaults describe an unconfigured field: visible, no selected value, no filter type and
         * an empty value list, so isCodigoPermitido accepts every code.
         */
        public AcaoCampo() {
            this.obrigatoriedade = "VISIVEL";
            this.valoresFiltro = new ArrayList<>();
            this.possuiPolitica = false;
        }

        public static AcaoCampo padrao() {
            return new AcaoCampo();
        }

        public boolean isPossuiPolitica() {
            return possuiPolitica;
        }

        public void setPossuiPolitica(boolean possuiPolitica) {
            this.possuiPolitica = possuiPolitica;
        }

        public String getSelecionado() {
            return selecionado;
        }

        public void setSelecionado(String selecionado) {
            this.selecionado = selecionado;
        }

        public void setObrigatoriedade(String obrigatoriedade) {
            // An empty value falls back to VISIVEL, so this setter never stores an empty level;
            // the is* checks compare ignoring case.
            this.obrigatoriedade = Util.isEmpty(obrigatoriedade) ? "VISIVEL" : obrigatoriedade;
        }

        public void setTipoFiltro(String tipoFiltro) {
            this.tipoFiltro = tipoFiltro;
        }

        public List<String> getValoresFiltro() {
            return valoresFiltro;
        }

        public void setValoresFiltro(List<String> valoresFiltro) {
            // Keeps valoresFiltro non-null, turning a null argument into an empty list.
            this.valoresFiltro = valoresFiltro != null ? valoresFiltro : new ArrayList<>();
        }

        public boolean isCampoOculto() {
            return "OCULTO".equalsIgnoreCase(obrigatoriedade);
        }

        public boolean isCampoObrigatorio() {
            return "OBRIGATORIO".equalsIgnoreCase(obrigatoriedade);
        }

        public boolean isCampoBloqueado() {
            return "BLOQUEADO".equalsIgnoreCase(obrigatoriedade);
        }

        public boolean possuiFiltro() {
            // Needs both a filter type and at least one value; a filter with a type but an empty
            // list counts as no filter.
            return Util.isNotEmpty(tipoFiltro) && valoresFiltro != null && !valoresFiltro.isEmpty();
        }

        public boolean isFiltroPermitir() {
            return "PERMITIR".equalsIgnoreCase(tipoFiltro);
        }

        /**
         * Verifica se o codigo e permitido pelo filtro
         */
        public boolean isCodigoPermitido(String codigo) {
            // Empty codes and fields without a filter are always allowed. With PERMITIR the list
            // is an allow list; any other type makes it a deny list. For example, with values A
            // and B, code C is rejected under PERMITIR and accepted under any other type, while A
            // is accepted and rejected respectively.
            if (Util.isEmpty(codigo) || !possuiFiltro()) {
                return true;
            }
            boolean contem = valoresFiltro.contains(codigo);
            if (isFiltroPermitir()) {
                return contem;
            } else {
                return !contem;
            }
        }
    }

    /**
     * Obtém a AcaoCampo do campo informado a partir do JSON de regras
     */
    public AcaoCampo obterAcaoCampo(String nomeCampo) {
        if (Util.isEmpty(jsonRegras)) {
            return AcaoCampo.padrao();
        }

        try {
            // The rules text is parsed anew on each call; nothing parsed is kept in this object.
            JSONObject root = new JSONObject(jsonRegras);
            JSONObject campos = root.optJSONObject("campos");
            if (campos == null) {
                return AcaoCampo.padrao();
            }

            JSONObject campo = campos.optJSONObject(nomeCampo);
            if (campo == null) {
                return AcaoCampo.padrao();
            }

            AcaoCampo acaoCampo = new AcaoCampo();
            // The field counts as configured as soon as its entry exists, even with no keys. A
            // missing obrigatoriedade becomes VISIVEL, and an empty selecionado becomes null.
            acaoCampo.setPossuiPolitica(true);
            acaoCampo.setObrigatoriedade(campo.optString("obrigatoriedade", "VISIVEL"));
            acaoCampo.setSelecionado(normalizarNull(campo.optString("selecionado", "")));

            JSONObject filtro = campo.optJSONObject("filtro");
            if (filtro != null) {
                // A filtro object without tipo defaults to PERMITIR. Empty strings in valores are
                // dropped, so a list holding only empty strings leaves possuiFiltro false and
                // every code allowed.
                acaoCampo.setTipoFiltro(filtro.optString("tipo", "PERMITIR"));
                JSONArray valoresArray = filtro.optJSONArray("valores");
                List<String> valores = new ArrayList<>();
                if (valoresArray != null) {
                    for (int i = 0; i < valoresArray.length(); i++) {
                        String valor = normalizarNull(valoresArray.optString(i));
                        if (Util.isNotEmpty(valor)) {
                            valores.add(valor);
                        }
                    }
                }
                acaoCampo.setValoresFiltro(valores);
            }

            return acaoCampo;
        } catch (Exception e) {
            // Any exception, including malformed JSON, yields the default AcaoCampo, so bad rules
            // behave as if the field had no policy.
            return AcaoCampo.padrao();
        }
    }

    /**
     * Lista de nomes de campos que possuem configuracao de politica
     */
    public List<String> obterCamposComPolitica() {
        // Returns the keys of the campos object. An empty or unparsable rules text, or one without
        // campos, gives an empty list.
        List<String> campos = new ArrayList<>();
        if (Util.isEmpty(jsonRegras)) {
            return campos;
        }

        try {
            JSONObject root = new JSONObject(jsonRegras);
            JSONObject camposJson = root.optJSONObject("campos");
            if (camposJson == null) {
                return campos;
            }

            Iterator<?> keys = camposJson.keys();
            while (keys.hasNext()) {
                campos.add((String) keys.next());
            }
        } catch (Exception e) {
            // Retorna lista vazia em caso de erro
        }

        return campos;
    }

    /**
     * Turns empty strings into null so that absent and blank values are treated alike.
     */
    private String normalizarNull(String valor) {
        return Util.isEmpty(valor) ? null : valor;
    }
}
