/*
 * Node for "chmod", which the script writes as permissions then file but which is built with
 * fileName first; both strings keep any quotes, and apply dispatches to
 * listener.changePermissions.
 */
package com.elrorio.ant;

/** Changes the permissions of a remote file. */
public class ChangePermissionsWorkflow extends SyntaxNode {
    private String fileName;
    private String permissions;

    public ChangePermissionsWorkflow(String fileName, String permissions) {
        this.fileName = fileName;
        this.permissions = permissions;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPermissions() {
        return permissions;
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.changePermissions(this, data);
    }
}
