package app.ui;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * An activity that hosts one screen fragment in a container of its layout. Child screens are put
 * on the back stack; the action bar is set for the first screen or for a child screen through the
 * two hooks.
 */
public abstract class BaseActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {

    protected abstract int getLayoutId();

    protected abstract int getContainerId();

    protected abstract Fragment createFragment();

    /**
     * Called while a child screen is shown.
     */
    protected void showUpNavigation(ActionBar actionBar) {
    }

    /**
     * Called while the first screen is shown; appAnimation is true when the activity has just
     * been created and its own window animation runs.
     */
    protected void showHomeNavigation(ActionBar actionBar, boolean appAnimation) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a re-creation the fragment manager has restored the screens itself.
        if (fragmentManager.findFragmentById(getContainerId()) == null) {
            // Only on first creation. Adding here after a re-creation would put a second copy of
            // the screen on top.
            fragmentManager.beginTransaction().add(getContainerId(), createFragment()).commit();
        }
        // The listener is not restored with the fragments, so it is added on every creation.
        fragmentManager.addOnBackStackChangedListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate and state restore, so the back stack count already includes restored
        // screens.
        updateActionBar(true);
    }

    @Override
    public void onBackStackChanged() {
        updateActionBar(false);
    }

    private void updateActionBar(boolean appAnimation) {
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar, for example with a NoActionBar theme, neither hook is called.
        if (actionBar == null) {
            return;
        }
        // The first screen is added without addToBackStack, so any entry means a child screen is
        // on top.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            showUpNavigation(actionBar);
        } else {
            showHomeNavigation(actionBar, appAnimation);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The pop runs later, and onBackStackChanged then updates the bar. With an empty back
        // stack nothing happens, and the activity stays open.
        getSupportFragmentManager().popBackStack();
        return true;
    }

    /**
     * A child screen asks to be closed.
     */
    public void onCloseRequested() {
        getSupportFragmentManager().popBackStack();
    }
}
