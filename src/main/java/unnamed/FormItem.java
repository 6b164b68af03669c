package unnamed;

/**
 * A form control: Form finds focusable controls by this type and shows focus with setHovered.
 */
public interface FormItem {
    String getKey();

    void setHovered(boolean hovered);

    void setSize(int width, int height);
}
