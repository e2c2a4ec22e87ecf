/*
 * Provides the shared frame for the application's modal dialogs: a top spacer, a subclass-supplied
 * data panel in the center, and a row of OK and Cancel buttons ordered by platform convention.
 * showDialog blocks until a button hides the dialog, then returns ACCEPT_RESULT or CANCEL_RESULT.
 * Subclasses supply getDataPanel, validateData and acceptData, and OK closes only when acceptData
 * returns true. Focus and combo-box property events schedule one deferred validateData call, which
 * enables or disables OK. Static helpers trim and parse field text, and an inner class recolors
 * bad fields and later restores them.
 */
package org.minetia.tctracer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public abstract class DialogBase extends JDialog
    implements java.beans.PropertyChangeListener, FocusListener
{
    //
    //////////// static methods ////////////
    //
    
    /** Loads and returns the requested string resource. */
    public static String loadString(String name) {
        return AppHelper.loadString(name);
    }
    
    /**
     * Trims the field text and maps blank to null, so callers test a single value: "  abc " gives
     * "abc" and "   " gives null.
     */
    public static String getText(JTextComponent f) {
        String s;
        
        s = f.getText();
        if (s != null) {
            s = s.trim();
            if (s.length() < 1) s = null;
        }
        return s;
    }
    
    /**
     * Never throws on bad text: null, blank and unparseable input all return dfltVal. For example,
     * " 2.5 " gives 2.5, while "2,5" gives the default.
     */
    public static double parseNumber(String s, double dfltVal) {
        if (s != null) s = s.trim();
        if (s == null || s.length() < 1) return dfltVal;
        try {
            return Double.parseDouble(s);
        } catch (Exception ex) {
        } 
        return dfltVal;
    }
    
    /**
     * Same rules for whole numbers. Integer.parseInt also rejects "3.0" and values beyond int
     * range such as "3000000000", and these return dfltVal too.
     */
    public static int parseInteger(String s, int dfltVal) {
        if (s != null) s = s.trim();
        if (s == null || s.length() < 1) return dfltVal;
        try {
            return Integer.parseInt(s);
        } catch (Exception ex) {
        } 
        return dfltVal;
    }
    
    public static double parseNumber(JTextComponent f, double dfltVal) {
        if (f == null) throw new NullPointerException("text field must be specified");
        return parseNumber(f.getText(), dfltVal);
    }
    
    public static int parseInteger(JTextComponent f, int dfltVal) {
        if (f == null) throw new NullPointerException("text field must be specified");
        return parseInteger(f.getText(), dfltVal);
    }
    
    //
    //////////// constants ////////////
    //
    
    public static final int CANCEL_RESULT = 0;
    public static final int ACCEPT_RESULT = 1;
    
    //
    //////////// data members ////////////
    //
    
    protected JPanel jContentPane = null;
    protected JPanel buttonPanel = null;
    protected JButton okButton = null;
    protected JButton cancelButton = null;
    /**
     * Holds OK_CANCEL, OK_BUTTON or NO_BUTTONS, which getButtonPanel reads to decide which buttons
     * to add.
     */
    protected int buttonStyle = OK_CANCEL;
    protected int result = CANCEL_RESULT;
    /**
     * Created on the first errorHighlight call. It holds at most one entry per component, matched
     * by identity.
     */
    private ArrayList<ErrorHighlight> highlights;
    
    //
    //////////// constants ////////////
    //
    
    protected static final int OK_CANCEL        = 2;
    protected static final int OK_BUTTON        = 1;
    protected static final int NO_BUTTONS       = 0;
    private static final int BUTTON_VPAD       = 6;
    private static final int BUTTON_HPAD       = 2;
    protected static final String ACTIVE_PROP  = "Frame.active";
    
    
    //
    //////////// construction ////////////
    //
    
    public int getResult() {
        return result;
    }
    
    /**
     * The dialog is modal, so setVisible(true) blocks until a button handler hides it. result is
     * reset first so that closing the window any other way reports CANCEL_RESULT.
     */
    public int showDialog() {
        result = CANCEL_RESULT;
        setVisible(true);
        return result;
    }
    
    protected DialogBase(Frame owner, int btnStyle) {
        super(owner, true);
        buttonStyle = btnStyle;
        // initialize() is overridable and runs here, before any subclass constructor body or field
        // initializer. Overrides must not rely on state that the subclass sets in its own
        // constructor.
        initialize();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // okButton exists only if getButtonPanel added it, which requires OK_CANCEL or OK_BUTTON.
        // With NO_BUTTONS it is still null, so no default button is set.
        getRootPane().setDefaultButton(okButton);
    }
    
    protected DialogBase(Frame owner) {
        this(owner, OK_CANCEL);
    }
    
    protected abstract boolean validateData();
    
    /**
     * Called when OK is pressed. Returning false keeps the dialog open, and a thrown exception
     * shows an error dialog instead of closing.
     */
    protected abstract boolean acceptData();
    
    //
    //////////// initialization ////////////
    //
    
    protected void initialize() {
        // Building the content pane triggers getButtonPanel first and then the subclass's
        // getDataPanel.
        this.setContentPane(getJContentPane());
        setResizable(false);
    }
    
    //
    //////////// main content pane ////////////
    //
    
    protected abstract JComponent getDataPanel();
    
    //
    //////////// utility methods for subclasses ////////////
    //
    
    protected void adjustPreferredSize(JComponent c, int w, int h) {
        // A width or height of zero or less keeps that dimension of the current preferred size.
        // For example, getOkButton passes 60 and -1 to set OK's width while keeping its natural
        // height.
        Dimension size;
        
        size = c.getPreferredSize();
        if (w > 0) size.width = w;
        if (h > 0) size.height = h;
        c.setPreferredSize(size);
    }
    
    protected void adjustDotDotDotButton(JButton btn) {
        adjustPreferredSize(btn, 40, 0);
    }
    
    protected void errorHighlight(JComponent c) {
        ErrorHighlight h;
        
        // Reuses the entry already tracking this component, so its saved colors stay the
        // originals. Highlighting the same component twice changes nothing.
        if (c == null) throw new NullPointerException("component must be specified");
        if (highlights == null) highlights = new ArrayList<ErrorHighlight>();
        h = null;
        for (ErrorHighlight e : highlights) {
            if (e.getComponent() == c) {
                h = e;
                break;
            }
        }
        if (h == null) {
            h = new ErrorHighlight(c);
            highlights.add(h);
        }
        h.highlight();
    }
    
    protected void errorHighlight(JLabel label, JComponent c) {
        if (label != null) errorHighlight(label);
        if (c != null) errorHighlight(c);
    }
    
    protected void restoreHighlight(JComponent c) {
        if (c == null) throw new NullPointerException("component must be specified");
        // Only components passed to errorHighlight have entries. Restoring any other component, or
        // restoring before any highlight, does nothing.
        if (highlights != null) {
            for (ErrorHighlight e : highlights) {
                if (e.getComponent() == c) {
                    e.restore();
                    break;
                }
            }
        }
    }
    
    protected void restoreAllHighlights() {
        if (highlights != null) {
            for (ErrorHighlight e : highlights) {
                e.restore();
            }
        }
    }
    
    protected void restoreHighlight(JLabel label, JComponent c) {
        if (label != null) restoreHighlight(label);
        if (c != null) restoreHighlight(c);
    }
    
    protected void valuesChanged ()
    {
        // A burst of several changes collapses into a single scheduled validation.
        PendingUpdate.add (this);
    }
    
    //
    //////////// button panel ////////////
    //
    
    protected JPanel getJContentPane() {
        JLabel topPadding;
        int topPad;
        
        if (jContentPane == null) {
            topPadding = new JLabel();
            if (AppHelper.onMac()) {
                topPad = 8;
            } else {
                topPad = 4;
            }
            topPadding.setText("");
            topPadding.setPreferredSize(new Dimension(1, topPad));
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            jContentPane.add(topPadding, BorderLayout.NORTH);
            // jContentPane is assigned before either panel is built, and the button panel is built
            // before the data panel. Subclass getters reached from getDataPanel can therefore read
            // jContentPane and find okButton already created.
            jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
            jContentPane.add(getDataPanel(), BorderLayout.CENTER);
        }
        return jContentPane;
    }
    
    protected JPanel getButtonPanel() {
        if (buttonPanel == null) {
            GridBagConstraints cancelConstraints;
            GridBagConstraints okConstraints;
            
            cancelConstraints = new GridBagConstraints();
            cancelConstraints.gridx = 1;
            cancelConstraints.gridy = 0;
            cancelConstraints.insets = new Insets(
                BUTTON_VPAD, BUTTON_HPAD, BUTTON_VPAD, BUTTON_HPAD);
            
            okConstraints = new GridBagConstraints();
            okConstraints.gridx = 0;
            okConstraints.gridy = 0;
            okConstraints.insets = new Insets(
                BUTTON_VPAD, BUTTON_HPAD, BUTTON_VPAD, BUTTON_HPAD);
            
            buttonPanel = new JPanel();
            buttonPanel.setLayout(new GridBagLayout());
            // On Mac, an empty label with weightx 1 in column 0 absorbs spare width and pushes the
            // buttons right. Cancel at column 98 precedes OK at 99, and an empty label at column
            // 100 adds a 3-pixel gap. Empty columns get no width, so the large indexes only fix
            // the order.
            if (AppHelper.onMac()) {
                cancelConstraints.gridx = 98; 
                cancelConstraints.anchor = GridBagConstraints.EAST;
                okConstraints.gridx = 99; 
                okConstraints.anchor = GridBagConstraints.EAST;
                
                GridBagConstraints leftPadConstraints = new GridBagConstraints();
                leftPadConstraints.gridx = 0;
                leftPadConstraints.gridy = 0;
                leftPadConstraints.weightx = 1.0;
                leftPadConstraints.fill = GridBagConstraints.HORIZONTAL;
                buttonPanel.add(new JLabel(), leftPadConstraints);
                
                GridBagConstraints rightPadConstraints = new GridBagConstraints();
                rightPadConstraints.gridx = 100;
                rightPadConstraints.gridy = 0;
                rightPadConstraints.insets = new Insets(0, 3, 0, 0);
                buttonPanel.add(new JLabel(), rightPadConstraints);
            }

            if (buttonStyle == OK_CANCEL || buttonStyle == OK_BUTTON) {
                buttonPanel.add(getOkButton(), okConstraints);
            }
            if (buttonStyle == OK_CANCEL) {
                buttonPanel.add(getCancelButton(), cancelConstraints);
            }
        }
        return buttonPanel;
    }
    
    protected void addButton(JButton button) {
        GridBagConstraints buttonConstraints;
        
        if (button == null) throw new NullPointerException("missing button");
        if (buttonPanel == null) {
            // get back to this class's implementation of button panel initialization
            getButtonPanel();
        }
        // The new button takes the column equal to the number of components already in the row,
        // and a button already present is left alone. With OK_BUTTON outside Mac, OK is at column
        // 0 and the new button gets column 1. On Mac, the two spacers and OK count three, so the
        // new button lands at column 3, left of OK at 99.
        int count = 0;
        for (Component c : buttonPanel.getComponents()) {
            if (c == button) return;
            ++count;
        }
        
        buttonConstraints = new GridBagConstraints();
        buttonConstraints.gridx = count;
        buttonConstraints.gridy = 0;
        buttonConstraints.insets = new Insets(
            BUTTON_VPAD, BUTTON_HPAD, BUTTON_VPAD, BUTTON_HPAD);
        buttonPanel.add(button, buttonConstraints);
    }
    
    protected JButton getOkButton() {
        if (okButton == null) {
            okButton = new JButton();
            okButton.setText(loadString("Dialog.OKButton"));
            if (AppHelper.onWindows()) {
                adjustPreferredSize(okButton, 60, -1);
            }
            okButton.addActionListener(new java.awt.event.ActionListener() { 
                public void actionPerformed(java.awt.event.ActionEvent e) {    
                    try {
                        // result becomes ACCEPT_RESULT only after acceptData succeeds. Hiding the
                        // modal dialog is what lets showDialog return that result.
                        if (!acceptData()) return;
                    } catch (Exception ex) {
                        // The error dialog shows the Dialog.AcceptError text, followed by the
                        // localized message of the exception and of each of its causes.
                        AppHelper.errorDialog(loadString("Dialog.AcceptError"), ex);
                        return;
                    }
                    result = ACCEPT_RESULT;
                    setVisible(false);
                    dispose();
                }
            });
        }
        return okButton;
    }
    
    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton();
            cancelButton.setText(loadString("Dialog.CancelButton"));
            cancelButton.addActionListener(new java.awt.event.ActionListener() { 
                public void actionPerformed(java.awt.event.ActionEvent e) {    
                    result = CANCEL_RESULT;
                    setVisible(false);
                    dispose();
                }
            });
        }
        return cancelButton;
    }
    
    //
    //////////// focus listening ////////////
    //
    
    public void focusGained(FocusEvent e) {
    }
    
    public void focusLost(FocusEvent e) {
        Object source;
        
        source = e.getSource();
        // Only focus leaving a text component schedules revalidation. Likewise, propertyChange
        // reacts only to combo boxes.
        if (source instanceof JTextComponent) {
            valuesChanged();
        }
    }
    
    //
    //////////// property change listening ////////////
    //
    
    public void propertyChange(java.beans.PropertyChangeEvent e) 
    {
        Object source;
        
        source = e.getSource();
        if (source instanceof JComboBox) {
            valuesChanged();
        }
    }
    
    /**
     * Tracks one flagged component's colors. Text components get a pink background and other
     * components, such as labels, a dark red foreground. restore puts back exactly the color that
     * was changed.
     */
    private static class ErrorHighlight {
        public ErrorHighlight(JComponent c) {
            if (c == null) throw new NullPointerException("component must be specified");
            component = c;
            highlight = false;
        }
        
        public JComponent getComponent() {
            return component;
        }
        
        public boolean isHighlighted() {
            return highlight;
        }
        
        
        
        public void highlight() {
            // The early return keeps the first saved color. Without it, a second call would save
            // the error color, and restore could never undo it.
            if (highlight) return;
            if (component instanceof JTextComponent) {
                saveBackColor = component.getBackground();
                component.setBackground(ERR_BACK_COLOR);
            } else {
                saveForeColor = component.getForeground();
                component.setForeground(ERR_FORE_COLOR);
            }
            highlight = true;
        }
        
        public void restore() {
            if (! highlight) return;
            // Saved colors are cleared after use so that the next highlight records the
            // component's current colors afresh.
            if (saveBackColor != null) {
                component.setBackground(saveBackColor);
                saveBackColor = null;
            }
            if (saveForeColor != null) {
                component.setForeground(saveForeColor);
                saveForeColor = null;
            }
            highlight = false;
        }
        
        private boolean highlight;
        private JComponent component;
        private Color saveBackColor;
        private Color saveForeColor;
        
        public static final Color ERR_FORE_COLOR = new Color(128, 0, 0);
        public static final Color ERR_BACK_COLOR = new Color(255, 192, 204);
    }
    
    private static class PendingUpdate implements Runnable {
        public PendingUpdate(DialogBase dlg) {
            dialog = dlg;
        }
        
        public void run() {
            // validateData runs first, and then pendingUpdate is cleared so that a later change
            // schedules a new check. OK ends up enabled exactly when the data is valid.
            boolean valid = dialog.validateData();
            
            dialog.pendingUpdate = null;
            dialog.okButton.setEnabled (valid);
        }
        
        public static void add(DialogBase dlg) {
            if (dlg == null) throw new NullPointerException("missing dialog to update");
            // At most one update per dialog waits in the event queue. It runs on the Swing event
            // thread after the events already queued.
            if (dlg.pendingUpdate == null) {
                dlg.pendingUpdate = new PendingUpdate(dlg);
                SwingUtilities.invokeLater(dlg.pendingUpdate);
            }
        }
        
        private DialogBase dialog;
    }
    
    private PendingUpdate pendingUpdate = null;
}
