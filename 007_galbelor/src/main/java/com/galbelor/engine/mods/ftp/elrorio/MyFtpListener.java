package com.galbelor.engine.mods.ftp.elrorio;

import com.galbelor.engine.utils.Log;
import com.elrorio.filetransfer.FileTransferChangeDirEvent;
import com.elrorio.filetransfer.FileTransferCommandEvent;
import com.elrorio.filetransfer.FileTransferConnectedEvent;
import com.elrorio.filetransfer.FileTransferCreateDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteFileEvent;
import com.elrorio.filetransfer.FileTransferDisconnectedEvent;
import com.elrorio.filetransfer.FileTransferDownloadEvent;
import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.FileTransferProgressEvent;
import com.elrorio.filetransfer.FileTransferRenameFileEvent;
import com.elrorio.filetransfer.FileTransferResponseEvent;
import com.elrorio.filetransfer.FileTransferSslHandshakeEvent;
import com.elrorio.filetransfer.FileTransferUploadEvent;

import java.io.File;

/**
 * Logs FTP client events to the standard log and, when a task log file is given, to that file as
 * well.
 */
public class MyFtpListener implements FileTransferListener  {
	
	File taskLogFile = null;
	String header = null;
	 /**
	  * Null arguments leave the fields null, which turns off the file copy or the prefix.
	  */
	 public MyFtpListener(File f, String  hdr) {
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
	  * Called just after the file transfer client connects successfully to
	  * the FTP server.
	  */
	 public void connected(FileTransferConnectedEvent fileTransferConnectedEvent) {
		
		 logResponseData("Connected to server: " + fileTransferConnectedEvent.getHostname());
	   
	 }
	  /**
	  * Called whenever the file transfer client disconnects from the FTP server.
	  */
	 public void disconnected(FileTransferDisconnectedEvent fileTransferDisconnectedEvent) {
		  logResponseData("Disconnected from server: " + fileTransferDisconnectedEvent.getHostname());
	  }
	  /**
	  * Called whenever a file is uploaded to the remote server.
	  */
	 public void upload(FileTransferUploadEvent fileTransferUploadEvent) {
		  logResponseData("File uploaded: " + fileTransferUploadEvent.getPath());  
	  }
	  /**
	  * Called whenever a file is downloaded from the remote server.
	  */
	 public void download(FileTransferDownloadEvent fileTransferDownloadEvent) {
		  logResponseData("File downloaded: " + fileTransferDownloadEvent.getPath());
		 
	  }
	  /**
	  * Called during file transfer operations to provide information about the
	  * file operation that is currently in-progress. Progress is not logged.
	  */
	 public void progress(FileTransferProgressEvent fileTransferProgressEvent) {
	  }
	  /**
	  * Called when a command is sent to the FTP server.
	  */
	 public void commandSent(FileTransferCommandEvent fileTransferCommandEvent) {
		// Any command containing "PASS" is logged with the text masked, so the password never
		// reaches either log. This is a substring match, so other commands containing "PASS" are
		// masked too.
		if(fileTransferCommandEvent.getCommand().indexOf("PASS") > -1 ) {
			 logResponseData("Command : PASS ***");
		}else {
			logResponseData("Command : " + fileTransferCommandEvent.getCommand());
		}
	  }
	  /**
	  * Called when the FTP server responds to a command.
	  */
	 public void responseReceived(FileTransferResponseEvent fileTransferResponseEvent) {
		  // Server responses are logged verbatim, with no masking.
		  logResponseData("Response : " + fileTransferResponseEvent.getResponse());
		 	  }
	  /**
	  * Called when a directory is deleted on the FTP server.
	  */
	 public void deleteDir(FileTransferDeleteDirEvent fileTransferDeleteDirEvent) {
	     logResponseData("Directory deleted : "  +fileTransferDeleteDirEvent.getPath());
	  }
	  /**
	  * Called when a file is deleted on the FTP server.
	  */
	 public void deleteFile(FileTransferDeleteFileEvent fileTransferDeleteFileEvent) {
		  logResponseData("File deleted : "  +fileTransferDeleteFileEvent.getPath());
	  }
	  /**
	  * Called when files or directories are renamed on the FTP server.
	  */
	 public void renameFile(FileTransferRenameFileEvent fileTransferRenameFileEvent) {
		  // Both the old and the new names appear in a single line.
		  logResponseData("File renamed from : "+ fileTransferRenameFileEvent.getOldFile()+ " , to :" +fileTransferRenameFileEvent.getNewFile());
		 
	  }
	  /**
	  * Called when a directory is created on the FTP server.
	  */
	 public void createDir(FileTransferCreateDirEvent fileTransferCreateDirEvent) {
		 logResponseData("Directory created : " + fileTransferCreateDirEvent.getPath());
	  }
	  /**
	  * Called when the working directory of the FTP server is changed.
	  */
	 public void changeDir(FileTransferChangeDirEvent fileTransferChangeDirEvent) {
		  logResponseData("Working directory changed to : "+fileTransferChangeDirEvent.getDirectory());
	  }
	  /**
	  * Called upon completion of the ssl handshaking
	  */
	 public void sslHandshakeCompleted(FileTransferSslHandshakeEvent fileTransferSslHandshakeEvent) {
		 // The handshake event itself is not inspected; only a fixed message is logged.
		 logResponseData("HandShake Completed");
	  }
}
