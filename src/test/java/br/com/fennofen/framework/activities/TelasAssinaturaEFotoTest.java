/*
 * Drives the signature and photo screens through Robolectric with the extras their fields pass,
 * and checks what each screen shows, writes to disk and returns as its activity result. The
 * signature tests send synthetic touch events through tocar into the drawing view, then press save
 * or cancel and check the file at the requested path. The photo tests write a JPEG into the JUnit
 * temporary folder, open the viewer with it and follow the hand-off to the external editor. A
 * separate test calls the camera helper fragment's result callback directly. Every file is created
 * under the temporary folder, so no test sees another's files.
 */
package br.com.fennofen.framework.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.fennofen.framework.R;
import br.com.fennofen.framework.base.FragmentStatica;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.ui.TouchImageView;
import br.com.fennofen.framework.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * As telas que os campos de assinatura e de foto abrem, com os extras que eles passam.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyBaseApplication.class)
public class TelasAssinaturaEFotoTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards, so each existence
     * check sees only what the current test produced.
     */
    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    /**
     * Sends one touch event at view coordinates (x, y) straight to the view, using the current
     * uptime as both down and event time, and recycles it afterwards. A caller draws a stroke by
     * calling it with DOWN, MOVE and UP in that order.
     */
    private static void tocar(View view, int acao, float x, float y) {
        long agora = SystemClock.uptimeMillis();
        MotionEvent evento = MotionEvent.obtain(agora, agora, acao, x, y, 0);
        view.dispatchTouchEvent(evento);
        evento.recycle();
    }

    @Test
    public void assinaturaDesenhadaEGravadaNoCaminhoPedido() throws Exception {
        // The destination does not exist yet, and the first save attempt must leave it that way.
        File destino = new File(pasta.getRoot(), "campo7.jpeg");
        // The screen is given its output path under path_ass; MODO_MENOR is passed as true, as the
        // field passes it.
        Intent intent = new Intent().putExtra("MODO_MENOR", true).putExtra("path_ass", destino.getAbsolutePath());
        ActivityController<ActAssinatura> controller = Robolectric.buildActivity(ActAssinatura.class, intent).setup();
        ActAssinatura tela = controller.get();
        // The drawing view is the first child of the signature area container.
        View area = ((ViewGroup) tela.findViewById(R.id.frameworkAreaAssinatura)).getChildAt(0);
        // Nothing lays views out in this test, so the view gets a 400 by 200 box by hand; the
        // saved bitmap is checked against exactly these dimensions below.
        area.layout(0, 0, 400, 200);

        // sem traço, salvar só avisa
        tela.findViewById(R.id.frameworkBtnSalvarAssinatura).performClick();
        assertFalse(tela.isFinishing());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(destino.exists());

        // One stroke from (20,100) through (200,20) to (380,180), all inside the 400 by 200 box.
        tocar(area, MotionEvent.ACTION_DOWN, 20, 100);
        tocar(area, MotionEvent.ACTION_MOVE, 200, 20);
        tocar(area, MotionEvent.ACTION_UP, 380, 180);
        tela.findViewById(R.id.frameworkBtnSalvarAssinatura).performClick();

        // After a stroke, save finishes the screen with RESULT_OK and leaves a decodable image at
        // the path from the intent; decodeFile returns null for a missing or unreadable file, so
        // getWidth would then fail.
        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        Bitmap gravada = BitmapFactory.decodeFile(destino.getAbsolutePath());
        assertEquals(400, gravada.getWidth());
        assertEquals(200, gravada.getHeight());
    }

    @Test
    public void assinaturaCanceladaNaoGravaNada() {
        File destino = new File(pasta.getRoot(), "campo8.jpeg");
        ActAssinatura tela = Robolectric.buildActivity(ActAssinatura.class,
                new Intent().putExtra("path_ass", destino.getAbsolutePath())).setup().get();
        // Cancel finishes with RESULT_CANCELED and must not create the file, even though a path
        // was given.
        tela.findViewById(R.id.frameworkBtnCancelarAssinatura).performClick();
        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tela).getResultCode());
        assertFalse(destino.exists());
    }

    @Test
    public void fotoMostradaEEntregueAoEditor() throws Exception {
        File foto = pasta.newFile("cliente12.jpeg");
        // A solid 64 by 48 image; the viewer's drawable is expected to keep these intrinsic
        // dimensions after the JPEG round trip.
        Bitmap original = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        original.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(foto)) {
            original.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // como MyCampoFoto abre o visualizador
        Intent intent = new Intent();
        // The photo goes in as a Serializable File under arquivo, together with the visualizar,
        // podeEditar and titulo extras.
        Bundle bundle = new Bundle();
        bundle.putSerializable("arquivo", foto);
        intent.putExtras(bundle);
        intent.putExtra("visualizar", true);
        intent.putExtra("podeEditar", true);
        intent.putExtra("titulo", "Visualizar imagem");
        ActVisualizarFoto tela = Robolectric.buildActivity(ActVisualizarFoto.class, intent).setup().get();

        assertEquals("Visualizar imagem", ((TextView) tela.findViewById(R.id.frameworkTvTituloFoto)).getText().toString());
        TouchImageView imagem = tela.findViewById(R.id.frameworkIvFoto);
        assertEquals(64, imagem.getDrawable().getIntrinsicWidth());
        assertEquals(48, imagem.getDrawable().getIntrinsicHeight());

        // With podeEditar true the edit button is visible, and pressing it starts an activity for
        // result in the PACOTE_EDITOR package, passing the same File under file.
        View editar = tela.findViewById(R.id.frameworkBtnEditarFoto);
        assertEquals(View.VISIBLE, editar.getVisibility());
        editar.performClick();
        Intent paraEditor = shadowOf(tela).getNextStartedActivityForResult().intent;
        assertEquals(ActVisualizarFoto.PACOTE_EDITOR, paraEditor.getComponent().getPackageName());
        assertEquals(foto, paraEditor.getSerializableExtra("file"));

        // Simulates the editor answering RESULT_OK; the viewer then finishes and passes RESULT_OK
        // on.
        shadowOf(tela).receiveResult(paraEditor, Activity.RESULT_OK, null);
        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
    }

    @Test
    public void fotoTiradaPelaCameraViraAFotoDoCampo() throws Exception {
        // A plain FragmentActivity hosts the helper fragment and supplies the FragmentManager it
        // is added to and removed from.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        // The temp file holds three bytes; after a successful result the test expects it gone and
        // a three-byte file for campo3 in the images directory instead.
        File temp = pasta.newFile("temp.jpeg");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(new byte[]{1, 2, 3});
        }
        List<String> eventos = new ArrayList<>();
        // Each callback records its own name, so the test can check both that they ran and in
        // which order.
        FragmentStatica.FragmentFoto auxiliar = new FragmentStatica.FragmentFoto()
                .comNomeComponente("campo3").comContext(activity).comFragmentManager(fm)
                .comDiretorioImagens(pasta.getRoot())
                .comAtualizarFotoParaEnviar(() -> eventos.add("enviar"))
                .comRunnable(() -> eventos.add("mostrar"));
        // The tag joins a fixed prefix with the component name; the fragment is later looked up
        // under the same tag to confirm it was removed.
        fm.beginTransaction().add(auxiliar, "FRAG_TIRAR_FOTO_campo3").commit();
        fm.executePendingTransactions();

        // Request code 10 with RESULT_CANCELED must run neither callback.
        auxiliar.onActivityResult(10, Activity.RESULT_CANCELED, null);
        assertTrue(eventos.isEmpty());
        auxiliar.onActivityResult(10, Activity.RESULT_OK, null);
        // Flushes the removal the helper commits on success, so findFragmentByTag below sees the
        // final state.
        fm.executePendingTransactions();

        // The enviar callback runs before mostrar.
        assertEquals(Arrays.asList("enviar", "mostrar"), eventos);
        assertFalse(temp.exists());
        assertEquals(3, FileUtils.fileArquivoCampoAdicionalFotoExiste("campo3", pasta.getRoot()).length());
        assertNull(fm.findFragmentByTag("FRAG_TIRAR_FOTO_campo3"));
    }

    @Test
    public void semArquivoAvisaESemPodeEditarNaoHaEdicao() {
        // Only titulo is given: with no arquivo and no podeEditar, the edit button is gone, the
        // image view has no drawable, and an alert appears while the screen stays open.
        Intent intent = new Intent().putExtra("titulo", "Foto");
        ActVisualizarFoto tela = Robolectric.buildActivity(ActVisualizarFoto.class, intent).setup().get();
        assertEquals(View.GONE, tela.findViewById(R.id.frameworkBtnEditarFoto).getVisibility());
        assertNull(((TouchImageView) tela.findViewById(R.id.frameworkIvFoto)).getDrawable());
        assertEquals("Nenhuma imagem foi informada.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(tela.isFinishing());
    }
}
