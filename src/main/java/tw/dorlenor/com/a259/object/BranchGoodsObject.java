/*
 * Holds one branch goods item, such as title, prices, ids, icon, status and intro, all as strings.
 * setGoodsData copies XML child element text into the public field whose name equals the tag, so
 * the XML tags must be spelled exactly like these fields, including sg_id and old_price.
 */
package tw.dorlenor.com.a259.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BranchGoodsObject {
	/**
	 * 商品名稱
	 */
	public String title;
	/**
	 * 商品價格
	 */
	public String price;
	/**
	 * 商品id
	 */
	public String sg_id;
	/**
	 * moid
	 */
	public String moid;
	/**
	 * 原價
	 */
	public String old_price;
	/**
	 * icon
	 */
	public String icon;
	/**
	 * 類別
	 */
	public String cps_id;
	/**
	 * 在廣播的cid
	 */
	public String cid;
	/**
	 * 店家id
	 */
	public String apid;
	/**
	 * 排序
	 */
	public String count;
	public String status;
	/**
	 * 介紹
	 */
	public String intro;
	
	/**
	 * Fields absent from this node list keep whatever they held before, so calling it again on a
	 * reused instance can mix values from two items.
	 */
	public void setGoodsData(NodeList element) {

		// fill each public field from the child element with the same name
		Field[] field = BranchGoodsObject.class.getFields();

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
