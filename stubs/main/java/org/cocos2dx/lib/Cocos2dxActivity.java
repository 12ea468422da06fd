// Stand-in for the Cocos2d-x engine's Java activity, which is not rebuilt here: a plain Activity
// that lets the game's activity run. It draws nothing.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
