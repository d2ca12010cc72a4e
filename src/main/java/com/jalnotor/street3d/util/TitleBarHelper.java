/*
 * Wires a shared title bar in an activity's layout: it sets the title, handles the back button,
 * and can show an optional right-hand button. bindTitle must run first, because it looks up the
 * views that setEndButton and onClick use.
 */
package com.jalnotor.street3d.util;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.infrastructure.activity.BaseActivity;
import com.jalnotor.street3d.R;

public class TitleBarHelper implements View.OnClickListener{
    private BaseActivity activity;
    private TextView titleView;
    private ImageView backButton;
    private TextView endButton;

    public void bindTitle(BaseActivity activity,String title){
        this.activity=activity;
        titleView=activity.findViewById(R.id.title_name);
        backButton=activity.findViewById(R.id.title_back_button);
        endButton=activity.findViewById(R.id.end_button);

        titleView.setText(title);
        backButton.setOnClickListener(this);

    }

    /**
     * Needs bindTitle to have run, otherwise endButton is still null.
     */
    public void setEndButton(View.OnClickListener rightListener,String title){
        endButton.setVisibility(View.VISIBLE);
        endButton.setText(title);
        endButton.setOnClickListener(rightListener);

    }

    @Override
    public void onClick(View v) {

        // Uses the click slot shared with every AppUtils.isDoubleClick caller, so a quick tap on
        // another view in between resets the check.
        if (AppUtils.isDoubleClickView(v)) {
            return;
        }
        if (v.getId() == R.id.title_back_button) {
            // The back keycode is passed as the argument while the event itself carries
            // KEYCODE_UNKNOWN, so the activity's onKeyDown must switch on the argument for this to
            // act as back.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN));
        }

    }
}
