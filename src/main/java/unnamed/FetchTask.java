package unnamed;

import com.pellanex.xbrowser.Utils;

import java.io.ByteArrayOutputStream;

/**
 * Fetches the forecast for one city code from the service, on its own thread, into the record
 * X_WEATHER_DATA. The service answers with the record itself: int month << 16 | day, UTF city,
 * int n, then n times int high, int low, int icon index, UTF text. The widget then gets onReload(),
 * or onStop() when the fetch failed.
 */
public final class FetchTask implements Runnable {
    private String cityCode;
    private WeatherWidget listener;

    public FetchTask(String cityCode, WeatherWidget listener) {
        this.cityCode = cityCode;
        this.listener = listener;
    }

    public final void setListener(WeatherWidget listener) {
        this.listener = listener;
    }

    public final void run() {
        if (Utils.checkMemory()) {
            return;
        }
        // Counts requests, clamped to the range 0 to 100000, like the other widget fetches.
        Settings.requestCount = Math.max(0, Math.min(Settings.requestCount + 1, 100000));
        byte[] data = download("http://" + Settings.serverHost + "/widgets/weather?code=" + cityCode);
        if (data != null) {
            Utils.writeRecord("X_WEATHER_DATA", data, true);
        }
        WeatherWidget widget = listener;
        if (widget != null) {
            if (data != null) {
                widget.onReload();
            } else {
                widget.onStop();
            }
        }
    }

    /**
     * GETs url and returns the whole answer, or null when the request failed.
     */
    static byte[] download(String url) {
        UrlUtil connection = new UrlUtil();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean ok = connection.open(url, "GET", null, null, null, out) != null;
        connection.close();
        return ok ? out.toByteArray() : null;
    }
}
