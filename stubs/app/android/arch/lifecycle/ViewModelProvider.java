// Stand-in for android.arch.lifecycle.ViewModelProvider (android.arch.lifecycle:viewmodel 1.1.1),
// which support-library 28.0.0 uses but the Maven registry here does not serve.
package android.arch.lifecycle;

/** Looks a ViewModel up in a store, creating it with the factory (and storing it) when absent. */
public class ViewModelProvider {

    /** Creates ViewModel instances for a {@link ViewModelProvider}. */
    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    private static final String KEY_PREFIX = "android.arch.lifecycle.ViewModelProvider.DefaultKey:";

    private final ViewModelStore store;
    private final Factory factory;

    public ViewModelProvider(ViewModelStore store, Factory factory) {
        if (store == null || factory == null) {
            throw new NullPointerException("store and factory must not be null");
        }
        this.store = store;
        this.factory = factory;
    }

    public <T extends ViewModel> T get(Class<T> modelClass) {
        String name = modelClass.getCanonicalName();
        if (name == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        return get(KEY_PREFIX + name, modelClass);
    }

    public <T extends ViewModel> T get(String key, Class<T> modelClass) {
        ViewModel existing = store.get(key);
        if (modelClass.isInstance(existing)) {
            return modelClass.cast(existing);
        }
        T created = factory.create(modelClass);
        store.put(key, created);
        return created;
    }
}
