/*
 * Shows a news screen with a localized header, a toolbar and a list view whose empty view appears
 * when the list has no items, and it records screen-visit logs. Each onResume appends a resume log
 * to logList and remembers that log's timestamp. Each onPause writes the seconds elapsed since
 * that timestamp into the matching log and sends the envelope. onStart recreates the activity when
 * the device locale differs from the one captured in onCreate.
 */
package com.alnemex.szczecinek.SettingsDrawer.News;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnemex.szczecinek.HandlersAndHelpers.InternetConnection;
import com.alnemex.szczecinek.HandlersAndHelpers.TopButtonToolbarHandler;
import com.alnemex.szczecinek.Logs.ApiLogEnvelope;
import com.alnemex.szczecinek.Logs.AppLog;
import com.alnemex.szczecinek.Logs.LogHelper;
import com.alnemex.szczecinek.R;

import java.util.Locale;

public class News extends Activity {

    private TextView header;
    ListView newsListView;
    /**
     * Timestamp of the latest resume log, in the seconds that onPause subtracts from.
     */
    long objectTimestamp;
    ApiLogEnvelope logList;

    String localLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set view
        setContentView(R.layout.settings_item_content_drawer_layout);

        localLanguage = Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry();

        logList = new ApiLogEnvelope();

        if (!InternetConnection.isNetworkConnected(News.this)) {
            Toast.makeText(News.this,
                    News.this.getString(R.string.no_connection_enable_wifi), Toast.LENGTH_SHORT).show();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                newsListView = (ListView) findViewById(R.id.list);
                newsListView.setEmptyView(findViewById(R.id.noNewsContent));
                header = (TextView) findViewById(R.id.headerText);
                header.setText(R.string.title_activity_news);
                new TopButtonToolbarHandler(News.this,
                        News.this.getWindow().getDecorView().getRootView(), LogHelper.NO_SOURCE_ID);
            }
        });

    }

    @Override
    protected void onStart() {
        // Rebuilds the activity when the locale has changed, so its strings reload in the new
        // language.
        if (!localLanguage.equals(Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry())){
            recreate();
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppLog log = LogHelper.createOnResumeLog(News.this, LogHelper.NO_SOURCE_ID, "newsScreen");
        objectTimestamp = log.getTimestamp();
        logList.addToData(log);
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (AppLog l : logList.getData()){
            // Every log that shares the resume timestamp gets the elapsed time; for example,
            // resuming at 1000 and pausing at 1045 gives 45.
            if (objectTimestamp == l.getTimestamp()){
                l.setTimeSinceLastAction(System.currentTimeMillis()/1000L - objectTimestamp);
            }
        }
        LogHelper.sendLog(News.this,logList);
    }
}
