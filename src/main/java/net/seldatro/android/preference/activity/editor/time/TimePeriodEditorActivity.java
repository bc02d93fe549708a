/*
 * Builds a picker screen in code: the inflated period editor above a row of Cancel and OK buttons.
 * The editor state arrives as a bundle extra and sets the title and, on first creation only, the
 * two pickers. OK reads the pickers back through the fragment's helpers and finishes with the
 * result; Cancel finishes without setting one.
 */
package net.seldatro.android.preference.activity.editor.time;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import net.seldatro.android.voiceclock.R;
import timeeditor.TimePeriodEditorFragment;
import timestate.TimePeriodEditorState;

/**
 * Screen that picks a time period. Extra "editorState": {@link TimePeriodEditorState#toBundle()};
 * OK returns RESULT_OK with the period in the extra "selectedTimePeriod".
 */
public class TimePeriodEditorActivity extends AppCompatActivity {
    private TimePicker start;
    private TimePicker end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("editorState");
        // A missing extra becomes an empty bundle so the state can still be built; its title is
        // then null and the activity title is left alone.
        TimePeriodEditorState state = new TimePeriodEditorState(bundle == null ? new Bundle() : bundle);
        if (state.getTitle() != null) {
            setTitle(state.getTitle());
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Inflated against root for its layout params but not attached, then added explicitly as
        // the first child.
        View editor = getLayoutInflater().inflate(R.layout.time_period_editor, root, false);
        root.addView(editor);
        LinearLayout buttons = new LinearLayout(this);
        root.addView(buttons);
        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText(android.R.string.cancel);
        // Finishing without setResult leaves the activity's default result, RESULT_CANCELED, so no
        // period is returned.
        cancel.setOnClickListener(v -> finish());
        buttons.addView(cancel);
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            // start and end are read at click time; they are assigned below, after setContentView,
            // before any click can happen.
            setResult(RESULT_OK, new Intent().putExtra("selectedTimePeriod",
                    TimePeriodEditorFragment.readPickers(start, end)));
            finish();
        });
        buttons.addView(ok);
        setContentView(root);
        start = editor.findViewById(R.id.timePeriodStart);
        end = editor.findViewById(R.id.timePeriodEnd);
        if (savedInstanceState == null) {
            // On recreation the extra is not applied again, so values restored with the view
            // hierarchy are not overwritten.
            TimePeriodEditorFragment.bindPickers(state, start, end);
        }
    }
}
