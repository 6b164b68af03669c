/*
 * Shows the date and cached weather on one line with a clock below them. The constructor formats
 * the date once, reads the stored "X_WEATHER_DATA" record for the temperature and condition text,
 * and fills in the time. animate calls updateTime at most once per 500 ms interval and requests a
 * repaint only when the hour or minute has changed.
 */
package com.pellanex.xbrowser;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;

import unnamed.AppManager;
import unnamed.Graphics;
import unnamed.Widget;

final class WeatherClockItem extends Widget {
    private String date;
    private String time;
    private String temperature;
    private String condition;
    /**
     * animate checks the clock at most every 500 ms and reports a repaint only on a changed minute
     * or hour.
     */
    private long refreshIntervalMs = 500;
    private long lastUpdateMs;
    private int lastHour = -1, lastMinute = -1;

    private WeatherClockItem(final HomeScreen screen) {
        super(1, 0, 0, 0, 0);

        // The height fits one line of each font plus 2 px.
        setSize(AppManager.getWidth(), BrowserTheme.anchor0Size0.getHeight()
                + BrowserTheme.anchor0Size8.getHeight() + 2);

        Calendar date = Calendar.getInstance();
        this.date = (date.get(Calendar.MONTH) + 1) + "На" + date.get(Calendar.DATE)
                + "Россия";

        updateTime();

        this.temperature = "";
        this.condition = "<Погода не обновляется>";

        // The record is read field by field in a fixed order. Only the two temperatures and the
        // description are kept; the other fields are read just to reach them. Temperature and
        // condition are assigned only after every read succeeds, so any read failure prints the
        // stack trace and keeps the placeholders.
        byte[] content = Utils.readRecord("X_WEATHER_DATA", false);
        if (content != null) {
            try {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
                        content));

                dis.readInt();
                dis.readUTF();
                dis.readInt();
                int max = dis.readInt();
                int min = dis.readInt();
                dis.readInt();
                String description = dis.readUTF();

                StringBuffer temperatureE = new StringBuffer();
                // Shows the higher of the two readings followed by a degree sign: max 18 and min
                // 25 give "25°".
                temperatureE.append(max > min ? max : min);
                temperatureE.append('\u00B0');
                temperature = temperatureE.toString();

                if (description != null) {
                    final char turnsTo = '\u8F6C';
                    int pos = description.indexOf(turnsTo);
                    // A description longer than 4 characters that contains the separator character
                    // is cut to start at that character. A shorter description, or one without the
                    // separator, is shown whole.
                    if (description.length() > 4 && pos != -1) {
                        condition = description.substring(pos);
                    } else {
                        condition = description;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Records the time of the first update, so animate waits a full interval before checking
        // again.
        lastUpdateMs = System.currentTimeMillis();
    }

    protected final boolean animate() {
        long time = System.currentTimeMillis();
        // The gap must exceed 500 ms, not just equal it.
        if (time - lastUpdateMs > refreshIntervalMs) {
            lastUpdateMs = time;
            return updateTime();
        }

        return false;
    }

    protected final void paint(final Graphics g) {
        g.setColor(0xFFFFFF);

        int paddingX = 11;
        BrowserTheme.anchor0Size8.drawString(g, date, paddingX,
                0, 20);

        // paddingX is reused to hold the condition's width, so the temperature sits 6 px left of
        // the right-aligned condition.
        paddingX = BrowserTheme.anchor0Size8.stringWidth(condition);
        BrowserTheme.anchor0Size8.drawString(g,
                condition, width - 11, 0,
                24);

        BrowserTheme.anchor0Size8.drawString(g,
                temperature, width - 11 - paddingX - 6,
                0, 24);

        BrowserTheme.anchor0Size8.drawString(g, time, width / 2, height, 33);
    }

    private boolean updateTime() {
        // Hour and minute are checked separately, so a change in either sets refresh and stores
        // the new value.
        boolean refresh = false;

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (lastHour != hour) {
            lastHour = hour;
            refresh = true;
        }

        int minute = calendar.get(Calendar.MINUTE);
        if (lastMinute != minute) {
            lastMinute = minute;
            refresh = true;
        }

        int ampm = calendar.get(Calendar.AM_PM);

        if (refresh) {
            // The hour is the 24-hour value padded to two digits, with an AM/PM suffix from the
            // same Calendar. For example, 9:05 in the morning gives "09:05 AM" and 14:30 gives
            // "14:30 PM". The text is rebuilt only when something changed.
            time = (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "")
                    + minute + " " + (ampm == Calendar.AM ? "AM" : "PM");
        }

        return refresh;
    }

    WeatherClockItem(final HomeScreen screen, final PanelTag panelTag) {
        this(screen);
    }
}
