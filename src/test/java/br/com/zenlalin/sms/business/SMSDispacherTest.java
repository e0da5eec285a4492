package br.com.zenlalin.sms.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.zenlalin.ProxyConfiguration;
import br.com.zenlalin.sms.vo.MensagemVo;
import br.com.zenlalin.sms.vo.ReturnVo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.SmsGatewayStandIn;

/**
 * Cada servidor SMS por SMSDispacher.controller, contra o stand-in dos provedores na porta 8800.
 */
public class SMSDispacherTest {

    @BeforeClass
    public static void iniciaStandIn() throws Exception {
        SmsGatewayStandIn.start(8800, 100);
    }

    static ProxyConfiguration proxy(int porta) {
        ProxyConfiguration proxy = new ProxyConfiguration();
        proxy.setFgProxy(true);
        proxy.setHost("localhost");
        proxy.setPort(porta);
        return proxy;
    }

    static MensagemVo mensagem(int server, String to, String texto) {
        MensagemVo msg = new MensagemVo();
        msg.setServer(server);
        msg.setDispatch(1);
        msg.setCode(1);
        msg.setId("42");
        msg.setUser("usuario");
        msg.setPass("senha");
        msg.setFrom("Zenlalin");
        msg.setTo(to);
        msg.setMsg(texto);
        return msg;
    }

    static ReturnVo envia(MensagemVo msg) throws Exception {
        return SMSDispacher.controller(msg, proxy(8800));
    }

    @Test
    public void comunikaEnviaMensagem() throws Exception {
        ReturnVo ret = envia(mensagem(0, "5548999990000", "Alarme disparado"));
        assertEquals(0, ret.getError());
        assertEquals("00Message accepted", ret.getMenssagem());
    }

    @Test
    public void comunikaEnviosSimultaneosLevamCadaUmSeuTexto() throws Exception {
        ExecutorService threads = Executors.newFixedThreadPool(2);
        CyclicBarrier largada = new CyclicBarrier(2);
        Future<ReturnVo> valido = threads.submit(() -> {
            largada.await();
            return envia(mensagem(0, "5548999990000", "Alarme disparado"));
        });
        Future<ReturnVo> invalido = threads.submit(() -> {
            largada.await();
            return envia(mensagem(0, "", "Alarme disparado"));
        });
        assertEquals(0, valido.get().getError());
        assertEquals(3, invalido.get().getError());
        threads.shutdown();
    }

    @Test
    public void comunikaCreditoCaiAposEnvio() throws Exception {
        MensagemVo credito = mensagem(0, null, null);
        credito.setUser("credito");
        credito.setDispatch(2);
        assertEquals("100", envia(credito).getMenssagem());
        MensagemVo msg = mensagem(0, "5548999990000", "Alarme disparado");
        msg.setUser("credito");
        assertEquals(0, envia(msg).getError());
        assertEquals("99", envia(credito).getMenssagem());
    }

    @Test
    public void nuswitEnviaMensagem() throws Exception {
        ReturnVo ret = envia(mensagem(1, "5548999990000", "ATENÇÃO: evento de desarme"));
        assertEquals(0, ret.getError());
    }

    @Test
    public void zenviaEnviaMensagem() throws Exception {
        ReturnVo ret = envia(mensagem(2, "5548999990000", "Alarme disparado"));
        assertEquals(0, ret.getError());
        assertEquals("Message Sent", ret.getMenssagem());
    }

    @Test
    public void cellmidiaEnviaMensagem() throws Exception {
        PrintStream saida = System.out;
        ByteArrayOutputStream impresso = new ByteArrayOutputStream();
        System.setOut(new PrintStream(impresso, true));
        ReturnVo ret;
        try {
            ret = envia(mensagem(3, "5548999990000", "ATENÇÃO: evento de desarme"));
        } finally {
            System.setOut(saida);
        }
        assertEquals(0, ret.getError());
        assertEquals("Message accepted", ret.getMenssagem());
        assertFalse(impresso.toString(), impresso.toString().contains("senha"));
    }

    @Test
    public void telcoEnviaMensagem() throws Exception {
        ReturnVo ret = envia(mensagem(4, "5548999990000", "alerta: Çedilha"));
        assertEquals(0, ret.getError());
        assertTrue(ret.getMenssagem(), ret.getMenssagem().startsWith("OK"));
    }

    @Test
    public void smsDigitalEnviaMensagem() throws Exception {
        ReturnVo ret = envia(mensagem(5, "5548999990000", "Alarme disparado"));
        assertEquals(0, ret.getError());
        assertNull(ret.getMenssagem());
    }

    @Test
    public void nowSmsEnviaMensagem() throws Exception {
        ReturnVo ret = envia(mensagem(6, "5548999990000", "Alarme disparado"));
        assertEquals(0, ret.getError());
        assertNull(ret.getMenssagem());
    }

    @Test
    public void movistarEnviaMensagem() throws Exception {
        MensagemVo msg = mensagem(7, "5548999990000", "Alarme disparado");
        msg.setUrl("localhost:8800/");
        msg.setSessionId("sessao 1");
        ReturnVo ret = envia(msg);
        assertEquals(0, ret.getError());
        assertNull(ret.getMenssagem());
    }

    @Test
    public void twilioEnviaMensagem() throws Exception {
        MensagemVo msg = mensagem(8, "5548999990000", "Alarme disparado");
        msg.setUser("AC0123456789");
        ReturnVo ret = envia(msg);
        assertEquals(0, ret.getError());
    }

    @Test
    public void insideEnviaMensagem() throws Exception {
        ReturnVo ret = envia(mensagem(9, "5548999990000", "Alarme disparado"));
        assertEquals(0, ret.getError());
    }

    @Test
    public void comTeleEnviaMensagem() throws Exception {
        MensagemVo msg = mensagem(10, "5548999990000", "Alarme disparado");
        msg.setTokenSMS("chave-comtele");
        ReturnVo ret = envia(msg);
        assertEquals(0, ret.getError());
        assertEquals("Mensagem enviada", ret.getMenssagem());
    }
}
