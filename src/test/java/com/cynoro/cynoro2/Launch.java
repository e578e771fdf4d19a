/*
 * Resolves the launcher activity class from the package manager's launch intent and drives that
 * activity through setup. It then walks the decor view tree printing visible texts and draws the
 * window into a bitmap written as a PNG. Native graphics mode makes the Canvas draw real pixels.
 */
package com.cynoro.cynoro2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device's launcher does: the package's launch intent, its activity created,
 * started and resumed; prints the texts on screen and saves the window as target/screen.png.
 * Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
  @Test public void launch() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // This is null when the manifest marks no launcher activity, which makes the next line throw.
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // The class is loaded by name, so whatever activity the manifest marks as launcher is started.
    // setup() runs create, start, postCreate, resume and visible.
    Activity activity = Robolectric.buildActivity(
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    View window = activity.getWindow().getDecorView();
    print(window);
    // The size comes from the laid-out decor view; createBitmap throws if either side is 0.
    Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(bitmap));
    // The path is relative to the working directory, and the stream throws if target/ does not
    // exist.
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      // PNG is lossless, so the quality argument of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Saved target/screen.png");
  }

  /**
   * Walks depth-first, and a view that is not VISIBLE skips its whole subtree. TextInputLayout is
   * not a TextView, so after its bracketed hint its inner EditText is still visited and prints any
   * typed text on its own line.
   */
  private void print(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextInputLayout) {
      System.out.println("[" + ((TextInputLayout) view).getHint() + "]");
    } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
