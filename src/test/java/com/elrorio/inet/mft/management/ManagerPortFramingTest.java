/*
 * Opens a real loopback socket pair, wraps each end in a ConnectionEventContext session, and
 * registers the same message assemblers on both ends through a StatisticsRequest. A HelloMsg then
 * goes from server to client and a GetStatisticsMsg from client to server, each written and read
 * by a separate MessageChannel. The test checks that the fields survive and that no bytes are left
 * over.
 */
package com.elrorio.inet.mft.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.ConnectionEventContext;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.HelloMsg;
import com.elrorio.inet.mft.management.common.HelloMsgAssembler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.MessageChannel;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg;
import com.elrorio.inet.util.connection.ActiveSocketConnector;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;

import java.net.InetAddress;
import java.net.ServerSocket;
import org.junit.Test;

/**
 * The management clients' exchange on the manager port (127.0.0.1): the client connects as ManagerClient
 * does, reads the server's greeting and sends the statistics request (console "statistics", the tools'
 * domain check); each message is one length-prefixed frame of the program's MessageChannel.
 */
public class ManagerPortFramingTest {

    @Test
    public void greetingAndStatisticsRequestCrossThePortAsFrames() throws Exception {
        // Backlog 1 on loopback only; port 0 picks a free port.
        ServerSocket port = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        try {
            ActiveSocketConnector connector = new ActiveSocketConnector("127.0.0.1", port.getLocalPort(), null, null);
            connector.setTimeout(5000);
            Session client = new ConnectionEventContext(new CommonEventContext(), connector.openConnection(), false);
            // accept() follows openConnection, so the client's connect has already been made and
            // accept returns at once.
            Session server = new ConnectionEventContext(new CommonEventContext(), new SocketConnection(port.accept()), false);
            ManagerMsgAssembler[] assemblers = {new HelloMsgAssembler(), new GetStatisticsMsg.Assembler()};
            StatisticsRequest task = new StatisticsRequest(client, "example");
            // Registered on both sessions because each end both writes and reads a message in this
            // test.
            task.registerAssemblers(client, assemblers);
            task.registerAssemblers(server, assemblers);

            new MessageChannel().writeMessage(new HelloMsg(server, 1));
            HelloMsg hello = (HelloMsg) new MessageChannel().readMessage(client);
            assertEquals(1, hello.getId());

            new MessageChannel().writeMessage(new GetStatisticsMsg(client, 7, "example"));
            GetStatisticsMsg request = (GetStatisticsMsg) new MessageChannel().readMessage(server);
            assertEquals(7, request.getId());
            assertEquals("example", request.getDomainName());
            // Nothing left after the read means the frame length covered the whole message.
            assertEquals(0, server.getConnection().getInputStream().available());
            client.getConnection().close();
            // After the client closes, the server reads end of stream rather than another frame.
            assertTrue(server.getConnection().getInputStream().read() < 0);
        } finally {
            port.close();
        }
    }
}
