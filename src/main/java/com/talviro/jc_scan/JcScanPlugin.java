/*
 * Bridges a Flutter method channel to barcode work on Android: it opens the scanner screen or the
 * system image picker, decodes images from a path or from bytes, encodes text into a JPEG code
 * image, and can send the task to the background. setupChannel builds the channel and hooks the
 * activity-result and lifecycle listeners. It is reached through registerWith under V1, or through
 * onAttachedToActivity under V2, which needs onAttachedToEngine to have stored pluginBinding
 * first. onMethodCall stores each call's Result in pendingResult, and onActivityResult or a
 * ScanResultListener answers it later, so a newer call replaces any earlier one still waiting.
 */
package com.talviro.jc_scan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.FlutterLifecycleAdapter;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.ByteArrayOutputStream;

/**
 * Flutter side of channel "jc_scan.talviro.com/jc_scan". Only one call is tracked at a time, in
 * pendingResult.
 */
public class JcScanPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, PluginRegistry.ActivityResultListener, ActivityAware {

  // The MethodChannel that will the communication between Flutter and native Android
  //
  // This local reference serves to register the plugin with the Flutter Engine and unregister it
  // when the Flutter Engine is detached from the Activity
  private MethodChannel channel;

  // This is the request code for the scan
  private int scanRequestCode = 100;
  // This is the request code for the pick gallery
  private int pickRequestCode = 101;

  /**
   * Set by every handled call in onMethodCall and read when the scanner, picker or decoder
   * finishes; a new call overwrites it, dropping the reference to any earlier call still waiting.
   */
  private MethodChannel.Result pendingResult = null;
  /**
   * Used to launch the scanner and picker intents; onMethodCall refuses every call while it is
   * null.
   */
  private Activity activity;
  /**
   * Stored by onAttachedToEngine and read in onAttachedToActivity for the messenger and the
   * application context.
   */
  private FlutterPluginBinding pluginBinding;

  private Application application;
  private ActivityPluginBinding activityBinding;
  private Lifecycle lifecycle;
  private LifeCycleObserver lifecycleObserver;

  // 从相册获取图片
  private void pickImage() {
    // 生成意图对象
    Intent intent = new Intent();
    // 设置Action
    intent.setAction(Intent.ACTION_PICK);
    // 设置类型
    intent.setType("image/*");
    // 开启intent，设置请求码为pickRequestCode
    activity.startActivityForResult(intent, pickRequestCode);
  }

  /** V1 embedding start: the engine calls this with the plugin's registrar. */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    JcScanPlugin plugin = new JcScanPlugin();
    // Passing the registrar and a null binding makes setupChannel take its V1 branch.
    plugin.setupChannel(registrar.messenger(), (Application) registrar.context().getApplicationContext(),
            registrar.activity(), registrar, null);
  }

  /**
   * A non-null registrar selects the V1 Application callbacks, otherwise the V2 lifecycle is
   * observed; that branch reads this.activityBinding rather than the parameter, so the field must
   * be set before this call, as onAttachedToActivity does.
   */
  private void setupChannel(BinaryMessenger messenger, Application application, Activity activity, PluginRegistry.Registrar registrar, ActivityPluginBinding activityBinding) {
    this.application = application;
    this.activity = activity;

    channel = new MethodChannel(messenger, "jc_scan.talviro.com/jc_scan");
    channel.setMethodCallHandler(this);

    // The observer keeps the activity it was built with so onActivityDestroyed can match it later.
    lifecycleObserver = new LifeCycleObserver(activity);
    if (registrar != null) {
      // V1 embedding setup for activity listeners.
      application.registerActivityLifecycleCallbacks(lifecycleObserver);
      registrar.addActivityResultListener(this);
    } else {
      // V2 embedding setup for activity listeners.
      activityBinding.addActivityResultListener(this);
      lifecycle = FlutterLifecycleAdapter.getActivityLifecycle(this.activityBinding);
      lifecycle.addObserver(lifecycleObserver);
    }
    // Runs the ZXing library's display setup with the current activity on every setup, before any
    // scan screen can open.
    ZXingLibrary.initDisplayOpinion(activity);
  }

  //  生成二维码
  private void encodeBarcode(MethodCall call) {
    // The Dart side passes the text to encode under the "code" argument.
    String content = call.argument("code");
    // 生成二维码
    Bitmap codeBitmap = CodeUtils.createImage(content, 400, 400, null);

    // 将二维码图片转换成字节数组的
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // A 400 by 400 image compressed as JPEG at quality 100; the resulting bytes go straight back
    // as the call's result.
    codeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    byte[] bytes = baos.toByteArray();
    // 返回图片的bytes
    pendingResult.success(bytes);
  }

  // 跳转到二维码扫描界面
  private void startScan() {
    // Explicit intent for the scanner screen; its answer returns through onActivityResult under
    // scanRequestCode 100.
    Intent intent = new Intent(activity, SecondActivity.class);

    // 开启intent，设置请求码为scanRequestCode
    activity.startActivityForResult(intent, scanRequestCode);
  }

  /**
   * Detaches the call handler, result listener and lifecycle observer, then nulls the references
   * that setupChannel filled.
   */
  private void releaseResources() {
    channel.setMethodCallHandler(null);
    activityBinding.removeActivityResultListener(this);
    lifecycle.removeObserver(lifecycleObserver);
    application.unregisterActivityLifecycleCallbacks(lifecycleObserver);

    activity = null;
    channel = null;
    activityBinding = null;
    lifecycle = null;
    application = null;
  }

  /**
   * Watches the host activity through both the V1 Application callbacks and the V2 Lifecycle; the
   * Lifecycle's stop and destroy events are forwarded to the matching activity callbacks, so both
   * paths share one handler.
   */
  private class LifeCycleObserver implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {
    private final Activity activity;

    LifeCycleObserver(Activity activity) {

      this.activity = activity;
    }

    @Override
    public void onCreate(LifecycleOwner owner) {

    }

    @Override
    public void onStart(LifecycleOwner owner) {

    }

    @Override
    public void onResume(LifecycleOwner owner) {

    }

    @Override
    public void onStop(LifecycleOwner owner) {
      onActivityStopped(activity);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
      onActivityDestroyed(activity);
    }

    @Override
    public void onPause(LifecycleOwner owner) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
      // Reacts only to the activity it was built with, then removes itself from the Application's
      // callbacks so later activity events no longer reach it.
      if (this.activity == activity && activity.getApplicationContext() != null) {
        ((Application) activity.getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
      }
    }
  }

  /**
   * Returns true only for the two request codes this plugin starts, 100 and 101, marking them
   * handled; every other code returns false.
   */
  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    // 处理二维码扫描的请求返回
    if (requestCode == scanRequestCode) {
      // 扫描二维码/条码回传
      if (resultCode == Activity.RESULT_OK && data != null) {
        // A "secondBundle" extra means a photo was picked inside the scanner screen; its "path"
        // entry is decoded here and answered through the listener.
        Bundle bundle = data.getBundleExtra("secondBundle");
        if (bundle != null) {
          try {
            // 相册扫码
            ScanResultListener listener = new ScanResultListener(pendingResult, data);
            CodeUtils.analyzeBitmap(bundle.getString("path"), listener);
          } catch (Exception e) {
            e.printStackTrace();
            pendingResult.error("scan_failed", e.toString(), null);
          }
        } else {
          Bundle extras = data.getExtras();
          if (extras != null) {
            // result_type 1 carries the decoded text in result_string; any other type, such as the
            // 2 set by the scanner's back press, answers null.
            if (extras.getInt("result_type") == 1) {
              String content = extras.getString("result_string");
              // 将二维码/条码内容回传
              pendingResult.success(content);
            } else {
              pendingResult.success(null);
            }
          }
        }
      } else {
        // 扫描失败,将任意错误传回
        String error = null;
        // Example: the back button finishes without setting a result, giving RESULT_CANCELED and
        // null data, so error stays null and the call answers null.
        if (data != null) {
          error = data.getStringExtra("ERROR_CODE");
        }
        if (error != null) {
          pendingResult.error(error, null, null);
        } else {
          pendingResult.success(null);
        }
      }
      return true;
    }

    // 处理相册询情况
    if (requestCode == pickRequestCode) {
      // resultCode is not checked here.
      if (data != null) {
        // The content Uri is turned into a path by PathUtils.getPath and that file is decoded; a
        // failed decode reaches the listener's onAnalyzeFailed.
        Uri contentUri = data.getData();
        try {
          ScanResultListener listener = new ScanResultListener(pendingResult, data);
          CodeUtils.analyzeBitmap(PathUtils.getPath(activity, contentUri), listener);
        } catch (Exception e) {
          e.printStackTrace();
          pendingResult.error("scan_failed", e.toString(), null);
        }
      } else {
        // No data answers null rather than an error.
        pendingResult.success(null);
      }

      return true;
    }

    return false;
  }

  @Override
  public void onAttachedToActivity(ActivityPluginBinding binding) {
    this.activityBinding = binding;
    // Needs pluginBinding from onAttachedToEngine; the activityBinding assignment above must come
    // before this call, which reads the field.
    setupChannel(pluginBinding.getBinaryMessenger(), (Application) pluginBinding.getApplicationContext(),
            activityBinding.getActivity(), null, activityBinding);
  }

  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    this.pluginBinding = flutterPluginBinding;
  }

  @Override
  public void onDetachedFromActivity() {
    releaseResources();
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // A configuration change tears everything down like a full detach;
    // onReattachedToActivityForConfigChanges then rebuilds the channel and observers.
    this.onDetachedFromActivity();
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    pluginBinding = null;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Every call, even an unknown method, is refused with no_activity while no activity is
    // attached.
    if (activity == null) {
      result.error("no_activity", "image_picker plugin requires a foreground activity.", null);
      return;
    }
    switch (call.method) {
      case "scan":
        // 开始二维码扫码
        pendingResult = result;
        startScan();
        break;
      case "scan_photo":
        // 从相册获取图片，并解析
        pendingResult = result;
        pickImage();
        break;
      case "scan_path":
        // 传递文件路径直接进行二维码识别
        pendingResult = result;
        String path = call.argument("path");
        // Decodes a file path from Dart directly; the activity's launch intent is passed only so
        // onAnalyzeFailed can look for an ERROR_CODE extra.
        CodeUtils.analyzeBitmap(path, new ScanResultListener(pendingResult, activity.getIntent()));
        break;
      case "scan_bytes":
        // 直接进行二维码识别
        pendingResult = result;
        byte[] bytes = call.argument("bytes");
        // A missing "bytes" argument gives length 0 instead of reading the length of a null array.
        int length = bytes != null ? bytes.length : 0;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, length);
        CodeUtils.analyzeBitmap(bitmap, new ScanResultListener(pendingResult, activity.getIntent()));
        break;
      case "generate_barcode":
        // 生成二维码，并返回二维码的字节数组
        pendingResult = result;
        encodeBarcode(call);
        break;
      case "moveTaskToBack":
        // 转至后台
        pendingResult = result;
        // With false the task moves back only if this activity is its root; the call answers null
        // either way.
        activity.moveTaskToBack(false);
        pendingResult.success(null);
        break;
      default:
        // Unknown method names leave pendingResult untouched.
        result.notImplemented();
        break;
    }
  }

  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    // Reattaching reruns the full V2 setup, creating a new channel and observer for the new
    // activity.
    this.onAttachedToActivity(binding);
  }
}
