package kr.co.bradevan.waitnumberstorem.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
