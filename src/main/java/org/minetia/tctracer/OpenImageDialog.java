package org.minetia.tctracer;

import java.awt.Component;
import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Class to allow user to select an image file to load.
 */
public class OpenImageDialog
    extends JFileChooser
{
    private static final long serialVersionUID = 1L;

    /**
     * Static, so the last directory is shared by every instance during the run.
     */
    private static File		lastDir;
    
    /**
     * Initializes the dialog box.
     */
    public OpenImageDialog()
    {
        super.setDialogType(JFileChooser.OPEN_DIALOG);
        super.setDialogTitle(Main.loadString("OpenImage.Title"));
        super.setFileSelectionMode(JFileChooser.FILES_ONLY);
        super.setMultiSelectionEnabled(false);

        super.addChoosableFileFilter(new ImageFileFilter());
    }

    // Inherited.
    public int showDialog(java.awt.Component parent)
    {
        // Remember & recall directory between dialog invocations.
        if (lastDir != null)
            setCurrentDirectory(lastDir);
        int status = super.showDialog(parent, Main.loadString("OpenImage.OK"));
        // Recorded whatever the status, so a cancelled dialog still moves the starting directory
        // for the next one.
        lastDir = getCurrentDirectory();
        return status;
    }

    /** Returns selected image or null if none. */
    public Image loadSelectedImage() throws IOException
    {
	File f = getSelectedFile();
	if (f == null)
	    return null;
	
	// ImageIO.read returns null when no installed reader can decode the file, so null can also
	// mean an unsupported format, not only no selection.
	return ImageIO.read(f);
    }

    /** File filter recognizing image file types. */
    private static class ImageFileFilter
            extends FileFilter
    {
        // Inherited.
        public String getDescription()
        {
            return Main.loadString("OpenImage.ImageFilter");
        }

        // Inherited.
        public boolean accept(File f)
        {
            // Directories are always accepted so the user can navigate into them.
            if (f.isDirectory())
                return true;
            String extension = getExtension(f);
            if (extension != null)
            {
                // The extension is compared lower-cased, so "photo.PNG" is accepted.
                if ((extension.equals("gif")) ||
                        (extension.equals("jpeg")) ||
                        (extension.equals("jpg")) ||
                        (extension.equals("png")))
                    return true;
                // BMP files are only offered on Windows.
                if (AppHelper.onWindows() && extension.equals("bmp"))
                    return true;
            }
            return false;
        }

        /** Returns extension as a lower-cased String, or null if missing */
        public static String getExtension(File f)
        {
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            // dot > 0 treats a name starting with a dot, such as ".png", as having no extension. A
            // trailing dot also gives null. For "a.tar.gz" only "gz" is returned.
            if ((dot > 0) && (dot + 1 < name.length()))
                return name.substring(dot + 1).toLowerCase();
            return null;
        }
    } // ImageFileFilter
    
    
} // OpenImageDialog
