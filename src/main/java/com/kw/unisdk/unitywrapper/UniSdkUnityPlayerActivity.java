/*
 * Unity player activity subtype with no members of its own. All of its behavior comes from
 * UnityPlayerActivity.
 */
package com.kw.unisdk.unitywrapper;

import com.unity3d.player.UnityPlayerActivity;

public class UniSdkUnityPlayerActivity extends UnityPlayerActivity {

}
