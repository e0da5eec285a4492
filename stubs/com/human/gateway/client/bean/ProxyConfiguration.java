/*
 * Stand-in for the Human (Zenvia) gateway client library, which no registry serves:
 * the proxy that the client would reach the gateway through.
 */
package com.human.gateway.client.bean;

public class ProxyConfiguration {

    private String host;
    private int port;
    private String username;
    private String password;

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
