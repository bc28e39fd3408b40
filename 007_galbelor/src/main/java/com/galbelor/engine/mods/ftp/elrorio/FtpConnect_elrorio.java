/*
 * Opens an FTP or FTPS connection from a named profile in the FTP profiles properties file, where
 * each setting's key is the profile name plus one of the suffix constants. connect reads the
 * settings, builds the transfer, connects it and changes to the remote folder. Any failure along
 * the way is logged and yields null. The SSL choice of the last connect is kept for isUsingSSL.
 */
package com.galbelor.engine.mods.ftp.elrorio;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsTransfer;

import java.io.File;
import java.util.Collections;
import java.util.Properties;

/**
 * FTP/FTPS J connection functions: reads an FTP profile and returns a connected FileTransfer,
 * the FTP counterpart of SSH2Connect_elrorio.
 */
public class FtpConnect_elrorio
{
	/**
	 * Suffixes appended to the profile name, e.g. profile "backup" reads its host from
	 * "backup_host".
	 */
	public static final String hostKey = "_host";
	public static final String portKey = "_port";
	public static final String usernameKey = "_username";
	public static final String passwordKey = "_password";
	public static final String sslKey = "_ssl";
	public static final String passiveKey = "_passive";
	public static final String locDirKey = "_locDir";
	public static final String remDirKey = "_remDir";

	private boolean usingSSL;

	/**
	 * @return the connected transfer, or null when the connection or login failed
	 */
	public FileTransfer connect(String profile, File taskLogFile, String header, FileTransferListener listener, boolean debug)
	{
		String message = header == null ? "" : header;
		try
		{
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_ELRORIO_FILEPATH, null);
			// Host, port, username and password go through variable substitution; the folders and
			// the SSL and passive flags are read as written.
			String host = GetVariables.parseVariables(props.getProperty(profile + hostKey, ""));
			// Port defaults to 21; a value that is not a number throws, and connect returns null.
			int port = Integer.parseInt(GetVariables.parseVariables(props.getProperty(profile + portKey, "21")));
			String username = GetVariables.parseVariables(props.getProperty(profile + usernameKey, ""));
			String password = GetVariables.parseVariables(props.getProperty(profile + passwordKey, ""));
			if (password.startsWith("***"))
				password = PasswordEncDec.decodePassword(password);
			// Only the exact text "true" enables FTPS; the flag is set before connecting, so it
			// keeps this profile's value even when the connection fails.
			usingSSL = props.getProperty(profile + sslKey, "false").equals("true");
			String locDir = props.getProperty(profile + locDirKey, "");
			File localDir = new File(locDir.length() > 0 ? locDir : System.getProperty("user.home"));

			Log.log(taskLogFile, message + "Connecting to FTP-j Profile : " + profile);
			FileTransfer fileTransfer = usingSSL
					? new FtpsTransfer(host, port, username, password, localDir, Collections.<FileTransferListener>emptySet())
					: new FtpTransfer(host, port, username, password, localDir, Collections.<FileTransferListener>emptySet());
			// The transfer starts with an empty listener set; the caller's listener, if any, is
			// added afterwards.
			if (listener != null)
				fileTransfer.addFileTransferListener(listener);
			fileTransfer.setDebug(debug);
			// Passive mode is on unless the profile holds something other than "true".
			fileTransfer.setPassive(props.getProperty(profile + passiveKey, "true").equals("true"));
			fileTransfer.connect();
			String remDir = props.getProperty(profile + remDirKey, "");
			if (remDir.length() > 0)
				fileTransfer.setDir(remDir);
			return fileTransfer;
		}
		catch (Exception e)
		{
			Log.debug(e);
			Log.log(taskLogFile, message + e.getMessage());
			return null;
		}
	}

	public boolean isUsingSSL()
	{
		return usingSSL;
	}
}
