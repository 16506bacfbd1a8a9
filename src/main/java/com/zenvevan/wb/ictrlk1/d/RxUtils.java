/*
 * Static helpers with no state; the transformer is built per call and is meant for compose.
 */
package com.zenvevan.wb.ictrlk1.d;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Stream helpers shared by the screens.
 */
public class RxUtils {
    /**
     * Takes the subscription a screen started and hands it back, so a caller may keep it.
     */
    public static Subscription just(Subscription subscription) {
        // Returns its argument unchanged, null included.
        return subscription;
    }

    /**
     * Does the work on an io thread and delivers the results on the main thread.
     */
    public static <T> Observable.Transformer<T, T> ioToMainTransformer() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // subscribeOn runs the upstream on the io pool; observeOn delivers onNext, onError
                // and onCompleted on the main looper. Example:
                // observable.compose(RxUtils.<T>ioToMainTransformer()).
                return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
