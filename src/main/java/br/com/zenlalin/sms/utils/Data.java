package br.com.zenlalin.sms.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Data {

    /**
     * @param calendar data e hora
     * @return a data no formato yyyyMMddHHmmss
     */
    public static String getDataAtualAAAAMMDDHHMMSS(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }
}
