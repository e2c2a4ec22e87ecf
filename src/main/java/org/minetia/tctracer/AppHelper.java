package org.minetia.tctracer;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.Point;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/** Miscellaneous helpers to abstract the developer
 *  from knowing the parent application. Also device
 *  some Macintosh specific stuff.
 */
public class AppHelper {
    /** Identifies the Windows platform */
    public static final int WINDOWS_PLATFORM = 1;
    
    /** Identifies the Macintosh platform */
    public static final int MAC_PLATFORM = 2;
    
    /** Identifies all other platforms */
    public static final int OTHER_PLATFORM = 3;
    
    /** Returns the platform on which we are
     * currently running. See the list of constant
     * values above for details.
     */
    public static int getPlatform() {
        // A value of 0 means the platform has not been worked out yet, so the check runs once and
        // is then cached.
        if (_platform == 0) {
            try {
                String osName = System.getProperty("os.name").toLowerCase();
                // The match needs a space after the word: "windows 10" and "mac os x" match, but a
                // bare "windows" does not. If os.name is missing, the exception is caught and the
                // result is OTHER_PLATFORM.
                if (osName.indexOf("windows ") >= 0) {
                    _platform = WINDOWS_PLATFORM;
                } else if (osName.indexOf("mac ") >= 0) {
                    _platform = MAC_PLATFORM;
                } else {
                    _platform = OTHER_PLATFORM;
                }
            } catch (Exception ignore) {
                _platform = OTHER_PLATFORM;
            }
        }
        return _platform;
    }
    
    /** Returns boolean indicating if we are running
     * on Windows.
     */
    public static boolean onWindows() {
        if (getPlatform() == WINDOWS_PLATFORM) {
            return true;
        } else {
            return false;
        }
    }
    
    /** Returns boolean indicating if we are running
     * on a Macintosh.
     */
    public static boolean onMac() {
        if (getPlatform() == MAC_PLATFORM) {
            return true;
        } else {
            return false;
        }
    }
    
    /** Returns the currently running applicationo instance */
    public static Main getAppInstance() {
        return _appInst;
    }
    
    /** Returns the application's main frame */
    public static JFrame getMainFrame() {
        return _mainFrame;
    }
    
    /** Call this method to do any setup required to
     * establish the most appropriate look-and-feel.
     * Call this before the application's main window
     * is created.
     */
    public static void setupLAF() {
        if (onWindows()) {
            try {
                UIManager.setLookAndFeel(
                    UIManager.getSystemLookAndFeelClassName());
            } catch (Exception ignore) {
            }
        }
        if (onMac()) {
            String appName = loadString("App.ShortName");
            // These are set as system properties before any window exists, so the Mac
            // look-and-feel can read them.
            System.setProperty("apple.awt.showGrowBar", "true");
            System.setProperty("apple.laf.useScreenMenuBar", "true");
            if (appName != null) {
                System.setProperty("com.apple.mrj.application.apple.menu.about.name", appName);
            }
        }
        System.setProperty("swing.aatext", "true");
    }
    
    /** The parent class should call this method as soon as
     * the application's main window is created, passing
     * an instance of the main application class, and
     * the main window.
     */
    public static void setupApp(Main main, JFrame frame) {
        if (main == null) {
            throw new NullPointerException("application must be specified");
        }
        if (frame == null) {
            throw new NullPointerException("main frame must be specified");
        }
        // The Mac hook runs before _appInst and _mainFrame are set, so code it calls still sees
        // the old values from getAppInstance() and getMainFrame().
        if (onMac()) {
            setupMacApp(main);
        }
        _appInst = main;
        _mainFrame = frame;
    }
    
    /** Will place the dialog relative to the main frame, centered horizontally
     * and vertically over the frame. If necessary, the dialog will be shifted
     * so it starts at least 20 pixels inside the frame's top-left corner.
     */
    public static void showDialog(JDialog dialog) {
        showDialog(null, dialog);
    }
    
    /** As above, but will place the dialog relative to the specified frame,
     * centered horizontally and vertically over the given frame. If the frame
     * is null, will open relative to the main frame. If necessary, the dialog
     * will be shifted so it starts at least 20 pixels inside the frame's
     * top-left corner.
     */
    public static void showDialog(java.awt.Window parent, JDialog dialog) {
        Point loc;
        Dimension size;
        int dx, dy;
        Dimension dialogSize;
        
        // The dialog is packed first so that getSize() returns its real size.
        dialog.pack();
        
        if (parent == null) parent = _mainFrame;
        
        if (parent != null) {
            size = parent.getSize();
            dialogSize = dialog.getSize();
            // Example: a frame of 800x600 at (100,50) and a dialog of 400x300 give dx=200 and
            // dy=150, so the dialog goes to (300,200). A dialog bigger than the frame gives a
            // negative offset, which is clamped to 20.
            dx = (size.width-dialogSize.width)/2;
            if (dx < 20) dx = 20;
            dy = (size.height-dialogSize.height)/2;
            if (dy < 20) dy = 20;
            loc = parent.getLocation();
            loc.translate(dx, dy);
            dialog.setLocation(loc);
        } else {
            loc = new Point(20, 20);
            dialog.setLocation(loc);
        }
        dialog.setVisible(true);
    }
    
    public static KeyStroke makeAccelerator(int keyCode) {
        return makeAccelerator(keyCode, 0);
    }
    
    public static KeyStroke makeAccelerator(int keyCode, int modifiers) {
        if (onMac()) {
            // The platform shortcut key (Meta on the Mac, Ctrl elsewhere) is added to the caller's
            // modifiers. The final true makes the stroke fire on key release.
            modifiers |= Event.META_MASK;
        } else {
            modifiers |= Event.CTRL_MASK;
        }
        return KeyStroke.getKeyStroke(keyCode, modifiers, true);
    }
    
    public static void errorDialog(String errMsg) {
        errorDialog(errMsg, null);
    }
    
    
    public static void errorDialog(String errMsg, Exception ex) {
        String title;
        Object msgInfo;
        ArrayList<String> lines;
        Throwable t;
        
        if (errMsg == null || errMsg.length() < 1) {
            errMsg = loadString("Error.Unknown");
        }
        title = loadString("Error.Title");
        if (ex != null) {
            lines = new ArrayList<String>();
            lines.add(errMsg);
            // This adds the message of each exception in the cause chain. An array of strings
            // makes the option pane show one line per entry, with the caller's message first.
            for (t = ex; t != null; t = t.getCause()) {
                lines.add(t.getLocalizedMessage());
            }
            msgInfo = lines.toArray(new String[0]);
        } else {
            msgInfo = errMsg;
        }
        JOptionPane.showMessageDialog(
            _mainFrame, msgInfo, title, JOptionPane.ERROR_MESSAGE);
    }
    
    /** Returns the resource loader used by the application */
    public static ResourceLoader getResources() {
        if (_resources == null) {
            _resources = new ResourceLoader(AppHelper.class);
        }
        return _resources;
    }
    
    /** Loads and returns the requested string resource.
     * Uses ResourceLoader.loadString() to do the work.
     * @param key key used to lookup string in resource file
     */
    public static String loadString(String key) {
        return getResources().loadString(key);
    }
    
    public static String formatString(String key, String arg) {
        String format = loadString(key);
        // For example, "Found {0}" with "x" gives "Found x".
        return MessageFormat.format(format, arg);
    }
    
    public static String formatString(String key, Object[] args) {
        String format = loadString(key);
        return MessageFormat.format(format, args);
    }
    
    /** Loads and returns the requested icon resource.
     * Uses ResourceLoader.loadIcon() to do the work.
     * @param name name used to lookup icon in resource file
     */
    public static ImageIcon loadIcon(String name) {
        return getResources().loadIcon(name);
    }
    
    private static void setupMacApp(Main main) {
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        Class macApp;
        Method setup = null;
        
        try {
            // The class is loaded by name, so this file needs no compile-time link to it. If the
            // class is missing, setup(Main) is not found, or the call throws, the Mac setup is
            // skipped without notice.
            macApp = loader.loadClass("org.minetia.tctracer.MacAppListener");
            setup = macApp.getDeclaredMethod("setup", new Class[] { Main.class });
        } catch (Exception ex) {
        }
        if (setup != null) {
            try {
                // setup is static, so no target object is passed.
                setup.invoke(null, new Object[] { main });
            } catch (Exception ex) {
            }
        }
    }
    
    private static Main _appInst;
    private static JFrame _mainFrame;
    private static ResourceLoader _resources;
    private static int _platform;
}
