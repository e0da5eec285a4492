package br.com.zenlalin.sms.business;

import static br.com.zenlalin.sms.business.SMSDispacherTest.envia;
import static br.com.zenlalin.sms.business.SMSDispacherTest.mensagem;
import static br.com.zenlalin.sms.business.SMSDispacherTest.proxy;
import static org.junit.Assert.assertEquals;

import br.com.zenlalin.sms.vo.MensagemVo;
import br.com.zenlalin.sms.vo.ReturnVo;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.SmsGatewayStandIn;

/**
 * Os ramos de erro que as facades leem, contra o stand-in dos provedores.
 */
public class SMSDispacherErroTest {

    private static final String DESTINATARIO_INVALIDO = "5548abc90000";

    @BeforeClass
    public static void iniciaStandIn() throws Exception {
        SmsGatewayStandIn.start(8800, 100);
    }

    private static MensagemVo semSenha(int server) {
        MensagemVo msg = mensagem(server, "5548999990000", "Alarme disparado");
        msg.setPass("");
        msg.setUrl("localhost:8800");
        msg.setSessionId("sessao");
        return msg;
    }

    @Test
    public void credencialRecusada() throws Exception {
        assertEquals(-401, envia(semSenha(1)).getError());

        ReturnVo nowSms = envia(semSenha(6));
        assertEquals(401, nowSms.getError());
        assertEquals("Username or Password Incorrect", nowSms.getMenssagem());

        ReturnVo movistar = envia(semSenha(7));
        assertEquals(401, movistar.getError());
        assertEquals("Username or Password Incorrect", movistar.getMenssagem());

        ReturnVo twilio = envia(semSenha(8));
        assertEquals(20003, twilio.getError());
        assertEquals("Authenticate", twilio.getMenssagem());

        assertEquals(401, envia(semSenha(9)).getError());

        assertEquals(401, envia(mensagem(10, "5548999990000", "Alarme disparado")).getError());
    }

    private static ReturnVo enviaDestinatarioInvalido(int server) throws Exception {
        MensagemVo msg = mensagem(server, DESTINATARIO_INVALIDO, "Alarme disparado");
        msg.setUrl("localhost:8800");
        msg.setSessionId("sessao");
        return envia(msg);
    }

    @Test
    public void destinatarioRecusado() throws Exception {
        assertEquals(-2, enviaDestinatarioInvalido(1).getError());

        ReturnVo cellmidia = enviaDestinatarioInvalido(3);
        assertEquals(2, cellmidia.getError());
        assertEquals("Recipient not digits", cellmidia.getMenssagem());

        ReturnVo telco = enviaDestinatarioInvalido(4);
        assertEquals(9, telco.getError());
        assertEquals("ERRO: recipient not digits or msg empty", telco.getMenssagem());

        ReturnVo smsDigital = enviaDestinatarioInvalido(5);
        assertEquals(-1, smsDigital.getError());
        assertEquals("SMS Digital Status: 2TO: " + DESTINATARIO_INVALIDO, smsDigital.getMenssagem());

        ReturnVo nowSms = enviaDestinatarioInvalido(6);
        assertEquals(400, nowSms.getError());
        assertEquals("Unexpected Error", nowSms.getMenssagem());

        ReturnVo movistar = enviaDestinatarioInvalido(7);
        assertEquals(-1, movistar.getError());
        assertEquals("Attribute: to, Content: Recipient not digits", movistar.getMenssagem());

        ReturnVo inside = enviaDestinatarioInvalido(9);
        assertEquals(5, inside.getError());
        assertEquals("Recipient not digits", inside.getMenssagem());
    }

    @Test
    public void movistarListaCadaErro() throws Exception {
        MensagemVo msg = mensagem(7, DESTINATARIO_INVALIDO, "");
        msg.setUrl("http://localhost:8800/");
        msg.setSessionId("sessao");
        ReturnVo ret = envia(msg);
        assertEquals(-1, ret.getError());
        assertEquals("Attribute: to, Content: Recipient not digits\nAttribute: msg, Content: Message empty\n", ret.getMenssagem());
    }

    @Test
    public void servidorInacessivel() throws Exception {
        for (int server : new int[] {6, 7}) {
            MensagemVo msg = semSenha(server);
            ReturnVo ret = SMSDispacher.controller(msg, proxy(1));
            assertEquals(-1, ret.getError());
            assertEquals("Wrong Ip or Port configuration", ret.getMenssagem());
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void servidorDesconhecido() throws Exception {
        envia(mensagem(11, "5548999990000", "Alarme disparado"));
    }
}
