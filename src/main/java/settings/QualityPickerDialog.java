/*
 * Dialog offering a list of quality choices that plays the spoken current time with the picked
 * choice applied. The Builder fills the title, item labels and footer from resources and creates
 * the dialog; initPreferences maps the selected row to a value from a parallel integer array and
 * passes it, with the stored audio usage and notice sound, to the shared applySettings step.
 */
package settings;

import android.content.Context;
import android.content.res.Resources;

import app.dialog.BaseDialogFragment;
import app.dialog.DialogHost;
import app.dialog.MultiChoiceBaseFragment;
import app.prefs2.TimeSignalMode;
import app.prefs2.VoicePreferences;
import net.seldatro.android.voiceclock.R;
import app.res.StringIds;

import kotlin.jvm.internal.Intrinsics;

public final class QualityPickerDialog extends VoiceClockDialog {

    @Override
    protected void initPreferences() {
        final Context context = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
        // The entries and values arrays are parallel, so the selected row indexes both; a
        // selection outside the array falls back to the first value.
        int sizeFactor = this.resolveIntOption(R.array.general_quality_values);
        int usage = TimeSignalMode.getAudioUsage(context);
        int rid = VoicePreferences.getNoticeSoundId(context);
        applySettings(usage, rid, sizeFactor);
    }

    public static final class Builder extends MultiChoiceBaseFragment.Builder {

        public Builder(DialogHost parent, int requestCode) {
            super(parent, requestCode);
            Intrinsics.checkNotNullParameter(parent, "parent");
            final Resources res = parent.getContext().getResources();
            final String title = res.getString(StringIds.qualityTitle);
            Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
            this.setTitle(title)
                    .setItems(res.getStringArray(R.array.general_quality_entries))
                    .setFooter(res.getString(StringIds.optionFooter));
        }

        @Override
        protected BaseDialogFragment createDialog() {
            return new QualityPickerDialog();
        }
    }
}
