package br.com.zenlalin.sms.business.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Resposta JSON do envio Cellmidia.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CellmidiaResult {

    private Sendmessageack sendmessageack;

    public Sendmessageack getSendmessageack() {
        return sendmessageack;
    }

    public void setSendmessageack(Sendmessageack sendmessageack) {
        this.sendmessageack = sendmessageack;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Sendmessageack {

        private int result;
        private String description;

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
