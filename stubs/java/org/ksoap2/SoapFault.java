/*
 * Stand-in for the ksoap2-android library, which no reachable registry serves: the exception
 * raised when the server answers with a SOAP Fault (an IOException, as callers catch Exception).
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public SoapFault(String faultcode, String faultstring) {
        super(faultcode + ": " + faultstring);
    }
}
