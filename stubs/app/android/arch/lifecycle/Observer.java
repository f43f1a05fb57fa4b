// Stand-in for android.arch.lifecycle.Observer (android.arch.lifecycle:livedata-core 1.1.1),
// which support-library 28.0.0 uses but the Maven registry here does not serve.
package android.arch.lifecycle;

/** Receives values delivered by a {@link LiveData}. */
public interface Observer<T> {
    void onChanged(T t);
}
