/*
 * Holds one question record as twelve string fields, among them problem, answer and the is_reply
 * and is_secret flags. setQuestionData fills them by reflection from child elements carrying the
 * same tag names.
 */
package tw.dorlenor.com.a259.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BranchQuestionObject {

	public String cid;
	public String wmid;
	public String adt;
	public String pdt;
	public String sg_id;
	public String problem;
	public String answer;
	public String wm_name;
	public String wm_pic;
	public String is_reply;
	public String is_secret;
	public String cps_id;
	
	
	public void setQuestionData(NodeList element) {

		// fill each public field from the child element with the same name
		Field[] field = BranchQuestionObject.class.getFields();

		for(int k = 0; k < field.length; k++){

			try {
				// For each field the whole child list is scanned again; with twelve fields and 30
				// child nodes that is 360 checks per call.
				for (int i = 0; i < element.getLength(); i++) {

					if (Node.ELEMENT_NODE == element.item(i).getNodeType()) {

						if(element.item(i).getNodeName().equals(field[k].getName())){
							if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1){
								String value_content = new String();
								for(int j = 0; j < element.item(i).getChildNodes().getLength();j++){
									value_content += element.item(i).getChildNodes().item(j).getNodeValue();
								}
								field[k].set(this, value_content);
							}else{
								// A tag with text yields that text; a tag like <answer/> yields
								// "".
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
