package appwidget;

/**
 * Uses widget type 2 (the wide widget) for the updater; subclasses still supply the data source.
 */
public abstract class LargeWidgetProvider extends AppWidgetBase {
    @Override // appwidget.AppWidgetBase
    protected int getWidgetType() {
        return 2;
    }
}
