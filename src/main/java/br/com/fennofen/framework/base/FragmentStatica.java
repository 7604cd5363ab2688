package br.com.fennofen.framework.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.fennofen.framework.ui.Messages;
import br.com.fennofen.framework.util.FileUtils;

import java.io.File;

/**
 * Fragments sem tela que os componentes acrescentam à Activity só para receber o resultado das
 * telas que abrem.
 */
public class FragmentStatica {

	/**
	 * Recebe o retorno da câmera (código 10) e do visualizador de fotos (código 20) para
	 * MyCampoFoto, e depois se retira do FragmentManager.
	 */
	public static class FragmentFoto extends Fragment {
		public static final int REQUEST_TIRAR_FOTO = 10;
		public static final int REQUEST_VISUALIZAR_FOTO = 20;

		private String nomeComponente;
		private Context context;
		private Handler handler;
		private FragmentManager fragmentManager;
		private File diretorioImagens;
		private boolean habilitarBotaoEdicao;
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

		public FragmentFoto comDiretorioImagens(File diretorioImagens) {
			this.diretorioImagens = diretorioImagens;
			return this;
		}

		public FragmentFoto comHabilitarBotaoEdicao(boolean habilitarBotaoEdicao) {
			this.habilitarBotaoEdicao = habilitarBotaoEdicao;
			return this;
		}

		public FragmentFoto comAtualizarFotoParaEnviar(Runnable atualizarFotoParaEnviar) {
			this.atualizarFotoParaEnviar = atualizarFotoParaEnviar;
			return this;
		}

		/**
		 * Executado (pelo handler, se houver) quando a foto do campo muda.
		 */
		public FragmentFoto comRunnable(Runnable runnable) {
			this.runnable = runnable;
			return this;
		}

		/**
		 * Foto tirada: temp.jpeg da pasta de imagens passa a ser a foto do componente
		 * (nomeComponente.jpeg), marcada para envio. Foto editada no visualizador (só com o botão de
		 * edição habilitado): a imagem é recarregada. Cancelamentos não mudam nada.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			try {
				if (resultCode == Activity.RESULT_OK) {
					if (requestCode == REQUEST_TIRAR_FOTO && guardarFotoTirada()) {
						if (atualizarFotoParaEnviar != null)
							atualizarFotoParaEnviar.run();
						avisarFotoAlterada();
					} else if (requestCode == REQUEST_VISUALIZAR_FOTO && habilitarBotaoEdicao) {
						avisarFotoAlterada();
					}
				}
			} catch (Exception e) {
				Messages.ExibeExceptionAlert(context, e);
			} finally {
				if (fragmentManager != null)
					fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
			}
		}

		private boolean guardarFotoTirada() {
			File temp = new File(diretorioImagens, "temp.jpeg");
			if (temp.length() == 0)
				return false;
			File foto = FileUtils.fileArquivoCampoAdicionalFotoExiste(nomeComponente, diretorioImagens);
			foto.delete();
			return temp.renameTo(foto);
		}

		private void avisarFotoAlterada() {
			if (runnable == null)
				return;
			if (handler != null)
				handler.post(runnable);
			else
				runnable.run();
		}
	}
}
