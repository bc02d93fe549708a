/*
 * Registers the shared preferences file named by TimeSignalIntervalEditor with Android's backup
 * framework under the key "prefs", so those settings are backed up and restored.
 */
package net.seldatro.android.voiceclock.common;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

import app.json.TimeSignalIntervalEditor;

/**
 * 設定をバックアップする BackupAgent
 */
public class VoiceClockBackupAgent extends BackupAgentHelper {

    @Override
    public void onCreate() {
        String prefName = TimeSignalIntervalEditor.getPreferencesName(this);
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, prefName);
        addHelper("prefs", helper);
    }

}
