/*
 * Singleton SequenceType for sequences complete at exactly two characters, with no parameters; the
 * canonical form is simply the buffered text as received.
 */
package com.elrorio.inet.terminal;

public class SimpleType implements SequenceType {

    private static final SimpleType instance = new SimpleType();
    
    public static SimpleType getInstance() {
        return instance;
    }
    
    private SimpleType() {
        super();
    }

    @Override
    public boolean isComplete(StringBuffer sequenceBuffer) {
        // Exactly two buffered characters complete the sequence; any other length reports false.
        return sequenceBuffer.length() == 2;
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
