/*
 * Sends an SMS by POST to a fixed HTTPS endpoint, with phone and message as query parameters, and
 * turns the numeric text reply into an error code. It relies on httpClient, prepareHttpClient and
 * makeHttpRequest from HttpCallFacade. The constructor calls acceptSSL, which registers the
 * "https" protocol in HttpClient's JVM-wide registry.
 */
package br.com.zenlalin.sms.business.facade;

import br.com.zenlalin.ProxyConfiguration;
import br.com.zenlalin.sms.vo.MensagemVo;
import br.com.zenlalin.sms.vo.ReturnVo;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.commons.httpclient.util.URIUtil;

public class NuswitFacade
extends HttpCallFacade
{
public static final String HOST = "sms.nuswit.com";
public static final String OPERATION = "send";
public static final int PORT = 443;

public NuswitFacade() {
  Protocol protocol = acceptSSL();
  this.httpClient = new HttpClient();
  HostConfiguration hostConfiguration = new HostConfiguration();
  hostConfiguration.setHost(HOST, PORT, protocol);
}

/**
 * The text is truncated in place on the caller's object. ret stays -9 when no response arrives. A
 * body longer than two characters loses its last two, e.g. "123456" becomes "1234", and is parsed
 * as a long. A positive value gives 0 and anything else is passed on as the error. Non-numeric
 * text throws NumberFormatException to the caller.
 */
public ReturnVo sendMessage(MensagemVo message, ProxyConfiguration proxyConfig)
  throws Exception
{
  prepareHttpClient(proxyConfig, message.getUser(), message.getPass(), HOST, PORT);
  if (message.getMsg().length() > message.getMessageMaxSize()) {
    message.setMsg(message.getMsg().substring(0, message.getMessageMaxSize()));
  }
  int ret = -9;
  PostMethod pm = new PostMethod();
  String url = getUrl();
  // The parameters travel in the query string; the POST carries no body.
  url = url + "?phone=" + encodeQueryValue(message.getTo());
  url = url + "&message=" + encodeQueryValue(message.getMsg());
  URI uri = new URI(url, true, "UTF-8");
  pm.setURI(uri);
  byte[] response = makeHttpRequest(pm);
  if (response != null) {
    String body = new String(response);
    System.out.println(body);
    if (body.length() > 2) {
      body = body.substring(0, body.length() - 2);
    }
    long returnCode = Long.parseLong(body);
    if (returnCode > 0L) {
      ret = 0;
    }
    else {
      // The cast keeps only the low 32 bits if the value exceeds the int range.
      ret = (int) returnCode;
    }
  }
  ReturnVo retVo = new ReturnVo();
  retVo.setError(ret);
  return retVo;
}

private static String encodeQueryValue(String value) throws URIException {
  return value == null ? null : URIUtil.encodeWithinQuery(value, "UTF-8");
}

private String getUrl() {
  StringBuilder url = new StringBuilder();
  url.append("https").append("://").append(HOST).append("/").append(OPERATION);
  return url.toString();
}

public static void main(String[] args) {
  try {
    NuswitFacade facade = new NuswitFacade();

    MensagemVo msg = new MensagemVo();
    msg.setTo("550000000000");
    System.out.println(msg.getPhoneNuswit());
    msg.setUser("USERNAME");
    msg.setPass("PASSWORD");
    msg.setMsg("ATENÇÃO: VOCÊ RECEBEU UM EVENTO DE DESARME PARA A PARTIÇÃO 001.");
    ProxyConfiguration  proxyConfig = new ProxyConfiguration();
    proxyConfig.setFgProxy(false);
    
    ReturnVo retVo = facade.sendMessage(msg, proxyConfig);
    System.out.println("RESPONSE: " + retVo.getError());
    System.out.println(new String(msg.getMsg().getBytes("UTF-8"), "UTF-8"));

  }
  catch (Exception ex)
  {
    ex.printStackTrace();
  }
}

/**
 * Overwrites the global "https" registration with an SSLProtocolSocketFactory and PORT as default
 * port, so it affects every later https request in the JVM.
 */
@Override
public Protocol acceptSSL() {
  ProtocolSocketFactory protocolSocketFactory = new SSLProtocolSocketFactory();

  Protocol protocol = new Protocol("https", protocolSocketFactory, PORT);
  Protocol.registerProtocol("https", protocol);

  return protocol;
}
}
