/*
 * Notified when a sign-in alert is cancelled.
 */
package com.altario.CircularLibrary.p2g.gui.delegates;

public interface SignInAlertDelegate {
    public void onSignInAlertCancel();
}
