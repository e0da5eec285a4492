/*
 * Stand-in for the JCalendar library's JCalendarCombo, which no registry serves: a spinner
 * in which the user picks a date and time, starting at the given calendar.
 */
package org.freixas.jcalendar;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

public class JCalendarCombo extends JSpinner {

    private static final long serialVersionUID = 1L;

    private final Calendar calendar;

    /**
     * @param calendar the date and time shown first
     * @param locale the locale of the calendar given back
     * @param selectedComponents which parts the original shows; the spinner shows date and time
     * @param isTodayDisplayed whether the original shows a "today" button; the spinner has none
     */
    public JCalendarCombo(Calendar calendar, Locale locale, int selectedComponents, boolean isTodayDisplayed) {
        super(new SpinnerDateModel(calendar.getTime(), null, null, Calendar.MINUTE));
        setEditor(new JSpinner.DateEditor(this, "dd/MM/yyyy HH:mm:ss"));
        this.calendar = Calendar.getInstance(calendar.getTimeZone(), locale);
    }

    public Calendar getCalendar() {
        Calendar picked = (Calendar) calendar.clone();
        picked.setTime((Date) getValue());
        return picked;
    }
}
