package net.seldatro.android.voiceclock.r;

import app.alarm2.AlarmController;
import app.navigation.PermissionScreenProvider;
import app.navigation.ScreenClassProvider;
import app.navigation.WidgetClassProvider;

import appwidget.WidgetItemSource;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import activity.ActivityClassSet;
import activity.ToneSelectionFragment;

/**
 * メイン画面です。
 */
@SuppressWarnings("deprecation")
public final class MainScreen extends ToneSelectionFragment {
    @Override
    public AlarmController.ClassProvider getAlarmClassProvider() {
        // Each call returns a new provider. The same holds for getWidgetItemSource.
        return new ScreenClassProvider();
    }

    @Override
    public WidgetItemSource getWidgetItemSource() {
        return new WidgetClassProvider();
    }

    @Override
    public Class getExportActivityClass() {
        // The export and import classes link to this package's concrete screens, so navigation
        // leads to the final subclasses.
        return ExportScreen.class;
    }

    /**
     * Activityクラスの提供オブジェクトを取得します。
     * @return ActivityClassSet
     */
    @Override
    public ActivityClassSet getActivityClassSet() {
        // The permission screen provider is what supplies the ActivityClassSet here.
        ActivityClassSet result = new PermissionScreenProvider();
        return result;
    }

    @Override
    public Class getImportActivityClass() {
        return ImportScreen.class;
    }

    @Override
    public Class getOssLicensesActivityClass() {
        // The license screen comes from the Google Play services OSS licenses library.
        return OssLicensesMenuActivity.class;
    }
}
