package com.zendalix.enjoin.customview;

/**
 * A pager adapter that repeats its items over many pages; page % getRealCount() is the item.
 */
public interface LoopingPagerAdapter {
    /**
     * Number of distinct items; page positions are taken modulo it, e.g. page 7 of 5 items is item
     * 2.
     */
    int getRealCount();
}
