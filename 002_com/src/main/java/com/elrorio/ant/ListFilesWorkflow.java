package com.elrorio.ant;

/** Lists the remote file names, optionally matching a filter. */
public class ListFilesWorkflow extends SyntaxNode {
    private String filter;

    /**
     * Built from "ls"; filter is null when no argument follows.
     */
    public ListFilesWorkflow(String filter) {
        this.filter = filter;
    }

    public String getFilter() {
        return filter;
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.listFiles(this, data);
    }
}
