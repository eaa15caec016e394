// Stand-in for the LevelPlay (ironSource) SDK (an ad service client, not rebuilt); see com.unity3d.mediation.LevelPlay.
package com.ironsource.mediationsdk.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LevelPlayMediaView extends FrameLayout {
    public LevelPlayMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
