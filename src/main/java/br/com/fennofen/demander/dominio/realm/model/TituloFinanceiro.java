/*
 * Holds one financial title (receivable installment) as a Realm record: its principal, late
 * charges, due date and paid and active flags, plus the customer and seller it belongs to. Records
 * are built one at a time from a token stream by criarByTokenizer and matched for delete or update
 * through the "id" column. listarTitulos builds one chained Realm query from a
 * FiltroTituloFinanceiro: fixed conditions, then status, due-date range, seller-customer limit and
 * sort. The per-customer helpers each open a Realm in try-with-resources and, apart from the
 * ignored fields, use the seller from Util.obterVendedorParaFiltros, also letting through titles
 * with no seller.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.demander.negocio.global.ConfigGlobais;
import br.com.fennofen.demander.negocio.titulos.FiltroTituloFinanceiro;
import br.com.fennofen.framework.util.Data;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Persisted fields are looked up by name in the query strings below ("codVendedor",
 * "cpfCNPJCliente", "id" and others), so renaming a field also means editing those strings.
 */
public class TituloFinanceiro extends RealmObject implements iImportacaoRealm<TituloFinanceiro> {

    /**
     * Code of the branch the title belongs to, filled from the last token read by
     * criarByTokenizer.
     */
    private String codFilial;
    /**
     * Generated on the device by criarByTokenizer. Deletes and updates match on the "id" column
     * instead, so the key stays stable only locally.
     */
    @PrimaryKey
    private String uid;

    public String getCodFilial() {
        return codFilial;
    }

    public void setCodFilial(String codFilial) {
        this.codFilial = codFilial;
    }

    public Integer getCodVendedor() {
        return codVendedor;
    }

    public void setCodVendedor(Integer codVendedor) {
        this.codVendedor = codVendedor;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    public Integer getCodCliente() {
        return codCliente;
    }

    public void setCodCliente(Integer codCliente) {
        this.codCliente = codCliente;
    }

    /**
     * A null seller code marks a title that every seller-scoped query in this class still returns,
     * because each one adds an "or isNull(codVendedor)" branch.
     */
    private Integer codVendedor;

    /**
     * Loads the customer on first call, matching by code or CPF/CNPJ, and caches it. The flag is
     * set even when the lookup returns null, so a missing customer is not searched for again on
     * this instance.
     */
    public Cliente getCliente() {
        if (clienteLoaded == false) {
            cliente = ClienteDAO.getInstance().FindOneByCodigoOrCpfCnpj(String.valueOf(this.codCliente), this.cpfCNPJCliente);
            clienteLoaded = true;
        }
        return cliente;
    }



    /**
     * Ignored by Realm, so the cache flag and cliente live only on this Java object and start over
     * on every copy taken from the Realm.
     */
    @Ignore
    private boolean clienteLoaded;

    /**
     * The flag is reset here so each new or copied instance does its first customer lookup lazily.
     */
    public TituloFinanceiro() {
        clienteLoaded = false;
    }

    @Ignore
    private Cliente cliente;

    private String codigo;
    private String numParcela; // número da parcela
    private String cpfCNPJCliente;
    private Date dataEmissao;
    private Date dataVencimento;
    private String tipoTitulo;
    private double valor;
    private boolean quitado;
    private boolean ativo;
    private double valorMultaJuros;
    private Date dataUltimaAtualizacao;
    private String numeroDocumento;
    private Integer codCliente;
    /**
     * Not persisted. It only holds a received amount set by the caller for the time this object is
     * in use.
     */
    @Ignore
    private double valorRecebido;

    public double getValorRecebido() {
        return valorRecebido;
    }

    public void setValorRecebido(double valorRecebido) {
        this.valorRecebido = valorRecebido;
    }

    /**
     * Holds the back-office id. The field keeps the name "id" because colunaDeleteUpdate returns
     * that string as the column to match.
     */
    private int id; //idRetaguarda

    public int getIdRetaguarda() {
        return id;
    }

    public void setIdRetaguarda(int id) {
        this.id = id;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getNumParcela() {
        return numParcela;
    }

    public void setNumParcela(String numParcela) {
        this.numParcela = numParcela;
    }

    public String getCpfCnpjCliente() {
        return cpfCNPJCliente;
    }

    public void setCpfCnpjCliente(String cpfCnpjCliente) {
        this.cpfCNPJCliente = cpfCnpjCliente;
    }

    public Date getDataTitulo() {
        return dataEmissao;
    }

    public void setDataTitulo(Date dataTitulo) {
        this.dataEmissao = dataTitulo;
    }

    public Date getDataVencimento() {
        return dataVencimento;
    }

    public void setDataVencimento(Date dataVencimento) {
        this.dataVencimento = dataVencimento;
    }

    public String getTipoTitulo() {
        return tipoTitulo;
    }

    public void setTipoTitulo(String tipoTitulo) {
        this.tipoTitulo = tipoTitulo;
    }

    public boolean isQuitado() {
        return quitado;
    }

    public void setQuitado(boolean quitado) {
        this.quitado = quitado;
    }

    public boolean isAtivo() {
        return ativo;
    }

    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public double getValorMultaJuros() {
        return valorMultaJuros;
    }

    /**
     * Falls back to the issue date when no update date is stored, so callers always get a date if
     * the title has one.
     */
    public Date getDataUltimaAtualizacao(){
        if(dataUltimaAtualizacao == null){
            return getDataTitulo();

        } else {
            return dataUltimaAtualizacao;
        }

    }

    public void setDataUltimaAtualizacao(Date dataUltimaAtualizacao){
        this.dataUltimaAtualizacao = dataUltimaAtualizacao;
    }
    public void setValorMultaJuros(double valorMultaJuros) {
        this.valorMultaJuros = valorMultaJuros;
    }

    /**
     * Shows the installment number after the code when there is one. For example, codigo "123"
     * with numParcela "2" gives "123 - 2", and an empty numParcela gives just "123".
     */
    public String getCodTitulo() {
        if (this.numParcela == null || numParcela.isEmpty()) {
            return codigo;
        } else {
            return codigo + " - " + this.numParcela;
        }
    }

    public String getNumeroDocumento() {
        return numeroDocumento;
    }

    public void setNumeroDocumento(String numeroDocumento) {
        this.numeroDocumento = numeroDocumento;
    }

    /**
     * Adds principal and late charges for this one title, the same sum the static and instance
     * totals compute over many rows.
     */
    public double obterValorComMultaJuros() {
        return this.getValor()+this.getValorMultaJuros();
    }

    /**
     * Reads the fields in the fixed order of the import line, so every converter call and every
     * skipped token must stay in step with that layout. One token after the code and two before
     * the seller code are read and thrown away. The uid is generated here, not read from the line.
     * A new object is returned and this instance is left unchanged.
     */
    @Override
    public TituloFinanceiro criarByTokenizer(StringTokenizer stringTokenizer) {

        TituloFinanceiro tituloFinanceiro = new TituloFinanceiro();
        tituloFinanceiro.setIdRetaguarda(MStringTokenizer.converterParaInt(stringTokenizer));
        tituloFinanceiro.setUid(Util.gerarUId());
        tituloFinanceiro.setCodigo(MStringTokenizer.converterParaString(stringTokenizer));
        stringTokenizer.nextToken();
        tituloFinanceiro.setNumParcela(MStringTokenizer.converterParaString(stringTokenizer));
        tituloFinanceiro.setCpfCnpjCliente(MStringTokenizer.converterParaString(stringTokenizer));
        tituloFinanceiro.setDataTitulo(MStringTokenizer.converterParaData(stringTokenizer));
        tituloFinanceiro.setDataVencimento(MStringTokenizer.converterParaData(stringTokenizer));
        tituloFinanceiro.setTipoTitulo(MStringTokenizer.converterParaString(stringTokenizer));
        tituloFinanceiro.setValor(MStringTokenizer.converterParaDouble(stringTokenizer));
        tituloFinanceiro.setQuitado(MStringTokenizer.converterParaBoolean(stringTokenizer));
        tituloFinanceiro.setAtivo(MStringTokenizer.converterParaBoolean(stringTokenizer));
        tituloFinanceiro.setValorMultaJuros(MStringTokenizer.converterParaDouble(stringTokenizer));
        tituloFinanceiro.setCodCliente(MStringTokenizer.converterParaInt(stringTokenizer));
        tituloFinanceiro.setDataUltimaAtualizacao(MStringTokenizer.converterParaData(stringTokenizer));
        tituloFinanceiro.setNumeroDocumento(MStringTokenizer.converterParaString(stringTokenizer));
        stringTokenizer.nextToken();
        stringTokenizer.nextToken();
        tituloFinanceiro.setCodVendedor(MStringTokenizer.converterParaInteger(stringTokenizer));
        tituloFinanceiro.setCodFilial(MStringTokenizer.converterParaString(stringTokenizer));

        return tituloFinanceiro;
    }

    /**
     * Names the column the import matches on. It holds the back-office id, not the local uid
     * primary key.
     */
    @Override
    public String colunaDeleteUpdate() {
        return "id";
    }

    /**
     * Gives the back-office id as text for matching against the column named above.
     */
    @Override
    public String valorDeleteUpdate(TituloFinanceiro tituloFinanceiro) {
        return String.valueOf(tituloFinanceiro.getIdRetaguarda());
    }

    /**
     * Builds one query and returns detached copies, so the list stays usable after the Realm
     * closes. Active titles only, for the managed sellers or with no seller. A customer filter
     * adds a CPF/CNPJ match for titles with no customer code. Typed text searches code or type.
     * Status and due-date range follow, then an optional limit to the selected seller's customers,
     * then the sort.
     */
    public static List<TituloFinanceiro> listarTitulos(FiltroTituloFinanceiro filtro) {

        try (Realm realm = RealmUtils.getRealm()) {
            RealmQuery<TituloFinanceiro> query = realm.where(TituloFinanceiro.class).equalTo("ativo", true);

            // Titles without a seller pass this condition alongside those of any seller the filter
            // manages.
            query.beginGroup().in("codVendedor", filtro.obterArrayVendedoresGerenciados()).or().isNull("codVendedor").endGroup();
            if (filtro.getCliente() != null) {
                if (Util.isNotEmpty(filtro.getCliente().getCpfCnpj())) {
                    // With a CPF/CNPJ, a title matches either by customer code or, when it has no
                    // code, by a case-insensitive partial match on the stored CPF/CNPJ.
                    query.beginGroup().equalTo("codCliente", Integer.parseInt(filtro.getCliente().getCodigo())).or().beginGroup().isNull("codCliente").contains("cpfCNPJCliente", filtro.getCliente().getCpfCnpj(), Case.INSENSITIVE).endGroup().endGroup();
                } else {
                    query.equalTo("codCliente", Integer.parseInt(filtro.getCliente().getCodigo()));
                }
            }
            if (Util.isNotEmpty(filtro.getFiltroDigitado())) {
                query.beginGroup().
                        contains("codigo", filtro.getFiltroDigitado(), Case.INSENSITIVE).
                        or().
                        contains("tipoTitulo", filtro.getFiltroDigitado(), Case.INSENSITIVE).endGroup();
            }

            RealmQuery<TituloFinanceiro> primeiroQuery = gerarFiltroPorStatus(filtro.getStatus(), query);

            RealmQuery<TituloFinanceiro> segundaQuery;

            // The date range is applied only when both ends are set. With one end missing there is
            // no date filter at all.
            if (filtro.getDtInicio() != null && filtro.getDtFinal() != null) {
                segundaQuery = gerarFiltroDataVencimento(filtro.getDtInicio(), filtro.getDtFinal(), primeiroQuery);
            } else {
                segundaQuery = primeiroQuery;
            }
            // For one chosen seller with no customer picked, titles are limited to that seller's
            // customer codes.
            if (!Util.getVendedorSelecionado().isVendedorTODOS() && filtro.getCliente() == null) {
                List<Integer> listaCodigo = ClienteDAO.getInstance().ListarCodigos(Util.getVendedorSelecionado(), "",
                        "", "", true, true, false, "", 2, "");
                // The equalTo terms are joined by or() and wrapped in a group only when there are
                // two or more, so they do not bind with the earlier conditions. For codes 5, 8 and
                // 9 this adds (codCliente=5 or 8 or 9). With one code there is a single term, and
                // with none the loop adds nothing and the customer limit is dropped.
                int size = listaCodigo.size();
                if (size > 1) {
                    segundaQuery.beginGroup();
                }
                for (int i = 0; i < size; i++) {
                    segundaQuery.equalTo("codCliente", listaCodigo.get(i));
                    if (i < size - 1) segundaQuery.or();
                }
                if (size > 1) {
                    segundaQuery.endGroup();
                }

            }

            RealmResults<TituloFinanceiro> finalResult = null;

            String campo = "";
            Sort order = Sort.ASCENDING;
            // campoOrdenacao: "<campo> [DES]", campo prefixed with "T."
            String[] sortField = Pattern.compile("\\ ").split(filtro.getCampoOrdenacao());
            if (sortField.length >= 1) {
                if (sortField.length > 1 && sortField[1].equals("DES"))
                    order = Sort.DESCENDING;
                campo = sortField[0].contains("T.") ? sortField[0].substring(2) : campo;
                finalResult = segundaQuery.sort(campo, order).findAll();
            } else {
                finalResult = segundaQuery.findAll();
            }
            return realm.copyFromRealm(finalResult);
        }
    }

    /**
     * Compares the status text with the localized labels, so it must match a string resource
     * exactly. "Vencidos" means unpaid with a due date before today. "A vencer" means unpaid and
     * due today or later. "Em aberto" means unpaid on either side of today. "Quitados" means paid.
     * A null or unknown status returns the query unchanged.
     */
    private static RealmQuery<TituloFinanceiro> gerarFiltroPorStatus(Object filtroStatus,
                                                                     RealmQuery<TituloFinanceiro> query) {
        if (filtroStatus != null) {
            String status = filtroStatus.toString();

            if (status.equals(MyApplication.getContext().getString(R.string.Vencidos))) {
                return query.lessThan("dataVencimento", Data.Hoje()).equalTo("quitado", false);
            }

            if (status.equals(MyApplication.getContext().getString(R.string.A_vencer))) {
                return query.greaterThanOrEqualTo("dataVencimento", Data.Hoje()).equalTo("quitado", false);
            }

            if (status.equals(MyApplication.getContext().getString(R.string.Em_Aberto))) {
                return query.beginGroup().lessThan("dataVencimento", Data.Hoje()).equalTo("quitado", false).or()
                        .greaterThanOrEqualTo("dataVencimento", Data.Hoje()).equalTo("quitado", false).endGroup();
            }

            if (status.equals(MyApplication.getContext().getString(R.string.Quitados))) {
                return query.equalTo("quitado", true);
            }
        }
        return query;

    }

    /**
     * Both ends are inclusive. A due date equal to dtInicio or to dtFim is kept.
     */
    private static RealmQuery<TituloFinanceiro> gerarFiltroDataVencimento(Date dtInicio, Date dtFim,
                                                                          RealmQuery<TituloFinanceiro> query) {
        return query.greaterThanOrEqualTo("dataVencimento", dtInicio).lessThanOrEqualTo("dataVencimento",
                dtFim);
    }

    /**
     * Sums principal and late charges over the customer's unpaid active titles for the filter
     * seller, or with no seller, and returns one total.
     */
    public static double obterValorDosTitulosEmAbertoDoCliente(Cliente cliente) {

        try (Realm realm = RealmUtils.getRealm()) {

            RealmResults<TituloFinanceiro> titulosEmAberto = realmResultsTitulosEmAbertoDoCliente(realm, cliente);
            Double valor = titulosEmAberto.sum("valor").doubleValue();
            Double valorMultaJuros = titulosEmAberto.sum("valorMultaJuros").doubleValue();

            return valor + valorMultaJuros;
        }
    }

    /**
     * The Realm passed in must stay open while the results are read, because the RealmResults are
     * live and not copied.
     */
    private static RealmResults<TituloFinanceiro> realmResultsTitulosEmAbertoDoCliente(Realm realm, Cliente cliente) {
        Vendedor vendedor = Util.obterVendedorParaFiltros();
        return realm.where(TituloFinanceiro.class).
                equalTo("quitado", false).
                equalTo("ativo", true).
                equalTo("codCliente",
                        Integer.parseInt(cliente.getCodigo())).beginGroup().
                equalTo("codVendedor", Integer.parseInt(vendedor.getCodigo())).or().isNull("codVendedor").
                endGroup().sort("dataVencimento").findAll();
    }

    /**
     * The vencidos query sorts by due date ascending, so first() is the oldest overdue title. It
     * is copied out before the Realm closes, and null is returned when there is none.
     */
    public TituloFinanceiro ObterPrimeiroTituloVencido(Cliente cliente) {
        try (Realm realm = RealmUtils.getRealm()) {
            RealmResults<TituloFinanceiro> titulosEmAberto = obterTitulosVencidosDoCliente(realm, cliente);
            if (titulosEmAberto.isEmpty()) {
                return null;
            }
            return realm.copyFromRealm(titulosEmAberto.first());
        }
    }

    /**
     * Counts without loading rows. A null customer gives false before any Realm is opened.
     */
    public boolean possuiTitulosEmAberto(Cliente cliente) {
        if (cliente == null) return false;
        Vendedor vendedor = Util.obterVendedorParaFiltros();
        try (Realm realm = RealmUtils.getRealm()) {
            long count = realm
                    .where(TituloFinanceiro.class)
                    .equalTo("codCliente", Integer.parseInt(cliente.getCodigo()))
                    .equalTo("quitado", false)
                    .equalTo("ativo", true).
                            beginGroup()
                    .equalTo("codVendedor", Integer.parseInt(vendedor.getCodigo())).or().isNull("codVendedor")
                    .endGroup().count();
            return count > 0;
        }
    }

    public boolean clienteTemTituloVencido(Cliente cliente) {
        try (Realm realm = RealmUtils.getRealm()) {
            return !obterTitulosVencidosDoCliente(realm, cliente).isEmpty();
        }
    }

    /**
     * Uses the same overdue set as ObterQtdeTitulosVencidos and clienteTemTituloVencido, and adds
     * late charges to principal.
     */
    public Double ObterValorTitulosVencidos(Cliente cliente) {
        try (Realm realm = RealmUtils.getRealm()) {

            RealmResults<TituloFinanceiro> titulosVencidos = obterTitulosVencidosDoCliente(realm, cliente);

            Double valor = titulosVencidos.sum("valor").doubleValue();
            Double valorMultaJuros = titulosVencidos.sum("valorMultaJuros").doubleValue();
            return valor + valorMultaJuros;
        }
    }

    /**
     * Checks for overdue titles first, through clienteTemTituloVencido, which opens its own Realm
     * and runs the same query. The list size is read only when there is at least one.
     */
    public int ObterQtdeTitulosVencidos(Cliente cliente) {
        try (Realm realm = RealmUtils.getRealm()) {
            if (!clienteTemTituloVencido(cliente)) {
                return 0;
            }
            int quantidade = obterTitulosVencidosDoCliente(realm, cliente).size();
            return quantidade;
        }
    }

    /**
     * Titles due from Data.Hoje() on, summed as principal plus multa/juros.
     */
    public Double ObterValorTitulosAVencer(Cliente cliente) {
        try (Realm realm = RealmUtils.getRealm()) {
            RealmResults<TituloFinanceiro> titulos = obterTitulosAVencerDoCliente(realm, cliente);

            Double valor = titulos.sum("valor").doubleValue();
            Double valorMultaJuros = titulos.sum("valorMultaJuros").doubleValue();
            return valor + valorMultaJuros;

        }
    }

    /**
     * Counts the same set that ObterValorTitulosAVencer sums: unpaid titles due today or later.
     */
    public int ObterQtdeTitulosAVencer(Cliente cliente) {
        try (Realm realm = RealmUtils.getRealm()) {
            return obterTitulosAVencerDoCliente(realm, cliente).size();
        }
    }

    /**
     * "Overdue" means a due date strictly before Data.Hoje(), while the due-soon helper uses
     * greater-or-equal, so a title due today falls only on the due-soon side.
     */
    private RealmResults<TituloFinanceiro> obterTitulosVencidosDoCliente(Realm realm, Cliente cliente) {
        realm.executeTransaction(realm1 -> {
        });
        // Both customer and seller codes are parsed with Integer.parseInt, so a code that is not
        // numeric throws before the query runs.
        Vendedor vendedor = Util.obterVendedorParaFiltros();
        return realm
                .where(TituloFinanceiro.class)
                .equalTo("quitado", false)
                .equalTo("ativo", true)
                .equalTo("codCliente",
                        Integer.parseInt(cliente.getCodigo()))
                .beginGroup()
                .equalTo("codVendedor", Integer.parseInt(vendedor.getCodigo())).or().isNull("codVendedor")
                .endGroup().lessThan("dataVencimento",
                        Data.Hoje())
                .sort("dataVencimento").findAll();
    }


    private RealmResults<TituloFinanceiro> obterTitulosAVencerDoCliente(Realm realm, Cliente cliente) {
        realm.executeTransaction(realm1 -> {

        });
        Vendedor vendedor = Util.obterVendedorParaFiltros();
        return realm.where(TituloFinanceiro.class)
                .equalTo("quitado", false)
                .equalTo("ativo", true)
                .equalTo("codCliente", Integer.parseInt(cliente.getCodigo()))
                .beginGroup().equalTo("codVendedor", Integer.parseInt(vendedor.getCodigo())).or().isNull("codVendedor").endGroup().
                        greaterThanOrEqualTo(
                                "dataVencimento",
                                Data.Hoje()).sort("dataVencimento").findAll();
    }

    /**
     * A title with no seller never counts as belonging to another seller. Otherwise the logged-in
     * seller's code is parsed and compared with the title's seller code.
     */
    public boolean isVendedorDoTituloDiferenteDoLogado() {
        if (Util.isEmpty(getCodVendedor())) {
            return false;
        }
        int codVendedorLogado = Integer.parseInt(ConfigGlobais.getInstance().obterVendedorLogado().getCodigo());
        return codVendedorLogado != getCodVendedor();
    }

    /**
     * Returns null both when the title has no seller and when that seller code is not found, so
     * callers must handle a missing name.
     */
    public String getNomeVendedor() {
        if (Util.isEmpty(getCodVendedor())) {
            return null;
        }
        Vendedor vendedor = VendedorDAO.getInstance().FindOneByCodigo(getCodVendedor());
        if (vendedor == null) {
            return null;
        }
        return vendedor.getCodigoENome();
    }

}
