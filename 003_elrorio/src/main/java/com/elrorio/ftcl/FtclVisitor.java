/*
 * Declares one visit overload per kind of FTCL script node; each node's accept passes itself here,
 * so the overload that runs is picked by the node's static type. The data argument carries the
 * caller's state down the walk, and the returned Object flows back out through accept.
 */
package com.elrorio.ftcl;

/**
 * Visits the nodes of an FTCL script tree.
 */
public interface FtclVisitor {

    /**
     * An FTCLException thrown by any visit propagates out through accept and ends the walk unless
     * a caller catches it.
     */
    Object visit(CommentNode node, Object data) throws FTCLException;

    Object visit(CountNode node, Object data) throws FTCLException;

    Object visit(EmptyNode node, Object data) throws FTCLException;

    Object visit(FlippedPairNode node, Object data) throws FTCLException;

    Object visit(IdNode node, Object data) throws FTCLException;

    Object visit(InvertedPairNode node, Object data) throws FTCLException;

    Object visit(KeyValueNode node, Object data) throws FTCLException;

    Object visit(LabelNode node, Object data) throws FTCLException;

    Object visit(NameNode node, Object data) throws FTCLException;

    Object visit(PathNode node, Object data) throws FTCLException;

    Object visit(PlainNode node, Object data) throws FTCLException;

    Object visit(PlainNodeA node, Object data) throws FTCLException;

    Object visit(PlainNodeB node, Object data) throws FTCLException;

    Object visit(ReversedPairNode node, Object data) throws FTCLException;

    Object visit(ScriptNode node, Object data) throws FTCLException;

    Object visit(StringIntNode node, Object data) throws FTCLException;

    Object visit(StringValueNode node, Object data) throws FTCLException;

    Object visit(TagNode node, Object data) throws FTCLException;

    Object visit(TextValueNode node, Object data) throws FTCLException;

    Object visit(TitleNode node, Object data) throws FTCLException;

    Object visit(TwoStringNode node, Object data) throws FTCLException;

    Object visit(TypeNode node, Object data) throws FTCLException;

    Object visit(UrlNode node, Object data) throws FTCLException;

    Object visit(ValueNode node, Object data) throws FTCLException;
}
