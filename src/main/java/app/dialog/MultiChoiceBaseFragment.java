/*
 * Items always come from the arguments, while the check states and the selection come from the
 * saved state after a recreation and from the arguments the first time, so the user's changes
 * outlive a rotation. Subclasses change selectedIndex and the checks, and getResultData reports
 * them. The nested Builder writes the same argument keys that onCreate reads ("items",
 * "checkedList", "selectedIndex"), so the two must change together.
 */
package app.dialog;

import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the list dialogs (multi choice, single choice, option): holds the items, the checked
 * items and the selected index, keeps them across recreation and puts them in the result data.
 */
public class MultiChoiceBaseFragment extends BaseDialogFragment {
    private String[] items;
    private boolean[] checkedItems;
    /**
     * -1 means no item is selected; the field is protected so that subclass choice listeners can
     * set it directly.
     */
    protected int selectedIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the checks and the selection are saved in onSaveInstanceState, so the items are
        // read from the arguments even on a recreation.
        Bundle source = savedInstanceState != null ? savedInstanceState : requireArguments();
        items = requireArguments().getStringArray("items");
        if (items == null) {
            items = new String[0];
        }
        checkedItems = source.getBooleanArray("checkedList");
        // For example, three items with a two-element array, or no array, give a fresh all-false
        // array of three, so every item position is a valid index.
        if (checkedItems == null || checkedItems.length != items.length) {
            checkedItems = new boolean[items.length];
        }
        selectedIndex = source.getInt("selectedIndex", -1);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match what onCreate reads back; without them a recreation would fall back to
        // the Builder's starting values.
        outState.putBooleanArray("checkedList", checkedItems);
        outState.putInt("selectedIndex", selectedIndex);
    }

    public String[] getItems() {
        return items;
    }

    public boolean[] getCheckedItems() {
        return checkedItems;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Adds the checked items ("checkedList", "listSelection") and the selected index ("DialogBase.which"). */
    @Override
    public Intent getResultData() {
        // The base data already holds the tag and "dialogId"; the list state is added on top of
        // it.
        Intent data = super.getResultData();
        data.putExtra("checkedList", checkedItems);
        data.putExtra("listSelection", checkedItems);
        data.putExtra("DialogBase.which", selectedIndex);
        return data;
    }

    /** Builder of the list dialogs. */
    public abstract static class Builder extends BaseDialogBuilder {
        private String[] items;
        private boolean[] checkedList;
        private int selectedIndex = -1;
        private String footer;
        private int dialogId;
        private String key;

        public Builder(DialogHost parent, int requestCode) {
            super(parent, requestCode);
        }

        public Builder setTitle(String title) {
            withTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            withMessage(message);
            return this;
        }

        public Builder setTag(String tag) {
            withTag(tag);
            return this;
        }

        public Builder setItems(String[] items) {
            this.items = items;
            return this;
        }

        public Builder setCheckedList(boolean[] checkedList) {
            this.checkedList = checkedList;
            return this;
        }

        public Builder setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            return this;
        }

        public Builder setFooter(String footer) {
            this.footer = footer;
            return this;
        }

        /** The preference key the dialog edits (argument "key"). */
        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setDialogId(int dialogId) {
            this.dialogId = dialogId;
            return this;
        }

        @Override
        protected Bundle buildArguments() {
            Bundle arguments = super.buildArguments();
            arguments.putStringArray("items", items);
            arguments.putString("key", key);
            // The array is cloned, so changes the caller later makes to its own array do not alter
            // the dialog's starting checks.
            arguments.putBooleanArray("checkedList", checkedList == null ? null : checkedList.clone());
            arguments.putInt("selectedIndex", selectedIndex);
            arguments.putString("footer", footer);
            arguments.putInt("dialogId", dialogId);
            // The button titles are resolved to platform strings when the dialog is built and
            // passed on as plain strings.
            arguments.putString("positiveButtonTitle", getContext().getString(android.R.string.ok));
            arguments.putString("negativeButtonTitle", getContext().getString(android.R.string.cancel));
            return arguments;
        }
    }
}
