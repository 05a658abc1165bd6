/*
 * Holds one element parsed from an XSD: its name, type, child elements, attributes and enumeration
 * values, plus a flag for whether it may still take children.
 */
package debuglog;

import java.util.ArrayList;

public class XsElement {
	
	private ArrayList children = new ArrayList();
	private ArrayList attributes = new ArrayList();
	private boolean children_allow = false;
	private String name;
	private String type;
	private ArrayList enumr = new ArrayList();
	
	
	public void setChildren (ArrayList children)
	{
		this.children = children;
	}
	
	/**
	 * This overload sets the flag. XsdParser sets it true for an open tag and false once the
	 * closing tag has gathered its children.
	 */
	public void isChildrenAllowed (boolean children_allow)
	{
		this.children_allow = children_allow ;	
	}
	
	public boolean isChildrenAllowed ()
	{
		return children_allow;	
	}
	
	public ArrayList getChildren ()
	{
		return children;
	}
	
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
	
	public void setAttribute (ArrayList attributes)
	{
		this.attributes = attributes;	
	}
	
	public ArrayList getAttribute ()
	{
		return attributes;	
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
