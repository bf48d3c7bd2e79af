/*
 * Holds the views of a medium native-ad card, all looked up once by id when the holder is built so
 * binding code can fill them without searching again. These are a com.facebook.ads MediaView for
 * the cover, an icon, title and detail texts, a call-to-action button and a container for the
 * ad-choices control.
 */
package fast.junk.cleaner.cards.holders;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;

import fast.junk.cleaner.R;

public class NativeAdHolder extends RecyclerView.ViewHolder {
    public final MediaView coverMedia;
    public final ImageView icon;
    public final TextView title;
    public final TextView detail;
    public final AppCompatButton actionButton;
    public final RelativeLayout adChoiceContainer;

    public NativeAdHolder(View itemView) {
        super(itemView);

        coverMedia = itemView.findViewById(R.id.cover);
        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.title);
        detail = itemView.findViewById(R.id.detail);
        actionButton = itemView.findViewById(R.id.action_btn);
        adChoiceContainer = itemView.findViewById(R.id.ad_choice_container);
    }
}
