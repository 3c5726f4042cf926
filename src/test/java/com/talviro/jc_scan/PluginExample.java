/*
 * Lets JcScanPlugin run under Robolectric without an engine. Host is one activity that serves as
 * the activity binding, as the messenger that keeps channel handlers by name, and as the V1
 * registrar, so both embeddings can be exercised on it. Robolectric starts none of the screens the
 * plugin launches, so answer and pick play them: a gallery pick is answered with a file Uri, and a
 * scanner is built from its started Intent. returnResult then carries the scanner's finished
 * result to the host's onActivityResult, which offers it to the plugin's listeners.
 */
package com.talviro.jc_scan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.ComponentActivity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the Flutter engine's part under Robolectric: starts the plugin in its host, hands it one
 * call and prints the reply. Not in the plain test run; the README shows how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

  /** The engine's host activity: the activity binding, the messenger and the V1 registrar. */
  public static class Host extends ComponentActivity implements ActivityPluginBinding, BinaryMessenger, PluginRegistry.Registrar {
    /**
     * Channel name to handler, filled and emptied through setMethodCallHandler; the tests read it
     * to see whether the plugin is registered.
     */
    final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    final List<PluginRegistry.ActivityResultListener> listeners = new ArrayList<>();
    /**
     * The request code of the last scanner started here, kept so that returnResult can answer
     * under it after the scanner has started screens of its own.
     */
    private int scanRequestCode;

    /** Attaches a new plugin the way the V2 engine does. */
    JcScanPlugin attach() {
      JcScanPlugin plugin = new JcScanPlugin();
      // The application context is passed, as the engine would pass it, and the host itself is the
      // messenger.
      plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(getApplicationContext(), this));
      plugin.onAttachedToActivity(this);
      return plugin;
    }

    /** Sends a call on the plugin's channel. */
    Reply call(String method, Map<String, Object> arguments) {
      Reply reply = new Reply();
      // The channel name must match the plugin's; with no handler registered, as after a detach,
      // get gives null and this throws NullPointerException.
      handlers.get("jc_scan.talviro.com/jc_scan").onMethodCall(new MethodCall(method, arguments), reply);
      return reply;
    }

    /** Plays the screen the last call started: the gallery picks picture; a scanner is shown. */
    SecondActivity answer(String picture) {
      // Takes the newest started-for-result Intent off Robolectric's queue, so each started screen
      // is answered once.
      ShadowActivity.IntentForResult started = shadowOf(this).getNextStartedActivityForResult();
      if (Intent.ACTION_PICK.equals(started.intent.getAction())) {
        pick(this, started, picture);
        return null;
      }
      scanRequestCode = started.requestCode;
      // setup runs the scanner up to resume, where the camera may already read its picture and
      // finish.
      SecondActivity scanner = Robolectric.buildActivity(SecondActivity.class, started.intent).setup().get();
      // Already finishing means its answer is ready, so it goes straight back to the host.
      if (scanner.isFinishing()) {
        returnResult(scanner);
      }
      return scanner;
    }

    void returnResult(SecondActivity scanner) {
      shadowOf(this).callOnActivityResult(scanRequestCode, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    static void pick(Activity from, ShadowActivity.IntentForResult started, String picture) {
      Intent data = new Intent().setData(Uri.fromFile(new File(picture)));
      // Delivered to from, which is the host for scan_photo and the scanner for its choose-photo
      // button.
      shadowOf(from).callOnActivityResult(started.requestCode, RESULT_OK, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Walks a copy so a listener may remove itself meanwhile; anyMatch stops at the first
      // listener that reports the result as handled.
      new ArrayList<>(listeners).stream().anyMatch(listener -> listener.onActivityResult(requestCode, resultCode, data));
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
      // A null handler unregisters the channel, as the plugin does when detaching.
      if (handler == null) {
        handlers.remove(channel);
      } else {
        handlers.put(channel, handler);
      }
    }

    @Override
    public Activity getActivity() {
      return this;
    }

    @Override
    public Activity activity() {
      return this;
    }

    @Override
    public Context context() {
      return this;
    }

    @Override
    public BinaryMessenger messenger() {
      return this;
    }

    @Override
    public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
      listeners.add(listener);
    }

    @Override
    public void removeActivityResultListener(PluginRegistry.ActivityResultListener listener) {
      listeners.remove(listener);
    }
  }

  /** What a call answered, and how many times. */
  static class Reply implements MethodChannel.Result {
    /**
     * Each kind of answer writes its own field and adds one to replies, so a second answer shows
     * up as a count of 2.
     */
    Object value;
    String error;
    boolean notImplemented;
    int replies;

    @Override
    public void success(Object result) {
      value = result;
      replies++;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
      error = errorCode;
      replies++;
    }

    @Override
    public void notImplemented() {
      notImplemented = true;
      replies++;
    }
  }

  @Test
  public void run() throws Exception {
    // Chosen with -Dcall and -Darg; with neither, this generates a barcode of "jc_scan".
    String method = System.getProperty("call", "generate_barcode");
    String arg = System.getProperty("arg", "jc_scan");
    Host host = Robolectric.buildActivity(Host.class).setup().get();
    host.attach();
    Map<String, Object> arguments = new HashMap<>();
    // arg goes under every key that the methods read, so any method finds it.
    arguments.put("path", arg);
    arguments.put("code", arg);
    // When arg names a file, its bytes are passed as well, and the camera sees that picture.
    if (new File(arg).isFile()) {
      arguments.put("bytes", Files.readAllBytes(Paths.get(arg)));
      System.setProperty("jc_scan.camera", arg);
    }
    Reply reply = host.call(method, arguments);
    // peek leaves the started screen queued for answer, which plays it with arg as the picked or
    // seen picture.
    if (shadowOf(host).peekNextStartedActivityForResult() != null) {
      host.answer(arg);
    }
    // Checked in order: no answer, then notImplemented, then an error code, then the value.
    Object said = reply.replies == 0 ? "no reply" : reply.notImplemented ? "notImplemented"
            : reply.error != null ? "error " + reply.error : reply.value;
    if (said instanceof byte[]) {
      // Relative to the working directory; Files.write fails if target does not exist.
      Files.write(Paths.get("target/reply.jpg"), (byte[]) said);
      said = ((byte[]) said).length + " bytes, written to target/reply.jpg";
    }
    System.out.println(method + ": " + said);
  }
}
