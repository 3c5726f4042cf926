// Stand-in for the Flutter engine, which no registry serves: only the members that jc_scan calls.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface PluginRegistry {
  interface ActivityResultListener {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
  }

  /** What the V1 embedding hands to a plugin's registerWith. */
  interface Registrar {
    Activity activity();

    Context context();

    BinaryMessenger messenger();

    /**
     * Returns void here; Flutter's Registrar returns itself for chaining.
     */
    void addActivityResultListener(ActivityResultListener listener);
  }
}
