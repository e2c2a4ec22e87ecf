/*
 * Edits a MotorInfo record through a form of text fields, unit combo boxes, a manufacturer picker
 * and a description area. The constructor fills the form with updateData, which converts the
 * stored millimeter and kilogram values into display units. validateData checks every entry and
 * runs again whenever a manufacturer is picked. acceptData converts the entries back to
 * millimeters and kilograms and writes them into the same MotorInfo object the caller supplied.
 * Widgets are created lazily by their getters and placed on a GridBag grid by getDataPanel; unit
 * combo changes reach valuesChanged through actionPerformed, and manufacturer picks arrive through
 * propertyChange.
 */
package org.minetia.tctracer;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Dialog box for getting information about a motor.
 */
public class MotorInfoDialog
    extends DialogBase
    implements ActionListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Built on the first call to getDataPanel and reused after that; its null check is what marks
     * it as not built yet.
     */
    private JPanel		dataPanel;
    private JLabel		mfrLabel;
    private JLabel		desigLabel;
    private JLabel		diamLabel;
    private JLabel		lenLabel;
    private JLabel		delayLabel;
    private JLabel		totWgtLabel;
    private JLabel		propWgtLabel;
    private JLabel		descLabel;
    /**
     * Each numeric text field holds a number in whatever unit its matching combo shows. It becomes
     * millimeters or kilograms only inside validateData and acceptData.
     */
    private JTextField		mfrText;
    private JTextField		desigText;
    private JTextField		diamText;
    private JTextField		lenText;
    private JTextField		delayText;
    private JTextField		totWgtText;
    private JTextField		propWgtText;
    private JButton		mfrButton;
    /**
     * Unit selectors for the numeric fields. Each one has this dialog as its action listener, so
     * any change of unit reaches actionPerformed.
     */
    private JComboBox<Object>	diamCombo;
    private JComboBox<Object>	lenCombo;
    private JComboBox<Object>	totWgtCombo;
    private JComboBox<Object>	propWgtCombo;
    /**
     * Scroll pane that wraps descText, so a long description scrolls instead of growing the
     * dialog.
     */
    private JScrollPane		descTextPane;
    private JTextArea		descText;

    /**
     * Not null after construction. acceptData writes into this same object, so the caller's
     * instance is changed in place rather than replaced.
     */
    private MotorInfo		motorInfo;
    
    /**
     * Preferred width given to each one-line text field by its getter.
     */
    private static final int	TEXT_WIDTH = 150;
    /**
     * Top and bottom inset of each text field in the grid.
     */
    private static final int	TEXT_VPAD = 1;
    /**
     * Left and right insets of the field labels in column 0.
     */
    private static final int	LABEL_LPAD = 6;
    private static final int	LABEL_RPAD = 2;
    /**
     * Left and right insets of the unit combos and the manufacturer button in column 2.
     */
    private static final int	COMBO_LPAD = 2;
    private static final int	COMBO_RPAD = 4;
    
    /**
     * Creates a dialog box for gathering information about a motor.
     *
     * @param	owner		Frame that owns the dialog
     * @param	motorInfo	MotorInfo object to store result in
     */
    public MotorInfoDialog(Frame owner, MotorInfo motorInfo, UserPrefs prefs) {
	super(owner);

	// A null argument gets a fresh MotorInfo, so getMotorInfo and acceptData never work on null.
	if (motorInfo == null)
	    motorInfo = new MotorInfo();
	this.motorInfo = motorInfo;
	// updateData writes straight into mfrText and the other widgets, which only the getters called
	// from getDataPanel create, so those widgets must exist before this call.
	updateData(prefs);
	}

    /**
     * @return	the motor information entered in the dialog
     */
    public MotorInfo getMotorInfo() {
	// Returns the instance given to the constructor, or the one created for null. Entered values
	// appear in it only after acceptData has copied them in.
	return motorInfo;
	}

    // Inherited from PropertyChangeListener
    public void propertyChange(PropertyChangeEvent e) {
	Object source = e.getSource();
	// Popup events are handled here and end with an early return, so they never reach the base
	// class handler. A popup closed without a choice leaves the field unchanged.
	if (source instanceof ManufacturerPopup) {
	    ManufacturerPopup popup = (ManufacturerPopup) source;
	    if (popup.hasSelection()) {
		mfrText.setText(popup.getSelectedAbbrev());
		// The filled-in abbreviation is checked at once, so the manufacturer highlight matches the
		// new text.
		validateData();
		}
	    return;
	    }

	super.propertyChange(e);
	}

    // Inherited from ActionListener
    public void actionPerformed(ActionEvent e) {
	Object source = e.getSource();
	// Only the four unit combos register this dialog as their action listener. The manufacturer
	// button uses its own inner listener, so this test matches the combos.
	if (source instanceof JComboBox<?>) {
	    valuesChanged();
	    }
	}

    // Fills the fields from the motor information, in the preferred units.
    protected void updateData(UserPrefs prefs) {
	if (motorInfo == null)
	    return;

	// Text values are copied as they are; the numeric values that follow also need a unit chosen.
	mfrText.setText(motorInfo.getManufacturer());
	desigText.setText(motorInfo.getDesignation());
	delayText.setText(motorInfo.getDelays());
	descText.setText(motorInfo.getDescription());

	// Diameter is always shown in millimeters and is never converted through prefs, unlike
	// length.
	updateTextWithUnits(diamText, diamCombo, motorInfo.getDiameter(), Units.MM);

	int units;
	double length;
	// Without prefs the stored values are shown unconverted, in millimeters and kilograms.
	if (prefs == null) {
	    units = Units.MM;
	    length = motorInfo.getLength();
	    }
	else {
	    // The stored length is in millimeters and is converted into the preferred dimension unit.
	    // That same unit is then selected in lenCombo, so the number and its unit agree.
	    units = prefs.getDimensionUnits();
	    length = Units.convertMMTo(motorInfo.getLength(), units);
	    }
	updateTextWithUnits(lenText, lenCombo, length, units);

	double totWgt;
	double propWgt;
	if (prefs == null) {
	    units = Units.KG;
	    totWgt = motorInfo.getTotalWeight();
	    propWgt = motorInfo.getPropellantWeight();
	    }
	else {
	    // Both weights use the preferred mass unit, so the two mass combos start on the same unit.
	    units = prefs.getMassUnits();
	    totWgt = Units.convertKgTo(motorInfo.getTotalWeight(), units);
	    propWgt = Units.convertKgTo(motorInfo.getPropellantWeight(), units);
	    }
	updateTextWithUnits(totWgtText,  totWgtCombo,  totWgt,  units);
	updateTextWithUnits(propWgtText, propWgtCombo, propWgt, units);
	
	// Called after every field and combo has been set, so it sees the complete form.
	valuesChanged();
	}

    // Inherited from DialogBase
    protected boolean validateData() {
	boolean allValid = true;
	String text;

	// Clears the highlights from the previous pass, so a corrected field stops showing as wrong.
	// Every check below runs even after an earlier one fails, so all bad fields are marked
	// together.
	restoreAllHighlights();

	text = getText(mfrText);
	if (!MotorInfo.checkName(text)) {
	    errorHighlight(mfrText);
	    allValid = false;
	    }

	text = getText(desigText);
	if (!MotorInfo.checkName(text)) {
	    errorHighlight(desigText);
	    allValid = false;
	    }

	// Delays are optional. A null or empty field is accepted, and only non-empty text goes to
	// checkDelays.
	text = getText(delayText);
	if (text != null && text.length() >= 1) {
	    if (!MotorInfo.checkDelays(text)) {
		errorHighlight(delayText);
		allValid = false;
		}
	    }

	// Diameter must parse as a number and be strictly positive; zero, a negative value and
	// unparsable text each fail. Length and both weights follow the same rule below.
	EnteredNumber n = EnteredNumber.get(diamText);
	if (n.isNumber()) {
	    if (n.number <= 0) {
		errorHighlight(diamText);
		allValid = false;
		}
	    }
	else {
	    errorHighlight(diamText);
	    allValid = false;
	    }

	n = EnteredNumber.get(lenText);
	if (n.isNumber()) {
	    if (n.number <= 0) {
		errorHighlight(lenText);
		allValid = false;
		}
	    }
	else {
	    errorHighlight(lenText);
	    allValid = false;
	    }

	EnteredNumber propW = EnteredNumber.get(propWgtText);
	if (propW.isNumber()) {
	    if (propW.number <= 0) {
		errorHighlight(propWgtText);
		allValid = false;
		}
	    }
	else {
	    errorHighlight(propWgtText);
	    allValid = false;
	    }

	EnteredNumber totW = EnteredNumber.get(totWgtText);
	if (totW.isNumber()) {
	    if (totW.number <= 0) {
		errorHighlight(totWgtText);
		allValid = false;
		}
	    }
	else {
	    errorHighlight(totWgtText);
	    allValid = false;
	    }

	// The total weight must exceed the propellant weight. The two raw numbers may be in different
	// mass units, so both are converted to kilograms before they are compared. For example, a
	// total of 0.5 and a propellant of 0.5 in the same unit fail because equality is rejected, and
	// both fields are highlighted. The check is skipped when either field did not parse.
	if (totW.isNumber() && propW.isNumber()) {
	    int units = UnitComboItem.getSelectedUnit(totWgtCombo);
	    double totWgt = Units.convertToKg(totW.number, units);
	    units = UnitComboItem.getSelectedUnit(propWgtCombo);
	    double propWgt = Units.convertToKg(propW.number, units);
	    if (totWgt <= propWgt) {
		errorHighlight(totWgtText);
		errorHighlight(propWgtText);
		allValid = false;
		}
	    }

	return allValid;
	}
    
    // Inherited from DialogBase
    protected boolean acceptData() {
	// The text fields are stored as entered.
	motorInfo.setManufacturer(getText(mfrText));
	motorInfo.setDesignation(getText(desigText));
	motorInfo.setDelays(getText(delayText));
	motorInfo.setDescription(getText(descText));
	
	// Each number is converted from the unit currently chosen in its combo back to millimeters or
	// kilograms, so MotorInfo keeps one unit per quantity whatever the display used. Diameter is
	// shown in millimeters by updateData, but here it is converted from diamCombo, so a unit the
	// user changed is honored.
	double value = parseNumber(diamText, 0);
	int units = UnitComboItem.getSelectedUnit(diamCombo);
	motorInfo.setDiameter(Units.convertToMM(value, units));

	value = parseNumber(lenText, 0);
	units = UnitComboItem.getSelectedUnit(lenCombo);
	motorInfo.setLength(Units.convertToMM(value, units));

	value = parseNumber(propWgtText, 0);
	units = UnitComboItem.getSelectedUnit(propWgtCombo);
	motorInfo.setPropellantWeight(Units.convertToKg(value, units));

	value = parseNumber(totWgtText, 0);
	units = UnitComboItem.getSelectedUnit(totWgtCombo);
	motorInfo.setTotalWeight(Units.convertToKg(value, units));
	
	// Always reports success; rejecting bad input is left to validateData.
	return true;
	}

    // Inherited from DialogBase
    protected void initialize() {
	// The base setup runs first, then the dialog name and the localized title are set.
	super.initialize();
	setName("MotorInfoDialog");
	setTitle(loadString("MotorInfo.Title"));
	}
    
    // Inherited from DialogBase
    protected JComponent getDataPanel() {
	if (dataPanel == null) {
	    // The grid has nine rows: manufacturer, designation, diameter, length, delays, total
	    // weight and propellant weight in rows 0 to 6, the description label in row 7 and the
	    // description area in row 8.
	    java.awt.GridBagConstraints descTextConstraints = new java.awt.GridBagConstraints();
	    descTextConstraints.gridx = 0;
	    descTextConstraints.gridy = 8;
	    descTextConstraints.gridwidth = 3;
	    // The description area spans all three columns and fills its cell in both directions.
	    descTextConstraints.fill = java.awt.GridBagConstraints.BOTH;
	    descTextConstraints.insets = new java.awt.Insets(0,6,0,6); 

	    java.awt.GridBagConstraints propWgtComboConstraints = new java.awt.GridBagConstraints();
	    // Unit combos sit in column 2, on the same row as the number they qualify.
	    propWgtComboConstraints.gridx = 2;
	    propWgtComboConstraints.gridy = 6;
	    propWgtComboConstraints.anchor = java.awt.GridBagConstraints.WEST;
	    propWgtComboConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	    propWgtComboConstraints.insets = new java.awt.Insets(0,COMBO_LPAD,0,COMBO_RPAD); 

	    java.awt.GridBagConstraints totWgtComboConstraints = new java.awt.GridBagConstraints();
	    totWgtComboConstraints.gridx = 2;
	    totWgtComboConstraints.gridy = 5;
	    totWgtComboConstraints.anchor = java.awt.GridBagConstraints.WEST;
	    totWgtComboConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	    totWgtComboConstraints.insets = new java.awt.Insets(0,COMBO_LPAD,0,COMBO_RPAD); 

	    java.awt.GridBagConstraints lenComboConstraints = new java.awt.GridBagConstraints();
	    lenComboConstraints.gridx = 2;
	    lenComboConstraints.gridy = 3;
	    lenComboConstraints.anchor = java.awt.GridBagConstraints.WEST;
	    lenComboConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	    lenComboConstraints.insets = new java.awt.Insets(0,COMBO_LPAD,0,COMBO_RPAD); 

	    java.awt.GridBagConstraints diamComboConstraints = new java.awt.GridBagConstraints();
	    diamComboConstraints.gridx = 2;
	    diamComboConstraints.gridy = 2;
	    diamComboConstraints.anchor = java.awt.GridBagConstraints.WEST;
	    diamComboConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	    diamComboConstraints.insets = new java.awt.Insets(0,COMBO_LPAD,0,COMBO_RPAD); 

	    java.awt.GridBagConstraints mfrButtonConstraints = new java.awt.GridBagConstraints();
	    // The manufacturer button takes column 2 of row 0, where the other rows have their unit
	    // combo.
	    mfrButtonConstraints.gridx = 2;
	    mfrButtonConstraints.gridy = 0;
	    mfrButtonConstraints.anchor = java.awt.GridBagConstraints.WEST;
	    mfrButtonConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	    mfrButtonConstraints.insets = new java.awt.Insets(0,COMBO_LPAD,0,COMBO_RPAD); 

	    java.awt.GridBagConstraints propWgtTextConstraints = new java.awt.GridBagConstraints();
	    // Text fields sit in column 1 and fill their cell horizontally.
	    propWgtTextConstraints.gridx = 1;
	    propWgtTextConstraints.gridy = 6;
	    propWgtTextConstraints.insets = new java.awt.Insets(TEXT_VPAD,0,TEXT_VPAD,0);
	    propWgtTextConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;

	    java.awt.GridBagConstraints totWgtTextConstraints = new java.awt.GridBagConstraints();
	    totWgtTextConstraints.gridx = 1;
	    totWgtTextConstraints.gridy = 5;
	    totWgtTextConstraints.insets = new java.awt.Insets(TEXT_VPAD,0,TEXT_VPAD,0);
	    totWgtTextConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;

	    java.awt.GridBagConstraints delayTextConstraints = new java.awt.GridBagConstraints();
	    delayTextConstraints.gridx = 1;
	    delayTextConstraints.gridy = 4;
	    delayTextConstraints.insets = new java.awt.Insets(TEXT_VPAD,0,TEXT_VPAD,0);
	    delayTextConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;

	    java.awt.GridBagConstraints lenTextConstraints = new java.awt.GridBagConstraints();
	    lenTextConstraints.gridx = 1;
	    lenTextConstraints.gridy = 3;
	    lenTextConstraints.insets = new java.awt.Insets(TEXT_VPAD,0,TEXT_VPAD,0);
	    lenTextConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;

	    java.awt.GridBagConstraints diamTextConstraints = new java.awt.GridBagConstraints();
	    diamTextConstraints.gridx = 1;
	    diamTextConstraints.gridy = 2;
	    diamTextConstraints.insets = new java.awt.Insets(TEXT_VPAD,0,TEXT_VPAD,0);
	    diamTextConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;

	    java.awt.GridBagConstraints desigTextConstraints = new java.awt.GridBagConstraints();
	    desigTextConstraints.gridx = 1;
	    desigTextConstraints.gridy = 1;
	    desigTextConstraints.insets = new java.awt.Insets(TEXT_VPAD,0,TEXT_VPAD,0);
	    desigTextConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;

	    java.awt.GridBagConstraints mfrTextConstraints = new java.awt.GridBagConstraints();
	    mfrTextConstraints.gridx = 1;
	    mfrTextConstraints.gridy = 0;
	    mfrTextConstraints.insets = new java.awt.Insets(TEXT_VPAD,0,TEXT_VPAD,0);
	    mfrTextConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;

	    java.awt.GridBagConstraints descLabelConstraints = new java.awt.GridBagConstraints();
	    descLabelConstraints.gridx = 0;
	    descLabelConstraints.gridy = 7;
	    // The description label gets an extra top inset, which sets it apart from the rows above
	    // it.
	    descLabelConstraints.insets = new java.awt.Insets(8,8,0,0); 
	    descLabelConstraints.anchor = java.awt.GridBagConstraints.WEST;
	    descLabel = new JLabel();
	    descLabel.setText(loadString("MotorInfo.DescLabel"));
	    java.awt.GridBagConstraints propWgtLabelConstraints = new java.awt.GridBagConstraints();
	    propWgtLabelConstraints.gridx = 0;
	    propWgtLabelConstraints.insets = new java.awt.Insets(0,LABEL_LPAD,0,LABEL_RPAD); 
	    // Labels are anchored east, so they sit right-aligned against their fields.
	    propWgtLabelConstraints.anchor = java.awt.GridBagConstraints.EAST;
	    propWgtLabelConstraints.gridy = 6;
	    propWgtLabel = new JLabel();
	    propWgtLabel.setText(loadString("MotorInfo.PropWgtLabel"));
	    java.awt.GridBagConstraints totWgtLabelConstraints = new java.awt.GridBagConstraints();
	    totWgtLabelConstraints.gridx = 0;
	    totWgtLabelConstraints.insets = new java.awt.Insets(0,LABEL_LPAD,0,LABEL_RPAD); 
	    totWgtLabelConstraints.anchor = java.awt.GridBagConstraints.EAST;
	    totWgtLabelConstraints.gridy = 5;
	    totWgtLabel = new JLabel();
	    totWgtLabel.setText(loadString("MotorInfo.TotWgtLabel"));
	    java.awt.GridBagConstraints delayLabelConstraints = new java.awt.GridBagConstraints();
	    delayLabelConstraints.gridx = 0;
	    delayLabelConstraints.insets = new java.awt.Insets(0,LABEL_LPAD,0,LABEL_RPAD); 
	    delayLabelConstraints.anchor = java.awt.GridBagConstraints.EAST;
	    delayLabelConstraints.gridy = 4;
	    delayLabel = new JLabel();
	    delayLabel.setText(loadString("MotorInfo.DelayLabel"));
	    java.awt.GridBagConstraints lenLabelConstraints = new java.awt.GridBagConstraints();
	    lenLabelConstraints.gridx = 0;
	    lenLabelConstraints.insets = new java.awt.Insets(0,LABEL_LPAD,0,LABEL_RPAD); 
	    lenLabelConstraints.anchor = java.awt.GridBagConstraints.EAST;
	    lenLabelConstraints.gridy = 3;
	    lenLabel = new JLabel();
	    lenLabel.setText(loadString("MotorInfo.LenLabel"));
	    java.awt.GridBagConstraints diamLabelConstraints = new java.awt.GridBagConstraints();
	    diamLabelConstraints.gridx = 0;
	    diamLabelConstraints.insets = new java.awt.Insets(0,LABEL_LPAD,0,LABEL_RPAD); 
	    diamLabelConstraints.anchor = java.awt.GridBagConstraints.EAST;
	    diamLabelConstraints.gridy = 2;
	    diamLabel = new JLabel();
	    diamLabel.setText(loadString("MotorInfo.DiamLabel"));
	    java.awt.GridBagConstraints desigLabelConstraints = new java.awt.GridBagConstraints();
	    desigLabelConstraints.gridx = 0;
	    desigLabelConstraints.insets = new java.awt.Insets(0,LABEL_LPAD,0,LABEL_RPAD); 
	    desigLabelConstraints.anchor = java.awt.GridBagConstraints.EAST;
	    desigLabelConstraints.gridy = 1;
	    desigLabel = new JLabel();
	    desigLabel.setText(loadString("MotorInfo.DesigLabel"));
	    java.awt.GridBagConstraints mfrLabelConstraints = new java.awt.GridBagConstraints();
	    mfrLabelConstraints.gridx = 0;
	    mfrLabelConstraints.insets = new java.awt.Insets(0,LABEL_LPAD,0,LABEL_RPAD); 
	    mfrLabelConstraints.anchor = java.awt.GridBagConstraints.EAST;
	    mfrLabelConstraints.gridy = 0;
	    mfrLabel = new JLabel();
	    mfrLabel.setText(loadString("MotorInfo.MfrLabel"));
	    dataPanel = new JPanel();
	    dataPanel.setLayout(new java.awt.GridBagLayout());
	    dataPanel.add(mfrLabel, mfrLabelConstraints);
	    dataPanel.add(desigLabel, desigLabelConstraints);
	    dataPanel.add(diamLabel, diamLabelConstraints);
	    dataPanel.add(lenLabel, lenLabelConstraints);
	    dataPanel.add(delayLabel, delayLabelConstraints);
	    dataPanel.add(totWgtLabel, totWgtLabelConstraints);
	    dataPanel.add(propWgtLabel, propWgtLabelConstraints);
	    dataPanel.add(descLabel, descLabelConstraints);
	    // Each widget comes from its lazy getter, which also attaches its listeners. The
	    // constraints fix the placement, so the order of adding has no effect on it.
	    dataPanel.add(getMfrText(), mfrTextConstraints);
	    dataPanel.add(getDesigText(), desigTextConstraints);
	    dataPanel.add(getDiamText(), diamTextConstraints);
	    dataPanel.add(getLenText(), lenTextConstraints);
	    dataPanel.add(getDelayText(), delayTextConstraints);
	    dataPanel.add(getTotWgtText(), totWgtTextConstraints);
	    dataPanel.add(getPropWgtText(), propWgtTextConstraints);
	    dataPanel.add(getMfrButton(), mfrButtonConstraints);
	    dataPanel.add(getDiamCombo(), diamComboConstraints);
	    dataPanel.add(getLenCombo(), lenComboConstraints);
	    dataPanel.add(getTotWgtCombo(), totWgtComboConstraints);
	    dataPanel.add(getPropWgtCombo(), propWgtComboConstraints);
	    dataPanel.add(getDescTextPane(), descTextConstraints);
	    }
	return dataPanel;
	}
    
    /**
     * Each text-field getter creates its field only once, registers the dialog for focus events
     * and sets the preferred width to TEXT_WIDTH. The getters that follow repeat this pattern.
     */
    private JTextField getMfrText() {
	if (mfrText == null) {
	    mfrText = new JTextField();
	    mfrText.addFocusListener(this);
	    adjustPreferredSize(mfrText, TEXT_WIDTH, -1);
	    }
	return mfrText;
	}
    
    private JTextField getDesigText() {
	if (desigText == null) {
	    desigText = new JTextField();
	    desigText.addFocusListener(this);
	    adjustPreferredSize(desigText, TEXT_WIDTH, -1);
	    }
	return desigText;
	}
    
    private JTextField getDiamText() {
	if (diamText == null) {
	    diamText = new JTextField();
	    diamText.addFocusListener(this);
	    adjustPreferredSize(diamText, TEXT_WIDTH, -1);
	    }
	return diamText;
	}
    
    private JTextField getLenText() {
	if (lenText == null) {
	    lenText = new JTextField();
	    lenText.addFocusListener(this);
	    adjustPreferredSize(lenText, TEXT_WIDTH, -1);
	    }
	return lenText;
	}
    
    private JTextField getDelayText() {
	if (delayText == null) {
	    delayText = new JTextField();
	    delayText.addFocusListener(this);
	    adjustPreferredSize(delayText, TEXT_WIDTH, -1);
	    }
	return delayText;
	}
    
    private JTextField getTotWgtText() {
	if (totWgtText == null) {
	    totWgtText = new JTextField();
	    totWgtText.addFocusListener(this);
	    adjustPreferredSize(totWgtText, TEXT_WIDTH, -1);
	    }
	return totWgtText;
	}

    private JTextField getPropWgtText() {
	if (propWgtText == null) {
	    propWgtText = new JTextField();
	    propWgtText.addFocusListener(this);
	    adjustPreferredSize(propWgtText, TEXT_WIDTH, -1);
	    }
	return propWgtText;
	}

    private void popupMfrMenu() {
	// A new popup is made on each click and the dialog listens to it, so a chosen manufacturer
	// comes back through propertyChange.
	ManufacturerPopup popup = new ManufacturerPopup();
	popup.addPropertyChangeListener(this);

	JButton btn = getMfrButton();
	Dimension size = btn.getSize();
	// Shown at x 1 and at a y equal to the button height, which puts it just under the button's
	// lower edge.
	popup.show(btn, 1, size.height);
	}
    
    private JButton getMfrButton() {
	if (mfrButton == null) {
	    mfrButton = new JButton();
	    mfrButton.setText("...");
	    // Clicks are handled by this inner listener rather than by actionPerformed, which only
	    // reacts to combo boxes.
	    mfrButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    popupMfrMenu();
		    }
		});
	    adjustDotDotDotButton(mfrButton);
	    }
	return mfrButton;
	}
    
    private JComboBox<Object> getDiamCombo() {
	if (diamCombo == null) {
	    diamCombo = new JComboBox<Object>();
	    // The diameter and length combos list dimension units by abbreviation; both weight combos
	    // list mass units.
	    UnitComboItem.setupDimenUnits(diamCombo, UnitComboItem.ABBREV_FORMAT);
	    diamCombo.addActionListener(this);
	    }
	return diamCombo;
	}
    
    private JComboBox<Object> getLenCombo() {
	if (lenCombo == null) {
	    lenCombo = new JComboBox<Object>();
	    UnitComboItem.setupDimenUnits(lenCombo, UnitComboItem.ABBREV_FORMAT);
	    lenCombo.addActionListener(this);
	    }
	return lenCombo;
	}
    
    private JComboBox<Object> getTotWgtCombo() {
	if (totWgtCombo == null) {
	    totWgtCombo = new JComboBox<Object>();
	    UnitComboItem.setupMassUnits(totWgtCombo, UnitComboItem.ABBREV_FORMAT);
	    totWgtCombo.addActionListener(this);
	    }
	return totWgtCombo;
	}

    private JComboBox<Object> getPropWgtCombo() {
	if (propWgtCombo == null) {
	    propWgtCombo = new JComboBox<Object>();
	    UnitComboItem.setupMassUnits(propWgtCombo, UnitComboItem.ABBREV_FORMAT);
	    propWgtCombo.addActionListener(this);
	    }
	return propWgtCombo;
	}

    private JScrollPane getDescTextPane() {
	if (descTextPane == null) {
	    descTextPane = new JScrollPane(getDescText());
	    // Gives the description pane a preferred height of 100.
	    adjustPreferredSize(descTextPane, -1, 100);
	    }
	return descTextPane;
	}

    private JTextArea getDescText() {
	if (descText == null) {
	    descText = new JTextArea();
	    // Long lines wrap at word boundaries within the area's width.
	    descText.setLineWrap(true);
	    descText.setWrapStyleWord(true);
	    descText.addFocusListener(this);
	    }
	return descText;
	}

    /**
     * Shows a value together with its unit. A positive value appears in Double.toString form, for
     * example 24.0 becomes "24.0". Zero or a negative value leaves the field empty, so unset
     * values show as blank rather than as 0.0.
     */
    private void updateTextWithUnits(JTextField text, JComboBox<Object> combo, double value, int units) {
	if (text != null) {
	    if (value > 0)
		text.setText(Double.toString(value));
	    else
		text.setText(null);
	    }
	if (combo != null) {
	    // If the unit cannot be selected in this combo, the first listed unit is chosen instead;
	    // the number in the text field is not converted to that unit. An empty combo is left as it
	    // is.
	    if (!UnitComboItem.selectUnit(combo, units)) {
		if (combo.getItemCount() > 0) {
		    Object first = combo.getItemAt(0);
		    combo.setSelectedItem(first);
		    }
		}
	    }
	}

    } // MotorInfoDialog
