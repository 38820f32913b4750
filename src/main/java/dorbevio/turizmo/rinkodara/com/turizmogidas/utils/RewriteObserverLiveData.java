package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

/**
 * A MediatorLiveData with one observer at a time: observing again replaces the earlier observer,
 * so a view observing it anew (e.g. after its view was recreated) is not told twice.
 */
public class RewriteObserverLiveData<T> extends MediatorLiveData<T> {
    private Observer<? super T> currentObserver;

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        if (currentObserver != null) {
            removeObserver(currentObserver);
        }
        currentObserver = observer;
        super.observe(owner, observer);
    }

    @Override
    public void observeForever(@NonNull Observer<? super T> observer) {
        if (currentObserver != null) {
            removeObserver(currentObserver);
        }
        currentObserver = observer;
        super.observeForever(observer);
    }

    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        super.removeObserver(observer);
        if (observer == currentObserver) {
            currentObserver = null;
        }
    }
}
