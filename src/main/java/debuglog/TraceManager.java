/*
 * Formats each trace as date, module and message and routes it by the form string to TraceWriter's
 * text, XML or console writer. The flag is checked on every call, so a manager built with it false
 * writes nothing, although it still builds its writer. Any exception from writing is caught and
 * appended to an error file, so trace never throws to its caller.
 */
package debuglog;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * The public entry to tracing. It holds the one TraceWriter and hands each trace to it in the
 * form given: TEXT, XML, or anything else for the console.
 */
public class TraceManager {
	private boolean TRACEFLAG = false;
	private String logFileForm = null;
	private TraceWriter writer = null;

	public TraceManager(boolean TRACEFLAG, double logFileSize, String logloc, String logFileForm, Backup bak) {
		this.TRACEFLAG = TRACEFLAG;
		this.logFileForm = logFileForm;
		this.writer = new TraceWriter(TRACEFLAG, logFileSize, logloc, logFileForm, bak);
	}

	public void trace(String module, String message) {
		if (!this.TRACEFLAG) {
			return;
		}
		// The same date string goes into the text line and into the XML date attribute.
		String date = new Date().toString();
		// The text line is passed as one part, since writeToTextFile writes a newline after every
		// part.
		String line = date + " " + module + " " + message;
		try {
			// Form names are case-sensitive. Any other string, lower-case text included, falls
			// through to the console.
			if (this.logFileForm.equals("TEXT")) {
				this.writer.writeToTextFile(line);
			} else if (this.logFileForm.equals("XML")) {
				this.writer.writeToXmlFile(date, module, message);
			} else {
				this.writer.writeToConsole(line);
			}
		} catch (Exception e) {
			createErrorFile(e.toString());
		}
	}

	/**
	 * Appends the date and the error as one line to debuglog_error.txt in the working directory,
	 * not in the log folder, which may be the thing that failed.
	 */
	public static void createErrorFile(String error) {
		try {
			FileWriter errorFile = new FileWriter("debuglog_error.txt", true);
			errorFile.write(new Date().toString() + " " + error + "\n");
			errorFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
