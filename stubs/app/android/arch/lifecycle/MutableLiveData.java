// Stand-in for android.arch.lifecycle.MutableLiveData (android.arch.lifecycle:livedata-core 1.1.1),
// which support-library 28.0.0 uses but the Maven registry here does not serve.
package android.arch.lifecycle;

/** A {@link LiveData} whose setValue/postValue are public. */
public class MutableLiveData<T> extends LiveData<T> {
    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
