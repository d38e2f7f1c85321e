/*
 * With a span count of 3, the first group item fills a whole row and later items sit three to a
 * row, using SpanCountLookup's getSpanCount.
 */
package com.zendalix.enjoin.adapter;

import app.data.SpanCountLookup;

/**
 * Exploreのイベントグループ用SpanSizeLookup
 * 先頭のアイテムのみgetSpanCount()分のSpanを使う
 */

final class ExploreSpanSizeLookup extends SpanCountLookup {

    ExploreSpanSizeLookup(int unitItemSpanCount) {
        super(unitItemSpanCount);
    }


    @Override
    final public int getSpanSize(int position) {

        if (position == 0) {
            return getSpanCount();
        }else {
            return 1;
        }

    }
}
