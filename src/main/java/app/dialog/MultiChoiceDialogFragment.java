/*
 * Shows a checklist dialog for the items and checked flags that MultiChoiceBaseFragment supplies.
 * Each tap on an item writes its new state into the array from getCheckedItems(). The positive and
 * negative buttons each get their own DialogButtonListener bound to this fragment.
 * MultiChoiceBuilder only determines that this fragment class receives the arguments.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

public final class MultiChoiceDialogFragment extends MultiChoiceBaseFragment {
    public static class MultiChoiceBuilder extends MultiChoiceBaseFragment.Builder {
        public MultiChoiceBuilder(DialogHost parent, int requestCode) {
            super(parent, requestCode);
            Intrinsics.checkNotNullParameter(parent, "parent");
        }

        @Override
        protected BaseDialogFragment createFragment() {
            return new MultiChoiceDialogFragment();
        }
    }

    private static final void onMultiChoiceClick(MultiChoiceDialogFragment fragment, DialogInterface i, int which, boolean isChecked) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // which is the item's position in getItems(); for example, ticking the third item sets
        // index 2 to true, and unticking it sets it back to false.
        fragment.getCheckedItems()[which] = isChecked;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        var arguments = requireArguments();
        Intrinsics.checkNotNullExpressionValue(arguments, "requireArguments(...)");
        var fragment = this;
        var builder = new AlertDialog.Builder(requireContext(), getTheme())
                .setTitle(arguments.getString("title"))
                .setMessage(arguments.getString("message"))
                .setMultiChoiceItems(getItems(), getCheckedItems(), (i, which, isChecked) -> {
                    onMultiChoiceClick(fragment, i, which, isChecked);
                })
                .setPositiveButton(arguments.getString("positiveButtonTitle"), new DialogButtonListener(this))
                .setNegativeButton(arguments.getString("negativeButtonTitle"), new DialogButtonListener(this));

        var dialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "create(...)");
        return dialog;
    }
}
