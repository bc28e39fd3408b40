package com.elrorio.inet.util.connection;

import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task which creates connections using given connector until it is canceled.
 */
public abstract class ConnectionTask extends AbstractTask {

    private Connector connector;
    private Logger logger;

    private static final String[] messages = {
            decodeString(toCharsForDecoding("")),
            decodeString(toCharsForDecoding(""))};

    /**
     * Constructor
     *
     * @param connector connector to delegate to
     */
    public ConnectionTask(Connector connector) {
        Assert.notNull(connector);
        this.connector = connector;
        logger = Logger.getLogger(messages[0]);
    }

    /**
     * @return connector
     */
    public Connector getConnector() {
        return connector;
    }

    /**
     *
     * @see com.elrorio.util.task.AbstractTask#cancel()
     */
    public void cancel() {
        super.cancel();
        connector.close();
    }

    /**
     * @see com.elrorio.util.task.AbstractTask#execute()
     */
    protected void execute() throws Exception {
        while(canceled.isFalse()) try { onConnection(connector.openConnection()); } catch (Throwable e) { onError(e); }
    }

    /**
     * Subclasses can determine how errors should be handled by overriding.
     *
     * @param throwable exception thrown while waiting for connections
     */
    protected void onError(Throwable throwable) {
        if(canceled.isFalse()) logger.log(Level.WARNING, messages[1], throwable);
    }

    /**
     * Subclasses determine how connection is handled
     *
     * @param conn connection
     */
    protected abstract void onConnection(Connection conn);

    /**
     *
     * @see com.elrorio.util.task.AbstractTask#onDone()
     */
    protected void onDone() {
        super.onDone();
        connector.close();
    }

    private static char[] toCharsForDecoding(String str) {
        char[] c = str.toCharArray();
        if (c.length == 1)
            c[0] ^= 65;
        return c;
    }

    private static String decodeString(char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            c[i] ^= (char) (i % 5 == 0 ? 53 : i % 5 == 1 ? 116 : i % 5 == 2 ? 31 : i % 5 == 3 ? 64 : 65);
        }
        return new String(c).intern();
    }

}
