/*
 * A switch-style preference for playing time signals during a phone call, which shows a warning
 * note when that setting cannot take effect as shown. updateViews reads the setting through
 * TimeSignalPreferences rather than from the SharedPreferences argument, and sets the switch from
 * it. It then shows warning text, warning color and an icon in two cases: the setting is on
 * without phone-state permission, or an older call setting is stored as off while no new on-call
 * setting exists. Otherwise it clears the note and the icon.
 */
package net.seldatro.android.voiceclock.preference.view;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.alarm.AppLogger;
import app.alarm.WarningIconFactory;
import util.ContextResources;
import app.prefs2.TimeSignalPreferences;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import net.seldatro.android.preference.view.SingleValuePreferenceView;

public final class TimeSignalDuringCallPreferenceView extends SingleValuePreferenceView {
    private static final String TAG = "TSDuringCallPrefView";

    public TimeSignalDuringCallPreferenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeSignalDuringCallPreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private CompoundButton getCompoundButton() {
        // The button comes from the layout returned by getDefaultLayout.
        return findViewById(ViewIds.COMPOUND_BUTTON);
    }

    @Override
    protected int getDefaultLayout() {
        // The superclass uses this layout, and it must contain the view with
        // ViewIds.COMPOUND_BUTTON.
        return LayoutIds.TIME_SIGNAL_DURING_CALL_PREFERENCE_VIEW;
    }

    @Override
    public void updateViews(@NonNull SharedPreferences sharedPreferences) {
        super.updateViews(sharedPreferences);

        AppLogger.logWarn(TAG, "updateViews: start");

        // Read from the app's own preference helper, not from the sharedPreferences argument.
        final var value = TimeSignalPreferences.isEnabledOnCall(getContext());
        getCompoundButton().setChecked(value);

        final var isGranted = isPhoneStatePermissionGranted();
        final var isSetOld = TimeSignalPreferences.INSTANCE.hasCallSettingStored(getContext());
        final var oldValue = TimeSignalPreferences.isCallModeActive(getContext());
        final var isSet = TimeSignalPreferences.hasOnCallSetting(getContext());

        AppLogger.logVerboseWithCallback(
                TAG,
                () -> "updateViews:" +
                        " value = " + value +
                        ", isGranted = " + isGranted +
                        ", isSetOld = " + isSetOld +
                        ", oldValue = " + oldValue +
                        ", isSet = " + isSet
        );

        Drawable icon = null;
        // For example, value true with the permission denied warns. Value false with isSetOld
        // true, oldValue false and isSet false also warns, whatever the permission state.
        if ((value && !isGranted) || (isSetOld && !oldValue && !isSet)) {
            setNote(getContext().getString(StringIds.TIME_SIGNAL_DURING_CALL_WARNING));
            getNoteView().setTextColor(ContextResources.getColor(getContext(), ColorIds.WARNING_TEXT));
            icon = WarningIconFactory.INSTANCE.createWarningIcon(getContext());
        } else {
            // The icon stays null on this branch, so the call below removes any earlier warning
            // icon.
            setNote(null);
        }
        setNoteIcon(icon);
    }

    private boolean isPhoneStatePermissionGranted() {
        // Below Android 12 (S) the permission is treated as granted without any check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true;
        final var checkResult =
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE);
        return checkResult == PackageManager.PERMISSION_GRANTED;
    }
}
