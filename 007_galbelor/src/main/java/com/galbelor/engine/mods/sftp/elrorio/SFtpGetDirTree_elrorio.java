/*
 * Downloads a remote directory tree. startFileWalker has an SFtpFileWalker_elrorio walk remoteDir
 * and calls update once per remote file it reports. update checks the task stopper and the
 * connection, splits the entry into directory and file name, and filters on the name. It then
 * recreates that directory below localDir and downloads into it, counting successes and failures.
 * The setters take effect only if called before startFileWalker, because the walk reads
 * includeSubdirs and update reads the filter, mode and stopper as it goes.
 */
package com.galbelor.engine.mods.sftp.elrorio;

import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.ftp.commons.FtpTask;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpException;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * The download counterpart of SFtpPutDirTree_elrorio: walks the remote tree under remoteDir with
 * SFtpFileWalker_elrorio and writes the files that match the file filter under localDir, keeping
 * the remote directory structure when subdirectories are included.
 */
public class SFtpGetDirTree_elrorio implements Observer
{
    String localDir;
    String remoteDir;
    String fileFilter = "";
    String transferMode = "";
    boolean includeSubdirs = true;
    Sftp sftp;
    File taskLogFile;
    /**
     * Running counts of downloads that succeeded and downloads that threw SftpException; nothing
     * here resets them, so a second walk adds to them.
     */
    int filesXfered, failXfers;
    private TaskStopper taskStopper;
    private SFtpFileWalker_elrorio fw;

    public SFtpGetDirTree_elrorio(Sftp sftp, String localDir, String remoteDir)
    {
        this.sftp = sftp;
        this.localDir = localDir;
        this.remoteDir = remoteDir;
    }

    public void startFileWalker()
    {
        fw = new SFtpFileWalker_elrorio();
        fw.addObserver(this);
        fw.walk(remoteDir, includeSubdirs, sftp);
    }

    /**
     * Called with "directory,filename" for each remote file.
     */
    public void update(Observable observable, Object changedFile)
    {
        // A stop request is checked before each file; it halts the walker and records on the
        // stopper that the task did stop.
        if (taskStopper != null && taskStopper.checkPoint() == TaskStopper.SHOULD_STOP)
        {
            fw.stopWalking();
            taskStopper.setTaskStopped(true);
            return;
        }
        if (sftp == null || !sftp.isConnected())
        {
            fw.stopWalking();
            outputData("Connection closed. Stopping task");
            return;
        }
        String entry = (String) changedFile;
        // The search starts after the remoteDir prefix so that a comma in the root path is not
        // taken as the separator; e.g. remoteDir "/data" and entry "/data/a/b,x.txt" give dir
        // "/data/a/b" and filename "x.txt".
        int comma = entry.indexOf(',', remoteDir.length());
        String dir = entry.substring(0, comma);
        String filename = entry.substring(comma + 1);
        if (!FilenameFilter.accept(filename, fileFilter))
            return;

        // Continuing that example, relDir is "/a/b", so the file lands in localDir plus a/b with
        // the platform separator; files directly in remoteDir go into localDir itself.
        String relDir = dir.length() > remoteDir.length() ? dir.substring(remoteDir.length()) : "";
        File targetDir = new File(localDir + relDir.replace("/", File.separator));
        targetDir.mkdirs();
        try
        {
            if (FtpTask.AUTO_MODE.equals(transferMode))
                sftp.setAuto(true);
            sftp.setDir(dir);
            sftp.setLocalDir(targetDir);
            sftp.download(filename);
            filesXfered++;
            outputData("File downloaded: " + dir + "/" + filename + " , to: " + targetDir.getAbsolutePath());
        }
        catch (SftpException e)
        {
            failXfers++;
            outputData(e.getMessage());
            outputData("Failed to download: " + dir + "/" + filename + " , to: " + targetDir.getAbsolutePath());
        }
    }

    void outputData(String out)
    {
        if (taskLogFile != null) Log.log(taskLogFile, out);
        else Log.log(Log.out, out);
    }

    public void setIncludeSubdirs(boolean includeSubdirs)
    {
        this.includeSubdirs = includeSubdirs;
    }

    public void setFileFilter(String fileFilter)
    {
        this.fileFilter = fileFilter;
    }

    public void setTaskStopper(TaskStopper taskStopper)
    {
        this.taskStopper = taskStopper;
    }

    public void setTransferMode(String transferMode)
    {
        this.transferMode = transferMode;
    }
}
