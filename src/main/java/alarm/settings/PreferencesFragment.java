/*
 * Sets up the app's preferences screen on top of BasePrefFragment. After inflating, onViewCreated
 * sets the title, registers three plain preference views and three time-period views, binds the
 * close button and then calls getPref().refresh(), so the refresh runs after all six
 * registrations. Time-period views use the 24-hour layout only when the stored time format equals
 * 2. The scroll view's vertical position is saved under "scrollPosition" and restored on
 * recreation.
 */
package alarm.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.prefs2.VoicePreferences;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import net.seldatro.android.preference.view.PreferenceView;
import net.seldatro.android.preference.view.time.TimePeriodPreferenceView;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 本アプリの環境設定画面のフラグメント
 */
public final class PreferencesFragment extends BasePrefFragment {

    public static final Companion companion = new Companion(null);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        return inflater.inflate(LayoutIds.preferences, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(v, "view");

        super.onViewCreated(v, savedInstanceState);

        // タイトル文字列を設定
        setTitle(StringIds.titlePreferences);
        // 環境設定画面のPreferenceViewを登録
        setupPreferences(v);
        // 時刻のPreferenceViewを登録
        setupTimePeriodPreferences(v);
        // 閉じるボタンのクリック時処理の設定
        View btnClose = v.findViewById(ViewIds.buttonBtClosePreferences);
        // findViewById returns null when the id is missing from the layout; this check throws at
        // once with a message naming findViewById, before bindClickListener is reached.
        Intrinsics.checkNotNullExpressionValue(btnClose, "findViewById(...)");
        bindClickListener(btnClose);
        // 環境設定の画面表示を更新
        getPref().refresh();
        // データの復元
        if (savedInstanceState != null) {
            // Runs only after recreation; getInt yields 0 when the key is absent.
            ScrollView scrollView = v.findViewById(ViewIds.scrollView);
            // The key must match the one written in onSaveInstanceState.
            scrollView.setScrollY(savedInstanceState.getInt("scrollPosition"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");

        super.onSaveInstanceState(outState);
        // 説明の縦スクロール位置
        int scrollY = 0;
        // A null view or a missing scroll view leaves 0 as the stored position.
        View v = getView();
        if (v != null) {
            ScrollView scrollView = v.findViewById(ViewIds.scrollView);
            if (scrollView != null) {
                scrollY = scrollView.getScrollY();
            }
        }
        outState.putInt("scrollPosition", scrollY);
    }

    /**
     * 本画面に登録する {@link PreferenceView} を設定します。
     *
     * @param v 本画面のレイアウト
     */
    private void setupPreferences(@NonNull View v) {
        // 環境設定のビューのIDのリスト
        int [] preferenceIds = { ViewIds.preferenceBtUseVoice, ViewIds.preferenceBtVoiceVolume, ViewIds.preferenceBtNoticeSound };
        // Each id must resolve to a PreferenceView: a missing view fails the null check, and a
        // view of another type fails the cast with ClassCastException.
        for (int preferenceId : preferenceIds) {
            View preference = v.findViewById(preferenceId);
            Intrinsics.checkNotNullExpressionValue(preference, "findViewById(...)");

            // Views are registered in array order: use-voice, voice-volume, then notice-sound.
            registerPreferenceView((PreferenceView) preference);
        }
    }

    /**
     * 本画面に登録する {@link TimePeriodPreferenceView}
     * を設定します。
     *
     * @param v 本画面のレイアウト
     */
    private void setupTimePeriodPreferences(View v) {
        int[] timePeriodIds = { ViewIds.timePreferenceBtNoticeTimes, ViewIds.timePreferenceBtAlarmHours, ViewIds.timePreferenceBtAlarmHoursSilent };
        for (int id : timePeriodIds) {
            View found = v.findViewById(id);
            Intrinsics.checkNotNullExpressionValue(found, "findViewById(...)");
            TimePeriodPreferenceView timePeriodView = (TimePeriodPreferenceView) found;
            // requireContext throws IllegalStateException when the fragment is not attached;
            // during onViewCreated a context is present.
            Context context = requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
            // Only a stored format of 2 turns on the 24-hour view; every other value gives the
            // 12-hour view. The mode is set before the view is registered.
            timePeriodView.set24hourView(VoicePreferences.getTimeFormat(context) == 2);
            registerPreferenceView(timePeriodView);
        }
    }

    /**
     * Holds no state; only constructors are defined.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}
