package appwidget;

import java.util.List;

public interface WidgetItemSource {
    /**
     * Returns the items for the given int argument; the list is raw-typed.
     */
    List getItems(int i);
}
