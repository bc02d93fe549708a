/*
 * Dialog offering a list of sample rate choices that plays the spoken current time with the picked
 * choice applied. The Builder sets the title, labels and footer; initPreferences turns the
 * selected row into a rate string, looks up the notice sound resource for that rate and hands it
 * to applySettings with the stored audio usage and time format.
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

public final class SampleRateDialog extends VoiceClockDialog {

    @Override
    protected void initPreferences() {
        final Context context = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
        // The result is null only when the values array is empty; "2" is then used as the rate.
        String rate = this.resolveStringOption(R.array.general_sample_rate_values);
        if (rate == null) {
            rate = "2";
        }
        final int usage = TimeSignalMode.getAudioUsage(context);
        int rid = VoicePreferences.getNoticeSoundResourceId(rate);
        // Unlike the quality dialog, the last argument here is the stored time format, not a value
        // picked in this dialog.
        int format = VoicePreferences.getTimeFormat(context);
        applySettings(usage, rid, format);
    }

    public static final class Builder extends MultiChoiceBaseFragment.Builder {

        public Builder(DialogHost parent, int requestCode) {
            super(parent, requestCode);
            Intrinsics.checkNotNullParameter(parent, "parent");
            final Resources res = parent.getContext().getResources();
            final String title = res.getString(StringIds.sampleRateTitle);
            Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
            this.setTitle(title)
                    .setItems(res.getStringArray(R.array.general_sample_rate_entries))
                    .setFooter(res.getString(StringIds.optionFooter));
        }

        @Override
        protected BaseDialogFragment createDialog() {
            return new SampleRateDialog();
        }
    }
}
