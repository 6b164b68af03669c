/*
 * Home-screen weather widget that loads the saved city and renders the cached forecast from the
 * X_WEATHER_DATA record into a summary panel and a day list. The field state names the focused
 * zone, which actions 1 and 6 change. Action 8 either starts a FetchTask thread for the selected
 * city through onEnter, or opens a CityPicker filled from the bundled city file; a selection event
 * from the picker triggers a new fetch. animFrame runs the busy icon from onEnter until onStop,
 * onReload or the cancel key clears it. onReload re-reads the stored data and onExit saves the
 * selected city.
 */
package unnamed;

import com.pellanex.xbrowser.BrowserTheme;
import com.pellanex.xbrowser.BrowserHomeScreen;
import com.pellanex.xbrowser.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;

public final class WeatherWidget extends HomeWidget
        implements ActionListener
{

    /**
     * Two white images of the banner size that differ only in the last creation argument, 32
     * versus 16; other classes obtain them through the static getters.
     */
    private Image brightBanner;
    private Image faintBanner;
    private ItemList dayList;
    private CityPicker cityPicker;
    private SummaryPanel summaryPanel;
    /**
     * Parallel lists: names[i] and codes[i] describe one city, and selectedCity indexes both.
     */
    private ObjectList cityNames;
    private ObjectList cityCodes;
    private int selectedCity;
    private FetchTask fetchTask;
    /**
     * Focused zone: in 0 the address field shows and action 8 starts a fetch, in 1 action 8 opens
     * the city picker, and in 2 actions 1 and 6 move through the day list.
     */
    private int state;
    /**
     * -1 when idle, otherwise the busy icon frame 0..11, advanced by animate.
     */
    private int animFrame;

    public WeatherWidget(int unused)
    {
        super(296);
        setSize(BrowserHomeScreen.frameImages[0].getWidth(), 296);
        icon = Image.load("/widget/icon/icon_weather.png");
        brightBanner = ImageUtil.createBufferedImage(width - 20, BrowserTheme.anchor0Size8.getHeight() + 12, 0xffffff, 32);
        faintBanner = ImageUtil.createBufferedImage(width - 20, BrowserTheme.anchor0Size8.getHeight() + 12, 0xffffff, 16);
        summaryPanel = new SummaryPanel(this, width - 20, null);
        summaryPanel.x = (getWidth() - summaryPanel.getWidth()) / 2;
        summaryPanel.y = 42;
        // The list fills the height below the summary panel less a 4 px gap and a 14 px bottom
        // margin; a 100 px panel at y 42 gives a list at y 146, 136 px tall.
        dayList = new ItemList(0, summaryPanel.y + summaryPanel.getHeight() + 4, width,
                (296 - summaryPanel.y - summaryPanel.getHeight()) - 4 - 14, false, false, 1);
        dayList.setMargins(2, 4, 0, 4, 0);
        add(dayList);
        add(summaryPanel);
        // The address field is shared static state of BrowserHomeScreen; it is hidden here and
        // shown only while state is 0, and refreshWeather writes the update text into it.
        BrowserHomeScreen.addressField.setVisible(false);
        add(BrowserHomeScreen.addressField);
        state = 1;
        animFrame = -1;
        cityNames = new ObjectList();
        cityCodes = new ObjectList();
        // The saved city must be loaded before any fetch, since onEnter reads cityCodes at
        // selectedCity; both lists are created just above for this call.
        persistState(true);
        refreshWeather();
    }

    public final void onEnter()
    {
        // Starts the busy icon; if Utils.checkMemory() returns true the icon is stopped again and
        // no thread is started.
        animFrame = 0;
        fetchTask = new FetchTask((String) cityCodes.get(selectedCity), this);
        if(Utils.checkMemory())
        {
            animFrame = -1;
            return;
        } else
        {
            new Thread(fetchTask).start();
            return;
        }
    }

    public final void onExit()
    {
        // Saves the selected city, then detaches the screen's key handler and the task's listener.
        persistState(false);
        if(screen != null)
            screen.setKeyHandler(null);
        if(fetchTask != null)
            fetchTask.setListener(null);
    }

    public final void onStop()
    {
        // Stops the icon and drops the task; the repaint shows the text label again.
        animFrame = -1;
        fetchTask = null;
        repaint();
    }

    public final void onReload()
    {
        // When Utils.checkMemory() returns true only the icon stops; otherwise the stored forecast
        // is re-read and the task dropped.
        animFrame = -1;
        if(Utils.checkMemory())
            return;
        refreshWeather();
        fetchTask = null;
    }

    public final boolean onKeyPressed(int keyCode)
    {
        boolean handled = false;
        int action;
        if((action = KeyCodes.getGameAction(keyCode)) == 1 || action == 6)
        {
            // Zone moves: from 0, action 6 goes to 1 and action 1 stays; from 1, action 1 goes to
            // 0 and action 6 goes to 2.
            if(state == 0)
            {
                if(action == 6)
                    state = 1;
            } else
            if(state == 1)
                state = action == 1 ? 0 : 2;
            else
            if(state == 2)
            {
                // In zone 2, action 6 always moves the list selection; action 1 moves it up unless
                // the first item is selected or the list is empty, in which case focus returns to
                // zone 1.
                if((dayList.getSelectedIndex() != 0 && dayList.getItemCount() != 0) || action != 1)
                    dayList.moveSelection(action == 6);
                else
                    state = 1;
            }
            BrowserHomeScreen.addressField.setVisible(state == 0);
            handled = true;
        } else
        if(action == 8)
        {
            if(state == 0)
            {
                // Any exception from starting the fetch is dropped, and the key still counts as
                // handled.
                try
                {
                    onEnter();
                } catch(Exception exception) { }
                handled = true;
            } else
            if(state == 1)
            {
                try
                {
                    // The picker opens only when it is not already showing; an existing picker is
                    // reused with the current city selected.
                    if(cityPicker == null || !cityPicker.isShown())
                    {
                        WeatherWidget widget = this;
                        try
                        {
                            if(widget.cityPicker != null)
                            {
                                widget.cityPicker.setSelected(widget.selectedCity);
                                widget.cityPicker.show(widget.screen, false, false);
                            } else
                            {
                                InputStream resourceAsStream;
                                // The first opening reads the bundled city list; if the resource
                                // is missing, no picker appears and the key is still consumed.
                                if((resourceAsStream = widget.getClass().getResourceAsStream("/widget/weather/city.dat")) != null)
                                {
                                    // The saved city is looked up again in the file's list.
                                    String savedCode = (String) widget.cityCodes.get(widget.selectedCity);
                                    // Both lists are rebuilt from the file, replacing the entry
                                    // loaded from the record.
                                    widget.cityNames.clear();
                                    widget.cityCodes.clear();
                                    // The picker is five digit-widths plus 34 px wide.
                                    int padWidth = BrowserTheme.anchor0Size8.stringWidth("12345");
                                    // Any failure while reading or parsing ends the loop and keeps
                                    // the cities read so far.
                                    try
                                    {
                                        byte[] bytes = new byte[resourceAsStream.available()];
                                        // The first 3 bytes of the file are skipped before the
                                        // rest is read and decoded as UTF-8.
                                        resourceAsStream.skip(3L);
                                        resourceAsStream.read(bytes);
                                        resourceAsStream.close();
                                        String text;
                                        int lineEnd = (text = new String(bytes, "utf-8")).indexOf(10);
                                        // Each line is name, tab, code and one more character
                                        // before the newline, which is dropped; e.g. A\t01\r\n
                                        // gives name A and code 01. Reading stops at the end of
                                        // the text or at a newline within the first three
                                        // characters.
                                        while(lineEnd != -1 && lineEnd > 2)
                                        {
                                            String line;
                                            int tabPos = (line = text.substring(0, lineEnd - 1)).indexOf(9);
                                            String cityName = line.substring(0, tabPos);
                                            String cityCode = line.substring(tabPos + 1);
                                            widget.cityNames.add(cityName);
                                            widget.cityCodes.add(cityCode);
                                            lineEnd = (text = text.substring(lineEnd + 1)).indexOf(10);
                                        }
                                    } catch(Exception exception1) { }
                                    // Points selectedCity at the file entry with the saved code;
                                    // the last match wins, and with no match the index is left as
                                    // it was.
                                    for(int idx = 0; idx < widget.cityCodes.size(); idx++)
                                        if(savedCode.equals(widget.cityCodes.get(idx)))
                                            widget.selectedCity = idx;
                                    // Without any city no picker is created.
                                    if(widget.cityNames.size() > 0)
                                    {
                                        // Two thirds of the widget height, e.g. 296 gives 197; the
                                        // picker sits 20 px from the right edge at y 52.
                                        widget.cityPicker = new CityPicker(padWidth + 34, (widget.height << 1) / 3, BrowserTheme.anchor0Size8);
                                        widget.cityPicker.x = widget.width - 20 - widget.cityPicker.getWidth();
                                        widget.cityPicker.y = 52;
                                        // Selection events from the picker reach onEvent.
                                        widget.cityPicker.setListener(widget);
                                        int count = widget.cityNames.size();
                                        for(int idx = 0; idx < count; idx++)
                                        {
                                            String s = (String) widget.cityNames.get(idx);
                                            widget.cityPicker.addCity(s);
                                        }
                                        widget.cityPicker.setSelected(widget.selectedCity);
                                        widget.cityPicker.show(widget.screen, false, false);
                                    }
                                }
                            }
                        } catch(Exception exception2) { }
                    }
                    handled = true;
                } catch(Exception exception3) { }
            }
        } else
        if(keyCode == KeyCodes.cancelKey && animFrame >= 0)
        {
            // The cancel key only stops the busy icon, and only while it runs.
            animFrame = -1;
            handled = true;
        }
        return handled;
    }

    public final boolean onKeyRepeat(int keyCode)
    {
        boolean handled = false;
        int action;
        // Only actions 1 and 6 are handled on press, and they go through onKeyPressed.
        if((action = KeyCodes.getGameAction(keyCode)) == 1 || action == 6)
        {
            handled = onKeyPressed(keyCode);
        }
        return handled;
    }

    public final void onEvent(Widget source, int event, Object data, int extra)
    {
        // Event 259 from the picker adopts its selection and starts a fetch for the new city.
        if(source == cityPicker && event == 259)
        {
            selectedCity = cityPicker.getSelectedIndex();
            onEnter();
        }
    }

    protected final boolean animate()
    {
        boolean changed = false;
        if(animFrame >= 0)
        {
            // Frames cycle through 0..11, and a change is reported only while the icon runs.
            animFrame = (animFrame + 1) % 12;
            changed = true;
        }
        return changed;
    }

    protected final void paint(Graphics g)
    {
        Utils.drawBorder(g, 0, 0, height, BrowserHomeScreen.frameImages, false);
        g.setColor(0xffffff);
        icon.draw(g, 16, 21, 6);
        BrowserTheme.anchor0Size8.drawString(g, "\u041f\u0440\u043e\u0433\u043d\u043e\u0445 \u043f\u043e\u0433\u043e\u0434\u044b", 40, 21, 6);
        int labelWidth = BrowserTheme.anchor0Size8.stringWidth("Обновление");
        if(animFrame >= 0)
        {
            // The busy strip holds square frames as wide as it is tall; frame n starts at x = n ×
            // height, e.g. frame 3 of a 16 px strip starts at 48.
            Image busy;
            (busy = BrowserTheme.busyIcon).drawRegion(g, animFrame * busy.getHeight(), 0, busy.getHeight(), busy.getHeight(), 0, width - 16 - labelWidth / 2, 21, 3);
        } else
        {
            // When idle the text label shows instead, drawn in the background colour in zone 0 and
            // in the dim colour otherwise.
            g.setColor(state != 0 ? BrowserHomeScreen.dimColor : BrowserHomeScreen.backgroundColor);
            BrowserTheme.anchor0Size8.drawString(g, "Обновление", width - 16, 21, 10);
        }
        paintChildren(g);
    }

    private void persistState(boolean load)
    {
        // Loading puts one city at index 0: a default name with code 010 when no record exists,
        // otherwise a name and a code stored as two UTF strings. Saving writes the selected pair
        // in that order; failures are printed.
        try
        {
            if(load)
            {
                byte[] bytes;
                if((bytes = Utils.readRecord("X_WEATHER_CFG", false)) == null)
                {
                    cityNames.add("\u041f\u0435\u043a\u0438\u043d");
                    cityCodes.add("010");
                } else
                {
                    DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes));
                    cityNames.insert(stream.readUTF(), 0);
                    cityCodes.insert(stream.readUTF(), 0);
                }
                selectedCity = 0;
            } else
            {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                DataOutputStream stream1;
                (stream1 = new DataOutputStream(stream)).writeUTF((String) cityNames.get(selectedCity));
                stream1.writeUTF((String) cityCodes.get(selectedCity));
                Utils.writeRecord("X_WEATHER_CFG", stream.toByteArray(), true);
            }
        } catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private void refreshWeather()
    {
        int blocked = 0;
        // When memory is low, it collects garbage once and rechecks; if still low, it shows a
        // 4-second notice and returns.
        if(!Utils.hasFreeMemory())
        {
            Runtime.getRuntime().gc();
            if(!Utils.hasFreeMemory())
            {
                blocked = 1;
                Notifier.show("Память переполнена, закройте некоторые окна", 4000);
            }
        }
        if(blocked != 0)
            return;
        // The day list is emptied and a placeholder update text set before reading, so both remain
        // when no record exists.
        if(dayList != null)
            dayList.removeAll();
        BrowserHomeScreen.addressField.setText("Последнее обновление: не обновлено");
        if(Utils.checkMemory())
            return;
        byte[] bytes;
        // Record layout: an int packed date, a UTF string that is skipped, an int count, then for
        // each day two ints ordered into hi and lo, an icon int and a UTF label.
        if((bytes = Utils.readRecord("X_WEATHER_DATA", false)) != null)
            try
            {
                if(Utils.checkMemory())
                    return;
                DataInputStream stream;
                // The first int packs the month in the high 16 bits and the day in the low 16,
                // each one-based. For example, 0x0003000F sets the calendar month field to 2 and
                // the day field to 15; only the month, which counts from 0, is shown plus one.
                int packedDate = (stream = new DataInputStream(new ByteArrayInputStream(bytes))).readInt();
                Calendar calendar;
                (calendar = Calendar.getInstance()).set(Calendar.MONTH, (packedDate >>> 16) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, packedDate & 0xffff);
                int dayOfWeek10;
                // If the calendar cannot give a weekday, 6 is used.
                try
                {
                    dayOfWeek10 = calendar.get(Calendar.DAY_OF_WEEK);
                } catch(Exception e)
                {
                    dayOfWeek10 = 6;
                }
                // The text joins month + 1, the day, and one character picked from a fixed string
                // by weekday % 7; e.g. DAY_OF_WEEK 7 picks index 0.
                String dateText = (new StringBuffer()).append("").append(calendar.get(Calendar.MONTH) + 1).append("\u041D\u0430").append(calendar.get(Calendar.DAY_OF_MONTH)).append("\u0414\u0435\u043D\u044C (\u043D\u0435\u0434\u0435\u043B\u0438")
                        .append("\u042f\u043f\u043e\u043d\u0438\u044f 123456".charAt(dayOfWeek10 % 7)).append("\uff09").toString();
                stream.readUTF();
                int entryCount = stream.readInt();
                for(int index = 0; index < entryCount; index++)
                {
                    int hi = stream.readInt();
                    int lo = stream.readInt();
                    // The pair is ordered so hi is the larger, e.g. 3 and 10 become hi 10 and lo
                    // 3.
                    if(hi < lo)
                    {
                        int swap = hi;
                        hi = lo;
                        lo = swap;
                    }
                    int iconIndex = stream.readInt();
                    if(Utils.checkMemory())
                        return;
                    // Icon files are numbered from the stored index + 1, e.g. a stored 4 loads
                    // /widget/weather/weather-005.png.
                    iconIndex++;
                    Image weatherIcon = Image.load((new StringBuffer()).append("/widget/weather/weather-00").append(iconIndex).append(".png").toString());
                    String label = stream.readUTF();
                    // The first entry fills the summary panel; later entries become list items.
                    if(index == 0)
                    {
                        SummaryPanel.populate(summaryPanel, weatherIcon, label, hi, lo, dateText);
                    } else
                    {
                        // The icon is scaled to 30 px high keeping its aspect, the width rounding
                        // down; e.g. 48×40 becomes 36×30.
                        DayItem item = new DayItem(this, width - 20, weatherIcon.resize(((weatherIcon.getWidth() * 30) / weatherIcon.getHeight()), 30).setQuality(2).build(), label, hi, lo, null);
                        // Each later day takes the character at (weekday + index) % 7, stepping
                        // one place per entry.
                        DayItem.setLabel(item, (new StringBuffer()).append("\u041D\u0435\u0434\u0435\u043B\u044F").append("\u042F\u043F\u043E\u043D\u0438\u044F 123456".charAt((dayOfWeek10 + index) % 7)).toString());
                        dayList.add(item);
                    }
                    if(dayList.getItemCount() > 0)
                        dayList.setSelectedIndex(0);
                    // The address text, built from the calendar's year, month + 1 and day, is
                    // rewritten for each entry, so the last write stands.
                    String updatedText = (new StringBuffer()).append("\u041F\u043E\u0441\u043B\u0435\u0434\u043D\u0435\u0435 \u043E\u0431\u043D\u043E\u0432\u043B\u0435\u043D\u0438:").append(calendar.get(Calendar.YEAR)).append("\u0413\u043E\u0434").append(calendar.get(Calendar.MONTH) + 1).append("\u041D\u0430").append(calendar.get(Calendar.DAY_OF_MONTH)).append("\u042F\u043F\u043E\u043D\u0438\u044F").toString();
                    BrowserHomeScreen.addressField.setText(updatedText);
                }

            } catch(Exception exception)
            {
                exception.printStackTrace();
            }
        // Right-aligns the address field 12 px from the right edge at y 32, whether or not a
        // record was read.
        BrowserHomeScreen.addressField.x = width - 12 - BrowserHomeScreen.addressField.getWidth();
        BrowserHomeScreen.addressField.y = 32;
        repaint();
    }

    /**
     * Static accessors giving other classes of the package read access to this widget's private
     * state.
     */
    static int getState(WeatherWidget widget)
    {
        return widget.state;
    }

    static int getSelectedCity(WeatherWidget widget)
    {
        return widget.selectedCity;
    }

    static ObjectList getCityNames(WeatherWidget widget)
    {
        return widget.cityNames;
    }

    static Image getBrightBanner(WeatherWidget widget)
    {
        return widget.brightBanner;
    }

    static Image getFaintBanner(WeatherWidget widget)
    {
        return widget.faintBanner;
    }
}
