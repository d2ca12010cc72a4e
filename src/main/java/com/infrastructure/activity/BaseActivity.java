package com.infrastructure.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen: a main-thread handler whose messages go to handler(Message), starting a
 * screen by its class, and Back (also when sent from code) closing the screen.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Messages may be sent from any thread; handler(Message) runs on the main thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        handler(msg);
        return true;
    });

    /**
     * Receives the messages sent to the handler field. Subclasses override it.
     */
    protected void handler(Message message) {
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Back finishes the screen right away, so a key event built in code (title bar back buttons)
     * closes it as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
