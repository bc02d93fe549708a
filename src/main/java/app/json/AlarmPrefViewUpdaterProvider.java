/*
 * Supplies an AlarmPrefViewUpdater for one alarm id and class provider. The context comes from the
 * host fragment at the moment createUpdater is called, and requireContext throws if the fragment
 * is not attached then.
 */
package app.json;

import android.content.Context;

import app.alarm2.AlarmController;
import app.dialog.bridge.PreferenceEditorProvider;
import app.dialog.bridge.PreferenceViewUpdater;
import kotlin.jvm.internal.Intrinsics;

public final class AlarmPrefViewUpdaterProvider extends PreferenceEditorProvider {
    private int alarmId;
    private final AlarmController.ClassProvider provider;

    public AlarmPrefViewUpdaterProvider(int alarmId, AlarmController.ClassProvider provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
        this.alarmId = alarmId;
        this.provider = provider;
    }

    @Override
    public PreferenceViewUpdater createUpdater() {
        Context context = getFragment().requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
        return new AlarmPrefViewUpdater(context, this.alarmId, this.provider);
    }
}
