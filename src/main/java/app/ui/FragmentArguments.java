package app.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Fills a fragment's arguments.
 */
public final class FragmentArguments {

    private FragmentArguments() {
    }

    /**
     * Hands the fragment's arguments (a new Bundle when it has none) to the block and sets them.
     */
    public static void configure(Fragment fragment, Function1<? super Bundle, Unit> block) {
        Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        block.invoke(arguments);
        // setArguments throws once the fragment is added and its state saved, so configure it
        // before that.
        fragment.setArguments(arguments);
    }
}
