// Stand-in for android.arch.lifecycle.ViewModel (android.arch.lifecycle:viewmodel 1.1.1),
// which support-library 28.0.0 uses but the Maven registry here does not serve.
package android.arch.lifecycle;

/** Object kept in a {@link ViewModelStore}; told via {@link #onCleared()} when the store is cleared. */
public abstract class ViewModel {
    protected void onCleared() {
    }
}
