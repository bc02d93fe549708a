/*
 * Holds one int preference chosen from an int array of entry values that pairs one-to-one with the
 * display entries kept by the parent list view. loadAttributes reads the value array resource and
 * the default from XML and rejects a length mismatch with the entries. loadValue reads the stored
 * int from SharedPreferences, falling back to defaultValue, and returns its position in
 * entryValues. saveState and restoreState copy entryValues, currentValue and defaultValue through
 * the nested SavedState, which createSavedState supplies and which writes them as one Bundle after
 * the parent's data.
 */
package net.seldatro.android.preference.view.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import arrays.ArrayUtils;

import util.ParcelUtils;

import app.logging.ValueFormatter;

import kotlin.UninitializedPropertyAccessException;

import logging.AppLogger;
import net.seldatro.android.voiceclock.R;

import net.seldatro.android.preference.view.PreferenceView;

/**
 * int 配列の選択肢から一つを選び、int 値の設定値として保持・編集するビュー<br>
 *
 * 保持する値：<br>
 * 保存するデータ：Int値<br>
 * 選択肢の値：Int値の配列<br>
 * 選択肢の表示：String配列<br>
 */
public class SingleSelectionIntListPreferenceView extends ListPreferenceView {
    public static final class Companion {
    }

    /**
     * companion object
     */
    public static final Companion COMPANION = new Companion();
    /**
     * 選択肢の値<br>
     *【注意】entries の要素数と entryValues の要素数は合致している必要があります！
     */
    public int[] entryValues;
    /**
     * 現在設定されている値
     */
    protected int currentValue;
    /**
     * デフォルト値<br>
     * プリファレンスが保存されていないときに使われる値（属性未指定時は -1）<br>
     */
    protected int defaultValue;

    /**
     * コンストラクタ
     *
     * @param context 表示する Context
     * @param attrs   XMLレイアウトで設定された各種設定
     */
    @SuppressWarnings("unused")
    public SingleSelectionIntListPreferenceView(Context context, AttributeSet attrs) {
        // Passes 0 as defStyle, so no default style attribute is applied beyond the XML
        // attributes.
        this(context, attrs, 0);
    }

    /**
     * コンストラクタ
     *
     * @param context  表示する Context
     * @param attrs    XMLレイアウトで設定された各種設定
     * @param defStyle XMLレイアウトの style に設定された値
     */
    public SingleSelectionIntListPreferenceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * XML レイアウトに記述された属性を読み込み、適用する
     *
     * @param a 属性
     */
    @Override
    protected void loadAttributes(TypedArray a) {
        super.loadAttributes(a);

        // entryValues の読み込み
        int arrayId = a.getResourceId(R.styleable.PreferenceView_entryValues, 0);
        if (arrayId == 0) {
            throw new RuntimeException("entry_values is not defined at layout XML");
        }
        setEntryValues(a.getResources().getIntArray(arrayId));

        // -1 is used only when the attribute is not set; loadValue falls back to this value when
        // the preference key has nothing stored.
        this.defaultValue = a.getInt(R.styleable.PreferenceView_defaultValue, -1);

        AppLogger.logCallback("SSelIntListPrefView",
                () -> "loadAttributes: preferenceKey = " + getPreferenceKey()
                        + ", entries = " + ValueFormatter.formatObjects(getEntries())
                        + ", entryValues = " + ValueFormatter.formatInts(getEntryValues())
                        + ", defaultValue = " + this.defaultValue);

        // The check runs after logging, so mismatched arrays are still logged before the
        // exception; the index from loadValue must address both arrays, which is why the lengths
        // must agree.
        if (getEntries().length != getEntryValues().length) {
            throw new RuntimeException("entries.length != entryValues.length");
        }
    }

    /**
     * 現在保持している値を返す
     *
     * @return 保持している値
     */
    public final int getCurrentValue() {
        return this.currentValue;
    }

    /**
     * デフォルト値を返す<br>
     *
     * @return デフォルト値
     */
    public final int getDefaultValue() {
        return this.defaultValue;
    }

    /**
     * 選択肢として提供可能な値の配列を返す<br>
     *
     * @return 選択肢として提供可能な値の配列
     */
    public final int[] getEntryValues() {
        // entryValues stays null until loadAttributes, restoreState or setEntryValues assigns it;
        // reading earlier throws Kotlin's UninitializedPropertyAccessException instead of
        // returning null.
        if (entryValues == null) {
            throw new UninitializedPropertyAccessException("entryValues");
        }
        return this.entryValues;
    }

    /**
     * 状態を復元する
     *
     * @param savedState {@link #saveState}で保存した状態を持つ情報
     */
    @Override
    protected void restoreState(PreferenceView.SavedState savedState) {
        super.restoreState(savedState);

        // The state is this subclass only when createSavedState built it; otherwise the error is
        // logged and all three fields keep their current values.
        if (savedState instanceof SavedState) {
            SavedState saved = (SavedState) savedState;

            // The Parcel constructor replaces a missing array with an empty one, so entryValues is
            // non-null after a restore from a parcel, though it may be empty.
            setEntryValues(saved.getValues());
            this.currentValue = saved.getCurrentValue();
            this.defaultValue = saved.getDefaultValue();
        } else {
            AppLogger.logError("SSelIntListPrefView", "onSaveInstanceState(s): savedState is not SavedState");
        }
    }

    /**
     * 状態を保存する<br>
     *
     * @param savedState 各種データを保持するオブジェクト
     */
    @Override
    protected void saveState(PreferenceView.SavedState savedState) {
        super.saveState(savedState);

        if (savedState instanceof SavedState) {
            SavedState saved = (SavedState) savedState;

            // getEntryValues throws when no values were ever set, so saving requires
            // loadAttributes or setEntryValues to have run first.
            saved.setValues(getEntryValues());
            saved.setCurrentValue(this.currentValue);
            saved.setDefaultValue(this.defaultValue);
        } else {
            AppLogger.logError("SSelIntListPrefView", "onSaveInstanceState(s): savedState is not SavedState");
        }
    }

    /**
     * プリファレンスから現在の値を読み込み、選択肢の中での位置を返す
     *
     * @param sharedPreferences 値を読み込むプリファレンス
     * @return entryValues 内の現在の値のインデックス
     */
    /** 保存されている値（未保存ならデフォルト値）を返す */
    public final int getCurrentValue(SharedPreferences sharedPreferences) {
        // Reads SharedPreferences on every call and overwrites currentValue as a side effect; the
        // index that loadValue returns is discarded.
        loadValue(sharedPreferences);
        return currentValue;
    }

    @Override
    public int loadValue(SharedPreferences sharedPreferences) {
        // Example: with entryValues {5, 10, 15} and 10 stored, currentValue becomes 10 and the
        // method returns 1; with nothing stored, currentValue becomes defaultValue and the result
        // is whatever ArrayUtils.indexOf gives for it.
        this.currentValue = sharedPreferences.getInt(getPreferenceKey(), this.defaultValue);
        return ArrayUtils.indexOf(getEntryValues(), this.currentValue);
    }

    /**
     * 現在のインスタンスに対応する SavedState を生成する
     *
     * @param superState 親クラスで生成した SavedState
     * @return エントリーバリューの値を追加した SavedState
     */
    @Override
    protected SavedState createSavedState(Parcelable superState) {
        // Returning this subclass is what lets the instanceof checks in saveState and restoreState
        // succeed.
        return new SavedState(superState);
    }

    /**
     * 現在設定している値を設定する
     *
     * @param currentValue 設定していた値
     */
    public final void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }

    /**
     * デフォルト値を設定する<br>
     *
     * @param defaultValue デフォルト値
     */
    public final void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * 選択肢として提供可能な値の配列を設定する<br>
     *
     * @param entryValues 選択肢として提供可能な値の配列
     */
    public final void setEntryValues(int[] entryValues) {
        // Stores the given array reference as is; the length match against entries is checked only
        // in loadAttributes, not here.
        this.entryValues = entryValues;
    }

    /**
     * 表示クラスの状態を保持するクラス
     */
    protected static class SavedState extends ListPreferenceView.SavedState {
        /**
         * コンパニオンオブジェクト
         */
        public static final Companion COMPANION = new Companion();
        /**
         * Parcelable を復元・生成するための Creator
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            /**
             * parcel から、SavedState を作成・復元する
             *
             * @param parcel 保存されている状態
             * @return 保存されている状態を含む SavedState
             */
            @Override
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            /**
             * SavedState 配列を生成する
             *
             * @param size 配列の要素数
             * @return SavedState の配列
             */
            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        /**
         * 選択肢として提供可能な値の配列
         * {@link #setValues}で値を設定する
         */
        private int[] values = new int[0];
        /**
         * デフォルト値
         */
        private int defaultValue = -1;
        /**
         * 現在設定している値
         */
        private int currentValue = 0;

        /**
         * コンストラクタ
         *
         * @param parcel 状態を保持している情報
         */
        protected SavedState(Parcel parcel) {
            super(parcel);

            // The parent constructor has already consumed its own data, so this Bundle must be the
            // next item, matching the order writeToParcel uses; the class loader is passed for
            // unmarshalling.
            BaseBundle b = ParcelUtils.readBundle(parcel, "SSelIntListPrefView", getClass().getClassLoader());
            this.values = b.getIntArray("values");
            // getIntArray returns null when the key is missing, which is replaced by an empty
            // array.
            if (this.values == null) {
                this.values = new int[0];
            }
            // The fallbacks 0 and -1 match the field initializers, so a Bundle without these keys
            // restores the same values as a freshly built state.
            this.currentValue = b.getInt("cur", 0);
            this.defaultValue = b.getInt("def", -1);
        }

        /**
         * コンストラクタ
         *
         * @param superState 親クラスの状態
         */
        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * 現在設定されている値を返す
         *
         * @return 現在設定されている値
         */
        public final int getCurrentValue() {
            return this.currentValue;
        }

        /**
         * デフォルト値を返す<br>
         */
        public final int getDefaultValue() {
            return this.defaultValue;
        }

        /**
         * 選択肢として提供可能な値の配列を返す<br>
         * 配列の要素数は entries の要素数と同じです。
         *
         * @return 選択肢として提供可能な値の配列
         */
        public final int[] getValues() {
            return this.values;
        }

        /**
         * 現在設定されている値を設定する
         *
         * @param currentValue 現在設定されている値
         */
        public final void setCurrentValue(int currentValue) {
            this.currentValue = currentValue;
        }

        /**
         * デフォルト値を設定する
         *
         * @param defaultValue デフォルト値
         */
        public final void setDefaultValue(int defaultValue) {
            this.defaultValue = defaultValue;
        }

        /**
         * 選択肢として提供可能な値を設定する
         *
         * @param values 選択肢として提供可能な値の配列
         */
        public final void setValues(int[] values) {
            this.values = values;
        }

        /**
         * 現在の状態を保持する。この対となるのが new SavedState(Parcel) コンストラクタ
         *
         * @param dest  状態を保持する parcel
         * @param flags 保存時のフラグを表すビット
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The parent writes first and this class then appends one Bundle; the keys "values",
            // "cur" and "def" must stay identical to those read in the Parcel constructor.
            super.writeToParcel(dest, flags);
            Bundle b = new Bundle();
            b.putIntArray("values", this.values);
            b.putInt("cur", this.currentValue);
            b.putInt("def", this.defaultValue);
            dest.writeBundle(b);
        }

        /**
         * コンパニオンオブジェクト
         */
        public static final class Companion {
        }
    }
}
