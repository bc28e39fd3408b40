package com.elrorio.inet.bsd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Handles input from the user and writes it as output.
 */
public class InputWriter extends Thread
{

    private InputStream input;
    private OutputStream output;
    private Vector listeners = null;

    /**
     * Constructor for the InputWriter object.
     * 
     * @param input Input from the user.
     * @param output Output to write.
     * @param listeners Registered listeners to fire events to.
     */
    public InputWriter(InputStream input, OutputStream output, Vector listeners)
    {
        this.input = input;
        this.output = output;
        this.listeners = listeners;
    }

    /**
     * Runs the thread. Gets input from the user and writes it as output.
     */
    @Override
    public void run()
    {
        int ch;
        long bytesTransmitted = 0;

        String pError = BsdException.getPendingError();        

        try
        {
for(;;)
{   
            if (interrupted())
                break;

            ch = this.input.read();

            if (ch == -1)
                break;

            bytesTransmitted++;

            this.output.write(ch);
            this.output.flush();

            fireBytesTransmitted(bytesTransmitted, 1);
if(pError != null){break;}
}
        }
        catch (IOException e)
        {
            e.printStackTrace ();
        }
}

    /**
     * Fires an event to informing registered listeners that output has been
     * sent.
     * 
     * @param total Total bytes sent thus far.
     * @param bytes Last quantity bytes sent.
     */
    protected void fireBytesTransmitted(long total, int bytes)
    {
Vector l = new Vector();
        
        BsdBytesTransmittedEvent e = new BsdBytesTransmittedEvent(this,
                total, bytes);

        String pError = BsdException.getPendingError(); 


synchronized (this)
        {

l = (Vector) listeners.clone();
}

for (int i = 0; i < l.size(); i++)
{
BsdListener next = (BsdListener) l.elementAt(i);
             
        next.bytesTransmitted(e);

if(pError != null){break;}
}
        
    }
    
}
