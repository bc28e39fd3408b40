/*
 * Builds a Swing panel that turns sensor readings into a short report, which can then be edited
 * and saved. The constructor reads the Sensors table and adds one check box per sensor row, and it
 * sets up two date spinners that default to the last fifteen minutes. Generate runs three queries:
 * the sensor list, plus humidity and temperature averages grouped by sensor inside the spinner
 * range. It joins them into HTML-style text for the checked sensors and shows that text in the
 * editor pane. Save writes whatever the editor pane then holds, either as a .txt file or as an A4
 * PDF, using the path and file-name fields. Check boxes and sensor rows are matched only by their
 * position, so both must come out in the same order.
 */
package obsavia;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class ReportGenerator extends JPanel {

    /**
     * Creates the report panel with one check box per sensor.
     */
    public ReportGenerator() {
        // Any exception from here on, including a failed query or row read, is only printed. Check
        // boxes added before the failure stay on the panel.
        try {

            Calendar d=Calendar.getInstance();
            Date currdate=d.getTime();
            // Both spinner models share these bounds. For a current year Y, subtracting 50 and
            // then adding 100 to the same calendar gives a minimum in Y-50 and a maximum in Y+50.
            d.add(Calendar.YEAR,-50);
            Date mindate=d.getTime();
            d.add(Calendar.YEAR,100);
            Date maxdate=d.getTime();

            // initComponents passes both models straight to the spinner constructors, so both must
            // exist before that call. This one starts at the current moment and serves the end
            // spinner.
            spinModel2 = new SpinnerDateModel(currdate, mindate, maxdate, Calendar.MINUTE);

            // A fresh calendar is needed because d has already moved fifty years ahead. For
            // example, at 10:30 the start spinner opens at 10:15.
            Calendar c=Calendar.getInstance();
            c.add(Calendar.MINUTE, -15);
            currdate=c.getTime();
            spinModel1=  new SpinnerDateModel(currdate, mindate, maxdate, Calendar.MINUTE);
            initComponents();
            // The editors can only be attached once initComponents has created the spinners. The
            // pattern shows day/month/year with seconds, but the step set on the models is one
            // minute.
            JSpinner.DateEditor ds = new JSpinner.DateEditor(startSpinner,"dd/MM/yyyy H:mm:ss");
            startSpinner.setEditor(ds);
            JSpinner.DateEditor de = new JSpinner.DateEditor(endSpinner,"dd/MM/yyyy H:mm:ss");
            endSpinner.setEditor(de);
            // Each row becomes one check box, in the order the rows arrive.
            // genButtonActionPerformed later walks the same query and pairs row i with check box
            // i.
            ResultSet rslt1= baglanti.returnQueryResult("SELECT * from Sensors");
            Color[] colors ={Color.ORANGE, Color.RED, Color.GREEN,Color.BLUE,Color.CYAN, Color.YELLOW};
            int i_color=0;
            while(rslt1.next()){
                // The label is built from the sensor's numeric ID, so SensorID 7 shows as "Node
                // 7".
                String nodeName = "Node " + rslt1.getInt("SensorID");
                JCheckBox tmp= new JCheckBox(nodeName,false);
                // The position in checkBoxNodeV is the only link between this box and its sensor
                // row during generation.
                checkBoxNodeV.add(tmp);
                if (i_color>5) i_color=0;
                tmp.setVisible(true);
                tmp.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        jCheckBoxNodeActionPerformed(evt);
                    }});
                tmp.setBackground(Color.WHITE);
                // The boxes are added after initComponents has built the layout, so they flow
                // inside solMenuPanel's own layout manager.
                solMenuPanel.add(tmp);
                i_color++;
            }
            
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The HTML content type makes the <br> tags in the generated text render as line breaks.
        editorPane.setContentType("text/html");

    }

    /**
     * Creates every widget, wires each button and field to its handler, and positions everything
     * with swing-layout GroupLayout. It reads spinModel1 and spinModel2, so the constructor sets
     * them first.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        includePane = new JPanel();
        humCheckBox = new JCheckBox();
        tempCheckBox = new JCheckBox();
        graphCheckBox = new JCheckBox();
        commentCheckBox = new JCheckBox();
        pathTextField = new JTextField();
        browseButton = new JButton();
        saveAsComboBox = new JComboBox<String>();
        saveLabel = new JLabel();
        pathLabel = new JLabel();
        editPane = new JScrollPane();
        editorPane = new JEditorPane();
        genButton = new JButton();
        clearButton = new JButton();
        saveButton = new JButton();
        fileNameTextField = new JTextField();
        fileLabel = new JLabel();
        editLabel = new JLabel();
        startLabel = new JLabel();
        startSpinner = new JSpinner(spinModel1);
        endLabel = new JLabel();
        endSpinner = new JSpinner(spinModel2);
        solMenuPanel = new JPanel();


        includePane.setBorder(BorderFactory.createTitledBorder("Include"));
        includePane.setToolTipText("Include");
        includePane.setName("Include");

        // The four Include options all start checked.
        humCheckBox.setSelected(true);
        humCheckBox.setText("Humidity");
        humCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                humCheckBoxActionPerformed(evt);
            }
        });

        tempCheckBox.setSelected(true);
        tempCheckBox.setText("Temperature");

        graphCheckBox.setSelected(true);
        graphCheckBox.setText("Graphs");

        commentCheckBox.setSelected(true);
        commentCheckBox.setText("Comments");

        GroupLayout includePaneLayout = new GroupLayout(includePane);
        includePane.setLayout(includePaneLayout);
        includePaneLayout.setHorizontalGroup(
            includePaneLayout.createParallelGroup(GroupLayout.LEADING)
            .add(includePaneLayout.createSequentialGroup()
                .addContainerGap()
                .add(includePaneLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(tempCheckBox)
                    .add(graphCheckBox)
                    .add(commentCheckBox)
                    .add(humCheckBox))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        includePaneLayout.setVerticalGroup(
            includePaneLayout.createParallelGroup(GroupLayout.LEADING)
            .add(includePaneLayout.createSequentialGroup()
                .add(humCheckBox)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(tempCheckBox)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(graphCheckBox)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(commentCheckBox))
        );

        // This is the default directory for saves. The save handler puts "/" and the file name
        // after it.
        pathTextField.setText("/home/reportuser/reports");
        pathTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pathTextFieldActionPerformed(evt);
            }
        });

        browseButton.setText("Browse");
        browseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                browseButtonActionPerformed(evt);
            }
        });

        saveAsComboBox.setBackground(new Color(255, 255, 255));
        // The save handler branches on the selected index, with 0 for PDF and 1 for plain text.
        // Reordering these entries changes which format gets written.
        saveAsComboBox.setModel(new DefaultComboBoxModel<String>(new String[] { "Adobe PDF (pdf)", "Plain Text (txt)" }));

        saveLabel.setText("Save as:");

        pathLabel.setText("Path:");

        editPane.setViewportView(editorPane);

        genButton.setText("Generate");
        genButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                genButtonActionPerformed(evt);
            }
        });

        clearButton.setText("Clear");
        clearButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });

        saveButton.setText("Save");
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        // The save handler adds the extension, so this default saves as untitled.pdf or
        // untitled.txt.
        fileNameTextField.setText("untitled");

        fileLabel.setText("File Name:");

        editLabel.setText("Edit:");

        startLabel.setText("From");

        endLabel.setText("To");

        solMenuPanel.setBackground(new Color(255, 255, 255));
        solMenuPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally there are two columns. The left holds the buttons, the sensor panel and the
        // date controls. The right holds the Include panel, the save fields and the editor, which
        // is the only part that grows with the panel's width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(genButton)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(saveButton))
                    .add(clearButton)
                    .add(solMenuPanel, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
                    .add(startLabel)
                    .add(startSpinner, GroupLayout.PREFERRED_SIZE, 155, GroupLayout.PREFERRED_SIZE)
                    .add(endSpinner, GroupLayout.PREFERRED_SIZE, 155, GroupLayout.PREFERRED_SIZE)
                    .add(endLabel))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(includePane, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(saveLabel)
                            .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                    .add(layout.createSequentialGroup()
                                        .add(fileLabel)
                                        .add(101, 101, 101))
                                    .add(layout.createSequentialGroup()
                                        .add(fileNameTextField, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)))
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(pathLabel)
                                    .add(layout.createSequentialGroup()
                                        .add(pathTextField, GroupLayout.PREFERRED_SIZE, 206, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(browseButton))))
                            .add(saveAsComboBox, GroupLayout.PREFERRED_SIZE, 428, GroupLayout.PREFERRED_SIZE))
                        .add(56, 56, 56))
                    .add(editLabel)
                    .add(layout.createSequentialGroup()
                        .add(editPane, GroupLayout.DEFAULT_SIZE, 615, Short.MAX_VALUE)
                        .addContainerGap()))
                )
        );
        // Vertically, the fixed gaps are in pixels. The editor pane takes up any extra height,
        // starting from 251.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(22, 22, 22)
                        .add(saveLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(saveAsComboBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .add(12, 12, 12)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(pathLabel)
                            .add(layout.createSequentialGroup()
                                .add(15, 15, 15)
                                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                    .add(pathTextField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .add(fileNameTextField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .add(browseButton, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)))))
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(solMenuPanel, GroupLayout.PREFERRED_SIZE, 162, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(startLabel))
                            .add(layout.createSequentialGroup()
                                .add(includePane, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .add(44, 44, 44)
                                .add(editLabel))
                            .add(layout.createSequentialGroup()
                                .add(65, 65, 65)
                                .add(fileLabel)))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(startSpinner, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(endLabel)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(endSpinner, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .add(125, 125, 125)
                                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                    .add(genButton)
                                    .add(saveButton))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(clearButton))
                            .add(editPane, GroupLayout.DEFAULT_SIZE, 251, Short.MAX_VALUE))))
                .addContainerGap())
        );
    }

    private void humCheckBoxActionPerformed(ActionEvent evt) {
    }

    /**
     * Restricts the chooser to directories because the file name comes from its own field. If the
     * user cancels, the path field is left as it was.
     */
    private void browseButtonActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int result = fileChooser.showDialog(this, "Open");

        if (result == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            // The chosen directory's full path replaces the field's text, and the next save builds
            // its file name from it.
            pathTextField.setText(file.toString());
        }
    }

    private void pathTextFieldActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void jCheckBoxNodeActionPerformed(ActionEvent evt) {

    }

    /**
     * Rebuilds the report from scratch each time. The output is a header line, then one block per
     * checked sensor, each block shown with the averages found for it inside the date range.
     */
    private void genButtonActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // theText gets a new list on each run, holding the header and then each sensor block
            // as a separate entry.
            theText = new ArrayList<String>();
            String st = "";
            // The header carries the time of generation, formatted like 2024-05-01 09:07. The
            // range that follows is written with Date.toString, not with the spinner pattern.
            String tmps = "HSBS Soft Generated Report: " + sdf.format(cal.getTime());

            tmps += "<br>\nThe data aqcuired between " + (Date)startSpinner.getValue() + " and " + (Date)endSpinner.getValue();
            theText.add(tmps);
            st += tmps;
            Date fromDate=(Date)startSpinner.getValue();
            Date toDate=(Date)endSpinner.getValue();

            // Per-sensor averages within the selected range, bounds given in Unix seconds
            ResultSet rs = baglanti.returnQueryResult("SELECT * from Sensors");
            // The range bounds are turned into whole Unix seconds to match UNIX_TIMESTAMP. For
            // example, 1,700,000,000,123 ms becomes 1700000000. The strict > and < leave out
            // readings that fall exactly on either bound.
            String sfds ="SELECT SensorID sid, AVG( Hval ) c FROM Humidity WHERE "+
                    "UNIX_TIMESTAMP(Humidity.Time) > "+fromDate.getTime()/1000+" AND "+
                    "UNIX_TIMESTAMP(Humidity.Time) < "+toDate.getTime()/1000+
                    " GROUP BY sid";
            // Each query goes through its own dbConnection object, while the sensor rows are read
            // alongside both average result sets.
            ResultSet rslt1= baglanti2.returnQueryResult(sfds);
            String afds ="SELECT SensorID sid, AVG( Tval ) c FROM Temperature WHERE "+
                    "UNIX_TIMESTAMP(Temperature.Time) > "+fromDate.getTime()/1000+" AND "+
                    "UNIX_TIMESTAMP(Temperature.Time) < "+toDate.getTime()/1000+
                    " GROUP BY sid";
            ResultSet rslt2= baglanti3.returnQueryResult(afds);


            // The loop ends when either the sensor rows or the check boxes run out. For example,
            // with 5 rows and 3 boxes, only the first three rows are considered. Rows whose box is
            // unchecked add nothing.
            for (int i = 0; (rs.next()&&(i<checkBoxNodeV.size()));i++) {
                if (checkBoxNodeV.get(i).isSelected()) {
                    // The <br> tags separate the lines when the editor renders the text as HTML.
                    tmps = "<br>\nSensor ID: " + rs.getInt("SensorID")
                            + "<br>\nLocation: " + rs.getString("Location")
                            + "<br>\nIP Address: " + rs.getString("LastIP");

                    // The grouped rows are searched for this sensor's SensorID. When no row
                    // matches, the line is left out.
                    for (rslt1.beforeFirst(); rslt1.next();)
                        if (rslt1.getInt("sid") == rs.getInt("SensorID"))
                            tmps+="\nAverage Humidity: "+ rslt1.getFloat("c");
                    // Like the humidity search above, this rewinds the temperature averages for
                    // every checked sensor. beforeFirst needs a result set that can scroll back.
                    for (rslt2.beforeFirst(); rslt2.next();)
                        if (rslt2.getInt("sid") == rs.getInt("SensorID"))
                            tmps+="\nAverage Temperature: "+ rslt2.getFloat("c");
                    theText.add(tmps);
                    // If no sensor is checked, st holds only the header.
                    st += ("\n<br>"+ tmps);
                }
            }
            // This replaces any earlier report or edit in the pane.
            editorPane.setText(st);
        } catch (SQLException ex) {
            // A failed query is only logged. The pane keeps its previous content because setText
            // is never reached.
            Logger.getLogger(ReportGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void clearButtonActionPerformed(java.awt.event.ActionEvent evt) {
        editorPane.setText("");

    }

    /**
     * Writes the editor pane's current text, including any manual edits, to the path field plus
     * "/" plus the file name plus an extension chosen by the combo box index. If the index is
     * neither 0 nor 1, nothing is written.
     */
    private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {
        String fileName;
        try {
            if (saveAsComboBox.getSelectedIndex() == 1) {
                // For example, a path of /tmp and a name of untitled give /tmp/untitled.txt. An
                // existing file with that name is overwritten.
                fileName = pathTextField.getText() + "/" + fileNameTextField.getText() + ".txt";
                FileWriter fw = new FileWriter(fileName);
                PrintWriter pw = new PrintWriter(fw);
                // Because the pane uses the HTML content type, getText returns the markup held by
                // its editor kit, so the file contains tags and not only the visible text.
                pw.print(editorPane.getText());
                // Closing the PrintWriter also flushes and closes the FileWriter underneath it.
                pw.close();
                System.out.println(fileName);
            } else if (saveAsComboBox.getSelectedIndex() == 0) {
                fileName = pathTextField.getText() + "/" + fileNameTextField.getText() + ".pdf";
                // A closed document cannot be reopened, so each save starts a fresh one
                document = new Document(PageSize.A4, 50, 50, 50, 50);
                // The writer must be bound to the document before open, or the document's content
                // has no output to go to.
                PdfWriter.getInstance(document,
                        new FileOutputStream(fileName));
                document.open();
                // The whole pane text, markup included, becomes a single paragraph.
                document.add(new Paragraph(editorPane.getText()));
                // Closing the document finishes the PDF and closes the file stream given to the
                // writer.
                document.close();
            }

        } catch (DocumentException ex) {
            // PDF construction errors are logged. I/O failures, such as a missing directory, only
            // print a stack trace, and the user sees no message.
            Logger.getLogger(ReportGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    private JButton browseButton;
    private JButton clearButton;
    private JCheckBox commentCheckBox;
    private JLabel editLabel;
    private JScrollPane editPane;
    private JEditorPane editorPane;
    private JLabel endLabel;
    private JSpinner endSpinner;
    private JLabel fileLabel;
    private JTextField fileNameTextField;
    private JButton genButton;
    private JCheckBox graphCheckBox;
    private JCheckBox humCheckBox;
    private JPanel includePane;
    private JLabel pathLabel;
    private JTextField pathTextField;
    private JComboBox saveAsComboBox;
    private JButton saveButton;
    private JLabel saveLabel;
    private JPanel solMenuPanel;
    private JLabel startLabel;
    private JSpinner startSpinner;
    private JCheckBox tempCheckBox;
    private Point p;
    private TreePath tpath;
    /**
     * This is replaced by a new document on every PDF save.
     */
    private Document document = new Document(PageSize.A4, 50, 50, 50, 50);
    /**
     * Header and sensor blocks from the most recent generation, in display order.
     */
    private ArrayList<String> theText;
    /**
     * The start spinner's model. Like spinModel2, it is created in the constructor before
     * initComponents.
     */
    SpinnerDateModel spinModel1;    
    SpinnerDateModel spinModel2;
    /**
     * baglanti runs the Sensors query both in the constructor and during generation. baglanti2
     * serves humidity averages and baglanti3 serves temperature averages.
     */
    dbConnection baglanti = new dbConnection();
    dbConnection baglanti2 = new dbConnection();
    dbConnection baglanti3 = new dbConnection();

    /**
     * Sensor check boxes in the order the constructor's Sensors query returned them. Their
     * position is matched against row position at generation time.
     */
    Vector<JCheckBox> checkBoxNodeV = new Vector<>();
}
