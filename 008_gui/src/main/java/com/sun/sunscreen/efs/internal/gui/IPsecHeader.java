/*
 * Builds an AWT form for one IPsec header from an array of stored values, then reads the user's
 * edits back into a Vector. The constructor chooses an encryption-plus-authentication layout or an
 * authentication-only layout. Each layout consumes the array in order: SPI, algorithm, then key.
 * Widgets and layout objects inherited from IPsecPanel (encrypt_alg, auth_alg, encrypt_key,
 * auth_key, gbl, gbc_r) are shared by the builders, itemStateChanged, getEncryptionValue and
 * cleanUp. itemStateChanged keeps each key field's enabled state in step with its algorithm
 * choice, and getEncryptionValue validates the form, shows any errors and returns null on failure.
 */
package com.sun.sunscreen.efs.internal.gui;

import connect.widgets.Label3D;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * Display component for entering IPSEC connection data.
 *
 */
class IPsecHeader
	extends IPsecPanel
	implements ItemListener
{
    /**
     * SPI
     */
    TextField spi;


    /**
     * IPsecHeader Constructor
     *
     * @param header_type - integer specifying AH or ESP.
     * @param ipsec_state - integer specifying IKE or Manual. If Manual than text entry.
     * @param ss          - String[] of existing values
     */

    IPsecHeader(int header_type, int ipsec_state, String[] ss) {
	    
	// Both values must be set before a builder runs, because the builders read them to decide
	// which rows to add.
	this.header_type = header_type;
	this.ipsec_state = ipsec_state;
	
	spi = new TextField(20);

	// Types 2 and 4 get the authentication-only rows, and types 1 and 3 also get encryption rows;
	// any other value leaves the panel empty and only logs.
	if (this.header_type == 2 || this.header_type == 4) {
	    makeAH(this, ss);
	} else if (this.header_type == 1 || this.header_type == 3) {
	    makeESP(this, ss);
	} else {
	    debug("IPsecHeader(): unknown type (" + this.header_type + ")");
	}
    }

    /**
     * Collects newline-separated messages during getEncryptionValue; it is reset on each call, and
     * a non-empty value means the input is rejected.
     */
    String error_str = new String();

    // Kept as fields so the labels can be grayed out.
    Label3D auth_key_label;
    Label3D encrypt_key_label;

	private static final String sccsid =
	"@(#)IPsecPanel.java\t1.28 02/05/06 Example Corp.";

    /**
     * Reads ss through a cursor. For example, in state 1 with ss = {spi, encAlg, encKey, authAlg,
     * authKey}, ss[0] through ss[4] fill the rows in that order. The last key is read without
     * advancing the cursor, and ss must hold every element that is read.
     */
    void makeESP(Panel p, String[] ss) {
	int index = 0;
	boolean encrypt_none = false;
	boolean auth_none = false;
	boolean spi_none = false;

	// The key fields start disabled and are enabled only when a stored key is loaded or the
	// listener sees a real algorithm.
	encrypt_key.setEnabled(false);
	auth_key.setEnabled(false);

	// A leading "NONE" or "-" marks the whole entry as empty; then nothing more is consumed and
	// the SPI shows "0x".
	if (ss[index].equals("NONE") || ss[index].equals("-")) {
	    spi_none = true;
	    auth_none = true;
	    encrypt_none = true;
	}

	if (ipsec_state == 1) {
	    displayLabel(SunScreenApplet.getMessage("SPI"), p);
	    if (spi_none == false) {
		debug("[" + index + "]" + ss[index]);
		spi.setText(ss[index++]);
	    } else {
		spi.setText("0x");
	    }
	    displayField(spi, p);
	}

	// Check again to make sure state is correct.
	if ((encrypt_none == false) && (ss[index].equals("NONE"))) {
	    encrypt_none = true;
	    index++;
	}

	displayLabel(SunScreenApplet.getMessage("Encryption Algorithm"), p);
	encrypt_alg = fillChoice(GetData.manual_encrypt_alg_master);
	if (encrypt_none == false) {
	    debug("[" + index + "]" + ss[index]);
	    encrypt_alg.select(deQuote(ss[index++]));
	}
	encrypt_alg.addItemListener(this);
	displayField(encrypt_alg, p);

	if (ipsec_state == 1) {
	    encrypt_key_label = displayLabel(SunScreenApplet.getMessage("Encryption Key"), p);
	    if (encrypt_none == false) {
			encrypt_key.setEnabled(true);
			debug("[" + index + "]" + ss[index]);
			encrypt_key.select(deQuote(ss[index++]));
	    }
	    displayField(encrypt_key, p);
	}
	// Choice.select does not fire item events, so the listener is called by hand to match the key
	// field and label colour to the loaded algorithm.
	itemStateChanged(new ItemEvent(encrypt_alg, ItemEvent.ITEM_STATE_CHANGED, encrypt_alg, ItemEvent.SELECTED));

	// Check again to make sure state is correct.
	if ((auth_none == false) && (ss[index].equals("-") || ss[index].equals("NONE"))) {
		auth_none = true;
	}

	displayLabel(SunScreenApplet.getMessage("Authentication Algorithm"), p);
	auth_alg = fillChoice(GetData.auth_alg_master);
	if (auth_none == false) {
	    debug("[" + index + "]" + ss[index]);
	    auth_alg.select(deQuote(ss[index++]));
	}
	auth_alg.addItemListener(this);	
	displayField(auth_alg, p);

	if (ipsec_state == 1) {
	    auth_key_label = displayLabel(SunScreenApplet.getMessage("Authentication Key"), p);
	    if (auth_none == false) {
			auth_key.setEnabled(true);
			debug("[" + index + "]" + ss[index]);
			auth_key.select(deQuote(ss[index]));
	    }

	    displayField(auth_key, p);
	    itemStateChanged(new ItemEvent(auth_alg,
					   ItemEvent.ITEM_STATE_CHANGED,
					   auth_alg,
					   ItemEvent.SELECTED));

		// An empty panel with a large bottom inset is added as spacing below the rows, using the
		// shared layout and constraints.
		Panel new_row = new Panel();
		gbc_r.insets = new Insets(5,5,30,1);
		gbl.setConstraints(new_row, gbc_r);
		p.add(new_row);
	}
    }

    /**
     * Follows the same sequence as makeESP without encryption. For example, state 1 with {"0x100",
     * alg, key} fills the SPI, the algorithm and the key.
     */
    void makeAH(Panel p, String[] ss) {
	int index = 0;
	boolean auth_none = false;
	boolean spi_none = false;

	if (ss[index].equals("NONE") || ss[index].equals("-")) {
	    spi_none = true;
	    auth_none = true;
	    // The key is disabled here only for an empty entry; otherwise it is enabled when an
	    // algorithm is loaded below.
	    auth_key.setEnabled(false);
	}

	if (ipsec_state == 1) {
	    displayLabel(SunScreenApplet.getMessage("SPI"));
	    if (spi_none == false) {
		spi.setText(ss[index++]);
	    } else {
		spi.setText("0x");
	    }
	    displayField(spi, p);
	}

	// Check again to make sure state is correct.
	if ((auth_none == false) && (ss[index].equals("-") || ss[index].equals("NONE"))) {
		auth_none = true;
	}

	displayLabel(SunScreenApplet.getMessage("Authentication Algorithm"), p);
	auth_alg = fillChoice(GetData.auth_alg_master);
	if (auth_none == false) {
	    auth_alg.select(deQuote(ss[index++]));
	    auth_key.setEnabled(true);
	}

	auth_alg.addItemListener(this);	
	displayField(auth_alg, p);

	if (ipsec_state == 1) {
	    auth_key_label = displayLabel(SunScreenApplet.getMessage("Authentication Key"), p);
	    if (auth_none == false) {
		auth_key.select(deQuote(ss[index]));
	    }

	    displayField(auth_key, p);
	    itemStateChanged(new ItemEvent(auth_alg,
					   ItemEvent.ITEM_STATE_CHANGED,
					   auth_alg,
					   ItemEvent.SELECTED));

	    gbc_r.insets = new Insets(5,5,30,1);
	    Panel new_row = new Panel();
	    gbl.setConstraints(new_row, gbc_r);
	    p.add(new_row);
	}
    }

    /**
     * returns the proper IPsec specific encryption value.
     * returns null if there was a user error.
     */
    Vector getEncryptionValue() {
	// In states 2 to 5 the result holds only uppercased algorithm names. Other states give the SPI
	// first, then algorithms and keys. For example, header 1 with SPI "256", an encryption
	// algorithm with a key, and auth "NONE" yields {"0x100", alg, key, "NONE"}.
	Vector v = new Vector();
	error_str = "";

	if (ipsec_state == 2 ||
	    ipsec_state == 3 ||
	    ipsec_state == 5 ||
	    ipsec_state == 4
	    ) {
	    if (header_type == 1) {
		// In these states, header type 1 rejects authentication without encryption; "NONE" for
		// both gives the single element "NONE".
		if (encrypt_alg.getSelectedItem().equals("NONE") && !auth_alg.getSelectedItem().equals("NONE")) {
		    error_str += SunScreenApplet.getMessage("Encryption Algorithm required for ESP with IKE.") + "\n";
		} else if (encrypt_alg.getSelectedItem().equals("NONE") && auth_alg.getSelectedItem().equals("NONE")) {
		    v.addElement(encrypt_alg.getSelectedItem().toUpperCase());
		} else {
		    v.addElement(encrypt_alg.getSelectedItem().toUpperCase());
		    v.addElement(auth_alg.getSelectedItem().toUpperCase());
		}
	    } else if (header_type == 2) {
 		v.addElement(auth_alg.getSelectedItem().toUpperCase());
	    }
	} else {

	    // Integer.decode accepts decimal, "0x" or "#" hex, and leading-zero octal. On success the
	    // text is rewritten as 0x-prefixed hex, and the checks below use that rewritten text.
	    try {
		/*
		 * Convert entered SPI back to hex
		 */
		spi.setText("0x" +
			    Integer.toHexString(Integer.decode(spi.getText()).intValue()));
	    } catch (NumberFormatException e) {
		error_str += SunScreenApplet.getMessage("SPI must be a valid hexidecmial number.");

	    }
	    // An empty or bare "0x" SPI with no algorithms returns {"NONE"} here, before error_str is
	    // examined. encrypt_alg may be null when no encryption row was built.
	    if ((spi.getText().equals("") || spi.getText().equals("0x"))
		    && (encrypt_alg == null || encrypt_alg.getSelectedItem().equals("NONE"))
		    && auth_alg.getSelectedItem().equals("NONE")) {

		v.addElement("NONE");

		return v;

	    } else if ((spi.getText().equals("") || spi.getText().equals("0x")) &&
			    (encrypt_alg == null || ( !encrypt_alg.getSelectedItem().equals("NONE") || !auth_alg.getSelectedItem().equals("NONE")))) {

		error_str += SunScreenApplet.getMessage("SPI must be entered to qualify.") + "\n";

	    }

	    // In this branch the SPI is always the first element, even when errors were found.
	    v.addElement(spi.getText());

	    if (header_type == 1 || header_type == 3) {

		// disallow NONE/NONE combo.
		if (encrypt_alg.getSelectedItem().equals("NONE") && auth_alg.getSelectedItem().equals("NONE")) {
		    error_str += SunScreenApplet.getMessage("Encryption or Authentication must be specified.") + "\n";
		}

		if (!encrypt_alg.getSelectedItem().equals("NONE") && (getComboBoxValue(IPsecPanel.encrypt_key) == null)) {
		    error_str += SunScreenApplet.getMessage("Encryption Algorithm must be accompanied by an Key.") + "\n";
		}

		if (!auth_alg.getSelectedItem().equals("NONE") && (getComboBoxValue(IPsecPanel.auth_key) == null)) {
		    error_str += SunScreenApplet.getMessage("Authentication Algorithm must be accompanied by an Key.") + "\n";
		}

		// Algorithms and keys are added only if no error has been recorded, including an SPI
		// decode error.
		if (error_str.length() == 0) {
		    if (encrypt_alg.getSelectedItem().equals("NONE") && auth_alg.getSelectedItem().equals("NONE")) {
			v.addElement("NONE");
			v.addElement("NONE");
		    } else {
			v.addElement(encrypt_alg.getSelectedItem());
			if (!encrypt_alg.getSelectedItem().equals("NONE")) {
			    v.addElement(encrypt_key.getText());
			}
			v.addElement(auth_alg.getSelectedItem());
			if (!auth_alg.getSelectedItem().equals("NONE")) {
				v.addElement(auth_key.getText());
			}
		    }
		}
	    } else if (header_type == 2 || header_type == 4) {

		if (!auth_alg.getSelectedItem().equals("NONE") && (getComboBoxValue(IPsecPanel.auth_key) == null)) {
		    error_str += SunScreenApplet.getMessage("Authentication Algorithm" +
 			    " must be accompanied by an Key.") + "\n";
		}
    
		if (!auth_alg.getSelectedItem().equals("NONE") && auth_key.getText() == null) {
	    	error_str += SunScreenApplet.getMessage("Authentication Algorithm must be accompanied by an Key.") + "\n";
    	}

		if (error_str.length() == 0) {
	    	v.addElement(auth_alg.getSelectedItem().toUpperCase());
	    	if (!auth_alg.getSelectedItem().equals("NONE")) {
				v.addElement(auth_key.getText());
	    	}
		}
	    }
    	}

	// All messages are shown together in one modal dialog; callers must treat null as a rejected
	// form.
	if (error_str.length() > 0) {
	    debug("IPsecPanel.getEncryptionValue(): user config error");
	    GetTextDialog.popup(this, SunScreenApplet.getMessage("IPsec Error"), true, error_str);
	    return null;
	} else {
	    return v;
	}

    }
    /**
     * Bring the auth or encryption key's GUI into line with its related choice.
     */
    public void itemStateChanged(ItemEvent e) {
	Object o = e.getSource();
	// Only state 1 builds key fields and labels, so events in other states are ignored. Choice
	// index 0 is treated as no algorithm: the key is disabled and cleared, and its label is
	// greyed.
	if (o == encrypt_alg && ipsec_state == 1) {
	    if (encrypt_alg.getSelectedIndex() == 0) {
		((Component) encrypt_key_label).setBackground(label_inactive);
		encrypt_key.setEnabled(false);
		encrypt_key.deselect();

	    } else {
		((Component) encrypt_key_label).setBackground(label_active);
		encrypt_key.setEnabled(true);
	    }
	    ((Component) encrypt_key_label).validate();
	} else if (o == auth_alg && ipsec_state == 1) {
	    if (auth_alg.getSelectedIndex() == 0) {
		((Component) auth_key_label).setBackground(label_inactive);
		auth_key.setEnabled(false);
		auth_key.deselect();
            } else {
		((Component) auth_key_label).setBackground(label_active);
		auth_key.setEnabled(true);
	    }
	    ((Component) auth_key_label).validate();
	}
    }

    /**
     * Removes all children and detaches this listener. encrypt_alg may be null, but auth_alg is
     * set by either builder.
     */
    public void cleanUp() {
	    this.removeAll();

	    if (encrypt_alg != null) {
        	encrypt_alg.removeItemListener(this);
	    }

	    auth_alg.removeItemListener(this);

    }

}

/* end file */
