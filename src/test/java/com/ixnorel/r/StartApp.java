/*
 * Shows the app's first screen without a device, against a running prosody and a BackendStub. The
 * chat server starts first and the backend second. Nested finally blocks stop them in reverse
 * order, so a failure at any step still shuts down whatever was started. The sign-in activity is
 * drawn into a bitmap and saved, and its visible texts are walked and printed.
 */
package com.ixnorel.r;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnorel.r.fe.activity.SigninActivity;
import com.ixnorel.r.stub.backend.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of starting the app (README's start command): starts the chat server (prosody) and
 * the backend stand-in, points the app at them, launches the launcher activity, saves a picture of
 * the screen and prints its texts.
 * Not a test: surefire runs it only when asked with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ProsodyServer chat = ProsodyServer.start();
        try {
            BackendStub backend = BackendStub.start(0);
            try {
                // Set before the activity is built, so the screen's first requests go to the stub.
                System.setProperty("ixnorel.backend.url", backend.baseUrl());
                System.out.println("Backend stand-in: " + backend.baseUrl());
                SigninActivity activity = Robolectric.buildActivity(SigninActivity.class).setup().get();
                View root = activity.getWindow().getDecorView();
                // After setup() the decor view already has its size from the w360dp-h640dp-xhdpi
                // qualifiers, which at 2x gives about 720x1280 pixels.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                // The NATIVE graphics mode is what makes draw produce real pixels here.
                root.draw(new Canvas(bitmap));
                File out = new File("target/screen.png");
                try (FileOutputStream stream = new FileOutputStream(out)) {
                    // PNG is lossless, so the quality value 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                }
                System.out.println("Screen " + activity.getClass().getSimpleName() + " saved to " + out.getAbsolutePath());
                printTexts(root);
            } finally {
                backend.stop();
            }
        } finally {
            chat.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead, so blank inputs still show what they are
            // for.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
