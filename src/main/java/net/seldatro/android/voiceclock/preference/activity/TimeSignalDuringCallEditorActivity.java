/*
 * Lets the user choose whether the time signal plays during a phone call, saving each choice
 * straight to TimeSignalPreferences. On API 31 and later, the "on" choice needs READ_PHONE_STATE.
 * refreshPermissionViews runs on every resume and after each choice; it checks the permission and
 * shows either a request button or a shortcut to the app's system settings.
 * requestedPermissionOnce is kept across recreation through the saved instance state. It tells a
 * permission that was never asked for apart from one the system will no longer prompt for.
 */
package net.seldatro.android.voiceclock.preference.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.prefs2.TimeSignalPreferences;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.alarm.PermissionState;

/**
 * [画面]通話中の時報音声で設定する画面
 * 通話中に時報を再生するかどうかを設定する為のもの
 */
public final class TimeSignalDuringCallEditorActivity extends AppCompatActivity {

    public static final Companion Companion = new Companion();

    /**
     * コンストラクタ
     */
    public TimeSignalDuringCallEditorActivity() {
    }

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult does not branch on it.
     */
    private static final int PERMISSION_REQ_PHONE_STATE_CODE = 1000;

    /**
     * Set when the request button is pressed. checkPhoneStatePermission needs it because the
     * rationale flag is false both before any request and after a permanent refusal.
     */
    private boolean requestedPermissionOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Restored on recreation, so a rotation after a refusal still reports REFUSED instead of
        // offering the request button again.
        if (savedInstanceState != null) {
            requestedPermissionOnce = savedInstanceState.getBoolean("requestedPermissionOnce");
        } else {
            requestedPermissionOnce = false;
        }

        // 結果をセットしておく(バックキーで戻ってきた場合は前の画面に反映させない)
        setResult(RESULT_CANCELED);

        setContentView(LayoutIds.activityTimeSignalDuringCallEditor);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        setTitle(StringIds.timeSignalDuringCallTitle);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // 前の画面に戻るボタンを表示
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Passing null restores the theme's default up indicator.
            actionBar.setHomeAsUpIndicator(null);
        }

        // Each row's title is set here; its check mark is drawn by refreshPermissionViews.
        final View enableItem = findViewById(ViewIds.itemEnabledOnCall);
        TextView textView = enableItem.findViewById(android.R.id.title);
        textView.setText(StringIds.timeSignalDuringCallOn);
        // The preference is written at once, then the check marks and permission areas are redrawn
        // from it.
        enableItem.setOnClickListener(view -> {
            // 通話中に時報を流す設定
            TimeSignalPreferences.setEnabledOnCall(this, true);
            refreshPermissionViews();
        });

        final View disableItem = findViewById(ViewIds.itemDisabledOnCall);
        textView = disableItem.findViewById(android.R.id.title);
        textView.setText(StringIds.timeSignalDuringCallOff);
        disableItem.setOnClickListener(view -> {
            // 通話中に時報を流さない設定
            TimeSignalPreferences.setEnabledOnCall(this, false);
            refreshPermissionViews();
        });

        Button button = findViewById(ViewIds.requestPermissionButton);
        button.setOnClickListener(view -> {
            // The flag is set before the dialog appears, so the next refresh can classify a
            // denial.
            requestedPermissionOnce = true;
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    PERMISSION_REQ_PHONE_STATE_CODE);
        });

        button = findViewById(ViewIds.openSettingsButton);
        // This button sits in the area shown only for REFUSED, where the system no longer displays
        // the permission dialog.
        button.setOnClickListener(view -> openAppSettings());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putBoolean("requestedPermissionOnce", requestedPermissionOnce);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Refreshing on resume picks up permission changes made in the dialog or in system
        // settings while this screen was paused.
        refreshPermissionViews();
    }

    /**
     * モード選択時
     *
     * @param item 選択された項目
     * @return イベント消費済みの場合は true / 追加処理が必要な場合は false
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        // Only the default handling runs here; the views are brought up to date by onResume.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void refreshPermissionViews(){
        PermissionState permissionState = checkPhoneStatePermission();
        boolean enabledOnCall = TimeSignalPreferences.isEnabledOnCall(this);

        View item = findViewById(ViewIds.itemEnabledOnCall);
        final View onImageView = item.findViewById(ViewIds.checkMark);
        // Exactly one of the two check marks is visible, following the stored setting.
        onImageView.setVisibility(enabledOnCall ? View.VISIBLE : View.INVISIBLE);

        item = findViewById(ViewIds.itemDisabledOnCall);
        View offImageView = item.findViewById(ViewIds.checkMark);
        offImageView.setVisibility(enabledOnCall ? View.INVISIBLE : View.VISIBLE);

        // 通話中に時報を流す項目は、権限が許可されている場合のみ選択可能
        boolean canChange = (permissionState == PermissionState.GRANTED);
        item = findViewById(ViewIds.itemEnabledOnCall);
        // Both the row and its title are disabled so the title is drawn greyed out. A disabled row
        // also fires no click listener, so "on" can only be saved while permission is granted.
        item.setEnabled(canChange);
        item = item.findViewById(android.R.id.title);
        item.setEnabled(canChange);

        View requestPermissionArea = findViewById(ViewIds.requestPermissionArea);
        // The request area shows only for NOT_GRANTED and the settings area only for REFUSED; with
        // GRANTED both are gone.
        requestPermissionArea.setVisibility(
                (permissionState == PermissionState.NOT_GRANTED) ? View.VISIBLE : View.GONE);

        View openSettingsArea = findViewById(ViewIds.openSettingsArea);
        openSettingsArea.setVisibility(
                (permissionState == PermissionState.REFUSED) ? View.VISIBLE : View.GONE);

    }

    private PermissionState checkPhoneStatePermission(){
        // Cases: granted gives GRANTED; no rationale and never requested gives NOT_GRANTED; no
        // rationale after a request gives REFUSED; rationale due gives NOT_GRANTED; below API 31
        // gives GRANTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            int state = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE);
            if (state == PackageManager.PERMISSION_GRANTED) {
                return PermissionState.GRANTED;
            }

            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    this,android.Manifest.permission.READ_PHONE_STATE)){
                if (!requestedPermissionOnce){
                    //一度も許可を求めていない状態
                    return PermissionState.NOT_GRANTED;
                } else {
                    //shouldShowRequestPermissionRationale = false
                    //許可を求めても表示されない状態
                    return PermissionState.REFUSED;
                }
            }
            // Reached when a rationale should be shown, meaning the user denied once but the
            // dialog can still be shown again.
            return PermissionState.NOT_GRANTED;
        } else {
            //端末権限は不要
            return PermissionState.GRANTED;
        }
    }


    private void openAppSettings(){
        // The package URI opens this app's detail page in system settings, where a refused
        // permission can still be granted by hand.
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getApplication().getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public static final class Companion {
        private Companion() {
        }
    }

}
