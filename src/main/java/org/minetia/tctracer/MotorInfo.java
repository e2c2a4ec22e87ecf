package org.minetia.tctracer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Contains information about a motor entered in the thrust curve database.
 */
public class MotorInfo
    implements Cloneable {

    // property names that are used in the PropertyChangeEvent
    public static final String MFR_PROP = "mfr";
    public static final String DESIG_PROP = "desig";
    public static final String DIAMETER_PROP = "diameter";
    public static final String LENGTH_PROP = "length";
    public static final String DELAYS_PROP = "delays";
    public static final String TOTWEIGHT_PROP = "totWeight";
    public static final String PROPWEIGHT_PROP = "propWeight";
    public static final String DESC_PROP = "desc";

    // constants for writeParagraph()
    private static final char NEWLINE = '\n';
    /**
     * This is the maximum line width in characters, counting the prefix; a line may be exactly 80
     * characters but not longer.
     */
    private static final int WORD_WRAP = 80;

    // motor information
    private String mfrName;
    private String desig;
    private double diameter;
    private double length;
    private String delays;
    private double totWeight;
    private double propWeight;
    private String desc;

    // the property change support
    private PropertyChangeSupport propChange = new PropertyChangeSupport(this);

    /**
     * Create a new MotorInfo object. The only predefined field is
     * 'delays', which is initialized to "P".
     */
    public MotorInfo() {
        // Start with a valid list so that writeHeader() and isComplete() see "P" even if
        // setDelays() is never called.
        delays = "P";
    }

    /**
     * Return the name of the manufacturer.
     */
    public String getManufacturer() {
        return mfrName;
    }

    /**
     * Set the manufacturer name. The name must be a valid name,
     * according to checkName(). If the new name is different than
     * the previous manufacturer, then a PropertyChangeEvent will
     * be fired with MFR_PROP.
     *
     * @param n  The new manufacturer name.
     */
    public void setManufacturer(String n) {
        // Null or empty input is rejected before checkName() so it gets its own message. The first
        // accepted name fires with an old value of null.
        if ((n == null) || (n.length() < 1)) {
            throw new IllegalArgumentException("manufacturer name may not be empty");
        } else if (!checkName(n)) {
            throw new IllegalArgumentException("manufacturer name contains " +
                                               "invalid characters");
        } else if ((mfrName == null) || (!n.equals(mfrName))) {
            String old = mfrName;
            mfrName = n;
            propChange.firePropertyChange(MFR_PROP, old, n);
        }
    }

    /**
     * Return the designation of the motor.
     */
    public String getDesignation() {
        return desig;
    }

    /**
     * Set the designation of the motor. The designation is the
     * identifying string on the motor (eg, "A8" or "K535-PW").
     * It must be a valid name, according to checkName(). If the new
     * designation is different than the previous designation, then
     * the designation is set and a PropertyChangeEvent will be fired
     * with DESIG_PROP.
     *
     * @param n  The new designation.
     */
    public void setDesignation(String n) {
        if ((n == null) || (n.length() < 1)) {
            throw new IllegalArgumentException("designation may not be empty");
        } else if (!checkName(n)) {
            throw new IllegalArgumentException("designation contains " +
                                               "invalid characters");
        } else if ((desig == null) || (!n.equals(desig))) {
            String old = desig;
            desig = n;
            propChange.firePropertyChange(DESIG_PROP, old, n);
        }
    }

    /**
     * Return the diameter of the motor, in mm.
     */
    public double getDiameter() {
        return diameter;
    }

    /**
     * Set the motor diameter, in mm. The diameter must be >= 1. If the
     * value has changed, a PropertyChangeEvent is fired with DIAMETER_PROP.
     *
     * @param m  The new diameter, in mm.
     */
    public void setDiameter(double m) {
        // Exactly 1.0 is accepted. The field starts at 0.0, so the first valid value always fires
        // an event with an old value of 0.0.
        if (m < 1.0) {
            throw new IllegalArgumentException("diameter must be positive");
        } else if (m != diameter) {
            double old = diameter;
            diameter = m;
            propChange.firePropertyChange(DIAMETER_PROP, old, m);
        }
    }

    /**
     * Return the length of the motor, in mm.
     */
    public double getLength() {
        return length;
    }

    /**
     * Set the length of the motor, in mm. The length must be greater
     * than 1. If the value has changed, a PropertyChangeEvent is fired
     * with LENGTH_PROP.
     */
    public void setLength(double m) {
        // The bound is exclusive: 1.0 throws, while 1.01 is accepted.
        if (m <= 1.0) {
            throw new IllegalArgumentException("length must be positive");
        } else if (m != length) {
            double old = length;
            length = m;
            propChange.firePropertyChange(LENGTH_PROP, old, m);
        }
    }

    /**
     * Return the list of delays. This is a dash separated list of
     * delays, where each is either an integer or a 'P' (for an
     * infinite delay). If no delays have yet been specified, the
     * returned list is "P".
     */
    public String getDelays() {
        return delays;
    }

    /**
     * Set the delays list. The format of the delay list is explained
     * in getDelays(). An empty or null list is set to "P". If the value
     * changed, a PropertyChangeEvent is fired with DELAYS_PROP.
     */
    public void setDelays(String l) {
        // Null or empty means no fixed delay. It is stored as "P" and compared like any other
        // list, so clearing a list that is already "P" fires nothing.
        if ((l == null) || (l.length() < 1)) {
            l = "P";
        } else if (!checkDelays(l)) {
            throw new IllegalArgumentException("delay list has " +
                                               "wrong format");
        }

        if ((delays == null) || (!l.equals(delays))) {
            String old = delays;
            delays = l;
            propChange.firePropertyChange(DELAYS_PROP, old, l);
        }
    }

    /**
     * Return the total weight of the motor, in kg.
     */
    public double getTotalWeight() {
        return totWeight;
    }

    /**
     * Set the total weight of the motor, in kg. The weight
     * must be positive. If the total weight has changed, a
     * PropertyChangeEvent is fired with TOTWEIGHT_PROP.
     */
    public void setTotalWeight(double w) {
        // Only the sign is checked here. The rule that total weight exceeds propellant weight is
        // left to isComplete(), so the two can be set in either order.
        if (w <= 0.0) {
            throw new IllegalArgumentException("total weight must be positive");
        } else if (w != totWeight) {
            double old = totWeight;
            totWeight = w;
            propChange.firePropertyChange(TOTWEIGHT_PROP, old, w);
        }
    }

    /**
     * Return the propellant weight of the motor, in kg.
     */
    public double getPropellantWeight() {
        return propWeight;
    }

    /**
     * Set the propellant weight of the motor, in kg. The weight
     * must be positive. If the propellant weight has changed, a
     * PropertyChangeEvent is fired with PROPWEIGHT_PROP.
     */
    public void setPropellantWeight(double w) {
        if (w <= 0.0) {
            throw new IllegalArgumentException("propellant weight must be positive");
        } else if (w != propWeight) {
            double old = propWeight;
            propWeight = w;
            propChange.firePropertyChange(PROPWEIGHT_PROP, old, w);
        }
    }

    /**
     * Get the description.
     */
    public String getDescription() {
        return desc;
    }

    /**
     * Set the description. It will be subject to word wrapping, although
     * an explicit newline may be used to force a new paragraph. Any
     * leading or trailing white space will be stripped. If the current
     * description has changed (or been removed), a PropertyChangeEvent
     * is fired with DESC_PROP.
     *
     * @param d  The new description (use null to delete the description).
     */
    public void setDescription(String d) {
        // Whitespace-only text counts as no description, so setting "  " when none exists fires
        // nothing.
        if (d != null) {
            d = d.trim();
            if (d.length() < 1) {
                d = null;
            }
        }

        if (d == null) {
            if (desc != null) {
                String old = desc;
                desc = null;
                propChange.firePropertyChange(DESC_PROP, old, null);
            }
        } else if ((desc == null) || (!d.equals(desc))) {
            String old = desc;
            desc = d;
            propChange.firePropertyChange(DESC_PROP, old, d);
        }
    }

    /**
     * Return whether the motor information is complete. This is done
     * by checking all the values that are required (all except the
     * description), to see if they are in the correct range. The total
     * weight must be greater than the propellant weight.
     */
    public boolean isComplete() {
        // checkName() also rejects null, so unset names fail here without a separate null check.
        if (!checkName(mfrName)) {
            return false;
        } else if (!checkName(desig)) {
            return false;
        } else if (diameter < 1.0) {
            return false;
        } else if (length < 1.0) {
            return false;
        } else if (!checkDelays(delays)) {
            return false;
        } else if (propWeight <= 0.0) {
            return false;
        } else if (totWeight <= propWeight) {
            return false;
        }

        // everything is OK (as far as we can check)
        return true;
    }

    /**
     * Write the header information: the description as comment lines,
     * followed by the motor information line.
     */
    public void writeHeader(PrintStream w)
        throws IOException {

        if (desc != null) {
            writeParagraph(desc, "; ", w);
        }

        // Fields are space-separated on one line, and checkName() bars whitespace in names, so
        // each name stays a single token. Unset names print as '?'.
        if (desig == null) {
            w.print('?');
        } else {
            w.print(desig);
        }
        w.print(' ');
        w.print(roundDimension(diameter));
        w.print(' ');
        w.print(roundDimension(length));
        w.print(' ');
        if (delays == null) {
            w.print('P');
        } else {
            w.print(delays);
        }
        w.print(' ');
        // Weights use Double's default formatting with no rounding, so 0.0125 prints as 0.0125.
        w.print(propWeight);
        w.print(' ');
        w.print(totWeight);
        w.print(' ');
        if (mfrName == null) {
            w.print('?');
        } else {
            w.print(mfrName);
        }
        w.println();
    }

    /**
     * Add a property change listener. This listener will be notified
     * whenever any property of the class changes.
     *
     * @param listener   The listener to add.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propChange.addPropertyChangeListener(listener);
    }

    /**
     * Add a property change listener. This listener will be notified
     * whenever a particular property changes. The name must be one
     * of the *_PROP values. This method is most typically used
     * when only one field is of interest.
     *
     * @param propName   The name of the property of interest.
     * @param listener   The listener to add.
     */
    public void addPropertyChangeListener(String propName,
                                          PropertyChangeListener listener) {
        propChange.addPropertyChangeListener(propName, listener);
    }

    /**
     * Remove a property change listener that was added for all
     * properties.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propChange.removePropertyChangeListener(listener);
    }

    /**
     * Return an identifying string for the motor. This is "<mfr> <desig>",
     * or null if no motor has been specified. The <mfr> may be missing
     * from the string, and a missing <desig> is shown as '?'.
     */
    @Override
    public String toString() {
        // Returns null, not an empty string, when neither name is set, so callers must handle
        // null.
        if ((mfrName == null) && (desig == null)) {
            return null;
        }

        StringBuffer buf = new StringBuffer();

        if (mfrName != null) {
            buf.append(mfrName);
            buf.append(' ');
        }

        if (desig != null) {
            buf.append(desig);
        } else {
            buf.append('?');
        }

        return buf.toString();
    }

    /**
     * Return a clone of this object.
     */
    @Override
    public Object clone() {
        // Object.clone() throws only when Cloneable is missing, and this class implements it, so
        // the catch is never reached. The copy is shallow, but gets its own listener list.
        try {
            MotorInfo copy = (MotorInfo) super.clone();
            copy.propChange = new PropertyChangeSupport(copy);
            return copy;
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    /**
     * Validate a manufacturer or designation. This requires it to be
     * non-empty and printable ASCII, with no spaces.
     *
     * @param n  The proposed name.
     * @return true if it is a valid name, false otherwise.
     */
    public static boolean checkName(String n) {
        if ((n == null) || (n.length() < 1)) {
            return false;
        } else {
            // Only characters 0x21 through 0x7E pass, which is printable ASCII without the space.
            // Anything else, including non-ASCII letters, fails.
            for (Character c : n.toCharArray()) {
                if (Character.isWhitespace(c)) {
                    return false;
                } else if ((c <= 0x20) || (c > 0x7E)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Validate the delays string. This requires the string to be list of
     * values, each of which is either "P" or an integer. The separator
     * may be one or more dashes. This doesn't check to make sure that
     * the delay values are monotonically increasing.
     *
     * @param l  The proposed list of delays.
     * @return true if it looks like a valid delay list, false otherwise.
     */
    public static boolean checkDelays(String l) {

        // check to make sure the list isn't empty
        if ((l == null) || (l.length() < 1)) {
            return false;
        }

        // split the list, using one or more dashes as the separator
        for (String v : l.split("-+")) {
            if (!v.equalsIgnoreCase("P")) {
                try {
                    // Only whether the parse succeeds matters. The value is discarded, so delays
                    // may come in any order, and a minus sign can never reach here because dashes
                    // are separators.
                    Integer.parseInt(v);
                } catch (Exception ex) {
                    return false;
                }
            }
        }

        // if we didn't return false above, then the list must be valid
        return true;
    }

    /**
     * Round a dimension value. If rounding to the nearest whole number
     * stays within 0.1 of the true value, we do so; otherwise it is
     * rounded to tenths.
     */
    private String roundDimension(double d) {
        // For example, 29.04 rounds to 29 (off by 0.04) and prints "29", and 17.96 prints "18".
        // 24.6 rounds to 25 (off by 0.4), so it prints "24.6" instead.
        long r = Math.round(d);
        if (Math.abs(r - d) > 0.1) {
            double tenths = Math.round(d * 10.0) / 10.0;
            return Double.toString(tenths);
        } else {
            return Long.toString(r);
        }
    }

    /**
     * Write (with word wrapping) a paragraph of comment text. At the
     * start of each line, the prefix is written. If prefix is null, then
     * nothing is written before each line.
     */
    private void writeParagraph(String text, String prefix, PrintStream w) {

        // For null or empty text nothing is written, not even a newline.
        if ((text == null) || (text.length() < 1)) {
            return;
        }

        int offset = 0;
        boolean bol = true;
        int length = 0;
        while (offset < text.length()) {

            // see if there's some whitespace coming up
            char c = text.charAt(offset);
            String space = null;
            // A whitespace run stops at a newline, which ends the current line instead of becoming
            // a gap; the whitespace before the newline is dropped.
            if (Character.isWhitespace(c)) {
                StringBuffer buf = new StringBuffer();
                while (offset < text.length()) {
                    c = text.charAt(offset);
                    if (c == NEWLINE) {
                        break;
                    } else if (!Character.isWhitespace(c)) {
                        break;
                    } else {
                        buf.append(c);
                        offset++;
                    }
                }
                if (c == NEWLINE) {
                    w.println();
                    // bol stays true, so two newlines in a row produce an empty line that is
                    // written without the prefix.
                    bol = true;
                    offset++;
                    continue;
                } else {
                    space = buf.toString();
                }
            }

            // there should be a run of non-whitespace characters now
            String word = null;
            // word stays null only when the text ends in whitespace. setDescription() trims desc,
            // which removes trailing spaces, tabs and newlines.
            if (offset < text.length()) {
                StringBuffer buf = new StringBuffer();
                while (offset < text.length()) {
                    c = text.charAt(offset);
                    if (Character.isWhitespace(c)) {
                        break;
                    } else {
                        buf.append(c);
                        offset++;
                    }
                }
                word = buf.toString();
            }

            // see if adding this word (and preceding space, beginning
            // with the prefix) to the current line will take us over
            // the word wrap mark. if so, end the line.
            if (!bol) {
                // length includes the prefix. With prefix "; ", 78 characters of text reach 80 and
                // stay on the line; one more character wraps. A word longer than the limit is
                // still written whole on its own line.
                int predict = length;
                if (space != null) {
                    predict += space.length();
                }
                predict += word.length();
                if (predict > WORD_WRAP) {
                    w.println();
                    bol = true;
                }
            }

            // if we're starting a new line, write the prefix; otherwise
            // write the preceding space
            if (bol) {
                // Whitespace before the first word of a line is dropped, so wrapped lines start
                // directly after the prefix.
                length = 0;
                if (prefix != null) {
                    w.print(prefix);
                    length += prefix.length();
                }
                bol = false;
            } else if (space != null) {
                w.print(space);
                length += space.length();
            }

            // write the word
            w.print(word);
            length += word.length();
        }

        // if we didn't just start a new line, do so
        if (!bol) {
            w.println();
        }
    }
}
