/*
 * Enforces license limits on a manager server by answering permission, count, connection, binding
 * and feature requests raised through event contexts. The constructor derives the effective
 * license and a limits handler from the given license and policy. It then binds the instance into
 * the manager context and into the front controller's context. Session and domain events bind it
 * further and register message assemblers, so clients can request license details. A user
 * connection counter is shared state, changed and read only inside synchronized methods.
 */
package com.elrorio.inet.mft.management.server;



import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.ConnectionRequest;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.mft.management.messages.GetLicenseMsg;
import com.elrorio.inet.mft.management.messages.LicenseMsg;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.web.common.EmailFileAllowedRequest;
import com.elrorio.inet.mft.transport.web.common.UiSelectionRequest;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;

public class LicenseEnforcer extends AbstractManagerHandler implements LicenseAware, ConnectionHandler2, ConnectionRequest.Handler, GetLicenseMsg.Handler, FileEventHandler, PermissionListener, ConfigEventHandler2, UserConnectEvent.Handler, UserDisconnectEvent.Handler, UiSelectionRequest.Handler, EmailFileAllowedRequest.Handler, ExpiryHandler, KeystoreSaver.Handler, LicenseInfoLoader.Handler {

    /**
     * Denial messages, class names for binding and a log message, each used by index. Some indices
     * serve more than one handler; for example, index 18 is used for both class permission and
     * email denials.
     */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    /**
     * These assemblers are registered on every new session so that license request and reply
     * messages can be handled there.
     */
    private static final ManagerMsgAssembler[] ASSEMBLERS = new ManagerMsgAssembler[]{new GetLicenseMsg.Assembler(), new LicenseMsg.Assembler()};

    /**
     * The license produced by LicenseBuilder, which is used for every check and reply in place of
     * the constructor argument.
     */
    private final License license;
    private final EventHandlerImpl limits;

    /**
     * Number of connected users, raised and lowered by the connect and disconnect handlers and
     * compared by onConnection, all under the instance lock.
     */
    private long connectionCount;

    /**
     * Order matters here. The limits are built from the processed license in this.license, and
     * binding comes last, so both final fields are assigned before any bound handler can be
     * reached.
     */
    public LicenseEnforcer(EventContext context, License license, EventHandlerImpl policy) {
        super(context);
        this.license = new LicenseBuilder(this.context, license).process().getLicense();
        this.limits = new HandlerEvent(this.context, this.license, policy).process().getHandler();
        bindClasses();
    }

    /**
     * Only the requested class is checked against the limits handler. An allowed request is left
     * untouched.
     */
    public void onPermissionCheck(PermissionChecker request) {
        if (!limits.isAllowed(request.getRequestedClass())) {
            request.setDenied(new PermissionException(STRINGS[18]));
        }
    }

    /**
     * Binds this instance to each new session and registers ASSEMBLERS on it, which lets that
     * session's GetLicenseMsg requests reach the handler below.
     */
    public void handle(RequestEvent event) {
        Session session = event.getSession();
        session.bind(loadClass(STRINGS[1]), this);
        super.registerAssemblers(session, ASSEMBLERS);
    }

    /**
     * The reply goes to the same session with the request id. It carries the license, the allowed
     * types, the keystore flag, the options and the local network interfaces. The request is then
     * marked handled.
     */
    public void handle(GetLicenseMsg msg) {
        new LicenseMsg(msg.getSession(), msg.getId(), license, limits.getAllowedTypes(), limits.isKeystoreAllowed(), limits.getOptions(), getNetworkInterfaces()).send();
        msg.setHandled();
    }

    /**
     * Counts the current sessions and asks the session limit whether that number is exceeded for
     * the expiry date and elapsed duration. The limit can depend on both. So the message rebuilds
     * it from the same values: license type, a separator, the limit, then a suffix.
     */
    public synchronized void handleCount(CountRequest request) {
        int sessionCount = listSessions().length;
        Date expiryDate = license.getExpirationDate();
        long duration = currentDuration();
        if (limits.getSessionLimit().isExceeded(sessionCount, expiryDate, duration)) {
            request.setDenied(new PermissionException(new StringBuffer().append(license.getType()).append(STRINGS[6]).append(limits.getSessionLimit().getLimit(expiryDate, duration)).append(STRINGS[21]).toString()));
        }
    }

    /**
     * Follows the pattern of handleCount, but tests the count carried by the request against the
     * count limit and uses a different suffix.
     */
    public synchronized void handle(CountPermissionRequest request) {
        int value = request.getCount();
        Date expiryDate = license.getExpirationDate();
        long duration = currentDuration();
        if (limits.getCountLimit().isExceeded(value, expiryDate, duration)) {
            request.setDenied(new PermissionException(new StringBuffer().append(license.getType()).append(STRINGS[6]).append(limits.getCountLimit().getLimit(expiryDate, duration)).append(STRINGS[5]).toString()));
        }
    }

    /**
     * Only control connections are limited; other connections pass whatever connectionCount is.
     */
    public synchronized void onConnection(ConnectionRequest request) {
        if (request.isControl()) {
            if (limits.getConnectionLimit().isExceeded(connectionCount, license.getExpirationDate(), currentDuration())) {
                request.setDenied(new com.elrorio.inet.ConfigEventHandler());
            }
        }
    }

    /**
     * The allowed-type test compares exact runtime classes, so an instance of a subclass of an
     * allowed type is refused.
     */
    public void onEvent(BindRequest request) {
        if (!Arrays.asList(limits.getAllowedTypes()).contains(request.getTarget().getClass())) {
            request.setDenied(new PermissionException(new StringBuffer().append(request.getTarget()).append(STRINGS[20]).toString()));
        }
    }

    /**
     * Keystore saving is a plain on/off feature with no counting.
     */
    public void handle7(KeystoreSaver request) {
        if (!limits.isKeystoreAllowed()) {
            request.setDenied(new PermissionException(STRINGS[7]));
        }
    }

    /**
     * Binds this instance into every domain announced by a BindingEvent, under three class names.
     */
    public synchronized void handle(BindingEvent event) {
        MftDomain domain = event.getDomain();
        domain.bind(loadClass(STRINGS[3]), this);
        domain.bind(loadClass(STRINGS[4]), this);
        domain.bind(loadClass(STRINGS[2]), this);
    }

    public synchronized void handle(UserConnectEvent event) {
        connectionCount++;
    }

    public synchronized void handle(UserDisconnectEvent event) {
        connectionCount--;
    }

    public void handle(UiSelectionRequest request) {
        if (!limits.isUiSelectionAllowed()) {
            request.setDenied(new PermissionException(STRINGS[19]));
        }
    }

    public void handle(EmailFileAllowedRequest request) {
        if (!limits.isEmailFileAllowed()) {
            request.setDenied(new PermissionException(STRINGS[18]));
        }
    }

    /**
     * Supplies the processed license rather than the constructor argument.
     */
    public void supplyLicense(LicenseInfoLoader request) {
        request.setLicense(license);
    }

    /**
     * Makes nine bindings on the manager context and one on the front controller's static context.
     * The classes are resolved by name, so a missing one makes construction fail with
     * NoClassDefFoundError.
     */
    private void bindClasses() {
        context.bind(loadClass(STRINGS[10]), this);
        context.bind(loadClass(STRINGS[9]), this);
        context.bind(loadClass(STRINGS[11]), this);
        context.bind(loadClass(STRINGS[12]), this);
        context.bind(loadClass(STRINGS[14]), this);
        context.bind(loadClass(STRINGS[17]), this);
        context.bind(loadClass(STRINGS[13]), this);
        context.bind(loadClass(STRINGS[16]), this);
        context.bind(loadClass(STRINGS[15]), this);
        FrontController.EVENT_CONTEXT.bind(loadClass(STRINGS[8]), this);
    }

    /**
     * A new DurationCalculator runs on every call, so each limit check uses a freshly computed
     * duration.
     */
    private long currentDuration() {
        return new DurationCalculator(context).process().getDuration();
    }

    /**
     * Collects each interface's name, display name and host addresses. When LicenseStore.breakFlag
     * is non-zero, only the first address of the first interface is gathered. On a SocketException
     * the error is logged and whatever was collected so far is returned, possibly an empty array.
     */
    private NetworkInterfaceInfo[] getNetworkInterfaces()  {
        int breakFlag = LicenseStore.breakFlag;
        List list = new ArrayList();
        try {
            Enumeration intfs = NetworkInterface.getNetworkInterfaces();
            while (intfs.hasMoreElements()) {
                NetworkInterface networkInterface = (NetworkInterface) intfs.nextElement();
                List iPs = new ArrayList();
                for (Enumeration addrs = networkInterface.getInetAddresses(); addrs.hasMoreElements();) {
                    InetAddress address = (InetAddress) addrs.nextElement();
                    iPs.add(address.getHostAddress());
                    if (breakFlag != 0) {
                        break;
                    }
                }
                list.add(new NetworkInterfaceInfo(networkInterface.getName(), networkInterface.getDisplayName(), (String[]) iPs.toArray(new String[iPs.size()])));
                if (breakFlag != 0) {
                    break;
                }
            }
        } catch (SocketException e) {
            logger.log(Level.WARNING, STRINGS[0], e);
        }
        return (NetworkInterfaceInfo[]) list.toArray(new NetworkInterfaceInfo[list.size()]);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes the obfuscated string constants
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xc;
        }
        return chars;
    }

    /**
     * Uses the same position-modulo-5 scheme as in LicenseChecker, with this class's own keys.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
