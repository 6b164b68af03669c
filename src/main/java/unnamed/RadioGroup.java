package unnamed;

/**
 * The CheckItems of one radio field, in the order they were made.
 */
public final class RadioGroup {
    private String name;
    private ObjectList items = new ObjectList();

    public RadioGroup(String name) {
        this.name = name;
    }

    /**
     * The checked item. While none is checked the first item stands for the group, as a form
     * sends its first choice.
     */
    public final CheckItem getSelected() {
        for (int i = 0; i < items.size(); ++i) {
            if (CheckItem.isSelected((CheckItem) items.get(i))) {
                return (CheckItem) items.get(i);
            }
        }
        return (CheckItem) items.get(0);
    }

    static String getName(RadioGroup group) {
        return group.name;
    }

    static ObjectList getItems(RadioGroup group) {
        return group.items;
    }
}
