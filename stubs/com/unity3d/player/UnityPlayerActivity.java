// Stand-in for Unity's UnityPlayerActivity: the plain Activity that hosts the game here, with no
// Unity player view.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
