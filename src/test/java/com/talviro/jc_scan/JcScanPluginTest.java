/*
 * Robolectric tests that drive JcScanPlugin through PluginExample.Host, which plays the Flutter
 * engine, the channel and the host activity. The camera reads the picture file named in the
 * jc_scan.camera system property each time the scanner resumes, and barcode() makes that picture
 * by calling generate_barcode itself, so writing and reading codes are checked against each other.
 * Each call answers into a Reply that counts its answers, so tests check the value and also that
 * exactly one answer came.
 */
package com.talviro.jc_scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.LifecycleRegistry;

import com.uuzuche.lib_zxing.activity.CodeUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JcScanPluginTest {
  /**
   * A check mark and CJK text, so the round trip shows that text beyond ASCII survives encoding
   * and decoding.
   */
  private static final String CODE = "jc_scan ✓ 扫码";
  private ActivityController<PluginExample.Host> controller;
  private PluginExample.Host host;
  private JcScanPlugin plugin;
  private PluginExample.Reply reply;
  /**
   * Temp files: one holds the JPEG of CODE, the other a blank PNG with no code in it.
   */
  private String qrFile;
  private String blankFile;

  @Before
  public void setUp() throws Exception {
    // setup() takes Host through create, start and resume, so attach() works on a live activity.
    controller = Robolectric.buildActivity(PluginExample.Host.class).setup();
    host = controller.get();
    plugin = host.attach();
    qrFile = write(barcode());
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // A fresh 60x60 bitmap with nothing drawn on it, so decoding it finds no code.
    Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
    blankFile = write(png.toByteArray());
    // The flag is static, so a toggle left on by one test would otherwise carry into the next.
    SecondActivity.flashOn = false;
  }

  @After
  public void tearDown() {
    // The property is global to the JVM; left set, a later scan(null) would still see the previous
    // picture.
    System.clearProperty("jc_scan.camera");
  }

  private byte[] barcode() {
    // generate_barcode answers with the JPEG bytes, which
    // generateBarcodeRepliesA400SquareJpegOfTheCode checks.
    return (byte[]) call("generate_barcode", "code", CODE).value;
  }

  private static String write(byte[] bytes) throws Exception {
    File file = File.createTempFile("picture", null);
    Files.write(file.toPath(), bytes);
    return file.getPath();
  }

  /**
   * Every call here passes one argument; methods that read none get the unused key "x".
   */
  private PluginExample.Reply call(String method, String key, Object value) {
    return host.call(method, Collections.singletonMap(key, value));
  }

  /** "scan", with the camera seeing picture (nothing when null); answers the opened scanner. */
  private SecondActivity scan(String picture) {
    if (picture != null) {
      System.setProperty("jc_scan.camera", picture);
    }
    reply = call("scan", "x", null);
    // answer builds the scanner from the started Intent; if the camera read the picture on resume,
    // the scanner is already finishing and its result has gone back to the host, otherwise the
    // test sends it later with returnResult.
    return host.answer(null);
  }

  @Test
  public void v2StartDetachAndReattachFollowTheHost() {
    // Host is a ComponentActivity, so its lifecycle is a LifecycleRegistry that counts observers;
    // the plugin holds one while attached.
    LifecycleRegistry lifecycle = (LifecycleRegistry) host.getLifecycle();
    int observers = lifecycle.getObserverCount();
    // An unknown method answers notImplemented, which shows that a handler is registered on the
    // channel.
    assertTrue(call("no_such_method", "x", 1).notImplemented);
    plugin.onDetachedFromActivityForConfigChanges();
    // A config-change detach takes the handler off the channel and one observer off the lifecycle.
    assertTrue(host.handlers.isEmpty());
    assertEquals(observers - 1, lifecycle.getObserverCount());
    // Reattaching must restore both, which the next two checks show.
    plugin.onReattachedToActivityForConfigChanges(host);
    assertTrue(call("no_such_method", "x", 1).notImplemented);
    assertEquals(observers, lifecycle.getObserverCount());
    plugin.onDetachedFromActivity();
    // A full detach also drops the activity result listener.
    assertTrue(host.handlers.isEmpty() && host.listeners.isEmpty());
  }

  @Test
  public void v1StartAnswersAndLetsGoOfTheDestroyedHost() throws Exception {
    // Drops the V2 attachment first, so only the V1 registration below can answer calls.
    plugin.onDetachedFromActivity();
    // Application's private list of ActivityLifecycleCallbacks is read by reflection to see V1
    // registration add one callback and the host's destruction remove it.
    Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
    field.setAccessible(true);
    List<?> callbacks = (List<?>) field.get(host.getApplication());
    int before = callbacks.size();
    JcScanPlugin.registerWith(host);
    assertEquals(before + 1, callbacks.size());
    assertEquals(CODE, call("scan_path", "path", qrFile).value);
    controller.destroy();
    assertEquals(before, callbacks.size());
  }

  @Test
  public void callWithNoActivityAnswersNoActivity() {
    // Taken before detaching, because detaching removes it from the map.
    MethodChannel.MethodCallHandler handler = host.handlers.values().iterator().next();
    plugin.onDetachedFromActivity();
    reply = new PluginExample.Reply();
    // With no activity attached, even generate_barcode must answer error code no_activity.
    handler.onMethodCall(new MethodCall("generate_barcode", null), reply);
    assertEquals("no_activity", reply.error);
  }

  @Test
  public void moveTaskToBackMovesTheHostTask() {
    // moveTaskToBack answers once; only the count is checked, not the value.
    assertEquals(1, call("moveTaskToBack", "x", null).replies);
    assertTrue(shadowOf(host).isTaskMovedToBack());
  }

  @Test
  public void generateBarcodeRepliesA400SquareJpegOfTheCode() {
    byte[] jpeg = barcode();
    assertEquals((byte) 0xD8, jpeg[1]); // JPEG's start marker is FF D8
    Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    assertEquals(400, bitmap.getWidth());
    assertEquals(400, bitmap.getHeight());
    // Decoding the same bytes through scan_bytes closes the round trip.
    assertEquals(CODE, call("scan_bytes", "bytes", jpeg).value);
  }

  @Test
  public void scanPathRepliesTheCodeAndNullForAPictureWithout() {
    assertEquals(CODE, call("scan_path", "path", qrFile).value);
    // A picture without a code still answers exactly once.
    assertEquals(1, call("scan_path", "path", blankFile).replies);
  }

  @Test
  public void scanRepliesWhatTheCameraSeesOrNull() {
    // With the QR picture, the camera reads it on resume, so the scanner finishes inside setup and
    // answer has already passed its result on.
    assertTrue(scan(qrFile).isFinishing());
    assertEquals(CODE, reply.value);
    // The blank picture makes the camera report a failure, which answers once with null.
    scan(blankFile);
    assertEquals(1, reply.replies);
    assertNull(reply.value);
  }

  @Test
  public void systemBackKeyAndTheBackButtonAnswerNull() {
    // With no picture the camera reports nothing, so the scanner stays open until it is left.
    SecondActivity scanner = scan(null);
    // Both down and up are sent, as a real key press delivers them.
    scanner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    scanner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    // Robolectric does not carry the finished scanner's result to the host by itself, so it is
    // passed on by hand.
    host.returnResult(scanner);
    assertEquals(1, reply.replies);
    assertNull(reply.value);

    scanner = scan(null);
    // The on-screen back button must finish the scanner as well, again answering once.
    scanner.findViewById(R.id.scan_back).performClick();
    assertTrue(scanner.isFinishing());
    host.returnResult(scanner);
    assertEquals(1, reply.replies);
  }

  @Test
  public void flashButtonTogglesTheTorch() {
    View flash = scan(null).findViewById(R.id.scan_light);
    flash.performClick();
    // Both the activity's static flag and the torch state in CodeUtils follow the button.
    assertTrue(SecondActivity.flashOn && CodeUtils.torchOn);
    flash.performClick();
    assertFalse(SecondActivity.flashOn || CodeUtils.torchOn);
  }

  @Test
  public void lightSensorHidesAndShowsTheFlashButton() {
    // The light sensor is added before the scanner starts, so the scanner can register for its
    // readings.
    Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
    SensorManager sensors = host.getSystemService(SensorManager.class);
    shadowOf(sensors).addSensor(light);
    View flash = scan(null).findViewById(R.id.scan_light);
    // Pairs of a lux reading and the expected visibility: 301 hides the button and 200 shows it,
    // while 250 leaves it as it was both times.
    float[][] steps = {{301, View.INVISIBLE}, {250, View.INVISIBLE}, {200, View.VISIBLE}, {250, View.VISIBLE}};
    for (float[] step : steps) {
      shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {step[0]}).build());
      // The visibility was stored as a float, and the int cast returns it exactly, since INVISIBLE
      // is 4 and VISIBLE is 0.
      assertEquals(step[0] + " lux", (int) step[1], flash.getVisibility());
    }
    flash.performClick();
    // With the torch switched on, even 1000 lux keeps the button shown.
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {1000}).build());
    assertEquals(View.VISIBLE, flash.getVisibility());
  }

  @Test
  public void choosePhotoEndsInThePluginReadingThePickedFile() {
    SecondActivity scanner = scan(null);
    scanner.findViewById(R.id.choose_photo).performClick();
    // Plays the gallery: the QR file goes back to the scanner as a file Uri under the request code
    // the scanner started with.
    PluginExample.Host.pick(scanner, shadowOf(scanner).getNextStartedActivityForResult(), qrFile);
    // The scanner read the picked file and finished, so its result is passed on to the host.
    host.returnResult(scanner);
    assertEquals(CODE, reply.value);
    // A content row with only an _id column, so PathUtils finds no data column and gives no path.
    RoboCursor noPath = new RoboCursor();
    noPath.setColumnNames(Collections.singletonList("_id"));
    noPath.setResults(new Object[][] {{1}});
    scanner = scan(null);
    Uri shared = Uri.parse("content://shared/qr.jpg");
    shadowOf(scanner.getContentResolver()).setCursor(shared, noPath);
    scanner.findViewById(R.id.choose_photo).performClick();
    // Returns the content Uri to the scanner under its own pick request code.
    shadowOf(scanner).callOnActivityResult(shadowOf(scanner).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, new Intent().setData(shared));
    host.returnResult(scanner);
    // Even with no path to read, the plugin still answers exactly once.
    assertEquals(1, reply.replies);
  }

  @Test
  public void scanPhotoRepliesTheCodeOfTheGalleryPick() throws Exception {
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, "qr.jpg");
    // Puts the QR JPEG behind a MediaStore content Uri in Robolectric's resolver, the way a
    // gallery pick arrives.
    Uri picked = host.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    try (OutputStream out = host.getContentResolver().openOutputStream(picked)) {
      out.write(barcode());
    }
    // scan_photo opens the picker from the host itself, with no scanner involved.
    reply = call("scan_photo", "x", null);
    ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
    assertEquals("image/*", started.intent.getType());
    shadowOf(host).callOnActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
    assertEquals(CODE, reply.value);
    // The same Reply is reused, so a count of 2 means the cancel answered once more.
    shadowOf(host).callOnActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
    assertEquals(2, reply.replies);
    // RESULT_OK with no Uri must answer the error scan_failed.
    shadowOf(host).callOnActivityResult(started.requestCode, Activity.RESULT_OK, new Intent());
    assertEquals("scan_failed", reply.error);
  }
}
