package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.PrintStream;

public class TelnetSession
{
    private Telnet telnet;
    private TelnetScript script;

    private boolean loginPromptRegex;
    private boolean passwordPromptRegex;
    private boolean shellPromptRegex;

    private int regexMatchLength;
    private int pollingInterval;

    private String loginPrompt;
    private String passwordPrompt;
    private String shellPrompt;
    private String commandTerminator;
    private String characterSet;

    private boolean interrupted;

    public TelnetSession(String hostname)
    {
        this(hostname, 23, null, true);
    }


    public TelnetSession(String hostname, boolean addListeners)
    {
        this( hostname, 23, null, addListeners);
    }

    public TelnetSession(String hostname,String charSet)
    {
        this( hostname, 23, charSet, true);
    }

    public TelnetSession(String hostname,String charSet, boolean addListeners)
    {
        this( hostname, 23, charSet, addListeners);
    }

    public TelnetSession(String hostname,int port, boolean addListeners)
    {
        this( hostname, port, null, addListeners);
    }

    public TelnetSession(String hostname, int port)
    {
        this( hostname, port, null, true);
    }

    public TelnetSession(String hostname,int port, String charSet)
    {
        this( hostname, port, charSet, true);
    }

    public TelnetSession(String hostname, int port, String charSet, boolean addListeners)
    {       
        loginPromptRegex = false;
        passwordPromptRegex = false;
        shellPromptRegex = false;

        commandTerminator = "\n";

        loginPrompt = strings[9];
        passwordPrompt = strings[8];
        shellPrompt = "";

        pollingInterval = 100;

        regexMatchLength = 20;

        interrupted = false;

        telnet = new Telnet(hostname, port); 
        characterSet=null;
        
        if ( charSet != null ){
            this.characterSet = charSet;            
            telnet.setCharacterSet(charSet);
        }
          
        if (addListeners)
        {
            telnet.addTelnetListener(new TelnetSessionListener(this));
        }
        
        script = new TelnetScript(telnet);
    }

    public synchronized void connect(String username, String password, int timeout) throws TelnetException
    {
        // 1) Build the script

        TelnetTask loginTask = null;
        TelnetTask postLoginTask = null;

        if ( ! (username == null || password == null) )
        {
            // Add the login task

            loginTask = new TelnetTask(
                    strings[5],
                    loginPrompt,
                    username,
                    passwordPrompt
                );
            loginTask.setTerminator(commandTerminator);
            loginTask.setStartPromptRegex(loginPromptRegex);
            loginTask.setEndPromptRegex(passwordPromptRegex);
            loginTask.setRegexMatchLength(regexMatchLength);
            if (timeout > 0)
            {
                loginTask.setStartPromptTimeout(timeout);
                loginTask.setEndPromptTimeout(timeout);
            }

            // Add Post Login Task

            postLoginTask = new TelnetTask(
                    strings[0],
                    passwordPrompt,
                    password,
                    shellPrompt
                );
            postLoginTask.setTerminator(commandTerminator);
            postLoginTask.setStartPromptRegex(passwordPromptRegex);
            postLoginTask.setEndPromptRegex(shellPromptRegex);
            postLoginTask.setRegexMatchLength(regexMatchLength);
            if (timeout > 0)
                postLoginTask.setEndPromptTimeout(timeout);

            postLoginTask.setDebug( telnet.getDebug());
            postLoginTask.setDebugStream( telnet.getDebugStream());

            loginTask.setDebug( telnet.getDebug() );
            loginTask.setDebugStream( telnet.getDebugStream() );

            script.addTask(loginTask);
            script.addTask(postLoginTask);

        }
        else if (username != null )
        {

            loginTask = new TelnetTask(
                    strings[7],
                    loginPrompt,
                    username,
                    shellPrompt
                );
            loginTask.setTerminator(commandTerminator);
            loginTask.setStartPromptRegex(loginPromptRegex);
            loginTask.setEndPromptRegex(shellPromptRegex);
            loginTask.setRegexMatchLength(regexMatchLength);
            if (timeout > 0)
            {
                loginTask.setStartPromptTimeout(timeout);
                loginTask.setEndPromptTimeout(timeout);
            }
            loginTask.setDebug( telnet.getDebug() );
            loginTask.setDebugStream( telnet.getDebugStream() );
            script.addTask(loginTask);

        }
        else if (  password!= null )
        {
            loginTask = new TelnetTask(
                    strings[2],
                    passwordPrompt,
                    password,
                    shellPrompt
                );
            loginTask.setTerminator(commandTerminator);
            loginTask.setStartPromptRegex( passwordPromptRegex);
            loginTask.setEndPromptRegex(shellPromptRegex);
            loginTask.setRegexMatchLength(regexMatchLength);
            if (timeout > 0)
            {
                loginTask.setStartPromptTimeout(timeout);
                loginTask.setEndPromptTimeout(timeout);
            }
            loginTask.setDebug( telnet.getDebug() );
            loginTask.setDebugStream( telnet.getDebugStream() );
            script.addTask(loginTask);
        }

        if (timeout > 0)
            telnet.setTimeout(timeout);

       // 2) Now run the script

        TelnetTask task = script.head;
        telnet.connect();

        if (task != null)
        {
            // Walk the task chain up to the last task, which is awaited below
            while (true)
            {
                while (!task.isComplete() && !interrupted)
                {
                    try
                    {
                        Thread.sleep(500);
                    }
                    catch (Exception e)
                    {
                    }
                }

                if (task.isTimedOut())
                    throw new TelnetTaskTimeoutException(task);

                task = task.next;

                if (task == null || task.next == null || interrupted)
                    break;
            }

            if (interrupted)
            {
                if (task != null)
                {
                   debug(strings[3]);
                   task.cancel();
                   debug(strings[4]);
                }

                 interrupted = false;
            }
        }

        task = script.tail;

        if (task != null)
        {
            while (!task.isComplete() && !interrupted)
            {
                try
                {
                    Thread.sleep(500);
                }
                catch (Exception e)
                {
                }
            }

            if (interrupted)
            {
                task.cancel();

                interrupted = false;
            }

            if (task.isTimedOut())
                throw new TelnetTaskTimeoutException(task);
        }

        debug(strings[10]);

        script.clear();

        debug(strings[1]);
    }
    public synchronized void connect(String username, String password) throws TelnetException
    {
        connect(username, password, -1);
    }

    public synchronized String send(String command, long timeout) throws TelnetException
    {

         TelnetTask task = new TelnetTask(
                null,
                command,
                shellPrompt
            );
        
        task.setTerminator(commandTerminator);
        task.setEndPromptRegex(shellPromptRegex);
        task.setRegexMatchLength(regexMatchLength);

        script.telnet.debug(command);

        if (timeout > 0)
            task.setEndPromptTimeout(timeout);

        script.addTask(task);

        while (!task.isComplete() && !interrupted)
        {
            try
            {
                Thread.sleep(100);
            }
            catch (Exception e)
            {};
        }

        if (interrupted)
        {
           task.cancel();

           interrupted = false;
        }

        if (task.isTimedOut())
        {
            throw new TelnetTaskTimeoutException(task);
        }

        String response = task.getResponse();

        script.clear();

        return response;
    }

    public void interrupt()
    {
        interrupted = true;
        debug(strings[6]);
    }

    public synchronized String send(String command) throws TelnetException
    {
        return send(command, -1);
    }

    public synchronized String sendWait(String command, String waitString, long timeout) throws TelnetException
    {
        return sendWait(command, waitString, false, timeout);
    }

    public synchronized String sendWait(String command, String waitString, boolean isWaitStringRegex, long timeout) throws TelnetException
    {
        TelnetTask task = new TelnetTask(null, command, waitString);
        task.setEndPromptRegex(isWaitStringRegex);
        task.setRegexMatchLength(regexMatchLength);

        if (timeout > 0)
            task.setEndPromptTimeout(timeout);

        task.setTerminator(commandTerminator);

        script.addTask(task);

        while (!task.isComplete() && !interrupted)
        {
            try
            {
                Thread.sleep(pollingInterval);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        if (interrupted)
        {
            task.cancel();

            interrupted = false;
        }

        if (task.isTimedOut())
        {
            throw new TelnetTaskTimeoutException(task);
        }

        String response = task.getResponse();

        script.clear();

        return response;
    }

    public synchronized String sendWait(String command, String waitString) throws TelnetException
    {
        return sendWait(command, waitString, false, -1);
    }

    public synchronized String sendWait(String command, String waitString, boolean isWaitStringRegex) throws TelnetException
    {
        return sendWait(command, waitString, isWaitStringRegex, -1);
    }

    public synchronized void sendNoWait(String command) throws IOException
    {
        ((TelnetOutputStream)telnet.getOutputStream()).println(command, commandTerminator);
    }
    
    public synchronized void sendRaw(String text)  throws IOException
    {
        TelnetOutputStream out = (TelnetOutputStream)telnet.getOutputStream();
        if (characterSet==null)
          out.write(text.getBytes());
        else
          out.write(text.getBytes(characterSet));
        out.flush();
    }
    
    public synchronized void disconnect() throws TelnetException
    {
        telnet.disconnect();
    }

    public synchronized String getLoginPrompt()
    {
        return loginPrompt;
    }

    public synchronized String getPasswordPrompt()
    {
        return passwordPrompt;
    }

    public synchronized String getShellPrompt()
    {
        return shellPrompt;
    }

    public synchronized void setLoginPrompt(String loginPrompt)
    {
        setLoginPrompt(loginPrompt, false);
    }

    public synchronized void setLoginPrompt(String loginPrompt, boolean isRegex)
    {
        this.loginPrompt = loginPrompt;

        this.loginPromptRegex = isRegex;
    }

    public synchronized void setPasswordPrompt(String passwordPrompt)
    {
        setPasswordPrompt(passwordPrompt, false);
    }

    public synchronized void setPasswordPrompt(String passwordPrompt, boolean isRegex)
    {
        this.passwordPrompt = passwordPrompt;

        this.passwordPromptRegex = isRegex;
    }

    public synchronized void setShellPrompt(String shellPrompt)
    {
        setShellPrompt(shellPrompt, false);
    }

    public synchronized void setShellPrompt(String shellPrompt, boolean isRegex)
    {
        this.shellPrompt = shellPrompt;

        this.shellPromptRegex = isRegex;
    }

    public synchronized void setRegexMatchLength(int regexMatchLength)
    {
        this.regexMatchLength = regexMatchLength;
    }

    public synchronized int getRegexMatchLength()
    {
        return regexMatchLength;
    }

    public synchronized void setPollingInterval(int pollingInterval)
    {
        this.pollingInterval = pollingInterval;
    }


    public synchronized int getPollingInterval()
    {
        return pollingInterval;
    }

    public synchronized boolean isDebug()
    {
        return telnet.getDebug();
    }

    public synchronized void debug(String message)
    {
        telnet.debug(message);
    }

    public synchronized void setDebug(boolean debug)
    {
        telnet.setDebug(debug);
    }

    public synchronized void setDebugStream(PrintStream stream)
    {
        telnet.setDebugStream(stream);
    }

    public synchronized PrintStream getDebugStream()
    {
        return telnet.getDebugStream();
    }

    public synchronized String getCommandTerminator()
    {
        return commandTerminator;
    }

    public synchronized void setCommandTerminator(String commandTerminator)
    {
        this.commandTerminator = commandTerminator;
    }

    public synchronized int getPort()
    {
        return telnet.getPort();
    }

    public synchronized String getHostname()
    {
        return telnet.getHostname();
    }

    public synchronized void setHostname(String hostname)
    {
        telnet.setHostname(hostname);
    }

    public synchronized void setPort(int port)
    {
        telnet.setPort(port);
    }
    
    public synchronized void addTelnetListener(TelnetListener listener)
    {
        telnet.addTelnetListener(listener);
    }
    
    public synchronized void removeTelnetListener(TelnetListener listener)
    {
        telnet.removeTelnetListener(listener);
    }
    
    class TelnetSessionListener extends TelnetAdapter
    {
        private TelnetSession session;

        TelnetSessionListener(TelnetSession session)
        {
            this.session = session;
        }

        @Override
        public void doOption(DoOptionEvent doOptionEvent)
        {
            telnet.sendWontOption(doOptionEvent.getOption());
        }

        @Override
        public void willOption(WillOptionEvent willOptionEvent)
        {
            telnet.sendDontOption(willOptionEvent.getOption());
        }
    }

    public synchronized void pause(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (Exception e)
        {
        }
    }
    
    public synchronized Telnet getTelnet()
    {
        return telnet;
    }
    private static final String[] strings;
    static {
        String[] decoded = new String[11];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\r';
        int position = -1;
        outer:
        while (true) {
            int key = 43;
            position++;
            String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0: mask = 44; break;
                        case 1: mask = 42; break;
                        case 2: mask = 33; break;
                        case 3: mask = 39; break;
                        case 4: mask = 126; break;
                        case 5: mask = 13; break;
                        default: mask = 121; break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\u0006';
                        position = -1;
                        break;
                }
                key = 125;
                position++;
                chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
                stage = 0;
            }
        }
    }
}
