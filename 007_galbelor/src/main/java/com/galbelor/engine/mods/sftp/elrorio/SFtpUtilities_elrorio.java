package com.galbelor.engine.mods.sftp.elrorio;

import com.galbelor.engine.utils.CompareConditionValue;
import com.galbelor.engine.utils.Log;
import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Remote listing and date checks shared by the SFTP tree transfers.
 */
public class SFtpUtilities_elrorio
{
    /**
     * Lists a remote directory; the session's current directory is the same afterwards.
     */
    public static SftpFile[] getRemoteDirList(Sftp sftp, String dir) throws SftpException
    {
        // If setDir(dir) throws, it does so before the try, so the current directory is not
        // changed. From then on, finally restores it even when the listing throws.
        String current = sftp.getDir();
        sftp.setDir(dir);
        try
        {
            Vector<SftpFile> files = new Vector<SftpFile>();
            Enumeration<?> e = sftp.getDirListing();
            while (e.hasMoreElements())
                files.add((SftpFile) e.nextElement());
            return files.toArray(new SftpFile[0]);
        }
        finally
        {
            sftp.setDir(current);
        }
    }

    /**
     * True when the modified date passes the date filter: comparisonType is VariablesTask.OLDER_THAN
     * or NEWER_THAN, dateValue a count and periodType its unit (m, h or d).
     */
    public static boolean daysVerify(Date modified, String dateValue, String comparisonType, String periodType)
    {
        CompareConditionValue ccv = new CompareConditionValue();
        // The file time is passed as epoch milliseconds and the limit as count plus unit, e.g. "3
        // d".
        boolean ok = ccv.conditionIsSatisfied(dateValue + " " + periodType, Long.toString(modified.getTime()), comparisonType);
        // An error message is only logged; the result is still returned.
        if (ccv.getErrorMessage().length() > 0)
            Log.log(Log.out, ccv.getErrorMessage());
        return ok;
    }

    /**
     * True when the remote file is missing or older than the local modified date; offset, in hours,
     * is added to the remote time first (for a server in another time zone).
     */
    public static boolean newRemFile(Sftp sftp, Date modified, String remotePath, int offset, File taskLogFile)
    {
        // e.g. /home/u/a.txt gives dir /home/u and /a.txt gives /; a bare a.txt uses the session's
        // current directory.
        int slash = remotePath.lastIndexOf('/');
        String dir = slash > 0 ? remotePath.substring(0, slash) : (slash == 0 ? "/" : sftp.getDir());
        String name = remotePath.substring(slash + 1);
        try
        {
            for (SftpFile f : getRemoteDirList(sftp, dir))
            {
                if (!f.getFilename().equals(name)) continue;
                // Hours to milliseconds: an offset of -2 subtracts 7,200,000. The long literal
                // makes the product long, so large offsets cannot overflow int.
                long remote = f.getModificationTime() + offset * 3600000L;
                // Equal times return false: the remote file counts as up to date.
                return remote < modified.getTime();
            }
        }
        catch (Exception e)
        {
            Log.debug(e);
            if (taskLogFile != null) Log.log(taskLogFile, "Failed to list remote directory " + dir + ": " + e.getMessage());
        }
        // Reached when no entry matches or the listing failed; both return true, as if the remote
        // file were missing.
        return true;
    }
}
