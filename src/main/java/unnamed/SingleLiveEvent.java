/*
 * A LiveData that delivers each value passed to setValue at most once. setValue raises the pending
 * flag, and the wrapping observer forwards the value only when it can atomically clear that flag.
 * With several observers, only the first to clear it receives the value, which is why a warning is
 * logged.
 */
package unnamed;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends LiveData<T> {

    /**
     * True between a setValue and the first wrapped observer that consumes it.
     */
    public final AtomicBoolean pending = new AtomicBoolean(false);

    @MainThread
    @Override
    public void observe(LifecycleOwner lifecycleOwner, final Observer<T> observer) {
        if (hasActiveObservers()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }

        // Forward a value only once after each setValue
        super.observe(lifecycleOwner, new Observer<T>() {
            @Override
            public void onChanged(@Nullable T t) {
                // compareAndSet checks and resets in one step, so when LiveData delivers the
                // latest value again to an observer that becomes active, it finds false and drops
                // it.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }

    @Override
    @Deprecated
    public void observeForever(@NonNull Observer<T> observer) {
        super.observeForever(observer);
    }

    @Override
    @Deprecated
    public void removeObserver(@NonNull Observer<T> observer) {
        super.removeObserver(observer);
    }

    @Override
    @Deprecated
    public void removeObservers(@NonNull LifecycleOwner owner) {
        super.removeObservers(owner);
    }

    @MainThread
    @Override
    public void setValue(@Nullable T t) {
        // The flag must be set before super.setValue, because that call dispatches right away to
        // active observers.
        pending.set(true);
        super.setValue(t);
    }

}
