/*
 * Sets upload, download and transfer quotas on a single user account within a domain, driven from
 * the command line. main loads the arguments into the shared static CMD parser, and createCommand
 * reads the domain, the account and the quota values, converting them to bytes and milliseconds in
 * Quota objects. process fetches the account, applies the quotas to it in setQuotas and stores it
 * back through the manager. A transfer quota replaces the separate upload and download quotas.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Quota;

import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

/**
 * 
 * Sets user quota limits.
 * 
 */
public class SetUserQuotaCommand extends AbstractCommand
{
	//////////////////////////////////////
	//          command line
	//////////////////////////////////////
	
	private static final PairOption DOMAIN_OPT = new PairOption(xorDecode(toXorChars("")),
						xorDecode(toXorChars("")),
						false,
						Integer.MAX_VALUE);
	
	private static final SingleOption HELP_OPT = new SingleOption(xorDecode(toXorChars("")),
						false,
						Integer.MAX_VALUE);
	
	private static final PairOption UPLOAD_QUOTA_OPT = new PairOption(xorDecode(toXorChars("")),
						xorDecode(toXorChars("")),
						false,
						Integer.MAX_VALUE);
	
	private static final PairOption UPLOAD_RESET_OPT = new PairOption(xorDecode(toXorChars("")),
						xorDecode(toXorChars("")),
						false,
						Integer.MAX_VALUE);
	
	private static final PairOption DOWNLOAD_QUOTA_OPT = new PairOption(xorDecode(toXorChars("")),
						xorDecode(toXorChars("")),
						false,
						Integer.MAX_VALUE);
	
	private static final PairOption DOWNLOAD_RESET_OPT = new PairOption(xorDecode(toXorChars("")),
						xorDecode(toXorChars("")),
						false,
						Integer.MAX_VALUE);
	
	private static final PairOption TRANSFER_QUOTA_OPT = new PairOption(xorDecode(toXorChars("")),
						xorDecode(toXorChars("")),
						false,
						Integer.MAX_VALUE);
	
	private static final PairOption TRANSFER_RESET_OPT = new PairOption(xorDecode(toXorChars("")),
						xorDecode(toXorChars("")),
						false,
						Integer.MAX_VALUE);
	
	private static final PairOption USER_OPT = new PairOption(xorDecode(toXorChars("")),
						xorDecode(toXorChars("")),
						false,
						Integer.MAX_VALUE);
	
	/**
	 * Parser shared by all static methods; setArguments in main must run before createCommand or
	 * quotaSet read from it.
	 */
	private static final CommandLine CMD = new CommandLine(new Option[] {  DOMAIN_OPT, 
										   USER_OPT,
										   HELP_OPT,
										   UPLOAD_QUOTA_OPT,
										   UPLOAD_RESET_OPT,
										   DOWNLOAD_QUOTA_OPT,
										   DOWNLOAD_RESET_OPT,
										   TRANSFER_QUOTA_OPT,
										   TRANSFER_RESET_OPT });
	/**
	 * The entered quota number times 1024*1024 gives bytes, so 3 becomes 3,145,728.
	 */
	private static final int QUOTA_FACTOR = 1024*1024;
	private static final Long DEFAULT_RESET_PERIOD = new Long(10);
	/**
	 * Milliseconds per day (86,400,000); multiplied by the default reset of 10 it gives
	 * 864,000,000 ms.
	 */
	private static final long TIME_FACTOR = 1000*60*60*24;
	
	//////////////////////////////////////
	//              members
	//////////////////////////////////////
	
	private String domain;
	/**
	 * Name of the account to change, looked up within domain.
	 */
	private String account;
	/**
	 * Null means the quota was not requested; setQuotas then writes null into the account for that
	 * quota.
	 */
	private Quota uploadQuota;
	private Quota downloadQuota;
	private Quota transferQuota;
	
	//////////////////////////////////////
	//          static methods
	//////////////////////////////////////
	
	public static void main(String[] args)
	{
		try
		{
			CMD.setArguments(args);
			// Help prints usage and exits with status 1 before any account is touched.
			if (CMD.isSet(HELP_OPT))
			{
				printUsage();
				System.exit(1);
			}
			createCommand().execute();
		}
		catch (Exception e)
		{
			// Every exception from parsing, construction or execution ends here as one printed
			// line with its message.
			System.out.println(xorDecode(toXorChars(""))
					 + e.getMessage());
		}
	}
	
	private static void printUsage()
	{
		System.out.println(xorDecode(toXorChars("")));
		System.out.println();
		System.out.println(xorDecode(toXorChars("")));
		System.out.println();
		System.out.println(xorDecode(toXorChars("")));
		System.out.println(xorDecode(toXorChars("")));
		System.out.println(xorDecode(toXorChars("")));
		System.out.println(xorDecode(toXorChars("")));
		System.out.println(xorDecode(toXorChars("")));
		System.out.println(xorDecode(toXorChars("")));
		System.out.println(xorDecode(toXorChars("")));
		System.out.println(xorDecode(toXorChars("")));
		System.out.println(xorDecode(toXorChars("")));
	}
	
	/*
	 * Creates command object from arguments.
	 */
	private static AbstractCommand createCommand()
		throws Exception
	{
		String domain = getStringValue(CMD, 
									   DOMAIN_OPT, 
									   xorDecode(toXorChars("")));
		// The account is read the same way as the domain, after it and before any quota value.
		String account = getStringValue(CMD,
										USER_OPT,
										xorDecode(toXorChars("")));
		
		Long uploadQuota = null;
		Long uploadReset = null;
		Long downloadQuota = null;
		Long downloadReset = null;
		Long transferQuota = null;
		Long transferReset = null;
	
		// With no quota option given, the value comes from getLongValue with a null default;
		// otherwise only the options present are parsed, using new Long, which throws
		// NumberFormatException on non-numeric text.
		if (!quotaSet())
		{
			uploadQuota = getLongValue(CMD, 
					   				   UPLOAD_QUOTA_OPT,
					                   xorDecode(toXorChars("")),
					                   null);
		}
		else
		{
			if (CMD.isSet(UPLOAD_QUOTA_OPT))
			{
				uploadQuota = new Long(CMD.getOptionValue(UPLOAD_QUOTA_OPT));
			}
		}
		if (uploadQuota != null)
		{
			uploadReset = getLongValue(CMD, 
					   				   UPLOAD_RESET_OPT,
					                   xorDecode(toXorChars("")),
					                   DEFAULT_RESET_PERIOD);
		}
		
		if (!quotaSet())
		{
			downloadQuota = getLongValue(CMD, 
					   				     DOWNLOAD_QUOTA_OPT,
					                     xorDecode(toXorChars("")),
					                     null);
		}
		else
		{
			if (CMD.isSet(DOWNLOAD_QUOTA_OPT))
			{
				downloadQuota = new Long(CMD.getOptionValue(DOWNLOAD_QUOTA_OPT));
			}
		}
		if (downloadQuota != null)
		{
			downloadReset = getLongValue(CMD, 
					   					 DOWNLOAD_RESET_OPT,
					                     xorDecode(toXorChars("")),
					                     DEFAULT_RESET_PERIOD);
		}
		
		// Transfer is requested through getLongValue only when no quota option was given and
		// neither upload nor download was resolved.
		if (!quotaSet() && uploadQuota == null && downloadQuota == null)
		{
			transferQuota = getLongValue(CMD, 
					   				     TRANSFER_QUOTA_OPT,
					                     xorDecode(toXorChars("")),
					                     null);
		}
		else
		{
			if (CMD.isSet(TRANSFER_QUOTA_OPT))
			{
				transferQuota = new Long(CMD.getOptionValue(TRANSFER_QUOTA_OPT));
			}
		}
		if (transferQuota != null)
		{
			transferReset = getLongValue(CMD, 
					   				     TRANSFER_RESET_OPT,
					                     xorDecode(toXorChars("")),
					                     DEFAULT_RESET_PERIOD);
		}
		
		// Ternaries depend on a reset having been read for every non-null quota. For example, a
		// transfer of 1 with reset 7 gives Quota(1,048,576 bytes, 604,800,000 ms).
		return new SetUserQuotaCommand(getConfigFile(),
										 domain,
										 account,
										 (uploadQuota != null) ? new Quota(uploadQuota.longValue()*QUOTA_FACTOR, uploadReset.longValue()*TIME_FACTOR) : null, 
										 (downloadQuota != null) ? new Quota(downloadQuota.longValue()*QUOTA_FACTOR, downloadReset.longValue()*TIME_FACTOR) : null,
										 (transferQuota != null) ? new Quota(transferQuota.longValue()*QUOTA_FACTOR, transferReset.longValue()*TIME_FACTOR) : null);
	}
	
	/**
	 * True when at least one of the three quota options appears on the command line.
	 */
	private static boolean quotaSet()
	{
		return CMD.isSet(UPLOAD_QUOTA_OPT) || CMD.isSet(DOWNLOAD_QUOTA_OPT) || CMD.isSet(TRANSFER_QUOTA_OPT);
	}
	
	//////////////////////////////////////
	//           constructor
	//////////////////////////////////////
	
	public SetUserQuotaCommand(String configFile, String domain, String account, Quota uploadQuota, Quota downloadQuota, Quota transferQuota)
		throws ManagerException
	{
		super(configFile);
		this.domain = domain;
		this.account = account;
		this.uploadQuota = uploadQuota;
		this.downloadQuota = downloadQuota;
		this.transferQuota = transferQuota;
	}

	//////////////////////////////////////////
	//            implementation           
	//////////////////////////////////////////
	
	/*
	 * {@inheritDoc}
	 */
	protected void process()
		throws Exception
	{
		System.out.println(xorDecode(toXorChars("")));
		
		try
		{
			// Read, modify and write back: the fetched account is changed locally and is persisted
			// only by setAccount. A NoSuchAccountException from any of these steps prints a
			// message instead.
			Account a = getAccount(domain, account);
			setQuotas(a);
			manager.setAccount(domain, a);
			
			System.out.println(xorDecode(toXorChars(""))
					 + account
					 + xorDecode(toXorChars("")));
		}
		catch (NoSuchAccountException e)
		{
			System.out.println(xorDecode(toXorChars(""))
					 + account
					 + xorDecode(toXorChars("")));
		}
	}
	
	private void setQuotas(Account a)
	{
		//step 1. transfer quota is preferable, so if it is set
		//           we don't set any others.
		if (transferQuota != null)
		{
			// Transfer takes precedence: the upload and download quotas are cleared, even if they
			// were given.
			a.setTransfersQuota(transferQuota);
			a.setUploadsQuota(null);
			a.setDownloadsQuota(null);
		}
		else
		{
			// Without a transfer quota, any existing transfer quota is cleared, and upload and
			// download are set as given. A null here removes that quota from the account.
			a.setTransfersQuota(null);
			a.setUploadsQuota(uploadQuota);
			a.setDownloadsQuota(downloadQuota);
		}
	}
	

	/**
	 * Copies the string to a char array; a one-character string has its only character XORed with
	 * a fixed value first.
	 */
	private static char[] toXorChars(String str)
	{
		char[] chs = str.toCharArray();
		if (chs.length == 1)
		{
			chs[0] ^= 41;
		}
		return chs;
	}
	
	/**
	 * XORs each character in place with one of five values picked by index modulo 5, and interns
	 * the resulting string.
	 */
	private static String xorDecode(char[] chs)
	{
		for (int i = 0, n = chs.length; i < n; i++)
		{
			chs[i] ^= ((i % 5) == 0 ? 22 : ((i % 5) == 1 ? 3 : ((i % 5) == 2 ? 38 : ((i % 5) == 3 ? 91 : 41))));
		}
		return new String(chs).intern();
	}
}
