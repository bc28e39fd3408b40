package obsavia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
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

    @Before
    public void loadExampleData() throws Exception {
        Statement st = new dbConnection().returnQueryResult("SELECT 1").getStatement().getConnection().createStatement();
        String sql = new String(getClass().getResourceAsStream("example.sql").readAllBytes(), StandardCharsets.UTF_8);
        for (String s : sql.replaceAll("--.*", "").split(";")) {
            if (!s.isBlank()) {
                st.executeUpdate(s);
            }
        }
    }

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
    public void reportAveragesTheCheckedSensorsReadingsOfTheLast15Minutes() throws Exception {
        ReportGenerator r = new ReportGenerator();
        button(r, "Node 1").setSelected(true);
        button(r, "Generate").doClick();
        String html = find(r, JEditorPane.class).get(0).getText().replaceAll("\\s+", " ");
        assertTrue(html, html.contains("Location: Lab desk"));
        assertTrue(html, html.contains("Average Humidity: 42.0"));
        assertTrue(html, html.contains("Average Temperature: 22.0"));
        assertFalse(html, html.contains("Store room"));

        File dir = Files.createTempDirectory("report").toFile();
        find(r, JTextField.class).stream().filter(f -> f.getText().startsWith("/home")).findFirst().get()
                .setText(dir.getPath());
        button(r, "Save").doClick();
        byte[] pdf = Files.readAllBytes(new File(dir, "untitled.pdf").toPath());
        assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.US_ASCII));
    }
}
