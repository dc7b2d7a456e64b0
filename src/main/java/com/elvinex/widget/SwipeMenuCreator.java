package com.elvinex.widget;

/**
 * 侧滑菜单创建者接口（创建侧滑菜单时使用）。
 */
public interface SwipeMenuCreator {

    /**
     * Create menu.
     *
     */
    void create(SwipeMenu menu);
}
