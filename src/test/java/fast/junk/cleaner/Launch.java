/*
 * Drives one activity of the app under Robolectric with native graphics, then prints and captures
 * what it shows. It first registers a launcher home activity in the shadow package manager and
 * pauses frame callbacks. It then builds the activity through setup and advances the main looper
 * in 100 ms steps. Afterwards printTexts walks the decor view tree for visible text, and the same
 * tree is drawn into a bitmap that is saved as a PNG.
 */
package fast.junk.cleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command, not a test: builds the activity named by -Dactivity (MainActivity by default)
 * through the manifest and the application, lets it run for -Dseconds (2 by default), prints the
 * texts on screen and writes target/screens/<Activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Launch {
    @Test
    public void launch() throws Exception {
        String name = System.getProperty("activity", "MainActivity");
        // Class.forName throws ClassNotFoundException when the name is not in the activities
        // package, and asSubclass throws ClassCastException when the class is not an Activity, so
        // a wrong -Dactivity fails before anything is built.
        Class<? extends Activity> type = Class.forName("fast.junk.cleaner.activities." + name).asSubclass(Activity.class);
        // A device always has a home screen, which the memory scanner looks up.
        ComponentName home = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // A resolve for the home intent finds this component only because it has both the activity
        // and a MAIN filter with the HOME and DEFAULT categories.
        packageManager.addActivityIfNotPresent(home);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(home, homeFilter);
        // Frames run only as the loop below moves the clock, so endless animations cannot stall it.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        long seconds = Long.parseLong(System.getProperty("seconds", "2"));
        // With the default of 2 seconds this runs 20 steps, moving the looper clock 2000 ms while
        // about 400 ms of real time passes in the sleeps.
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            // The real sleep lets work on other threads progress between looper steps.
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the decor view's laid-out size. At the class qualifiers the screen is
        // 360 × 640 dp at 3× density, which is 1080 × 1920 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out);
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped along with its whole subtree, so hidden
        // texts are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
