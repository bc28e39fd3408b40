package com.galbelor.gui.mods.ftp.elrorio;

/**
 * A window that lists connection profiles and must reload them when the profiles window saves or
 * deletes one.
 */
public interface ProfileChangeListener
{
	/**
	 * Called after each save or delete in SFtpProfiles2_elrorio.
	 */
	void refreshProfilesList();
}
