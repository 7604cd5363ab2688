package br.com.fennofen.framework.sinc;

import java.util.Date;
import java.util.Map;

/**
 * Parâmetros da requisição de sincronização: a URL do serviço, as credenciais, o aparelho, a data
 * da última sincronização e os parâmetros extras acrescentados à URL.
 */
public class SincAtributes {
	private final String url;
	private final String login;
	private final String pass;
	private final String imei;
	private final Date dtUltimaSinc;
	private final Map<String, String> mapParams;

	public SincAtributes(String url, String login, String pass, String imei, Date dtUltimaSinc, Map<String, String> mapParams) {
		this.url = url;
		this.login = login;
		this.pass = pass;
		this.imei = imei;
		this.dtUltimaSinc = dtUltimaSinc;
		this.mapParams = mapParams;
	}

	public String getUrl() { return url; }
	public String getLogin() { return login; }
	public String getPass() { return pass; }
	public String getImei() { return imei; }
	public Date getDtUltimaSinc() { return dtUltimaSinc; }
	public Map<String, String> getMapParams() { return mapParams; }
}
