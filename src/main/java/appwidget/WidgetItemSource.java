package appwidget;

import java.util.List;

public interface WidgetItemSource {
    /**
     * Returns the widget classes of a widget type (1 small, 2 wide, any other both); the list is raw-typed.
     */
    List getItems(int widgetType);
}
