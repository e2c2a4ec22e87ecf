package org.minetia.tctracer;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * A JFileChooser dialog that lets the user choose a filename for the raw
 * thrust data.
 */
public class SaveDataDialog extends JFileChooser
{

	/** Serialization ID */
	private static final long	serialVersionUID	= 1L;
	// Save the value from the last file choice, for defaulting
	private static File			lastDir				= null;

	/***********************************************************************
	 * Constructor.
	 * 
	 * @param info
	 *            A MotorInfo object to generate a default name.
	 *            The generated name contains the manufacturer and the motor
	 *            designation. If the MotorInfo is either null or incomplete,
	 *            no default will be given.
	 ***********************************************************************/
	public SaveDataDialog(MotorInfo info)
	{
		super();

		// Save dialog; only allow them to choose files, not directories
		super.setDialogType(JFileChooser.SAVE_DIALOG);
		super.setDialogTitle(Main.loadString("SaveData.Title"));
		super.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// Exactly one file can be chosen, so getSelectedFile gives the single result.
		super.setMultiSelectionEnabled(false);

		// Set the default if we have one
		if ((info != null) && info.isComplete())
		{
			// Try to build a default filename, which uses MANUFACTURER_DESIGNATION.eng
			StringBuffer buf = new StringBuffer();
			// Manufacturer X and designation Y give the default name "X_Y.eng", placed in the
			// current directory.
			buf.append(info.getManufacturer());
			buf.append('_');
			buf.append(info.getDesignation());
			buf.append(".eng");
			if (buf.length() > 0)
				super.setSelectedFile(new File(buf.toString()));
		}
	}

	/***********************************************************************
	 * Show the dialog, starting in the directory chosen the last time it
	 * was shown, and remember the directory chosen now.
	 * 
	 * @param parent
	 *            the component whose frame will be used as owner
	 * @return the value returned by JFileChooser.showDialog, such as
	 *         JFileChooser.APPROVE_OPTION or JFileChooser.CANCEL_OPTION
	 ***********************************************************************/
	public int showDialog(Component parent)
	{
		// Get the directory from the last time, if we have one.
		if (lastDir != null)
			setCurrentDirectory(lastDir);

		// Show the dialog, return the result
		int status = super.showDialog(parent, Main.loadString("SaveData.OK"));

		// Save the directory for next time
		lastDir = getCurrentDirectory();
		// lastDir is static, so the directory is shared by every SaveDataDialog. It is recorded
		// even when the user cancels, because it is read without checking status.
		return (status);
	}
}
