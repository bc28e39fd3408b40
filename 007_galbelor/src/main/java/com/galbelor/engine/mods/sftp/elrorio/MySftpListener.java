package com.galbelor.engine.mods.sftp.elrorio;

import com.galbelor.engine.utils.Log;
import com.elrorio.inet.sftp.events.SftpChangeDirEvent;
import com.elrorio.inet.sftp.events.SftpConnectedEvent;
import com.elrorio.inet.sftp.events.SftpCreateDirEvent;
import com.elrorio.inet.sftp.events.SftpDeleteDirEvent;
import com.elrorio.inet.sftp.events.SftpDeleteFileEvent;
import com.elrorio.inet.sftp.events.SftpDisconnectedEvent;
import com.elrorio.inet.sftp.events.SftpDownloadEvent;
import com.elrorio.inet.sftp.events.SftpListener;
import com.elrorio.inet.sftp.events.SftpListingEvent;
import com.elrorio.inet.sftp.events.SftpProgressEvent;
import com.elrorio.inet.sftp.events.SftpRenameFileEvent;
import com.elrorio.inet.sftp.events.SftpUploadEvent;

import java.io.File;

/**
 * The SFTP counterpart of the FTP listener, writing the same message formats to the same two
 * destinations.
 */
public class MySftpListener implements SftpListener {
	File taskLogFile = null;
	String header = null;
	 /**
	  * Null arguments leave the fields null, which turns off the file copy or the prefix.
	  */
	 public MySftpListener(File f, String  hdr) {
		if ( f != null){
			taskLogFile = f;
		}
		if ( hdr != null ) {
			header = hdr;
		}
	}
	/**
	 * Prefixes the header when present, then writes to Log.out and, if set, to the task log file.
	 */
	void logResponseData(String msg) {
		if ( header != null ) {
			msg = header + msg;
		}
		Log.log(Log.out, msg);
		if (taskLogFile != null) {
			Log.log(taskLogFile, msg);
		}
	}
	/**
	  * Called whenever the working directory on the server has changed.
	  */
	 public void changeDir(SftpChangeDirEvent sftpChangeDirEvent) {
		 logResponseData("Working directory changed to : "+sftpChangeDirEvent.getDirectory());
	  }
	  /**
	  * Called whenever the SFTP client connects successfully to the SSH
	  * server.
	  */
	 public void connected(SftpConnectedEvent sftpConnectedEvent) {
		 logResponseData("Connected to server: " + sftpConnectedEvent.getHostname());
	  }
	  /**
	  * Called when a directory is created on the server.
	  */
	 public void createDir(SftpCreateDirEvent sftpCreateDirEvent) {
		 logResponseData("Directory created : " + sftpCreateDirEvent.getPath());
	  }
	  /**
	  * Called when a directory is deleted on the SSH server.
	  */
	 public void deleteDir(SftpDeleteDirEvent sftpDeleteDirEvent) {
		 logResponseData("Directory deleted : "  +sftpDeleteDirEvent.getPath());
	  }
	  /**
	  * Called when a file is deleted on the SSH server.
	  */
	 public void deleteFile(SftpDeleteFileEvent sftpDeleteFileEvent) {
		 logResponseData("File deleted : "  +sftpDeleteFileEvent.getPath());
	  }
	  /**
	  * Called whenever a directory listing has been performed
	  * successfully.
	  */
	 public void dirListing(SftpListingEvent sftpListingEvent) {
		 // Only the completion is logged; the entries of the listing are not.
		 logResponseData("Directory listing complete. ");
	  }
	  /**
	  * Called whenever the SFTP client disconnects from the SSH server.
	  */
	 public void disconnected(SftpDisconnectedEvent sftpDisconnectedEvent) {
		 logResponseData("Disconnected from server: " + sftpDisconnectedEvent.getHostname());
	  }
	  /**
	  * Called whenever a file is downloaded from the SSH server.
	  */
	 public void download(SftpDownloadEvent sftpDownloadEvent) {
		 logResponseData("File downloaded: " + sftpDownloadEvent.getPath());
	  }
	  /**
	  * Called during SFTP operations to provide information about the
	  * file operation that is currently in-progress. Progress is not logged.
	  */
	 public void progress(SftpProgressEvent sftpProgressEvent) {
	  }
	  /**
	  * Called when files or directories are renamed on the SSH server.
	  */
	 public void renameFile(SftpRenameFileEvent sftpRenameFileEvent) {
		 logResponseData("File renamed from : "+ sftpRenameFileEvent.getOldFile()+ " , to :" +sftpRenameFileEvent.getNewFile());
	  }
	  /**
	  * Called whenever a file is uploaded to the SSH server.
	  */
	 public void upload(SftpUploadEvent sftpUploadEvent) {
		 logResponseData("File uploaded: " + sftpUploadEvent.getPath());
	  }
}
