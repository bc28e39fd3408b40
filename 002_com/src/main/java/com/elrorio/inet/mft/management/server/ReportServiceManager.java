/*
 * Manages a report service in three ways. It answers service requests for report descriptors with
 * ReportServiceHandler instances, it turns running handlers back into descriptors, and it serves
 * three management messages that list, store and delete reports in a named domain. Each message
 * session gets this object bound as the handler for three message types, plus the four assemblers
 * those messages use. After a report is stored, deleted or completed, the service descriptor for
 * that domain is saved again through the inherited saveDescriptor. The classes it binds and
 * compares are loaded by name on first use and cached in static fields.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.inet.mft.audit.reporting.ReportQuery;
import com.elrorio.inet.mft.audit.reporting.ReportRemover;
import com.elrorio.inet.mft.audit.reporting.ReportServiceHandler;
import com.elrorio.inet.mft.audit.reporting.ReportStore;

import com.elrorio.inet.BindableHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.ReportCompletionListener;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteReportMsg;
import com.elrorio.inet.mft.management.messages.GetReportsMsg;
import com.elrorio.inet.mft.management.messages.ReportsMsg;
import com.elrorio.inet.mft.management.messages.StoreReportMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class ReportServiceManager extends AbstractService implements DomainStopListener, ReportCompletionListener, BindableHandler, GetReportsMsg.Handler, StoreReportMsg.Handler, DeleteReportMsg.Handler {
   /**
    * Shared by every session: one assembler each for the list request, the list reply, the store
    * request and the delete request.
    */
   protected static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[]{new com.elrorio.inet.mft.management.messages.GetReportsMsg.Assembler(), new com.elrorio.inet.mft.management.messages.ReportsMsg.Assembler(), new com.elrorio.inet.mft.management.messages.StoreReportMsg.Assembler(), new com.elrorio.inet.mft.management.messages.DeleteReportMsg.Assembler()};
   /**
    * Lazily loaded class caches; null means the class has not been resolved yet.
    */
   static Class serviceClass;
   static Class descriptorClass;
   static Class domainListenerClass;
   static Class firstMessageHandlerClass;
   static Class secondMessageHandlerClass;
   static Class thirdMessageHandlerClass;
   static Class firstListenerClass;
   static Class secondListenerClass;
   // Obfuscated string constants, decoded when the class is initialized.
   private static final String[] strings = new String[]{decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars(""))};

   public ReportServiceManager(EventContext context, String name, DataFileFactory factory) {
      super(context, name, factory);
      this.registerListeners();
   }

   public synchronized void onServiceCommand(ServiceRequest request) {
      // Only descriptors whose class equals the report descriptor class exactly are handled; all
      // others are ignored.
      if (this.isSupported(request.getServiceDescriptor())) {
         try {
            // A PermissionException from this check yields a PermissionDeniedResponse. The check
            // runs before the cast, so no handler is created for a denied request.
            this.checkPermission(request, serviceClass == null?(serviceClass = loadClass(strings[1])):serviceClass);
            ReportServiceDescriptor descriptor = (ReportServiceDescriptor)request.getServiceDescriptor();
            ReportServiceHandler handler = new ReportServiceHandler(request.getSession(), descriptor);
            request.setResponse(handler);
         } catch (PermissionException e) {
            request.setResponse(new PermissionDeniedResponse());
         } catch (Throwable e) {
            // Other failures are logged at WARNING and set as the request's failure.
            logger2.log(Level.WARNING, strings[9], e);
            request.setFailure(new ErrorResponse(e));
         }

      }
   }

   public synchronized void onServiceUpdate(ServiceDescriptorRequest request) {
      if (this.acceptsEvent(request.getDescriptor())) {
         // The cast relies on acceptsEvent having matched the exact service class.
         ReportServiceHandler handler = (ReportServiceHandler)request.getDescriptor();
         // A fresh descriptor is filled from the handler and replaces the one on the request.
         ReportServiceDescriptor descriptor = new ReportServiceDescriptor();
         handler.fillDescriptor(descriptor);
         request.setDescriptor(descriptor);
      }
   }

   public synchronized void bindPermissions(ServiceAccessCheck check) {
      this.denyIfMatching(check, descriptorClass == null?(descriptorClass = loadClass(strings[2])):descriptorClass, serviceClass == null?(serviceClass = loadClass(strings[1])):serviceClass);
   }

   public synchronized void handle(DispatchEventBinding binding) {
      // Subscribes this manager to domain events on the binding's own event context, not on the
      // one passed to the constructor.
      binding.getEventContext().bind(domainListenerClass == null?(domainListenerClass = loadClass(strings[5])):domainListenerClass, this);
   }

   public synchronized void onReportCompleted(ReportCompletedEvent event) {
      try {
         // Errors while saving are logged and not rethrown, so a completed report does not pass a
         // failure back to the event source.
         this.saveDescriptor(event.getDomain(), serviceClass == null?(serviceClass = loadClass(strings[1])):serviceClass);
      } catch (Exception e) {
         logger2.log(Level.WARNING, strings[4], e);
      }

   }

   /**
    * Unlike the other handlers, this method is not synchronized. It only wires the session so that
    * the three report messages reach this object and can be encoded and decoded.
    */
   public void handle(MessageEvent event) {
      Session session = event.getSession();
      session.bind(firstMessageHandlerClass == null?(firstMessageHandlerClass = loadClass(strings[10])):firstMessageHandlerClass, this);
      session.bind(secondMessageHandlerClass == null?(secondMessageHandlerClass = loadClass(strings[12])):secondMessageHandlerClass, this);
      session.bind(thirdMessageHandlerClass == null?(thirdMessageHandlerClass = loadClass(strings[11])):thirdMessageHandlerClass, this);
      this.registerAssemblers(session, assemblers);
   }

   public synchronized void handle(GetReportsMsg msg) {
      try {
         MftDomain domain = this.findDomain(msg.getDomainName());
         // The whole query result is sent in one ReportsMsg, which carries the request id so the
         // reply can be matched to its request.
         Report[] reports = new ReportQuery(domain).execute().getReports();
         ReportsMsg reply = new ReportsMsg(msg.getSession(), msg.getId(), reports);
         reply.send();
      } catch (DomainNotFoundException e) {
         this.sendEmptyError(msg.getSession(), msg.getId());
         return;
      } catch (Exception e) {
         this.sendError(msg.getSession(), msg.getId(), strings[3], "");
         return;
      } finally {
         // Runs on every path, so the message is marked handled even when an error reply was sent.
         msg.setHandled();
      }

   }

   public synchronized void handle(StoreReportMsg msg) {
      try {
         MftDomain domain = this.findDomain(msg.getDomainName());
         ReportStore store = new ReportStore(domain, msg.getReport());
         // The descriptor is saved only after the store succeeds, and the OK reply is sent only
         // after both steps. A failure in either step sends an error reply instead.
         store.store();
         this.saveDescriptor(domain, serviceClass == null?(serviceClass = loadClass(strings[1])):serviceClass);
         this.sendOk(msg.getSession(), msg.getId());
      } catch (DomainNotFoundException e) {
         this.sendEmptyError(msg.getSession(), msg.getId());
         return;
      } catch (Exception e) {
         this.sendError(msg.getSession(), msg.getId(), strings[0], "");
         return;
      } finally {
         msg.setHandled();
      }

   }

   public synchronized void handle(DeleteReportMsg msg) {
      try {
         MftDomain domain = this.findDomain(msg.getDomainName());
         ReportRemover remover = new ReportRemover(domain, msg.getReportName());
         // Same order as storing: remove the report, save the descriptor, then reply OK.
         remover.remove();
         this.saveDescriptor(domain, serviceClass == null?(serviceClass = loadClass(strings[1])):serviceClass);
         this.sendOk(msg.getSession(), msg.getId());
      } catch (DomainNotFoundException e) {
         this.sendEmptyError(msg.getSession(), msg.getId());
         return;
      } catch (Exception e) {
         this.sendError(msg.getSession(), msg.getId(), strings[8], "");
         return;
      } finally {
         msg.setHandled();
      }

   }

   protected void registerListeners() {
      super.registerListeners();
      // These bindings are added to the inherited listeners. Because the constructor calls this
      // method, binding happens during construction.
      this.eventContext.bind(firstListenerClass == null?(firstListenerClass = loadClass(strings[6])):firstListenerClass, this);
      this.eventContext.bind(secondListenerClass == null?(secondListenerClass = loadClass(strings[7])):secondListenerClass, this);
   }

   protected boolean isSupported(ServiceDescriptor descriptor) {
      return (descriptorClass == null?(descriptorClass = loadClass(strings[2])):descriptorClass).equals(descriptor.getClass());
   }

   private boolean acceptsEvent(AbstractMftComponent service) {
      return (serviceClass == null?(serviceClass = loadClass(strings[1])):serviceClass).equals(service.getClass());
   }

   /**
    * Resolves a class by name; a missing class becomes a NoClassDefFoundError that carries the
    * ClassNotFoundException as its cause.
    */
   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
      }
   }

   private static char[] toXorChars(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         // A one-character input is XORed with 'Y', equal to the fifth key 89, before
         // decryptString applies its index-0 key 43 to it.
         chars[0] ^= 'Y';
      }

      return chars;
   }

   /**
    * Uses the repeating keys 43, 7, 62, 64 and 89; index 9 gives 9 % 5 = 4 and the default key 89.
    * The result is interned so equal texts share one instance.
    */
   private static String decryptString(char[] chars) {
      char[] result = chars;
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         int c = chars[i];
         short key;
         switch(i % 5) {
         case 0:
            key = 43;
            break;
         case 1:
            key = 7;
            break;
         case 2:
            key = 62;
            break;
         case 3:
            key = 64;
            break;
         default:
            key = 89;
         }

         result[i] = (char)(c ^ key);
      }

      return (new String(result)).intern();
   }
}
