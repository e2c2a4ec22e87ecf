package org.minetia.tctracer;

import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Starts the program as java -jar does, then ends it through the menu's Exit ("menu") or by
 * closing the window ("close"). The program must end the process by itself.
 */
public class ExitLauncher {
    public static void main(String[] args) throws Exception {
        Main.main(args);
        while (AppHelper.getMainFrame() == null || !AppHelper.getMainFrame().isShowing()) {
            Thread.sleep(50);
        }
        JFrame frame = AppHelper.getMainFrame();
        SwingUtilities.invokeLater(() -> {
            if (args[0].equals("menu")) {
                Gui.all(frame.getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class).stream()
                    .filter(item -> item.getText().equals("Exit")).findFirst().get().doClick();
            } else {
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            }
        });
    }
}
