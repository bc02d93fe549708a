package activity;

import appwidget.WidgetItemSource;

/**
 * Supplies the settings that are passed to the widget update.
 */
public interface SettingsHolder {
   WidgetItemSource getSettings();
}
