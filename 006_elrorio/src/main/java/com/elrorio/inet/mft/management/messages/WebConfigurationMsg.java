/*
 * Carries the web server's configuration, its default cipher names, its login resources and its
 * logo bytes in one management message with a numeric id. The constructor keeps the four values
 * after an Assert.notNull check on each. The getters hand back those same objects and arrays, not
 * copies, and accept passes the message to a Handler. The nested Assembler writes the fields to a
 * stream and reads them back in one fixed order to rebuild the message.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The web server's answer to GetWebConfigurationMsg: its configuration, the default ciphers, login resources and logo. */
public class WebConfigurationMsg extends ManagerMsg {

    private final WebConfiguration configuration;
    private final String[] defaultCiphers;
    private final TaggedProperties[] loginResources;
    private final byte[] logo;

    /**
     * The session and id go to ManagerMsg. restore calls this constructor with the values it read,
     * so a null object restored from the XML is stopped here by Assert.notNull.
     */
    public WebConfigurationMsg(Session session, long id, WebConfiguration configuration, String[] defaultCiphers,
                               TaggedProperties[] loginResources, byte[] logo) {
        super(session, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(defaultCiphers);
        this.defaultCiphers = defaultCiphers;
        Assert.notNull(loginResources);
        this.loginResources = loginResources;
        Assert.notNull(logo);
        this.logo = logo;
    }

    public WebConfiguration getConfiguration() {
        return configuration;
    }

    public String[] getDefaultCiphers() {
        return defaultCiphers;
    }

    public TaggedProperties[] getLoginResources() {
        return loginResources;
    }

    public byte[] getLogo() {
        return logo;
    }

    public String getName() {
        return "";
    }

    /**
     * Only the id is reported; the configuration, ciphers, resources and logo are left out of the
     * parameter text.
     */
    public String getParametersString() {
        return String.valueOf(id);
    }

    /**
     * A registered handler that does not implement Handler fails here with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 11;
        }

        public Class getMessageClass() {
            return WebConfigurationMsg.class;
        }

        /**
         * The write order is configuration, ciphers, login resources, then logo, and restore reads
         * in the same order. Reordering one side alone misreads every field after the change. The
         * three objects go through XmlObjectAssembler as length-framed XML, and the logo goes as
         * bytes through BytesCodec2.
         */
        public void store(ManagerMsg msg, OutputStream stream) throws IOException {
            WebConfigurationMsg webMsg = (WebConfigurationMsg) msg;
            XmlObjectAssembler.store(webMsg.getConfiguration(), stream);
            XmlObjectAssembler.store(webMsg.getDefaultCiphers(), stream);
            XmlObjectAssembler.store(webMsg.getLoginResources(), stream);
            BytesCodec2.writeBytes(webMsg.getLogo(), stream);
        }

        /**
         * The casts assume the stream was written by store. A different object in any slot raises
         * ClassCastException rather than IOException.
         */
        public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
            WebConfiguration configuration = (WebConfiguration) XmlObjectAssembler.restore(stream);
            String[] ciphers = (String[]) XmlObjectAssembler.restore(stream);
            TaggedProperties[] resources = (TaggedProperties[]) XmlObjectAssembler.restore(stream);
            byte[] logo = BytesCodec2.readBytes(stream);
            return new WebConfigurationMsg(session, id, configuration, ciphers, resources, logo);
        }
    }

    public interface Handler extends EventHandler {
        void handle(WebConfigurationMsg msg);
    }
}
