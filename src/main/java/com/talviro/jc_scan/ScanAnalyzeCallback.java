/*
 * Ends the scanner activity with its answer as soon as the camera reports a read or a failure, so
 * the caller gets the type and the text together in one result Intent.
 */
package com.talviro.jc_scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.uuzuche.lib_zxing.activity.CodeUtils;
import android.os.Bundle;

/**
 * Answers JcScanPlugin with what the camera read: result_type 1 with result_string, or 2 when no
 * code was found.
 */
class ScanAnalyzeCallback implements CodeUtils.AnalyzeCallback {
    final SecondActivity activity;

    ScanAnalyzeCallback(SecondActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnalyzeFailed() {
        finishWith(2, null);
    }

    @Override
    public void onAnalyzeSuccess(Bitmap bitmap, String result) {
        finishWith(1, result);
    }

    private void finishWith(int resultType, String result) {
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("result_type", resultType);
        // Stays null for a failure, so the caller reads no text.
        bundle.putString("result_string", result);
        resultIntent.putExtras(bundle);
        // RESULT_OK is used even on failure, so the caller tells a miss only by result_type 2.
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }
}
