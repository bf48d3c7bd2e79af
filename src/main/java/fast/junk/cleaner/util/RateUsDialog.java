/*
 * Shows a rating prompt after enough app opens or boost/clean runs, then sends the user to the
 * store or to email feedback depending on the star rating. One shared instance keeps its counters
 * in the rate_us SharedPreferences. init must run before the counter, show and reset methods,
 * because they read prefs. showIfNeeded opens the dialog when not_show_again is unset and either
 * counter has reached 3. showDialog builds the dialog with a Later button, and each rating change
 * rewires the two buttons. Any dismissal zeroes both counters, and each rating action also sets
 * not_show_again.
 */
package fast.junk.cleaner.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import fast.junk.cleaner.R;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.views.CustomRatingBar;

public class RateUsDialog {

    /**
     * Created on the first getInstance call and reused after that; getInstance does no locking.
     */
    static RateUsDialog instance;

    /**
     * Replaced by each showDialog call; the button handlers dismiss whichever dialog was built
     * last.
     */
    private AlertDialog dialog;

    private SharedPreferences prefs;
    /**
     * The Context from init is used for strings, colors and the package name; the Context passed
     * to showDialog is the one used to inflate views and start activities.
     */
    private Context context;
    /**
     * Starts as the Later button and is rewired by the rating handlers to rate or to send
     * feedback.
     */
    private TextView postiveButton;
    private TextView negativeButton;
    private TextView ratingMsgView;

    private RateUsDialog() {
    }

    public static RateUsDialog getInstance() {
        if (instance == null)
            instance = new RateUsDialog();
        return instance;
    }

    /**
     * Turns the positive button into a store link. On click it logs, dismisses the dialog and
     * blocks future prompts, then opens this package's store listing. It falls back to the store
     * web page when no activity handles the market scheme.
     */
    private void showFiveStarsOptions(Context context, int num) {
        postiveButton.setText(this.context.getString(R.string.rate_us));
        postiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackRateUs("Five Stars");
                dialog.dismiss();
                disableShowAgain();
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // These flags open the store as a new, always separate document task and drop it
                // from history once the user leaves it.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    context.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + RateUsDialog.this.context.getPackageName())));
                }
            }
        });
        // The negative button is made visible when a star rating is picked; here it closes the
        // dialog and blocks future prompts.
        this.negativeButton.setVisibility(View.VISIBLE);
        this.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackRateUs("Five Stars Cancel");
                dialog.dismiss();
                disableShowAgain();
            }
        });
        this.ratingMsgView.setText(this.context.getString(R.string.rateus_msg));
        this.postiveButton.setTextColor(this.context.getResources().getColor(R.color.colorPrimary));
    }

    /**
     * For 1 to 4 stars, the positive action opens an email chooser for feedback, and the label
     * records the rating, for example "Not Five Stars Num = 3".
     */
    private void showFeedbackOptions(Context context, int num) {
        this.postiveButton.setText(this.context.getString(R.string.feed_back));
        postiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackRateUs("Not Five Stars Num = " + num);
                RateUsDialog.this.dialog.dismiss();
                disableShowAgain();
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
                        RateUsDialog.this.context.getResources().getString(R.string.email_us_addr), null));
                context.startActivity(Intent.createChooser(emailIntent, RateUsDialog.this.context.getResources().getString(R.string.email_us_title)));
            }
        });
        this.negativeButton.setVisibility(View.VISIBLE);
        this.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackRateUs("Not Five Stars Cancel");
                RateUsDialog.this.dialog.dismiss();
                RateUsDialog.this.disableShowAgain();
            }
        });
        this.ratingMsgView.setText(this.context.getString(R.string.feedback_msg));
        this.postiveButton.setTextColor(this.context.getResources().getColor(R.color.colorPrimary));
    }

    /**
     * With a threshold of 3, the prompt becomes due on the third recorded open.
     */
    private boolean isOpenAppThresholdReached() {
        Log.d("RateUs", "openAppFiveTimes " + this.prefs.getInt("open_app_times", 0));
        return (this.prefs.getInt("open_app_times", 0) >= 3);
    }

    private boolean isBoostOrCleanThresholdReached() {
        Log.d("RateUs", "boostOrCleanFiveTimes" + this.prefs.getInt("boost_or_clean_times", 0));
        return (this.prefs.getInt("boost_or_clean_times", 0) >= 3);
    }

    public void init(Context context) {
        Log.d("RateUs", "init");
        this.context = context;
        this.prefs = context.getSharedPreferences("rate_us", Context.MODE_PRIVATE);
    }

    public void incrementOpenAppTimes() {
        Log.d("RateUs", "addAppOpenTimes");
        int openAppTimes = this.prefs.getInt("open_app_times", 0);
        this.prefs.edit()
                  .putInt("open_app_times", openAppTimes + 1)
                  .apply();
    }

    /**
     * The counters are checked only while not_show_again is false; after a rating action the
     * dialog never opens from here, though showDialog can still be called directly.
     */
    public void showIfNeeded(Context context) {
        if (!this.prefs.getBoolean("not_show_again", false) &&
            (isBoostOrCleanThresholdReached() || isOpenAppThresholdReached())) {
            showDialog(context);
        }
    }

    /**
     * Reads the count and writes it back through apply; each call adds exactly 1.
     */
    public void incrementBoostOrCleanTimes() {
        int boostOrCleanTimes = this.prefs.getInt("boost_or_clean_times", 0);
        this.prefs.edit()
                .putInt("boost_or_clean_times", boostOrCleanTimes + 1)
                .apply();
    }

    public void showDialog(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.rating_dialog, null);
        // A dismissal from any path, including the button handlers and the back key, calls
        // resetCounters, so counting restarts from 0 once the dialog closes.
        this.dialog = new AlertDialog.Builder(context, R.style.RateAlertDialogStyle)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        RateUsDialog.this.resetCounters();
                    }
                }).create();
        // This must come before show, because window features can't be requested once the dialog
        // content is installed.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setView(dialogView);

        this.postiveButton = dialogView.findViewById(R.id.postive_button);
        // Later resets the counters itself, and dismiss resets them again through the listener. It
        // does not set not_show_again, so the prompt can return when a counter reaches 3 again.
        this.postiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsTracker.trackRateUs("Later");
                RateUsDialog.this.resetCounters();
                RateUsDialog.this.dialog.dismiss();
            }
        });
        this.postiveButton.setText(context.getString(R.string.later));
        this.postiveButton.setTextColor(Color.BLACK);
        this.negativeButton = dialogView.findViewById(R.id.negative_button);
        this.ratingMsgView = dialogView.findViewById(R.id.rating_msg);
        this.ratingMsgView.setText(context.getString(R.string.try_to_rate_us_msg));
        CustomRatingBar ratingBar = dialogView.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingChangeListener(new CustomRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(int rating) {
                // Ratings 1 to 4 share the feedback path and 5 takes the store path; any other
                // value leaves the buttons unchanged.
                switch (rating) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        RateUsDialog.this.showFeedbackOptions(context, rating);
                        break;
                    case 5:
                        RateUsDialog.this.showFiveStarsOptions(context, rating);
                }
            }
        });
        AnalyticsTracker.trackRateUs("dialog show");
        this.dialog.show();
    }

    /**
     * Zeroes both counters in two separate edits and leaves the not_show_again flag unchanged.
     */
    public void resetCounters() {
        this.prefs.edit()
                .putInt("boost_or_clean_times", 0)
                .apply();
        this.prefs.edit()
                .putInt("open_app_times", 0).apply();
    }

    /**
     * Once this flag is true, showIfNeeded never shows the dialog again, and no method here sets
     * it back.
     */
    public void disableShowAgain() {
        this.prefs.edit()
                .putBoolean("not_show_again", true)
                .apply();
    }
}
