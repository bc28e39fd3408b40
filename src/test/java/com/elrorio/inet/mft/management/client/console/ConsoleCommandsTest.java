/*
 * Checks that console command descriptors turn a typed string parameter into a command and read
 * that same parameter back from it. It also checks that the named factory refuses an empty
 * parameter with IllegalArgumentException.
 */
package com.elrorio.inet.mft.management.client.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elrorio.inet.ConnectionEventContext;
import com.elrorio.inet.Session;
import com.elrorio.inet.command.Command;
import com.elrorio.inet.util.connection.ConsoleConnection;
import com.elrorio.util.event.CommonEventContext;

import org.junit.Test;

/** The console client's commands as its descriptors make them from a typed parameter. */
public class ConsoleCommandsTest {

    @Test
    public void statisticsCarriesTheDomainAndStartRefusesNone() {
        // The session is needed only as the argument that createCommand takes.
        Session session = new ConnectionEventContext(new CommonEventContext(), new ConsoleConnection(), false);
        CommandDescriptor statistics = new ParameterizedCommandDescriptor();
        Command command = statistics.createCommand(session, "example");
        assertEquals("example", ((StatisticsRequest) command).getTarget());
        assertEquals("example", statistics.getParameter(command));
        // A separate factory instance also round-trips the parameter: the string given to
        // createCommand comes back unchanged from getParameter.
        assertEquals("example", new NamedCommandFactory().getParameter(new NamedCommandFactory().createCommand(session, "example")));
        try {
            // An empty domain must throw before any command exists, so reaching fail means the
            // empty domain was accepted.
            new NamedCommandFactory().createCommand(session, "");
            fail("a domain command without its domain");
        } catch (IllegalArgumentException expected) {
        }
    }
}
