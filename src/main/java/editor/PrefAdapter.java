package editor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;

import app.dialog.DialogHost;
import net.seldatro.android.preference.view.PreferenceView;
import net.seldatro.android.preference.view.SingleValuePreferenceView;
import state.ScreenEditorState;

/**
 * Editor of a preference row, registered with a screen's PreferenceEditorProvider.
 *
 * <p>A click on a row the editor {@link #accepts} calls {@link #edit}: a new editor state is made
 * ({@link #createState}), filled from the row ({@link #bindView}) and the editor is shown
 * ({@link #showDialog}). The result comes back through {@link #onActivityResult}; only
 * Activity.RESULT_OK stores it ({@link #saveInput}).</p>
 *
 * <p>The subclasses override these hooks under several names; each name calls the next, so any of
 * them can be overridden: createState → createEditorState, getStateClass → getEditorStateClass,
 * bindView → onBindView → initEditorState → setupState, showDialog → showEditor,
 * saveInput → applyEditorResult → onResultOk → handleDialogResult.</p>
 */
public abstract class PrefAdapter {
    /** Request code not yet assigned. */
    public static final int NO_REQUEST_CODE = Integer.MIN_VALUE;

    private DialogHost dialogHost;
    protected SharedPreferences preferences;
    private int requestCode;
    private ScreenEditorState state;

    /**
     * Any of these may be missing (null or NO_REQUEST_CODE) and filled in later by attach.
     */
    public PrefAdapter(DialogHost dialogHost, SharedPreferences preferences, int requestCode) {
        this.dialogHost = dialogHost;
        this.preferences = preferences;
        this.requestCode = requestCode;
    }

    /** Hands the screen's host, preferences and request code to an editor made without them. */
    public void attach(DialogHost dialogHost, SharedPreferences preferences, int requestCode) {
        // Fills only what is still missing. Values already set are never replaced.
        if (this.dialogHost == null) {
            this.dialogHost = dialogHost;
        }
        if (this.preferences == null) {
            this.preferences = preferences;
        }
        if (this.requestCode == NO_REQUEST_CODE) {
            this.requestCode = requestCode;
        }
    }

    /** Whether a row registered without an editor tag is edited here; an editor used only by tag accepts none. */
    public boolean accepts(PreferenceView view) {
        return false;
    }

    // ---- state

    protected ScreenEditorState createState() {
        return createEditorState();
    }

    protected ScreenEditorState createEditorState() {
        return new ScreenEditorState();
    }

    /**
     * isValidState checks restored states against this class.
     */
    public Class getStateClass() {
        return getEditorStateClass();
    }

    public Class<?> getEditorStateClass() {
        return ScreenEditorState.class;
    }

    /**
     * A restored state of any other class is dropped, and the current state stays.
     */
    protected boolean isValidState(Parcelable parcelable) {
        return getStateClass().isInstance(parcelable);
    }

    /**
     * Null until edit runs or a matching state is restored.
     */
    public final ScreenEditorState getState() {
        return state;
    }

    public final ScreenEditorState getEditorState() {
        return state;
    }

    // ---- showing the editor

    /** Called when an accepted row is clicked. */
    public void edit(PreferenceView view) {
        // A fresh state on every click replaces the previous one. It must exist before bindView,
        // because setupState writes into it.
        state = createState();
        bindView(view);
        showDialog(view);
    }

    protected void bindView(PreferenceView view) {
        onBindView(view);
    }

    protected void onBindView(PreferenceView view) {
        initEditorState(view);
    }

    protected void initEditorState(PreferenceView view) {
        setupState(view);
    }

    /** Copies the row's title and preference key into the state. */
    protected void setupState(PreferenceView view) {
        state.setTitle(view.getTitle());
        // Only single-value rows carry a preference key. For other rows the key stays null, and
        // requireKey throws.
        if (view instanceof SingleValuePreferenceView) {
            state.setKey(((SingleValuePreferenceView) view).getPreferenceKey());
        }
    }

    protected void showDialog(PreferenceView view) {
        showEditor(view);
    }

    /**
     * Does nothing by default, and an editor that shows nothing gets no result.
     */
    protected void showEditor(PreferenceView view) {
    }

    // ---- result

    /**
     * Receives a dialog or activity result.
     *
     * @return true if the request code is this editor's (whether or not something was stored)
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // An editor still at NO_REQUEST_CODE matches only results sent with that code.
        if (requestCode != getRequestCode()) {
            return false;
        }
        // A cancelled result still returns true, so no other editor takes it.
        if (resultCode == Activity.RESULT_OK) {
            saveInput(resultCode, data);
        }
        return true;
    }

    protected void saveInput(int resultCode, Intent data) {
        applyEditorResult(resultCode, data);
    }

    protected void applyEditorResult(int resultCode, Intent data) {
        onResultOk(resultCode, data);
    }

    protected void onResultOk(int resultCode, Intent data) {
        // resultCode is dropped here; on this path it is always RESULT_OK.
        handleDialogResult(getRequestCode(), data);
    }

    protected void handleDialogResult(int requestCode, Intent data) {
    }

    // ---- saved state

    public void saveState(Bundle outState, String prefix) {
        // prefix is the bundle key, so each editor needs its own prefix or one state overwrites
        // another.
        if (state != null) {
            outState.putParcelable(prefix, state);
        }
    }

    public void restoreState(Bundle savedState, String prefix) {
        // savedState must not be null.
        Parcelable parcelable = savedState.getParcelable(prefix);
        if (parcelable != null && isValidState(parcelable)) {
            // Replaces any current state. With no entry under prefix, the state is left as it is.
            state = (ScreenEditorState) parcelable;
        }
    }

    // ---- accessors the subclasses use

    public final DialogHost getDialogHost() {
        return dialogHost;
    }

    /**
     * getDialogHost, getParent and getHost all return the same host.
     */
    public final DialogHost getParent() {
        return dialogHost;
    }

    public final DialogHost getHost() {
        return dialogHost;
    }

    public final SharedPreferences getPreferences() {
        return preferences;
    }

    public final SharedPreferences getSharedPreferences() {
        return preferences;
    }

    /** The preference key of the row being edited. */
    public String getKey() {
        // Null before edit runs and for rows without a preference key.
        return state == null ? null : state.getKey();
    }

    public final String requireKey() {
        String value = getKey();
        if (value == null) {
            throw new IllegalStateException("key is not set");
        }
        return value;
    }

    public final SharedPreferences requirePreferences() {
        if (preferences == null) {
            throw new IllegalStateException("preferences is not set");
        }
        return preferences;
    }

    public final int getRequestCode() {
        return requestCode;
    }

    /** The request code is assigned at registration; this only checks that it was. */
    protected final void prepareRequestCode() {
        // Throws until the constructor or attach sets a code other than NO_REQUEST_CODE.
        if (requestCode == NO_REQUEST_CODE) {
            throw new IllegalStateException("Editor is not registered");
        }
    }

    protected final void prepare() {
        prepareRequestCode();
    }

    /**
     * The dialog id equals the request code, so a dialog and its result match by the same number.
     */
    public final int getDialogId() {
        return requestCode;
    }
}
