/*
 * Runs one synchronization pass between a local directory and a remote directory on its own
 * thread. run calls transfer, which connects and fills remoteEntries and then localEntries in
 * connect, and narrows both with applyFilters. It then hands the diff from computeSyncList to a
 * WorkerThreadGroup and waits for its workers, and deletes the items from getTransferItems when
 * getAutoReconnect is true. direction selects which side is the source, and checkInterrupted runs
 * between the phases. Failures surface as StopException, which run passes to the thread group's
 * uncaughtException.
 */
package com.elrorio;

import com.elrorio.util.StringTools;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class SyncThread extends InterruptibleThread {
	
	protected TransferManager settings;
	protected ConnectionProfile profile;
	protected File localDir;
	/**
	 * 1 makes the remote directory the source and localDir the target in transfer, and 0 does the
	 * reverse; other values make computeSyncList return null.
	 */
	protected int direction;
	/**
	 * Filled by listLocal and listRemote with RemoteFile items whose directory part is relative to
	 * the root that was listed.
	 */
	protected Vector localEntries;
	protected Vector remoteEntries;
	protected WorkerThreadGroup syncJob = null;
	/**
	 * Created and connected in connect and used later by the listing, digest and hasEntries calls;
	 * deleteItems creates its own client.
	 */
	protected RemoteClient client = null;
	private static final String[] strings;

	public SyncThread(ThreadGroup group, TransferManager settings, ConnectionProfile profile, File localDir, int direction) {
		super(group, strings[9]);
		this.settings = settings;
		// connect calls setRemoteDir on this profile, so this new instance is the one it rewrites,
		// not the argument.
		this.profile = new ConnectionProfile(profile);
		this.localDir = localDir;
		this.direction = direction;
		this.localEntries = new Vector();
		this.remoteEntries = new Vector();
	}

	protected void connect() throws StopException {
		boolean toggle = SyncUtils.flag;
		try {
			client = profile.createClient();
			client.setLogEnabled(settings.getLogEnabled());
			client.connect();
			settings.log(strings[17] + profile.getHost() + "" +
					profile.getPort() + strings[28] + profile.getUser() + strings[26] + profile.getProtocolName() + "");
		} catch (Exception ex) {
			// A failure to create or connect the client stops the pass, with host, port, user and
			// protocol name in the message.
			throw new StopException(strings[29] + profile.getHost() + "" +
					profile.getPort() + strings[28] + profile.getUser() + strings[26] + profile.getProtocolName() + "", ex);
		}

		checkInterrupted();
		settings.log(strings[16]);
		try {
			// When the configured remote directory fails the prefix test, the client's current
			// directory is prepended to it. The separator added depends on how that directory
			// ends, and the labelled break lets the first branch skip the second assignment.
			resolveDir:
			{
				if (!profile.getRemoteDir().startsWith("")) {
					String initialRemoteDir = client.getCurrentDirectory();
					if (initialRemoteDir.endsWith("")) {
						profile.setRemoteDir(initialRemoteDir + profile.getRemoteDir());
						if (!toggle)
							break resolveDir;
					}
					profile.setRemoteDir(initialRemoteDir + "" + profile.getRemoteDir());
				}
			}
			settings.log(strings[18] + profile.getRemoteDir());
			client.changeDirectory(profile.getRemoteDir());
			// The listing recurses only when getShowTime is true. Transfer type 1 fetches sizes, 0
			// fetches dates and 2 fetches digests for each file.
			listRemote(profile.getRemoteDir(), "", remoteEntries, settings.getShowTime(), settings.getRetryCount(), settings.getTransferType() == 1, settings.getTransferType() == 0, settings.getTransferType() == 2);
			client.disconnect();
		} catch (Exception e) {
			// A remote listing failure is fatal only when its message holds one of two marker
			// texts or when direction is 1; otherwise the pass continues with whatever
			// remoteEntries already holds.
			if (e.getMessage().indexOf(strings[7]) != -1)
				throw new StopException(e.getMessage());
			if (direction == 1 || e.getMessage().indexOf(strings[4]) >= 0)
				throw new StopException(strings[22], e);
		}
		checkInterrupted();
		settings.log(strings[19] + remoteEntries.size() + strings[23]);
		settings.log(strings[24]);
		try {
			settings.log(strings[27] + localDir.getAbsolutePath());
			listLocal(localDir.getAbsolutePath(), "", localEntries, settings.getShowTime());
		} catch (Exception e) {
			// Local listing failures are fatal only for direction 0, where listLocal throws on a
			// missing directory; for direction 1 they are ignored.
			if (e.getMessage().indexOf(strings[7]) != -1)
				throw new StopException(e.getMessage());
			if (e.getMessage().indexOf(strings[21]) != -1 && direction == 0)
				throw new StopException(e.getMessage());
			if (direction == 0)
				throw new StopException(strings[25], e);
		}
		checkInterrupted();
		settings.log(strings[20] + localEntries.size() + strings[23]);
		int dir_num = 0;
		// Logs the full name of each local entry just listed.
		while (dir_num < localEntries.size()) {
			RemoteFile f = (RemoteFile) localEntries.elementAt(dir_num);
			settings.log(f.getFullName());
			dir_num++;
			if (toggle) break;
		}
	}

	/**
	 * Each non-blank setting filters both listings the same way, so the later diffs compare
	 * matching sets. getRemoteDirectory is applied with true and getHostName with false as the
	 * second argument to filterEntries.
	 */
	protected void applyFilters()
	{
		if (settings.getRemoteDirectory() != null && settings.getRemoteDirectory().trim().length() > 0)
		{
			settings.log(strings[31] + settings.getRemoteDirectory().trim() + "");
			SyncUtils.filterEntries(remoteEntries, true, settings.getRemoteDirectory());
			SyncUtils.filterEntries(localEntries, true, settings.getRemoteDirectory());
		}
		if (settings.getHostName() != null && settings.getHostName().trim().length() > 0)
		{
			settings.log(strings[30] + settings.getHostName().trim() + "");
			SyncUtils.filterEntries(remoteEntries, false, settings.getHostName());
			SyncUtils.filterEntries(localEntries, false, settings.getHostName());
		}
	}

	/**
	 * The diff runs on the vectors returned by copyEntries. The argument order flips with
	 * direction, and the transfer type is passed as the comparison mode.
	 */
	protected Vector computeSyncList() {
		Vector remoteCopy = SyncUtils.copyEntries(remoteEntries);
		Vector localCopy = SyncUtils.copyEntries(localEntries);
		Vector syncEntries = null;
		if (direction == 1)
			syncEntries = SyncUtils.diffEntries(localCopy, remoteCopy, settings.getTransferType());
		if (direction == 0)
			syncEntries = SyncUtils.diffEntries(remoteCopy, localCopy, settings.getTransferType());
		return syncEntries;
	}

	/**
	 * Uses the opposite argument order from computeSyncList for each direction and mode -1, then
	 * sorts with sortEntries. Any other direction gives an empty array; the result feeds
	 * deleteItems.
	 */
	protected Object[] getTransferItems() {
		Vector entries = new Vector();
		if (direction == 0)
			entries = SyncUtils.diffEntries(localEntries, remoteEntries, -1);
		if (direction == 1)
			entries = SyncUtils.diffEntries(remoteEntries, localEntries, -1);
		Object[] o_entries = entries.toArray();
		return SyncUtils.sortEntries(o_entries);
	}

	/**
	 * Deletes the items in array order, on local disk for direction 1 or through a separately
	 * created client for direction 0. Each item gets up to getRetryCount attempts.
	 */
	protected void deleteItems(Object[] str) throws StopException {
		boolean boo = SyncUtils.flag;
		RemoteClient c;
		int i;
		try {
			c = profile.createClient();
			i = 0;
		} catch (RemoteException e2) {
			throw new StopException(e2.getMessage(), e2);
		}
		while (i < str.length) {
			int retries = 1;
			boolean deleted = false;
			String file = null;
			attempt:
			while (true) {
				try {
					RemoteFile entry = (RemoteFile) str[i];
					if (direction == 1)
						file = localDir + entry.getFullName();
					if (direction == 0) {
						file = profile.getRemoteDir() + entry.getFullName();
						c.setLogEnabled(settings.getLogEnabled());
						if (!c.isConnected())
							c.connect();
					}
					boolean delete = true;
					// An entry with isEncoded set is deleted only when empty, checked locally with
					// File.list or remotely with hasEntries on the shared client.
					if (entry.isEncoded()) {
						if (direction == 1) {
							String children[] = new File(file).list();
							delete = (children.length == 0);
						}
						if (direction == 0)
							delete = !this.hasEntries(file, settings.getRetryCount());
					}
					checkInterrupted();
					if (delete) {
						if (direction == 1)
							deleted = (new File(file)).delete();
						if (direction == 0) {
							if (entry.isEncoded()) {
								c.deleteDirectory(file);
								if (boo)
									c.deleteFile(file);
							} else {
								c.deleteFile(file);
							}
							deleted = true;
						}
					}
				} catch (RemoteException e) {
					// A failure whose message passes the marker test for its direction counts as
					// already deleted and ends the attempts. Any other failure disconnects and
					// retries until the retry count is reached, then throws.
					if (direction == 1 && e.getMessage().trim().startsWith("")
							|| direction == 0 && e.getMessage().toLowerCase().indexOf(strings[12]) >= 0) {
						deleted = true;
						checkInterrupted();
						if (!boo)
							break attempt;
					}
					if (retries >= settings.getRetryCount())
						throw new StopException(strings[14] + retries + strings[13] + file, e);
					retries++;
					try {
						c.disconnect();
					} catch (Exception e2) {
					}
					if (!deleted)
						continue;
				}
				break;
			}
			// An item that ends up not deleted, such as a non-empty directory, stops the whole
			// pass.
			if (deleted) {
				settings.log(new DeleteEvent(file));
				if (!boo) {
					i++;
					if (boo) break;
					continue;
				}
			}
			throw new StopException(strings[15] + file);
		}
		// Only the direction 0 path connects c, so only that path disconnects it at the end.
		if (direction == 0 && c != null)
			if (c.isConnected()) {
				try {
					c.disconnect();
				} catch (Exception e2) {
				}
			}
	}

	protected void transfer() throws StopException {
		boolean transferToggle = SyncUtils.flag;
		// direction 1 goes from the remote directory to localDir, and anything else goes the other
		// way; both paths label the header and the final report.
		String sourceDir = direction == 1 ? profile.getRemoteDir() : localDir.getAbsolutePath();
		String targetDir = direction == 1 ? localDir.getAbsolutePath() : profile.getRemoteDir();
		NameValue header = new NameValue(sourceDir, targetDir);
		settings.log(header);
		checkInterrupted();
		// The reported time covers connecting, listing, the workers and any deletion; start 1000
		// and end 4500 give 3500 ms.
		long start = System.currentTimeMillis();
		checkInterrupted();
		connect();
		applyFilters();
		checkInterrupted();
		try {
			syncJob = new WorkerThreadGroup(getThreadGroup(), strings[11], this.profile, localDir, computeSyncList(), direction, settings);
		} catch (RemoteException re) {
			throw new StopException(re.getMessage(), re);
		}
		checkInterrupted();
		syncJob.startWorkers();
		syncJob.waitForWorkers();
		checkInterrupted();
		// Deletion runs only after waitForWorkers returns.
		if (settings.getAutoReconnect()) {
			Object[] str = getTransferItems();
			deleteItems(str);
		}
		checkInterrupted();
		settings.log(strings[10] + profile.getHost() + "" + profile.getPort() + "");
		long end = System.currentTimeMillis();
		FileDescriptor report = new FileDescriptor(sourceDir, targetDir, end - start);
		settings.log(report);
		if (transferToggle)
			com.elrorio.util.event.Event.flag = !com.elrorio.util.event.Event.flag;
	}

	public void run() {
		try {
			transfer();
		} catch (Exception ex) {
			// Any exception, including StopException, goes to the group's uncaughtException and
			// does not escape run.
			getThreadGroup().uncaughtException(this, ex);
		}
	}

	/**
	 * Appends one RemoteFile per entry of remoteDir + subDir to all, and recurses into folders
	 * with the same vector when showTime is true. A failure re-runs the listing of this directory
	 * after disconnecting, and three marker texts stop it at once. With retries 3, the third
	 * failure throws.
	 */
	public void listRemote(String remoteDir, String subDir, Vector all, boolean showTime, int retries, boolean showSize, boolean showDate, boolean showDigest) throws StopException {
		boolean recursion = SyncUtils.flag;
		int count = 0;
		while (true) {
			try {
				if (!client.isConnected())
					client.connect();
				client.changeDirectory(remoteDir + subDir);
				Enumeration files = client.getDirectoryListing();
				do {
					if (!files.hasMoreElements())
						return;
					ListEntry f = (ListEntry) files.nextElement();
					String fname = f.getName();
					String fullPath = remoteDir + subDir + "" + fname;
					// Two reserved names are skipped and not recorded.
					if (fname.equals("") || fname.equals(strings[2])) {
						if (recursion) break;
						continue;
					}
					boolean folder = f.isDirectory();
					Date fileDate = null;
					String digest = null;
					// A size of -1 and a null date or digest mean the attribute was not fetched;
					// folders never fetch any.
					long size = -1;
					if (!folder && showDate)
						fileDate = client.getFileDate(fullPath);
					if (!folder && showSize)
						size = client.getFileSize(fullPath);
					if (!folder && showDigest) {
						// Protocol type 3 throws when a digest is requested, type 0 uses
						// DigestClient, and types 1 and 2 use AltDigestClient.
						if (this.profile.getProtocolType() == 3) {
							throw new StopException(strings[1]);
						} else if (this.profile.getProtocolType() == 0) {
							digest = ((DigestClient) client).remoteDigest(fullPath);
						} else if (this.profile.getProtocolType() == 2 || this.profile.getProtocolType() == 1) {
							digest = ((AltDigestClient) client).remoteDigest(fullPath);
						}
					}
					all.add(new RemoteFile(fname, subDir, size, fileDate, digest, folder));
					if (folder && showTime)
						listRemote(remoteDir, subDir + "" + fname, all, showTime, retries, showSize, showDate, showDigest);
				} while (!recursion);
				return;
			} catch (Exception ex) {
				if (ex.getMessage().indexOf(strings[4]) >= 0)
					throw new StopException(strings[3], ex);
				if (ex.getMessage().indexOf(strings[8]) != -1)
					throw new StopException(strings[6]);
				if (ex.getMessage().indexOf(strings[7]) != -1)
					throw new StopException(ex.getMessage());
				count++;
				if (count >= retries)
					throw new StopException(strings[5] + count, ex);
				try {
					client.disconnect();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * Lists localDir + subDir into all with a digest for each file, recursing into directories
	 * when showTime is true. When listFiles returns null, direction 0 fails, and any other
	 * direction creates the directory with mkdirs and adds nothing.
	 */
	public void listLocal(String localDir, String subDir, Vector all, boolean showTime) throws StopException {
		boolean localToggle = SyncUtils.flag;
		try {
			// getFileDigest computes digests through client, so the client is connected before the
			// listing starts.
			if (!client.isConnected())
				client.connect();
			File files[] = new File(localDir + "" + subDir).listFiles();
			if (files != null) {
				int counter = 0;
				while (counter < files.length) {
					File f = files[counter];
					String digest = getFileDigest(f);
					all.add(new RemoteFile(f.getName(), subDir, f.length(), new Date(f.lastModified()), digest, f.isDirectory()));
					if (f.isDirectory() && showTime)
						listLocal(localDir, subDir + "" + f.getName(), all, showTime);
					counter++;
					if (localToggle)
						break;
				}
				if (!localToggle)
					return;
			}
			if (direction == 0)
				throw new Exception(strings[0] + localDir + "" + subDir);
			String dirName = localDir;
			if (StringTools.isValidString(subDir))
				dirName = dirName + "" + subDir;
			File newDir = new File(dirName);
			newDir.mkdirs();
		} catch (Exception io) {
			throw new StopException(io.getMessage());
		}
	}

	/**
	 * Returns null for directories, and for files under protocol type 3, which throws instead when
	 * transfer type 2 needs digests. Type 0 uses DigestClient.fileDigest, and every other type
	 * uses AltDigestClient.
	 */
	private String getFileDigest(File f) throws StopException {
		String digest = null;
		try {
			if (!f.isDirectory()) {
				if (profile.getProtocolType() == 0) {
					digest = ((DigestClient) client).fileDigest(f);
				} else if (profile.getProtocolType() == 3) {
					if (settings.getTransferType() == 2) {
						throw new StopException(strings[1]);
					}
				} else {
					digest = ((AltDigestClient) client).fileDigest(f);
				}
			}
		} catch (Exception e) {
			throw new StopException(e.getMessage());
		}
		return digest;
	}

	/**
	 * Returns true as soon as the name listing of path shows a name other than the two reserved
	 * ones. It connects first if needed and retries any failure up to retries attempts without
	 * checking its message.
	 */
	public boolean hasEntries(String path, int retries) throws StopException {
		boolean dequeue = SyncUtils.flag;
		int count = 0;
		while (true) {
			try {
				if (!client.isConnected())
					client.connect();
				client.changeDirectory(path);
				Enumeration files = client.getNameListing();
				do {
					if (!files.hasMoreElements())
						return false;
					String file = (String) files.nextElement();
					if (!file.equalsIgnoreCase("") && !file.equalsIgnoreCase(strings[2]))
						return true;
				} while (!dequeue);
				return false;
			} catch (Exception io) {
				count++;
				if (count >= retries)
					throw new StopException(strings[32] + count, io);
				try {
					client.disconnect();
				} catch (Exception ignore) {
				}
			}
		}
	}

	private static char[] decodeChars(String str) {
		char[] c = str.toCharArray();
		if (c.length == 1) {
			c[0] ^= 0x75;
		}
		return c;
	}

	/**
	 * Uses the same five-key XOR by index modulo 5 as the other classes, with its own keys, and
	 * modifies the array in place.
	 */
	private static String decodeString(char[] decoded)
	{
		char a = '\016';
		char b = 'd';
		char d = 'v';
		char e = '%';
		char f = 'u';
		for (int i = 0, n = decoded.length; i < n; i++)
		{
			char c = decoded[i];
			switch (i % 5)
			{
				case 0:
					c ^= a;
					break;
				case 1:
					c ^= b;
					break;
				case 2:
					c ^= d;
					break;
				case 3:
					c ^= e;
					break;
				default:
					c ^= f;
			}
			decoded[i] = c;
		}
		return new String(decoded).intern();
	}

	static {
		strings = new String[]{
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars(""))}
		;
	}
}
