package obsavia;

import java.awt.FlowLayout;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** README example: NodeMonitor and ReportGenerator side by side over the database of obsavia/db.properties. */
public class ObsaviaExample {

    public static void main(String[] args) {
        // The frame is built on the event thread.
        SwingUtilities.invokeLater(() -> {
            JFrame f = new JFrame("NodeMonitor and ReportGenerator");
            f.setLayout(new FlowLayout());
            f.add(new NodeMonitor());
            f.add(new ReportGenerator());
            // Closing the window ends the program.
            f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            f.pack();
            f.setVisible(true);
        });
    }
}
