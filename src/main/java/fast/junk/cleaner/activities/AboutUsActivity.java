/*
 * Shows the about screen. The toolbar's up arrow closes it, a label shows a fixed version string,
 * and an underlined terms line opens a link read from string resources in a viewing app.
 */
package fast.junk.cleaner.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import fast.junk.cleaner.R;

public class AboutUsActivity extends BaseActivity {
  private String termsLink;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.about_us_activity);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(getResources().getString(R.string.activity_about_us_label));

    TextView versionTextView = findViewById(R.id.version_text);
    versionTextView.setText("1.2.5");

    termsLink = getResources().getString(R.string.term_link);
    TextView termsTextView = findViewById(R.id.terms);
    termsTextView.setText(Html.fromHtml("<u>" + "Service Terms & Privacy Policy" + "</u>"));
    termsTextView.setClickable(true);
    // The link is stored in the field before this listener is set. A tap builds an ACTION_VIEW
    // intent from it, and any exception while parsing or starting it is caught and ignored. On a
    // device with no app for the link, a tap leaves the screen unchanged.
    termsTextView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        try {
          Intent myIntent = new Intent(Intent.ACTION_VIEW);
          myIntent.setData(Uri.parse(termsLink));
          startActivity(myIntent);
        } catch (Exception e) {
          //Do nothing
        }
      }
    });
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }
}
