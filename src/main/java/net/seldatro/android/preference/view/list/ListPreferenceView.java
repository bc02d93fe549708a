/*
 * Shows which choice of a fixed list is selected by putting that choice's label into the summary.
 * Labels come from the entries XML attribute or from setEntries, and are never null. Subclasses
 * implement loadValue to read the stored value and map it to a position in the list, and
 * updateViews turns that position into the summary. The labels are also written to and restored
 * from this class's SavedState inside a Bundle.
 */
package net.seldatro.android.preference.view.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import net.seldatro.android.preference.view.PreferenceView;
import net.seldatro.android.preference.view.SingleValuePreferenceView;
import net.seldatro.android.voiceclock.R;

/**
 * 選択肢（entries）の中から選ばれている項目を表示するプリファレンスビュー
 *
 * <p>保存されている値の選択肢内の位置を {@link #loadValue} で求め、その選択肢の表示文字列をサマリーに出す。</p>
 */
public abstract class ListPreferenceView extends SingleValuePreferenceView {
    /** 選択肢の表示文字列 */
    private String[] entries; // no initialiser: loadAttributes, run by the super constructor, sets it

    public ListPreferenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListPreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void loadAttributes(TypedArray values) {
        super.loadAttributes(values);
        CharSequence[] texts = values.getTextArray(R.styleable.PreferenceView_entries);
        // A missing attribute gives null here, which becomes an empty list rather than an error.
        String[] strings = new String[texts == null ? 0 : texts.length];
        for (int i = 0; i < strings.length; i++) {
            // String.valueOf turns each label into a String, so a null element would become the
            // text "null".
            strings[i] = String.valueOf(texts[i]);
        }
        setEntries(strings);
    }

    public String[] getEntries() {
        return entries;
    }

    public void setEntries(String[] entries) {
        // Null is replaced by an empty array so that updateViews can read entries.length without a
        // check.
        this.entries = entries == null ? new String[0] : entries;
    }

    /**
     * プリファレンスから現在の値を読み込み、選択肢の中での位置を返す
     *
     * @return 選択肢の位置（見つからないときは -1）
     */
    public abstract int loadValue(SharedPreferences sharedPreferences);

    /** 現在の値の選択肢の中での位置を返す */
    public int getSelectedIndex(SharedPreferences sharedPreferences) {
        return loadValue(sharedPreferences);
    }

    /** 選ばれている選択肢の表示文字列をサマリーに出す */
    @Override
    public void updateViews(SharedPreferences sharedPreferences) {
        super.updateViews(sharedPreferences);
        int index = getSelectedIndex(sharedPreferences);
        // Out-of-range positions show no summary. With entries {"Off","On"}, position 1 shows
        // "On", while -1 or 2 gives null.
        setSummary(index >= 0 && index < entries.length ? entries[index] : null);
    }

    @Override
    protected void saveToSavedState(PreferenceView.SavedState savedState) {
        super.saveToSavedState(savedState);
        // The instanceof check skips the labels when another state type is handed over;
        // createSavedState below produces this type.
        if (savedState instanceof SavedState) {
            ((SavedState) savedState).entries = entries;
        }
    }

    @Override
    protected void loadFromSavedState(PreferenceView.SavedState savedState) {
        super.loadFromSavedState(savedState);
        if (savedState instanceof SavedState) {
            setEntries(((SavedState) savedState).entries);
        }
    }

    @Override
    protected SingleValuePreferenceView.SavedState createSavedState(Parcelable superState) {
        // Returning this subclass is what lets saveToSavedState and loadFromSavedState store and
        // restore the labels.
        return new SavedState(superState);
    }

    /** 選択肢の表示文字列を保持する状態 */
    public static class SavedState extends SingleValuePreferenceView.SavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private String[] entries = new String[0];

        protected SavedState(Parcel parcel) {
            super(parcel);
            readEntries(parcel);
        }

        protected SavedState(Parcel parcel, ClassLoader classLoader) {
            super(parcel, classLoader);
            readEntries(parcel);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private void readEntries(Parcel parcel) {
            Bundle bundle = parcel.readBundle(getClass().getClassLoader());
            // A missing bundle or key gives an empty array, matching the field's default.
            String[] read = bundle == null ? null : bundle.getStringArray("entries");
            entries = read == null ? new String[0] : read;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The labels follow the superclass data in the parcel, in the same order both Parcel
            // constructors read them back.
            super.writeToParcel(dest, flags);
            Bundle bundle = new Bundle();
            bundle.putStringArray("entries", entries);
            dest.writeBundle(bundle);
        }
    }
}
