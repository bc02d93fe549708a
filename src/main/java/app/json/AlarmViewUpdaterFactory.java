/*
 * Creates, for its fragment, a TimeSignalPrefViewUpdater from the fragment's context and an
 * AlarmController.ClassProvider. The provider is held only through a WeakReference, so whoever
 * passes it in must keep it strongly reachable. Once it is collected, getAlarmClassProvider, and
 * with it createUpdater, throws IllegalStateException instead of building an updater.
 */
package app.json;

import android.content.Context;

import androidx.annotation.NonNull;

import app.alarm2.AlarmController;
import app.dialog.bridge.PreferenceEditorProvider;
import app.dialog.bridge.PreferenceViewUpdater;

import java.lang.ref.WeakReference;

public final class AlarmViewUpdaterFactory extends PreferenceEditorProvider {

    private final WeakReference<AlarmController.ClassProvider> providerRef ;
    public AlarmViewUpdaterFactory(@NonNull AlarmController.ClassProvider classProvider) {
        providerRef = new WeakReference<>(classProvider);
    }
    public AlarmController.ClassProvider getAlarmClassProvider() {
        AlarmController.ClassProvider result = providerRef.get();
        if (result == null) {
            throw new IllegalStateException("AlarmClassProvider is not initialized");
        }
        return result;
    }
    @Override
    public PreferenceViewUpdater createUpdater() {

        final Context context = getFragment().requireContext();

        final AlarmController.ClassProvider alarmClassProvider = getAlarmClassProvider();

        return new TimeSignalPrefViewUpdater(context, alarmClassProvider);
    }
}
