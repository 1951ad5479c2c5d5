/*
 * Holds the account values as strings that start empty. setAccountData fills them by reflection,
 * matching each public field's name to a child element's tag and copying that element's text.
 */
package tw.dorlenor.com.a259.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The app's account, from get_account: its layout number, page, stop flag and pictures.
 */
public class AccountObject {

	public String laid;
	public String pid;
	public String stop;
	public String stop_message;
	public String bg;
	public String inside;

	public AccountObject() {
		laid = "";
		pid = "";
		stop = "";
		stop_message = "";
		bg = "";
		inside = "";
	}

	public void setAccountData(NodeList element) {

		// Fill each public field from the child element with the same name
		Field fields[] = AccountObject.class.getFields();

		// Each field rescans the whole list. A field with no matching element keeps its current
		// value, and when a tag repeats the last one wins: two pid children leave pid as the
		// second one's text.
		for (Field field : fields) {
			try {
				int i = 0;
				while (i < element.getLength()) {
					i++;

					if (Node.ELEMENT_NODE == element.item(i - 1).getNodeType()) {

						if (element.item(i - 1).getNodeName().equals(field.getName())) {
							String value;

							// Through API level 10 all child node values are joined. Later levels
							// read only the first child, and an empty element gives "".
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
