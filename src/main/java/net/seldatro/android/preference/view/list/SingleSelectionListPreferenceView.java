/*
 * Adds single-choice access to the list view. getSelection returns the position computed by the
 * subclass's loadValue, or -1 when the stored value is not among the choices. The selection-type
 * int is only stored and returned here.
 */
package net.seldatro.android.preference.view.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

/**
 * 選択肢から1つを選ぶリストのプリファレンスビュー
 */
public abstract class SingleSelectionListPreferenceView extends ListPreferenceView {
    /** 選択の種類（編集ダイアログに渡す） */
    private int singleSelectionType;

    public SingleSelectionListPreferenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleSelectionListPreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 選ばれている選択肢の位置を返す */
    public int getSelection(SharedPreferences sharedPreferences) {
        return getSelectedIndex(sharedPreferences);
    }

    public int getSingleSelectionType() {
        return singleSelectionType;
    }

    public void setSingleSelectionType(int singleSelectionType) {
        this.singleSelectionType = singleSelectionType;
    }
}
