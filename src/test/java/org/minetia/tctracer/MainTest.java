/*
 * Tests the main window's own jobs: the menus and empty stats at start, the preferences dialog's
 * OK, Cancel and Defaults, the about box, both ways to exit, and the Mac menu listener. Saved
 * preferences are checked by building a second Main, which loads them as the constructor does, and
 * exit runs in child processes because System.exit would end the test run.
 */
package org.minetia.tctracer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dialog;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;

import org.junit.jupiter.api.Test;

import com.apple.eawt.ApplicationEvent;

/** The main window's own jobs: start, preferences, about, exit and the Mac menu. */
class MainTest extends MainWindowCase {

    @Test
    void startShowsMenusCanvasAndEmptyStats() throws Exception {
        List<String> menus = new ArrayList<>();
        for (JMenu m : Gui.all(main.frame.getJMenuBar(), JMenu.class)) {
            menus.add(m.getText());
        }
        assertEquals(List.of("File", "Edit", "Help"), menus);
        assertTrue(main.canvas.isShowing());
        List<String> stats = new ArrayList<>();
        for (JLabel l : Gui.all(main.statsPanel, JLabel.class)) {
            stats.add(l.getText());
        }
        // With no samples, the stats panel shows a dash for the total time and a count of 0.
        assertTrue(stats.contains("Total: - s"), stats.toString());
        assertTrue(stats.contains("0"), stats.toString());
    }

    @Test
    void preferencesOkKeepsColourAndUnitsAcrossRestart() throws Exception {
        Dialog dialog = Gui.modal(() -> main.preferencesAction.actionPerformed(null));
        // The ... button opens the colour chooser as a second modal dialog, which is closed with
        // its own OK before the preferences dialog.
        Dialog chooser = Gui.modal(Gui.all(dialog, javax.swing.JButton.class).stream()
            .filter(b -> "...".equals(b.getText())).findFirst().get()::doClick);
        Gui.edt(() -> Gui.all(chooser, JColorChooser.class).get(0).setColor(Color.yellow));
        Gui.close(chooser, "OK");
        List<JComboBox> combos = Gui.all(dialog, JComboBox.class);
        // Combo 0 holds the force units and combo 2 the mass units, as the restarted prefs show.
        Gui.edt(() -> UnitComboItem.selectUnit(combos.get(0), Units.LBFORCE));
        Gui.edt(() -> UnitComboItem.selectUnit(combos.get(2), Units.OZ));
        Gui.close(dialog, "OK");

        // OK copies into the prefs object the canvas was given and saves it; the restarted Main
        // loads it back and is disposed without being shown.
        assertEquals(Color.yellow, main.canvas.getBackground());
        Main restarted = Gui.get(Main::new);
        Gui.edt(restarted.frame::dispose);
        assertEquals(Color.yellow, restarted.canvas.getBackground());
        assertEquals(Units.LBFORCE, restarted.prefs.getForceUnits());
        assertEquals(Units.OZ, restarted.prefs.getMassUnits());
    }

    @Test
    void preferencesCancelAfterDefaultsChangesNothing() throws Exception {
        // These changes go straight onto prefs; after Defaults and Cancel, prefs and the canvas
        // colour stay as set, because the dialog worked on a clone.
        Gui.edt(() -> main.prefs.setMassUnits(Units.OZ));
        Gui.edt(() -> main.prefs.setBackColor(Color.yellow));
        UserPrefs before = main.prefs.clone();
        Dialog dialog = Gui.modal(() -> main.preferencesAction.actionPerformed(null));
        Gui.edt(Gui.button(dialog, "Defaults")::doClick);
        Gui.close(dialog, "Cancel");
        assertEquals(before, main.prefs);
        assertEquals(Color.yellow, main.canvas.getBackground());
    }

    @Test
    void defaultsGiveTheOpacityOfAFreshStart() throws Exception {
        // The opacity of the freshly loaded prefs is the value that Defaults must restore.
        double fresh = main.prefs.getDrawAlpha();
        Dialog dialog = Gui.modal(() -> main.preferencesAction.actionPerformed(null));
        Gui.edt(Gui.button(dialog, "Defaults")::doClick);
        Gui.close(dialog, "OK");
        assertEquals(fresh, main.prefs.getDrawAlpha());
    }

    @Test
    void aboutShowsTheBoxAndItsSiteButtonSaysNothing() throws Exception {
        Dialog dialog = Gui.modal(() -> main.aboutAction.actionPerformed(null));
        assertInstanceOf(AboutDialog.class, dialog);
        // The click must raise no message box and must leave the about box showing.
        Gui.edt(Gui.button(dialog, "Web Site")::doClick);
        assertTrue(dialog.isShowing());
        Gui.close(dialog, "OK");
    }

    @Test
    void exitAndClosingTheWindowEndTheProgram() throws Exception {
        for (String way : new String[] { "menu", "close" }) {
            // Each way runs in its own JVM from the running JRE, with preferences kept under
            // target and the build's class folders on a colon-separated class path; the child must
            // end by itself within 60 seconds with status 0, which comes from System.exit(0) in
            // doExit.
            Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.util.prefs.userRoot=target/prefs", "-cp", "target/classes:target/test-classes",
                ExitLauncher.class.getName(), way).inheritIO().start();
            assertTrue(p.waitFor(60, TimeUnit.SECONDS), way);
            assertEquals(0, p.exitValue(), way);
        }
    }

    @Test
    void macMenuReachesPreferencesAndAbout() throws Exception {
        // The event's constructor is reached by reflection and made accessible, so the listener's
        // handlers can be called without the Mac menu.
        Constructor<ApplicationEvent> make = ApplicationEvent.class.getDeclaredConstructor(Object.class);
        make.setAccessible(true);
        MacAppListener listener = new MacAppListener(main);
        Dialog dialog = Gui.modal(() -> listener.handlePreferences(newEvent(make)));
        assertInstanceOf(UserPrefsDialog.class, dialog);
        Gui.close(dialog, "Cancel");
        dialog = Gui.modal(() -> listener.handleAbout(newEvent(make)));
        assertInstanceOf(AboutDialog.class, dialog);
        Gui.close(dialog, "OK");
        assertFalse(dialog.isShowing());
    }

    /**
     * The checked reflection exception is wrapped so that the call fits inside the Runnable that
     * Gui.modal takes.
     */
    private static ApplicationEvent newEvent(Constructor<ApplicationEvent> make) {
        try {
            return make.newInstance("test");
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
