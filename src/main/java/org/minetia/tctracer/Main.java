package org.minetia.tctracer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The program's start class. It builds the main window, with the wizard tool bar, the drawing
 * canvas and the stats panel, and joins the menu items and steps to the dialogs and the canvas.
 */
public class Main {
    
    public static void main(String[] args) {
        AppHelper.setupLAF();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new Main().frame.setVisible(true);
            }
        });
    }
    
    /** Loads and returns the requested string resource. */
    public static String loadString(String key) {
        return AppHelper.loadString(key);
    }
    
    /** Loads and returns the requested icon resource. */
    public static ImageIcon loadIcon(String name) {
        return AppHelper.loadIcon(name);
    }
    
    /** Returns the resource loader used by the application */
    public static ResourceLoader getResources() {
        return AppHelper.getResources();
    }
    
    /** Builds the main window, which is left for the caller to show. */
    public Main() {
        prefs = UserPrefs.load();
        mineTia = new MineTia();
        motorInfo = new MotorInfo();
        
        canvas = new EditCanvas();
        canvas.setPreferredSize(new Dimension(640, 480));
        canvas.setPreferences(prefs);
        canvas.setMineTia(mineTia);
        canvas.addPropertyChangeListener(EditCanvas.POINTS_PROP, e -> updateSamples());
        statsPanel = new StatsPanel(mineTia);
        
        frame = new JFrame(loadString("App.Title"));
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                doExit();
            }
        });
        JToolBar steps = new JToolBar();
        imageStep = addStep(steps, openImageAction, "image");
        gridStep = addStep(steps, gridSetupAction, "grid");
        traceStep = addStep(steps, traceAction, "trace");
        motorStep = addStep(steps, motorInfoAction, "motor");
        saveStep = addStep(steps, saveDataAction, "save");
        mineTia.addPropertyChangeListener(e -> traceStep.setComplete(mineTia.isComplete()));
        motorInfo.addPropertyChangeListener(e -> motorStep.setComplete(motorInfo.isComplete()));
        canvas.addPropertyChangeListener(EditCanvas.EDIT_MODE_PROP, e -> {
            gridStep.setActive(canvas.getEditMode() == EditCanvas.GRID_EDIT);
            traceStep.setActive(canvas.getEditMode() == EditCanvas.POINTS_EDIT);
        });
        
        frame.setJMenuBar(getMenu());
        frame.getContentPane().add(steps, BorderLayout.NORTH);
        frame.getContentPane().add(canvas, BorderLayout.CENTER);
        frame.getContentPane().add(statsPanel, BorderLayout.SOUTH);
        frame.pack();
        AppHelper.setupApp(this, frame);
    }
    
    /** Shows the chosen picture stretched over the canvas, or tells why it can't. */
    void doOpenImage() {
        OpenImageDialog dialog = new OpenImageDialog();
        if (dialog.showDialog(frame) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        Image image;
        try {
            image = dialog.loadSelectedImage();
        } catch (IOException ex) {
            AppHelper.errorDialog(loadString("Error.OpenImage"), ex);
            return;
        }
        if (image == null) {
            AppHelper.errorDialog(loadString("Error.OpenImage"));
            return;
        }
        canvas.setBackgroundImage(image);
        imageStep.setComplete(true);
    }
    
    /** After OK, the grid's edges can be dragged onto the picture's axes. */
    void doGridSetup() {
        GridOverlayDialog dialog = new GridOverlayDialog(frame, getGrid(), prefs);
        AppHelper.showDialog(dialog);
        if (dialog.getResult() == DialogBase.ACCEPT_RESULT) {
            canvas.setEditMode(EditCanvas.GRID_EDIT);
        }
    }
    
    /** A click in the grid then adds a point, a drag moves one and a click on one removes it. */
    void doTracePoints() {
        canvas.setEditMode(EditCanvas.POINTS_EDIT);
    }
    
    void doClearPoints() {
        canvas.clearPoints();
    }
    
    /**
     * The curve follows the points and the grid that turns them into samples. A point dragged
     * past its neighbour leaves the samples out of time order, which the curve refuses.
     */
    private void updateSamples() {
        try {
            mineTia.setSamples(canvas.calculateSamples());
        } catch (IllegalArgumentException ex) {
            AppHelper.errorDialog(loadString("Error.Samples"), ex);
        }
    }
    
    /** OK writes the fields into the motor data that Save Data... writes out. */
    void doMotorInfo() {
        AppHelper.showDialog(new MotorInfoDialog(frame, motorInfo, prefs));
    }
    
    /** Writes the motor's header and the traced samples to the chosen file, in RASP .eng form. */
    void doSaveData() {
        SaveDataDialog dialog = new SaveDataDialog(motorInfo);
        if (dialog.showDialog(frame) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try (PrintStream out = new PrintStream(dialog.getSelectedFile())) {
            motorInfo.writeHeader(out);
            mineTia.writeSamples(out);
            saveStep.setComplete(true);
        } catch (IOException ex) {
            AppHelper.errorDialog(loadString("Error.SaveData"), ex);
        }
    }
    
    public void doAbout() {
        AppHelper.showDialog(new AboutDialog(frame));
    }
    
    /**
     * The dialog edits a copy, so the preferences change only on OK, and are then saved for the
     * next start.
     */
    public void doPreferences() {
        UserPrefsDialog dialog = new UserPrefsDialog(frame, prefs.clone());
        AppHelper.showDialog(dialog);
        if (dialog.getResult() == DialogBase.ACCEPT_RESULT) {
            prefs.copy(dialog.getPreferences());
            prefs.save();
        }
    }
    
    public void doExit() {
        frame.dispose();
        System.exit(0);
    }
    
    /**
     * The grid is made on first use, once the canvas has its size, which the grid's starting
     * bounds are taken from.
     */
    private GridOverlay getGrid() {
        if (grid == null) {
            grid = new GridOverlay(canvas.getSize());
            canvas.setGridOverlay(grid);
            grid.addPropertyChangeListener(e -> updateSamples());
            grid.addPropertyChangeListener(e -> gridStep.setComplete(grid.isComplete()));
        }
        return grid;
    }
    
    /**
     * Adds a step button that does what the menu item does. Its text and tooltip come from the
     * item's text key, its icon turns to the _ok one once the step is done, and it is bold while
     * its step is active.
     */
    private WizardAction addStep(JToolBar bar, MenuAction action, String icon) {
        WizardAction step = new WizardAction(action, action.textKey, "toolbar/" + icon + "24");
        JButton button = new JButton(step);
        // plain, so that the bold of the active step shows where the look draws buttons in bold
        button.setFont(button.getFont().deriveFont(Font.PLAIN));
        step.setButton(button);
        bar.add(button);
        return step;
    }
    
    private JMenuBar getMenu() {
        JMenu file = new JMenu(loadString("Menu.File"));
        file.add(openImageAction);
        file.add(saveDataAction);
        file.addSeparator();
        file.add(exitAction);
        
        JMenu edit = new JMenu(loadString("Menu.Edit"));
        edit.add(gridSetupAction);
        edit.add(traceAction);
        edit.add(clearAction);
        edit.add(motorInfoAction);
        edit.addSeparator();
        edit.add(preferencesAction);
        
        JMenu help = new JMenu(loadString("Menu.Help"));
        help.add(aboutAction);
        
        JMenuBar bar = new JMenuBar();
        bar.add(file);
        bar.add(edit);
        bar.add(help);
        return bar;
    }
    
    /**
     * An action named from the bundle under its text key, which runs a job of the main window.
     * A key code of 0 gives it no accelerator.
     */
    static class MenuAction extends AbstractAction {
        private static final long serialVersionUID = 1L;
        
        MenuAction(String textKey, int keyCode, Runnable job) {
            super(loadString(textKey));
            this.textKey = textKey;
            this.job = job;
            if (keyCode != 0) {
                putValue(ACCELERATOR_KEY, AppHelper.makeAccelerator(keyCode));
            }
        }
        
        public void actionPerformed(ActionEvent e) {
            job.run();
        }
        
        final String textKey;
        private final Runnable job;
    }
    
    final UserPrefs prefs;
    final MineTia mineTia;
    final MotorInfo motorInfo;
    final EditCanvas canvas;
    final StatsPanel statsPanel;
    final JFrame frame;
    GridOverlay grid;
    
    final WizardAction imageStep;
    final WizardAction gridStep;
    final WizardAction traceStep;
    final WizardAction motorStep;
    final WizardAction saveStep;
    
    final MenuAction openImageAction = new MenuAction("Menu.OpenImage", KeyEvent.VK_O, this::doOpenImage);
    final MenuAction gridSetupAction = new MenuAction("Menu.GridSetup", KeyEvent.VK_G, this::doGridSetup);
    final MenuAction traceAction = new MenuAction("Menu.TracePoints", KeyEvent.VK_T, this::doTracePoints);
    final MenuAction clearAction = new MenuAction("Menu.ClearPoints", 0, this::doClearPoints);
    final MenuAction motorInfoAction = new MenuAction("Menu.MotorInfo", KeyEvent.VK_M, this::doMotorInfo);
    final MenuAction saveDataAction = new MenuAction("Menu.SaveData", KeyEvent.VK_S, this::doSaveData);
    final MenuAction preferencesAction = new MenuAction("Menu.Preferences", 0, this::doPreferences);
    final MenuAction aboutAction = new MenuAction("Menu.About", 0, this::doAbout);
    final MenuAction exitAction = new MenuAction("Menu.Exit", KeyEvent.VK_Q, this::doExit);
}
