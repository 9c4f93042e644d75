/*
 * Provides a settings screen with a language picker and a headset-required toggle, both stored
 * through PreferenceHelper, and logs visits and toggle clicks. Picking a language changes the
 * locale through LocaleHelper and starts a refresh of the cached museum for the new language tag.
 * It then restarts this activity so the strings reload. The refresh reads the cached museum, sends
 * its last_call to the API and, on a response, replaces the museum's phones and upserts its
 * exhibitions and the museum itself. Logs gather in logList through addLog and are sent on every
 * onPause, after the latest resume log gets its visible duration.
 */
package com.alnemex.szczecinek.SettingsDrawer.Settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.alnemex.szczecinek.ApiHandlers.ApiHelper;
import com.alnemex.szczecinek.Database.ApiEnvelopes.MuseumApiEnvelope;
import com.alnemex.szczecinek.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.szczecinek.Database.Model.Exhibition;
import com.alnemex.szczecinek.Database.Model.Museum;
import com.alnemex.szczecinek.Database.Model.Phones;
import com.alnemex.szczecinek.HandlersAndHelpers.PreferenceHelper;
import com.alnemex.szczecinek.HandlersAndHelpers.TopButtonToolbarHandler;
import com.alnemex.szczecinek.Logs.ApiLogEnvelope;
import com.alnemex.szczecinek.Logs.AppLog;
import com.alnemex.szczecinek.Logs.LogHelper;
import com.alnemex.szczecinek.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Locale;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Settings extends AppCompatActivity {
    /**
     * Source id used for the cached-museum query and for the API request.
     */
    static final int SZCZECINEK_ID = 652;

    TextView general;
    TextView language;
    TextView languageSub;
    TextView pushNotification;
    TextView pushNotificationSubItem;
    TextView headset;
    TextView headsetSub;
    CheckBox pushNotificationCheckBox;
    CheckBox headsetCheckBox;
    /**
     * Timestamp of the latest resume log; onPause matches logs against it.
     */
    long objectTimestamp;
    ApiLogEnvelope logList;
    private ORMDatabaseHelper databaseHelper;
    /**
     * Museum read from the cache or taken from the latest response, written by loadMuseumFromApi
     * and its callback.
     */
    Museum museum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();
        logList = new ApiLogEnvelope();
        setContentView(R.layout.settings_activity_layout);
        // onCreate already runs on the UI thread, so this Runnable executes immediately after
        // setContentView, when all views exist.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new TopButtonToolbarHandler(Settings.this,
                        Settings.this.getWindow().getDecorView().getRootView(), LogHelper.NO_SOURCE_ID);

                // The three arrays are read by the same index: countriesList holds the labels
                // shown, and langValues[i] with countryStateValues[i] form the matching
                // language-country tag, so all three must have equal length and order.
                final String[] countriesList = getResources().getStringArray(R.array.language_list);
                final String[] langValues = getResources().getStringArray(R.array.languagesValues);
                final String[] countryStateValues = getResources().getStringArray(R.array.countryLanguagesValues);

                general = (TextView) findViewById(R.id.GeneralID);
                general.setText(getString(R.string.settingHeadLine));

                language = (TextView) findViewById(R.id.chooseLanguage);
                language.setText(getString(R.string.pref_change_language_title));

                languageSub = (TextView) findViewById(R.id.chooseLanguageSub);
                languageSub.setText(getString(R.string.pref_change_language));

                findViewById(R.id.chooseLanguageItem).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
                        builder.setTitle(getString(R.string.pref_change_language));

                        // Preselects the entry whose tag equals the current locale; "pl-PL"
                        // matches index i when langValues[i] is "pl" and countryStateValues[i] is
                        // "PL", and with no match the first entry stays selected.
                        String currentLang = Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry();
                        int position = 0;
                        for (int i = 0; i < langValues.length; i++){
                            if (currentLang.equals(langValues[i] +"-"+ countryStateValues[i])) {
                                position = i;
                                break;
                            }
                        }
                        builder.setSingleChoiceItems(countriesList, position, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The saved value is an index into these arrays, so reordering
                                // them changes what a stored position means.
                                PreferenceHelper.saveInt(Settings.this,"LANGUAGE_LIST_POSITION",which);

                                LocaleHelper.setLocale(Settings.this, langValues[which], countryStateValues[which]);
                                dialog.dismiss();
                                // The tag on the next line is read from Locale.getDefault() after
                                // LocaleHelper runs, so the refresh uses whatever default locale
                                // LocaleHelper left in place.
                                LocaleHelper.updateResources(Settings.this, LocaleHelper.getLanguage(Settings.this),LocaleHelper.getCountryCodeData(Settings.this));
                                final String lang = Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry();
                                // Starts the cache refresh for the new tag before the restart; its
                                // callback writes only to the database, and shows a toast on
                                // failure.
                                loadMuseumFromApi(lang);
                                Intent intent = new Intent(Settings.this, Settings.class);
                                // With CLEAR_TOP and the default launch mode, the running Settings
                                // instance is finished and a new one created, so every string is
                                // inflated again in the new language.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });

                        builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();

                    }
                });

                headset = (TextView) findViewById(R.id.headsetRequired);
                headset.setText(getString(R.string.pref_key_headset_required));

                headsetSub = (TextView) findViewById(R.id.headsetRequiredSub);
                headsetSub.setText(getString(R.string.pref_key_headset_required_sub_item));

                headsetCheckBox = (CheckBox) findViewById(R.id.headsetRequiredCheckBox);
                // The checkbox starts from the stored HEADSET_REQUIRED value.
                headsetCheckBox.setChecked(PreferenceHelper.getBooleanPreferences(Settings.this,"HEADSET_REQUIRED"));

                findViewById(R.id.headsetRequiredItem).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A click anywhere on the row toggles from the checkbox's current state,
                        // logs which direction was taken and saves the new value; the log goes out
                        // with the next onPause.
                        if (headsetCheckBox.isChecked()) {
                            addLog(LogHelper.createButtonClickLog(Settings.this, "headsetRequiredDisable", LogHelper.NO_SOURCE_ID, "headsetRequiredCheckboxUnCheck"));
                            headsetCheckBox.setChecked(false);
                            PreferenceHelper.saveBoolean(Settings.this,"HEADSET_REQUIRED",false);
                        } else {
                            addLog(LogHelper.createButtonClickLog(Settings.this, "headsetRequiredEnable", LogHelper.NO_SOURCE_ID, "headsetRequiredCheckboxCheck"));
                            headsetCheckBox.setChecked(true);
                            PreferenceHelper.saveBoolean(Settings.this,"HEADSET_REQUIRED",true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Lazily obtains the ORMLite helper; that one acquisition is released in onDestroy.
     */
    public ORMDatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(Settings.this, ORMDatabaseHelper.class);
        }

        return databaseHelper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            // Cleared after release, so the helper is released at most once per acquisition.
            databaseHelper = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume appends a log and records its timestamp for the duration computed in
        // onPause.
        AppLog log = LogHelper.createOnResumeLog(Settings.this, LogHelper.NO_SOURCE_ID, "settingsScreen");
        objectTimestamp = log.getTimestamp();
        this.addLog(log);
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (AppLog l : logList.getData()){
            // Each log whose timestamp equals the latest resume time gets the seconds since then,
            // for example 2000 at resume and 2030 at pause gives 30; click logs created in that
            // same second also match.
            if (objectTimestamp == l.getTimestamp()){
                l.setTimeSinceLastAction(System.currentTimeMillis()/1000L - objectTimestamp);
            }
        }
        // The whole accumulated logList is sent, including any headset click logs.
        LogHelper.sendLog(Settings.this,logList);
    }

    /**
     * Converts dp to pixels by multiplying by screen density; for example, 16 dp at density 2.0
     * gives 32 px.
     */
    public static float pxFromDp(final Context context, final float dp){
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Appends to the envelope that onPause sends.
     */
    public void addLog(AppLog log){
        logList.addToData(log);
    }

    /**
     * Reads the cached museum for the given tag and sends its last_call, or "0" when nothing is
     * cached, together with the source id and tag; the response refreshes only the database and
     * updates no view.
     */
    private void loadMuseumFromApi(final String language){
        try {
            final Dao<Museum, Integer> museumDAO = getHelper().getMuseumDAO();
            final Dao<Exhibition, Integer> exhibitionDAO = getHelper().getExhibitionDAO();
            final Dao<Phones, Integer> phonesDAO = getHelper().getPhonesDAO();
            String lastCall = "0";
            // queryForFirst returns null when no row matches, so lastCall stays "0".
            museum = museumDAO.queryBuilder().where().eq("source_id",SZCZECINEK_ID).and().eq("language",language).queryForFirst();
            if (museum != null){
                lastCall = museum.getLast_call();
            }
            Callback<MuseumApiEnvelope> callbackMuseum = new Callback<MuseumApiEnvelope>() {
                @Override
                public void onResponse(Call<MuseumApiEnvelope> call, Response<MuseumApiEnvelope> response) {
                    // A null body or an empty data list leaves the database unchanged.
                    if (response.body() != null) {
                        final MuseumApiEnvelope museumEnvelope = response.body();
                        if (museumEnvelope.getData() != null && !museumEnvelope.getData().isEmpty()){
                            museum = museumEnvelope.getData().get(0);
                            if (museum.getLogo() != null){
                                // The logo URL gets the full screen size as width and height
                                // parameters, for example width=1080 and height=1920.
                                museum.setLogo(Uri.parse(museum.getLogo()).buildUpon().appendQueryParameter("width",String.valueOf(PreferenceHelper.getScreenWidth(Settings.this))).appendQueryParameter("height",String.valueOf(PreferenceHelper.getScreenHeight(Settings.this))).build().toString());
                            }
                            // Old phones for this museum are deleted first, so the table mirrors
                            // the response.
                            erasePhone(museum.getSource_id());
                            for (Phones p : museum.getPhones()) {
                                try {
                                    // A failing row is printed and skipped, and the loop
                                    // continues.
                                    phonesDAO.createOrUpdate(p);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (museum.getExhibitions() != null && museum.getExhibitions().size() != 0){
                                for (Exhibition e :museum.getExhibitions()){
                                    if (e.getImage() != null) {
                                        // Exhibition images ask for half the width and a third of
                                        // the height, so 1080x1920 gives 540x640.
                                        e.setImage(Uri.parse(e.getImage()).buildUpon().appendQueryParameter("width", String.valueOf(PreferenceHelper.getScreenWidth(Settings.this)/2)).appendQueryParameter("height", String.valueOf(PreferenceHelper.getScreenHeight(Settings.this)/3)).build().toString());
                                    }
                                    try {
                                        // Upserted by id; exhibitions missing from the response
                                        // are left in place.
                                        exhibitionDAO.createOrUpdate(e);
                                    } catch (SQLException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            try {

                                // The fetch time in whole seconds becomes the lastCall of the next
                                // request.
                                museum.setLast_call(String.valueOf(System.currentTimeMillis() / 1000L));
                                museumDAO.createOrUpdate(museum);
                            } catch (SQLException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<MuseumApiEnvelope> call, Throwable t) {
                    // Any failure, not only a timeout, shows the server-down toast.
                    Toast.makeText(Settings.this,
                            Settings.this.getString(R.string.server_down_explanation), Toast.LENGTH_SHORT).show();
                }
            };
            ApiHelper.getMuseumWithParamsByID(callbackMuseum,Settings.this, lastCall,SZCZECINEK_ID,language);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes all phone rows with this museum_id in one transaction; errors are printed and
     * swallowed, so inserting the new phones still proceeds.
     */
    private void erasePhone(final int museum_source_id){
        try {
            final Dao<Phones, Integer> phonesDAO = getHelper().getPhonesDAO();
            TransactionManager.callInTransaction(getHelper().getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            DeleteBuilder<Phones, Integer> phonesDeleteBuilder = phonesDAO.deleteBuilder();
                            phonesDeleteBuilder.where().eq("museum_id", museum_source_id);
                            phonesDeleteBuilder.delete();
                            return null;
                        }
                    });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
