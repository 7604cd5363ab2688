/*
 * Runs before a customer is saved and throws when the mandatory document lookup rules are not met.
 * Checks run in a fixed order, so the earliest broken rule decides the exception. For new
 * registrations it rejects pending lookup errors first. When the behavior demands a lookup with
 * return, it then requires internet, a successful lookup of the same document and a stored result.
 * If editing filled fields is also forbidden, it delegates to
 * ValidadorEquivalenciaCamposConsultaDocumento to confirm those fields still match the lookup.
 */
package br.com.fennofen.demander.negocio.cliente.consulta_documento_pessoa;

import android.content.Context;

import br.com.fennofen.demander.infraestrutura.exception.ExConsultaDocumentoClienteObrigatoriaNaoRealizada;
import br.com.fennofen.demander.infraestrutura.exception.ExConsultaDocumentoClienteObrigatoriaOffline;
import br.com.fennofen.demander.infraestrutura.util.Util;

public class ValidadorConsultaDocumentoClienteAntesDeSalvar {

    private final Context context;
    private final ComportamentoConsultaDocumentoCliente comportamento;
    private final String documento;
    private final String documentoConsultado;
    private final boolean consultaDocumentoConcluidaComSucesso;
    private final boolean isNovoCadastro;
    private final RetornoConsultaDocumentoCliente retornoConsulta;
    private final DadosCamposClienteConsultaDocumento dadosAtuais;
    private final boolean isDocumentoComErroNaConsulta;
    private final boolean possuiErroConsultaDocumentoPendente;

    public ValidadorConsultaDocumentoClienteAntesDeSalvar(Context context,
                                                          ComportamentoConsultaDocumentoCliente comportamento,
                                                          String documento,
                                                          String documentoConsultado,
                                                          boolean consultaDocumentoConcluidaComSucesso,
                                                          boolean isNovoCadastro,
                                                          RetornoConsultaDocumentoCliente retornoConsulta,
                                                          DadosCamposClienteConsultaDocumento dadosAtuais,
                                                          boolean isDocumentoComErroNaConsulta,
                                                          boolean possuiErroConsultaDocumentoPendente) {
        this.context = context;
        this.comportamento = comportamento;
        this.documento = documento;
        this.documentoConsultado = documentoConsultado;
        this.consultaDocumentoConcluidaComSucesso = consultaDocumentoConcluidaComSucesso;
        this.isNovoCadastro = isNovoCadastro;
        this.retornoConsulta = retornoConsulta;
        this.dadosAtuais = dadosAtuais;
        this.isDocumentoComErroNaConsulta = isDocumentoComErroNaConsulta;
        this.possuiErroConsultaDocumentoPendente = possuiErroConsultaDocumentoPendente;
    }

    /**
     * Existing customers skip every check. Lookup error flags are tested before the behavior, so a
     * pending error blocks saving even when the lookup is not mandatory.
     */
    public void executar() throws Exception {
        if (!isNovoCadastro) {
            return;
        }

        if (isDocumentoComErroNaConsulta || possuiErroConsultaDocumentoPendente) {
            throw new ExConsultaDocumentoClienteObrigatoriaNaoRealizada();
        }

        if (!comportamento.isConsultaObrigatoriaComRetorno()) {
            return;
        }

        if (Util.isEmpty(documento)) {
            throw new ExConsultaDocumentoClienteObrigatoriaNaoRealizada();
        }

        // Tested before the success flag, so an offline user gets the specific offline exception
        // instead of the generic "lookup not done" one.
        if (!Util.TemConexaoInternet(context)) {
            throw new ExConsultaDocumentoClienteObrigatoriaOffline();
        }

        if (!consultaDocumentoConcluidaComSucesso) {
            throw new ExConsultaDocumentoClienteObrigatoriaNaoRealizada();
        }

        // Digits-only comparison, so "123.456.789-09" equals "12345678909". A null consulted
        // document becomes "", which never matches the non-empty document checked above, so this
        // guards against saving after the document was changed post-lookup.
        if (!normalizarDocumento(documento).equals(normalizarDocumento(documentoConsultado))) {
            throw new ExConsultaDocumentoClienteObrigatoriaNaoRealizada();
        }

        if (retornoConsulta == null) {
            throw new ExConsultaDocumentoClienteObrigatoriaNaoRealizada();
        }

        // When the behavior allows editing filled fields, a successful matching lookup is enough
        // and field values are not compared.
        if (!comportamento.isSempreConsultarImpedindoEdicao()) {
            return;
        }

        if (dadosAtuais == null) {
            throw new ExConsultaDocumentoClienteObrigatoriaNaoRealizada();
        }

        ValidadorEquivalenciaCamposConsultaDocumento validadorEquivalencia =
                new ValidadorEquivalenciaCamposConsultaDocumento(retornoConsulta, dadosAtuais);
        validadorEquivalencia.executar();
    }

    /**
     * Unlike the UI manager's version, null maps to "" so the comparison above cannot fail on a
     * null consulted document.
     */
    private String normalizarDocumento(String documento) {
        if (documento == null) {
            return "";
        }
        return Util.removerCaracteresNaoNumerais(documento);
    }
}
