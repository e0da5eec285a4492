package br.com.zenlalin.sms.business.delegate;

public class DelegateHuman {

    public static String serverHuman(String dispatch, String account, String code, String msg, String from, String to, String id, String schedule) {
        return "";
    }
}
