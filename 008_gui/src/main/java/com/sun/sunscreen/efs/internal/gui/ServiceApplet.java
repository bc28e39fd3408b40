/*
 * Builds a window for editing one service entry, either a single service made of filter rows with
 * ports and parameters, or a group whose members are picked from the other known services. The
 * constructor picks the layout from the panel type: type 0 loads state engine names and shows a
 * filter table, and type 1 loads every service into the member selector's available list.
 * displayServ needs loadServices(String) to have filled the static service vector first; it then
 * walks that row's tokens to fill the table or member lists, the description and the screen
 * choice. Saving builds an "add Service" command from the widgets and runs it, deletes the entry
 * under its former screen if the screen changed, then starts a refresh and hides the window. Most
 * widgets and lists are static, so every instance shares them.
 */
package com.sun.sunscreen.efs.internal.gui;

import COM.elrorio.widgets.ComboBox;

import com.sun.sunscreen.efs.internal.gui.jmapi.ButtonLayout;
import com.sun.sunscreen.efs.internal.gui.jmapi.LAYOUT_ALIGNMENT;
import com.sun.sunscreen.efs.internal.gui.jmapi.MemberSelectorPanel;
import com.sun.sunscreen.efs.internal.parser.ParseScreen;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import jclass.contrib.JCChoice;
import jclass.table.Table;

/**
 * ServiceApplet :- extends SunScreenFrame class, this class provides functionality 
 * for managing Service entries. An administrator can add,
 * modify an service entry for this service applet
 */


public class ServiceApplet extends SunScreenFrame
	implements ActionListener, ItemListener, Runnable, WindowListener {
	static Vector services; /* all service entries, loadServices() */
	static Vector service; /* entries of one service, loadServices(String) */
	private Panel proxyTypePanel;
	public static TextField servName;

    public static Choice screenName;

	private static TextField Description;
	private static  FilterTable filterTable;
	/**
	 * Filled by fillStateEngineEntries with one name per state engine line; its length is zero
	 * when nothing could be read.
	 */
	static String filter_strings[];          
	private Panel filterPanels,
			contentPanel, serviceTypePanel,
			servicePanel;
	private Button btnSave, btnDelete, btnRename, btnCancel, btnHelp;
	private static MemberSelectorPanel groupMembers;
    
	private static Choice pxtype;
	public static String desc;

	/**
	 * Static but assigned by the constructor, so the most recently built window sets the level for
	 * all instances; 1 prints completion notes and values above 1 print parse tracing.
	 */
	private static int debug = 0;
	/**
	 * Fixed at construction: 0 means single service and 1 means group. It selects both the layout
	 * built here and the command format written on save.
	 */
	private int panelType;
	/**
	 * Evaluated once at class load and read on every mouse release in processMouseEvent.
	 */
	private  static boolean bNeedsPlatformHelp = ComboBox.needsPlatformHelp();
	private static Font labelFont = new Font("Dialog", Font.BOLD, 12);
	private static Cursor crWait = new Cursor(Cursor.WAIT_CURSOR);
	private static Cursor crDefault = new Cursor(Cursor.DEFAULT_CURSOR);
	private SearchPanel parent;
	/**
	 * Screen the displayed entry belonged to. It stays null until displayServ runs, and a null
	 * value makes save skip deleting the entry under an old screen.
	 */
	private String originalScreen;
	private final static String sccsid= "@(#)ServiceApplet.java\t3.34 03/09/12 Example Vendor";

	/**
	 * ServiceApplet
	 * constructor:- initialize and calls initialization of all the components of this class
	 * and creates a service applet based on the type of the service
	 * @param debug : debug mode
	 * @param paneltype : type of panel
	 * @param parent : Search panel
	 */
	public ServiceApplet(int debug, int paneltype, SearchPanel parent) {
		super(SunScreenApplet.getMessage("serviceapplet.service"));
		// This writes the static field, so it changes the debug level seen by the static loaders
		// too.
		this.debug = debug;
		this.panelType = paneltype;
		this.parent = parent;
		// Enabling mouse events lets processMouseEvent run even though no mouse listener is
		// registered.
		this.enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		setFont(new Font("SansSerif", Font.PLAIN, 12));
 		Panel p = new Panel();
		GridBagLayout gb = new GridBagLayout();
		p.setLayout(gb);
		GridBagConstraints gbcLabel = new GridBagConstraints();
		GridBagConstraints gbcEntry = new GridBagConstraints();
		gbcLabel.anchor = GridBagConstraints.NORTHEAST;
		gbcLabel.weighty = 0.0;
		gbcEntry.anchor = GridBagConstraints.NORTHWEST;
		gbcEntry.weighty = 0.0;
		// REMAINDER ends the grid row after each entry, so every label and its field share one
		// row.
		gbcEntry.gridwidth = GridBagConstraints.REMAINDER;
		servName = new TextField("", 20);
		originalScreen = null;
		screenName = new Choice();
		// The screen Choice is handed to ParseScreen and the new ParseScreen instance is not kept.
		new ParseScreen(screenName);
		Label lbl = new Label(SunScreenApplet.getMessage("serviceapplet.name"),
							  Label.CENTER);
		lbl.setFont(labelFont);
		gb.setConstraints(lbl, gbcLabel);
		p.add(lbl);
		gb.setConstraints(servName, gbcEntry);
		p.add(servName);
		lbl = new Label(SunScreenApplet.getMessage("serviceapplet.description"),
						Label.CENTER);
		lbl.setFont(labelFont);
		gb.setConstraints(lbl, gbcLabel);
		p.add(lbl);
		Description = new TextField(40);
		gb.setConstraints(Description, gbcEntry);
		p.add(Description);
		lbl.setFont(labelFont);
		lbl = new Label(SunScreenApplet.getMessage("serviceapplet.screen")
						, Label.CENTER);
		lbl.setFont(labelFont);
		gb.setConstraints(lbl, gbcLabel);
		p.add(lbl);
		gb.setConstraints(screenName, gbcEntry);
		p.add(screenName);
		filterTable = new FilterTable(debug);
		filterPanels = new Panel();
		serviceTypePanel = new Panel();
		switch (panelType) {
		case 0: // single service: filter table
			// Runs before the filter table is added, so filter_strings is filled by the time the
			// window is shown.
			this.fillStateEngineEntries();
			serviceTypePanel.removeAll();
			serviceTypePanel.add(filterTable);
			break;
		case 1: // service group
			// run() only prints a debug note; the actual loading happens on this thread at the
			// next steps.
			Thread s = new Thread(this);
			s.start();
			servicePanel = new Panel();
			servicePanel.setLayout(new ColumnLayout(LAYOUT_ALIGNMENT.CENTER));
			groupMembers = new MemberSelectorPanel(
									              SunScreenApplet.getMessage("serviceapplet.services"),
							                      SunScreenApplet.getMessage("serviceapplet.members"),
							                      SunScreenApplet.getMessage("addBtn"),
							                      SunScreenApplet.getMessage("removeBtn"));
			Label vm = new Label(SunScreenApplet.getMessage("serviceapplet.service_type")); /* not used */
			// Must come before loadupCB, which iterates the services vector that this call
			// replaces.
			loadServices();
			loadupCB();
			servicePanel.add(groupMembers);
			serviceTypePanel.removeAll();
			serviceTypePanel.add(servicePanel);
			break;
		default:
			// For any other type the service panel stays empty but the rest of the window is still
			// built.
			System.out.println(SunScreenApplet.getMessage("serviceapplet.incorrect_panel_type_new_line_"));
		}
		contentPanel = new Panel();
		contentPanel.setLayout(new ColumnLayout(LAYOUT_ALIGNMENT.CENTER));
		Panel buttonPanel = new Panel();
		ButtonLayout bl = new ButtonLayout();
		buttonPanel.setLayout(bl);
		buttonPanel.setFont(SunScreenApplet.buttonFont);
		btnSave = new Button(SunScreenApplet.getMessage("serviceapplet.ok"));
		btnCancel = new Button(SunScreenApplet.getMessage("serviceapplet.cancel"));
		btnDelete = new Button(SunScreenApplet.getMessage("serviceapplet.delete"));
		btnRename = new Button(SunScreenApplet.getMessage("serviceapplet.rename"));
		btnHelp = new Button(SunScreenApplet.getMessage("serviceapplet.help"));
		buttonPanel.add(btnSave);
		buttonPanel.add(btnCancel);
		buttonPanel.add(btnHelp);
		gbcEntry.weighty = 0.0;
		// Uses the entry constraints, so the panel spans the remaining columns below the three
		// label rows.
		gb.setConstraints(serviceTypePanel, gbcEntry);
		p.add(serviceTypePanel);
		contentPanel.add(p);
		contentPanel.add(buttonPanel);
		this.add("Center", contentPanel);
		this.setBackground(Color.lightGray);
		btnHelp.addActionListener(this);
		btnSave.addActionListener(this);
		btnRename.addActionListener(this);
		btnDelete.addActionListener(this);
		btnCancel.addActionListener(this);
		// Needed so that closing the window goes through windowClosing and acts like Cancel.
		this.addWindowListener(this);
	}

	/**
	 * run():- only reports completion when debugging is on.
	 * @param - void
	 * @return - void 
	 */
	public void run() {
		// Loading is not done here; this method only reports when debug is exactly 1.
		if (debug == 1) {
			System.out.println("ServiceApplet:run():" + "done filling services data");
		}
	}

	/**
	 * findEntry()
	 * @param Vector entries , this gives the list of the all available entries
	 *  int column , column no
	 * String value , value which will be serached.
	 * @return Vector , if the searched vector is available , return the vector else null.
	 */

	static Vector findEntry(Vector entries, int column, String value) {
		// Linear scan that returns the first row whose token at column equals value. A row shorter
		// than column + 1 throws ArrayIndexOutOfBoundsException, and a null value never matches
		// because equals(null) is false.
		for (int _i = 0; _i < entries.size(); _i++) {
			Vector d = (Vector)entries.elementAt(_i);
			if (((String)d.elementAt(column)).equals(value))
				return d;
		}
		return null;
	}

	/**
	 * loadServices()
	 * @param serName , service name that is selected
	 * @return String , the last line read for the service, or "Error" if reading failed.
	 */

	static String loadServices(String serName) {
		try {
			String lastLine = new String();
			// The static vector is replaced before reading, so earlier contents are dropped even
			// when the read fails.
			service = new Vector();
			// The name is appended without quotes, so it is passed as it stands to the command.
			EditorCommand cmd = new EditorCommand("list Service " + serName);
			String line;
			while ((line = cmd.readLine()) != null) {
				service.addElement(new NestedVector(line));
				// Tracks the last line so the caller gets it back; with no lines and a good status
				// the result is an empty string.
				lastLine = line;
			}
			// Status is checked after all lines are read; on failure control jumps to the catch,
			// "Error" is returned, and service keeps whatever rows were already added.
			cmd.checkStatus();
			return lastLine;
		} catch (IOException e) {
			System.err.println("reading services list: " + e);
		}
		return "Error";
	}

	/**
	 * loadServices()
	 * @param -Void, just read in all the services defined, each services entry
	 *             is read into a Vector, and all entries are nested within a
	 *             vector.
	 * @return void
	 */

	static void loadServices() {
		try {
			// Replaced before reading; on an IOException it keeps the rows read so far and the
			// caller gets no signal.
			services = new Vector();
			EditorCommand cmd = new EditorCommand("list Service");
			String line;
			while ((line = cmd.readLine()) != null) {
				services.addElement(new NestedVector(line));
			}
			cmd.checkStatus();
		} catch (IOException e) {
			System.err.println("reading services list: " + e);
		}
	}

	/**
	 * loadupCB()
	 * @param - void
	 * @return - void , just go through the entries which are available and load up the combo box.
	 */

	private static  void loadupCB() {
		Vector d = null;
		Vector s = new Vector();
		for (int _i = 0; _i < services.size(); _i++) {
			d = (Vector)services.elementAt(_i);
			int element = 0;
			// A row that starts with SCREEN carries the screen name at index 1, so the service
			// name sits at index 2. For example, [SCREEN, s1, web, ...] yields "web", while [web,
			// SINGLE, ...] yields "web" from index 0.
			if (((String)d.elementAt(0)).equals("SCREEN")) {
				element = 2;
			}
			s.addElement((String)d.elementAt(element));
		}
		// Both lists are cleared and every name is added as available, so all services start
		// unselected.
		groupMembers.clearInItems();
		groupMembers.clearOutItems();
		try {
			groupMembers.addOutItems(s);
		} catch (IllegalArgumentException le) {
			System.err.println("ServiceApplet.lookupCB(): Reference to nonexistant "
							 +"object.  Probably by user forced deletion. " +le.toString());
		}
	}

	/**
	 * fillStateEngineEntries()
	 * @param - void
	 * @return - void, loads the state engine entries available and loads into the filterTable of the 
	 * Service entry as available filter types.
	 */
	public static void fillStateEngineEntries() {
		Vector s = new Vector();
		try {
			EditorCommand cmd = new EditorCommand("list StateEngine");
			String line;
			while ((line = cmd.readLine()) != null) {
				// Keeps only the first token split on double quotes; StringTokenizer skips leading
				// delimiters, so a line such as "ftp" rest gives ftp.
				s.addElement(new StringTokenizer(line,"\"").nextToken());
				if (debug > 1) {
					System.out.println("ServiceApplet:"
								     +"fillStateEngineEntries():"
								     +"recd. "
							           +line);
				}
	 		}
	 		// A failing status only logs, and the array is still built from the lines already
	 		// collected.
	 		cmd.checkStatus();
		} catch (IOException e) {
			System.err.println(e);
		}
		// Sized to the collected names, so it is empty when no line was read.
		filter_strings = new String[s.size()];
		s.copyInto(filter_strings);
		if (debug == 1) {
			System.out.println("ServiceApplet:"
						     +"fillStateEngineEntries():"
						     +"done filling state Engines");
		}
	}

	/**
	 * displayServ()
	 *
	 * For the selected service entry we will read all the details from the
	 * Service entry and Update the user interface.
	 *
	 * @param -the selected service name.
	 * @return -void
	 */
	void displayServ(String name) {
		// Clears the description and the table before refilling, so rows from a previous entry do
		// not remain.
		Description.setText("");
		filterTable.invalidate();
		filterTable.clear();
		// Moves every selected member back to the available list, so that list holds all names
		// again before this entry's members are taken out at the end.
		if (panelType == 1) {
			try {
				groupMembers.addOutItems(groupMembers.getInItems());
			} catch (IllegalArgumentException le) {
				System.err.println("ServiceApplet.displayServ(): "
					       +"Reference to nonexistant object.  "
					       +"Probably by user forced deletion. "
					       +le.toString());
			}
			groupMembers.clearInItems();
		}
		// Only the first row of the static service vector is used, and the name argument is not
		// consulted, so loadServices(name) must have run first.
		Vector serv = (Vector)service.elementAt(0);
		if (debug > 1) {
			System.out.print("ServiceApplet:displayServ\n\n");
			for (int _i = 0; _i < serv.size(); _i++) {
				System.out.print((String)serv.elementAt(_i) + ": ");
			}
		}
		if (serv != null) {
			// Found
			int element = 0;
			// A SCREEN prefix shifts every later index by 2. For example, [SCREEN, s1, ftp,
			// SINGLE, ...] puts the type at 3 instead of 1.
			if (((String)serv.elementAt(0)).equals("SCREEN"))
			{ 
				screenName.select((String)serv.elementAt(1));
				element = 2;
				originalScreen = screenName.getSelectedItem();
			} 
			else {
				// An entry without a SCREEN prefix selects the all-screens choice, which then
				// becomes the original screen for the save comparison.
				originalScreen = SunScreenApplet.getMessage("addressapplet.all_screens");
				screenName.select(originalScreen);
			}
			// The token after the name gives the kind; anything but SINGLE is read as a group.
			if (((String)serv.elementAt(1 + element)).equals("SINGLE")) {
				int row;
				int childRow;
				// Trace for [ftp, SINGLE, FORWARD, f1, PORT, 21, COMMENT, x]: index starts at 2,
				// one row gets direction unchecked, filter f1 and port 21. The next token,
				// COMMENT, ends the port loop, and x becomes the description.
				int index = 2 + element;
				int currentelement = 0;
				boolean morefilters = true;
				// only a FORWARD or REVERSE keyword re-enables port parsing for a filter
				boolean moreports = true;
				boolean firstport;
				while (morefilters) {
					if (debug > 1) {
						System.out.println("ServiceApplet:displayServ:"
									     +"index == "
									     +index);
					}
					// Stops once fewer than two tokens remain, because a filter needs a direction
					// and a name.
					if (index + 1 > serv.size()) { /* no further filter entry */
						morefilters = false;
						firstport = false;
						if (debug > 1)
							System.out.println("ServiceApplet:"
										     +"displayServ:"
										     +"Break:"
										     +"while morefilters: "
										     +"index + 1"
										     +(index + 1)
										     +" > serv.size() "
										     +serv.size());
						break;
					}
					// Each filter starts a new top-level row; its direction checkbox in column 4
					// is checked only for REVERSE.
					row = filterTable.addRow(Integer.MAX_VALUE, false);
					if (((String)serv.elementAt(index)).equals("FORWARD"))
						{
						((Checkbox)filterTable.table.getComponent(row, 4))
							    .setState(false);
							moreports = true;
						}
					if (((String)serv.elementAt(index)).equals("REVERSE"))
						{
						((Checkbox)filterTable.table.getComponent(row, 4))
							    .setState(true);
							moreports = true;
						}
					if (debug > 1) {
						System.out.println("ServiceApplet:"
									     +"displayServ(name): "
									     +"element "
									     +"at "
									     +index
									     +" = "
									     +serv.elementAt(index));
					}
					filterTable.table.setCell(row, 0,
							    serv.elementAt(index + 1));
					((JCChoice)filterTable.table.getComponent(row, 0))
						    .select((String)serv.elementAt(index + 1));
					// Moves index past the direction and filter name, so it now points at the
					// first PORT or BROADCAST keyword.
					index += 2;
					firstport = false;
					while (moreports) {
						// A second or later port of the same filter gets a child row under the
						// current row; the first port reuses the filter's own row because
						// firstport starts false.
						if (((((String)serv.elementAt(index))
							    .equals("PORT")) || (((String)serv
							    .elementAt(index)).equals("BROADCAST")))
								   	&& firstport) {
							row = filterTable.addRow(row, true); // Add
														 // child
														 // row
							if (debug > 1)
								System.out.println("ServiceApplet"
											     +":displayServ"
											     +":Added Port Row: "
											     +"serv.size = "
											     +serv.size()
											     +" portindex = "
											     +index);
						}
						// Remembers the row of the current port, so a following PARAMETERS list is
						// written to that port's row.
						childRow = row;
						((Checkbox)filterTable.table.getComponent(row, 2))
							    .setState(false);
						int elements = 0;
						String t = (String)serv.elementAt(index + 1);
						// A dash after the port joins three tokens into a range. For example, PORT
						// 6000 - 6010 gives "6000-6010", and elements becomes 2 so the next
						// keyword is looked up two tokens later.
						if (((index + 3) < serv.size())
							    && ((String)serv.elementAt(index + 2))
							    	   .equals("-")) { //make a
													   // port
													   // range
							t = t + (String)serv.elementAt(index + 2)
								      + (String)serv
								  	.elementAt(index + 3);
							elements = 2;
						}
						filterTable.table.setCell(row, 1, t);
						if (((String)serv.elementAt(index)).equals("BROADCAST"))
							((Checkbox)filterTable.table.getComponent(row, 2))
								    .setState(true);
						index += elements;
						// currentelement points at the token after the port or range; when it is
						// past the end, every loop stops.
						if ((index + 2) < serv.size()) {
							if (debug > 1) {
								System.out.println("ServiceApplet:"
											     +"displayServ:IN:"
											     +"while more ports:"
											     +"serv.size = "
											     +serv.size()
											     +" portindex = "
											     +index);
							}
							currentelement = index + 2;
							// Parameter tokens are gathered until the next keyword, each followed
							// by a space. For example, PARAMETERS a b PORT 80 stores "a b " in
							// column 3.
							if (((String)serv.elementAt(currentelement)).equals("PARAMETERS")) {
								    String tStr = "";
								    currentelement++;
								    while (!(((String)serv.elementAt(currentelement)).equals("PORT")
										    ||
										    ((String)serv.elementAt(currentelement)).equals("BROADCAST")
										    ||
										    ((String)serv.elementAt(currentelement)).equals("REVERSE")
										    ||
										    ((String)serv.elementAt(currentelement)).equals("FORWARD")
										    ||
										    ((String)serv.elementAt(currentelement)).equals("COMMENT"))) {
									tStr = tStr + (String)serv.elementAt(currentelement) + " ";
									currentelement++;
									if (debug > 1)
										System.out.println("ServiceApplet"
													     +":displayServ"
													     +":IN:while "
													     +"moreports: PARAMETERS "
													     +tStr);
									// Running out of tokens inside the parameter list ends all
									// three loops, so no index beyond the vector is read.
									if (currentelement >= serv.size()) {
										firstport = false;
										moreports = false;
										morefilters = false;
										if (debug > 1)
										System.out.println("ServiceApplet"
													     +":displayServ"
													     +":BREAK: "
													     +"while PARAMS: "
													     +"currentelement "
													     +currentelement
													     +" >= serv.size() "
													     +serv.size());
										break;
									}
								    }
								filterTable.table.setCell(childRow, 3, tStr);
								if (currentelement >= serv.size()) {
									firstport = false;
									moreports = false;
									morefilters = false;
									if (debug > 1)
										System.out.println("ServiceApplet:displayServ:3:BREAK: while moreports: "
													     +" currentelement "
													     +currentelement
													     +" >= serv.size() "
													     +serv.size());
									break;
								}
							}
							// Another PORT or BROADCAST keeps the port loop going and sets
							// firstport, so the next pass adds a child row.
							if ((((String)serv.elementAt(currentelement)).equals("PORT"))
							    	||
							    	(((String)serv.elementAt(currentelement)).equals("BROADCAST"))) {
								index = currentelement;
								firstport = true;
								if (debug > 1)
									System.out.println("ServiceApplet:displayServ:"
												     +"CONT: while moreports: "
												     +"currentindex = "
												     +currentelement
												     +" recurring set true");
						    		}			
							else {
								// FORWARD, REVERSE or COMMENT ends this filter's ports; FORWARD or
								// REVERSE switches moreports back on when the outer loop reads it.
								firstport = false;
								moreports = false;
								if (debug > 1)
									System.out.println("ServiceApplet:displayServ:IN: "
												     +"while moreports:set false: "
												     +"currentindex = "
												     +currentelement);
						    		}	
						}		
						else {
							morefilters = false;
							firstport = false;
							moreports = false;
							if (debug > 1)
								System.out.println("ServiceApplet:displayServ:2:BREAK:"
											     +"while moreports:"
											     +"serv.size = "
											     +serv.size()
											     +" portindex = "
											     +index);
							break;
						}	
					}	
					// Places the outer loop on the keyword that ended the port list, which is
					// either the next filter's direction or COMMENT.
					index = currentelement;
					if (debug > 1)
						System.out.println("ServiceApplet:displayServ:Exited"
									     +" Moreports while");
					if (index < serv.size()) {
						// The description is the token after COMMENT, and nothing after it is
						// parsed.
						if (((String)serv.elementAt(index)).equals("COMMENT")) {
							Description.setText((String)serv.elementAt(index + 1));
							morefilters = false;
							firstport = false;
							if (debug > 1)
								System.out.println("ServiceApplet:"
											     +"displayServ:"
											     +"Break:while "
											     +"morefilters: "
											     +"reached COMMENT");
							break;
						}
					} else {
						morefilters = false;
						firstport = false;
						if (debug > 1)
						System.out.println("ServiceApplet:"
									     +"displayServ:"
									     +"BREAK: while "
									     +"morefilters");
						break;
					}
				} // end While
				if (debug > 1)
					System.out.println("ServiceApplet:displayServ:Exited"
								     +" morefilters");
				// Sized one row beyond the rows added, so every filter row is visible.
				filterTable.table.setVisibleRows(filterTable.table.getNumRows() + 1);
				filterTable.validate();
			} else { // GROUP
				Vector mem = new Vector();	
				// Group members are the tokens after the type up to COMMENT. For example, [web,
				// GROUP, http, https, COMMENT, x] gives members http and https and the description
				// x.
				for (int _i = 2 + element; _i < serv.size(); _i++) {
					if (!serv.elementAt(_i).equals("COMMENT")) {
						mem.addElement((String)serv.elementAt(_i));
						if (debug > 1)
							System.out.println("ServiceApplet:"
										     +"displayServ:"
										     +"groupmembers = "
										     +(String)serv.elementAt(_i));
					} else {
						Description.setText((String)serv
									      .elementAt(_i + 1));
						if (debug > 1)
							System.out.println("ServiceApplet:"
										     +"displayServ:"
										     +"BREAK; "
										     +"end of group "
										     +"members "
									           +(String)serv.elementAt(_i));
						break;
					}
				}
				groupMembers.addInItems(mem);
				// Each member is removed from the available list, so a name appears in only one of
				// the two lists; the double loop compares every available name with every member.
				String[] o_items = groupMembers.getOutItems();
				Vector tmpv = new Vector();
				for (int _i = 0; _i < o_items.length; _i++) {
					for (int _j = 0; _j < mem.size(); _j++) {
						if (o_items[_i].equals((String)mem.elementAt(_j))) {
							tmpv.addElement(o_items[_i]);
						}
					}
				}
				groupMembers.delOutItems(tmpv);
			} // end GROUP
			// Keeps a static copy of the description as loaded.
			desc = Description.getText();
		} else {
			if (debug > 1)
				System.out.println("ServiceApplet:displayServ:"
							    +"Service NULL");
		}
	}

	/**
	 * itemStateChanged()
	 *
	 * This will be invoked when an item is selected/deselected when combo box.
	 * 
	 * @param ItemEvent the item event.
	 * @return void
	 */
	public void itemStateChanged(ItemEvent ie) {
		// Only events whose source is the name field reload the display; all others are ignored.
		if (ie.getSource() == servName) {
			displayServ(servName.getText());
			return;
		}
	}

	/**
	 * actionPerformed()
	 *
	 * This will be invoked whenever a control which has an action is selected
	 * 
	 * @param ActionEvent the action event
	 * @return void
	 */
	public void actionPerformed(ActionEvent ev) {
		Object target = ev.getSource();
		
		/**
		 *help Handling
		 */
		if (target == btnHelp) {
			// The wait cursor covers the help call and is reset afterwards.
			setCursor(crWait);
			SearchPanel.helpHandling("Service");
			setCursor(crDefault);
			return;
		}
		
		/**
		 *cancel the service entry
		 */
		if (target == btnCancel) {
			// Cancel only hides the window, and its widgets and static state remain as they were.
			this.setVisible(false);
			return;
		}
		
		// An empty name stops the save with an error dialog before any command is built.
		if ((target == btnSave) && (servName.getText().equals(""))) {
			setCursor(crWait);
			GetTextDialog.popup(btnSave, SunScreenApplet.getMessage("serviceapplet.error"), true,
			                  SunScreenApplet.getMessage("serviceapplet.you_need_to_select/enter_a_service_name_dot_"));
			setCursor(crDefault);
			return;
		}
		
		/**
		 *save the service entry
		 */
		if (target == btnSave) {
			String cmd = "";
			String servi = (String)servName.getText().trim();
			try {
				setCursor(crWait);
				String descr = EditorCommand.safeString(Description.getText(), true).trim();
				String str = "";
				// Only a converted description longer than two characters adds a COMMENT clause.
				if (descr.length() > 2)
					str = " COMMENT " + descr;
					String scr = "";
				scr = (String)screenName.getSelectedItem();
				String tmpcmd = new String("");
				// The choice "*" omits the SCREEN clause; any other screen is appended quoted.
				if (!scr.equals("*"))
					tmpcmd = " SCREEN \"" + scr + "\"";
				switch (panelType) {
				case 0:
					// Pending cell edits are committed first so the rows read below hold what the
					// user typed.
					filterTable.table.commitEdit(false); // flush out cells...
					StringBuffer sbuf = new StringBuffer();
					// set rule list
					int numrows = filterTable.table.getNumRows();
					// Each top-level row writes its direction and quoted filter. The do-while then
					// writes one PORT or BROADCAST clause for that row and for each following
					// child row, advancing row so the for loop skips the rows already written.
					for (int row = 0; row < numrows; row++) {
						Object rev_mode_obj =
								filterTable.table.getComponent(row, 4);
						boolean rev_mode = false;
						if ((rev_mode_obj != null)
						        && (rev_mode_obj instanceof Checkbox))
							rev_mode =
							        ((Checkbox)rev_mode_obj).getState();
						if (rev_mode)
							sbuf.append(" REVERSE ");
						else
							sbuf.append(" FORWARD ");
						String f = ((JCChoice)filterTable.table
						        .getComponent(row,0)).getSelectedItem();
						sbuf.append("  \"" + f + "\" ");
						do {
							String port = "";
							String bool = "";
							String portCmd = " ";
							Checkbox b = ((Checkbox)filterTable.table
									    .getComponent(row, 2));
							if (b.getState())
								bool = "BROADCAST ";
							else
								bool = "PORT ";
							port = String.valueOf(((Table)filterTable.table)
									    .getCell(row, 1));
							portCmd += bool;
							portCmd += port;
							Object param = ((Table)filterTable.table)
								    .getCell(row, 3);
							// A PARAMETERS clause is added only when column 3 holds a value.
							if (param != null) {
								portCmd += " PARAMETERS " + param.toString() + " ";
							} //parameters for a port, if filled out...
							sbuf.append(portCmd);
							int subRows = row + 1;
							// Rows for which getRowType returns true are folded into the preceding
							// top-level row's clause list.
							if (subRows < numrows && filterTable.getRowType(subRows)) {
								row++;
								continue;
							}
							else
								break;
						}
						while (true);
					}
					// The resulting form is add Service "name" SINGLE followed by the rules, then
					// the optional COMMENT and SCREEN clauses.
					cmd = "add Service \"" + servi + "\" SINGLE " + sbuf + " " + str + tmpcmd;
					break;
				case 1:
					String gserv = "";
					// The selected members, each quoted and followed by a space, form the group
					// list; an empty selection yields a group with no members.
					String gserv_out_items[] = groupMembers.getInItems();
					if (debug == 1)
						System.out.println("ServiceApplet:actionPerformed(evt):"
									     +"service_out_items.length= "
								           +gserv_out_items.length);
					for (int _i = 0; _i < gserv_out_items.length; _i++) {
						if (debug == 1)
							System.out.println("ServiceApplet:actionPerformed(evt)"
										     +":service_out_items at "
										     +_i+" = "
									           +gserv_out_items[_i]);
						gserv += "\"" + gserv_out_items[_i] + "\" ";
					}
					cmd = "add Service \"" + servi + "\" GROUP "
							              + gserv + str + tmpcmd;
					break;
				default:
					// Throwing IOException lets an unknown panel type share the error dialog of a
					// failed command.
					throw new IOException(SunScreenApplet.getMessage("serviceapplet.invalid_servicetypepanel_"
							                              +"selected_item"));
				}
				EditorCommand c = new EditorCommand(cmd);
				// A failing status throws IOException, which is caught below.
				c.checkStatus();
			} catch (IOException e) {
				String s = SunScreenApplet.getMessage("serviceapplet.service_add/modify_error");
				System.err.println(s + e);
				GetTextDialog.popup(btnSave, SunScreenApplet.getMessage("serviceapplet.error"), 
						      true,e.toString());
				// Returning here keeps the window open for correction; the finally block resets
				// the cursor on both paths.
				return;
			} finally {
				setCursor (crDefault);
			}
			//now handle the case where name of screen differs
			//after the entry is modified in the entry
			if ( originalScreen != null && 
				!originalScreen.equals(screenName.getSelectedItem()) ) {
				StringBuffer sBuf = new StringBuffer("del service ");
				sBuf.append("SCREEN \"" + originalScreen + "\"");
				sBuf.append(" \"" + servi + "\"");
			
				try {
					EditorCommand c = 
						new EditorCommand( sBuf.toString() );
					c.checkStatus();
					// The screen name box is updated only when the delete succeeds; a failed
					// delete is logged and the save still completes.
					SearchPanel.updateCbxName(screenName.getSelectedItem());
				} catch (IOException e) {
					System.err.println("Error removing existing service (" 
							+ sBuf.toString() + "):" +e);
				}
			}
			// Runs after every successful add, whether or not the old-screen delete succeeded, and
			// then the window is hidden.
			Thread s = new GetData(4);
			s.start();
			this.setVisible(false);
		}
	}

	/**
	 * On mouse release, closes the combo box that was last dropped down
	 * when the platform needs this help.
	 */
	protected void processMouseEvent(MouseEvent inEvent) {
		// On platforms that need it, releasing the mouse anywhere in the window closes the last
		// dropped combo box.
		if ( (inEvent.getID() == MouseEvent.MOUSE_RELEASED) && bNeedsPlatformHelp) {
			ComboBox.unDropLastDropped();
		}

		// Calling the superclass keeps normal mouse event delivery working.
		super.processMouseEvent(inEvent);
	}

	/**
	 * windowClosing()
	 * Handles closing the window like the cancel button.
	 * @param e the window event
	 */
	public void windowClosing(WindowEvent e) {
		// Passes a synthetic event whose source is the Cancel button, so closing the window only
		// hides it, exactly as Cancel does.
		actionPerformed(new ActionEvent( btnCancel, ActionEvent.ACTION_PERFORMED,"Closing window") );
	}

} /* ServiceApplet */
