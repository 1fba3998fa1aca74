package io.rollout.logging;

import android.util.Log;

/** The library's logger, writing to the Android log. */
public class Logging {
    private static final Logging logger = new Logging();

    public static Logging getLogger() {
        return logger;
    }

    public void error(String message, Exception e) {
        Log.e("io.rollout", message, e);
    }
}
