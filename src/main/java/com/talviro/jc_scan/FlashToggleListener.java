package com.talviro.jc_scan;

import android.view.View;

class FlashToggleListener implements View.OnClickListener {
    final SecondActivity activity;

    FlashToggleListener(SecondActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The shared flag is written after the call, so it follows the last requested state.
        boolean flashState = !SecondActivity.flashOn;
        com.uuzuche.lib_zxing.activity.e_2.a(flashState);
        SecondActivity.flashOn = flashState;
    }
}
