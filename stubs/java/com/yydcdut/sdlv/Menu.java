/*
 * Stand-in for sdlv (com.yydcdut.sdlv), which no registry serves: the buttons that a swipe on a
 * row of a SlideAndDragListView shows. Every button keeps the width it was built with, so the
 * wrap-content flag and the view type (one menu for all rows here) change nothing.
 */
package com.yydcdut.sdlv;

import java.util.ArrayList;
import java.util.List;

public class Menu {

    final List<MenuItem> items = new ArrayList<MenuItem>();

    public Menu(boolean wrapContent, int menuViewType) {
    }

    public void addItem(MenuItem item) {
        items.add(item);
    }
}
