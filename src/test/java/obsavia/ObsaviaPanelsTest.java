/*
 * Runs NodeMonitor and ReportGenerator against the database that dbConnection reaches. example.sql
 * is reloaded before each test, so the counts, names and readings the tests expect are those of
 * that script; some tests then change tables through st. Components are found by searching each
 * panel's component tree.
 */
package obsavia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.Before;
import org.junit.Test;

/** The panels over the MariaDB database of obsavia/db.properties, loaded with example.sql. */
public class ObsaviaPanelsTest {

    /**
     * A statement on the connection behind a dbConnection query result, used for setup and for
     * each test's own changes.
     */
    private Statement st;

    @Before
    public void loadExampleData() throws Exception {
        st = new dbConnection().returnQueryResult("SELECT 1").getStatement().getConnection().createStatement();
        String sql = new String(getClass().getResourceAsStream("example.sql").readAllBytes(), StandardCharsets.UTF_8);
        // Drops -- comments to the end of the line, splits on ';' and skips blank pieces, such as
        // the text after the last statement.
        for (String s : sql.replaceAll("--.*", "").split(";")) {
            if (!s.isBlank()) {
                st.executeUpdate(s);
            }
        }
    }

    /**
     * Collects every component of the type depth-first, each parent before its children, and keeps
     * searching inside a match.
     */
    static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                found.add(type.cast(k));
            }
            if (k instanceof Container) {
                found.addAll(find((Container) k, type));
            }
        }
        return found;
    }

    static AbstractButton button(Container c, String text) {
        // Returns the first button with exactly this text; get throws when there is none, which
        // fails the test.
        return find(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }

    @Test
    public void treeShowsSensorsHeardInTheLast30SecondsActive() {
        TreeNode root = (TreeNode) find(new NodeMonitor(), JTree.class).get(0).getModel().getRoot();
        assertEquals(3, root.getChildCount());
        SensorTreeNode n1 = (SensorTreeNode) root.getChildAt(0);
        assertEquals("Node 1", n1.toString());
        assertEquals("Lab desk", n1.getLocation());
        assertArrayEquals(new byte[] {127, 0, 0, 1}, n1.getSensorIP());
        assertTrue(n1.isActive());
        assertFalse(((SensorTreeNode) root.getChildAt(1)).isActive());
        assertFalse(((SensorTreeNode) root.getChildAt(2)).isActive());
    }

    @Test
    public void treeWithNoSensorsPaints() throws Exception {
        st.executeUpdate("DELETE FROM Sensors");
        JTree tree = find(new NodeMonitor(), JTree.class).get(0);
        tree.setSize(150, 100);
        // Painting an empty tree into an offscreen image must not throw; nothing further is
        // asserted.
        tree.paint(new BufferedImage(150, 100, BufferedImage.TYPE_INT_RGB).getGraphics());
    }

    @Test
    public void sensorWithoutAnAddressLeavesTheLaterSensorsInTheTree() throws Exception {
        st.executeUpdate("UPDATE Sensors SET LastIP = NULL WHERE SensorID = 2");
        TreeNode root = (TreeNode) find(new NodeMonitor(), JTree.class).get(0).getModel().getRoot();
        // Sensor 2, which has no address, is left out, and Node 3 still follows Node 1.
        assertEquals(2, root.getChildCount());
        assertEquals("Node 1", root.getChildAt(0).toString());
        assertEquals("Node 3", root.getChildAt(1).toString());
    }

    @Test
    public void reportAveragesTheCheckedSensorsReadingsOfTheLast15Minutes() throws Exception {
        ReportGenerator r = new ReportGenerator();
        button(r, "Node 1").setSelected(true);
        button(r, "Generate").doClick();
        // Whitespace is collapsed so the checks do not depend on the HTML's line breaks and
        // indentation.
        String html = find(r, JEditorPane.class).get(0).getText().replaceAll("\\s+", " ");
        assertTrue(html, html.contains("Location: Lab desk"));
        assertTrue(html, html.contains("Average Humidity: 42.0"));
        assertTrue(html, html.contains("Average Temperature: 22.0"));
        assertFalse(html, html.contains("Store room"));

        File dir = Files.createTempDirectory("report").toFile();
        // The save folder field is found by its default text starting with /home and pointed at a
        // temporary folder, where the report is saved as untitled.pdf.
        find(r, JTextField.class).stream().filter(f -> f.getText().startsWith("/home")).findFirst().get()
                .setText(dir.getPath());
        button(r, "Save").doClick();
        byte[] pdf = Files.readAllBytes(new File(dir, "untitled.pdf").toPath());
        assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.US_ASCII));
    }

    /** Sensors 2, 3, 5: humidity for 2 (1 s and a minute ago) and 5, temperature for 3 and 5. */
    private void loadSensors235() throws Exception {
        // Clearing both reading tables first means that only the rows inserted below count toward
        // activity and averages.
        st.executeUpdate("DELETE FROM Sensors WHERE SensorID = 1");
        st.executeUpdate("DELETE FROM Humidity");
        st.executeUpdate("DELETE FROM Temperature");
        st.executeUpdate("INSERT INTO Sensors VALUES (5, 'Hall', '127.0.0.5')");
        // Sensor 2 has humidity 50 one second ago and 60 a minute ago, averaging 55; sensor 5 has
        // 80.
        st.executeUpdate("INSERT INTO Humidity VALUES (2, NOW() - INTERVAL 1 SECOND, 50), (2, NOW() - INTERVAL 1 MINUTE, 60),"
                + " (5, NOW() - INTERVAL 1 MINUTE, 80)");
        // Sensor 3 has temperature 15; sensor 5 has 30 and 20, averaging 25.
        st.executeUpdate("INSERT INTO Temperature VALUES (3, NOW() - INTERVAL 1 MINUTE, 15),"
                + " (5, NOW() - INTERVAL 1 MINUTE, 30), (5, NOW() - INTERVAL 1 MINUTE, 20)");
    }

    @Test
    public void tickChecksEachNodeByItsOwnSensorId() throws Exception {
        loadSensors235();
        NodeMonitor m = new NodeMonitor();
        // checkActivity is private, so it is called through reflection after being made
        // accessible.
        Method tick = NodeMonitor.class.getDeclaredMethod("checkActivity");
        tick.setAccessible(true);
        tick.invoke(m);
        TreeNode root = (TreeNode) find(m, JTree.class).get(0).getModel().getRoot();
        // Node 2 has a reading one second old and is active; Node 3's newest reading is a minute
        // old, so it is not.
        assertTrue(((SensorTreeNode) root.getChildAt(0)).isActive());
        assertFalse(((SensorTreeNode) root.getChildAt(1)).isActive());
    }

    @Test
    public void reportShowsEachSensorsOwnAverages() throws Exception {
        loadSensors235();
        ReportGenerator r = new ReportGenerator();
        for (String n : new String[] {"Node 2", "Node 3", "Node 5"}) {
            button(r, n).setSelected(true);
        }
        button(r, "Generate").doClick();
        String html = find(r, JEditorPane.class).get(0).getText().replaceAll("\\s+", " ");
        assertTrue(html, html.contains("127.0.0.2 Average Humidity: 55.0<br>"));
        assertTrue(html, html.contains("127.0.0.3 Average Temperature: 15.0<br>"));
        // Sensor 5 has both kinds of reading, so both averages appear in its entry before the
        // closing body tag.
        assertTrue(html, html.contains("127.0.0.5 Average Humidity: 80.0 Average Temperature: 25.0 </body>"));
    }
}
