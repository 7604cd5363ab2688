/*
 * Robolectric tests that log in and sync in entrarESincronizar after defining three photo or
 * attachment fields on the server. Each test then leaves a file on the device or the server and
 * marks the matching record as pending, syncs again, and polls until the record shows the transfer
 * ended. The server-side test compares the bytes in the server folder with imagem, and the
 * download test compares the device file. imagem is the only file content used anywhere, so every
 * byte comparison checks the one stub image. parar stops the server after each test.
 */
package br.com.fennofen.demander.aplicacao.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import br.com.fennofen.demander.AppComServidor;
import br.com.fennofen.demander.R;
import br.com.fennofen.demander.SincronizacaoDeTeste;
import br.com.fennofen.demander.dominio.realm.model.Evento;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import servidor.ServidorDemander;

/**
 * The files the sync's workers move: the photos of customers' and events' auxiliary fields and the
 * attachments of order items, sent at the end of a sync, and the event photos fetched when the
 * seller asks for photos.
 */
@RunWith(RobolectricTestRunner.class)
public class TrabalhosDeArquivosTest {
    /**
     * Unique id of an event that the Realm tests look up after the first sync. Its findFirst
     * result is used directly, so that event has to be on the device.
     */
    private static final String EVENTO_DA_ANA = "7a1e0c3b-5d2f-4e8a-9b6c-0d1e2f3a4b01";
    private ServidorDemander servidor;
    private byte[] imagem;

    @Before
    public void entrarESincronizar() throws Exception {
        servidor = AppComServidor.iniciar();
        // the company's photo and attachment fields of customers, events and order items
        campo(2, "fotoFachada", "actCliente", "foto");
        campo(3, "fotoVisita", "actEvento", "foto");
        campo(4, "laudo", "itemPedido", "imagem");
        // A relative path, read from the directory the tests run in.
        imagem = Files.readAllBytes(Paths.get("stubs/server/dados/arquivos/fotos-produto/1/1.png"));
        // Logging in and syncing before each test puts the field definitions and the customer,
        // event and product rows on the device.
        SincronizacaoDeTeste.entrar();
        sincronizar();
    }

    @After
    public void parar() {
        servidor.parar();
    }

    @Test
    public void fotoDeCampoDoClienteEnviadaAoFimDaSincronizacao() throws Exception {
        gravar(DirectoryUtils.fileArquivoCampoAdicionalFotoExiste("fachada-1"));
        Cliente cliente = ClienteDAO.getInstance().FindOneByUniqueId(SincronizacaoDeTeste.CLIENTE_DA_ANA);
        // The field's value is a string holding JSON (see pendente). Inside the outer JSON its
        // quotes are escaped, so the check below looks for backslash-escaped quotes.
        cliente.setJsonCamposAuxiliares(new JSONObject().put("fotoFachada", pendente("fachada-1")).toString());
        ClienteDAO.getInstance().salvar(cliente);

        sincronizar();

        AppComServidor.aguardar("the photo is marked sent", () -> ClienteDAO.getInstance()
                .FindOneByUniqueId(SincronizacaoDeTeste.CLIENTE_DA_ANA).getJsonCamposAuxiliares().contains("\\\"enviado\\\":\\\"1\\\""));
        // The server keeps field photos under fotos-campos-auxiliares/1 with a .jpg name, even
        // though the field records extensao jpeg.
        assertArrayEquals(imagem, Files.readAllBytes(servidor.getPasta().resolve("arquivos/fotos-campos-auxiliares/1/fachada-1.jpg")));
    }

    @Test
    public void fotoDeCampoDoEventoEnviadaAoFimDaSincronizacao() throws Exception {
        gravar(DirectoryUtils.fileArquivoCampoAdicionalFotoExiste("visita-1"));
        // The Realm instance is closed by try-with-resources, and the change is written inside
        // executeTransaction.
        try (Realm realm = RealmUtils.getRealm()) {
            String json = new JSONObject().put("fotoVisita", pendente("visita-1")).toString();
            realm.executeTransaction(r -> r.where(Evento.class).equalTo("uniqueId", EVENTO_DA_ANA).findFirst().setJsonCamposAuxiliares(json));
        }

        sincronizar();

        AppComServidor.aguardar("the photo is marked sent", () -> {
            try (Realm realm = RealmUtils.getRealm()) {
                return realm.where(Evento.class).equalTo("uniqueId", EVENTO_DA_ANA).findFirst()
                        .getJsonCamposAuxiliares().contains("\\\"enviado\\\":\\\"1\\\"");
            }
        });
        assertArrayEquals(imagem, Files.readAllBytes(servidor.getPasta().resolve("arquivos/fotos-campos-auxiliares/1/visita-1.jpg")));
    }

    @Test
    public void anexoDoItemDoPedidoEnviadoAoFimDaSincronizacao() throws Exception {
        // an order already sent, whose item has an attachment still on the device
        gravar(DirectoryUtils.obterArquivoAnexoCampoAuxiliar("/anexos/9f1c.png"));
        Pedido pedido = new Pedido();
        pedido.setUniqueID("P-ANEXO");
        pedido.setCodCliente("1");
        pedido.setCodVendedor("1");
        pedido.setDataEmissao(new Date());
        PedidoDAO.getInstance().salvar(pedido);
        ItemPedido item = new ItemPedido();
        item.setUniqueId("I-ANEXO");
        item.setUniqueIDPedido("P-ANEXO");
        item.setCodProduto("3");
        item.setQuantidade(1.0);
        // The attachment field also holds a JSON string: "enviado" "0" means not sent; "nomeFoto"
        // is replaced here by "path" and "nomeArquivo".
        item.setJsonCamposAuxiliares(new JSONObject().put("laudo", new JSONObject().put("enviado", "0")
                .put("path", "/anexos/9f1c.png").put("nomeArquivo", "laudo.png").toString()).toString());
        ItemPedidoDAO.getInstance().salvar(item);

        sincronizar();

        // Done when the DAO no longer lists any attachment to export.
        AppComServidor.aguardar("the attachment is marked sent", () -> ItemPedidoDAO.getInstance().listarAnexosParaExpotacao().isEmpty());
        assertArrayEquals(imagem, Files.readAllBytes(servidor.getPasta().resolve("arquivos/anexos-campos-auxiliares/1/9f1c.png")));
    }

    @Test
    public void fotoDeProdutoEnviadaAoFimDaSincronizacaoEAQueOServidorRecusaFicaPendente() throws Exception {
        // photos of product 3 and of product 77, which the server does not know, wait to be sent
        Produto arroz = ProdutoDAO.getInstance().FindOneByCodigo("3");
        arroz.setTemFotoParaEnviar(true);
        ProdutoDAO.getInstance().salvar(arroz);
        // A second product row is built from product 3's row, with its local id cleared and code
        // 77, so that two products wait to send photos.
        Produto desconhecido = ProdutoDAO.getInstance().FindOneByCodigo("3");
        desconhecido.setSQLLiteId(null);
        desconhecido.setCodigo("77");
        desconhecido.setTemFotoParaEnviar(true);
        ProdutoDAO.getInstance().salvar(desconhecido);
        gravar(new File(DirectoryUtils.getCaminhoPastaImagensProduto(), "3.png"));
        gravar(new File(DirectoryUtils.getCaminhoPastaImagensProduto(), "77.png"));

        sincronizar();

        AppComServidor.aguardar("the photo is sent", () -> !ProdutoDAO.getInstance().FindOneByCodigo("3").getTemFotoParaEnviar());
        assertArrayEquals(imagem, Files.readAllBytes(servidor.getPasta().resolve("arquivos/fotos-produto/1/3.png")));
        // The server refuses code 77, so its flag stays set and the photo will be tried again on
        // the next sync.
        assertTrue("refused, it is sent again next time", ProdutoDAO.getInstance().FindOneByCodigo("77").getTemFotoParaEnviar());
    }

    @Test
    public void fotoDoEventoBaixadaQuandoOVendedorPedeAsFotos() throws Exception {
        // the company works with events; the event's photo is on the server (its S3 address)
        Map<String, String> eventos = new LinkedHashMap<>();
        // A config key set to "1" turns events on.
        eventos.put("idConfigChaveValorClienteFennofen", "90");
        eventos.put("chaveConfigChaveClienteFennofen", "eventoMobile");
        eventos.put("valorConfiguradoConfigClienteFennofen", "1");
        servidor.salvar("ConfigChaveValorCliente", eventos);
        // Puts the photo where the server serves event photos, named after the event id with .jpg.
        Path noServidor = servidor.getPasta().resolve("arquivos/fotos-evento/1/" + EVENTO_DA_ANA + ".jpg");
        Files.createDirectories(noServidor.getParent());
        Files.write(noServidor, imagem);
        try (Realm realm = RealmUtils.getRealm()) {
            // Marks the event's photo as sent and names its file, so the device treats it as one
            // to fetch from the server.
            realm.executeTransaction(r -> r.where(Evento.class).equalTo("uniqueId", EVENTO_DA_ANA).findFirst()
                    .setJsonFotos("{\"enviado\":\"1\",\"nomeFoto\":\"" + EVENTO_DA_ANA + ".jpg\"}"));
        }

        ActivityController<actSincronizacao> tela = Robolectric.buildActivity(actSincronizacao.class,
                new Intent(RuntimeEnvironment.getApplication(), actSincronizacao.class)).setup();
        ((CheckBox) tela.get().findViewById(R.id.cbSincFotos)).setChecked(true);
        tela.get().findViewById(R.id.btnSincronizar).performClick();
        // The close button is used as the sign that the sync has ended.
        AppComServidor.aguardar("the sync ends", () -> tela.get().findViewById(R.id.btnFechar).isEnabled());

        File baixada = new File(DirectoryUtils.getCaminhoPastaImagensEvento(), EVENTO_DA_ANA + ".jpg");
        // Compares lengths because the file can exist, only partly written, while the download
        // runs.
        AppComServidor.aguardar("the photo arrives", () -> baixada.length() == imagem.length);
        assertArrayEquals(imagem, Files.readAllBytes(baixada.toPath()));
    }

    private void campo(int id, String nome, String classe, String tipo) throws Exception {
        // One CamposAuxiliares row: optional, active, in the "Fotos" group, and ordered by its id.
        Map<String, String> campo = new LinkedHashMap<>();
        campo.put("idCamposAuxiliares", String.valueOf(id));
        campo.put("nomeCampoAuxiliar", nome);
        campo.put("descricaoCampoAuxiliar", nome);
        campo.put("classe", classe);
        campo.put("tipo", tipo);
        campo.put("ordem", String.valueOf(id));
        campo.put("ordemAgrupador", "1");
        campo.put("descricaoAgrupador", "Fotos");
        campo.put("obrigatorio", "0");
        campo.put("ativo", "1");
        servidor.salvar("CamposAuxiliares", campo);
    }

    /** An auxiliary-field photo taken on the device and not sent yet, as the field keeps it (JSON in a string). */
    private static String pendente(String nomeFoto) throws Exception {
        // "enviado" "0" marks the photo as not sent.
        return new JSONObject().put("enviado", "0").put("nomeFoto", nomeFoto).put("extensao", "jpeg").toString();
    }

    private void gravar(File arquivo) throws Exception {
        // Creates the parent folders first, so the write does not fail on a fresh device
        // directory.
        arquivo.getParentFile().mkdirs();
        Files.write(arquivo.toPath(), imagem);
    }

    private static void sincronizar() throws Exception {
        // Runs a full sync through the same intent the sync screen takes, with "sincronizar" true,
        // and closes what AppComServidor.sincronizar returns.
        AppComServidor.sincronizar(new Intent(RuntimeEnvironment.getApplication(), actSincronizacao.class).putExtra("sincronizar", true)).close();
    }
}
