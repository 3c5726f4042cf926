// Stand-in for the Flutter engine, which no registry serves: only the members that jc_scan calls.
package io.flutter.plugin.common;

/** Carries MethodCall objects as they are, with no binary codec. */
public interface BinaryMessenger {
  /** Hands the calls on channel to handler from now on; null stops them. */
  void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);
}
