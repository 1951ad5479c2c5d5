/*
 * Holds one goods spec group, its id and name plus a list of sub-spec id and name pairs, read from
 * an XML element by tag lookup rather than reflection. setGoodsSpec appends to subList without
 * clearing it, so clearDatas must run first when an instance is reused.
 */
package tw.dorlenor.com.a259.object;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BranchGoodsSpecObject {
	
	public String cpgs_id;
	public String cpgs_name;
	public List<SubSpec> subList;
	
	public BranchGoodsSpecObject(){
		subList = new ArrayList<SubSpec>();
	}
	
	public void clearDatas(){
		cpgs_id = "";
		cpgs_name = "";
		subList.clear();
	}
	
	public void setGoodsSpec(Element ele){
		
		// item(0) is the first matching descendant; a missing tag gives null from item(0), and an
		// empty element gives null from getFirstChild, either way ending in a NullPointerException
		// here.
		cpgs_id = ele.getElementsByTagName("cpgs_id").item(0).getFirstChild().getNodeValue();
		cpgs_name = ele.getElementsByTagName("cpgs_name").item(0).getFirstChild().getNodeValue();
		
		NodeList second_item = ele.getElementsByTagName("ccst");
		if(second_item.getLength() > 0){
			
			for (int j = 0; j < second_item.getLength(); j++) {
				Element second_ele = (Element) second_item.item(j);
				SubSpec subObj = new SubSpec();
				subObj.ccst_id = second_ele.getElementsByTagName("ccst_id").item(0).getFirstChild().getNodeValue();
				subObj.ccst_name = second_ele.getElementsByTagName("ccst_name").item(0).getFirstChild().getNodeValue();
				subList.add(subObj);
			}
			
		}
		
	}
	
	public class SubSpec{
		public String ccst_id;
		public String ccst_name;
	}
}
