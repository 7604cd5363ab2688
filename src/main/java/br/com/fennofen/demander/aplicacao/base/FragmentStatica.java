package br.com.fennofen.demander.aplicacao.base;

import android.content.Context;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Fragments without a view that an additional field adds to its screen to take part in its
 * activity (camera, gallery, photo viewer).
 */
public class FragmentStatica {

    /**
     * Stands for one photo field while its photo is taken: SalvaFotoCampoAuxiliarTask stores the
     * photo under the field's name and then calls fotoSalva, which marks the photo to be sent, tells
     * the field and takes the fragment off the screen.
     */
    public static class FragmentFoto extends Fragment {
        private String nomeComponente;
        private Context context;
        private Handler handler;
        private FragmentManager fragmentManager;
        private Runnable atualizarFotoParaEnviar;
        private Runnable runnable;

        public FragmentFoto comNomeComponente(String nomeComponente) {
            this.nomeComponente = nomeComponente;
            return this;
        }

        public FragmentFoto comContext(Context context) {
            this.context = context;
            return this;
        }

        public FragmentFoto comHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public FragmentFoto comFragmentManager(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            return this;
        }

        public FragmentFoto comAtualizarFotoParaEnviar(Runnable atualizarFotoParaEnviar) {
            this.atualizarFotoParaEnviar = atualizarFotoParaEnviar;
            return this;
        }

        /**
         * Runs (through the handler, when there is one) once the field's photo changed.
         */
        public FragmentFoto comRunnable(Runnable runnable) {
            this.runnable = runnable;
            return this;
        }

        public String getNomeComponente() {
            return nomeComponente;
        }

        /**
         * The photo of the field was stored.
         */
        public void fotoSalva() {
            try {
                if (atualizarFotoParaEnviar != null)
                    atualizarFotoParaEnviar.run();
                if (runnable != null) {
                    if (handler != null)
                        handler.post(runnable);
                    else
                        runnable.run();
                }
            } catch (Exception e) {
                MetodosBaseActivity.ExibeExceptionAlert(context, e);
            } finally {
                if (fragmentManager != null && isAdded())
                    fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
