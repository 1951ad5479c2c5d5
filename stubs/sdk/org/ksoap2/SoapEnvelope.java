/*
 * Stand-in for ksoap2's SoapEnvelope (ksoap2 is not served by Maven Central): the SOAP 1.1
 * envelope's namespace, and the body's in and out objects.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public String encodingStyle;
	/** What the call sends in the body. */
	public Object bodyOut;
	/** The object the reply's body held. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
	}
}
