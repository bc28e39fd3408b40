package com.galbelor.engine.mods.ftp.elrorio;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransferRemoteFile;
import com.elrorio.inet.ftp.Ftp;
import com.elrorio.inet.ftps.Ftps;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;

public class FtpCommandTask_elrorio extends Thread {
	String header, profile, commands;
	File taskLogFile;
	public int exitCode;
	String taskType, taskTitle;
	FileTransfer fileTransfer;
	String[] par;

	@Override
	public void run() {
		// Runs the task on this thread. Callers read exitCode after the thread finishes.
		ftpCommandTask(par);
	}
	
	public FtpCommandTask_elrorio(String[] par) {
		super();
		this.par = par;

	}

	/**
	 * Setup and run the task
	 * 
	 * @param par task parameters
	 * @return exit code
	 */
	int ftpCommandTask(String[] par) {
		//  reset exitCode to normal
		exitCode = 0;

		taskType = Messages.getString("TaskTypes.FTP_COMMAND-J");
		taskTitle = par[0];

		// Setup header and taskLogFile globals
		header = taskType + " - " + taskTitle + " - ";
		// One log file per task title, so runs of the same task append to the same file.
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

		//  load the task data
		if ((exitCode = loadTaskData(par)) == 100)
			return(exitCode);

		exitCode = ftpCommands();

		// return status code
		return(exitCode);
	}              //  end:  ftpCommandTask
	
	/**
	 * Load the task parameters from the par[] string array
	 * 
	 * @param par task parameters
	 * @return 0 on success, 100 on failure
	 */
	int loadTaskData(String par[]) {
		try {
			//  get profile
			this.profile = GetVariables.parseVariables(par[1]);
			
			//  get commands
			commands = par[2];
			
			//  successful
			return(0);
		}
		catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return(100);
		}
	}             //  end:  loadTaskData

	// ============================================================================================
	// Log commands and responses to stdout and logfile
	//
	void logResponseData(String message) {
		// The header set in ftpCommandTask is prefixed to each line. Calling this before the
		// header is set would print "null".
		message = header + message;
		Log.log(Log.out, message);				//  to stdout
		Log.log(taskLogFile, message);		//  to tasklog
	}
	
	/**
	 * Execute the ftp commands
	 * 
	 * @return exit code
	 */
	int ftpCommands() {
		try {
			ArrayList<?> commandTokens = UtilityMethods.getTokens(commands, "*EOL*");
 			String command, reply;

 	    // Every ResponseN variable is cleared before connecting. Blank lines, failed commands and
 	    // an early exit then leave it empty instead of holding a value from an earlier run. N is
 	    // the 1-based index of the line in the script, blank lines included.
 	    for (int i=0; i<commandTokens.size(); i++) {
 	      VariableUtilities.setDynamicVariable(taskTitle + "::Response" + Integer.toString(i+1), "");
 	    }
 
			//  get ftp connected
			logResponseData(Messages.getString("FtpCommandTask.conWaitMsg"));
			FtpConnect_elrorio ftpConnect_elrorio = new FtpConnect_elrorio();
			// The listener receives the log file and header so its own output goes to the same
			// task log.
			fileTransfer = ftpConnect_elrorio.connect(profile, taskLogFile, header, new MyFtpListener(taskLogFile, header), false);
			// A failed connect returns 1 before the finally block has anything to disconnect.
			if (fileTransfer == null) {
				logResponseData("Failed to connect to Server");
				return 1;
			}

			//  tell user the local dir
			String locDir = System.getProperty("user.home");
			logResponseData(Messages.getString("FtpCommandTask.locDirMsg") + locDir + Messages.getString("FtpCommandTask.setLocDirMsg"));

			//  setup the command loop
			for (int i=0; i<commandTokens.size(); i++) {
				reply = "";
				//  skip blank lines
				command = commandTokens.get(i).toString().trim();
				if (command.equals(""))
	      	continue;
				
				//  replace any substitutions & log command
				command = GetVariables.parseVariables(command);
				logResponseData(command);

				// $$ lines are local directives handled here. Any other line is sent raw to the
				// server.
				if (command.startsWith("$$")) {
					//  get any parameters to command from parameter string
					ArrayList<?> tokens = UtilityMethods.getTokens(command, "::");

					//  ====================================================
					//  local command `LCD'
					//  ====================================================
					if (command.startsWith("$$LCD")) {
						locDir = tokens.get(1).toString().trim();
						File dir = new File(locDir);
						// A bad local directory aborts the whole script with exit code 3 instead
						// of continuing with the old directory.
						if (!dir.isDirectory()) {
							logResponseData(Messages.getString("FtpCommandTask.invLocDirMsg") + locDir);
							return 3;
						}
						fileTransfer.setLocalDir(dir);
						logResponseData(Messages.getString("FtpCommandTask.locDirMsg") + locDir);
					}

					//  ===================================================
					//  remote command `CD'
					//  ===================================================
					else if (command.startsWith("$$CD")) {
						String remDir = tokens.get(1).toString().trim();
						fileTransfer.setDir(remDir);
					}

					//  ===================================================
					//  passive command `PASV'
					//  ===================================================
					else if (command.startsWith("$$PASV")) {
						fileTransfer.setPassive(true);
						logResponseData(Messages.getString("FtpCommandTask.passModMsg"));
					}

					//  ===================================================
					//  upload single command `PUT'
					//  ===================================================
					else if (command.startsWith("$$PUT")) {
						String filename = tokens.get(1).toString().trim();
						try {
							File file = new File(filename);
							if (!file.isAbsolute())
								file = new File(fileTransfer.getLocalDir(), filename);
							fileTransfer.upload(file);
						}
						catch(FileTransferException fte) {
							logResponseData(fte.getLocalizedMessage());
							Log.debug(fte);
						}
					}

					//  ===================================================
					//  download single command `GET'
					//  ===================================================
					else if (command.startsWith("$$GET")) {
						String filename = tokens.get(1).toString().trim();
						try {
							fileTransfer.download(filename);
						}
						catch(FileTransferException fte) {
							logResponseData(fte.getLocalizedMessage());
							Log.debug(fte);
						}
					}

					//  ===================================================
					//  upload from list `MPUT'
					//  ===================================================
					else if (command.startsWith("$$MPUT")) {
						String filter = tokens.get(1).toString().trim();

						File f = new File(locDir);
						// listFiles returns null when locDir cannot be listed. The loop then
						// throws, and the outer catch ends the task with code 1.
						File[] filelist = f.listFiles();
						String filename;
						for (int k=0; k<filelist.length; k++) {
							//  skip directories
							if (filelist[k].isDirectory())
								continue;

							filename = filelist[k].getName();
							//  check for filter
							if (FilenameFilter.accept(filename, filter)) {
								try {
									fileTransfer.upload(filename);
								}
								catch(FileTransferException fte) {
									logResponseData(fte.getLocalizedMessage());
									Log.debug(fte);
								}
							}
						}
					}

					//  ===================================================
					//  download from list `MGET'
					//  ===================================================
					else if (command.startsWith("$$MGET")) {
						String filter = tokens.get(1).toString().trim();
			
				  	//  get directory listing
						FtpDirectoryListParser_elrorio ftpDirectoryListParser = new FtpDirectoryListParser_elrorio(fileTransfer, fileTransfer.getDir(), FtpDirectoryListParser_elrorio.FULL_LISTING);
						CustomFileTransferRemoteFile[] filelist = ftpDirectoryListParser.getFileList();
						// A failed listing aborts the remaining script with code 1. Per-file
						// transfer failures elsewhere are only logged.
						if (filelist == null) {
								logResponseData("failed to get directory listing for: " + fileTransfer.getDir());
								return 1;
						}

						String filename;
				  	for(int k=0; k<filelist.length; k++) {
				  		//  skip directories
				  		if (filelist[k].isDirectory())
				  			continue;

				  		filename = filelist[k].getFilename();
				  		if (!isLocalFilename(filename)) {
				  			logResponseData("Skipping file name outside of local directory: " + filename);
				  			continue;
				  		}
					  	//  check for filter
						  if (FilenameFilter.accept(filename, filter)) {
								try {
									fileTransfer.download(filename);
								}
								catch(FileTransferException fte) {
									logResponseData(fte.getLocalizedMessage());
									Log.debug(fte);
								}
						  }
				  	}
					}

					//  ===================================================
					//  multi download to local directory `MSGET'
					//  ===================================================
					else if (command.startsWith("$$MSGET")) {
						String filter = tokens.get(1).toString().trim();
			
						FileTransferRemoteFile remoteFile;
						String filename;

				  	@SuppressWarnings("unchecked")
						Enumeration<FileTransferRemoteFile> enumer = fileTransfer.getDirListing();

				  	while (enumer.hasMoreElements()) {
				  		remoteFile = enumer.nextElement();

				  		filename = remoteFile.getFilename();
				  		if (!isLocalFilename(filename)) {
				  			logResponseData("Skipping file name outside of local directory: " + filename);
				  			continue;
				  		}
					  	//  check for filter
						  if (FilenameFilter.accept(filename, filter)) {
								try {
									// Matching remote directories are downloaded recursively.
									// Plain files go through download.
									if (remoteFile.isDirectory())
										fileTransfer.downloadDir(filename);
									else
										fileTransfer.download(filename);
								}
								catch(FileTransferException fte) {
									logResponseData(fte.getLocalizedMessage());
									Log.debug(fte);
								}
						  }
				  	}
					}

					//  ===================================================
					//  multi upload to remote directory `MSPUT'
					//  ===================================================
					else if (command.startsWith("$$MSPUT")) {
						String filter = tokens.get(1).toString().trim();
			
						//  get list of files and directories
						File f = new File(locDir);
						File[] filelist = f.listFiles();
						String filename;
						for (int k=0; k<filelist.length; k++) {
							filename = filelist[k].getName();
						  //  check for filter
						  if (FilenameFilter.accept(filename, filter)) {
								try {
									// Unlike MPUT, matching local directories are included and
									// uploaded recursively.
									if (filelist[k].isDirectory())
										fileTransfer.uploadDir(filelist[k]);
									else
										fileTransfer.upload(filename);
								}
								catch(FileTransferException fte) {
									logResponseData(fte.getLocalizedMessage());
									Log.debug(fte);
								}
						  }
						}
					}

					//  ===================================================
					//  name list file download `MNFGET'
					//  ===================================================
					else if (command.startsWith("$$MNFGET")) {
						String filter = tokens.get(1).toString().trim();
			
						@SuppressWarnings("unchecked")
						Enumeration<String> enumer = fileTransfer.getNameListing();
						String filename;
						while (enumer.hasMoreElements()) {
							filename = enumer.nextElement();
							// The filter runs first, so only matching names reach the path check
							// and its log line.
							if (!FilenameFilter.accept(filename, filter))
					  		continue;
							if (!isLocalFilename(filename)) {
								logResponseData("Skipping file name outside of local directory: " + filename);
								continue;
							}
					  	try {
								fileTransfer.download(filename);
							}
							catch(FileTransferException fte) {
								logResponseData(fte.getLocalizedMessage());
								Log.debug(fte);
							}
						}
					}

					//  ===================================================
					//  name list directory download `MNDGET'
					//  ===================================================
					else if (command.startsWith("$$MNDGET")) {
						String filter = tokens.get(1).toString().trim();

						@SuppressWarnings("unchecked")
						Enumeration<String> enumer = fileTransfer.getNameListing();
						String filename;
						while (enumer.hasMoreElements()) {
							filename = enumer.nextElement();
							if (!FilenameFilter.accept(filename, filter))
					  		continue;
							if (!isLocalFilename(filename)) {
								logResponseData("Skipping file name outside of local directory: " + filename);
								continue;
							}
					  	try {
								fileTransfer.downloadDir(filename);
							}
							catch(FileTransferException fte) {
								logResponseData(fte.getLocalizedMessage());
								Log.debug(fte);
							}
						}
					}
					
					//  ===================================================
					//  name list file download `MNFRGET' with row and column filter
					//  ===================================================
					else if (command.startsWith("$$MNFRGET")) {
						// Defaults give startRow 1, numColumns 1 and nameColumn 1, so a row's one
						// column is read as the name.
						int startRow     = 1;
						int numColumns   = 1;
						int nameColumn   = 1;
						
						String filter = tokens.get(1).toString().trim();
						if (tokens.size() > 2)
						{
							String   startRowString = tokens.get(2).toString().trim();
							// A non-numeric row, column or name value here is not caught locally.
							// It aborts the whole task with exit code 1, unlike the retry count in
							// DOWNLOADDIR and UPLOADDIR.
							startRow                = Integer.parseInt(startRowString);
						}
						if (tokens.size() > 3)
						{
							String   numColumnsString = tokens.get(3).toString().trim();
							numColumns                = Integer.parseInt(numColumnsString);
						}
						if (tokens.size() > 4)
						{
							String   nameColumnString = tokens.get(4).toString().trim();
							nameColumn                = Integer.parseInt(nameColumnString);
						}
						
						String rawListing = fileTransfer.getDirListingAsString();
						ArrayList<String> filenames = getFilenamesFromRawListing(rawListing, startRow, numColumns, nameColumn);
						

						
						for (int j = 0; j < filenames.size(); j++)
						{
							String filename = filenames.get(j);
							// The path check runs before the filter, so unsafe names are logged
							// even when the filter would have rejected them.
							if (!isLocalFilename(filename)) {
								logResponseData("Skipping file name outside of local directory: " + filename);
								continue;
							}
							
							if (FilenameFilter.accept(filename, filter))
					  	{
					  		try
					  		{
					  			fileTransfer.download(filename);
					  		}
					  		catch(FileTransferException fte) {
					  			logResponseData(fte.getLocalizedMessage());
					  			Log.debug(fte);
					  		}
					  	}
						}
					}
					
					//  ===================================================
					//  download directory  `DOWNLOADDIR' 
					//  ===================================================
					//  retry count (0-10) optional.  Defaults to 0 if not entered.
					//  verify checksum (true/false) optional.  Defaults to false
					else if (command.startsWith("$$DOWNLOADDIR")) {
						String directory         = tokens.get(1).toString().trim();
						int    retryAttempts     = 0;
						boolean verifyChecksum   = false;
						if (tokens.size() > 2) {
							String retryAttemptsString = tokens.get(2).toString().trim();
							try {
								// A non-numeric count is logged and retries stay at 0. The 0 to 10
								// range is not enforced here.
								retryAttempts   = Integer.parseInt(retryAttemptsString);
							}
							catch (Exception exception) {
								logResponseData("Invalid entry for Retry Attempts.  Number required between 0 and 10");
							}
						}
						
						if (tokens.size() > 3) {
							String   verifyChecksumString = tokens.get(3).toString().trim();
							// Any value other than "true" (case-insensitive) gives false.
							verifyChecksum                = new Boolean(verifyChecksumString);
						}

						try {
							fileTransfer.downloadDir(directory, retryAttempts, verifyChecksum);
						}
						catch(FileTransferException fte) {
							logResponseData(fte.getLocalizedMessage());
							Log.debug(fte);
						}
					}
					
					//  ===================================================
					//  upload directory  `UPLOADDIR' 
					//  ===================================================
					//  retry count (0-10) optional.  Defaults to 0 if not entered.
					//  verify checksum (true/false) optional.  Defaults to false
					//  temp file extension optional.  Defaults to none.
					else if (command.startsWith("$$UPLOADDIR")) {
						//  handle the directory as a File instead of a String
						String directoryString   = tokens.get(1).toString().trim();
						File   directory         = new File(directoryString);
						if (!directory.isAbsolute())
							directory = new File(fileTransfer.getLocalDir(), directoryString);
						// A missing directory aborts the remaining script with code 1, while
						// transfer errors below are only logged.
						if(!directory.isDirectory())
						{
							logResponseData("Directory does not exist: " + directoryString);
							return(1);
						}
						int    retryAttempts     = 0;
						boolean verifyChecksum   = false;
						String tempFileExtension = null;
						if (tokens.size() > 2) {
							String retryAttemptsString = tokens.get(2).toString().trim();
							try {
								retryAttempts   = Integer.parseInt(retryAttemptsString);
							}
							catch (Exception exception) {
								logResponseData("Invalid entry for Retry Attempts.  Number required between 0 and 10");
							}
						}
						
						if (tokens.size() > 3) {
							String   verifyChecksumString = tokens.get(3).toString().trim();
							verifyChecksum                = new Boolean(verifyChecksumString);
						}

						if (tokens.size() > 4) {
							tempFileExtension = tokens.get(4).toString().trim();
						}

						try {
							fileTransfer.uploadDir(directory, retryAttempts, verifyChecksum, tempFileExtension);
						}
						catch(FileTransferException fte) {
							logResponseData(fte.getLocalizedMessage());
							Log.debug(fte);
						}
					}
					
					//  ===================================================
					//  multi delete `MDEL'
					//  ===================================================
					else if (command.startsWith("$$MDEL")) {
						//  parse filter from entered command
						String filter = tokens.get(1).toString().trim();

						//  NLST for all files
						@SuppressWarnings("unchecked")
						Enumeration<String> enumer = fileTransfer.getNameListing();
						// MDEL applies no local path check, because names are only sent back to
						// the server.
						String filename;												//  file name					
				  	while (enumer.hasMoreElements()) {
				  		filename = enumer.nextElement();
	
				  		//  check for filename match
				  		if (!FilenameFilter.accept(filename, filter))
					  		continue;
	
				  		logResponseData(Messages.getString("FtpTask.delMsg") + filename);
				  		try {
								fileTransfer.deleteFile(filename);
				  		}
				  		catch(FileTransferException fte) {
								logResponseData(fte.getLocalizedMessage());
								Log.debug(fte);
							}
						}												//  end:  while files
					}										    //  end:  MDEL
					
					//  ===================================================
					//  multi delete local `MLDEL'
					//  ===================================================
					else if (command.startsWith("$$MLDEL")) {
						//  parse filter from entered command
						String filter = tokens.get(1).toString().trim();
			
						File f = new File(locDir);
						File[] filelist = f.listFiles();

						String filename;
						for (int k=0; k<filelist.length; k++) {
							filename = filelist[k].getName();
	
							if (FilenameFilter.accept(filename, filter)) {
								logResponseData(Messages.getString("FtpTask.delMsg") + filename);
								// This deletes matching entries in locDir, directories included. A
								// failed delete is logged and the loop continues.
								if (!filelist[k].delete()) {
									logResponseData(Messages.getString("FtpTask.failDelMsg") + filename);
								}
							}
						}
					}
					
					//  unknown $$ command in script line
					else {
						// An unrecognised directive stops the script with code 4, and later lines
						// are not run.
						logResponseData(Messages.getString("FtpCommandTask.invCommErrMsg") + command);
						return 4;
					}
				}
				
				//  ===============================================================
				//  user entered ftp command
				//  ===============================================================
				else {
		    	//  issue ftp command and return response
		    	if (ftpConnect_elrorio.isUsingSSL()) {
		    		// The implementation type depends on whether the connection used SSL. Casting
		    		// to the wrong one would throw ClassCastException.
		    		Ftps ftps = (Ftps)fileTransfer.getImplementation();
		    		reply = ftps.issueCommand(command);
		    	}
		    	else {
		    		Ftp ftp = (Ftp)fileTransfer.getImplementation();
		    		reply = ftp.issueCommand(command);
		    	}
				}

				//  save the response to associated vars
		    VariableUtilities.setDynamicVariable(taskTitle + "::Response" + Integer.toString(i+1), reply.trim());
			}
			//  loop to next ftp command

			return 0;
		}
		
		//  any failure while connecting or running commands
		catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return(1);
		}
		
		finally {
			// Runs on every exit path, including early returns, so the session is closed whenever
			// it is still connected. A disconnect failure is only debug-logged so it cannot
			// replace the exit code.
			if(fileTransfer!=null){
				if(fileTransfer.isConnected()){
					try {
						fileTransfer.disconnect();
					} catch (FileTransferException ioe) {
						Log.debug(ioe);
					}
				}
			}
		}
	}
	
	/**
	 * @param filename - a file name reported by the server
	 * @return true if the name is relative and does not climb above the local directory
	 */
	private static boolean isLocalFilename(String filename) {
		// Empty or null names are never treated as local, so they are skipped rather than
		// downloaded.
		if (filename == null || filename.length() == 0)
			return false;
		// A server listing is untrusted input for a local path. Absolute names, names with a
		// leading slash or backslash, and drive-letter names like "C:foo" would let a download
		// land outside the local directory, so they are refused on every platform.
		if (new File(filename).isAbsolute() || filename.startsWith("/") || filename.startsWith("\\")
				|| filename.matches("^[A-Za-z]:.*"))
			return false;
		for (String part : filename.split("[/\\\\]")) {
			// Any ".." segment is rejected even when the whole name would resolve back inside,
			// e.g. "a/../b". Both '/' and '\' split, so "x\..\y" is caught as well as "x/../y".
			if (part.equals(".."))
				return false;
		}
		return true;
	}

	/**
	 * @param rawListing - The raw directory listing returned by the server
	 * @param startRow - the row where to start parsing (1's based)
	 * @param numColumns - the number of columns a row has to have, otherwise it will be skipped   (1's based)
	 * @param nameColumn - The column of the row that has the filename (1's based)
	 * @return the filenames found in the matching rows
	 */
	public ArrayList<String> getFilenamesFromRawListing(String rawListing, int startRow, int numColumns, int nameColumn ) 
	{	
		ArrayList<String> filenames = new ArrayList<String>();
		
		// Accepts both CRLF and LF line endings from the server.
		String [] lines = rawListing.split("\\r?\\n");
		
		for (int i = 0; i < lines.length; i++)
		{
			// startRow is 1-based, so startRow 3 keeps line indexes 2 and up. A startRow of 0 or
			// less keeps every line.
			if ((startRow - 1) <= i)
			{
				// Columns are split on runs of whitespace. A name containing spaces yields extra
				// columns, so that row fails the count check and is skipped instead of giving a
				// partial name.
				String [] columns = lines[i].split("\\s+");
				
				// Only rows with exactly numColumns fields are kept. With the default numColumns
				// 1, only lines with no whitespace pass.
				if (numColumns != columns.length )   //  we skip lines that don't have the same number columns as the numColumns
				{
					logResponseData("Skipping row below because number of columns do not match.  " + "Number of columns found = " + Integer.toString(columns.length));
					logResponseData(lines[i]);
				}
				else   // only add files that have the exact correct number of columns
				{
					//  add to name array
					filenames.add(columns[ nameColumn -1] );	
				}
				
			}
		}
		
		return filenames;
	}
}
