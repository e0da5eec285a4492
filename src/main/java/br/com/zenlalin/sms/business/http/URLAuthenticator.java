/*
 * Holds one username and password and returns them whenever Java networking requests credentials.
 * SendMenssage installs it as the default Authenticator for proxy login.
 */
package br.com.zenlalin.sms.business.http;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class URLAuthenticator extends Authenticator {

    String uname;
    String pwd;

    /**
     * método construtor da classe URLAuthenticator
     *
     * @param uname usuário
     * @param password senha
     */
    public URLAuthenticator(String uname, String password) {
        this.uname = uname;
        pwd = password;
    }

    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(uname, pwd.toCharArray());
    }
}
