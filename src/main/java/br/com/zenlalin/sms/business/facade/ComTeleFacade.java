/*
 * Sends one SMS as a JSON POST and turns the reply into a ReturnVo. sendMessage applies the proxy
 * to this instance's HttpClient and serialises the inner Message class into a body with Sender,
 * Receivers and Content. It sets the auth-key header from the message's token and runs the request
 * through makeHttpRequest. A reply that parses as ComTeleResponse supplies the message text. Any
 * other reply is read as a decimal status and stored as the error code.
 */
package br.com.zenlalin.sms.business.facade;

import br.com.zenlalin.ProxyConfiguration;
import br.com.zenlalin.sms.business.pojo.ComTeleResponse;
import br.com.zenlalin.sms.vo.MensagemVo;
import br.com.zenlalin.sms.vo.ReturnVo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.ProxyHost;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpClientParams;

public class ComTeleFacade {

    /**
     * 20000 ms, used only as the wait for a connection from the connection manager.
     */
    private static final long CONNECTION_TIMEOUT = 1000 * 20;
    private static final String COMTELE_SMS_URL = "https://sms.comtele.com.br/api/v2/send";

    /**
     * One client per facade, reused for every send. Only its proxy host is replaced on each call.
     */
    private final HttpClient httpClient;
    private final ObjectMapper mapper;

    public ComTeleFacade() {
        this.httpClient = new HttpClient();
        this.mapper = new ObjectMapper();
        HttpClientParams clientParams = new HttpClientParams();
        clientParams.setConnectionManagerTimeout(CONNECTION_TIMEOUT);

        httpClient.setParams(clientParams);
    }

    public ReturnVo sendMessage(MensagemVo msg, ProxyConfiguration proxyConfig) throws Exception {
        prepareHttpClient(proxyConfig);
        PostMethod postMethod = new PostMethod();
        // The false flag means the string is not yet escaped, so URI escapes it itself.
        postMethod.setURI(new URI(COMTELE_SMS_URL, false, "UTF-8"));

        // For example, from "X", to "554800000000" and text "Hi" produce
        // {"Sender":"X","Receivers":"554800000000","Content":"Hi"}, with the names taken from the
        // @JsonProperty getters.
        postMethod.setRequestEntity(new StringRequestEntity(mapper.writeValueAsString(new Message(msg.getFrom(), msg.getTo(), msg.getMsg())), "application/json", "UTF-8"));

        postMethod.setRequestHeader("auth-key", msg.getTokenSMS());
        postMethod.setRequestHeader("Content-Type", "application/json");

        byte[] response = makeHttpRequest(postMethod);

        ReturnVo retVo = new ReturnVo();
        if (response != null) {
            // Decodes the body explicitly as UTF-8.
            String body = new String(response, "UTF-8");
            try{
                ComTeleResponse comTeleResponse = mapper.readValue(body, ComTeleResponse.class);
                retVo.setMenssagem(comTeleResponse.getMessage());
            } catch (Exception e) {
                // For a non-2xx reply the body is the status digits, such as "401", which fail to
                // map and become error 401. A 2xx body that neither maps nor parses as an integer
                // throws NumberFormatException out of sendMessage.
                retVo.setError(Integer.parseInt(body));
            }
        }

        return retVo;
    }

    /**
     * treatProxy returns null when no proxy is configured, so this call also clears any proxy host
     * left by an earlier send.
     */
    public void prepareHttpClient(ProxyConfiguration proxyConf) throws Exception {

        ProxyHost proxyHost = treatProxy(httpClient, proxyConf);
        httpClient.getHostConfiguration().setProxyHost(proxyHost);
    }


    /**
     * Returns null unless a configuration is given and its flag is on. In that case it also sets
     * the proxy credentials in the client's state for that host and port.
     */
    public final ProxyHost treatProxy(HttpClient httpClient, ProxyConfiguration proxyConf) {

        ProxyHost proxyHost = null;
        if (proxyConf != null && proxyConf.isFgProxy()) {
            proxyHost = new ProxyHost(proxyConf.getHost(), proxyConf.getPort());
            httpClient.getState().setProxyCredentials(new AuthScope(proxyConf.getHost(), proxyConf.getPort()),
                    new UsernamePasswordCredentials(proxyConf.getUsername(), proxyConf.getPassword()));

        }
        return proxyHost;
    }

    /**
     * The retry block is entered for any status above 400, but the loop repeats only while the
     * status is 403, at most three more times. A 500 is therefore sent once. A 200 or 202 returns
     * the body. Any other status returns its decimal text, for example "404", which sendMessage
     * then parses as an error code.
     */
    private byte[] makeHttpRequest(HttpMethod post) throws UnknownHostException, HttpException, IOException, Exception {
        try {
            post.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
            int status = httpClient.executeMethod(post);
            if (status > 400) {
                int cont = 0;
                while (status == HttpStatus.SC_FORBIDDEN && cont < 3) {
                    status = httpClient.executeMethod(post);
                    cont++;
                }
            }

            byte[] b = null;
            if (status == HttpStatus.SC_OK || status == HttpStatus.SC_ACCEPTED) {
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

    private class Message {
        private String sender;
        private String receivers;
        private String msg;

        public Message(String sender, String receivers, String msg) {
            this.sender = sender;
            this.receivers = receivers;
            this.msg = msg;
        }

        @JsonProperty("Sender")
        public String getSender() {
            return sender;
        }

        @JsonProperty("Receivers")
        public String getReceivers() {
            return receivers;
        }

        @JsonProperty("Content")
        public String getMsg() {
            return msg;
        }
    }

}
