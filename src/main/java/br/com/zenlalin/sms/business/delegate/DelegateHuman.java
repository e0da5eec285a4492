/*
 * Builds a MensagemVo from separate string arguments, copying account into user and code into
 * pass. It sends the message through a new HumanFacade with a null proxy and flattens the result
 * into text.
 */
package br.com.zenlalin.sms.business.delegate;

import br.com.zenlalin.sms.business.facade.HumanFacade;
import br.com.zenlalin.sms.vo.MensagemVo;
import br.com.zenlalin.sms.vo.ReturnVo;

public class DelegateHuman {

    public static String serverHuman(String dispatch, String account, String code, String msg, String from, String to, String id, String schedule) throws Exception {
        MensagemVo mensagem = new MensagemVo();
        mensagem.setUser(account);
        mensagem.setPass(code);
        mensagem.setMsg(msg);
        mensagem.setFrom(from);
        mensagem.setTo(to);
        mensagem.setId(id);
        mensagem.setSchedule(schedule);
        ReturnVo ret = new HumanFacade().sendMessage(mensagem, null);
        // Joins the code and the text with " - ". For example, error 0 and message "Ok" give "0 -
        // Ok".
        return ret.getError() + " - " + ret.getMenssagem();
    }
}
