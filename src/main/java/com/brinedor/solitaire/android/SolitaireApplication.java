/*
 * Gives the theme manager singleton the application context as soon as the process starts, before
 * any activity runs.
 */
package com.brinedor.solitaire.android;

import android.app.Application;

import com.brinedor.solitaire.android.theme.GameThemeManager;

public class SolitaireApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        GameThemeManager.getInstance().init(this);
    }
}
