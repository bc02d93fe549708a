/*
 * Shows a list from which one item can be picked, using the items and selectedIndex that
 * MultiChoiceBaseFragment holds. Tapping an item only records its index in selectedIndex; the
 * dialog stays open until one of the two buttons is pressed. Each button is wired to its own
 * DialogButtonListener. SingleChoiceBuilder makes this fragment the one that receives the
 * builder's arguments.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

public final class SingleChoiceDialogFragment extends MultiChoiceBaseFragment {
    private static final void onSingleChoiceClick(SingleChoiceDialogFragment fragment, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // Overwrites the previous choice; for example, tapping the first item after the third
        // stores 0.
        fragment.selectedIndex = which;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        var args = requireArguments();
        Intrinsics.checkNotNullExpressionValue(args, "requireArguments(...)");
        var fragment = this;
        var builder = new AlertDialog.Builder(requireContext(), getTheme())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setSingleChoiceItems(getItems(), selectedIndex, (dialog, which) -> {
                    onSingleChoiceClick(fragment, dialog, which);
                })
                .setPositiveButton(args.getString("positiveButtonTitle"),
                        new DialogButtonListener(this))
                .setNegativeButton(args.getString("negativeButtonTitle"),
                        new DialogButtonListener(this));

        var dialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "create(...)");
        return dialog;
    }
    public static final class SingleChoiceBuilder extends MultiChoiceBaseFragment.Builder {
        public SingleChoiceBuilder(DialogHost parent, int requestCode) {
            super(parent, requestCode);
            Intrinsics.checkNotNullParameter(parent, "parent");
        }

        @Override
        protected BaseDialogFragment createFragment() {
            return new SingleChoiceDialogFragment();
        }
    }
}
