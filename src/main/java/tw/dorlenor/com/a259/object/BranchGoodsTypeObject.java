/*
 * Holds a goods category's cst_id and name with a list of second-level subtypes, read from an XML
 * element by tag name. Each call to setGoodsData adds one SubType per <second> descendant to
 * subList, which is never cleared here.
 */
package tw.dorlenor.com.a259.object;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BranchGoodsTypeObject {
	
	public String cst_id;
	public String name;
	
	
	public List<SubType> subList;
	
	public class SubType{
		public String sec_id;
		public String name;
	}
	
	public BranchGoodsTypeObject(){
		subList = new ArrayList<SubType>();
	}
	

	public void setGoodsData(Element ele){
		
		cst_id = ele.getElementsByTagName("cst_id").item(0).getFirstChild().getNodeValue();
		// getElementsByTagName searches all descendants, so the category's own <name> must come
		// before any <second> block's <name> in document order.
		name = ele.getElementsByTagName("name").item(0).getFirstChild().getNodeValue();
		
		NodeList second_item = ele.getElementsByTagName("second");
		if(second_item.getLength() > 0){
			
			for (int j = 0; j < second_item.getLength(); j++) {
				Element second_ele = (Element) second_item.item(j);
				SubType subObj = new SubType();
				subObj.sec_id = second_ele.getElementsByTagName("sec_id").item(0).getFirstChild().getNodeValue();
				subObj.name = second_ele.getElementsByTagName("name").item(0).getFirstChild().getNodeValue();
				subList.add(subObj);
			}
			
		}
		
	}
	
}
