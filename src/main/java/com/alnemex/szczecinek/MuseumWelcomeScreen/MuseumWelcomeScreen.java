package com.alnemex.szczecinek.MuseumWelcomeScreen;

import android.support.v7.app.AppCompatActivity;

import com.alnemex.szczecinek.Logs.ApiLogEnvelope;
import com.alnemex.szczecinek.Logs.AppLog;

/**
 * The museum's welcome screen. Nothing opens it yet; the handlers it shares with other screens hand it
 * their click logs through addLog.
 */
public class MuseumWelcomeScreen extends AppCompatActivity {

    ApiLogEnvelope logList = new ApiLogEnvelope();

    public void addLog(AppLog log) {
        logList.addToData(log);
    }
}
