/*
 * Builds a tree of XsElement objects from an .xsd file by scanning its bytes tag by tag, without
 * an XML parser. Each tag between '<' and '>' is sorted by substring. Element, attribute,
 * enumeration and restriction tags are pushed on nodeStack, and a closing element tag pops
 * everything down to its open element and folds those items into it. The scan position offset and
 * the stack are fields shared by the helper methods. At the end a single item, the root, must
 * remain, or null is returned.
 */
package debuglog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Stack;

public class XsdParser {
	
	private final String xselement = "xs:element" ;
	private final String xsattribute = "xs:attribute" ;
	private final String xsenumr =  "xs:enumeration" ;
	private final String xsrest = "xs:restriction";
	private final String name_start = "name=\"" ;
	private final String type_start = "type=\"" ;
	private final String value_start = "value=\"" ;
	private final String base_start = "base=\"" ;
	private int offset = 0;
	private int startIndex = 0;
	private int endIndex ;
	private Stack nodeStack = new Stack();
	
	
	/**
	 * Returns null when the file name does not end in .xsd, on any read error, or when the tags
	 * leave other than one item on the stack.
	 */
	public XsElement parse (String s)
	{
		int offset_for__start_angularBracket = -1;
		int offset_for_end_angularBracket = -1;
		
		byte[] content , currentNodeContent;
		
		try
		{
			RandomAccessFile xsdFile = getTheFile(s);
			endIndex = (int)(xsdFile.length()-1) ;
			
			content = new byte[(int)xsdFile.length()];
			xsdFile.read(content,0,(int)xsdFile.length());
			xsdFile.close();
			
			while (offset < content.length)
			{
				 // The start scan leaves offset on '<', and the end scan continues from there to
				 // the next '>'. After both calls offset points at the '>' just found.
				 offset_for__start_angularBracket = getOffset_for__start_angularBracket (content);
				 offset_for_end_angularBracket = getOffset_for_end_angularBracket (content);
				 
				 // Either scan returns -1 only once offset has reached the end, so continue leaves
				 // the loop.
				 if (offset_for__start_angularBracket == -1 || offset_for_end_angularBracket == -1)
					 continue;
				 
				 // The end index is exclusive, hence +1 to include '>', so <xs:enumeration
				 // value="a"/> is copied whole.
				 currentNodeContent = getBytes (content, offset_for__start_angularBracket, offset_for_end_angularBracket + 1);
				 
				 // The order of the tests matters: a self-closing element is a leaf, a closing
				 // element tag ends its open element, and any other element tag opens one. Tags
				 // that match no test, such as xs:complexType or closing attribute tags, are
				 // skipped.
				 if (new String (currentNodeContent).contains(xselement) && (new String(currentNodeContent)).endsWith("/>") )
				 {
					 pushInStack(createNode(false, new String(currentNodeContent)));//self-closing element, so no children allowed
				 }
				 else if (new String (currentNodeContent).contains(xselement) && (new String(currentNodeContent)).startsWith("</") )
				 {
					 popFrmStack();
				 }
				 else if (new String (currentNodeContent).contains(xselement))
				 {
					 pushInStack(createNode(true, new String(currentNodeContent)));
				 }
				 else if (new String (currentNodeContent).contains(xsattribute) && !(new String(currentNodeContent)).startsWith("</") )
				 {
					 // Both self-closing and open attribute tags give one attribute node.
					 pushInStack(createNode(new String(currentNodeContent)));
				 }
				 else if (new String (currentNodeContent).contains(xsenumr) && (new String(currentNodeContent)).endsWith("/>") )
				 {
					 pushInStack(createNodeEnum(new String(currentNodeContent)));
				 }
				 else if (new String (currentNodeContent).contains(xsrest) && !(new String(currentNodeContent)).startsWith("</") )
				 {
					 pushInStack(createNodeRest(new String(currentNodeContent)));
				 }
			}
			
			// A schema whose element tags all pair up leaves just the closed root element.
			if (nodeStack.size()!=1)
				return null;
			else
			{
				return (XsElement)(nodeStack.pop())  ;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	

	
	private XsElement createNode (boolean children_present, String s)
	{
		
		XsElement element = new XsElement(); 
		element.isChildrenAllowed(children_present);
		element.setName(this.findName (s));
		element.setType(this.findType (s));
		return element;
	}	
	
	private XsAttribute createNode (String s)
	{
		XsAttribute attr = new XsAttribute();
		attr.setName(this.findName (s));
		attr.setType (this.findType (s));
		return attr;
	}
	
	private XsEnum createNodeEnum (String s)
	{
		XsEnum xe = new XsEnum();
		xe.setVal(this.findValue (s));
		return xe;
	}
	
	private XsRestriction createNodeRest (String s)
	{
		XsRestriction restrc = new XsRestriction();
		restrc.setBase(this.findBase (s));
		return restrc;
	}
	
	/**
	 * Returns the text between base=" and the next quote, or the rest of the string when no quote
	 * follows, and null when the key is absent. Only the first occurrence counts, so
	 * base="xs:string" gives xs:string.
	 */
	private String findBase (String s1)
	{
		if (s1.contains(base_start))
		{
			int startindx = s1.indexOf(base_start)+ (base_start.length());
			int endindx = startindx ;
			char[] ch = s1.toCharArray();
			
			for (int x = startindx; x < ch.length ; x++)
			{
				if (ch [x] != '"')
				endindx++;	
				else break;
					
			}
			
			return s1.substring(startindx, endindx);
		}
		else
			return null;
			
	}
	
	/**
	 * Same scan with name=", so <xs:element name="log"/> gives log.
	 */
	private String findName (String s1)
	{
		if (s1.contains (name_start))
		{
			int startindx = s1.indexOf(name_start)+ (name_start.length());
			int endindx = startindx ;
			char[] ch = s1.toCharArray();
			
			for (int x = startindx; x < ch.length ; x++)
			{
				if (ch [x] != '"')
				endindx++;	
				else break;
					
			}
			
			return s1.substring(startindx, endindx);					
			
		}
		return null;
	}
	
	private String findValue (String s1)
	{
		if (s1.contains (value_start))
		{
			int startindx = s1.indexOf(value_start)+ (value_start.length());
			int endindx = startindx ;
			char[] ch = s1.toCharArray();
			
			for (int x = startindx; x < ch.length ; x++)
			{
				if (ch [x] != '"')
				endindx++;	
				else break;
					
			}
			return s1.substring(startindx, endindx);			
		}
		else return null;
	}
	
	/**
	 * Same scan with type=", giving null when the tag has no type attribute.
	 */
	private String findType (String s1)
	{
		if (s1.contains (type_start))
		{
			int startindx = s1.indexOf(type_start)+ (type_start.length());
			int endindx = startindx ;
			char[] ch = s1.toCharArray();
			
			for (int x = startindx; x < ch.length ; x++)
			{
				if (ch [x] != '"')
				endindx++;	
				else break;
					
			}
			
			return s1.substring(startindx, endindx);					
		}
		else
			return null;

	}
	
	private void pushInStack (Object o)
	{
		nodeStack.push(o);
	}
	
	/**
	 * Folds everything pushed since the matching open element into it. Because the stack pops
	 * newest first, children, attributes and enumerations end up in reverse document order: open a
	 * with leaves b then c gets children [c, b]. The closed element is pushed back with its flag
	 * cleared, so an enclosing element's later pop takes it as a child.
	 */
	private void popFrmStack ()  
	{
		ArrayList children = new ArrayList ();
		ArrayList attributes = new ArrayList();
		ArrayList enumlist = new ArrayList();
		
		XsElement element;
		String baseStr = null ;
				
		while (!nodeStack.empty())
		{
			Object ref = nodeStack.pop();
		
			if (ref instanceof XsElement)//popped an element
			{
				element = (XsElement)ref;
				if (element.isChildrenAllowed()) //the open element being closed
				{
					// A restriction base and enumerations left here come before every attribute
					// in the document, so they are this element's own.
					if (baseStr != null)
					{
						element.setType(baseStr);
					}

					element.setChildren(children);
					element.setAttribute(attributes);
					element.setEnumr(enumlist);
					element.isChildrenAllowed(false);
					
					pushInStack (element);
					break;
				}
				else 
					children.add(element);
			}	
			else if(ref instanceof XsAttribute )//popped an attribute
			{
				// An attribute is pushed before its restriction and enumerations, so those are
				// popped before it reaches here.
				XsAttribute attr = (XsAttribute)ref;
				
				if (baseStr != null)					
				{
					attr.setType (baseStr) ;
				}
				
				// The restriction base and enumerations popped since the previous attribute are
				// this one's own, so they start afresh for the next one.
				attr.setEnumr(enumlist);
				attributes.add(attr);
				baseStr = null;
				enumlist = new ArrayList();
			}
			else if (ref instanceof XsEnum)//popped an enumeration value
			{
				enumlist.add(ref);
			}
			else if (ref instanceof XsRestriction)//restriction
			{
				baseStr = (((XsRestriction)ref).getBase()) ;
			}
				
		}
				
	}
	
	/**
	 * Opens the path for reading. A name not ending in .xsd closes it and returns null.
	 */
	private RandomAccessFile getTheFile (String s) throws IOException
	{
		RandomAccessFile xsdFile = null;
			
		File ref = new File (s);
		xsdFile = new RandomAccessFile (ref, "r");
		
		if (ref.getAbsolutePath().endsWith(".xsd"))
			return xsdFile;
		else 
		{
			xsdFile.close();
			return null;
		}
	}
	
	/**
	 * Advances the shared offset to the next '<' at or after its current position.
	 */
	private int getOffset_for__start_angularBracket (byte[] contentSource) throws IOException
	{

		while (contentSource.length > offset)
		{
			if (contentSource[offset] == '<')
				return offset;
			
			offset++;		
		}
		return -1;
	}
	
	private int getOffset_for_end_angularBracket (byte[] contentSource) throws IOException
	{
		while (contentSource.length > offset)
		{
			if (contentSource[offset] == '>')
				return offset;
			offset++;		
		}
		return -1;
	}
	
	/**
	 * Copies bytes from startIndex up to but not including endIndex. These parameters hide the
	 * fields of the same names.
	 */
	private byte[] getBytes (byte[] contentsSource, int startIndex, int endIndex) throws IOException
	{
		
		byte[] w = new byte[endIndex - startIndex];
		
		for (int i = 0, j = startIndex; j < endIndex ; i++,j++)
		{
			w[i] = contentsSource[j];
		}
		return w;
	}
}
