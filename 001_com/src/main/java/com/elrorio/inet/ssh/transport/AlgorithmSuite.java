/*
 * Works out the algorithm suite for an SSH connection from the client's and the server's
 * key-exchange-init messages. The constructor fills ten final fields, one per category. Each
 * category takes its client-side and server-side name lists and asks the client list for the first
 * name it shares with the server list. The result is then fixed for the life of the object and
 * read back through the getters and toString. A failure in any category stops construction with a
 * TransportException, except the two language categories, which fall back to an empty string.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.ArgChecks;

import java.util.NoSuchElementException;

public class AlgorithmSuite {

  /**
   * Both messages are kept as passed and returned by the getters. Every negotiate method reads its
   * pair of name lists from them, so they must be set before any negotiation runs.
   */
  private final SshMsgKexInit clientInitMsg;
  private final SshMsgKexInit serverInitMsg;

  /**
   * Client-to-server and server-to-client choices are negotiated from separate lists, so the two
   * directions of a connection can end up with different ciphers, MACs, compression or languages.
   */
  private final String keyExchange;
  private final String serverHostKeyFormat;
  private final String clientServerCipher;
  private final String serverClientCipher;
  private final String clientServerCompr;
  private final String serverClientCompr;
  private final String clientServerMac;
  private final String serverClientMac;
  private final String clientServerLang;
  private final String serverClientLang;

  // Labels written by toString() in front of each negotiated value
  private static String[] labels;

  static {
    // Slots are filled in a shuffled order, and toString reads the same indices: 8 key exchange, 4
    // host key, 1 and 9 the two ciphers, 5 and 6 compression, 3 and 2 MACs, 7 and 0 languages.
    String[] labelArray = new String[10];
    String hostKeyLabel = "".intern();
    String clientServerCipherLabel = "".intern();
    String serverClientMacLabel = "".intern();
    String clientServerMacLabel = "".intern();
    String keyExchangeLabel = "".intern();
    String serverClientLangLabel = "".intern();
    String serverClientComprLabel = "".intern();
    String clientServerComprLabel = "".intern();
    String clientServerLangLabel = "".intern();

    labelArray[9] = "".intern();
    labelArray[4] = hostKeyLabel;
    labelArray[1] = clientServerCipherLabel;
    labelArray[2] = serverClientMacLabel;
    labelArray[3] = clientServerMacLabel;
    labelArray[8] = keyExchangeLabel;
    labelArray[0] = serverClientLangLabel;
    labelArray[6] = serverClientComprLabel;
    labelArray[5] = clientServerComprLabel;
    labelArray[7] = clientServerLangLabel;
    labels = labelArray;
  }

  public AlgorithmSuite(SshMsgKexInit clientInitMsg,
                        SshMsgKexInit serverInitMsg)
    throws TransportException {

    // Checked before anything is assigned because every negotiate call dereferences both messages.
    ArgChecks.notNull(clientInitMsg);
    ArgChecks.notNull(serverInitMsg);

    this.clientInitMsg = clientInitMsg;
    this.serverInitMsg = serverInitMsg;

    // Each field is assigned exactly once here. Any exception from a negotiate call is wrapped and
    // rethrown, so a partly negotiated suite is never returned. This includes a
    // NoSuchElementException from one of the eight categories that do not catch it.
    try {
      this.keyExchange = negotiateKexAlgorithm();
      this.serverHostKeyFormat = negotiateServerHostKeyFormat();
      this.clientServerCipher = negotiateClientServerCipher();
      this.serverClientCipher = negotiateServerClientCipher();
      this.clientServerCompr = negotiateClientServerCompr();
      this.serverClientCompr = negotiateServerClientCompr();
      this.clientServerMac = negotiateClientServerMac();
      this.serverClientMac = negotiateServerClientMac();
      this.clientServerLang = negotiateClientServerLanguage();
      this.serverClientLang = negotiateServerClientLanguage();

    } catch (Exception msgKexInit) {
      throw new TransportException(msgKexInit);
    }
  }

  public SshMsgKexInit getClientInitMsg() {
    return clientInitMsg;
  }

  public SshMsgKexInit getServerInitMsg() {
    return serverInitMsg;
  }

  public String getKeyExchange() {
    return keyExchange;
  }

  public String getServerHostKeyFormat() {
    return serverHostKeyFormat;
  }

  public String getClientServerCipher() {
    return clientServerCipher;
  }

  public String getServerClientCipher()
    throws TransportException {
    return serverClientCipher;
  }

  public String getClientServerCompr() {
    return clientServerCompr;
  }

  public String getServerClientCompr() {
    return serverClientCompr;
  }

  public String getClientServerMac() {
    return clientServerMac;
  }

  public String getServerClientMac() {
    return serverClientMac;
  }

  public String getClientServerLang() {
    return clientServerLang;
  }

  public String getServerClientLang() {
    return serverClientLang;
  }

  public String toString() {
    StringBuffer result = new StringBuffer();

    // The output follows the negotiation order in the constructor, not the order of the label
    // indices.
    result.append(labels[8]).append(keyExchange);
    result.append(labels[4]).append(serverHostKeyFormat);
    result.append(labels[1]).append(clientServerCipher);
    result.append(labels[9]).append(serverClientCipher);
    result.append(labels[5]).append(clientServerCompr);
    result.append(labels[6]).append(serverClientCompr);
    result.append(labels[3]).append(clientServerMac);
    result.append(labels[2]).append(serverClientMac);
    result.append(labels[7]).append(clientServerLang);
    result.append(labels[0]).append(serverClientLang);

    return result.toString();
  }

  /**
   * The client list drives the lookup and the server list is the argument. Which shared name wins
   * is left to getFirstCommonNameFrom, so swapping the two lists may change the result.
   */
  private String firstCommonName(SshNameList clientList,
                                 SshNameList serverList) {
    return clientList.getFirstCommonNameFrom(serverList);
  }

  private String negotiateClientServerCipher() {
    return firstCommonName(clientInitMsg.getClientServerEncryptionAlgorithms(),
      serverInitMsg.getClientServerEncryptionAlgorithms());
  }

  private String negotiateServerClientCipher() {
    return firstCommonName(clientInitMsg.getServerClientEncryptionAlgorithms(),
      serverInitMsg.getServerClientEncryptionAlgorithms());
  }

  private String negotiateClientServerCompr() {
    return firstCommonName(clientInitMsg.getClientServerCompressionAlgorithms(),
      serverInitMsg.getClientServerCompressionAlgorithms());
  }

  private String negotiateServerClientCompr() {
    return firstCommonName(clientInitMsg.getServerClientCompressionAlgorithms(),
      serverInitMsg.getServerClientCompressionAlgorithms());
  }

  private String negotiateClientServerMac() {
    return firstCommonName(clientInitMsg.getClientServerMacAlgorithms(),
      serverInitMsg.getClientServerMacAlgorithms());
  }

  private String negotiateServerClientMac() {
    return firstCommonName(clientInitMsg.getServerClientMacAlgorithms(),
      serverInitMsg.getServerClientMacAlgorithms());
  }

  private String negotiateKexAlgorithm() {
    return firstCommonName(clientInitMsg.getKexAlgorithms(),
      serverInitMsg.getKexAlgorithms());
  }

  private String negotiateServerHostKeyFormat() {
    return firstCommonName(clientInitMsg.getServerHostKeyAlgorithms(),
      serverInitMsg.getServerHostKeyAlgorithms());
  }

  /**
   * Unlike the other categories, a language pair with no shared name gives an empty string instead
   * of aborting construction.
   */
  private String negotiateClientServerLanguage() {
    try {
      return firstCommonName(
        clientInitMsg.getClientServerLnguages(),
        serverInitMsg.getClientServerLnguages());
    } catch (NoSuchElementException e) {
      return "";
    }
  }

  private String negotiateServerClientLanguage() {
    try {
      return firstCommonName(
        clientInitMsg.getServerClientLanguages(),
        serverInitMsg.getServerClientLanguages());
    } catch (NoSuchElementException e) {
      return "";
    }
  }
}
