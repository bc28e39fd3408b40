/*
 * Shows a local directory and a directory on an SFTP server side by side in a Swing window, with
 * toolbars and popup menus to browse, create, delete, rename, view and transfer files in either
 * direction. Connection settings come from a named profile in a properties file; connect() opens
 * the shared sftp session in a SwingWorker and then lists both sides. The remote actions check
 * that session first and start a reconnect when it has dropped. Slow work runs in background
 * workers whose done() callbacks update the path fields and chain into further listings. Messages
 * go to the Log tab through output() and OutputUpdater, and System.out and System.err are
 * redirected into the debug tab.
 */
package com.galbelor.gui.mods.sftp.elrorio;

import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.ftp.commons.FtpTask;
import com.galbelor.engine.mods.sftp.elrorio.SFtpGetDirTree_elrorio;
import com.galbelor.engine.mods.sftp.elrorio.SFtpPutDirTree_elrorio;
import com.galbelor.engine.mods.sftp.elrorio.SSH2Connect_elrorio;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;
import com.galbelor.gui.mods.ftp.elrorio.LocalDirectoryTableModel;
import com.galbelor.gui.mods.ftp.elrorio.ProfileChangeListener;
import com.galbelor.gui.mods.ftp.elrorio.SetPermissionsDialog;
import com.galbelor.gui.utils.ColumnWidths;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.events.SftpChangeDirEvent;
import com.elrorio.inet.sftp.events.SftpConnectedEvent;
import com.elrorio.inet.sftp.events.SftpCreateDirEvent;
import com.elrorio.inet.sftp.events.SftpDeleteDirEvent;
import com.elrorio.inet.sftp.events.SftpDeleteFileEvent;
import com.elrorio.inet.sftp.events.SftpDisconnectedEvent;
import com.elrorio.inet.sftp.events.SftpDownloadEvent;
import com.elrorio.inet.sftp.events.SftpListener;
import com.elrorio.inet.sftp.events.SftpListingEvent;
import com.elrorio.inet.sftp.events.SftpProgressEvent;
import com.elrorio.inet.sftp.events.SftpRenameFileEvent;
import com.elrorio.inet.sftp.events.SftpUploadEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * The frame passes itself to the profiles dialog as a ProfileChangeListener, and
 * refreshProfilesList reloads the profile combo box from the profiles file.
 */
public class SFtpBrowser2_elrorio extends JFrame implements ProfileChangeListener {

	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	private JTable localDirTable;
	private JTable remoteDirTable;
	/**
	 * Receives the lines written by output() and, through OutputUpdater, the events the Sftp
	 * library reports while connected.
	 */
	private JTextArea loggingTextArea = new JTextArea();
	/**
	 * Filled only by updateTextArea, which receives everything written to System.out and
	 * System.err once redirectSystemStreams has run.
	 */
	private JTextArea debugTextArea = new JTextArea();
	/**
	 * Holds the PrintStream installed as System.out and System.err, so the redirection stays tied
	 * to this frame.
	 */
	private PrintStream printStream;
	private JTextField localDirText;
	private JTextField remoteDirText;
	private JLabel hostLabel;
	private JComboBox profileBox;

	private LocalDirectoryTableModel localDirTableModel;
	private SFtpDirectoryTableModel_elrorio sftpDirTableModel;
	/**
	 * The session shared by every remote action and by the remote table model. It stays null until
	 * a connect() worker finishes, is replaced by reconnect(), and is left non-null after
	 * closeConnection().
	 */
	private Sftp sftp;
	/**
	 * Set from the combo box when Connect is pressed. The remote actions treat an empty value as
	 * "not connected yet", and reconnect() reuses it.
	 */
	private String profile = "";
	/**
	 * The server directory reported by sftp.getDir() right after connecting. remoteHomeDir lists
	 * it and reconnects to it.
	 */
	String ftpHomeDirectory = "";
	/**
	 * Holds only the most recent upload or download worker, so Stop Transfer cancels that one. It
	 * is not cleared when the transfer ends.
	 */
	private SwingWorker<Void, Vector> worker;
	/**
	 * A new TaskStopper is created for each selected item inside a transfer loop, so stopTransfer
	 * signals the item being walked at that moment.
	 */
	private TaskStopper taskStopper;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					SFtpBrowser2_elrorio frame = new SFtpBrowser2_elrorio(true);
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public SFtpBrowser2_elrorio(Boolean launchProfilesWindow) {
		// Closing this window ends the whole JVM. This includes a browser opened by newBrowser,
		// which runs in its own process.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Toolkit toolkit = Toolkit.getDefaultToolkit(); 
		Dimension scrnSize = toolkit.getScreenSize();
		// The window takes 75% of the screen width and 70% of its height. For example, a 1920x1080
		// screen gives 1920*15/20 = 1440 by 1080*7/10 = 756.
		int frameWidth = scrnSize.width * 15 / 20; 
		int frameHeight = scrnSize.height * 7 / 10;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		setIconImage(MainToolbar.getApplicationImage());
		setTitle("SFTP Browser (ElroRio Library)");
		GuiUtils.centerMe(this);

		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);

		JToolBar toolBar = new JToolBar();
		JButton profilesButton = new JButton("Profiles", Images.ENCRYPT_PROFILE24);
		profilesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The names are reloaded only if the dialog is no longer showing when its
				// constructor returns. While it stays open, reloading falls to
				// refreshProfilesList.
				SFtpProfiles2_elrorio ftpj = new SFtpProfiles2_elrorio(SFtpBrowser2_elrorio.this);
				if (!ftpj.isShowing()) {
					loadProfileNames();
				}
			}
		});
		profilesButton.setHorizontalTextPosition(SwingConstants.CENTER);
		profilesButton.setBorderPainted(false);
		profilesButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(profilesButton);

		profileBox = new JComboBox();
		profileBox.setMaximumSize(new Dimension(200, 48));
		// Editable, so a profile name can be typed as well as picked. Whatever text is selected is
		// what connect() looks up in the profiles file.
		profileBox.setEditable(true);
		profileBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Item events also fire while loadProfileNames empties and refills the box. This
				// guard skips the point at which no items remain.
				if (profileBox.getItemCount() == 0) {
					return;
				}
				// The listener runs for both the deselect and the select event of one change. Both
				// runs read the newly selected item, so last_profile is written twice with the
				// same value.
				String profile = profileBox.getSelectedItem().toString();
				Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_ELRORIO_FILEPATH, null);
				props.put("last_profile", profile);
				UtilityMethods.saveProperties(props, Paths.SSH_PROFILES_ELRORIO_FILEPATH, "Host_Data");
			}
		});
		toolBar.add(profileBox);
		// The list is loaded after the listener is attached, so restoring last_profile also
		// rewrites it to the profiles file.
		loadProfileNames();
		toolBar.addSeparator();
		
		JButton connectButton = new JButton("Connect", Images.CONNECT24);
		connectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				connect();
			}
		});
		connectButton.setHorizontalTextPosition(SwingConstants.CENTER);
		connectButton.setBorderPainted(false);
		connectButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(connectButton);
		
		JButton closeButton = new JButton("Close Connection", Images.EXIT24);
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeConnection();
			}
		});
		closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
		closeButton.setBorderPainted(false);
		closeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(closeButton);

		JButton stopTransferButton = new JButton("Stop Transfer", Images.ENGINE_STOPPED24);
		stopTransferButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				stopTransfer();
			}
		});
		stopTransferButton.setHorizontalTextPosition(SwingConstants.CENTER);
		stopTransferButton.setBorderPainted(false);
		stopTransferButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(stopTransferButton);
		toolBar.addSeparator();

		JButton taskButton = new JButton("Task", Images.TOOLS24);
		taskButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newTask();
			}
		});
		taskButton.setHorizontalTextPosition(SwingConstants.CENTER);
		taskButton.setBorderPainted(false);
		taskButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(taskButton);

		JButton newBrowserButton = new JButton("Browser", Images.NEW24);
		newBrowserButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newBrowser();
			}
		});
		newBrowserButton.setHorizontalTextPosition(SwingConstants.CENTER);
		newBrowserButton.setBorderPainted(false);
		newBrowserButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(newBrowserButton);

		toolBar.addSeparator();
		JButton widthButton = new JButton("Width", Images.COL_WIDTH24);
		widthButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				columnWidths();
			}
		});
		widthButton.setHorizontalTextPosition(SwingConstants.CENTER);
		widthButton.setBorderPainted(false);
		widthButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(widthButton);

		JButton helpButton = new JButton("Help", Images.HELP24);
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				help();
			}
		});
		helpButton.setHorizontalTextPosition(SwingConstants.CENTER);
		helpButton.setBorderPainted(false);
		helpButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(helpButton);

		contentPane.add(toolBar, BorderLayout.NORTH);

		JSplitPane mainSplitPane = new JSplitPane();
		mainSplitPane.setContinuousLayout(true);
		mainSplitPane.setOneTouchExpandable(true);
		mainSplitPane.setResizeWeight(0.7);
		mainSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		contentPane.add(mainSplitPane, BorderLayout.CENTER);

		JSplitPane directorySplitPane = new JSplitPane();
		directorySplitPane.setResizeWeight(0.5);
		mainSplitPane.setTopComponent(directorySplitPane);

		JPanel localDirPanel = new JPanel();
		directorySplitPane.setLeftComponent(localDirPanel);
		localDirPanel.setLayout(new BorderLayout(0, 0));

		localDirText = new JTextField(15);
		localDirText.setEditable(false);
		localDirText.addMouseListener(new CopyPasteClipboard(localDirText));
		// The path field and the local table model (set further down) both start at the user's
		// home directory. Later they are changed together in listLocalDirInBackground.
		localDirText.setText(System.getProperty("user.home"));
		localDirPanel.add(localDirText, BorderLayout.NORTH);

		JToolBar localToolBar = new JToolBar();
		localToolBar.setMinimumSize(new Dimension(0, 0));
		JPopupMenu localPopupMenu = new JPopupMenu();
		localToolBar.setOrientation(JToolBar.VERTICAL);
		localDirPanel.add(localToolBar, BorderLayout.EAST);

		// The buttons on the local toolbar each call one local* method. The menu items below share
		// the same methods, so the popup and toolbar behave alike.
		JButton localParentDirButton = new JButton(Images.MOVEUP24);
		localParentDirButton.setToolTipText("Go UP to Parent Directory");
		localParentDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				localParentDir();
			}
		});
		localToolBar.add(localParentDirButton);

		JButton localHomeDirButton = new JButton(Images.HOUSE24);
		localHomeDirButton.setToolTipText("Home Directory");
		localHomeDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				localHomeDir();
			}
		});
		localToolBar.add(localHomeDirButton);

		JButton localChangeDirButton = new JButton(Images.DIR24);
		localChangeDirButton.setToolTipText("Change Directory");
		localChangeDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				localChangeDir();
			}
		});
		localToolBar.add(localChangeDirButton);

		JButton localMakeDirButton = new JButton(Images.NEWDIR24);
		localMakeDirButton.setToolTipText("Make Directory");
		localMakeDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				localMakeDir();
			}
		});
		localToolBar.add(localMakeDirButton);

		JButton localTransferButton = new JButton(Images.FORWARD24);
		localTransferButton.setToolTipText("Upload Files or Folders");
		localTransferButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				localTransfer();
			}
		});
		localToolBar.addSeparator(new Dimension(24, 24));
		localToolBar.add(localTransferButton);
		localToolBar.addSeparator(new Dimension(24, 24));
		JMenuItem localTransferMenuItem = new JMenuItem("Upload", Images.FORWARD24);
		localTransferMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				localTransfer();
			}
		});
		localPopupMenu.add(localTransferMenuItem); 

		JButton localDeleteButton = new JButton(Images.CUT24);
		localDeleteButton.setToolTipText("Delete");
		localDeleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				localDelete();
			}
		});
		localToolBar.add(localDeleteButton);

		JMenuItem localDeleteMenuItem = new JMenuItem("Delete", Images.CUT24);
		localDeleteMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				localDelete();
			}
		});
		localPopupMenu.add(localDeleteMenuItem);

		JButton localRenameButton = new JButton(Images.EDIT24);
		localRenameButton.setToolTipText("Rename");
		localRenameButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				localRename();
			}
		});
		localToolBar.add(localRenameButton);
		JMenuItem localRenameMenuItem = new JMenuItem("Rename", Images.EDIT24);
		localRenameMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				localRename();
			}
		});
		localPopupMenu.add(localRenameMenuItem);

		JButton localRefreshButton = new JButton(Images.REFRESH24);
		localRefreshButton.setToolTipText("Refresh");
		localRefreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				localRefresh();
			}
		});
		localToolBar.add(localRefreshButton);

		JButton localViewButton = new JButton(Images.VIEW24);
		localViewButton.setToolTipText("View");
		localViewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				localView();
			}
		});
		localToolBar.add(localViewButton);
		JMenuItem localViewMenuItem = new JMenuItem("View", Images.VIEW24);
		localViewMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				localView();
			}
		});
		localPopupMenu.add(localViewMenuItem); 

		JScrollPane localDirScrollPane = new JScrollPane();
		localDirPanel.add(localDirScrollPane, BorderLayout.CENTER);

		// The model is created on the event thread with the home directory. Later directory
		// changes go through setDirectory in a background worker.
		localDirTableModel = new LocalDirectoryTableModel(new File(System.getProperty("user.home")));
		localDirTable = new JTable(localDirTableModel);
		localDirTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		localDirTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		localDirTable.getTableHeader().setReorderingAllowed(false);
		localDirTable.setAutoCreateRowSorter(true);
		// The renderer formats only cells that hold a Date. It is set on column 4 here for the
		// local table, and on the remote table only after connecting.
		localDirTable.getColumnModel().getColumn(4).setCellRenderer(tableDateCellRenderer);
		localDirTable.setComponentPopupMenu(localPopupMenu);
		// Restores the saved local column widths under the key "localDirTable". The remote widths
		// are restored in connect(), after the remote model has its session.
		ColumnWidths.setColumnWidths("localDirTable", localDirTable, localDirTableModel.getColumnNames(), Paths.FTP_PANEL_SETTINGS_ELRORIO_FILEPATH);
		localDirScrollPane.setViewportView(localDirTable);

		JPanel remoteDirPanel = new JPanel();
		directorySplitPane.setRightComponent(remoteDirPanel);
		remoteDirPanel.setLayout(new BorderLayout(0, 0));

		remoteDirText = new JTextField(15);
		remoteDirText.setEditable(false);
		remoteDirText.addMouseListener(new CopyPasteClipboard(remoteDirText));
		// Shows the host name reported by the connection. connect and reconnect set it, and
		// closeConnection clears it.
		hostLabel = new JLabel("", SwingConstants.RIGHT);
		JPanel remHostPanel = new JPanel(new BorderLayout());
		remHostPanel.add(remoteDirText, BorderLayout.CENTER);
		remHostPanel.add(hostLabel, BorderLayout.EAST);
		remoteDirPanel.add(remHostPanel, BorderLayout.NORTH);

		JToolBar remoteToolBar = new JToolBar();
		remoteToolBar.setMinimumSize(new Dimension(0, 0));
		JPopupMenu remotePopupMenu = new JPopupMenu();
		remoteToolBar.setOrientation(JToolBar.VERTICAL);
		remoteDirPanel.add(remoteToolBar, BorderLayout.WEST);

		JButton remoteParentDirButton = new JButton(Images.MOVEUP24);
		remoteParentDirButton.setToolTipText("Go UP to Parent Directory");
		remoteParentDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				remoteParentDir();
			}
		});
		remoteToolBar.add(remoteParentDirButton);

		JButton remoteHomeDirButton = new JButton(Images.HOUSE24);
		remoteHomeDirButton.setToolTipText("Home Directory");
		remoteHomeDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				remoteHomeDir();
			}
		});
		remoteToolBar.add(remoteHomeDirButton);

		JButton remoteChangeDirButton = new JButton(Images.DIR24);
		remoteChangeDirButton.setToolTipText("Change Directory");
		remoteChangeDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				remoteChangeDir();
			}
		});
		remoteToolBar.add(remoteChangeDirButton);

		JButton remoteMakeDirButton = new JButton(Images.NEWDIR24);
		remoteMakeDirButton.setToolTipText("Make Directory");
		remoteMakeDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				remoteMakeDir();
			}
		});
		remoteToolBar.add(remoteMakeDirButton);

		JButton remoteTransferButton = new JButton(Images.BACK24);
		remoteTransferButton.setToolTipText("Get Files or Folders");
		remoteTransferButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				remoteTransfer();
			}
		});
		remoteToolBar.addSeparator(new Dimension(24, 24));
		remoteToolBar.add(remoteTransferButton);
		remoteToolBar.addSeparator(new Dimension(24, 24));
		JMenuItem remoteTransferMenuItem = new JMenuItem("Download", Images.BACK24);
		remoteTransferMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				remoteTransfer();
			}
		});
		remotePopupMenu.add(remoteTransferMenuItem); 

		JButton remoteDeleteButton = new JButton(Images.CUT24);
		remoteDeleteButton.setToolTipText("Delete");
		remoteDeleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				remoteDelete();
			}
		});
		remoteToolBar.add(remoteDeleteButton);
		JMenuItem remoteDeleteMenuItem = new JMenuItem("Delete", Images.CUT24);
		remoteDeleteMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				remoteDelete();
			}
		});
		remotePopupMenu.add(remoteDeleteMenuItem); 

		JButton remoteRenameButton = new JButton(Images.EDIT24);
		remoteRenameButton.setToolTipText("Rename");
		remoteRenameButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				remoteRename();
			}
		});
		remoteToolBar.add(remoteRenameButton);
		JMenuItem remoteRenameMenuItem = new JMenuItem("Rename", Images.EDIT24);
		remoteRenameMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				remoteRename();
			}
		});
		remotePopupMenu.add(remoteRenameMenuItem);

		JButton remoteRefreshButton = new JButton(Images.REFRESH24);
		remoteRefreshButton.setToolTipText("Refresh");
		remoteRefreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				remoteRefresh();
			}
		});
		remoteToolBar.add(remoteRefreshButton);

		JButton remoteViewButton = new JButton(Images.VIEW24);
		remoteViewButton.setToolTipText("View");
		remoteViewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				remoteView();
			}
		});
		remoteToolBar.add(remoteViewButton);
		JMenuItem remoteViewMenuItem = new JMenuItem("View", Images.VIEW24);
		remoteViewMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				remoteView();
			}
		});
		remotePopupMenu.add(remoteViewMenuItem);
		
		JMenuItem remotePermissionsMenuItem = new JMenuItem("View/Set Permissions", Images.ENCRYPT_PROFILE24);
		remotePermissionsMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				remotePermissions();
			}
		});
		remotePopupMenu.add(remotePermissionsMenuItem);

		JScrollPane remoteDirScrollPane = new JScrollPane();
		remoteDirPanel.add(remoteDirScrollPane, BorderLayout.CENTER);

		// Starts without a session. connect() and reconnect() hand it the sftp object before the
		// first remote listing.
		sftpDirTableModel = new SFtpDirectoryTableModel_elrorio();
		remoteDirTable = new JTable(sftpDirTableModel);
		remoteDirTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		remoteDirTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		remoteDirTable.getTableHeader().setReorderingAllowed(false);
		remoteDirTable.setAutoCreateRowSorter(true);

		remoteDirTable.setComponentPopupMenu(remotePopupMenu);
		remoteDirScrollPane.setViewportView(remoteDirTable);

		JTabbedPane bottomTabPane = new JTabbedPane();
		mainSplitPane.setBottomComponent(bottomTabPane);

		loggingTextArea.setRows(8);
		loggingTextArea.addMouseListener(new CopyPasteClipboard(loggingTextArea));
		debugTextArea.setRows(8);
		debugTextArea.addMouseListener(new CopyPasteClipboard(debugTextArea));
		// From here on, output printed anywhere in the JVM to System.out or System.err appears in
		// the debug tab instead of the console.
		redirectSystemStreams();

		JScrollPane loggingScrollpane = new JScrollPane();
		loggingScrollpane.setViewportView(loggingTextArea);
		JScrollPane debugScrollpane = new JScrollPane();
		debugScrollpane.setViewportView(debugTextArea);
		bottomTabPane.add("Log", loggingScrollpane);
		bottomTabPane.add("debug", debugScrollpane);

		/**
		 * select rows on right mouse click
		 */
		localDirTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double-click opens a directory in the table or opens a file with the desktop
				// application.
				if (e.getClickCount() == 2) { // double-click
					localDirDblClk();
				}
			}
			public void mousePressed(MouseEvent e) {
				// A right click replaces any multi-row selection with the single row under the
				// pointer. This makes the popup menu act on the clicked row.
				if (SwingUtilities.isRightMouseButton(e)) {
					Point p = e.getPoint();
					int rowNumber = localDirTable.rowAtPoint(p);
					ListSelectionModel model = localDirTable.getSelectionModel();
					model.setSelectionInterval(rowNumber, rowNumber);
				}
			}
		});

		remoteDirTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) { // double-click
					remoteDirDblClk();
				}
			}
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					Point p = e.getPoint();
					int rowNumber = remoteDirTable.rowAtPoint(p);
					ListSelectionModel model = remoteDirTable.getSelectionModel();
					model.setSelectionInterval(rowNumber, rowNumber);
				}
			}
		});

		// main passes true, so a standalone launch opens the profiles dialog at once.
		if (launchProfilesWindow) {
			SFtpProfiles2_elrorio ftpj = new SFtpProfiles2_elrorio(this);
			if (!ftpj.isShowing()) {
				loadProfileNames();
			}
		}
	}

	/**
	 * Returns the JPanel built in the constructor rather than the frame's default content pane.
	 */
	public JPanel getContentPane() {
		return contentPane;
	}
	
	/**
	 * table date cell renderer.
	 */
	TableCellRenderer tableDateCellRenderer = new DefaultTableCellRenderer() {
		private static final long serialVersionUID = 1L;
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) { 
			if (value instanceof Date) {
				// Only Date values are converted, using the medium date-time style of the default
				// locale. Other values reach the default renderer unchanged.
				value = dateFormat.format(value);
			}
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	};

	/**
	 * refresh profiles list
	 */
	public void refreshProfilesList() {
		loadProfileNames();
	}
	
	/**
	 * load profile names into the profile box and select the last used profile
	 */
	void loadProfileNames() {
		try {
			profileBox.removeAllItems();
			ArrayList<String> profilesList = new ArrayList<String>();
			Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_ELRORIO_FILEPATH, null);
			Enumeration<?> enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String)enumer.nextElement();
				if (key.startsWith("profile_")) {
					profilesList.add(props.getProperty(key));
				}
			}
			String profile = props.getProperty("last_profile", "");
			Collections.sort(profilesList);
			for (String item: profilesList) {
				profileBox.addItem(item);
			}
			// When last_profile is missing or empty, the selection is left to the combo box, which
			// takes the first item added.
			if (profile.length() > 0) {
				profileBox.setSelectedItem(profile);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * open a new task window with the current directories
	 */
	protected void newTask() {
		SFtp_elrorio fj = new SFtp_elrorio(this, "");
		fj.getRemoteDirText().setText(remoteDirText.getText());
		fj.getLocalDirText().setText(localDirText.getText());
	}

	/**
	 * new browser
	 */
	protected void newBrowser() {
		// Builds the command line for starting this class in a new JVM. The process starts in the
		// main folder and is not waited on. Only a failure to start it is reported.
		String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.sftp.elrorio.SFtpBrowser2_elrorio", "");
		File workingDir = new File(Paths.MAIN_FOLDER);
		String[] commandArray = EngineLauncher.getArgumentArray(command);

		ProcessBuilder pb = new ProcessBuilder();
		pb.directory(workingDir);
		pb.command(commandArray);
		try {
			pb.start();
		} catch (IOException e) {
			Log.debug(e);
			JOptionPane.showMessageDialog(this, "ERROR:  failed to launch browser.  Error message is: " + e.getMessage());
		}
	}
	
	
	/**
	 * save column widths
	 */
	protected void columnWidths() {
		// Saves the current widths of both tables to the same settings file and keys that the
		// constructor and connect() read back.
		ColumnWidths.saveColumnWidths("localDirTable", localDirTable, localDirTableModel.getColumnNames(), Paths.FTP_PANEL_SETTINGS_ELRORIO_FILEPATH, "", false);
		ColumnWidths.saveColumnWidths("remoteDirTable", remoteDirTable, sftpDirTableModel.getColumnNames(), Paths.FTP_PANEL_SETTINGS_ELRORIO_FILEPATH, "", false);
		JOptionPane.showMessageDialog(this, "Column Widths Saved");
	}

	/**
	 * show help
	 */
	protected void help() {
		new HelpFile(MessagesGui.getString("Automize.utilFtpBrowser"));
	}

	/**
	 * stop the transfer
	 */
	protected void stopTransfer() {
		try {
			// A set worker means some transfer was started at some point, not that one is still
			// running. The TaskStopper is signalled first, and then the worker is cancelled with
			// interruption.
			if (worker != null) {
				taskStopper.stopTask();
				worker.cancel(true);
				output("Stopping pending file transfers");
			}
		} catch (Exception e) {
			output("Failed to stop transfer.  Error message is: " + e.getMessage());
		}
	}
	
	/**
	 * local parent directory
	 */
	protected void localParentDir() {
		// The current directory is taken from the table model, not the path field. At a root such
		// as "/", getParentFile returns null and nothing happens.
		File currentDir = localDirTableModel.getDirectory();
		File parentDir = currentDir.getParentFile();
		if (parentDir == null) {
			return; // Can't go any higher
		}
		output("please wait.. changing directory");
		listLocalDirInBackground(parentDir);
	}

	/**
	 * local home directory
	 */
	protected void localHomeDir() {
		String home = System.getProperty("user.home");
		output("please wait.. changing directory");
		listLocalDirInBackground(new File(home));
	}
	
	/**
	 * local change directory
	 */
	protected void localChangeDir() {
		try {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// The chooser is shown without a parent frame. Cancelling it leaves the current
			// directory unchanged.
			int returnVal = chooser.showOpenDialog(null);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File dir = chooser.getSelectedFile();
				output("please wait.. changing directory");
				listLocalDirInBackground(dir);
			}
		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/**
	 * local make directory
	 */
	protected void localMakeDir() {
		try {
			JTextField tf = new JTextField(25);
			String parent = localDirText.getText();
			// Cancel returns null and aborts. An empty name makes the child path "parent/", which
			// File reduces to the parent itself. That directory already exists, so mkdir returns
			// false and the permission message appears.
			String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryName") );
			if (dirName == null) {
				return;
			}
			String child = parent + File.separator + dirName;
			File f = new File(child);
			// mkdir creates only the last path element, so a name such as "a/b" fails unless "a"
			// already exists.
			if (f.mkdir()) {
				output("please wait.. refreshing directory listing");
				listLocalDirInBackground(new File(parent)); 
			} else {
				output(MessagesGui.getString("FtpPanel.chkPerMsg"));
			}
		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}
	
	/**
	 * local delete
	 */
	protected void localDelete() {
		try {
			String dir  = localDirText.getText();
			int[] rows = localDirTable.getSelectedRows();
			if (rows.length == 0) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return;
			}
			// The confirmation comes after the selection check, so an empty selection never asks
			// for confirmation.
			int del = JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"), MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);
			if (del != JOptionPane.YES_OPTION) { 
				return;
			}
			// Goes from the last selected row to the first.
			for (int i = (rows.length-1); i >= 0; i--) { // run backward
				String file = localDirTable.getValueAt(rows[i], 1).toString();
				String filePath = dir + File.separator + file;
				File f = new File(filePath);
				if (f.isFile()) {
					// A file that cannot be deleted is reported, and the loop goes on to the next
					// row.
					if (!f.delete()) {
						output(MessagesGui.getString("FtpPanel.cannotDelFilMsg"));
					}
				} else {
					// File.delete removes only an empty directory. A failure here stops the
					// remaining deletions and skips the refresh.
					if (!f.delete()) { // should be empty directory
						output("ERROR: Failed to delete directory.");
						return;
					}
				}
			}
			output("please wait.. refreshing directory listing");
			listLocalDirInBackground(new File(dir)); 
		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/**
	 * local rename
	 */
	protected void localRename() {
		try {
			int sel = localDirTable.getSelectedRow();
			if (sel < 0) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return;
			}
			String dir  = localDirText.getText();
			JTextField tf = new JTextField(25);
			// Cancel returns null. The new name is placed in the same directory, so renaming also
			// moves the file when the name contains a separator.
			String name = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterNewName") );
			if (name == null) { 
				return;
			}
			String oldName = localDirTable.getValueAt(sel, 1).toString();
			File oldPath = new File(dir + File.separator + oldName);
			File newPath = new File(dir + File.separator + name);
			// The boolean returned by renameTo is not checked. The listing is refreshed either
			// way, so the table shows whether the rename took effect.
			oldPath.renameTo(newPath);
			output("please wait.. refreshing directory listing"); 
			listLocalDirInBackground(new File(dir));
		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/**
	 * local file or folder transfer
	 */
	protected void localTransfer() {
		// A disconnected session starts a background reconnect and returns. The user then has to
		// repeat the upload after the listing reappears.
		if (sftp == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		if (!sftp.isConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}
		
		// The paths and selected rows are read on the event thread before the worker starts, so
		// the transfer uses the directories shown at the moment of the click.
		final String localDir = localDirText.getText();
		final String remoteDir = remoteDirText.getText();
		final int[] rows = localDirTable.getSelectedRows();
		if (rows.length == 0) { 
			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
			return;
		}
		worker = new SwingWorker<Void, Vector>() {
			public Void doInBackground() {
				// The items are sent one after another in a single background thread.
				for(int i = 0; i < rows.length; i++) {
					String name = localDirTable.getValueAt(rows[i], 1).toString();
					String localSubPath = localDir + File.separator + name;
					String remoteSubPath = remoteDir + "/" + name;
					File localFile = new File(localSubPath);
					SFtpPutDirTree_elrorio sfpdt;
					// A file is sent by walking the current local directory with a filter on its
					// name and no subdirectories, into the current remote directory. A directory
					// is walked recursively into a remote directory of the same name. For example,
					// local /home/a with "docs" selected goes to remote /srv/docs.
					if (localFile.isFile()) {
						sfpdt = new SFtpPutDirTree_elrorio(sftp, localDir, remoteDir);
						sfpdt.setFileFilter(name);
						sfpdt.setIncludeSubdirs(false);
					} else { // directory
						sfpdt = new SFtpPutDirTree_elrorio(sftp, localSubPath, remoteSubPath);
						sfpdt.setIncludeSubdirs(true);
					}
					// The field is reassigned before each walk so that stopTransfer reaches the
					// walker that is currently running.
					taskStopper = new TaskStopper(null, "FTP_Browser_ElroRio", "0");
					sfpdt.setTaskStopper(taskStopper);
					sfpdt.setTransferMode(FtpTask.AUTO_MODE);
					sfpdt.startFileWalker();
				}
				return null;
			}
			@Override
			public void done() {
				// done() runs after normal completion and after cancellation alike, so the remote
				// listing is refreshed in both cases.
				output("please wait.. refreshing directory listing");
				listFtpDirInBackground(remoteDir);
			}
		};
		worker.execute();
	}

	/**
	 * local refresh
	 */
	protected void localRefresh() {
		String dir = localDirText.getText();
		output("please wait.. refreshing directory listing");
		listLocalDirInBackground(new File(dir)); 
	}

	/**
	 * local view
	 */
	protected void localView() {
        // Tries to open the selected file with the desktop's default application. If that throws,
        // it opens the containing folder instead.
        int sel = localDirTable.getSelectedRow();
        if (sel < 0) {
 			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow") );
			return;
		}
        try {
	        String dir  = localDirText.getText();
	        String file = localDirTable.getValueAt(sel, 1).toString(); 
	        String filePath = dir + File.separator + file;
			try {
				Desktop.getDesktop().open(new File(filePath));
			} catch (Exception e) {
	        	Desktop.getDesktop().open(new File(dir)); // just open folder
			}
        } catch(Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
	}

	/**
	 * get selected local file or folder
	 */
	protected void localDirDblClk() {
		try {
			int sel = localDirTable.getSelectedRow();
			Object val = localDirTable.getValueAt(sel, 1);
			if (val == null) {// none selected.
				return;
			}
			String fileName = val.toString();
			String dir = localDirText.getText();
			File currentDir = new File(dir);
			// The name is resolved against the path in the text field. A directory is listed in
			// the background, and anything else is opened by the desktop.
			File fileObject = new File(currentDir,  fileName); // next level
			if (fileObject.isDirectory()) { 
				output("please wait.. getting directory listing");
				listLocalDirInBackground(fileObject);
			} else {
				Desktop.getDesktop().open(fileObject);
			}
		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}
	
	/**
	 * refresh local directory listing
	 * @param dir
	 */
	private void listLocalDirInBackground(final File dir) {
		// The new directory is read off the event thread. The path field changes only if
		// setDirectory reports success, so the field (which the other local actions build paths
		// from) keeps matching the table.
		SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
			boolean success;
			public Void doInBackground() {
				success = localDirTableModel.setDirectory(dir);
				return null;
			}
			@Override
			public void done() {
				if (success) {
					localDirText.setText(dir.getAbsolutePath());
					output("Changed local directory to: " + dir.getAbsolutePath());
				} else {
					output("ERROR: Failed to change local directory to: " + dir.getAbsolutePath());
				}
			}
		};
		worker.execute();
	}

	/**
	 * connect to the remote server
	 */
	protected void connect() {
		try {
			// The profile field is set before any check. A connect that fails later still leaves
			// the profile non-empty, and that gate is what the remote actions test.
			profile = profileBox.getSelectedItem().toString();
			if (profile == null || profile.length() == 0) {
				JOptionPane.showMessageDialog(this, "Please create profile");
				return;
			}
			// A connected session blocks a second connect until Close Connection is used. A
			// disconnected one is simply replaced.
			if (sftp != null && sftp.isConnected()) {
				JOptionPane.showMessageDialog(this, "Please close current connection, before connecting again.");
				return;
			}
			Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_ELRORIO_FILEPATH, null);
			String locDir = props.getProperty(profile + "_locDir", "");
			// An empty or blank local directory in the profile falls back to the user's home. A
			// directory that does not exist stops the connect before any network work starts.
			if (locDir.trim().equals("")) {
				locDir = System.getProperty("user.home");
			}
			// locDir is reassigned above, so it is not effectively final. This final copy lets the
			// anonymous worker capture it.
			final String locDirFin = locDir;
			if (!(new File(locDir)).isDirectory()) {
				JOptionPane.showMessageDialog(this, "Invalid local directory entered in profile: " + locDir);
				return;
			}
			output("Please wait.  Connecting..");
			SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
				SSH2Connect_elrorio c;
				public Void doInBackground() {
					c = new SSH2Connect_elrorio();
					// The connection is made in the background with an OutputUpdater, so library
					// events are written to the Log tab while it runs. A null result signals a
					// failed connection or login.
					sftp = c.connect(profile, null, null, new OutputUpdater(loggingTextArea), true);
					return null;
				}
				@Override
				public void done() {
					// The connect helper's collected messages are logged first, whether or not the
					// connection succeeded.
					output(c.getMessages().toString());
					if (sftp == null) {
						output("Failed to Connect or Authenticate.");
						return;
					}
					hostLabel.setText(c.getHost());
					try {
						// The server directory at login becomes the home used by remoteHomeDir. If
						// it cannot be read, the method stops before either side is listed.
						ftpHomeDirectory = sftp.getDir();
					} catch (Exception e) {
						output("Failed to get users FTP home folder.  Error message is: " + e.getMessage());
						return;
					}
					output("Connected:  Users FTP home folder = " + ftpHomeDirectory);
					output("please wait.. listing local directory");
					listLocalDirInBackground(new File(locDirFin)); 
					// An empty remote directory in the profile falls back to the home just read.
					// For example, with no <profile>_remDir entry, the listing starts at
					// ftpHomeDirectory.
					String remDir = props.getProperty(profile + "_remDir", "");
					if (remDir.length() == 0) {
						remDir = ftpHomeDirectory;
					}
					// The model gets the session before the renderer and saved widths are applied
					// to the remote table, and before the first remote listing starts.
					sftpDirTableModel.setSftp(sftp);
					remoteDirTable.getColumnModel().getColumn(4).setCellRenderer(tableDateCellRenderer);
					ColumnWidths.setColumnWidths("remoteDirTable", remoteDirTable, sftpDirTableModel.getColumnNames(), Paths.FTP_PANEL_SETTINGS_ELRORIO_FILEPATH);
					output("please wait.. listing remote directory");
					listFtpDirInBackground(remDir);
				}
			};
			worker.execute();
		} catch(Exception e) {
			output(e.getMessage());
			Log.log(Log.out, e.getMessage());
			Log.debug(e);
		}
	}

	/**
	 * disconnect from the ftp server
	 */
	protected void closeConnection() {
		if (sftp == null) {
			return;
		}
		// A session that is already disconnected leaves the table and labels unchanged.
		if (sftp.isConnected()) {
			output("Please wait.  Disconnecting..");
			SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
				public Void doInBackground() {
					try {
						sftp.disconnect();
					} catch (Exception e) {
						output(e.getMessage());
					}
					return null;
				}
				@Override
				public void done() {
					// A fresh, empty model replaces the remote table's model and the host and path
					// fields are cleared. The sftp field still holds the closed session, so a
					// later remote action goes through reconnect().
					sftpDirTableModel = new SFtpDirectoryTableModel_elrorio();
					remoteDirTable.setModel(sftpDirTableModel);
					hostLabel.setText("");
					remoteDirText.setText("");
				}
			};
			worker.execute();
		}
	}
	
	/**
	 * remote parent directory
	 */
	protected void remoteParentDir() {
		if (sftp == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		if (!sftp.isConnected()) {
			reconnect(remoteDirText.getText());
		}
		SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
			boolean success;
			String errorMessage;
			public Void doInBackground() {
				try {
					// Moves the session's own working directory one level up. done() then lists
					// whatever directory the server now reports.
					sftp.setDirUp();
					success = true;
				} catch (SftpException e) {
					success = false;
					errorMessage = "ERROR:  Failed to change to parent directory.  Reason:  " + e.getMessage();
				}
				return null;
			}
			@Override
			public void done() {
				if (success) { 
					output("please wait.. listing parent directory");
					try {
						listFtpDirInBackground(sftp.getDir());
					} catch (Exception e) {
						output("ERROR:  Failed to change to parent directory.  Reason:  " + e.getMessage());
					}
				} else {
					output(errorMessage);
				}
			}
		};
		worker.execute();
	}
	
	/**
	 * remote home directory
	 */
	protected void remoteHomeDir() {
		if (sftp == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		if (!sftp.isConnected()) {
			reconnect(ftpHomeDirectory);
		}
		output("please wait.. listing home directory");
		// Lists the directory recorded at connect time, whatever the current remote path is.
		listFtpDirInBackground(ftpHomeDirectory);
	}
	
	/**
	 * remote change directory
	 */
	protected void remoteChangeDir() {
		if (sftp == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		if (!sftp.isConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}
		try {
			JTextField tf = new JTextField(25);
			// Expects a full server path. A bad path is reported by the listing worker's done(),
			// not by the catch below, because that worker only starts here.
			String dirPath = JOptionPane.showInputDialog(tf, "Change Directory:  Please enter full ftp directory path" );
			if (dirPath == null) {
				return;
			}
			try {
			    output("please wait.. getting directory listing for: " + dirPath);
				listFtpDirInBackground(dirPath);
			} catch (Exception e) {
				output("ERROR:  could not change to : " + dirPath);
			}
		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/**
	 * remote make directory
	 */
	protected void remoteMakeDir() {
		if (sftp == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		if (!sftp.isConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}
		try {
			JTextField tf = new JTextField(25);
			// The parent is the session's current directory rather than the path field. For
			// example, /home/u and "logs" give /home/u/logs.
			final String parent = sftp.getDir(); 
			String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryName") );
			if (dirName == null) { 
				return;
			}
			final String child = parent + "/" + dirName;
			SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
				boolean success;
				String errorMessage;
				public Void doInBackground() {
					try {
						sftp.makeDir(child);
						success = true;
					} catch (SftpException e) {
						success = false;
						errorMessage = MessagesGui.getString("FtpPanel.chkPerMsg");
					}
					return null;
				}
				@Override
				public void done() {
					if (success) { 
						output("please wait.. refreshing directory listing"); 
						listFtpDirInBackground(parent); 
					} else {
						output(errorMessage);
					}
				}
			};
			worker.execute();
		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/**
	 * ftp delete. Recursive
	 */
	protected void remoteDelete() {
		if (sftp == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		if (!sftp.isConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}
		// This confirmation appears before the selection is checked. Directories are removed
		// together with their contents.
		int del = JOptionPane.showConfirmDialog(null, "WARNING:  If you selected a directory, this will delete its content recursively." + Paths.line + "Please confirm to delete", "Please confirm to delete", JOptionPane.YES_NO_OPTION);
		if (del != JOptionPane.YES_OPTION) { 
			return;
		}
		try {
			final String dir = remoteDirText.getText();
			final int[] rows = remoteDirTable.getSelectedRows();
			if (rows.length == 0) { 
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return;
			}
			SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
				public Void doInBackground() {
					// The rows are read from the table inside the worker, in reverse selection
					// order.
					for (int i = (rows.length-1); i >= 0; i--) { // run backward
						String name = remoteDirTable.getValueAt(rows[i], 1).toString();
						// Each name is looked up in the session's current directory listing. A
						// name that is not found is skipped without a message.
						SftpFile remoteFile = getSftpFile(name);
						if (remoteFile != null) {
							if (remoteFile.isDirectory()) {
								try {
									// The second argument asks the library to delete the directory
									// together with its contents.
									sftp.deleteDir(remoteFile.getFilename(), true);
								} catch (SftpException e) {
									Vector v = new Vector();
									v.add("ERROR: failed to delete directory: " + name + " .  Error message is: " + e.getMessage());
									// Each failure is published as a one-element Vector, so the
									// error text reaches the Log tab from process() on the event
									// thread.
									publish(v);
								}
							} else {
								try {
									sftp.deleteFile(remoteFile.getFilename());
								} catch (SftpException e) {
									Vector v = new Vector();
									v.add("ERROR: failed to delete file: " + name + " .  Error message is: " + e.getMessage());
									publish(v);
								}
							}
						}
					}
					return null;
				}
				@Override
				protected void process(List<Vector> list) { 
					// process() receives the Vectors published since its last call, and this
					// writes the first element of the first one in that batch.
					output(list.get(0).get(0).toString());
				}
				@Override
				public void done() {
					output("please wait.. refreshing directory listing");
					listFtpDirInBackground(dir);
				}
			};
			worker.execute();
		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/**
	 * rename remote file or folder
	 */
	protected void remoteRename() {
		if (sftp == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		if (!sftp.isConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}
		try {
			int sel = remoteDirTable.getSelectedRow();
			if (sel < 0) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return;
			}
			final String dir  = remoteDirText.getText();
			JTextField tf = new JTextField(25);
			String name = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterNewName") );
			if (name == null) { 
				return;
			}
			String oldName = remoteDirTable.getValueAt(sel, 1).toString();
			// The old and new paths are joined onto the path field with "/", so the rename stays
			// within the directory being shown.
			final String oldPath = dir + "/" + oldName;
			final String newPath = dir + "/" + name;
			SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
				boolean success;
				String errorMessage;
				public Void doInBackground() {
					try {
						sftp.renameFile(oldPath, newPath);
						success = true;
					} catch (SftpException e) {
						success = false;
						errorMessage = MessagesGui.getString("FtpPanel.chkPerMsg"); 
					}
					return null;
				}
				@Override
				public void done() {
					if (success) { 
						output("please wait.. refreshing directory listing");  
						listFtpDirInBackground(dir);
					} else {
						output(errorMessage);
					}
				}
			};
			worker.execute();
		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/**
	 * file or folder get
	 */
	protected void remoteTransfer() {
		if (sftp == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		if (!sftp.isConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}
		
		final String localDir = localDirText.getText();
		final String remoteDir = remoteDirText.getText();
		final int[] rows = remoteDirTable.getSelectedRows();
		if (rows.length == 0) { // any file(s) selected ?
			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
			return;
		}
		worker = new SwingWorker<Void, Vector>() {
			public Void doInBackground() {
				for(int i = 0; i < rows.length; i++) {
					String name = remoteDirTable.getValueAt(rows[i], 1).toString();
					String remoteSubPath = remoteDir + "/" + name;
					String localSubPath = localDir + File.separator + name;
					// The selected name is resolved against the session's current listing to tell
					// a directory from a file. A name that is not found is reported and skipped.
					SftpFile remoteFile = getSftpFile(name);
                    if (remoteFile == null) {
						output("ERROR:  failed to process: " + name);
                    } else {
                    	SFtpGetDirTree_elrorio sfgdt;
                    	// This mirrors localTransfer. A directory is fetched recursively into a
                    	// local directory of the same name, and a file is fetched by filtering the
                    	// remote directory on its name without subdirectories.
                    	if (remoteFile.isDirectory()) {
							sfgdt = new SFtpGetDirTree_elrorio(sftp, localSubPath, remoteSubPath);
							sfgdt.setIncludeSubdirs(true);
                    	} else { // file
							sfgdt = new SFtpGetDirTree_elrorio(sftp, localDir, remoteDir);
							sfgdt.setFileFilter(name);
							sfgdt.setIncludeSubdirs(false);
                    	}
						// As with uploads, each item gets its own TaskStopper so that stopTransfer
						// reaches the current walk.
						taskStopper = new TaskStopper(null, "FTP_Browser_ElroRio", "0");
						sfgdt.setTaskStopper(taskStopper);
						sfgdt.setTransferMode(FtpTask.AUTO_MODE);
						sfgdt.startFileWalker();
                    }
				}
				return null;
			}
			@Override
			public void done() {
				// After the downloads, the local side is refreshed, since that is where the new
				// files appear.
				output("please wait.. refreshing directory listing");
				listLocalDirInBackground(new File(localDir));
			}
		};
		worker.execute();
	}
	
	/**
	 * FTP refresh 
	 */
	protected void remoteRefresh() {
		if (sftp == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		if (!sftp.isConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}
		output("please wait.. refreshing directory listing");
		String currentDir;
		try {
			// Refreshes the directory the session reports, which can differ from the path field if
			// the session's directory has changed since the last listing.
			currentDir = sftp.getDir();
		} catch (Exception e) {
			output("Error:  cannot refresh directory listing.  Reason: " + e.getMessage());
			return;
		}
		listFtpDirInBackground(currentDir); 
	}
	
	/**
	 * FTP view.
	 */
	protected void remoteView() {
		// Viewing shares the double-click behaviour: a directory is listed, and a file is
		// downloaded and opened.
		remoteDirDblClk();
	}
		
	/**
	 * view and set remote file permissions 
	 */
	protected void remotePermissions() {
		if (sftp == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		if (!sftp.isConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}
		int sel = remoteDirTable.getSelectedRow();
		Object val = remoteDirTable.getValueAt(sel, 1);
		if (val == null) {
			return; // none selected.
		}
		String fileName = val.toString();
		SftpFile remoteFile = getSftpFile(fileName);
		if (remoteFile == null) {
			output("ERROR: Failed to get selected file/directory information");
			return;
		}
		int posixPermissions = 0;
		try {
			// If the permissions cannot be read, the value stays 0 and the dialog opens with "0".
			posixPermissions = remoteFile.getPermissions();
		} catch (Exception e) {
			output("Failed to get file permissions");
		}
		// The permission bits are shown in octal. For example, 420 becomes "644".
		String octalPermissionsString = Integer.toOctalString(posixPermissions);
		SetPermissionsDialog spd= new SetPermissionsDialog();
		spd.setPermissionsInt(octalPermissionsString, remoteFile.isDirectory());
		spd.setVisible(true);
		// The value is read right after setVisible returns. An empty string means there is nothing
		// to apply.
		String numericalValue = spd.getNumericValueString();
		if (numericalValue.length() > 0) {
			try {
				sftp.setFilePermissions(remoteFile.getFilename(), Integer.parseInt(numericalValue));
				listFtpDirInBackground(remoteDirText.getText()); 
			} catch (Exception e) {
				output(e.getMessage()); 
			} 
		}
	}

	/**
	 * download a file and show it
	 * @param fileName
	 * @param localDir
	 */
	private void downloadAndViewRemoteFile(final String fileName, final String localDir) {
		output(MessagesGui.getString("FtpPanel.downWaitMsg"));
		SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
			boolean success;
			public Void doInBackground() {
				try {
					// These calls change the shared session's automatic mode and its local
					// directory before downloading. The session keeps both settings after the
					// view.
					sftp.setAuto(true);
					sftp.setLocalDir(new File(localDir));
					sftp.download(fileName);
					success = true;
				} catch (SftpException e) {
					output("ERROR: Failed to download file to view.  Error message is: " + e.getMessage());
					success = false;
				}
				return null;
			}
			@Override
			public void done() {
				if (success) {
					Desktop d = Desktop.getDesktop(); 
					try {
						// If the downloaded file cannot be opened, its folder is opened instead.
						// If that fails too, nothing is reported.
						d.open(new File(localDir, fileName));
					} catch (Exception e) { // just open the folder
						try {
							d.open(new File(localDir));
						} catch (IOException e1) { // do nothing, open file failed
						}
					}
				} 
			}
		};
		worker.execute();
	}

	/**
	 * selected directory will be listed,
	 * or selected file will be downloaded and opened via native application 
	 */
	protected void remoteDirDblClk() {
		if (sftp == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		if (!sftp.isConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}
		try {
			// Unlike localDirDblClk, an empty selection is caught here with a message before the
			// table is read.
			int sel = remoteDirTable.getSelectedRow();
			if (sel < 0) {
				JOptionPane.showMessageDialog(this, "Please select a row");
				return;
			}
		
			Object val = remoteDirTable.getValueAt(sel, 1);
			if (val == null) {
				return; // none selected.
			}
			String fileName = val.toString();
			SftpFile remoteFile = getSftpFile(fileName);
			if (remoteFile == null) {
				output("ERROR: Failed to get selected file/directory information");
				return;
			}
			if (remoteFile.isDirectory()) {
				output("please wait.. getting directory listing");
				// The file name from the listing is passed to the listing worker, so the server
				// resolves it against its current directory.
				listFtpDirInBackground(remoteFile.getFilename());
			} else { // download it:
				// A file is viewed by downloading it into a "temp" folder in the user's home,
				// which is created if missing. A file with the same name there is overwritten by
				// the download.
				String localDir = System.getProperty("user.home") + File.separator + "temp";
				File temp = new File(localDir);
				if (!temp.exists()) {
					temp.mkdir();
				}
				downloadAndViewRemoteFile(fileName, localDir);
			}
		} catch (Exception e1) {
			output(e1.getMessage());
			Log.debug(e1);
		}
	}
	
	/**
	 * refresh remote directory listing
	 * @param ftpDir
	 */
	private void listFtpDirInBackground(final String ftpDir) {
		SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
			boolean success;
			public Void doInBackground() {
				// The table model performs the server listing off the event thread and reports
				// whether it succeeded.
				success = sftpDirTableModel.setDirectory(ftpDir);
				return null;
			}
			@Override
			public void done() {
				if (success) {
					try {
						// The path field shows the directory the server reports after the change,
						// while the log line repeats the argument as it was given. For example, a
						// relative name appears in the log but the full path appears in the field.
						remoteDirText.setText(sftp.getDir());
						output("Changed Ftp directory to: " + ftpDir);
					} catch (Exception e) {
						output("ERROR:  Failed to changed Ftp directory to: " + ftpDir);
					}
				} else {
					output("ERROR:  Failed to changed Ftp directory to: " + ftpDir);
				}
			}
		};
		worker.execute();
	}
	
	/**
	 * get remote file information
	 * @param filename
	 * @return the matching file in the current listing, or null
	 */
	@SuppressWarnings("unchecked")
	public SftpFile getSftpFile(String filename) {
		try {
			// Scans the listing of the session's current directory for an exact, case-sensitive
			// name match. It returns null when no entry matches or the listing fails, and a
			// failure is also written to the log.
			Enumeration of = sftp.getDirListing();
			while (of.hasMoreElements()) {
				SftpFile remoteFile = (SftpFile)of.nextElement();
				if (remoteFile.getFilename().equals(filename)) {
					return remoteFile;
				}
			}
		} catch (Exception e) {
			Log.debug(e);
			String error = e.getMessage();
			output("ERROR:  Failed to get remote file properties. Error message is: " + error);
		}
		return null;
	}
	
	/**
	 * reconnect method. runs in background as a separate thread
	 * @param remotepath
	 */
	private void reconnect(final String remotepath) {
		output("Please wait.  Reconnecting..");
		SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
			SSH2Connect_elrorio c;
			public Void doInBackground() {
				c = new SSH2Connect_elrorio();
				// Connects again with the stored profile and replaces the shared session.
				// ftpHomeDirectory and the local side are left as they were.
				sftp = c.connect(profile, null, null, new OutputUpdater(loggingTextArea), true);
				return null;
			}
			@Override
			public void done() {
				if (sftp == null) {
					// On failure only a message is written, and sftp is left null. The next remote
					// action then asks the user to connect.
					output("Failed to Connect.  " + c.getMessages().toString());
					return;
				}
				output(c.getMessages().toString());
				hostLabel.setText(c.getHost());
				// The model gets the new session before the listing, because the listing runs
				// through the model.
				sftpDirTableModel.setSftp(sftp);
				output("please wait.. listing remote directory");
				listFtpDirInBackground(remotepath);
			}
		};
		worker.execute();
	}

	/**
	 * output to logging text area
	 * @param message
	 */
	private void output(String message) {
		try {
			// Each message is appended with a line separator and also written to the application
			// log.
			loggingTextArea.append(message+ Paths.line); 
			Log.log(Log.out, message);
			String text = loggingTextArea.getText();
			// Once the text passes 200,000 characters, the first 100,000 are dropped. For example,
			// 200,500 characters become the last 100,500.
			if(text.length() > 200_000) {
				text = text.substring(100_000);
				loggingTextArea.setText(text);
			}
			// The caret moves to the end so the newest line stays visible. Runtime errors from the
			// text area are only logged.
			loggingTextArea.setCaretPosition(text.length() - 1); 
		} catch (RuntimeException e) { // ignore textArea exception
			Log.debug(e);
		}
	}
	
    /**
     * outputs sftp events to the text area;
     * duplicate messages are ignored
     */
	class OutputUpdater implements SftpListener {
		private JTextArea outputArea;
		private String previousMessage = "";
		
		public OutputUpdater(JTextArea outputArea) {
			this.outputArea = outputArea;
		}
		private void output(String message) {
			try {
				// The duplicate test runs before the empty test, and previousMessage changes only
				// when a message is actually written.
				if (message.equals(previousMessage)) {
					return; // duplicate
				}
				if (message.length() == 0) {
					return; //not relevant
				}
				previousMessage = message;
				// A message that already ends with the line separator is appended as is. Otherwise
				// one separator is added, so every event takes exactly one line.
				if (message.endsWith(Paths.line)) {
					outputArea.append(message);
				} else {
					outputArea.append(message+ Paths.line); // add line separator
				}
				Log.log(Log.out, message);
				String text = outputArea.getText();
				// This uses the same trimming as output(): past 200,000 characters, the text keeps
				// everything from index 100,000 on.
				if(text.length() > 200_000) {
					text = text.substring(100_000);
					outputArea.setText(text);
				}
				outputArea.setCaretPosition(text.length() - 1); 
			} catch (RuntimeException e) { // ignore textArea exception
				Log.debug(e);
			}
		}
		@Override
		public void changeDir(SftpChangeDirEvent e) {
			output("Working directory changed to : "+e.getDirectory());
		}
		@Override
		public void connected(SftpConnectedEvent e) {
			output("Connected to server: "+e.getHostname());
		}
		@Override
		public void disconnected(SftpDisconnectedEvent e) {
			output("Disconnected from server: "+e.getHostname());
		}
		@Override
		public void createDir(SftpCreateDirEvent e) {
			output("Directory created : "+e.getPath());
		}
		@Override
		public void deleteDir(SftpDeleteDirEvent e) {
			output("Directory deleted : "+e.getPath());
		}
		@Override
		public void deleteFile(SftpDeleteFileEvent e)  {
			output("File deleted : "+e.getPath());
		}
		@Override
		public void dirListing(SftpListingEvent e) {
			output("Directory listing complete. ");
		}
		@Override
		public void download(SftpDownloadEvent e) {
			output("File downloaded: "+e.getPath());
		}
		@Override
		public void progress(SftpProgressEvent e) {
			// Progress events with the same file and byte counts produce identical strings, so the
			// duplicate test drops the repeats.
			output("SFTP: File: "+e.getFilename()+" , Transferred = "+e.getBytes()+" . Total = "+e.getTotalBytes());
		}
		@Override
		public void renameFile(SftpRenameFileEvent e) {
			output("File renamed from : "+e.getOldFile()+ " , to :"+e.getNewFile());
		}
		@Override
		public void upload(SftpUploadEvent e)  {
			output("File uploaded: "+e.getPath());
		}
	}

	/**
	 * update debugging text area
	 * @param text
	 */
	private void updateTextArea(final String text) {
		// Writes to System.out can come from any thread. Posting the append to the event thread
		// keeps all changes to the debug area on that thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				debugTextArea.append(text);
				// This local text shadows the parameter. After the append, it holds the area's
				// whole contents, which are trimmed the same way as the Log tab.
				String text = debugTextArea.getText();
				if(text.length() > 200_000) {
					text = text.substring(100_000);
					debugTextArea.setText(text);
				}
				debugTextArea.setCaretPosition(text.length() - 1); 
			}
		});
	}

	/**
	 * redirect System.out and System.err to the debugging text area.
	 */
	private void redirectSystemStreams() {
		OutputStream out = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				// The single-byte write turns each byte into one char on its own. The array forms
				// decode the bytes with the platform's default charset.
				updateTextArea(String.valueOf((char) b));
			}
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				updateTextArea(new String(b, off, len));
			}
			@Override
			public void write(byte[] b) throws IOException {
				write(b, 0, b.length);
			}
		};
		// Auto-flush is on, so println output reaches the debug tab without an explicit flush.
		printStream = new PrintStream(out, true);
		// The same stream replaces both System.out and System.err for the whole JVM. Standard
		// output and error are therefore interleaved in the debug tab.
		System.setOut(printStream);
		System.setErr(printStream);
	}

	/**
	 * getter
	 */
	public String getProfile() {
		// Returns the profile chosen at the last connect, or the value set by setProfile. It is
		// empty before either happens.
		return profile;
	}

	/**
	 * setter
	 * @param profile
	 */
	public void setProfile(String profile) {
		this.profile = profile;
	}

	/**
	 * getter
	 */
	public TaskStopper getTaskStopper() {
		// Returns the stopper of the most recent transfer item. It is null before the first upload
		// or download starts.
		return taskStopper;
	}
}
