package alarm.settings;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.alarm2.AlarmController;
import appwidget.WidgetItemSource;
import activity.ActivityClassSet;
import activity.ActivityClassSetProvider;
import activity.ControllerHost;
import activity.SettingsHolder;

/**
 * アラーム設定の各種画面のフラグメントの基本となるフラグメント
 */
public class BaseFragment extends fragment.BaseScreenFragment {

    /**
     * アラームクラスをすべて提供するオブジェクトを取得します。
     *
     * <p>
     * {@code getActivity()} で取得できるアクティビティが
     * {@link ControllerHost} を実装していないとき, {@link IllegalStateException}
     * がスローされます。
     * </p>
     */
    @NonNull
    protected final AlarmController.ClassProvider getAlarmClassProvider() {
        // The activity is read on every call, so the result follows the activity the fragment is
        // attached to now.
        FragmentActivity activity = getActivity();
        if (activity instanceof ControllerHost) {
            return ((ControllerHost) activity).getClassProvider();
        }
        // This is thrown when there is no activity, or when the activity does not implement
        // ControllerHost. The message names the provider type, not ControllerHost.
        throw new IllegalStateException("An activity implements AlarmClassProvider is not attached.");
    }

    /**
     * ウィジェットのクラスをすべて提供するオブジェクトを取得します。
     *
     * <p>
     * {@code getActivity()} で取得できるアクティビティが
     * {@link SettingsHolder} を実装していないとき, {@link IllegalStateException} がスローされます。
     * </p>
     */
    @NonNull
    protected final WidgetItemSource getAppWidgetClassesProvider() {
        FragmentActivity activity = getActivity();
        if (activity instanceof SettingsHolder) {
            // The activity must implement SettingsHolder. Any other activity ends in the
            // exception below.
            return ((SettingsHolder) activity).getWidgetClasses();
        }
        throw new IllegalStateException("An activity implements AppWidgetClassesProvider is not attached.");
    }
    /**
     * パーミッション設定のアクティビティの各種クラスを提供するオブジェクトを取得します。
     *
     * <p>
     * {@code getActivity()} で取得できるアクティビティが
     * {@link ActivityClassSetProvider} を実装していないとき, {@link IllegalStateException}
     * がスローされます。
     * </p>
     */
    @NonNull
    protected final ActivityClassSet getPermissionClassesProvider() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActivityClassSetProvider) {
            // The activity must implement ActivityClassSetProvider. This class set is what the
            // permission screens use.
            return ((ActivityClassSetProvider) activity).getClassSet();
        }
        throw new IllegalStateException("An activity implements PermissionClassesProvider is not attached.");
    }
}
