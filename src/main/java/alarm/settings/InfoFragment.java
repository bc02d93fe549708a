/*
 * Shows the alarm-settings explanation screen and keeps its scroll position across recreation.
 * onSaveInstanceState writes the scroll view's vertical position under the literal key
 * "scrollPosition", storing 0 when the view or scroll view is gone, and onViewCreated reads it
 * back only when a saved bundle exists.
 */
package alarm.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * アラーム設定にかかる説明の画面のフラグメント
 */
public final class InfoFragment extends BaseFragment {

    public static final Companion companion = new Companion(null);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Throws for a null inflater before inflating; the view is returned unattached to
        // container.
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        return inflater.inflate(LayoutIds.info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(v, "view");

        super.onViewCreated(v, savedInstanceState);

        setTitle(StringIds.titleInfo);
        if (savedInstanceState != null) {
            ScrollView scrollView = v.findViewById(ViewIds.scrollView);
            // The key must match the one written in onSaveInstanceState. A missing key reads as 0.
            scrollView.setScrollY(savedInstanceState.getInt("scrollPosition"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");

        super.onSaveInstanceState(outState);
        // 説明の縦スクロール位置
        int scrollY = 0;
        View v = getView();
        // getView is null once the view is destroyed; 0 is then stored, and a later restore shows
        // the top.
        if (v != null) {
            ScrollView scrollView = v.findViewById(ViewIds.scrollView);
            if (scrollView != null) {
                scrollY = scrollView.getScrollY();
            }
        }
        outState.putInt("scrollPosition", scrollY);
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
