package org.minetia.tctracer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/*
 * Provide a popup menu to select a manufacturer.
 */
public class ManufacturerPopup extends JPopupMenu
                               implements ActionListener {

    public static final String SELECTION_PROP = "selection";

    private Manufacturer selected;

    private static final long serialVersionUID = 1L;

    public ManufacturerPopup() {

        // add the known manufacturers
        for (Manufacturer i : Manufacturer.getAll()) {
            // Each item's text is the manufacturer's name, which actionPerformed() later uses to
            // find the Manufacturer again.
            JMenuItem item = add(i.getName());
            item.addActionListener(this);
        }
    }

    /*
     * Return whether the user actually selected a manufacturer
     */
    public boolean hasSelection() {
        if (selected != null) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * Return the Manufacturer that was selected, or null if none was.
     */
    public Manufacturer getSelection() {
        return selected;
    }

    /*
     * Return the name of the manufacturer that was chosen. This may
     * be null if nothing was selected.
     */
    public String getSelectedName() {
        if (selected == null) {
            return null;
        } else {
            return selected.getName();
        }
    }

    /*
     * Return the abbreviation for the manufacturer that was chosen. This
     * may be null if nothing was selected.
     */
    public String getSelectedAbbrev() {
        if (selected == null) {
            return null;
        } else {
            return selected.getAbbrev();
        }
    }

    /*
     * Clear the previous selection and pop up the menu.
     */
    @Override
    public void show(Component invoker, int x, int y) {
        // This is cleared without firing an event, so hasSelection() reports only a choice made
        // during this showing; a menu dismissed without a click leaves it false.
        selected = null;
        super.show(invoker, x, y);
    }

    /*
     * Handle an item being selected from the popup; any other source
     * clears the selection.
     */
    public void actionPerformed(ActionEvent e) {
        Manufacturer old = selected;
        Object source = e.getSource();
        if (source instanceof JMenuItem) {
            JMenuItem item = (JMenuItem) source;
            selected = Manufacturer.getName(item.getText());
        } else {
            selected = null;
        }

        // This compares references, so an event fires only when a different object replaces the
        // old one; because show() silently resets to null, every pick after showing fires.
        if (selected != old) {
            this.firePropertyChange(SELECTION_PROP, old, selected);
        }
    }
}
