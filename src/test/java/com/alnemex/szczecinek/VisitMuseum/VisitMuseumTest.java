/*
 * Tests the visit screen reached through Sightsee. It shows the exhibition's artworks, steps to
 * the next one, and opens at the artwork named by artID. It posts a rating chosen in the rate
 * popup and keeps it on the stored exhibition. Its share popup starts a view intent from the
 * facebookIcons item, while pinterestIcon only shows a toast. Every test starts from
 * visitFromSightsee.
 */
package com.alnemex.szczecinek.VisitMuseum;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alnemex.szczecinek.Database.Model.ArtWork;
import com.alnemex.szczecinek.R;
import com.alnemex.szczecinek.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisitMuseumTest extends ServerTestBase {

    private static String shownArt(VisitMuseum visit) {
        return ((TextView) visit.findViewById(R.id.artName)).getText().toString();
    }

    private static PopupWindow popup() {
        // The rate and share windows are PopupWindows, so each is found as the latest one the
        // application showed, not through the activity's views.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Sightsee on the stored exhibition 11 opens the visit, which shows the artworks the server sends.
     */
    private VisitMuseum visitFromSightsee() throws Exception {
        loadMuseum();
        Intent info = new Intent(context(), ExhibitionInfoActivity.class).putExtra("e", storedExhibition(11));
        ExhibitionInfoActivity infoActivity = Robolectric.buildActivity(ExhibitionInfoActivity.class, info).setup().get();
        infoActivity.findViewById(R.id.sightseeButton).performClick();
        Intent sightsee = shadowOf(infoActivity).getNextStartedActivity();
        // The visit is built from the intent the info screen really started, so it carries
        // whatever extras that screen sets.
        VisitMuseum visit = Robolectric.buildActivity(VisitMuseum.class, sightsee).setup().get();
        waitFor(() -> !shownArt(visit).isEmpty());
        return visit;
    }

    @Test
    public void sightseeShowsTheArtworksAndArtIdOpensAtThatArtwork() throws Exception {
        VisitMuseum visit = visitFromSightsee();
        assertEquals("The town seal", shownArt(visit));
        assertEquals(3, count(ArtWork.class));
        visit.findViewById(R.id.nextArt).performClick();
        assertEquals("Map of 1800", shownArt(visit));

        // An intent naming exhibition 11 and artwork 203 must open the visit at that artwork, not
        // at the first one.
        Intent scanned = new Intent(context(), VisitMuseum.class).putExtra("exhibitionID", 11).putExtra("artID", 203);
        VisitMuseum atArt = Robolectric.buildActivity(VisitMuseum.class, scanned).setup().get();
        waitFor(() -> !shownArt(atArt).isEmpty());
        assertEquals("Pomeranian costume", shownArt(atArt));
    }

    @Test
    public void ratingThroughTheRateWindowIsPostedAndKept() throws Exception {
        VisitMuseum visit = visitFromSightsee();
        visit.findViewById(R.id.rateButton).performClick();
        ((RatingBar) popup().getContentView().findViewById(R.id.ratingPop)).setRating(4);

        // MuseumApiStub records each request as method plus URI. The post is found by its path
        // with exhibition id 11 and by the rating in its query.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("POST /api/rate/11?") && r.contains("rating=4")));
        assertEquals(4, storedExhibition(11).getUser_rating());
        TextView headline = popup().getContentView().findViewById(R.id.rateHeadline);
        assertEquals(visit.getString(R.string.thanksForRate), headline.getText().toString());
    }

    @Test
    public void shareSendsTheArtworkToFacebookAndPinterestIsAvailableSoon() throws Exception {
        VisitMuseum visit = visitFromSightsee();
        visit.findViewById(R.id.shareButton).performClick();
        View share = popup().getContentView();

        tap(share.findViewById(R.id.facebookIcons));
        Intent facebook = shadowOf(visit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        // The link carries the share target in its u query parameter, which must end with the
        // artwork's share path; the whole URI is the failure message.
        assertTrue(facebook.getDataString(), facebook.getData().getQueryParameter("u").endsWith("/share/201?obj=art"));

        tap(share.findViewById(R.id.pinterestIcon));
        assertEquals(visit.getString(R.string.available_soon), ShadowToast.getTextOfLatestToast());
    }
}
