/*
 * Finds the launcher activity the way Android does, by resolving a MAIN and LAUNCHER intent
 * limited to this package, then builds the class the manifest names and checks that it is
 * Activity2. It then draws the whole window into a bitmap, at the 360 by 640 dp size set by the
 * config qualifiers, and writes it out as a PNG.
 */
package us.JaltaRia.FakeCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: resolves the manifest's launcher as Android does, runs that activity and writes a
 * picture of its screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherOpensTheSetupScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The resolved activity's package and class name make the intent explicit, as a launcher's
        // would be.
        ActivityInfo launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
        launch.setClassName(launcher.packageName, launcher.name);
        // The class comes from a name in the manifest, so the compiler cannot check the cast;
        // SuppressWarnings silences that unchecked warning.
        Activity activity = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launcher.name), launch).setup().get();
        assertEquals(Activity2.class, activity.getClass());

        View screen = activity.getWindow().getDecorView();
        // The ring-now button must actually be shown, not only present in the layout.
        assertTrue(activity.findViewById(R.id.weewww).isShown());
        // setup has already measured and laid out the decor view, so its width and height give the
        // bitmap's size.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so the absolute path is printed to tell
        // where the picture went.
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Setup screen: " + png);
    }
}
