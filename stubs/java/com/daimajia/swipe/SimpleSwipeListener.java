// Stands in for AndroidSwipeLayout's SimpleSwipeListener (com.daimajia.swipe): told when a SwipeLayout has opened.
package com.daimajia.swipe;

public interface SimpleSwipeListener {
    void onOpen(SwipeLayout layout);
}
