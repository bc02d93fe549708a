package net.seldatro.android.voiceclock.r;

import app.init.AppApplication;

/**
 * Application Class
 */
public final class MyApplication extends AppApplication {
}
