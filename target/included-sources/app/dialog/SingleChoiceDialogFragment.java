package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import s2.k_2;

/**
 * Dialog that lets the user pick exactly one item from a list.
 */
public final class SingleChoiceDialogFragment extends SingleChoiceBaseFragment {
    /**
     * Stores the clicked position so the buttons can report it.
     */
    private static final void onSingleChoiceClick(SingleChoiceDialogFragment fragment, DialogInterface dialog, int which) {
        k_2.e(fragment, "this$0");
        fragment.selectedIndex = which;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        var args = requireArguments();
        k_2.d(args, "requireArguments(...)");
        var fragment = this;
        var builder = new AlertDialog.Builder(y1(), T1())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setSingleChoiceItems((CharSequence[])getItems(), selectedIndex, (dialog, which) -> {
                    onSingleChoiceClick(fragment, dialog, which);
                })
                .setPositiveButton(args.getString("positiveButtonTitle"),
                        new SingleChoiceListener(this))
                .setNegativeButton(args.getString("negativeButtonTitle"),
                        new SingleChoiceListener(this));

        var dialog = builder.create();
        k_2.d(dialog, "create(...)");
        return dialog;
    }
    public static final class SingleChoiceBuilder extends SingleChoiceBaseBuilder {
        public SingleChoiceBuilder(DialogHost parent, int requestCode) {
            super(parent, requestCode);
            k_2.e(parent, "parent");
        }

        @Override
        protected BaseDialogFragment createFragment() {
            return new SingleChoiceDialogFragment();
        }
    }
}
