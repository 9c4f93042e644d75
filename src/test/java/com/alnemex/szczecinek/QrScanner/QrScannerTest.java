/*
 * Feeds scan results to QrScanner as if the ZXing capture screen had returned them. It then checks
 * whether the scanner opens VisitMuseum at the scanned exhibition and art, fetches the art first,
 * or shows a toast. In each case, art stored in the database opens at once and finishes the
 * scanner. Art not stored is fetched alone with single=true and then opened. A refused fetch shows
 * the server-down text. An inactive art, an unknown exhibition, another host, a missing a
 * parameter and a cancelled scan open nothing.
 */
package com.alnemex.szczecinek.QrScanner;

import android.app.Activity;
import android.content.Intent;

import com.alnemex.szczecinek.ApiHandlers.ApiClient;
import com.alnemex.szczecinek.Database.Model.ArtWork;
import com.alnemex.szczecinek.R;
import com.alnemex.szczecinek.ServerTestBase;
import com.alnemex.szczecinek.VisitMuseum.VisitMuseum;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QrScannerTest extends ServerTestBase {

    /**
     * The first %d is the exhibition and the second the art, so format(CODE, 11, 202) gives
     * ".../api/scan?e=11&a=202".
     */
    private static final String CODE = "https://museumguide.example/api/scan?e=%d&a=%d";

    /**
     * Opens the scanner and hands it the scanner's answer; null contents is a cancelled scan.
     */
    private static QrScanner scan(String contents) {
        QrScanner scanner = Robolectric.buildActivity(QrScanner.class).setup().get();
        // setup starts the capture intent at once; it is checked and removed here, so later reads
        // see only what QrScanner starts after the result.
        Intent zxing = shadowOf(scanner).getNextStartedActivity();
        assertTrue(zxing.getComponent().getClassName().endsWith("CaptureActivity"));
        // SCAN_RESULT is the extra from which IntentIntegrator reads the contents; a null contents
        // is sent with RESULT_CANCELED.
        Intent result = new Intent().putExtra("SCAN_RESULT", contents);
        scanner.onActivityResult(IntentIntegrator.REQUEST_CODE,
                contents == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        return scanner;
    }

    private static void storeArtworksOf(int exhibition, int artworks) {
        // Opening VisitMuseum for an exhibition makes it fetch and store that exhibition's
        // artworks.
        Robolectric.buildActivity(VisitMuseum.class, new Intent(context(), VisitMuseum.class).putExtra("exhibitionID", exhibition)).setup();
        // The wait counts every ArtWork row, not just this exhibition's, so the expected number is
        // the table total.
        waitFor(() -> count(ArtWork.class) == artworks);
    }

    private static void assertOpensVisit(QrScanner scanner, int exhibition, int art) {
        Intent visit = shadowOf(scanner).getNextStartedActivity();
        assertEquals(VisitMuseum.class.getName(), visit.getComponent().getClassName());
        assertEquals(exhibition, visit.getIntExtra("exhibitionID", -1));
        // The -1 defaults make a missing extra fail the comparison.
        assertEquals(art, visit.getIntExtra("artID", -1));
    }

    @Test
    public void storedArtOpensTheVisitAtThatArt() {
        loadMuseum();
        storeArtworksOf(11, 3);
        QrScanner scanner = scan(String.format(CODE, 11, 202));
        assertOpensVisit(scanner, 11, 202);
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void artNotStoredIsFetchedAloneThenOpened() {
        loadMuseum();
        QrScanner scanner = scan(String.format(CODE, 11, 203));
        // peek leaves the intent in place for assertOpensVisit, and the wait covers the
        // asynchronous art fetch.
        waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        assertOpensVisit(scanner, 11, 203);
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /api/art/203?") && r.contains("single=true")));
    }

    @Test
    public void artRequestRefusedByTheServerSaysTheServerIsDown() {
        loadMuseum();
        // The base URL still ends in '/' as Retrofit requires, but every request now goes under
        // missing/, which the test expects the server to refuse.
        System.setProperty(ApiClient.BASE_URL_SETTING, server.url() + "missing/");
        QrScanner refused = scan(String.format(CODE, 11, 203));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context().getString(R.string.server_down_explanation), ShadowToast.getTextOfLatestToast());
        // After a refusal the scanner opens no visit.
        assertNull(shadowOf(refused).getNextStartedActivity());
    }

    @Test
    public void inactiveArtUnknownExhibitionOtherTextAndCancelOpenNothing() {
        loadMuseum();
        storeArtworksOf(12, 3);
        // The inactive art gets the wrong_code text, unlike the unknown or malformed codes below,
        // which all get wrong_code_description.
        assertNull(shadowOf(scan(String.format(CODE, 12, 206))).getNextStartedActivity());
        assertEquals(context().getString(R.string.wrong_code), ShadowToast.getTextOfLatestToast());

        assertNull(shadowOf(scan(String.format(CODE, 99, 201))).getNextStartedActivity());
        assertEquals(context().getString(R.string.wrong_code_description), ShadowToast.getTextOfLatestToast());

        // Clears the earlier toasts, so a scan that showed no toast cannot pass on the previous
        // scan's text.
        ShadowToast.reset();
        // A code from another host is rejected even though its e and a values name stored data.
        assertNull(shadowOf(scan("https://another.example/?e=11&a=201")).getNextStartedActivity());
        assertEquals(context().getString(R.string.wrong_code_description), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // A museum code without its a parameter is rejected as well.
        assertNull(shadowOf(scan("https://museumguide.example/api/scan?e=11")).getNextStartedActivity());
        assertEquals(context().getString(R.string.wrong_code_description), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        QrScanner cancelled = scan(null);
        assertTrue(cancelled.isFinishing());
        // The count of 0 holds only because of the reset above; a cancel finishes the screen
        // silently.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
