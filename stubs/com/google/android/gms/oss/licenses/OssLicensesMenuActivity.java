/*
 * Stand-in for com.google.android.gms.oss.licenses.OssLicensesMenuActivity of Google's
 * play-services-oss-licenses, which Maven Central does not serve. It is a plain activity that
 * lists, by name, the libraries the app is built with.
 */
package com.google.android.gms.oss.licenses;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import net.seldatro.android.voiceclock.R;

public class OssLicensesMenuActivity extends AppCompatActivity {

    private static final String[] LIBRARIES = {
            "AndroidX Activity",
            "AndroidX AppCompat",
            "AndroidX Core",
            "AndroidX Fragment",
            "AndroidX Lifecycle",
            "AndroidX Preference",
            "AndroidX SavedState",
            "Material Components for Android",
            "Google Play services Base",
            "Kotlin Standard Library",
            "kotlinx.coroutines",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A fixed list of names; unlike the library activity, a tap opens no license text.
        super.onCreate(savedInstanceState);
        setTitle(R.string.oss_licenses_title);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LIBRARIES));
        setContentView(listView);
    }
}
