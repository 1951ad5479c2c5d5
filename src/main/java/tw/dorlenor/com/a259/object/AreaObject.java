/*
 * Parses one area entry of the get_shopcar3_area reply: each public field is set from the child
 * element named like it, so adding a field whose name matches a tag is enough to read that tag.
 */
package tw.dorlenor.com.a259.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A place the branches are listed by: a state (smsid), city (smcid) or area (smaid) and its
 * name.
 */
public class AreaObject {

	public String smcoid;
	public String smsid;
	public String state;
	public String smcid;
	public String city;
	public String smaid;
	public String area;

	/**
	 * Every field starts at "" so a missing element reads as empty rather than null; an entry with
	 * only smsid and state keeps city as "".
	 */
	public AreaObject() {
		smcoid = "";
		smsid = "";
		state = "";
		smcid = "";
		city = "";
		smaid = "";
		area = "";
	}

	public void setAreaData(NodeList element) {

		// Fill each public field from the child element with the same name
		Field fields[] = AreaObject.class.getFields();

		for (Field field : fields) {
			// The try wraps the whole scan of one field, so a failure is printed and the loop
			// moves on to the next field.
			try {
				int i = 0;
				while (i < element.getLength()) {
					i++;

					// Whitespace text and other non-element nodes are skipped; i is raised before
					// the checks, so item(i - 1) covers indices 0 to getLength() - 1.
					if (Node.ELEMENT_NODE == element.item(i - 1).getNodeType()) {

						if (element.item(i - 1).getNodeName().equals(field.getName())) {
							String value;

							if (Build.VERSION.SDK_INT <= 10) {
								String value_content = new String();

								for (int j = 0; j < element.item(i - 1).getChildNodes().getLength(); j++) {
									value_content += element.item(i - 1).getChildNodes().item(j).getNodeValue();
								}

								value = value_content;
							} else {
								if (element.item(i - 1).getFirstChild() != null)
									value = element.item(i - 1).getFirstChild().getNodeValue();
								else
									value = "";
							}

							field.set(this, value);
						}
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
