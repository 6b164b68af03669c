package unnamed;

/**
 * A label row of an InputDialog: its id and its TextLine.
 */
final class OptionEntry {
    private int id;
    private TextLine control;

    OptionEntry(InputDialog owner, int id, TextLine control, Object tag) {
        this.id = id;
        this.control = control;
    }

    static int getId(OptionEntry entry) {
        return entry.id;
    }

    static TextLine getControl(OptionEntry entry) {
        return entry.control;
    }
}
