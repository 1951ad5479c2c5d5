/*
 * Holds one commodity, with title, current and old price, ids, intro, icon, category and sort
 * count, all as strings. setModuleContentData copies each XML child element's text into the public
 * field of the same name, so prices arrive unparsed: "120" stays the string "120".
 */
package tw.dorlenor.com.a259.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CommodityObject {
	/**
	 * 名稱
	 */
	public String title;
	/**
	 * 金額
	 */
	public String price;
	/**
	 * 模組ID
	 */
	public String moid;
	/**
	 * 商品ID
	 */
	public String sg_id;
	/**
	 * 商品簡介
	 */
	public String intro;
	/**
	 * 原金額
	 */
	public String old_price;
	/**
	 * titie旁的圖平
	 */
	public String icon;
	/**
	 * 類別
	 */
	public String cst_id;
	/**
	 * 在廣播的cid
	 */
	public String cid;
	public String apid;
	/**
	 * 排序
	 */
	public String count;
	
	/**
	 * Only direct entries of the given node list are read; tags nested deeper inside a child
	 * element are not looked at, and tags matching no field are ignored.
	 */
	public void setModuleContentData(NodeList element) {

		// fill each public field from the child element with the same name
		Field[] field = CommodityObject.class.getFields();

		for(int k = 0; k < field.length; k++){

			try {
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
