package br.com.fennofen.demander.aplicacao.activities;

import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.realm.model.ConfigChaveValorCliente;
import br.com.fennofen.demander.dominio.sqlite.DAO.CidadeDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteFennofenDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.CustomDAO;
import br.com.fennofen.demander.dominio.sqlite.SqliteTestes;
import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cidade;
import br.com.fennofen.demander.dominio.sqlite.model.IdObject;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ClienteFennofen;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;

import io.realm.Realm;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.StringTokenizer;

/**
 * The data the customer, receivable and picker screens start from: a company that lets its
 * seller register and edit clients, the logged seller, and a fresh database and Realm.
 */
final class CenarioTelasCliente {

    private CenarioTelasCliente() {
    }

    static void preparar() {
        // The screens search in AsyncTasks: they run at once, and their results reach the screen
        // when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // Each test has its own app folders, but FileProvider keeps the first one's roots in a
        // static cache: dropped, so shared files resolve against this test's folders.
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }

        // The DAOs keep the connection of the previous test's application: closing it makes them
        // reopen on this one.
        SqliteTestes.fecharHelper();
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(Realm::deleteAll);
        }

        ClienteFennofen empresa = new ClienteFennofen();
        empresa.setCodigo("1");
        empresa.setNomeFantasia("EMPRESA");
        empresa.setPermiteCadastroCliente(true);
        empresa.setPermiteEdicaoCliente(true);
        ClienteFennofenDAO.getInstance().salvar(empresa);
        Preferences.SavePreference(Preferences.Config.IdClienteFennofen, "1");
        MyApplication.resetarClienteFennofen();

        Vendedor vendedor = new Vendedor();
        vendedor.setIdVendedor(7);
        vendedor.setCodigo("7");
        vendedor.setIdClienteFennofen("1");
        vendedor.nome = "VENDEDOR";
        vendedor.setAtivo(true);
        vendedor.setPermiteCadastroCliente(true);
        vendedor.setPermiteEdicaoCliente(true);
        VendedorDAO.getInstance().salvar(vendedor);
        Preferences.SavePreference(Preferences.Config.idVendedor, "7");
        Preferences.SavePreference(Preferences.Config.idVendedorSelecionado, "7");

        ConfiguracoesAdicionais.newInstance();
    }

    static Cidade cidade(String codigo, String descricao, String uf) {
        Cidade cidade = new Cidade();
        cidade.setCodigo(codigo);
        cidade.setDescricao(descricao);
        cidade.setUf(uf);
        cidade.setAtivo(true);
        CidadeDAO.getInstance().salvar(cidade);
        return cidade;
    }

    static Cliente cliente(String codigo, String nome, String cpfCnpj) {
        Cliente cliente = new Cliente();
        cliente.setCodigo(codigo);
        cliente.setNomeRazao(nome);
        cliente.setNomeFantasia(nome);
        cliente.setTipoPessoa("J");
        cliente.setCpfCnpj(cpfCnpj);
        cliente.setCodVendedor(7);
        cliente.setIdRetaguarda(Integer.parseInt(codigo));
        cliente.setUniqueId("U" + codigo);
        cliente.setLimiteCredito(0.0);
        cliente.setAtivo(true);
        ClienteDAO.getInstance().salvar(cliente);
        return cliente;
    }

    /** A row of a sync file ("f1|f2|..."), read by the DAO's own import and saved. */
    static <T extends IdObject> T importar(CustomDAO<T> dao, String linha) {
        T registro = dao.criarByTokenizer(new StringTokenizer(linha, "|"));
        dao.salvar(registro);
        return registro;
    }

    /** A company setting (ConfigChaveValorCliente), as the sync would import it. */
    static void configuracao(String chave, String valor) {
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(r -> {
                ConfigChaveValorCliente config = new ConfigChaveValorCliente();
                config.setUid(Util.gerarUId());
                config.setChaveConfigChaveClienteFennofen(chave);
                config.setValorConfiguradoConfigClienteFennofen(valor);
                r.insertOrUpdate(config);
            });
        }
        ConfiguracoesAdicionais.newInstance();
    }
}
