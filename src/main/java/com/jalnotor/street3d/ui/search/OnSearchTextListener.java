/*
 * Receives the search text from SearchLayout while it changes and when it is submitted.
 */
package com.jalnotor.street3d.ui.search;

/**
 * SearchLayout 的回调：输入变化时 onTextChange，按键盘的搜索键时 onTextSubmit。
 */
public interface OnSearchTextListener {
    void onTextChange(String text);

    void onTextSubmit(String text);
}
