/*
 * Passes a message and its proxy settings straight to FacadeComunika.controller and returns that
 * result, adding no logic of its own.
 */
package br.com.zenlalin.sms.business.delegate;

import br.com.zenlalin.ProxyConfiguration;
import br.com.zenlalin.sms.business.facade.FacadeComunika;
import br.com.zenlalin.sms.vo.MensagemVo;
import br.com.zenlalin.sms.vo.ReturnVo;

public class DelegateComunika {

    public static ReturnVo serverComunica(MensagemVo msg,ProxyConfiguration proxyConfig) throws Exception  {
        return FacadeComunika.controller(msg,proxyConfig);
    }
}
