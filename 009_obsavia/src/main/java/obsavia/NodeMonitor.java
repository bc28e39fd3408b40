/*
 * Builds a Swing panel that shows sensors from the Sensors table as children of a tree, marks each
 * one active or inactive, and mirrors sensors 1 and 2 as icons on a floor map. The constructor
 * loads the tree, then builds the widgets, then starts a 5-second timer that recomputes activity
 * from recent Humidity rows. A right click on a tree row stores its path in tpath, which the Ping
 * and Reboot menu handlers read later. Ping results go to the log area at the bottom.
 */
package obsavia;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * 
 * This class provides node control operations
 * 
 */
public class NodeMonitor extends javax.swing.JPanel {

    /**
     * Hidden root whose children are only the SensorTreeNode objects added by the constructor,
     * which lets checkActivity cast every child.
     */
    private DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    private JScrollPane leftTreePane;
    private JTextArea logTextArea;
    private JScrollPane bottomTextPane;
    private JLayeredPane mapPanel;
    private JPopupMenu nodeRightClickMenu;
    private JTree nodeTree;
    private JMenuItem pingMenuItem;
    private JMenuItem rebootMenuItem;
    private JLabel sensor1Label;
    private JLabel sensor2Label;
    /**
     * Point and tree path of the last right click, shared between the mouse handler and the two
     * menu handlers.
     */
    private Point p;
    private TreePath tpath;
    /**
     * baglanti1 serves the sensor list and the timer queries; baglanti2 runs the per-sensor count
     * query while rslt1 is still being read.
     */
    dbConnection baglanti1 = new dbConnection();
    dbConnection baglanti2 = new dbConnection();
    Connection con;

    /** Creates a new instance of NodeMonitor */
    public NodeMonitor() {
        try {
            ResultSet rslt1 = baglanti1.returnQueryResult("SELECT * from Sensors");
            while (rslt1.next()) {
                try {
                SensorTreeNode tmp = new SensorTreeNode("Node " + rslt1.getInt("SensorID"));
                tmp.setLocation(rslt1.getString("Location"));
                tmp.setSensorID(rslt1.getInt("SensorID"));
                
                String s = rslt1.getString("LastIP");
                // LastIP must be a dotted IPv4 string with four parts; a null or shorter value
                // throws, and the catch in this loop then skips only that sensor.
                String sip[] = s.split("\\.", 4);
                byte b[] = {Integer.valueOf(sip[0]).byteValue(), Integer.valueOf(sip[1]).byteValue(), Integer.valueOf(sip[2]).byteValue(), Integer.valueOf(sip[3]).byteValue()};
                tmp.setSensorIP(b);

                // A sensor starts as active only if it has at least one Humidity row from the last
                // 30 seconds; the GROUP BY query returns no row otherwise.
                String sQry = "SELECT SensorID sid, COUNT( * ) c "
                        + "FROM Humidity "
                        + "WHERE Time > SUBTIME( NOW( ) , '0 0:0:30.000000' ) "
                        + "AND SensorID=" + tmp.getSensorID() + " "
                        + "GROUP BY sid ";
                ResultSet rslt2 = baglanti2.returnQueryResult(sQry);
                if (rslt2.first()) {
                    tmp.setActive();
                } else {
                    tmp.setInactive();
                }
                root.add(tmp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initComponents must run after the load loop because it builds nodeTree on root, which
        // must already hold the sensors.
        initComponents();
        ImageIcon inactiveIcon = new ImageIcon("images/red.jpg");
        ImageIcon activeIcon = new ImageIcon("images/green.jpg");
        if (inactiveIcon != null) {
            // Arguments go in (inactive, active) order, matching the MyRenderer constructor.
            nodeTree.setCellRenderer(new MyRenderer(inactiveIcon, activeIcon));
        } else {
            System.err.println("Missing icons");
        }
        // javax.swing.Timer fires on the event dispatch thread, so checkActivity may touch the
        // tree and labels directly. Its first run comes 5000 ms after start.
        Timer checkTimer = new Timer(5000, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                checkActivity();
            }
        });
        checkTimer.start();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        nodeRightClickMenu = new JPopupMenu();
        pingMenuItem = new JMenuItem();
        rebootMenuItem = new JMenuItem();
        leftTreePane = new JScrollPane();
        nodeTree = new JTree(root);
        bottomTextPane = new JScrollPane();
        logTextArea = new JTextArea();
        mapPanel = new JLayeredPane();
        sensor1Label = new JLabel(new ImageIcon("images/redO.gif"));
        sensor2Label = new JLabel(new ImageIcon("images/redO.gif"));

        pingMenuItem.setText("Ping");
        pingMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                pingMenuItemActionPerformed(evt);
            }
        });

        nodeRightClickMenu.add(pingMenuItem);

        rebootMenuItem.setText("Reboot");
        rebootMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                rebootMenuItemActionPerformed(evt);
            }
        });

        nodeRightClickMenu.add(rebootMenuItem);

        nodeTree.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseReleased(MouseEvent evt) {
                nodeTreeMouseReleased(evt);
            }
        });

        leftTreePane.setViewportView(nodeTree);

        logTextArea.setColumns(20);
        logTextArea.setRows(5);
        bottomTextPane.setViewportView(logTextArea);

        ImageIcon image = new ImageIcon("images/desks.gif");
        JLabel background = new JLabel(image);
        // The background label needs explicit bounds because a JLayeredPane has no layout manager;
        // without them it would have zero size and not show.
        background.setBounds(0, 0, image.getIconWidth(), image.getIconHeight());
        mapPanel.add(background, JLayeredPane.DEFAULT_LAYER);
        sensor1Label.setText("1");
        // The sensor markers sit at fixed pixel positions on the map image, above the background
        // because POPUP_LAYER is higher than DEFAULT_LAYER.
        sensor1Label.setBounds(80, 30, 80, 60);
        mapPanel.add(sensor1Label, JLayeredPane.POPUP_LAYER);
        sensor2Label.setText("2");
        sensor2Label.setBounds(90, 220, 80, 60);
        mapPanel.add(sensor2Label, JLayeredPane.POPUP_LAYER);


        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The tree pane keeps a fixed preferred width of 152, the map takes the remaining width,
        // and the log spans the full width below both.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, bottomTextPane, GroupLayout.DEFAULT_SIZE, 411, Short.MAX_VALUE).add(GroupLayout.LEADING, layout.createSequentialGroup().add(leftTreePane, GroupLayout.PREFERRED_SIZE, 152, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(mapPanel, GroupLayout.DEFAULT_SIZE, 253, Short.MAX_VALUE))).addContainerGap()));
        // The map and tree share the upper area (284 by default) and the log gets 85 below it;
        // each can grow when the panel is resized.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(mapPanel, GroupLayout.DEFAULT_SIZE, 284, Short.MAX_VALUE).add(leftTreePane, GroupLayout.DEFAULT_SIZE, 284, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.RELATED).add(bottomTextPane, GroupLayout.DEFAULT_SIZE, 85, Short.MAX_VALUE).addContainerGap()));
    }

    private void nodeTreeMouseReleased(MouseEvent evt) {

        // BUTTON3 is the right mouse button; other buttons leave tpath unchanged.
        if (evt.getButton() == MouseEvent.BUTTON3) {
            p = evt.getPoint();
            nodeRightClickMenu.show(nodeTree, p.x, p.y);
            // tpath is kept for the menu handlers; it is null when the click lands outside any
            // row, and those handlers then do nothing.
            tpath = nodeTree.getPathForLocation(p.x, p.y);
            nodeTree.setSelectionPath(tpath);
        }

    }

    /**
     * Renders each tree row with the default look, then swaps in a status icon chosen from the
     * node's active flag.
     */
    private class MyRenderer extends DefaultTreeCellRenderer {

        Icon activeIcon;
        Icon inactiveIcon;

        public MyRenderer(Icon inact, Icon act) {
            activeIcon = act;
            inactiveIcon = inact;
        }

        public Component getTreeCellRendererComponent(
                JTree tree,
                Object value,
                boolean sel,
                boolean expanded,
                boolean leaf,
                int row,
                boolean hasFocus) {

            super.getTreeCellRendererComponent(
                    tree, value, sel,
                    expanded, leaf, row,
                    hasFocus);
            // Only SensorTreeNode leaves get the status icon; the plain root keeps the default
            // icon, even when it has no children and so is a leaf.
            if (leaf && value instanceof SensorTreeNode) {
                if (isActiveNode(value)) {
                    setIcon(activeIcon);
                } else {
                    setIcon(inactiveIcon);
                }
            }
            return this;
        }

        /**
         * Callers must check that value is a SensorTreeNode before calling, as the renderer does,
         * or the cast fails.
         */
        protected boolean isActiveNode(Object value) {
            SensorTreeNode node = (SensorTreeNode) value;
            return node.isActive();
        }
    }

    /**
     * Refreshes each sensor's active flag from a 5-second Humidity window that matches the timer
     * period. A sensor therefore stays green only if it reported since the previous tick. An
     * exception on any child ends the pass for the remaining children.
     */
    private void checkActivity() {
        try {
            SensorTreeNode tmp;
            ImageIcon act, inact;

            // Each child is queried with its own SensorID i.
            for (int c = 0; c < root.getChildCount(); c++) {
                tmp = (SensorTreeNode) root.getChildAt(c);
                int i = tmp.getSensorID();
                String sQry = "SELECT SensorID sid, COUNT( * ) c "
                        + "FROM Humidity "
                        + "WHERE Time > SUBTIME( NOW( ) , '0 0:0:5.000000' ) "
                        + "AND SensorID=" + i + " "
                        + "GROUP BY sid ";

                ResultSet rslt = baglanti1.returnQueryResult(sQry);
                act = new ImageIcon("images/greenO.gif");
                inact = new ImageIcon("images/redO.gif");

                if (rslt.first()) {
                    tmp.setActive();
                    // Only SensorIDs 1 and 2 have map markers; other IDs update only their tree
                    // node.
                    if (i == 1) {
                        sensor1Label.setIcon(act);
                    } else if (i == 2) {
                        sensor2Label.setIcon(act);
                    }
                } else {
                    tmp.setInactive();
                    if (i == 1) {
                        sensor1Label.setIcon(inact);
                    } else if (i == 2) {
                        sensor2Label.setIcon(inact);
                    }
                }

                // Forces an immediate repaint so the renderer picks up the new active flags; the
                // tree model is not told of the change, so it would not repaint by itself.
                Graphics nodeGraph = leftTreePane.getParent().getGraphics();
                paintAll(nodeGraph);
                nodeRightClickMenu.repaint();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void pingMenuItemActionPerformed(ActionEvent evt) {
        // Returns quietly when the click missed every row or hit the root, which is not a
        // SensorTreeNode.
        if (tpath == null || !(tpath.getLastPathComponent() instanceof SensorTreeNode)) {
            return;
        }
        SensorTreeNode tmp = (SensorTreeNode) tpath.getLastPathComponent();
        System.out.println(tmp.getLocation());
        String s;
        
        try {
            PingTimer t = new PingTimer();
	    // getByAddress throws UnknownHostException only for a byte array of illegal length; it
	    // does no network lookup.
	    InetAddress address = InetAddress.getByAddress(tmp.getSensorIP());
            s="Node IP: "+address.getHostAddress()+"\n";
            t.start();
            // isReachable waits up to 5000 ms, blocking the event thread for that time while the
            // menu action runs.
            s+="Reachable: "+address.isReachable(5000)+"\n";
            t.end();
            // The value from duration() is divided by 1E06 before it is shown with an ms suffix.
            s+="Took: "+t.duration()/1E06+"ms\n";
            s+="Location: "+tmp.getLocation()+"\n";
	} catch (UnknownHostException e) {
	    s="Coudn't get route to host\n";
	} catch (IOException e) {
	    s="Host doesn't responding\n";
	}
        logTextArea.append(s);
        
    }

    private void rebootMenuItemActionPerformed(ActionEvent evt) {
        Socket s = null;
        if (tpath == null || !(tpath.getLastPathComponent() instanceof SensorTreeNode)) {
            return;
        }
        SensorTreeNode tmp = (SensorTreeNode) tpath.getLastPathComponent();
        try {
            // Reboot opens a TCP connection to the sensor's stored address on this port and sends
            // a fixed string.
            int serverPort = 2001; // the server port
            InetAddress address = InetAddress.getByAddress(tmp.getSensorIP());
            s = new Socket(address, serverPort);

            // Closing the PrintWriter flushes the buffered write, which the autoflush flag would
            // not do for write(). It also closes the socket's output stream.
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            out.write("12345");
            out.close();
        } catch (UnknownHostException e) {
            System.out.println("Sock:" + e.getMessage());
        } catch (EOFException e) {
            System.out.println("EOF:" + e.getMessage());
        } catch (IOException e) {
            System.out.println("IO:" + e.getMessage());
        } finally {
            // s stays null if the Socket constructor threw, so the guard avoids a
            // NullPointerException in finally.
            if (s != null) {
                try {
                    s.close();
                } catch (IOException e) {
                    System.out.println("close:" + e.getMessage());
                }
            }
        }
    }
}
