package br.com.zenlalin.sms.business.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Resposta JSON do envio Inside: statusCode "00" é sucesso.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InsideResponse {

    private SendSmsResponse sendSmsResponse;

    public SendSmsResponse getSendSmsResponse() {
        return sendSmsResponse;
    }

    public void setSendSmsResponse(SendSmsResponse sendSmsResponse) {
        this.sendSmsResponse = sendSmsResponse;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SendSmsResponse {

        private String statusCode;
        private String detailDescription;

        public String getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(String statusCode) {
            this.statusCode = statusCode;
        }

        public String getDetailDescription() {
            return detailDescription;
        }

        public void setDetailDescription(String detailDescription) {
            this.detailDescription = detailDescription;
        }
    }
}
