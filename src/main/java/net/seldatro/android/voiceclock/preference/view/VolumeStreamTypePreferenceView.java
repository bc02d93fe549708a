package net.seldatro.android.voiceclock.preference.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import kotlin.collections.ArraysKt;

import net.seldatro.android.preference.view.list.SingleSelectionIntListPreferenceView;

/**
 * 音量調節の対象となるオーディオストリームタイプを選択する、一覧選択Preferenceです。
 */
public final class VolumeStreamTypePreferenceView extends SingleSelectionIntListPreferenceView {
    /**
     * コンストラクタ
     *
     * @param context Context
     * @param attrs AttributeSet
     */
    public VolumeStreamTypePreferenceView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * コンストラクタ
     *
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyleAttr Style ID
     */
    public VolumeStreamTypePreferenceView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 現在の選択値から、一覧での選択位置を特定します。
     *
     * @param sharedPreferences SharedPreferences
     * @return 選択位置
     */
    @Override
    public int getSelectedIndex(final SharedPreferences sharedPreferences) {
        // The index comes from selectedValue and not from the sharedPreferences argument. When the
        // value is not among the entry values, the result is -1.
        return ArraysKt.indexOf(getEntryValues(), currentValue);
    }

}
