/*
 * Maps a stored string to one of a list of choices. entryValues holds the strings that may be
 * stored and runs parallel to the labels, so position i pairs label i with value i. loadValue
 * reads the stored string (or the default), caches it as the current value and searches
 * entryValues for it. The parent view then shows the matching label.
 */
package net.seldatro.android.preference.view.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import net.seldatro.android.voiceclock.R;

/**
 * String 配列の選択肢から一つを選び、String 値の設定値として保持するビュー
 */
public class SingleSelectionStringListPreferenceView extends SingleSelectionListPreferenceView {
    /** 選択肢の値（entries と同じ要素数） */
    private String[] entryValues; // no initialiser: loadAttributes, run by the super constructor, sets it
    /** プリファレンスが保存されていないときの値 */
    private String defaultValue;
    /** 現在の値 */
    private String currentValue;

    public SingleSelectionStringListPreferenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleSelectionStringListPreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void loadAttributes(TypedArray values) {
        // This must run first, because it fills the labels that the length check below compares
        // against.
        super.loadAttributes(values);
        CharSequence[] texts = values.getTextArray(R.styleable.PreferenceView_entryValues);
        String[] strings = new String[texts == null ? 0 : texts.length];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = String.valueOf(texts[i]);
        }
        entryValues = strings;
        defaultValue = values.getString(R.styleable.PreferenceView_defaultValue);
        if (getEntries().length != entryValues.length) {
            // Failing here makes a mismatched XML definition stop inflation, instead of showing
            // the wrong label later.
            throw new RuntimeException("entries.length != entryValues.length");
        }
    }

    public String[] getEntryValues() {
        return entryValues;
    }

    public void setEntryValues(String[] entryValues) {
        this.entryValues = entryValues;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** 保存されている値（未保存ならデフォルト値）を返す */
    public String getCurrentValue(SharedPreferences sharedPreferences) {
        // This also refreshes the cached value that the no-argument getter returns; before any
        // read, that getter gives null.
        currentValue = sharedPreferences.getString(getPreferenceKey(), defaultValue);
        return currentValue;
    }

    public String getCurrentValue() {
        return currentValue;
    }

    @Override
    public int loadValue(SharedPreferences sharedPreferences) {
        String value = getCurrentValue(sharedPreferences);
        for (int i = 0; i < entryValues.length; i++) {
            // The first match wins. With entryValues {"a","b"}, a stored "b" gives 1, while an
            // unknown or null value gives -1.
            if (entryValues[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }
}
