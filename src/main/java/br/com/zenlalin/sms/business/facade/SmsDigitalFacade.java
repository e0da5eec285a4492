/*
 * Sends an SMS by POST to a fixed HTTPS endpoint, with recipients and text in the query, and reads
 * the JSON reply into an SmsDigitalResponse. Status 1 counts as success. Each send calls
 * createHttpClient and then prepareHttpClient from HttpCallFacade before makeHttpRequest. The
 * constructor registers the "https" protocol globally through acceptSSL and creates the reused
 * ObjectMapper.
 */
package br.com.zenlalin.sms.business.facade;

import br.com.zenlalin.ProxyConfiguration;
import br.com.zenlalin.sms.business.pojo.SmsDigitalResponse;
import br.com.zenlalin.sms.vo.MensagemVo;
import br.com.zenlalin.sms.vo.ReturnVo;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.commons.httpclient.util.URIUtil;

public class SmsDigitalFacade extends HttpCallFacade {

	public static final String HOST = "ws.smsdigital.com.br";
	public static final String OPERATION = "sms/envio";
	public static final int TIMEOUT = 30000;
	public static final int PORT = 443;

	private ObjectMapper mapper;

	public SmsDigitalFacade() {
		Protocol protocol = acceptSSL();
		this.httpClient = new HttpClient();
		HostConfiguration hostConfiguration = new HostConfiguration();
		hostConfiguration.setHost(HOST, PORT, protocol);
		this.mapper = new ObjectMapper();
	}

	/**
	 * The error is 0 unless the reply status differs from 1, which gives -1 with a message naming
	 * the status and recipient. A null response also leaves 0. Invalid JSON throws to the caller,
	 * and the text is truncated in place on the caller's object.
	 */
	public ReturnVo sendMessage(MensagemVo message, ProxyConfiguration proxyConfig) throws Exception {

		createHttpClient();
		prepareHttpClient(proxyConfig, message.getUser(), message.getPass(), HOST, PORT);
		ReturnVo retVo = new ReturnVo();
		int ret = 0;
		if (message.getMsg().length() > message.getMessageMaxSize())
			message.setMsg(message.getMsg().substring(0, message.getMessageMaxSize()));
		PostMethod pm = new PostMethod();
		URI uri = new URI(getUrl(message), true, "UTF-8");
		pm.setURI(uri);

		byte[] response = makeHttpRequest(pm);
		if (response != null) {
			SmsDigitalResponse responseObj = this.mapper.readValue(new String(response), SmsDigitalResponse.class);
			if (responseObj.getStatus() != 1) {
				ret = -1;
				retVo.setMenssagem("SMS Digital Status: " + responseObj.getStatus() + "TO: " + message.getTo());
			}
		}
		retVo.setError(ret);
		return retVo;
	}

	/**
	 * %%5B and %%5D survive formatting as %5B and %5D, the percent-encoded brackets around the
	 * recipient list. The flash suffix has no placeholders, so adding it before format is
	 * harmless. The printed line is the template, not the final URL.
	 */
	private String getUrl(MensagemVo message) {
		/**
		 * Ao informar a variável flash como true a mensagem será enviada no
		 * modo Flash.
		 **/
		String url = "https://%s:%s/%s?Destinatarios=%%5B%s%%5D&Mensagem=%s";
		if (message.isFlash())
			url = url + "&flash=true";
		System.out.println(url);
		return String.format(url, HOST, PORT, OPERATION, encodeQueryValue(message.getPhoneSmsDigital()), encodeQueryValue(message.getMsg()));
	}

	/**
	 * Converts URIException to an unchecked exception so getUrl can call it inside String.format
	 * without declaring checked exceptions.
	 */
	private static String encodeQueryValue(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URIUtil.encodeWithinQuery(value, "UTF-8");
		} catch (URIException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Replaces the JVM-wide "https" registration, with PORT as the default port for URLs that omit
	 * one.
	 */
	@Override
	public Protocol acceptSSL() {
		ProtocolSocketFactory protocolSocketFactory = new SSLProtocolSocketFactory();
		Protocol protocol = new Protocol("https", protocolSocketFactory, PORT);
		Protocol.registerProtocol("https", protocol);
		return protocol;
	}
}
