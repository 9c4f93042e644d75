/*
 * Scans a QR code with the ZXing integrator and opens the matching artwork in VisitMuseum.
 * onCreate starts the scan, and onActivityResult checks the scanned text, extracts an exhibition
 * id and an art id, looks both up in the local ORMLite database and, when the exhibition is known
 * but the artwork is not, asks the API for the artwork. Each checked scan ends in a redirect or a
 * toast, and the activity then finishes. User actions are gathered in logList, whose entries get a
 * duration and are sent in onPause, and the database helper is obtained lazily and released in
 * onDestroy.
 */
package com.alnemex.szczecinek.QrScanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.alnemex.szczecinek.ApiHandlers.ApiHelper;
import com.alnemex.szczecinek.Database.ApiEnvelopes.ArtEnvelope;
import com.alnemex.szczecinek.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.szczecinek.Database.Model.ArtWork;
import com.alnemex.szczecinek.Database.Model.Exhibition;
import com.alnemex.szczecinek.Logs.ApiLogEnvelope;
import com.alnemex.szczecinek.Logs.AppLog;
import com.alnemex.szczecinek.Logs.LogHelper;
import com.alnemex.szczecinek.R;
import com.alnemex.szczecinek.VisitMuseum.VisitMuseum;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Use default qr scanner to scan object qr codes and redirect to content
 */
public class QrScanner extends Activity {

    /**
     * Compared against the museum_id column, so a code pointing at an exhibition of any other
     * museum gets the wrong-code message.
     */
    public static String SZCZECINEK_ID = "652";     //Szczecinek ID

    private ORMDatabaseHelper databaseHelper;

    ApiLogEnvelope logList;     //List of logs to send
    long objectTimestamp;       //Timestamp of qr scan request

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Init qr scanner
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        integrator.setOrientationLocked(true);
        integrator.setPrompt("Scan");
        integrator.setCameraId(0);
        integrator.setBeepEnabled(false);
        integrator.setBarcodeImageEnabled(false);
        // The scanner runs as a separate activity; its result comes back through onActivityResult
        // below.
        integrator.initiateScan();
        logList = new ApiLogEnvelope();

        context = this;
        // Calling onResume here records a qrCodeRequest entry as soon as the scan starts; the
        // framework's own resume later adds another entry and moves objectTimestamp to its time.
        onResume();
    }
    @Override
    protected void onResume() {
        //Add qr scanning time
        AppLog openLog = LogHelper.createOnResumeLog(this, LogHelper.NO_SOURCE_ID, "qrCodeRequest");
        // onPause compares this value with each entry's timestamp to find the entries whose
        // duration it fills in.
        objectTimestamp = openLog.getTimestamp();
        logList.addToData(openLog);

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //Set timestamp difference
        for (AppLog l : logList.getData()) {
            // Durations are whole seconds: with objectTimestamp 1000 and the clock at 1012500 ms,
            // the entry gets 1012 - 1000 = 12. Entries logged in the same second also match.
            if (objectTimestamp == l.getTimestamp())
                l.setTimeSinceLastAction(System.currentTimeMillis() / 1000 - objectTimestamp);
        }

        // Sends the collected entries on each pause, including the explicit onPause calls made
        // just before redirecting.
        LogHelper.sendLog(this, logList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        //If code was scanned
        if (scanningResult != null) {
            // Null contents means the scanner returned no text, as when the scan is cancelled;
            // that case shows nothing and goes straight to finish().
            if (scanningResult.getContents() != null) {
                //If is directed to correct project and carries both ids
                if (scanningResult.getContents().contains("museumguide.example/api")
                        && scanningResult.getContents().matches("[^&]*\\?e=\\d{1,9}&a=\\d{1,9}")) {
                    //Get exhibition and art id
                    // Expects "...?e=12&a=345": the exhibition id lies between "?e=" and the first
                    // '&' (12 here).
                    int exhibitionID = Integer.parseInt(scanningResult.getContents().substring(scanningResult.getContents().lastIndexOf("?e=") + 3, scanningResult.getContents().indexOf("&")));
                    // The pattern checked above allows exactly one '&' and at most nine digits per
                    // id, so neither parseInt can exceed Integer.MAX_VALUE; for "...?e=12&a=345"
                    // artID is read from after the last "&a=" to the end, giving 345.
                    final int artID = Integer.parseInt(scanningResult.getContents().substring(scanningResult.getContents().lastIndexOf("&a=") + 3, scanningResult.getContents().length()));

                    try {
                        Dao<ArtWork, Integer> dao = getHelper().getArtWorkDAO();                    //Art dao
                        Dao<Exhibition, Integer> exhibitionDao = getHelper().getExhibitionDAO();    //Exhibition dao

                        // The artwork is matched on source_id alone, while the exhibition must
                        // match both the museum and the scanned id; the redirect later uses the
                        // artwork's own exhibition_id, not the scanned one.
                        ArtWork artWork = dao.queryBuilder().where().eq("source_id", artID).queryForFirst();                            //Looking in art list
                        Exhibition exhibition = exhibitionDao.queryBuilder().where().eq("museum_id", SZCZECINEK_ID).and().eq("source_id", exhibitionID).queryForFirst();         //Looking in exhibition list

                        //If exhibition is present
                        if (exhibition != null) {
                            //If art is not downloaded
                            if (artWork == null) {
                                //Call to api
                                Callback<ArtEnvelope> callback = new Callback<ArtEnvelope>() {
                                    @Override
                                    public void onResponse(Call<ArtEnvelope> call, Response<ArtEnvelope> response) {
                                        // An error status has no body and counts as the server
                                        // not answering; an empty list is an unknown code.
                                        if (response.body() == null) {
                                            // Sends an error status through onFailure, which never
                                            // reads its throwable, so passing null is harmless and
                                            // the user sees the server-down message.
                                            onFailure(call, null);
                                            return;
                                        }
                                        List<ArtWork> scanArtWorkList = response.body().getData();
                                        //If response
                                        if (!scanArtWorkList.isEmpty()) {
                                            //Redirect to visitMuseum
                                            final Intent newIntent = new Intent(context, VisitMuseum.class);
                                            // Only the first artwork in the response is used for
                                            // the redirect and the log entry.
                                            newIntent.putExtra("exhibitionID", scanArtWorkList.get(0).getExhibition_id());
                                            newIntent.putExtra("artID", scanArtWorkList.get(0).getSource_id());
                                            //Log
                                            logList.addToData(LogHelper.createUserButtonObjectInteraction(QrScanner.this, "scanArtRequest", 0, "art", scanArtWorkList.get(0).getSource_id(), "artScanned"));
                                            //If art is not deleted and is active
                                            if (scanArtWorkList.get(0).getDeleted() != 1 && scanArtWorkList.get(0).getActive() != 0) {
                                                // Calling onPause here sends the log, including the
                                                // scanArtRequest entry just added, before
                                                // VisitMuseum starts.
                                                onPause();
                                                context.startActivity(newIntent);
                                                //Error about wrong qr
                                            } else {
                                                Toast.makeText(context, context.getString(R.string.wrong_code), Toast.LENGTH_LONG).show();
                                            }
                                            //Error about wrong qr
                                        } else {
                                            // With no artwork in the response, the entry records
                                            // the scanned artID instead.
                                            logList.addToData(LogHelper.createUserButtonObjectInteraction(QrScanner.this, "wrongQrScanRequest", 0, "art", artID, "artScanned"));
                                            Toast.makeText(context, context.getString(R.string.wrong_code), Toast.LENGTH_LONG).show();
                                        }

                                    }

                                    @Override
                                    public void onFailure(Call<ArtEnvelope> call, Throwable t) {
                                        Toast.makeText(context, context.getString(R.string.server_down_explanation), Toast.LENGTH_LONG).show();
                                    }

                                };

                                // The language tag joins language and country, so "pl" and "PL"
                                // give "pl-PL"; with no country set it ends in a bare "-".
                                ApiHelper.getSingleArt(callback, context, artID, Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());

                            } else {
                                //Redirect to art
                                final Intent newIntent = new Intent(context, VisitMuseum.class);
                                newIntent.putExtra("exhibitionID", artWork.getExhibition_id());
                                newIntent.putExtra("artID", artWork.getSource_id());
                                // The local hit logs the same scanArtRequest entry as the API
                                // branch, so both paths look alike in the logs.
                                logList.addToData(LogHelper.createUserButtonObjectInteraction(this, "scanArtRequest", 0, "art", artWork.getSource_id(), "artScanned"));
                                //If art is not deleted and is active
                                if (artWork.getDeleted() != 1 && artWork.getActive() != 0) {
                                    onPause();
                                    context.startActivity(newIntent);
                                    //Error about wrong qr code
                                } else {
                                    Toast.makeText(context, context.getString(R.string.wrong_code), Toast.LENGTH_SHORT).show();

                                }
                            }
                            //Error about wrong qr code
                        } else {
                            // An exhibition that is unknown locally, or belongs to another museum,
                            // gets the longer wrong_code_description message and no API call.
                            Toast.makeText(context, context.getString(R.string.wrong_code_description), Toast.LENGTH_LONG).show();
                        }
                    } catch (SQLException sql) {
                        // A database error is only logged; the user sees no message and the
                        // activity still finishes below.
                        Log.i("devuser", sql.getMessage());
                    }
                    //Error about wrong qr code
                } else {
                    Toast.makeText(context, context.getString(R.string.wrong_code_description), Toast.LENGTH_LONG).show();
                }
            }
            //Error about wrong qr code
        } else {
            // parseActivityResult returns null for a result whose request code is not the
            // scanner's, so any other activity result lands here and is logged as a wrong scan
            // with art id 0.
            Toast.makeText(context, context.getString(R.string.wrong_code_description), Toast.LENGTH_SHORT).show();
            logList.addToData(LogHelper.createUserButtonObjectInteraction(this, "wrongQrScanRequest", 0, "art", 0, "artScanned"));

        }

        // Reached on every path, so the activity closes after each scan result instead of staying
        // on an empty screen.
        finish();
    }

    /**
     * Created on first use and cached, so both DAO lookups above share one helper.
     */
    public ORMDatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(context, ORMDatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases only when getHelper obtained a helper, keeping OpenHelperManager's get and
        // release calls paired; clearing the field stops a second release.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }
}
