/*
 * Main activity that supplies VoiceClockMainActivity with the classes it navigates to. It returns
 * the export and import screens from this package and the open-source license list from the Play
 * services licenses library. It also supplies alarm and widget class providers and a
 * PermissionScreenProvider as the activity class set.
 */
package net.seldatro.android.voiceclock.r;

import app.alarm2.AlarmController;
import app.navigation.PermissionScreenProvider;
import app.navigation.ScreenClassProvider;
import app.navigation.WidgetClassProvider;

import appwidget.WidgetItemSource;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import activity.ActivityClassSet;
import activity.VoiceClockMainActivity;

/**
 * メイン画面です。
 */
@SuppressWarnings("deprecation")
public final class MainScreen extends VoiceClockMainActivity {
    @Override
    public AlarmController.ClassProvider getClassProvider() {
        // Each call returns a new provider. The same holds for getWidgetClasses.
        return new ScreenClassProvider();
    }

    @Override
    public WidgetItemSource getWidgetClasses() {
        return new WidgetClassProvider();
    }

    @Override
    public Class getExportScreenClass() {
        return ExportScreen.class;
    }

    /**
     * Activityクラスの提供オブジェクトを取得します。
     * @return ActivityClassSet
     */
    @Override
    public ActivityClassSet getClassSet() {
        // PermissionScreenProvider serves as the ActivityClassSet, and a new instance is built on
        // every call.
        ActivityClassSet result = new PermissionScreenProvider();
        return result;
    }

    @Override
    public Class getImportScreenClass() {
        return ImportScreen.class;
    }

    @Override
    public Class getLicenseScreenClass() {
        return OssLicensesMenuActivity.class;
    }
}
