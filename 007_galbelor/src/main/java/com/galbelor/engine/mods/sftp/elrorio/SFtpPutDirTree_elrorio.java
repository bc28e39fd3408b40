package com.galbelor.engine.mods.sftp.elrorio;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.FileWalker;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.RenameCode;
import com.galbelor.engine.utils.UtilityMethods;
import com.elrorio.inet.sftp.Sftp;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;

/**
 * SFtpPutDirTree is used to recurse a directory tree specified by 'localDir' on the LOCAL disk, 
 * and write the files that match the file filter to the directory specified by
 * 'remoteDir' on the REMOTE SERVER. 
 * 
 * A call to 'startFileWalker' method gets the process going.
 * 
 * When subdirectories are included, files sent to 'remoteDir' on the remote server
 * maintain their local directory tree structure.
 * 
 * Names of failed files are collected for reporting.
 * 
 *  It recurses the tree using the FileWalker class, 
 * where the visit() code exists in the update() method.
 */
public class SFtpPutDirTree_elrorio implements java.util.Observer 
   {
   String localDir; //local directory contains files to process
   String remoteDir; //remote directory to send files to
   String locBackDir; //local backup directory
   String remBackDir; //remote backup directory
   String stagingDir; // remote staging directory
   String comparisonType;  // comparison used with dateValue for date-filtered uploads
   String periodType;  // period unit used with dateValue for date-filtered uploads
   String maintainTimestamp; // if 'true' maintains file timestamp after transfer
   String fileFilter;
   String renameFileFilter; //filter on filter matches to rename files after transfer
   String folderFilter;
   String appendToFilename; //string appended to transferred filename
   String appendToWhichFile; //which filename, main or backup, to append to
   String dateValue;
   String tempExt; //temp extension added to file during transfer
   String transferMode;
   
   boolean includeSubdirs; //flag for including subdirs or not
   boolean backupLocal; // flag for backing up successfully transferred file to local machine
   boolean backupRemote; // flag for backing up successfully transferred file to remote machine
   boolean useStaging; // flag for using staging directory
   boolean dateBased; // flag for date-filtered uploads
   boolean tempFile; // flag for uploaded file gets to have temporary extension before being renamed after successful upload
   boolean logTransfer; // flag for logging transfers
   boolean delSource; // flag to delete source files after transfer
   boolean transferNew; // flag to transfer file if it doesn't currently exist on server
   boolean transferNewLog; // flag to transfer file if it is different on local than in log file
   boolean taskLog; // flag for outputting task details to log.

   //object refs
   Sftp sftp;
   File taskLogFile; // value is null or is set to file to write to
   
   //vars
   String line = Paths.line;
   int exitCode;
   int totalFiles, passName,
                                  passFolderFilter=0,
                                  passDate,
                                  passNew, filesXfered, //var for files transfered successfully
                                  failXfers, // var for failed transfers
                                  offset, // timestamp offset used when comparing with the remote file
                                  chmod=0, // value for the chmod
                                  locBackup, locFailBackup, // number of local backups successful/failed
                                  remBackup, remFailBackup, // number of remote backups successful/failed
                                  staged, stagedFail, // number of files sent to staging directory successful/failed
                                  sourceDeleted, sourceFailDeleted, // number of source files deleted/failed to delete
                                  tempFailRename; // number of temp file renames that failed
   
   StringBuffer filenames100 = new StringBuffer();
   StringBuffer failedFilenames = new StringBuffer();
   StringBuffer failedLocalBackupFilenames = new StringBuffer();
   StringBuffer failedRemoteBackupFilenames = new StringBuffer();
   StringBuffer failedDeleteSourceFilenames = new StringBuffer();
   StringBuffer failedStagingFilenames = new StringBuffer();
   
   private com.galbelor.engine.core.TaskStopper taskStopper;
   private FileWalker fw;
     
   /**
    * SFtpPutDirTree Constructor.
    *
    */   
   SFtpPutDirTree_elrorio(
      Sftp sftp, String localDir, String remoteDir,
      String fileFilter, String appendToFilename, boolean subDirs, 
      boolean backupLocal, String locBackDir, boolean backupRemote, String remBackDir, 
      boolean useStaging, String stagingDir, boolean tempFile, String tempExt, 
      boolean dateBased, String comparisonType, String dateValue, String periodType,
      boolean logTransfer, boolean delSource, boolean transferNew, int offset, boolean transferNewLog,
      String maintainTimestamp, boolean taskLog, File taskLogFile
      ) 
   {
      this.sftp = sftp;
      this.localDir = localDir;
      this.remoteDir = remoteDir;
      this.fileFilter = fileFilter;
      this.appendToFilename = appendToFilename;
      this.includeSubdirs = subDirs;	
      this.backupLocal = backupLocal;
      this.locBackDir = locBackDir;
      this.backupRemote = backupRemote;
      this.remBackDir = remBackDir;
      this.useStaging = useStaging;
      this.stagingDir = stagingDir;
      this.tempFile = tempFile;
   	this.tempExt = tempExt;
      this.dateBased = dateBased;	
      this.comparisonType = comparisonType;
      this.dateValue = dateValue;
      this.periodType = periodType;
      this.logTransfer = logTransfer;
      this.delSource = delSource;
      this.transferNew = transferNew;
      this.offset = offset;
      this.transferNewLog = transferNewLog;
      this.maintainTimestamp = maintainTimestamp;
      this.taskLog = taskLog;
      this.taskLogFile = taskLogFile;
         
      exitCode = 0;
      this.folderFilter = "";
      this.renameFileFilter = "";
      // Both is the default, so appendToFilename, if not empty, applies to the upload and to the
      // backup unless setAppendToWhichFile changes it.
      this.appendToWhichFile = "Both";
    	passNew = 0;
      passName = 0;
      passDate = 0;
    	filesXfered = 0;
      totalFiles = 0;
   }   
         
   /**
    * SFtpPutDirTree Constructor.
    *
    */   
   public SFtpPutDirTree_elrorio(Sftp sftp, String localDir, String remoteDir) 
   {
      this.sftp = sftp;
      this.localDir = localDir;
      this.remoteDir = remoteDir;
      this.fileFilter = "";
      this.appendToFilename = "";
      this.includeSubdirs = true;	
      this.backupLocal = false;
      this.locBackDir = "";
      this.backupRemote = false;
      this.remBackDir = "";
      this.useStaging = false;
      this.stagingDir = "";
      this.tempFile = false;
   	this.tempExt = "";	
      this.dateBased = false;	
      this.comparisonType = "";
      this.dateValue = "";
      this.periodType = "";
      // This constructor sets defaults: subdirectories included, transfer-new checking on, and no
      // backups, staging, temp names or date filter.
      this.logTransfer = true;
      this.delSource = false;
      this.transferNew = true;
      this.offset = 0;
      this.transferNewLog = false;
      this.maintainTimestamp = "false";
      this.taskLog = false;
      this.taskLogFile = null;
         
      exitCode = 0;
      this.folderFilter = "";
      this.renameFileFilter = "";
      this.appendToWhichFile = "Both";
    	passNew = 0;
      passName = 0;
    	passDate = 0;
      filesXfered = 0;
      totalFiles = 0;    
   }   
      
   
   /** 
    *
    * Starts walking the local directory tree; each visited file is handled in update().
    *
    */
   public void startFileWalker()
   {
      try
         {
         fw = new FileWalker();
         //register us to get the visit on each file/dir
         fw.addObserver(this);
         //call it
         fw.walk(new File(localDir), new File(localDir), includeSubdirs);
         }
		catch (Exception e)
			{
			com.galbelor.engine.utils.Log.debug(e);
		   String error = e.getLocalizedMessage();
			com.galbelor.engine.utils.Log.log(com.galbelor.engine.utils.Log.out,error);
			}
   }
   
   /**
    * update() method handles encountering a file.
    * 
    *  If the file doesn't match our 
    * rules (file pattern), then ignore it.
    */  
   @Override
   public void update(Observable observable, Object changedFile)
   {
   try {
   File f;
	File parent;
		
	//If the stop button was pressed abort the walking process.
   if (this.taskStopper != null
       && this.taskStopper.checkPoint() == this.taskStopper.SHOULD_STOP)
           {
           // Stopping the walker also ends the walk for files not yet visited. setTaskStopped
           // tells the caller that the task ended by request.
           this.fw.stopWalking();
           this.taskStopper.setTaskStopped(true);
           return;
           }
      //check if connection is still open
      try
         {
         // A dropped connection stops the whole walk instead of failing each remaining file one by
         // one.
         if ((sftp == null) || (!sftp.isConnected())) 
            {
            fw.stopWalking(); // this should abort the whole thing
            this.outputData("Connection closed. Stopping task");
            return;
            }
         }
      catch(Exception e)
         {
         this.outputData("Connection closed. Stopping task");
         fw.stopWalking(); // this should abort the whole thing
         return;
         }

      f = (File) changedFile;
         
      // Directories are also passed to update by the walker. Only regular files are counted in
      // totalFiles.
      if (f.isFile() == false) 
         return; // if f is a directory don't bother with it, just return
         
      totalFiles++; 
          
      boolean deleteThisSourceFile = true;
      
      parent = f.getParentFile(); //the parent for creating the remote path
      // A file with no parent cannot be mapped to a local or remote directory, so it is skipped
      // before any filter is counted.
      if (parent == null)
         return; 
         
   //check folder filter
      if (FilenameFilter.accept(parent.getPath(), this.folderFilter) == false)
         return;
         
      this.passFolderFilter++;
         
   // check the file filter
      if (FilenameFilter.accept(f.getName(), this.fileFilter) == false)
         return;
         
      passName++;
         
       // at this point we have a local file that passed the filters
      String localPath = f.getPath();
   	String localFilename = f.getName();
      String remoteFilename = localFilename;
          
   	if (this.renameFileFilter.length() > 0)
   	   { // rename file
         remoteFilename = new 
            RenameCode().getRenameFilename(localFilename, this.fileFilter,
                                 this.renameFileFilter);
         }
          
      /*	
         If value of appendToFilename is != "", then have to remember both
         the normal filename and the backup filename. If backupFilename
         is same as filename, it is ok, just copy a file to itself.
   	*/
      String backupFilename = localFilename;
      
      // Any value other than Main, Backup or Both leaves both names unchanged. With Backup, the
      // append is applied to remoteFilename, so a rename set through renameFileFilter also carries
      // into the backup name.
      if (this.appendToWhichFile.equals("Main"))
         remoteFilename = 
            AppendFilenameCode.appendToFilename(remoteFilename, this.appendToFilename); //add a string to the filename
      else
         if (this.appendToWhichFile.equals("Backup"))
            backupFilename = 
               AppendFilenameCode.appendToFilename(remoteFilename, this.appendToFilename); //add a string to the filename
         else if (this.appendToWhichFile.equals("Both")) // for both
            {
            remoteFilename = 
               AppendFilenameCode.appendToFilename(remoteFilename, this.appendToFilename); //add a string to the filename
            // With Both, the backup copy gets exactly the same name as the main upload, including
            // any rename.
            backupFilename = remoteFilename;
            }
   
      // This path is used as is when subdirectories are excluded. With subdirectories it is
      // rebuilt below from targetDir so that it keeps the local tree structure.
      String remotePath = this.remoteDir +"/" + remoteFilename;
      
      String targetDir = this.remoteDir;
      
   	if (this.includeSubdirs) //create same sub-dir path on remote machine, if necessary
   	   { // get the relDir, used for staging, and the path
   	   String parentDir = f.getParent();

         int localLen = this.localDir.length();
         int parentLen = parentDir.length();
   		String relDir = "";
   		
   		/*
   		   relDir stays empty when the parent path is not longer than localDir,
   		   e.g. localDir 'c:\' and f at 'c:\myfile.txt'
   		   gives localLen = 3 and parentLen = 2.
   		*/
   		if (localLen > -1 && localLen < parentLen)
                  relDir = parentDir.substring(localLen);

         relDir = UtilityMethods.replaceString(relDir, java.io.File.separator,"/");
         if (relDir.length() > 0 && !relDir.startsWith("/"))
            relDir = "/" + relDir;
         targetDir = this.remoteDir + relDir;
         remotePath = targetDir + "/" + remoteFilename;

   	   // The remote directories are created one level at a time, from remoteDir down to targetDir.
   	   // A single makeDir call for the whole path may fail when its parent levels do not exist
   	   // yet.
   	   String tempDir = this.remoteDir;
   		      
   		try
   		   {  
   		   this.sftp.makeDir(tempDir); //don't care if it fails, probably already exists
   		   }
   		catch(Exception e3) 
   		   {
   		   }
   
   		if (tempDir.endsWith("/"))
   		   tempDir = tempDir.substring(0, tempDir.length() - 1);
   
   		ArrayList<?> dirs = UtilityMethods.getTokens(relDir,"/");
             
   		for (int i = 0; i < dirs.size(); i++)
   		   if (dirs.get(i).equals("") == false)
               {
               tempDir = tempDir + "/" + dirs.get(i);
               // This collapses a doubled slash left when remoteDir ends with '/' or a token
               // starts with one, for example 'out//a' becomes 'out/a'.
               tempDir = UtilityMethods.replaceString(tempDir, "//", "/");
   
               try
                  {
                  this.sftp.makeDir(tempDir); //don't care if it fails, probably already exists
                  }
               catch(Exception e4) 
                  {
                  }
               }
          } // end of if (this.includeSubdirs)

      // Joining remoteDir with '/' gives a doubled slash when remoteDir already ends with '/'.
      // Collapsing it keeps remotePath usable for the log, the staging rename and the transfer-new
      // check.
      remotePath = UtilityMethods.replaceString(remotePath,"//","/");

      Date modified = new Date(); //get last modified date
      modified.setTime(f.lastModified());
          
      DateFormat df = DateFormat.getDateTimeInstance();

            
      // check the file date against the date filter
      if (this.dateBased) 
         {
         // Rejected files return before passDate is counted, so passDate counts only files that
         // pass the date filter, or all files when date filtering is off.
         if (SFtpUtilities_elrorio.daysVerify(modified,
                                  this.dateValue, 
                                  this.comparisonType,
                                  this.periodType) == false)
            return; 
         }

      this.passDate++;
   
      // check if remote file exists and is newer than local file
      if (this.transferNew) 
         {
         // A false result means the remote copy exists and is not older than the local file,
         // allowing for offset. In that case the file is skipped and nothing is counted as failed.
         if (SFtpUtilities_elrorio.newRemFile(sftp, modified, remotePath, this.offset, this.taskLogFile) == false)
            {
            this.outputData(remotePath + Messages.getString("FtpGetDirTree.newFileExistMsg"));
            return; // if the file exists, return
            }
         }
     
      // check if the local file has been modified since being copied previously
      if (this.taskLogFile != null && this.transferNewLog)
         {
         com.galbelor.engine.mods.ftp.commons.FtpLogger ftpl;
         // The transfer log is keyed by the task log file name only. This is the same log appended
         // to after a successful upload, so a file counts as unchanged once its modified date has
         // been logged.
         ftpl = new com.galbelor.engine.mods.ftp.commons.FtpLogger(this.taskLogFile.getName());
         if (ftpl.sourceModified(localPath,modified) == false)
            {
            this.outputData(localPath + Messages.getString("FtpPutDirTree.locFileNotModMsg") + df.format(modified));
            return; 
            }
         else
            this.outputData(localPath + Messages.getString("FtpPutDirTree.locFileModMsg") + df.format(modified));
         }

      this.passNew++;

      String origName = "";
   	// While the upload is in progress, the remote file has tempExt appended. The final name only
   	// appears after the rename further down succeeds.
   	if (this.tempFile) //set the remote filename to a temp initially
   		{
   		origName = remoteFilename;	//save it
   		remoteFilename = remoteFilename + this.tempExt;
   		}

   	// transferMode is only set through setTransferMode and has no default in either constructor,
   	// so it must be set before walking starts or this equals call throws. The outer catch then
   	// logs that for every file and nothing is uploaded.
   	if (this.transferMode.equals(com.galbelor.engine.mods.ftp.commons.FtpTask.AUTO_MODE))
   		this.sftp.setAuto(true);

      try {
   		// setDir and setLocalDir are changed per file, so upload, chmod, rename and timestamp
   		// calls all work relative to targetDir. The remote backup step below changes the remote
   		// directory again.
   		this.sftp.setDir(targetDir);
         this.sftp.setLocalDir(parent);
         this.sftp.upload(f.getName(), remoteFilename);//upload the local filename to the remote path

         if (this.chmod > 0)
            {
            try
                {
                // The name is relative to targetDir, and at this point it still carries the temp
                // extension when tempFile is set.
                this.sftp.setFilePermissions(remoteFilename, this.chmod);
                }
            catch(Exception ioe3)
                {
                this.outputData("Failed to reset permission for: " + remoteFilename);
                }
            }
         this.outputData("File uploaded: " + parent.getAbsolutePath() 
   											+ File.separator +localFilename
                                             + " , to: " + targetDir + "/" + remoteFilename);
         }
      catch (com.elrorio.inet.sftp.SftpException fte)
          {
          this.outputData(fte.getMessage());
          this.outputData("Failed to upload: " + parent.getAbsolutePath() 
   											+ File.separator +localFilename
                                             + " , to: " + targetDir + "/" + remoteFilename);
          this.failXfers++;
          
          if (this.failedFilenames.length() == 0)
             this.failedFilenames.append("#" + localFilename);
          else
             this.failedFilenames.append("^#" + localFilename);
   
          // A failed upload skips the backups, staging and source deletion. filesXfered is not
          // counted for this file.
          return; // if remote file didn't successfully upload, don't backup anything
         }

      if (this.tempFile) // if we uploaded a temp file, rename it to the real name
      	{
      		try
      		{
      		// The old remote file is deleted first because a rename onto an existing name may fail
      		// on the server. If the delete fails, for example because no old file exists, that is
      		// ignored.
      		this.sftp.deleteFile(origName); //remove file previous file first
      		}
      		catch (com.elrorio.inet.sftp.SftpException ioe4)
      		{
      		//if delete fails, do nothing
      		}
      		
      		try 
      		{ 
              this.sftp.renameFile(remoteFilename, origName);
      
      		this.outputData(Messages.getString("FtpGetDirTree.renamedMsg") + remoteFilename
      									+ Messages.getString("FtpGetDirTree.toMsg") + origName); //file renamed to
      									
      		remoteFilename = origName; //reset, so backup and other routines have valid name
      		}
      		catch (com.elrorio.inet.sftp.SftpException fte)
      		{
      		//if remote rename fails, set boolean so don't delete local copy
             this.outputData(fte.getMessage());
          	this.outputData(Messages.getString("FtpGetDirTree.failRenErrMsg")
      									 + remoteFilename + Messages.getString("FtpGetDirTree.toMsg") + origName);
      		// When the rename fails, the uploaded data stays under the temp name, so the local
      		// source is kept.
      		deleteThisSourceFile = false;
      		this.tempFailRename++;
      		}

      	//since remoteFilename is referenced elsewhere, set back to original name
      	remoteFilename = origName;
      	}
      
      this.filesXfered++;
      
      // Only the first 100 transferred names are collected. Entries are joined as '#name', with
      // '^#' between entries.
      if (this.filesXfered < 101)
      	{
          if (filenames100.length() == 0)
             this.filenames100.append("#" + localFilename);
          else
             this.filenames100.append("^#" + localFilename);
          }
          
      if (this.taskLogFile != null)
         {
         // The row is added to a CSV kept per task log in the variables folder, which records
         // every transferred file in the order local name, local path, remote name, remote path.
         com.galbelor.engine.mods.csv.CSVApi csv 
            = new 
               com.galbelor.engine.mods.csv.CSVApi
               (
               new java.io.File
               (com.galbelor.engine.core.Paths.VARIABLES_FOLDER
                                            + File.separator
                                            + "ARRAY--"
                                            + this.taskLogFile.getName()
                                            + "--TransferredFiles"
                                            )
               );

         csv.AddRow(
                  new String[]
                  {
                  localFilename,
                  localPath,
                  remoteFilename,
                  remotePath
                  }
                  );
          }
      
      if (this.taskLogFile != null && this.logTransfer) 
         {
         // Fields are separated by '|*|': direction, local path, remote path, local modified time,
         // transfer time and size in bytes. Both times use the default locale format.
         String line = "Put|*|" + localPath + "|*|" + remotePath + "|*|"
                            + df.format(modified) + "|*|"
                            + df.format(new Date()) + "|*|" + new Long(f.length()).toString();
            
         com.galbelor.engine.mods.ftp.commons.FtpLogger ftpl;
         ftpl = new com.galbelor.engine.mods.ftp.commons.FtpLogger(this.taskLogFile.getName());
         ftpl.appendFtpLog(line);

         }

      if (this.maintainTimestamp.equals("true"))
		   {
         try //note, uploaded temp file name may have been renamed - remoteFilename value is correct at this point
            {
                    // The name is relative to the current remote directory, which is still
                    // targetDir here because the remote backup step has not run yet.
                    this.sftp.setFileTimestamp(remoteFilename, modified);
                    this.outputData(Messages.getString("SFtpPutDirTree.resetTimestampMsg") 
                       + remotePath
     				   + Messages.getString("SFtpGetDirTree.timestampEqMsg") + df.format(modified));
           } 
      		catch (com.elrorio.inet.sftp.SftpException fte)
         		{
                  this.outputData(Messages.getString("SFtpPutDirTree.failResetTimestampMsg") + remotePath
			      			+ Messages.getString("SFtpGetDirTree.timestampEqMsg") + df.format(modified));		
      		    this.outputData("Reason: " + fte.getMessage());
         		}
      	 }    
         
      if (this.backupLocal)
         {
   		 String backupPath = this.locBackDir + File.separator + backupFilename;
   	   if (new CopyFile().copyFile(localPath, backupPath, this.taskLogFile) == true)
   		   {
             this.outputData(Messages.getString("FtpGetDirTree.locFileBackupMsg") + backupPath
      									);
             this.locBackup++;
      		}
   	   else // failed backup
   		   {
   	       this.outputData(Messages.getString("FtpGetDirTree.failBackLocFileMsg")
   								 + " to: " + backupPath);
   		
   		 // A failed local backup keeps the source file, so a copy always exists somewhere locally.
   		 deleteThisSourceFile = false; //backup failed, so don't delete local file
      		   this.locFailBackup++;
              if (this.failedLocalBackupFilenames.length() == 0)
                 this.failedLocalBackupFilenames.append("#" + localFilename);
              else
                 this.failedLocalBackupFilenames.append("^#" + localFilename);
   		   }
   	         
         }


      if (this.backupRemote)
         {
         try
            {
   			this.sftp.setLocalDir(parent);
   			// After this, the remote directory stays at remBackDir. The next file resets it
   			// through setDir(targetDir) before its upload.
   			this.sftp.setDir(this.remBackDir);
               this.sftp.upload(f.getName(), backupFilename); //upload backup
               this.remBackup++;
               this.outputData("File remotely backed up to: " + this.remBackDir + "/" +	backupFilename);
            
               if (this.chmod > 0)
                  {
                  try
                      {
                      // The name is relative to remBackDir, which is the current directory after
                      // the setDir call above.
                      this.sftp.setFilePermissions(backupFilename,this.chmod);
                      }
                  catch(Exception ioe6)
                      {
                      this.outputData("Failed to reset permission for: " + backupFilename);
                      }
                  }
   
            }
         catch (com.elrorio.inet.sftp.SftpException fte)
             {
            this.outputData(fte.getMessage());
            this.outputData("Failed to remotely backup to: " + this.remBackDir + "/" + backupFilename);
               
             com.galbelor.engine.utils.Log.debug(fte);
            
             this.remFailBackup++;
   
             // even though the remote file successfully uploaded, the remote
             // file backup failed. 
             deleteThisSourceFile = false; 
             
             if (this.failedRemoteBackupFilenames.length() == 0)
                this.failedRemoteBackupFilenames.append("#" + localFilename);
             else
                this.failedRemoteBackupFilenames.append("^#" + localFilename); 
                
            }
         }
						
      // staging
      if (this.useStaging)
         {
      		// The staging step moves the uploaded file out of targetDir using full paths, so it
      		// does not depend on the current remote directory.
      		String stagingPath = this.stagingDir + "/" + remoteFilename;
      		try
      		{
      		// Any earlier file at stagingPath is removed first so the rename can replace it. If
      		// the delete fails, that is ignored.
      		this.sftp.deleteFile(stagingPath); //remove file previous file first
      		}
      		catch (Exception ioe4)
      		{
      		//if delete fails, do nothing
      		}
      		
      		try 
      		{
       		this.sftp.renameFile(remotePath, stagingPath);
         
         	this.outputData(Messages.getString("FtpPutDirTree.stagingMsg") + stagingPath);
         	this.staged++;
      		}
      		catch (com.elrorio.inet.sftp.SftpException fte)
      		{
             this.outputData(fte.getMessage());
         	this.outputData(Messages.getString("FtpPutDirTree.stagingFailMsg") + stagingPath); 
      		// A failed staging move keeps the local source, even though the upload itself
      		// succeeded.
      		deleteThisSourceFile = false;
      		this.stagedFail++;
             if (this.failedStagingFilenames.length() == 0)
                this.failedStagingFilenames.append("#" + localFilename);
             else
                this.failedStagingFilenames.append("^#" + localFilename);
             com.galbelor.engine.utils.Log.debug(fte);
      		}
      			
         }
						
      // file has transferred - check if delSource flag is true
        if (this.delSource)	
            if (deleteThisSourceFile)
                   {
                   // The source is deleted only when every enabled follow-up step succeeded,
                   // meaning the temp rename, the local backup, the remote backup and staging. A
                   // failed timestamp or chmod does not stop the delete.
                   if (f.delete() == true) 
                       {
                       this.outputData(Messages.getString("FtpPutDirTree.locFileDelMsg")
                                                       + localPath);
                       this.sourceDeleted++;
                       }
                   else	// failed delete
                  	     {
                          this.outputData(Messages.getString("FtpTask.failDelMsg")	+ localPath);
                       this.sourceFailDeleted++;
                       
                       if (this.failedDeleteSourceFilenames.length() == 0)
                          this.failedDeleteSourceFilenames.append("#" + localFilename);
                       else
                          this.failedDeleteSourceFilenames.append("^#" + localFilename); 
                    
                   	     }
                    } 
         
         } //end of try
      catch (Exception e)
          {
	    	com.galbelor.engine.utils.Log.debug(e);
            String error = e.getLocalizedMessage();
             com.galbelor.engine.utils.Log.log(com.galbelor.engine.utils.Log.out,error);
          }
   }
   
   
   public void  outputData(String out)
       {
       try
          {
          // Output goes to the task log when one is set, otherwise to the general log. A logging
          // error is never passed on to the transfer.
          if (this.taskLogFile != null)
             com.galbelor.engine.utils.Log.log(this.taskLogFile, out);
          else
             com.galbelor.engine.utils.Log.log(com.galbelor.engine.utils.Log.out,out);
          }
       catch(Exception e)
            {
	        com.galbelor.engine.utils.Log.debug(e);
            }
      }
   

	/**
	    * @return Returns the transferMode.
	    */
	public final String getTransferMode() {
			return this.transferMode;
	}
	/**
	     * @param transferMode The transferMode to set.
	     */
	public final void setTransferMode(String transferMode) {
			this.transferMode = transferMode;
	}
	
   /**
    * @param folderFilter the folderFilter to set
    */
   public void setFolderFilter(String folderFilter) 
      {
      this.folderFilter = folderFilter;
      }

   /**
    * @param renameFileFilter the renameFileFilter to set
    */
   public void setRenameFileFilter(String renameFileFilter) 
      {
      this.renameFileFilter = renameFileFilter;
      }
      
   /**
    * @param taskStopper the taskStopper to set
    */
   public void setTaskStopper(com.galbelor.engine.core.TaskStopper taskStopper) 
      {
      this.taskStopper = taskStopper;
      }

      /**
      * @param chmod the chmod to set
      */
      public void setChmod(int chmod) 
      {
      this.chmod = chmod;
      }
      
      /**
       * @param includeSubdirs Set to include subdirs or not
       */
      public void setIncludeSubdirs(boolean includeSubdirs) 
         {
         this.includeSubdirs = includeSubdirs;
         }
         
      /**
       * Change the sftp instance
       * @param sftp
       */
      public void setSftp(Sftp sftp)
         {
         this.sftp = sftp;
         }
   /**
    * @param fileFilter the fileFilter to set
    */
   public void setFileFilter(String fileFilter) 
      {
      this.fileFilter = fileFilter;
      }
      
   public void setAppendToWhichFile(String appendToWhichFile)
      {
      this.appendToWhichFile = appendToWhichFile;
      }
   }
