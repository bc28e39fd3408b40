/*
 * Visitor over transfer-script nodes: each node's apply calls one method here, passing itself and
 * the caller's data unchanged, and returns what that method returns. Walking the root's children
 * and calling apply on each therefore reaches one method per parsed line.
 */
package com.elrorio.ant;

/** Visits the statements of a transfer script (see {@link SyntaxParser}). */
public interface ParseListener {
    /**
     * Reached through the base SyntaxNode.apply, which is also the apply of the root node the
     * parser returns.
     */
    Object visitUnsupported(SyntaxNode node, Object data) throws TaskException;

    /**
     * Comment lines and blank lines each get their own node, so these lines reach the listener as
     * well.
     */
    Object visitIgnored(IgnoreWorkflow node, Object data) throws TaskException;

    Object visitSkipped(SkipWorkflow node, Object data) throws TaskException;

    Object executeCommand(ExecuteWorkflow node, Object data) throws TaskException;

    Object copyFile(CopyWorkflow node, Object data) throws TaskException;

    Object moveFile(MoveWorkflow node, Object data) throws TaskException;

    Object setEncoding(SetEncodingWorkflow node, Object data) throws TaskException;

    Object printMessage(MessageWorkflow node, Object data) throws TaskException;

    /**
     * applyOption serves "property" lines and applyOptionAlt serves "option" lines; both nodes
     * carry a name and a value as written.
     */
    Object applyOption(SetPropertyWorkflow node, Object data) throws TaskException;

    Object applyOptionAlt(SetOptionWorkflow node, Object data) throws TaskException;

    Object promptInput(PromptWorkflow node, Object data) throws TaskException;

    Object promptPassword(PromptPasswordWorkflow node, Object data) throws TaskException;

    /**
     * setVariable serves the "set name value" command, while applyVariable serves a bare "name =
     * value" line.
     */
    Object setVariable(SetVariableWorkflow node, Object data) throws TaskException;

    Object applyVariable(ApplyVariableWorkflow node, Object data) throws TaskException;

    Object setHostName(SetHostWorkflow node, Object data) throws TaskException;

    Object setLocalDir(SetLocalDirWorkflow node, Object data) throws TaskException;

    Object connectCommand(ConnectWorkflow node, Object data) throws TaskException;

    Object disconnectCommand(DisconnectWorkflow node, Object data) throws TaskException;

    Object setRemoteDir(SetRemoteDirWorkflow node, Object data) throws TaskException;

    Object setAsciiMode(SetAsciiModeWorkflow node, Object data) throws TaskException;

    /**
     * Receives the node built for "lmdelete", whose class is RenameWorkflow.
     */
    Object deleteRemoteFile(RenameWorkflow node, Object data) throws TaskException;

    Object deleteLocalFile(DeleteLocalWorkflow node, Object data) throws TaskException;

    Object removeDir(RemoveDirWorkflow node, Object data) throws TaskException;

    Object createDirectory(CreateDirWorkflow node, Object data) throws TaskException;

    Object listDirectory(ListWorkflow node, Object data) throws TaskException;

    Object uploadFile(UploadWorkflow node, Object data) throws TaskException;

    Object downloadFile(DownloadWorkflow node, Object data) throws TaskException;

    Object deleteDirectory(DeleteDirectoryWorkflow node, Object data) throws TaskException;

    Object changeDirectory(ChangeDirWorkflow node, Object data) throws TaskException;

    Object setTransferMode(SetTransferModeWorkflow node, Object data) throws TaskException;

    /**
     * Receives the node built for the "rename" command.
     */
    Object renameFile2(RenameFile2Workflow node, Object data) throws TaskException;

    Object changePermissions(ChangePermissionsWorkflow node, Object data) throws TaskException;

    Object listFiles(ListFilesWorkflow node, Object data) throws TaskException;

    /**
     * Receives the "wait" node, whose seconds are already parsed to an int with any quotes
     * stripped.
     */
    Object scheduleWait(ScheduledWorkflow node, Object data) throws TaskException;
}
