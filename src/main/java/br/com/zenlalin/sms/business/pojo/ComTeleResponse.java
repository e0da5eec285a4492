package br.com.zenlalin.sms.business.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Resposta JSON do envio ComTele.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComTeleResponse {

    @JsonProperty("Message")
    private String message;

    public String getMessage() {
        return message;
    }
}
