/*
 * Lets the user pick an external audio file as an alarm's sound. createIntent opens the
 * file-browser activity named by the host activity's class provider, with audio MIME types set on
 * the intent. On an OK result the selected file is renamed into the app's files directory under a
 * per-alarm name, and its path and the FileName extra are saved to the preferences. If the move
 * fails, the optional listener is told instead. The activity is held weakly, and getActivity
 * throws once it is gone.
 */
package app.json;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;
import java.lang.ref.WeakReference;

import app.alarm.AppLogger;
import app.alarm2.AlarmController;
import app.dialog.bridge.DialogHost;
import app.preference.AbstractParentPreference;
import activity.ControllerHost;
import app.prefs2.AlarmPreferences;
import net.seldatro.android.voiceclock.R;
import app.res.StringIds;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import state.ScreenEditorState;

import net.seldatro.android.preference.view.PreferenceView;
import net.seldatro.android.voiceclock.preference.view.ExternalSoundPreferenceView;

public final class ExternalSoundFileEditor extends AbstractParentPreference {
    public static final ExternalSoundFileEditorCompanion companion = new ExternalSoundFileEditorCompanion(null);
    private final int alarmId;
    /**
     * Held weakly so the editor does not keep the activity alive; every use goes through
     * getActivity.
     */
    private final WeakReference activityRef;
    /**
     * Optional; while null, a failed move is only logged.
     */
    private OnFileMoveFailedListener listener;

    public interface OnFileMoveFailedListener {
        void onFileMoveFailed(ExternalSoundFileEditor editor);
    }

    public static final class ExternalSoundFileEditorCompanion {
        public ExternalSoundFileEditorCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private ExternalSoundFileEditorCompanion() {
        }
    }

    public ExternalSoundFileEditor(Activity activity, int alarmId, DialogHost host, SharedPreferences sharedPreferences) {
        super(host, sharedPreferences);
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(host, "parent");
        this.alarmId = alarmId;
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Bit 8 of mask replaces the preferences argument with null.
     */
    public ExternalSoundFileEditor(Activity activity, int alarmId, DialogHost dialogHost, SharedPreferences sharedPreferences, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(activity, alarmId, dialogHost, (mask & 8) != 0 ? null : sharedPreferences);
    }

    private final Activity getActivity() {
        Activity activity = (Activity) this.activityRef.get();
        if (activity != null) {
            return activity;
        }
        throw new IllegalStateException("activity is not set");
    }

    @Override
    public boolean accepts(PreferenceView view) {
        Intrinsics.checkNotNullParameter(view, "view");
        return view instanceof ExternalSoundPreferenceView;
    }

    @Override
    protected ScreenEditorState createState() {
        return new ScreenEditorState();
    }

    @Override
    public Class getStateClass() {
        return ScreenEditorState.class;
    }

    @Override
    protected Intent createIntent(PreferenceView view) {
        Intrinsics.checkNotNullParameter(view, "view");
        Context context = getActivity();
        // The activity must implement ControllerHost because the picker activity's class comes
        // from its class provider.
        if (!(context instanceof ControllerHost)) {
            throw new IllegalStateException("Activity must be AlarmClassProvider");
        }
        AlarmController.ClassProvider classProvider = ((ControllerHost) context).getClassProvider();
        Intent intent = new Intent(context.getApplicationContext(), classProvider.getFileBrowserActivity());
        intent.setType("audio/*");
        intent.putExtra("android.intent.extra.MIME_TYPES", context.getResources().getStringArray(R.array.mime_types_audio));
        intent.putExtra("Title", context.getString(StringIds.titleSelectSoundFile));
        return intent;
    }

    @Override
    protected void saveInput(int resultCode, Intent intent) {
        // Any result code other than RESULT_OK, such as a cancelled picker, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            onResultOk(resultCode, intent);
        }
    }

    @Override
    protected void onResultOk(int resultCode, Intent intent) {
        OnFileMoveFailedListener onFileMoveFailedListener;
        if (intent == null) {
            throw new IllegalArgumentException("data == null");
        }
        Activity activity = getActivity();
        String fileName = intent.getStringExtra("FileName");
        String selectedPath = intent.getStringExtra("SelectedPath");
        // A missing SelectedPath ends the call with nothing saved and no listener call.
        if (selectedPath != null) {
            // The target name is AlarmSoundExt followed by the alarm id, for example
            // AlarmSoundExt3 for alarm 3, so each alarm has one file that every new pick replaces.
            File file = new File(activity.getFilesDir(), StringsKt.replace("AlarmSoundExt#ID#", "#ID#", String.valueOf(this.alarmId), false));
            // Any existing target is deleted first; if that delete or the rename fails, no
            // preference is written and the listener, when set, is told.
            if ((!file.exists() || file.delete()) && new File(selectedPath).renameTo(file)) {
                saveSoundSettings(file.getAbsolutePath(), fileName);
                return;
            }
            AppLogger.logVerbose("ExtSoundFileEditor", "onFileBrowserResult: Failed to move tmp file");
            onFileMoveFailedListener = this.listener;
            if (onFileMoveFailedListener == null) {
                return;
            }
            onFileMoveFailedListener.onFileMoveFailed(this);
        }
    }

    private final void saveSoundSettings(String path, String name) {
        Activity activity = getActivity();
        // The editor needs preferences to save into and throws without them.
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences == null) {
            throw new IllegalArgumentException("Required value was null.".toString());
        }
        SharedPreferences.Editor editor = sharedPreferences.edit().putString(AlarmPreferences.buildKey(activity, StringIds.keyAlarmSoundPath, this.alarmId), path);
        String nameKey = AlarmPreferences.buildKey(activity, StringIds.keyAlarmSoundName, this.alarmId);
        // A null name removes the stored name, so a name from an earlier pick does not stay paired
        // with the new path.
        if (name != null) {
            editor.putString(nameKey, name);
        } else {
            editor.remove(nameKey);
        }
        // Path and name go out together in one apply.
        editor.apply();
    }

    /**
     * Passing null stops failure notifications.
     */
    public final void setListener(OnFileMoveFailedListener listener) {
        this.listener = listener;
    }
}
