package fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * A screen of a {@link app.ui.BaseActivity}: it sets the activity's title and puts the next screen
 * in its own place, on the back stack.
 */
public class BaseScreenFragment extends Fragment {

    protected final void setTitle(int titleId) {
        requireActivity().setTitle(titleId);
    }

    protected final void setTitle(CharSequence title) {
        requireActivity().setTitle(title);
    }

    /**
     * The id of the container this screen was put in.
     */
    protected final int getContainerId() {
        // A fragment added into a container takes that container's id, so new screens replace this
        // one in place.
        return getId();
    }

    protected final void replaceFragment(Fragment fragment, int containerId) {
        // addToBackStack lets the back key undo the replace and bring this screen back.
        getParentFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commit();
    }

    protected final void showFragment(Fragment fragment, FragmentManager fragmentManager) {
        // Replaces into this screen's own container, through whichever manager is passed.
        fragmentManager.beginTransaction()
                .replace(getContainerId(), fragment)
                .addToBackStack(null)
                .commit();
    }

    public final Navigator getNavigator() {
        // requireActivity throws when the fragment is not attached.
        return new Navigator(requireActivity());
    }

    /**
     * Goes back as the back key does: to the previous screen, or out of the activity.
     */
    public static final class Navigator {
        private final FragmentActivity activity;

        Navigator(FragmentActivity activity) {
            this.activity = activity;
        }

        public void navigateBack() {
            // Goes through the dispatcher so registered back callbacks run before the default of
            // popping or finishing.
            activity.getOnBackPressedDispatcher().onBackPressed();
        }
    }
}
