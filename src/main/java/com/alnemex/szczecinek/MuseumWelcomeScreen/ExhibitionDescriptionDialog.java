/*
 * Fills one reusable Dialog with the details of a single exhibition. It shows the description as
 * HTML with newlines turned into line breaks, the name, a permanent or temporary label, the
 * average and user ratings, and a logo. The logo is the bitmap passed in when there is one.
 * Otherwise Glide loads it from the exhibition's image URL, which gets size query parameters, and
 * the result is fit-centered and given rounded corners. The constructor prepares the window once,
 * and each showDialog call sets the content view again, so it always fills fresh views before
 * showing.
 */
package com.alnemex.szczecinek.MuseumWelcomeScreen;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.alnemex.szczecinek.Database.Model.Exhibition;
import com.alnemex.szczecinek.FontsTextViews.RobotoRegularTextView;
import com.alnemex.szczecinek.HandlersAndHelpers.PreferenceHelper;
import com.alnemex.szczecinek.R;
import com.alnemex.szczecinek.TransformationAndAnimation.RoundedCornersTransformation;

public class ExhibitionDescriptionDialog {
    /**
     * Set on each showDialog call; the image URL may be rewritten on this same object.
     */
    private Exhibition exhibition;
    private Activity activity;
    /**
     * Created once per instance and reused by every showDialog call.
     */
    private Dialog dialog;

    public ExhibitionDescriptionDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        // The no-title feature has to be requested before setContentView adds the content, and
        // only once, so it is done here and not on every showDialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Each call inflates exhibition_info_dialog again with setContentView, so nothing from a
     * previously shown exhibition stays in the views. A null description leaves the text view as
     * the layout defines it.
     */
    public void showDialog(Exhibition exhibition, Bitmap exhibitionLogo) {
        this.exhibition = exhibition;

        dialog.setCancelable(true);
        dialog.setContentView(R.layout.exhibition_info_dialog);
        TextView text = (RobotoRegularTextView) dialog.findViewById(R.id.exhibitionInfoTextView);
        if (exhibition.getDescription() != null) {
            // From API 24 the flag-taking fromHtml overload is used; FROM_HTML_MODE_LEGACY gives
            // the same result as the one-argument form used below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                text.setText(Html.fromHtml(exhibition.getDescription().replaceAll("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
            } else {
                text.setText(Html.fromHtml(exhibition.getDescription().replaceAll("\n", "<br>")));
            }
        }
        ImageButton dialogButton = (ImageButton) dialog.findViewById(R.id.closeDialog);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        final ImageView exhibitionImage = (ImageView) dialog.findViewById(R.id.exhibitionLogo);
        // Without a ready bitmap, the image is loaded asynchronously and the progress indicator
        // stays up until the load succeeds or fails.
        if (exhibitionLogo == null) {
            if (exhibition.getImage() != null) {
                // Any URL whose text already contains "width" is left as is. Because setImage
                // changes the shared Exhibition, a second showDialog with the same object does not
                // append the parameters twice. For example, if PreferenceHelper returns 1080 and
                // 1920, the URL gains width=540&height=640.
                if (!exhibition.getImage().contains("width")) {
                    exhibition.setImage(Uri.parse(exhibition.getImage()).buildUpon()
                            .appendQueryParameter("width", String.valueOf(PreferenceHelper.getScreenWidth(activity) / 2))
                            .appendQueryParameter("height", String.valueOf(PreferenceHelper.getScreenHeight(activity) / 3))
                            .build().toString());
                }
            }
            // The Glide 3 bitmap request applies FitCenter first and then the corner
            // transformation. On failure, the error drawable is handed to onLoadFailed.
            Glide.with(activity)
                    .load(exhibition.getImage())
                    .asBitmap()
                    .transform(new FitCenter(activity), new RoundedCornersTransformation(activity, 5, 2))
                    .error(R.drawable.no_image_box)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            // On failure the dialog shows the no_image_box resource decoded as a
                            // bitmap and hides the progress indicator, so the spinner never stays
                            // up.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap exhibitionLogo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.no_image_box);
                                    exhibitionImage.setImageBitmap(exhibitionLogo);
                                    dialog.findViewById(R.id.progressImage).setVisibility(View.GONE);
                                }
                            });
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    exhibitionImage.setImageBitmap(resource);
                                    dialog.findViewById(R.id.progressImage).setVisibility(View.GONE);
                                }
                            });
                        }
                    });
        } else {
            exhibitionImage.setImageBitmap(exhibitionLogo);
        }
        // Made visible in both branches, whether the bitmap was passed in or is being loaded.
        exhibitionImage.setVisibility(View.VISIBLE);

        RobotoRegularTextView exhibitionName = (RobotoRegularTextView) dialog.findViewById(R.id.exhibitionName);
        exhibitionName.setText(exhibition.getName());
        RobotoRegularTextView exhibitionType = (RobotoRegularTextView) dialog.findViewById(R.id.exhibitionType);
        // A type of "1" or a null type reads as permanent; any other value reads as temporary.
        if (exhibition.getType() != null) {
            if (exhibition.getType().equals("1")) {
                exhibitionType.setText(activity.getString(R.string.Permanent_exhibition));
            } else {
                exhibitionType.setText(activity.getString(R.string.temporary_exhibition));
            }
        } else {
            exhibitionType.setText(activity.getString(R.string.Permanent_exhibition));
        }

        RobotoRegularTextView averageGrade = (RobotoRegularTextView) dialog.findViewById(R.id.averageGradeValue);
        averageGrade.setText(exhibition.getGlobal_rating());
        RobotoRegularTextView userGrade = (RobotoRegularTextView) dialog.findViewById(R.id.userGradeValue);
        // Joining with an empty string hands setText text. For a numeric rating, this keeps the
        // value from being taken as a string resource id.
        userGrade.setText(exhibition.getUser_rating() + "");

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The window's current attributes are copied first, so only the fields set below change
        // and the rest keep the dialog's defaults.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.horizontalMargin = 10.0f;
        lp.verticalMargin = 10.0f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * False before the first showDialog and after the close button or a cancel dismisses the
     * dialog.
     */
    public boolean isShow() {
        return this.dialog.isShowing();
    }
}
