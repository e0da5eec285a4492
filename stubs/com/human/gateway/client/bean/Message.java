/*
 * Stand-in for the Human (Zenvia) gateway client library, which no registry serves:
 * a message to send, with only the members that HumanFacade and SimpleMessageService use.
 */
package com.human.gateway.client.bean;

public abstract class Message {

    private String to;
    private String message;
    private String id;

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
