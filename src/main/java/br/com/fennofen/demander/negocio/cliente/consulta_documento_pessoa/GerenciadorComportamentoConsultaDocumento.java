/*
 * Decides how the customer document lookup screen behaves: which lookup behavior applies, whether
 * the lookup is active, whether the pending-lookup text and the retry button show, and whether
 * fields filled by the lookup are locked. The answers combine three inputs: the selected person
 * type, the new-registration flag, and the shared EstadoConsultaDocumentoCliente. Global settings
 * from ConfiguracoesAdicionais also feed in. The person type picks both the behavior and which
 * consulted document (CPF or CNPJ) is compared. The required-with-return and locking checks all go
 * through obterComportamento, so changing it changes every UI decision.
 */
package br.com.fennofen.demander.negocio.cliente.consulta_documento_pessoa;

import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.framework.util.ValidaCpfCnpj;

/**
 * Centraliza as decisões de UI da consulta de documento do cliente.
 *
 * <p>Ela **NÃO** monta payload, ela **NÃO** executa HTTP e ela **NÃO** salva
 * cliente online ou localmente.</p>
 */
public class GerenciadorComportamentoConsultaDocumento {

    /**
     * Only TIPO_PESSOA_FISICA is ever compared, so any other value of tipoPessoaSelecionado takes
     * the legal-entity (CNPJ) path.
     */
    private static final int TIPO_PESSOA_JURIDICA = 0;
    private static final int TIPO_PESSOA_FISICA = 1;

    /**
     * Kept by reference and read on every call, so each answer reflects the state's contents at
     * call time.
     */
    private final EstadoConsultaDocumentoCliente estado;
    private final boolean isNovoCadastro;
    private final int tipoPessoaSelecionado;

    public GerenciadorComportamentoConsultaDocumento(EstadoConsultaDocumentoCliente estado,
                                                     boolean isNovoCadastro,
                                                     int tipoPessoaSelecionado) {
        this.estado = estado;
        this.isNovoCadastro = isNovoCadastro;
        this.tipoPessoaSelecionado = tipoPessoaSelecionado;
    }

    /**
     * Individuals always get CONSULTAR_SE_TEM_INTERNET regardless of configuration; any other type
     * reads the configured behavior on each call.
     */
    public ComportamentoConsultaDocumentoCliente obterComportamento() {
        if (tipoPessoaSelecionado == TIPO_PESSOA_FISICA) {
            return ComportamentoConsultaDocumentoCliente.CONSULTAR_SE_TEM_INTERNET;
        }
        return ConfiguracoesAdicionais.getInstance().obterComportamentoConsultaDocumentoCliente();
    }

    /**
     * New registrations always have the lookup active; edits of existing customers depend only on
     * the configuration flag.
     */
    public boolean isConsultaDocumentoAtiva() {
        if (isNovoCadastro) {
            return true;
        }

        return ConfiguracoesAdicionais.getInstance().isHabilitadoConsultaDocumentoCliente();
    }

    public boolean deveExigirConsultaDocumentoComRetorno() {
        return obterComportamento().isConsultaObrigatoriaComRetorno();
    }

    public boolean deveImpedirEdicaoCamposPreenchidosPorConsultaDocumento() {
        return obterComportamento().isSempreConsultarImpedindoEdicao();
    }

    /**
     * True only when the state reports success, the current document is non-empty, and the
     * consulted document for the selected type is non-empty. Comparison is on digits only, so
     * "12.345.678/0001-90" matches "12345678000190". Because the consulted value is picked by
     * person type, a successful CPF lookup never counts while the type is legal entity.
     */
    public boolean documentoFoiConsultadoComSucessoParaDocumentoAtual(String documentoAtual) {
        if (!estado.isConsultaDocumentoConcluidaComSucesso()) {
            return false;
        }

        if (Util.isEmpty(documentoAtual)) {
            return false;
        }

        String documentoConsultado = obterDocumentoConsultado();
        if (Util.isEmpty(documentoConsultado)) {
            return false;
        }

        documentoAtual = normalizarDocumento(documentoAtual);
        documentoConsultado = normalizarDocumento(documentoConsultado);

        return documentoAtual.equals(documentoConsultado);
    }

    /**
     * Unlike the retry button, this text still shows when the document field is empty, so the user
     * sees the lookup is pending before typing anything.
     */
    public boolean deveExibirTextoConsultaDocumentoPendente(String documentoAtual) {
        if (!isNovoCadastro) {
            return false;
        }

        if (!deveExigirConsultaDocumentoComRetorno()) {
            return false;
        }

        return !documentoFoiConsultadoComSucessoParaDocumentoAtual(documentoAtual);
    }

    /**
     * Adds two conditions to the pending-text rule: the document is non-empty and it passes
     * ValidaCpfCnpj validation for the selected type. The retry button therefore appears only for
     * a well-formed document not yet looked up.
     */
    public boolean deveExibirBotaoConsultarDocumentoNovamente(String documentoAtual) {
        if (!isNovoCadastro) {
            return false;
        }

        if (!deveExigirConsultaDocumentoComRetorno()) {
            return false;
        }

        if (Util.isEmpty(documentoAtual)) {
            return false;
        }

        if (!documentoAtualEhValidoParaConsulta(documentoAtual)) {
            return false;
        }

        return !documentoFoiConsultadoComSucessoParaDocumentoAtual(documentoAtual);
    }

    /**
     * A field is locked only when the lookup filled it and the current behavior forbids editing
     * such fields.
     */
    public boolean isCampoBloqueadoPorConsultaDocumento(CampoConsultaDocumentoCliente campo) {
        if (!estado.getCamposPreenchidosPorConsultaDocumento().contains(campo)) {
            return false;
        }

        return deveImpedirEdicaoCamposPreenchidosPorConsultaDocumento();
    }

    /**
     * The early returns skip the loop when nothing was filled or editing is allowed. Otherwise it
     * returns true at the first field in campos that the lookup filled.
     */
    public boolean isAlgumCampoBloqueadoPorConsultaDocumento(Iterable<CampoConsultaDocumentoCliente> campos) {
        if (estado.getCamposPreenchidosPorConsultaDocumento().isEmpty()) {
            return false;
        }

        if (!deveImpedirEdicaoCamposPreenchidosPorConsultaDocumento()) {
            return false;
        }

        for (CampoConsultaDocumentoCliente campo : campos) {
            if (estado.getCamposPreenchidosPorConsultaDocumento().contains(campo)) {
                return true;
            }
        }

        return false;
    }

    public String obterDocumentoConsultado() {
        if (tipoPessoaSelecionado == TIPO_PESSOA_FISICA) {
            return estado.getCpfConsultado();
        }
        return estado.getCnpjConsultado();
    }

    /**
     * The document is reduced to digits before validation, so masked input such as
     * "123.456.789-09" is validated the same as "12345678909".
     */
    private boolean documentoAtualEhValidoParaConsulta(String documentoAtual) {
        if (tipoPessoaSelecionado == TIPO_PESSOA_FISICA) {
            return ValidaCpfCnpj.validarCPF(normalizarDocumento(documentoAtual));
        }
        return ValidaCpfCnpj.validarCNPJ(normalizarDocumento(documentoAtual));
    }

    private String normalizarDocumento(String documento) {
        return Util.removerCaracteresNaoNumerais(documento);
    }
}
