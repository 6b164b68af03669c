package unnamed;

/**
 * One named field of a form action: value is the control (InputField, RadioGroup, ToggleButton,
 * SelectItem, Button) or a String for a hidden field.
 */
public final class FormField {
    public String name;
    public Object value;

    public FormField(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
