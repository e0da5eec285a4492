package br.com.zenlalin.sms.business.pojo;

/**
 * Corpo JSON do envio Inside.
 */
public class InsideMessage {

    private final String from;
    private final String to;
    private final String msg;

    public InsideMessage(String from, String to, String msg) {
        this.from = from;
        this.to = to;
        this.msg = msg;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getMsg() {
        return msg;
    }
}
