/*
 * Reads src/main/AndroidManifest.xml relative to the working directory and starts each declared
 * activity, service and receiver the way Android would. manifest() turns each element of one tag
 * into its class name followed by the actions of its filters. startIntent adds the extras each
 * activity's callers send. An activity must show content or have started an activity for a result;
 * each service gets every action listed for it; each receiver must resolve for each action of its
 * filter and then receive it. Any exception during a start fails the test.
 */
package net.seldatro.android.voiceclock.r;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import app.alarm2.AlarmActions;
import app.config.AlarmPref;
import app.prefs2.AlarmPreferences;
import app.state.SingleSelectionListEditorState;
import net.seldatro.android.voiceclock.R;

/**
 * Issue 11: every activity, service and receiver of the manifest starts as Android starts it, with
 * the intents the code sends it (the jobs' own tests check what each then does).
 */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

    /**
     * The Robolectric application supplies the package name and the services used to resolve and
     * send intents.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /** The manifest's entries of one kind: class name, then the actions of its filter. */
    private List<String[]> manifest(String tag) throws Exception {
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName(tag);
        List<String[]> entries = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element node = (Element) nodes.item(i);
            // getElementsByTagName finds action elements at any depth, so actions from all of an
            // element's intent filters are collected.
            NodeList actions = node.getElementsByTagName("action");
            // Slot 0 holds the class name; an element with no actions yields a one-element array.
            String[] entry = new String[actions.getLength() + 1];
            String name = node.getAttribute("android:name");
            // A relative name such as ".X" is prefixed with the package name; a full class name is
            // kept as written.
            entry[0] = name.startsWith(".") ? context.getPackageName() + name : name;
            for (int j = 0; j < actions.getLength(); j++) {
                entry[j + 1] = ((Element) actions.item(j)).getAttribute("android:name");
            }
            entries.add(entry);
        }
        return entries;
    }

    /** The extras that each activity's callers put into its intent. */
    private Intent startIntent(Class<?> type) {
        Intent intent = new Intent(context, type);
        // Classes matched by no branch get a plain explicit intent with no extras.
        if (type == MainScreen.class) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else if (type == AlarmDetailsScreen.class) {
            intent.putExtra("AlarmId", 0);
        } else if (type == AlarmStopScreen.class) {
            intent.setAction(AlarmActions.action(context, "Alarm")).putExtra("AlarmId", new int[]{0});
        } else if (type == FileBrowserScreen.class) {
            intent.setType("application/json").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/json"});
        } else if (type.getSimpleName().endsWith("VolumeEditorActivity")) {
            intent.putExtra("TitleID", R.string.pref_title_normal_stream).putExtra("ValueStreamType", AudioManager.STREAM_ALARM)
                    .putExtra("DefaultStreamType", AudioManager.STREAM_ALARM).putExtra("ValueFineTuning", 50)
                    .putExtra("AlarmID", 0);
        } else if (type == app.SingleSelectionActivity.class) {
            SingleSelectionListEditorState state = new SingleSelectionListEditorState();
            state.setEntries(new String[]{"a", "b"});
            intent.putExtra("editorState", state.toBundle());
        }
        return intent;
    }

    @Test
    public void everyActivityShowsItsLayout() throws Exception {
        // Alarm slot 0 is saved enabled because every intent here names alarm 0.
        AlarmPref alarm = new AlarmPref();
        alarm.enabled = true;
        AlarmPreferences.saveAlarm(context, 0, alarm);
        for (String[] entry : manifest("activity")) {
            // asSubclass throws if a manifest activity entry is not an Activity, failing the test.
            Class<? extends Activity> type = Class.forName(entry[0]).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, startIntent(type)).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The file picker shows the system's document picker instead of a layout of its own.
            assertTrue(entry[0], content.getChildCount() > 0 && content.getChildAt(0).isShown()
                    || Shadows.shadowOf(activity).peekNextStartedActivityForResult() != null);
        }
    }

    @Test
    public void everyServiceTakesEachActionSentToIt() throws Exception {
        // Each manifest service must have an entry here; otherwise sent.get returns null and the
        // loop below throws.
        Map<String, String[]> sent = Map.of(
                PlayerService.class.getName(), new String[]{"TimeSignal", "PlayerWidgetIsClicked"},
                AlarmPlayerService.class.getName(), new String[]{"PlayerAlarm", "PlayerStopAlarm", "PlayerStopSnooze"});
        for (String[] entry : manifest("service")) {
            Class<? extends Service> type = Class.forName(entry[0]).asSubclass(Service.class);
            for (String actionId : sent.get(entry[0])) {
                Intent intent = new Intent(AlarmActions.action(context, actionId)).setClass(context, type)
                        .putExtra("AlarmId", new int[]{0});
                // Runs one full lifecycle per action: create, a single start command with flags 0
                // and start id 1, then destroy.
                Robolectric.buildService(type, intent).create().startCommand(0, 1).destroy();
            }
        }
    }

    @Test
    public void everyReceiverHandlesEachActionOfItsFilter() throws Exception {
        for (String[] entry : manifest("receiver")) {
            // Index 0 is the class name, so the actions start at 1.
            for (int i = 1; i < entry.length; i++) {
                // setPackage restricts resolution to this app's receivers.
                Intent intent = new Intent(entry[i]).setPackage(context.getPackageName())
                        .putExtra("AlarmId", new int[]{0});
                // Fails with the action as message unless the receiver of this manifest entry
                // resolves for it.
                assertTrue(entry[i], context.getPackageManager().queryBroadcastReceivers(intent, 0).stream()
                        .anyMatch(r -> r.activityInfo.name.equals(entry[0])));
                context.sendBroadcast(intent);
                // Runs the posted delivery, so the receiver handles the broadcast before the next
                // one.
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}
