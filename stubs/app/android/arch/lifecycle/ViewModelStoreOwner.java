// Stand-in for android.arch.lifecycle.ViewModelStoreOwner (android.arch.lifecycle:viewmodel 1.1.1),
// which support-library 28.0.0 uses but the Maven registry here does not serve.
package android.arch.lifecycle;

/** Something (activity, fragment) that owns a {@link ViewModelStore}. */
public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
