/*
 * Holds one note's author, text and timestamp, turning the timestamp into a display date on each
 * call to getDate.
 */
package app.session.model;

import java.text.DateFormat;
import java.util.Date;

/**
 * One session note: who wrote it, its text, and when (seconds since the epoch).
 */
public class TimedNotice {
    private String name;
    private String text;
    private long time;

    public TimedNotice(String name, String text, long time) {
        this.name = name;
        this.text = text;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        // Seconds are multiplied by 1000 because Date takes milliseconds; the format uses the
        // default locale and time zone.
        return DateFormat.getDateTimeInstance().format(new Date(time * 1000));
    }

    /**
     * The note's text.
     */
    public String getText() {
        return text;
    }
}
