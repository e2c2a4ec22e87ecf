package org.minetia.tctracer;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Loads resources (strings and images) more easily
 */
public class ResourceLoader
{
    /** Context class for image loading and default bundle naming **/
    protected Class<?> _context;
    /** Resource bundle - contains strings keyed to names **/
    protected ResourceBundle _resources;
    
    /**
     * Constructor
     *
     * @param context The calling context - will determine where to find the bundle (path + name)
     * @param bundleName The name of the bundle file
     */
    public ResourceLoader(Class<?> context, String bundleName)
    {
        // Check arguments
        if (context == null)
            throw(new NullPointerException("context class must be specified"));
        
        // An empty name is rejected the same way as a null one, with a NullPointerException.
        if ((bundleName == null) || (bundleName.length() < 1))
            throw(new NullPointerException("resource bundle name must be specified"));
        
        // Save context for reference
        _context = context;
        
        // Build the filename for the resource bundle
        // For us, it is the path of the context class + bundleName
        String path = _context.getName();
        // The context class must be in a named package. Otherwise lastIndexOf returns -1 and
        // substring throws. Example: org.minetia.tctracer.Main with "Strings" gives
        // org.minetia.tctracer.Strings.
        int dot = path.lastIndexOf('.');
        path = path.substring(0, dot);

        // getBundle below throws MissingResourceException if no bundle has this name, so a
        // constructed loader always holds a bundle.
        StringBuffer buf = new StringBuffer();
        buf.append(path);
        buf.append('.');
        buf.append(bundleName);
        
        // Load the string resource bundle
        _resources = ResourceBundle.getBundle(buf.toString());
    }
    
    /**
     * Constructor
     *
     * @param context The calling context - will determine where to find the bundle (path + name)
     * @param bundleName The name of the bundle file
     */
    public ResourceLoader(Object context, String bundleName)
    {
        // A null context fails here, in getClass, before the null check in the Class constructor
        // runs.
        this(context.getClass(), bundleName);
    }

    /**
     * Constructor, using the "Strings" bundle
     *
     * @param context The calling context - will determine where to find the bundle (path + name)
     */
    public ResourceLoader(Class<?> context)
    {
        this(context, "Strings");
    }

    /**
     * Constructor, using the "Strings" bundle
     *
     * @param context The calling context - will determine where to find the bundle (path + name)
     */
    public ResourceLoader(Object context)
    {
        this(context.getClass());
    }
    
    /**
     * Load a string from the resource bundle
     *
     * @param keyName The name of the key for the string
     * @return The contents of the key, or null if it is empty
     */
    public String loadString(String keyName)
    {
        if (_resources == null)
            return(null);

        String value;

        // An unknown key makes getString throw MissingResourceException instead of returning null.
        // Only a present but empty value turns into null.
        value = _resources.getString(keyName);

        if ((value != null) && (value.length() < 1))
            value = null;

        return(value);
    }

    /**
     * Load a string whose key is built from a base name and a property name,
     * concatenated with a period between them
     *
     * @param baseName The base of the property name
     * @param propName The property name attached to the end
     * @return the string for the key in the form <baseName>.<propName>
     */
    public String loadString(String baseName, String propName)
    {
        StringBuffer buf = new StringBuffer();
        buf.append(baseName);
        buf.append('.');
        buf.append(propName);

        // For example, ("SaveData", "Title") looks up "SaveData.Title".
        return(loadString(buf.toString()));
    }

    /**
     * Format a string found in the resource bundle. The loaded string is assumed to be of the same form
     * that would be used by the MessageFormat methods.
     *
     * @param keyName The key name in the Strings resource bundle
     * @param args    The parameters to plug into the string
     * @return The formatted string, or null if the string is empty
     */
    public String formatString(String keyName, Object args[])
    {
        String format = loadString(keyName);

        // An empty resource string yields null without calling MessageFormat.
        if (format == null)
            return(null);

        // MessageFormat treats single quotes as escapes, so a literal apostrophe in the bundle
        // text must be written as two.
        return(MessageFormat.format(format, args));
    }

    /**
     * Format a string found in the resource bundle. The loaded string is assumed to be of the same form
     * that would be used by the MessageFormat methods.
     *
     * @param keyName The key name in the Strings resource bundle
     * @param arg1    The one parameter to plug into the string
     * @return The formatted string, or null if the string is empty
     */
    public String formatString(String keyName, Object arg1)
    {
        Object args[] = new Object[1];
        args[0] = arg1;

        return(formatString(keyName, args));
    }

    /**
     * Format a string found in the resource bundle. The loaded string is assumed to be of the same form
     * that would be used by the MessageFormat methods.
     *
     * @param keyName The key name in the Strings resource bundle
     * @param arg1    The first parameter to plug into the string
     * @param arg2    The second parameter to plug into the string
     * @return The formatted string, or null if the string is empty
     */
    public String formatString(String keyName, Object arg1, Object arg2)
    {
        Object args[] = new Object[2];
        args[0] = arg1;
        args[1] = arg2;

        return(formatString(keyName, args));
    }

    /**
     * Load a PNG image from the "images" subdirectory out of the context class
     *
     * @param name The name of the image - ".png" will be appended
     * @return An Icon object, or null if the image couldn't be loaded
     */
    public ImageIcon loadIcon(String name)
    {
        StringBuffer buf = new StringBuffer();
        buf.append("images/");
        buf.append(name);
        buf.append(".png");

        try
        {
            // With no leading slash, the path is resolved relative to the context class's package.
            // If the image is missing, getResource returns null and the ImageIcon constructor
            // throws, which is caught below.
            return(new ImageIcon(_context.getResource(buf.toString())));
        }
        catch (Exception ex)
        {
            return(null);
        }
    }

}
