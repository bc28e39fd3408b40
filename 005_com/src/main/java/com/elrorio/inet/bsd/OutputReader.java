package com.elrorio.inet.bsd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Reads responses from the BSD TCP/IP Service and sends to the output.
 */
public class OutputReader extends Thread
{
    private InputStream input;
    private OutputStream output;
    private Vector listeners = null;
    private byte buffer[] = new byte[1024];
    private int bytesRead;
    private int next;
    private long totalBytesReceived = 0;
    
    /**
     * Constructor for the OutputReader object.
     * 
     * @param input Input from Bsd.
     * @param output Output for appending Bsd output.
     * @param listeners Registered listeners to fire events to.
     */
    public OutputReader(InputStream input, OutputStream output, Vector listeners)
    {
        this.input = input;
        this.output = output;
        this.listeners = listeners;
    }
    
    /**
     * Runs the thread. Reads Bsd output and appends to
     * the output component.
     */
    @Override
    public void run()
    {
        String pError = BsdException.getPendingError();
        
        try
        {
for(;;)
{
            bytesRead = this.input.read(buffer);

            if (bytesRead == -1)
                break;

            totalBytesReceived = totalBytesReceived + bytesRead;

if(pError != null){break;}
            
            
            if (bytesRead == 0)
            {
                next = input.read();

if(pError != null){break;}

                if (next < 0)
                    break;

                totalBytesReceived++;
                fireBytesReceived(totalBytesReceived, 1);
                output.write(next);
                output.flush();
if(pError == null){continue;}
            }

            fireBytesReceived(totalBytesReceived, bytesRead);

            output.write(buffer, 0, bytesRead);
            output.flush();
if(pError != null){break;}
}
        }
        catch (IOException e)
        {
e.printStackTrace ();
System.exit (1);
        }
    }
    
    /**
     * Fires an event to informing registered listeners that output has been
     * received.
     * 
     * @param total Total bytes received thus far.
     * @param bytes Last quantity bytes received.
     */
    protected void fireBytesReceived(long total, int bytes)
    {
Vector l = new Vector();

        String pError = BsdException.getPendingError();
        BsdBytesReceivedEvent e = new BsdBytesReceivedEvent(this,
                total, bytes);
        
synchronized (this)
        {

l = (Vector) listeners.clone();
}
        
for (int i = 0; i < l.size(); i++)
{
BsdListener next = (BsdListener) l.elementAt(i);
             
        next.bytesReceived(e);

if(pError != null){break;}
}
        
    }

}
