/*
 * Writes small schemas under an xs:schema root into a temporary folder and checks the tree
 * XsdParser builds: names, types taken from a type attribute or a restriction base, enumeration
 * values and attributes. Children, attributes and enumeration values all come out in reverse
 * document order. It also pins down the inputs for which parse returns null.
 */
package debuglog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XsdParserTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	private String write (String name, String body) throws Exception
	{
		File f = new File(tmp.getRoot(), name);
		// Every file gets the XML declaration and the schema namespace bound to xs, so a body
		// holds only the schema content.
		Files.writeString(f.toPath(), "<?xml version=\"1.0\"?>\n<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n" + body + "</xs:schema>\n");
		return f.getPath();
	}
	
	private String vals (ArrayList enumr)
	{
		String s = "";
		for (Object o : enumr)
			s += ((XsEnum)o).getVal() + " ";
		// trim drops the trailing space, so a list with no values gives an empty string.
		return s.trim();
	}
	
	@Test
	public void parseBuildsTheElementTree () throws Exception
	{
		String path = write("log.xsd",
				"<xs:element name=\"log\"><xs:complexType><xs:sequence>\n"
				+ "<xs:element name=\"module\" type=\"xs:string\"/>\n"
				+ "<xs:element name=\"color\"><xs:simpleType><xs:restriction base=\"xs:string\">\n"
				+ "<xs:enumeration value=\"red\"/><xs:enumeration value=\"blue\"/>\n"
				+ "</xs:restriction></xs:simpleType></xs:element>\n"
				+ "</xs:sequence>\n"
				+ "<xs:attribute name=\"id\" type=\"xs:int\"/>\n"
				+ "<xs:attribute name=\"level\">\n"
				+ "<xs:simpleType><xs:restriction base=\"xs:token\"><xs:enumeration value=\"INFO\"/></xs:restriction></xs:simpleType>\n"
				+ "</xs:attribute>\n"
				+ "</xs:complexType></xs:element>\n");
		
		XsElement root = new XsdParser().parse(path);
		
		// An element with an inline complexType and no type attribute keeps a null type, which
		// concatenation prints as null.
		assertEquals("log null", root.getName() + " " + root.getType());
		// Children come out in reverse document order.
		XsElement color = (XsElement)root.getChildren().get(0);
		XsElement module = (XsElement)root.getChildren().get(1);
		assertEquals(2, root.getChildren().size());
		assertEquals("module xs:string", module.getName() + " " + module.getType());
		assertEquals("color xs:string", color.getName() + " " + color.getType());
		assertEquals("blue red", vals(color.getEnumr()));
		
		assertEquals(2, root.getAttribute().size());
		XsAttribute level = (XsAttribute)root.getAttribute().get(0);
		XsAttribute id = (XsAttribute)root.getAttribute().get(1);
		assertEquals("level xs:token INFO", level.getName() + " " + level.getType() + " " + vals(level.getEnumr()));
		// id has no restriction, so its list is empty and the expected string ends in a space.
		assertEquals("id xs:int ", id.getName() + " " + id.getType() + " " + vals(id.getEnumr()));
	}
	
	@Test
	public void parseGivesNullForAWrongPathOrMoreThanOneTopElement () throws Exception
	{
		// The content here is valid, so only the .txt name makes this case return null.
		assertNull(new XsdParser().parse(write("log.txt", "<xs:element name=\"a\" type=\"xs:string\"/>\n")));
		assertNull(new XsdParser().parse(new File(tmp.getRoot(), "missing.xsd").getPath()));
		assertNull(new XsdParser().parse(write("two.xsd", "<xs:element name=\"a\" type=\"xs:string\"/>\n<xs:element name=\"b\" type=\"xs:string\"/>\n")));
	}
}
