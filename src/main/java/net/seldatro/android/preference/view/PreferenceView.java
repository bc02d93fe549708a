/*
 * Base row of a settings screen: it inflates a row layout into itself, shows title, summary, note
 * and two icons, and redraws from shared preferences through updateViews. Construction runs in a
 * fixed order: inflate the layout, find child views, then read XML attributes, so setters called
 * from loadAttributes already reach the text views. Every click is routed through
 * performPreferenceClick, which ignores disabled rows. View state is saved by wrapping the
 * framework's state in a SavedState made by createSavedState and filled through a chain of hooks.
 */
package net.seldatro.android.preference.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.seldatro.android.voiceclock.R;

/**
 * 設定画面の1行（プリファレンスビュー）の基底クラス
 *
 * <p>タイトル・サマリー・注記を表示し、共有プリファレンスの値に応じて表示を更新する。
 * クリックされると {@link #setOnPreferenceViewClickListener} で設定された処理を呼ぶ。</p>
 *
 * <p>派生クラスが上書きするフックは名前が揃っていないため、同じ役割の名前を連鎖させている：
 * onSaveState → saveState → onSaveInstanceState(SavedState) → saveToSavedState（復元も同様）、
 * onSharedPreferenceChanged → onPreferenceChange、onCreateChildViews → findViews。</p>
 */
public class PreferenceView extends LinearLayout {
    private TextView titleView;
    private TextView summaryView;
    private TextView noteView;
    private ImageView summaryIconView;
    private ImageView noteIconView;

    /**
     * Texts are kept apart from the views so getters and SavedState work even when the layout
     * lacks the matching view.
     */
    private String title;
    private String summary;
    private String note;

    private OnPreferenceViewClickListener clickListener;
    private SharedPreferences preferences;

    public PreferenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Reads the PreferenceView styleable from XML and the given default style; the TypedArray
        // is recycled in finally even if inflation or a hook throws.
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.PreferenceView, defStyleAttr, 0);
        try {
            // A layout attribute in XML wins; otherwise the subclass's getDefaultLayout chooses.
            int layout = values.getResourceId(R.styleable.PreferenceView_layout, getDefaultLayout());
            // attachToRoot true adds the layout's views as children of this LinearLayout.
            LayoutInflater.from(context).inflate(layout, this, true);
            onCreateChildViews();
            // Must follow onCreateChildViews: setTitle and setSummary write into views that only
            // exist after findViews.
            loadAttributes(values);
        } finally {
            values.recycle();
        }
        // Installed last; a View keeps one click listener, so a later setOnClickListener call on
        // this row would replace this routing and bypass performPreferenceClick.
        super.setOnClickListener(v -> performPreferenceClick());
    }

    /** 既定の行レイアウト（派生クラスで上書き可能） */
    protected int getDefaultLayout() {
        return R.layout.preference_view;
    }

    /** 子ビューの生成後に呼ばれる */
    protected void onCreateChildViews() {
        // Runs inside the constructor, so overrides execute before any subclass field
        // initializers.
        findViews();
    }

    /** 行レイアウトから表示部品を取得する */
    protected void findViews() {
        // Any of these ids may be missing from a custom layout; the field then stays null and the
        // setters only store the text.
        titleView = findViewById(android.R.id.title);
        summaryView = findViewById(android.R.id.summary);
        noteView = findViewById(R.id.preferenceNote);
        summaryIconView = findViewById(R.id.preferenceSummaryIcon);
        noteIconView = findViewById(R.id.preferenceNoteIcon);
    }

    /** XML の属性を読み込む */
    protected void loadAttributes(TypedArray values) {
        setTitle(values.getString(R.styleable.PreferenceView_title));
        setSummary(values.getString(R.styleable.PreferenceView_summary));
    }

    // ------------------------------------------------------------------------
    // 表示

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public String getSummary() {
        return summary;
    }

    /** サマリーを設定する。null または空のときはサマリー欄を隠す */
    public void setSummary(String summary) {
        this.summary = summary;
        if (summaryView != null) {
            summaryView.setText(summary);
            summaryView.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
        }
    }

    public String getNote() {
        return note;
    }

    /** 注記を設定する。null または空のときは注記欄を隠す */
    public void setNote(String note) {
        this.note = note;
        if (noteView != null) {
            noteView.setText(note);
            noteView.setVisibility(TextUtils.isEmpty(note) ? GONE : VISIBLE);
        }
    }

    public void setSummaryIcon(Drawable icon) {
        setIcon(summaryIconView, icon);
    }

    public void setNoteIcon(Drawable icon) {
        setIcon(noteIconView, icon);
    }

    /**
     * Shared by both icon setters: a null drawable clears and hides the icon, a non-null one shows
     * it, and a layout without the icon view ignores the call.
     */
    private static void setIcon(ImageView view, Drawable icon) {
        if (view != null) {
            view.setImageDrawable(icon);
            view.setVisibility(icon == null ? GONE : VISIBLE);
        }
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSummaryView() {
        return summaryView;
    }

    public TextView getNoteView() {
        return noteView;
    }

    // ------------------------------------------------------------------------
    // 値

    /** 値を読み込む共有プリファレンスを設定し、表示を更新する */
    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
        // Passing null clears the stored preferences without redrawing, so the row keeps what it
        // showed.
        if (preferences != null) {
            updateViews(preferences);
        }
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /** 共有プリファレンスの値に応じて表示を更新する */
    public void updateViews(SharedPreferences sharedPreferences) {
    }

    /** 本ビューの値が変わったときに呼ばれる */
    protected void onValueChanged(SharedPreferences sharedPreferences) {
        // The default reaction to a value change is a plain redraw from the given preferences.
        updateViews(sharedPreferences);
    }

    /**
     * 共有プリファレンスの変更を受け取る
     *
     * @return true: 本ビューが処理した
     */
    public boolean onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        return onPreferenceChange(sharedPreferences, key);
    }

    /** {@link #onSharedPreferenceChanged} の別名のフック。既定では何も処理しない */
    public boolean onPreferenceChange(SharedPreferences sharedPreferences, String key) {
        return false;
    }

    // ------------------------------------------------------------------------
    // クリック

    public void setOnPreferenceViewClickListener(OnPreferenceViewClickListener listener) {
        this.clickListener = listener;
    }

    public OnPreferenceViewClickListener getOnPreferenceViewClickListener() {
        return clickListener;
    }

    /** クリック時の処理。リスナーが無ければ {@link #onClickWithoutListener()} を呼ぶ */
    protected void performPreferenceClick() {
        // A disabled row ignores clicks entirely: neither the listener nor onClickWithoutListener
        // runs.
        if (!isEnabled()) {
            return;
        }
        if (clickListener != null) {
            clickListener.onClick(this);
        } else {
            onClickWithoutListener();
        }
    }

    /** リスナーが設定されていないときのクリック処理。既定では何もしない */
    protected void onClickWithoutListener() {
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled rows are drawn at half opacity; restoring state through setEnabled also
        // restores the alpha.
        setAlpha(enabled ? 1.0f : 0.5f);
    }

    // ------------------------------------------------------------------------
    // 状態の保存と復元

    /** 保存用の SavedState を生成する（派生クラスは自分の SavedState を返す） */
    protected SavedState createSavedState(Parcelable superState) {
        // This base type saves only title, summary, note and enabled; a subclass that adds fields
        // returns its own subtype here and checks for it in saveToSavedState.
        return new SavedState(superState);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The framework's own view state is wrapped inside and handed back unchanged on restore.
        SavedState savedState = createSavedState(super.onSaveInstanceState());
        onSaveState(savedState);
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any Parcelable not made by this class goes to the framework as it is.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        // The framework must get back the inner state it produced, not the wrapper.
        super.onRestoreInstanceState(savedState.getSuperState());
        onRestoreState(savedState);
    }

    protected void onSaveState(SavedState savedState) {
        saveState(savedState);
    }

    protected void saveState(SavedState savedState) {
        // Resolves to the SavedState overload, not the no-argument framework onSaveInstanceState;
        // the two differ only by parameter.
        onSaveInstanceState(savedState);
    }

    protected void onSaveInstanceState(SavedState savedState) {
        saveToSavedState(savedState);
    }

    /** 基底クラスの表示内容を保存する */
    protected void saveToSavedState(SavedState savedState) {
        savedState.title = title;
        savedState.summary = summary;
        savedState.note = note;
        // Saved with the texts so the dimmed look comes back too.
        savedState.enabled = isEnabled();
    }

    protected void onRestoreState(SavedState savedState) {
        restoreState(savedState);
    }

    protected void restoreState(SavedState savedState) {
        // Resolves to the SavedState overload of onRestoreInstanceState, so this does not re-enter
        // the framework path above.
        onRestoreInstanceState(savedState);
    }

    protected void onRestoreInstanceState(SavedState savedState) {
        loadFromSavedState(savedState);
    }

    /** 基底クラスの表示内容を復元する */
    protected void loadFromSavedState(SavedState savedState) {
        // Restores through the setters so child views and their visibility are updated, not just
        // the fields.
        setTitle(savedState.title);
        setSummary(savedState.summary);
        setNote(savedState.note);
        setEnabled(savedState.enabled);
    }

    /**
     * プリファレンスビューの状態。派生クラスの状態は writeToParcel の後ろに追記し、
     * Parcel のコンストラクタで同じ順に読む。
     */
    public static class SavedState extends View.BaseSavedState {
        /**
         * A ClassLoaderCreator, so the framework can pass its class loader on to the superclass
         * state.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.ClassLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel parcel, ClassLoader loader) {
                return new SavedState(parcel, loader);
            }

            @Override
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private String title;
        private String summary;
        private String note;
        /**
         * True by default so a state built from a superState alone, or read without a bundle,
         * restores an enabled row.
         */
        private boolean enabled = true;

        public SavedState(Parcel parcel) {
            // A null loader is passed on to View.BaseSavedState.
            this(parcel, null);
        }

        public SavedState(Parcel parcel, ClassLoader classLoader) {
            super(parcel, classLoader);
            // This class's bundle follows the superclass part and is read with this class's own
            // loader; with no bundle the fields keep their defaults.
            Bundle bundle = parcel.readBundle(getClass().getClassLoader());
            if (bundle != null) {
                title = bundle.getString("title");
                summary = bundle.getString("summary");
                note = bundle.getString("note");
                enabled = bundle.getBoolean("enabled", true);
            }
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("summary", summary);
            bundle.putString("note", note);
            bundle.putBoolean("enabled", enabled);
            // Written last as the single bundle the Parcel constructor reads back; subclasses
            // append theirs after it.
            dest.writeBundle(bundle);
        }
    }
}
