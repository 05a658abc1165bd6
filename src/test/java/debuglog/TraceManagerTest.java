/*
 * Checks TraceManager and TraceWriter against files in a temporary folder. It covers the line and
 * element shape of TEXT and XML logs, appending across managers, console output, the off flag,
 * size-based rotation to an old copy or a numbered zip, and error-file reporting. Console output
 * is captured by swapping System.out and is always restored.
 */
package debuglog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TraceManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// 60 characters: with the date and module, three entries pass a limit of 0.0002 MB (209 characters).
	private static final String LONG = "x".repeat(59);

	private String read(File dir, String name) throws Exception {
		return Files.readString(new File(dir, name).toPath());
	}

	/**
	 * Every manager from this helper has tracing on and the small rotation limit.
	 */
	private TraceManager manager(File dir, String form, Backup bak) {
		return new TraceManager(true, 0.0002, dir.getPath(), form, bak);
	}

	@Test
	public void textLogAddsOneLinePerTraceAndALaterManagerContinues() throws Exception {
		File dir = tmp.getRoot();
		TraceManager first = new TraceManager(true, 1, dir.getPath(), "TEXT", new Backup(false, null));
		// readAllLines decodes UTF-8, so this entry checks that the accented character comes back
		// intact.
		first.trace("mod", "oné");
		first.trace("mod", "two");
		// A second manager on the same folder must append rather than truncate, which gives three
		// lines in all.
		new TraceManager(true, 1, dir.getPath(), "TEXT", new Backup(false, null)).trace("other", "three");

		List<String> lines = Files.readAllLines(new File(dir, "debuglog.txt").toPath());
		assertEquals(3, lines.size());
		assertTrue(lines.get(0).endsWith(" mod oné"));
		assertTrue(lines.get(1).endsWith(" mod two"));
		assertTrue(lines.get(2).endsWith(" other three"));

		File parts = tmp.newFolder("parts");
		TraceWriter writer = new TraceWriter(true, 1, parts.getPath(), "TEXT", new Backup(false, null));
		// Each part becomes its own line, so three parts and then one give four newline-terminated
		// lines.
		writer.writeToTextFile("a", "b", "c");
		writer.writeToTextFile("d");
		assertEquals("a\nb\nc\nd\n", read(parts, "debuglog.txt"));
	}

	@Test
	public void xmlLogHoldsOneElementPerTraceAndALaterManagerAppends() throws Exception {
		File dir = tmp.getRoot();
		TraceManager first = new TraceManager(true, 1, dir.getPath(), "XML", new Backup(false, null));
		first.trace("mod", "one");
		new TraceManager(true, 1, dir.getPath(), "XML", new Backup(false, null)).trace("other", "two");

		String xml = read(dir, "debuglog.xml");
		// Both entries must sit inside one MSMLOG root, so a later manager has to add its entry
		// before the closing tag.
		assertTrue(xml.matches("(?s).*<MSMLOG>\\s*<log date=\"[^\"]+\" module=\"mod\">one</log>"
				+ "\\s*<log date=\"[^\"]+\" module=\"other\">two</log>\\s*</MSMLOG>\\s*"));

		File parts = tmp.newFolder("parts");
		new TraceWriter(true, 1, parts.getPath(), "XML", new Backup(false, null)).writeToXmlFile("d", "m", "a", "b", "c");
		// In XML the parts are joined with newlines inside a single log element, with no trailing
		// newline.
		assertTrue(read(parts, "debuglog.xml").contains(" module=\"m\">a\nb\nc</log>"));
	}

	private String printedBy(boolean traceflag, String form) {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			new TraceManager(traceflag, 1, tmp.getRoot().getPath(), form, new Backup(false, null)).trace("mod", "hello");
		} finally {
			System.setOut(stdout);
		}
		return printed.toString();
	}

	@Test
	public void consoleLogPrintsOneLineAndWritesNoFile() {
		// \R matches any line break, so the check holds for either platform line separator.
		assertTrue(printedBy(true, "CONSOLE").matches(".+ mod hello\\R"));
		assertEquals(0, tmp.getRoot().list().length);
	}

	@Test
	public void tracingOffWritesNothingInAnyForm() {
		for (String form : new String[] { "TEXT", "XML", "CONSOLE" }) {
			// With the flag off even the console form prints nothing, and the folder stays empty,
			// so no form creates a file up front.
			assertEquals("", printedBy(false, form));
		}
		assertEquals(0, tmp.getRoot().list().length);
	}

	@Test
	public void rotationWithoutBackupKeepsEarlierEntriesInTheOldCopy() throws Exception {
		File dir = tmp.newFolder("text");
		TraceManager text = manager(dir, "TEXT", new Backup(false, null));
		// A line is about 92 characters, so two fit under 209. The third overflows, which moves
		// the first two to the old copy before the third is written to a fresh log.
		text.trace("m", "1" + LONG);
		text.trace("m", "2" + LONG);
		text.trace("m", "3" + LONG);
		String old = read(dir, "debuglog_old.txt");
		String log = read(dir, "debuglog.txt");
		assertTrue(old.contains("1" + LONG) && old.contains("2" + LONG) && !old.contains("3" + LONG));
		assertTrue(log.matches(".+ m 3" + LONG + "\n"));

		dir = tmp.newFolder("xml");
		TraceManager xml = manager(dir, "XML", new Backup(false, null));
		xml.trace("m", "1" + LONG);
		xml.trace("m", "2" + LONG);
		xml.trace("m", "3" + LONG);
		old = read(dir, "debuglog_old.xml");
		log = read(dir, "debuglog.xml");
		assertTrue(old.contains(">1" + LONG + "<") && old.contains(">2" + LONG + "<") && !old.contains("3" + LONG));
		assertTrue(log.contains(">3" + LONG + "<") && !log.contains("1" + LONG) && !log.contains("2" + LONG));
	}

	@Test
	public void rotationWithBackupZipsIntoTheFirstFreeBackupNumber() throws Exception {
		File dir = tmp.getRoot();
		File zips = tmp.newFolder("backups");
		// A backup1.zip that already exists must stay untouched, so rotation picks backup2.zip.
		Files.write(new File(zips, "backup1.zip").toPath(), "keep".getBytes());
		TraceManager text = manager(dir, "TEXT", new Backup(true, zips.getPath()));
		text.trace("m", "1" + LONG);
		text.trace("m", "2" + LONG);
		// Captures the log just before the rotating trace so the zip entry can be compared with it
		// byte for byte.
		String before = read(dir, "debuglog.txt");
		text.trace("m", "3" + LONG);

		assertArrayEquals("keep".getBytes(), Files.readAllBytes(new File(zips, "backup1.zip").toPath()));
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File(zips, "backup2.zip").toPath()))) {
			zip.getNextEntry();
			assertEquals(before, new String(zip.readAllBytes()));
		}
		assertTrue(read(dir, "debuglog.txt").matches(".+ m 3" + LONG + "\n"));
	}

	@Test
	public void aFailureGoesToTheErrorFileNotToTheCaller() throws Exception {
		File errors = new File("debuglog_error.txt");
		try {
			// A log folder that does not exist makes the write fail with FileNotFoundException,
			// which trace must swallow.
			new TraceManager(true, 1, new File(tmp.getRoot(), "missing").getPath(), "TEXT", new Backup(false, null))
					.trace("mod", "hello");
			assertTrue(Files.readString(errors.toPath()).contains("java.io.FileNotFoundException"));
		} finally {
			// The error file lands in the working directory, so it is deleted to keep runs
			// independent.
			errors.delete();
		}
	}
}
