/*
 * Holds one time slot with list, htid, txt and time strings, filled from XML child elements by
 * reflection on the four public field names.
 */
package tw.dorlenor.com.a259.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HospitalTimeObject {

	public String list;
	public String htid;
	public String txt;
	public String time;
	
	/**
	 * Missing tags leave their field unchanged, and an empty node list leaves the whole object as
	 * it was, since the inner loop body never runs.
	 */
	public void setHospitalTimeData(NodeList element) {

		// fill each public field from the child element with the same name
		Field[] field = HospitalTimeObject.class.getFields();

		for(int k = 0; k < field.length; k++){

			try {
				for (int i = 0; i < element.getLength(); i++) {

					if (Node.ELEMENT_NODE == element.item(i).getNodeType()) {

						// Matching uses String.equals, so case counts: a <Time> tag would not fill
						// time.
						if(element.item(i).getNodeName().equals(field[k].getName())){
							if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1){
								String value_content = new String();
								for(int j = 0; j < element.item(i).getChildNodes().getLength();j++){
									value_content += element.item(i).getChildNodes().item(j).getNodeValue();
								}
								field[k].set(this, value_content);
							}else{
								if(element.item(i).getFirstChild() != null){
									field[k].set(this, element.item(i).getFirstChild().getNodeValue());
								}else{
									field[k].set(this, "");
								}
							}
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
