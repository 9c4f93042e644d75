/*
 * Callback for handing a Museum object on to a fragment.
 */
package com.alnemex.szczecinek.MuseumWelcomeScreen;

import com.alnemex.szczecinek.Database.Model.Museum;

public interface FragmentCommunication {
    public void passDataToFragment(Museum museum);
}
