/*
 * Runs as a background thread that reports a registration, usage, install or EULA event to a web
 * tracker and records the result locally. run builds a parameter string through CollectData and
 * sends it with PostData. Only when the send returns 0 does it update the Registration flags for
 * the mode and append CollectData's dataLine to installs.jsd, both in the settings folder and in
 * the user home. Failures are logged and otherwise dropped, so the caller gets no result back.
 */
package com.galbelor.engine.utils;

import com.galbelor.engine.Engine;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class RegisterToWebsite extends Thread 
{
	/**
	 * Compared against the constants below; EULA matches no flag branch but its data line is still
	 * appended.
	 */
	String mode;
	
	public static String REGISTER = "register";
	public static String USAGE = "usage";
	public static String INSTALL = "install";
	public static String EULA = "eula";
 
	public RegisterToWebsite( String mode )
	{
		this.mode = mode;
	}

    @Override
    public void run()
    {	
    	try
    	{ 	
    		CollectData cd = new CollectData();
    	
    		Registration reg = new Registration();
			
		    String licenseKey = reg.getRegistrationKey();
			
			// Get the automatically created parameter string to post to the server
			String parString = cd.GetParameterString(cd.GET, "***", "***", mode, Programs.getProgramDisplayString(), Engine.getVersion(), licenseKey, reg.getLicensee(licenseKey));
		
	    	// A null string ends the thread before any network access.
	    	if (parString == null)
	    		return;
	
			// Now post it
			PostData pd = new PostData();
			int result = pd.GetMethod(parString);
				
			if (result == 0)
			{
				// Set the register, usage, and install flags
				Date date = new Date();
				// Locale.US keeps the stored post date in the same format whatever the user's
				// locale.
				DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.FULL, Locale.US);

				if (mode.equals(REGISTER))
				{
					reg.setRegistered(true);
					reg.setPostDate(df.format(date));
				}
				else
				if (mode.equals(USAGE))
				{
					reg.setPostDate(df.format(date));
				}
				else
			    if (mode.equals(INSTALL))
			    {
			    	reg.setInstalled(true);
			    }
				
				// Append this data to an installs.jsd file in the settings folder and in the user home
			    String dataLine = cd.dataLine;
				String instFile = Paths.SETTINGS_FOLDER + File.separator + "installs.jsd";
				File inst = new File(instFile);
				if (!inst.exists())
				{
					inst.createNewFile();
				}
				// Append mode keeps earlier entries, and each report adds one line.
				BufferedWriter bw = new BufferedWriter(new FileWriter(instFile, true));
		        bw.write(dataLine);
		        bw.newLine();
		        bw.close();
		        
		        instFile = System.getProperty("user.home") + File.separator + "installs.jsd";
				inst = new File(instFile);
				if (!inst.exists())
				{
					inst.createNewFile();
				}
				bw = new BufferedWriter(new FileWriter(instFile, true));
		        bw.write(dataLine);
		        bw.newLine();
		        bw.close();
			}
    	}
    	catch (Exception e)
    	{
    		Log.debug(e);
    	}
    }
    
    
}
