package com.galbelor.engine.mods.ftp.elrorio;

import com.galbelor.engine.utils.Log;
import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferRemoteFile;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Lists a remote directory through a FileTransfer and returns its entries.
 */
public class FtpDirectoryListParser_elrorio
{
	public static final int FULL_LISTING = 0;

	private final FileTransfer fileTransfer;
	private final String dir;

	public FtpDirectoryListParser_elrorio(FileTransfer fileTransfer, String dir, int listingType)
	{
		this.fileTransfer = fileTransfer;
		this.dir = dir;
	}

	/**
	 * @return the entries of the directory, or null when it cannot be listed; the session's current
	 * directory is the same afterwards
	 */
	public CustomFileTransferRemoteFile[] getFileList()
	{
		try
		{
			String current = fileTransfer.getDir();
			// Changes directory only when needed; the finally block changes back even when the
			// listing throws.
			if (!dir.equals(current)) fileTransfer.setDir(dir);
			ArrayList<CustomFileTransferRemoteFile> files = new ArrayList<CustomFileTransferRemoteFile>();
			try
			{
				Enumeration<FileTransferRemoteFile> e = fileTransfer.getDirListing();
				while (e.hasMoreElements())
					files.add(new CustomFileTransferRemoteFile(e.nextElement()));
			}
			finally
			{
				if (!dir.equals(current)) fileTransfer.setDir(current);
			}
			// An empty directory gives an empty array; null is returned only when the listing
			// fails.
			return files.toArray(new CustomFileTransferRemoteFile[0]);
		}
		catch (Exception e)
		{
			Log.debug(e);
			return null;
		}
	}
}
