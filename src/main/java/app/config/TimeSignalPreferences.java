/*
 * Converts the general time-signal settings between Android preference storage and JSON: an on/off
 * flag, a repeat period, two more flags and up to three suppression slots. fromPrefs and toPrefs
 * work through app.prefs2.TimeSignalPreferences and TimeSignalSuppressionPrefs. toJson and
 * fromJson use resource-string keys plus a "suppression_list" array holding one object per slot.
 * The slot index i ties each array entry to the per-slot keys returned for i, so entries must stay
 * in slot order. An empty suppressions array means no suppression data: toJson then omits the
 * list, and toPrefs leaves the stored slots untouched.
 */
package app.config;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.json.PreferenceFileConverter;
import app.prefs2.TimeSignalSuppressionPrefs;
import app.res.StringIds;
import app.time.TimePeriod;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TimeSignalPreferences {
    public static final Companion Companion = new Companion(null);
    private boolean enabled;
    private boolean sleepModeDisabled;
    /**
     * The default is 1,800,000 ms, or 30 minutes, and fromJson uses the same value as its default
     * for the period key.
     */
    private int periodMs = 1800000;
    /**
     * This starts empty. fromPrefs always replaces it with three entries, while fromJson does so
     * only when it finds a non-empty suppression_list.
     */
    private TimeSignalSuppressionPreference[] suppressions = new TimeSignalSuppressionPreference[0];
    private boolean enabledOnCall;

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final TimeSignalPreferences fromPrefs(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            TimeSignalPreferences model = new TimeSignalPreferences();
            // The store class is written fully qualified because this class has the same simple
            // name.
            model.enabled = app.prefs2.TimeSignalPreferences.isTimeSignalEnabled(context);
            model.periodMs = app.prefs2.TimeSignalPreferences.getIntervalMillis(context);
            model.sleepModeDisabled = app.prefs2.TimeSignalPreferences.isSleepModeDisabled(context);
            model.enabledOnCall = app.prefs2.TimeSignalPreferences.isEnabledOnCall(context);
            Collection arrayList = new ArrayList(3);
            for (int i = 0; i < 3; i++) {
                // Mask 3 selects both constructor defaults, so each slot starts disabled with no
                // period before the stored values are applied.
                TimeSignalSuppressionPreference suppressionPreference = new TimeSignalSuppressionPreference(false, null, 3, null);
                suppressionPreference.setEnabled(TimeSignalSuppressionPrefs.isSuppressionEnabled(context, i));
                suppressionPreference.setPeriod(TimeSignalSuppressionPrefs.getSuppressionValue(context, i));
                arrayList.add(suppressionPreference);
            }
            model.suppressions = (TimeSignalSuppressionPreference[]) arrayList.toArray(new TimeSignalSuppressionPreference[0]);
            return model;
        }

        public final void toJson(Context context, TimeSignalPreferences model, JSONObject jsonObject) throws JSONException {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(model, "model");
            Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
            jsonObject.put(context.getString(StringIds.keyTimeSignalEnabled), model.enabled);
            jsonObject.put(context.getString(StringIds.keyPeriodMs), model.periodMs);
            // sleepModeDisabled is stored under keyNotify and enabledOnCall under
            // keyTimeSignalVibrate. fromJson reads the same pairs, so these key choices must
            // change together.
            jsonObject.put(context.getString(StringIds.keyNotify), model.sleepModeDisabled);
            jsonObject.put(context.getString(StringIds.keyTimeSignalVibrate), model.enabledOnCall);
            // With no slots, the suppression_list key is left out entirely, and fromJson treats
            // that the same as an empty list.
            if (!(model.suppressions.length == 0)) {
                JSONArray jsonArray = new JSONArray();
                TimeSignalSuppressionPreference[] suppressions = model.suppressions;
                int length = suppressions.length;
                for (int i = 0; i < length; i++) {
                    TimeSignalSuppressionPreference suppression = suppressions[i];
                    JSONObject suppressionJson = new JSONObject();
                    suppressionJson.put(TimeSignalSuppressionPrefs.getEnabledKey(context, i), suppression.getEnabled());
                    // A null period is passed on as a null string; otherwise the text comes from
                    // the period's string form. fromJson feeds that text to TimePeriod.parse, and
                    // text it cannot parse comes back as a null period.
                    String str = suppression.getPeriod() != null ? String.valueOf(suppression.getPeriod()) : null;
                    PreferenceFileConverter.loader.putStringValue(suppressionJson, TimeSignalSuppressionPrefs.getSuppressionValueKey(context, i), str);
                    jsonArray.put(suppressionJson);
                }
                jsonObject.put("suppression_list", jsonArray);
            }
        }

        /**
         * The whole body sits in a catch-all so that a JSONException from getJSONObject can escape
         * through rethrow without a throws clause. That happens, for example, when a list entry is
         * not an object.
         */
        public final TimeSignalPreferences fromJson(Context context, JSONObject jsonObject) {
            try {
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
                TimeSignalPreferences model = new TimeSignalPreferences();
                model.enabled = jsonObject.optBoolean(context.getString(StringIds.keyTimeSignalEnabled), false);
                PreferenceFileConverter.JsonLoader jsonLoader = PreferenceFileConverter.loader;
                String periodKey = context.getString(StringIds.keyPeriodMs);
                Intrinsics.checkNotNullExpressionValue(periodKey, "getString(...)");
                // The period defaults to 1,800,000 ms and is allowed from 60,000 to 86,400,000 ms,
                // that is one minute to one day.
                model.periodMs = jsonLoader.getIntInRange(jsonObject, periodKey, 1800000, 60000, 86400000);
                model.sleepModeDisabled = jsonObject.optBoolean(context.getString(StringIds.keyNotify), false);
                model.enabledOnCall = jsonObject.optBoolean(context.getString(StringIds.keyTimeSignalVibrate), false);
                // A missing or empty list leaves suppressions empty, so toPrefs later keeps the
                // slots already stored instead of clearing them.
                JSONArray suppressionJsonArray = jsonObject.optJSONArray("suppression_list");
                if (suppressionJsonArray != null && suppressionJsonArray.length() > 0) {
                    Collection arrayList = new ArrayList(3);
                    // This always yields exactly three slots: entries past index 2 are ignored and
                    // a short list is padded. A one-entry list gives the parsed slot 0 followed by
                    // two disabled slots with no period.
                    for (int i = 0; i < 3; i++) {
                        if (i < suppressionJsonArray.length()) {
                            JSONObject suppressionJson = suppressionJsonArray.getJSONObject(i);
                            TimeSignalSuppressionPreference suppression = new TimeSignalSuppressionPreference(false, null, 3, null);
                            suppression.setEnabled(suppressionJson.optBoolean(TimeSignalSuppressionPrefs.getEnabledKey(context, i), false));
                            try {
                                TimePeriod.Companion companion = TimePeriod.Companion;
                                Intrinsics.checkNotNull(suppressionJson);
                                String stringValue = jsonLoader.getStringValue(suppressionJson, TimeSignalSuppressionPrefs.getSuppressionValueKey(context, i), null);
                                // A missing value becomes an empty string before parsing. Any
                                // exception from reading or parsing leaves the slot's period null
                                // while keeping its enabled flag.
                                if (stringValue == null) {
                                    stringValue = "";
                                }
                                suppression.setPeriod(companion.parse(stringValue));
                            } catch (Exception e) {
                                suppression.setPeriod(null);
                            }
                            arrayList.add(suppression);
                        } else {
                            arrayList.add(new TimeSignalSuppressionPreference(false, null, 3, null));
                        }
                    }
                    model.suppressions = (TimeSignalSuppressionPreference[]) arrayList.toArray(new TimeSignalSuppressionPreference[0]);
                }
                return model;
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        public final void toPrefs(Context context, TimeSignalPreferences model) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(model, "model");
            app.prefs2.TimeSignalPreferences.setTimeSignalEnabled(context, model.enabled);
            // The interval store takes the period as a decimal string, so 1800000 is written as
            // "1800000".
            app.prefs2.TimeSignalPreferences.setIntervalMillis(context, String.valueOf(model.periodMs));
            app.prefs2.TimeSignalPreferences.setSleepModeDisabled(context, model.sleepModeDisabled);
            app.prefs2.TimeSignalPreferences.setEnabledOnCall(context, model.enabledOnCall);
            if (!(model.suppressions.length == 0)) {
                int length = model.suppressions.length;
                for (int i = 0; i < length; i++) {
                    TimeSignalSuppressionPreference suppression = model.suppressions[i];
                    TimeSignalSuppressionPrefs.setSuppressionEnabled(context, i, suppression.getEnabled());
                    if (suppression.getPeriod() != null) {
                        TimePeriod period = suppression.getPeriod();
                        Intrinsics.checkNotNull(period);
                        TimeSignalSuppressionPrefs.setSuppressionValue(context, i, period);
                    } else {
                        // A slot with no period has its stored value cleared, so an older stored
                        // period does not survive.
                        TimeSignalSuppressionPrefs.clearSuppression(context, i);
                    }
                }
            }
        }

        // Rethrows a checked exception without declaring it.
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The cast to T is erased at runtime, so the original throwable is thrown unchanged.
            // The RuntimeException return type only lets callers write throw rethrow(e); the
            // method never returns.
            throw (T) thrown;
        }
    }
}
