/*
 * Builds the query string for the registration posts, gathering host, locale and usage facts into
 * URL-encoded key=value pairs. GetParameterString drives everything: it fills parallel key and
 * value lists, calling the private getters for each machine detail, then encodes and joins the
 * pairs. The same raw values are also appended to the dataLine field, so one instance accumulates
 * the values of every call. Each getter catches its own failures and returns either - or an empty
 * string, so one missing detail does not stop the whole string.
 */
package com.galbelor.engine.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

public class CollectData 
{
	/**
	 * Method names compared with the method argument; a method that matches neither adds no author
	 * fields at all.
	 */
	public String GET = "GET";
	public String POST = "POST";
	/**
	 * Tab-separated raw values from every GetParameterString call on this instance; it is never
	 * reset, so repeated calls keep appending.
	 */
	public String dataLine = "";
	/** 
	 * Returns a string of URL-encoded key=value pairs joined by '&'.
	 * The raw values are also appended to dataLine, separated by tabs.
	 */
	public String GetParameterString(String method, String authorid, String authorpwd, String mode, String program, String version, String key, String key2)
	{		
		try
		{
			ArrayList<String> keys = new ArrayList<String>();
			ArrayList<String> values = new ArrayList<String>();
			// In GET requests the credentials are replaced by *** so the pairs carry no real
			// values; POST sends the real ones.
			if(method.equals(GET))
			{
				keys.add("authorid");
				values.add("***");
				keys.add("authorpwd");
				values.add("***");
			}
			if(method.equals(POST))
			{
				keys.add("authorid");
				values.add(authorid);
				keys.add("authorpwd");
				values.add(authorpwd);
			}
			keys.add("mode");
			values.add(mode);
			keys.add("program");
			values.add(program);
			keys.add("version");
			values.add(version);
			// Register and usage posts carry the key plus the registered owner and organization;
			// other modes send only program and machine details.
			if(mode.equals(RegisterToWebsite.REGISTER) || mode.equals(RegisterToWebsite.USAGE))
			{
				keys.add("key");
				values.add(key);
				keys.add("key2");
				values.add(key2);
				keys.add("owner");
				values.add(GetRegisteredOwner());
				keys.add("organization");
				values.add(GetRegisteredOrganization());
			}
			keys.add("computer");
			values.add(GetComputer());
			keys.add("country");
			values.add(GetCountry());
			keys.add("userdate");
			values.add(GetUserdate());
			keys.add("timezone");
			values.add(GetTimezone());
			keys.add("os");
			values.add(GetOS());
			// These modes also send network identity, user, task and schedule counts, run
			// statistics and sender addresses; slots with empty values still appear as key= pairs.
			if(mode.equals(RegisterToWebsite.REGISTER) || mode.equals(RegisterToWebsite.USAGE))
			{
				keys.add("ip_internal");
				values.add(GetIP());
				keys.add("username");
				values.add(GetUsername());
				keys.add("domain");
				values.add(GetDomain());
				keys.add("author1");
				values.add(Integer.toString(ReadData.getTaskFiles().size()));
				keys.add("author2");
				values.add(Integer.toString(ReadData.getScheduleFiles().size()));
				keys.add("author3");
				values.add(Integer.toString(Statistics.getTotalTaskInstancesRun()));
				keys.add("author4");
				values.add(Integer.toString(Statistics.getTotalFilesProcessed()));
				keys.add("author5");
				values.add(Statistics.getTaskTitleRuns());
				keys.add("author6");
				values.add("");
				keys.add("author7");
				values.add("");
				keys.add("author8");
				values.add("");
				keys.add("author9");
				values.add("");
				keys.add("author10");
				values.add(GetEmailAddresses(key));

				keys.add("tracker1");
				values.add("");
				
				// The install date is written with a long date, full time and US locale,
				// independent of the user's locale; without a date, tracker2 is sent empty.
				DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.FULL, Locale.US);
				Date installDate = new Registration().getInstallDate();
				if(installDate != null)
				{
					keys.add("tracker2");
					values.add(df.format(new Registration().getInstallDate()));
				}
				else
				{
					keys.add("tracker2");
					values.add("");
				}
				keys.add("tracker3");
				values.add("");
				keys.add("tracker4");
				values.add("");
				keys.add("tracker5");
				values.add("");
				keys.add("tracker6");
				values.add("");
				keys.add("tracker7");
				values.add("");
				keys.add("tracker8");
				values.add("");
				keys.add("tracker9");
				values.add("");
				keys.add("tracker10");
				values.add("");
			}
			
			String parString = "";
			for(int i=0;i<keys.size();i++)
			{
				String encodedValue = "";
				try
				{
					// dataLine is extended before encoding; a value that throws here, such as a
					// null, is logged and left out of both strings.
					dataLine += values.get(i).toString() + "\t";
					encodedValue = URLEncoder.encode(values.get(i).toString(),"UTF-8");
					values.set(i, encodedValue);
					parString += keys.get(i).toString() + "=" + values.get(i).toString() + "&";

				}
				catch(Exception e)
				{
					Log.debug(e);
				}
			}
			// Drops the trailing & and tab; if no pair was added, substring throws and the outer
			// catch returns null.
			parString = parString.substring(0, parString.length()-1);
			dataLine = dataLine.substring(0, dataLine.length()-1);
			dataLine.concat(Paths.line);
			return parString;
		}
		catch(Exception e)
		{
			// Any failure, for example a null method or mode, yields null instead of a partial
			// string.
			Log.debug(e);
			return null;
		}
	}	
	
	private String GetRegisteredOwner()
	{
		try
		{
			String os = System.getProperty("os.name").toLowerCase();
			// Registry values are read only on Windows; other systems send an empty owner, as does
			// any read failure.
			if (!os.startsWith("win")) 
			{
				return "";
			}			
			// -2147483646 is HKEY_LOCAL_MACHINE
			String owner = WinRegistry.readString(-2147483646, "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "RegisteredOwner");
			return owner;
		}
		catch(Exception e)
		{
			return "";
		}
	}

	private String GetRegisteredOrganization()
	{
		try
		{
			String os = System.getProperty("os.name").toLowerCase();
			if (!os.startsWith("win")) 
			{
				return "";
			}			
			// -2147483646 is HKEY_LOCAL_MACHINE
			String org = WinRegistry.readString(-2147483646, "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "RegisteredOrganization");
			return org;
		}
		catch(Exception e)
		{
			return "";
		}
	}
	
	private String GetUserdate()
	{
		try
		{
			// Unlike tracker2, this uses the default locale, so the text depends on the user's
			// settings.
			String date = DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.FULL).format(new Date());
			return date;
		}
		catch(Exception e)
		{
			return "-";
		}
	}
	
	private String GetCountry()
	{
		try
		{
			String country = Locale.getDefault().getDisplayCountry(Locale.US);
			// Falls back to the user.country property, then to -, when no display name is
			// available.
			if(country==null || country.equals("")) country = System.getProperty("user.country", "-");
			return country;
		}
		catch(Exception e)
		{
			return "-";
		}
	}
	
	private String GetTimezone()
	{
		try
		{
			String timeZone = TimeZone.getDefault().getDisplayName(Locale.US);
			// Same fallback chain as the country: display name, then user.timezone, then -.
			if(timeZone==null || timeZone.equals("")) timeZone = System.getProperty("user.timezone", "-");
			return timeZone;
		}
		catch(Exception e)
		{
			return "-";
		}
	}
		
	private String GetComputer()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch(Exception e)
		{
			return "-";
		}
	}
	private String GetUsername()
	{
		try
		{
			return System.getProperty("user.name");
		}
		catch(Exception e)
		{
			return "-";
		}
	}
	private String GetDomain()
	{
		try
		{
			String domain = "";
			Map<?,?> m = System.getenv();
			// When the USERDOMAIN environment variable is set, it is listed before the canonical
			// host name, e.g. DOM , host.dom.lan.
			if((m.get("USERDOMAIN")) != null) domain = m.get("USERDOMAIN").toString();
			// this one gets the fully qualified domain name
			String FQDN = InetAddress.getLocalHost().getCanonicalHostName();
			if(domain.length()==0) domain = FQDN;
			else domain = domain + " , " + FQDN;
			return domain;
		}
		catch(Exception e)
		{
			return "-";
		}
	}

	private String GetIP()
	{
		try
		{
			return InetAddress.getLocalHost().getHostAddress();
		}
		catch(Exception e)
		{
			return "-";
		}
	}

	private String GetOS()
	{
		try
		{
			return System.getProperty("os.name");
		}
		catch(Exception e)
		{
			return "-";
		}
	}

	public String GetEmailAddresses(String key)
	{
		String emailAddresses = "";
		try
		{
			// no sender addresses are collected for keys containing 201 or 202
			if(key.indexOf("201")>-1 || key.indexOf("202")>-1) return emailAddresses;
			
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
			Enumeration<?> enumer = props.propertyNames();
			while(enumer.hasMoreElements())
			{
				String key1 = (String) enumer.nextElement();
				// Each profile_ entry names a profile; that profile's _senderEmail value is
				// appended with a trailing comma, giving just a comma when the property is
				// missing.
				if(key1.startsWith("profile_"))
				{
					String profile = props.getProperty(key1);
					String email = props.getProperty(profile + "_senderEmail","");
					emailAddresses+=email + ",";
				}
			}
			return emailAddresses;
		}
		catch(Exception e)
		{
		}
		// Any failure, including a null key, returns whatever addresses were gathered so far,
		// possibly an empty string.
		return emailAddresses;
	}
}
