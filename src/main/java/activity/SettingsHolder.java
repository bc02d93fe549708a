package activity;

import appwidget.WidgetItemSource;

/**
 * Supplies the widget classes that the widget update redraws.
 */
public interface SettingsHolder {
   WidgetItemSource getWidgetClasses();
}
