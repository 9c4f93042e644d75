/*
 * Calls three ApiHelper requests against the stub server that ServerTestBase starts for each test.
 * Each request gets an Answer callback that keeps the response body, and the main looper runs
 * until all three bodies are present. The test then checks the decoded data. It also scans the
 * server's recorded request lines to confirm that each path was called with the same signing and
 * location query parameters.
 */
package com.alnemex.szczecinek.ApiHandlers;

import com.alnemex.szczecinek.Database.ApiEnvelopes.AvailableLanguagesEnvelope;
import com.alnemex.szczecinek.Database.ApiEnvelopes.ExhibitionEnvelope;
import com.alnemex.szczecinek.Database.ApiEnvelopes.MuseumApiEnvelope;
import com.alnemex.szczecinek.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiHelperTest extends ServerTestBase {

    /**
     * Keeps the body of the answer.
     */
    private static class Answer<T> implements Callback<T> {
        T body;

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // Retrofit gives a null body for a non-2xx response, so an error status leaves body
            // null and the wait times out rather than passing.
            body = response.body();
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            throw new AssertionError(t);
        }
    }

    /**
     * Produces lowercase hex with two digits per byte, so the 20-byte digest becomes 40
     * characters. Formatting a negative byte such as -1 with %02x yields "ff", not a sign-extended
     * value.
     */
    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private void assertSignedRequest(String path) throws Exception {
        // Takes the first GET whose line starts with the path followed directly by '?'. If no such
        // request was recorded, get() throws NoSuchElementException.
        String request = server.requests().stream().filter(r -> r.startsWith("GET " + path + "?")).findFirst().get();
        // Pairs are compared whole, so "last_call=0" does not match "last_call=01".
        List<String> query = Arrays.asList(request.substring(request.indexOf('?') + 1).split("&"));
        // The expected sign is the SHA-1 of the installation id, then the same "0" sent as
        // last_call, then a fixed suffix; every signed call is expected to send lat and lng as
        // 0.0.
        for (String parameter : new String[]{"sign=" + sha1(ANDROID_ID + "0" + "SALT_PLACEHOLDER"),
                "installation_id=" + ANDROID_ID, "last_call=0", "lat=0.0", "lng=0.0"}) {
            assertTrue(request, query.contains(parameter));
        }
    }

    @Test
    public void signedCallsReachTheirPathsAndGetTheirData() throws Exception {
        Answer<ExhibitionEnvelope> exhibition = new Answer<>();
        Answer<MuseumApiEnvelope> museums = new Answer<>();
        Answer<AvailableLanguagesEnvelope> languages = new Answer<>();
        ApiHelper.getSingleExhibition(exhibition, context(), new HashMap<>(), 12, "0");
        ApiHelper.getMuseumWithParams(museums, context(), new HashMap<>(), "0");
        ApiHelper.getAvailableLanguages(languages, context(), 652);
        // All three calls are in flight at once; idling the main looper is what lets Retrofit's
        // Android callback executor deliver them.
        waitFor(() -> exhibition.body != null && museums.body != null && languages.body != null);

        assertEquals(2, exhibition.body.getData().size());
        assertEquals(12, exhibition.body.getData().get(0).getSource_id());
        assertEquals(2, museums.body.getData().size());
        assertEquals(Arrays.asList("pl-PL", "en-US"), languages.body.getData());
        assertSignedRequest("/api/exhibition/12");
        assertSignedRequest("/api/museum/");
        assertSignedRequest("/api/available-languages");
        // Besides the signed parameters, available-languages also carries the museum id passed in,
        // 652.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /api/available-languages?") && r.contains("id=652")));
    }
}
