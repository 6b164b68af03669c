package unnamed;

/**
 * Sends a recommendation to the service, which passes it on to the recipient: one POST to
 * serverHost/xmedia/share.php with the recipient and the message as two UTF-8 lines.
 */
public final class ShareTask implements Runnable {
    private String recipient;
    private String message;

    public ShareTask(String recipient, String message) {
        this.recipient = recipient;
        this.message = message;
    }

    public void run() {
        UrlUtil connection = new UrlUtil();
        try {
            connection.open("http://" + Settings.serverHost + "/xmedia/share.php?u=" + Settings.userId, "POST", null,
                    (recipient + "\n" + message).getBytes("UTF-8"), "text/plain; charset=utf-8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        connection.close();
    }
}
