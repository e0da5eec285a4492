/*
 * Sends one SMS through the SimpleMessageService client library and reduces its response list to a
 * ReturnVo. sendMessage builds a client from the message's user and password and maps the
 * application's proxy settings onto the library's own ProxyConfiguration type. It then converts
 * the MensagemVo into a SimpleMessage with the text trimmed to the maximum size and an id of at
 * most 20 characters. Only the first Response is read.
 */
package br.com.zenlalin.sms.business.facade;

import br.com.zenlalin.ProxyConfiguration;
import br.com.zenlalin.sms.vo.MensagemVo;
import br.com.zenlalin.sms.vo.ReturnVo;

import com.human.gateway.client.bean.Message;
import com.human.gateway.client.bean.Response;
import com.human.gateway.client.bean.SimpleMessage;
import com.human.gateway.client.service.SimpleMessageService;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HumanFacade {

    /**
     * Longest id passed to the library. A longer "id_to" string is cut to this many characters.
     */
    private static final int MAX_ID_LENGTH = 20;

    public ReturnVo sendMessage(MensagemVo msg, ProxyConfiguration proxyConfig) throws Exception {

        //Username retirado das configurações do sistema
        //Senha retirada das configurações do sistema
        SimpleMessageService client = new SimpleMessageService(msg.getUser(), msg.getPass());

        com.human.gateway.client.bean.ProxyConfiguration proxy = getProxyConfiguration(proxyConfig);
        // Receives null when no proxy is configured or the flag is off.
        client.setProxy(proxy);

        //Criamos a mensagem a partir do MensagemVo
        Message message = getMessage(msg);

        //Finalmente, enviando a mensagem
        List<Response> response = client.send(message);

        ReturnVo ret = new ReturnVo();
        if (response != null && response.size() > 0) {
            // Only the first entry is read, so codes for any further entries are ignored.
            Response r = response.get(0);
            ret.setError(Integer.valueOf(r.getReturnCode()));
            ret.setMenssagem(r.getReturnDescription());
        } else {
            // An empty or null list gives error -1 with no message text.
            ret.setError(-1);
        }
        return ret;
    }

    private com.human.gateway.client.bean.ProxyConfiguration getProxyConfiguration(ProxyConfiguration proxyConfig) {
        com.human.gateway.client.bean.ProxyConfiguration proxy = null;
        if (proxyConfig != null && proxyConfig.isFgProxy()) {
            proxy = new com.human.gateway.client.bean.ProxyConfiguration();
            proxy.setHost(proxyConfig.getHost());
            proxy.setPassword(proxyConfig.getPassword());
            proxy.setPort(proxyConfig.getPort());
            proxy.setUsername(proxyConfig.getUsername());
        }
        return proxy;
    }

    /**
     * Copies values into a new SimpleMessage and leaves msg itself unchanged.
     */
    private Message getMessage(MensagemVo msg) {
        SimpleMessage message = new SimpleMessage();

        message.setTo(msg.getTo());
        if (msg.getMsg().length() > msg.getMessageMaxSize()) { //Cortamos a mensagem acima do tamanho máximo
            message.setMessage(msg.getMsg().substring(0, msg.getMessageMaxSize()));
        } else {
            message.setMessage(msg.getMsg());
        }

        // Joins id and recipient with "_". For example, id "12345678564465456456494" (23
        // characters) and "554800000001" give 36 characters. Cutting to 20 keeps
        // "12345678564465456456", so the recipient part is lost whenever the id alone reaches 20
        // characters.
        String messageId = String.format("%s_%s", msg.getId(), msg.getTo());
        if (messageId.length() > MAX_ID_LENGTH) {
            message.setId(messageId.substring(0, MAX_ID_LENGTH));
        } else {
            message.setId(messageId);
        }

        return message;
    }

    /**
     * Sends a 150-character sample text with no proxy. The text is cut only if getMessageMaxSize
     * is smaller than 150.
     */
    public static void main(String[] args) {

        try {
            HumanFacade facade = new HumanFacade();
            MensagemVo msg = new MensagemVo();
            msg.setId("12345678564465456456494");
            msg.setUser("usuario-exemplo");
            msg.setPass("CHANGE_ME");
            msg.setTo("554800000001");
            msg.setMsg("123456789 123456789 123456789 123456789 123456789 123456789 123456789 123456789 123456789 123456789 123456789 123456789 123456789 123456789 123456789 ");

            ReturnVo ret = facade.sendMessage(msg, null);
            System.out.println(ret.getError() + " - " + ret.getMenssagem());

        } catch (Exception ex) {
            Logger.getLogger(HumanFacade.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
