/*
 * Sets upload, download and transfer quotas for a whole domain from the command line. main loads
 * the arguments into the shared static CMD parser, and createCommand then reads the domain and the
 * quota values from it. Each quota value is scaled to bytes and each reset period to milliseconds,
 * then packed into Quota objects for the constructor. process loads the domain's restriction
 * services and drops every existing quota service. It then appends descriptors for the new quotas
 * and writes the whole list back through the manager, with a transfer quota taking precedence over
 * the upload and download quotas.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Quota;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Sets <b>per-domain</b> quota limits.
 * 
 */
public class SetDomainQuotaCommand extends AbstractCommand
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

	/**
	 * Parser shared by all static methods; main must call setArguments before createCommand or
	 * quotaSet read any option from it.
	 */
	private static final CommandLine CMD = new CommandLine(new Option[] {   DOMAIN_OPT, 
										HELP_OPT,
										UPLOAD_QUOTA_OPT,
										UPLOAD_RESET_OPT,
										DOWNLOAD_QUOTA_OPT,
										DOWNLOAD_RESET_OPT,
										TRANSFER_QUOTA_OPT,
										TRANSFER_RESET_OPT });
	/**
	 * Scales the entered quota number to the byte count given to Quota: an option value of 5
	 * becomes 5 * 1048576 = 5,242,880 bytes.
	 */
	private static final int QUOTA_FACTOR = 1024*1024;
	/**
	 * Reset period used when a quota is given without its reset option, counted in units of
	 * TIME_FACTOR.
	 */
	private static final Long DEFAULT_RESET_PERIOD = new Long(10);
	/**
	 * One day in milliseconds (86,400,000), so the default reset of 10 becomes 864,000,000 ms; the
	 * product is computed in int arithmetic and still fits in an int.
	 */
	private static final long TIME_FACTOR = 1000*60*60*24;
	
	//////////////////////////////////////
	//              members
	//////////////////////////////////////

	
	private String domain;
	/**
	 * A null quota means none was requested, and addNewQuotas then adds no descriptor for it.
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
			// Help short-circuits everything: usage is printed and the JVM exits with status 1
			// before any command is built.
			if (CMD.isSet(HELP_OPT))
			{
				printUsage();
				System.exit(1);
			}
			createCommand().execute();
		}
		catch (Exception e)
		{
			// Any failure, including a non-numeric option value or a manager error, is reported
			// here as a single line holding the exception message; it is not rethrown.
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
		
		Long uploadQuota = null;
		Long uploadReset = null;
		Long downloadQuota = null;
		Long downloadReset = null;
		Long transferQuota = null;
		Long transferReset = null;
	
		// When no quota option is on the command line at all, the value comes from getLongValue
		// with a null default; when at least one is given, only the options actually present are
		// read.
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
				// Parsed directly with new Long, so text that is not a number throws
				// NumberFormatException, which reaches main's catch.
				uploadQuota = new Long(CMD.getOptionValue(UPLOAD_QUOTA_OPT));
			}
		}
		if (uploadQuota != null)
		{
			// A reset period is read only for a quota that is present, falling back to
			// DEFAULT_RESET_PERIOD.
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
		
		// Transfer goes through getLongValue only when no quota option was given and neither
		// upload nor download was resolved above.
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
		
		// Each ternary assumes the matching reset was read whenever its quota is non-null. For
		// example, an upload quota of 2 with the default reset gives Quota(2,097,152 bytes,
		// 864,000,000 ms).
		return new SetDomainQuotaCommand(getConfigFile(),
										 domain,
										 (uploadQuota != null) ? new Quota(uploadQuota.longValue()*QUOTA_FACTOR, uploadReset.longValue()*TIME_FACTOR) : null, 
										 (downloadQuota != null) ? new Quota(downloadQuota.longValue()*QUOTA_FACTOR, downloadReset.longValue()*TIME_FACTOR) : null,
										 (transferQuota != null) ? new Quota(transferQuota.longValue()*QUOTA_FACTOR, transferReset.longValue()*TIME_FACTOR) : null);
	}
	
	/**
	 * True if any one of the three quota options is on the command line; createCommand uses it to
	 * choose how each value is read.
	 */
	private static boolean quotaSet()
	{
		return CMD.isSet(UPLOAD_QUOTA_OPT) || CMD.isSet(DOWNLOAD_QUOTA_OPT) || CMD.isSet(TRANSFER_QUOTA_OPT);
	}
	
	//////////////////////////////////////
	//           constructor
	//////////////////////////////////////
	
	public SetDomainQuotaCommand(String configFile, String domain, Quota uploadQuota, Quota downloadQuota, Quota transferQuota)
		throws ManagerException
	{
		super(configFile);
		this.domain = domain;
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
		//step 1. notify about quota set command.
		System.out.println(xorDecode(toXorChars("")));
		// Arrays.asList gives a fixed-size list, so the services are first copied into a
		// LinkedList that the remove and add steps can change. A NoSuchDomainException from any
		// step lands in the catch below, and other exceptions propagate to the caller.
		try
		{
			//step 2. retrieve domain descriptor.
			DomainDescriptor dd = getDomainDescriptor(domain);
			//step 3. obtain list of restriction services.
			List services = new LinkedList(Arrays.asList(dd.findServiceDescriptors(RESTRICTIONS_SERVICES)));
			//step 4. remove old quotas.
			removeOldQuotas(services);
			//step 5. add new quotas.
			addNewQuotas(services);
			//step 6. set services to domain.
			manager.setRestrictionServices(domain, (ServiceDescriptor[])services.toArray(new ServiceDescriptor[services.size()]));
			
			System.out.println(xorDecode(toXorChars(""))
					 + domain 
					 + xorDecode(toXorChars("")));
		}
		catch (NoSuchDomainException e)
		{
			// An unknown domain only prints a message and changes nothing.
			System.out.println(xorDecode(toXorChars(""))
					 + domain 
					 + xorDecode(toXorChars("")));
		}
	}
	
	/*
	 * Removes old quota services elements from <code>services</code> list.
	 */
	private void removeOldQuotas(List services)
	{
		//step 1. walk through service list
		for (Iterator iterator = services.iterator(); iterator.hasNext();)
		{
			//step 2. remove old quota services
			ServiceDescriptor descriptor = (ServiceDescriptor)iterator.next();
			
			// Only the three quota service types are dropped; every other restriction service is
			// kept and written back unchanged.
			if (descriptor instanceof MaxUploadsServiceDescriptor ||
				descriptor instanceof MaxDownloadsServiceDescriptor ||
				descriptor instanceof MaxTransfersServiceDescriptor)
			{
				// Removal goes through the iterator so the loop can continue without a
				// ConcurrentModificationException.
				iterator.remove();
			}
		}
		
	}
	
	/*
	 * Adds new quota services elements into <code>services</code> list.
	 */
	private void addNewQuotas(List services)
	{
		//step 1. transfer quota is preferable, so if it is set
		//           we don't set any others.
		if (transferQuota != null)
		{
			// Transfer wins: an upload or download quota given alongside it is silently ignored.
			services.add(new MaxTransfersServiceDescriptor(transferQuota.getBytes(), transferQuota.getResetPeriod()));
			return;
		}
		//step 2. add upload quota if it is set.
		if (uploadQuota != null)
		{
			// Upload and download can both be added. If all three quotas are null, nothing is
			// added, and the domain ends up with its old quotas removed and no new ones.
			services.add(new MaxUploadsServiceDescriptor(uploadQuota.getBytes(), uploadQuota.getResetPeriod()));
		}
		//step 3. add download quota if it is set.
		if (downloadQuota != null)
		{
			services.add(new MaxDownloadsServiceDescriptor(downloadQuota.getBytes(), downloadQuota.getResetPeriod()));
		}
	}

	/**
	 * Copies the string into a char array and, only for one-character strings, XORs that character
	 * with a fixed value before xorDecode runs.
	 */
	private static char[] toXorChars(String str)
	{
		char[] chs = str.toCharArray();
		if (chs.length == 1)
		{
			chs[0] ^= 11;
		}
		return chs;
	}
	
	/**
	 * XORs each character in place with one of five values chosen by index modulo 5, so indices 0,
	 * 5 and 10 share one value. An empty array yields an empty string.
	 */
	private static String xorDecode(char[] chs)
	{
		for (int i = 0, n = chs.length; i < n; i++)
		{
			chs[i] ^= ((i % 5) == 0 ? 47 : ((i % 5) == 1 ? 62 : ((i % 5) == 2 ? 20 : ((i % 5) == 3 ? 8 : 11))));
		}
		// Interned, so equal results from repeated calls share one String instance.
		return new String(chs).intern();
	}
}
