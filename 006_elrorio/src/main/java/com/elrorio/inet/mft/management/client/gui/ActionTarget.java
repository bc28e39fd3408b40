/*
 * Presents a wizard step that edits an expression as a tree: the left pane lists the expression's
 * nodes and the right pane holds a ConditionExpressionPanel for the selected node, plus a
 * read-only summary of the whole expression. setExpression wraps the expression in a root
 * ExpressionNode, loads it into the editor and rebuilds the tree. Selecting a tree node loads that
 * node into the editor, and updateSelectedNode writes the editor's result back into that node and
 * rebuilds the tree. rootNode is the shared state and starts out null, so setExpression or
 * setDefaultExpression must run before getExpression.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.Tree;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.StringResource;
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
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class ActionTarget extends WizardStepPanel {

    /**
     * Resource keys resolved through StringResource against the event context: the title and
     * description go to formPanel, and the other two become the titled borders of the tree and
     * details panes.
     */
    public static final String TITLE_KEY = decodeString(toXorChars(""));
    public static final String DESCRIPTION_KEY = decodeString(toXorChars(""));
    public static final String TREE_TITLE_KEY = decodeString(toXorChars(""));
    public static final String DETAILS_TITLE_KEY = decodeString(toXorChars(""));

    /**
     * A zero minimum size on both sides lets the split pane divider be dragged, or one-touch
     * collapsed, all the way to either edge.
     */
    private static final Dimension MIN_SIZE = new Dimension(0, 0);
    /**
     * Initial divider position in pixels from the left edge, which sets the starting width of the
     * tree pane.
     */
    private static final int DIVIDER_LOCATION = 170;
    /**
     * Number of rows the summary area asks for, which sets its preferred height.
     */
    private static final int ROW_COUNT = 4;

    private final ConditionExpressionPanel expressionEditor;
    private final JTextArea summaryArea;
    private final ShowExpressionAction classChooser;
    private final String title;
    private final String description;

    private Tree tree;
    /**
     * Root of the edited expression; it stays null until setExpression runs, and refreshTree does
     * nothing while it is null.
     */
    private ExpressionNode rootNode;

    /**
     * Builds only the layout and loads no expression, so the tree stays empty until setExpression
     * or setDefaultExpression is called.
     */
    public ActionTarget(EventContext context) {
        super(context, new JPanel(new BorderLayout(0, 12)));
        tree = new Tree(strings[2]);
        tree.addTreeSelectionListener(new TreeSelectionRelay(this));
        expressionEditor = new ConditionExpressionPanel(this.context);
        // Kept in a field so that setTargetClass can pass the class to this action as well as to
        // the editor.
        classChooser = new ShowExpressionAction(this.context, this);
        JButton commitButton = new JButton(new CommitAction(this.context, this));
        JButton closeButton = new JButton(new CloseAction2(this.context, this));
        JButton classButton = new JButton(classChooser);
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[]{commitButton, closeButton, classButton}, 2);

        summaryArea = new JTextArea();
        summaryArea.setRows(ROW_COUNT);
        summaryArea.setEditable(false);
        summaryArea.setBackground(Color.WHITE);

        JPanel summaryPanel = new JPanel(new BorderLayout(0, 12));
        summaryPanel.add(buttonsPanel, strings[3]);
        summaryPanel.add(new JScrollPane(summaryArea), strings[1]);

        JPanel treePanel = new JPanel(new BorderLayout(0, 12));
        treePanel.setBorder(BorderFactory.createTitledBorder(new StringResource(this.context, TREE_TITLE_KEY).toString()));
        treePanel.add(new JScrollPane(tree), strings[1]);
        treePanel.setMinimumSize(MIN_SIZE);

        JPanel detailsPanel = new JPanel(new BorderLayout(0, 12));
        detailsPanel.setBorder(BorderFactory.createTitledBorder(new StringResource(this.context, DETAILS_TITLE_KEY).toString()));
        detailsPanel.add(expressionEditor, strings[1]);
        detailsPanel.add(summaryPanel, strings[0]);
        detailsPanel.setMinimumSize(MIN_SIZE);

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setDividerSize(5);
        splitPane.setDividerLocation(DIVIDER_LOCATION);
        splitPane.setOneTouchExpandable(true);
        splitPane.setContinuousLayout(true);
        splitPane.setLeftComponent(treePanel);
        splitPane.setRightComponent(detailsPanel);

        // contentPanel and formPanel are inherited from WizardStepPanel.
        contentPanel.add(splitPane, strings[1]);

        title = new StringResource(this.context, TITLE_KEY).toString();
        description = new StringResource(this.context, DESCRIPTION_KEY).toString();
        formPanel.setTitleAndDescription(title, description);
    }

    /**
     * Adds the subtree depth-first: the node itself, then its left subtree, then its right. A null
     * child ends that branch, so leaves gain no children. Example: a root with left child a and
     * right child b gives the root, then a under it, then b under it.
     */
    private void addChildNodes(ExpressionNode parentNode, ExpressionNode childNode) {
        if (childNode == null) {
            return;
        }
        tree.addObject(parentNode, childNode);
        addChildNodes(childNode, childNode.getLeft());
        addChildNodes(childNode, childNode.getRight());
    }

    /**
     * Rebuilds the expression from the node tree on each call, so changes made through
     * updateSelectedNode are included.
     */
    public Expression getExpression() {
        return rootNode.toExpression();
    }

    /**
     * Replaces the whole tree. The old nodes are discarded and the editor starts on the root node.
     */
    public void setExpression(Expression expression) {
        rootNode = new ExpressionNode(expression);
        expressionEditor.setExpression(rootNode);
        refreshTree();
    }

    public void setDefaultExpression() {
        // The default is the constant TRUE, which gives a one-node tree.
        setExpression(new ConstantExpression(Boolean.TRUE));
    }

    /**
     * Does nothing when no node is selected. Otherwise it stores the editor's current expression
     * in that node and rebuilds the tree and the summary.
     */
    public void updateSelectedNode() {
        ExpressionNode currentNode = getSelectedNode();
        if (currentNode != null) {
            currentNode.setExpression(expressionEditor.getExpression());
            refreshTree();
        }
    }

    /**
     * Passes the class to both the editor and the chooser action so the two stay in agreement.
     */
    public void setTargetClass(Class targetClass) {
        expressionEditor.setTargetClass(targetClass);
        classChooser.setTargetClass(targetClass);
    }

    public String getDescription() {
        return description;
    }

    /**
     * This step does no validation, so the wizard can always move past it.
     */
    public boolean isCorrect() {
        return true;
    }

    public String toString() {
        return title;
    }

    /**
     * Clears the tree, sets the root again and re-adds both subtrees. revalidate and repaint make
     * Swing lay out and draw the new nodes, and the summary area is then reset from the rebuilt
     * expression's toString.
     */
    private void refreshTree() {
        if (rootNode == null) {
            return;
        }
        tree.clearObjects();
        tree.setRootObject(rootNode);
        addChildNodes(rootNode, rootNode.getLeft());
        addChildNodes(rootNode, rootNode.getRight());
        tree.revalidate();
        tree.repaint();
        summaryArea.setText(getExpression().toString());
    }

    /**
     * Returns null when nothing is selected. Otherwise it relies on Tree holding each added object
     * as the user object of a DefaultMutableTreeNode, and the casts fail if that object is not an
     * ExpressionNode.
     */
    private ExpressionNode getSelectedNode() {
        TreePath selectedPath = tree.getSelectionPath();
        if (selectedPath == null) {
            return null;
        }

        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
        return (ExpressionNode) selectedNode.getUserObject();
    }

    /**
     * Ignores the event's contents and reads the current selection. On deselection the editor
     * keeps showing the previous node.
     */
    private void onSelectionChanged(TreeSelectionEvent treeSelectionEvent) {
        ExpressionNode currentNode = getSelectedNode();
        if (currentNode == null) {
            return;
        }

        expressionEditor.setExpression(currentNode);
    }

    // Entry point for the tree selection listener.
    static void handleSelection(ActionTarget target, TreeSelectionEvent treeSelectionEvent) {
        target.onSelectionChanged(treeSelectionEvent);
    }

    // Strings are stored XOR-masked and decoded on class initialization.
    private static char[] toXorChars(String value) {
        // Only a one-character input gets this extra XOR with 51 before decodeString applies its
        // own key. Longer inputs pass through unchanged.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 51;
        }
        return chars;
    }

    private static String decodeString(final char[] value) {
        // XORs each character in place with a five-entry key chosen by index mod 5. For example,
        // index 7 gives 7 % 5 = 2, so the key is 126.
        for (int i = 0, length = value.length; i < length; i++) {
            value[i] ^= (i % 5 == 0 ? 122 : (i % 5 == 1 ? 114 : (i % 5 == 2 ? 126 : (i % 5 == 3 ? 31 : 51))));
        }
        // Interning makes equal decoded values share one String instance.
        return new String(value).intern();
    }

    /**
     * Looked up by index in the constructor: entry 2 goes to the Tree constructor, and entries 0,
     * 1 and 3 are BorderLayout constraints.
     */
    private static final String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };
}
