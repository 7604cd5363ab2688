/*
 * Stores links between a client code, a branch code and a seller code as a Realm model, with
 * static lookups over those links. Rows are built by criarByTokenizer during import, and updates
 * and deletes match them by idClienteFilialVendedor. The obterFiltro* methods select links by
 * branch, by seller or both, then pass the live results to montarFiltro while the Realm is still
 * open. montarFiltro turns the client codes into a quoted, comma-separated string. Each direct
 * query opens its own Realm with try-with-resources.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

public class ClienteFilialVendedor extends RealmObject implements iImportacaoRealm<ClienteFilialVendedor> {
    /**
     * The key is generated locally on each import; the record's server identity is
     * idClienteFilialVendedor.
     */
    @PrimaryKey
    private String uid;
    private Integer idClienteFilialVendedor;
    private Integer codCliente;
    private String codFilial;
    private Integer codVendedor;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Integer getIdClienteFilialVendedor() {
        return idClienteFilialVendedor;
    }

    public void setIdClienteFilialVendedor(Integer idClienteFilialVendedor) {
        this.idClienteFilialVendedor = idClienteFilialVendedor;
    }

    public Integer getCodCliente() {
        return codCliente;
    }

    public void setCodCliente(Integer codCliente) {
        this.codCliente = codCliente;
    }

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

    @Override
    public ClienteFilialVendedor criarByTokenizer(StringTokenizer input) {
        ClienteFilialVendedor vendedor = new ClienteFilialVendedor();
        vendedor.setUid(Util.gerarUId());
        // Tokens are read in the order id, client, branch, seller; the id uses converterParaInt,
        // while client and seller use converterParaInteger.
        vendedor.setIdClienteFilialVendedor(MStringTokenizer.converterParaInt(input));
        vendedor.setCodCliente(MStringTokenizer.converterParaInteger(input));
        vendedor.setCodFilial(MStringTokenizer.converterParaString(input));
        vendedor.setCodVendedor(MStringTokenizer.converterParaInteger(input));
        return vendedor;
    }

    @Override
    public String colunaDeleteUpdate() {
        return "idClienteFilialVendedor";
    }

    @Override
    public String valorDeleteUpdate(ClienteFilialVendedor registro) {
        return String.valueOf(registro.getIdClienteFilialVendedor());
    }

    /**
     * @param codCliente
     * @param codFilial
     * @param codVendedor
     * @return true se existe o registro
     */
    public static boolean existeRegistro(int codCliente, String codFilial, int codVendedor) {
        // All three codes must match exactly; only existence is checked, so no copy is made.
        try (Realm realm = RealmUtils.getRealm()) {
            ClienteFilialVendedor cliFilialVendedor = realm.where(ClienteFilialVendedor.class)
                    .equalTo("codCliente", codCliente)
                    .equalTo("codFilial", codFilial)
                    .equalTo("codVendedor", codVendedor)
                    .findFirst();
            return cliFilialVendedor != null;
        }
    }

    /**
     * Returns branch codes linked to one client and seller, one entry per matching row, so
     * duplicates are kept if several rows share a branch. The codes are read as plain Strings
     * while the Realm is open, so no copy is needed.
     */
    public static List<String> obterListaCodFiliais(int codCliente, int codVendedor) {
        try (Realm realm = RealmUtils.getRealm()) {
            List<ClienteFilialVendedor> lstClienteFilialVendedor = realm.where(ClienteFilialVendedor.class)
                    .equalTo("codCliente", codCliente)
                    .equalTo("codVendedor", codVendedor)
                    .findAll();

            if (lstClienteFilialVendedor.isEmpty()) return new ArrayList<>();

            List<String> lstCodFiliais = new ArrayList<>();
            for (ClienteFilialVendedor clifilvend : lstClienteFilialVendedor) {
                lstCodFiliais.add(clifilvend.getCodFilial());
            }
            return lstCodFiliais;
        }
    }

    /**
     * Obtem o filtro de cod. clientes do vendedor
     *
     * @param codFilial
     * @param codVendedor
     * @return filtro com os cod. clientes encontrados
     */
    public static String obterFiltroCodClientes(String codFilial, int codVendedor) {
        // Builds the filter from the links of one branch and seller; the string is built before
        // try-with-resources closes the Realm, because the live RealmResults cannot be read after
        // that.
        try (Realm realm = RealmUtils.getRealm()) {
            RealmResults<ClienteFilialVendedor> listaFilVendedor = realm.where(ClienteFilialVendedor.class)
                    .equalTo("codFilial", codFilial)
                    .equalTo("codVendedor", codVendedor)
                    .findAll();
            return montarFiltro(listaFilVendedor);
        }
    }

    /**
     * Obtem o filtro de cod. clientes do vendedor
     *
     * @param codFiliais
     * @param codVendedores
     * @return filtro com os cod. clientes encontrados
     */
    public static String obterFiltroCodClientes(List<String> codFiliais, List<Integer> codVendedores) {
        try (Realm realm = RealmUtils.getRealm()) {
            // Each list becomes an in() condition, so a row matches when its branch is any of
            // codFiliais and its seller any of codVendedores; e.g. branches [01, 02] with sellers
            // [7] select rows (01,7) and (02,7).
            RealmResults<ClienteFilialVendedor> listaFilVendedor = realm.where(ClienteFilialVendedor.class)
                    .in("codFilial", codFiliais.toArray(new String[0]))
                    .in("codVendedor", codVendedores.toArray(new Integer[0]))
                    .findAll();
            return montarFiltro(listaFilVendedor);
        }
    }

    public static String obterFiltroCodClientesPorVendedores(List<Integer> codVendedores) {
        // A null or empty list returns the empty string without opening a Realm, the same value
        // montarFiltro gives when no rows match.
        if (codVendedores == null || codVendedores.isEmpty()) return "";
        try (Realm realm = RealmUtils.getRealm()) {
            RealmResults<ClienteFilialVendedor> lstClientesNoFiltro = realm.where(ClienteFilialVendedor.class)
                    .in("codVendedor", codVendedores.toArray(new Integer[0]))
                    .findAll();

            return montarFiltro(lstClientesNoFiltro);
        }
    }

    /**
     * Wraps one seller code in a list and delegates to obterFiltroCodClientesPorVendedores.
     */
    public static String obterFiltroCodClientesPorVendedor(int codVendedor) {
        List<Integer> lstCodVendedor = new ArrayList<>();
        lstCodVendedor.add(codVendedor);
        return obterFiltroCodClientesPorVendedores(lstCodVendedor);
    }

    // Monta os cod. clientes entre aspas simples, separados por vírgula
    private static String montarFiltro(RealmResults<ClienteFilialVendedor> listaFilVendedor) {

        // Empty results give an empty string, never a pair of empty quotes.
        if (listaFilVendedor.isEmpty())
            return "";

        // joining adds the outer quotes and a quote-comma-quote between items: client codes 10 and
        // 25 give '10','25'. Duplicates are kept, and a null codCliente becomes 'null'.
        return listaFilVendedor.stream()
                .map(clienteFilialVendedor -> String.valueOf(clienteFilialVendedor.getCodCliente()))
                .collect(Collectors.joining("','", "'", "'"));
    }
}
