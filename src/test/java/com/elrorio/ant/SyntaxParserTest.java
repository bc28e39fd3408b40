package com.elrorio.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/**
 * ConfigRunner's load step: a transfer script parses into statements that ConfigRunner.visit applies
 * to its listener one by one; script errors stop in the first commit's error classes.
 */
public class SyntaxParserTest {

    private static SyntaxNode parse(String script) throws Exception {
        return new SyntaxParser(new ByteArrayInputStream(script.getBytes("UTF-8"))).parse();
    }

    @Test
    public void statementsReachTheirListenerMethodsInOrder() throws Exception {
        final List<String> calls = new ArrayList<String>();
        ParseListener listener = (ParseListener) Proxy.newProxyInstance(ParseListener.class.getClassLoader(),
                new Class[] { ParseListener.class }, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        SyntaxNode root = parse("# nightly\r\nhost = 'ftp.example.com'\n\nlcd /tmp/out\nconnect\n"
                + "put \"my file.txt\" # upload\nget a.txt b.txt\nchmod 644 a.txt\nls\nwait 2\ndisconnect");
        root.apply(listener, null);
        for (int i = 0; i < root.children.length; i++) {
            root.children[i].apply(listener, null);
        }
        assertEquals("[visitUnsupported, visitIgnored, applyVariable, visitSkipped, setLocalDir, connectCommand, "
                + "uploadFile, downloadFile, changePermissions, listFiles, scheduleWait, disconnectCommand]",
                calls.toString());
        ApplyVariableWorkflow host = (ApplyVariableWorkflow) root.children[1];
        assertEquals("host", host.getName());
        assertEquals("'ftp.example.com'", host.getValue());
        UploadWorkflow put = (UploadWorkflow) root.children[5];
        assertEquals("\"my file.txt\"", put.getLocalFile());
        assertEquals(null, put.getRemoteFile());
        ChangePermissionsWorkflow chmod = (ChangePermissionsWorkflow) root.children[7];
        assertEquals("a.txt", chmod.getFileName());
        assertEquals("644", chmod.getPermissions());
        assertEquals(2, ((ScheduledWorkflow) root.children[9]).getSeconds());
    }

    @Test
    public void unterminatedStringIsALexicalError() throws Exception {
        try {
            parse("print \"hello\n");
            fail();
        } catch (ParseError expected) {
        }
    }

    @Test
    public void missingArgumentStopsAtTheHiddenLineSeparatorName() throws Exception {
        // every SyntaxException reads the line separator under a hidden property name: blank, so Java refuses it
        try {
            parse("connect\nput\n");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
