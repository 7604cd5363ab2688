package br.com.fennofen.framework.conexao;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The one setting that points the app's web requests at another server, such as the stand-in of
 * the company's web service (stubs/server) on this machine. The app's URLs are fixed https names on
 * several hosts; when the system property {@value #PROPRIEDADE} holds an address (for example
 * {@code http://localhost:8080}), the scheme and host[:port] of each URL are replaced by it right
 * before the connection is opened, and its path and query stay. Without the property every URL is
 * used as written.
 */
public class EnderecoServidor {
	public static final String PROPRIEDADE = "demander.servidor";

	/**
	 * "https://app.example/ws/mobile/autenticar" gives "http://localhost:8080/ws/mobile/autenticar"
	 * when the property is "http://localhost:8080". Text that is not an http(s) URL is returned
	 * unchanged.
	 */
	public static String aplicar(String url) {
		String endereco = System.getProperty(PROPRIEDADE);
		if (url == null || endereco == null || endereco.trim().isEmpty()) {
			return url;
		}
		int inicioHost = url.indexOf("://");
		String esquema = inicioHost < 0 ? "" : url.substring(0, inicioHost).toLowerCase();
		if (!esquema.equals("http") && !esquema.equals("https")) {
			return url;
		}
		int fimHost = url.indexOf('/', inicioHost + 3);
		for (char separador : new char[] {'?', '#'}) {
			int posicao = url.indexOf(separador, inicioHost + 3);
			if (posicao >= 0 && (fimHost < 0 || posicao < fimHost)) {
				fimHost = posicao;
			}
		}
		String resto = fimHost < 0 ? "" : url.substring(fimHost);
		return endereco.trim().replaceAll("/+$", "") + resto;
	}

	public static URL aplicar(URL url) throws MalformedURLException {
		String redirecionada = aplicar(url.toString());
		return redirecionada.equals(url.toString()) ? url : new URL(redirecionada);
	}
}
