package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.PathUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This inner Class is an asynchronous Download thread
 */
class Ftps$FtpsDownloadItem extends Thread
{

    /**
     * Constructor. Makes a new Ftps object with the same characteristics as
     * the current connection.
     * @param source     current FTP connection
     * @param filelist   Vector of files to download
     * @param resume     flag to indicate if downloaded files should be
     *                   verified when the server supports it
     * @param remotedir  the root directory on the server for the filelist.
     * @param localdir   the directory to store files on the client.
     */
    public Ftps$FtpsDownloadItem(Ftps owner,Ftps source, Vector filelist, 
    		boolean resume, String remotedir, File localdir)
    {
        super();
        this.owner = owner;
        this.source = source;
        files = filelist;
        this.resume = resume;
        this.remoteDir = remotedir;
        this.localDir = localdir;

        //create the Ftps object with the same settings as source
        downloader = new Ftps(source.getHostname(), source.getUsername(),
                              source.getPassword());
        downloader.setConnectionType(source.getConnectionType());
        downloader.setPassive(source.getPassive());
        downloader.setPort(source.getPort());
        downloader.setBlockTransferSize(source.getBlockTransferSize());
        downloader.setCompression(source.getCompression());
        downloader.setDataPortRange(source.getDataPortStart(), source.getDataPortEnd());
        downloader.setErrorOnSizeCommand(source.getErrorOnSizeCommand());
        downloader.setFtpFileParser(source.getFtpFileParser());
        downloader.setLocalDir(source.getLocalDir());
        downloader.setLinger(source.getLinger());
        downloader.setPortAddress(source.getPortAddress());
        downloader.setProxyAuthentication(source.getProxyUsername(), source.getProxyPassword());
        downloader.setProxyHost(source.getProxyHostname(), source.getProxyPort());
        downloader.setProxyType(source.getProxyType());
        downloader.setTimeout(source.getTimeout());
        downloader.setListeners(source.getListeners());

    }// Constructor


    /**
     * Get the connection status of this downloader
     * @return boolean flag indicating if the connection is still open
     */
    public synchronized boolean getConnected()
    {
        return connected;
    }// getConnected

    /**
     * Cancel the download..
     */
    public synchronized void cancelTransfer()
    {
        try
        {
            //interrupt the work of the download thread
            // and disconnect from the server
            downloader.interrupt();
            downloader.disconnect();
        }
        catch(Exception ee)
        {
            // do nothing..
        }
        finally
        {
            connected = false;
        }
    }// cancelTransfer

    /**
     * Thread run method
     * Performs the actual downloading
     */
    public void run()
    {

        try
        {

            //open connection..
            downloader.connect();
            //turn off auto mode and change transfer mode to binary
            downloader.setAuto(false);
            downloader.setBinary();
            connected = true;

            Enumeration enumeration = files.elements();

            // begin downloading
            while(enumeration.hasMoreElements())
            {
                if ( this.downloader.interrupted()) {
                	break;
                }
                //ensure that the transfer parameters
                //are set on each transfer
                downloader.setDir(remoteDir);
                downloader.setLocalDir(localDir);

                //determine remote filename
                String currentFile = (String)enumeration.nextElement();
                File current = new File(currentFile);

                //subdirectory path relative to the remote root directory
                String nodePath = PathUtils.getRelativeDir(
                                                new File(remoteDir),
                                                new File(currentFile));

                //change the directory if necessary
                if(nodePath != null && !nodePath.equals(""))
                {
                    downloader.setDir(nodePath);
                    downloader.setLocalDir(downloader.makeLocalDir(nodePath));
                }

                //download the file
                downloader.download(current.getName());

                File f = new File(downloader.getLocalDir() + "" +
                                       current.getName());
                long localFileLength = f.length();
                // attempt checksum on this file if local file length is > 0 &&
                // the resume flag is set &&
                // the remote server supports the required feature

                //checksum if permissable.
                if(localFileLength > 0 && resume)
                {

                    //build the remote path from the current directory
                    boolean isValid = true;
                    if(source.isFeatureSupported(messages[0]))
                    {
                        String filename = downloader.getDir();
                        if(!filename.endsWith(""))
                        {
                            if(!filename.endsWith(""))
                            {
                                filename = filename + "";
                            }
                        }
                        filename = filename + current.getName();

                        isValid = downloader.checksum(f, filename);
                    }

                    if(!isValid)
                    {
                        throw new FtpException(messages[1]);
                    }

                }// verify checksum
            }// while

        }// try
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // if we get here the download thread is finished, so set the status
            // variable accordingly
            cancelTransfer();
        }

    }// run


    private Ftps source = null;
    private Ftps downloader = null;
    private Vector files = null;
    private boolean resume = false;
    private String remoteDir = null;
    private File localDir = null;
    private boolean connected = true;
    final Ftps owner;
	private static final String[] messages;
    // decode the protected message strings
    static {
		String[] message=new String[2];
		char ac[] = "".toCharArray();
		for (int j = 0; j < ac.length; j++)
			ac[j] = (char) (ac[j] ^ "*M\"\035\r".charAt(j % 5));
		Object obj = new String(ac).intern();
		message[0] = (String) obj;
		char ac1[] = "".toCharArray();
		for (int k = 0; k < ac1.length; k++)
			ac1[k] = (char) (ac1[k] ^ "*M\"\035\r".charAt(k % 5));
		obj = new String(ac1).intern();
		message[1] = (String) obj;
		messages = message;
	}

}// Ftps$FtpsDownloadItem
