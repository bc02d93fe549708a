/*
 * Reads the editor state from the launching intent, builds a plain ListView in code with no layout
 * file, and ends on the first tap; leaving with Back keeps the default RESULT_CANCELED.
 */
package app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.state.SingleSelectionListEditorState;

/**
 * Screen that picks one entry of a list. Extra "editorState":
 * {@link SingleSelectionListEditorState#toBundle()}; a tap returns RESULT_OK with the entry's index
 * in the extra "listSelection".
 */
public class SingleSelectionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("editorState");
        // A missing extra becomes an empty Bundle, so the state is never built from null.
        SingleSelectionListEditorState state = new SingleSelectionListEditorState(bundle == null ? new Bundle() : bundle);
        if (state.getTitle() != null) {
            setTitle(state.getTitle());
        }
        ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, state.getEntries()));
        // A negative selection such as -1 checks no row; only 0 and above are marked.
        if (state.getSelection() >= 0) {
            listView.setItemChecked(state.getSelection(), true);
        }
        // The position is the entry's index in getEntries(), because the adapter shows them in
        // order; the tap itself ends the screen, with no OK button.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("listSelection", position));
            finish();
        });
        setContentView(listView);
    }
}
