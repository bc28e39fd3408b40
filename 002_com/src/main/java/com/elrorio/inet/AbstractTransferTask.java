/*
 * Base for transfer tasks that run over a secure channel. A task is set up with a connection, a
 * remote name and a channel, and isReady reports whether all three are present. On start it resets
 * the done flag, message and error, and registers three message classes on the channel under codes
 * 51 to 53; each class is loaded by name once and then cached in a static field. Subclasses call
 * readResponse to get the next packet that is not a banner, and checkResponse to turn anything
 * other than a success response into an exception. onError records a failure, and onDone sets done
 * only when no error was recorded.
 */
package com.elrorio.inet;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.transfer.TransferTask;

import com.elrorio.inet.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public abstract class AbstractTransferTask extends AbstractTask implements TransferTask {

    protected AbstractTransferTask() {
    }

    /**
     * Copy constructor for clone implementations. It shares the connection, remote name and
     * channel references, but not done, message or error, which keep their field defaults of false
     * and null.
     */
    protected AbstractTransferTask(AbstractTransferTask abstracttransfertask) {
        connection = abstracttransfertask.connection;
        remoteName = abstracttransfertask.remoteName;
        channel = abstracttransfertask.channel;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection2) {
        connection = connection2;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public void setRemoteName(String remoteName2) {
        Assert.isValidString(remoteName2);
        remoteName = remoteName2;
    }

    public SecureConnection getChannel() {
        return null;
    }

    public void setChannel(SecureConnection channel2) {
        Assert.notNull(channel2);
        channel = channel2;
    }

    public boolean isDone2() {
        return done;
    }

    public boolean isReady() {
        // Ready depends only on the three collaborators; done, message and error play no part in
        // it.
        return connection != null && remoteName != null && channel != null;
    }

    public String getMessage2() {
        return message;
    }

    public Throwable getError() {
        return error;
    }

    public abstract Object clone();

    protected void checkReady() {
        // Guard for subclasses to call before doing work; Assert fails when any of the connection,
        // remote name or channel is missing.
        Assert.isValidState(isReady(), strings[4]);
    }

    protected void onStart() {
        super.onStart();
        done = false;
        message = "";
        // The ternary loads each class from the string table on first use and reuses the static
        // cache after that. The channel must already be set here, or this line throws
        // NullPointerException.
        channel.registerMessageClass(51, cachedClassOne == null?(cachedClassOne = loadClass(strings[3])):cachedClassOne);
        channel.registerMessageClass(52, cachedClassTwo == null?(cachedClassTwo = loadClass(strings[1])):cachedClassTwo);
        channel.registerMessageClass(53, cachedClassThree == null?(cachedClassThree = loadClass(strings[2])):cachedClassThree);
        error = null;
    }

    protected void onDone() {
        super.onDone();
        // done becomes true only if onError stored nothing after onStart cleared error.
        done = error == null;
    }

    protected void onError(Throwable throwable) {
        // Only stores the failure; onDone derives done from it later.
        error = throwable;
    }

    // Reads the next packet, collecting banner texts along the way
    protected Packet readResponse()
        throws IOException {
        // Skips null packets and banner messages. Each banner's text is appended to message, so
        // the text builds up across several banners, and the first packet of any other type is
        // returned.
        Packet message2;
        do {
            message2 = channel.receive();
            if(message2 instanceof BannerMessage)
                message = (new StringBuffer()).append(message).append(((BannerMessage)message2).getMessage()).toString();
        } while(message2 == null || message2 instanceof BannerMessage);
        return message2;
    }

    /**
     * A success response returns quietly. An authentication response is wrapped in
     * AuthenticationException. Any other packet throws MissingPromptException, whose text is a
     * fixed prefix followed by the packet's string form.
     */
    protected void checkResponse(Packet message2)
        throws MissingPromptException {
        if(message2 instanceof SuccessResponse)
            return;
        if(message2 instanceof AuthenticationResponse)
            throw new AuthenticationException((AuthenticationResponse)message2);
        else
            throw new MissingPromptException((new StringBuffer()).append(strings[0]).append(message2).toString());
    }

    protected Connection connection;
    protected String remoteName;
    protected SecureConnection channel;
    protected boolean done;
    protected String message;
    protected Throwable error;
    /**
     * Static caches for the three classes that onStart registers, filled lazily and shared by
     * every task.
     */
    static Class cachedClassOne;
    static Class cachedClassTwo;
    static Class cachedClassThree;

    /**
     * Turns a missing class into NoClassDefFoundError with the ClassNotFoundException as its
     * cause, so callers need no checked-exception handling.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        
        catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }
    
    

    private static final String strings[];

    static {
        // Index 0 is the checkResponse prefix, indices 1 to 3 name the registered classes, and
        // index 4 is the checkReady message.
        String as[] = new String[5];
        as[0] = decryptString(toCharArrayXor(""));
        as[1] = decryptString(toCharArrayXor(""));
        as[2] = decryptString(toCharArrayXor(""));
        as[3] = decryptString(toCharArrayXor(""));
        as[4] = decryptString(toCharArrayXor(""));
        
        strings = as;
    }
    
    
    /**
     * A one-character input gets an extra XOR with the default-case key before decryptString
     * applies its index-0 key; longer inputs pass through unchanged.
     */
    private static char[] toCharArrayXor(String s) {
            char ac[] = s.toCharArray();
            if(ac.length == 1) ac[0] = (char)(ac[0] ^ 'Y');
            return ac;
    }

    // XOR-decodes an obfuscated string constant
    private static String decryptString(char ac[]) {
            // The key for each character is chosen by its index modulo 5, so the pattern repeats
            // every five characters; the array is changed in place, and the result is interned.
            int i = 0;
            for(int j = ac.length; j > i; i++) {
                    char c = ac[i];
                    byte byte0;
                    switch(i % 5) {
                    case 0:
                            byte0 = 'm';
                            break;

                    case 1:
                            byte0 = 'F';
                            break;

                    case 2:
                            byte0 = 'O';
                            break;

                    case 3:
                            byte0 = '|';
                            break;

                    default:
                            byte0 = 'Y';
                            break;
                    }
                    ac[i] = (char)(c ^ byte0);
            }

            return (new String(ac)).intern();
    }

    
}
