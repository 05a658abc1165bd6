/*
 * Its base becomes the type of the enclosing element or attribute, as the parser tests show.
 */
package debuglog;

/**
 * Holds the base type of one parsed xs:restriction while the parser's stack is unwound.
 */
public class XsRestriction {
	
	private String base;
	
	
	public void setBase (String base)
	{
		this.base = base;	
	}
	
	public String getBase ()
	{
		return base;	
	}
}
