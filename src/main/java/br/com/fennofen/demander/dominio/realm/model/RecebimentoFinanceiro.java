/*
 * Realm model for a financial receipt: a payment recorded against a financial title (titulo
 * financeiro) and one of its installments. Receipts are created locally through criarNovo or
 * imported from delimited text through criarByTokenizer. Queries select receipts by title code
 * plus installment, on or after the title's last update date, to sum or count what was paid.
 * Editing is gated by validarPermissaoParaEditar, which checks the export flag, the
 * printed-receipt flag, the linked title and client, and later orders. The receipt can be printed
 * as a JSON payload or as fixed-width text lines.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.DAO.FormaPagamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.FormaPagamento;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.realm.CustomRealmQuerys;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.titulos.TituloFinanceiroLimiteCredito;
import br.com.fennofen.demander.negocio.titulos.TituloFinanceiroRegistroCobranca;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Data;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.br_com_fennofen_demander_dominio_realm_model_RecebimentoFinanceiroRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import lombok.Getter;
import lombok.Setter;

import org.json.JSONObject;

/**
 * Implements the import contract (criarByTokenizer plus the delete/update key pair) and Realm's
 * accessor interface, whose realmGet$/realmSet$ methods all public getters and setters route
 * through.
 */
public class RecebimentoFinanceiro extends RealmObject implements iImportacaoRealm<RecebimentoFinanceiro>,
        br_com_fennofen_demander_dominio_realm_model_RecebimentoFinanceiroRealmProxyInterface {

    /**
     * Primary key; filled with Util.gerarUId() both in criarNovo and in criarByTokenizer, so every
     * stored receipt has one.
     */
    @PrimaryKey
    @Getter private String uid;
    @Getter @Setter private Date dataRecebimento;

    /**
     * Local numeric id, never set in this class; the exclusion queries prefer it over uid when it
     * is non-null.
     */
    @Getter @Setter private Integer id;
    /**
     * Id carried by imported records; colunaDeleteUpdate names this column as the key for
     * replacing or deleting imported rows.
     */
    @Getter @Setter private Integer idRecebimentoFinanceiro;
    @Getter @Setter private String uniqueId;
    @Getter @Setter private String codTituloFinanceiro;
    @Getter @Setter private String numParcela;
    @Getter @Setter private Integer codVendedor;
    @Getter @Setter private String codFormaPagamento;
    /**
     * True for receipts created by criarNovo; criarByTokenizer never sets it, so imported rows
     * stay null, which getPrecisaExportar reports as false, making them non-editable and absent
     * from listarParaExportacao.
     */
    @Getter private Boolean precisaExportar;
    @Getter @Setter private Boolean reciboImpresso;
    @Getter @Setter private String observacao;
    @Getter @Setter private Double valor;

    @Ignore TituloFinanceiro tituloFinanceiro;
    @Ignore FormaPagamento formaPagamento;

    /**
     * Realm proxy subclasses need their object context injected on construction; plain instances
     * built with new skip this branch.
     */
    public RecebimentoFinanceiro() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Setters go through realmSet$ so a Realm proxy can intercept the write; on a plain instance
     * they just assign the field.
     */
    public void setUid(String uid) { realmSet$uid(uid);}
    public void setDataRecebimento(Date dataRecebimento) { realmSet$dataRecebimento(dataRecebimento); }
    public void setId(Integer id) { this.realmSet$id(id); }
    public void setIdRecebimentoFinanceiro(Integer idRecebimentoFinanceiro) { realmSet$idRecebimentoFinanceiro(idRecebimentoFinanceiro); }
    public void setUniqueId(String uniqueId) { realmSet$uniqueId(uniqueId); }
    public void setCodTituloFinanceiro(String codTituloFinanceiro) { realmSet$codTituloFinanceiro(codTituloFinanceiro); }
    public void setNumParcela(String numParcela) { realmSet$numParcela(numParcela); }
    public void setCodVendedor(Integer codVendedor) { realmSet$codVendedor(codVendedor); }
    public void setCodFormaPagamento(String codFormaPagamento) { realmSet$codFormaPagamento(codFormaPagamento); }
    public void setPrecisaExportar(Boolean precisaExportar) { realmSet$precisaExportar(precisaExportar); }
    public void setReciboImpresso(Boolean reciboImpresso) { realmSet$reciboImpresso(reciboImpresso); }
    public void setObservacao(String observacao) { realmSet$observacao(observacao); }
    public void setValor(Double valor) { realmSet$valor(valor); }


    public String getUid() {
        return realmGet$uid();
    }

    public Date getDataRecebimento() {
        return realmGet$dataRecebimento();
    }

    public Integer getId() {
        return realmGet$id();
    }

    public Integer getIdRecebimentoFinanceiro() {
        return realmGet$idRecebimentoFinanceiro();
    }

    public String getUniqueId() {
        return realmGet$uniqueId();
    }

    public String getCodTituloFinanceiro() {
        return realmGet$codTituloFinanceiro();
    }

    public String getNumParcela() {
        return realmGet$numParcela();
    }

    public Integer getCodVendedor() {
        return realmGet$codVendedor();
    }

    public String getCodFormaPagamento() {
        return realmGet$codFormaPagamento();
    }

    /**
     * A null flag counts as false, so callers may test it without a null check.
     */
    public Boolean getPrecisaExportar() {
        if (realmGet$precisaExportar() == null) {
            return false;
        } else {
            return realmGet$precisaExportar();
        }
    }

    /**
     * Same null-to-false rule as getPrecisaExportar; validarPermissaoParaEditar relies on it.
     */
    public Boolean getReciboImpresso() {
        if (realmGet$reciboImpresso() == null) {
            return false;
        } else {
            return realmGet$reciboImpresso();
        }
    }

    public String getObservacao() {
        return realmGet$observacao();
    }

    public double getValor() {
        return realmGet$valor();
    }

    /**
     * Must run inside a write transaction on pRealm, since createObject with a primary key writes
     * immediately. The export flag is set so the new receipt appears in listarParaExportacao and
     * passes the first edit check.
     */
    public static RecebimentoFinanceiro criarNovo(Realm pRealm){
        RecebimentoFinanceiro mRecebimentoFinanceiro =  pRealm.createObject(RecebimentoFinanceiro.class, Util.gerarUId());
        mRecebimentoFinanceiro.setPrecisaExportar(true);
        mRecebimentoFinanceiro.setUniqueId(CustomRealmQuerys.gerarUniqueId());
        return mRecebimentoFinanceiro;
    }

    /**
     * com usarCache = true reaproveita o titulo financeiro ja carregado; com false busca novamente
     * @return TituloFinanceiro
     */
    public TituloFinanceiro obterObjTituloFinanceiro(boolean usarCache){
        // A cached null does not stick: with usarCache true and no title cached, the lookup runs
        // again; with usarCache false it always runs and replaces the cache.
        if(usarCache && tituloFinanceiro != null){
            return tituloFinanceiro;
        } else {
            tituloFinanceiro = TituloFinanceiroRegistroCobranca.obterByCodigoAndParcela(realmGet$codTituloFinanceiro(), realmGet$numParcela());
            return tituloFinanceiro;
        }
    }
    /**
     * Same caching rule as obterObjTituloFinanceiro, keyed by codFormaPagamento.
     */
    public FormaPagamento obterObjFormaPagamento(boolean usarCache){
        if(usarCache && formaPagamento != null){
            return formaPagamento;
        } else {
            formaPagamento = FormaPagamentoDAO.getInstance().FindOneByCodigo(getCodFormaPagamento());
            return formaPagamento;
        }
    }
    /**
     * Returns "" when the payment method code matches nothing, so lists can show the receipt
     * without failing.
     */
    public String obterDescFormaPagamento(){
        FormaPagamento mObj = obterObjFormaPagamento(true);
        return mObj == null ? "" : mObj.getDescricao();
    }

    /**
     * Turns the validation into a boolean; any exception, including one thrown by the title,
     * client or order lookups, yields false.
     */
    public boolean isPermitidoEditar(){
        try {
            validarPermissaoParaEditar();
            return true;
        } catch (Exception pE) {
            return false;
        }
    }

    /**
     * Checks run cheapest first and the first failure wins. For example, a receipt already
     * exported (flag false) is rejected for that reason even if the title is missing. A printed
     * receipt is blocked unless the additional setting allows it. Last, any order emitted for the
     * client after dataRecebimento blocks the edit.
     */
    public void validarPermissaoParaEditar() throws Exception {
        if (!getPrecisaExportar()){
            throw new ETryedExceptionSemSentry(String.format(RString.obter(R.string.este_registro_nao_pode_ser_alterado_pois_xx), RString.obter(R.string.ja_foi_sincronizado)));
        } else if (getReciboImpresso() && !ConfiguracoesAdicionais.getInstance().isPermitidoAlterarRecebimentoFinanceiroAposImpresso()){
            throw new ETryedExceptionSemSentry(String.format(RString.obter(R.string.este_registro_nao_pode_ser_alterado_pois_xx), RString.obter(R.string.o_recibo_ja_foi_impresso)));
        } else {
            // The cached title is reused here, so a title loaded earlier in this instance is not
            // fetched again.
            TituloFinanceiro mTituloFinanceiro = obterObjTituloFinanceiro(true);
            if(mTituloFinanceiro == null){
                throw new ETryedExceptionSemSentry(String.format(RString.obter(R.string.este_registro_nao_pode_ser_alterado_pois_xx), RString.obter(R.string.o_titulo_financeiro_nao_foi_encontrado)));
            }
            Cliente mCliente = mTituloFinanceiro.getCliente();
            if (mCliente == null){
                throw new ETryedExceptionSemSentry(String.format(RString.obter(R.string.este_registro_nao_pode_ser_alterado_pois_xx), RString.obter(R.string.o_cliente_nao_foi_encontrado)));
            } else if (PedidoDAO.getInstance().temPedidosEmitidosAposDataDoRecebimentoFinanceiro(getDataRecebimento(), mCliente.getUniqueId())){
                throw new ETryedExceptionSemSentry(String.format(RString.obter(R.string.este_registro_nao_pode_ser_alterado_pois_xx), RString.obter(R.string.ja_existe_ao_menos_um_pedido_emitido_apos_a_sua_inclusao)));
            }
        }
    }


    /**
     * Selects exactly the rows whose precisaExportar column equals true; null rows are excluded.
     */
    public static RealmResults<RecebimentoFinanceiro> listarParaExportacao(Realm pRealm) {
        return CustomRealmQuerys.obterTodosByColunaValor(pRealm, RecebimentoFinanceiro.class, "precisaExportar", true);
    }


    /**
     * findAllAsync returns at once and fills the results in the background, so callers must
     * observe or wait for loading; the order is newest receipt first.
     */
    public static RealmResults<RecebimentoFinanceiro> listarPorTituloFinanceiro(Realm pRealm, TituloFinanceiro pTituloFinanceiro) {
        return pRealm.where(RecebimentoFinanceiro.class)
                .equalTo("codTituloFinanceiro", pTituloFinanceiro.getCodigo())
                .equalTo("numParcela", pTituloFinanceiro.getNumParcela())
                .sort("dataRecebimento", Sort.DESCENDING)
                .findAllAsync();
    }
    /**
     * Returns detached copies, so callers may read them after the Realm closes, but changes to
     * them are not saved without another write.
     */
    public static List<RecebimentoFinanceiro> obterTodosExcetoEmEdicaoDoTituloFinanceiro(Realm pRealm, TituloFinanceiro pTituloFinanceiro, RecebimentoFinanceiro pRecebimentoFinanceiro) {
        RealmQuery<RecebimentoFinanceiro> mRealmQuery = pRealm.where(RecebimentoFinanceiro.class)
                .equalTo("codTituloFinanceiro", pTituloFinanceiro.getCodigo())
                .equalTo("numParcela", pTituloFinanceiro.getNumParcela())
                .greaterThanOrEqualTo("dataRecebimento", pTituloFinanceiro.getDataUltimaAtualizacao());//somente a partir da data da ultima atualização do titulo financeiro
        if(pRecebimentoFinanceiro != null){
            // id is preferred. uid is used only when id is null, as in obterSomaRecebimentosDoTitulo.
            if(pRecebimentoFinanceiro.getId() != null){
                mRealmQuery.notEqualTo("id", pRecebimentoFinanceiro.getId());
            } else if(Util.isNotEmpty(pRecebimentoFinanceiro.getUid())){
                mRealmQuery.notEqualTo("uid", pRecebimentoFinanceiro.getUid());
            }
        }

        RealmResults<RecebimentoFinanceiro> mRecebimentosFinanceiros = mRealmQuery.sort("dataRecebimento", Sort.DESCENDING).findAll();

        // The empty case returns a fresh modifiable list instead of copying empty results.
        if (mRecebimentosFinanceiros.isEmpty()){
            return new ArrayList<>();
        }

        return pRealm.copyFromRealm(mRecebimentosFinanceiros);
    }

    /**
     * Sums valor over the title's receipts dated on or after its last update; e.g. receipts of
     * 30.0 and 20.5 give 50.5.
     */
    public static double obterValoresValidosPagosDoTituloFinanceiro(Realm pRealm, TituloFinanceiro pTituloFinanceiro) {
        RealmResults<RecebimentoFinanceiro> mRecebimentosFinanceiros = pRealm.where(RecebimentoFinanceiro.class)
                .equalTo("codTituloFinanceiro", pTituloFinanceiro.getCodigo())
                .equalTo("numParcela", pTituloFinanceiro.getNumParcela())
                .greaterThanOrEqualTo("dataRecebimento", pTituloFinanceiro.getDataUltimaAtualizacao())//somente a partir da data da ultima atualização do titulo financeiro
                .sort("dataRecebimento", Sort.DESCENDING).findAll();

        // The empty case returns 0 before Realm's sum is called.
        if (mRecebimentosFinanceiros.isEmpty()){
            return 0;
        }

        return mRecebimentosFinanceiros.sum("valor").doubleValue();
    }

    /**
     * Counts the same receipts that obterValoresValidosPagosDoTituloFinanceiro sums.
     */
    public static int obterQtdeRegistrosDoTituloFinanceiro(Realm pRealm, TituloFinanceiro pTituloFinanceiro) {
        RealmResults<RecebimentoFinanceiro> mRecebimentosFinanceiros = pRealm.where(RecebimentoFinanceiro.class)
                .equalTo("codTituloFinanceiro", pTituloFinanceiro.getCodigo())
                .equalTo("numParcela", pTituloFinanceiro.getNumParcela())
                .greaterThanOrEqualTo("dataRecebimento", pTituloFinanceiro.getDataUltimaAtualizacao())//somente a partir da data da ultima atualização do titulo financeiro
                .sort("dataRecebimento", Sort.DESCENDING).findAll();

        return mRecebimentosFinanceiros.size();
    }

    /**
     * Same filter as obterValoresValidosPagosDoTituloFinanceiro, minus the given receipt. For
     * example, editing a 20.0 receipt on a title with receipts of 20.0 and 30.0 yields 30.0.
     */
    public static double obterSomaRecebimentosDoTitulo(Realm pRealm, TituloFinanceiro pTituloFinanceiro, RecebimentoFinanceiro pRecebimentoFinanceiro) {
        RealmQuery<RecebimentoFinanceiro> mRealmQuery = pRealm.where(RecebimentoFinanceiro.class)
                .equalTo("codTituloFinanceiro", pTituloFinanceiro.getCodigo())
                .equalTo("numParcela", pTituloFinanceiro.getNumParcela())
                .greaterThanOrEqualTo("dataRecebimento", pTituloFinanceiro.getDataUltimaAtualizacao());//somente a partir da data da ultima atualização do titulo financeiro

        if(pRecebimentoFinanceiro != null){
            if(pRecebimentoFinanceiro.getId() != null){
                mRealmQuery = mRealmQuery.notEqualTo("id", pRecebimentoFinanceiro.getId());
            } else if(Util.isNotEmpty(pRecebimentoFinanceiro.getUid())){
                mRealmQuery = mRealmQuery.notEqualTo("uid", pRecebimentoFinanceiro.getUid());
            }
        }

        RealmResults<RecebimentoFinanceiro> mRecebimentosFinanceiros = mRealmQuery.findAll();

        if (mRecebimentosFinanceiros.isEmpty()){
            return 0;
        }

        return mRecebimentosFinanceiros.sum("valor").doubleValue();
    }

    /**
     * calcula o total de pagos de todos titulos financeiros em aberto do cliente
     */
    public static double obterValorPagoNosTitulosEmAbertoDoCliente(Cliente pCliente) {
        // Opens its own Realm and closes it through try-with-resources; any failure is captured
        // and the method returns 0, so an error and "nothing paid" look the same to callers.
        try(Realm mRealm = RealmUtils.getRealm()) {
            double valorTotal = 0;
            // Adds each open title's paid total; a client with no open titles gives 0.
            for (TituloFinanceiro mTituloFinanceiro : TituloFinanceiroLimiteCredito.obterTitulosEmAbertoDoCliente(mRealm, pCliente)) {
                valorTotal += obterValoresValidosPagosDoTituloFinanceiro(mRealm, mTituloFinanceiro);
            }
            return valorTotal;
        } catch (Exception pE){
            MyException.capturarException(pE);
        }
        return 0;
    }

    /**
     * calcula a quantidade de recebimentos de todos titulos financeiros em aberto do cliente
     */
    public static int obterQtdeRegistrosRecebimentoNosTitulosEmAbertoDoCliente(Cliente pCliente) {
        // Same structure as obterValorPagoNosTitulosEmAbertoDoCliente but adds counts; errors also
        // collapse to 0.
        try(Realm mRealm = RealmUtils.getRealm()) {
            int valorTotal = 0;
            for (TituloFinanceiro mTituloFinanceiro : TituloFinanceiroLimiteCredito.obterTitulosEmAbertoDoCliente(mRealm, pCliente)) {
                valorTotal += obterQtdeRegistrosDoTituloFinanceiro(mRealm, mTituloFinanceiro);
            }

            return valorTotal;
        } catch (Exception pE){
            MyException.capturarException(pE);
        }
        return 0;
    }

    /**
     * Title, payment method and client are each required; the first one missing throws an error
     * naming it, before any JSON is built.
     */
    public JSONObject montarJsonImpressaoRecibo() throws Exception {
        TituloFinanceiro mTituloFinanceiro = obterObjTituloFinanceiro(true);
        if(mTituloFinanceiro == null){
            throw new ETryedExceptionSemSentry(RString.obter(R.string.o_t_tulo_financeiro_n_o_foi_encontrado_n_o_ser_poss_vel_fazer_a_impress_o_do_recibo));
        }

        FormaPagamento mFormaPagamento = obterObjFormaPagamento(true);
        if(mFormaPagamento == null){
            throw new ETryedExceptionSemSentry(RString.obter(R.string.a_forma_de_pagamento_n_o_foi_encontrada_n_o_ser_poss_vel_fazer_a_impress_o_do_recibo));
        }

        Cliente mCliente = mTituloFinanceiro.getCliente();
        if(mCliente == null){
            throw new ETryedExceptionSemSentry(RString.obter(R.string.o_cliente_n_o_foi_encontrado_n_o_ser_poss_vel_fazer_a_impress_o_do_recibo));
        }

        JSONObject mJsonObject = new JSONObject();
        mJsonObject.put("cliente_nome", mCliente.obterNomeParaListagem());
        mJsonObject.put("cliente_documento", mTituloFinanceiro.getCpfCnpjCliente());
        mJsonObject.put("cliente_endereco", mCliente.getEnderecoCompletoComCidade());
        mJsonObject.put("forma_pagamento", mFormaPagamento.getDescricao());
        // The value appears twice, as currency formatted with the company's decimal places and
        // spelled out in words.
        mJsonObject.put("valor_recebido", Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(realmGet$valor()));
        mJsonObject.put("valor_recebido_extenso", Formatacao.getMoedaPorExtenso(realmGet$valor()));
        mJsonObject.put("titulo_num_doc", mTituloFinanceiro.getNumeroDocumento());
        mJsonObject.put("titulo_num_parcela", mTituloFinanceiro.getNumParcela());
        mJsonObject.put("titulo_codigo", mTituloFinanceiro.getCodigo());
        mJsonObject.put("data", Data.DateToStr(realmGet$dataRecebimento()));
        // The issuing company data comes from Util.getClienteFennofen(), not from the receipt.
        mJsonObject.put("empresa_nome", Util.getClienteFennofen().getRazaoSocial());
        mJsonObject.put("empresa_documento", Util.getClienteFennofen().getCNPJ());

        return mJsonObject;
    }

    public List<String> montarListaImpressaoRecibo(int pQtdeColunas) throws Exception {
        boolean mValidaData = true;
        // mValidaData is passed as usarCache, so objects already loaded on this instance are
        // reused rather than fetched again.
        TituloFinanceiro mTituloFinanceiro = obterObjTituloFinanceiro(mValidaData);
        if(mTituloFinanceiro == null){
            throw new ETryedExceptionSemSentry(RString.obter(R.string.o_t_tulo_financeiro_n_o_foi_encontrado_n_o_ser_poss_vel_fazer_a_impress_o_do_recibo));
        }

        FormaPagamento mFormaPagamento = obterObjFormaPagamento(mValidaData);
        if(mFormaPagamento == null){
            throw new ETryedExceptionSemSentry(RString.obter(R.string.a_forma_de_pagamento_n_o_foi_encontrada_n_o_ser_poss_vel_fazer_a_impress_o_do_recibo));
        }

        Cliente mCliente = mTituloFinanceiro.getCliente();
        if(mCliente == null){
            throw new ETryedExceptionSemSentry(RString.obter(R.string.o_cliente_n_o_foi_encontrado_n_o_ser_poss_vel_fazer_a_impress_o_do_recibo));
        }

        final String mNomeCliente = mCliente.obterNomeParaListagem();
        final String mDocCliente = mTituloFinanceiro.getCpfCnpjCliente();
        final String mEndCliente = mCliente.getEnderecoCompletoComCidade();
        // Produces one string such as "amount (amount in words)", later joined into the importance
        // line.
        final String mDescValorRecebido = String.format("%1$s (%2$s)", Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(realmGet$valor()), Formatacao.getMoedaPorExtenso(realmGet$valor()));
        final String mDescFormaPagamento = String.format("forma de pagamento %s", mFormaPagamento.getDescricao());

        // A line of pQtdeColunas spaces, used as the blank separator so every blank line fills the
        // printer width.
        StringBuilder mSbLinha = new StringBuilder();
        for (int i = 0; i < pQtdeColunas; i++) {
            mSbLinha.append(" ");
        }

        // espacos para centralizar o titulo "*** RECIBO ***" (14 caracteres) na linha
        StringBuilder mSbEspacoLinha = new StringBuilder();
        int mQtdeTotalRecibo = 14;
        int mRemoverPor2 = 2;
        // Integer division: with 32 columns, (32 - 14) / 2 = 9, giving 9 + 14 + 9 = 32 characters;
        // with 33 it is still 9, so the title line is one short. Below 14 columns the count is
        // negative, the loop never runs, and the title is printed unpadded.
        int mMetadeLinhaSemTitulo = (pQtdeColunas - mQtdeTotalRecibo) / mRemoverPor2;
        for (int i = 0; i < mMetadeLinhaSemTitulo; i++) {
            mSbEspacoLinha.append(" ");
        }
        String mTituloRecibo = String.format("%s%s%s", mSbEspacoLinha.toString(),
                "*** RECIBO ***",
                mSbEspacoLinha.toString());


        final String mLinhaVazia = mSbLinha.toString();
        List<String> mArrLinhas = new ArrayList<>();
        mArrLinhas.add(mTituloRecibo);
        mArrLinhas.add(mLinhaVazia);
        mArrLinhas.add("Recebemos de:");
        mArrLinhas.add(mNomeCliente);
        mArrLinhas.add(mDocCliente);
        mArrLinhas.add(mEndCliente);
        mArrLinhas.add(mLinhaVazia);
        // This line and the client lines are not wrapped to pQtdeColunas; line breaking is left to
        // whoever prints the list.
        mArrLinhas.add(String.format("a importancia de %1$s pela %2$s", mDescValorRecebido, mDescFormaPagamento));

        // Reference fallback: document number if present, else code-installment, e.g. "referente
        // ao titulo 123-2.", else the code alone.
        if(Util.isNotEmpty(mTituloFinanceiro.getNumeroDocumento())){
            mArrLinhas.add(String.format(" referente a %s.", mTituloFinanceiro.getNumeroDocumento()));
        } else if (Util.isNotEmpty(mTituloFinanceiro.getNumParcela())){
            mArrLinhas.add(String.format(" referente ao titulo %1$s-%2$s.", mTituloFinanceiro.getCodigo(), mTituloFinanceiro.getNumParcela()));
        } else {
            mArrLinhas.add(String.format(" referente ao titulo %s.", mTituloFinanceiro.getCodigo()));
        }

        mArrLinhas.add(mLinhaVazia);
        mArrLinhas.add(RString.obter(R.string.por_ser_express_o_da_verdade_dou_quita_o_pela_import_ncia_recebida_firmando_o_presente_recibo_nesta_data));
        mArrLinhas.add(mLinhaVazia);
        mArrLinhas.add(Data.DateToStr(realmGet$dataRecebimento()));
        mArrLinhas.add(mLinhaVazia);

        // A signature line of underscores exactly pQtdeColunas wide, followed by the company name
        // and CNPJ.
        StringBuilder mSbLinhaAssinatura = new StringBuilder();
        for (int i = 0; i < pQtdeColunas; i++) {
            mSbLinhaAssinatura.append("_");
        }
        mArrLinhas.add(mSbLinhaAssinatura.toString());
        mArrLinhas.add(Util.getClienteFennofen().getRazaoSocial());
        mArrLinhas.add(Util.getClienteFennofen().getCNPJ());

        return mArrLinhas;
    }

    /**
     * atualiza status de recibo impresso
     */
    public static void atualizarAttrReciboImpresso(final RecebimentoFinanceiro pRecebimentoFinanceiro) {
        // Opens and closes its own Realm; failures are captured, not rethrown, so the caller
        // cannot tell whether the flag was saved.
        try(Realm mRealm = RealmUtils.getRealm()) {
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // The flag is set on the passed object inside the transaction, then
                    // insertOrUpdate writes it by primary key uid, overwriting the stored row with
                    // every field of that object.
                    pRecebimentoFinanceiro.setReciboImpresso(true);
                    realm.insertOrUpdate(pRecebimentoFinanceiro);
                }
            });
        }  catch (Exception pE){
            MyException.capturarException(pE);
        }
    }

    @Override
    public RecebimentoFinanceiro criarByTokenizer(StringTokenizer pTokenizer) {
        int mId = MStringTokenizer.converterParaInt(pTokenizer);
        RecebimentoFinanceiro mObj = new RecebimentoFinanceiro();
        mObj.setUid(Util.gerarUId());
        mObj.setIdRecebimentoFinanceiro(mId);
        mObj.setUniqueId(MStringTokenizer.converterParaString(pTokenizer));
        mObj.setCodTituloFinanceiro(MStringTokenizer.converterParaString(pTokenizer));
        mObj.setNumParcela(MStringTokenizer.converterParaString(pTokenizer));
        mObj.setCodVendedor(MStringTokenizer.converterParaInt(pTokenizer));
        mObj.setCodFormaPagamento(MStringTokenizer.converterParaString(pTokenizer));
        mObj.setObservacao(MStringTokenizer.converterParaString(pTokenizer));
        mObj.setReciboImpresso(MStringTokenizer.converterParaBoolean(pTokenizer));
        mObj.setValor(MStringTokenizer.converterParaDouble(pTokenizer));
        mObj.setDataRecebimento(MStringTokenizer.converterParaData(pTokenizer));
        return mObj;
    }

    @Override
    public String colunaDeleteUpdate() {
        return "idRecebimentoFinanceiro";
    }

    @Override
    public String valorDeleteUpdate(RecebimentoFinanceiro pObj) {
        // String.valueOf on a null Integer yields the text "null", which is then used as the key
        // value.
        return String.valueOf(pObj.getIdRecebimentoFinanceiro());
    }

    @Override
    public String realmGet$codFormaPagamento() {
        return codFormaPagamento;
    }

    @Override
    public String realmGet$codTituloFinanceiro() {
        return codTituloFinanceiro;
    }

    @Override
    public Integer realmGet$codVendedor() {
        return codVendedor;
    }

    @Override
    public Date realmGet$dataRecebimento() {
        return dataRecebimento;
    }

    @Override
    public Integer realmGet$id() {
        return id;
    }

    @Override
    public Integer realmGet$idRecebimentoFinanceiro() {
        return idRecebimentoFinanceiro;
    }

    @Override
    public String realmGet$numParcela() {
        return numParcela;
    }

    @Override
    public String realmGet$observacao() {
        return observacao;
    }

    @Override
    public Boolean realmGet$precisaExportar() {
        return precisaExportar;
    }

    @Override
    public Boolean realmGet$reciboImpresso() {
        return reciboImpresso;
    }

    @Override
    public String realmGet$uid() {
        return uid;
    }

    @Override
    public String realmGet$uniqueId() {
        return uniqueId;
    }

    @Override
    public Double realmGet$valor() {
        return valor;
    }

    @Override
    public void realmSet$codFormaPagamento(String codFormaPagamento) {
        this.codFormaPagamento = codFormaPagamento;
    }

    @Override
    public void realmSet$codTituloFinanceiro(String codTituloFinanceiro) {
        this.codTituloFinanceiro = codTituloFinanceiro;
    }

    @Override
    public void realmSet$codVendedor(Integer codVendedor) {
        this.codVendedor = codVendedor;
    }

    @Override
    public void realmSet$dataRecebimento(Date dataRecebimento) {
        this.dataRecebimento = dataRecebimento;
    }

    @Override
    public void realmSet$id(Integer id) {
        this.id = id;
    }

    @Override
    public void realmSet$idRecebimentoFinanceiro(Integer idRecebimentoFinanceiro) {
        this.idRecebimentoFinanceiro = idRecebimentoFinanceiro;
    }

    @Override
    public void realmSet$numParcela(String numParcela) {
        this.numParcela = numParcela;
    }

    @Override
    public void realmSet$observacao(String observacao) {
        this.observacao = observacao;
    }

    @Override
    public void realmSet$precisaExportar(Boolean precisaExportar) {
        this.precisaExportar = precisaExportar;
    }

    @Override
    public void realmSet$reciboImpresso(Boolean reciboImpresso) {
        this.reciboImpresso = reciboImpresso;
    }

    @Override
    public void realmSet$uid(String uid) {
        this.uid = uid;
    }

    @Override
    public void realmSet$uniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public void realmSet$valor(Double valor) {
        this.valor = valor;
    }

}
