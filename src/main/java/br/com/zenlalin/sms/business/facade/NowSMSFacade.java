/*
 * Sends an SMS by HTTP GET to a gateway whose base URL is read from config/app.properties under
 * host.nowsms. The recipient, text, user and password go in the query string. sendMessage changes
 * the caller's MensagemVo first, truncating the text and dropping the first two characters of the
 * recipient, then builds the URI through getURI and getUrl. Only the HTTP status decides the
 * result: a non-200 sets that status as the error and any exception sets -1. Proxy and timeouts
 * are applied to the shared client through prepareHttpClient before each call.
 */
package br.com.zenlalin.sms.business.facade;

import br.com.zenlalin.ProxyConfiguration;
import br.com.zenlalin.sms.vo.MensagemVo;
import br.com.zenlalin.sms.vo.ReturnVo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.ProxyHost;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NowSMSFacade {

	HttpClient httpClient;

	private static final String HOST_NOWSMS = "host.nowsms";

	private static final Log LOGGER = LogFactory.getLog(NowSMSFacade.class.getName());

	private static final long CONNECTION_TIMEOUT = 20000L;

	public NowSMSFacade() {
		this.httpClient = new HttpClient();
	}

	/**
	 * The message object is modified in place, so sending the same object twice strips two more
	 * recipient characters. A 200 returns the ReturnVo unchanged.
	 */
	public ReturnVo sendMessage(MensagemVo message, ProxyConfiguration proxyConfig) throws Exception {
		prepareHttpClient(proxyConfig, message.getUser(), message.getPass());
		if (message.getMsg().length() > message.getMessageMaxSize()) {
			message.setMsg(message.getMsg().substring(0, message.getMessageMaxSize()));
		}
		// E.g. "5512345678" becomes "12345678". A recipient shorter than two characters throws
		// before the try and reaches the caller.
		message.setTo(message.getTo().substring(2));
		GetMethod get = new GetMethod();
		// Outside the try, so a missing host.nowsms setting reaches the caller as URIException
		// instead of error -1.
		URI uri = getURI(message);
		ReturnVo retVo = new ReturnVo();
		try {
			get.setURI(uri);
			get.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);

			int status = this.httpClient.executeMethod(get);

			// The body is read and discarded; the outcome depends on the status alone.
			get.getResponseBody();
			if (status != HttpStatus.SC_OK) {
				if (status == HttpStatus.SC_UNAUTHORIZED) {
					retVo.setMenssagem("Username or Password Incorrect");
				} else
					retVo.setMenssagem("Unexpected Error");
				retVo.setError(status);
			}
		} catch (Exception e) {
			LOGGER.error("Error: wrong Ip or Port configuration ", e);
			retVo.setMenssagem("Wrong Ip or Port configuration");
			retVo.setError(-1);
		} finally {
			get.releaseConnection();
		}
		return retVo;
	}

	public final ProxyHost treatProxy(HttpClient httpClient, ProxyConfiguration proxyConf) {

		ProxyHost proxyHost = null;

		// Quando existir proxy para conexão
		if (proxyConf != null && proxyConf.isFgProxy()) {
			proxyHost = new ProxyHost(proxyConf.getHost(), proxyConf.getPort());

			httpClient.getState().setProxyCredentials(new AuthScope(proxyConf.getHost(), proxyConf.getPort()),
					new UsernamePasswordCredentials(proxyConf.getUsername(), proxyConf.getPassword()));
		}

		return proxyHost;
	}

	/**
	 * Replaces the client's params object on every call, so both timeouts are always reset to
	 * CONNECTION_TIMEOUT.
	 */
	public void prepareHttpClient(ProxyConfiguration proxyConf, String user, String password) throws Exception {
		try {
			ProxyHost proxyHost = treatProxy(this.httpClient, proxyConf);
			this.httpClient.getHostConfiguration().setProxyHost(proxyHost);

			HttpClientParams clientParams = new HttpClientParams();
			clientParams.setConnectionManagerTimeout(CONNECTION_TIMEOUT);
			clientParams.setSoTimeout((int) CONNECTION_TIMEOUT);
			this.httpClient.setParams(clientParams);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Reloads the file on every call, relative to the working directory. A missing file is only
	 * logged and yields null; other I/O errors propagate.
	 */
	private String getUrl() throws IOException {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream("config/app.properties")) {
			properties.load(in);
		} catch (FileNotFoundException e) {
			LOGGER.error("Error: ", e);
		}
		String result = properties.getProperty(HOST_NOWSMS);
		return result;
	}

	/**
	 * Builds base?PhoneNumber=…&Text=…&User=…&Password=… with each value percent-encoded and the
	 * URI flagged as already escaped.
	 */
	private URI getURI(MensagemVo message) throws NullPointerException, URIException, IOException {
		String urlConfig = getUrl();
		if (urlConfig == null) {
			LOGGER.error("Error: empty host.nowsms configuration");
			throw new URIException("Cannot get host.nowsms propertie from app.properties");
		} else {
			StringBuilder url = new StringBuilder(urlConfig);
			url.append("?") 
			.append("PhoneNumber=")
			.append(encodeQueryValue(message.getTo()))
			.append("&Text=")
			.append(encodeQueryValue(message.getMsg()))
			.append("&User=")
			.append(encodeQueryValue(message.getUser()))
			.append("&Password=") 
			.append(encodeQueryValue(message.getPass()));
			URI uri = new URI(url.toString(), true, "UTF-8");
			
			return uri;
		}
	}

	private static String encodeQueryValue(String value) throws URIException {
		return value == null ? null : URIUtil.encodeWithinQuery(value, "UTF-8");
	}

	/**
	 * Sends a sample message without a proxy and prints the error code. The printed text is the
	 * one as truncated by sendMessage.
	 */
	public static void main(String[] args) {
		try {
			NowSMSFacade facade = new NowSMSFacade();

			MensagemVo msg = new MensagemVo();
			msg.setTo("550000000000");
			msg.setUser("admin");
			msg.setPass("admin");
			msg.setMsg("ATENÇÃO: VOCÊ RECEBEU UM EVENTO DE DESARME PARA A PARTIÇÃO 001.");
			ProxyConfiguration  proxyConfig = new ProxyConfiguration();
			proxyConfig.setFgProxy(false);
			
			ReturnVo retVo = facade.sendMessage(msg, proxyConfig);
			System.out.println("RESPONSE: " + retVo.getError());
			System.out.println(new String(msg.getMsg().getBytes("UTF-8"), "UTF-8"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
