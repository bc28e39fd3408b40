/*
 * Runs a one-off SFTP tree transfer from a small form. Run reads the profile from the browser and
 * starts a thread that connects with it. The thread hands the form's directories, filter and
 * subdirectory choice to SFtpPutDirTree_elrorio or SFtpGetDirTree_elrorio, and disconnects once
 * the walker returns. Both directions use the automatic transfer mode.
 */
package com.galbelor.gui.mods.sftp.elrorio;

import com.galbelor.engine.mods.ftp.commons.FtpTask;
import com.galbelor.engine.mods.sftp.elrorio.MySftpListener;
import com.galbelor.engine.mods.sftp.elrorio.SFtpGetDirTree_elrorio;
import com.galbelor.engine.mods.sftp.elrorio.SFtpPutDirTree_elrorio;
import com.galbelor.engine.mods.sftp.elrorio.SSH2Connect_elrorio;
import com.galbelor.engine.utils.Log;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import com.elrorio.inet.sftp.Sftp;

/**
 * SFTP task window: puts a local directory tree to the server, or gets a remote one, over the
 * browser's current profile, with a file filter and optional subdirectories.
 */
public class SFtp_elrorio extends JFrame
{
	private static final long serialVersionUID = 1L;
	private final JTextField localDirText = new JTextField(30);
	private final JTextField remoteDirText = new JTextField(30);
	private final JTextField filterText = new JTextField(30);
	/**
	 * Index 0 is Put and 1 is Get; runTask chooses the direction by index, so this order must
	 * stay.
	 */
	private final JComboBox directionBox = new JComboBox(new String[] {"Put", "Get"});
	private final JCheckBox subdirsBox = new JCheckBox("Include subdirectories", true);

	public SFtp_elrorio(final SFtpBrowser2_elrorio browser, String taskTitle)
	{
		setTitle("SFTP Task (ElroRio Library) " + taskTitle);
		JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
		form.setBorder(new EmptyBorder(8, 8, 8, 8));
		form.add(new JLabel("Local directory"));
		form.add(localDirText);
		form.add(new JLabel("Remote directory"));
		form.add(remoteDirText);
		form.add(new JLabel("File filter"));
		form.add(filterText);
		form.add(new JLabel("Direction"));
		form.add(directionBox);
		form.add(new JLabel(""));
		form.add(subdirsBox);
		JButton run = new JButton("Run");
		run.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The profile is read on the event thread before the worker starts, so a later
				// change in the browser does not affect a run already started.
				final String profile = browser.getProfile();
				// Connecting and walking the tree happen off the event thread, so the window stays
				// responsive; each click starts its own thread and connection.
				new Thread() {
					public void run() {
						runTask(profile);
					}
				}.start();
			}
		});
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(run);
		buttons.add(close);
		getContentPane().add(form, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(browser);
		setVisible(true);
	}

	void runTask(String profile)
	{
		SSH2Connect_elrorio c = new SSH2Connect_elrorio();
		// A null session means the connection failed; the connector's messages are logged and the
		// task ends without touching either directory.
		Sftp sftp = c.connect(profile, null, null, new MySftpListener(null, null), false);
		if (sftp == null)
		{
			Log.log(Log.out, "Failed to connect. " + c.getMessages());
			return;
		}
		// The field texts are read on this worker thread as the task starts, not at the moment Run
		// was clicked.
		String localDir = localDirText.getText().trim();
		String remoteDir = remoteDirText.getText().trim();
		if (directionBox.getSelectedIndex() == 0)
		{
			SFtpPutDirTree_elrorio put = new SFtpPutDirTree_elrorio(sftp, localDir, remoteDir);
			put.setFileFilter(filterText.getText().trim());
			put.setIncludeSubdirs(subdirsBox.isSelected());
			put.setTransferMode(FtpTask.AUTO_MODE);
			put.startFileWalker();
		}
		else
		{
			SFtpGetDirTree_elrorio get = new SFtpGetDirTree_elrorio(sftp, localDir, remoteDir);
			get.setFileFilter(filterText.getText().trim());
			get.setIncludeSubdirs(subdirsBox.isSelected());
			get.setTransferMode(FtpTask.AUTO_MODE);
			get.startFileWalker();
		}
		// The session belongs to this task alone and is closed once startFileWalker returns.
		sftp.disconnect();
	}

	/**
	 * Returns the field itself, so a caller can read or prefill the local directory.
	 */
	public JTextField getLocalDirText()
	{
		return localDirText;
	}

	public JTextField getRemoteDirText()
	{
		return remoteDirText;
	}
}
