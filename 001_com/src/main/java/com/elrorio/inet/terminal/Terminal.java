/*
 * Terminal emulator that answers Telnet option negotiation and turns received text into Screen
 * updates, announcing each step to Observers. Every received character goes through processChar:
 * characters that the CommandSet calls control characters run at once as one-character commands,
 * characters arriving while the shared ControlSequence is in progress are collected until it
 * completes, and the rest are encoded by the active CharacterSet and written at the cursor.
 * Commands, written cells and caught I/O failures are all published as TerminalEvents, and
 * failures are also kept for getException.
 */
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

public class Terminal
   extends Observable
   implements TelnetListener {

   /**
    * Type used by the constructors that take no type argument; sendTerminalType reports it to the
    * server.
    */
   public static final String DEFAULT_NAME;
   /**
    * One buffer shared by processChar, collectControlChar, newSequence and breakSequence, so its
    * state carries across calls.
    */
   private final ControlSequence controlSequence = new ControlSequence();
   private String terminalType;
   private Telnet telnet;
   private Screen screen;
   private CommandSet commandSet = VT100Set.getInstance();
   private CellAttributes cellAttributes = CellAttributes.getInstance();
   /**
    * activeCharset starts as the g0 object; setG0 and setG1 only replace these fields, so the
    * active set keeps its old object until setCharSet is called.
    */
   private CharacterSet g0Charset = USAscii.getInstance();
   private CharacterSet g1Charset = SpecialGraphic.getInstance();
   private CharacterSet activeCharset = g0Charset;
   private boolean autoWrap = false;
   private boolean lnmMode = true;

   private Exception lastException = null;

   public static boolean disabled;

   static {
      // Check messages by index: 0 to 3 for setG0, setG1, setCharSet and setCellAttributes, 4 for
      // send, 5 and 6 for dataReceived, 7 for setCommandSet, 8 for the constructor.
      String[] arr = new String[9];
      DEFAULT_NAME = decode("");
      arr[0] = decode("");
      arr[1] = decode("");
      arr[2] = decode("");
      arr[3] = decode("");
      arr[4] = decode("");
      arr[5] = decode("");
      arr[6] = decode("");
      arr[7] = decode("");
      arr[8] = decode("");
      strings = arr;
   }

   // Removes the XOR mask from an encoded string constant.
   private static String decode(String encoded) {
      char[] chArr = encoded.toCharArray();
      for (int i = 0; i < chArr.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 0x32;
               break;
            case 1:
               key = 0x3B;
               break;
            case 2:
               key = 0x71;
               break;
            case 3:
               key = 0x33;
               break;
            default:
               key = 0x5F;
               break;
         }
         chArr[i] = (char) (chArr[i] ^ key);
      }
      return new String(chArr).intern();
   }

   /**
    * A null type is rejected; this object registers as the Telnet listener so negotiation and data
    * callbacks reach the methods below, while opening the connection is left to connect.
    */
   public Terminal(String terminal,
                   String hostname,
                   int port,
                   int height,
                   int width,
                   int historyLimit) {
      if (!disabled) {
         if (terminal == null) {
            throw new NullPointerException(strings[8]);
         }
         this.terminalType = terminal;
         this.telnet = new Telnet(hostname, port);
         this.telnet.addTelnetListener(this);
         this.screen = new Screen(height, width, historyLimit);
      }
   }

   public Terminal(String hostname, int port, int historyLimit) {
      this(DEFAULT_NAME, hostname, port, 24, 80, historyLimit);
   }

   public Terminal(String hostname, int port, int height, int width) {
      this(DEFAULT_NAME, hostname, port, height, width, 500);
   }

   /**
    * Chains through the three-argument constructor, giving DEFAULT_NAME, 24 by 80 and 500 history
    * lines.
    */
   public Terminal(String hostname, int port) {
      this(hostname, port, 500);
   }

   public void connect() throws TelnetException {
      telnet.connect();
   }

   public void disconnect() {
      telnet.disconnect();
   }

   public Screen getScreen() {
      return screen;
   }

   /**
    * Returns a new Screen built through Screen's one-argument constructor, not the live instance
    * that getScreen returns.
    */
   public Screen getScreenCopy() {
      return new Screen(screen);
   }

   public Exception getException() {
      return lastException;
   }

   public CharacterSet getG0() {
      return g0Charset;
   }

   public void setG0(CharacterSet map0) {
      if (map0 == null) {
         throw new NullPointerException(strings[0]);
      }
      this.g0Charset = map0;
   }

   public CharacterSet getG1() {
      return g1Charset;
   }

   public void setG1(CharacterSet map1) {
      if (map1 == null) {
         throw new NullPointerException(strings[1]);
      }
      this.g1Charset = map1;
   }

   public CharacterSet getCharSet() {
      return activeCharset;
   }

   public void setCharSet(CharacterSet charSet) {
      if (charSet == null) {
         throw new NullPointerException(strings[2]);
      }
      activeCharset = charSet;
   }

   public boolean isAutoWrapMode() {
      return autoWrap;
   }

   public void setAutoWrapMode(boolean auto) {
      autoWrap = auto;
   }

   public boolean isLNMMode() {
      return lnmMode;
   }

   public void setLNMMode(boolean lnm) {
      lnmMode = lnm;
   }

   public CommandSet getCommandSet() {
      return commandSet;
   }

   public void setCommandSet(CommandSet commandSet) {
      if (commandSet == null) {
         throw new NullPointerException(strings[7]);
      }
      this.commandSet = commandSet;
   }

   /**
    * getBytes uses the platform default charset; failures are not thrown but stored for
    * getException and sent to Observers.
    */
   public void send(String data) {
      if (data == null) {
         throw new NullPointerException(strings[4]);
      }
      try {
         telnet.getOutputStream().write(data.getBytes());
      }
      catch (Exception e) {
         lastException = e;
         fireEvent(new ExceptionEvent(e));
      }
   }

   /**
    * OutputStream.write(int) keeps only the low eight bits, so a char of 0x20AC goes out as 0xAC.
    */
   public void send(char data) {
      try {
         telnet.getOutputStream().write(data);
      }
      catch (Exception e) {
         lastException = e;
         fireEvent(new ExceptionEvent(e));
      }
   }

   /**
    * Commands run by executeCommand receive this Terminal, so they can start or drop the
    * ControlSequence that processChar consults.
    */
   public void newSequence() {
      controlSequence.startNew();
   }

   public void breakSequence() {
      controlSequence.reset();
   }

   public CellAttributes getCellAttributes() {
      return cellAttributes;
   }

   public void setCellAttributes(CellAttributes cellAttributes) {
      if (cellAttributes == null) {
         throw new NullPointerException(strings[3]);
      }
      this.cellAttributes = cellAttributes;
   }

   public void connected(TelnetConnectedEvent telnetEvent) {
   }

   public void disconnected(TelnetDisconnectedEvent telnetEvent) {
   }

   /**
    * Agrees with WILL to echo, terminal type and window size, sending the current size right after
    * agreeing to window size; every other option gets WONT.
    */
   public void doOption(DoOptionEvent telnetEvent) {
      boolean b = disabled;
      TelnetOption opt = telnetEvent.getOption();
      if (!b) {
         // 1 = echo, 24 = terminal type, 31 = window size
         switch (opt.getOptionCode()) {
            case 1:
               sendWillOrWont(opt, true);
               return;
            case 24:
               sendWillOrWont(opt, true);
               return;
            case 31:
               sendWillOrWont(opt, true);
               sendWindowSize();
               return;
            default:
               telnet.sendWontOption(opt);
               return;
         }
      }
      sendWillOrWont(opt, true);
      sendWillOrWont(opt, true);
      sendWindowSize();
      telnet.sendWontOption(opt);
   }

   /**
    * Every DONT is answered WONT, since sendWillOrWont with enable false also sends WONT.
    */
   public void dontOption(DontOptionEvent telnetEvent) {
      boolean b = disabled;
      TelnetOption opt = telnetEvent.getOption();
      if (!b) {
         switch (opt.getOptionCode()) {
            case 1:
               sendWillOrWont(opt, false);
               return;
            default:
               telnet.sendWontOption(opt);
               return;
         }
      }
      telnet.sendWontOption(opt);
   }

   /**
    * Accepts WILL for echo and suppress go-ahead with DO and refuses all others with DONT.
    */
   public void willOption(WillOptionEvent telnetEvent) {
      boolean b = disabled;
      TelnetOption opt = telnetEvent.getOption();
      if (!b) {
         // 1 = echo, 3 = suppress go-ahead
         switch (opt.getOptionCode()) {
            case 1:
               sendDoOrDont(opt, true);
               return;
            case 3:
               sendDoOrDont(opt, true);
               return;
            default:
               telnet.sendDontOption(opt);
               return;
         }
      }
      sendDoOrDont(opt, true);
      telnet.sendDontOption(opt);
   }

   /**
    * Every WONT is answered DONT, through sendDoOrDont for codes 1 and 3 and directly otherwise.
    */
   public void wontOption(WontOptionEvent telnetEvent) {
      boolean b = disabled;
      TelnetOption opt = telnetEvent.getOption();
      if (!b) {
         switch (opt.getOptionCode()) {
            case 1:
               sendDoOrDont(opt, false);
               return;
            case 3:
               sendDoOrDont(opt, false);
               return;
            default:
               telnet.sendDontOption(opt);
               return;
         }
      }
      sendDoOrDont(opt, false);
      telnet.sendDontOption(opt);
   }

   /**
    * Terminal type (24) and window size (31) requests get the matching report; other codes get no
    * reply.
    */
   public void doSubOption(DoSubOptionEvent telnetEvent) {
      boolean b = disabled;
      TelnetOption subOption = telnetEvent.getOption();
      if (!b) {
         switch (subOption.getOptionCode()) {
            case 24:
               sendTerminalType();
               return;
            case 31:
               sendWindowSize();
               return;
            default:
               return;
         }
      }
      sendWindowSize();
   }

   /**
    * Characters are handled in order, so a sequence split across two data events keeps collecting
    * in the shared ControlSequence.
    */
   public void dataReceived(TelnetDataReceivedEvent telnetEvent) {
      boolean b = disabled;
      if (!b) {
         if (telnetEvent == null) {
            throw new NullPointerException(strings[6]);
         }
      }
      String data = telnetEvent.getData();
      if (!b) {
         if (data == null) {
            throw new NullPointerException(strings[5]);
         }
      }
      for (int i = 0, n = data.length(); i < n; ++i) {
         processChar(data.charAt(i));
         if (b) break;
      }
   }

   /**
    * The control-character test runs before the sequence check, so a control character arriving
    * mid-sequence is dispatched alone, not appended.
    */
   private void processChar(char ch) {
      boolean b = disabled;
      boolean controlChar = commandSet.isControlChar(ch);
      if (!b) {
         if (controlChar) {
            dispatchCommand(charToString(ch), null);
            return;
         }
         controlChar = controlSequence.inProgress();
      }
      if (controlChar) {
         collectControlChar(ch);
         if (!b) return;
      }
      writeChar(ch);
   }

   /**
    * Nothing is dispatched until isComplete is true; then the canonical form selects the command
    * and the parsed parameters become its arguments.
    */
   private void collectControlChar(char ch) {
      controlSequence.append(ch);
      if ((!disabled ? controlSequence.isComplete()
                     : true)) {
         dispatchCommand(controlSequence.getCanonicalForm(),
                         controlSequence.getParameters());
      }
   }

   /**
    * Single control characters arrive with null arguments; the name doubles as the CommandEvent's
    * second argument.
    */
   private void dispatchCommand(String name, int[] args) {
      executeCommand(name, name, args);
   }

   /**
    * Observers get the CommandEvent before the command runs, so they see it ahead of the command's
    * screen changes.
    */
   private void executeCommand(String name, String args, int[] nums) {
      setChanged();
      notifyObservers(new CommandEvent(name, args));
      commandSet.getCommand(name).execute(nums, this);
   }

   private String charToString(char ch) {
      return new StringBuffer().append(ch).toString();
   }

   private void writeChar(char ch) {
      Screen.Cursor cursor = screen.getCursor();
      if (!disabled) {
         // Checked before writing: on an 80-column screen it fires at column 79, calling scrollUp
         // then moveHome on the cursor.
         if (cursor.column() == screen.getMaxCol() - 1 && autoWrap) {
            cursor.scrollUp();
            cursor.moveHome();
         }
      }
      Cell cell = cursor.getCell();
      cell.setValue(activeCharset.encode(ch));
      cell.setAttributes(cellAttributes);
      // Position is taken before moveRight, so the CellEvent names the cell just written, not the
      // new cursor position.
      int row = cursor.row();
      int col = cursor.column();
      cursor.moveRight(1);
      fireEvent(new CellEvent(row, col));
   }

   /**
    * notifyObservers does nothing unless the changed flag is set, so setChanged must come first.
    */
   private void fireEvent(TerminalEvent event) {
      setChanged();
      notifyObservers(event);
   }

   private void sendDoOrDont(TelnetOption option, boolean enable) {
      if (enable) {
         telnet.sendDoOption(option);
         if (!disabled) return;
      }
      telnet.sendDontOption(option);
   }

   private void sendWillOrWont(TelnetOption option, boolean enable) {
      if (enable) {
         telnet.sendWillOption(option);
         if (!disabled) return;
      }
      telnet.sendWontOption(option);
   }

   /**
    * Reply is IAC SB 24, the byte 0 meaning IS, the type name in the platform default charset,
    * then IAC SE.
    */
   private void sendTerminalType() {
      try {
         // 250 = subnegotiation begin, 240 = subnegotiation end
         telnet.sendCommand(250, 24);
         telnet.getOutputStream().write(0);
         telnet.getOutputStream().write(terminalType.getBytes());
         telnet.sendCommand(240);
      }
      catch (IOException e) {
         lastException = e;
         fireEvent(new ExceptionEvent(e));
      }
   }

   /**
    * Width then height, two bytes each: an 80 by 24 screen sends 0x00 0x50 then 0x00 0x18.
    */
   private void sendWindowSize() {
      try {
         telnet.sendCommand(250, 31);
         telnet.getOutputStream().write(toTwoBytes(screen.getMaxCol()));
         telnet.getOutputStream().write(toTwoBytes(screen.getMaxRow()));
         telnet.sendCommand(240);
      }
      catch (IOException e) {
         lastException = e;
         fireEvent(new ExceptionEvent(e));
      }
   }

   /**
    * High byte first; only the low 16 bits survive, so 300 becomes 0x01 0x2C.
    */
   private byte[] toTwoBytes(int value) {
      byte[] bytes = new byte[2];
      bytes[0] = (byte)(value >> 8);
      bytes[1] = (byte)value;
      return bytes;
   }

   /**
    * Declared without an initializer, so the array assigned by the static block above is kept.
    */
   private static String[] strings;
}
