/*
 * Wires the four top toolbar buttons of the Activity that creates it: upcoming events, back,
 * settings drawer and QR scanner. Each button gets a touch listener that tints it on press and
 * restores it on release. On release the listener builds a button-click AppLog through LogHelper,
 * hands it to the host's addLog when the host is one of the listed activity types, and then
 * navigates. The museum id and event count stored by setUpcomingEventBadge are shared with the
 * upcoming-events listener, which reads them at release time to decide whether its intent carries
 * the museum id. The constructor looks the buttons up in the passed view, so that view must
 * already hold the inflated toolbar layout.
 */
package com.alnemex.szczecinek.HandlersAndHelpers;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alnemex.szczecinek.Logs.AppLog;
import com.alnemex.szczecinek.Logs.LogHelper;
import com.alnemex.szczecinek.MainScreen.MainActivity;
import com.alnemex.szczecinek.MuseumWelcomeScreen.MuseumWelcomeScreen;
import com.alnemex.szczecinek.QrScanner.QrScanner;
import com.alnemex.szczecinek.R;
import com.alnemex.szczecinek.SettingsDrawer.Favorites.FavoritesActivity;
import com.alnemex.szczecinek.SettingsDrawer.History.HistoryActivity;
import com.alnemex.szczecinek.SettingsDrawer.Settings.Settings;
import com.alnemex.szczecinek.SettingsDrawer.SettingsDrawer;
import com.alnemex.szczecinek.SettingsDrawer.UpcomingEvents.UpcomingEventsActivity;
import com.alnemex.szczecinek.VisitMuseum.VisitMuseum;

public class TopButtonToolbarHandler {

    private ImageButton upcomingEventsButton;
    private ImageButton backButton;
    private ImageButton settingsButton;
    private ImageButton qrScanner;
    /**
     * Marker meaning no museum is known; museumId starts at this value, and the intent extra is
     * skipped while it still holds it.
     */
    private final static int NO_UPCOMING_EVENTS =-1;
    private Activity context;
    private  View view;
    private TextView upcomingEventsBadge;

    /**
     * Latest event count and museum id from setUpcomingEventBadge. The upcoming-events listener
     * reads them on each release, so a later badge update changes what the next tap sends.
     */
    int eventSize =0;
    int museumId =NO_UPCOMING_EVENTS;

    /**
     * sourceId is captured by all four listeners and passed into every click log, where LogHelper
     * turns NO_SOURCE_ID into 0. The context must be the hosting Activity because it supplies
     * colors, starts activities, receives onBackPressed and provides the window content view.
     */
    public TopButtonToolbarHandler(final Activity context, final  View view, final int  sourceId) {
        this.context=context;
        this.view = view;
        upcomingEventsButton =  view.findViewById(R.id.upcomingEventButton);
        upcomingEventsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN and ACTION_UP change the tint; every action then falls through
                // to the navigation check below.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    upcomingEventsButton.setBackgroundColor(ContextCompat.getColor(context, R.color.onButtonPress));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    upcomingEventsButton.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColor));
                }
                // Navigation happens on release only, and not when the host already is the
                // upcoming-events screen, where a tap just tints the button. The log is built on
                // each such release but kept only when the host matches one of the listed types;
                // any other host, such as MainActivity, drops it.
                if ( !(context instanceof UpcomingEventsActivity) && event.getAction() == MotionEvent.ACTION_UP ) {
                        Intent intent = new Intent(context, UpcomingEventsActivity.class);
                        //  LOG
                        AppLog log = LogHelper.createButtonClickLog(context, LogHelper.LOG_TA_SETTINGS_DRAWER_UPCOMING_EVENTS, sourceId, LogHelper.LOG_SA_UPCOMING_EVENTS_BUTTON);
                        if ( context instanceof MuseumWelcomeScreen)
                            ((MuseumWelcomeScreen)context).addLog(log);
                        else if ( context instanceof VisitMuseum)
                            ((VisitMuseum)context).addLog(log);
                        else if ( context instanceof FavoritesActivity)
                            ((FavoritesActivity)context).addLog(log);
                        else if ( context instanceof HistoryActivity)
                            ((HistoryActivity)context).addLog(log);
                        else if ( context instanceof  Settings)
                            ((Settings)context).addLog(log);
                    // Pass the museum only when it is known and has events
                    if (museumId != NO_UPCOMING_EVENTS && eventSize != 0)
                        intent.putExtra("museumID", museumId);

                    // For example, after setUpcomingEventBadge(7, 3) the started screen receives
                    // museumID 7; after setUpcomingEventBadge(7, 0) it receives no museumID extra.
                    context.startActivity(intent);

                }
                // Returning true consumes every touch on this button, so its own click handling
                // never sees the events. The other three listeners return false and let their
                // buttons process the events as well.
                return true;
            }
        });

        // Runs before any touch can arrive, so museumId is replaced by MainActivity.SZCZECINEK_ID
        // and the badge shows the stored event counter as soon as the toolbar is built.
        setUpcomingEventBadge(MainActivity.SZCZECINEK_ID, PreferenceHelper.getEventCounter(context));
        /// Back Button
        backButton = view.findViewById(R.id.backButton);
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    backButton.setBackgroundColor(ContextCompat.getColor(context, R.color.onButtonPress));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    backButton.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColor));
                    //  LOG
                    AppLog log = LogHelper.createButtonClickLog(context, LogHelper.LOG_TA_BACK_BUTTON, sourceId, LogHelper.LOG_SA_BACK_BUTTON);
                    // Same dispatch as the other buttons, except that a MainActivity host gets no
                    // log and has its isLoading flag cleared instead.
                    if ( context instanceof MuseumWelcomeScreen)
                        ((MuseumWelcomeScreen)context).addLog(log);
                    else if ( context instanceof VisitMuseum)
                        ((VisitMuseum)context).addLog(log);
                    else if ( context instanceof FavoritesActivity)
                        ((FavoritesActivity)context).addLog(log);
                    else if ( context instanceof HistoryActivity)
                        ((HistoryActivity)context).addLog(log);
                    else if ( context instanceof  Settings)
                        ((Settings)context).addLog(log);
                    else if ( context instanceof  MainActivity)
                        ((MainActivity)context).isLoading = false;
                    // Called on every release whatever the host type, after the log has been
                    // handed over.
                    context.onBackPressed();
                }
                return false;
            }
        });

        settingsButton = view.findViewById(R.id.settingsDrawer);
        // The drawer is built once per handler from the window's root content view, not from the
        // toolbar view. Every settings tap reuses this one instance.
        View globalView = context.getWindow().getDecorView().findViewById(android.R.id.content);
        final SettingsDrawer settingsDrawer = new SettingsDrawer(globalView, context);
        settingsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    settingsButton.setBackgroundColor(ContextCompat.getColor(context, R.color.onButtonPress));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    settingsButton.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColor));
                    // LOG
                    AppLog log = LogHelper.createButtonClickLog(context, LogHelper.LOG_TA_SETTINGS_DRAWER_BUTTON, sourceId, LogHelper.LOG_SA_SETTINGS_DRAWER_BUTTON);
                    if ( context instanceof MuseumWelcomeScreen)
                        ((MuseumWelcomeScreen)context).addLog(log);
                    else if ( context instanceof VisitMuseum)
                        ((VisitMuseum)context).addLog(log);
                    else if ( context instanceof FavoritesActivity)
                        ((FavoritesActivity)context).addLog(log);
                    else if ( context instanceof HistoryActivity)
                        ((HistoryActivity)context).addLog(log);
                    else if ( context instanceof  Settings)
                        ((Settings)context).addLog(log);
                    settingsDrawer.openAndCollapseDrawerList();
                }
                return false;
            }
        });

        qrScanner = view.findViewById(R.id.qrScannerButton);
        qrScanner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    qrScanner.setBackgroundColor(ContextCompat.getColor(context, R.color.onButtonPress));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Unlike the other buttons, release restores a transparent background instead
                    // of R.color.backgroundColor.
                    qrScanner.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                    // LOG
                    AppLog log = LogHelper.createButtonClickLog(context, LogHelper.LOG_TA_QRBUTTON_CLICK, sourceId, LogHelper.LOG_SA_QRBUTTON);
                    if ( context instanceof MuseumWelcomeScreen)
                        ((MuseumWelcomeScreen)context).addLog(log);
                    else if ( context instanceof VisitMuseum)
                        ((VisitMuseum)context).addLog(log);
                    else if ( context instanceof FavoritesActivity)
                        ((FavoritesActivity)context).addLog(log);
                    else if ( context instanceof HistoryActivity)
                        ((HistoryActivity)context).addLog(log);
                    else if ( context instanceof  Settings)
                        ((Settings)context).addLog(log);
                    // Starts QrScanner with no extras on every release; unlike the upcoming-events
                    // button, there is no check of the host type.
                    Intent intent =  new Intent(context, QrScanner.class);
                    context.startActivity(intent);
                }
                return false;
            }
        });
    }
    /**
     * Stores the museum id and count that the upcoming-events listener reads later, then looks the
     * badge up again on each call, makes it visible and shows the count as text. The badge also
     * appears for 0: setUpcomingEventBadge(7, 0) displays "0", and the next tap opens the events
     * screen without a museum id.
     */
    public void setUpcomingEventBadge(int museumID, int eventsSize) {
        this.eventSize = eventsSize;
            this.museumId = museumID;
        upcomingEventsBadge = view.findViewById(R.id.upcoming_eventsBadge);
        upcomingEventsBadge.setVisibility(View.VISIBLE);
        upcomingEventsBadge.setText("" + eventsSize);
    }

}
