// Replacement for the QR library's start-up class. The camera stand-in needs no display metrics, so
// it does nothing.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {
  /**
   * The library stores screen density and size here.
   */
  public static void initDisplayOpinion(Context context) {
  }
}
