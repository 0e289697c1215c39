package com.dralevo.util;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A MutableLiveData that delivers each set value once. A value set while the observer is inactive
 * is still delivered when it becomes active, but not again on later re-activations. Only one
 * observer receives each value.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    private final AtomicBoolean _pending = new AtomicBoolean(false);

    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        super.observe(owner, t -> {
            if (_pending.compareAndSet(true, false)) {
                observer.onChanged(t);
            }
        });
    }

    // postValue ends up here on the main thread, so both paths mark the value as pending.
    @MainThread
    @Override
    public void setValue(@Nullable T t) {
        _pending.set(true);
        super.setValue(t);
    }
}
