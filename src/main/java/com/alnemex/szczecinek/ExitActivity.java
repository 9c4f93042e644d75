/*
 * Shows the exit layout and finishes at once, so the activity closes as soon as it is created.
 */
package com.alnemex.szczecinek;

import android.app.Activity;
import android.os.Bundle;

public class ExitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_activity);

        finish();

    }
}
