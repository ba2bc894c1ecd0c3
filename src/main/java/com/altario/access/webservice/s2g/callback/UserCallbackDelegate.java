package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.Address;
import com.altario.CircularData.s2g.data.AddressBook;

/**
 * These callbacks are provided so the user interface can be updated with the information received
 * from the service using the WebServices API Manager.
 *
 * This is the user Callback delegate used by the Web Services API Manager
 *
 */

public interface UserCallbackDelegate {
    void getAddressBookCallback(AddressBook addressBook, int responseCode);
    void addAddressCallback(Address address, int responseCode );
    void resetPasswordCallback(int responseCode);

}
