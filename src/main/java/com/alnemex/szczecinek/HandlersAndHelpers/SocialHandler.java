/*
 * Wires a share row: the constructor finds seven image buttons in the given view and attaches a
 * touch listener to each. All listeners share one link built from the numeric id and the
 * URL-encoded object name. On a press, the Facebook, Twitter, Google+ and VK buttons open a share
 * screen for that link, while mail, Instagram and Pinterest only show the available_soon message.
 * Each button is tinted with onButtonPress on a press and turned transparent on any other touch
 * event. The four sharing buttons also create a click log, which is handed to the host screen when
 * it is a MuseumWelcomeScreen or VisitMuseum.
 */
package com.alnemex.szczecinek.HandlersAndHelpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.plus.PlusShare;
import com.alnemex.szczecinek.Logs.AppLog;
import com.alnemex.szczecinek.Logs.LogHelper;
import com.alnemex.szczecinek.MuseumWelcomeScreen.MuseumWelcomeScreen;
import com.alnemex.szczecinek.R;
import com.alnemex.szczecinek.VisitMuseum.VisitMuseum;

import java.util.List;

public class SocialHandler {

    /**
     * Kept as fields so each anonymous listener can reach its own button to change its background.
     */
    private ImageButton fbButton;
    private ImageButton gPlusButton;
    private ImageButton twitterButton;
    private ImageButton mailButton;
    private ImageButton instaButton;
    private ImageButton vkButton;
    private ImageButton pinterestButton;
    /**
     * Used to start activities, resolve colours and show toasts, and checked by type to decide
     * where logs go.
     */
    private Context context;


    /**
     * contentView must contain all seven icon ids, because each findViewById result is used
     * without a null check. The id goes into both the share link and every click log.
     */
    public SocialHandler(View contentView, final int id, String objName, final Context context) {
        this.context = context;
        // objName is encoded once here, so "Old Town" becomes "Old%20Town" in the query.
        final String sharerUrl = "http://beta.artshare.example/share/" + id + "?obj=" + Uri.encode(objName);
        fbButton = (ImageButton) contentView.findViewById(R.id.facebookIcons);
        fbButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // Only the Facebook button logs inside this branch, so it records just the press.
                // Twitter, Google+ and VK create their log before the action check, so they log on
                // every touch event they receive.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    final AppLog log = LogHelper.createButtonClickLog(context, "shareByFacebookRequest", id, "shareByFacebookButtonClicked");
                    // A context of any other type drops the log.
                    if(context instanceof MuseumWelcomeScreen){
                        ((MuseumWelcomeScreen) context).addLog(log);
                    }else if(context instanceof VisitMuseum){
                        ((VisitMuseum) context).addLog(log);
                    }
                    fbButton.setBackgroundColor(ContextCompat.getColor(context,R.color.onButtonPress));
                    // The whole share link is encoded again as a query value, so its "?" becomes
                    // "%3F" and the earlier "%20" becomes "%2520".
                    String facebookUrl = "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(sharerUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                    context.startActivity(intent);

                } else {
                    fbButton.setBackgroundColor(ContextCompat.getColor(context,android.R.color.transparent));
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs. Later events of the gesture that arrive here take the else branch
                // and clear the tint.
                return false;
            }
        });
        twitterButton = (ImageButton) contentView.findViewById(R.id.twitterIcon);
        twitterButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                final AppLog log = LogHelper.createButtonClickLog(context, "shareByTwitterButtonRequest", id, "shareByTwitterButtonClicked");
                if(context instanceof MuseumWelcomeScreen){
                    ((MuseumWelcomeScreen) context).addLog(log);
                }else if(context instanceof VisitMuseum){
                    ((VisitMuseum) context).addLog(log);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    twitterButton.setBackgroundColor(ContextCompat.getColor(context,R.color.onButtonPress));


                    Intent tweetIntent = new Intent(android.content.Intent.ACTION_SEND);
                    // Lists the activities that handle a bare ACTION_SEND intent, which has no
                    // type set yet.
                    List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(tweetIntent, 0);
                    // Each entry either points the current intent at the Twitter post activity
                    // with the link as text, or replaces it with a browser intent for the web
                    // tweet page. The final intent therefore depends on the order of the entries,
                    // and an empty list leaves the bare send intent.
                    for (ResolveInfo ri : resInfo) {
                        if (ri.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                            tweetIntent.setClassName("com.twitter.android", "com.twitter.android.PostActivity");
                            tweetIntent.setType("text/*");
                            tweetIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharerUrl);
                        }else{
                            String twitterUrl = "https://twitter.com/intent/tweet?text=" + Uri.encode(sharerUrl);
                            Uri uri = Uri.parse(twitterUrl);
                            tweetIntent= new Intent(Intent.ACTION_VIEW, uri);
                        }
                    }
                    // If nothing on the device can handle the chosen intent, such as the bare send
                    // intent left by an empty list, the code falls back to the web tweet page in a
                    // browser.
                    if(tweetIntent.resolveActivity(context.getPackageManager()) ==null){
                        String twitterUrl = "https://twitter.com/intent/tweet?text=" + Uri.encode(sharerUrl);
                        Uri uri = Uri.parse(twitterUrl);
                        tweetIntent= new Intent(Intent.ACTION_VIEW, uri);

                    }
                    context.startActivity(tweetIntent);


                } else {
                    twitterButton.setBackgroundColor(
                            ContextCompat.getColor(context,android.R.color.transparent)
                    );
                }
                return false;
            }
        });
        gPlusButton = (ImageButton) contentView.findViewById(R.id.googlePlusIcon);
        gPlusButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // As with Twitter and VK, the log is built and handed over before the action
                // check, so one tap that delivers both down and up events logs more than once.
                final AppLog log = LogHelper.createButtonClickLog(context, "shareByGooglePlusButtonRequest", id, "shareByGooglePlusButtonClicked");
                if(context instanceof MuseumWelcomeScreen){
                    ((MuseumWelcomeScreen) context).addLog(log);
                }else if(context instanceof VisitMuseum){
                    ((VisitMuseum) context).addLog(log);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    gPlusButton.setBackgroundColor(
                            ContextCompat.getColor(context,R.color.onButtonPress)
                    );
                    // The Google+ library builds the share intent with the link as its content URL
                    // and a plain text type.
                    Intent shareIntent =  new PlusShare.Builder(context)
                            .setType("text/plain")
                            .setContentUrl(Uri.parse(sharerUrl))
                            .getIntent();
                    context.startActivity(shareIntent);

                } else {
                    gPlusButton.setBackgroundColor(
                            ContextCompat.getColor(context,android.R.color.transparent)
                    );
                }
                return false;
            }
        });
        mailButton = (ImageButton) contentView.findViewById(R.id.mailIcon);
        mailButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mailButton.setBackgroundColor(
                            ContextCompat.getColor(context,R.color.onButtonPress)

                    );
                    // Mail has no sharing action: a press only shows the available_soon string,
                    // and no log is recorded.
                    Toast.makeText(context, R.string.available_soon, Toast.LENGTH_SHORT).show();
                } else {
                    mailButton.setBackgroundColor(
                            ContextCompat.getColor(context,android.R.color.transparent)
                    );
                }
                return false;
            }
        });

        // The Instagram and Pinterest buttons below behave the same way as mail.
        instaButton = (ImageButton) contentView.findViewById(R.id.instagramIcon);
        instaButton.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    instaButton.setBackgroundColor(ContextCompat.getColor(context,R.color.onButtonPress));
                    Toast.makeText(context, R.string.available_soon, Toast.LENGTH_SHORT).show();
                } else {
                    instaButton.setBackgroundColor(ContextCompat.getColor(context,android.R.color.transparent));
                }
                return false;
            }
        });

        pinterestButton = (ImageButton) contentView.findViewById(R.id.pinterestIcon);
        pinterestButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pinterestButton.setBackgroundColor(ContextCompat.getColor(context,R.color.onButtonPress));
                    Toast.makeText(context, R.string.available_soon, Toast.LENGTH_SHORT).show();
                } else {
                    pinterestButton.setBackgroundColor(ContextCompat.getColor(context,android.R.color.transparent));
                }
                return false;
            }
        });

        vkButton = (ImageButton) contentView.findViewById(R.id.vkIcon);
        vkButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                final AppLog log = LogHelper.createButtonClickLog(context, "shareByVkontakteRequest", id, "shareByVkontakteButtonClicked");
                if(context instanceof MuseumWelcomeScreen){
                    ((MuseumWelcomeScreen) context).addLog(log);
                }else if(context instanceof VisitMuseum){
                    ((VisitMuseum) context).addLog(log);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    vkButton.setBackgroundColor(ContextCompat.getColor(context,R.color.onButtonPress));
                    // Uses the same resolution scheme as the Twitter button, with the VK package
                    // prefix and the VK web share page as the browser fallback.
                    Intent tweetIntent = new Intent(android.content.Intent.ACTION_SEND);
                    List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(tweetIntent, 0);
                    for (ResolveInfo ri : resInfo) {
                        if (ri.activityInfo.packageName.toLowerCase().startsWith("com.vkontakte")) {
                            tweetIntent.setClassName("com.vkontakte.android", "com.vkontakte.android.PostActivity");
                            tweetIntent.setType("text/*");
                            tweetIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharerUrl);
                        }else{
                            String vkUrl = "http://vk.com/share.php?url=" + Uri.encode(sharerUrl);
                            Uri uri = Uri.parse(vkUrl);
                            tweetIntent= new Intent(Intent.ACTION_VIEW, uri);

                        }
                    }
                    // If no handler is found for the chosen intent, the VK web share page opens in
                    // a browser instead.
                    if(tweetIntent.resolveActivity(context.getPackageManager()) ==null){
                        String vkUrl = "http://vk.com/share.php?url=" + Uri.encode(sharerUrl);
                        Uri uri = Uri.parse(vkUrl);
                        tweetIntent= new Intent(Intent.ACTION_VIEW, uri);
                    }
                    context.startActivity(tweetIntent);
                } else {
                    vkButton.setBackgroundColor(ContextCompat.getColor(context,android.R.color.transparent));
                }
                return false;
            }
        });

    }

}
