package br.com.zenlalin.sms.business.servers;

import br.com.zenlalin.ProxyConfiguration;
import br.com.zenlalin.sms.business.http.SendMenssage;
import br.com.zenlalin.sms.vo.MensagemVo;
import br.com.zenlalin.sms.vo.ReturnVo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Monta os dados de formulário que SendMenssage transmite ao servidor Comunika.
 */
public class Comunika {

    private static final int CONSULTA_CREDITO = 0;
    private static final int ENVIO_MENSAGEM = 1;

    public static ReturnVo addMessageNow(MensagemVo msg, ProxyConfiguration proxyConfig) throws Exception {
        StringBuilder dados = getAcesso(msg);
        add(dados, "code", String.valueOf(msg.getCode()));
        add(dados, "id", msg.getId());
        add(dados, "from", msg.getFrom());
        add(dados, "to", msg.getTo());
        add(dados, "msg", msg.getMsg());
        if (msg.getSchedule() != null) {
            add(dados, "schedule", msg.getSchedule());
        }
        return SendMenssage.sendSSLComunika(dados.toString(), proxyConfig, ENVIO_MENSAGEM);
    }

    public static ReturnVo getCredit(MensagemVo msg, ProxyConfiguration proxyConfig) throws Exception {
        return SendMenssage.sendSSLComunika(getAcesso(msg).toString(), proxyConfig, CONSULTA_CREDITO);
    }

    private static StringBuilder getAcesso(MensagemVo msg) throws UnsupportedEncodingException {
        StringBuilder dados = new StringBuilder();
        add(dados, "user", msg.getUser());
        add(dados, "pass", msg.getPass());
        return dados;
    }

    private static void add(StringBuilder dados, String nome, String valor) throws UnsupportedEncodingException {
        if (dados.length() > 0) {
            dados.append('&');
        }
        dados.append(nome).append('=').append(URLEncoder.encode(valor == null ? "" : valor, "ISO-8859-1"));
    }
}
