/*
 * Exposes the app's custom push-message permission name as a string constant.
 */
package com.Lanvenia.ToyWarGooglePlay;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.Lanvenia.ToyWarGooglePlay.permission.JPUSH_MESSAGE";
    }
}
