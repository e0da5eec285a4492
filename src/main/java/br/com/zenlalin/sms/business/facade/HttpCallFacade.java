/*
 * Groups HTTP helpers around one HttpClient field, which starts null, so createHttpClient must run
 * before the other instance methods. createHttpClient builds a client over a single-connection
 * manager with 30-second connect and read timeouts. prepareHttpClient then stores server
 * credentials and, when one is configured, a proxy. makeHttpRequest executes a prepared method
 * with a 403 retry and returns the body or a status marker.
 */
package br.com.zenlalin.sms.business.facade;

import br.com.zenlalin.ProxyConfiguration;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.ProxyHost;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.protocol.Protocol;

public class HttpCallFacade {

    HttpClient httpClient;
    /**
     * 30000 ms, applied as both the connect timeout and the socket read timeout.
     */
    public static final int TIMEOUT = 1000 * 30;

    /**
     * Makes at most four requests, repeating only while the status is 403. A 200 or 201 returns
     * the body. Any other status returns "-" + status + "\n\r", for example "-500\n\r", and prints
     * the error body. Failure statuses therefore come back as bytes, not as exceptions.
     */
    public byte[] makeHttpRequest(HttpMethod post) throws UnknownHostException, HttpException, IOException, Exception {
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
            if (status == HttpStatus.SC_OK || status == HttpStatus.SC_CREATED) {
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
     * Returns null when there is no configuration or the flag is off. Otherwise it also puts the
     * proxy credentials into the given client's state, scoped to the proxy host and port.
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
     * The server credentials are scoped to host and port. The port is unboxed for AuthScope, so a
     * null port throws NullPointerException. The proxy host is set only when one is configured, so
     * an earlier proxy stays if none is given.
     */
    public void prepareHttpClient(ProxyConfiguration proxyConf,String user, String password, String host, Integer port) throws Exception {

        try {
            httpClient.getState().setCredentials(new AuthScope(host, port), new UsernamePasswordCredentials(user, password));

            ProxyHost proxyHost = treatProxy(httpClient, proxyConf);
            if(proxyHost != null){
                httpClient.getHostConfiguration().setProxyHost(proxyHost);
            }

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Each call replaces httpClient, which drops any credentials and proxy stored on the previous
     * client. It must therefore run before prepareHttpClient, not after.
     */
    public void createHttpClient() {
        HttpConnectionManager manager = new SimpleHttpConnectionManager();
        HttpConnectionManagerParams params = new HttpConnectionManagerParams();
        params.setConnectionTimeout(TIMEOUT);
        params.setSoTimeout(TIMEOUT);
        manager.setParams(params);
        this.httpClient = new HttpClient(manager);

        HttpClientParams par = new HttpClientParams();
        // The client-level params repeat the 30-second read timeout.
        par.setSoTimeout(TIMEOUT);

        httpClient.setParams(par);
    }

    /**
     * @return o protocolo https registrado; as facades HTTPS registram o seu.
     */
    public Protocol acceptSSL() {
        return Protocol.getProtocol("https");
    }

}
