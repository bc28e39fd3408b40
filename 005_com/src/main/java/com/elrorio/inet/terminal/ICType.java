/*
 * Singleton SequenceType for sequences that are complete at exactly three characters; they carry
 * no numeric parameters and their canonical form is the buffered text unchanged.
 */
package com.elrorio.inet.terminal;

public class ICType implements SequenceType {
    
    private static final ICType instance = new ICType();
    
    public static ICType getInstance() {
        return instance;
    }

    private ICType() {
        super();
    }
    
    @Override
    public boolean isComplete(StringBuffer sequenceBuffer) {
        // A buffer shorter than three is still incomplete; only length three counts as complete.
        return sequenceBuffer.length() == 3;
    }
    
    @Override
    public int[] getParameters(StringBuffer sequenceBuffer) {
        return new int[0];
    }
    
    @Override
    public String getCanonicalForm(StringBuffer sequenceBuffer) {
        return sequenceBuffer.toString();
    }    
}
