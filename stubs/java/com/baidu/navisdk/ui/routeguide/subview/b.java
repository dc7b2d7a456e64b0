/*
 * Stand-in for the Baidu navigation SDK's obfuscated sub-view listener type subview.b: what the host
 * hands a route-guide sub-view (u's constructor keeps it in h.a_4). Nothing in the app calls it, so
 * it declares nothing.
 */
package com.baidu.navisdk.ui.routeguide.subview;

public interface b {
}
