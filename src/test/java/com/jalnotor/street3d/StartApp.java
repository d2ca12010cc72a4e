/*
 * Runs the launcher activity under Robolectric against the StandIn rule's server, on a fixed
 * 360x640dp xhdpi screen. It prints every non-empty text that is visible in the view tree, then
 * saves the rendered window as a PNG. start() sets the activity up, walks the decor view with
 * printTexts and then draws that view into a bitmap of its laid-out size. Native graphics mode
 * makes the Canvas draw real pixels.
 */
package com.jalnotor.street3d;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnotor.street3d.activity.IntroductoryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the stand-in server and the launcher activity under
 * Robolectric, prints the texts its screen shows and writes a PNG of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void start() throws Exception {
        System.out.println("== stand-in server on " + AppConfig.serverUrl);
        Activity activity = Robolectric.setupActivity(IntroductoryActivity.class);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(root);
        // The bitmap takes the decor view's size after setupActivity has laid it out, so the PNG
        // covers the whole window at the density the qualifiers set.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first in child order. A view that is not shown, because it or an
     * ancestor is hidden, or that has no on-screen area, ends the walk for its whole subtree.
     */
    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
