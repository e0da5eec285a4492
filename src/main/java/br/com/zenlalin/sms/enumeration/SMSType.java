package br.com.zenlalin.sms.enumeration;

/**
 * Servidores de SMS, pelo número de servidor da mensagem.
 */
public enum SMSType {

    COMUNIKA(0),
    NUSWIT(1),
    ZENVIA(2),
    CELLMIDIA(3),
    GRUPO_TELCO(4),
    SMS_DIGITAL(5),
    NOW_SMS(6),
    MOVISTAR(7),
    TWILIO(8),
    INSIDE(9),
    COMTELE(10);

    private final int server;

    SMSType(int server) {
        this.server = server;
    }

    public static SMSType getType(int server) {
        for (SMSType type : values()) {
            if (type.server == server) {
                return type;
            }
        }
        throw new IllegalArgumentException("Servidor SMS desconhecido: " + server);
    }
}
