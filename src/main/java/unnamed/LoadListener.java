package unnamed;

/**
 * A task a page leaves for later (BrowserSession.setListener): run when the page has loaded, or
 * after the page's timer.
 */
public interface LoadListener {
    void onLoaded(Object source, int code);
}
