/*
 * Builds a horizontal search bar in code: an EditText that takes the spare width, and a 32dp clear
 * button that shows only while there is text. A TextWatcher keeps the button in step and forwards
 * every change, and the editor action forwards the search key. Both go to one listener, which may
 * be null. A non-null click listener turns the bar into a button by taking focus from the field
 * and intercepting touches.
 */
package com.jalnotor.street3d.ui.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnotor.street3d.util.DensityUtil;

/**
 * 搜索栏：一个输入框加一个清除按钮。输入变化回调 onTextChange，按键盘搜索键回调 onTextSubmit。
 * 设置了 OnClickListener 时（如地图页的搜索入口），整条搜索栏只当按钮用，点击不进入输入。
 */
public class SearchLayout extends LinearLayout {
    private final EditText searchEdit;
    private final ImageView clearButton;
    private OnSearchTextListener listener;

    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        searchEdit = new EditText(context);
        searchEdit.setHint("搜索地点");
        searchEdit.setSingleLine(true);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setBackground(null);
        // Width 0 with weight 1 lets the field fill whatever space the clear button leaves.
        addView(searchEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        clearButton = new ImageView(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setVisibility(GONE);
        int size = DensityUtil.dp2px(context, 32);
        addView(clearButton, new LayoutParams(size, size));

        // Setting "" runs afterTextChanged, which hides this button and reports onTextChange with
        // an empty string.
        clearButton.setOnClickListener(v -> searchEdit.setText(""));
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                clearButton.setVisibility(text.isEmpty() ? GONE : VISIBLE);
                if (listener != null) {
                    listener.onTextChange(text);
                }
            }
        });
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                // Other actions are left to the default handling.
                return false;
            }
            if (listener != null) {
                // Submits whatever the field holds, empty text included.
                listener.onTextSubmit(searchEdit.getText().toString());
            }
            return true;
        });
    }

    public void setOnTextSearchListener(OnSearchTextListener listener) {
        this.listener = listener;
    }

    /**
     * 当按钮用时输入框不取焦点，免得弹出键盘。
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // Passing null makes the field focusable again, and onInterceptTouchEvent then lets
        // touches through.
        searchEdit.setFocusable(l == null);
        searchEdit.setFocusableInTouchMode(l == null);
    }

    /**
     * 有点击监听时拦下所有触摸，交给整条搜索栏处理点击。
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With a listener set, touches never reach the field or the clear button.
        return hasOnClickListeners();
    }
}
