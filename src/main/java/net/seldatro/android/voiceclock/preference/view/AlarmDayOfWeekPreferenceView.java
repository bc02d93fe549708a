/*
 * Shows the weekdays an alarm repeats on as a preference row, enabled only when the alarm's repeat
 * type is 2. setAlarmId builds three preference keys for that alarm: repeat type, day of week, and
 * per-day flags. onSharedPreferenceChanged reacts only to those keys by calling updateViews, which
 * rereads the values and passes the day and flags to setDayOfWeekValue to store and render. The
 * summary is one full day name for days 0–6, or the comma-joined short names of the flagged days
 * for 7. The day and the seven flags also travel through SavedState so they survive view
 * recreation.
 */
package net.seldatro.android.voiceclock.preference.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

import net.seldatro.android.preference.view.PreferenceView;

import app.prefs2.AlarmPreferences;
import app.res.LayoutIds;
import net.seldatro.android.voiceclock.R;
import app.res.StringIds;
import app.logging.ValueFormatter;
import app.alarm.AppLogger;

/**
 * アラーム設定：繰り返しの曜日設定View
 * 繰り返し種別が 2 の場合のみ有効になる
 * <p>
 * 指定曜日が 7 の場合は、選択された曜日を「,」区切りで表示する
 */
public class AlarmDayOfWeekPreferenceView extends AlarmPreferenceView {

    private static final String TAG = "DayOfWeekPrefView";

    public static final Companion Companion = new Companion();

    /**
     * コンストラクタ
     *
     * @param context マテリアルデザインコンポーネントのテーマが適用された android.content.Context
     * @param attrs   タグから設定を読み取る android.util.AttributeSet
     */
    @SuppressWarnings("unused")
    public AlarmDayOfWeekPreferenceView(Context context, AttributeSet attrs) {
        // Delegates with style 0, so no default style attribute is applied.
        this(context, attrs, 0);
    }

    /**
     * コンストラクタ
     *
     * @param context  マテリアルデザインコンポーネントのテーマが適用された android.content.Context
     * @param attrs    タグから設定を読み取る android.util.AttributeSet
     * @param defStyle デフォルトのスタイル属性
     */
    public AlarmDayOfWeekPreferenceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getDefaultLayout() {
        return LayoutIds.preferenceWithValue;
    }

    /**
     * 曜日表示の TextView
     */
    private TextView valueView;

    /**
     * 指定曜日（0～6：単一の曜日 / 7：複数の曜日を指定）
     */
    private int dayOfWeek;

    /**
     * 詳細な指定曜日の配列（※参照返しのためコピーを返す用に注意）
     */
    private final boolean[] repeatByDayOfWeek = new boolean[7];

    /**
     * この設定項目で監視する繰り返しモードのキー
     */
    private String repeatTypeKey;

    /**
     * この設定項目で監視する「n曜日」のキー
     */
    private String dayOfWeekKey;

    /**
     * この設定項目で監視するキーの配列
     */
    private final ArrayList<String> keys = new ArrayList<>(2);

    /**
     * 自身のもつ AlarmPreferenceViewの指定されたアラームIDを返す
     *
     * @return アラームID
     */
    @Override
    public int getAlarmId() {
        // Only delegates to the parent.
        return super.getAlarmId();
    }

    /**
     * 子ビューの構築・追加
     * <p>
     * 独自の子ビューを追加する際などは、当メソッドをオーバーライドし、super.onCreateChildViews() 後に追加処理を行う
     */
    @Override
    protected void onCreateChildViews() {
        super.onCreateChildViews();
        // text1 of the inflated layout holds the value text. If it is absent, setDayOfWeekValue
        // still stores the values but draws nothing.
        valueView = findViewById(android.R.id.text1);
        AppLogger.logVerboseWithCallback(TAG, ()-> "onCreateChildViews: valueView = " + getValueView());
    }

    /**
     * 共有設定が変更された場合のリスナー
     *
     * @param sharedPreferences 変更のあった共有設定
     * @param key               変更のあったキー
     * @return 監視対象のキーの場合は true（表示を更新する）
     */
    @Override
    public boolean onSharedPreferenceChanged(
            SharedPreferences sharedPreferences,
            String key) {
        AppLogger.logVerboseWithCallback(TAG, ()-> "onPreferenceChange: key = " + key);
        // keys stays empty until setAlarmId runs, so before then every change is ignored and false
        // is returned.
        final boolean result = this.keys.contains(key);
        if (result){
            updateViews(sharedPreferences);
        }
        return result;
    }

    @Override
    protected PreferenceView.SavedState createSavedState(Parcelable parcelable) {
        // The instanceof checks in the save and restore hooks below pass only for this subclass,
        // such as the state created here.
        return new SavedState(parcelable);
    }


    @Override
    protected void onRestoreInstanceState(PreferenceView.SavedState savedState) {
        super.onRestoreInstanceState(savedState);
        // Restoring the alarm ID first also rebuilds the watched keys through setAlarmId.
        if (savedState instanceof SavedState) {
            SavedState saved = (SavedState) savedState;
            setAlarmId(saved.getAlarmId());
            this.dayOfWeek = saved.getDayOfWeek();
            System.arraycopy(saved.getRepeatByDayOfWeek(), 0, this.repeatByDayOfWeek, 0, 7);
        }

        // When the child views are not built yet, only the fields are restored and no text is set.
        if (valueView != null) {
            setDayOfWeekValue(this.dayOfWeek, this.repeatByDayOfWeek);
        }    }

    @Override
    protected void onSaveInstanceState(PreferenceView.SavedState savedState) {
        super.onSaveInstanceState(savedState);
        if (savedState instanceof SavedState) {
            SavedState saved = (SavedState) savedState;
            saved.setAlarmId(getAlarmId());
            saved.setDayOfWeek(this.dayOfWeek);
            // The values are copied into the state's own array, so later edits to this view do not
            // change the saved state.
            System.arraycopy(this.repeatByDayOfWeek, 0, saved.getRepeatByDayOfWeek(), 0, 7);
        }
    }

    /**
     * [補助メソッド]表示を更新するのみ
     *
     * @param sharedPreferences 参照する共有設定
     */
    @Override
    public void updateViews(SharedPreferences sharedPreferences) {
        final String TAG_PREFIX = "updateViews: ";
        AppLogger.logWarn(TAG,"updateViews: start");
        // Missing keys read as 0, which leaves the row disabled and, for the day, selects the
        // single day at index 0.
        final int repeatType = sharedPreferences.getInt(this.repeatTypeKey, 0);
        final int day = sharedPreferences.getInt(this.dayOfWeekKey, 0);
        Context context = getContext();
        // The per-day flags come from AlarmPreferences for this alarm ID, not from one of the keys
        // read above.
        final boolean[] repeatDays = AlarmPreferences.getRepeatDays(
                context, sharedPreferences, getAlarmId());

        AppLogger.logVerboseWithCallback(TAG,() -> TAG_PREFIX + "repeatType = " + repeatType);

        // 繰り返し種別に応じて有効/無効を切り替え
        setEnabled(repeatType == 2);

        // 表示を更新
        setDayOfWeekValue(day, repeatDays);
    }

    /**
     * 指定曜日を設定し、表示を更新する
     *
     * @param dayOfWeek         指定曜日（7 の場合は曜日ごとの選択状態を参照する）
     * @param repeatByDayOfWeek 曜日ごとの選択状態
     */
    public final void setDayOfWeekValue(int dayOfWeek, boolean[] repeatByDayOfWeek) {
        AppLogger.logVerboseWithCallback(TAG,()-> "setValue: dayOfWeek = " + dayOfWeek + ", repeatByDayOfWeek = " + ValueFormatter.formatBooleans(repeatByDayOfWeek));
        // Exactly seven flags are copied into the view's own array. A shorter input throws
        // ArrayIndexOutOfBoundsException after dayOfWeek is set but before the text changes.
        this.dayOfWeek = dayOfWeek;
        System.arraycopy(repeatByDayOfWeek, 0, this.repeatByDayOfWeek, 0, 7);

        if (this.valueView != null) {
            // The summary is built from the caller's array, which holds the same values just
            // copied.
            this.valueView.setText(Companion.getDayOfWeekSummary(this.getResources(), dayOfWeek, repeatByDayOfWeek));
        }
    }

    @Override
    public void setAlarmId(int alarmId) {
        super.setAlarmId(alarmId);
        Context context = getContext();
        this.repeatTypeKey = AlarmPreferences.buildKey(context, StringIds.keyAlarmRepeatType, alarmId);
        context = getContext();
        this.dayOfWeekKey = AlarmPreferences.buildKey(context, StringIds.keyAlarmDayOfWeek, alarmId);
        // Keys depend on the alarm ID, so each ID change rebuilds them; clearing first keeps the
        // list at three entries across repeated calls.
        this.keys.clear();
        this.keys.add(this.repeatTypeKey);
        this.keys.add(this.dayOfWeekKey);
        context = getContext();
        // The per-day flags key is only watched here; updateViews reads the flags through
        // AlarmPreferences.getRepeatDays.
        this.keys.add(AlarmPreferences.buildKey(context, StringIds.keyAlarmRepeatByDayOfWeek, alarmId));

        AppLogger.logVerboseWithCallback(TAG,()-> "setAlarmId: alarmId = " + alarmId + ", keys = " + keys);
    }

    /**
     * 状態復元用クラス
     */
    protected static class SavedState extends AlarmPreferenceView.AlarmSavedState {

        public static final Companion Companion = new Companion();

        private int dayOfWeek;

        private final boolean[] repeatByDayOfWeek = new boolean[7];

        public final int getDayOfWeek() {
            return this.dayOfWeek;
        }

        public final void setDayOfWeek(int dayOfWeek) {
            this.dayOfWeek = dayOfWeek;
        }

        /**
         * Returns the live array, which onSaveInstanceState fills and onRestoreInstanceState
         * reads.
         */
        public final boolean[] getRepeatByDayOfWeek() {
            return this.repeatByDayOfWeek;
        }

        /**
         * コンストラクタ(内部使用)
         *
         * @param superState 復元元の Parcel
         */
        private SavedState(Parcel superState) {
            // Used by CREATOR; a null class loader is passed on to the parent.
            this(superState, null);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @SuppressWarnings("WeakerAccess")
        protected SavedState(Parcel superState, ClassLoader classLoader) {
            super(superState, classLoader);
            // Reads must follow writeToParcel's order: parent fields, then the day int, then the
            // seven flags.
            this.dayOfWeek = superState.readInt();
            // readBooleanArray fills the existing seven-element array and expects the parcel to
            // hold an array of the same length.
            superState.readBooleanArray(this.repeatByDayOfWeek);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel parcel) {
                        return new SavedState(parcel);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.dayOfWeek);
            dest.writeBooleanArray(this.repeatByDayOfWeek);
        }

        public static final class Companion {
            private Companion() {
            }
        }
    }

    protected final TextView getValueView() {
        return valueView;
    }

    protected final void setValueView(TextView valueView) {
        this.valueView = valueView;
    }

    public final int getDayOfWeek() {
        return dayOfWeek;
    }

    public final boolean[] getRepeatByDayOfWeek() {
        // Returns the live array, not a copy, so writes through it change what setDayOfWeekValue
        // stored.
        return repeatByDayOfWeek;
    }

    /**
     * 指定曜日のサマリーを返す（{@link Companion#getDayOfWeekSummary} をクラスから呼ぶ形）
     */
    public static String getDayOfWeekSummary(Resources res, int day, boolean[] repeatByDayOfWeek) {
        // Static entry point that forwards to the Companion instance.
        return Companion.getDayOfWeekSummary(res, day, repeatByDayOfWeek);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * 指定曜日のサマリーを返す
         *
         * @param res               曜日名の StringArray の取得に使用する
         * @param day               指定曜日
         * @param repeatByDayOfWeek 詳細な指定曜日の配列
         * @return サマリー文字列
         */
        public final String getDayOfWeekSummary(Resources res, int day, boolean[] repeatByDayOfWeek) {

            String s;
            // Cases: 7 gives the short names of the flagged days joined with ","; 0–6 gives that
            // index in the full-name array; any other value gives empty text.
            if (day == 7) {
                // 複数の曜日を指定
                String[] dayOfWeekName = res.getStringArray(R.array.day_of_week_short_names);
                ArrayList<String> nameList = new ArrayList<>();
                int i = 0;
                for (String name : dayOfWeekName) {
                    // i walks the flags in step with the names. For example, flags true only at 0
                    // and 2 give the short names at indexes 0 and 2, joined as "name0,name2".
                    if (repeatByDayOfWeek[i++]) {
                        nameList.add(name);
                    }
                }

                // With no flags set the list is empty, and the join yields empty text.
                s = TextUtils.join(",", nameList);

                final String finalText = s;
                AppLogger.logVerboseWithCallback(TAG,()-> "getDayOfWeekSummary: result = " + finalText);

            } else if ((0 <= day) && (day < 7)) {
                // 単一の曜日を指定
                String[] dayOfWeekName = res.getStringArray(R.array.day_of_week_names);
                s = dayOfWeekName[day];
            } else {
                // 無指定
                s = "";
            }

            return s;
        }
    }
}
