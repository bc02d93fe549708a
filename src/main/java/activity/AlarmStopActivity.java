/*
 * Shows the stop screen for one ringing or snoozed alarm. setupByIntent runs from onCreate and
 * onNewIntent: it picks the alarm id from the intent action and extras, loads the alarm, and then
 * either refreshes the button in updateUi or closes the screen. A restored screen instead reloads
 * the alarm from its saved id. Dragging the icon onto the stop button asks AlarmController to stop
 * the snooze; when the alarm state is 1, tapping the button also sends a stop. Once the
 * alarm-stopped dialog gets a result, onDialogResult finishes the screen.
 */
package activity;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.alarm.AppLogger;

import app.dialog.ActivityDialogHost;
import app.dialog.DialogResultListener;
import app.dialog.DialogResultRegistry;
import app.dialog.MessageDialogFragment;

import androidx.core.view.ViewCompat;

import app.alarm2.AlarmController;
import app.alarm2.AlarmActions;

import app.res.LayoutIds;
import net.seldatro.android.voiceclock.R;
import app.res.StringIds;
import app.res.ViewIds;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.prefs2.AlarmPreferences;

import app.config.AlarmPref;

/**
 * alarmId and alarm are set together and form the state that the drag, click and dialog handlers
 * read; subclasses supply getClassProvider from ControllerHost.
 */
public abstract class AlarmStopActivity extends AppCompatActivity implements DialogResultListener, ControllerHost {

    // region Companion object
    public static final Companion companion = new Companion(null);
    public static final class Companion {
        private Companion() {
        }

        public /*synthetic*/ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
    // endregion Companion object

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.alarmStopLayout);

        // Main-thread handler for the delayed stop after a drop, the finish after a dialog result
        // and the icon reshow after a drag.
        this.handler = new Handler(Looper.getMainLooper());

        this.stopButton = findViewById(ViewIds.stopButton);
        // The stop button is the drop target and receives the drag events that the icon starts.
        if (this.stopButton != null)
            this.stopButton.setOnDragListener((view, dragEvent) -> handleDragEvent(this, view, dragEvent));

        // Touching the icon starts dragging it
        this.iconView = findViewById(ViewIds.dragIcon);
        if (this.iconView != null)
            this.iconView.setOnTouchListener((view, motionEvent) -> handleTouch(this, view, motionEvent));

        // A restored screen takes its id from saved state, not the intent, so recreation does not
        // replay the intent's action, for example showing the dialog again.
        if(savedInstanceState != null) restoreState(savedInstanceState);
        else {
            Intent intent = getIntent();
            Intrinsics.checkNotNullExpressionValue(intent, "getIntent(...)");
            setupByIntent(intent, true);
        }
        // Results of dialogs sent with request 1 arrive in onDialogResult.
        DialogResultRegistry.registerActivityListener(this, this, STOP_ALARM_DLG_REQUEST);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume cancels the alarm notification through AlarmController.
        AlarmController.Companion.cancelNotification(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        // Passing false makes setupByIntent first remove a stopped dialog left over from the
        // previous intent.
        setupByIntent(intent, false);
    }

    private boolean onIconDrag(DragEvent event) {
        // A finishing screen declines the event by returning false.
        if (isFinishing()) return false;

        switch (event.getAction()) {

            case DragEvent.ACTION_DRAG_STARTED:
                AppLogger.logWarn(TAG, "onIconDrag: ACTION_DRAG_STARTED");
                break;

            case DragEvent.ACTION_DRAG_ENTERED:
                AppLogger.logWarn(TAG, "onIconDrag: ACTION_DRAG_ENTERED");
                // dragActive records that the icon is over the button; a drop only stops the alarm
                // while it is true.
                this.dragActive = true;
                stopButton.setBackgroundResource(R.drawable.alarm_drop_highlight);
                stopButton.setText(buildMessage(StringIds.dropToStopMessage));
                break;

            case DragEvent.ACTION_DRAG_EXITED:
                AppLogger.logWarn(TAG, "onIconDrag: ACTION_DRAG_EXITED");
                this.dragActive = false;
                stopButton.setBackgroundResource(R.drawable.alarm_drop_normal);
                // In state 1 the button can also be tapped; any other state needs the drag.
                if (this.alarm.state == 1) {
                    stopButton.setText(buildMessage(StringIds.tapToStopMessage));
                    stopButton.setOnClickListener(stopClickListener);
                } else {
                    stopButton.setText(buildMessage(StringIds.dragToStopMessage));
                    stopButton.setOnClickListener(null);
                }
                break;

            case DragEvent.ACTION_DROP:
                AppLogger.logWarn(TAG, "onIconDrag: ACTION_DROP");
                // A drop while dragActive is false is ignored.
                if (this.dragActive) {
                    AppLogger.logWarnWithCallback(TAG, () -> "onIconDrag: Stopping alarm and snooze. alarmId = " + getAlarmId(this));
                    // The id and application context are captured now, so the stop that runs 100
                    // ms later targets this alarm even if a new intent changes alarmId in between.
                    int alarmId = this.alarmId;
                    Context context = getApplicationContext();
                    this.handler.postDelayed(() -> stopAlarmAndSnooze(context, alarmId), 100L);
                }
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                AppLogger.logWarn(TAG, "onIconDrag: ACTION_DRAG_ENDED");
                // A drag ends whether or not it was dropped here, so the icon hidden at drag start
                // is made visible again at each end.
                this.handler.post(() -> showIcon(AlarmStopActivity.this));
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
                break;

            default:
                AppLogger.logWarnWithCallback(TAG, () -> "onIconDrag: Unknown action(" + event.getAction() + ")");
        }
        // Every handled action returns true, which keeps this view receiving the drag and accepts
        // the drop.
        return true;
    }

    private boolean startIconDrag(ImageView imageView, MotionEvent motionEvent) {
        // Only ACTION_DOWN starts a drag; moves and lifts return false.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            ClipData data = ClipData.newPlainText("drag", "Drag");
            Intrinsics.checkNotNull(data);

            // The icon is both the local state and the source of the drag shadow; flags 0 sets no
            // drag options.
            ViewCompat.startDragAndDrop(imageView, data, new View.DragShadowBuilder(imageView), imageView, 0);

            // The icon stays hidden while it is dragged
            imageView.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    private void restoreState(Bundle savedInstanceState) {
        // Only alarmId is saved, so the alarm is reloaded here. A missing key gives -1, which
        // loads nothing and closes the screen.
        this.alarmId = savedInstanceState.getInt("alarmId", -1);
        this.alarm = loadAlarm(this.alarmId);
        if (this.alarm != null)
            updateUi();
        else
            finishLater();
    }

    private void setupByIntent(Intent intent, boolean firstStart) {
        AppLogger.logVerbose(TAG, "setupByIntent: start. onCreate = " + firstStart + ", intent = " + intent);

        // A new intent replaces what the screen shows, so a stopped dialog from the previous
        // intent is removed first.
        if(!firstStart)
            dismissStoppedDialog();

        String action = AlarmActions.parseActionId(intent.getAction());
        // Only the first element of the id array is used; a null or empty array leads to -1 in the
        // branches below.
        int[] alarmIdExtra = intent.getIntArrayExtra("AlarmId");
        if ("AlarmIsStopped".equals(action)) {
            this.alarmId =  (alarmIdExtra == null || alarmIdExtra.length == 0) ? -1 : alarmIdExtra[0];
            // The dialog names the alarm of this intent, so it is loaded first.
            this.alarm = loadAlarm(this.alarmId);
            showStopDialog();
        } else if ("AlarmIsInSnooze".equals(action)) {
            this.alarmId =  (alarmIdExtra == null || alarmIdExtra.length == 0) ? -1 : alarmIdExtra[0];
        } else {
            // Other actions use the extra when it is present, or else the first id
            // AlarmPreferences finds for group 1; for example, ids {3, 7} give 3.
            if(alarmIdExtra != null && alarmIdExtra.length != 0)
                this.alarmId = alarmIdExtra[0];
            else {
                int[] alarmIds = AlarmPreferences.findIdsByGroup(this, 1);
                if(alarmIds.length != 0)
                    this.alarmId = alarmIds[0];
                else
                    this.alarmId = -1;
            }
            // Only this branch finishes here when no id is found. The stopped and snooze actions
            // go on with -1 and close below, as no alarm loads for it.
            if (this.alarmId == -1) {
                AppLogger.logVerbose(TAG, "No alarm found. finishing AlarmStopScreen");
                if (!isFinishing())
                    finishLater();
                return;
            }
        }
        // Reached by every path that did not return above; for the stopped action this loads the
        // same id a second time.
        this.alarm = loadAlarm(this.alarmId);
        // An id outside 0 to 19 has no alarm, so the screen closes as in restoreState.
        if (this.alarm != null)
            updateUi();
        else
            finishLater();
    }

    private void updateUi() {
        // Skips the work once finishing, for example while a finishLater is pending.
        if (isFinishing()) return;

        int messageIndex;
        // During a drag over the button the drop text and highlight are kept, so an update
        // mid-drag does not reset them.
        if (this.dragActive) {
            messageIndex = StringIds.dropToStopMessage;
            if (this.stopButton != null)
                this.stopButton.setBackgroundResource(R.drawable.alarm_drop_highlight);
        } else {
            if (this.stopButton != null)
                this.stopButton.setBackgroundResource(R.drawable.alarm_drop_normal);

            if (this.alarm.state == 1) {
                messageIndex = StringIds.tapToStopMessage;
                if (this.stopButton != null)
                    this.stopButton.setOnClickListener(this.stopClickListener);
            } else {
                messageIndex = StringIds.dragToStopMessage;
                if (this.stopButton != null)
                    this.stopButton.setOnClickListener(null);
            }
        }
        // buildMessage reads alarm.ringtone, so this relies on a non-null alarm having been
        // loaded.
        if (this.stopButton != null)
            this.stopButton.setText(buildMessage(messageIndex));
    }

    private void showStopDialog() {
        try {
            // Request 1 and tag tagDialogStopped are the values that onDialogResult and
            // dismissStoppedDialog match on; a failure to show the dialog is only logged.
            new MessageDialogFragment.MessageBuilder(
                    new ActivityDialogHost(this, this),
                    STOP_ALARM_DLG_REQUEST
            )
                    .setMessage(buildDialogMessage(this.alarm))
                    .setTag(STOP_ALARM_DLG_TAG)
                    .show();
        } catch (Exception e) {
            AppLogger.logVerboseWithThrowable(TAG, "Failed to show dlgStopped", e);
        }
    }

    private void dismissStoppedDialog() {
        FragmentManager manager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(manager, "getSupportFragmentManager(...)");
        // Finds the dialog by the tag that showStopDialog gave it; when none is shown there is
        // nothing to remove.
        Fragment stopDialog = manager.findFragmentByTag(STOP_ALARM_DLG_TAG);
        if (stopDialog != null) {
            try {
                FragmentTransaction transaction = manager.beginTransaction();
                Intrinsics.checkNotNullExpressionValue(transaction, "beginTransaction(...)");
                try {
                    transaction.remove(stopDialog);
                } finally {
                    // Commit runs even if remove throws, and either failure is caught and logged
                    // below.
                    transaction.commit();
                }
            } catch (Exception e) {
                AppLogger.logVerboseWithThrowable(TAG, "Failed to dismiss dlgStopped", e);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        // Only the id is kept; restoreState rebuilds the alarm from it, and dragActive starts
        // false again.
        outState.putInt("alarmId", alarmId);
    }

    @Override
    public void onDialogResult(int requestId, int resultCode, Intent intent) {
        AppLogger.logWarn(TAG, "onDialogResult: start. requestCode = " + requestId);
        // Any result code finishes the screen; the finish is posted to the main handler rather
        // than called inside the callback.
        if (requestId == STOP_ALARM_DLG_REQUEST) {
            AppLogger.logInfo(TAG, "onDialogResult: Finishing AlarmStopScreen");
            this.handler.post(() -> finishActivity(this));
        }
    }

    // region HOOKS
    public static int getAlarmId(AlarmStopActivity activity) {
        return activity.alarmId;
    }

    private static boolean handleTouch(AlarmStopActivity alarmStopActivity, View view, MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(alarmStopActivity, "this$0");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(motionEvent, "motionEvent");
        // The cast holds because this listener is only set on the icon view.
        ImageView iconView = (ImageView) view;
        return alarmStopActivity.startIconDrag(iconView, motionEvent);
    }

    private static boolean handleDragEvent(AlarmStopActivity alarmStopActivity, View view, DragEvent dragEvent) {
        Intrinsics.checkNotNullParameter(alarmStopActivity, "this$0");
        Intrinsics.checkNotNullParameter(view, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(dragEvent, "event");
        return alarmStopActivity.onIconDrag(dragEvent);
    }

    private static void finishActivity(AlarmStopActivity activity) {
        activity.finish();
    }

    private static void stopAlarmAndSnooze(Context context, int alarmId) {
        // Runs on the main handler 100 ms after a drop, with the id captured when the drop
        // happened.
        AlarmController.Companion.stopSnooze(context, alarmId);
    }

    private static void showIcon(AlarmStopActivity alarmStopActivity) {
        Intrinsics.checkNotNullParameter(alarmStopActivity, "this$0");
        ImageView imageView = alarmStopActivity.iconView;
        // Throws if the icon view was not found in the layout.
        Intrinsics.checkNotNull(imageView);
        imageView.setVisibility(View.VISIBLE);
    }
    // endregion HOOKS

    // region PRIVATE FUNCTIONS
    private AlarmPref.AlarmPrefWithState loadAlarm(int alarmId) {
        // The range test reads the field, which each caller here has just set to the value it
        // passes. Ids 0 to 19 load an alarm; for example, 20 or -1 give null.
        return (0 <= this.alarmId && this.alarmId < 20)
                ? AlarmPreferences.getAlarm(this, alarmId)
                : null;
    }

    private String buildDialogMessage(AlarmPref.AlarmPrefWithState pref) {
        // The snooze text is chosen only for a loaded alarm with snooze enabled; a null alarm gets
        // the plain stopped text.
        int messageIndex = (pref != null && pref.snoozeEnabled) ? StringIds.alarmStoppedSnoozeMessage : StringIds.alarmStoppedMessage;
        // A null alarm or a null ringtone falls back to the default name; for example, a null
        // ringtone puts the default name in place of #NAME#.
        String ringtoneName = ((pref != null ? pref.ringtone : null) == null) ? getString(StringIds.defaultAlarmName) : pref.ringtone;
        String rawMessage = getString(messageIndex);
        Intrinsics.checkNotNullExpressionValue(rawMessage, "getString(...)");
        Intrinsics.checkNotNull(ringtoneName);
        // Replaces every #NAME# in the text, matching case exactly.
        return kotlin.text.StringsKt.replace(rawMessage, "#NAME#", ringtoneName, false);
    }

    private void finishLater() {
        try {
            // Posting lets the current lifecycle call return before finish runs; the 1 ms delay
            // only queues it.
            new Handler(Looper.getMainLooper()).postDelayed(() -> finishSafely(AlarmStopActivity.this), 1L);
        } catch (Exception e) {
            AppLogger.logVerboseWithThrowable(TAG, "Failed to post Runnable to finish AlarmStopScreenBase", e);
        }
    }

    private static void finishSafely(AlarmStopActivity alarmStopActivity) {
        Intrinsics.checkNotNullParameter(alarmStopActivity, "this$0");
        try {
            // Exceptions from finish are logged rather than thrown out of the posted runnable.
            alarmStopActivity.finish();
        } catch (Exception e) {
            AppLogger.logVerboseWithThrowable(TAG, "Failed to finish AlarmStopScreenBase", e);
        }
    }

    private String buildMessage(int messageIndex) {
        String msg = getString(messageIndex);
        Intrinsics.checkNotNullExpressionValue(msg, "getString(...)");
        // Unlike buildDialogMessage, this reads alarm without a null check.
        String alarmName = this.alarm.ringtone == null ? getString(StringIds.defaultAlarmName) : this.alarm.ringtone;
        Intrinsics.checkNotNull(alarmName);
        return kotlin.text.StringsKt.replace(msg, "#NAME#", alarmName, false);
    }

    private Button stopButton;
    private ImageView iconView;
    /**
     * -1 means no alarm; it is the value used when no id is given or found.
     */
    private int alarmId = -1;
    /**
     * Loaded from AlarmPreferences for alarmId; it is null when the id is out of range, and the
     * screen then closes.
     */
    private AlarmPref.AlarmPrefWithState alarm;
    /**
     * True from ACTION_DRAG_ENTERED until ACTION_DRAG_EXITED, while the dragged icon is over the
     * stop button.
     */
    private boolean dragActive;
    private Handler handler;

    /**
     * This one instance is attached and detached by updateUi and by the EXITED case.
     */
    private final View.OnClickListener stopClickListener = view -> onStopClick(AlarmStopActivity.this, view);

    private static void onStopClick(AlarmStopActivity alarmStopActivity, View view) {
        Intrinsics.checkNotNullParameter(alarmStopActivity, "this$0");
        // Reads alarmId at click time, so the id from the latest intent is the one stopped.
        AlarmController.Companion.sendStopAlarm(alarmStopActivity, alarmStopActivity.alarmId);
    }

    /**
     * The request id shared by the dialog builder, the registry and onDialogResult.
     */
    private static final int STOP_ALARM_DLG_REQUEST = 1;
    private static final String STOP_ALARM_DLG_TAG = "tagDialogStopped";
    private static final String TAG = "AlarmStopScr";
    // endregion PRIVATE FUNCTIONS

}
