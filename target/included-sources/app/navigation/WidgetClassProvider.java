package app.navigation;

import android.appwidget.AppWidgetProvider;

import java.util.ArrayList;
import java.util.List;

import appwidget.WidgetItemSource;

import net.seldatro.android.voiceclock.r.WidgetSmall;
import net.seldatro.android.voiceclock.r.WidgetWide;

/**
 * ウィジェットのクラスを提供
 */
public final class WidgetClassProvider implements WidgetItemSource {
    @Override
    public List<Class<? extends AppWidgetProvider>> getItems(int i) {
        // Capacity 2 covers the largest case, where both widget classes are returned.
        ArrayList<Class<? extends AppWidgetProvider>> widgets = new ArrayList<>(2);

        // 1 gives only the small widget and 2 only the wide one. Any other value, including 0 or
        // negative numbers, returns both.
        switch (i) {
            case 1:
                widgets.add(WidgetSmall.class);
                break;
            case 2:
                widgets.add(WidgetWide.class);
                break;
            default:
                widgets.add(WidgetSmall.class);
                widgets.add(WidgetWide.class);
        }
        return widgets;
    }
}
