/*
 * Stand-in for the one-argument action that the app calls under the short name b.c.b_2 (no
 * served jar holds it). Written from the app's callers; it is rxjava 1.3.8's Action1.
 */
package b.c;

import rx.functions.Action1;

public interface b_2 extends Action1<Object> {
}
