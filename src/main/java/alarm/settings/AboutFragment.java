/*
 * Shows the app's information screen. It fills two text blocks from string templates, swapping
 * #name# and #author# for the app and author names, and wires nine link buttons, a close button
 * and a licenses button. The host block is shown only when the showAboutHost boolean resource is
 * true. Each link button fires an ACTION_VIEW intent for a URL string resource; if launching
 * fails, the URL appears in a snackbar whose action retries through LinkOpener. The scroll view's
 * vertical position is written to the saved state under KEY_SCROLL_POSITION and read back in
 * onViewCreated after recreation.
 */
package alarm.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;

import app.alarm.AppLogger;
import app.res.BoolIds;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import activity.VoiceClockMainActivity;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import util.LinkOpener;

/**
 * 本アプリの関連情報を表示する画面のフラグメント
 */
public final class AboutFragment extends BaseFragment {

    /**
     * Holds no state; Companion has only constructors.
     */
    public static final Companion companion = new Companion(null);

    /**
     * 関連情報の {@link ScrollView} の縦スクロール位置を保存するためのキーです。
     */
    private static final String KEY_SCROLL_POSITION = "scrollPosition";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutIds.about, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // タイトル文字列を設定
        setTitle(StringIds.titleAbout);

        // Resources are read through the application context; the click listeners below use
        // requireActivity or the clicked view's context instead.
        Context context = requireContext().getApplicationContext();
        // When the flag is false the host block is set GONE rather than INVISIBLE, so it takes no
        // layout space.
        if (context.getResources().getBoolean(BoolIds.showAboutHost)) {
            // 文字列リソースの設定が有効なときは追加の表示を行う
            String about = context.getString(StringIds.aboutHostTemplate);
            // Replacement is case-sensitive (ignoreCase false) and covers every occurrence; for
            // example "#name# by #author#" becomes the app name, then " by ", then the author
            // name.
            about = StringsKt.replace(about, "#name#", context.getString(StringIds.appName), false);
            about = StringsKt.replace(about, "#author#", context.getString(StringIds.authorName), false);
            ((TextView)v.findViewById(ViewIds.textAboutHost)).setText(about);
            v.findViewById(ViewIds.layoutAboutHost).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(ViewIds.layoutAboutHost).setVisibility(View.GONE);
        }
        // 本アプリに関する表示
        String about = context.getString(StringIds.aboutTemplate);
        // The main template gets the same substitution as the host block and is always shown.
        about = StringsKt.replace(about, "#name#", context.getString(StringIds.appName), false);
        about = StringsKt.replace(about, "#author#", context.getString(StringIds.authorName), false);
        ((TextView)v.findViewById(ViewIds.textAbout)).setText(about);
        // ボタンのクリック時の処理を設定
        setupLinkButton(v, ViewIds.buttonFirstLink, StringIds.urlFirstLink);
        setupLinkButton(v, ViewIds.buttonSecondLink, StringIds.urlSecondLink);
        setupLinkButton(v, ViewIds.buttonThirdLink, StringIds.urlThirdLink);
        setupLinkButton(v, ViewIds.buttonFourthLink, StringIds.urlFourthLink);
        setupLinkButton(v, ViewIds.buttonFifthLink, StringIds.urlFifthLink);
        setupLinkButton(v, ViewIds.buttonSixthLink, StringIds.urlSixthLink);
        setupLinkButton(v, ViewIds.buttonSeventhLink, StringIds.urlSeventhLink);
        setupLinkButton(v, ViewIds.buttonEighthLink, StringIds.urlEighthLink);
        // Each call captures its own button id and string id, so the nine listeners differ only in
        // the URL they open.
        setupLinkButton(v, ViewIds.buttonNinthLink, StringIds.urlNinthLink);
        // 閉じるボタンのクリック時処理の設定
        v.findViewById(ViewIds.buttonBtCloseAbout).setOnClickListener(view -> onCloseClicked(this, view));
        // オープンソースライセンスの画面 (the main activity's openLicenseScreen)
        v.findViewById(ViewIds.buttonLicenses).setOnClickListener(view -> ((VoiceClockMainActivity) requireActivity()).openLicenseScreen());

        // データの復元
        if (savedInstanceState != null) {
            // This runs only after recreation; on first show the scroll view keeps its layout
            // position. getInt returns 0 when the key is absent.
            ScrollView scrollView = v.findViewById(ViewIds.scrollView);
            scrollView.setScrollY(savedInstanceState.getInt(KEY_SCROLL_POSITION));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null outState throws here, before the superclass or this method writes anything.
        Intrinsics.checkNotNullParameter(outState, "outState");

        super.onSaveInstanceState(outState);

        // 説明の縦スクロール位置
        int scrollY = 0;
        // getView can be null when state is saved after the view is destroyed; scrollY then stays
        // 0, so the next restore starts at the top.
        View v = getView();
        if (v != null) {
            ScrollView scrollView = v.findViewById(ViewIds.scrollView);
            if (scrollView != null) {
                scrollY = scrollView.getScrollY();
            }
        }
        // The key is always written, even with 0, so onViewCreated reads a defined value.
        outState.putInt(KEY_SCROLL_POSITION, scrollY);
    }

    /**
     * ボタンのクリック時に, 文字列リソースのURLを開く処理を設定します。<br>
     * URLを開けないときはURLをスナックバーで表示します。
     *
     * @param v        タッチ時処理を設定するビューを持つ本画面のビュー
     * @param buttonId ボタンのリソースID
     * @param stringId ボタンクリック時に表示するWebサイトのURLの文字列リソースID
     */
    private void setupLinkButton(@NonNull View v, int buttonId, int stringId) {
        // The URL is looked up at click time from the clicked view's context, not when the
        // listener is set.
        v.findViewById(buttonId).setOnClickListener(v1 -> {
            String url = v1.getContext().getString(stringId);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                // startActivity throws ActivityNotFoundException when no app handles the URL;
                // catching Exception sends every launch failure to the snackbar path.
                startActivity(intent);
            } catch (Exception e) {
                AppLogger.logWarn("AboutFragment", "Failed to open URL: " + url);
                // The snackbar anchors on snackbarRoot inside the fragment view v that the lambda
                // captured.
                View rootView = v.findViewById(ViewIds.snackbarRoot);
                // The action button opens the URL again through LinkOpener.
                Snackbar.make(rootView, url, Snackbar.LENGTH_LONG)
                        .setAction(StringIds.snackbarAction, view1 -> {
                            Context context = v1.getContext();
                            // The same URL string is passed as both of LinkOpener's string
                            // arguments.
                            LinkOpener.INSTANCE.launch(context, url, url);
                        })
                        .setActionTextColor(ContextCompat.getColor(v1.getContext(), ColorIds.snackbarAction))
                        .show();
            }
        });
    }

    /**
     * 本画面が閉じられることをアクティビティに伝えます。
     *
     * @param fragment 本画面
     * @param view     ボタン
     */
    private static void onCloseClicked(@NonNull AboutFragment fragment, View view) {
        // Throws on a null fragment; the close listener always passes this.
        Intrinsics.checkNotNullParameter(fragment, "this$0");

        // getActivity is null once the fragment is detached, and instanceof rejects null, so a
        // late click does nothing.
        FragmentActivity activity = fragment.getActivity();
        // Only an activity that is the main screen is told. With any other activity,
        // clicking does nothing.
        if (activity instanceof VoiceClockMainActivity) {
            ((VoiceClockMainActivity) activity).onCloseRequested();
        }
    }

    /**
     * Has no members besides constructors; the public one taking a marker delegates to the private
     * no-arg one.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}
