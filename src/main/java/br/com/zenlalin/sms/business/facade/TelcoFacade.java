/*
 * Sends one SMS through an HTTP GET gateway and turns its plain-text reply into a ReturnVo.
 * sendMessage builds a fresh client and applies the proxy only when one is given. It then trims
 * the text and drops a leading 55 from the destination. Each parameter is URL-encoded into the
 * query string, the request is sent through the inherited makeHttpRequest, and the reply counts as
 * success only if it starts with "OK". main shows a call without a proxy.
 */
package br.com.zenlalin.sms.business.facade;

import br.com.zenlalin.ProxyConfiguration;
import br.com.zenlalin.sms.vo.MensagemVo;
import br.com.zenlalin.sms.vo.ReturnVo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.lang3.StringUtils;

/**
 * Biblioteca API para implementar uso do servidor SMS da TransTelCo.
 *
 */
public class TelcoFacade extends HttpCallFacade {

    private static final String HOST = "sms.transtelco.com.br";
    private static final int PORT = 80;
    final String ENCODING = "UTF-8";

    /**
     * Método para envio de mensagens SMS pela empresa TelcoFacade.
     *
     * @param message Mensagem SMS.
     * @param proxyConfig {@link ProxyConfiguration}
     * @return Returno com menssagem de retorno.
     * @throws Exception Caso tenha erro de comunicação com servidor telcoFacade.
     */
    public ReturnVo sendMessage(MensagemVo message, ProxyConfiguration proxyConfig) throws Exception {

        // A new client is built on every call, before the optional proxy setup and the request
        // below.
        createHttpClient();

        if (proxyConfig != null) {
            prepareHttpClient(proxyConfig, message.getUser(), message.getPass(), HOST, PORT);
        }
        // This changes the caller's MensagemVo in place: with a maximum of 160, a 170-character
        // text keeps its first 160 characters.
        if (message.getMsg().length() > message.getMessageMaxSize()) {
            message.setMsg(message.getMsg().substring(0, message.getMessageMaxSize()));
        }

        GetMethod pm = new GetMethod();
        // remove o código do país (55) do número de destino
        if (message.getTo().length() > 8 && message.getTo().startsWith("55")) {
            message.setTo(message.getTo().substring(2));
        }
        // The password is encoded once and kept, so the exact same substring can be masked in the
        // logged URL below.
        String pwd = encode(message.getPass());
        // Accents are stripped before encoding, so "Çedilha" is sent as "Cedilha".
        String url = "http://" + HOST + ":" + PORT + "/smsgw.php?" + "user=" + encode(message.getUser()) + "&"
                + "pwd=" + pwd + "&" + "from=" + encode(message.getFrom()) + "&" + "to=" + encode(message.getTo())
                + "&" + "msg=" + encode(StringUtils.stripAccents(message.getMsg()));
        System.out.println(url.replace("pwd=" + pwd, "pwd=****"));
        // The true flag tells the URI that the string is already escaped, so the encoded values
        // are not escaped a second time.
        URI uri = new URI(url, true);
        pm.setURI(uri);
        byte[] response = makeHttpRequest(pm);
        ReturnVo retVo = new ReturnVo();
        retVo.setError(0);
        // With a null response the result keeps error 0 and no message; otherwise the whole body
        // becomes the message, decoded with the platform charset.
        if (response != null) {
            String body = new String(response);
            // A body shorter than two characters, or one not starting with "OK", sets error 9.
            if (body.length() < 2 || !body.substring(0, 2).equals("OK")) {
                retVo.setError(9);
            }
            retVo.setMenssagem(body);
        }

        return retVo;
    }

    private String encode(String value) throws UnsupportedEncodingException {
        // String.valueOf turns a null field into the text "null" instead of throwing.
        return URLEncoder.encode(String.valueOf(value), ENCODING);
    }

    public static void main(String[] args) {
        try {
            TelcoFacade facade = new TelcoFacade();
            MensagemVo msg = new MensagemVo();
            msg.setUser("usuario");
            msg.setPass("SENHA");
            msg.setTo("550000000000");
            msg.setMsg("alerta: Çedilha ts Teste");
            ReturnVo ret = facade.sendMessage(msg, null);
            System.out.println(ret.getError() + " - " + ret.getMenssagem());
        } catch (Exception ex) {
            Logger.getLogger(TelcoFacade.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
