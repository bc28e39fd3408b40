package com.elrorio.inet.terminal;

import com.elrorio.inet.telnet.DoOptionEvent;
import com.elrorio.inet.telnet.DoSubOptionEvent;
import com.elrorio.inet.telnet.DontOptionEvent;
import com.elrorio.inet.telnet.Telnet;
import com.elrorio.inet.telnet.TelnetConnectedEvent;
import com.elrorio.inet.telnet.TelnetDataReceivedEvent;
import com.elrorio.inet.telnet.TelnetDisconnectedEvent;
import com.elrorio.inet.telnet.TelnetException;
import com.elrorio.inet.telnet.TelnetListener;
import com.elrorio.inet.telnet.TelnetOption;
import com.elrorio.inet.telnet.WillOptionEvent;
import com.elrorio.inet.telnet.WontOptionEvent;
import com.elrorio.inet.terminal.events.CellEvent;
import com.elrorio.inet.terminal.events.CommandEvent;
import com.elrorio.inet.terminal.events.ExceptionEvent;
import com.elrorio.inet.terminal.events.TerminalEvent;

import java.io.IOException;
import java.util.Observable;

/**
 * This class is an implementation of a VT100 terminal emulator connecting
 * to a host computer via telnet.
 */
public class Terminal extends Observable implements TelnetListener 
{
    private final ControlSequence controlSequence = new ControlSequence();
    
    private String terminalType;

    /**
     * Telnet object of this object
     * 
     * @see Telnet 
     */
    private Telnet telnet;
    
    /**
     * The associate screen object
     * 
     * @see Screen 
     */
    private Screen screen;
    
    /**
     * The command set used by this terminal
     * 
     * @see CommandSet 
     */
    private CommandSet commandSet;
    
    /**
     * The character sets which are used to encode characters
     * 
     * @see CharacterSet
     * @see USAscii
     * @see SpecialGraphic
     */
    private CharacterSet g0;
    private CharacterSet g1;
    private CharacterSet charSet;
    
    /**
     * Attributes of new characters added to this terminal
     * 
     * @see CellAttributes
     */
    private CellAttributes cellAttributes;
    
    private boolean autoWrapMode;
    private boolean lnmMode;
    
    /**
     * The last exception that occurred
     */
    private Exception exception;

    private static String defaultTerminalType;
    public static final String DEFAULT_NAME;
    private static final String[] messages;

    public Terminal(String host, int port, int bufferSize) 
    {
        this(DEFAULT_NAME, host, port, 24, 80, bufferSize);
    }

    public Terminal(String host, int port) 
    {
        this(host, port, 500);
    }

    
    /**
     * Connects the underlying telnet object to the remote host.
     * 
     * @throws TelnetException if anything occurs during the connection attempt
     * 
     * @see Telnet
     * @see Telnet#connect() 
     */
    public void connect() throws TelnetException 
    {
        telnet.connect();
    }
    
    /**
     * Closes the connection with this terminal host.
     * 
     * @see Telnet
     * @see Telnet#disconnect() 
     */
    public void disconnect() 
    {
        telnet.disconnect();
    }

    /**
     * Gets a reference to the underlying screen object of this terminal.
     * Observers that track the contents of the screen can use the returned
     * reference.
     *
     * @return a reference to this terminal's underlying screen object
     */
    public Screen getScreen() 
    {
        return screen;
    }

    /**
     * Creates a new copy of this terminal's screen.
     * 
     * @return a new copy of this terminal's screen
     * 
     * @see Screen
     */
    public Screen getScreenCopy() 
    {
        return new Screen(screen);
    }

    /**
     * Gets the last exception that occurred.  Returns null if no exception
     * occurred.
     * 
     * @return the last exception in this object if any; null otherwise
     * 
     * @see ExceptionEvent
     */
    public Exception getException() 
    {
        return exception;
    }

    /**
     * Gets the current G0 character set of this terminal.
     * 
     * @return the G0 character set used by this terminal
     * 
     * @see CharacterSet
     */
    public CharacterSet getG0() 
    {
        return g0;
    }
    
    /**
     * Selects the G0 character set for this terminal to the character set
     * given as the parameter of this method.
     * 
     * @param c the new character set to use for G0
     * 
     * @throws NullPointerException if the parameter is null
     * 
     * @see CharacterSet
     * @see #getG0()
     */
    public void setG0(CharacterSet c) 
    {
        if (c == null)
            throw new NullPointerException(messages[0]);
        g0 = c;
    }

    /**
     * Gets the current G1 character set of this terminal.
     * 
     * @return the G1 character set used by this terminal
     * 
     * @see CharacterSet
     */
    public CharacterSet getG1() 
    {
        return g1;
    }

    /**
     * Selects the G1 character set for this terminal to the character set
     * given as the parameter of this method.
     * 
     * @param c the new character set to use for G1
     * 
     * @throws NullPointerException if the parameter is null
     * 
     * @see CharacterSet
     * @see #getG1()
     */
    public void setG1(CharacterSet c) 
    {
        if (c == null)
            throw new NullPointerException(messages[7]);
        g1 = c;
    }

    /**
     * Gets the current character set of this terminal.
     * 
     * @return the character set used by this terminal
     * 
     * @see CharacterSet
     */
    public CharacterSet getCharSet() 
    {
        return charSet;
    }

    /**
     * Selects a new character set for this terminal.
     * 
     * @param c the new character set to use for this terminal
     * 
     * @throws NullPointerException if the parameter is null
     * 
     * @see CharacterSet
     * @see #getCharSet()
     */
    public void setCharSet(CharacterSet c) 
    {
        if (c == null)
            throw new NullPointerException(messages[1]);
        charSet = c;
    }

    /**
     * Returns true if auto wrap mode is enabled in this terminal.
     * 
     * @return a boolean value specifying the current auto wrap mode of the
     * terminal
     */
    public boolean isAutoWrapMode() 
    {
        return autoWrapMode;
    }

    /**
     * Sets the auto wrap mode of this terminal to a new mode.
     * 
     * @param b the new auto wrap mode for this terminal
     */
    public void setAutoWrapMode(boolean b) 
    {
        autoWrapMode = b;
    }

    /**
     * Returns true if LNM mode is enabled in this terminal.
     * 
     * @return a boolean value specifying the current LNM mode of the terminal
     */
    public boolean isLNMMode() 
    {
        return lnmMode;
    }

    /**
     * Sets the LNM mode of this terminal to a new mode.
     * 
     * @param b the new LNM mode for this terminal
     */
    public void setLNMMode(boolean b) 
    {
        lnmMode = b;
    }

    /**
     * Gets the currently used command set to implement the terminal emulation
     * of this terminal.
     * 
     * @see CommandSet
     * @see ControlSequence
     */
    public CommandSet getCommandSet() 
    {
        return commandSet;
    }
    
    /**
     * Sets the new command set for this terminal's emulation.
     * 
     * @param cs the new command set used in this terminal 
     * 
     * @throws NullPointerException if the parameter is null
     * 
     * @see CommandSet
     * @see ControlSequence
     */
    public void setCommandSet(CommandSet cs) 
    {
        if (cs == null)
            throw new NullPointerException(messages[4]);
        commandSet = cs;
    }

    /**
     * Sends the data in the given string to the host.
     * 
     * @param s the string containing the characters to be sent
     * 
     * @throws NullPointerException if the parameter is null
     */
    public void send(String s) 
    {
        if (s == null)
            throw new NullPointerException(messages[2]);
        try 
        {
            telnet.getOutputStream().write(s.getBytes());
        } 
        catch (Exception e) 
        {
            exception = e;
            fireEvent(new ExceptionEvent(exception));
        }
    }

    /**
     * Sends the given character to the host.
     * 
     * @param c the character to be sent to the host
     */
    public void send(char c) 
    {
        try 
        {
            telnet.getOutputStream().write((int) c);
        } 
        catch (Exception e) 
        {
            exception = e;
            fireEvent(new ExceptionEvent(exception));
        }
    }


    /**
     * Marks the beginning of a new control sequence.
     *
     * @see ControlSequence
     */
    public void newSequence() 
    {
        controlSequence.startNew();
    }

    /**
     * Cancels the control sequence in progress.
     * 
     * @see ControlSequence
     */
    public void breakSequence() 
    {
        controlSequence.reset();
    }

    /**
     * Gets the current attributes used by this terminal.
     * 
     * @return a reference to this terminal's cell attributes
     */
    public CellAttributes getCellAttributes() 
    {
        return cellAttributes;
    }

    /**
     * Sets the new current attributes of this terminal, used for newly
     * written characters.
     * 
     * @param a the new attributes of the newly composed characters
     * @throws NullPointerException if the parameter is null
     * 
     * @see CellAttributes
     * @see #getCellAttributes()
     */
    public void setCellAttributes(CellAttributes a) 
    {
        if (a == null)
            throw new NullPointerException(messages[3]);
        cellAttributes = a;
    }

    @Override
    public void connected(TelnetConnectedEvent e) 
    {
    }

    @Override
    public void disconnected(TelnetDisconnectedEvent e) 
    {
    }

    @Override
    public void doOption(DoOptionEvent e) 
    {
        String defaultType = getDefaultTerminalType();
        TelnetOption opt = e.getOption();
        if (defaultType == null) 
        {
            switch (opt.getOptionCode()) 
            {
                case 1: // echo
                    sendWillOrWontOption(opt, true);
                    return;
                case 24: // terminal type
                    sendWillOrWontOption(opt, true);
                    return;
                case 31: // window size
                    sendWillOrWontOption(opt, true);
                    sendWindowSize();
                    return;
                default:
                    telnet.sendWontOption(opt);
                    return;
            }
        }
        sendWillOrWontOption(opt, true);
        sendWillOrWontOption(opt, true);
        sendWindowSize();
        telnet.sendWontOption(opt);
    }

    @Override
    public void dontOption(DontOptionEvent e) 
    {
        String defaultType = getDefaultTerminalType();
        TelnetOption opt = e.getOption();
        if (defaultType == null) 
        {
            switch (opt.getOptionCode()) 
            {
                case 1: // echo
                    sendWillOrWontOption(opt, false);
                    return;
            }
        }
        telnet.sendWontOption(opt);
    }

    @Override
    public void willOption(WillOptionEvent e) 
    {
        String defaultType = getDefaultTerminalType();
        TelnetOption opt = e.getOption();
        if (defaultType == null) 
        {
            switch (opt.getOptionCode()) 
            {
                case 1: // echo
                    sendDoOrDontOption(opt, true);
                    return;
                case 3: // suppress go ahead
                    sendDoOrDontOption(opt, true);
                    return;
                default:
                    telnet.sendDontOption(opt);
                    return;
            }
        }
        sendDoOrDontOption(opt, true);
        telnet.sendDontOption(opt);
    }

    @Override
    public void wontOption(WontOptionEvent e) 
    {
        String defaultType = getDefaultTerminalType();
        TelnetOption opt = e.getOption();
        if (defaultType == null) 
        {
            switch (opt.getOptionCode()) 
            {
                case 1: // echo
                    sendDoOrDontOption(opt, false);
                    return;
                case 3: // suppress go ahead
                    sendDoOrDontOption(opt, false);
                    return;
                default:
                    telnet.sendDontOption(opt);
                    return;
            }
        }
        sendDoOrDontOption(opt, false);
        telnet.sendDontOption(opt);
    }

    @Override
    public void doSubOption(DoSubOptionEvent e) 
    {
        String defaultType = getDefaultTerminalType();
        TelnetOption opt = e.getOption();
        if (defaultType == null) 
        {
            switch (opt.getOptionCode()) 
            {
                case 24: // terminal type
                    sendTerminalType();
                    return;
                case 31: // window size
                    sendWindowSize();
                    return;
                default:
                    return;
            }
        }
        sendWindowSize();
    }

    @Override
    public void dataReceived(TelnetDataReceivedEvent e) 
    {
        String defaultType = getDefaultTerminalType();
        if (defaultType == null && e == null)
            throw new NullPointerException(messages[5]);
        String data = e.getData();
        if (defaultType == null && data == null)
            throw new NullPointerException(messages[10]);
        int length = data.length();
        for (int i = 0; i < length; i++) 
        {
            processChar(data.charAt(i));
            if (defaultType != null) break;
        }
    }

    private void processChar(char c) 
    {
        String defaultType = getDefaultTerminalType();
        boolean controlChar = commandSet.isControlChar(c);
        if (defaultType == null) 
        {
            if (controlChar) 
            {
                dispatchCommand(charToString(c), null);
                return;
            }
            if (controlSequence.inProgress()) 
            {
                appendToSequence(c);
                return;
            }
        } 
        else if (controlChar) 
        {
            appendToSequence(c);
        }
        writeChar(c);
    }

    private void appendToSequence(char c) 
    {
        String defaultType = getDefaultTerminalType();
        controlSequence.append(c);
        if (defaultType == null && !controlSequence.isComplete())
            return;
        dispatchCommand(controlSequence.getCanonicalForm(), 
            controlSequence.getParameters());
    }

    private void dispatchCommand(String serialized, int[] parameters) 
    {
        dispatchCommand(serialized, serialized, parameters);
    }

    private void dispatchCommand(String canonical, String actual, 
        int[] parameters) 
    {
        notifyObservers(new CommandEvent(canonical, actual));
        commandSet.getCommand(canonical).execute(parameters, this);
    }

    private String charToString(char c) 
    {
        return String.valueOf(c);
    }

    private void writeChar(char c) 
    {
        String defaultType = getDefaultTerminalType();
        Screen.Cursor cursor = screen.getCursor();
        if (defaultType == null && cursor.column() == screen.getMaxCol() - 1 
            && autoWrapMode) 
        {
            cursor.scrollUp();
            cursor.moveHome();
        }
        Cell cell = cursor.getCell();
        cell.setValue(charSet.encode(c));
        cell.setAttributes(cellAttributes);
        int row = cursor.row();
        int col = cursor.column();
        cursor.moveRight(1);
        fireEvent(new CellEvent(row, col));
    }

    private void fireEvent(TerminalEvent e) 
    {
        setChanged();
        notifyObservers(e);
    }

    private void sendDoOrDontOption(TelnetOption opt, boolean _do) 
    {
        String defaultType = getDefaultTerminalType();
        if (_do) 
        {
            telnet.sendDoOption(opt);
            if (defaultType == null) return;
        }
        telnet.sendDontOption(opt);
    }

    private void sendWillOrWontOption(TelnetOption opt, boolean will) 
    {
        String defaultType = getDefaultTerminalType();
        if (will) 
        {
            telnet.sendWillOption(opt);
            if (defaultType == null) return;
        }
        telnet.sendWontOption(opt);
    }

    private void sendTerminalType() 
    {
        try 
        {
            // SB, terminal type
            telnet.sendCommand(250, 24);
            telnet.getOutputStream().write(0);
            telnet.getOutputStream().write(terminalType.getBytes());
            // SE
            telnet.sendCommand(240);
        } 
        catch (IOException e) 
        {
            exception = e;
            fireEvent(new ExceptionEvent(exception));
        }
    }

    private void sendWindowSize() 
    {
        try 
        {
            // SB, window size
            telnet.sendCommand(250, 31);
            telnet.getOutputStream().write(toBytes(screen.getMaxCol()));
            telnet.getOutputStream().write(toBytes(screen.getMaxRow()));
            // SE
            telnet.sendCommand(240);
        } 
        catch (IOException e) 
        {
            exception = e;
            fireEvent(new ExceptionEvent(exception));
        }
    }

    private byte[] toBytes(int value) 
    {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (value >> 8);
        bytes[1] = (byte) value;
        return bytes;
    }
    
    /**
     * Creates a new, blank terminal instance and initializes internal variables.
     * Default values of variables in this terminal are:
     * <pre>
     *   maxCol: default value is 80
     *   maxRow: default value is 24
     *   scrollBackCount: 500
     *   g0: USASCII
     *   g1: SpecialGraphic
     *   charSet: g0
     *   commandSet: an instance of VT100Set
     *   terminalType: a terminal type name
     *   autoWrapMode: false
     *   lnmMode: true
     *   cellAttributes: the CellAttributes instance
     * </pre>
     * @throws NullPointerException if the terminal type is null
     */
    public Terminal(String terminalType, String host, int port, 
        int maxRow, int maxCol, int scrollBackCount) 
    {
        String terType = getDefaultTerminalType();
        commandSet = VT100Set.getInstance();
        cellAttributes = CellAttributes.getInstance();
        g0 = USAscii.getInstance();
        g1 = SpecialGraphic.getInstance();
        charSet = g0;
        autoWrapMode = false;
        lnmMode = true;
        exception = null;

        if (terType != null)
            return;
        if (terminalType == null)
            throw new NullPointerException(messages[9]);
        this.terminalType = terminalType;
        
        telnet = new Telnet(host, port);
        telnet.addTelnetListener(this);
        screen = new Screen(maxRow, maxCol, scrollBackCount);
    }

    public Terminal(String host, int port, int maxRow, int maxCol) 
    {
        this(messages[8], host, port, maxRow, maxCol, 500);
    }

    public static void setDefaultTerminalType(String defaultTerminalType) 
    {
        Terminal.defaultTerminalType = defaultTerminalType;
    }

    public static String getDefaultTerminalType() 
    {
        return Terminal.defaultTerminalType;
    }

    // decodes the message table
    static 
    {
        String[] decoded = new String[11];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        setDefaultTerminalType(null);
        char chunkLength = '\u001d';
        int position = -1;
        outer:
        while (true) 
        {
            int key = 21;
            position++;
            String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
            int stage = -1;
            while (true) 
            {
                char[] chars = chunk.toCharArray();
                for (int k = 0; k < chars.length; k++) 
                {
                    int mask;
                    switch (k % 7) 
                    {
                        case 0:
                            mask = 62;
                            break;
                        case 1:
                            mask = 24;
                            break;
                        case 2:
                            mask = 67;
                            break;
                        case 3:
                            mask = 107;
                            break;
                        case 4:
                            mask = 111;
                            break;
                        case 5:
                            mask = 116;
                            break;
                        default:
                            mask = 56;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (stage == 0) 
                {
                    if (position < encodedLength) 
                    {
                        chunkLength = encoded.charAt(position);
                    } 
                    else 
                    {
                        messages = decoded;
                        DEFAULT_NAME = messages[6];
                        break outer;
                    }
                } 
                else 
                {
                    if (position < encodedLength) 
                    {
                        chunkLength = encoded.charAt(position);
                        continue outer;
                    }
                    encoded = "";
                    encodedLength = "".length();
                    chunkLength = '#';
                    position = -1;
                }
                key = 97;
                position++;
                chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
                stage = 0;
            }
        }
    }

}
