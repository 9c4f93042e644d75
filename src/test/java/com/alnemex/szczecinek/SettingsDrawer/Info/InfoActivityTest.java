/*
 * Checks the Information screen's museum name, description, link, address and phones twice. The
 * first pass runs while the test server answers. The second runs after server.stop(), so the same
 * screen can only be filled from what the app kept after the first pass.
 */
package com.alnemex.szczecinek.SettingsDrawer.Info;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnemex.szczecinek.R;
import com.alnemex.szczecinek.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest extends ServerTestBase {

    private static String text(InfoActivity info, int id) {
        // Casts the found view to TextView, so an id of another view type throws
        // ClassCastException, and an id missing from the layout throws on null.
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    /**
     * Opens the Information screen and checks the museum's info and contact parts.
     */
    private static void assertMuseumShown() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // Both views are awaited because the checks read the info part and the contact part, and
        // either may still be null just after setup.
        waitFor(() -> info.findViewById(R.id.museumName) != null && info.findViewById(R.id.contactUrl) != null);

        assertEquals("Regional Museum in Szczecinek", text(info, R.id.museumName));
        assertTrue(text(info, R.id.museumDescription).startsWith("The museum collects the history of Szczecinek"));
        assertEquals("https://muzeum.szczecinek.example", text(info, R.id.contactUrl));
        assertEquals("ul. Szkolna 1 78-400 Szczecinek, West Pomeranian", text(info, R.id.address));
        LinearLayout phones = info.findViewById(R.id.multiplePhonesContainer);
        assertEquals(2, phones.getChildCount());
        assertEquals("+48 94 372 00 01", ((TextView) phones.getChildAt(0)).getText().toString());
        assertEquals("+48 94 372 00 02", ((TextView) phones.getChildAt(1)).getText().toString());
    }

    @Test
    public void showsTheServersMuseumAndTheCachedOneWhenTheServerFails() {
        assertMuseumShown();
        server.stop();
        assertMuseumShown();
    }
}
