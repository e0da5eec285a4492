/*
 * Sends an SMS by HTTP GET to a gateway whose base URL comes from the message, with user,
 * password, session id, recipient and text as query parameters, and maps the XML reply into a
 * ReturnVo. sendMessage first sets proxy and timeouts through prepareHttpClient, then builds the
 * URI with getUri and getFormattedUrl. A non-200 status becomes the error code. A 200 body goes to
 * verifyResponse, which converts it to JSON with org.json and extracts error details. The one
 * HttpClient field is reused across calls, and its params object is replaced on each.
 */
package br.com.zenlalin.sms.business.facade;

import br.com.zenlalin.ProxyConfiguration;
import br.com.zenlalin.sms.vo.MensagemVo;
import br.com.zenlalin.sms.vo.ReturnVo;

import java.io.UnsupportedEncodingException;

import javax.management.InvalidAttributeValueException;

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
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

public class MovistarFacade {
	private static final Log LOGGER = LogFactory.getLog(MovistarFacade.class.getName());

	private static final String OPERATION = "/envio/sendsmsbyxml/?";

	/**
	 * Used as both the connection-manager wait and the socket read timeout, in milliseconds.
	 */
	private static final long CONNECTION_TIMEOUT = 20000L;

	HttpClient httpClient;

	public MovistarFacade() {
		this.httpClient = new HttpClient();
	}

	/**
	 * prepareHttpClient and getUri run outside the try, so a null base URL or an encoding failure
	 * reaches the caller as an exception. Everything after that is caught and becomes error -1. A
	 * 200 with a non-error reply leaves the ReturnVo untouched.
	 */
	public ReturnVo sendMessage(MensagemVo message, ProxyConfiguration proxyConfig) throws Exception {
		prepareHttpClient(proxyConfig);

		GetMethod get = new GetMethod();
		URI uri = getUri(message);
		// The URI carries the credentials, so only the recipient is logged
		LOGGER.info("Sending SMS to: " + message.getTo());

		ReturnVo retVo = new ReturnVo();
		try {
			get.setURI(uri);
			get.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);

			int status = this.httpClient.executeMethod(get);

			if (status != HttpStatus.SC_OK) {
				if (status == HttpStatus.SC_UNAUTHORIZED)
					retVo.setMenssagem("Username or Password Incorrect");
				else if (status == HttpStatus.SC_FORBIDDEN)
					retVo.setMenssagem("Forbidden");
				else {
					retVo.setMenssagem("Unexpected Error");
				}
				retVo.setError(status);
			} else {
				String response = new String(get.getResponseBody());
				LOGGER.info("SMS Response: " + response);
				// isBlank also treats a whitespace-only body as empty.
				if (StringUtils.isBlank(response)) {
					retVo.setMenssagem("Empty response received");
					retVo.setError(-1);
				} else {
					verifyResponse(response, retVo);
				}
			}
		} catch (Exception e) {
			LOGGER.error("Error: wrong Ip or Port configuration ", e);
			retVo.setMenssagem("Wrong Ip or Port configuration");
			retVo.setError(-1);
		} finally {
			// Runs on every path so the connection is released even after an exception.
			get.releaseConnection();
		}

		return retVo;
	}

	/**
	 * Changes returnVo only when status equals "error", and then always sets -1. The message may
	 * be an array of objects, one object, or plain text, which is HTML-unescaped. getJSONObject
	 * and get throw JSONException when "response" or "status" is missing.
	 */
	public void verifyResponse(String xml, ReturnVo returnVo) throws UnsupportedEncodingException {
		JSONObject json = XML.toJSONObject(xml);
		JSONObject response = json.getJSONObject("response");
		Object stats = response.get("status");
		if (stats != null) {
			String status = (String) stats;
			if ("error".equals(status)) {
				Object message = response.get("message");
				if (message instanceof JSONArray) {
					JSONArray msgs = (JSONArray) message;
					String errors = "";
					// Two entries give "Attribute: a, Content: b\nAttribute: c, Content: d\n",
					// including the trailing newline.
					for (int n = 0; n < msgs.length(); n++) {
						JSONObject object = msgs.getJSONObject(n);

						errors = errors + getErrorMessage(object) + "\n";
					}
					returnVo.setMenssagem(errors);
				} else if (message instanceof JSONObject) {
					JSONObject msg = (JSONObject) message;
					returnVo.setMenssagem(getErrorMessage(msg));
				} else if (message instanceof String) {
					returnVo.setMenssagem(StringEscapeUtils.unescapeHtml4((String) message));
				}

				returnVo.setError(-1);
			}
		}
	}

	/**
	 * Both keys must be present with string values, or get and the casts throw.
	 */
	private String getErrorMessage(JSONObject object) {
		String attribute = (String) object.get("attribute");
		String content = (String) object.get("content");
		return "Attribute: " + attribute + ", Content: " + content;
	}

	/**
	 * Parameters follow a fixed order, each percent-encoded for a query. A null value is appended
	 * as the text "null" by StringBuilder. Text is cut to messageMaxSize, e.g. 200 characters with
	 * a limit of 160 keep the first 160. getMsg must not be null.
	 */
	public URI getUri(MensagemVo message) throws Exception {
		StringBuilder url = new StringBuilder();
		url.append(getFormattedUrl(message.getUrl())).append(OPERATION).append("user=").append(encodeQueryValue(message.getUser())).append("&password=").append(encodeQueryValue(message.getPass()))
				.append("&sessionid=").append(encodeQueryValue(message.getSessionId())).append("&to=").append(encodeQueryValue(message.getTo())).append("&msg=");
		String msg = "";
		if (message.getMsg().length() > message.getMessageMaxSize()) {
			msg = message.getMsg().substring(0, message.getMessageMaxSize());
		} else {
			msg = message.getMsg();
		}
		url.append(encodeQueryValue(msg));
		// The true flag marks the string as already escaped, so the URI does not encode it a
		// second time.
		return new URI(url.toString(), true, "UTF-8");
	}

	private static String encodeQueryValue(String value) throws URIException {
		return value == null ? null : URIUtil.encodeWithinQuery(value, "UTF-8");
	}

	public String getFormattedUrl(String url) throws Exception {
		if (url == null) {
			throw new InvalidAttributeValueException("Url not found");
		}

		String formatted = url;
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			formatted = "http://" + url;
		}

		if (url.endsWith("/")) {
			formatted = formatted.substring(0, formatted.length() - 1);
		}

		return formatted;
	}

	public void prepareHttpClient(ProxyConfiguration proxyConf) throws Exception {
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
	 * Returns null when no proxy is flagged. Otherwise the proxy credentials are stored in the
	 * client state, scoped to the proxy host and port.
	 */
	public final ProxyHost treatProxy(HttpClient httpClient, ProxyConfiguration proxyConf) {
		ProxyHost proxyHost = null;
		if (proxyConf != null && proxyConf.isFgProxy()) {
			proxyHost = new ProxyHost(proxyConf.getHost(), proxyConf.getPort());

			httpClient.getState().setProxyCredentials(new AuthScope(proxyConf.getHost(), proxyConf.getPort()), new UsernamePasswordCredentials(proxyConf.getUsername(), proxyConf.getPassword()));
		}

		return proxyHost;
	}
}
