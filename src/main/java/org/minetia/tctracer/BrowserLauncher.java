package org.minetia.tctracer;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens web pages in the system's browser.
 */
public class BrowserLauncher {
    /**
     * Opens the URL in the system's browser. Any failure, such as a system with no browser, is
     * ignored.
     */
    public static void openURLquietly(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception ignore) {
        }
    }
}
