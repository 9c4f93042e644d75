package com.alnemex.szczecinek.PopUps;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.alnemex.szczecinek.FontsTextViews.RobotoRegularTextView;
import com.alnemex.szczecinek.R;
import com.alnemex.szczecinek.VisitMuseum.VisitMuseum;

/**
 * Show and handle popups
 */
public class RatePopUp {
    /**
     * Page view passed in by the caller; kept here alongside the inflated popup layout.
     */
    private View pageView;
    private View view;
    private View activityView;
    private PopupWindow popupWindow;
    private RatingBar ratingBar;
    private RobotoRegularTextView title;
    private Button closeButton;

    /**
     * Set rate pop up
     *
     * @param context      Active activity
     * @param activityView View used to post showing the popup
     * @param v            Page view
     */
    public RatePopUp(final Activity context, View activityView, View v) {

        pageView = v;

        //Set layout inflater
        LayoutInflater layoutInflater
                = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's layout size is ignored.
        view = layoutInflater.inflate(R.layout.rate_popup_layout, null);

        this.activityView = activityView;

        //set rate bar
        ratingBar = (RatingBar) view.findViewById(R.id.ratingPop);

        title = (RobotoRegularTextView) view.findViewById(R.id.rateTitle);
        title.setText(context.getString(R.string.rate_exhibition));

        closeButton = (Button) view.findViewById(R.id.close_button);

        //Set fonts
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
        // The exitIcon string is drawn with this icon font, so the typeface must be set for it to
        // show as an icon.
        closeButton.setTypeface(typeface);
        closeButton.setText(context.getString(R.string.exitIcon));

        // Constructing a RatePopUp shows it at once; there is no separate show call.
        showPopUpWindow(context);
    }

    //Create pop up window
    private void showPopUpWindow(final Activity context) {

        //Create popup
        popupWindow = new PopupWindow(context);

        int width;
        //Set window size
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        // 40 raw pixels, not dp, are subtracted: a 1080 px wide display gives a 1040 px popup.
        popupWindow.setWidth(width - 40);           //Set size of window (width)
        popupWindow.setOutsideTouchable(true);      //Set possibility of closing popup
        popupWindow.setTouchable(true);
        // Focusable, unlike PopUpWindow, so the popup takes key events and the back key closes it.
        popupWindow.setFocusable(true);

        popupWindow.setContentView(view);           //Set popup content



        //Set rate on rate bar
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Saves on every change, including ones made in code, with a null anchor; the
                // title then switches to the thanks text.
                if (context instanceof VisitMuseum) {
                    ((VisitMuseum) context).saveRate((int) rating, null);
                    title.setText("" + context.getString(R.string.thanksForRate));
                } else {
                    Log.i("error", "error");
                }
            }
        });

        //Set close button on rate pop up
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        //Show popup
        if (!context.isFinishing() && !context.isDestroyed()) {
            // Posted so it runs after the view is attached; showing before the window token exists
            // throws BadTokenException, which is caught below.
            activityView.post(new Runnable() {
                public void run() {
                    try {
                        popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    } catch (WindowManager.BadTokenException e) {
                        Log.i("error", "Unable to add window!");
                    }
                }
            });
        }

    }

    /**
     * Check if rate pop is showing
     *
     * @return True show False no
     */
    public boolean isShown() {
        return popupWindow != null && popupWindow.isShowing();
    }

}
