package com.alnemex.szczecinek.PopUps;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alnemex.szczecinek.HandlersAndHelpers.SocialHandler;
import com.alnemex.szczecinek.R;
import com.alnemex.szczecinek.SettingsDrawer.Settings.Settings;
import com.alnemex.szczecinek.VisitMuseum.VisitMuseum;

/**
 * Show and handle popup windows
 */
public class PopUpWindow {
    /**
     * Message id the handler below treats as "dismiss the popup", sent 8000 ms (8 s) after each
     * show.
     */
    private static final int MSG_DISMISS_TOOLTIP = 100;         //Handler id
    private RatingBar ratingBar;

    private View view;
    private LayoutInflater inflater;
    private View contentView;
    /**
     * One PopupWindow serves both the share and the rate popup, so showing either replaces the
     * other.
     */
    private PopupWindow rateWindow;
    Context context;

    private int rate;

    public PopUpWindow(Context mContext, View mView) {
        this.view = mView;
        this.context = mContext;
        // Created once; each show method reconfigures size, content and touch rules before
        // displaying it.
        rateWindow = new PopupWindow(context);         //Init popup
    }

    //Show share window
    public void showShareWindow(View anchor, int id, String objName) {
        // A showing PopupWindow ignores a new showAtLocation, so the old one is closed first or
        // the new content would not appear.
        if (isTooltipShown())                        //If popup is open
            dismissTooltip();                        //Turn off popup

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);      //Set popup layout
        // Inflated without a parent, so the root's layout size is ignored; width and height come
        // from the setters below.
        contentView = inflater.inflate(R.layout.share_popup_window_layout, null);

        rateWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);                                  //Set height
        rateWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);                                  //Set width

        rateWindow.setOutsideTouchable(true);        //Set close conditions
        rateWindow.setTouchable(true);
        rateWindow.setFocusable(false);

        SocialHandler socialHandler = new SocialHandler(contentView, id, objName, context);
        // A background drawable lets touches outside the popup close it on older Android versions.
        rateWindow.setBackgroundDrawable(new ColorDrawable());                      //Set background
        rateWindow.setContentView(contentView);                                     //Set content

        rateWindow.setOutsideTouchable(true);//Set close conditions
        rateWindow.setTouchable(true);
        rateWindow.setFocusable(false);

        int width;
        int marginBottomDP = 85;    //custom bottom margin
        int leftRightPadding = 10;   //custom left and right padding
        // The context must be a VisitMuseum activity here, otherwise this cast throws
        // ClassCastException.
        Display display = ((VisitMuseum) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;                //width size of display
        // Display width minus pxFromDp(10); if that gives 30 px, a 1080 px wide screen yields a
        // 1050 px popup.
        rateWindow.setWidth(width - (int) Settings.pxFromDp(context, leftRightPadding));
        rateWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) Settings.pxFromDp(context, marginBottomDP));    //Show popup window
        // A dismiss still pending from an earlier popup would close this one early.
        handler.removeMessages(MSG_DISMISS_TOOLTIP);
        handler.sendEmptyMessageDelayed(MSG_DISMISS_TOOLTIP, 8000);
    }

    //Show rate window
    public void showRateWindow(final View anchor, int rating) {
        if (isTooltipShown())       //if popup is open
            dismissTooltip();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        //Set layout of popup
        contentView = inflater.inflate(R.layout.rate_window_layout, null);

        // Kept in a field so the listener can tell whether the integer rating really changed.
        rate = rating;
        //Set rate bar
        ratingBar = (RatingBar) contentView.findViewById(R.id.ratingPop);
        //If user rated
        if (rate > 0) {
            // A rating of 0 or less leaves the bar at its layout default.
            ratingBar.setRating(rate);
        }
        //If action with rate was done
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Compares whole stars only, so moving from 3.0 to 3.5 does not save; fromUser is
                // ignored, so changes made in code also count.
                if (rate != (int) rating) {
                    rate = (int) rating;
                    // Outside VisitMuseum the new rating is only kept in the field, never saved.
                    if (context instanceof VisitMuseum) {
                        ((VisitMuseum) context).saveRate(rate, anchor);           //Save rate
                    }
                }

            }
        });


        rateWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);      //Set height
        rateWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);       //Set width

        rateWindow.setOutsideTouchable(true);   //Set close conditions
        rateWindow.setTouchable(true);
        rateWindow.setFocusable(false);

        rateWindow.setBackgroundDrawable(new ColorDrawable());      //Set background
        rateWindow.setContentView(contentView);                     //Set content

        // Both values are dp and are converted to pixels for the offsets below.
        int marginBottom = 85;    //custom bottom margin
        int marginRight = 10;   //custom right margin

        //Show pop up
        rateWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.RIGHT, (int) Settings.pxFromDp(context, marginRight), (int) Settings.pxFromDp(context, marginBottom));
        // A dismiss still pending from an earlier popup would close this one early.
        handler.removeMessages(MSG_DISMISS_TOOLTIP);
        handler.sendEmptyMessageDelayed(MSG_DISMISS_TOOLTIP, 8000);
    }


    //Handler dismissing the popup after a delay
    Handler handler = new Handler() {

        // Created without a Looper argument, so it runs on the thread that builds this object,
        // which must have a Looper.
        @Override
        public void handleMessage(Message msg) {
            // Only the dismiss message is handled; any other what value is ignored.
            switch (msg.what) {
                case MSG_DISMISS_TOOLTIP:
                    //If tooltip is open
                    if (rateWindow != null && rateWindow.isShowing())
                        rateWindow.dismiss();
                    break;
            }
        }
    };

    //If tips are shown
    public boolean isTooltipShown() {
        return (rateWindow != null && rateWindow.isShowing());
    }

    //Dismiss tooltip
    public void dismissTooltip() {
        if (rateWindow != null && rateWindow.isShowing())
            rateWindow.dismiss();
    }

    //Set rate headline
    public void setHeadLine() {
        // Uses the most recently inflated layout: before any show contentView is null, and after
        // showShareWindow it is the share layout.
        TextView h = (TextView) contentView.findViewById(R.id.rateHeadline);            //Set headline
        h.setText(context.getString(R.string.thanksForRate));
    }
}
