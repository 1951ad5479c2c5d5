/*
 * Stand-in for ksoap2's SoapObject (ksoap2 is not served by Maven Central): a named element with
 * ordered properties. A property is a String for a text element, or a SoapObject; an empty
 * element is a SoapObject named anyType, printed as "anyType{}".
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public int getPropertyCount() {
		return values.size();
	}

	public String getPropertyName(int index) {
		return names.get(index);
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	/** The first property of that name; a missing one throws, as in ksoap2. */
	public Object getProperty(String name) {
		int index = names.indexOf(name);
		if (index < 0)
			throw new RuntimeException("illegal property: " + name);
		return values.get(index);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (int i = 0; i < values.size(); i++)
			sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		return sb.append('}').toString();
	}
}
