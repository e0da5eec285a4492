package br.com.zenlalin.sms.business.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Resposta JSON da Twilio: a mensagem criada (com "sid") ou um erro (com "code").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TwilioResponse {

    private String sid;
    private Integer code;
    private String message;
    private String status;

    public boolean isSuccessResponse() {
        return sid != null;
    }

    public boolean isErrorResponse() {
        return code != null;
    }

    public String getInvalidResponse() {
        return "Resposta sem sid nem code, status: " + status + ", message: " + message;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(Object status) {
        this.status = String.valueOf(status);
    }
}
