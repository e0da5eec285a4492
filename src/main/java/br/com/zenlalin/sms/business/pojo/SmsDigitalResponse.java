package br.com.zenlalin.sms.business.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Resposta JSON do envio SMS Digital: status 1 é sucesso.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmsDigitalResponse {

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
