/*
 * Called with true or false as input content changes, so a button's look can follow.
 */
package com.eldevex.jdsdk.listener;

/**
 * 输入框是否都有内容
 */
public interface IEditTextChangeListener {
    void buttonColorChange(boolean isHasContent);
}
