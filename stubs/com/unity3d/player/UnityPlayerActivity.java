package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player activity. The engine itself can't be had here and is not rebuilt:
 * this is a plain Activity that the project's activities extend.
 */
public class UnityPlayerActivity extends Activity {
}
