/*
 * Holds one order line, with ids, title, price, user_count, sg_count, custom1, custom2 and size as
 * strings. setData copies each child element's text into the public field of the same name using
 * reflection, so adding a new public String field is enough to have its tag read too.
 */
package tw.dorlenor.com.a259.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IntegrateOrderObject {
    public String cid;
    public String wmid;
    public String cst_id;
    public String title;
    public String sg_id;
    
    public String price;

    public String user_count;

    public String sg_count;
    
    public String oc_id;
    
    public String custom1;
    
    public String custom2;
    public String size;

    /**
     * Each of the twelve fields scans the full node list; an exception stops that field's scan but
     * not the scans for the other fields.
     */
    public void setData(NodeList element) {
        
        // fill each public field from the child element with the same name
        Field[] field = IntegrateOrderObject.class.getFields();
        
        for(int k = 0; k < field.length; k++){
        	
        	try {
        		for (int i = 0; i < element.getLength(); i++) {
        			
        			if (Node.ELEMENT_NODE == element.item(i).getNodeType()) {
        				
        				if(element.item(i).getNodeName().equals(field[k].getName())){
        					if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1){
        						String value_content = new String();
        						// Concatenation starts from an empty string, so an element with no
        						// children gives "" on this path as well.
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
