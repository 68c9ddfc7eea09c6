/*
 * Stand-in for the ksoap2-android library, which no reachable registry serves: the SOAP envelope
 * base with the SOAP version constant and the outgoing/incoming body fields WebServices uses.
 */
package org.ksoap2;

public class SoapEnvelope {
    /** SOAP 1.1. */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The object written into the request Body. */
    public Object bodyOut;
    /** The object read from the reply Body, set by the transport. */
    public Object bodyIn;

    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
