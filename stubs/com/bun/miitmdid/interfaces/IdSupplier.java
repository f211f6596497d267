// Stand-in for the MSA OAID SDK's supplier of device ids.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    /**
     * Declares only getOAID, whereas the MSA SDK's IdSupplier also offers isSupported, getVAID and
     * getAAID.
     */
    String getOAID();
}
