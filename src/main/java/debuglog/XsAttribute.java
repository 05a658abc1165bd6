/*
 * Mutable record that the parser fills through setters. enumr starts as an empty raw list of
 * XsEnum, so an attribute without a restriction keeps an empty list rather than null.
 */
package debuglog;

import java.util.ArrayList;

/**
 * Holds one parsed xs:attribute: its name, its type and the enumeration values of its restriction.
 */
public class XsAttribute {
	
	private String name;
	private String type;
	private ArrayList enumr = new ArrayList();
	
	
	public void setName (String name)
	{
		this.name = name;	
	}

	public String getName ()
	{
		return name;	
	}
	
	public void setType (String type)
	{
		this.type = type;	
	}
	
	public String getType ()
	{
		return type;	
	}
	
	public void setEnumr (ArrayList enumr)
	{
		this.enumr = enumr;	
	}
	
	public ArrayList getEnumr ()
	{
		return enumr;	
	}
}
