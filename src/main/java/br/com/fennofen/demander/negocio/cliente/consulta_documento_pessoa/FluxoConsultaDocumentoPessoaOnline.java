/*
 * Runs the online CPF or CNPJ lookup for the customer form and reports every outcome through an
 * OnConsultarDocumentoPessoaOnline listener. Callers set the context, document, type, listener
 * and, optionally, the behaviour through the chained setters, then call executar. The listener
 * must be set, since failures are reported through it. executar cleans the document, may stop
 * early for a customer already in the local base, validates offline, checks connectivity and
 * starts ConsultaDocumentoPessoaOnlineTask, whose JSON reply comes back through
 * onConsultaDocPessoaResult.
 */
package br.com.fennofen.demander.negocio.cliente.consulta_documento_pessoa;

import android.content.Context;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.infraestrutura.exception.ExConsultaDocumentoObrigatoriaSemInternet;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.ValidadorCnpjAlfanumerico;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.ValidaCpfCnpj;

import org.json.JSONObject;

public class FluxoConsultaDocumentoPessoaOnline {

    private Context context;
    private String documentoPessoa;
    /**
     * 0 selects the CNPJ path everywhere in this class; any other value selects CPF.
     */
    private int tipoPessoa;
    private OnConsultarDocumentoPessoaOnline onConsultarDocumentoPessoaOnline;
    /**
     * Defaults to CONSULTAR_SE_TEM_INTERNET, so without setComportamento an offline device or an
     * empty CPF reply is tolerated rather than treated as an error.
     */
    private ComportamentoConsultaDocumentoCliente comportamento = ComportamentoConsultaDocumentoCliente.CONSULTAR_SE_TEM_INTERNET;
    private boolean forcarConsulta;

    /**
     * Reads tipoPessoa and comportamento when the reply arrives, not when executar ran, so
     * changing either in between changes how the reply is handled. Any exception from the handlers
     * goes to the listener's erro.
     */
    private final OnConsultaDocPessoaResult onConsultaDocPessoaResult = new OnConsultaDocPessoaResult() {
        @Override
        public void retorno(JSONObject objResult) {
            try {
                if (tipoPessoa == 0)
                    validarRetornoDaConsultaCNPJ(objResult);
                else
                    validarRetornoDaConsultaCPF(objResult);
            } catch (Exception ex) {
                onConsultarDocumentoPessoaOnline.erro(ex);
            }
        }
    };

    public FluxoConsultaDocumentoPessoaOnline setContext(Context context) {
        this.context = context;
        return this;
    }

    public FluxoConsultaDocumentoPessoaOnline setDocumentoPessoa(String documentoPessoa) {
        this.documentoPessoa = documentoPessoa;
        return this;
    }

    public FluxoConsultaDocumentoPessoaOnline setOnConsultarDocumentoPessoaOnline(OnConsultarDocumentoPessoaOnline onConsultarDocumentoPessoaOnline) {
        this.onConsultarDocumentoPessoaOnline = onConsultarDocumentoPessoaOnline;
        return this;
    }

    public FluxoConsultaDocumentoPessoaOnline setTipoPessoa(int tipoPessoa) {
        this.tipoPessoa = tipoPessoa;
        return this;
    }

    public FluxoConsultaDocumentoPessoaOnline setComportamento(ComportamentoConsultaDocumentoCliente comportamento) {
        this.comportamento = comportamento;
        return this;
    }

    public FluxoConsultaDocumentoPessoaOnline setForcarConsulta(boolean forcarConsulta) {
        this.forcarConsulta = forcarConsulta;
        return this;
    }

    public void executar() {
        try {
            // The value as received is kept for the local-base lookups. documentoPessoa is
            // replaced by its cleaned form, which the format validators and the online task use: a
            // CNPJ goes through ValidadorCnpjAlfanumerico.limpar, and a CPF keeps only digits.
            String lDocumentoPessoaNormalizado = documentoPessoa;
            documentoPessoa = (tipoPessoa == 0)
                    ? ValidadorCnpjAlfanumerico.limpar(documentoPessoa)
                    : Util.removerCaracteresNaoNumerais(documentoPessoa);

            // True only when the check reported clienteExistenteNaBase; in that case nothing else
            // runs.
            if (clienteNaBaseEDisponivelParaVendedor(lDocumentoPessoaNormalizado)) return;

            // Throws on an invalid number or on one already registered for a customer, so the
            // network is not reached in either case.
            validarDocumentoOffline(lDocumentoPessoaNormalizado);

            // Without connectivity, a mandatory behaviour fails through the catch below; otherwise
            // the listener is told the lookup was skipped.
            if (!Util.TemConexaoInternet(context)) {
                if (comportamento.isConsultaObrigatoriaComRetorno()) {
                    throw new ExConsultaDocumentoObrigatoriaSemInternet();
                }
                onConsultarDocumentoPessoaOnline.consultaIgnoradaSemInternet();
                return;
            }

            // Results are delivered through onConsultaDocPessoaResult, not returned from here.
            new ConsultaDocumentoPessoaOnlineTask()
                    .setContext(context)
                    .setDocumento(documentoPessoa)
                    .setOnJSONResult(onConsultaDocPessoaResult)
                    .execute();

        } catch (Exception ex) {
            onConsultarDocumentoPessoaOnline.erro(ex);
        }
    }

    private void validarDocumentoOffline(final String aDocumentoPessoaNormalizado) throws ETryedExceptionSemSentry {
        if (tipoPessoa == 0) {
            if (!ValidadorCnpjAlfanumerico.isCnpjValido(documentoPessoa)) {
                throw new ETryedExceptionSemSentry(RString.obter(R.string.cnpj_invalido));
            }

            if (ClienteDAO.getInstance().ExisteClienteComCpfCnpj(aDocumentoPessoaNormalizado)) {
                throw new ETryedExceptionSemSentry(RString.obter(R.string.ops_ja_existe_um_cliente_cadastrado_com_esse_cnpj));
            }
        } else {
            if (!ValidaCpfCnpj.validarCPF(documentoPessoa)) {
                throw new ETryedExceptionSemSentry(RString.obter(R.string.cpf_invalido));
            }

            if (ClienteDAO.getInstance().ExisteClienteComCpfCnpj(aDocumentoPessoaNormalizado)) {
                throw new ETryedExceptionSemSentry(RString.obter(R.string.ops_ja_existe_um_cliente_cadastrado_com_esse_cpf));
            }
        }
    }

    /**
     * Applies only when the additional settings allow linking customers to sellers. A customer
     * that is found and is available to the selected seller returns false, and the flow continues.
     * Only a customer that is found but not available is reported, and that ends the flow.
     */
    private boolean clienteNaBaseEDisponivelParaVendedor(final String aDocumentoPessoaNormalizado) {
        if (ConfiguracoesAdicionais.getInstance().isPermiteVincularClienteVendedor()) {
            Cliente clienteNaBase = ClienteDAO.getInstance().FindOneByCodigoOrCpfCnpj("0", aDocumentoPessoaNormalizado);
            if (clienteNaBase == null) {
                return false;
            } else {
                if (!clienteNaBase.isDisponivelParaVendedor(Util.getVendedorSelecionado())) {
                    onConsultarDocumentoPessoaOnline.clienteExistenteNaBase(clienteNaBase);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * CPF replies are lenient unless the behaviour is mandatory: a null reply, or one without
     * pessoaFisica, still reaches sucessoCPF with a null document.
     */
    private void validarRetornoDaConsultaCPF(JSONObject objResult) throws Exception {
        if (objResult == null) {
            if (comportamento.isConsultaObrigatoriaComRetorno()) {
                throw new ETryedExceptionSemSentry(RString.obter(R.string.nao_foi_recebido_tag_pessoa));
            }
            onConsultarDocumentoPessoaOnline.sucessoCPF(null, objResult);
            return;
        }

        // A cliente tag wins over everything else and skips the tag checks.
        if (objResult.has("cliente")) {
            onConsultarDocumentoPessoaOnline.sucessoClienteExiste(objResult);
            return;
        }

        validarTagsRetornoDaConsulta(objResult);

        if (!objResult.has("pessoaFisica")) {
            if (comportamento.isConsultaObrigatoriaComRetorno()) {
                throw new ETryedExceptionSemSentry(RString.obter(R.string.nao_foi_recebido_tag_pessoa));
            }
            onConsultarDocumentoPessoaOnline.sucessoCPF(null, objResult);
            return;
        }

        DocumentoSefaz documentoSefaz = new DocumentoSefaz().mapearByJSON(objResult.getJSONObject("pessoaFisica"));
        onConsultarDocumentoPessoaOnline.sucessoCPF(documentoSefaz, objResult);
    }

    /**
     * Stricter than the CPF path: a null reply, or one lacking pessoaJuridica, always throws,
     * whatever the behaviour.
     */
    private void validarRetornoDaConsultaCNPJ(JSONObject objResult) throws Exception {
        if (objResult == null) {
            throw new ETryedExceptionSemSentry(RString.obter(R.string.nao_foi_recebido_tag_pessoa));
        }

        // Checked before validarTagsRetornoDaConsulta, so messages, erro and impede_cadastro in
        // such a reply are not processed.
        if (objResult.has("cliente")) {
            onConsultarDocumentoPessoaOnline.sucessoClienteExiste(objResult);
            return;
        }

        validarTagsRetornoDaConsulta(objResult);

        if (!objResult.has("pessoaJuridica")) {
            throw new ETryedExceptionSemSentry(RString.obter(R.string.nao_foi_recebido_tag_pessoa));
        }

        DocumentoSefaz aDocumentoSefaz = new DocumentoSefaz().mapearByJSON(objResult.getJSONObject("pessoaJuridica"));
        onConsultarDocumentoPessoaOnline.sucessoCNPJ(aDocumentoSefaz, objResult);
    }

    /**
     * The informational tags are shown first, so a reply carrying both mensagem and erro shows the
     * toast and then fails. erro is checked before impede_cadastro, so when both exist the erro
     * text becomes the exception message.
     */
    private void validarTagsRetornoDaConsulta(final JSONObject aRetorno) throws Exception {
        if (aRetorno.has("mensagem")) {
            onConsultarDocumentoPessoaOnline.exibirToast(aRetorno.getString("mensagem"));
        }

        if (aRetorno.has("alerta_toast")) {
            onConsultarDocumentoPessoaOnline.exibirToast(aRetorno.getString("alerta_toast"));
        }

        if (aRetorno.has("alerta_dialog")) {
            onConsultarDocumentoPessoaOnline.exibirDialog(aRetorno.getString("alerta_dialog"));
        }

        if (aRetorno.has("erro")) {
            throw new ETryedExceptionSemSentry(aRetorno.getString("erro"));
        }

        if (aRetorno.has("impede_cadastro")) {
            throw new ETryedExceptionSemSentry(aRetorno.getString("impede_cadastro"));
        }
    }

}
