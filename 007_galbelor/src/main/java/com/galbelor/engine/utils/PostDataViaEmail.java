/*
 * Delivers a usage report by email, trying each mail profile listed in the email server profiles
 * file until one send succeeds. getEmailProfileList collects the profile names, and sendEmail
 * reads that profile's settings from the same file and hands them to EmailCode. postData returns 0
 * on the first success, or 1 if no send succeeds, the list is empty, or an exception escapes.
 */
package com.galbelor.engine.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.mods.email.EmailCode;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class PostDataViaEmail
{

	public int postData(String parString)
	{
		try
		{

			Vector<String> profileList = getEmailProfileList();

			// The order comes from the Properties enumeration, which is hash-based, so the first
			// profile tried does not follow the order in the file.
			for (int i = 0; i < profileList.size(); i++)
			{
				if(sendEmail(profileList.get(i), parString))
					return 0;
			}

			return 1;
		}
		catch (Exception e)
		{
			Log.debug(e);
			return 1;
		}
	}

	private boolean sendEmail(String profile, String parString)
	{
		try
		{

			String subject = Programs.getProgram() + " Usage Report";
			String headers = "";
			String append = "AppendFilenameCode.APPEND_NONE";
			// The URL-encoded query becomes the message body with one key=value pair per line; for
			// example "a=1&b=2" turns into two CRLF-separated lines.
			String message = URLDecoder.decode(parString, "UTF-8").replaceAll("&","\r\n");
			boolean htmlMessage = false;

			// The profiles file is loaded again for every profile tried.
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
			String host = props.getProperty(profile + "_host", "");
			String port = props.getProperty(profile + "_port", "");
			String username = props.getProperty(profile + "_username", "");
			String password = props.getProperty(profile + "_password", "");

			// Stored passwords may carry the asterisk markers from PasswordEncDec, and
			// decodePassword strips and reverses either form.
			if (password.startsWith("***"))
			{
				password = PasswordEncDec.decodePassword(password);
			}

			String authenticateType = props.getProperty(profile + "_authenticateType", "");
			String popHost = props.getProperty(profile + "_popHostName", "");
			String senderName = props.getProperty(profile + "_senderName", "");
			String senderEmail = props.getProperty(profile + "_senderEmail", "");
			String encoding = props.getProperty(profile + "_encoding", "");

			ArrayList<String> recipient = new ArrayList<String>();
			recipient.add("support@vendor.example");
			ArrayList<?> recipientType = new ArrayList<Object>();
			ArrayList attachments = new ArrayList();

			EmailCode emailCode = new EmailCode();
			int returnValue = emailCode.emailCode(recipient, recipientType, subject, message, attachments, append, headers, host, port, authenticateType, popHost,
					senderName, senderEmail, username, password, encoding, htmlMessage, null);

			// EmailCode signals success with 0, and any other value makes postData move on to the
			// next profile.
			if (returnValue != 0)
				return false;
			else
				return true;

		}
		catch (Exception e)
		{
			Log.debug(e);
		}

		return false;
	}

	private Vector<String> getEmailProfileList()
	{
		Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);

		Vector<String> profileList = new Vector<String>();
		Enumeration<?> enumer = props.propertyNames();
		while (enumer.hasMoreElements())
		{
			String key = (String) enumer.nextElement();

			// Keys such as profile_1 list profile names; the value, not the key, becomes the
			// prefix for that profile's _host, _port and other settings.
			if (key.startsWith("profile_"))
			{
				String profile = props.getProperty(key);

				profileList.add(profile);
			}
		}

		return profileList;
	}
	
}
