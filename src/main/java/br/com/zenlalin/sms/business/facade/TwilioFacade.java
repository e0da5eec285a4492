/*
 * Sends one SMS to the Twilio REST Messages endpoint as a form-encoded HTTPS POST and maps the
 * JSON reply to a ReturnVo. sendMessage first registers an https Protocol and creates a new
 * HttpClient, then applies the proxy with the message's user and pass. It trims the text and
 * builds the POST in getPostMethod. It executes the POST with the overridden makeHttpRequest,
 * which retries on 403, and parseResponse decides between the success and error results. The user
 * field also serves as the account segment of the URL.
 */
package br.com.zenlalin.sms.business.facade;

import br.com.zenlalin.ProxyConfiguration;
import br.com.zenlalin.sms.business.pojo.TwilioResponse;
import br.com.zenlalin.sms.vo.MensagemVo;
import br.com.zenlalin.sms.vo.ReturnVo;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;

/**
 * Biblioteca API para implementar uso do servidor SMS da Twilio.
 *
 */
public class TwilioFacade extends HttpCallFacade {

    private static final String HOST = "api.twilio.com";
    private static final int PORT = 443;
    private static final int SUCCESS_CODE = 0;
    private static final int ERROR_CODE = 99;
    private static final String APPLICATION_X_WWW_FORM_URL_ENCODED = "application/x-www-form-urlencoded";
    private static final String CONTENT_TYPE_KEY = "Content-Type";
    private static final String BODY = "Body";
    private static final String TO = "To";
    private static final String FROM = "From";

    /**
     * Envio de menssagem pelo protoco Twilio.
     *
     * @param messageVo Messagem de texto
     * @param proxyConfig {@link ProxyConfiguration}
     * @return retorno em {@link ReturnVo}
     * @throws Exception Caso ocorra erro de comunicação com servidor Twilio.
     */
    public ReturnVo sendMessage(MensagemVo messageVo, ProxyConfiguration proxyConfig) throws Exception {
        // acceptSSL registers its protocol under "https" in the static Protocol registry, so the
        // change applies beyond this instance.
        Protocol protocol = acceptSSL();
        this.httpClient = new HttpClient();
        HostConfiguration hostConfiguration = new HostConfiguration();
        hostConfiguration.setHost(HOST, PORT, protocol);
        // Unlike the Telco path, the proxy configuration is passed even when it is null.
        prepareHttpClient(proxyConfig, messageVo.getUser(), messageVo.getPass(), HOST, PORT);

        // The text is cut to getMessageMaxSize characters and written back into messageVo.
        if (messageVo.getMsg().length() > messageVo.getMessageMaxSize()) {
            messageVo.setMsg(messageVo.getMsg().substring(0, messageVo.getMessageMaxSize()));
        }

        // The user value is concatenated without encoding.
        String url = "https://" + HOST + "/2010-04-01/Accounts/" + messageVo.getUser() + "/Messages.json";
        PostMethod pm = getPostMethod(messageVo, url);
        byte[] response = makeHttpRequest(pm);

        return parseResponse(response);
    }

    /**
     * Returns null when there is no response. Otherwise the body is read as a TwilioResponse, and
     * its success flag picks a bare code 0 result or getErrorResponse.
     */
    private ReturnVo parseResponse(byte[] response) throws IOException, NumberFormatException {
        ReturnVo retVo = null;
        if (response != null) {

            ObjectMapper mapper = new ObjectMapper();
            TwilioResponse twilioResponse = mapper.readValue(new String(response), TwilioResponse.class);

            if (twilioResponse.isSuccessResponse()) {
                retVo = getSuccessResponse();
            } else {
                retVo = getErrorResponse(twilioResponse);
            }
        }
        return retVo;
    }

    private ReturnVo getSuccessResponse() {
        ReturnVo retVo = new ReturnVo();
        retVo.setError(SUCCESS_CODE);
        return retVo;
    }

    /**
     * A recognized error reply carries the provider's code and message. Any other reply gets code
     * 99 with the invalid-response text.
     */
    private ReturnVo getErrorResponse(TwilioResponse twilioResponse) throws NumberFormatException {
        ReturnVo retVo = new ReturnVo();
        if (twilioResponse.isErrorResponse()) {
            retVo.setError(twilioResponse.getCode());
            retVo.setMenssagem(twilioResponse.getMessage());
        } else {
            retVo.setError(ERROR_CODE);
            retVo.setMenssagem(twilioResponse.getInvalidResponse());
        }
        return retVo;
    }

    private PostMethod getPostMethod(MensagemVo messageVo, String url) throws IllegalArgumentException, NullPointerException, URIException {
        PostMethod pm = new PostMethod();
        pm.setRequestHeader(CONTENT_TYPE_KEY, APPLICATION_X_WWW_FORM_URL_ENCODED);
        pm.addParameter(FROM, messageVo.getFrom());
        // A destination without "+" gets one prepended, so "5511999" is sent as "+5511999", while
        // "+5511999" is sent unchanged.
        if (!messageVo.getTo().startsWith("+")) {
            pm.addParameter(TO, '+' + messageVo.getTo());
        } else {
            pm.addParameter(TO, messageVo.getTo());
        }
        pm.addParameter(BODY, messageVo.getMsg());
        // false marks the string as unescaped, so the URI escapes it itself.
        URI uri = new URI(url, false);
        pm.setURI(uri);
        return pm;
    }

    /**
     * The charset is set before executing, so the form parameters are encoded as UTF-8.
     */
    @Override
    public byte[] makeHttpRequest(HttpMethod post) throws Exception {
        int status;
        try {
            post.getParams().setContentCharset("UTF-8");
            post.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);

            status = httpClient.executeMethod(post);
            // After a 403 the same method is re-executed up to three more times, four attempts in
            // total. The last attempt's body is returned whatever its status, so an error body
            // still reaches parseResponse.
            if (status == HttpStatus.SC_FORBIDDEN) {
                int cont = 0;
                while (status == HttpStatus.SC_FORBIDDEN && cont < 3) {
                    status = httpClient.executeMethod(post);
                    cont++;
                }
            }

            return post.getResponseBody();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Método que registra o protocolo HTTPS com validação de certificados.
     *
     * @return {@link Protocol} Protocolo de segurança.
     */
    public Protocol acceptSSL() {
        // SSLProtocolSocketFactory checks certificates with the JVM's default trust settings.
        // Registering again replaces any earlier "https" entry.
        ProtocolSocketFactory protocolSocketFactory = new SSLProtocolSocketFactory();
        Protocol protocol = new Protocol("https", protocolSocketFactory, PORT);
        Protocol.registerProtocol("https", protocol);

        return protocol;
    }
}
