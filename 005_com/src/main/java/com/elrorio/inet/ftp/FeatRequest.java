/*
 * Sends the feature command through a protocol interpreter and turns the lines of its reply after
 * the first into a feature array; execute must succeed before getFeatures, which otherwise has no
 * array to copy.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.ArgChecks;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 
 An instance of this class represents a request to obtain the list of
 features supported by the server.
 
 */
public final class FeatRequest extends AbstractRequest {
    private static final String featCommand = "";
    private static final String featurePrefix = "";

    private String[] features;

    public String[] getFeatures(){
        // Returns a copy, so callers cannot alter the stored array.
        return((String[]) features.clone());
    }

    @Override
    public boolean isValid() { return(true); }

    @Override
    public void execute(ClientProtocolInterpreter cpi) throws FtpException {
        ArgChecks.checkNotNull(cpi);
        assertIsValid();
        cpi.sendCommand(featCommand);
        String reply = cpi.receiveReply();
        assertIsPositive(reply);

        BufferedReader reader = new BufferedReader(new StringReader(reply));
        List featureList = new ArrayList();
        try {
            // Skips the first reply line.
            reader.readLine();
            String line = reader.readLine();
            while(line != null){
                   // Collection stops at the first line whose lowercase form starts with
                   // featurePrefix, and that line is not kept.
                   if(line.toLowerCase().startsWith(featurePrefix)){
                        break;
                   }
                   featureList.add(line);
                       line = reader.readLine();
            }
            features = (String[])featureList.toArray(new String[featureList.size()]);
        }
        catch(Exception e){
           // Reading failures are rethrown as FtpException, keeping the original message and
           // cause.
           throw new FtpException(e.getMessage(), e);
        }
    }
}
