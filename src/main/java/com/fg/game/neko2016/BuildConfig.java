package com.fg.game.neko2016;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
