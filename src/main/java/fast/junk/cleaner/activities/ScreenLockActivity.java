package fast.junk.cleaner.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import fast.junk.cleaner.cooler.ScreenLockFragment;

/**
 * The smart lock screen, shown over the keyguard when the screen turns on. It is not a
 * BaseActivity: appearing on its own is not user activity.
 */
public class ScreenLockActivity extends AppCompatActivity {

    /**
     * Receivers start it, so it gets a task of its own.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ScreenLockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, ScreenLockFragment.newInstance())
                    .commit();
        }
    }
}
