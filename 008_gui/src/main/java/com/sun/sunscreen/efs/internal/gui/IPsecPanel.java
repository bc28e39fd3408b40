/*
 * An AWT panel for editing one IPsec setting, with an "Algorithms" tab for ESP/AH headers and IKE
 * parameters and an "Options" tab for transport or tunnel mode, tunnel and screen addresses, and
 * extra IKE options. The integer state given to the constructor decides which widgets are built
 * and which are grayed out. The other constructor and the load methods fill those widgets from
 * parsed rule arrays or screen-object vectors, and generateRuleFormat turns the widget values back
 * into rule text. Header lists are edited in a shared Frame holding an IPsecHeader, and its OK
 * result is copied into the matching header array and text field. The panel observes the shared
 * address, screen, key and certificate lists to refill its combo boxes, so cleanUp must run when
 * the panel is discarded.
 */
package com.sun.sunscreen.efs.internal.gui;

import COM.elrorio.widgets.ComboBox;

import com.sun.sunscreen.efs.internal.parser.ParseAccess;
import com.sun.sunscreen.efs.internal.parser.ParseRules;
import com.sun.sunscreen.efs.internal.parser.ParseVPN;

import connect.widgets.Label3D;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * The panel is its own listener: ActionListener for its buttons, ItemListener for its checkboxes
 * and method choice, and Observer for the GetData lists through update.
 */
public class IPsecPanel extends Panel  implements ActionListener, ItemListener, Observer{


    /**
     * One layout instance is set on this panel and on both tab pages; every add goes through
     * setConstraints first, using one of the three constraint templates below.
     */
    GridBagLayout gbl=new GridBagLayout();
    /**
     * gbc_l places a label that stays on the current row (RELATIVE width), gbc_r places a field
     * that ends the row (REMAINDER), and gbc_s places a single unstretched cell. GridBagLayout
     * keeps its own copy of the constraints passed to setConstraints, so helpers may change a
     * template briefly and restore it without moving components already placed.
     */
    GridBagConstraints gbc_l, gbc_r, gbc_s;


    ////////////////////////////////////////////////////////////////////////
    // IPsec states
    ////////////////////////////////////////////////////////////////////////
    public final static int MANUAL = 1;
    /**
     * Panel states passed to the constructor. MANUAL builds the forward and reverse manual-key
     * rows; the four IKE states build the IKE rows and differ only in which fields are grayed out
     * and in the rule text generateRuleFormat writes.
     */
    public final static int IKE = 2;
    public final static int IKE_VPN = 3;
    public final static int IKE_ADMIN = 4;
    public final static int IKE_SCREEN = 5;  // SCREEN objects represent the intersection of
                                             // IKE, VPN and Access Lists.

    int ipsec_state;


    ////////////////////////////////////////////////////////////////////////
    // Positions of each of the fields in an array of IKE rules.
    //   IKE(IKE_ENCRYPT,IKE_HASH,IKE_OAKLEY,IKE_METHOD,IKE_SRC_CERT,IKE_DST_CERT)
    ////////////////////////////////////////////////////////////////////////
    public final static int IKE_ENCRYPT=0;
    /**
     * Positions in an IKE token array with no leading keyword, as read by loadVPNRules,
     * loadAdminRules and loadScreenObject; arrays from ParseRules begin with "IKE" and are read at
     * these positions plus one.
     */
    public final static int IKE_HASH=1;
    public final static int IKE_OAKLEY=2;
    public final static int IKE_METHOD=3;
    /**
     * Position 4 holds the pre-shared key when the method is PRE-SHARED and the source certificate
     * otherwise, matching the single value generateRuleFormat writes right after the method.
     */
    public final static int IKE_KEY=4;
    public final static int IKE_SRC_CERT=4;
    public final static int IKE_DST_CERT=5;



    ////////////////////////////////////////////////////////////////////////
    //  Symmetric/Asymmetric checkboxes
    ////////////////////////////////////////////////////////////////////////
    Checkbox symmetric, asymmetric;
    /**
     * Symmetric makes the reverse direction mirror the forward headers; asymmetric, selected at
     * start, lets the reverse headers be edited separately.
     */
    CheckboxGroup sym_grp;


    ////////////////////////////////////////////////////////////////////////
    //  ESP/AH/ESPREV and AHREV
    ////////////////////////////////////////////////////////////////////////
    static final int ESP = 1;
    /**
     * Values for header_type, set when an EDIT button opens the header dialog so the OK handler
     * knows which array to replace.
     */
    static final int AH  = 2;
    static final int ESPREV = 3;
    static final int AHREV  = 4;

    /**
     * header_type is -1 until an EDIT button is pressed. Each array holds the tokens of one
     * header; arrays loaded from parsed rules or a screen object end with a "-" token, and the
     * single "NONE" element marks an unset header. ipsec holds the copied rule tokens such as
     * FORWARD, REVERSE or IKE and its fields.
     */
    int header_type=-1;
    String ipsec[]    = { "NONE" };
    String esp[]      = { "NONE" };
    String ah[]       = { "NONE" };
    String esprev[]   = { "NONE" };
    String ahrev[]    = { "NONE" };



    ////////////////////////////////////////////////////////////////////////
    //  Auth and Encypt choice boxes wit Key ComboBoxes
    ////////////////////////////////////////////////////////////////////////
    Choice auth_alg, encrypt_alg;
    /**
     * These two boxes are static, so every panel shares them: update refills them from the key
     * list and the no-arg constructor clears their selection.
     */
    static ComboBox auth_key = new ComboBox( true, false);
    static ComboBox encrypt_key = new ComboBox( true, false);
    /**
     * The text field that the header dialog's OK button writes its summary into; actionPerformed
     * sets it together with header_type.
     */
    private TextField text_ptr;


    /**
     * Read-only summaries of each header array, showing NONE until set; esprev_text and ahrev_text
     * are created only in the MANUAL state.
     */
    TextField esp_text, ah_text, esprev_text, ahrev_text;


    ////////////////////////////////////////////////////////////////////////
    // IKE items
    ////////////////////////////////////////////////////////////////////////
    public ComboBox src_cert;
    /**
     * The certificate boxes are created only in the IKE states and stay null otherwise, which
     * update checks before filling them.
     */
    ComboBox  dest_cert;
    Choice oakley_group, auth_method, ike_encrypt_alg, hash_alg;
    /**
     * Created in every state so the key observer can always fill it, but placed on screen only by
     * makeIKE.
     */
    ComboBox ike_key;


    ////////////////////////////////////////////////////////////////////////
    // Tunnel fields
    ////////////////////////////////////////////////////////////////////////
    Checkbox transport, tunnel;
    /**
     * Tunnel mode starts selected; choosing transport grays and clears both tunnel boxes in
     * itemStateChanged, and generateRuleFormat then adds TRANSPORT.
     */
    CheckboxGroup trans_tun_grp;



    ////////////////////////////////////////////////////////////////////////
    // Network fields
    ////////////////////////////////////////////////////////////////////////
    ComboBox src_tunnel, dest_tunnel, src_screen, dest_screen;


    ////////////////////////////////////////////////////////////////////////
    // Edit buttons in the IPSEC Panel
    ////////////////////////////////////////////////////////////////////////
    Button btn_esp_edit, btn_ah_edit, btn_esprev_edit, btn_ahrev_edit;


    /**
     * The OK button is made once per panel in the no-arg constructor and the Cancel button on
     * first use in createFrame; both are placed in the shared frame.
     */
    Button btn_ok_frame, btn_cancel_frame;

    ////////////////////////////////////////////////////////////////////////
    // The parent frame
    // @param IPsecHeader the panel that will be enclosed the frame.
    ////////////////////////////////////////////////////////////////////////
    static Frame frame;

    ////////////////////////////////////////////////////////////////////////
    // Construct an object of IPsecHeader used by the Frame to hold the
    // header fields constructed by user.
    ////////////////////////////////////////////////////////////////////////
    IPsecHeader ipsec_headers;


    ////////////////////////////////////////////////////////////////////////
    // The panel is filled with two tabs for "Algorithms" and "Options"
    ////////////////////////////////////////////////////////////////////////
    TabPanel tab_panel = new TabPanel();
    /**
     * The Algorithms and Options pages, added as tabs at the end of the state constructor.
     */
    Panel alg_panel = new Panel();
    Panel options_panel = new Panel();




    ////////////////////////////////////////////////////////////////////////
    // Colored Header and Labels markers in the Applet.
    ////////////////////////////////////////////////////////////////////////
    Font label_font;
    Font title_font;

    /**
     * Backgrounds for Label3D labels: label_active beside a usable field, label_inactive beside a
     * disabled one.
     */
    Color label_inactive = Color.lightGray.darker();
    Color label_active  = new Color( 0x3b, 0x39, 0x8c);


    ////////////////////////////////////////////////////////////////////////
    // "ike_src_cert_label = Source Certificate" label on the IKE panel
    ////////////////////////////////////////////////////////////////////////
    Label3D   ike_src_cert_label, ike_dst_cert_label, ike_manual_label;


    ////////////////////////////////////////////////////////////////////////
    // "src_tunnel_label = Source Tunnel" label on the Options panel
    // "dst_tunnel_label = Destination Tunnel" label on the Options panel
    ////////////////////////////////////////////////////////////////////////
    Label3D  src_tunnel_label, dst_tunnel_label;


    ////////////////////////////////////////////////////////////////////////
    // "src_screen_label = Source Screen" label on the Options panel
    // "dst_screen_label = Destination Screen" label on the Options panel
    ////////////////////////////////////////////////////////////////////////
    Label3D  src_screen_label, dst_screen_label;

    ////////////////////////////////////////////////////////////////////////
    // "rev_header  = Reverse Header" label on the Algorithm panel
    // "esprev_label  = ESPREV" label on the Algorithm panel
    // "ahrev_label  = AHREV" label on the Algorithm panel
    ////////////////////////////////////////////////////////////////////////
    Label3D  rev_header, esprev_label, ahrev_label ;


    ////////////////////////////////////////////////////////////////////////
    // IKE configuation fields
    ////////////////////////////////////////////////////////////////////////
    List ike_option_list;
    /**
     * The option list collects free-text IKE options that generateRuleFormat appends inside
     * IKE(...). It stays null until makeIKEOptions runs, which happens only in the IKE states.
     */
    TextField ike_option_text;
    Button ike_option_btn_add;
    Button ike_option_btn_remove;

    private static final String sccsid =
  "@(#)IPsecPanel.java\t1.28 02/05/06 Example Corp.";


    /**
     * Sets up the layouts, constraint templates, fonts and OK button used by every state; all
     * other widgets come from the int constructor that calls this one.
     */
    IPsecPanel(){

        setLayout( gbl);
    	alg_panel.setLayout( gbl );
    	options_panel.setLayout( gbl );

	gbc_l = new GridBagConstraints();
	gbc_s = new GridBagConstraints();
	gbc_r = new GridBagConstraints();

        // Label template: a 5-pixel top gap and 12-pixel left gap, stretched horizontally,
        // anchored top-right, and taking every cell of the row but the last.
        gbc_l.insets = new Insets( 5, 12, 1, 1);
        gbc_l.fill = GridBagConstraints.HORIZONTAL;
        gbc_l.anchor = GridBagConstraints.NORTHEAST;
        gbc_l.weightx = 1;
        gbc_l.gridwidth = GridBagConstraints.RELATIVE;

        // Field template: the same top and left gaps plus 11 pixels on the right; it ends the row
        // so the next label starts a new one.
        gbc_r.insets = new Insets( 5, 12, 0, 11);
        gbc_r.fill = GridBagConstraints.HORIZONTAL;
        gbc_r.weightx = 1;
        gbc_r.anchor = GridBagConstraints.NORTHWEST;
        gbc_r.gridwidth = GridBagConstraints.REMAINDER;

        // Template for a small cell that keeps its preferred size and takes no extra width.
        gbc_s.insets = new Insets( 5, 12, 1, 1);
        gbc_s.fill = GridBagConstraints.NONE;
        gbc_s.anchor = GridBagConstraints.NORTHEAST;
        gbc_s.weightx = 0;
        gbc_s.gridwidth = 1;


	// label_font styles labels and buttons; title_font is used only for section headers through
	// makeHeader.
	label_font = new Font( "Dialog", Font.BOLD, 12);
	title_font = new Font( "SansSerif", Font.PLAIN, 15);


	// These stay null so update skips the certificate boxes until the IKE branch of the int
	// constructor creates them.
	src_cert = null;
	dest_cert = null;

	// Clears any selection that an earlier panel left in the shared key boxes.
	auth_key.deselect();
	encrypt_key.deselect();

        // The OK button is built here so it exists before createFrame and cleanUp use it, whatever
        // the state.
        btn_ok_frame = new Button( SunScreenApplet.getMessage("OK"));
        btn_ok_frame.addActionListener( this);
	btn_ok_frame.setFont( label_font);

    }






   //////////////////////////////////////////////////////////////////////////////
    //  public IPsecPanel( int ipsec_state)
    //
    //  @param ipsec_state MANUAL|IKE|IKE_VPN|IKE_ADMIN|IKE_SCREEN
    //
    //  Manual entry:
    //  Symmetric/Asymmetric
    //  ESP(NONE)
    //  AH(NONE)
    //  ESPREV(NONE)
    //  AHREV(NONE)
    //
    //
    //  IKE entries:
    //  ESP(ANY_ESP)
    //  AH(ANY_AH)
    //
    //  IKE(ENCRYPT, HASH, OAKLEY, METHOD,CERT)
    //
    //////////////////////////////////////////////////////////////////////////////
    public IPsecPanel( int ipsec_state) {
        // Builds every widget for the given state and lays it out; the wait cursor stays on until
        // the tabs are added and the panel is shown.
        this();

        setCursor( SunScreenApplet.crWait);

        this.ipsec_state = ipsec_state;

	// The forward header summaries exist in every state, since both the manual and IKE layouts
	// show ESP and AH rows.
	esp_text = new TextField( "NONE");
	esp_text.setEditable( false);

	ah_text = new TextField( "NONE");
	ah_text.setEditable( false);

	sym_grp = new CheckboxGroup();
	symmetric = new Checkbox( SunScreenApplet.getMessage( "Symmetric"), sym_grp, false);
	symmetric.setFont( label_font);
	asymmetric = new Checkbox( SunScreenApplet.getMessage( "Asymmetric"), sym_grp, true);
	asymmetric.setFont( label_font);


	// Tunnel mode starts selected, which matches the tunnel boxes being enabled at first.
	trans_tun_grp = new CheckboxGroup();
	tunnel = new Checkbox( SunScreenApplet.getMessage( "Tunnel Mode"), trans_tun_grp, true);
	tunnel.setFont( label_font);;
	transport = new Checkbox( SunScreenApplet.getMessage( "Transport Mode"), trans_tun_grp, false);
	transport.setFont( label_font);


	// These boxes must exist before the update calls below, which clear and refill them.
	src_tunnel = new ComboBox( true, false);
	dest_tunnel = new ComboBox( true, false);

	src_screen = new ComboBox( true, false);
	dest_screen = new ComboBox( true, false);

	ike_key = new ComboBox( true, false);
	ike_encrypt_alg = new Choice();

	// Each list is loaded once by a direct call so the boxes are filled now, then the panel
	// registers to be refilled on later changes.
	update( GetData.address_observer, null);
	((Observable)GetData.address_observer).addObserver( this);

	update( GetData.key_observer, null);
	((Observable)GetData.key_observer).addObserver( this);

	update( GetData.screen_observer, null);
	((Observable)GetData.screen_observer).addObserver( this);



	//////////////////////////////////////////////////////////////////////
	// Manual Key Entry
	//////////////////////////////////////////////////////////////////////
	if( ipsec_state == IPsecPanel.MANUAL) {

		// The asymmetric box sits in the label column and symmetric in the field column of the
		// same row; only the MANUAL state listens to them.
		gbl.setConstraints( asymmetric, gbc_l);
		alg_panel.add( asymmetric);

		displayField( symmetric, alg_panel);
		asymmetric.addItemListener( this);
		symmetric.addItemListener( this);


		// The reverse summaries and all the reverse rows below are built only in the MANUAL state.
		esprev_text = new TextField( "NONE");
		ahrev_text = new TextField( "NONE");
		esprev_text.setEditable( false);
		ahrev_text.setEditable( false);

		// Each header row is a label, an EDIT button that opens the header dialog, and a
		// full-width read-only summary.
		makeHeader( SunScreenApplet.getMessage( "Forward Direction"), alg_panel);
		displayLabel( SunScreenApplet.getMessage( "ESP"), alg_panel);
		btn_esp_edit = new Button( "EDIT");
		displayField( btn_esp_edit, alg_panel);
		btn_esp_edit.addActionListener( this);
		displayFull( esp_text, alg_panel);

		displayLabel( SunScreenApplet.getMessage( "AH"), alg_panel);
		btn_ah_edit = new Button( "EDIT");
		displayField( btn_ah_edit, alg_panel);
		displayFull( ah_text, alg_panel);
		btn_ah_edit.addActionListener( this);


	// The reverse header and its labels are kept so itemStateChanged can gray them when symmetric
	// is chosen.
	rev_header = makeHeader( SunScreenApplet.getMessage( "Reverse Direction"), alg_panel);

	esprev_label = displayLabel( SunScreenApplet.getMessage( "ESP"), alg_panel);
        btn_esprev_edit = new Button( "EDIT");
	displayField( btn_esprev_edit, alg_panel);
	btn_esprev_edit.addActionListener( this);
	displayFull( esprev_text, alg_panel);


	ahrev_label = displayLabel( SunScreenApplet.getMessage( "AH"), alg_panel);
	btn_ahrev_edit = new Button( "EDIT");
	displayField( btn_ahrev_edit, alg_panel);
	btn_ahrev_edit.addActionListener( this);
	displayFull( ahrev_text, alg_panel);


	// Both tunnel and screen groups are placed on the Options page; makeTunnel and makeScreen gray
	// fields by state.
	makeTunnel( options_panel);
	makeScreen( options_panel);


	}

	 ////////////////////////////////////////////////////////////////////////////////////////
	 // IKE, IKE_VPN, IKE_ADMIN, IKE_SCREEN
	 ////////////////////////////////////////////////////////////////////////////////////////
	
	else if( ipsec_state == IPsecPanel.IKE ||
                  ipsec_state == IPsecPanel.IKE_VPN ||
                 ipsec_state == IPsecPanel.IKE_ADMIN ||
                ipsec_state == IPsecPanel.IKE_SCREEN) {

		 // The certificate boxes are created before the certificate list is loaded and observed,
		 // since update fills them only when src_cert is not null.
		 src_cert  = new ComboBox( true, false);
		 dest_cert = new ComboBox( true, false);
		 update( GetData.cert_observer, null);
		 ((Observable)GetData.cert_observer).addObserver( this);


		displayLabel( SunScreenApplet.getMessage( "ESP"), alg_panel);
		btn_esp_edit = new Button( "EDIT");
		displayField( btn_esp_edit, alg_panel);
		btn_esp_edit.addActionListener( this);
		displayFull( esp_text, alg_panel);

		displayLabel( SunScreenApplet.getMessage( "AH"), alg_panel);
		btn_ah_edit = new Button( "EDIT");
		displayField( btn_ah_edit, alg_panel);
		btn_ah_edit.addActionListener( this);
		displayFull( ah_text, alg_panel);


		// makeIKE replaces ike_encrypt_alg with a filled Choice and creates auth_method and the
		// labels that the IKE_SCREEN code below relies on.
		makeHeader( SunScreenApplet.getMessage( "IKE"), alg_panel);
		makeIKE( alg_panel);

		makeTunnel( options_panel);
		makeScreen( options_panel);

		makeHeader( SunScreenApplet.getMessage( "IKE Options"), options_panel);
		makeIKEOptions( options_panel);

			// IKE_SCREEN fixes the mode and stops reacting to method changes, so the key stays
			// disabled and the certificates stay as makeIKE left them; IKE_VPN only fixes the
			// mode.
			if( ipsec_state == IPsecPanel.IKE_SCREEN) {
			 	transport.setEnabled( false);
			 	tunnel.setEnabled( false);
			 	auth_method.removeItemListener( this);
				ike_manual_label.setBackground( label_inactive);
				ike_key.setEnabled( false);
			}
			
			else if( ipsec_state == IPsecPanel.IKE_VPN) {
			 	transport.setEnabled( false);
			 	tunnel.setEnabled( false);
 			}
	
	}

	// Tabs are added last so both pages are complete before the panel becomes visible.
	tab_panel.add( SunScreenApplet.getMessage( "Algorithms"), alg_panel);
	tab_panel.add( SunScreenApplet.getMessage( "Options"), options_panel);	
	add( tab_panel);

        setVisible( true);

        setCursor( SunScreenApplet.crDefault);

    }



    //////////////////////////////////////////////////////////////////////////////
    // IPsecPanel( ParseRules rules, int indx, int type)
    // @param A parsed entry derived from the initial parse of the SunScreen file.
    // @param An integer index pointing to a parse table entry containning data
    //        for this panel.
    // @param The IPsec state of the panel.
    //////////////////////////////////////////////////////////////////////////////
    IPsecPanel( ParseRules rules, int indx, int type) {
        // Builds the panel for type, then loads row indx only when converter maps the rule's first
        // token to that same type. converter yields only MANUAL, IKE or 0, so rows for the other
        // states are not loaded here.
        this( type);

	debug("IPsecPanel(ParseRule,int,int): type = "+type);

	// if the type returned by ParseRules is the same as that for the panel then proceed.
	if( type == converter(rules.rules_ipsec_str[indx][0]) ) {

		// Each parsed array is copied into a new array, so later edits through the panel do not
		// change the ParseRules tables.
		ipsec = new String[ rules.rules_ipsec_str[indx].length];
	        System.arraycopy( rules.rules_ipsec_str[indx], 0, ipsec, 0,
	                          rules.rules_ipsec_str[indx].length);

		esp = new String[ rules.rules_esp_str[indx].length];
		System.arraycopy( rules.rules_esp_str[indx], 0, esp, 0,
		                  rules.rules_esp_str[indx].length);

		ah = new String[ rules.rules_ah_str[indx].length];
		System.arraycopy( rules.rules_ah_str[indx], 0, ah, 0,
		                  rules.rules_ah_str[indx].length);


           esprev = new String[ rules.rules_esprev_str[indx].length];
           System.arraycopy( rules.rules_esprev_str[indx], 0, esprev, 0,
		     rules.rules_esprev_str[indx].length);


           ahrev = new String[ rules.rules_ahrev_str[indx].length];
           System.arraycopy( rules.rules_ahrev_str[indx], 0, ahrev, 0,
		     rules.rules_ahrev_str[indx].length);

		// Walks the rule tokens up to the "-" terminator: FORWARD, IKE and SYMMETRIC fill the
		// forward summaries and REVERSE fills the reverse ones. A summary is its tokens joined
		// with a trailing space, so {"A","B","-"} shows as "A B "; a one-element array such as the
		// default {"NONE"} is skipped.
		String str = new String();
		int j=0;
		for(  int i=0; !ipsec[i].equals("-"); i++) {
		    if(  ipsec[i].equals( "FORWARD") || ipsec[i].equals( "IKE") ||
		        (ipsec[i].equals( "SYMMETRIC") ) ) {

		        if( esp.length > 1) {
		            for( j=0;  !esp[j].equals( "-");  j++)
		                str = str + esp[j] + " ";
		            esp_text.setText( str);
		            str = "";
		        }

		        if( ah.length > 1) {
		            for( j=0;  !ah[j].equals( "-");  j++)
		                str = str + ah[j] + " ";
		            ah_text.setText( str);
		            str = "";
		        }


		    }

		    else if( ipsec[i].equals( "REVERSE")) {

		        if( esprev.length > 1) {
		            for( j=0;  !esprev[j].equals( "-");  j++)
		                str = str + esprev[j] + " ";
		            esprev_text.setText( str);
		            str = "";
		        }

		        if( ahrev.length > 1) {
		            for( j=0;  !ahrev[j].equals( "-");  j++)
		                str = str + ahrev[j] + " ";
		            ahrev_text.setText( str);
		            str = "";
		        }
		    }


		    if( ipsec[i].equals( "SYMMETRIC")) {

			// AWT fires no ItemEvent when a checkbox is selected from code, so the symmetric
			// handler is called directly to gray the reverse rows and copy the forward text before
			// the box is checked.
			itemStateChanged( new ItemEvent(  symmetric, ItemEvent.ITEM_STATE_CHANGED,
			                            symmetric, ItemEvent.SELECTED));
			sym_grp.setSelectedCheckbox( symmetric);
		    }

		} // for


		// Fields sit one past their IKE_ constants because ipsec[0] is "IKE": for {"IKE", e, h, g,
		// "PRE-SHARED", k, ...} the encryption is at 1, hash at 2, group at 3, method at 4 and key
		// at 5.
		if( ipsec[0].equals( "IKE")) {

		    debug( "eny="+ipsec[IKE_ENCRYPT+1]);
		    ike_encrypt_alg.select( ipsec[IKE_ENCRYPT+1]);

		    debug( "hash="+ipsec[IKE_HASH+1]);
		    hash_alg.select( ipsec[IKE_HASH+1]);


		    debug( "oak="+ipsec[IKE_OAKLEY+1]);
		    oakley_group.select( ipsec[IKE_OAKLEY+1]);


		    // optionIndex becomes 1 when two certificates follow the method instead of one key,
		    // shifting where the options begin.
		    int optionIndex = 0;
		    if( ipsec[IKE_METHOD+1].equals( "PRE-SHARED")) {
		      	debug( "auth="+ipsec[IKE_METHOD+1]);
			auth_method.select( ipsec[IKE_METHOD]);

		    	debug( "key="+ipsec[IKE_KEY+1]);
			
			ike_key.select( ipsec[IKE_KEY+1]);
		    }						  
		    else {
		      debug( "auth="+ipsec[IKE_METHOD+1]);
                        auth_method.select( ipsec[IKE_METHOD+1]);

		      debug( "src="+ipsec[IKE_SRC_CERT+1]);
		      src_cert.select( ipsec[IKE_SRC_CERT+1]);

		      debug( "dst="+ipsec[IKE_DST_CERT+1]);
		      dest_cert.select( ipsec[IKE_DST_CERT+1]);
		      optionIndex = 1; // account for IKE_DST_CERT
		    }


		    // Options begin at 6 after a pre-shared key and at 7 after two certificates, and run
		    // to the end of the array or the first "-".
		    int i = IKE_DST_CERT + optionIndex + 1;
		    while(( ipsec.length > i) && !( ipsec[i].equals( "-"))) {
		          ike_option_list.add( ipsec[ i++]);
		    }

		    // Simulate an ItemChanged(<auth_method>) event. in order to
		    // update the panel.
        	    itemStateChanged( new ItemEvent(  auth_method, ItemEvent.ITEM_STATE_CHANGED,
		                            auth_method, ItemEvent.SELECTED));


		} // IKE

	    // TRANSPORT is applied with the same direct handler call plus group selection used for
	    // SYMMETRIC; any other value leaves tunnel mode on.
	    debug( "trans/tunn="+rules.rules_transport_str[indx]);
		if( rules.rules_transport_str[indx].equals( "TRANSPORT")) {

		    itemStateChanged( new ItemEvent(  transport, ItemEvent.ITEM_STATE_CHANGED,
		                                  transport, ItemEvent.SELECTED));
		    trans_tun_grp.setSelectedCheckbox( transport);
		}


		// SOURCE/DESINATION nets for the Options panel.
		if( !rules.rules_srcT_str[indx].equals( ""))
		    src_tunnel.select( rules.rules_srcT_str[indx]);
		// As with the source tunnel, an empty string means the rule had no such keyword, so the
		// box is left without a selection.
		if( !rules.rules_dstT_str[indx].equals( ""))
		    dest_tunnel.select( rules.rules_dstT_str[indx]);


		if( !rules.rules_srcS_str[indx].equals( ""))
		    src_screen.select( rules.rules_srcS_str[indx]);
		if( !rules.rules_dstS_str[indx].equals( ""))
		    dest_screen.select( rules.rules_dstS_str[indx]);


               } // end if


    }


    //////////////////////////////////////////////////////////////////////////////
    // debug( str)
    // prints <str> if debug level set.
    //
    //  @param str A string
    //////////////////////////////////////////////////////////////////////////////
    static void debug( String str) {
       // Prints only when the applet's debug level is above zero.
       if( SunScreenApplet.GetDebug() > 0)
          System.out.println( str);
    }


    //////////////////////////////////////////////////////////////////////////////
    // private converter( String)
    // A simple converter for assigning the correct IPSEC panel number to the
    // supplied param of type.  This mean that transport methods are converted to
    // control panel values.
    //////////////////////////////////////////////////////////////////////////////
    private int converter( String str) {
      // Maps SYMMETRIC, FORWARD and REVERSE to MANUAL and IKE to IKE; anything else gives 0, which
      // matches no panel state.
      int pnl=0;

      debug("IPSec panel type=" + str);

      if( str.equals( "SYMMETRIC") ||
         (str.equals( "FORWARD")) ||
         (str.equals( "REVERSE"))
      )
	  pnl=IPsecPanel.MANUAL;
      else if(  str.equals( "IKE") )
          pnl = IPsecPanel.IKE;
      else
          pnl=0;

      return pnl;
    }



    //////////////////////////////////////////////////////////////////////////////
    // public loadVPNRules( int indx, ParseVPN rules)
    // @param Loads the globals from a VPN parsed SunScreen entry.
    //////////////////////////////////////////////////////////////////////////////
    public void loadVPNRules( int indx, ParseVPN rules) {
        // Fills an IKE_VPN panel from row indx of a VPN parse: summaries from the ESP and AH
        // arrays, IKE fields from an array with no leading keyword, and the one tunnel address
        // into the source tunnel box.
        String str = new String();
	int j;


	esp = new String[ rules.rules_esp_str[indx].length];
	System.arraycopy( rules.rules_esp_str[indx], 0, esp, 0,
	                  rules.rules_esp_str[indx].length);

	ah = new String[ rules.rules_ah_str[indx].length];
	System.arraycopy( rules.rules_ah_str[indx], 0, ah, 0,
	                  rules.rules_ah_str[indx].length);

	// Summaries are built the same way as in the ParseRules constructor: tokens up to "-", each
	// followed by a space, and one-element arrays skipped.
	if( esp.length > 1) {
	    for( j=0;  !esp[j].equals( "-");  j++) {
	        str = str + esp[j] + " ";
	    }
	    esp_text.setText( str);
	    str = "";
	}

	if( ah.length > 1) {
	    for( j=0;  !ah[j].equals( "-");  j++) {
	        str = str + ah[j] + " ";
	    }
	    ah_text.setText( str);
	    str = "";
	}



	// The IKE tokens are also kept in ipsec; here the fields sit at their IKE_ constants directly.
	ipsec = new String[ rules.rules_ike_str[indx].length];
	System.arraycopy( rules.rules_ike_str[indx], 0, ipsec, 0, rules.rules_ike_str[indx].length);

	debug( indx+"VPN"+rules.rules_ike_str[indx][IKE_ENCRYPT] +
	    rules.rules_ike_str[indx][IKE_HASH] +  rules.rules_ike_str[indx][IKE_OAKLEY] +
	    rules.rules_ike_str[indx][IKE_METHOD]);

    	ike_encrypt_alg.select( rules.rules_ike_str[indx][IKE_ENCRYPT]);
	    hash_alg.select( rules.rules_ike_str[indx][IKE_HASH]);
	    oakley_group.select( rules.rules_ike_str[indx][IKE_OAKLEY]);

	    auth_method.select( rules.rules_ike_str[indx][IKE_METHOD]);

	    // Only a source certificate is read, at position 4, since the destination certificate is
	    // grayed out in this state.
	    src_cert.select( rules.rules_ike_str[indx][IKE_SRC_CERT]);

        int optionStart = IKE_SRC_CERT + 1; // options follow the source certificate

		// For example {e, h, g, m, c, o1, "-"} adds only o1 to the option list.
		int i = optionStart;
		while(( rules.rules_ike_str[indx].length > i) 
						&& !( rules.rules_ike_str[indx][i].equals( "-"))) {
		      ike_option_list.add( rules.rules_ike_str[indx][i++]);
		}

		// VPN rules carry one tunnel value; it goes into the source tunnel box because the
		// destination tunnel is grayed out here.
		if( !rules.rules_tunnel_str[indx].equals( "")) {
		    src_tunnel.select( rules.rules_tunnel_str[indx]);
		}


		// Selecting from code fires no event, so the handler is called directly to match the key
		// and certificate fields to the loaded method.
		itemStateChanged( new ItemEvent(  auth_method, ItemEvent.ITEM_STATE_CHANGED,
		                            		    auth_method, ItemEvent.SELECTED));

    }



    //////////////////////////////////////////////////////////////////////////////
    // public loadAdminRules( int indx, ParseAccess rules)
    // @param Loads the globals from an access parsed SunScreen entry.
    //////////////////////////////////////////////////////////////////////////////
    public void loadAdminRules( int indx, ParseAccess rules) {
        // Same load as loadVPNRules for an IKE_ADMIN panel, except that an empty tunnel string
        // switches the panel to transport mode.
        String str = new String();
	int j;

	esp = new String[ rules.rules_esp_str[indx].length];
	System.arraycopy( rules.rules_esp_str[indx], 0, esp, 0,
	                  rules.rules_esp_str[indx].length);

	ah = new String[ rules.rules_ah_str[indx].length];
	System.arraycopy( rules.rules_ah_str[indx], 0, ah, 0,
	                  rules.rules_ah_str[indx].length);

	if( esp.length > 1) {
	    for( j=0;  !esp[j].equals( "-");  j++) {
	        str = str + esp[j] + " ";
	    }

    	    esp_text.setText( str);
	    str = "";
	}

	if( ah.length > 1) {
	    for( j=0;  !ah[j].equals( "-");  j++) {
	        str = str + ah[j] + " ";
	    }

		    ah_text.setText( str);
		    str = "";
	}


    	ike_encrypt_alg.select( rules.rules_ike_str[indx][IKE_ENCRYPT]);
	hash_alg.select( rules.rules_ike_str[indx][IKE_HASH]);
	oakley_group.select( rules.rules_ike_str[indx][IKE_OAKLEY]);
	auth_method.select( rules.rules_ike_str[indx][IKE_METHOD]);

	src_cert.select( rules.rules_ike_str[indx][IKE_SRC_CERT]);

        int optionStart = IKE_SRC_CERT + 1; // options follow the source certificate

	int i = optionStart;
	while(( rules.rules_ike_str[indx].length > i) 
					 && !( rules.rules_ike_str[indx][i].equals( "-"))) {
	      ike_option_list.add( rules.rules_ike_str[indx][i++]);
	}


	// An empty tunnel means transport mode: the handler grays and clears the tunnel boxes, then
	// the transport box is checked, as in the ParseRules constructor.
	if( rules.rules_tunnel_str[indx].equals( "")) {
	    itemStateChanged( new ItemEvent(  transport, ItemEvent.ITEM_STATE_CHANGED,
	                                  transport, ItemEvent.SELECTED));
	    trans_tun_grp.setSelectedCheckbox( transport);
	}
	else
	    src_tunnel.select( rules.rules_tunnel_str[indx]);

	// As in loadVPNRules, this syncs the key and certificate fields with the loaded method.
	itemStateChanged( new ItemEvent(  auth_method, ItemEvent.ITEM_STATE_CHANGED,
	                            		    auth_method, ItemEvent.SELECTED));

    }



    //////////////////////////////////////////////////////////////////////////////
    // public loadScreenObject( Vector ike, Vector esp, Vector ah)
    // @param Loads the globals from the IKE, ESP and AH values of a Screen object.
    //////////////////////////////////////////////////////////////////////////////
    public void loadScreenObject( Vector ike, Vector esp, Vector  ah) {
        // Fills an IKE_SCREEN panel from vectors: the ESP and AH vectors are copied into arrays
        // one longer than their size so a "-" can end them, and the IKE vector is read at the IKE_
        // constants. No handler is called afterwards, so the key and certificate fields keep their
        // state from construction.
        String str = new String();
	int j=0;

	// Load the Array with Esp Elements
	this.esp= new String[esp.size()+1];

    	// j moves with i, so after the loop j equals the vector size and indexes the slot for the
    	// terminator; an empty vector gives {"-"} and the summary NONE.
    	for( int i=0; !(esp.size() <= i) ; j++, i++) {
	        this.esp[j]  = (String)esp.elementAt( i);
		str = str + this.esp[j] + " ";
	}

	// Terminate the list with "-".
	this.esp[j] = "-";

	if ( j == 0 ) {
	    esp_text.setText( "NONE");
	}
        else {
	    esp_text.setText( str);
	}

	str = new String();
	j =0;
	// Load the Array with AH Elements
	this.ah= new String[ah.size()+1];

    	// AH is loaded the same way as ESP, with its own counter reset to 0.
    	for( int i=0; !(ah.size()<=i) ; j++, i++) {
	        this.ah[j]  = (String)ah.elementAt( i);
		str = str + this.ah[j] + " ";
	}
		// Terminate the list with "-".
		this.ah[j] = "-";

		if ( j == 0 ) {
		    ah_text.setText( "NONE");
		}
		else
		    ah_text.setText( str);

		// Select the slected values for the IKE data
		auth_method.select((String) ike.elementAt(IKE_METHOD));

		// The four IKE fields are selected from positions 0 to 3 of the vector.
		ike_encrypt_alg.select((String)ike.elementAt(IKE_ENCRYPT));
		hash_alg.select((String) ike.elementAt(IKE_HASH));
		oakley_group.select((String)ike.elementAt(IKE_OAKLEY));

        int optionStart = IKE_SRC_CERT + 1; // options follow the source certificate

		// For an IKE vector {e, h, g, m, c, o1} the loop adds o1 and stops at the end of the
		// vector.
		int i = optionStart;
		while(( ike.size() > i) && !(((String)ike.elementAt(i)).equals( "-"))) {
		      ike_option_list.add( (String)ike.elementAt( i++));
    }
    }


    //////////////////////////////////////////////////////////////////////////////
    // Fill in a color with a header label.
    //////////////////////////////////////////////////////////////////////////////
    Label3D makeHeader( String header, Panel pnl) {
        // The header spans the whole row because gbc_l is switched to REMAINDER for this one label
        // and then set back to RELATIVE, which every other label expects.
        gbc_l.gridwidth = GridBagConstraints.REMAINDER;
        Label3D lbl = displayLabel( header, title_font, pnl);
        gbc_l.gridwidth = GridBagConstraints.RELATIVE;
        return lbl;
    }


    //////////////////////////////////////////////////////////////////////////////
    // Make Ike panel
    //////////////////////////////////////////////////////////////////////////////
    void makeIKE( Panel pnl) {

	// Builds the IKE rows in order: algorithms, Oakley group, method, key and both certificates,
	// then grays fields by state and syncs them with the first method.
	displayLabel( SunScreenApplet.getMessage( "Encryption Algorithm"), pnl);
	// The encryption and hash choices are new objects filled from the GetData master lists,
	// replacing the empty ike_encrypt_alg made in the constructor.
	ike_encrypt_alg =   fillChoice( GetData.ike_encrypt_alg_master );
	displayField( ike_encrypt_alg, pnl);


	displayLabel( SunScreenApplet.getMessage( "Hash Algorithm"), pnl);
	hash_alg =   fillChoice( GetData.mac_alg_master );
	displayField( hash_alg, pnl);


	displayLabel( SunScreenApplet.getMessage( "Oakley Group"), pnl);
	// Only groups 1, 2 and 5 are offered.
	oakley_group = new Choice();
	oakley_group.add( "1");
	oakley_group.add( "2");
	oakley_group.add( "5");

	displayField( oakley_group, pnl);

	displayLabel( SunScreenApplet.getMessage( "Authentication Method"), pnl);
	auth_method = new Choice();

	// In the other IKE states the list therefore starts with RSA-SIGNATURES, and that is the
	// method the sync below applies.
	if(ipsec_state == IKE) // Only offer PRE-SHARED key in IKE case.
	    auth_method.add( "PRE-SHARED");

	auth_method.add( "RSA-SIGNATURES");
	auth_method.add( "RSA-ENCRYPTION");
	auth_method.add( "DSS-SIGNATURES");

	// The listener is added before the simulated event at the end of this method, although that
	// event calls the handler directly.
	auth_method.addItemListener( this);
	displayField( auth_method, pnl);

	ike_manual_label = displayLabel( SunScreenApplet.getMessage( "Preshared Key"), pnl);
	displayField( ike_key, pnl);

	ike_src_cert_label = displayLabel( SunScreenApplet.getMessage( "Source Certificate"), pnl);
	displayField( src_cert, pnl);


        // Add extra space below the destination certificate.
        int oldBottom = gbc_l.insets.bottom;
        // Both templates get a 50-pixel bottom gap for the destination certificate row only; both
        // are then set back to gbc_l's earlier bottom inset of 1, so gbc_r keeps a bottom inset of
        // 1 from here on.
        gbc_r.insets.bottom = gbc_l.insets.bottom = 50;

  	ike_dst_cert_label = displayLabel( SunScreenApplet.getMessage( "Destination Certificate"), pnl);
	displayField( dest_cert, pnl);

        // Restore the original bottom inset.
        gbc_r.insets.bottom = gbc_l.insets.bottom = oldBottom;


	// In the IKE_SCREEN case, gray out the key and certificates.
	if( ipsec_state == IKE_SCREEN) {
    	    // In IKE_SCREEN the key and both certificates are grayed and disabled.
    	    ike_manual_label.setBackground( label_inactive);
	    ike_key.setEnabled( false);

       	    ike_src_cert_label.setBackground( label_inactive);
	    src_cert.setEnabled( false);

    	    ike_dst_cert_label.setBackground( label_inactive);
	    dest_cert.setEnabled( false);
	}

	// Only the IKE case uses a destination certificate.
	if( ipsec_state != IKE) {
    	    // Every state but IKE grays the destination certificate; in IKE_SCREEN this repeats
    	    // the step above.
    	    ike_dst_cert_label.setBackground( label_inactive);
    	    dest_cert.setEnabled( false);
	}


	// If the selected method is PRE-SHARED, then
        // gray out all the certificates.
	itemStateChanged( new ItemEvent(  auth_method, ItemEvent.ITEM_STATE_CHANGED,
	    auth_method, ItemEvent.SELECTED));


    }

    //////////////////////////////////////////////////////////////////////////////
    // Make tunnel panel
    //////////////////////////////////////////////////////////////////////////////
    void makeTunnel( Panel pnl) {

        // Tunnel uses the label template and transport the field template, so both radio buttons
        // share one row, like the symmetric pair.
        gbl.setConstraints( tunnel, gbc_l);
        pnl.add( tunnel);
	    displayField( transport, pnl);
	    tunnel.addItemListener( this);
	    transport.addItemListener( this);

	src_tunnel_label = displayLabel( SunScreenApplet.getMessage( "Source Tunnel"), pnl);
	displayField( src_tunnel, pnl);
	dst_tunnel_label  =displayLabel( SunScreenApplet.getMessage( "Destination Tunnel"), pnl);
	displayField( dest_tunnel, pnl);
	// In VPN and ADMIN only the source tunnel stays usable, matching the single TUNNEL keyword
	// that generateRuleFormat writes for them; IKE_SCREEN grays both.
	if( ipsec_state == IKE_SCREEN) {
		src_tunnel_label.setBackground( label_inactive);
		src_tunnel.setEnabled( false);
	}

	if( ipsec_state == IKE_ADMIN ||
		ipsec_state == IKE_VPN ||
		ipsec_state == IKE_SCREEN) {

		dst_tunnel_label.setBackground( label_inactive);
		dest_tunnel.setEnabled( false);
	}


    }


    //////////////////////////////////////////////////////////////////////////////
    // Make the Screen panel fields with extra space below them.
    //////////////////////////////////////////////////////////////////////////////
    void makeScreen( Panel pnl) {
    	// Both calls in the constructor use this form, so the destination screen row always gets
    	// the larger gap.
    	makeScreen( true, pnl);
    }



    //////////////////////////////////////////////////////////////////////////////
    // Make the Screen panel fields. Conditionally use a larger than normal vertical
    // spacing below the dest Screen field.
    // @param extraRoom If true, use a larger than normal vertical spacing below
    //        dest screen. If false, use a normal spacing.
    //////////////////////////////////////////////////////////////////////////////
    void makeScreen( boolean extraRoom, Panel pnl) {


    // The 50-pixel gap applies only to the destination screen row; the restore sets both templates
    // to gbc_l's old value, as in makeIKE.
    src_screen_label   = displayLabel( SunScreenApplet.getMessage( "Source Screen"), pnl);
	displayField( src_screen, pnl);


        // Add extra space below the destination screen.
        int oldBottom = gbc_l.insets.bottom;
        if( extraRoom)
            gbc_r.insets.bottom = gbc_l.insets.bottom = 50;

	    dst_screen_label  = displayLabel( SunScreenApplet.getMessage( "Destination Screen"), pnl);
	    displayField( dest_screen, pnl);

        // Restore the original bottom inset.
        if( extraRoom)
      	    gbc_r.insets.bottom = gbc_l.insets.bottom = oldBottom;


	// The screen boxes stay usable only in MANUAL and IKE, the states whose rules take
	// SOURCE_SCREEN and DESTINATION_SCREEN.
	if( ipsec_state == IKE_ADMIN ||
		ipsec_state == IKE_VPN ||
		ipsec_state == IKE_SCREEN) {
		src_screen_label.setBackground( label_inactive);
		src_screen.setEnabled( false);

		dst_screen_label.setBackground( label_inactive);
		dest_screen.setEnabled( false);
	}

    }


    //////////////////////////////////////////////////////////////////////////////
    // Make IKE Options panel
    //////////////////////////////////////////////////////////////////////////////
    void makeIKEOptions( Panel pnl) {

        // Builds the existing-options list, a text field for a new option, and Add and Remove
        // buttons handled in actionPerformed.
        Panel btnPanel = new Panel();
        ike_option_list = new List();

	// Plain AWT labels go through the Component form of displayLabel, so they get the label font
	// and column but not the colored Label3D look.
	displayLabel( new Label( SunScreenApplet.getMessage( "Existing Options")), pnl);
	displayField( ike_option_list , pnl);


	displayLabel( new Label( SunScreenApplet.getMessage( "New Options")), pnl);
	// Text field 15 columns wide.
	ike_option_text = new TextField( 15);
	displayField( ike_option_text, pnl);

	ike_option_btn_add = new Button( SunScreenApplet.getMessage( "Add"));
	ike_option_btn_remove = new Button( SunScreenApplet.getMessage( "Remove"));
	btnPanel.setFont( label_font);

	// Add and Remove share one field cell inside their own panel.
	btnPanel.add( ike_option_btn_add);
	btnPanel.add( ike_option_btn_remove);
	displayField( btnPanel, pnl);


	ike_option_btn_add.addActionListener( this);
	ike_option_btn_remove.addActionListener( this);

    }



    /**
     * Makes a centered Label3D with white text on the active color and places it in the label
     * column; callers keep the returned label to gray it later by changing its background.
     */
    Label3D displayLabel( String text, Font f, Container pg) {

	    Label3D label = new Label3D( text, Label.CENTER, Color.white);

	    label.setBackground( label_active);
	    label.setFont( f);
	    gbl.setConstraints( label, gbc_l);
	    pg.add( label);
	    return label;
    }

    /**
     * These overloads default the container to this panel and the font to label_font.
     */
    Label3D displayLabel( String s, Font f) { return displayLabel( s, f, this); }

    Label3D displayLabel( String s) { return displayLabel( s, label_font, this); }

    Label3D displayLabel( String s, Container pg) { return displayLabel( s, label_font, pg); }
    /**
     * Places an existing component in the label column with label_font, without the colored
     * background.
     */
    Component displayLabel( Component lbl, Container pg) {

      lbl.setFont( label_font);
	gbl.setConstraints( lbl, gbc_l);
        pg.add( lbl);

	return lbl;
    }

    /**
     * Places a component in a single cell that is not stretched.
     */
    void displaySmallLabel( Component field, Container pg) {
        gbl.setConstraints( field, gbc_s);
        pg.add( field);
    }


    /**
     * Places a field in the row-ending column. A field in column 0 takes the label's left inset
     * for that one placement, and oldLeft stays -99 otherwise so nothing is restored. Buttons fill
     * only vertically to keep their width, and the fill is set back before returning.
     */
    void displayField( Component field, Container pg) {

        int oldLeft = -99;
        int oldFill = gbc_r.fill;

        // If this is the first column
        if( gbc_r.gridx == 0) {
    	   oldLeft = gbc_r.insets.left;
           gbc_r.insets.left= gbc_l.insets.left;
	}

        if( field instanceof Button) {
	    gbc_r.fill = GridBagConstraints.VERTICAL;
            field.setFont( label_font);
        }


        gbl.setConstraints( field, gbc_r);

        if( (field instanceof Button))
            gbc_r.fill = GridBagConstraints.HORIZONTAL;

        // Combo boxes get fixed bounds of 185 by 33 before being added; the layout still assigns
        // the final bounds when the container is laid out.
        if( field instanceof ComboBox) {
	    field.reshape( 15, 35, 185, 33);
        }

	pg.add( field);

        if( oldLeft != -99) {
            gbc_r.insets.left = oldLeft;
        }

        gbc_r.fill = oldFill;
    }

    void displayField( Component field) { displayField( field, this); }

    void displayFull( Component c, Container pg) {
	// gbc_rr refers to the same object as gbc_r, so the left inset set here stays on gbc_r for
	// later fields; both insets are 12 as set in the no-arg constructor, so the value changes only
	// if those do.
	GridBagConstraints gbc_rr = gbc_r;
        gbc_rr.insets.left = gbc_l.insets.left;
	gbl.setConstraints( c, gbc_rr);
	pg.add( c);
    }


    //////////////////////////////////////////////////////////////////////////////
    //  ActionListener methods
    //////////////////////////////////////////////////////////////////////////////
    public void actionPerformed( ActionEvent e) {

	// Dispatches on the event source. Each EDIT button records the target text field and
	// header_type, then opens the shared frame with a new IPsecHeader built from that header's
	// current array.
	Object source = e.getSource();
	if( source == btn_esp_edit) {
		text_ptr = esp_text;
		header_type = ESP;

	    createFrame(
	        new IPsecHeader( header_type, ipsec_state, esp),
	          SunScreenApplet.getMessage( "ESP Header"));
	}


	else if( source == btn_ah_edit) {
		text_ptr = ah_text;
		header_type = AH;

		createFrame(
	    	   new IPsecHeader( header_type, ipsec_state, ah),
	      	   SunScreenApplet.getMessage( "AH Header"));

	}

	else if( source == btn_esprev_edit) {

    		text_ptr = esprev_text;
		header_type = ESPREV;

			createFrame(
			   new IPsecHeader( header_type, ipsec_state, esprev),
			  SunScreenApplet.getMessage( "ESP Reverse Header"));

	}


	else if( source == btn_ahrev_edit) {
		text_ptr = ahrev_text;
		header_type = AHREV;

			createFrame(
			   new IPsecHeader( header_type, ipsec_state, ahrev),
			  SunScreenApplet.getMessage( "AH Reverse Header"));
	}

	else if( source == btn_ok_frame) {

		String str = new String();
		Vector v;


		// A null result from getEncryptionValue leaves the dialog open for correction; otherwise
		// the frame is hidden and emptied and the header dialog cleaned up before the values are
		// stored.
		if( (v=ipsec_headers.getEncryptionValue()) != null) {
			frame.setVisible( false);
		    frame.removeAll();
		    ipsec_headers.cleanUp();
		    debug( "actionPreformed(event): header_type:"+header_type);
			String[] list;

			// header_type chooses the array to replace; any value besides ESP, ESPREV and AH,
			// including AHREV, lands in ahrev. The new array is exactly the vector's size with no
			// "-" terminator, which is why generateRuleFormat also bounds its loops by length.
			if( header_type == ESP) {
			    this.esp = new String[v.size()];
			    list = esp;
			}

			else if( header_type == ESPREV) {
			    this.esprev = new String[ v.size()];
			    list=esprev;
			}


			else if( header_type == AH) {
			    this.ah = new String[ v.size()];
			    list=ah;
			}


			else {
			    this.ahrev = new String[ v.size()];
		            list = ahrev;
			}

		    // Fills the array and builds the summary in one pass: a vector of A and B gives
		    // {"A","B"} and the text "A B ".
		    for( int j=0; !(v.size() <= j); j++) {

			str = str + v.elementAt( j) + " ";
			list[ j] = (String)v.elementAt( j);
		    }


		    text_ptr.setText( str);

		    // In symmetric mode only the reverse summaries follow the forward ones;
		    // generateRuleFormat writes no REVERSE part then, so the reverse arrays are left
		    // unchanged.
		    if( symmetric.getState()) {
		        ahrev_text.setText( ah_text.getText());
		        esprev_text.setText( esp_text.getText());
		    }

		}
	}

	else if( source == btn_cancel_frame) {
		// Cancel discards the dialog without touching any array or summary.
		frame.setVisible( false);
		frame.removeAll();
		ipsec_headers.cleanUp();
	}

	else if( source == ike_option_btn_add) {
	    // Blank or whitespace-only input is ignored; the text field is cleared only after an
	    // option is added.
	    String str = ike_option_text.getText().trim();
		if( str.length() > 0) {
		    ike_option_list.add( str);
		    ike_option_text.setText( "");
		}
	}


	else if( source == ike_option_btn_remove) {
	    // getSelectedIndex returns -1 when nothing is selected, so Remove then does nothing.
	    int i = ike_option_list.getSelectedIndex();
	    if( i > -1)
	        ike_option_list.remove( i);
	}

    }



    /**
     * Shows c in the one static frame shared by all IPsecPanel instances: made on first use,
     * otherwise hidden and emptied, then refilled with c in the center and this panel's OK and
     * Cancel buttons at the bottom. Keeping c in ipsec_headers lets the OK and Cancel handlers
     * reach it.
     */
    void createFrame( IPsecHeader c, String title) {

	ipsec_headers = c;

	if( frame == null) {
	    frame = new Frame();
	    frame.setBackground( Color.lightGray);
	    frame.setLayout( new BorderLayout());
	}

	else {
	    frame.removeAll();
	    frame.setVisible( false);
	}

        frame.setTitle( title);
        frame.add( c, "Center");
	Container btn_pg = new Panel();

	btn_pg.add( btn_ok_frame);

	// Cancel is created once per panel and reused, since removeAll in the handlers only detaches
	// it from the frame.
	if( btn_cancel_frame == null) {
	    btn_cancel_frame= new Button( SunScreenApplet.getMessage( "Cancel"));
        btn_cancel_frame.addActionListener( this);
	    btn_cancel_frame.setFont( label_font);
	}
	btn_pg.add( btn_cancel_frame);

	frame.add( btn_pg, "South");
	frame.pack();
	frame.validate();
        frame.setVisible( true);

    }

    //////////////////////////////////////////////////////////////////////////////
    // Fill Choice menu
    //////////////////////////////////////////////////////////////////////////////
    Choice fillChoice( Vector rule) {

	// Copies each element of the vector, which must hold Strings, into a new Choice in the same
	// order.
	Choice ch = new Choice();
    for( int i=0; rule.size() > i; i++) {
	ch.addItem( (String) rule.elementAt( i));
    }

	return ch;
    }


    //////////////////////////////////////////////////////////////////////////////
    // Fill Combo Box
    //////////////////////////////////////////////////////////////////////////////
    ComboBox fillComboBox( ComboBox cb) {
	// Returns a new box with the same items as cb in the same order; cb itself is only read.
	ComboBox newcb=new ComboBox();

	for( int i=0; cb.getItemCount() > i; i++)
	    newcb.addItem(  cb.getItem( i));
	return newcb;
    }



    //////////////////////////////////////////////////////////////////////////////
    // Update the SOURCE,DESTINATION fields
    //////////////////////////////////////////////////////////////////////////////
    public void update( Observable o, Object arg) {


    // Observer callback, also called directly by the constructor to preload. Each branch clears
    // its boxes and then refills them from the matching SearchPanel vector, so repeated calls do
    // not duplicate entries.
    if( o == GetData.address_observer) {
       debug("IPsec update called: Address");

	// clear out all the old entries
	src_tunnel.clear();
	dest_tunnel.clear();


        // Addresses and screens start at index 1, so element 0 of those vectors is never offered;
        // keys and certificates start at 0.
        for( int i=1; SearchPanel.vcAddress.size() > i; i++) {

	    // propagate to the TextFields
	    src_tunnel.addItem( (String)SearchPanel.vcAddress.elementAt( i));
	    dest_tunnel.addItem( (String)SearchPanel.vcAddress.elementAt( i));
        }
    }

    else if( o == GetData.screen_observer) {
       debug("IPsec update called: Screen");

	// clear out all the old entries
	src_screen.clear();
	dest_screen.clear();


        for( int i=1; SearchPanel.vcScreen.size() > i; i++) {

	    // propagate to the TextFields
	    src_screen.addItem( (String)SearchPanel.vcScreen.elementAt( i));
	    dest_screen.addItem( (String)SearchPanel.vcScreen.elementAt( i));
        }
    }

    else if( o == GetData.key_observer) {
       debug("IPsec update called: Key");

	// clear out all the old entries
	auth_key.clear();
	// Because the two key boxes are static, a key update handled by any panel refills them for
	// every panel.
	encrypt_key.clear();
	ike_key.clear();


        for( int i=0; (SearchPanel.vcKey.size()) > i; i++) {
	    auth_key.addItem( (String)SearchPanel.vcKey.elementAt( i));
	    encrypt_key.addItem( (String)SearchPanel.vcKey.elementAt( i));
	    ike_key.addItem( (String)SearchPanel.vcKey.elementAt( i));
        }
    }

    else if( o == GetData.cert_observer) {
       debug("IPsec update called: Certificate");

	// src_cert is null outside the IKE states, so those panels ignore certificate updates.
	if( src_cert != null) {

	// clear out all the old entries
	src_cert.clear();
	dest_cert.clear();


        for( int i=0; SearchPanel.vcCertificate.size() > i; i++) {

	    // propagate to the TextFields
	    src_cert.addItem( (String)SearchPanel.vcCertificate.elementAt( i));
	    dest_cert.addItem( (String)SearchPanel.vcCertificate.elementAt( i));
        }
	}
    }

    }


    ////////////////////////////////////////////////////////////////////////
    // public String generateRuleFormat( )
    // @return Generate the IPSEC formatted rule to be later parsed by
    //          the SunScreen.
    //////////////////////////////////////////////////////////////////////////////
    public String generateRuleFormat( ) {
    // Builds the rule in three stages: the state-specific body; for every state but IKE_SCREEN,
    // the TRANSPORT flag and address keywords; then a check that shows an error dialog when
    // nothing was produced. The text is returned in every case.
    int j;
	StringBuffer buf = new StringBuffer( "IPSEC ");


	switch( ipsec_state) {

        case IPsecPanel.MANUAL:

	    // A leading "-" marks an empty header and is rewritten to NONE in the array itself, so
	    // later calls see NONE.
	    if( esp[0].equals( "-"))
	        esp[0] = "NONE";

	    if( ah[0].equals( "-"))
	        ah[0] = "NONE";

	    // The direction keyword and forward headers are written only when at least one forward
	    // header is set.
	    if( (!esp[0].equals( "NONE") || !ah[0].equals( "NONE")) &&
	            (!esp[0].equals( "-") && !ah[0].equals( "-"))) {

		if( symmetric.getState())
	            buf.append( "SYMMETRIC ");
		else
	            buf.append( "FORWARD ");


	        if( !esp[0].equals( "NONE") && !esp[0].equals( "-")) {
		    // Each token is quoted and followed by a comma and space, then the last comma becomes
		    // ')': {"A","B","-"} gives ESP("A", "B") followed by a space, which separates the next
		    // keyword.
		    buf.append( "ESP(");

		    for( j=0;  esp.length > j && !esp[j].equals( "-") && !esp[j].equals( "NONE");  j++) {
		        buf.append( "\"" + esp[j] + "\", ");
		    }
		    buf.setCharAt( buf.toString().lastIndexOf( ","), ')');
	        }


	        if( !ah[0].equals( "NONE") && !ah[0].equals( "-")) {
	            buf.append( "AH(");

	            for( j=0;  ah.length > j && !ah[j].equals( "-");  j++) {
	                buf.append( "\"" + ah[j] + "\", ");
	            }

		    buf.setCharAt( buf.toString().lastIndexOf( ","), ')');
	        }
	    }

	    // Reverse headers are written only in asymmetric mode, since SYMMETRIC covers both
	    // directions.
	    if( !symmetric.getState()) {

	        if( esprev[0].equals( "-"))
	            esprev[0] = "NONE";

	        if( ahrev[0].equals( "-"))
	            ahrev[0] = "NONE";

	        // Either reverse header being set adds REVERSE; with no forward headers the rule then
	        // reads IPSEC REVERSE followed by the headers.
	        if( !esprev[0].equals( "NONE") || !ahrev[0].equals( "NONE")) {

 		    buf.append( "REVERSE ");
		if( !esprev[0].equals( "NONE") ) {
		    buf.append( "ESP(");
		    for( j=0;  esprev.length > j && !esprev[j].equals( "-") && !esprev[j].equals( "NONE");  j++) {
		        buf.append( "\"" + esprev[j] + "\", ");
		    }
		    buf.setCharAt( buf.toString().lastIndexOf( ","), ')');
	            }

	            if( !ahrev[0].equals( "NONE")) {
	                buf.append( "AH(");
	                for( j=0;  ahrev.length > j && !ahrev[j].equals( "-");  j++) {
	                    buf.append( "\"" + ahrev[j] + "\", ");
	                }
		        buf.setCharAt( buf.toString().lastIndexOf( ","), ')');
	           }
	        }
	    }

	break;



        // IKE_SCREEN output has no IPSEC prefix and starts directly with IKE(.
        case IPsecPanel.IKE_SCREEN:
            // reset the buffer
            buf = new StringBuffer();

            // Fall through to the IKE cases.
        case IPsecPanel.IKE:
        case IPsecPanel.IKE_ADMIN:
        case IPsecPanel.IKE_VPN:
		// The four IKE fields are the selected Choice items, unquoted and separated by a comma and
		// space.
		buf.append( "IKE(");

        buf.append(ike_encrypt_alg.getSelectedItem()+ ", " + hash_alg.getSelectedItem() +
         ", " + oakley_group.getSelectedItem() + ", " + auth_method.getSelectedItem());

           // One more value follows the method: the source certificate for IKE_SCREEN; otherwise
           // the key for PRE-SHARED, else the source certificate plus, in IKE only, the
           // destination certificate. For example E, H, group 2, PRE-SHARED and key k give IKE(E,
           // H, 2, PRE-SHARED, "k").
           if(ipsec_state != IKE_SCREEN)
            {
                buf.append( ", ");
            if( auth_method.getSelectedItem().equals( "PRE-SHARED"))
       	          buf.append(comboBoxValueOrEmpty(ike_key));
		    else {
									  buf.append(comboBoxValueOrEmpty(src_cert));
									  if( ipsec_state == IKE) {
									  	buf.append( ", "+comboBoxValueOrEmpty(dest_cert));
									  }
			}
          }
		else {
			buf.append(", "+comboBoxValueOrEmpty(src_cert));
		  }							 
		// Add in any additional IKE options.
        if( (ike_option_list != null) &&
            (ike_option_list.getItemCount() > 0)) {
        	// Options are appended in list order after a bare comma, giving for example IKE(E, H,
        	// 2, PRE-SHARED, "k",o1,o2).
        	for( int index=0; ike_option_list.getItemCount() > index; index++)
	               buf.append( "," + ike_option_list.getItem( index));
                    }
		      buf.append( ")");



	        // In the IKE body, ESP tokens are unquoted and joined by commas alone, so
	        // {"x","y","-"} gives ESP(x,y), while AH tokens are joined by comma and space, giving
	        // AH(x, y).
	        if( !esp[0].equals( "NONE") && !esp[0].equals( "-")) {
	            buf.append( " ESP(");
	            for( j=0;  esp.length > j && !esp[j].equals( "-");  j++) {
	                buf.append( esp[j] + ",");
	            }


	            buf.setCharAt( buf.toString().lastIndexOf( ","), ')');
	        }


	        if( !ah[0].equals( "NONE") && !ah[0].equals( "-")) {
	            buf.append( " AH(");
	            for( j=0;  ah.length > j && !ah[j].equals( "-");  j++) {
	                buf.append( ah[j] + ", ");
	            }
	            buf.setCharAt( buf.toString().lastIndexOf( ","), ')');
	        }


	        break;



		default:
	       break;


	}


    // IKE_SCREEN rules carry none of the mode or address keywords.
    if( ipsec_state != IKE_SCREEN) {

	if( transport.getState()) {
	    buf.append( " TRANSPORT");
	}

        String str = null;
        // IKE and MANUAL write all four address keywords with quoted values, skipping empty boxes;
        // VPN and ADMIN write only the source tunnel, under the TUNNEL keyword.
        if (( ipsec_state == IKE) || ( ipsec_state == MANUAL)) {   // IKE/Manual
		if( (str = getComboBoxValue( src_tunnel)) != null)
			buf.append( " SOURCE_TUNNEL "+str);

		if( (str = getComboBoxValue( dest_tunnel)) != null)
			buf.append( " DESTINATION_TUNNEL "+str);

		if( (str = getComboBoxValue( src_screen)) != null)
			buf.append( " SOURCE_SCREEN "+str);

		if( (str = getComboBoxValue( dest_screen)) != null)
			buf.append( " DESTINATION_SCREEN "+str);
	}
        else {
		// IKE_VPN, IKE_ADMIN
		if( (str = getComboBoxValue( src_tunnel)) != null)
			buf.append( " TUNNEL "+str);
	}

        } // if IKE_SCREEN


	debug( "IPsecPanel.generateRuleFormat(): rule = " + buf);
	// Exactly "IPSEC " comes from a MANUAL panel with nothing set, for example all headers NONE,
	// tunnel mode and empty boxes; the dialog is shown, but the caller still gets that text.
	if( (buf.toString().equals("IPSEC ")) || (buf.toString().equals("")))
	{
			debug( "IPsecPanel.getEncryptionValue(): rule="+buf.toString());
              GetTextDialog.popup( this, SunScreenApplet.getMessage(  "IPsec Error"),
	              true, SunScreenApplet.getMessage( "Undefined IPsec/IKE rule."));
	}
	return buf.toString();
    }

    //////////////////////////////////////////////////////////////////////////////
    // Get the value of the box and surround it with quotes.
    // @param cb A reference to the combo box.
    // @return A String with enclosed quotes.
    //////////////////////////////////////////////////////////////////////////////
    String getComboBoxValue( ComboBox cb) {

        // Returns null for an empty box, so the caller leaves that keyword out (the IKE key and
        // certificate callers write "" instead, through comboBoxValueOrEmpty). Otherwise it
        // returns the selected item, or the typed text when nothing is selected, in double quotes.
        if (cb.getText().equals(""))
		return null;
        else {
            String str = (String)cb.getSelectedItem();
			if( str != null)
		    	return "\""+(String)cb.getSelectedItem()+"\"";
			else
         	return "\""+(String)cb.getText()+"\"";
        }
    }






    // An empty box gives "" so the key or certificate keeps its place in the IKE(...) list.
    private String comboBoxValueOrEmpty( ComboBox cb) {
        String str = getComboBoxValue( cb);
        return (str != null) ? str : "\"\"";
    }

   //////////////////////////////////////////////////////////////////////////////
    // deQuote(str)
    // @return A string without the leading and trailing quotes.
    //////////////////////////////////////////////////////////////////////////////
    public String deQuote( String str)

    {
	// Removes one quote from each end only when both ends are quotes, so a value wrapped in quotes
	// loses them and one quoted on a single side is returned as is.
	if( (str.charAt(0) == '"') && (str.charAt(str.length()-1) == '"'))
		return str.substring(1,str.length()-1);
	else
	    return str;
    }


    //////////////////////////////////////////////////////////////////////////////
    // ItemListener methods.
    //////////////////////////////////////////////////////////////////////////////
    public void itemStateChanged( ItemEvent e) {

	// Handles real events and the direct calls made by the loaders, choosing a branch by source;
	// only the symmetric and asymmetric branches touch the reverse widgets, which exist only in
	// MANUAL.
	Object source = e.getSource();

	if( source == symmetric) {

	    // Symmetric disables the reverse EDIT buttons, shows the forward summaries in the reverse
	    // rows and grays their labels.
	    btn_esprev_edit.setEnabled( false);
	    btn_ahrev_edit.setEnabled( false);
	    ahrev_text.setText( ah_text.getText());
	    esprev_text.setText( esp_text.getText());
	    ahrev_label.setBackground( label_inactive);
	    esprev_label.setBackground( label_inactive);
	}

	else if( source == asymmetric) {
	    ahrev_label.setBackground( label_active);
	    esprev_label.setBackground( label_active);
	    btn_esprev_edit.setEnabled( true);
	    btn_ahrev_edit.setEnabled( true);
	    // The reverse arrays get "-" in their first slot, which generateRuleFormat reads as NONE,
	    // so switching to asymmetric drops any reverse headers set earlier.
	    ahrev_text.setText( "NONE");
	    esprev_text.setText( "NONE");

	    esprev[0]="-";
	    ahrev[0]="-";

	}

	//////////////////////////////////////////////////////////////////////////////
	// If the authentication method is changed, then
        // we need to modify the the certificates
	//////////////////////////////////////////////////////////////////////////////
	else if( source == auth_method) {

            // Invalidate the labels for the Source and Destination
            // Certificates while they are updated.

            ike_src_cert_label.invalidate();
            ike_dst_cert_label.invalidate();

		// PRE-SHARED grays, disables and clears both certificates and enables the key box in every
		// state.
		if( auth_method.getSelectedItem().equals( "PRE-SHARED")) {

		    ike_src_cert_label.setBackground( label_inactive);
		    src_cert.setEnabled( false);
		    src_cert.deselect();


		    ike_dst_cert_label.setBackground( label_inactive);
		    dest_cert.setEnabled( false);
		    dest_cert.deselect();

	    ike_manual_label.setBackground( label_active);
	    ike_key.setEnabled( true);

		}
		else {
		    // In the IKE_SCREEN case, don't enable anything beacause
		    // the topmost IKE rule dictates to everything.
		    
		    // If this is not an IKE_SCREEN case, then enable the source
		    //  certificate.
		    if( ipsec_state != IKE_SCREEN) {
    	            ike_src_cert_label.setBackground( label_active);
	    	        src_cert.setEnabled( true);
			    }

		    // If this is an IKE case, then enable the destination
		    //  certificate.
		    if( ipsec_state == IKE) {
    	            ike_dst_cert_label.setBackground( label_active);
	    	        dest_cert.setEnabled( true);
		    }


    	    // Any certificate method disables the key box and clears its selection.
    	    ike_manual_label.setBackground( label_inactive);
	    ike_key.setEnabled( false);
			ike_key.deselect();
			}

            // Revalidate the labels.
            ike_src_cert_label.validate();
            ike_dst_cert_label.validate();
	    ike_manual_label.validate();
	}



	else if( source == tunnel) {
	    // Tunnel mode re-enables the source tunnel in every state and the destination tunnel only
	    // in IKE and MANUAL, matching the graying done in makeTunnel.
	    src_tunnel_label.setBackground( label_active);
   	    src_tunnel.setEnabled( true);
	    if((ipsec_state == IKE) ||
		   (ipsec_state ==  MANUAL)) {
	    	dst_tunnel_label.setBackground( label_active);
      	        dest_tunnel.setEnabled( true);
	    }
	}


	else if( source == transport) {
	    // Transport mode disables both tunnel boxes and clears their selections, so
	    // generateRuleFormat writes no tunnel keyword from a selected item.
	    src_tunnel_label.setBackground( label_inactive);
	    dst_tunnel_label.setBackground( label_inactive);
	    src_tunnel.setEnabled( false);
	    src_tunnel.deselect();

	    dest_tunnel.setEnabled( false);
	    dest_tunnel.deselect();
	}
    }


    ////////////////////////////////////////////////////////////////////////
    // public cleanUp()
    //
    // Deregister all the observers.
    ////////////////////////////////////////////////////////////////////////
    public void cleanUp() {

	// Hides and drops the static frame, which also closes a header dialog opened by another panel,
	// then detaches this panel from all four observables and from every listener it added; the
	// null checks cover widgets that exist only in some states.
	debug("IPsecPanel.cleanup()");


	if( frame != null){
	    frame.setVisible( false);
	    frame.removeAll();
	    frame = null;
	}

        ((Observable)GetData.address_observer).deleteObserver( this);
        ((Observable)GetData.key_observer).deleteObserver( this);
        ((Observable)GetData.cert_observer).deleteObserver( this);
        ((Observable)GetData.screen_observer).deleteObserver( this);

        btn_ok_frame.removeActionListener( this);

	if( btn_esp_edit != null) {
	    btn_esp_edit.removeActionListener( this);
	    btn_ah_edit.removeActionListener( this);
	}


	if( btn_esprev_edit != null) {
	    btn_esprev_edit.removeActionListener( this);
	    btn_ahrev_edit.removeActionListener( this);
	}


	if( btn_cancel_frame != null)
	    btn_cancel_frame.removeActionListener( this);


	if( asymmetric != null) {
	    asymmetric.removeItemListener( this);
	    symmetric.removeItemListener( this);
	}

        if( auth_method != null)
    	    auth_method.removeItemListener( this);


        if( tunnel != null) {
	    tunnel.removeItemListener( this);
	    transport.removeItemListener( this);
	}

    }
}
