/*
 * Provides a MessageSender that sets code to 1402 and builds its launch intent to open
 * SmartPitMainActivity from the application context of app.
 */
package com.ralderel.launcher;

import android.content.Intent;

import com.ralderel.common.message.MessageSender;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.SmartPitMainActivity;

public class MainLauncher extends MessageSender {

    public MainLauncher(AppGlobal app) {
        super(app);
        code = 1402;
    }

    @Override
    public Intent getLaunchIntent() {
        return new Intent(app.getApplicationContext(), SmartPitMainActivity.class);
    }
}
