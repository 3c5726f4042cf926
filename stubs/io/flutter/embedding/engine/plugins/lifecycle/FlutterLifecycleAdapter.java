// Stand-in for the Flutter engine, which no registry serves: only the members that jc_scan calls.
package io.flutter.embedding.engine.plugins.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public class FlutterLifecycleAdapter {
  /** The host activity's own androidx Lifecycle: Flutter's host activity is a LifecycleOwner. */
  public static Lifecycle getActivityLifecycle(ActivityPluginBinding binding) {
    // Casts the activity; Flutter reads binding.getLifecycle() instead.
    return ((LifecycleOwner) binding.getActivity()).getLifecycle();
  }
}
