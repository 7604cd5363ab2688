package br.com.fennofen.demander.infraestrutura.sinc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import br.com.fennofen.demander.AppComServidor;
import br.com.fennofen.demander.aplicacao.activities.actSincronizacao;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ListaPrecoProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.negocio.autenticacao.AutenticacaoVendedor;

import java.util.Date;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servidor.ServidorDemander;

/**
 * The partial sync (export of the device's records, then the server's changes) through the sync
 * screen, against the web service stand-in (stubs/server) that the setting demander.servidor
 * points the app at. The first login and full sync: InicioTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SincronizacaoComServidorTest {
    private static final String CLIENTE_DA_ANA = "5f0c1a52-0d1e-4c61-9b3a-1a2b3c4d5e01";
    private static final String CLIENTE_REMOVIDO = "5f0c1a52-0d1e-4c61-9b3a-1a2b3c4d5e03";

    private ServidorDemander servidor;

    @Before
    public void iniciarServidor() throws Exception {
        servidor = AppComServidor.iniciar();
    }

    @After
    public void pararServidor() {
        servidor.parar();
    }

    @Test
    public void pedidoSalvoEExportadoFicaMarcadoComoEnviado() throws Exception {
        entrarESincronizar();
        Pedido pedido = new Pedido();
        pedido.setUniqueID("V101-1-teste");
        pedido.setCodCliente("1");
        pedido.setUniqueIdCliente(CLIENTE_DA_ANA);
        pedido.setCpfCNPJCliente("22333444000155");
        pedido.setCodVendedor("1");
        pedido.setCodListaPreco("1");
        pedido.setCodCondicaoPagamento("1");
        pedido.setCodFormaPagamento("1");
        pedido.setCodFilialUnidade("1");
        pedido.setCodTipoPedido(1);
        pedido.setNumPedido(1);
        pedido.setDataEmissao(new Date());
        pedido.setQtdeItens(1);
        pedido.setValorTotalPedido(19.8);
        pedido.setOrigemPedido(1);
        // as the order screen saves it with "send in the next sync" checked
        pedido.setPrecisaExportar(true);
        pedido.liberarPedidoParaExportacao(true);
        PedidoDAO.getInstance().salvar(pedido);
        ItemPedido item = new ItemPedido();
        item.setUniqueIDPedido("V101-1-teste");
        item.setUniqueId("V101-1-1-teste");
        item.setCodProduto("2");
        item.setCodListaPreco("1");
        item.setQuantidade(2);
        item.setValorUnitarioDeVenda(9.9);
        item.setPrecisaExportar(true);
        ItemPedidoDAO.getInstance().salvar(item);

        sincronizar();

        Map<String, String> noServidor = servidor.registro("Pedido", "V101-1-teste");
        assertNotNull("the server keeps the order", noServidor);
        Pedido enviado = PedidoDAO.getInstance().FindOneByUniqueID("V101-1-teste");
        assertFalse(enviado.getPrecisaExportar());
        assertEquals(noServidor.get("codigo"), String.valueOf(enviado.getCodigo()));
        assertEquals(2.0, ItemPedidoDAO.getInstance().FindOneByUniqueID("V101-1-1-teste").getQuantidade(), 0.001);
    }

    @Test
    public void sincronizacaoParcialTrazPrecoAlteradoEExcluiClienteRemovido() throws Exception {
        entrarESincronizar();
        assertNotNull(ClienteDAO.getInstance().FindOneByUniqueId(CLIENTE_REMOVIDO));
        servidor.alterar("ListaPrecoProduto", "2", "valor", "10.5");
        servidor.remover("Cliente", "3");

        sincronizar();

        assertEquals(10.5, ListaPrecoProdutoDAO.getInstance().FindOneByCodigoProdutoAndListaPreco("2", "1").getValor(), 0.001);
        assertNull(ClienteDAO.getInstance().FindOneByUniqueId(CLIENTE_REMOVIDO));
        assertNotNull(ClienteDAO.getInstance().FindOneByUniqueId(CLIENTE_DA_ANA));
        assertEquals("parcial", servidor.registro("LogSincronizacao", "2").get("tipo"));
    }

    private void entrarESincronizar() throws Exception {
        new AutenticacaoVendedor()
                .setContext(RuntimeEnvironment.getApplication())
                .setEmail("ana@distribuidora.example")
                .setSenhaDescriptografada("demander1")
                .executar();
        sincronizar();
    }

    /** Opens the sync screen the way the app asks for a sync (extra "sincronizar") and waits for its end. */
    private void sincronizar() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), actSincronizacao.class).putExtra("sincronizar", true);
        assertTrue(shadowOf(AppComServidor.sincronizar(intent).get()).getResultIntent().getBooleanExtra("SUCESSO", false));
    }
}
