/*
 * Stand-in for ksoap2's HttpTransportSE (ksoap2 is not served by Maven Central): posts the
 * envelope to the service address with HttpURLConnection and reads the reply into it.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {
	private final String url;
	/** Keep the request document in requestDump. */
	public boolean debug;
	/**
	 * With debug on, only the request is kept here; ksoap2's own transport also keeps the reply in
	 * responseDump.
	 */
	public String requestDump;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
		String request = envelope.write();
		if (debug)
			requestDump = request;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			OutputStream out = connection.getOutputStream();
			out.write(request.getBytes("utf-8"));
			out.close();
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null)
				throw new IOException("HTTP " + status);
			envelope.parse(readAll(in));
		} finally {
			connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}
}
