/*
 * Parses one item of a get_module_content reply into twelve string fields by reflection:
 * setModuleContentData walks the item's child nodes and copies the text of each element whose tag
 * equals a public field's name. Values such as lat, lng and the counts stay as text, "" when their
 * element is absent.
 */
package tw.dorlenor.com.a259.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An article, forum type or topic, from get_module_content: its ids, title, date, text, place and
 * reply count.
 */
public class ArticleContentObject {

	public String cid;
	public String title;
	public String updt;
	public String memo;
	public String intro;
	public String icon;
	public String lat;
	public String lng;
	public String guest_list_count;
	public String ct_count;
	public String clt_id;
	public String cl_id;

	public ArticleContentObject() {
		cid = "";
		title = "";
		updt = "";
		memo = "";
		intro = "";
		icon = "";
		lat = "";
		lng = "";
		guest_list_count = "";
		ct_count = "";
		clt_id = "";
		cl_id = "";
	}

	public void setModuleContentData(NodeList element) {

		// Fill each public field from the child element with the same name
		Field fields[] = ArticleContentObject.class.getFields();

		// The cost is fields times child nodes: 12 fields over 25 child nodes, tags and whitespace
		// text together, make 300 node checks.
		for (Field field : fields) {
			try {
				int i = 0;
				while (i < element.getLength()) {
					i++;

					if (Node.ELEMENT_NODE == element.item(i - 1).getNodeType()) {

						if (element.item(i - 1).getNodeName().equals(field.getName())) {
							String value;

							// Through level 10 every child's value is appended, so an element
							// whose text spans several nodes yields all of it. Later levels keep
							// only the first child's value.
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

							// Every field is a public String, so the text is stored on this
							// instance as it is.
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
