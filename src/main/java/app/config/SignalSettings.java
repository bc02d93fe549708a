/*
 * Copies the voice time-signal settings between Android preference storage and a JSON object,
 * using a plain model instance to carry them. fromPrefs fills a new instance from the preference
 * stores, and toJson writes an instance into a JSONObject the caller supplies. fromJson builds an
 * instance from JSON with defaults and range checks, and toPrefs writes an instance back to the
 * stores. An export runs fromPrefs then toJson, and an import runs fromJson then toPrefs. The
 * model has no behaviour of its own: every read and write goes through the nested Companion, which
 * reaches the private fields directly.
 */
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

public final class SignalSettings {
    /**
     * This single shared Companion is how callers reach the converters, for example
     * SignalSettings.Companion.fromPrefs, because the outer class exposes no methods.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * The fields are private and have no accessors, so only the Companion reads or sets them. A
     * bare new SignalSettings() holds false, 0 and null until a from method fills it.
     */
    private boolean respectSilentMode;
    private int playerVersion;
    private String noticeSoundType;
    private int voiceDelayMs;
    private int timeFormat;
    private int voiceOffsetMs;
    private int voiceStream;
    private boolean noticeEnabled;

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Each field is read through its own store getter and taken as stored, with none of the
         * range checks that fromJson applies.
         */
        public final SignalSettings fromPrefs(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            SignalSettings model = new SignalSettings();
            // voiceStream is backed by TimeSignalMode, not VoicePreferences, so toPrefs must write it
            // back through TimeSignalMode too.
            model.voiceStream = TimeSignalMode.getStoredMode(context);
            model.timeFormat = VoicePreferences.getTimeFormat(context);
            model.playerVersion = VoicePreferences.getPlayerVersion(context);
            model.voiceDelayMs = VoicePreferences.getVoiceDelayMs(context);
            model.voiceOffsetMs = VoicePreferences.getVoiceOffsetMs(context);
            // TimeSignalPreferences here is the imported app.prefs2 class, which shadows the model
            // class of the same name in this package.
            model.respectSilentMode = TimeSignalPreferences.isRespectSilentMode(context);
            model.noticeEnabled = VoicePreferences.isNoticeEnabled(context);
            model.noticeSoundType = VoicePreferences.getNoticeSoundType(context);
            return model;
        }

        /**
         * Writes each field under its string-resource key; a null noticeSoundType is written as an empty
         * string so the key is always present.
         */
        public final void toJson(Context context, SignalSettings model, JSONObject jsonObject) throws JSONException {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(model, "model");
            Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
            // Keys come from string resources, so the JSON field names follow the resource values.
            // fromJson must resolve the same resource ids to read them back.
            jsonObject.put(context.getString(StringIds.keyManualVoiceStream), model.voiceStream);
            jsonObject.put(context.getString(StringIds.keyTimeFormat), model.timeFormat);
            jsonObject.put(context.getString(StringIds.keyPlayerVersion), model.playerVersion);
            jsonObject.put(context.getString(StringIds.keyVoiceDelayMs), model.voiceDelayMs);
            jsonObject.put(context.getString(StringIds.keyVoiceOffsetMs), model.voiceOffsetMs);
            jsonObject.put(context.getString(StringIds.keyRespectSilentMode), model.respectSilentMode);
            jsonObject.put(context.getString(StringIds.keyNoticeEnabled), model.noticeEnabled);
            // Ternary keeps a null noticeSoundType from becoming a missing or JSON-null entry.
            jsonObject.put(context.getString(StringIds.keyNoticeSoundType), model.noticeSoundType != null ? model.noticeSoundType : "");
        }

        /**
         * A new instance is built and every field is overwritten, so a key that is missing or
         * unusable in jsonObject falls back to the default given to the loader, not to a stored
         * value.
         */
        public final SignalSettings fromJson(Context context, JSONObject jsonObject) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
            SignalSettings model = new SignalSettings();
            PreferenceFileConverter.JsonLoader jsonLoader = PreferenceFileConverter.loader;
            String voiceStreamKey = context.getString(StringIds.keyManualVoiceStream);
            // This throws if the resource lookup yields null, so a missing key string fails the
            // whole read instead of reading under a null name.
            Intrinsics.checkNotNullExpressionValue(voiceStreamKey, "getString(...)");
            // voiceStream: default 0, allowed 0 to 3.
            model.voiceStream = jsonLoader.getIntInRange(jsonObject, voiceStreamKey, 0, 0, 3);
            String timeFormatKey = context.getString(StringIds.keyTimeFormat);
            Intrinsics.checkNotNullExpressionValue(timeFormatKey, "getString(...)");
            // timeFormat: default 0, allowed 0 to 2.
            model.timeFormat = jsonLoader.getIntInRange(jsonObject, timeFormatKey, 0, 0, 2);
            String playerVersionKey = context.getString(StringIds.keyPlayerVersion);
            Intrinsics.checkNotNullExpressionValue(playerVersionKey, "getString(...)");
            // playerVersion defaults to 1, not 0, within the range 0 to 1.
            model.playerVersion = jsonLoader.getIntInRange(jsonObject, playerVersionKey, 1, 0, 1);
            String voiceDelayKey = context.getString(StringIds.keyVoiceDelayMs);
            Intrinsics.checkNotNullExpressionValue(voiceDelayKey, "getString(...)");
            // voiceDelayMs: default 0, allowed 0 to 1000.
            model.voiceDelayMs = jsonLoader.getIntInRange(jsonObject, voiceDelayKey, 0, 0, 1000);
            String voiceOffsetKey = context.getString(StringIds.keyVoiceOffsetMs);
            Intrinsics.checkNotNullExpressionValue(voiceOffsetKey, "getString(...)");
            // voiceOffsetMs is the only signed field: default 0, allowed -200 to 200.
            model.voiceOffsetMs = jsonLoader.getIntInRange(jsonObject, voiceOffsetKey, 0, -200, 200);
            // optBoolean falls back to true when the key is absent or cannot be read as a boolean,
            // so imported data without these keys turns both flags on.
            model.respectSilentMode = jsonObject.optBoolean(context.getString(StringIds.keyRespectSilentMode), true);
            model.noticeEnabled = jsonObject.optBoolean(context.getString(StringIds.keyNoticeEnabled), true);
            String noticeSoundTypeKey = context.getString(StringIds.keyNoticeSoundType);
            Intrinsics.checkNotNullExpressionValue(noticeSoundTypeKey, "getString(...)");
            // noticeSoundType must be one of "", "1" or "2"; "2" is passed as the default.
            model.noticeSoundType = jsonLoader.getStringValueOrNull(jsonObject, noticeSoundTypeKey, "2", new String[]{"", "1", "2"});
            return model;
        }

        /**
         * Fields are written in the same order fromPrefs reads them, with voiceStream going to
         * TimeSignalMode and respectSilentMode going to the app.prefs2 TimeSignalPreferences
         * store.
         */
        public final void toPrefs(Context context, SignalSettings model) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(model, "model");
            TimeSignalMode.setStoredMode(context, model.voiceStream);
            VoicePreferences.setTimeFormat(context, model.timeFormat);
            VoicePreferences.setPlayerVersion(context, model.playerVersion);
            VoicePreferences.setVoiceDelayMs(context, model.voiceDelayMs);
            VoicePreferences.setVoiceOffsetMs(context, model.voiceOffsetMs);
            // respectSilentMode is written through setSignalAllowed, while fromPrefs reads it
            // through isRespectSilentMode. A change to how one side stores it must be matched on
            // the other.
            TimeSignalPreferences.setSignalAllowed(context, model.respectSilentMode);
            VoicePreferences.setNoticeEnabled(context, model.noticeEnabled);
            // A null noticeSoundType is stored as an empty string, matching toJson.
            VoicePreferences.setNoticeSoundType(context, model.noticeSoundType != null ? model.noticeSoundType : "");
        }
    }
}
