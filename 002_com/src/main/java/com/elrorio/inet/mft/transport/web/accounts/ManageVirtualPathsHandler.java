/*
 * Serves the web forms that add a virtual path to a managed account or edit one of its virtual
 * paths. The handle(MessageEvent) method registers this object with the session for the add and
 * edit message classes, so later messages of those types reach the two message handlers. Each
 * message handler first reorders and prunes the account's descriptors to match the submitted
 * paths, then on a save validates the form and adds or replaces a descriptor, and always writes
 * the list back to the account. It then renders either a redirect or the form view, which
 * createView fills with the shared model objects.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.mft.resources.GetResourcesRequest;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.VfsFactory;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.web.accounts.validator.VirtualPathValidator;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Because getRestrictDir, isAllowProxyMapping and getDescriptor take an AddVirtualPathMsg but are
 * also called with an EditVirtualPathMsg, the edit message type must be assignable to the add
 * message type for this class to compile.
 */
public class ManageVirtualPathsHandler extends AccountMessageHandler
      implements AddVirtualPathMsg.Handler, EditVirtualPathMsg.Handler {
   
   /**
    * A POST carrying this parameter, in any value, counts as a save request in isSave.
    */
   private static final String PARAM_SAVE   = xorDecode(toXorChars("")); //$NON-NLS-1$

   /**
    * A POST carrying this parameter counts as a cancel in isCancel; if both parameters arrive, the
    * save is still applied and the cancel branch chooses the redirect.
    */
   private static final String PARAM_CANCEL = xorDecode(toXorChars("")); //$NON-NLS-1$

   /**
    * Names read only by index: 0 to 2 are model keys set in createView, 3 is the redirect target,
    * 4 to 7 belong to the edit and add views, and 8 to 11 are session option keys and the class
    * names loaded through classLiteral.
    */
   private static final String[] strings = new String[] {
         xorDecode(toXorChars("" //$NON-NLS-1$
         )),
         xorDecode(toXorChars("" //$NON-NLS-1$
         )),
         xorDecode(toXorChars("" //$NON-NLS-1$
         )),
         xorDecode(toXorChars("" //$NON-NLS-1$
         )),
         xorDecode(toXorChars("" //$NON-NLS-1$
         )),
         xorDecode(toXorChars("" //$NON-NLS-1$
         )),
         xorDecode(toXorChars("" //$NON-NLS-1$
         )),
         xorDecode(toXorChars("" //$NON-NLS-1$
         )),
         xorDecode(toXorChars("" //$NON-NLS-1$
         )),
         xorDecode(toXorChars("" //$NON-NLS-1$
         )),
         xorDecode(toXorChars("" //$NON-NLS-1$
         )),
         xorDecode(toXorChars("" //$NON-NLS-1$
         )) };

   /**
    * For each of the two message classes it sets a session option to the class and then binds this
    * handler to it.
    */
   public void handle(MessageEvent event) {
      Session session = event.getSession();
      // The class is loaded through classLiteral on first use and cached in the static field, so
      // the bind on the next line reuses the same Class object.
      session.setOption(strings[8],
            addVirtualPathMsgClass == null ? (addVirtualPathMsgClass = classLiteral(strings[11])) : addVirtualPathMsgClass);
      session.bind(addVirtualPathMsgClass == null ? (addVirtualPathMsgClass = classLiteral(strings[11]))
            : addVirtualPathMsgClass, this);
      session.setOption(strings[10],
            editVirtualPathMsgClass == null ? (editVirtualPathMsgClass = classLiteral(strings[9])) : editVirtualPathMsgClass);
      session.bind(editVirtualPathMsgClass == null ? (editVirtualPathMsgClass = classLiteral(strings[9])) : editVirtualPathMsgClass, this);
   }

   /**
    * @see com.elrorio.inet.mft.transport.web.accounts.AddVirtualPathMsg.Handler#handle(com.elrorio.inet.mft.transport.web.accounts.AddVirtualPathMsg)
    */
   public void handle(AddVirtualPathMsg message) {
      ResponseResult result = message.getResult();
      Account account = getManagedAccount(message);
      // The merged list is built before checking for a save, so reordering and removal from the
      // submitted paths happen on cancel and on failed validation too.
      List resources = mergeResources(message.getActualPaths(), account.getResources());
      if (isSave(message)) {
         // The validator checks against the account's descriptors as stored before this request,
         // not against the merged list.
         VirtualPathValidator validator = new VirtualPathValidator(account.getLogin(), account.getResources(),
               getRestrictDir(message), isAllowProxyMapping(message));
         validator.validate((WebMsg) message, result);
         // A valid new descriptor is appended after all existing ones.
         if (result.isSuccess())
            resources.add(getDescriptor(message));
      }

      // The list is written back on every request, so a cancel still keeps the merged order and
      // removals.
      account.setResources((VirtualFileDescriptor[]) resources.toArray(new VirtualFileDescriptor[resources.size()]));
      View view = null;
      // A cancel or a successful save leads to the redirect; any other request, including a failed
      // save, shows the add form again with the validation result.
      if ((isCancel(message)) || ((isSave(message)) && result.isSuccess())) {
         view = new RedirectView(strings[3]);
         if (AccountMsg.sharedFlag)
            view = createAddView(getAccount(message.getAccountKey()).getAdministration(), message);
      } else {
         view = createAddView(getAccount(message.getAccountKey()).getAdministration(), message);
      }

      // Rendering happens before setHandled, so the message is marked handled only after a
      // response has been written.
      view.render(message.getRequest(), message.getResponse());
      message.setHandled();
   }

   /**
    * @see com.elrorio.inet.mft.transport.web.accounts.EditVirtualPathMsg.Handler#handle(com.elrorio.inet.mft.transport.web.accounts.EditVirtualPathMsg)
    */
   public void handle(EditVirtualPathMsg message) {
      boolean original = AccountMsg.sharedFlag;

      ResponseResult result = message.getResult();
      Account account = getManagedAccount(message);
      List resources = mergeResources(message.getActualPaths(), account.getResources());
      // The position is looked up in the merged list, not in the account's stored array, so the
      // replacement lands where the submitted order put it.
      int workdirIndex = indexOfPath(message.getPath(), resources);
      if (isSave(message)) {
         VirtualPathValidator validator = new VirtualPathValidator(account.getLogin(), account.getResources(),
               getRestrictDir(message), isAllowProxyMapping(message));
         validator.validate((WebMsg) message, result);
         // When the edited path is not in the merged list the save changes nothing, even if
         // validation succeeded.
         if ((result.isSuccess()) && (workdirIndex != -1))
            resources.set(workdirIndex, getDescriptor(message));
      }

      account.setResources((VirtualFileDescriptor[]) resources.toArray(new VirtualFileDescriptor[resources.size()]));
      View view = null;
      if ((isCancel(message)) || ((isSave(message)) && result.isSuccess())) {
         view = new RedirectView(strings[3]);
         if (original) {
            view = createEditView(
                  (workdirIndex != -1) ? (VirtualFileDescriptor) resources.get(workdirIndex) : null,
                  getAccount(message.getAccountKey()).getAdministration(), message);
         }
      } else {
         // The form shows the descriptor at the found position; with no match it receives null in
         // place of a descriptor.
         view = createEditView(
               (workdirIndex != -1) ? (VirtualFileDescriptor) resources.get(workdirIndex) : null, getAccount(
                     message.getAccountKey()).getAdministration(), message);
      }

      view.render(message.getRequest(), message.getResponse());
      message.setHandled();

      if (com.elrorio.util.event.Event.toggleFlag)
         AccountMsg.sharedFlag = !original;
   }

   /**
    * Creates Add VFD properties View.
    * 
    * @param admin
    *           {@link DomainAdministration} instance.
    * @param message
    *           {@link AddVirtualPathMsg} instance.
    * @return Created View instance.
    */
   private View createAddView(DomainAdministration admin, AddVirtualPathMsg message) {
      // A new path starts from default permissions, and the restricted directory is null when the
      // account has no administration.
      return createView(strings[7], new AccessPermissions(), admin, message).addObject(
            strings[6],
            (admin != null) ? admin.getRestrictDir() : null);
   }

   /**
    * Creates Edit VFD properties View.
    * 
    * @param workdir
    *           {@link VirtualFileDescriptor} instance edited.
    * @param admin
    *           {@link DomainAdministration} instance.
    * @param message
    *           {@link EditVirtualPathMsg} instance.
    * @return Created View instance.
    */
   private View createEditView(VirtualFileDescriptor workdir, DomainAdministration admin, EditVirtualPathMsg message) {
      // Both the form permissions and the edited descriptor come from the same descriptor object.
      return createView(strings[5], workdir.getAccessPermissions(), admin, message).addObject(strings[4], workdir);
   }

   /**
    * Creates View for VFD properties handling taking into account administrative
    * restrictions.
    * 
    * @param viewName
    *           View name.
    * @param permissions
    *           {@link AccessPermissions} instance.
    * @param admin
    *           {@link DomainAdministration} instance.
    * @param message
    *           {@link AccountMsg} instance that launched this View creating.
    * @return Created View instance.
    */
   private View createView(String viewName, AccessPermissions permissions, DomainAdministration admin, AccountMsg message) {
      View view = new JstlView(viewName);
      view.addModel(createLoginInfoModel(message));
      view.addObject(message.getResult());
      // Without an administration the mapping flag shown in the form is false.
      view.addObject(strings[2], (admin != null) ? admin.isAllowResourceMapping()
            : Boolean.FALSE);
      // Each view build fires a new resources request for the message's domain.
      view.addObject(strings[0], getResources(message.getDomain()));
      view.addObject(strings[1], permissions);
      return view;
   }

   /**
    * Compares each descriptor's path to path with equals, from the front, returning the first
    * matching index or -1 when none matches.
    */
   private int indexOfPath(String path, List resources) {
      boolean original = com.elrorio.inet.mft.transport.web.accounts.AccountMsg.sharedFlag;
      int ix = 0;
      while (ix < resources.size()) {
         if (((VirtualFileDescriptor) resources.get(ix)).getPath().equals(path))
            return ix;

         ix++;
         if (original == true)
            break;
      }

      return -1;
   }

   /**
    * Returns {@link DomainAdministration} restricted directory.
    * 
    * @param message
    *           {@link AddVirtualPathMsg} instance.
    * @return {@link DomainAdministration} restricted directory.
    */
   private String getRestrictDir(AddVirtualPathMsg message) {
      // Returns null when the account has no administration, so the validator receives no
      // directory restriction.
      Account account = getAccount(message.getAccountKey());
      return (account.getAdministration() != null) ? account.getAdministration().getRestrictDir()
            : null;
   }

   /**
    * Check server mappings allow or not for Account.
    * 
    * @param message
    *           {@link AddVirtualPathMsg} which is initializing.
    * @return servers mappings handling allowed flag.
    */
   private boolean isAllowProxyMapping(AddVirtualPathMsg message) {
      Account account = getAccount(message.getAccountKey());
      // False when the account has no administration; otherwise the administration's resource
      // mapping flag decides.
      return (account.getAdministration() != null)
            && (account.getAdministration().isAllowResourceMapping());
   }

   private ResourceDescriptor[] getResources(MftDomain domain) {
      return new GetResourcesRequest(domain).fire().getDescriptors();
   }

   private boolean isCancel(AccountMsg message) {
      // Only POST requests count, so a GET carrying the cancel parameter is treated as a plain
      // form display.
      RequestContext requestContext = message.getRequestContext();
      return (requestContext.isPostMethod()) && (requestContext.getParameter(PARAM_CANCEL) != null);
   }

   private boolean isSave(AccountMsg message) {
      RequestContext requestContext = message.getRequestContext();
      return (requestContext.isPostMethod()) && (requestContext.getParameter(PARAM_SAVE) != null);
   }

   private List mergeResources(String[] paths, VirtualFileDescriptor[] resources) {
      boolean original = com.elrorio.inet.mft.transport.web.accounts.AccountMsg.sharedFlag;
      // Works on a mutable copy, so the account's array is untouched until the caller sets it;
      // null paths return the copy in its stored order.
      List result = new ArrayList(Arrays.asList(resources));
      if (paths == null)
         return result;

      List pathList = Arrays.asList(paths);
      int ix = 0;
      while (ix < result.size()) {
         // Each kept descriptor is moved to the index its path has in paths; for example stored
         // [/a, /b, /c] with paths [/b, /a] swaps /a and /b at index 0, leaves /a at index 1, then
         // removes /c, giving [/b, /a].
         int pathIndex = pathList.indexOf(((VirtualFileDescriptor) result.get(ix)).getPath());
         if (pathIndex == -1) {
            // The decrement makes the loop recheck the same index, which now holds the element
            // that shifted down after the removal.
            result.remove(ix--);
         }

         if ((pathIndex != -1 || original == true) && pathIndex != ix)
            Collections.swap(result, ix, pathIndex);

         ix++;
         if (original == true)
            break;
      }

      return result;
   }

   /**
    * Create {@link VirtualFileDescriptor} using {@link AddVirtualPathMsg} data.
    * 
    * @param message
    *           {@link AddVirtualPathMsg} instance.
    * @return Created {@link VirtualFileDescriptor} instance.
    */
   private VirtualFileDescriptor getDescriptor(AddVirtualPathMsg message) {
      // The submitted path is resolved against the VFS root; if it resolves to the root itself the
      // default name is appended, so no descriptor is stored at the bare root.
      String path = VfsFactory.resolvePath(VfsFactory.getRootPath(),
            message.getPath());
      if (path.equals(VfsFactory.getRootPath()))
         path += VfsFactory.getDefaultName();
      // The nine permission flags are copied one to one from the form fields.
      AccessPermissions permissions = new AccessPermissions();
      permissions.setFileDownloadingAllowed(message.isFileDownloadingAllowed());
      permissions.setFileUploadingAllowed(message.isFileUploadingAllowed());
      permissions.setFileAppendingAllowed(message.isFileAppendingAllowed());
      permissions.setDirectoryMakingAllowed(message.isDirectoryMakingAllowed());
      permissions.setDirectoryDeletionAllowed(message.isDirectoryDeletionAllowed());
      permissions.setFileDeletionAllowed(message.isFileDeletionAllowed());
      permissions.setFileListingAllowed(message.isFileListingAllowed());
      permissions.setDirectoriesListingAllowed(message.isDirectoriesListingAllowed());
      permissions.setSubdirectoriesBrowsingAllowed(message.isSubdirectoriesBrowsingAllowed());
      // A real path yields a local descriptor with the real path, the create-if-missing flag and
      // the secured and denied flags; otherwise a remote descriptor named by the chosen resource
      // is built, and those three flags are not set.
      if (message.isRealPath()) {
         VirtualLocalFileDescriptor localFileDescriptor = new VirtualLocalFileDescriptor(path,
               permissions, message.getRealPath(), message.isCreateIfNotExists());
         localFileDescriptor.setSecured(message.isSecured());
         localFileDescriptor.setDenied(message.isDenied());
         return localFileDescriptor;
      }
      VirtualRemoteFileDescriptor workDir = new VirtualRemoteFileDescriptor();
      workDir.setAccessPermissions(permissions);
      workDir.setName(message.getResource());
      workDir.setPath(path);
      return workDir;
   }

   static Class addVirtualPathMsgClass;
   static Class editVirtualPathMsgClass;

   static Class classLiteral(String className) {
      try {
         // A missing class is rethrown as NoClassDefFoundError with the original exception kept as
         // its cause.
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }

   private static char[] toXorChars(String str) {
      char[] chars = str.toCharArray();
      // Only a one-character array is changed here, by XOR with 0x38 before xorDecode runs; longer
      // arrays pass through unchanged.
      if (chars.length == 1)
         chars[0] = (char) (chars[0] ^ 0x38);
      return chars;
   }

   // Decodes an obfuscated string literal with a repeating five-value XOR key.
   private static String xorDecode(char[] chars) {
      for (int i = 0; i < chars.length; i++) {
         int key;
         // The key depends only on the index modulo 5, so positions 0, 5, 10 and so on share one
         // key, and the array passed in is changed in place.
         switch (i % 5) {
            case 0:
               key = 7;
               break;
            case 1:
               key = 43;
               break;
            case 2:
               key = 69;
               break;
            case 3:
               key = 18;
               break;
            default:
               key = 56;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      // Interning returns the pooled instance, so equal results share one String object.
      return new String(chars).intern();
   }

}
