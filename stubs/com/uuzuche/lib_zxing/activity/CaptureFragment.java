// Replacement for the QR library's scanner fragment. Its camera is a device and only has a plain
// stand-in: the lens sees the picture file named by the system property jc_scan.camera, read through
// CodeUtils each time the fragment resumes. With no picture named it reports nothing, like a camera
// that sees no code.
package com.uuzuche.lib_zxing.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class CaptureFragment extends Fragment {
  static final String LAYOUT_ID = "layout_id";
  private CodeUtils.AnalyzeCallback callback;

  /** Sets who is told what the camera read. */
  public void setAnalyzeCallback(CodeUtils.AnalyzeCallback callback) {
    this.callback = callback;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(requireArguments().getInt(LAYOUT_ID), container, false);
  }

  @Override
  public void onResume() {
    super.onResume();
    String picture = System.getProperty("jc_scan.camera");
    if (picture != null && callback != null) {
      CodeUtils.analyzeBitmap(picture, callback);
    }
  }
}
