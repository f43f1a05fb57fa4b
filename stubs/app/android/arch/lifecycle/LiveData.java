// Stand-in for android.arch.lifecycle.LiveData (android.arch.lifecycle:livedata-core 1.1.1),
// which support-library 28.0.0 uses but the Maven registry here does not serve.
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds a value and delivers it to observers. Observers added with
 * {@link #observe(LifecycleOwner, Observer)} are active only while their owner is at least
 * STARTED and are removed when it is DESTROYED; observers added with
 * {@link #observeForever(Observer)} are always active. {@link #onActive()} runs when the
 * number of active observers goes from 0 to 1, {@link #onInactive()} when it drops back to 0.
 */
public abstract class LiveData<T> {
    private static final Object NOT_SET = new Object();

    private final Map<Observer<? super T>, ObserverEntry> observers = new LinkedHashMap<>();
    private final Object postLock = new Object();

    private Object value = NOT_SET;
    private int version = -1;
    private int activeCount;
    private boolean dispatching;
    private boolean dispatchAgain;

    private Object pendingPost = NOT_SET;
    private Handler mainHandler;
    private final Runnable postTask = new Runnable() {
        @Override
        @SuppressWarnings("unchecked")
        public void run() {
            Object next;
            synchronized (postLock) {
                next = pendingPost;
                pendingPost = NOT_SET;
            }
            setValue((T) next);
        }
    };

    public LiveData() {
    }

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        OwnedEntry entry = new OwnedEntry(owner, observer);
        ObserverEntry existing = observers.get(observer);
        if (existing != null) {
            if (!existing.isOwnedBy(owner)) {
                throw new IllegalArgumentException(
                        "Cannot add the same observer with different lifecycles");
            }
            return;
        }
        observers.put(observer, entry);
        // LifecycleRegistry replays the owner's state to the new observer, which activates it if STARTED.
        owner.getLifecycle().addObserver(entry);
    }

    public void observeForever(Observer<? super T> observer) {
        ObserverEntry existing = observers.get(observer);
        if (existing != null && existing.isLifecycleBound()) {
            throw new IllegalArgumentException(
                    "Cannot add the same observer with different lifecycles");
        }
        if (existing != null) {
            return;
        }
        ObserverEntry entry = new ObserverEntry(observer);
        observers.put(observer, entry);
        entry.setActive(true);
    }

    public void removeObserver(Observer<? super T> observer) {
        ObserverEntry removed = observers.remove(observer);
        if (removed == null) {
            return;
        }
        removed.detach();
        removed.setActive(false);
    }

    protected void postValue(T newValue) {
        boolean schedule;
        synchronized (postLock) {
            schedule = pendingPost == NOT_SET;
            pendingPost = newValue;
            if (schedule && mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        if (schedule) {
            mainHandler.post(postTask);
        }
    }

    protected void setValue(T newValue) {
        version++;
        value = newValue;
        dispatch(null);
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        Object current = value;
        return current == NOT_SET ? null : (T) current;
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }

    public boolean hasObservers() {
        return !observers.isEmpty();
    }

    public boolean hasActiveObservers() {
        return activeCount > 0;
    }

    /** Delivers the current value to one entry, or to all entries when {@code only} is null. */
    private void dispatch(ObserverEntry only) {
        if (dispatching) {
            dispatchAgain = true;
            return;
        }
        dispatching = true;
        try {
            do {
                dispatchAgain = false;
                if (only != null) {
                    deliver(only);
                    only = null;
                } else {
                    for (ObserverEntry entry : new ArrayList<>(observers.values())) {
                        if (observers.get(entry.observer) != entry) {
                            continue; // removed while dispatching
                        }
                        deliver(entry);
                        if (dispatchAgain) {
                            break;
                        }
                    }
                }
            } while (dispatchAgain);
        } finally {
            dispatching = false;
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(ObserverEntry entry) {
        if (!entry.active) {
            return;
        }
        if (!entry.wantsActive()) {
            entry.setActive(false);
            return;
        }
        if (entry.seenVersion >= version) {
            return;
        }
        entry.seenVersion = version;
        entry.observer.onChanged((T) value);
    }

    /** Registration of an always-active observer; base for lifecycle-bound ones. */
    private class ObserverEntry {
        final Observer<? super T> observer;
        boolean active;
        int seenVersion = -1;

        ObserverEntry(Observer<? super T> observer) {
            this.observer = observer;
        }

        boolean wantsActive() {
            return true;
        }

        boolean isOwnedBy(LifecycleOwner owner) {
            return false;
        }

        boolean isLifecycleBound() {
            return false;
        }

        void detach() {
        }

        void setActive(boolean nowActive) {
            if (nowActive == active) {
                return;
            }
            active = nowActive;
            boolean wasIdle = activeCount == 0;
            activeCount += nowActive ? 1 : -1;
            if (wasIdle && nowActive) {
                onActive();
            }
            if (activeCount == 0 && !nowActive) {
                onInactive();
            }
            if (nowActive) {
                dispatch(this);
            }
        }
    }

    /** Observer registration that follows a LifecycleOwner's state. */
    private class OwnedEntry extends ObserverEntry implements GenericLifecycleObserver {
        final LifecycleOwner owner;

        OwnedEntry(LifecycleOwner owner, Observer<? super T> observer) {
            super(observer);
            this.owner = owner;
        }

        @Override
        boolean wantsActive() {
            return owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        }

        @Override
        boolean isOwnedBy(LifecycleOwner other) {
            return owner == other;
        }

        @Override
        boolean isLifecycleBound() {
            return true;
        }

        @Override
        void detach() {
            owner.getLifecycle().removeObserver(this);
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
                return;
            }
            setActive(wantsActive());
        }
    }
}
