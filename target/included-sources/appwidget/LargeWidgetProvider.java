package appwidget;

/**
 * Uses layout id 2 for the updater; subclasses still supply the data source.
 */
public abstract class LargeWidgetProvider extends AppWidgetBase {
    @Override // appwidget.AppWidgetBase
    protected int getLayoutId() {
        return 2;
    }
}
