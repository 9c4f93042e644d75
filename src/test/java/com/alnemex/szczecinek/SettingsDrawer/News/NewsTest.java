/*
 * Tests the News screen's empty state and the posting of its log list on pause. The list is
 * emptied after the server answers, kept while the server is down, and sent again together with
 * the next entry once a new server is reachable.
 */
package com.alnemex.szczecinek.SettingsDrawer.News;

import android.view.View;
import android.widget.TextView;

import com.alnemex.szczecinek.ApiHandlers.ApiClient;
import com.alnemex.szczecinek.R;
import com.alnemex.szczecinek.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import stub.MuseumApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends ServerTestBase {

    @Test
    public void showsItsHeaderAndTheEmptyListText() {
        News news = Robolectric.buildActivity(News.class).setup().get();
        assertEquals(news.getString(R.string.title_activity_news), ((TextView) news.findViewById(R.id.headerText)).getText().toString());
        assertEquals(View.VISIBLE, news.findViewById(R.id.noNewsContent).getVisibility());
        assertEquals(View.GONE, news.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void logsArePostedOnPauseClearedAfterAnAnswerAndKeptAfterAFailure() throws Exception {
        ActivityController<News> news = Robolectric.buildActivity(News.class).setup();
        news.pause();
        waitFor(() -> news.get().logList.getData().isEmpty());
        assertEquals(1, receivedLogs().size());
        assertTrue(receivedLogs().get(0).contains("\"target_action\":\"newsScreen\""));

        server.stop();
        news.resume().pause();
        waitFor(() -> news.get().logList.getData().size() == 1);

        // Port 0 lets the new server take a free port, so the base URL setting is pointed at it.
        // logFile is reused, and MuseumApiStub opens it in append mode, so the first envelope
        // stays ahead of the new one.
        server = new MuseumApiStub(new File("stubs/server"), logFile, 0);
        System.setProperty(ApiClient.BASE_URL_SETTING, server.url());
        news.resume().pause();
        waitFor(() -> news.get().logList.getData().isEmpty());
        String resent = receivedLogs().get(1);
        // The kept entry and the new one travel in one envelope. Two occurrences of newsScreen
        // split the text into three pieces, hence length minus one; the envelope itself is the
        // failure message.
        assertEquals(resent, 2, resent.split("newsScreen").length - 1);
    }
}
