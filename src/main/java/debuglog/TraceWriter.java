/*
 * Appends trace messages to a size-limited debug log in the log directory: as plain text lines in
 * debuglog.txt, as log elements in debuglog.xml, or on the console. The constructor opens or loads
 * the file and seeds trackedLogSize from its current length. Each text or XML write adds its
 * entry's size to that count, and once the count passes logFileSizeInMB megabytes the log is
 * rotated. Rotation either zips the file into the next free backupN.zip under the Backup location
 * or copies it to a debuglog_old file, then restarts the log empty.
 */
package debuglog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TraceWriter {
	/**
	 * Limit in megabytes, compared as 1048576 times this value, so 0.5 gives a limit of 524288.
	 */
	private double logFileSizeInMB = 0.0;
	/**
	 * Running size of the current log, seeded from the file length and reset to 0 on rotation. For
	 * text it is also the write position.
	 */
	private long trackedLogSize = 0L;
	/**
	 * Lowest backup number still to try. It is kept across rotations so each scan for a free zip
	 * name starts where the last one ended.
	 */
	private int zipFileCounter = 1;
	private String logFileLocation = null;
	private RandomAccessFile out = null;
	private Backup bak = null;
	private String filenamePath = null;
	private File file = null;
	private Document docu = null;
	private Element root = null;

	protected TraceWriter(boolean TRACEFLAG, double logFileSize, String logloc, String logFileForm, Backup bak) {
		this.logFileLocation = logloc;
		this.logFileSizeInMB = logFileSize;
		this.bak = bak;
		try {
			// With the flag off nothing is opened, so out, docu and root stay null.
			if (TRACEFLAG) {
				String filename = null;

				// Any format other than "TEXT" takes the XML file name, but only "XML" loads or
				// creates a document.
				if (logFileForm.equals("TEXT")) {
					filename = "debuglog.txt";
				} else {
					filename = "debuglog.xml";
				}
				this.filenamePath = logloc + File.separator + filename;
				this.file = new File(this.filenamePath);

				// A missing file gives length 0, which the XML branch treats as a new log.
				this.trackedLogSize = this.file.length();

				if (logFileForm.equals("TEXT")) {
					this.out = new RandomAccessFile(this.file, "rw");
				} else if (logFileForm.equals("XML")) {
					if (this.trackedLogSize == 0L) {
						createNewXml();
					} else {
						// An existing XML log is parsed back into docu so later entries are
						// appended to its root. The parser validates against W3C XML Schema with
						// external entities turned off.
						DocumentBuilderFactory docuBuilFact = DocumentBuilderFactory.newInstance();
						docuBuilFact.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage",
								XMLConstants.W3C_XML_SCHEMA_NS_URI);
						docuBuilFact.setNamespaceAware(true);
						docuBuilFact.setValidating(true);
						docuBuilFact.setFeature("http://xml.org/sax/features/external-general-entities", false);
						docuBuilFact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						DocumentBuilder docuBuil = docuBuilFact.newDocumentBuilder();
						this.docu = docuBuil.parse(new File(this.filenamePath));
						this.root = this.docu.getDocumentElement();
					}
				}
			}
		} catch (Exception e) {
			TraceManager.createErrorFile(e.toString());
		}
	}

	/**
	 * Part 0 of message is the date and part 1 the module, and every later part becomes text in
	 * the same log element. With fewer than three parts the element gets no attributes or text.
	 * Always returns true.
	 */
	protected boolean writeToXmlFile(String... message) throws IOException {
		updateXmlFileSize(message);

		checkXmlFileSize();

		Element childRoot = this.docu.createElement("log");

		int x = 0;
		// Example: ("d", "m", "a", "b") gives date="d", module="m" and the text "a" then "\nb".
		while (x < message.length - 2) {
			childRoot.setAttribute("date", message[0]);
			childRoot.setAttribute("module", message[1]);

			// Each message part is kept, a newline before every part after the first.
			childRoot.appendChild(this.docu.createTextNode((x > 0 ? "\n" : "") + message[x + 2]));
			x++;
		}

		this.root.appendChild(childRoot);

		// The full document, not just the new entry, is serialized over the file on every write.
		writeXmlFile(this.docu);

		return true;
	}

	/**
	 * Counts the UTF-16 characters of each part rather than encoded bytes, plus a fixed 11 per
	 * entry.
	 */
	private void updateXmlFileSize(String... message) {
		for (int i = 0; i < message.length; i++) {
			this.trackedLogSize += message[i].length();
		}
		this.trackedLogSize += 11L;
	}

	private void checkXmlFileSize() {
		// Checked after the new entry is counted, so with a 1 MB limit rotation happens once the
		// count exceeds 1048576.
		if (this.trackedLogSize > 1048576.0 * this.logFileSizeInMB) {
			if (this.bak.isBackup()) {
				doBackUp();
			} else {
				try {
					createOldXmlFile();
				} catch (Exception e) {
					e.printStackTrace();
					// The log is kept whole where the old copy failed.
					return;
				}
			}

			// Replaces the document with an empty root and overwrites the file, so the next entry
			// starts the fresh log.
			createNewXml();
		}
	}

	private void createOldXmlFile() throws FileNotFoundException, IOException {
		// Reads the whole current file into one array; any earlier debuglog_old.xml is
		// overwritten.
		byte[] oldfile = new byte[(int) this.file.length()];
		FileInputStream objFileIs = new FileInputStream(this.file);
		objFileIs.read(oldfile);
		objFileIs.close();
		FileOutputStream objFileOs = new FileOutputStream(
				new File(this.logFileLocation + File.separator + "debuglog_old.xml"));
		objFileOs.write(oldfile);
		objFileOs.close();
		this.trackedLogSize = 0L;
	}

	private void doBackUp() {
		// Skips numbers already taken. With backup1.zip and backup2.zip present, the log goes to
		// backup3.zip and the counter moves to 4.
		while (new File(this.bak.getLoc() + File.separator + "backup" + this.zipFileCounter + ".zip").exists())
			this.zipFileCounter += 1;
		backUpLog(this.bak.getLoc() + File.separator + "backup" + this.zipFileCounter + ".zip");
		this.zipFileCounter += 1;
		this.trackedLogSize = 0L;
	}

	/**
	 * Builds a document holding only an MSMLOG root and writes it at once, replacing any earlier
	 * file content.
	 */
	private void createNewXml() {
		try {
			DocumentBuilderFactory docuBuilFact = DocumentBuilderFactory.newInstance();
			DocumentBuilder docuBuil = docuBuilFact.newDocumentBuilder();
			this.docu = docuBuil.newDocument();

			this.root = this.docu.createElement("MSMLOG");
			this.docu.appendChild(this.root);

			writeXmlFile(this.docu);
		} catch (Exception e) {
			TraceManager.createErrorFile(e.toString());
		}
	}

	/**
	 * Serializes doc1 with indentation to the log file, replacing its content. Transform errors
	 * are reported through TraceManager.createErrorFile rather than thrown.
	 */
	public void writeXmlFile(Document doc1) {
		try {
			DOMSource source = new DOMSource(doc1);
			StreamResult result = new StreamResult(this.file);

			Transformer trf = TransformerFactory.newInstance().newTransformer();

			trf.setOutputProperty(OutputKeys.INDENT, "yes");

			trf.transform(source, result);
		} catch (TransformerConfigurationException e) {
			TraceManager.createErrorFile(e.toString());
		} catch (TransformerException e) {
			TraceManager.createErrorFile(e.toString());
		}
	}

	protected boolean writeToTextFile(String... message) throws IOException {
		// Bytes are counted with the platform default charset, the same one the getBytes calls
		// below use to write.
		int logbytes = determineLogSize(message);

		// Rotation is checked before writing, so an entry that would push the log past the limit
		// starts the new one. With a limit of 1048576 and trackedLogSize 1048570, a 10-byte entry
		// rotates first.
		checkTextFileSize(logbytes);

		// Writing starts at the tracked size, not the file length. After a rotation this is 0 and
		// the file has been emptied, so new entries start a fresh log.
		this.out.seek(this.trackedLogSize);
		for (int i = 0; i < message.length; i++) {
			this.out.write(message[i].getBytes());
			this.out.write("\n".getBytes());
		}
		this.trackedLogSize += logbytes;
		return false;
	}

	/**
	 * Returns the total byte count of all parts plus one newline per part. For example, "a" and "bc"
	 * give 5.
	 */
	private int determineLogSize(String... message) {
		int logbytes = 0;
		for (int i = 0; i < message.length; i++) {
			logbytes += message[i].getBytes().length;
		}
		logbytes += message.length;
		return logbytes;
	}

	private void checkTextFileSize(int logbytes) throws IOException {
		// Unlike the XML path, the incoming entry is added in only for this test; trackedLogSize
		// grows after the write.
		if (this.trackedLogSize + logbytes > 1048576.0 * this.logFileSizeInMB) {
			if (this.bak.isBackup()) {
				doBackUp();
			} else {
				try {
					createOldTextFile();
				} catch (Exception e) {
					TraceManager.createErrorFile(e.toString());
				}
			}
			// Cut to 0 after a rotation; where the old copy failed, the file is left whole.
			this.out.setLength(this.trackedLogSize);
		}
	}

	private void createOldTextFile() throws FileNotFoundException, IOException {
		// Copies only the first trackedLogSize bytes, the part this log has written, to
		// debuglog_old.txt.
		byte[] oldfile = new byte[(int) this.trackedLogSize];
		FileInputStream objFileIs = new FileInputStream(this.file);
		objFileIs.read(oldfile);
		objFileIs.close();
		FileOutputStream objFileOs = new FileOutputStream(
				new File(this.logFileLocation + File.separator + "debuglog_old.txt"));
		objFileOs.write(oldfile);
		objFileOs.close();
		this.trackedLogSize = 0L;
	}

	/**
	 * Prints each part on its own line; nothing is counted or rotated, and false is returned.
	 */
	protected boolean writeToConsole(String... message) {
		for (int i = 0; i < message.length; i++) {
			System.out.println(message[i]);
		}

		return false;
	}

	/**
	 * Zips the log file as one entry named by its full path, copying 1 KB at a time. Failures are
	 * reported through TraceManager.createErrorFile, and the caller resets trackedLogSize either
	 * way.
	 */
	protected void backUpLog(String tfile) {
		try {
			byte[] buf = new byte[1024];

			ZipOutputStream objOutZipStream = new ZipOutputStream(new FileOutputStream(tfile));

			FileInputStream objInputStream = new FileInputStream(this.filenamePath);

			objOutZipStream.putNextEntry(new ZipEntry(this.filenamePath));

			int len;
			while ((len = objInputStream.read(buf)) > 0) {

				objOutZipStream.write(buf, 0, len);
			}

			objInputStream.close();

			objOutZipStream.close();
		} catch (Exception e) {
			TraceManager.createErrorFile(e.toString());
		}
	}
}
