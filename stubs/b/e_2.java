/*
 * Stand-in for the stream class that the app calls under the short name b.e_2 (no served jar
 * holds it). Written from the app's callers; it hands the work on to rxjava 1.3.8.
 */
package b;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

public class e_2 {
    private final Observable<?> observable;

    public e_2(Observable<?> observable) {
        this.observable = observable;
    }

    /** A stream that emits 0L once after the delay. */
    public static e_2 a(long delay, TimeUnit unit) {
        return new e_2(Observable.timer(delay, unit));
    }

    /** Applies a transformer, such as the app's io-to-main one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public e_2 a(Observable.Transformer transformer) {
        return new e_2(((Observable) observable).compose(transformer));
    }

    /** Subscribes the action to each item. */
    @SuppressWarnings("unchecked")
    public Subscription b(final b.c.b_2 action) {
        return ((Observable<Object>) observable).subscribe(action);
    }
}
