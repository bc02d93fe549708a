/*
 * Opens TimeSignalDuringCallEditorActivity for a preference view, using the view's own context.
 * Only TimeSignalDuringCallPreferenceView instances are accepted, and each editing session starts
 * from a new ScreenEditorState, the class getStateClass also reports. Whatever the editor returns
 * is discarded, so nothing from the returned Intent is stored here.
 */
package app.json;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dialog.bridge.DialogHost;
import app.preference.AbstractParentPreference;
import net.seldatro.android.preference.view.PreferenceView;
import net.seldatro.android.voiceclock.preference.activity.TimeSignalDuringCallEditorActivity;
import net.seldatro.android.voiceclock.preference.view.TimeSignalDuringCallPreferenceView;
import state.ScreenEditorState;

/*
 * 通話中の時報に関する設定
 */
public final class TimeSignalDuringCallPreferences extends AbstractParentPreference {
    public TimeSignalDuringCallPreferences(@NonNull DialogHost parent,
                                           SharedPreferences preferences) {

        super(parent, preferences);
    }

    @Override
    public boolean accepts(@NonNull PreferenceView view) {
        return view instanceof TimeSignalDuringCallPreferenceView;
    }

    @Override
    protected ScreenEditorState createState() {
        return new ScreenEditorState();
    }

    /**
     * Reports the same class that createState instantiates.
     */
    @NonNull
    @Override
    public Class<?> getStateClass() {
        return ScreenEditorState.class;
    }

    @Override
    protected Intent createEditorIntent(@NonNull PreferenceView view) {

        return new Intent(view.getContext(), TimeSignalDuringCallEditorActivity.class);
    }

    @Override
    protected void applyEditorResult(int requestCode, @Nullable Intent data) {
        // 何もしない
    }

}
