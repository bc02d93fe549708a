package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import s2.k_2;

/**
 * Dialog that lets the user check any number of items from a list.
 */
public final class MultiChoiceDialogFragment extends MultiChoiceBaseFragment {
    public static class MultiChoiceBuilder extends MultiChoiceBaseBuilder {
        public MultiChoiceBuilder(DialogHost parent, int requestCode) {
            super(parent, requestCode);
            k_2.e(parent, "parent");
        }

        @Override
        protected BaseDialogFragment createFragment() {
            return new MultiChoiceDialogFragment();
        }
    }

    /**
     * Stores the new state of one item in the fragment's checked array, indexed by the item
     * position.
     */
    private static final void onMultiChoiceClick(MultiChoiceDialogFragment fragment, DialogInterface i, int which, boolean isChecked) {
        k_2.e(fragment, "this$0");
        fragment.getCheckedItems()[which] = isChecked;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        var arguments = requireArguments();
        k_2.d(arguments, "requireArguments(...)");
        var fragment = this;
        var builder = new AlertDialog.Builder(y1(), T1())
                .setTitle(arguments.getString("title"))
                .setMessage((CharSequence)arguments.getString("message"))
                .setMultiChoiceItems((CharSequence[])getItems(), getCheckedItems(), (i, which, isChecked) -> {
                    onMultiChoiceClick(fragment, i, which, isChecked);
                })
                .setPositiveButton(arguments.getString("positiveButtonTitle"), new MultiChoiceListener(this))
                .setNegativeButton(arguments.getString("negativeButtonTitle"), new MultiChoiceListener(this));

        var dialog = builder.create();
        k_2.d(dialog, "create(...)");
        return dialog;
    }
}
