package br.com.fennofen.demander;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, with Robolectric as its host: the manifest's Application, then
 * the launcher screen. Prints the screen's visible text and saves a picture of it to
 * target/tela-inicial.png. Not part of the test suite (its name matches no surefire pattern); run it
 * with {@code mvn test -Dtest=IniciarApp}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> tela = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(tela, launcher).setup().visible().get();
        View raiz = activity.getWindow().getDecorView();
        // the opening animations run to their end, as a user would wait for them (an ended
        // animation may start the next one)
        while (terminarAnimacoes(raiz)) {
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        System.out.println("Aplicação: " + app.getClass().getName());
        System.out.println("Tela: " + tela.getName() + " - " + activity.getTitle());
        imprimirTextos(raiz);

        Bitmap imagem = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagem));
        File arquivo = new File("target/tela-inicial.png").getAbsoluteFile();
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("Imagem da tela: " + arquivo);
    }

    /** Ends each running view animation (its listeners hear the end); false when there was none. */
    private static boolean terminarAnimacoes(View view) {
        boolean terminou = false;
        if (view.getAnimation() != null) {
            view.clearAnimation();
            terminou = true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) view;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                terminou |= terminarAnimacoes(grupo.getChildAt(i));
            }
        }
        return terminou;
    }

    /** The text of each shown TextView (buttons, check boxes and fields too); an empty field shows its hint. */
    private static void imprimirTextos(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence texto = textView.getText();
            if (texto.length() == 0 && textView.getHint() != null) {
                texto = "[" + textView.getHint() + "]";
            }
            if (texto.length() > 0) {
                System.out.println("  " + (view instanceof EditText ? "campo: " : "") + texto);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) view;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                imprimirTextos(grupo.getChildAt(i));
            }
        }
    }
}
