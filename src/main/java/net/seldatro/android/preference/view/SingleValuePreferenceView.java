/*
 * Ties one preference view to a single SharedPreferences key and keeps that key across view state
 * saving. The key is read from the XML attribute when attributes load. Change notifications for
 * that key trigger onValueChanged, and all other keys are left to the parent class. The nested
 * SavedState writes the key as a Bundle after the parent's parcel data, and its parcel
 * constructors read the data back in that same order.
 */
package net.seldatro.android.preference.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import util.ParcelUtils;

import logging.AppLogger;

import net.seldatro.android.voiceclock.R;

/**
 * 1つのプリファレンス値を保存するプリファレンスビュー
 *
 * <p>本クラスは抽象クラスであり、直接使用しない。</p>
 */
public abstract class SingleValuePreferenceView extends PreferenceView {

    public static final SingleValuePreferenceViewCompanion companion = new SingleValuePreferenceViewCompanion();
    
    public String preferenceKey;

    /**
     * コンストラクタ
     *
     * @param context        コンテキスト
     * @param attrs          XML から渡される属性
     * @param defStyleAttrs  スタイル値
     */
    public SingleValuePreferenceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
    }

    /**
     * 属性値のロードを行う。
     *
     * @param values 属性値
     */
    @Override
    protected void loadAttributes(@NonNull TypedArray values) {
        super.loadAttributes(values);
        // A missing attribute gives null, which is stored as an empty string so the key field is
        // never null after loading.
        String key = values.getString(R.styleable.PreferenceView_preferenceKey);
        setPreferenceKey(key == null ? "" : key);
        AppLogger.logCallback("SingleValuePrefView", () -> "loadAttributes: preferenceKey = " + getPreferenceKey());
    }

    public final String getPreferenceKey() {
        return this.preferenceKey;
    }

    @Override
    public boolean onSharedPreferenceChanged(@NonNull SharedPreferences sharedPreferences, @NonNull String key) {
        // The parent always sees the notification first, so its own handling runs even for keys
        // this view ignores.
        boolean handled = super.onSharedPreferenceChanged(sharedPreferences, key);
        // For a key that does not match, the parent's result is passed through unchanged.
        if (!Objects.equals(key, getPreferenceKey())) {
            return handled;
        }
        // On a matching key the subclass reacts and the event counts as handled, whatever the
        // parent returned.
        onValueChanged(sharedPreferences);
        return true;
    }

    @Override
    protected void onRestoreState(@NonNull PreferenceView.SavedState savedState) {
        super.onRestoreState(savedState);
        // The key is only restored from states of the nested type, which createSavedState below
        // produces for this view.
        if (savedState instanceof SavedState) {
            setPreferenceKey(((SavedState) savedState).getPreferenceKey());
        }
    }

    @Override
    protected void onSaveState(@NonNull PreferenceView.SavedState savedState) {
        super.onSaveState(savedState);
        if (savedState instanceof SavedState) {
            ((SavedState) savedState).setPreferenceKey(getPreferenceKey());
        }
    }

    @Override
    protected SavedState createSavedState(Parcelable parcelable) {
        // A state built here starts with an empty key until onSaveState copies the current key
        // into it.
        return new SavedState(parcelable);
    }

    public final void setPreferenceKey(@NonNull String preferenceKey) {
        this.preferenceKey = preferenceKey;
    }

    public static class SavedState extends PreferenceView.SavedState {
        public static final SavedStateCompanion companion = new SavedStateCompanion();
        /**
         * Rebuilds states from a parcel through the constructor that uses this class's own class
         * loader.
         */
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
        @NonNull
        private String preferenceKey = "";

        protected SavedState(@NonNull Parcel parcel) {
            super(parcel);
            // The parent constructor has already consumed its part of the parcel, so this reads
            // the Bundle that writeToParcel appended, and an absent "prefKey" entry becomes an
            // empty string.
            String key = ParcelUtils.readBundle(parcel, "SingleValuePrefView", getClass().getClassLoader()).getString("prefKey");
            this.preferenceKey = key == null ? "" : key;
        }

        protected SavedState(@NonNull Parcel parcel, @Nullable ClassLoader classLoader) {
            super(parcel, classLoader);
            // Same as the constructor above, but it resolves the Bundle with the caller-supplied
            // class loader.
            String key = ParcelUtils.readBundle(parcel, "SingleValuePrefView", classLoader).getString("prefKey");
            this.preferenceKey = key == null ? "" : key;
        }

        public SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        @NonNull
        public final String getPreferenceKey() {
            return this.preferenceKey;
        }

        public final void setPreferenceKey(@NonNull String preferenceKey) {
            this.preferenceKey = preferenceKey;
        }

        @Override
        public void writeToParcel(@NonNull Parcel parcel, int flags) {
            // The parent data must be written first, because both parcel constructors read the
            // Bundle only after the parent has read its part.
            super.writeToParcel(parcel, flags);
            Bundle bundle = new Bundle();
            bundle.putString("prefKey", this.preferenceKey);
            parcel.writeBundle(bundle);
        }

        public static final class SavedStateCompanion {
            private SavedStateCompanion() {
            }
        }
    }

    public static final class SingleValuePreferenceViewCompanion {
        private SingleValuePreferenceViewCompanion() {
        }
    }
}
