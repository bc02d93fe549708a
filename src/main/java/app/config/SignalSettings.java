package app.config;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.PreferenceFileConverter;
import app.prefs2.TimeSignalMode;
import app.prefs2.TimeSignalPreferences;
import app.prefs2.VoicePreferences;
import app.res.StringIds;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Settings for a signal, moved between stored preferences and a JSON object; each field has one
 * preference getter/setter pair and one JSON key.
 */
public final class SignalSettings {
    public static final Companion Companion = new Companion(null);
    private boolean enabled;
    private int offset;
    private String label;
    private int delayMs;
    private int pitch;
    private int shift;
    private int volume;
    private boolean vibrate;

    /**
     * Static accessors let the nested Companion read and write the private fields; the converters
     * below use only these.
     */
    public static final /* synthetic */ boolean access$getEnabled$p(SignalSettings $this) {
        return $this.enabled;
    }

    public static final /* synthetic */ int access$getPitch$p(SignalSettings $this) {
        return $this.pitch;
    }

    public static final /* synthetic */ int access$getVolume$p(SignalSettings $this) {
        return $this.volume;
    }

    public static final /* synthetic */ int access$getOffset$p(SignalSettings $this) {
        return $this.offset;
    }

    public static final /* synthetic */ boolean access$getVibrate$p(SignalSettings $this) {
        return $this.vibrate;
    }

    public static final /* synthetic */ String access$getLabel$p(SignalSettings $this) {
        return $this.label;
    }

    public static final /* synthetic */ int access$getDelayMs$p(SignalSettings $this) {
        return $this.delayMs;
    }

    public static final /* synthetic */ int access$getShift$p(SignalSettings $this) {
        return $this.shift;
    }

    public static final /* synthetic */ void access$setEnabled$p(SignalSettings $this, boolean z) {
        $this.enabled = z;
    }

    public static final /* synthetic */ void access$setPitch$p(SignalSettings $this, int i) {
        $this.pitch = i;
    }

    public static final /* synthetic */ void access$setVolume$p(SignalSettings $this, int i) {
        $this.volume = i;
    }

    public static final /* synthetic */ void access$setOffset$p(SignalSettings $this, int i) {
        $this.offset = i;
    }

    public static final /* synthetic */ void access$setVibrate$p(SignalSettings $this, boolean z) {
        $this.vibrate = z;
    }

    public static final /* synthetic */ void access$setLabel$p(SignalSettings $this, String str) {
        $this.label = str;
    }

    public static final /* synthetic */ void access$setDelayMs$p(SignalSettings $this, int i) {
        $this.delayMs = i;
    }

    public static final /* synthetic */ void access$setShift$p(SignalSettings $this, int i) {
        $this.shift = i;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Reads every field from stored preferences; fields are filled in order, each from its own
         * preference call.
         */
        public final SignalSettings fromPrefs(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            SignalSettings model = new SignalSettings();
            // volume is backed by TimeSignalMode, not VoicePreferences, so toPrefs must write it
            // back through TimeSignalMode too.
            SignalSettings.access$setVolume$p(model, TimeSignalMode.getStoredMode(context));
            SignalSettings.access$setPitch$p(model, VoicePreferences.getTimeFormat(context));
            SignalSettings.access$setOffset$p(model, VoicePreferences.getNoticeVolume(context));
            SignalSettings.access$setDelayMs$p(model, VoicePreferences.getDefaultTimeFormat(context));
            SignalSettings.access$setShift$p(model, VoicePreferences.getNoticeRepeat(context));
            SignalSettings.access$setEnabled$p(model, TimeSignalPreferences.isSignalAllowed(context));
            SignalSettings.access$setVibrate$p(model, VoicePreferences.isNoticeEnabled(context));
            SignalSettings.access$setLabel$p(model, VoicePreferences.getNoticeSoundType(context));
            return model;
        }

        /**
         * Writes each field under its string-resource key; a null label is written as an empty
         * string so the key is always present.
         */
        public final void toJson(Context context, SignalSettings model, JSONObject jsonObject) throws JSONException {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(model, "model");
            Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
            jsonObject.put(context.getString(StringIds.keyVolume), SignalSettings.access$getVolume$p(model));
            jsonObject.put(context.getString(StringIds.keyPitch), SignalSettings.access$getPitch$p(model));
            jsonObject.put(context.getString(StringIds.keyOffset), SignalSettings.access$getOffset$p(model));
            jsonObject.put(context.getString(StringIds.keyDelayMs), SignalSettings.access$getDelayMs$p(model));
            jsonObject.put(context.getString(StringIds.keyShift), SignalSettings.access$getShift$p(model));
            jsonObject.put(context.getString(StringIds.keyEnabled), SignalSettings.access$getEnabled$p(model));
            jsonObject.put(context.getString(StringIds.keyVibrate), SignalSettings.access$getVibrate$p(model));
            // Ternary keeps a null label from becoming a missing or JSON-null entry.
            jsonObject.put(context.getString(StringIds.keyLabel), SignalSettings.access$getLabel$p(model) != null ? SignalSettings.access$getLabel$p(model) : "");
        }

        /**
         * Builds a model from JSON, clamping each int to a fixed range with a default, so a
         * missing or out-of-range value never reaches the model.
         */
        public final SignalSettings fromJson(Context context, JSONObject jsonObject) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
            SignalSettings model = new SignalSettings();
            PreferenceFileConverter.JsonLoader jsonLoader = PreferenceFileConverter.loader;
            String string = context.getString(StringIds.keyVolume);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            // volume: default 0, allowed 0 to 3.
            SignalSettings.access$setVolume$p(model, jsonLoader.getIntInRange(jsonObject, string, 0, 0, 3));
            PreferenceFileConverter.JsonLoader jsonLoader2 = PreferenceFileConverter.loader;
            String string2 = context.getString(StringIds.keyPitch);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
            // pitch: default 0, allowed 0 to 2.
            SignalSettings.access$setPitch$p(model, jsonLoader2.getIntInRange(jsonObject, string2, 0, 0, 2));
            PreferenceFileConverter.JsonLoader jsonLoader3 = PreferenceFileConverter.loader;
            String string3 = context.getString(StringIds.keyOffset);
            Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
            // offset defaults to 1, not 0, within the range 0 to 1.
            SignalSettings.access$setOffset$p(model, jsonLoader3.getIntInRange(jsonObject, string3, 1, 0, 1));
            PreferenceFileConverter.JsonLoader jsonLoader4 = PreferenceFileConverter.loader;
            String string4 = context.getString(StringIds.keyDelayMs);
            Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
            // delayMs: default 0, allowed 0 to 1000.
            SignalSettings.access$setDelayMs$p(model, jsonLoader4.getIntInRange(jsonObject, string4, 0, 0, 1000));
            PreferenceFileConverter.JsonLoader jsonLoader5 = PreferenceFileConverter.loader;
            String string5 = context.getString(StringIds.keyShift);
            Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
            // shift is the only signed field: default 0, allowed -200 to 200.
            SignalSettings.access$setShift$p(model, jsonLoader5.getIntInRange(jsonObject, string5, 0, -200, 200));
            // Both booleans default to true when the key is absent, unlike TimeSignalPreferences
            // where absent booleans read as false.
            SignalSettings.access$setEnabled$p(model, jsonObject.optBoolean(context.getString(StringIds.keyEnabled), true));
            SignalSettings.access$setVibrate$p(model, jsonObject.optBoolean(context.getString(StringIds.keyVibrate), true));
            PreferenceFileConverter.JsonLoader jsonLoader6 = PreferenceFileConverter.loader;
            String string6 = context.getString(StringIds.keyLabel);
            Intrinsics.checkNotNullExpressionValue(string6, "getString(...)");
            // label must be one of "", "1" or "2"; "2" is passed as the default.
            SignalSettings.access$setLabel$p(model, jsonLoader6.getStringValueOrNull(jsonObject, string6, "2", new String[]{"", "1", "2"}));
            return model;
        }

        /**
         * Writes every field back to preferences; the mapping must mirror fromPrefs so a round
         * trip keeps each value.
         */
        public final void toPrefs(Context context, SignalSettings model) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(model, "model");
            TimeSignalMode.setStoredMode(context, SignalSettings.access$getVolume$p(model));
            VoicePreferences.setTimeFormat(context, SignalSettings.access$getPitch$p(model));
            VoicePreferences.setNoticeVolume(context, SignalSettings.access$getOffset$p(model));
            VoicePreferences.setDefaultTimeFormat(context, SignalSettings.access$getDelayMs$p(model));
            VoicePreferences.setNoticeRepeat(context, SignalSettings.access$getShift$p(model));
            TimeSignalPreferences.setSignalAllowed(context, SignalSettings.access$getEnabled$p(model));
            VoicePreferences.setNoticeEnabled(context, SignalSettings.access$getVibrate$p(model));
            // A null label is stored as an empty string, matching toJson.
            VoicePreferences.setNoticeSoundType(context, SignalSettings.access$getLabel$p(model) != null ? SignalSettings.access$getLabel$p(model) : "");
        }
    }
}
