/*
 * Holds one questionnaire item parsed from XML. setQuestionnaireData copies, by reflection, each
 * child element's text into the public field with the same name, parsing it as an integer for the
 * int field maxlength. String fields start null and maxlength starts at 0.
 */
package tw.dorlenor.com.a259.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QuestionnaireObject {

	public String lid;
	public String name;
	public String type;
	public String keyword;
	public String value;
	public String choice;
	public String required;
	public int maxlength;
	
	public QuestionnaireObject() {
		
	}
	
	public void setQuestionnaireData(NodeList element) {
		
		// Fill each public field from the child element with the same name
		Field fields[] = QuestionnaireObject.class.getFields();
		
		for (Field field : fields) {
			try {
				int i = 0;
				while (i<element.getLength()){
					i++;
					
					if(Node.ELEMENT_NODE==element.item(i-1).getNodeType()){
						
						
						if(element.item(i-1).getNodeName().equals(field.getName())){
							String value;
							
							if (Build.VERSION.SDK_INT<=10) {
								
								String value_content = new String();
								
								for (int j = 0; j < element.item(i-1).getChildNodes().getLength(); j++) {
									value_content += element.item(i-1).getChildNodes().item(j).getNodeValue();
								}
								
								value = value_content;
								
							} else {
								if(element.item(i-1).getFirstChild()!=null)
									value = element.item(i-1).getFirstChild().getNodeValue();
								else
									value = "";
							}
							
							// Integer.parseInt throws NumberFormatException for text such as "" or
							// "abc"; being an IllegalArgumentException it is caught below, so
							// maxlength keeps its old value, while "20" sets 20.
							if (field.getType() == int.class)
								field.setInt(this, Integer.parseInt(value));
							else
								field.set(this,value);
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
