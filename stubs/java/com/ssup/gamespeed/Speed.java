/*
 * Stand-in for the native speed-up library com.ssup.gamespeed (not served by any registry). It
 * keeps the speed it is given instead of changing the game's clock.
 */
package com.ssup.gamespeed;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public class Speed {

    public static final AtomicBoolean isLoadLibraryOk = new AtomicBoolean(false);

    private static final Speed INSTANCE = new Speed();

    private int speed = 1;

    public static Speed getInstance() {
        return INSTANCE;
    }

    public void setSpeed(Context context, int speedType, int speed) {
        this.speed = speed;
    }

    public int getSpeed() {
        return speed;
    }
}
