/*
 * Chooses a Comunika operation from msg.getDispatch(). A value of 1 sends the message now, 2
 * queries credit, and any other value returns null without calling either. Exceptions from
 * Comunika pass through unchanged.
 */
package br.com.zenlalin.sms.business.facade;

import br.com.zenlalin.ProxyConfiguration;
import br.com.zenlalin.sms.business.servers.Comunika;
import br.com.zenlalin.sms.vo.MensagemVo;
import br.com.zenlalin.sms.vo.ReturnVo;

public class FacadeComunika {

    public static ReturnVo controller(MensagemVo msg, ProxyConfiguration proxyConfig) throws Exception {
        ReturnVo retorno = null;

        try {
            switch (msg.getDispatch()) {
                case 1:
                    retorno = Comunika.addMessageNow(msg, proxyConfig);
                    break;
                case 2:
                    retorno = Comunika.getCredit(msg, proxyConfig);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            throw e;
        }
        return retorno;
    }
}
