// Replacement for the QR library's start-up class, under the name that jc_scan calls: it keeps the
// screen's display metrics and does nothing more.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public class f {
  public static DisplayMetrics displayMetrics;

  public static void a(Context context) {
    displayMetrics = context.getResources().getDisplayMetrics();
  }
}
