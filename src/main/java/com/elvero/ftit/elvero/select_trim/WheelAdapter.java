/*
 * Supplies the item text, item count and maximum text length for a wheel view.
 */
package com.elvero.ftit.elvero.select_trim;

public interface WheelAdapter {
    String getItem(int index);

    int getItemsCount();

    int getMaximumLength();
}
