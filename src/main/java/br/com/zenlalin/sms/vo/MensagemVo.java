package br.com.zenlalin.sms.vo;

/**
 * Mensagem SMS e os dados de acesso ao servidor que a envia.
 */
public class MensagemVo {

    private static final int MESSAGE_MAX_SIZE = 160;

    private int server;
    private int dispatch;
    private int code;
    private String id;
    private String user;
    private String pass;
    private String from;
    private String to;
    private String msg;
    private String schedule;
    private String tokenSMS;
    private String url;
    private String sessionId;
    private boolean flash;

    public int getMessageMaxSize() {
        return MESSAGE_MAX_SIZE;
    }

    public String getPhoneNuswit() {
        return getPhoneSemPais();
    }

    public String getPhoneSmsDigital() {
        return getPhoneSemPais();
    }

    /**
     * @return o destinatário sem o código do país (55)
     */
    private String getPhoneSemPais() {
        if (to != null && to.length() > 8 && to.startsWith("55")) {
            return to.substring(2);
        }
        return to;
    }

    public int getServer() {
        return server;
    }

    public void setServer(int server) {
        this.server = server;
    }

    public int getDispatch() {
        return dispatch;
    }

    public void setDispatch(int dispatch) {
        this.dispatch = dispatch;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getTokenSMS() {
        return tokenSMS;
    }

    public void setTokenSMS(String tokenSMS) {
        this.tokenSMS = tokenSMS;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isFlash() {
        return flash;
    }

    public void setFlash(boolean flash) {
        this.flash = flash;
    }
}
