/*
 * Drives the library from command-line arguments. In trace mode it builds a Backup and a
 * TraceManager, then traces each message from args[6] on under the module in args[5]. In any other
 * mode it parses the schema in args[1] and prints the element tree, with attributes and children
 * indented two more spaces than their element.
 */
import java.util.ArrayList;

import debuglog.Backup;
import debuglog.TraceManager;
import debuglog.XsAttribute;
import debuglog.XsElement;
import debuglog.XsEnum;
import debuglog.XsdParser;

/**
 * Runs the library from the command line, after the build:
 * java -cp target/classes example/Example.java trace <logFolder> <TEXT|XML|CONSOLE> <sizeMB> <backupFolder|-> <module> <message>...
 * java -cp target/classes example/Example.java xsd <file.xsd>
 */
public class Example {
	public static void main(String[] args) {
		if (args[0].equals("trace")) {
			// A dash in place of the backup folder turns zipping off.
			Backup bak = args[4].equals("-") ? new Backup(false, null) : new Backup(true, args[4]);
			TraceManager manager = new TraceManager(true, Double.parseDouble(args[3]), args[1], args[2], bak);
			for (int i = 6; i < args.length; i++) {
				manager.trace(args[5], args[i]);
			}
		} else {
			// parse gives null for a wrong path or more than one top element, and that prints as
			// null.
			XsElement root = new XsdParser().parse(args[1]);
			if (root == null) {
				System.out.println("null");
			} else {
				print(root, "");
			}
		}
	}

	private static void print(XsElement element, String indent) {
		System.out.println(indent + element.getName() + " " + element.getType() + values(element.getEnumr()));
		for (Object o : element.getAttribute()) {
			XsAttribute attr = (XsAttribute) o;
			System.out.println(indent + "  @" + attr.getName() + " " + attr.getType() + values(attr.getEnumr()));
		}
		for (Object o : element.getChildren()) {
			print((XsElement) o, indent + "  ");
		}
	}

	/**
	 * The list is raw, so each item is cast. An empty list gives an empty string, so nothing is
	 * printed after the type.
	 */
	private static String values(ArrayList enumr) {
		String s = "";
		for (Object o : enumr) {
			s += " " + ((XsEnum) o).getVal();
		}
		return s;
	}
}
