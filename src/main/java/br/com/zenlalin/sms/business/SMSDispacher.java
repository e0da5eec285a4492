/*
 * Picks the sender for one outgoing SMS from the message's server value and returns that sender's
 * ReturnVo unchanged. SMSType.getType maps msg.getServer() to an enum constant. The switch then
 * either hands the message to DelegateComunika or sends it through one facade per provider. Each
 * facade is built lazily and kept in a static field, so every caller shares it for the life of the
 * class. The proxy configuration is passed through untouched, and any exception thrown by a sender
 * reaches the caller as is.
 */
package br.com.zenlalin.sms.business;

import br.com.zenlalin.ProxyConfiguration;
import br.com.zenlalin.sms.business.delegate.DelegateComunika;
import br.com.zenlalin.sms.business.facade.CellmidiaFacade;
import br.com.zenlalin.sms.business.facade.ComTeleFacade;
import br.com.zenlalin.sms.business.facade.HumanFacade;
import br.com.zenlalin.sms.business.facade.InsideFacade;
import br.com.zenlalin.sms.business.facade.MovistarFacade;
import br.com.zenlalin.sms.business.facade.NowSMSFacade;
import br.com.zenlalin.sms.business.facade.NuswitFacade;
import br.com.zenlalin.sms.business.facade.SmsDigitalFacade;
import br.com.zenlalin.sms.business.facade.TelcoFacade;
import br.com.zenlalin.sms.business.facade.TwilioFacade;
import br.com.zenlalin.sms.enumeration.SMSType;
import br.com.zenlalin.sms.vo.MensagemVo;
import br.com.zenlalin.sms.vo.ReturnVo;

public class SMSDispacher {

    /**
     * These static facade fields start null and are filled by controller on first use. Later calls
     * for the same provider reuse that one instance, along with any state it holds, such as its
     * HttpClient and its proxy settings.
     */
    static NuswitFacade nuswitFacade;
    static HumanFacade humanFacade;
    static CellmidiaFacade cellmidiaFacade;
    static TelcoFacade telcoFacade;
    static SmsDigitalFacade smsDigitalFacade;
    static NowSMSFacade nowSMSFacade;
    static MovistarFacade movistarFacade;
    static TwilioFacade twilioFacade;
    static InsideFacade insideFacade;
    static ComTeleFacade comTeleFacade;
    ProxyConfiguration proxyConfiguracao;

    /**
     * Returns the chosen sender's result, or null when the type matches no case. msg must not be
     * null. If getType yields null, the switch itself throws NullPointerException, because Java
     * switches on a null enum value throw.
     */
    public static ReturnVo controller(MensagemVo msg, ProxyConfiguration proxyConfig) throws Exception {
        ReturnVo retorno = null;

        SMSType type = SMSType.getType(msg.getServer());

        try {
            switch (type) {
                // COMUNIKA goes through a static delegate chain, so there is no instance to cache
                // here.
                case COMUNIKA:
                    return DelegateComunika.serverComunica(msg, proxyConfig);
                case NUSWIT:
                    // The create-if-null step runs only on the first NUSWIT send. Every later send
                    // reuses the same NuswitFacade. The cases below follow the same pattern.
                    if (nuswitFacade == null) {
                        nuswitFacade = new NuswitFacade();
                    }
                    return nuswitFacade.sendMessage(msg, proxyConfig);
                // The ZENVIA type is served by HumanFacade, so the enum name and the facade name
                // differ.
                case ZENVIA:
                    if (humanFacade == null) {
                        humanFacade = new HumanFacade();
                    }
                    return humanFacade.sendMessage(msg, proxyConfig);
                case CELLMIDIA:
                    if (cellmidiaFacade == null) {
                        cellmidiaFacade = new CellmidiaFacade();
                    }
                    return cellmidiaFacade.sendMessage(msg, proxyConfig);
                case GRUPO_TELCO:
                    if (telcoFacade == null) {
                        telcoFacade = new TelcoFacade();
                    }
                    return telcoFacade.sendMessage(msg, proxyConfig);
                case SMS_DIGITAL:
                    if (smsDigitalFacade == null) {
                        smsDigitalFacade = new SmsDigitalFacade();
                    }
                    return smsDigitalFacade.sendMessage(msg, proxyConfig);
                case NOW_SMS:
                    if (nowSMSFacade == null) {
                        nowSMSFacade = new NowSMSFacade();
                    }
                    return nowSMSFacade.sendMessage(msg, proxyConfig);
                case MOVISTAR:
                    if (movistarFacade == null) {
                        movistarFacade = new MovistarFacade();
                    }
                    return movistarFacade.sendMessage(msg, proxyConfig);
                case TWILIO:
                    if (twilioFacade == null) {
                        twilioFacade = new TwilioFacade();
                    }
                    return twilioFacade.sendMessage(msg, proxyConfig);
                case INSIDE:
                    if (insideFacade == null) {
                        insideFacade = new InsideFacade();
                    }
                    return insideFacade.sendMessage(msg, proxyConfig);
                case COMTELE:
                    if (comTeleFacade == null) {
                        comTeleFacade = new ComTeleFacade();
                    }
                    return comTeleFacade.sendMessage(msg, proxyConfig);
                // Unlisted types leave the switch and reach the final return, where retorno is
                // still null.
                default:
                    break;
            }

        } catch (Exception e) {
            // The exception is rethrown unchanged, so callers see the sender's own exception type
            // and stack trace.
            throw e;
        }

        return retorno;
    }
}
