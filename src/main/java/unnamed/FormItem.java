package unnamed;

/**
 * A form control: Form finds focusable controls by this type and shows focus with setHovered.
 */
public interface FormItem {
    void setHovered(boolean hovered);
}
