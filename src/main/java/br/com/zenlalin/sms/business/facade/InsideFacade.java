/*
 * Sends one SMS as a JSON POST over HTTPS to a fixed gateway endpoint and turns the reply into a
 * ReturnVo. sendMessage first points the shared HttpClient at a proxy or none through
 * prepareHttpClient and treatProxy. It then serializes an InsideMessage built from the MensagemVo,
 * adds Basic authentication from the message's user and password, and passes the request to
 * makeHttpRequest. makeHttpRequest returns either the 200 body or the HTTP status as text, and
 * sendMessage parses either form back into an error code. The client and mapper are created once
 * and reused by every call on the instance.
 */
package br.com.zenlalin.sms.business.facade;

import br.com.zenlalin.ProxyConfiguration;
import br.com.zenlalin.sms.business.pojo.InsideMessage;
import br.com.zenlalin.sms.business.pojo.InsideResponse;
import br.com.zenlalin.sms.vo.MensagemVo;
import br.com.zenlalin.sms.vo.ReturnVo;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.UnknownHostException;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.ProxyHost;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpClientParams;

public class InsideFacade {
	public static final String HOST = "api.sms.insidesistemas.com.br";
	public static final String OPERATION = "api/v1/single-sms";
	public static final int PORT = 443;
	/**
	 * Milliseconds to wait for a connection from the connection manager; this class sets no socket
	 * read timeout.
	 */
	private static final long CONNECTION_TIMEOUT = 20000L;
	private final HttpClient httpClient;
	private final ObjectMapper mapper;

	public InsideFacade() {
		this.mapper = new ObjectMapper();
		this.httpClient = new HttpClient();
		HttpClientParams clientParams = new HttpClientParams();
		clientParams.setConnectionManagerTimeout(CONNECTION_TIMEOUT);
		this.httpClient.setParams(clientParams);
	}

	/**
	 * The error is 0 when the JSON statusCode is exactly "00"; any other code is parsed as an int
	 * and reported with its detail description. If the body is not that JSON, the body itself is
	 * parsed as an int, e.g. a 401 reply gives "401" and error 401. Anything else gives -9. A null
	 * response leaves the ReturnVo as constructed, and request exceptions reach the caller.
	 */
	public ReturnVo sendMessage(MensagemVo message, ProxyConfiguration proxyConfig) throws Exception {
		prepareHttpClient(proxyConfig);
		PostMethod postMethod = new PostMethod(getUrl());
		InsideMessage insideMessage = new InsideMessage(message.getFrom(), message.getTo(), message.getMsg());
		postMethod.setRequestEntity(new StringRequestEntity(mapper.writeValueAsString(insideMessage), "application/json-patch+json", "UTF-8"));
		String authStr = message.getUser() +":" + message.getPass();
		// getBytes() uses the platform default charset, so non-ASCII credentials encode
		// differently across JVM settings.
		String authEncoded = DatatypeConverter.printBase64Binary(authStr.getBytes());
		postMethod.setRequestHeader("Authorization", "Basic " + authEncoded);
		postMethod.setRequestHeader("Content-Type", "application/json-patch+json");
		byte[] response = makeHttpRequest(postMethod);
		ReturnVo retVo = new ReturnVo();
		if (response != null) {
			String body = new String(response);
			// A non-numeric statusCode throws NumberFormatException here too, so it also falls to
			// the body parse below and usually ends as -9.
			try {
				InsideResponse insideResponse = mapper.readValue(body, InsideResponse.class);
				if ("00".equals(insideResponse.getSendSmsResponse().getStatusCode())) {
					retVo.setError(0);
				} else {
					retVo.setError(Integer.parseInt(insideResponse.getSendSmsResponse().getStatusCode()));
					retVo.setMenssagem(insideResponse.getSendSmsResponse().getDetailDescription());
				}
			} catch (Exception e) {
				try {
					retVo.setError(Integer.parseInt(body));
				} catch (NumberFormatException n) {
					retVo.setError(-9);
					retVo.setMenssagem("Cannot read object from http response");
				}
			}
		}
		return retVo;
	}

	/**
	 * A 403 is retried up to three more times, four attempts in all, reusing the same method
	 * object. A 200 returns the raw body bytes. Any other final status returns its decimal digits,
	 * e.g. 500 gives the bytes of "500", which is the form sendMessage's fallback parse expects.
	 */
	private byte[] makeHttpRequest(HttpMethod post) throws UnknownHostException, HttpException, IOException, Exception {
		try {
			post.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
			int status = this.httpClient.executeMethod(post);
			if (status == HttpStatus.SC_FORBIDDEN) {
				int cont = 0;
				while (status == HttpStatus.SC_FORBIDDEN && cont < 3) {
					status = this.httpClient.executeMethod(post);
					cont++;
				}
			}
			byte[] b = null;
			if (status == HttpStatus.SC_OK) {
				b = post.getResponseBody();
			} else {
				b = String.valueOf(status).getBytes();
			}
			return b;
		} catch (UnknownHostException ex) {
			throw ex;
		} catch (HttpException ex) {
			throw ex;
		} catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Returns null when proxyConf is null or its flag is off. Otherwise it also stores the proxy
	 * user and password in the given client's state, scoped to that proxy host and port.
	 */
	public final ProxyHost treatProxy(HttpClient httpClient, ProxyConfiguration proxyConf) {
		ProxyHost proxyHost = null;
		if (proxyConf != null && proxyConf.isFgProxy()) {
			proxyHost = new ProxyHost(proxyConf.getHost(), proxyConf.getPort());
			httpClient.getState().setProxyCredentials(new AuthScope(proxyConf.getHost(), proxyConf.getPort()), new UsernamePasswordCredentials(proxyConf.getUsername(), proxyConf.getPassword()));
		}
		return proxyHost;
	}

	/**
	 * Runs before every request so the host configuration always follows the current
	 * ProxyConfiguration; a null ProxyHost is passed when no proxy applies.
	 */
	public void prepareHttpClient(ProxyConfiguration proxyConf) throws Exception {
		try {
			ProxyHost proxyHost = treatProxy(this.httpClient, proxyConf);
			this.httpClient.getHostConfiguration().setProxyHost(proxyHost);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * PORT is not written into the URL, so the https default port is used.
	 */
	private String getUrl() {
		StringBuilder url = new StringBuilder();
		url.append("https://") .append(HOST) .append("/") .append(OPERATION);
		return url.toString();
	}
	
	/**
	 * Sends a sample message without a proxy and prints the returned error code. No sender is set,
	 * so getFrom supplies whatever MensagemVo holds by default.
	 */
	public static void main(String[] args) {
		try { 
			InsideFacade facade = new InsideFacade();

			MensagemVo msg = new MensagemVo();
			msg.setTo("5500000000000");
			msg.setUser("sms-user@mail.example");
			msg.setPass("PASSWORD");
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
