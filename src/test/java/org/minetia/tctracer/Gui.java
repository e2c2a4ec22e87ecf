package org.minetia.tctracer;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives the program's windows from a test thread, through the same Swing calls that a user's
 * clicks and keys end in.
 */
final class Gui {
    private Gui() {
    }

    interface Job {
        void run() throws Exception;
    }

    /** Runs the job on the event thread and waits for it, passing on what it throws. */
    static void edt(Job job) throws Exception {
        get(() -> {
            job.run();
            return null;
        });
    }

    static <T> T get(Callable<T> job) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(job.call());
            } catch (Exception ex) {
                failure.set(ex);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /** Builds and shows the main window as Main.main does, and waits until it is laid out. */
    static Main start() throws Exception {
        Main main = get(Main::new);
        edt(() -> main.frame.setVisible(true));
        edt(() -> { });
        return main;
    }

    /** Starts a job that opens a modal dialog, and returns the dialog once it shows. */
    static Dialog modal(Runnable job) throws Exception {
        List<Window> before = Arrays.asList(Window.getWindows());
        SwingUtilities.invokeLater(job);
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing() && !before.contains(w)) {
                    edt(() -> { });
                    return (Dialog) w;
                }
            }
            Thread.sleep(50);
        }
        fail("no dialog was shown");
        return null;
    }

    /** Clicks a button whose action closes the dialog, and waits until it has closed. */
    static void close(Dialog dialog, String buttonText) throws Exception {
        AbstractButton button = button(dialog, buttonText);
        SwingUtilities.invokeLater(button::doClick);
        for (int i = 0; i < 200 && dialog.isShowing(); i++) {
            Thread.sleep(50);
        }
        if (dialog.isShowing()) {
            fail("the dialog stayed open");
        }
        edt(() -> { });
    }

    /** Picks the file in a file chooser's dialog and approves it, and waits for what follows. */
    static void approve(Dialog dialog, File file) throws Exception {
        JFileChooser chooser = all(dialog, JFileChooser.class).get(0);
        edt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        edt(() -> { });
    }

    /** Returns the message of an error box, and closes it. */
    static String errorText(Dialog dialog) throws Exception {
        Object message = get(() -> all(dialog, JOptionPane.class).get(0).getMessage());
        close(dialog, "OK");
        return message instanceof Object[] ? Arrays.toString((Object[]) message) : message.toString();
    }

    /** Types the text into a field and leaves it, which is when the dialogs check their fields. */
    static void type(JTextComponent field, String text) throws Exception {
        edt(() -> {
            field.setText(text);
            for (FocusListener l : field.getFocusListeners()) {
                l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
            }
        });
        edt(() -> { });
    }

    /** Grid Setup... with the time range, time subdivisions, thrust range and thrust subdivisions. */
    static void gridSetup(Main main, String... values) throws Exception {
        Dialog dialog = modal(() -> main.gridSetupAction.actionPerformed(null));
        List<JTextField> fields = all(dialog, JTextField.class);
        for (int i = 0; i < values.length; i++) {
            type(fields.get(i), values[i]);
        }
        close(dialog, "OK");
    }

    /** All components of the type below the container, in the order they were added. */
    static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    static AbstractButton button(Container c, String text) {
        for (AbstractButton b : all(c, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        fail("no button " + text);
        return null;
    }

    /** Sends one mouse event of the kind given to the component, as the system would. */
    static void mouse(Component c, int id, int x, int y) throws Exception {
        edt(() -> c.dispatchEvent(mouseEvent(c, id, x, y)));
    }

    static MouseEvent mouseEvent(Component c, int id, int x, int y) {
        return new MouseEvent(c, id, System.currentTimeMillis(),
            id == MouseEvent.MOUSE_MOVED ? 0 : MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
            MouseEvent.BUTTON1);
    }
}
