package com.galbelor.engine.utils;

import com.galbelor.engine.core.Programs;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Sends the install, register and periodic usage posts.
 */
public class Data
{
		
	/**
	 * Sends at most one install post and one register post, tracked by their attempt counters. It
	 * then sends a usage post whenever the stored post date plus the interval has passed. All
	 * errors are only logged.
	 */
	public void data()
	{
		try
		{
			Registration reg = new Registration();
					
			boolean isValidCode = reg.isThisKeyEnteredByUserValid(Programs.getProgram(),reg.getRegistrationKey());

			int installPostAttempts = reg.getInstallPostAttempts();
			if(!reg.isInstalled() && installPostAttempts==0)
			{
				// set the install post attempts to 1, to avoid sending multiple installs
				reg.setInstallPostAttempts(installPostAttempts+1);
				// do the http post for Install
				reg.info(RegisterToWebsite.INSTALL);
			}
			
			// post the code only if it is valid and not registered yet
			int registerPostAttempts = reg.getRegisterPostAttempts();
			if(isValidCode && !reg.isRegistered() && registerPostAttempts == 0)
			{
				// set the register post attempts to 1, to avoid sending multiple registers
				reg.setRegisterPostAttempts(registerPostAttempts+1);
				// do the http post for Register
				reg.info(RegisterToWebsite.REGISTER);
			}
				
			// only a valid code does usage posts
			if(!isValidCode) return;
			
			// Post dates are stored and parsed in this US locale format so they read back the same
			// on any machine locale.
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.FULL, Locale.US);
			if(!reg.getPostDate().equals(""))
			{
				// create a date for the posting
				Date datePosted = df.parse(reg.getPostDate());
				GregorianCalendar postDate = new GregorianCalendar();
				GregorianCalendar now = new GregorianCalendar();
				postDate.setTime(datePosted);
				
				// determine the number of days after the last post before
				// usage information must be posted again
				String key = reg.getRegistrationKey();
				// Keys containing 200, 201 or 202 post every 91 days; all other keys post every 31
				// days.
				if(key.indexOf("200") > -1 || key.indexOf("201")>-1 || key.indexOf("202")>-1)
				{
					postDate.add(Calendar.DATE, 91);
				}
				else
					postDate.add(Calendar.DATE, 31);
				
				// if the next post date has passed, post usage and store the new post date
				if(postDate.before(now))
				{
					// do the http post for USAGE
					reg.info(RegisterToWebsite.USAGE);
					// reset the post date in the Registration information file
					reg.setPostDate(df.format(postDate.getTime()));
				}
			}		
			else // no date at all in the registration file, store the current date
			{
				// The first run only records the date, so the first usage post comes one interval
				// later.
				Date date = new Date();
				reg.setPostDate(df.format(date));	
			}
			
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
	}
}
