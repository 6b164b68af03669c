package unnamed;

/**
 * A form action as a form hands it to its listener with event 16387: the action's url (its
 * first argument to addAction), method ("get", "post" or the pagination marker), the collected
 * FormField entries and the one whose button was pressed.
 */
public class ActionEvent {
    public String url;
    public String method;
    public ObjectList items;
    public Object submitter;
    public boolean useReferer;
}
