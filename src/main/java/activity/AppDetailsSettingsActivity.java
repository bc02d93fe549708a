/*
 * Asks the user to lift the app's background restriction. The button opens the system app details
 * page for this app, and each resume closes the screen once PermissionChecker no longer reports a
 * restriction.
 */
package activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.system.PermissionChecker;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

public abstract class AppDetailsSettingsActivity extends AppCompatActivity {
    private void setupViews() {
        Button btnUseDetailsSettings = findViewById(ViewIds.actionButton);
        // Below Android 12 the screen shows the legacy texts.
        if(Build.VERSION.SDK_INT < 31) {
            TextView messageTxt = findViewById(ViewIds.titleText);
            messageTxt.setText(StringIds.appDetailsLegacyTitle);
            messageTxt = findViewById(ViewIds.messageText);
            messageTxt.setText(StringIds.appDetailsLegacyMessage);
            messageTxt = findViewById(ViewIds.hintText);
            messageTxt.setText(StringIds.appDetailsLegacyHint);
        }
        btnUseDetailsSettings.setOnClickListener(
                view -> openAppDetailsSettings()
        );
    }

    private void openAppDetailsSettings() {
        // The package URI built from this app's package name selects which app the details page
        // opens for.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", getApplication().getPackageName(), null));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.appDetailsLayout);
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return from the settings page, so the screen closes as soon as the
        // restriction is gone.
        if(!PermissionChecker.isBackgroundRestricted(this)) finish();
    }

}
