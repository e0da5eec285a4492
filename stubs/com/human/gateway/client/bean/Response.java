/*
 * Stand-in for the Human (Zenvia) gateway client library, which no registry serves:
 * the gateway's answer to one message, a numeric return code and its description.
 */
package com.human.gateway.client.bean;

public class Response {

    private final String returnCode;
    private final String returnDescription;

    public Response(String returnCode, String returnDescription) {
        this.returnCode = returnCode;
        this.returnDescription = returnDescription;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public String getReturnDescription() {
        return returnDescription;
    }
}
