package unnamed;

import java.io.InputStream;

/**
 * Registers the device with the service: one GET of the URL the splash screen builds, on its own
 * thread. The answer's body is the user id in decimal.
 */
public final class RegistrationTask implements Runnable {
    private static int userId;
    private String url;
    private DialogListener listener;

    public RegistrationTask(String url, DialogListener listener) {
        this.url = url;
        this.listener = listener;
        userId = Settings.userId;
    }

    public static int getUserId() {
        return userId;
    }

    /** Replaces the listener; with null, as on a timeout, no answer is reported any more. */
    public void cancel(DialogListener listener) {
        this.listener = listener;
    }

    public void run() {
        UrlUtil connection = new UrlUtil();
        int id = -1;
        try {
            InputStream in = connection.open(url, "GET", null, null, null, null);
            for (int c = in == null ? -1 : in.read(); c >= '0' && c <= '9'; c = in.read()) {
                id = Math.max(id, 0) * 10 + c - '0';
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        connection.close();
        DialogListener l = listener;
        if (l == null) {
            return;
        }
        if (id < 0) {
            l.onRegistrationFailed(this, "Ошибка сети");
            return;
        }
        userId = id;
        l.onRegistrationSucceeded(this);
    }
}
