/*
 * Value holder for one enumeration, read back through getVal.
 */
package debuglog;

/**
 * Holds one parsed xs:enumeration value.
 */
public class XsEnum {
	
	private String val;
	
	
	public void setVal (String val)
	{
		this.val = val;	
	}
	
	public String getVal ()
	{
		return val;	
	}
}
