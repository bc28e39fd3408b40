/*
 * Remote file entry built as a copy of another FileTransferRemoteFile, taking over its name, link
 * target, type flags, size, date, permissions and year flag.
 */
package com.galbelor.engine.mods.ftp.elrorio;

import com.elrorio.filetransfer.FileTransferRemoteFile;

/**
 * A remote file entry of FtpDirectoryListParser_elrorio's listings.
 */
public class CustomFileTransferRemoteFile extends FileTransferRemoteFile
{
	public CustomFileTransferRemoteFile(FileTransferRemoteFile f)
	{
		super(f.getFilename(), f.getLinkTarget(), f.isDirectory(), f.isLink(), f.getFilesize(), f.getFileDate(),
				f.isReadable(), f.isWritable(), f.getIsYearSet());
	}
}
