/*
 * Runs one folder synchronisation on its own thread. runSync connects through its own
 * ConnectionProfile and lists the remote tree and the local tree into two vectors of RemoteFile2
 * entries, with paths relative to each root. It filters both vectors by the configured user and
 * host names. It then hands the source entries that the destination lacks to a SyncJob and waits
 * for that job to finish. When verbose is set, it deletes the destination entries that have no
 * source counterpart. The mode field picks the source side in each step, and the session field is
 * shared by the listing, checksum and directory-check methods, each of which reconnects it when it
 * has dropped.
 */
package com.elrorio;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Failures in run are handed to the ThreadGroup given to the constructor rather than thrown.
 */
public class FolderSyncThread extends TransferThreadBase
{
	protected TransferClient settings = null;

	protected ConnectionProfile profile = null;

	protected File localDir = null;

	// 1 copies the remote path into the local directory, 0 the local directory into the remote path
	protected int mode = 0;

	/**
	 * Entries found under localDir, added by listLocalRecursive, with subpaths relative to that
	 * directory.
	 */
	protected Vector localEntries = null;

	/**
	 * Entries found under the profile path, added by listRemoteRecursive, with subpaths relative
	 * to that path.
	 */
	protected Vector remoteEntries = null;

	protected SyncJob syncJob = null;

	/**
	 * Opened in connectAndList and reused by listRemoteRecursive, listLocalRecursive, getChecksum
	 * and remoteDirExists; deleteEntries opens a separate connection.
	 */
	protected FileTransferClient session = null;

	public FolderSyncThread(ThreadGroup group, TransferClient inSettings,
				ConnectionProfile inProfile, File inDir, int inMode)
	{
		super(group, strings[31]);

		settings = inSettings;
		// Works on a new ConnectionProfile built from the given one, because connectAndList may
		// rewrite its path with setPath.
		profile = new ConnectionProfile(inProfile);
		localDir = inDir;
		mode = inMode;

		localEntries = new Vector();
		remoteEntries = new Vector();
	}

	protected void connectAndList() throws SyncException
	{
		// The shared stopLoops flag is read once; when it is set, the logging loop at the end
		// stops after its first entry.
		boolean rtvCode = CollectionUtils.stopLoops;

		// connect to the specified host.

		try
		{
			session = profile.createConnection();
			session.setEnabled(settings.isEnabled());

			session.connect();

			String serverName = profile.getHost() + "" + profile.getErrorCode() + strings[19] + profile.getTypeName() + strings[20] + profile.getUsername() + "";

			settings.log(strings[29] + serverName);
		}
		catch (Exception ce)
		{
			String errString = strings[22] +
			profile.getHost() + "" + profile.getErrorCode() + strings[19] + profile.getTypeName() + strings[20] + profile.getUsername() + "";
						
			// Any connect failure becomes a SyncException describing host, type and user, so no
			// listing is attempted.
			throw new SyncException(errString, ce);
		}

		checkCancelled();

		// list remote directory

		settings.log(strings[27]);

		try
		{
			// A profile path that fails the prefix check is resolved against the session's current
			// directory, with joining text added only when that directory does not already end
			// with it.
			if (profile.getPath().startsWith("") == false)
			{
				String cwd = session.getDir();

				if (cwd.endsWith("") == true)
				{
					profile.setPath(cwd + profile.getPath());
				}
				else
				{
					profile.setPath(cwd + "" + profile.getPath());
				}
			}

			settings.log(strings[18] + profile.getPath());

			session.setDir(profile.getPath());

			// The overwrite setting doubles as the recursion switch, and the connection mode
			// selects one comparison field: 1 fetches sizes, 0 timestamps, 2 checksums; for
			// example, mode 2 leaves size at -1 and lastModified at null.
			listRemoteRecursive(profile.getPath(), "", remoteEntries,
				settings.isOverwrite(), settings.getRetryCount(),
				(settings.getConnectionMode() == 1),
				(settings.getConnectionMode() == 0),
				(settings.getConnectionMode() == 2));

			// Dropped after listing; later calls reconnect through their isConnected checks.
			session.disconnect();
		}
		catch (Exception e)
		{
			// Matching messages are rethrown as they are. A remote listing failure is fatal when
			// the remote side is the source (mode 1) or the message matches the second pattern;
			// otherwise the sync goes on with whatever entries were collected.
			if (e.getMessage().indexOf(strings[5]) != -1)
			{
				throw new SyncException(e.getMessage());
			}

			if ((mode == 1)
						|| (e.getMessage().indexOf(strings[9]) >= 0))
			{
				throw new SyncException(strings[21], e);
			}
		}

		checkCancelled();

		// list local directory

		settings.log(strings[26] + remoteEntries.size() + strings[17]);

		settings.log(strings[28]);

		try
		{
			settings.log(strings[24] + localDir.getAbsolutePath());
			// The overwrite setting again controls whether subdirectories are entered.
			listLocalRecursive(localDir.getAbsolutePath(), "", localEntries,
				settings.isOverwrite());
		}
		catch (Exception e)
		{
			if (e.getMessage().indexOf(strings[5]) != -1)
			{
				throw new SyncException(e.getMessage());
			}

			// Local listing failures are fatal only when the local side is the source (mode 0); in
			// mode 1 they are ignored.
			if ((e.getMessage().indexOf(strings[25]) != -1) &&
						(mode == 0))
			{
				throw new SyncException(e.getMessage());
			}

			if (mode == 0)
			{
				throw new SyncException(strings[23], e);
			}
		}

		checkCancelled();

		settings.log(strings[30] + localEntries.size() + strings[17]);

		// Logs each local entry path, or only the first one when the stop flag is set.
		for (int i = 0; i < localEntries.size(); i++)
		{
			RemoteFile2 rf = (RemoteFile2) localEntries.elementAt(i);

			settings.log(rf.getFullPath());

			if (rtvCode)
			{
				break;
			}
		}
	}

	/**
	 * The trimmed names are used only for the emptiness test and the log line; filterByName
	 * receives the untrimmed values. Both vectors are filtered in place with the same rule, so
	 * they stay comparable.
	 */
	protected void applyFilters()
	{
		// filter by user name

		if ((settings.getUserName() != null) &&
			(settings.getUserName().trim().length() > 0))
		{
			settings.log(strings[16] +
				settings.getUserName().trim() + "");

			CollectionUtils.filterByName(remoteEntries, true,
				settings.getUserName());

			CollectionUtils.filterByName(localEntries, true,
				settings.getUserName());
		}

		// filter by host name

		if ((settings.getHostName() != null) &&
			(settings.getHostName().trim().length() > 0))
		{
			settings.log(strings[15] + settings.getHostName().trim() + "");

			CollectionUtils.filterByName(remoteEntries, false,
				settings.getHostName());

			CollectionUtils.filterByName(localEntries, false,
				settings.getHostName());
		}
	}

	/**
	 * Flagged entries are dropped from both sides first. The source side's entries that
	 * excludeMatching does not find on the destination, compared by the connection mode, then
	 * become the transfer list. A mode other than 0 or 1 returns null.
	 */
	protected Vector buildTransferList()
	{
		Vector transferList = null;

		Vector filteredRemote =
			CollectionUtils.excludeFlagged(remoteEntries);

		Vector filteredLocal = CollectionUtils.excludeFlagged(localEntries);

		if (mode == 1)
		{
			filteredLocal = CollectionUtils.excludeMatching(filteredLocal,
					filteredRemote, settings.getConnectionMode());

			transferList = filteredLocal;
		}

		if (mode == 0)
		{
			filteredRemote = CollectionUtils.excludeMatching(filteredRemote,
				filteredLocal, settings.getConnectionMode());

			transferList = filteredRemote;
		}

		return transferList;
	}

	/**
	 * Selects destination entries with no match on the source side, compared with -1 as the mode
	 * instead of the connection mode. The result is sorted before it is returned.
	 */
	protected Object[] buildDeleteList()
	{
		Vector toDelete = new Vector();

		if (mode == 0)
		{
			toDelete = CollectionUtils.excludeMatching(localEntries,
				remoteEntries, -1);
		}

		if (mode == 1)
		{
			toDelete = CollectionUtils.excludeMatching(remoteEntries,
				localEntries, -1);
		}

		return CollectionUtils.sortArray(toDelete.toArray());
	}

	/**
	 * Deletes on the destination side: local files in mode 1, remote paths in mode 0, the remote
	 * ones through a connection separate from session. Each entry is retried while
	 * ConnectionException occurs, disconnecting first. For example, with retryCount 3, failures on
	 * attempts 1 and 2 retry and a third failure throws.
	 */
	protected void deleteEntries(Object[] entries) throws SyncException
	{
		boolean rtvCode = CollectionUtils.stopLoops;

		FileTransferClient sess = null;

		try
		{
			sess = profile.createConnection();
		}
		catch (ConnectionException ce)
		{
			throw new SyncException(ce.getMessage(), ce);
		}

		for (int i = 0; i < entries.length; i++)
		{
			boolean success = false;

			String fullPath = null;

			int attempts = 1;

			while (true)
			{
				try
				{
					RemoteFile2 entry = (RemoteFile2) entries[i];

					if (mode == 1)
					{
						// The entry path is relative, so it is appended directly to the root to
						// form the absolute target.
						fullPath = localDir + entry.getFullPath();
					}

					if (mode == 0)
					{
						fullPath = profile.getPath() + entry.getFullPath();

						sess.setEnabled(settings.isEnabled());

						if (!sess.isConnected())
						{
							sess.connect();
						}
					}

					boolean delete = true;

					// a directory is only deleted once it holds no entries.

					if (entry.isEncoded())
					{
						if (mode == 1)
						{
							File dir = new File(fullPath);
							// A local directory is only removed when it lists no children.
							delete = (dir.list().length == 0);
						}

						if (mode == 0)
						{
							// remoteDirExists returns true when the listing holds any name other
							// than the skipped ones, so a remote directory is deleted only when it
							// appears empty.
							delete = (remoteDirExists(fullPath,
								settings.getRetryCount()) == false);
						}
					}

					checkCancelled();

					if (delete)
					{
						if (mode == 1)
						{
							File file = new File(fullPath);

							success = file.delete();
						}

						if (mode == 0)
						{
							if (entry.isEncoded())
							{
								sess.deleteDir(fullPath);
								if (rtvCode)
								{
									sess.deleteFile(fullPath);
								}
							}
							else    // otherwise is actually a file
							{
								sess.deleteFile(fullPath);
							}

							success = true;
						}
					}
				}
				catch (ConnectionException ce)
				{
					// Certain failure messages count as an already completed delete instead of an
					// error, so they are neither retried nor rethrown.
					if (((mode == 1) &&
								ce.getMessage().trim().startsWith("")) ||
								((mode == 0) &&
								(ce.getMessage().toLowerCase().indexOf(strings[3]) >= 0)))
					{
						success = true;
						checkCancelled();
					}
					else
					{
						if (attempts >= settings.getRetryCount())
						{
							throw new SyncException(strings[2] +
								attempts + strings[1] + fullPath, ce);
						}

						attempts++;

						try
						{
							sess.disconnect();
						}
						catch (Exception e)
						{
						}

						continue;
					}
				}

				break;
			}

			// Any entry left unsuccessful aborts the rest, including a local delete that returned
			// false or a directory skipped because it was not empty.
			if (success)
			{
				settings.fireMessageEvent(new FileDeletedEvent(fullPath));
			}
			else
			{
				throw new SyncException(strings[0] + fullPath);
			}

			if (rtvCode)
			{
				break;
			}
		}

		// Only mode 0 connects sess, so only then is there a connection to close.
		if ((mode == 0) && (sess != null) && (sess.isConnected()))
		{
			try
			{
				sess.disconnect();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Runs the stages in a fixed order: announce, list, filter, transfer, optionally delete,
	 * report elapsed time. checkCancelled between stages lets cancellation stop the run before the
	 * next stage.
	 */
	protected void runSync() throws SyncException
	{
		boolean rtvCode = CollectionUtils.stopLoops;

		// send an event indicating what to do

		String src = ((mode == 1) ? profile.getPath() :
			localDir.getAbsolutePath());

		String dest = ((mode == 1) ? localDir.getAbsolutePath() :
			profile.getPath());

		settings.fireLogEvent(new ApplyTask(src, dest));

		checkCancelled();

		long startTime = System.currentTimeMillis();

		checkCancelled();
		connectAndList();

		applyFilters();

		checkCancelled();

		try
		{
			// buildTransferList runs here, after applyFilters, so filtered-out entries are never
			// transferred.
			syncJob = new SyncJob(getThreadGroup(), strings[12], profile, localDir,
				buildTransferList(), mode, settings);
		}
		catch (ConnectionException ce)
		{
			throw new SyncException(ce.getMessage(), ce);
		}

		checkCancelled();
		syncJob.execute();
		// Blocks until the transfer job ends, so deletions never run beside uploads or downloads.
		syncJob.waitForCompletion();

		checkCancelled();

		if (settings.isVerbose())
		{
			// The delete list is built from the full listings, not from the filtered transfer
			// list.
			deleteEntries(buildDeleteList());
		}

		checkCancelled();

		settings.log(strings[13] + profile.getHost() + "" + profile.getErrorCode() + "");

		settings.fireTimeEvent(new ElapsedTimeEvent(src, dest,
			System.currentTimeMillis() - startTime));

		if (rtvCode)
		{
			// The global Event.flag is toggled only when the stop flag is set.
			Event.flag = !Event.flag;
		}
	}

	public void run()
	{
		try
		{
			runSync();
		}
		catch (Exception e)
		{
			getThreadGroup().uncaughtException(this, e);
		}
	}

	/**
	 * Appends one RemoteFile2 per listed entry, skipping the two excluded names, and recurses into
	 * directories when recursive is true. Errors matching any of three message patterns are fatal
	 * at once. Other errors disconnect and retry the whole directory; retryCount reaching
	 * maxRetries throws, so maxRetries 1 allows a single attempt.
	 */
	public void listRemoteRecursive(String wd, String subDir, Vector target,
				boolean recursive, int maxRetries, boolean checkSize,
				boolean checkDate, boolean checkDigest)
				throws SyncException
	{
		boolean rtvCode = CollectionUtils.stopLoops;

		int retryCount = 0;

		while (true)
		{
			try
			{
				if (!session.isConnected())
				{
					session.connect();
				}

				session.setDir(wd + subDir);

				Enumeration e2 = session.getDirListing();

				do
				{
					if (!e2.hasMoreElements())
					{
						break;
					}

					ListingEntry le = (ListingEntry) e2.nextElement();

					String name = le.getFilename();

					String fullPath = wd + subDir + "" + name;
					boolean isDir = le.isDirectory();

					if (name.equals("") || name.equals(strings[10]))
					{
						continue;
					}

					Date lastModified = null;

					long size = -1;
					String checksumStr = null;

					if (!isDir)
					{
						if (checkDate)
						{
							lastModified = session.getFileTimestamp(fullPath);
						}

						if (checkSize)
						{
							size = session.getFilesize(fullPath);
						}

						// Remote checksums need a session type that supports them: type 0 uses
						// ChecksumSession, types 1 and 2 use HashSession, and type 3 aborts the
						// listing.
						if (checkDigest && !isDir)
						{
							if (profile.getType() == 3)
							{
								throw new SyncException(strings[6]);
							}
							if (profile.getType() == 0)
							{
								checksumStr = ((ChecksumSession)session).getRemoteChecksum(fullPath);
							}
							else if ((profile.getType() == 2) ||
									(profile.getType() == 1))
							{
								checksumStr = ((HashSession)session).getRemoteChecksum(fullPath);
							}
						}
					}

					RemoteFile2 rf = new RemoteFile2(name, subDir, size,
						lastModified, checksumStr, isDir);

					target.add(rf);

					if (isDir && recursive)
					{
						// The recursive call shares this target vector, so entries end up in
						// depth-first order.
						listRemoteRecursive(wd, subDir + "" + name, target,
							recursive, maxRetries, checkSize, checkDate,
							checkDigest);
					}
				}
				while (!rtvCode);

				break;
			}
			catch (Exception e)
			{
				if (e.getMessage().indexOf(strings[9]) >= 0)
				{
					throw new SyncException(strings[8], e);
				}
				else if (e.getMessage().indexOf(strings[7]) != -1)
				{
					throw new SyncException(strings[11]);
				}
				else if (e.getMessage().indexOf(strings[5]) != -1)
				{
					throw new SyncException(e.getMessage());
				}
				else
				{
					retryCount++;

					if (retryCount >= maxRetries)
					{
						throw new SyncException(strings[4] + retryCount, e);
					}

					try
					{
						session.disconnect();
					}
					catch (Exception ce)
					{
					}
				}
			}
		}
	}

	/**
	 * Lists the local tree into target. A connected session is required because getChecksum reads
	 * local checksums through it. When listFiles returns null, mode 0 fails, and mode 1 creates
	 * the missing directory so remote files can be written into it. Every failure is rethrown as a
	 * SyncException carrying only the message.
	 */
	public void listLocalRecursive(String wd, String subDir, Vector target,
				boolean resumeUploads)
				throws SyncException
	{
		boolean rtvCode = CollectionUtils.stopLoops;

		try
		{
            if (!session.isConnected())
            {
                session.connect();
            }

			File fObj = new File(wd + "" + subDir);

			File f2 [] = fObj.listFiles();

			if (f2 != null)
			{
				for (int i = 0; i < f2.length; i++)
				{
					File f3 = f2[i];

					String checksumStr = getChecksum(f3);

					RemoteFile2 rf = new RemoteFile2(f3.getName(), subDir,
						f3.length(), new Date(f3.lastModified()), checksumStr,
						f3.isDirectory());

					target.add(rf);

					if (f3.isDirectory() && resumeUploads)
					{
						listLocalRecursive(wd, subDir + "" + f3.getName(),
							target, resumeUploads);
					}

					if (rtvCode)
					{
						break;
					}
				}

				// A directory that was listed returns here unless the stop flag is set, in which
				// case control falls through to the missing-directory handling.
				if (!rtvCode)
				{
					return;
				}
			}

			if (mode == 0)
			{
				throw new Exception(strings[32] + wd + "" + subDir);
			}

			String newPath = wd;
			if (StringTools.isValidString(subDir))
			{
				newPath = newPath + "" + subDir;
			}

			File dirObj = new File(newPath);
			dirObj.mkdirs();
		}
		catch (Exception e)
		{
			throw new SyncException(e.getMessage());
		}
	}
	
	/**
	 * Directories always yield null. Type 0 computes the checksum with ChecksumSession and any
	 * other type except 3 with HashSession. Type 3 fails only when checksum comparison (connection
	 * mode 2) is selected, and otherwise yields null.
	 */
	private String getChecksum(File f1)
				throws SyncException
	{                
		String checksumStr = null;
		
        try
        {
			if (!f1.isDirectory())
			{
			    if (profile.getType() == 0)
				{
					checksumStr = ((ChecksumSession)session).getLocalChecksum(f1);
				}
				else if (profile.getType() != 3)
				{
					checksumStr = ((HashSession)session).getLocalChecksum(f1);
				}
				else if ((profile.getType() == 3) &&
						(settings.getConnectionMode() == 2))
				{
					throw new SyncException(strings[6]); 
				}
            }                    	
    	}
        catch (Exception e)
        {
        	throw new SyncException(e.getMessage());
        }
        
        return checksumStr;
	}

	/**
	 * Changes into the path and returns true as soon as the name listing shows an entry other than
	 * the two excluded names, and false when none does. attempts starts at 0, so a retryCount of 3
	 * permits three tries before throwing.
	 */
	public boolean remoteDirExists(String path, int retryCount)
				throws SyncException
	{
		boolean rtvCode = CollectionUtils.stopLoops;

		int attempts = 0;

		while (true)
		{
			try
			{
				if (!session.isConnected())
				{
					session.connect();
				}

				session.setDir(path);

				Enumeration e2 = session.getNameListing();

				do
				{
					if (!e2.hasMoreElements())
					{
						break;
					}

					String name = (String) e2.nextElement();

					if (!name.equalsIgnoreCase("") &&
								!name.equalsIgnoreCase(strings[10]))
					{
						return true;
					}
				}
				while (!rtvCode);

				return false;
			}
			catch (Exception e)
			{
				attempts++;

				if (attempts >= retryCount)
				{
					throw new SyncException(strings[14] + attempts, e);
				}

				try
				{
					session.disconnect();
				}
				catch (Exception e2)
				{
				}
			}
		}
	}
	/**
	 * Message table built once at class initialisation by passing each literal through
	 * toCharBuffer and then decode.
	 */
	private static final String strings[] = { 
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer(""))		
	};
	
    /**
     * Only a one-character input is changed, by XOR with 5; longer input is returned as its
     * character array unchanged.
     */
    private static char[] toCharBuffer(String s1)
    {
        char ac[] = s1.toCharArray();
        if (ac.length == 1)
            ac[0] ^= 5;
        return ac;
    }

    /**
     * XORs each character in place with a key picked by index modulo 5; index 7 gives 7 % 5 = 2
     * and key 84. The result is interned.
     */
    private static String decode(char ac[])
    {
        char ac1[] = ac;
        int i = ac1.length;
        ac = ac1;
        for (int j = 0; (i = i) > j; j++)
        {
            char ac2[] = ac;
            int k = j;
            char c = ac2[k];
            int l;
            switch (j % 5)
            {
            case 0: // '\0'
                l = 76;
                break;

            case 1: // '\001'
                l = 72;
                break;

            case 2: // '\002'
                l = 84;
                break;

            case 3: // '\003'
                l = 27;
                break;

            default:
                l = 5;
                break;
            }
            ac2[k] = (char)(c ^ l);
        }

        return (new String(ac)).intern();
    }
}
