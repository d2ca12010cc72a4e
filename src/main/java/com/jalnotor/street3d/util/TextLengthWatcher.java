/*
 * A TextWatcher that caps an EditText's length and shows the count in another TextView; only
 * afterTextChanged does any work.
 */
package com.jalnotor.street3d.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 输入框字数限制：超出部分截掉，并在计数框显示“已输入/上限”，如“12/500”。
 */
public class TextLengthWatcher implements TextWatcher {
    private final int maxLength;
    private final EditText editText;
    private final TextView countView;

    public TextLengthWatcher(int maxLength, EditText editText, TextView countView) {
        this.maxLength = maxLength;
        this.editText = editText;
        this.countView = countView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // With maxLength 500, a paste that turns 498 characters into 503 deletes indexes 500 to
        // 503, puts the cursor at 500 and returns; the re-entry then shows "500/500".
        if (s.length() > maxLength) {
            // Deleting re-enters this method once with the trimmed text, which then fits.
            s.delete(maxLength, s.length());
            // Moves the cursor to the end, where the cut was made.
            editText.setSelection(maxLength);
            return;
        }
        countView.setText(s.length() + "/" + maxLength);
    }
}
