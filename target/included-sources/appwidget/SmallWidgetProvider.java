package appwidget;

/**
 * Uses layout id 1 for the updater; subclasses still supply the data source.
 */
public abstract class SmallWidgetProvider extends AppWidgetBase {
    @Override // appwidget.AppWidgetBase
    protected int getLayoutId() {
        return 1;
    }
}
