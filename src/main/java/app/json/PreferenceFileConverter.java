/*
 * Writes the app's settings to one JSON file and restores them from it. Export takes version,
 * creation time and memo from an ExportMetaData. It adds general, app widget and time signal
 * sections and an array of sorted alarms, each serialized by its type's Companion.toJson, and
 * writes the result as UTF-8. Import reads the file through the shared JsonLoader, parses every
 * section first, and then stores each section that is present. JsonLoader also offers
 * metadata-only loading and helpers for clamped ints and whitelisted strings.
 */
package app.json;

import android.content.Context;

import androidx.annotation.NonNull;

import app.alarm.AppLogger;
import app.config.AlarmPref;
import app.config.AppWidgetPreference;
import app.config.ExportMetaData;
import app.config.SignalSettings;
import app.config.TimeSignalPreferences;
import app.prefs2.AlarmPreferences;
import util.TextFiles;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 設定ファイルの読み書きを担うクラス
 * <p>
 *     JSON形式の設定ファイルを読み書きする。<br>
 * </p>
 */
public final class PreferenceFileConverter {

    /**
     * Used for every read and write of stored settings, in both export and import.
     */
    private final Context context ;

    public PreferenceFileConverter(Context context) {
        this.context = context;
    }

    // region export

    /**
     * JSONファイルを書き出す
     * @param stream 書き出し先
     * @param metaData メタデータ
     * @throws IOException         書き込みエラーの場合
     * @throws JSONException       JSONの変換エラーの場合
     */
    public void exportJson(@NonNull OutputStream stream, @NonNull ExportMetaData metaData)
            throws IOException, JSONException {

        JSONObject json = new JSONObject();
        putMetaData(json, metaData);
        // toString(1) indents each nesting level by one space; the text is encoded as UTF-8, the
        // same charset readJsonObject decodes with.
        TextFiles.writeText(stream, "UTF-8", json.toString(1));
    }

    /**
     * Fills the whole export, not just metadata: the three metadata fields come first, then every
     * settings section. JSONObject.put with a null value removes the key, so a null memo is left
     * out and later reads back through optString as an empty string.
     */
    private void putMetaData(JSONObject json, ExportMetaData metaData) throws JSONException {
        json.put(KEY_VERSION, metaData.version);
        json.put(KEY_TIME_CREATED, metaData.timeCreated);
        json.put(KEY_MEMO, metaData.memo);
        json.put(KEY_GENERAL, generalToJson());
        json.put(KEY_APP_WIDGET, appWidgetToJson());
        json.put(KEY_TIME_SIGNAL, timeSignalToJson());
        JSONArray alarmsJsonArray = alarmsToJson();
        json.put(KEY_ALARMS, alarmsJsonArray);
    }

    // テーブルタグ名 ----------------------------------------
    /** アラームのリスト */
    private static final String KEY_ALARMS = "alarms";
    /** 一般設定 */
    private static final String KEY_GENERAL = "general";
    /** AppWidget用の設定 */
    private static final String KEY_APP_WIDGET = "app_widget";
    /** 時報 */
    private static final String KEY_TIME_SIGNAL = "time_signal";

    /**
     * Writes alarms in the order getSortedAlarms returns them and passes each position i to
     * toJson. On import, parseAlarms hands the same array position to fromJson, and importJson
     * saves that alarm into slot i.
     */
    private JSONArray alarmsToJson() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        AlarmPref.AlarmPrefWithState[] alarmPrefArray = AlarmPreferences.getSortedAlarms(context, false);
        for(int i = 0; i < alarmPrefArray.length; i++){
            JSONObject alarmJson = new JSONObject();

            AlarmPref.AlarmPrefWithState alarmPref = alarmPrefArray[i];
            // JSONにシリアライズ
            AlarmPref.Companion.toJson(context, alarmPref, i, alarmJson);

            jsonArray.put(alarmJson);
        }
        return jsonArray;
    }

    private JSONObject appWidgetToJson() throws JSONException {
        JSONObject json = new JSONObject();

        // Only the widget preference returned by getDefault is exported; on import the parsed one
        // goes to apply rather than to a toPrefs call.
        AppWidgetPreference pref = AppWidgetPreference.Companion.getDefault(context);
        AppWidgetPreference.Companion.toJson(context, pref, json);
        return json;
    }

    private JSONObject generalToJson() throws JSONException {
        JSONObject json = new JSONObject();

        // Read from stored preferences at export time; importJson writes the same type back with
        // toPrefs.
        SignalSettings setting = SignalSettings.Companion.fromPrefs(context);
        SignalSettings.Companion.toJson(context, setting, json);
        return json;
    }

    private JSONObject timeSignalToJson() throws JSONException {
        JSONObject json = new JSONObject();

        TimeSignalPreferences pref = TimeSignalPreferences.Companion.fromPrefs(context);
        TimeSignalPreferences.Companion.toJson(context, pref, json);
        return json;
    }

    // endregion

    // region import

    /**
     * 設定ファイルをインポートします。
     * @param file 設定ファイル
     */
    public void importFile(@NonNull File file) throws IOException, JSONException {
        // Goes through the shared static loader, so the existence check and the 4 MB limit apply
        // exactly as they do for loadMetaData.
        JSONObject jsonObject = JsonLoader.loadJsonObject(loader, file);
        importJson(jsonObject);
    }

    /**
     * Parses all sections before writing any, so a JSONException thrown by parseAlarms leaves
     * every stored setting as it was. A section whose key is missing, or holds the wrong JSON
     * type, parses to null and its stored settings stay unchanged. The three object sections are
     * applied before the alarms.
     */
    private void importJson(JSONObject jsonObject) throws JSONException {
        AppLogger.logWarn(TAG, "importJson: start");

        final SignalSettings generalPref = parseGeneral(jsonObject);

        final AppWidgetPreference awp = parseAppWidget(jsonObject);

        final TimeSignalPreferences tsPref = parseTimeSignal(jsonObject);

        final AlarmPref[] alarmPrefList = parseAlarms(jsonObject);

        if (generalPref != null) {
            AppLogger.logWarn(TAG, "importJson: GeneralPreferences");
            SignalSettings.Companion.toPrefs(context, generalPref);
        }
        if (awp != null) {
            AppLogger.logWarn(TAG, "importJson: AppWidgetPreferences");
            AppWidgetPreference.Companion.apply(context, awp);
        }
        if (tsPref != null) {
            AppLogger.logWarn(TAG, "importJson: TimeSignalPreferences");
            TimeSignalPreferences.Companion.toPrefs(context, tsPref);
        }

        // With an alarms array present, all 20 slots are rewritten. For example, 3 alarms in the
        // file fill slots 0 to 2 and slots 3 to 19 get a new AlarmPref, while entries past the
        // 20th are ignored. An empty array resets every slot.
        if (alarmPrefList != null) {
            for (int i = 0; i < MAX_ALARM_SIZE; i++) {
                // Copy of i so the log lambda captures an effectively final variable.
                final int index = i;
                AppLogger.logWarnWithCallback(TAG, () -> "importJson: AlarmPreferences[" + index + "]");
                // ファイルに含まれない分のアラームはデフォルト値で上書きする
                AlarmPref alarmPref ;
                if(index < alarmPrefList.length) {
                    alarmPref = alarmPrefList[index];
                }else{
                    alarmPref = new AlarmPref();
                }
                AlarmPreferences.saveAlarm(context, i, alarmPref);
            }
        }
    }
    private TimeSignalPreferences parseTimeSignal(JSONObject jsonObject) {
        // optJSONObject yields null for an absent key or a non-object value, and a null result
        // makes importJson skip the time signal section.
        JSONObject timeSignal = jsonObject.optJSONObject(KEY_TIME_SIGNAL);
        return
            (timeSignal != null)
                ? TimeSignalPreferences.Companion.fromJson(context, timeSignal)
                : null
        ;
    }
    private AppWidgetPreference parseAppWidget(JSONObject jsonObject) {
        AppWidgetPreference awp = null;
        JSONObject appWidgetJsonObject = jsonObject.optJSONObject(KEY_APP_WIDGET);
        if (appWidgetJsonObject != null) {
            awp = AppWidgetPreference.Companion.fromJson(context, appWidgetJsonObject);
        }
        return awp;
    }

    private SignalSettings parseGeneral(JSONObject jsonObject) {
        SignalSettings generalPref = null;
        JSONObject generalJsonObject = jsonObject.optJSONObject(KEY_GENERAL);
        if (generalJsonObject != null) {
            generalPref = SignalSettings.Companion.fromJson(context, generalJsonObject);
        }
        return generalPref;

    }
    /**
     * A missing alarms array returns null, which keeps the stored alarms. An empty array returns a
     * zero-length array, which resets all slots. getJSONObject throws JSONException for any
     * element that is not an object, and that aborts the import before anything is saved.
     */
    private AlarmPref[] parseAlarms(JSONObject jsonObject) throws JSONException {
        int index;
        AlarmPref[] alarmPrefList = null;
        JSONArray alarmArray = jsonObject.optJSONArray(KEY_ALARMS);
        if (alarmArray != null) {
            List<AlarmPref> list = new ArrayList<>(alarmArray.length());
            for (index = 0; index < alarmArray.length(); index++) {
                JSONObject alarmJsonObject = alarmArray.getJSONObject(index);
                AlarmPref alarmPref = AlarmPref.Companion.fromJson(context, alarmJsonObject, index);
                list.add(alarmPref);
            }
            alarmPrefList = list.toArray(new AlarmPref[0]);
        }
        return alarmPrefList;
    }

    // endregion

    // region load file

    public static final JsonLoader loader = new JsonLoader();

    /**
     * Stateless helper. Its private constructor makes the static loader field the only instance
     * created, and the static loadJsonObject needs that instance passed in to reach the private
     * readJsonObject.
     */
    public static final class JsonLoader {
         private JsonLoader() {

         }

        /**
         * 指定ファイルからJSONオブジェクトを読み込む
         * @param file ファイル
         * @return JSONオブジェクト
         * @throws IOException 指定ファイルが存在しない場合や読み込みエラーの場合にスローされる
         * @throws JSONException オブジェクトが不正な場合にスローされる
         */
        public static JSONObject loadJsonObject(JsonLoader loader, File file) throws IOException, JSONException {
            return loader.readJsonObject(file);
        }

        /**
         * Checks before reading. A path that is missing or not a regular file raises
         * FileNotFoundException. A length of 0 or above 4 * 1024 * 1024 = 4,194,304 bytes raises
         * IOException, so a 5 MB file is refused unread. The UTF-8 text must hold a JSON object,
         * or the JSONObject constructor throws JSONException.
         */
        private JSONObject readJsonObject(File file) throws IOException, JSONException {
            AppLogger.logVerboseWithCallback(TAG, () ->  "loadJsonObject: start. path = " + file.getAbsolutePath());

            if (!file.exists() || !file.isFile()) {
                throw new FileNotFoundException("File not found");
            }else if (file.length() == 0 || file.length() > MAX_FILE_SIZE) {
                throw new IOException("Unexpected file size");
            }

            String fileText = TextFiles.readText(file, "UTF-8");
            return new JSONObject(fileText);
        }
        @NonNull
        private ExportMetaData parseMetaData(JSONObject json) throws JSONException {
            ExportMetaData metaData = new ExportMetaData();
            metaData.version = json.getInt(KEY_VERSION);
            metaData.timeCreated = json.getLong(KEY_TIME_CREATED);
            metaData.memo = json.optString(KEY_MEMO);
            return metaData;
        }

        /**
         * JSONファイルからメタデータを読み込む
         * <p>
         *     メタデータ以外のデータは読み込まない。<br>
         *     また、ファイルが存在しない場合やサイズが0の場合、大きすぎる場合には例外をスロー
         * </p>
         * @param file JSONファイル
         * @return メタデータ
         * @throws IOException 指定ファイルが存在しない場合や読み込みエラーの場合にスローされる
         * @throws JSONException オブジェクトが不正な場合にスローされる
         */
        public @NonNull ExportMetaData loadMetaData(@NonNull File file)
                throws IOException, JSONException {

            // Parses the whole file, with the same existence and size checks as import, then keeps
            // only the three metadata fields.
            JSONObject json = readJsonObject(file);
            return parseMetaData(json);
        }

        /**
         * JSONオブジェクトの存在チェックと、指定範囲内の値を取得する。
         * @param jsonObject   JSONオブジェクト
         * @param key          プロパティ名
         * @param defaultValue デフォルト値
         * @param minValue     最小値
         * @param maxValue     最大値
         * @return プロパティの値(存在しない場合はデフォルト値)を範囲内に固定した値。
         */
        public int getIntInRange(JSONObject jsonObject, String key, int defaultValue, int minValue, int maxValue) {
            // optInt falls back to defaultValue when the key is absent or not numeric, and that
            // default is clamped too. With a range of 0 to 100, a stored 150 gives 100 and a
            // stored -5 gives 0. Expects minValue to be no greater than maxValue.
            int value = jsonObject.optInt(key, defaultValue);
            if (value > maxValue) {
                value = maxValue;
            } else if (value < minValue) {
                value = minValue;
            }

            return value;
        }

        /**
         * JSONオブジェクトの存在チェックと文字列の取得とを行う。<br>
         *
         * @param jsonObject   JSONオブジェクト
         * @param key          プロパティ名
         * @param defaultValue デフォルト値
         * @return プロパティが存在しない場合はデフォルト値、プロパティが JSONObject.NULL の場合は null。
         * 存在する場合はJSONオブジェクトに格納された文字列。
         */
        public String getStringValue(JSONObject jsonObject, String key, String defaultValue) {
            // Passes null acceptValues, so every string is accepted.
            return getStringValueOrNull(jsonObject, key, defaultValue, null);
        }

        /**
         * JSONオブジェクトの存在チェックと文字列の取得とを行う。<br>
         *
         * @param jsonObject   JSONオブジェクト
         * @param key          プロパティ名
         * @param defaultValue デフォルト値
         * @param acceptValues 許可する値の一覧。指定しない場合は全てを許可する
         * @return プロパティが存在しない場合はデフォルト値、プロパティが JSONObject.NULL の場合は null。
         * 存在する場合はJSONオブジェクトに格納された文字列。許可されない値の場合はデフォルト値。
         */
        public String getStringValueOrNull(JSONObject jsonObject, String key, String defaultValue, String[] acceptValues) {
            String result;
            // isNull is true for both a missing key and an explicit JSON null; only the explicit
            // null gives null, a missing key gives defaultValue.
            if (jsonObject.isNull(key)) {
                // null の場合は null とする
                result = jsonObject.has(key) ? null : defaultValue;
            } else {
                // Here the key exists and is not null, so either call returns the stored value as
                // a string; a number 5 comes back as "5".
                if (defaultValue != null) {
                    result = jsonObject.optString(key, defaultValue);
                } else {
                    result = jsonObject.optString(key);
                }
            }
            // Replaces any value not in the list with defaultValue; for example, the list {"a",
            // "b"} and a stored "c" give defaultValue. Objects.equals lets a null entry accept a
            // JSON null; without one, a null result is replaced too. An empty list rejects every
            // value.
            if (acceptValues != null) {
                boolean isAccept = false;
                for (String acceptValue : acceptValues) {
                    if (Objects.equals(acceptValue, result)) {
                        isAccept = true;
                        break;
                    }
                }
                if (!isAccept) {
                    result = defaultValue;
                }
            }

            return result;
        }

        public void putStringValue(JSONObject jsonObject, String key, String value) throws JSONException {
            // Stores JSONObject.NULL for null so the key stays present, and getStringValue then
            // reads it back as null rather than the default.
            jsonObject.put(key, (value != null) ? value : JSONObject.NULL);
        }

    }

    // region constants
    // テーブル名 ----------------------------------------
    /** 設定のバージョン */
    private static final String KEY_VERSION = "version";
    /** 作成日時 */
    private static final String KEY_TIME_CREATED = "time_created";
    /** JSONの説明文 */
    private static final String KEY_MEMO = "memo";



    // ユーティリティ ----------------------------------------
    /** 最大ファイルサイズ (4MB) */
    private static final int MAX_FILE_SIZE = 4 * 1024 * 1024;

    /** 保存するアラームの数 */
    private static final int MAX_ALARM_SIZE = 20;

    /** ログタグ */
    private static final String TAG = "PreferenceFileConverter";

    // endregion
}
