/*
 * Stand-in for the Human (Zenvia) gateway client library, which no registry serves.
 * The gateway itself can't be reached from here, so send() does its part: it checks the
 * account, code, recipient, text and id, and answers one Response, "000" when accepted
 * or a distinct code for each refusal.
 */
package com.human.gateway.client.service;

import com.human.gateway.client.bean.Message;
import com.human.gateway.client.bean.ProxyConfiguration;
import com.human.gateway.client.bean.Response;

import java.util.ArrayList;
import java.util.List;

public class SimpleMessageService {

    private final String account;
    private final String code;
    private ProxyConfiguration proxy;

    public SimpleMessageService(String account, String code) {
        this.account = account;
        this.code = code;
    }

    public void setProxy(ProxyConfiguration proxy) {
        this.proxy = proxy;
    }

    public List<Response> send(Message message) {
        List<Response> responses = new ArrayList<Response>();
        responses.add(check(message));
        return responses;
    }

    private Response check(Message message) {
        if (isEmpty(account) || isEmpty(code)) {
            return new Response("010", "Account or code empty");
        }
        if (isEmpty(message.getTo()) || !message.getTo().matches("[0-9]+")) {
            return new Response("011", "Recipient must be digits only");
        }
        if (isEmpty(message.getMessage())) {
            return new Response("012", "Message text empty");
        }
        if (isEmpty(message.getId())) {
            return new Response("013", "Message id empty");
        }
        return new Response("000", "Message Sent");
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
