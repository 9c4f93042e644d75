/*
 * Shows one exhibition's name, type, ratings, HTML description and logo, and opens VisitMuseum for
 * it when the sightsee button is pressed. onCreate first reads the exhibition, language and id
 * from the launching intent, then looks for a stored row matching that id and language, which
 * replaces the parcelled copy when found. The chosen exhibition then fills the views bound by
 * ButterKnife; the logo comes from its bitmap or is loaded through Glide. The database helper is
 * acquired lazily in getHelper and released in onDestroy.
 */
package com.alnemex.szczecinek.VisitMuseum;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.alnemex.szczecinek.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.szczecinek.Database.Model.Exhibition;
import com.alnemex.szczecinek.FontsTextViews.RobotoRegularTextView;
import com.alnemex.szczecinek.HandlersAndHelpers.PreferenceHelper;
import com.alnemex.szczecinek.R;
import com.alnemex.szczecinek.TransformationAndAnimation.RoundedCornersTransformation;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.Locale;

public class ExhibitionInfoActivity extends AppCompatActivity {


    @BindView(R.id.exhibitionName)
    RobotoRegularTextView exhibitionName;
    @BindView(R.id.exhibitionType)
    RobotoRegularTextView exhibitionType;
    @BindView(R.id.averageGradeValue)
    RobotoRegularTextView averageGrade;
    @BindView(R.id.userGradeValue)
    RobotoRegularTextView userGrade;
    @BindView(R.id.exhibitionInfoTextView)
    TextView exhibitionInfo;
    @BindView(R.id.sightseeButton)
    Button sightseeButton;
    @BindView(R.id.exhibitionLogo)
    ImageView exhibitionImage;
    /**
     * The exhibition on screen: the parcelled one from the intent, replaced in
     * getOfflineExhibition by the stored row when one matches exhibitionID and lang.
     */
    Exhibition exhibition;
    int artID;

    /**
     * Null until getHelper first runs; onDestroy releases it at most once and resets it to null.
     */
    private ORMDatabaseHelper databaseHelper;
    /**
     * Source id used for the database lookup: the parcel's source_id, then the "exhibitionID"
     * extra if present, or the saved "eID" after a restore.
     */
    int exhibitionID;
    /**
     * Language tag matched against the "language" column; from the "lang" extra, else built from
     * the default locale.
     */
    String lang;
    boolean userLangChoose;

    @OnClick(R.id.sightseeButton)
    public void goToExhibitionButton() {
        Intent i = new Intent(this, VisitMuseum.class);
        // The exhibition is parcelled under "e", the same key getExhibition reads.
        i.putExtra("e", exhibition);
        startActivityForResult(i, 1);
        // Finishing here takes this screen off the back stack, so leaving VisitMuseum does not
        // come back to it.
        finish();
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibition_info);

        ButterKnife.bind(this);

        getSupportActionBar().hide();
        // Each setRequestedOrientation call replaces the previous request, so the NOSENSOR request
        // made next is the one left in effect.
        setPortraitOrientation();
        setAutoOrientationEnabled(false);


        if (savedInstanceState != null) {
            // The intent's exhibition is read again, then the saved id picks the stored row.
            getExhibition();
            exhibitionID = savedInstanceState.getInt("eID");
            getOfflineExhibition();
        } else {

            // Order matters: getExhibition fills exhibitionID and lang from the intent.
            // getOfflineExhibition then uses both to load the stored row, which replaces the
            // parcelled exhibition when there is one.
            getExhibition();
            getOfflineExhibition();
        }
        // With no description the info text view keeps its layout text.
        if (exhibition.getDescription() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Html.fromHtml treats raw newlines as whitespace, so each one becomes a br tag to
                // keep the line breaks; the flagged overload is only available from Android N.
                exhibitionInfo.setText(Html.fromHtml((exhibition.getDescription().replaceAll("\n", "<br>")),Html.FROM_HTML_MODE_LEGACY));

            } else {
                exhibitionInfo.setText(Html.fromHtml((exhibition.getDescription().replaceAll("\n", "<br>"))));


            }

        }
        // A bitmap carried by the exhibition is shown directly; otherwise the image URL is loaded.
        if (exhibition.getBitmapLogo() == null) {

            if (exhibition.getImage() != null) {
                // Size parameters are added only when the URL lacks "width" anywhere; on a
                // 1080x1920 screen this appends width=540 and height=640.
                if (!exhibition.getImage().contains("width")) {
                    exhibition.setImage(Uri.parse(exhibition.getImage()).buildUpon()
                            .appendQueryParameter("width", String.valueOf(PreferenceHelper.getScreenWidth(this) / 2))
                            .appendQueryParameter("height", String.valueOf(PreferenceHelper.getScreenHeight(this) / 3))
                            .build().toString());
                }
            }
            // On failure Glide first applies the no_image_box error drawable, and onLoadFailed
            // then also sets the decoded no_image_box bitmap; both callbacks hide the progress
            // indicator.
            Glide.with(this)
                    .load(exhibition.getImage())
                    .asBitmap()
                    .transform(new FitCenter(this), new RoundedCornersTransformation(this, 5, 2))
                    .error(R.drawable.no_image_box)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(Exception ex, Drawable placeholder) {


                            super.onLoadFailed(ex, placeholder);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Bitmap myLogo = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_box);
                                    exhibitionImage.setImageBitmap(myLogo);
                                    findViewById(R.id.progressImage).setVisibility(View.GONE);

                                }
                            });

                        }

                        @Override
                        public void onResourceReady(final Bitmap resource, GlideAnimation glideAnimation) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    exhibitionImage.setImageBitmap(resource);
                                    findViewById(R.id.progressImage).setVisibility(View.GONE);


                                }
                            });



                    }
                    });
        } else {
            exhibitionImage.setImageBitmap(exhibition.getBitmapLogo());

        }
        exhibitionImage.setVisibility(View.VISIBLE);


        exhibitionName.setText(exhibition.getName());

        // Only the string "1" means permanent; any other value gives temporary, and a missing type
        // counts as permanent.
        if (exhibition.getType() != null) {
            if (exhibition.getType().equals("1")) {
                exhibitionType.setText(getString(R.string.Permanent_exhibition));
            } else {
                exhibitionType.setText(getString(R.string.temporary_exhibition));
            }
        } else {
            exhibitionType.setText(getString(R.string.Permanent_exhibition));
        }


        averageGrade.setText(exhibition.getGlobal_rating());
        // Appending "" makes a String of the rating, whatever its type, so setText receives text.
        userGrade.setText(exhibition.getUser_rating() + "");

    }


    public void getExhibition() {
        Intent i = this.getIntent();
        // The null check keeps an exhibition already read; a second call only refreshes artID,
        // lang and exhibitionID.
        if (exhibition == null && i.hasExtra("e")) {

            exhibition = i.getParcelableExtra("e");
            exhibitionID = exhibition.getSource_id();
            userLangChoose = i.getBooleanExtra("userLangChoose", false);

        }
        artID = i.getIntExtra("artID", -1);
        // Removing the extra means a later read of the same intent gets the default -1.
        i.removeExtra("artID");


        if (i.hasExtra("lang")) {
            lang = i.getStringExtra("lang");
        }

        // An explicit "exhibitionID" extra overrides the parcel's source_id.
        if (i.hasExtra("exhibitionID")) {
            exhibitionID = i.getIntExtra("exhibitionID", -1);

        }
    }

    public void getOfflineExhibition() {

        // With the default locale set to Polish in Poland, this builds "pl-PL".
        if (lang == null) {
            lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        }
        try {
            // queryForFirst gives null when no row matches both source_id and language; the
            // exhibition already held is then kept.
            Exhibition stored = getHelper().getExhibitionDAO().queryBuilder().where().eq("source_id", exhibitionID).and().eq("language", lang).queryForFirst();
            if (stored != null) {
                exhibition = stored;
            }
        } catch (SQLException e) {

        }


    }

    /**
     * OpenHelperManager keeps its own count of helper acquisitions, so this acquires once per
     * activity, matching the single release in onDestroy.
     */
    public ORMDatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, ORMDatabaseHelper.class);

        }
        return databaseHelper;
    }



    public void setAutoOrientationEnabled(boolean Enabled){
        if(Enabled) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }
    public void setPortraitOrientation(){
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


    }
    public void setLandscapeOrientation(){
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    }




    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The id is restored in onCreate, where it replaces the one read from the intent before
        // the database lookup.
        outState.putInt("eID", exhibitionID);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The release happens only when a helper was acquired, keeping acquisitions and releases
        // paired.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }

        super.onDestroy();
    }
}
