/*
 * Numeric voice-delay setting that redraws itself whenever one of three preference keys changes.
 * The keys are resolved from string resources in the constructor. onPreferenceChange tests whether
 * the changed key is one of them and, if so, calls updateViews. updateViews picks the stored value
 * and the summary text by player version, then writes the title, value and summary into the
 * superclass views.
 */
package net.seldatro.android.voiceclock.preference.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;

import app.alarm.AppLogger;
import app.prefs2.VoicePreferences;
import app.res.StringIds;

import java.util.Objects;

import kotlin.collections.ArraysKt;

import net.seldatro.android.preference.view.NumberAndUnitPreferenceView;

/**
 * 音声の遅延を設定する、数値入力Preferenceです。
 */
public final class VoiceDelayPreferenceView extends NumberAndUnitPreferenceView {
    /**
     * This holds the preference keys whose change triggers a refresh. The order is fixed by
     * loadKeys.
     */
    private final String[] keys;

    public VoiceDelayPreferenceView(final Context context,
                                    final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceDelayPreferenceView(final Context context,
                                    final AttributeSet attrs,
                                    final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // keys is set after the superclass constructor has returned.
        this.keys = loadKeys(context);
    }

    /**
     * Returns a new array of exactly three keys, resolved against the given context.
     */
    private String[] loadKeys(final Context context) {
        final String[] keys = new String[3];
        keys[0] = context.getString(StringIds.voiceDelayModeKey);
        keys[1] = context.getString(StringIds.voiceDelayValueKey);
        keys[2] = context.getString(StringIds.voiceDelayAltValueKey);

        return keys;
    }

    @Override
    public boolean onPreferenceChange(final SharedPreferences sharedPreferences, final String key) {

        boolean result = false;
        // The superclass is not consulted here. Any key outside the three is ignored, and the
        // method returns false.
        if (ArraysKt.contains(keys, key)) {
            updateViews(sharedPreferences);
            result = true;
        }

        return result;
    }

    /**
     * 値に応じて、表示等のViewを更新します。
     *
     * @param sharedPreferences 共有プリファレンス
     */
    @Override
    public void updateViews(final SharedPreferences sharedPreferences) {
        AppLogger.logVerbose("VoiceDelayPrefView", "updateViews: start");

        int summary;
        // Preferences are read through the application context, which must be non-null.
        final Context appContext = getContext().getApplicationContext();
        Objects.requireNonNull(appContext);
        // Player version 1 shows the voice offset with the alternate summary. Every other version
        // shows the voice delay with the standard summary.
        if (VoicePreferences.getPlayerVersion(appContext) == 1) {
            setCurrentValue(VoicePreferences.getVoiceOffsetMs(appContext));
            summary = StringIds.voiceDelaySummaryAlt;
        } else {
            setCurrentValue(VoicePreferences.getVoiceDelayMs(appContext));
            summary = StringIds.voiceDelaySummary;
        }

        getTitleView().setText(StringIds.voiceDelayTitle);
        // Displays whatever setCurrentValue just stored, as a plain decimal string.
        getValueView().setText(String.valueOf(getCurrentValue()));
        getSummaryView().setText(summary);
        // Forced visible on every refresh, whatever state the summary was in before.
        getSummaryView().setVisibility(View.VISIBLE);
    }
}
