/*
 * Sends one request to an HTTPS SMS gateway through the static sendSSLComunika. tipo selects
 * either the credit-query endpoint or the message-send endpoint. When the proxy flag is set, the
 * method sets process-wide proxy properties and installs a URLAuthenticator as the default
 * Authenticator. It then opens the connection, posts the text, reads the whole reply into one
 * string and derives a numeric code and a message from it. Encoding, URL and protocol failures are
 * rethrown as SQLException, and other I/O failures are rethrown unchanged.
 */
package br.com.zenlalin.sms.business.http;

import br.com.zenlalin.ProxyConfiguration;
import br.com.zenlalin.sms.vo.ReturnVo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.sql.SQLException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.servlet.http.HttpServlet;

/**
 *
 * Classe que envia mensagens ao servidor SMS via HTTPS
 *
 *
 */
public class SendMenssage extends HttpServlet {

    private static final long serialVersionUID = 1L;
    private static String urlServerCredito = "https://cgi2sms.com.br/3.0/user_credit.php";
    private static String urlServerAddMsg = "https://cgi2sms.com.br/3.0/user_message_send.php";

    /**
     *
     * Gerenciador de confiança que aceita qualquer certificado
     *
     *
     */
    static TrustManager[] trustAllCerts = new TrustManager[]{
        new X509TrustManager() {

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            @Override
            public void checkClientTrusted(
                    X509Certificate[] certs, String authType) {
            }

            @Override
            public void checkServerTrusted(
                    X509Certificate[] certs, String authType) {
            }
        }
    };

    /**
     *
     * Verificador do HostName que aceita qualquer host.
     *
     *
     */
    static HostnameVerifier hv = new HostnameVerifier() {
        @Override
        public boolean verify(String urlHostName, SSLSession session) {
            return true;
        }
    };

    /**
     * Método para initialização do envio de mensagens
     *
     * @param mensagem dados a transmitir
     * @param proxyConfig configuração de proxy
     * @param tipo 0 para consulta de crédito, 1 para envio de mensagem
     * @return ReturnVo
     * @throws Exception
     */
    public static ReturnVo sendSSLComunika(String mensagem, ProxyConfiguration proxyConfig, int tipo) throws Exception {
        StringBuffer sb = new StringBuffer();
        String server = "";
        HttpURLConnection httpCon = null;
        HttpsURLConnection conn = null;
        try {

            // A tipo other than 0 or 1 leaves server empty. The URL then has no protocol, and new
            // URL throws MalformedURLException, which ends up as an SQLException.
            switch (tipo) {
                case 0: {
                    server = urlServerCredito;
                    break;
                }
                case 1: {
                    server = urlServerAddMsg;
                    break;
                }
            }

            // proxyConfig is dereferenced here, so it must not be null. The system properties and
            // the default Authenticator stay set for the whole JVM after this call returns.
            if (proxyConfig.isFgProxy()) {
                System.setProperty("https.proxyHost", proxyConfig.getHost());
                System.setProperty("https.proxyPort", String.valueOf(proxyConfig.getPort()));

                Authenticator.setDefault(
                        new URLAuthenticator(proxyConfig.getUsername(), proxyConfig.getPassword()));
            }

            // The whole text is ISO-8859-1 URL-encoded into the query string, and the same raw
            // text is also written as the POST body below.
            URL url = new URL(server + "?" + URLEncoder.encode(mensagem, "ISO-8859-1"));
            // init with null managers uses the JVM default key and trust managers. Setting the
            // default factory affects every later HttpsURLConnection in the process.
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc
                    .getSocketFactory());

            httpCon = (HttpURLConnection) url.openConnection();

            if (httpCon instanceof HttpsURLConnection) {
                // cast to a HttpsURLConnection
                conn = (HttpsURLConnection) httpCon;
            }

            // Connecting and reading may each take up to 90 seconds before a timeout IOException.
            conn.setConnectTimeout(90000);
            conn.setReadTimeout(90000);
            conn.setRequestMethod("POST");
            conn.setAllowUserInteraction(false);

            // direct stream to the connection
            conn.setDoOutput(true);

            conn.setRequestProperty("Content-type",
                    "application/x-www-form-urlencoded");

            conn
                    .setRequestProperty("Content-length", Integer.toString(mensagem
                                    .length()));

            OutputStream rawOutStream = conn.getOutputStream();
            PrintWriter pw = new PrintWriter(rawOutStream);
            pw.print(mensagem);
            pw.flush();
            // Closing the writer completes the request body before getInputStream reads the reply.
            pw.close();

            InputStream rawInStream = conn.getInputStream();
            BufferedReader rdr = new BufferedReader(new InputStreamReader(rawInStream));
            String line = "";
            ReturnVo retorno = new ReturnVo();

            while ((line = rdr.readLine()) != null) {
                sb.append(line);
            }

            // With "OK12text", characters 2 and 3 give error 12 and the message is "12text". With
            // the two-character reply "07", the error is 7 and the message is empty. Non-digit
            // characters throw NumberFormatException, which none of the catches below handle.
            if (sb.length() >= 4) {
                retorno.setError(Integer.parseInt(sb.substring(2, 4)));
            } else {
                retorno.setError(Integer.parseInt(sb.substring(0, 2)));
            }
            retorno.setMenssagem(sb.substring(2, sb.length()));

            rawInStream.close();
            rdr.close();
            rawOutStream.close();

            return retorno;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new SQLException("Problema em enviar dados!");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new SQLException(
                    "Problema em conectar com Url do servidor para transmitir dados!");
        } catch (ProtocolException e) {
            e.printStackTrace();
            throw new SQLException("Problema no acesso ao link da BrasilTelecom!");
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // For the https endpoints conn and httpCon are the same object, so disconnect runs on
            // it twice.
            sb = null;
            if (httpCon != null) {
                httpCon.disconnect();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
