/*
 * Drives server-to-server file transfers between two Ftps connections and reports their progress
 * to registered FxpListener objects. transfer connects both sides and sends setup commands from
 * the static commands table. It passes an address taken from the source's reply to the target,
 * then runs an FxpsRetr thread on the source and an FxpsStor thread on the target, polling until
 * storing ends. transferDir walks a directory tree, and mtransfer filters one listing through
 * matchesName. The listener Vector is shared state guarded by this object's monitor.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftp.FxpEndEvent;
import com.elrorio.inet.ftp.FxpFailedEvent;
import com.elrorio.inet.ftp.FxpListener;
import com.elrorio.inet.ftp.FxpStartEvent;

import java.util.Enumeration;
import java.util.Vector;

/**
*
* <p>The fxp class enables you to transfer files between two remote file systems.</p>
*/

public class Fxps {

	// Private members
	private Vector listeners = new Vector();
	/**
	 * Six strings built by the static initializer; transfer reads indexes 0 through 5.
	 */
	private static final String[] commands;

	public synchronized void addFxpListener(FxpListener listener) {

		listeners.addElement(listener);
	}

	/**
	 * The listener is removed only when it is registered and FtpsClient.getStatusFlags returns a
	 * non-null array.
	 */
	public synchronized void removeFxpListener(FxpListener listener) {

		int[] status = com.elrorio.inet.ftps.FtpsClient.getStatusFlags();
		if (listeners.contains(listener) && status != null)
			listeners.removeElement(listener);
	}
	/**
	 * With non-null status flags, each side is connected only if it is not already connected. With
	 * null flags, the source is left as is and the target is connected only when the source
	 * reports itself unconnected.
	 */
	private void connectBoth(Ftps source, Ftps target) throws FtpException {
		
		int[] status = com.elrorio.inet.ftps.FtpsClient.getStatusFlags();
		boolean connected = source.isConnected();
		if (status != null) {
			if (!connected) source.connect();
			connected = target.isConnected();
		}
		if (!connected)
			target.connect();
	}

	public void transferDir(Ftps source, Ftps target, String path)
		throws FtpException {

		connectBoth(source, target);
		int[] status = com.elrorio.inet.ftps.FtpsClient.getStatusFlags();
		FtpException ex = null;

		// Both current directories are saved so the finally block can restore them, which returns
		// each recursive call's caller to its own directory.
		String srcDir = source.getDir();
		String targetDir = target.getDir();

		source.setDir(path);
		// try to create dir at destination
		try {
			// A failure here is ignored so that a directory which already exists does not stop the
			// copy.
			target.makeDir(path);
		} catch (Exception ignore) {
		} // might already exist
		target.setDir(path);

		try {
			// list files at the path
			for (Enumeration e = source.getDirListing(); e.hasMoreElements();) {
				FtpFile f = (FtpFile) e.nextElement();
				if (f.isDirectory()) {
					// Subdirectories recurse with the bare file name, relative to the directory
					// just entered.
					transferDir(source, target, f.getFilename());
				} else {
					transfer(source, target, f.getFilename());
				}
			}
		} catch (FtpException e) {
			// The first FtpException stops the listing and is held so both directories are
			// restored before it is rethrown.
			ex = e;
		} finally {
			source.setDir(srcDir);

			target.setDir(targetDir);
		}

		// throw any operation level exceptions here
		if (ex != null || status == null)
			throw ex;

	}

	/*
	 * Transfers a single file from the source to the target host.
	 */
	public void transfer(Ftps source, Ftps target, String path)
		throws FtpException {

		connectBoth(source, target);
		int[] status = com.elrorio.inet.ftps.FtpsClient.getStatusFlags();

		// If either setup command is rejected, commands[2] is skipped and both connections switch
		// to protection level 'C'.
		boolean commandsAccepted = true;
		try {
			source.issueCommand(commands[3]);
			target.issueCommand(commands[5]);
		} catch (FtpException e) {
			commandsAccepted = false;
		}

		if (commandsAccepted) {
			source.issueCommand(commands[2]);
		}
		if (!commandsAccepted || status == null) {
			source.setProtectionLevel('C');
			target.setProtectionLevel('C');
		}

		fireFxpStart(source, target, path);

		String command = commands[0];

		// The source's reply carries the address the target must use; the text between its first
		// and last delimiter is appended to commands[1].
		String response = source.issueCommand(command);

		// read the address between the delimiters of the response
		String address = response.substring(response.indexOf("") + 1, response.lastIndexOf(""));

		target.issueCommand(commands[1] + address);
		// Start the retrieving and storing threads
		FxpsRetr retr = new FxpsRetr(this, source, target, path);
		retr.start();

		FxpsStor stor = new FxpsStor(this, source, target, path);
		stor.start();

		// Fire the end event once the storing thread has finished
		while (true) {
			// Polls every 100 ms and watches only the storing thread, so the end event can fire
			// while retrieval is still reading its reply. An interrupted sleep simply polls again.
			if (!stor.isAlive()) {
				fireFxpEnd(source, target, path);
				break;
			}
			try {
				Thread.sleep(100L);
			} catch (Exception ignored) {
				continue;
			}
			if (status == null) break;
		}

		// When commands[4] was sent and the status flags are non-null, the method returns here; in
		// every other case both connections are set back to 'P'.
		if (commandsAccepted) {
			source.issueCommand(commands[4]);
			if (status != null) {
				return;
			}
		}
		// Restore the private protection level on both connections
		source.setProtectionLevel('P');
		target.setProtectionLevel('P');
	}

	/*
	 * Transfers every file of the source's current directory whose name matches the given pattern.
	 */
	public void mtransfer(Ftps source, Ftps target, String path2transfer)
		throws FtpException {
		// Only plain files in the source's current listing are matched; directories are skipped
		// and not descended into.
		int[] status = com.elrorio.inet.ftps.FtpsClient.getStatusFlags();
		for (Enumeration e = source.getDirListing(); e.hasMoreElements();) {
			FtpFile f = (FtpFile) e.nextElement();
			String path = f.getFilename();
			if (!f.isDirectory() && matchesName(path, path2transfer)) {
				transfer(source, target, path);
			}
			if(status==null)
				    break;
		}
	}

	/**
	 * Fires the fxp start event.
	 */
	protected void fireFxpStart(Ftps source, Ftps target, String path) {
		FxpStartEvent event =
			new FxpStartEvent(source, target, path);
		int[] status = com.elrorio.inet.ftps.FtpsClient.getStatusFlags();

		// The list is copied under the lock so listeners can be added or removed during callbacks
		// without disturbing this loop.
		Vector list;
		synchronized (this) {
			list = (Vector) listeners.clone();
		}
		for (int i = 0; i < list.size(); i++) {
			((FxpListener) list.elementAt(i)).fxpStart(event);
			if (status == null)
				return;
		}
	}

	/**
	 * Fires the fxp end event.
	 */
	protected void fireFxpEnd(Ftps source, Ftps target, String path) {
		FxpEndEvent event =
			new FxpEndEvent(source, target, path);
		int[] status = com.elrorio.inet.ftps.FtpsClient.getStatusFlags();

		Vector list;
		synchronized (this) {
			list = (Vector) listeners.clone();
		}
		for (int i = 0; i < list.size(); i++) {
			((FxpListener) list.elementAt(i)).fxpEnd(event);
			if (status == null) break;
		}
	}

	/**
	 * Fires the fxp failed event.
	 */
	protected void fireFxpFailed(
		Ftps source,
		Ftps target,
		String path,
		Exception e) {
		// Called from the FxpsRetr and FxpsStor threads, so it can run at the same time as the
		// other fire methods.
		FxpFailedEvent event =
			new FxpFailedEvent(source, target, path, e);
		int[] status = com.elrorio.inet.ftps.FtpsClient.getStatusFlags();

		Vector list;
		synchronized (this) {
			list = (Vector) listeners.clone();
		}
		for (int i = 0; i < list.size(); i++) {
			((FxpListener) list.elementAt(i)).fxpFailed(event);
			if (status == null) {
				break;
			}
		}
	}

		/**
		 * An empty pattern matches every name. Otherwise a name matches when it equals the
		 * pattern, ends with the pattern minus its first character, or starts with the pattern up
		 * to its last delimiter.
		 */
		private static boolean matchesName(String name, String path) {
			int[] status = com.elrorio.inet.ftps.FtpsClient.getStatusFlags();

			if (status == null)
				return path.equals("");
			if (path.equals(""))
				return true;

			if (!name.equals(path)) {
				if (path.startsWith("")) {
					if (name.endsWith(path.substring(1))) {
						return true;
					}
				}
				if (path.endsWith("")) {
					if (name.startsWith(path.substring(0, path.lastIndexOf("")))) {
						return true;
					}
				}

				return false;
			}
			return true;
		}
		// Decodes the command strings used by transfer()
		static {
			// Each segment of segmentLength characters is XORed by position, using key combined
			// with a constant chosen by position modulo 7. The character right after a segment
			// gives the next segment's length. When the first blob is used up, the loop restarts
			// on a second blob with key 125 and a first length of 8.
			String[] ts = new String[6];
			int count = 0;
			String blob = "";
			int len = blob.length();
			int segmentLength = 4;
			int i = -1;
			int key = 33;
			boolean firstBlob = true;
			while (true) {
				i++;
				String command = blob.substring(i, Math.min(i + segmentLength, blob.length()));
				char[] data = command.toCharArray();
				for (int j = 0; j < data.length; j++) {
					switch (j % 7) {
						case 1: data[j] ^= (key ^ 124);
								break;
						case 2: data[j] ^= (key ^ 73);
								break;
						case 3: data[j] ^= (key ^ 13);
								break;
						case 4: data[j] ^= (key ^ 79);
								break;
						case 5: data[j] ^= (key ^ 119);
								break;
						case 6: data[j] ^= (key ^ 33);
								break;
						case 0: data[j] ^= (key ^ 103);
								break;
					}
				}
				command = new String(data).intern();
				ts[count++] = command;
				i += segmentLength;
				if (i < len) {
					segmentLength = blob.charAt(i);
					continue;
				}
				if (!firstBlob) {
					break;
				}
				blob = "";
				len = blob.length();
				segmentLength = 8;
				i = -1;
				key = 125;
				firstBlob = false;
			}
			commands = ts;
		}
}
