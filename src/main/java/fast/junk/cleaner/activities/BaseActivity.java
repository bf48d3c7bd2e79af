/*
 * Every activity here extends this class, so each creation records the active time in settings and
 * asks the shared config holder to refresh, after the platform setup in super.
 */
package fast.junk.cleaner.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import fast.junk.cleaner.prefs.SettingsStore;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;

public class BaseActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    new SettingsStore(this).recordActiveTime();

    ConfContainerHolderSingleton.triggerRefresh();

  }
}
