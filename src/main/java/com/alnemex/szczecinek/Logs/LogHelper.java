/*
 * Builds AppLog entries for screen visits and user interactions and sends batches of them through
 * ApiHelper. The string constants are the source-action, target-action and object-type values that
 * the builders and their callers put into entries. Each builder creates the AppLog with a target
 * action, then adds a source action, location, source or target depending on the event.
 * createOnResumeLog, createButtonClickLog and createUserButtonObjectInteraction route the source
 * through checkSource, which picks the object type from the calling context's class. A caller
 * collects entries in an ApiLogEnvelope and passes it to sendLog, which posts a snapshot and
 * prunes the envelope once a response arrives.
 */
package com.alnemex.szczecinek.Logs;

import android.content.Context;
import android.os.AsyncTask;

import com.alnemex.szczecinek.ApiHandlers.ApiHelper;
import com.alnemex.szczecinek.MainScreen.MainActivity;
import com.alnemex.szczecinek.MuseumWelcomeScreen.MuseumWelcomeScreen;
import com.alnemex.szczecinek.SettingsDrawer.Favorites.FavoritesActivity;
import com.alnemex.szczecinek.VisitMuseum.VisitMuseum;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Only static members, so every caller shares the constants and no state is kept between calls.
 */
public class LogHelper {

    public static final String LOG_TAG = "log_tag";

    // SOURCE ACTION  SOURCE NAME
    public static final String LOG_SA_START_APP = "startAppScreen";
    /**
     * The string values, not the constant names, are what the builders and callers store in each
     * entry; changing a value changes the recorded action.
     */
    public static final String LOG_SA_MAIN_ACTIVITY_SCREEN = "museumListScreen";
    public static final String LOG_SA_MUSEUM_SCREEN = "museumDescriptionScreen";
    public static final String LOG_SA_FIND_LOCATION_SCREEN = "findLocationScreen";
    public static final String LOG_SA_HISTORY_SCREEN = "historyScreen";
    public static final String LOG_SA_SETTINGS_SCREEN = "settingsScreen";
    public static final String FAVORITES_SCREEN = "favoritesScreen";
    public static final String LOG_SA_TYPING_TEXT_FIELD = "typingInTextField";
    public static final String LOG_SA_FILTER_BUTTON = "filterButtonClick";
    public static final String Log_SA_GO_TO_ART = "favoriteRecordClick";
    public static final String LOG_SA_INFO_TAB_BUTTON = "infoTabButtonClick";
    public static final String LOG_SA_CONTACT_TAB_BUTTON = "contactTabButtonClick";
    public static final String LOG_SA_EXHIBITION_TAB_BUTTON = "exhibitionTabButtonClick";
    public static final String LOG_SA_MUSEUM_WWW_HYPERLINK = "museumWebsiteHyperlinkClick";
    public static final String LOG_SA_MUSEUM_PHONE_NUMBER_AUTOLINK = "museumPhoneNumberClick";
    public static final String LOG_SA_EXPAND_MAP_BUTTON =  "expandMapButtonClick";
    public static final String LOG_SA_COLLAPSE_MAP_BUTTON = "collapseMapButtonClick";
    public static final String LOG_SA_HEADSET_REQUIRED_ENABLE = "headsetRequiredCheckboxCheck";
    public static final String LOG_SA_HEADSET_REQUIRED_DISABLE =  "headsetRequiredCheckboxUnCheck";
    public static final String LOG_SA_PUSH_NOTIFICATION_ENABLE =  "pushNotificationCheckboxCheck";
    public static final String LOG_SA_PUSH_NOTIFICATION_DISABLE = "pushNotificationCheckboxUnCheck";
    public static final String LOG_SA_ART_TOOLBAR_SHARE_BUTTON = "toolbarShareButtonClicked";
    public static final String LOG_SA_ART_TOOLBAR_RATE_EXHIBITON_BUTTON  = "rateExhibitionButtonClicked";
    public static final String LOG_SA_ART_TOOLBAR_FAVORITE_ADD  = "addToFavoriteButtonClick";
    public static final String LOG_SA_ART_TOOLBAR_FAVORITE_REMOVe =  "removeFormFavoriteButtonClick";
    public static final String LOG_SA_ART_REVEAL_TOOLBAR_BUTTON = "revealUserToolbarButtonClick";
    public static final String LOG_SA_ART_SLIDER_OPEN  = "artPhotoClicked";
    public static final String LOG_SA_ART_SLIDER_CLOSE = "sliderClose";
    public static final String LOG_SA_ART_CHANGE  = "artSliderSlide";
    public static final String LOG_SA_ART_VIDEO_BUTTON  = "videoPlayerButtonClick";
    public static final String LOG_SA_HISTORY_RECORD  =  "goToMuseumButtonClicked";
    public static final String LOG_SA_MUSEUM_RECORD =  "museumRecordClick";
    public static final String LOG_SA_RATING_BAR = "ratingBarClick";
    public static final String LOG_SA_SHARE_VIA_FACEBOOK  = "shareByFacebookButtonClicked";
    public static final String LOG_SA_SHARE_VIA_TWITTER  = "shareByTwitterButtonClicked";
    public static final String LOG_SA_SHARE_VIA_GPLUS  = "shareByGooglePlusButtonClicked";
    public static final String LOG_SA_SHARE_VIA_VKONTAKTE  = "shareByVkontakteButtonClicked";
    public static final String LOG_SA_UPCOMING_EVENTS_BUTTON = "upcomingEventsButtonClick";
    public static final String LOG_SA_IMAGE_SLIDER_SCREEN = "artImageSlider" ;
    public static final String LOG_SA_QRBUTTON ="qrButtonClick";
    public static final String LOG_SA_EXHIBITION_INFO_BUTTON  = "exhibitionInfoButtonClicked";
    public static final String LOG_SA_EXHIBITION_SIGHTSEE_BUTTON  = "sightseeButtonClicked";
    public static final String LOG_SA_CONFIRM_LOCATION_BUTTON = "confirmLocationButtonClick";
    public static final String LOG_SA_QR_SCAN =  "artScanned";
    public static final String LOG_SA_QR_SCREEN = "qrCodeRequest";
    public static final String LOG_SA_BACK_BUTTON = "backButtonClick";
    public static final String LOG_SA_BACK_TO_LOCATION_SCREEN  = "backToLocationButtonClick";
    public static final String LOG_SA_EXPAND_EVENT = "expandEventContentButtonClick";
    public static final String LOG_SA_COLLAPSE_EVENT =  "collapseEventContentButtonClick";
    public static final String LOG_SA_SETTINGS_DRAWER_BUTTON ="settingsDrawerButtonClick";
    public static final String LOG_SA_AUDIO_GUIDE_PLAYER =   "AudioGuidePlayerButtonClick" ;

    // TARGET ACTION
    public static final  String LOG_TA_TYPING_TEXT_FIELD = "searchMuseumRequest";
    public static final String LOG_TA_FILTER_BUTTON  = "filterScreenRequest";
    public static final String LOG_TA_EXHIBITION_TAB_BUTTON =  "showMuseumExhibitionView";
    public static final String LOG_TA_INFO_TAB_BUTTON =  "showMuseumInfoView";
    public static final String LOG_TA_CONTACT_TAB_BUTTON = "showMuseumContactView";
    public static final String LOG_TA_MUSEUM_WWW_HYPERLINK  = "museumWebsiteHyperlinkRequest";
    public static final String LOG_TA_MUSEUM_PHONE_NUMBER_AUTOLINK = "museumPhoneNumberRequest";
    public static final String LOG_TA_EXAPND_MAP_BUTTON= "expandMapRequest";
    public static final String LOG_TA_COLLAPSE_MAP_BUTTON  = "collapseMapRequest";
    public static final String LOG_TA_HEADSET_REQUIRED_ENABLE  = "headsetRequiredEnable";
    public static final String LOG_TA_HEADSET_REQUIRED_DISABLE  = "headsetRequiredDisable";
    public static final String LOG_TA_PUSH_NOTIFICATION_ENABLE =  "pushNotifiactionEnable";
    public static final String LOG_TA_PUSH_NOTIFICATION_DISABLE  = "pushNotificationDisable";
    public static final String LOG_TA_ART_TOOLBAR_SHARE_BUTTON = "showSharePopUpRequest";
    public static final String LOG_TA_ART_TOOLBAR_RATE_EXHIBITON_BUTTON  = "showRateExhibitionPopupRequest";
    public static final String LOG_TA_ART_TOOLBAR_FAVORITE_ADD = "addToFavoriteButtonRequest";
    public static final String LOG_TA_ART_TOOLBAR_FAVORITE_REMOVe  = "removeFormFavoriteRequest";
    public static final String LOG_TA_ART_REVEAL_TOOLBAR_BUTTON =  "revealUserToolbarRequest";
    public static final String LOG_TA_ART_SLIDER_OPEN = "artPhotoSliderOpenRequest";
    public static final String LOG_TA_ART_SLIDER_CLOSE =  "sliderCloseRequest";
    public static final String LOG_TA_ART_CHANGE =  "newArtRequest";
    public static final String LOG_TA_ART_VIDEO_BUTTON  ="videoPlayerScreenRequest";
    public static final String LOG_TA_HISTORY_RECORD  = "goToMuseumRequest";
    public static final String LOG_TA_MUSEUM_RECORD =  "goToMuseumWelcomeScreenRequest";
    public static final String LOG_TA_SHARE_VIA_FACEBOOK = "shareByFacebookRequest";
    public static final String LOG_TA_SHARE_VIA_TWITTER = "shareByTwitterButtonRequest";
    public static final String LOG_TA_SHARE_VIA_GPLUS = "shareByGooglePlusButtonRequest";
    public static final String LOG_TA_SHARE_VIA_VKONTAKTE = "shareByVkontakteRequest";
    public static final String LOG_TA_EXHIBITION_INFO_BUTTON = "exhibitionInfoRequest";
    public static final String LOG_TA_EXHIBITION_SIGHTSEE_BUTTON = "visitExhibitionScreenRequest";
    public static final String Log_TA_GO_TO_ART =   "goToArtWorkRequest";
    public static final String LOG_TA_NEW_IMAGE = "newArtImageRequest";
    public static final String LOG_TA_SETTINGS_DRAWER_BUTTON =  "settingsDrawerRequestOpen";
    public static final String LOG_TA_SETTINGS_DRAWER_UPCOMING_EVENTS =  "goToUpcomingEventsScreenRequest";
    public static final String LOG_TA_QRBUTTON_CLICK = "qrScannerOpenRequest";
    public static final String LOG_TA_QR_SCAN ="scanArtRequest";
    public static final String LOG_TA_WRONG_QR_CODE =   "wrongQrScanRequest";
    public static final String LOG_TA_CONFIRM_LOCATION_BUTTON = "goToMuseumListScreenRequest";
    public static final String LOG_TA_BACK_TO_LOCATION_SCREEN = "goToFindMyLocationScreenRequest";
    public static final String LOG_TA_BACK_BUTTON = "goToPreviousScreenRequest";
    public static final String LOG_TA_EXPAND_EVENT = "expandEventContentRequest";
    public static final String LOG_TA_COLLAPSE_EVENT =  "collapseEventContentRequest";
    public static final String LOG_TA_AUDIO_GUIDE_PLAYER  = "showAudioGuidePlayer";

    /**
     * Screen-name value grouped with the others; like FAVORITES_SCREEN, it lacks the LOG_SA_
     * prefix.
     */
    public static final String NEWS_SCREEN = "newsScreen";

    /**
     * Object-type names passed to setSource and setTarget. checkSource uses LOG_MUSEUM and
     * LOG_ART, and both rating builders use LOG_RATE.
     */
    public static final String LOG_MUSEUM = "museum";
    public static final String LOG_ART = "art";
    public static final String LOG_IMAGE = "image";
    public static final String LOG_EVENT = "event";
    public static final String LOG_RATE = "rate";
    public static final String LOG_EXHIBITION = "exhibition";
    /**
     * Marker for "no source object"; checkSource records it as 0.
     */
    public static final int NO_SOURCE_ID = -1;



    /**
     * Posts a copy of the batch from an AsyncTask's background thread. Any HTTP response, error
     * codes included, removes the copied entries from the envelope, so entries added meanwhile
     * wait for the next send; on failure the entries stay in it.
     */
    public static void sendLog(final Context context, final ApiLogEnvelope logList)
    {
            // The copy is taken before the emptiness check below, so an empty envelope still costs
            // one small list copy but never starts a task.
            final ApiLogEnvelope sentLogs = new ApiLogEnvelope();
            sentLogs.setData(new ArrayList<>(logList.getData()));
            AsyncTask sendLogTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    // The ApiHelper call is made from the task's background thread; the callback
                    // only touches the original envelope's list.
                    ApiHelper.sendLog(new Callback<ApiLogEnvelope>() {
                        @Override
                        public void onResponse(Call<ApiLogEnvelope> call, Response<ApiLogEnvelope> response) {
                           // removeAll deletes every element of the original list that equals one
                           // in the snapshot. Entries added after the copy are not in the snapshot
                           // and stay queued.
                           logList.getData().removeAll(sentLogs.getData());
                        }
                        @Override
                        public void onFailure(Call<ApiLogEnvelope> call, Throwable t) {
                        }
                    }, context, sentLogs);
                    // The task's result is unused; any outcome is handled by the callback.
                    return null;
                }
            };

            // An envelope with no entries starts no task and sends nothing.
            if ( !logList.getData().isEmpty())
                sendLogTask.execute();

    }

    /**
     * Screen-visit entry: passes false as the second AppLog argument, where the user-interaction
     * builders pass true, and sets no source action or location.
     */
    public static AppLog createOnResumeLog(Context context, int sourceId, String targetAction)
    {
        AppLog log = new AppLog (context, false, targetAction);
        return checkSource(log, context, sourceId);
    }
    /**
     * Sets the source on the given log and returns that same instance. Example: sourceId -1 from
     * MuseumWelcomeScreen becomes museum 0, and 12 from VisitMuseum becomes art 12.
     */
    private static AppLog checkSource(AppLog log, Context context, int sourceId)
    {
        if  ( sourceId ==  NO_SOURCE_ID) sourceId = 0;
        // MuseumWelcomeScreen and MainActivity map to the museum type, VisitMuseum and
        // FavoritesActivity to the art type. Any other context leaves the log with no source, and
        // the id is ignored.
        if ( context instanceof MuseumWelcomeScreen  || context instanceof  MainActivity)
        {
            log.setSource(LOG_MUSEUM, sourceId);
        }  else if ( context instanceof VisitMuseum || context instanceof  FavoritesActivity)
        {
            log.setSource(LOG_ART, sourceId);
        }
        return log;
    }
    /**
     * Source action and location are set before checkSource, which attaches the source only for
     * the four mapped activity types.
     */
    public static AppLog createButtonClickLog(Context context, String targetAction, int sourceId, String sourceAction) {
        AppLog log = new AppLog(context, true, targetAction);
        log.setSourceAction(sourceAction);
        log.setLocation(context);
        return checkSource(log, context, sourceId);
    }


    /**
     * Like createButtonClickLog, but it also records a target object: sourceObjectName and
     * sourceObjectId are passed to setTarget, after checkSource has set the source.
     */
    public static AppLog createUserButtonObjectInteraction(Context context,String targetAction, int sourceId, String sourceObjectName, int sourceObjectId, String sourceAction) {
       AppLog log = new AppLog(context, true, targetAction);
        log.setLocation(context);
        log.setSourceAction(sourceAction);
        log = checkSource(log, context,sourceId);
        log.setTarget(sourceObjectName, sourceObjectId);
        return log;
    }

    /**
     * The request string becomes the target action and the source action is always the typing
     * value. No source is set, whatever the context.
     */
    public static AppLog createUserTypeInteraction(Context context, String request) {
        AppLog log = new AppLog(context, true, request);
        log.setSourceAction(LOG_SA_TYPING_TEXT_FIELD);
        log.setLocation(context);
        return log;
    }
    /**
     * Sets the rate source directly instead of through checkSource, so an exhibition id of -1 is
     * kept as -1 rather than turned into 0.
     */
    public static AppLog createUserExhibitionRateInteraction(Context context, int exhibitionSourceId ) {
        AppLog log = new AppLog(context, true, LOG_TA_ART_TOOLBAR_RATE_EXHIBITON_BUTTON);
        log.setSourceAction(LOG_SA_RATING_BAR);
        log.setLocation(context);
        log.setSource(LOG_RATE, exhibitionSourceId);
        return  log;
    }
    /**
     * Uses the same target action and rate source as the rating interaction, but passes false to
     * AppLog and sets no source action.
     */
    public static AppLog showRatePopUp(Context context, int exhibitonId) {
        AppLog log = new AppLog(context, false, LOG_TA_ART_TOOLBAR_RATE_EXHIBITON_BUTTON);
        log.setLocation(context);
        log.setSource(LOG_RATE, exhibitonId);
        return  log;
    }



}
