package com.talviro.jc_scan;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final SecondActivity activity;

    BackClickListener(SecondActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This sets no result, unlike onBackPressed. The plugin gets no data and answers null.
        activity.finish();
    }
}
