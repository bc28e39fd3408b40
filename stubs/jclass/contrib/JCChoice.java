// Stand-in for KL Group JClass jclass.contrib.JCChoice (commercial, not served): a plain AWT choice.
package jclass.contrib;

import java.awt.Choice;

public class JCChoice extends Choice {
}
