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

/**
 * Time signal settings with up to three suppression entries; periodMs starts at 1800000 (30
 * minutes) and suppressions start empty.
 */
public final class TimeSignalPreferences {
    public static final Companion Companion = new Companion(null);
    private boolean enabled;
    private boolean notify;
    private int periodMs = 1800000;
    private TimeSignalSuppressionPreference[] suppressions = new TimeSignalSuppressionPreference[0];
    private boolean vibrate;

    public static final /* synthetic */ boolean access$getNotify$p(TimeSignalPreferences $this) {
        return $this.notify;
    }

    public static final /* synthetic */ boolean access$getEnabled$p(TimeSignalPreferences $this) {
        return $this.enabled;
    }

    public static final /* synthetic */ boolean access$getVibrate$p(TimeSignalPreferences $this) {
        return $this.vibrate;
    }

    public static final /* synthetic */ int access$getPeriodMs$p(TimeSignalPreferences $this) {
        return $this.periodMs;
    }

    public static final /* synthetic */ TimeSignalSuppressionPreference[] access$getSuppressions$p(TimeSignalPreferences $this) {
        return $this.suppressions;
    }

    public static final /* synthetic */ void access$setNotify$p(TimeSignalPreferences $this, boolean z) {
        $this.notify = z;
    }

    public static final /* synthetic */ void access$setEnabled$p(TimeSignalPreferences $this, boolean z) {
        $this.enabled = z;
    }

    public static final /* synthetic */ void access$setVibrate$p(TimeSignalPreferences $this, boolean z) {
        $this.vibrate = z;
    }

    public static final /* synthetic */ void access$setPeriodMs$p(TimeSignalPreferences $this, int i) {
        $this.periodMs = i;
    }

    public static final /* synthetic */ void access$setSuppressions$p(TimeSignalPreferences $this, TimeSignalSuppressionPreference[] timeSignalSuppressionPreferenceArr) {
        $this.suppressions = timeSignalSuppressionPreferenceArr;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final TimeSignalPreferences fromPrefs(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            TimeSignalPreferences model = new TimeSignalPreferences();
            TimeSignalPreferences.access$setEnabled$p(model, app.prefs2.TimeSignalPreferences.isTimeSignalEnabled(context));
            TimeSignalPreferences.access$setPeriodMs$p(model, app.prefs2.TimeSignalPreferences.getIntervalMillis(context));
            TimeSignalPreferences.access$setNotify$p(model, app.prefs2.TimeSignalPreferences.isSleepModeDisabled(context));
            TimeSignalPreferences.access$setVibrate$p(model, app.prefs2.TimeSignalPreferences.isEnabledOnCall(context));
            // Always reads exactly three suppression slots, indexes 0 to 2, so a model from prefs
            // holds three entries.
            Collection arrayList = new ArrayList(3);
            for (int i = 0; i < 3; i++) {
                // Mask 3 selects both defaults: disabled and no period.
                TimeSignalSuppressionPreference suppressionPreference = new TimeSignalSuppressionPreference(false, null, 3, null);
                suppressionPreference.setEnabled(TimeSignalSuppressionPrefs.isSuppressionEnabled(context, i));
                suppressionPreference.setPeriod(TimeSignalSuppressionPrefs.getSuppressionValue(context, i));
                arrayList.add(suppressionPreference);
            }
            TimeSignalPreferences.access$setSuppressions$p(model, (TimeSignalSuppressionPreference[]) arrayList.toArray(new TimeSignalSuppressionPreference[0]));
            return model;
        }

        /**
         * Writes the scalar fields, then the suppressions as an array under "suppression_list";
         * the array is left out entirely when there are no suppressions.
         */
        public final void toJson(Context context, TimeSignalPreferences model, JSONObject jsonObject) throws JSONException {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(model, "model");
            Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
            jsonObject.put(context.getString(StringIds.keyTimeSignalEnabled), TimeSignalPreferences.access$getEnabled$p(model));
            jsonObject.put(context.getString(StringIds.keyPeriodMs), TimeSignalPreferences.access$getPeriodMs$p(model));
            jsonObject.put(context.getString(StringIds.keyNotify), TimeSignalPreferences.access$getNotify$p(model));
            jsonObject.put(context.getString(StringIds.keyTimeSignalVibrate), TimeSignalPreferences.access$getVibrate$p(model));
            if (!(TimeSignalPreferences.access$getSuppressions$p(model).length == 0)) {
                JSONArray jsonArray = new JSONArray();
                TimeSignalSuppressionPreference[] access$getSuppressions$p = TimeSignalPreferences.access$getSuppressions$p(model);
                int length = access$getSuppressions$p.length;
                for (int i = 0; i < length; i++) {
                    TimeSignalSuppressionPreference suppression = access$getSuppressions$p[i];
                    JSONObject suppressionJson = new JSONObject();
                    // Keys inside each entry are built from the entry's index, so array position
                    // must match the slot index used in prefs.
                    suppressionJson.put(TimeSignalSuppressionPrefs.getEnabledKey(context, i), suppression.getEnabled());
                    // A null period is passed on as a null string rather than formatted.
                    String str = suppression.getPeriod() != null ? String.valueOf(suppression.getPeriod()) : null;
                    PreferenceFileConverter.loader.putStringValue(suppressionJson, TimeSignalSuppressionPrefs.getSuppressionValueKey(context, i), str);
                    jsonArray.put(suppressionJson);
                }
                jsonObject.put("suppression_list", jsonArray);
            }
        }

        /**
         * Reads JSON into a model; absent booleans become false and periodMs is clamped.
         */
        public final TimeSignalPreferences fromJson(Context context, JSONObject jsonObject) {
            try {
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
                TimeSignalPreferences model = new TimeSignalPreferences();
                TimeSignalPreferences.access$setEnabled$p(model, jsonObject.optBoolean(context.getString(StringIds.keyTimeSignalEnabled), false));
                PreferenceFileConverter.JsonLoader jsonLoader = PreferenceFileConverter.loader;
                String string = context.getString(StringIds.keyPeriodMs);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                // periodMs default 1800000 (30 minutes), allowed 60000 (1 minute) to 86400000 (24
                // hours).
                TimeSignalPreferences.access$setPeriodMs$p(model, jsonLoader.getIntInRange(jsonObject, string, 1800000, 60000, 86400000));
                TimeSignalPreferences.access$setNotify$p(model, jsonObject.optBoolean(context.getString(StringIds.keyNotify), false));
                TimeSignalPreferences.access$setVibrate$p(model, jsonObject.optBoolean(context.getString(StringIds.keyTimeSignalVibrate), false));
                JSONArray suppressionJsonArray = jsonObject.optJSONArray("suppression_list");
                // A missing or empty array leaves suppressions empty, so toPrefs will then leave
                // stored suppression slots untouched.
                if (suppressionJsonArray != null && suppressionJsonArray.length() > 0) {
                    Collection arrayList = new ArrayList(3);
                    // Fixes the result at three slots: extra array items are ignored and missing
                    // ones become disabled with no period.
                    for (int i = 0; i < 3; i++) {
                        if (i < suppressionJsonArray.length()) {
                            JSONObject suppressionJson = suppressionJsonArray.getJSONObject(i);
                            TimeSignalSuppressionPreference suppression = new TimeSignalSuppressionPreference(false, null, 3, null);
                            suppression.setEnabled(suppressionJson.optBoolean(TimeSignalSuppressionPrefs.getEnabledKey(context, i), false));
                            // A missing or unparsable period becomes null instead of failing the
                            // whole load.
                            try {
                                TimePeriod.Companion companion = TimePeriod.Companion;
                                PreferenceFileConverter.JsonLoader jsonLoader2 = PreferenceFileConverter.loader;
                                Intrinsics.checkNotNull(suppressionJson);
                                String stringValue = jsonLoader2.getStringValue(suppressionJson, TimeSignalSuppressionPrefs.getSuppressionValueKey(context, i), null);
                                // A missing value is parsed as an empty string, which lands in the
                                // catch below if parse rejects it.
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
                    TimeSignalPreferences.access$setSuppressions$p(model, (TimeSignalSuppressionPreference[]) arrayList.toArray(new TimeSignalSuppressionPreference[0]));
                }
                return model;
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        public final void toPrefs(Context context, TimeSignalPreferences model) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(model, "model");
            app.prefs2.TimeSignalPreferences.setTimeSignalEnabled(context, TimeSignalPreferences.access$getEnabled$p(model));
            // The interval is stored as its decimal string, e.g. 1800000 becomes "1800000".
            app.prefs2.TimeSignalPreferences.setStoredString(context, String.valueOf(TimeSignalPreferences.access$getPeriodMs$p(model)));
            app.prefs2.TimeSignalPreferences.setSleepModeDisabled(context, TimeSignalPreferences.access$getNotify$p(model));
            app.prefs2.TimeSignalPreferences.setEnabledOnCall(context, TimeSignalPreferences.access$getVibrate$p(model));
            // An empty suppressions array writes nothing, keeping whatever slots are already
            // stored.
            if (!(TimeSignalPreferences.access$getSuppressions$p(model).length == 0)) {
                int length = TimeSignalPreferences.access$getSuppressions$p(model).length;
                for (int i = 0; i < length; i++) {
                    TimeSignalSuppressionPreference suppression = TimeSignalPreferences.access$getSuppressions$p(model)[i];
                    TimeSignalSuppressionPrefs.setSuppressionEnabled(context, i, suppression.getEnabled());
                    // A null period removes the stored value for that slot rather than writing an
                    // empty one.
                    if (suppression.getPeriod() != null) {
                        TimePeriod period = suppression.getPeriod();
                        Intrinsics.checkNotNull(period);
                        TimeSignalSuppressionPrefs.setSuppressionValue(context, i, period);
                    } else {
                        TimeSignalSuppressionPrefs.clearSuppression(context, i);
                    }
                }
            }
        }

        // Rethrows a checked exception without declaring it.
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
