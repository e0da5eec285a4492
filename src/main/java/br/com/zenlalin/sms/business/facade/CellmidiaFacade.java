/*
 * Sends one SMS as an HTTPS GET with every field in the query string, then maps the JSON reply
 * into a ReturnVo. sendMessage first sets or clears the proxy on this instance's HttpClient. It
 * then trims the text to the message's maximum size and drops the first two characters of the
 * recipient. Next it builds the encoded URI and runs it through makeHttpRequest, which repeats the
 * request on 403. One HttpClient is created per facade and reused, so a proxy set by one call
 * stays until the next prepareHttpClient replaces it.
 */
package br.com.zenlalin.sms.business.facade;

import br.com.zenlalin.ProxyConfiguration;
import br.com.zenlalin.sms.business.pojo.CellmidiaResult;
import br.com.zenlalin.sms.vo.MensagemVo;
import br.com.zenlalin.sms.vo.ReturnVo;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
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

public class CellmidiaFacade {

    /**
     * 20000 ms. The constructor uses this only as the wait for a connection from the connection
     * manager, not as a connect or read timeout.
     */
    private static final long CONNECTION_TIMEOUT = 1000 * 20;
    public static final String HOST = "api.cellmidia.com.br";
    public static final String OPERATION = "sms/send";
    public static final int MAX_MSG_ID = Integer.MAX_VALUE;
    HttpClient httpClient;
    public static final int PORT = 443;
    private ObjectMapper mapper = new ObjectMapper();

    public CellmidiaFacade() {
        httpClient = new HttpClient();

        HttpClientParams clientParams = new HttpClientParams();
        clientParams.setConnectionManagerTimeout(CONNECTION_TIMEOUT);

        httpClient.setParams(clientParams);
    }

    /**
     * The MensagemVo is changed in place: its text may be shortened and its recipient always loses
     * two characters. A caller must therefore not pass the same object to a second send.
     */
    public ReturnVo sendMessage(MensagemVo message, ProxyConfiguration proxyConfig) throws Exception {
        // The user and password arguments are not used by prepareHttpClient. The credentials
        // travel in the query string built by getURI instead.
        prepareHttpClient(proxyConfig, message.getUser(), message.getPass());
        // For example, with a maximum of 160, a 170-character text is cut to its first 160
        // characters. A null text throws NullPointerException here.
        if (message.getMsg().length() > message.getMessageMaxSize()) {
            message.setMsg(message.getMsg().substring(0, message.getMessageMaxSize()));
        }
        // Removes the first two characters, so "554800000000" becomes "4800000000". A recipient
        // shorter than two characters throws StringIndexOutOfBoundsException.
        message.setTo(message.getTo().substring(2));

        GetMethod get = new GetMethod();

        String url = getUrl();
        URI uri = getURI(url, message);
        // Only the base URL is printed, not the query string that carries the login and password.
        System.out.println(url);

        get.setURI(uri);

        // makeHttpRequest always returns bytes. For a non-200 reply those bytes are a marker such
        // as "-500\n\r", which cannot be read as a CellmidiaResult and so ends as error -9 below.
        byte[] response = makeHttpRequest(get);

        ReturnVo retVo = new ReturnVo();
        CellmidiaResult cellmidiaResult = null;
        if (response != null) {
            // Decodes the reply with the platform default charset.
            String body = new String(response);
            System.out.println(body);
            try {
                cellmidiaResult = mapper.readValue(body, CellmidiaResult.class);
            } catch (IOException e) {
                cellmidiaResult = null;
            }

            if (cellmidiaResult != null) {
                // The result code and description of the sendmessageack part become the ReturnVo's
                // error and message.
                retVo.setError(cellmidiaResult.getSendmessageack().getResult());
                retVo.setMenssagem(cellmidiaResult.getSendmessageack().getDescription());
            } else {
                retVo.setError(-9);
                retVo.setMenssagem("Cannot read object from http response");
            }
        }
        return retVo;
    }

    /**
     * Runs the method. While the status is 403, it repeats up to three more times, so at most four
     * requests are made. A 200 returns the body. Any other status returns the bytes "-" + status +
     * "\n\r" and prints the error body. For example, 404 gives "-404\n\r". The catch blocks
     * rethrow every exception unchanged.
     */
    private byte[] makeHttpRequest(HttpMethod post) throws UnknownHostException, HttpException, IOException, Exception {
        try {
            post.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
            int status = httpClient.executeMethod(post);
            if (status == HttpStatus.SC_FORBIDDEN) {
                int cont = 0;
                while (status == HttpStatus.SC_FORBIDDEN && cont < 3) {
                    status = httpClient.executeMethod(post);
                    cont++;
                }
            }
            byte[] b = null;

            if (status == HttpStatus.SC_OK) {
                b = post.getResponseBody();
            } else {
                b = ("-" + status + "\n\r").getBytes();
                System.out.println(post.getResponseBodyAsString());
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
     * Returns null when there is no configuration or the proxy flag is off. Otherwise it also
     * stores the proxy credentials in the given client's state, scoped to the proxy host and port.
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
     * Always calls setProxyHost, so a call with no proxy sets a null proxy host and drops a proxy
     * set by an earlier send on this instance.
     */
    public void prepareHttpClient(ProxyConfiguration proxyConf, String user, String password) throws Exception {
        try {

            ProxyHost proxyHost = treatProxy(httpClient, proxyConf);
            httpClient.getHostConfiguration().setProxyHost(proxyHost);

        } catch (Exception e) {
            throw e;
        }
    }

    private String getUrl() {
        return "https://" + HOST + "/" + OPERATION;
    }

    /**
     * Appends the parameters in a fixed order, each encoded for the query in UTF-8. type=json
     * matches the JSON parsing in sendMessage. The true flag tells URI that the string is already
     * escaped, so it is not encoded a second time.
     */
    private URI getURI(String url, MensagemVo message) throws NullPointerException, URIException {
        url = url + "?login=" + encodeQueryValue(message.getUser());
        url = url + "&password=" + encodeQueryValue(message.getPass());
        url = url + "&to=" + encodeQueryValue(message.getTo());
        url = url + "&type=json";
        url = url + "&message=" + encodeQueryValue(message.getMsg());

        URI uri = new URI(url, true, "UTF-8");
        return uri;
    }

    private String encodeQueryValue(String value) throws URIException {
        // String.valueOf turns a null value into the text "null" rather than throwing.
        return URIUtil.encodeWithinQuery(String.valueOf(value), "UTF-8");
    }

    /**
     * Runs one send with sample values and the proxy flag off. It then prints the result code and
     * the message text as it stands after sendMessage.
     */
    public static void main(String[] args) {

        try {
            CellmidiaFacade facade = new CellmidiaFacade();
            MensagemVo msg = new MensagemVo();
            msg.setTo("554800000000");
            System.out.println(msg.getPhoneNuswit());
            msg.setUser("usuario-exemplo");
            msg.setPass("CHANGE_ME");
            msg.setMsg("ATENÇÃO: VOCÊ RECEBEU UM EVENTO DE DESARME PARA A PARTIÇÃO 001."); //Conjunto de caracteres para acentuação

            ProxyConfiguration proxyConfig = new ProxyConfiguration();
            proxyConfig.setFgProxy(false);

            ReturnVo retVo = facade.sendMessage(msg, proxyConfig);
            System.out.println("RESPONSE: " + retVo.getError());
            System.out.println(new String(msg.getMsg().getBytes("UTF-8"), "UTF-8"));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
