package appwidget;

/**
 * Uses widget type 1 (the small widget) for the updater; subclasses still supply the data source.
 */
public abstract class SmallWidgetProvider extends AppWidgetBase {
    @Override // appwidget.AppWidgetBase
    protected int getWidgetType() {
        return 1;
    }
}
