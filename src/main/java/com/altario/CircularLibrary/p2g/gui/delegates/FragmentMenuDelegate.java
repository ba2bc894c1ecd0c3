/*
 * Asks a host to open a fragment in a container, using the given enter, exit and pop-enter
 * animation resources.
 */
package com.altario.CircularLibrary.p2g.gui.delegates;

import android.support.v4.app.Fragment;

public interface FragmentMenuDelegate {
    void onOpenFragmentRequest(Fragment targetFragment, int containerId, int enterAnim, int exitAnim, int popEnterAnim);
}
