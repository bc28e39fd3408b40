/*
 * Tree node holding one script string; accept dispatches to the visitor's visit overload for this
 * type and returns its result.
 */
package com.elrorio.ftcl;

public class ScriptNode extends FtclNode {
    /**
     * Stays null until setScript is called.
     */
    private String script;

    public ScriptNode(int id) {
        super(id);
    }

    public ScriptNode(FtclParent p, int id) {
        super(p, id);
    }

    @Override
    public Object accept(FtclVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }
}
