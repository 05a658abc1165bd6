/*
 * Plain value holder that TraceWriter reads through protected getters, so only classes in the
 * package or subclasses see the settings. Callers pass a null folder when backup is off.
 */
package debuglog;

/**
 * Tells TraceWriter whether a rotated log is zipped into a backupN.zip, and the folder that the zip
 * files go to. When backup is off, a rotated log is copied to a debuglog_old file instead.
 */
public class Backup {
	private boolean backup = false;
	private String loc = null;

	public Backup(boolean backup, String loc) {
		this.backup = backup;
		this.loc = loc;
	}

	protected boolean isBackup() {
		return this.backup;
	}

	protected String getLoc() {
		return this.loc;
	}
}
