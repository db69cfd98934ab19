// Stand-in for the Flutter embedding (io.flutter.plugin.platform.PlatformViewsController): only the members this app calls.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the view factories that plugins register and the views the Dart side creates with them
 * (createView / disposeView are the Dart side's entry points). Views are built with the context
 * of the activity the engine is attached to.
 */
public class PlatformViewsController {

  private final Map<String, PlatformViewFactory> factories = new HashMap<>();
  private final Map<Integer, PlatformView> views = new HashMap<>();
  private Context context;

  private final PlatformViewRegistry registry = new PlatformViewRegistry() {
    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
      if (factories.containsKey(viewTypeId)) {
        return false;
      }
      factories.put(viewTypeId, factory);
      return true;
    }
  };

  public PlatformViewRegistry getRegistry() {
    return registry;
  }

  public void attach(Context context) {
    this.context = context;
  }

  /** Disposes every view and forgets the context. */
  public void detach() {
    for (PlatformView view : new ArrayList<>(views.values())) {
      view.dispose();
    }
    views.clear();
    context = null;
  }

  /** Dart side: creates view {@code id} of {@code viewType} with the given creation params. */
  public PlatformView createView(String viewType, int id, Object params) {
    if (context == null) {
      throw new IllegalStateException("Platform views controller is not attached to a context");
    }
    PlatformViewFactory factory = factories.get(viewType);
    if (factory == null) {
      throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
    }
    if (views.containsKey(id)) {
      throw new IllegalStateException("Trying to create an already created platform view, view id: " + id);
    }
    PlatformView view = factory.create(context, id, params);
    views.put(id, view);
    return view;
  }

  /** Dart side: disposes view {@code id}; false if there is no such view. */
  public boolean disposeView(int id) {
    PlatformView view = views.remove(id);
    if (view == null) {
      return false;
    }
    view.dispose();
    return true;
  }
}
