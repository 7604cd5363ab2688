/*
 * Runs two syncs against ServidorDemander, the first with its download cut after 1000 bytes and
 * the second left whole. Between the two it checks that the partial file keeps those bytes and
 * that nothing was imported. After the second it checks for the resume message in the screen's
 * log, for the removal of the partial file and for the imported customer.
 */
package br.com.fennofen.demander.infraestrutura.sinc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;

import br.com.fennofen.demander.AppComServidor;
import br.com.fennofen.demander.SincronizacaoDeTeste;
import br.com.fennofen.demander.aplicacao.activities.actSincronizacao;
import br.com.fennofen.demander.aplicacao.base.LogSincronizacao;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import servidor.ServidorDemander;

/** A sync whose file download dropped halfway: the next tap resumes it from the bytes kept (.part, Range). */
@RunWith(RobolectricTestRunner.class)
public class RetomadaDownloadSincronizacaoTest {
    private ServidorDemander servidor;

    @After
    public void parar() {
        servidor.parar();
    }

    @Test
    public void downloadInterrompidoRetomadoDeOndeParou() throws Exception {
        servidor = AppComServidor.iniciar();
        SincronizacaoDeTeste.entrar();
        File parcial = new File(DirectoryUtils.DiretorioRaizDemanderPath() + "sinc.zip.part");

        // The cut applies only to the next download, so the second sync gets the rest of the file.
        servidor.interromperProximoDownload(1000);
        // The controller of the broken sync is closed at once, since only its partial file is
        // checked afterwards.
        sincronizar().close();
        assertEquals("the bytes received are kept", 1000, parcial.length());
        // Nothing from the partial file is imported, so the customer is still absent.
        assertNull(ClienteDAO.getInstance().FindOneByUniqueId(SincronizacaoDeTeste.CLIENTE_DA_ANA));

        ActivityController<actSincronizacao> tela = sincronizar();
        assertTrue(logs(tela).toString(), logs(tela).contains("Retomando download do arquivo de sincronizacao"));
        // The .part file is gone once the resumed download has completed.
        assertFalse(parcial.exists());
        assertNotNull("the data of the resumed file is imported", ClienteDAO.getInstance().FindOneByUniqueId(SincronizacaoDeTeste.CLIENTE_DA_ANA));
        tela.close();
    }

    private static ActivityController<actSincronizacao> sincronizar() throws Exception {
        return AppComServidor.sincronizar(new Intent(RuntimeEnvironment.getApplication(), actSincronizacao.class).putExtra("sincronizar", true));
    }

    /**
     * Collects the descriptions of the LogSincronizacao items in the sync screen's list, in the
     * order they are shown.
     */
    private static List<String> logs(ActivityController<actSincronizacao> tela) {
        ListAdapter lista = tela.get().getListView().getAdapter();
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < lista.getCount(); i++)
            textos.add(((LogSincronizacao) lista.getItem(i)).getDescricao());
        return textos;
    }
}
