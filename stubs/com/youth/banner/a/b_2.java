/*
 * Stand-in for the banner click listener that the app calls under the short name
 * com.youth.banner.a.b_2 (the library is not served): a(position) reports the clicked page.
 */
package com.youth.banner.a;

public interface b_2 {
    void a(int position);
}
