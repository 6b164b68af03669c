package unnamed;

/**
 * A label row of an InputDialog: its id and its TextLine.
 */
final class LabelRow {
    private int id;
    private TextLine control;

    LabelRow(InputDialog owner, int id, TextLine control, Object tag) {
        this.id = id;
        this.control = control;
    }

    static int getId(LabelRow entry) {
        return entry.id;
    }

    static TextLine getControl(LabelRow entry) {
        return entry.control;
    }
}
