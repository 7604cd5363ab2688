package br.com.fennofen.framework.conexao;

import android.content.Context;

import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyHttpClient {
	public HttpClient getHttpClient(Context context) {
		return new DefaultHttpClient();
	}

	public URLConnection getUrlConnection(URL url, Context context)	throws Exception {
		url = EnderecoServidor.aplicar(url);
		// A URL whose protocol is https is cast to HttpsURLConnection. The cast changes only the
		// returned type; both branches open the same connection.
		if ("https".equalsIgnoreCase(url.getProtocol())) {
			return (HttpsURLConnection) url.openConnection();
		} else {
			return url.openConnection();
		}
	}
}
