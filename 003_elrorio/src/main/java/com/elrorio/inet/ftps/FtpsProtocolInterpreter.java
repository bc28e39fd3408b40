package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.ClientProtocolInterpreter;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.ArgChecks;

/**
 * <p>
 * <code>FtpsProtocolInterpreter</code> implements the <code>ClientProtocolInterpreter</code> interface for Ftps.
 *               It acts as an adapter sending and receiving ftp commands through
 *               the actual <code>FtpsClient</code> instance.
 *            </p>
 * 
 */
final class FtpsProtocolInterpreter implements ClientProtocolInterpreter {
    /**
     * Instantiate the protocol interpreter with the Ftps core
     * 
     * @param ftps The Ftps engine to pass the commands to
     */
    public FtpsProtocolInterpreter(FtpsClient ftps) {
        ArgChecks.checkNotNull(ftps);
        
        
        this.client = ftps;
    }

    /**
     * @see ClientProtocolInterpreter#sendCommand(java.lang.String)
     */
    public void sendCommand(String command) throws FtpException {       
        client.sendCommand(command);
    }

    /**
     * @see ClientProtocolInterpreter#receiveReply()
     */
    public String receiveReply() throws FtpException {
       return client.readResponse().toString();
    }
    

    
    /**
     * The ftps engine
     */
    private FtpsClient client;
    
    
}
