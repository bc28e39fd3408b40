/*
 * A wizard step that edits a boolean expression both as a tree and in an ExpressionBuilderPanel.
 * setExpression wraps the given Expression in a root ExpressionNode, loads it into the builder and
 * rebuilds the tree from that node's left and right children. Selecting a tree node loads that
 * node into the builder, and updateSelectedNode writes the builder's result back into the selected
 * node and rebuilds the tree. getExpression turns the root node back into an Expression, so
 * setExpression or resetExpression must run before it, since rootNode starts out null.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.Tree;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.Expression;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class ClassExpressionPanel extends WizardStepPanel {

    public static final String nameResourceKey;
    public static final String descriptionResourceKey;

    public static final String treeBorderResourceKey;
    public static final String editorBorderResourceKey;

    private static final String[] labels;

    /**
     * Given as the minimum size of both split-pane sides, so the divider can be dragged until
     * either side is fully hidden.
     */
    private static final Dimension emptySize = new Dimension(0, 0);

    /**
     * The initial divider position in pixels, which is the starting width of the tree side.
     */
    private static final int dividerLocation = 170;
    /**
     * The base gap: each BorderLayout here uses spacing * 3, that is 4 * 3 = 12 pixels of vertical
     * gap, and the description area shows 4 rows.
     */
    private static final int spacing = 4;

    private final ExpressionBuilderPanel expressionPanel;
    private final JTextArea descriptionArea;
    private final ClassExpressionAction classSelector;
    private final String name;
    private final String description;

    /**
     * This initializer reads labels, which the static block fills in before any instance exists.
     */
    private Tree tree = new Tree(labels[1]);
    /**
     * Stays null until setExpression runs; refreshTree does nothing while it is null, but
     * getExpression does not check it.
     */
    private ExpressionNode rootNode;

    public ClassExpressionPanel(EventContext context) {
        super(context, new JPanel(new BorderLayout(0, spacing * 3)));
        boolean flagValue = PropertyPanel.flag;

        // The handler calls back into this panel through handleSelectionChanged, which reaches the
        // private onSelectionChanged.
        tree.addTreeSelectionListener(new TreeSelectionHandler(this));

        expressionPanel = new ExpressionBuilderPanel(this.context);
        classSelector = new ClassExpressionAction(this.context, this);
        JButton activateButton = new JButton(new ActivateAction(this.context, this));
        JButton refreshButton = new JButton(new RefreshAction(this.context, this));
        JButton classSelectorButton = new JButton(classSelector);

        JPanel leftButtonPanel = UITools.createButtonsPanel(new JButton[] { activateButton, refreshButton, classSelectorButton }, SwingConstants.LEFT);
        descriptionArea = new JTextArea();
        descriptionArea.setRows(spacing);
        descriptionArea.setEditable(false);
        descriptionArea.setBackground(Color.WHITE);

        JPanel editPanel = new JPanel(new BorderLayout(0, spacing * 3));
        editPanel.add(leftButtonPanel, labels[0]);
        editPanel.add(new JScrollPane(descriptionArea), labels[3]);

        JPanel rightPanel = new JPanel(new BorderLayout(0, spacing * 3));
        // Despite its name, this panel holds the tree and becomes the split pane's left component
        // below, while leftPanel holds the editor and goes on the right.
        rightPanel.setBorder(BorderFactory.createTitledBorder(new StringResource(this.context, treeBorderResourceKey).toString()));
        rightPanel.add(new JScrollPane(tree), labels[3]);
        rightPanel.setMinimumSize(emptySize);

        JPanel leftPanel = new JPanel(new BorderLayout(0, spacing * 3));
        leftPanel.setBorder(BorderFactory.createTitledBorder(new StringResource(this.context, editorBorderResourceKey).toString()));
        leftPanel.add(expressionPanel, labels[3]);
        leftPanel.add(editPanel, labels[2]);
        leftPanel.setMinimumSize(emptySize);

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setDividerSize(5);
        splitPane.setDividerLocation(dividerLocation);
        splitPane.setOneTouchExpandable(true);
        splitPane.setContinuousLayout(true);
        splitPane.setLeftComponent(rightPanel);
        splitPane.setRightComponent(leftPanel);

        body.add(splitPane, labels[3]);

        name = new StringResource(this.context, nameResourceKey).toString();
        description = new StringResource(this.context, descriptionResourceKey).toString();
        header.setText(name, description);
        if (flagValue) {
            Event.flag = !Event.flag;
        }
    }

    /**
     * Adds child under parent, then recurses pre-order into the child's left and right subtrees,
     * stopping at null. For a root with left a and right OR(b, c), the calls add a, then OR, then
     * b and c under OR.
     */
    private void addTreeNodes(ExpressionNode parent, ExpressionNode child) {
        if (child == null) {
            return;
        }

        tree.addNode(parent, child);
        addTreeNodes(child, child.getLeft());
        addTreeNodes(child, child.getRight());
    }

    public Expression getExpression() {
        return rootNode.toExpression();
    }

    /**
     * Replaces the whole tree: the old root and any unsaved selection are dropped, and the builder
     * now shows the new root.
     */
    public void setExpression(Expression expression) {
        rootNode = new ExpressionNode(expression);
        expressionPanel.setExpression(rootNode);
        refreshTree();
    }

    /**
     * Resets to the constant TRUE, which the tree shows as a single root with no children.
     */
    public void resetExpression() {
        setExpression(new ConstantExpression(Boolean.TRUE));
    }

    /**
     * With nothing selected, the builder's current content is discarded and the tree is left as it
     * is.
     */
    public void updateSelectedNode() {
        ExpressionNode selected = getSelectedNode();
        if (selected != null) {
            selected.setExpression(expressionPanel.getExpression());
            refreshTree();
        }
    }

    public void setTargetClass(Class type) {
        expressionPanel.setTargetClass(type);
        classSelector.setSelectedClass(type);
    }

    public String getDescription() {
        return description;
    }

    /**
     * This step never blocks the wizard, because it always reports itself correct.
     */
    public boolean isCorrect() {
        return true;
    }

    public String toString() {
        return name;
    }

    /**
     * The tree is cleared and rebuilt from rootNode on each call rather than patched, then
     * revalidated and repainted. The description area is set last, from the whole expression, so
     * it always matches the rebuilt tree.
     */
    private void refreshTree() {
        if (rootNode == null) {
            return;
        }

        tree.clearNodes();
        tree.setRoot(rootNode);
        addTreeNodes(rootNode, rootNode.getLeft());
        addTreeNodes(rootNode, rootNode.getRight());
        tree.revalidate();
        tree.repaint();
        descriptionArea.setText(getExpression().toString());
    }

    /**
     * The cast assumes every tree node is a DefaultMutableTreeNode whose user object is an
     * ExpressionNode; any other user object throws ClassCastException.
     */
    private ExpressionNode getSelectedNode() {
        TreePath path = tree.getSelectionPath();
        if (path == null) {
            return null;
        }

        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
        return (ExpressionNode)node.getUserObject();
    }

    /**
     * Only loads the selected node into the builder. Edits made to the previous node are lost
     * unless updateSelectedNode ran before the selection changed.
     */
    private void onSelectionChanged(TreeSelectionEvent e) {
        ExpressionNode node = getSelectedNode();
        if (node != null) {
            expressionPanel.setExpression(node);
        }
    }

    /**
     * A package-level static bridge that lets TreeSelectionHandler reach the private selection
     * logic of the panel it was given.
     */
    static void handleSelectionChanged(ClassExpressionPanel witness, TreeSelectionEvent e) {
        witness.onSelectionChanged(e);
    }

    // XOR-decodes an obfuscated string constant
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ '\u004d');
        }

        return chars;
    }

    private static String decodeChars(char[] chars) {
        String key = "\'vSvM";

        for (int i = 0, n = chars.length; i < n; ++i) {
            char c = chars[i];
            int k = key.charAt(i % key.length());
            chars[i] = (char)(c ^ k);
        }

        return new String(chars).intern();
    }

    static {
        descriptionResourceKey = decodeChars(xorChars(""));
        treeBorderResourceKey = decodeChars(xorChars(""));
        editorBorderResourceKey = decodeChars(xorChars(""));
        nameResourceKey = decodeChars(xorChars(""));
        labels = new String[]{ decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")) };
    }
}
