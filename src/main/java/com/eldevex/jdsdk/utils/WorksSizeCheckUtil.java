/*
 * Watches a group of EditTexts and, after each text change in any of them, tells buttonColorChange
 * whether all of them now hold text. The listener is one static field shared by every
 * textChangeListener, so it must be set before changes are reported, and a later set replaces it
 * for all groups.
 */
package com.eldevex.jdsdk.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.eldevex.jdsdk.listener.IEditTextChangeListener;

/**
 * 监听多个输入框，全部有内容时通知（用于按钮可用状态）
 */
public class WorksSizeCheckUtil {

    private static IEditTextChangeListener mChangeListener;

    public static void setChangeListener(IEditTextChangeListener changeListener) {
        mChangeListener = changeListener;
    }

    public static class textChangeListener {
        private EditText[] editTexts;

        public textChangeListener(Button button) {
        }

        public void addAllEditText(EditText... editTexts) {
            // Stored so allHaveText checks the whole group, not just the field that changed.
            this.editTexts = editTexts;
            for (EditText editText : editTexts) {
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (mChangeListener != null) {
                            mChangeListener.buttonColorChange(allHaveText());
                        }
                    }
                });
            }
        }

        private boolean allHaveText() {
            for (EditText editText : editTexts) {
                // Whitespace counts as text; only length 0 is empty.
                if (editText.getText().length() == 0) {
                    return false;
                }
            }
            return true;
        }
    }
}
