package app.dialog;

import android.content.Context;
import android.os.Bundle;

/**
 * Collects a dialog's arguments and shows it through a {@link DialogHost}; the host is registered
 * for the request code so the result comes back to its listener.
 */
public abstract class BaseDialogBuilder {
    private final DialogHost parent;
    private final int requestCode;
    private String title;
    private String message;
    private String tag;

    public BaseDialogBuilder(DialogHost parent, int requestCode) {
        this.parent = parent;
        this.requestCode = requestCode;
    }

    protected final DialogHost getParent() {
        return parent;
    }

    protected final Context getContext() {
        return parent.getContext();
    }

    public final int getRequestCode() {
        return requestCode;
    }

    public BaseDialogBuilder withTitle(String title) {
        this.title = title;
        return this;
    }

    public BaseDialogBuilder withMessage(String message) {
        this.message = message;
        return this;
    }

    public BaseDialogBuilder withTag(String tag) {
        this.tag = tag;
        return this;
    }

    /** Creates the dialog fragment; the subclasses override this or {@link #createDialog()}. */
    protected BaseDialogFragment createFragment() {
        // Subclasses must override this or createFragment(); otherwise show() fails here with
        // IllegalStateException.
        return createDialog();
    }

    protected BaseDialogFragment createDialog() {
        throw new IllegalStateException("createFragment() or createDialog() must be overridden");
    }

    protected Bundle buildArguments() {
        Bundle arguments = new Bundle();
        arguments.putInt(BaseDialogFragment.ARG_REQUEST_CODE, requestCode);
        // The fragments read these plain keys back, for example OptionDialog reads "title".
        arguments.putString("title", title);
        arguments.putString("message", message);
        arguments.putString(BaseDialogFragment.ARG_TAG, tag);
        return arguments;
    }

    /** Shows the dialog and registers the host for its result. */
    public void show() {
        BaseDialogFragment fragment = createFragment();
        // Arguments are set before show() so that the fragment's onCreate can read them.
        fragment.setArguments(buildArguments());
        // The listener is registered before showing, so a result sent right away still finds it.
        parent.registerResultListener(requestCode);
        // Without a tag the fragment tag comes from the request code, for example 7 gives
        // "seldatro-dialog-7".
        fragment.show(parent.getFragmentManager(), tag != null ? tag : "seldatro-dialog-" + requestCode);
    }
}
