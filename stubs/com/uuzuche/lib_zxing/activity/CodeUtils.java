// Replacement for the QR library's CodeUtils, which no registry serves: com.google.zxing:core does
// the encoding and decoding. The torch is a device and only has a plain stand-in here.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

public class CodeUtils {
  /** The torch stand-in: it keeps the state that was asked for. */
  public static boolean torchOn = false;

  public interface AnalyzeCallback {
    /** No code was found, or there was no image. */
    void onAnalyzeFailed();

    void onAnalyzeSuccess(Bitmap bitmap, String result);
  }

  /** A width x height QR code of content, in UTF-8. The logo is not drawn. */
  public static Bitmap createImage(String content, int width, int height, Bitmap logo) {
    try {
      BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height,
              Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
      int[] pixels = new int[width * height];
      for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
          pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
        }
      }
      return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    } catch (WriterException e) {
      return null;
    }
  }

  /** Reads a QR or bar code from the image file at path. */
  public static void analyzeBitmap(String path, AnalyzeCallback callback) {
    analyzeBitmap(BitmapFactory.decodeFile(path), callback);
  }

  /** Reads a QR or bar code from bitmap, which may be null. */
  public static void analyzeBitmap(Bitmap bitmap, AnalyzeCallback callback) {
    if (bitmap == null) {
      callback.onAnalyzeFailed();
      return;
    }
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    try {
      String text = new MultiFormatReader().decode(
              new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
      callback.onAnalyzeSuccess(bitmap, text);
    } catch (NotFoundException e) {
      callback.onAnalyzeFailed();
    }
  }

  /** Sets the layout that the scanner fragment shows. */
  public static void setFragmentArgs(CaptureFragment fragment, int layoutId) {
    Bundle arguments = new Bundle();
    arguments.putInt(CaptureFragment.LAYOUT_ID, layoutId);
    fragment.setArguments(arguments);
  }

  /** Switches the torch on or off. */
  public static void isLightEnable(boolean on) {
    // Only records the flag; the library's isLightEnable sets the open camera's flash mode.
    torchOn = on;
  }
}
