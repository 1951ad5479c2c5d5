/*
 * Four public string fields and no methods, so callers assign every value directly.
 */
package tw.dorlenor.com.a259.object;

public class BrachOrderSpecObject {

	public String cpgs_name;
	public String ccst_name;
	public String ccst_id;
	public String cpgs_id;
	
}
