/*
 * Launches the app's launcher activity under Robolectric, as the launcher would, and records its
 * first screen. It resolves the launcher intent, builds and sets up that activity, draws its
 * window into a PNG, then prints the instrument and keyboard shown, any activity it started, and
 * whether it finishes after one idle second.
 */
package com.cyverex.pianofull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start, not a test: Robolectric is this app's host here. Launches the manifest's launcher
 * activity as the launcher does, on a phone with its SD card mounted, and writes what its window
 * shows to target/main.png. Run with: mvn test -Dtest=Start
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class Start {

  @Test
  public void start() throws Exception {
    // Set before the launch so the activity finds storage mounted when it starts.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    // get(0) throws if the manifest declares no launcher activity; with several, the first
    // resolved one is used.
    ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
        .queryIntentActivities(launch, 0).get(0);
    launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    // setup() runs create, start and resume, so the window has its laid-out size; the cast throws
    // if the launcher activity is not Main.
    Main main = (Main) Robolectric.buildActivity(
        Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

    View window = main.getWindow().getDecorView();
    // createBitmap throws on a zero width or height, so this needs the window laid out.
    Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(shot));
    new File("target").mkdirs();
    try (FileOutputStream out = new FileOutputStream("target/main.png")) {
      shot.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // Null when the activity started nothing during setup.
    Intent opened = shadowOf(main).getNextStartedActivity();
    System.out.println("Launcher activity: " + info.activityInfo.name);
    System.out.println("Instrument shown: " + main.toneNameView.getText());
    System.out.println("Keyboard visible: " + (main.keyboardContainer.getVisibility() == View.VISIBLE
        ? "new (KeyboardContainer)" : "old (KeyboardContainerOld)"));
    System.out.println("Licence check opened: "
        + (opened == null ? "nothing" : opened.getComponent().getClassName()));
    System.out.println("Screen written to target/main.png");
    // Advancing the main looper one second runs work posted with delays up to then, before
    // isFinishing() is read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    System.out.println("Main finishing 1 s later: " + main.isFinishing());
  }
}
