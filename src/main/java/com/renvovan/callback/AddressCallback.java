/*
 * Receives the resolved address text, posted through AddressResolver's handler.
 */
package com.renvovan.callback;

public interface AddressCallback {
    void onAddressResolved(String address);
}
