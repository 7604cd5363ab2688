/*
 * Keeps the mutable state of a document lookup on the customer form: which CPF or CNPJ was looked
 * up, whether the lookup succeeded, its reply, the fields it filled, and a document whose lookup
 * failed. The clear methods reset different subsets of this state. limparTudo leaves the failed
 * document in place, while limparTudoIncluindoErroConsulta also drops it. Failed documents are
 * stored and compared as digits only.
 */
package br.com.fennofen.demander.negocio.cliente.consulta_documento_pessoa;

import br.com.fennofen.demander.infraestrutura.util.Util;

import java.util.HashSet;
import java.util.Set;

public class EstadoConsultaDocumentoCliente {

    private String cpfConsultado;
    private String cnpjConsultado;
    private boolean consultaDocumentoConcluidaComSucesso;
    /**
     * Digits-only form of the last failed document; null or empty means no error is pending.
     */
    private String documentoComErroNaConsulta;
    private RetornoConsultaDocumentoCliente retornoConsultaDocumento;
    /**
     * Filled through registrarCampoPreenchido; because it is a set, registering the same field
     * twice keeps a single entry.
     */
    private final Set<CampoConsultaDocumentoCliente> camposPreenchidosPorConsultaDocumento = new HashSet<>();

    public String getCpfConsultado() {
        return cpfConsultado;
    }

    public void setCpfConsultado(final String aCpfConsultado) {
        cpfConsultado = aCpfConsultado;
    }

    public String getCnpjConsultado() {
        return cnpjConsultado;
    }

    public void setCnpjConsultado(final String aCnpjConsultado) {
        cnpjConsultado = aCnpjConsultado;
    }

    public boolean isConsultaDocumentoConcluidaComSucesso() {
        return consultaDocumentoConcluidaComSucesso;
    }

    public void setConsultaDocumentoConcluidaComSucesso(final boolean aConsultaDocumentoConcluidaComSucesso) {
        consultaDocumentoConcluidaComSucesso = aConsultaDocumentoConcluidaComSucesso;
    }

    public RetornoConsultaDocumentoCliente getRetornoConsultaDocumento() {
        return retornoConsultaDocumento;
    }

    public void setRetornoConsultaDocumento(final RetornoConsultaDocumentoCliente aRetornoConsultaDocumento) {
        retornoConsultaDocumento = aRetornoConsultaDocumento;
    }

    public Set<CampoConsultaDocumentoCliente> getCamposPreenchidosPorConsultaDocumento() {
        return camposPreenchidosPorConsultaDocumento;
    }

    public void registrarCampoPreenchido(final CampoConsultaDocumentoCliente aCampo) {
        camposPreenchidosPorConsultaDocumento.add(aCampo);
    }

    /**
     * Drops the filled fields and the reply but keeps the success flag and the looked-up
     * documents.
     */
    public void limparCamposPreenchidos() {
        camposPreenchidosPorConsultaDocumento.clear();
        retornoConsultaDocumento = null;
    }

    /**
     * Keeps the filled fields; resets only the success flag and the reply.
     */
    public void limparStatusConsultaConcluida() {
        consultaDocumentoConcluidaComSucesso = false;
        retornoConsultaDocumento = null;
    }

    /**
     * An empty document is ignored and leaves the state untouched. Otherwise the lookup results
     * are wiped, while cpfConsultado and cnpjConsultado stay.
     */
    public void marcarErroConsultaDocumento(final String aDocumento) {
        if (Util.isEmpty(aDocumento)) {
            return;
        }
        documentoComErroNaConsulta = normalizarDocumento(aDocumento);
        consultaDocumentoConcluidaComSucesso = false;
        retornoConsultaDocumento = null;
        camposPreenchidosPorConsultaDocumento.clear();
    }

    public void limparErroConsultaDocumento() {
        documentoComErroNaConsulta = null;
    }

    public boolean possuiErroConsultaDocumentoPendente() {
        return Util.isNotEmpty(documentoComErroNaConsulta);
    }

    /**
     * Compares digits only, so "123.456" matches a stored "123456"; returns false when either side
     * is empty.
     */
    public boolean isDocumentoComErroNaConsulta(final String aDocumento) {
        if (Util.isEmpty(documentoComErroNaConsulta)) {
            return false;
        }
        if (Util.isEmpty(aDocumento)) {
            return false;
        }
        return documentoComErroNaConsulta.equals(normalizarDocumento(aDocumento));
    }

    /**
     * Clears the pending error once the typed document is no longer related to it. Related means
     * equal, or one a prefix of the other, after removing non-digits. With "12345678" stored,
     * typing "1234" or "123456789" keeps the error, and typing "999" clears it.
     */
    public void atualizarErroConsultaConformeDocumentoDigitado(final String aDocumento) {
        if (Util.isEmpty(documentoComErroNaConsulta) || Util.isEmpty(aDocumento)) {
            return;
        }

        String lDocumentoNormalizado = normalizarDocumento(aDocumento);
        if (!documentoComErroNaConsulta.equals(lDocumentoNormalizado)
                && !documentoComErroNaConsulta.startsWith(lDocumentoNormalizado)
                && !lDocumentoNormalizado.startsWith(documentoComErroNaConsulta)) {
            limparErroConsultaDocumento();
        }
    }

    public void limparTudo() {
        cpfConsultado = null;
        cnpjConsultado = null;
        consultaDocumentoConcluidaComSucesso = false;
        camposPreenchidosPorConsultaDocumento.clear();
        retornoConsultaDocumento = null;
    }

    public void limparTudoIncluindoErroConsulta() {
        limparTudo();
        documentoComErroNaConsulta = null;
    }

    private String normalizarDocumento(final String aDocumento) {
        return Util.removerCaracteresNaoNumerais(aDocumento);
    }
}
