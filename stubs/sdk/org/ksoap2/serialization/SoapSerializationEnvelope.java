/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is not served by Maven Central): writes
 * the SOAP 1.1 request for a SoapObject and reads the reply's body back into SoapObjects.
 */
package org.ksoap2.serialization;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** .NET services take the request's properties in the method's namespace. */
	public boolean dotNet;
	/** No xsi:type attributes on the properties. */
	public boolean implicitTypes;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The reply's result: the first property of the response element. */
	public Object getResponse() {
		if (!(bodyIn instanceof SoapObject))
			return null;
		SoapObject response = (SoapObject) bodyIn;
		return response.getPropertyCount() == 0 ? null : response.getProperty(0);
	}

	/** The request document. */
	public String write() {
		SoapObject out = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		sb.append('<').append(out.getName()).append(" xmlns=\"").append(out.getNamespace()).append("\">");
		for (int i = 0; i < out.getPropertyCount(); i++) {
			String name = out.getPropertyName(i);
			sb.append('<').append(name).append('>').append(escape(String.valueOf(out.getProperty(i))))
					.append("</").append(name).append('>');
		}
		sb.append("</").append(out.getName()).append("></soap:Body></soap:Envelope>");
		return sb.toString();
	}

	/** Reads the reply's body; a fault becomes an exception. */
	public void parse(byte[] reply) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(reply));
		NodeList bodies = doc.getElementsByTagNameNS(ENV, "Body");
		if (bodies.getLength() == 0)
			throw new Exception("no SOAP body");
		Element response = firstElement(bodies.item(0));
		if (response == null)
			throw new Exception("empty SOAP body");
		if ("Fault".equals(response.getLocalName()))
			throw new Exception("SOAP fault: " + response.getTextContent().trim());
		bodyIn = read(response);
	}

	private static Object read(Element element) {
		Element child = firstElement(element);
		if (child == null) {
			String text = element.getTextContent();
			return text.length() == 0 ? new SoapObject(element.getNamespaceURI(), "anyType") : text;
		}
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = child; n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE)
				object.addProperty(n.getLocalName(), read((Element) n));
		}
		return object;
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE)
				return (Element) n;
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
