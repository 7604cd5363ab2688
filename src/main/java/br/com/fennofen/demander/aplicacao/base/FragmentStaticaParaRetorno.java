/*
 * Relays activity results from a helper fragment to a callback supplied by the caller. The caller
 * attaches the callback through comRetornoOnActivityResult. When the fragment receives a result,
 * it forwards the three values unchanged. Any exception from the callback is shown as an alert
 * instead of propagating.
 */
package br.com.fennofen.demander.aplicacao.base;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public class FragmentStaticaParaRetorno {

    public interface RetornoOnActivityResult {
        void onActivityResultReturn(int requestCode, int resultCode, Intent data);
    }

    public static class FragmentAuxiliar extends Fragment {
        private RetornoOnActivityResult retornoOnActivityResult;

        public RetornoOnActivityResult getRetornoOnActivityResult() {
            return retornoOnActivityResult;
        }

        /**
         * Returns the same fragment, so the callback can be set while the fragment is being built
         * and added.
         */
        public FragmentAuxiliar comRetornoOnActivityResult(RetornoOnActivityResult retornoOnActivityResult) {
            this.retornoOnActivityResult = retornoOnActivityResult;
            return this;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            try {
                // With no callback attached, the result is ignored after the superclass handling.
                if (retornoOnActivityResult != null) {
                    retornoOnActivityResult.onActivityResultReturn(requestCode, resultCode, data);
                }
            } catch (Exception e) {
                MetodosBaseActivity.ExibeExceptionAlert(getContext(), e);
            }
        }
    }
}
