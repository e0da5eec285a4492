package br.com.zenlalin;

/**
 * Configuração de proxy usada pelas facades. Um objeto novo (fgProxy false) significa sem proxy.
 * Usuário e senha começam vazios: as facades os passam a UsernamePasswordCredentials, que recusa null.
 */
public class ProxyConfiguration {

    private boolean fgProxy;
    private String host;
    private int port;
    private String username = "";
    private String password = "";

    public boolean isFgProxy() {
        return fgProxy;
    }

    public void setFgProxy(boolean fgProxy) {
        this.fgProxy = fgProxy;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
