/*
 * A settings screen for general preferences. It inflates its layout and wires each preference view
 * there to the helper inherited from BasePrefFragment. It also adds click handlers for a sound
 * test, for export and import screens and for a back area. Six views are paired by tag with the
 * six editors that registerEditors adds during onCreate, and three views are registered without a
 * tag. initPreferences runs only after every registration. The scroll position is kept in the
 * "scrollPosition" key across recreation, and each pause asks WidgetUpdater to refresh widgets.
 */
package alarm.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentActivity;

import activity.ImportExportScreenProvider;
import app.alarm.AppLogger;
import app.alarm.WidgetUpdater;
import app.json.ClockIntPreference;
import app.json.IntListDefaultEditor;
import app.json.IntListPreferenceEditor;
import app.json.StringListPreferenceEditor;
import app.json.VoiceDelayPreferences;
import app.json.WidgetLabelStyleEditor;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import net.seldatro.android.preference.view.PreferenceView;
import net.seldatro.android.preference.view.list.SingleSelectionIntListPreferenceView;
import net.seldatro.android.preference.view.list.SingleSelectionStringListPreferenceView;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GenPrefFragment extends BasePrefFragment {

    public static final GenPrefFragment.GenPrefCompanion companion = new GenPrefFragment.GenPrefCompanion(null);

    public static final class GenPrefCompanion {
        public GenPrefCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private GenPrefCompanion() {}
    }

    private void openExportScreen() {
        FragmentActivity activity = this.getActivity();
        // Does nothing unless the hosting activity implements ImportExportScreenProvider, and the same
        // holds for the secondary link below.
        if (activity instanceof ImportExportScreenProvider) {
            // The target class comes from the hosting activity, so this fragment names no export
            // or import screen itself.
            this.startActivity(new Intent(this.getContext(), ((ImportExportScreenProvider)activity).getExportScreenClass()));
        }

    }

    private void openImportScreen() {
        FragmentActivity activity = this.getActivity();
        if (activity instanceof ImportExportScreenProvider) {
            this.startActivity(new Intent(this.getContext(), ((ImportExportScreenProvider)activity).getImportScreenClass()));
        }

    }

    @Override
    @NotNull
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(LayoutIds.fragment_general_preferences, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        this.setTitle(StringIds.general_preferences_title);

        // Each tag here must equal a tag in registerEditors. If an id is missing from the layout,
        // the null check throws; if the layout has a different view type at the id, the cast
        // throws ClassCastException.
        View found = view.findViewById(ViewIds.volume_fine_tuning);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(...)");
        this.registerNamedPreferenceView((PreferenceView)found, "volumeFineTuning");

        found = view.findViewById(ViewIds.reading_mode);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(...)");
        SingleSelectionIntListPreferenceView intListView = (SingleSelectionIntListPreferenceView)found;
        // The default is set before registration, so the view already carries it when the helper
        // receives it. Here it is 0 for readingMode, and below it is 1 for playerVersion.
        intListView.setDefaultValue(0);
        this.registerNamedPreferenceView(intListView, "readingMode");

        found = view.findViewById(ViewIds.player_version);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(...)");
        intListView = (SingleSelectionIntListPreferenceView)found;
        intListView.setDefaultValue(1);
        this.registerNamedPreferenceView(intListView, "playerVersion");

        found = view.findViewById(ViewIds.delay);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(...)");
        this.registerNamedPreferenceView((PreferenceView)found, "delay");

        found = view.findViewById(ViewIds.first_plain_preference);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(...)");
        this.registerPreferenceView((PreferenceView)found);

        found = view.findViewById(ViewIds.notice_sound);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(...)");
        SingleSelectionStringListPreferenceView stringListView = (SingleSelectionStringListPreferenceView)found;
        // The string list views take string defaults: "2" here and "none" for widgetLabel.
        stringListView.setDefaultValue("2");
        this.registerNamedPreferenceView(stringListView, "noticeSound");

        // Shows SoundTestFragment through showFragment with getFragmentManager. If the layout
        // lacks sound_test, setClickListenerById does nothing.
        this.setClickListenerById(ViewIds.sound_test, it -> {
            Intrinsics.checkNotNullParameter(it, "it");
            SoundTestFragment fragment = new SoundTestFragment();
            GenPrefFragment.this.showFragment(fragment, GenPrefFragment.this.getFragmentManager());
        });

        found = view.findViewById(ViewIds.widget_label);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(...)");
        stringListView = (SingleSelectionStringListPreferenceView)found;
        stringListView.setDefaultValue("none");
        this.registerNamedPreferenceView(stringListView, "widgetLabel");

        found = view.findViewById(ViewIds.second_plain_preference);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(...)");
        this.registerPreferenceView((PreferenceView)found);

        found = view.findViewById(ViewIds.third_plain_preference);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(...)");
        this.registerPreferenceView((PreferenceView)found);

        // The primary link opens the export screen and the secondary link opens the import screen,
        // both resolved through the activity's ImportExportScreenProvider.
        this.setClickListenerById(ViewIds.primary_activity_link, it -> {
            Intrinsics.checkNotNullParameter(it, "it");
            GenPrefFragment.this.openExportScreen();
        });
        this.setClickListenerById(ViewIds.secondary_activity_link, it -> {
            Intrinsics.checkNotNullParameter(it, "it");
            GenPrefFragment.this.openImportScreen();
        });

        // bindClickListener makes a click here navigate back. If back_area is not a
        // PreferenceView, it must be or contain a back_button view, or the call throws.
        found = view.findViewById(ViewIds.back_area);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(...)");
        this.bindClickListener(found);

        // Initialization comes after all views are registered, so the helper has every view and
        // editor before it starts.
        this.initPreferences();
        if (savedInstanceState != null) {
            // savedInstanceState is non-null only on recreation. scroll_view is not null-checked
            // here, so the layout must contain it. A bundle without the key gives 0, which scrolls
            // to the top.
            ScrollView scrollView = view.findViewById(ViewIds.scroll_view);
            scrollView.setScrollY(savedInstanceState.getInt("scrollPosition"));
        }

    }

    @Override
    protected void registerEditors() {
        super.registerEditors();
        // getDialogHost works here because registerEditors is called from onCreate after setPref
        // has stored the helper.
        this.registerEditor("volumeFineTuning", new ClockIntPreference(this.getDialogHost(), null, 2, null));
        this.registerEditor("readingMode", new IntListPreferenceEditor());
        this.registerEditor("playerVersion", new IntListDefaultEditor());
        this.registerEditor("delay", new VoiceDelayPreferences(null, null, Integer.MIN_VALUE));
        this.registerEditor("noticeSound", new StringListPreferenceEditor());
        this.registerEditor("widgetLabel", new WidgetLabelStyleEditor());
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLogger.logWarn("GenPrefFragment", "onPause: Start updating widget");

        // requireContext throws if the fragment is detached. That error, and any failure in the
        // widget refresh, is logged and swallowed so the pause still finishes.
        try {
            Context context = this.requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
            WidgetUpdater.updateWidgets(context, this.getAppWidgetClassesProvider(), 0);
        } catch (Exception e) {
            AppLogger.logErrorThrowable("GenPrefFragment", (Throwable)e);
        }

        AppLogger.logWarn("GenPrefFragment", "onPause: end");
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        View view = this.getView();
        ScrollView scrollView;
        int scrollY;
        // If the view is gone or has no scroll view, 0 is saved, and a later restore scrolls to
        // the top.
        if (view != null && (scrollView = view.findViewById(ViewIds.scroll_view)) != null) {
            scrollY = scrollView.getScrollY();
        } else {
            scrollY = 0;
        }
        outState.putInt("scrollPosition", scrollY);
    }
}
