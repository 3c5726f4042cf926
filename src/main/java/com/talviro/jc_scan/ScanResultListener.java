/*
 * Relays the outcome of a CodeUtils bitmap decode to one Flutter Result: the decoded text on
 * success, and on failure an error named by the intent's ERROR_CODE extra, or else null.
 */
package com.talviro.jc_scan;

import android.content.Intent;
import android.graphics.Bitmap;

import com.uuzuche.lib_zxing.activity.CodeUtils;

import io.flutter.plugin.common.MethodChannel;

public class ScanResultListener implements CodeUtils.AnalyzeCallback {
    private MethodChannel.Result result;
    private Intent intent;

    public ScanResultListener(MethodChannel.Result result, Intent intent) {
        this.result = result;
        this.intent = intent;
    }

    @Override
    public void onAnalyzeFailed() {
        // The intent is read only here, for its ERROR_CODE extra.
        String error = intent.getStringExtra("ERROR_CODE");
        if (error != null) {
            result.error(error, null, null);
        } else {
            result.success(null);
        }
    }

    @Override
    public void onAnalyzeSuccess(Bitmap bitmap, String content) {
        this.result.success(content);
    }
}
