/*
 * Runs an FTP client session over two FtpConnection objects: a control connection that carries
 * text commands and replies, and a data connection opened for each transfer or listing.
 * sendCommand writes a command and readResponse stores the whole reply, including continuation
 * lines, in the response field, which most other methods then parse; readCheckedResponse turns an
 * error reply into an FtpException. Every data operation first calls openDataConnection, which
 * either connects to the address the server announces (passive) or listens locally and announces
 * its own address (active). It then moves bytes with transferData or reads lines, closes the data
 * connection, and reads the closing reply when the previous reply was preliminary. connect must
 * run before any command because it opens the reader and writer that sendCommand and readResponse
 * use.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.Flags;
import com.elrorio.util.Timeout;
import com.elrorio.util.filter.AcceptAllNameFilter;
import com.elrorio.util.filter.DefaultNameFilterFactory;
import com.elrorio.util.filter.NameFilter;
import com.elrorio.util.filter.NameFilterFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.MimeType;
import javax.activation.MimetypesFileTypeMap;

import com.elrorio.util.IoUtils;

import java.io.InputStream;

import java.io.OutputStream;

public class FtpBaseImplementation extends FtpImplementation {
   /**
    * Command prefixes and message texts, filled once by the static initializer and referenced by
    * fixed index throughout the class, so changing the order of entries there changes which
    * command each method sends.
    */
   private static final String[] messageTable;
   private static final int ipv6Length = 16;
   private static final int ipv4Length = 4;
   /**
    * Starts true; openDataConnection sets it to false when setting up passive mode fails, and it
    * stays false for later transfers until setPassive is called again.
    */
   private boolean passive = true;
   /**
    * Full text of the last reply, each line followed by lineTerminator; readResponse resets it to
    * "" first, and parsing methods such as getFileSize, getDir and parsePassiveResponse read it
    * right after their command.
    */
   private String response = "";
   /**
    * transferData uses transferBinary only when this is 2 and transferAscii otherwise;
    * setTransferMode sends a command only when the value changes, so the starting value 2 matches
    * the command that login sends at the end.
    */
   private int transferMode = 2;
   private int dataPort = 0;
   /**
    * Lower end of the local port range handed to prepareIncoming in active mode; setDataPortStart
    * rejects values above dataPortEnd, so with both at 0 the end must be raised first:
    * setDataPortEnd(5100) then setDataPortStart(5000) works, while the reverse order throws
    * because 5000 > 0.
    */
   private int dataPortStart = 0;
   /**
    * Upper end of the active-mode port range; setDataPortEnd rejects values below dataPortStart.
    */
   private int dataPortEnd = 0;
   private FtpConnection controlConnection;
   private FtpConnection dataConnection;
   /**
    * Created by openStreams on the control connection's input and set to null by
    * closeControlConnection.
    */
   private BufferedReader controlReader;
   private BufferedWriter controlWriter;
   /**
    * Host that passive data connections use instead of the address in the server's reply; set
    * after a fallback to the control connection's address succeeds, and cleared at each connect.
    */
   private String dataHostOverride;
   /**
    * Cached server directory, refreshed from getDir after connect, setDir and dirUp, and passed
    * into the events that methods fire.
    */
   private String currentDirectory;
   /**
    * Sent after every command and appended after each line of replies and text listings;
    * transferAscii also uses its bytes as one side of the line-ending translation.
    */
   private static final String lineTerminator;
   /**
    * In passive mode, true means the data socket is connected before the transfer command is sent,
    * false means the command is sent first.
    */
   private boolean connectBeforeCommand;
   /**
    * When it has text, parsePassiveResponse replaces the host part of a passive reply with the
    * tokens of this address and keeps only the port part from the reply.
    */
   private String natAddress;
   /**
    * Can be changed by enablePassiveMode and tryExtendedPassive; besides choosing the passive
    * command, it decides how parsePassiveResponse and parsePassivePort read the reply, so it must
    * match the command that produced that reply.
    */
   private boolean useEPSV;
   private boolean useEPRT;
   /**
    * When true, download rethrows a failed size request instead of going on with an unknown size
    * of -1.
    */
   private boolean errorOnSizeCommand;
   private boolean compression;
   /**
    * Feature lines from getFeatures, replaced at every connect; it is an empty vector when that
    * request fails, which makes every isFeatureSupported check false.
    */
   private Vector features;
   /**
    * Shared by every instance and used only by getMachineDirListing.
    */
   private static final FtpFileParser mlsdParser;
   private static final NameFilterFactory filterFactory;

   /**
    * Sets the defaults: port 21, commands sent after the passive data socket connects, and no
    * extended commands until enablePassiveMode or sendActivePortCommand turn them on; features
    * stay empty until connect.
    */
   public FtpBaseImplementation(FtpConnection controlConnection, FtpConnection dataConnection) {
      this.connectBeforeCommand = true;
      this.natAddress = null;
      this.useEPSV = false;
      this.useEPRT = false;
      this.errorOnSizeCommand = false;
      this.compression = false;
      this.port = 21;
      this.controlConnection = controlConnection;
      this.dataConnection = dataConnection;
      this.features = new Vector();
   }

   /**
    * Several methods cast both connections to SocketConnection to read socket addresses and ports,
    * so this constructor meets that need; other FtpConnection types given to the main constructor
    * fail with ClassCastException there.
    */
   public FtpBaseImplementation() {
      this(new SocketConnection(), new SocketConnection());
   }

   public String getResponse() {
      return this.response;
   }

   /**
    * Same as connect(true), so the session logs in and picks a listing parser.
    */
   @Override
   public synchronized void connect() throws FtpException {
      this.connect(true);
   }

   @Override
   public synchronized void connect(boolean login) throws FtpException {
      this.dataHostOverride = null;
      // isConnected probes the server with noop(), so reconnecting an open session costs one round
      // trip before disconnect closes both connections.
      if (this.isConnected()) {
         this.disconnect();
      }

      this.debugPrint(messageTable[61] + this.host + messageTable[60] + this.port);
      // The proxy overload of openOutgoing takes keepAlive before linger, the reverse of the
      // direct overload, so the arguments differ in order and not only in count.
      if (this.proxyHostname == null) {
         this.controlConnection.openOutgoing(this.host, this.port, this.timeout, this.linger, this.keepAlive);
      } else {
         this.controlConnection.openOutgoing(this.host, this.port, this.timeout, this.keepAlive, this.linger, this.proxyHostname, this.proxyPort, this.proxyUsername, this.proxyPassword, this.proxyType);
      }

      this.fireEvent(new FtpConnectedEvent(this, this.host));
      // The reader must exist before the greeting can be read; a greeting that is a preliminary
      // reply is followed by a second reply, which must also be consumed.
      this.openStreams();
      this.readCheckedResponse();
      if (this.isPreliminaryReply()) {
         this.readCheckedResponse();
      }

      if (login) {
         this.login();
      }

      this.loadFeatures();

      // A failed directory query is ignored and leaves currentDirectory at its previous value,
      // which is null on a first connect.
      try {
         this.currentDirectory = this.getDir();
      } catch (Exception e) {
      }

      // The data connection's compression flag is set on every connect, so turning compression off
      // with setCompression takes effect at the next connect.
      if (this.compression) {
         this.enableCompressionIfSupported();
      } else {
         this.dataConnection.setCompression(false);
      }

   }

   /**
    * Any FtpException leaves an empty list instead of failing connect, so servers without feature
    * support still connect.
    */
   private void loadFeatures() {
      try {
         this.features = this.getFeatures();
      } catch (FtpException e) {
         this.features = new Vector();
      }

   }

   /**
    * After the credentials, a listing parser is chosen only if none is set, using the second
    * whitespace token of the system-type reply. An unknown type, or any failure such as a
    * one-token reply throwing NoSuchElementException, falls back to UnixParser. The final command
    * is the same one setTransferMode sends for mode 2, which matches the starting transferMode of
    * 2.
    */
   @Override
   public synchronized void login() throws FtpException {
      this.sendCredentials();
      if (this.ftp.getFtpFileParser() == null) {
         try {
            String response = this.issueCommandCheck(messageTable[9]);
            StringTokenizer st = new StringTokenizer(response);
            st.nextToken();
            String systemType = st.nextToken();
            if (systemType.equalsIgnoreCase(messageTable[12])) {
               this.ftp.setFtpFileParser(new UnixParser());
            } else if (systemType.equalsIgnoreCase(messageTable[10])) {
               this.ftp.setFtpFileParser(new NTParser());
            } else if (systemType.equalsIgnoreCase(messageTable[13])) {
               this.ftp.setFtpFileParser(new VMSParser());
            } else if (systemType.equalsIgnoreCase(messageTable[11])) {
               this.ftp.setFtpFileParser(new AS400Parser());
            } else {
               this.ftp.setFtpFileParser(new UnixParser());
            }
         } catch (Exception e) {
            this.ftp.setFtpFileParser(new UnixParser());
         }
      }

      this.sendCommandAndCheck(messageTable[8]);
   }

   /**
    * The data connection is closed first, then the control connection; the disconnect event fires
    * only when the control connection was open, so calling this twice fires it once.
    */
   @Override
   public synchronized void disconnect() {
      if (this.dataConnection.isOpen()) {
         this.dataConnection.close();
      }

      if (this.controlConnection.isOpen()) {
         this.closeControlConnection();
         this.fireEvent(new FtpDisconnectedEvent(this, this.host));
      }

   }

   /**
    * A socket can look open after the server has dropped it, so the answer also needs a successful
    * noop(); that probe overwrites response, and a failed probe fires FtpConnectionLostEvent.
    */
   @Override
   public synchronized boolean isConnected() {
      boolean open = this.controlConnection.isOpen();
      boolean alive = false;
      if (open) {
         try {
            this.noop();
            alive = true;
         } catch (FtpException e) {
            if (e.getMessage().startsWith("")) {
               alive = true;
            }
         }

         if (!alive) {
            this.fireEvent(new FtpConnectionLostEvent(this.ftp, this.host));
         }
      }

      return open && alive;
   }

   /**
    * Unlike issueCommandCheck, error replies are returned instead of thrown; after a preliminary
    * reply a second reply is read, and the final reply is returned.
    */
   @Override
   public synchronized String issueCommand(String command) throws FtpException {
      this.sendCommand(command);
      this.readResponse();
      if (this.isPreliminaryReply()) {
         this.readResponse();
      }

      return this.response;
   }

   /**
    * The first reply is checked by sendCommandAndCheck and the follow-up reply, if any, by
    * readCheckedResponse, so an error at either stage throws.
    */
   @Override
   public synchronized String issueCommandCheck(String command) throws FtpException {
      this.sendCommandAndCheck(command);
      if (this.isPreliminaryReply()) {
         this.readCheckedResponse();
      }

      return this.response;
   }

   /**
    * Matches by prefix after trimming both sides: the feature line " MLST type*;size*;" gives true
    * for "MLST" and also for "MLS". A null feature throws NullPointerException from trim.
    */
   @Override
   public boolean isFeatureSupported(String feature) {
      String target = feature.trim();
      for(int i = 0; i < this.features.size(); ++i) {
         String comp = this.features.get(i).toString().trim();
         if (comp.startsWith(target)) {
            return true;
         }
      }

      return false;
   }

   /**
    * With a resume offset, the offset command is the one passed to openDataConnection and the
    * store command follows on the control channel; otherwise the append or store command opens the
    * connection. The caller must close the returned stream, because its close reads the server's
    * final reply.
    */
   @Override
   public synchronized OutputStream getOutputStream(String filename, boolean append, long resumePos) throws FtpException {
      ArgChecks.checkNotNull(filename, messageTable[16]);
      if (resumePos > 0L) {
         this.openDataConnection(messageTable[3] + resumePos);
         this.sendCommandAndCheck(messageTable[7] + filename);
      } else {
         this.openDataConnection((append ? messageTable[4] : messageTable[7]) + filename);
      }

      return new DataConnectionOutputStream(this, this.dataConnection);
   }

   /**
    * filename is only a name hint for the server's unique-name command and may be null; the name
    * the server chose is returned.
    */
   @Override
   public synchronized String uploadUnique(InputStream in, String localName) throws FtpException {
      return this.upload(in, localName, false, 0L, 0L, true);
   }

   /**
    * Walks back from the last character until the previous character is '/': for "dir/sub/a.txt"
    * pos stops at 8 and "a.txt" is returned. Without a slash the whole string comes back, and
    * because the last character itself is never tested, "dir/" also comes back whole.
    */
   private synchronized String lastPathSegment(String filename) {
      int pos = filename.length() - 1;

      while(pos > 0 && filename.charAt(pos - 1) != '/') {
         --pos;
      }

      return filename.substring(pos, filename.length());
   }

   /**
    * Splits the reply text on whitespace and takes the first token that contains the last path
    * segment of filename; with no such token, or with a null filename, the last token is used
    * instead. For the text "x y dir/a.txt" and filename "a.txt" the token "dir/a.txt" is chosen
    * before the final trimming step. Both null gives "".
    */
   private synchronized String selectMatchingToken(String path, String filename) {
      String fn = "";
      if (filename != null && path != null) {
         String lps = this.lastPathSegment(filename);
         StringTokenizer st = new StringTokenizer(path);

         while(st.hasMoreElements()) {
            String possiblefn = (String)st.nextElement();
            int end = possiblefn.indexOf(lps);
            if (end != -1) {
               fn = possiblefn;
               break;
            }
         }

         if (fn.equals("")) {
            st = new StringTokenizer(path);

            while(st.hasMoreElements()) {
               fn = (String)st.nextElement();
            }
         }
      } else if (filename == null && path != null) {
         StringTokenizer st = new StringTokenizer(path);

         while(st.hasMoreElements()) {
            fn = (String)st.nextElement();
         }
      }

      if (fn.endsWith("")) {
         fn = fn.substring(0, fn.length() - 1);
      }

      return fn;
   }

   /**
    * skip(in, resumePos) runs before anything is sent, so the input must already be positioned at
    * the start of the file. Position counting starts at resumePos, so events and the transferred
    * total include the resumed part.
    */
   @Override
   public synchronized String upload(InputStream in, String filename, boolean append, long resumePos, long length, boolean unique) throws FtpException {
      this.skip(in, resumePos);
      String uniqueName = "";
      if (this.autoMode) {
         this.autoSelectTransferMode();
      }

      try {
         // For unique uploads the server's reply to the command that opened the data connection
         // carries the generated name, so it must be read from response before any further command
         // replaces it.
         if (unique) {
            if (filename != null) {
               this.openDataConnection(messageTable[6] + filename);
            } else {
               this.openDataConnection(messageTable[5]);
            }

            uniqueName = this.selectMatchingToken(this.response, filename);
         } else if (resumePos > 0L) {
            this.openDataConnection(messageTable[3] + resumePos);
            this.sendCommandAndCheck(messageTable[7] + filename);
         } else {
            this.openDataConnection((append ? messageTable[4] : messageTable[7]) + filename);
         }

         OutputStream out = this.dataConnection.getOutputStream();
         long startTime = System.currentTimeMillis();
         // Direction code 0 marks an upload for transferData and the progress events; length is
         // the caller's value, used only for reporting.
         long position = this.transferData(in, out, 0, resumePos, length);
         long elapsedTime = System.currentTimeMillis() - startTime;
         if (filename == null) {
            this.fireEvent(new FtpUploadEvent(this.ftp, uniqueName, this.currentDirectory, "", position, elapsedTime));
         } else {
            this.fireEvent(new FtpUploadEvent(this.ftp, filename, this.currentDirectory, "", position, elapsedTime));
         }
      } finally {
         // Closing the data socket ends the upload for the server, so it happens before the
         // completion reply is read; it also runs after a failure, so the data connection never
         // stays open.
         this.dataConnection.close();
         if (this.isPreliminaryReply()) {
            this.readCheckedResponse();
         }

      }

      return uniqueName;
   }

   /**
    * Same structure as getOutputStream but with the retrieve command; the returned stream reads
    * the final reply when closed.
    */
   @Override
   public synchronized InputStream getInputStream(String filename, long resumePos) throws FtpException {
      ArgChecks.checkNotNull(filename, messageTable[16]);
      if (resumePos > 0L) {
         this.openDataConnection(messageTable[3] + resumePos);
         this.sendCommandAndCheck(messageTable[42] + filename);
      } else {
         this.openDataConnection(messageTable[42] + filename);
      }

      return new DataConnectionInputStream(this, this.dataConnection);
   }

   /**
    * The size is asked for before the data connection opens because it needs its own command and
    * reply on the control channel; when that fails and errorOnSizeCommand is false, -1 is passed
    * on as the length in progress events.
    */
   @Override
   public synchronized void download(OutputStream out, String remoteFilePath, long resumePos) throws FtpException {
      long remoteSize = -1L;

      try {
         remoteSize = this.getFileSize(remoteFilePath);
      } catch (FtpException e) {
         if (this.errorOnSizeCommand) {
            throw e;
         }
      }

      if (this.autoMode) {
         this.autoSelectTransferMode();
      }

      try {
         if (resumePos > 0L) {
            this.openDataConnection(messageTable[3] + resumePos);
            this.sendCommandAndCheck(messageTable[42] + remoteFilePath);
         } else {
            this.openDataConnection(messageTable[42] + remoteFilePath);
         }

         InputStream in = this.dataConnection.getInputStream();
         long startTime = System.currentTimeMillis();
         // Direction code 1 marks a download; position starts at resumePos, so the reported total
         // includes the bytes skipped on the server.
         long position = this.transferData(in, out, 1, resumePos, remoteSize);
         long elapsedTime = System.currentTimeMillis() - startTime;
         this.fireEvent(new FtpDownloadEvent(this.ftp, remoteFilePath, this.currentDirectory, "", position, elapsedTime));
      } finally {
         this.dataConnection.close();
         if (this.isPreliminaryReply()) {
            this.readCheckedResponse();
         }

      }

   }

   /**
    * Takes the second whitespace token of the reply: "213 1024" gives 1024. A non-numeric token
    * throws FtpException with the token appended, and a one-token reply throws
    * NoSuchElementException.
    */
   @Override
   public synchronized long getFileSize(String filename) throws FtpException {
      this.sendCommandAndCheck(messageTable[35] + filename);
      StringTokenizer st = new StringTokenizer(this.response);
      st.nextToken();
      String size = st.nextToken();

      try {
         return Long.parseLong(size);
      } catch (NumberFormatException e) {
         throw new FtpException(messageTable[34] + size);
      }
   }

   /**
    * The second token is parsed with the pattern at messageTable[31] in getTimeZone(), so the same
    * text gives different Date values under different time-zone settings.
    */
   @Override
   public synchronized Date getFileTimeStamp(String filename) throws FtpException {
      this.sendCommandAndCheck(messageTable[32] + filename);
      StringTokenizer st = new StringTokenizer(this.response);
      st.nextToken();
      String dateString = st.nextToken();
      SimpleDateFormat dateFormat = new SimpleDateFormat(messageTable[31]);
      dateFormat.setTimeZone(this.getTimeZone());

      try {
         return dateFormat.parse(dateString);
      } catch (ParseException e) {
         throw new FtpException(messageTable[30] + dateString);
      }
   }

   /**
    * The date is formatted in SimpleDateFormat's default time zone, while setFileTimeStamp applies
    * getTimeZone().
    */
   @Override
   public synchronized void setFileModificationTime(String filename, Date modtime) throws FtpException {
      SimpleDateFormat dateFormat = new SimpleDateFormat(messageTable[31]);
      String dateString = dateFormat.format(modtime);
      this.sendCommandAndCheck(messageTable[68] + dateString + " " + filename);
   }

   @Override
   public synchronized void setFileCreationTime(String filename, Date creationtime) throws FtpException {
      SimpleDateFormat dateFormat = new SimpleDateFormat(messageTable[31]);
      String dateString = dateFormat.format(creationtime);
      this.sendCommandAndCheck(messageTable[71] + dateString + " " + filename);
   }

   /**
    * Uses the same command prefix as getFileTimeStamp, with the formatted date placed before the
    * file name and separated by one space.
    */
   @Override
   public synchronized void setFileTimeStamp(String filename, Date newTime) throws FtpException {
      SimpleDateFormat dateFormat = new SimpleDateFormat(messageTable[31]);
      dateFormat.setTimeZone(this.getTimeZone());
      String dateString = dateFormat.format(newTime);
      this.sendCommandAndCheck(messageTable[32] + dateString + " " + filename);
   }

   /**
    * The event fires only after a successful reply, because sendCommandAndCheck throws on an error
    * reply.
    */
   @Override
   public synchronized void deleteFile(String filename) throws FtpException {
      this.sendCommandAndCheck(messageTable[65] + filename);
      this.fireEvent(new FtpDeleteFileEvent(this, filename, this.currentDirectory));
   }

   /**
    * Two commands in fixed order; if the first is refused the second is never sent and no event
    * fires.
    */
   @Override
   public synchronized void renameFile(String origFile, String newFile) throws FtpException {
      this.sendCommandAndCheck(messageTable[69] + origFile);
      this.sendCommandAndCheck(messageTable[70] + newFile);
      this.fireEvent(new FtpRenameFileEvent(this, origFile, newFile, this.currentDirectory));
   }

   /**
    * Null and "" both send the bare command; otherwise the path follows one space. Each line read
    * is rejoined with lineTerminator, so the result has uniform line endings whatever the server
    * sent.
    */
   @Override
   public synchronized String getDirListingAsString(String path) throws FtpException {
      String command = messageTable[15] + (path == null ? "" : (path.length() > 0 ? " " + path : ""));

      String listing;
      try {
         // Part of a try-finally, so the data connection is closed and any completion reply read
         // even when reading fails; an IOException becomes an FtpException with the same message.
         this.openDataConnection(command);
         InputStreamReader isr = this.getInputStreamReader(this.dataConnection.getInputStream());
         BufferedReader r = new BufferedReader(isr);
         StringBuffer sb = new StringBuffer();

         String line;
         while((line = r.readLine()) != null) {
            sb.append(line).append(lineTerminator);
         }

         listing = sb.toString();
      } catch (IOException e) {
         throw new FtpException(e.getMessage(), e);
      } finally {
         this.dataConnection.close();
         if (this.isPreliminaryReply()) {
            this.readCheckedResponse();
         }

      }

      return listing;
   }

   /**
    * Parses the listing with the parser stored on ftp, which login sets when none was given, so a
    * session connected with connect(false) needs a parser set beforehand.
    */
   @Override
   public synchronized Vector getDirListing(String path) throws FtpException {
      String command = messageTable[15] + (path == null ? "" : (path.length() > 0 ? " " + path : ""));

      Vector listing;
      try {
         this.openDataConnection(command);
         InputStreamReader isr = this.getInputStreamReader(this.dataConnection.getInputStream());
         BufferedReader r = new BufferedReader(isr);
         FtpFileParser parser = this.ftp.getFtpFileParser();
         Vector vector = new Vector();
         Enumeration contents = parser.parse(r);

         while(contents.hasMoreElements()) {
            vector.addElement(contents.nextElement());
         }

         this.fireListingEvent(vector);
         listing = vector;
      } catch (IOException e) {
         throw new FtpException(e.getMessage(), e);
      } finally {
         this.dataConnection.close();
         if (this.isPreliminaryReply()) {
            this.readCheckedResponse();
         }

      }

      return listing;
   }

   /**
    * The MLST exchange is handled by MLSTRequest through a protocol interpreter wrapping this
    * instance; the method is not synchronized itself.
    */
   @Override
   public FtpFile getMachineFileListing(String filename) throws FtpException {
      MLSTRequest request = new MLSTRequest();
      request.setFilename(filename);
      request.execute(new FtpProtocolInterpreter(this));
      return request.getFile();
   }

   /**
    * A null or blank filter accepts every entry; other patterns come from filterFactory, and a
    * pattern it rejects becomes an FtpException. Entries are parsed by the shared mlsdParser, not
    * the session parser, and the listing event gets only the entries that passed the filter.
    */
   @Override
   public Vector getMachineDirListing(String filename, String filter) throws FtpException {
      NameFilter fileFilter = this.getFileFilter(filter);

      Vector listing;
      try {
         // filename is appended directly to the command prefix, unlike the LIST methods, which add
         // a separating space only for a non-empty path.
         this.openDataConnection(messageTable[2] + filename);
         InputStreamReader is = this.getInputStreamReader(this.dataConnection.getInputStream());
         BufferedReader reader = new BufferedReader(is);
         Vector vector = new Vector();
         Enumeration contents = mlsdParser.parse(reader);

         while(contents.hasMoreElements()) {
            FtpFile file = (FtpFile)contents.nextElement();
            if (fileFilter.accept(file.getFilename())) {
               vector.addElement(file);
            }
         }

         this.fireListingEvent(vector);
         listing = vector;
      } catch (IOException e) {
         throw new FtpException(e.getMessage(), e);
      } finally {
         this.dataConnection.close();
         if (this.isPreliminaryReply()) {
            this.readCheckedResponse();
         }

      }

      return listing;
   }

   @Override
   public Vector getMachineDirListing(String path) throws FtpException {
      return this.getMachineDirListing(path, null);
   }

   /**
    * The feature request is run through FeatRequest and its array is copied into a new Vector that
    * connect stores in features.
    */
   @Override
   public Vector getFeatures() throws FtpException {
      FeatRequest request = new FeatRequest();
      request.execute(new FtpProtocolInterpreter(this));
      return new Vector(Arrays.asList(request.getFeatures()));
   }

   /**
    * Returns the raw lines of a name listing without any parser; a null or empty path sends the
    * bare command.
    */
   @Override
   public synchronized Vector getNameListing(String path) throws FtpException {
      String command = messageTable[52] + (path == null ? "" : (path.length() > 0 ? " " + path : ""));

      Vector listing;
      try {
         this.openDataConnection(command);
         InputStreamReader isr = this.getInputStreamReader(this.dataConnection.getInputStream());
         BufferedReader r = new BufferedReader(isr);
         Vector names = new Vector();

         String line;
         while((line = r.readLine()) != null) {
            names.addElement(line);
         }

         this.fireListingEvent(names);
         listing = names;
      } catch (IOException e) {
         throw new FtpException(e.getMessage(), e);
      } finally {
         this.dataConnection.close();
         if (this.isPreliminaryReply()) {
            this.readCheckedResponse();
         }

      }

      return listing;
   }

   /**
    * The directory is cut out of the reply text; any failure while cutting, such as missing
    * markers, becomes an FtpException with messageTable[40].
    */
   @Override
   public synchronized String getDir() throws FtpException {
      this.sendCommandAndCheck(messageTable[41]);

      try {
         return this.response.substring(this.response.indexOf("") + 1, this.response.lastIndexOf(""));
      } catch (Exception e) {
         throw new FtpException(messageTable[40], e);
      }
   }

   /**
    * The cached directory is read back from the server instead of being computed, so relative
    * paths and the server's own normalization are reflected; a failed change throws before the
    * cache or event is touched.
    */
   @Override
   public synchronized void setDir(String pathName) throws FtpException {
      this.sendCommandAndCheck(messageTable[36] + pathName);
      this.currentDirectory = this.getDir();
      this.fireEvent(new FtpChangeDirEvent(this, this.currentDirectory));
   }

   @Override
   public synchronized void dirUp() throws FtpException {
      this.sendCommandAndCheck(messageTable[17]);
      this.currentDirectory = this.getDir();
      this.fireEvent(new FtpChangeDirEvent(this, this.currentDirectory));
   }

   @Override
   public synchronized void setErrorOnSizeCommand(boolean errorOnSizeCommand) {
      this.errorOnSizeCommand = errorOnSizeCommand;
   }

   @Override
   public synchronized boolean getErrorOnSizeCommand() {
      return this.errorOnSizeCommand;
   }

   /**
    * The event carries both the created path and the directory that was current when it was made.
    */
   @Override
   public synchronized void makeDir(String pathName) throws FtpException {
      this.sendCommandAndCheck(messageTable[48] + pathName);
      this.fireEvent(new FtpCreateDirEvent(this, pathName, this.currentDirectory));
   }

   /**
    * Recursive deletion is handed to deleteDirRecursive; only the non-recursive path sends the
    * remove command and fires the event here.
    */
   @Override
   public synchronized void deleteDir(String pathName, boolean recursive) throws FtpException {
      if (recursive) {
         this.deleteDirRecursive(pathName);
      } else {
         this.sendCommandAndCheck(messageTable[29] + pathName);
         this.fireEvent(new FtpDeleteDirEvent(this, pathName, this.currentDirectory));
      }
   }

   /**
    * Returns everything after the first space, trimmed: "215 UNIX Type: L8" gives "UNIX Type: L8";
    * a reply without a space throws StringIndexOutOfBoundsException.
    */
   @Override
   public synchronized String getSystemType() throws FtpException {
      this.sendCommandAndCheck(messageTable[9]);
      return this.response.substring(this.response.indexOf(" ")).trim();
   }

   @Override
   public synchronized String noop() throws FtpException {
      this.sendCommandAndCheck(messageTable[14]);
      return this.response;
   }

   /**
    * Reports 0 whenever autoMode is on, whatever mode was stored last.
    */
   @Override
   public synchronized int getTransferMode() {
      return this.autoMode ? 0 : this.transferMode;
   }

   @Override
   public synchronized void setUseEPSV(boolean on) {
      this.useEPSV = on;
   }

   @Override
   public synchronized boolean getUseEPSV() {
      return this.useEPSV;
   }

   @Override
   public synchronized boolean getUseEPRT() {
      return this.useEPRT;
   }

   @Override
   public synchronized void setUseEPRT(boolean useEPRT) {
      this.useEPRT = useEPRT;
   }

   /**
    * Sends a command only on a real change: from 2, setTransferMode(1) sends messageTable[72] and
    * stores 1, and a second setTransferMode(1) sends nothing. 0 is stored with no command, and
    * unknown values throw before anything is stored.
    */
   @Override
   public synchronized void setTransferMode(int newTransferMode) throws FtpException {
      switch(newTransferMode) {
      case 0:
         break;
      case 1:
         if (this.transferMode != 1) {
            this.sendCommandAndCheck(messageTable[72]);
         }
         break;
      case 2:
         if (this.transferMode != 2) {
            this.sendCommandAndCheck(messageTable[8]);
         }
         break;
      default:
         throw new FtpException(messageTable[73] + newTransferMode);
      }

      this.transferMode = newTransferMode;
   }

   /**
    * Looks up the MIME type of targetFile through MimetypesFileTypeMap. A primary type equal to
    * messageTable[0] switches mode 2 to 1, and any other type switches a mode other than 2 back to
    * 2. Any exception, including a MimeType parse error, is reported as messageTable[1].
    */
   private synchronized void autoSelectTransferMode() throws FtpException {
      MimetypesFileTypeMap mimetypesFileTypeMap = new MimetypesFileTypeMap();
      String contentType = mimetypesFileTypeMap.getContentType(this.targetFile);

      try {
         boolean isTextType = (new MimeType(contentType)).getPrimaryType().equals(messageTable[0]);
         if (isTextType) {
            if (this.transferMode == 2) {
               this.setTransferMode(1);
            }

         } else if (this.transferMode != 2) {
            this.setTransferMode(2);
         }

      } catch (Exception e) {
         throw new FtpException(messageTable[1], e);
      }
   }

   @Override
   public synchronized boolean isPassive() {
      return this.passive;
   }

   @Override
   public synchronized void setPassive(boolean mode) {
      this.passive = mode;
   }

   /**
    * Applies only to the data connection; the control connection keeps its own buffer sizes.
    */
   @Override
   public synchronized void setSendBufferSize(int size) {
      this.dataConnection.setSendBufferSize(size);
   }

   @Override
   public synchronized void setReceiveBufferSize(int size) {
      this.dataConnection.setReceiveBufferSize(size);
   }

   /**
    * The stored address is used by parseNatPassiveResponse on every later passive transfer.
    */
   @Override
   public synchronized void setNATAddress(String address) throws FtpException {
      if (this.isFourPartAddress(address)) {
         this.natAddress = address;
      } else {
         throw new FtpException(messageTable[54]);
      }
   }

   @Override
   public synchronized String getNATAddress() {
      return this.natAddress;
   }

   @Override
   public synchronized void setCompression(boolean compression) {
      this.compression = compression;
   }

   @Override
   public synchronized boolean getCompression() {
      return this.compression;
   }

   /**
    * Reads the first three characters as a number: "230 ok" gives 230, while an empty or
    * non-numeric reply gives -1 instead of throwing.
    */
   @Override
   public synchronized int getResponseCode() {
      try {
         return Integer.parseInt(this.response.substring(0, 3));
      } catch (Exception e) {
         return -1;
      }
   }

   @Override
   public synchronized int getDataPort() {
      return this.dataPort;
   }

   @Override
   public synchronized void setConnectBeforeCommand(boolean connectBeforeCommand) {
      this.connectBeforeCommand = connectBeforeCommand;
   }

   @Override
   public synchronized boolean getConnectBeforeCommand() {
      return this.connectBeforeCommand;
   }

   @Override
   public synchronized void setDataPort(int port) {
      this.dataPort = port;
   }

   @Override
   public synchronized int getDataPortStart() {
      return this.dataPortStart;
   }

   @Override
   public synchronized int getDataPortEnd() {
      return this.dataPortEnd;
   }

   @Override
   public synchronized void setDataPortStart(int port) {
      if (port > this.dataPortEnd) {
         throw new IllegalArgumentException(messageTable[47]);
      } else {
         this.dataPortStart = port;
      }
   }

   @Override
   public synchronized void setDataPortEnd(int port) {
      if (port < this.dataPortStart) {
         throw new IllegalArgumentException(messageTable[39]);
      } else {
         this.dataPortEnd = port;
      }
   }

   /**
    * A 230 reply to the user command means no password is needed, so the password goes out only
    * for other codes and only when set; the account command follows whenever an account is set.
    */
   private synchronized void sendCredentials() throws FtpException {
      this.sendCommandAndCheck(messageTable[22] + this.user);

      int response;
      try {
         response = this.getResponseCode();
      } catch (Exception e) {
         throw new FtpException(messageTable[20] + this.response);
      }

      if (response != 230 && this.password != null) {
         this.sendCommandAndCheck(messageTable[21] + this.password);
      }

      if (this.account != null) {
         this.sendCommandAndCheck(messageTable[19] + this.account);
      }

   }

   /**
    * The command starts with messageTable[59], which maskSecret recognizes, so the passwords do
    * not show in debug output.
    */
   @Override
   public synchronized void changePassword(String oldPassword, String newPassword) throws FtpException {
      this.sendCommandAndCheck(messageTable[59] + oldPassword + messageTable[58] + "" + newPassword + "");
   }

   /**
    * The closing command's failure is ignored so the socket still closes when the server has
    * already gone; the reader and writer are set to null afterward, and sendCommand's open check
    * stops later use.
    */
   private void closeControlConnection() {
      try {
         this.sendCommandAndCheck(messageTable[67]);
      } catch (Exception e) {
      }

      this.controlConnection.close();
      this.controlReader = null;
      this.controlWriter = null;
   }

   /**
    * Only writes; the caller must read the reply next, or the following read returns this
    * command's reply. The command event fires before the write, so listeners see a command even if
    * writing then fails with FtpConnectionLostException.
    */
   public void sendCommand(String command) throws FtpException {
      this.ensureConnected();
      this.fireEvent(new FtpCommandEvent(this.ftp, command));

      try {
         this.debugPrint(maskSecret(command));
         this.controlWriter.write(command + lineTerminator);
         this.controlWriter.flush();
      } catch (IOException e) {
         throw new FtpConnectionLostException(e.getMessage(), e);
      }
   }

   // keeps passwords out of the debug output
   private static String maskSecret(String command) {
      // Only debugPrint output is masked; the FtpCommandEvent fired in sendCommand still receives
      // the full command. A null command is returned unchanged.
      if (command != null) {
         if (command.startsWith(messageTable[21])) {
            return messageTable[21] + "*****";
         }

         if (command.startsWith(messageTable[59])) {
            return messageTable[59] + "*****";
         }
      }

      return command;
   }

   /**
    * Reads exactly one reply; a preliminary reply is not an error, so callers that need the
    * completion reply read again, as issueCommandCheck and the data methods do.
    */
   private void sendCommandAndCheck(String command) throws FtpException {
      this.sendCommand(command);
      this.readCheckedResponse();
   }

   /**
    * The data connection is told to compress only after the server accepts the command; an error
    * reply throws and so fails the connect that called this.
    */
   private void enableCompressionIfSupported() throws FtpException {
      if (this.isFeatureSupported(messageTable[57])) {
         this.sendCommand(messageTable[57]);
         this.readCheckedResponse();
         this.dataConnection.setCompression(true);
      } else {
         this.dataConnection.setCompression(false);
      }

   }

   private void readCheckedResponse() throws FtpException {
      this.readResponse();
      if (this.isErrorReply()) {
         throw new FtpException(this.response);
      }
   }

   /**
    * Leading blank lines are skipped. A null line at end of stream leaves the reply empty. A line
    * with '-' in the fourth position starts a multiline reply, read until its terminating line.
    * The response event fires once, with the whole reply.
    */
   @Override
   public void readResponse() throws FtpException {
      this.response = "";
      StringBuffer buf = new StringBuffer();

      try {
         String line = this.controlReader.readLine();
         boolean found = line == null || !line.trim().equals("");

         // skip blank lines before the reply
         while(!found) {
            line = this.controlReader.readLine();
            found = !line.equals("");
         }

         this.debugPrint(line);
         if (line != null) {
            buf.append(line).append(lineTerminator);
         }

         if (this.isMultilineResponse(line)) {
            this.readMultilineResponse(buf);
         }
      } catch (IOException e) {
         throw new FtpConnectionLostException(e.getMessage(), e);
      }

      this.response = buf.toString();
      this.fireEvent(new FtpResponseEvent(this.ftp, this.response));
   }

   /**
    * With no encodingWire the reader and writer use the platform default charset; an unknown
    * encoding name becomes an FtpException before the greeting is read.
    */
   private void openStreams() throws FtpException {
      try {
         InputStream is = this.controlConnection.getInputStream();
         OutputStream os = this.controlConnection.getOutputStream();
         if (this.encodingWire != null) {
            this.controlReader = new BufferedReader(new InputStreamReader(is, this.encodingWire));
            this.controlWriter = new BufferedWriter(new OutputStreamWriter(os, this.encodingWire));
         } else {
            this.controlReader = new BufferedReader(new InputStreamReader(is));
            this.controlWriter = new BufferedWriter(new OutputStreamWriter(os));
         }

      } catch (UnsupportedEncodingException e) {
         throw new FtpException(e.getMessage(), e);
      }
   }

   /**
    * Buffers both streams but closes neither; callers close the data connection. Mode 2 selects
    * the byte-for-byte copy and any other mode the line-translating copy.
    */
   private long transferData(InputStream in, OutputStream out, int toOrFrom, long skip, long length) throws FtpException {
      BufferedInputStream bufferedInput = new BufferedInputStream(in);
      BufferedOutputStream bufferedOutput = new BufferedOutputStream(out);

      try {
         return this.transferMode == 2 ? this.transferBinary(bufferedInput, bufferedOutput, toOrFrom, skip, length) : this.transferAscii(bufferedInput, bufferedOutput, toOrFrom, skip, length);
      } catch (IOException e) {
         throw new FtpException(e.getMessage(), e);
      }
   }

   /**
    * Each chunk of up to blockSize bytes is written and flushed at once. With blockSize 4096, skip
    * 1000 and reads of 4096 then 500 bytes, position goes 5096 then 5596. When interrupted is
    * seen, the chunk just read is not written. A length of 0 fires one event before the loop so
    * listeners hear about empty files.
    */
   private long transferBinary(BufferedInputStream bufferedInput, BufferedOutputStream bufferedOutput, int toOrFrom, long skip, long length) throws IOException {
      byte[] buffer = new byte[this.blockSize];
      int bytesRead = 0;
      long position = skip;
      if (length == 0L) {
         this.fireEvent(new FtpProgressEvent(this.ftp, this.targetFile, this.targetPath, this.targetPath, toOrFrom, position, bytesRead, length));
      }

      while((bytesRead = bufferedInput.read(buffer)) != -1) {
         if (this.interrupted) {
            return position;
         }

         bufferedOutput.write(buffer, 0, bytesRead);
         bufferedOutput.flush();
         position += (long)bytesRead;
         if (this.hasListeners()) {
            this.fireEvent(new FtpProgressEvent(this.ftp, this.targetFile, this.targetPath, this.targetPath, toOrFrom, position, bytesRead, length));
         }
      }

      return position;
   }

   /**
    * Replaces every run of diskBytes with wireBytes, which on upload turns the system property's
    * sequence into lineTerminator and on download does the reverse. charpos counts how much of the
    * sequence has matched and carries across buffer boundaries. For a two-byte sequence AB, input
    * AB writes wireBytes, while input AC writes A and then C.
    */
   private long transferAscii(BufferedInputStream bufferedInput, BufferedOutputStream bufferedOutput, int toOrFrom, long skip, long length) throws IOException, FtpException {
      String diskEncoding = System.getProperties().getProperty(messageTable[23]);
      byte[] diskBytes;
      byte[] wireBytes;
      if (toOrFrom == 0) {
         diskBytes = diskEncoding.getBytes();
         wireBytes = lineTerminator.getBytes();
      } else {
         diskBytes = lineTerminator.getBytes();
         wireBytes = diskEncoding.getBytes();
      }

      if (length == 0L) {
         this.fireEvent(new FtpProgressEvent(this.ftp, this.targetFile, this.targetPath, this.targetPath, toOrFrom, skip, 0L, length));
      }

      int charpos = 0;
      long position = skip;
      long progressStep = skip + (long)this.blockSize;
      byte[] buf = new byte[this.blockSize];
      ByteArrayOutputStream localbuf = new ByteArrayOutputStream();
      int bytesRead;

      while((bytesRead = bufferedInput.read(buf)) != -1 && !this.interrupted) {
         for(int convBufIdx = 0; convBufIdx < bytesRead; ++convBufIdx) {
            // Bytes that start or continue a match are held back, not written, until the sequence
            // completes or breaks.
            if (buf[convBufIdx] == diskBytes[charpos]) {
               ++charpos;
               if (charpos == diskBytes.length) {
                  localbuf.write(wireBytes);
                  position += (long)wireBytes.length;
                  charpos = 0;
               }
            } else {
               // After a broken match the held bytes are written as they were, and the current
               // byte is written without encoding conversion, because conversion runs only when no
               // match was pending.
               if (charpos > 0) {
                  localbuf.write(diskBytes, 0, charpos);
                  position += (long)charpos;
                  charpos = 0;
               } else if (toOrFrom == 0) {
                  buf[convBufIdx] = (byte)this.convertByte(buf[convBufIdx], this.getDiskEncoding(), this.getWireEncoding());
               } else {
                  buf[convBufIdx] = (byte)this.convertByte(buf[convBufIdx], this.getWireEncoding(), this.getDiskEncoding());
               }

               localbuf.write(buf[convBufIdx]);
               ++position;
            }
         }

         // Output is gathered in localbuf and written once position passes progressStep;
         // progressStep moves forward only when listeners exist, so without listeners every later
         // buffer is written as soon as it is read.
         if (position >= progressStep) {
            byte[] writeNow = localbuf.toByteArray();
            bufferedOutput.write(writeNow);
            bufferedOutput.flush();
            localbuf.reset();
            if (this.hasListeners()) {
               this.fireEvent(new FtpProgressEvent(this.ftp, this.targetFile, this.targetPath, this.targetPath, toOrFrom, position, writeNow.length, length));
               progressStep = position + (long)this.blockSize;
            }
         }
      }

      // Whatever remains is written, and a final event is always fired, even without listeners;
      // position counts output bytes, so it can differ from the input size when the two line
      // sequences differ in length.
      byte[] writeNow = localbuf.toByteArray();
      if (writeNow != null) {
         if (writeNow.length > 0) {
            bufferedOutput.write(writeNow);
            localbuf.reset();
         }

         bufferedOutput.flush();
         this.fireEvent(new FtpProgressEvent(this.ftp, this.targetFile, this.targetPath, toOrFrom, position, writeNow.length, length));
      }

      return position;
   }

   /**
    * Raw data-connection stream without the wrapper that reads the closing reply, so the caller
    * must read that reply itself.
    */
   public InputStream getDataInputStream() throws FtpException {
      return this.dataConnection.getInputStream();
   }

   /**
    * Passive: enablePassiveMode sends the passive command, the reply is parsed into host and port,
    * and the data socket connects before or after the transfer command as connectBeforeCommand
    * says. Active: a local port from the range is opened, announced to the server, the command is
    * sent, and the incoming connection is then accepted. The order matters because the server
    * connects only after it receives the command.
    */
   public void openDataConnection(String command) throws FtpException {
      if (this.passive) {
         try {
            this.enablePassiveMode();
         } catch (FtpException e) {
            // Turning passive off and calling this method again sets up an active transfer; the
            // check below returns right away so the passive steps do not run a second time.
            this.passive = false;
            this.openDataConnection(command);
         }

         if (!this.passive) {
            return;
         }

         // The control peer's address is read now so that it can stand in for the announced host
         // if connecting to that host fails.
         String[] transferAddress = this.parsePassiveResponse(this.response);
         String controlAddress = ((SocketConnection)this.controlConnection).getSocket().getInetAddress().getHostAddress();
         if (!this.connectBeforeCommand) {
            this.sendCommandAndCheck(command);
         }

         try {
            if (this.proxyHostname == null) {
               this.dataConnection.openOutgoing(this.dataHostOverride != null ? this.dataHostOverride : this.selectDataHost(transferAddress), this.parsePassivePort(transferAddress), this.timeout, this.linger, this.keepAlive);
            } else {
               this.dataConnection.openOutgoing(this.dataHostOverride != null ? this.dataHostOverride : this.selectDataHost(transferAddress), this.parsePassivePort(transferAddress), this.timeout, this.keepAlive, this.linger, this.proxyHostname, this.proxyPort, this.proxyUsername, this.proxyPassword, this.proxyType);
            }

            if (this.connectBeforeCommand) {
               this.sendCommandAndCheck(command);
            }
         } catch (Exception e) {
            // retry against the control connection's address when the announced one differs
            if (!controlAddress.equals(this.selectDataHost(transferAddress))) {
               this.dataHostOverride = controlAddress;
               this.debugPrint(messageTable[55] + this.selectDataHost(transferAddress) + messageTable[56] + controlAddress);
               if (this.dataConnection.isOpen()) {
                  this.dataConnection.close();
               }

               this.dataConnection.openOutgoing(controlAddress, this.parsePassivePort(transferAddress), this.timeout, this.linger, this.keepAlive);
               return;
            }

            throw new FtpException(messageTable[55] + this.selectDataHost(transferAddress), e);
         }
      } else {
         // Active mode: the local listener is created first so that its port can go into the
         // address command before the transfer command.
         this.dataConnection.prepareIncoming(this.dataPortStart, this.dataPortEnd, this.timeout);
         this.sendActivePortCommand();
         this.sendCommandAndCheck(command);
         this.dataConnection.openIncoming(this.timeout, this.linger);
      }

   }

   /**
    * The address data is built with the current useEPRT value; when the flag or autoDetectIpv6 is
    * on, the flag is then recomputed from the host check, the feature list and
    * data.isEPRTRequired(), and the recomputed flag chooses between the extended and plain
    * commands.
    */
   private void sendActivePortCommand() throws FtpException {
      FtpBaseImplementation$ActiveModeData data = this.buildActiveModeData();
      if (this.useEPRT || this.autoDetectIpv6) {
         boolean ipv6Host = this.looksLikeIpAddress(data.getHostname());
         if (ipv6Host) {
            this.debugPrint(messageTable[63] + data.getHostname());
         }

         this.useEPRT = (ipv6Host || this.isFeatureSupported(messageTable[62])) && data.isEPRTRequired();
      }

      if (this.useEPRT) {
         this.sendExtendedPort(data.getCommandData());
      } else {
         this.sendPortCommand(data.getCommandData());
      }

   }

   /**
    * An error reply to the extended address command ends the active setup with an FtpException.
    */
   private void sendExtendedPort(String extendedAddressData) throws FtpException {
      try {
         this.sendCommandAndCheck(messageTable[50] + extendedAddressData);
      } catch (FtpException e) {
         throw e;
      }
   }

   /**
    * An error reply to the plain address command ends the active setup with an FtpException.
    */
   private void sendPortCommand(String addressPortData) throws FtpException {
      try {
         this.sendCommandAndCheck(messageTable[37] + addressPortData);
      } catch (FtpException e) {
         throw e;
      }
   }

   /**
    * A 16-byte local address works only with useEPRT and otherwise throws messageTable[66]; 16
    * bytes with the flag use the hex form, and 4 bytes use the comma form with the flag or the
    * plain form without it. Any other length returns null.
    */
   private FtpBaseImplementation$ActiveModeData buildActiveModeData() throws FtpException {
      FtpBaseImplementation$ActiveModeData data = null;
      byte[] addressBytes = this.getLocalAddressBytes();
      if (addressBytes.length == 16 && !this.useEPRT) {
         throw new FtpException(messageTable[66]);
      } else {
         if (addressBytes.length == 16 && this.useEPRT) {
            data = this.createHexActiveData(addressBytes);
         } else if (addressBytes.length == 4 && this.useEPRT) {
            data = this.createCommaActiveData(addressBytes);
         } else if (addressBytes.length == 4 && !this.useEPRT) {
            data = this.createIpv4ActiveData(addressBytes);
         }

         return data;
      }
   }

   /**
    * Each address byte is masked with 255 to make it unsigned (byte -64 becomes 192), and the
    * listening port is split into high and low bytes: 5001 gives 5001 >> 8 = 19 and 5001 & 255 =
    * 137, since 19 * 256 + 137 = 5001.
    */
   private FtpBaseImplementation$ActiveModeData createIpv4ActiveData(byte[] addressBytes) {
      String host = "";

      for(int i = 0; i < addressBytes.length; ++i) {
         host = host + (addressBytes[i] & 255) + "";
      }

      int port = ((SocketConnection)this.dataConnection).getServerSocket().getLocalPort();
      return new FtpBaseImplementation$ActiveModeData(this, host, host + Integer.toString(port >> 8 & 255) + "" + Integer.toString(port & 255));
   }

   /**
    * The last character of the built address is dropped before it is used as hostname and command
    * data; the port is given whole through getLocalPortNumber.
    */
   private FtpBaseImplementation$ActiveModeData createCommaActiveData(byte[] addressBytes) {
      String eprtAddress = "";

      for(int i = 0; i < addressBytes.length; ++i) {
         eprtAddress = eprtAddress + (addressBytes[i] & 255) + "";
      }

      eprtAddress = eprtAddress.substring(0, eprtAddress.length() - 1);
      return new FtpBaseImplementation$ActiveModeData(this, eprtAddress, messageTable[64] + eprtAddress + "" + this.getLocalPortNumber() + "");
   }

   /**
    * Takes bytes two at a time and writes each as two hex digits, keeping leading zeros by adding
    * 256 and dropping the first digit: 0x0a gives 266, "10a", "0a", and -1 gives 511, "1ff", "ff".
    * Sixteen bytes make eight groups, and hostname is the data without its last character.
    */
   private FtpBaseImplementation$ActiveModeData createHexActiveData(byte[] addressBytes) {
      String portAddressData = "";

      for(int i = 0; i < addressBytes.length; i += 2) {
         String byte1 = Integer.toString((addressBytes[i] & 255) + 256, 16).substring(1);
         String byte2 = Integer.toString((addressBytes[i + 1] & 255) + 256, 16).substring(1);
         portAddressData = portAddressData + byte1 + byte2 + "";
      }

      String hostname = portAddressData.substring(0, portAddressData.length() - 1);
      String commandData = messageTable[18] + portAddressData + "" + this.getLocalPortNumber() + "";
      return new FtpBaseImplementation$ActiveModeData(this, hostname, commandData);
   }

   /**
    * Splits the listening port into high and low bytes and joins them again, which gives back the
    * same port for any value from 0 to 65535: 5001 gives "19" and "137", then 19 * 256 + 137 =
    * 5001.
    */
   private int getLocalPortNumber() {
      int port = ((SocketConnection)this.dataConnection).getServerSocket().getLocalPort();
      String firstOctet = Integer.toString(port >> 8 & 255);
      String secondOctet = Integer.toString(port & 255);
      int localPortNumber = Integer.parseInt(firstOctet) * 256 + Integer.parseInt(secondOctet);
      return localPortNumber;
   }

   /**
    * A configured port address takes precedence and is resolved with InetAddress.getByName;
    * otherwise the local address of the control socket is used, which is the interface that
    * already reaches the server. Any resolution failure becomes an FtpException.
    */
   private byte[] getLocalAddressBytes() throws FtpException {
      try {
         if (this.getPortAddress() != null) {
            return InetAddress.getByName(this.getPortAddress()).getAddress();
         }

         return ((SocketConnection)this.controlConnection).getSocket().getLocalAddress().getAddress();
      } catch (Exception e) {
         throw new FtpException(e.getMessage(), e);
      }
   }

   public void closeDataConnection() {
      this.dataConnection.close();
   }

   /**
    * When this.host passes looksLikeIpAddress only the first reply token is used as the host;
    * otherwise the first four tokens are joined with separators, so the array must have at least
    * four entries.
    */
   private String selectDataHost(String[] passiveTransferAddress) {
      return this.looksLikeIpAddress(this.host) ? passiveTransferAddress[0] : passiveTransferAddress[0] + "" + passiveTransferAddress[1] + "" + passiveTransferAddress[2] + "" + passiveTransferAddress[3];
   }

   /**
    * First checks hostname prefixes against table entries, returning true when the remainder
    * splits into four tokens. Otherwise it counts regex matches of messageTable[43] and rejects
    * more than one; with none, exactly eight tokens are required. Last, every character of every
    * token must match messageTable[45].
    */
   private boolean looksLikeIpAddress(String hostname) {
      if (hostname.startsWith(messageTable[43]) || hostname.startsWith(messageTable[46]) || hostname.startsWith(messageTable[44])) {
         String address = hostname.substring(hostname.indexOf("") - 3);
         if ((new StringTokenizer(address.substring(0, address.length()), "")).countTokens() == 4) {
            return true;
         }
      }

      Pattern patternToFind = Pattern.compile(messageTable[43]);
      Matcher matcher = patternToFind.matcher(hostname);
      int matchCount = 0;
      while(matcher.find()) {
         ++matchCount;
      }

      if (matchCount > 1) {
         return false;
      }

      StringTokenizer parser = new StringTokenizer(hostname, "", false);
      Vector ipv6Elements = new Vector();
      while(parser.hasMoreElements()) {
         ipv6Elements.add(parser.nextToken());
      }

      if (matchCount == 0 && ipv6Elements.size() != 8) {
         return false;
      }

      patternToFind = Pattern.compile(messageTable[45]);
      for(int i = 0; i < ipv6Elements.size(); ++i) {
         String potentialAddress = (String)ipv6Elements.get(i);
         for(int c = 0; c < potentialAddress.length(); ++c) {
            if (!patternToFind.matcher(Character.toString(potentialAddress.charAt(c))).find()) {
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Extended replies carry the port as the last array element; otherwise elements 4 and 5 are the
    * high and low bytes, so 19 and 137 give 19 * 256 + 137 = 5001.
    */
   private int parsePassivePort(String[] transferAddress) {
      if (this.useEPSV) {
         return Integer.parseInt(transferAddress[transferAddress.length - 1]);
      } else {
         int p1 = Integer.parseInt(transferAddress[4]) * 256;
         int p2 = Integer.parseInt(transferAddress[5]);
         return p1 + p2;
      }
   }

   /**
    * Sized from countTokens before any token is taken, so the array exactly fits the remaining
    * tokens.
    */
   private String[] tokensToArray(StringTokenizer st) {
      String[] retArray = new String[st.countTokens()];

      for(int i = 0; st.hasMoreTokens(); ++i) {
         retArray[i] = st.nextToken();
      }

      return retArray;
   }

   private boolean isFourPartAddress(String hostname) {
      int tokenCount = (new StringTokenizer(hostname.substring(0, hostname.length()), "")).countTokens();
      boolean result = true;
      // the token count does not change the result
      if (tokenCount == 4) {
         result = true;
      }

      return result;
   }

   /**
    * All three parsers return address tokens followed by port tokens, the layout that
    * selectDataHost and parsePassivePort expect; the extended form takes its address from the
    * control socket, the NAT form from natAddress, and the plain form from the reply itself.
    */
   private String[] parsePassiveResponse(String response) throws FtpException {
      if (this.useEPSV) {
         return this.parseHostPortTokens(response);
      } else {
         return Flags.hasText(this.natAddress) ? this.parseNatPassiveResponse(response) : this.parseActivePassiveResponse(response);
      }
   }

   /**
    * At least six tokens are needed, four for the address and two for the port, or
    * messageTable[51] is thrown. Without the opening marker the reply must split on spaces into
    * exactly two tokens, the second of which is parsed.
    */
   private String[] parseActivePassiveResponse(String response) throws FtpException {
      int openingParen = response.indexOf("");
      int closingParen = -1;
      StringTokenizer st;
      if (openingParen != -1) {
         closingParen = response.indexOf("", openingParen);
         st = new StringTokenizer(response.substring(openingParen + 1, closingParen), "");
      } else {
         response = this.extractArgument(response);
         st = new StringTokenizer(response, "");
      }

      int tokenCount = st.countTokens();
      if (tokenCount < 6) {
         throw new FtpException(messageTable[51]);
      } else {
         String[] retArray = new String[tokenCount];

         for(int i = 0; i < retArray.length; ++i) {
            retArray[i] = st.nextToken();
         }

         return retArray;
      }
   }

   /**
    * The NAT address tokens are followed by the last two tokens of the reply, so a four-part NAT
    * address and a reply ending in 19 and 137 give a six-element array whose port works out to
    * 5001.
    */
   private String[] parseNatPassiveResponse(String response) throws FtpException {
      if (!this.isFourPartAddress(this.natAddress)) {
         throw new FtpException(messageTable[54]);
      } else {
         StringTokenizer ipTokenizer = new StringTokenizer(this.natAddress.substring(0, this.natAddress.length()), "");
         int openingParen = response.indexOf("");
         int closingParen = response.indexOf("");
         StringTokenizer intermediateTokens = new StringTokenizer(response.substring(openingParen + 1, closingParen), "");
         String[] simpleIntermediateTokens = this.tokensToArray(intermediateTokens);
         int tokenCount = ipTokenizer.countTokens();
         String[] retArray = new String[tokenCount + 2];

         int i;
         for(i = 0; i < tokenCount; ++i) {
            retArray[i] = ipTokenizer.nextToken();
         }

         retArray[i] = simpleIntermediateTokens[simpleIntermediateTokens.length - 2];
         retArray[i + 1] = simpleIntermediateTokens[simpleIntermediateTokens.length - 1];
         return retArray;
      }
   }

   /**
    * Only the port comes from the reply; the host tokens come from the control socket's peer
    * address, so extended passive transfers always connect back to the host of the control
    * channel. parsePassivePort reads the port from the last element.
    */
   private String[] parseHostPortTokens(String response) throws FtpException {
      int firstSpace;
      int lastSpace;
      if (response.indexOf("") != -1) {
         firstSpace = response.indexOf("");
         lastSpace = response.indexOf("");
      } else if (response.indexOf("") != -1) {
         firstSpace = response.indexOf("");
         lastSpace = response.length();
      } else {
         throw new FtpException(messageTable[49]);
      }

      String portText = response.substring(firstSpace + 1, lastSpace);
      String port = (new StringTokenizer(portText.substring(0, portText.length()), "")).nextToken();
      String controlAddress = ((SocketConnection)this.controlConnection).getSocket().getInetAddress().getHostAddress();
      StringTokenizer stAddress = new StringTokenizer(controlAddress.substring(0, controlAddress.length()), "");
      int tokenCount = stAddress.countTokens();
      String[] retArray = new String[tokenCount + 1];

      int i;
      for(i = 0; i < tokenCount; ++i) {
         retArray[i] = stAddress.nextToken();
      }

      retArray[i] = port;
      return retArray;
   }

   /**
    * Requires exactly two space-separated tokens and returns the second; any other count throws
    * messageTable[38].
    */
   private String extractArgument(String response) throws FtpException {
      StringTokenizer st = new StringTokenizer(response, " ");
      if (st.countTokens() != 2) {
         throw new FtpException(messageTable[38]);
      } else {
         st.nextToken();
         return st.nextToken();
      }
   }

   /**
    * Checks only that the socket is open, not that the server still answers; isConnected does the
    * round-trip check.
    */
   private void ensureConnected() throws FtpException {
      if (!this.controlConnection.isOpen()) {
         throw new FtpException(messageTable[33]);
      }
   }

   /**
    * A hyphen in the fourth position marks the first line of a multiline reply: "211-Features" is
    * true and "211 End" is false; null or lines of three characters or fewer are false.
    */
   private boolean isMultilineResponse(String response) {
      if (response == null) {
         return false;
      }

      if (response.length() <= 3) {
         return false;
      }

      return response.charAt(3) == '-';
   }

   /**
    * The terminator is the first line's code followed by a space, so with code 211 lines such as "
    * SIZE" or "211-more" continue the reply and "211 End" ends it. End of stream returns with what
    * has been read so far.
    */
   private void readMultilineResponse(StringBuffer buf) throws IOException {
      String code = buf.toString().substring(0, 3);
      String terminator = code + " ";

      while(true) {
         String line = this.controlReader.readLine();
         if (line == null) {
            return;
         }

         this.debugPrint(line);
         buf.append(line).append(lineTerminator);
         if (line.startsWith(terminator)) {
            return;
         }
      }
   }

   private boolean isPreliminaryReply() {
      return this.response.startsWith("");
   }

   /**
    * When extended mode or IPv6 detection is on and the host is neither IP-like nor four-part, a
    * background lookup gets up to 1000 ms, polled each millisecond; a finished lookup replaces
    * this.host for the rest of the session. Lookup errors are ignored, and useEPSV is then set
    * from the host check or the advertised feature.
    */
   private void enablePassiveMode() throws FtpException {
      if (this.useEPSV || this.autoDetectIpv6) {
         boolean ipv6Host = this.looksLikeIpAddress(this.host);
         boolean fourPart = this.isFourPartAddress(this.host);
         if (!ipv6Host && !fourPart) {
            try {
               FtpBaseImplementation$AsyncReverseDNSLookup ipAddressResolver = new FtpBaseImplementation$AsyncReverseDNSLookup(this, this.host);
               Timeout watchdog = new Timeout(1000L);
               ipAddressResolver.start();

               while(!watchdog.expired()) {
                  Thread.sleep(1L);
                  if (FtpBaseImplementation$AsyncReverseDNSLookup.isCompleted(ipAddressResolver)) {
                     this.host = FtpBaseImplementation$AsyncReverseDNSLookup.getHostname(ipAddressResolver);
                     this.debugPrint(messageTable[27] + (watchdog.currentTime() - watchdog.startTime()) + messageTable[25] + this.host + "");
                     break;
                  }
               }

               if (!FtpBaseImplementation$AsyncReverseDNSLookup.isCompleted(ipAddressResolver)) {
                  String message = messageTable[26];
                  if (watchdog.expired()) {
                     message = message + messageTable[24];
                  }

                  this.debugPrint(message);
               }

               ipv6Host = this.looksLikeIpAddress(this.host);
            } catch (Exception e) {
            }
         }

         this.useEPSV = ipv6Host || this.isFeatureSupported(messageTable[28]);
      }

      if (this.useEPSV) {
         this.tryExtendedPassive();
      } else {
         this.sendPassiveCommand();
      }

   }

   /**
    * If the server refuses the extended command, the flag is cleared before the plain command is
    * sent, because parsePassiveResponse and parsePassivePort read the flag to decide how to parse
    * the reply now in response.
    */
   private void tryExtendedPassive() throws FtpException {
      try {
         if (!this.useEPSV) {
            return;
         }

         this.sendCommandAndCheck(messageTable[28]);
      } catch (FtpException e) {
         this.useEPSV = false;
         this.sendPassiveCommand();
      }

   }

   private void sendPassiveCommand() throws FtpException {
      this.sendCommandAndCheck(messageTable[53]);
   }

   private boolean isErrorReply() {
      return this.response.startsWith("") || this.response.startsWith("");
   }

   /**
    * Decodes the single byte in the input encoding and re-encodes it, keeping only the first
    * output byte, so characters that take several bytes are cut short; null, empty or equal
    * encoding names return the byte unchanged.
    */
   private int convertByte(int b, String inputEncoding, String outputEncoding) throws IOException {
      if (inputEncoding != null && outputEncoding != null) {
         if (inputEncoding.length() != 0 && outputEncoding.length() != 0) {
            if (inputEncoding.equalsIgnoreCase(outputEncoding)) {
               return b;
            }

            byte[] inputChars = new byte[1];
            inputChars[0] = (byte)b;
            return new String(inputChars, inputEncoding).getBytes(outputEncoding)[0];
         } else {
            return b;
         }
      } else {
         return b;
      }
   }

   /**
    * Blank or null patterns accept everything; any exception from the factory is rethrown as
    * FtpException so callers handle a single exception type.
    */
   private NameFilter getFileFilter(String filterPattern) throws FtpException {
      try {
         return Flags.hasText(filterPattern) ? filterFactory.create(filterPattern) : new AcceptAllNameFilter();
      } catch (Exception e) {
         throw new FtpException(e.getMessage(), e);
      }
   }

   /**
    * The event enumerates the same Vector that is returned to the caller, so listeners see exactly
    * the returned entries.
    */
   private void fireListingEvent(Vector contents) {
      this.fireEvent(new FtpListingEvent(this.ftp, contents.elements()));
   }

   // stored strings are XOR-encoded with a five-value key
   private static String decode(String encoded) {
      // XOR with the same position-based key applied twice gives back the input, and interning
      // lets table entries share storage with equal string constants.
      char[] chars = encoded.toCharArray();

      for(int i = 0; i < chars.length; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 120;
            break;
         case 1:
            key = 91;
            break;
         case 2:
            key = 17;
            break;
         case 3:
            key = 42;
            break;
         default:
            key = 73;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return new String(chars).intern();
   }

   static {
      // Runs once at class load; lineTerminator and all 74 table entries are set before the shared
      // parser and filter factory are created.
      String[] msg = new String[74];
      lineTerminator = decode("");
      msg[0] = decode("");
      msg[1] = decode("");
      msg[2] = decode("");
      msg[3] = decode("");
      msg[4] = decode("");
      msg[5] = decode("");
      msg[6] = decode("");
      msg[7] = decode("");
      msg[8] = decode("");
      msg[9] = decode("");
      msg[10] = decode("");
      msg[11] = decode("");
      msg[12] = decode("");
      msg[13] = decode("");
      msg[14] = decode("");
      msg[15] = decode("");
      msg[16] = decode("");
      msg[17] = decode("");
      msg[18] = decode("");
      msg[19] = decode("");
      msg[20] = decode("");
      msg[21] = decode("");
      msg[22] = decode("");
      msg[23] = decode("");
      msg[24] = decode("");
      msg[25] = decode("");
      msg[26] = decode("");
      msg[27] = decode("");
      msg[28] = decode("");
      msg[29] = decode("");
      msg[30] = decode("");
      msg[31] = decode("");
      msg[32] = decode("");
      msg[33] = decode("");
      msg[34] = decode("");
      msg[35] = decode("");
      msg[36] = decode("");
      msg[37] = decode("");
      msg[38] = decode("");
      msg[39] = decode("");
      msg[40] = decode("");
      msg[41] = decode("");
      msg[42] = decode("");
      msg[43] = decode("");
      msg[44] = decode("");
      msg[45] = decode("");
      msg[46] = decode("");
      msg[47] = decode("");
      msg[48] = decode("");
      msg[49] = decode("");
      msg[50] = decode("");
      msg[51] = decode("");
      msg[52] = decode("");
      msg[53] = decode("");
      msg[54] = decode("");
      msg[55] = decode("");
      msg[56] = decode("");
      msg[57] = decode("");
      msg[58] = decode("");
      msg[59] = decode("");
      msg[60] = decode("");
      msg[61] = decode("");
      msg[62] = decode("");
      msg[63] = decode("");
      msg[64] = decode("");
      msg[65] = decode("");
      msg[66] = decode("");
      msg[67] = decode("");
      msg[68] = decode("");
      msg[69] = decode("");
      msg[70] = decode("");
      msg[71] = decode("");
      msg[72] = decode("");
      msg[73] = decode("");
      messageTable = msg;
      mlsdParser = new MLSDParser();
      filterFactory = new DefaultNameFilterFactory();
   }

    /**
     * Returned by getInputStream; reads pass straight to the data connection's stream, and close
     * also reads the server's reply to the transfer, which keeps the control channel's replies
     * matched to their commands.
     */
    static class DataConnectionInputStream extends InputStream {
      private final InputStream input;
      private final FtpConnection connection;

      /**
       * The data stream is taken at construction, so openDataConnection must already have opened
       * the connection.
       */
      public DataConnectionInputStream( 
                                      FtpBaseImplementation this$0, 
                                      FtpConnection connection ) 
        throws FtpException {
        this.this$0 = this$0;

        this.connection = connection;
        this.input = this.connection.getInputStream();
      }

      public int available() throws IOException {
        return input.available();
      }

      public int read() throws IOException {
        return input.read();
      }

      /**
       * Closes the stream and the socket before reading the reply, since the server reports
       * completion only after the data socket closes; a failed reply read is ignored but still
       * leaves its text in the outer response.
       */
      public void close() {
        IoUtils.closeQuietly(input);
        connection.close();
        try {
          this$0.readResponse();
        } catch ( FtpException ex ) {}
      }

      public void reset() throws IOException {
        input.reset();
      }

      public boolean markSupported() {
        return input.markSupported();
      }

      public void mark( int readlimit ) {
        input.mark(readlimit);
      }

      public long skip( long n ) throws IOException {
        return input.skip(n);
      }

      public int read( byte[] buffer ) throws IOException {
        return input.read(buffer);
      }

      public int read( byte[] buffer, int offset, int length ) throws IOException {
        return input.read(buffer, offset, length);
      }


  
      // --- Auto Generated Outer This -----------------------------------------

      private final FtpBaseImplementation this$0;
  
      // --- Auto Generated Outer This -----------------------------------------

    } // InputStream

    /**
     * Returned by getOutputStream; writes pass straight to the data connection, and close ends the
     * upload and reads the server's reply to it.
     */
    static final class DataConnectionOutputStream extends OutputStream {
      private final OutputStream output;
      private final FtpConnection connection;

      public DataConnectionOutputStream( 
                                       FtpBaseImplementation this$0, 
                                       FtpConnection connection ) throws FtpException {
        // The data stream is taken at construction, so openDataConnection must already have opened
        // the connection.
        this.this$0 = this$0;

        this.connection = connection;
        this.output = this.connection.getOutputStream();
      }

      /**
       * Closing the socket marks the end of the upload for the server, so it must come before the
       * reply read; a failed read is ignored and leaves its text in the outer response.
       */
      public void close() throws IOException {
        IoUtils.closeQuietly(output);
        connection.close();
        try {
          this$0.readResponse();
        } catch ( FtpException ex ) {}
      }

      public void flush() throws IOException {
        output.flush();
      }

      public void write( int b ) throws IOException {
        output.write(b);
      }

      public void write( byte[] buffer ) throws IOException {
        output.write(buffer);
      }

      public void write( byte[] buffer, int offset, int length ) throws IOException {
        output.write(buffer, offset, length);
      }


  
      // --- Auto Generated Outer This -----------------------------------------

      private final FtpBaseImplementation this$0;
  
      // --- Auto Generated Outer This -----------------------------------------

    } // OutputStream
}
