package unnamed;

/**
 * An input row of an InputDialog: its id (8193 for the main field, 3 for the one addInput adds) and
 * its TextBox.
 */
final class InputRow {
    private int id;
    private TextBox control;

    InputRow(InputDialog owner, int id, TextBox control, Object tag) {
        this.id = id;
        this.control = control;
    }

    static int getId(InputRow entry) {
        return entry.id;
    }

    static TextBox getControl(InputRow entry) {
        return entry.control;
    }
}
