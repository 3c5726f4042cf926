/*
 * Each click inverts SecondActivity.flashOn, switches the camera light to that new state through
 * CodeUtils, then stores it back in the shared flag.
 */
package com.talviro.jc_scan;

import android.view.View;

import com.uuzuche.lib_zxing.activity.CodeUtils;

class FlashToggleListener implements View.OnClickListener {
    final SecondActivity activity;

    FlashToggleListener(SecondActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        boolean flashState = !SecondActivity.flashOn;
        CodeUtils.isLightEnable(flashState);
        SecondActivity.flashOn = flashState;
    }
}
