/*
 * Holds one payment method's title, is_cash and cpmc_id, all as strings, copied from XML child
 * elements whose tag names match the public fields. is_cash stays text; nothing here turns it into
 * a boolean.
 */
package tw.dorlenor.com.a259.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BranchPayMathodObject {

	public String title;
	public String is_cash;
	public String cpmc_id;
	
	public void setData(NodeList element) {

		// fill each public field from the child element with the same name
		Field[] field = BranchPayMathodObject.class.getFields();

		for(int k = 0; k < field.length; k++){

			try {
				for (int i = 0; i < element.getLength(); i++) {

					if (Node.ELEMENT_NODE == element.item(i).getNodeType()) {

						if(element.item(i).getNodeName().equals(field[k].getName())){
							// For <title>Cash</title> either branch stores "Cash"; the branches
							// differ only when the element has more than one child node.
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
