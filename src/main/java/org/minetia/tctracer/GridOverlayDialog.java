/*
 * Lets the user edit a GridOverlay's axis ranges, subdivision counts and y-axis force units in a
 * dialog built on DialogBase. The constructor stores the overlay and calls updateData to copy its
 * values into the widgets. getDataPanel lays those widgets out on a five-column GridBagLayout and
 * creates them through lazy factory methods. validateData checks the typed text and marks bad
 * fields with errorHighlight, and acceptData parses each field and writes every value back into
 * the same overlay object, so the caller's instance is changed in place. updateData needs the text
 * fields to exist, and only the factories that getDataPanel calls create them.
 */
package org.minetia.tctracer;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog to edit the layout of grid marks.
 */
public class GridOverlayDialog
    extends DialogBase
{

  /**
   * Outer padding in pixels on the far side of a row's end labels: left of the axis labels, right
   * of the x units label.
   */
  private static final int LABEL_OPAD = 6;
  /**
   * Gap in pixels between a label and the field or label next to it.
   */
  private static final int LABEL_IPAD = 3;
  /**
   * Space in pixels above and below every text field.
   */
  private static final int TEXT_VPAD = 2;
  /**
   * Preferred width in pixels handed to adjustPreferredSize for each text field.
   */
  private static final int TEXT_WIDTH = 80;
  
  private static final long serialVersionUID = 1L;
  
  /**
   * Built once by getDataPanel and returned from then on.
   */
  private JPanel dataPanel;

  /**
   * Widgets of grid rows 0 and 2; the labels are created inside getDataPanel, the fields and the
   * combo by the factory methods.
   */
  private JLabel xAxisLabel;
  private JTextField xAxisMinText;
  private JLabel xAxisSepLabel;
  private JTextField xAxisMaxText;
  private JLabel xAxisUnitsLabel;
  private JLabel yAxisLabel;
  private JTextField yAxisMinText;
  private JLabel yAxisSepLabel;
  private JTextField yAxisMaxText;
  private JComboBox yAxisUnitsCombo;
  /**
   * Subdivision widgets sit on rows 1 and 3, under the max fields.
   */
  private JLabel yAxisSubDivLabel;
  private JTextField yAxisSubDivText;
  private JLabel xAxisSubDivLabel;
  private JTextField xAxisSubDivText;

  /** The grid info instance being edited. */
  private GridOverlay gridInfo;


  /**
   * Creates a new dialog with the indicated data.
   * 
   * @param owner the "owning" parent frame
   * @param grid the instance to edit, must not be null
   * @param prefs the user preferences being used (could be null)
   */
  public GridOverlayDialog(Frame owner, GridOverlay grid, UserPrefs prefs)
  {
    super(owner);
    // The check has to follow super(owner) because a Java constructor runs no statements before
    // its super call; gridInfo must be set before updateData reads it.
    if (grid == null)
      throw new NullPointerException("missing grid overlay instance");
    gridInfo = grid;
    // prefs is only consulted here for the default units and is not kept.
    updateData(prefs);
  }

  /**
   * Gets the "active" grid overlay instance.
   * 
   * @return the instance being edited
   */
  public GridOverlay getGridOverlay() { return gridInfo; }

  /**
   * Initializes the dialog.
   */
  @Override
  protected void initialize() {
    super.initialize();
    setTitle(loadString("GridOverlay.Title"));
  }

  /**
   * Updates the user interface with the data values.
   * 
   * @param prefs the user preferences used for default units (could be null)
   */
  protected void updateData(UserPrefs prefs) {
    // x axis
    xAxisMinText.setText(Double.toString(gridInfo.getXMinValue()));
    // A max of zero or less is shown as a blank field rather than a number; for example, a stored
    // max of 0.0 leaves the box empty.
    double max = gridInfo.getXMaxValue();
    if (max > 0.0)
      xAxisMaxText.setText(Double.toString(max));
    else
      xAxisMaxText.setText("");
    xAxisSubDivText.setText(Integer.toString(gridInfo.getXSubDivisions()));

    // y axis
    yAxisMinText.setText(Double.toString(gridInfo.getYMinValue()));
    max = gridInfo.getYMaxValue();
    if (max > 0.0)
      yAxisMaxText.setText(Double.toString(max));
    else
      yAxisMaxText.setText("");
    // When the overlay uses default thrust units, the combo shows the force units from prefs, or
    // newtons when prefs is null; otherwise it shows the overlay's own units.
    if (gridInfo.isDefaultThrustUnits()) {
      if (prefs != null)
        UnitComboItem.selectUnit(yAxisUnitsCombo, prefs.getForceUnits());
      else
        UnitComboItem.selectUnit(yAxisUnitsCombo, Units.NEWTON);
    }
    else
      UnitComboItem.selectUnit(yAxisUnitsCombo, gridInfo.getThrustUnits());  
    yAxisSubDivText.setText(Integer.toString(gridInfo.getYSubDivisions()));

    // other UI
    valuesChanged();
  }

  /**
   * Validates the entered information.
   */
   @Override
   protected boolean validateData() {
    // Every check runs even after a failure, so all bad fields are highlighted in one pass rather
    // than only the first.
    boolean allValid = true;
    
    // validate the labeled widgets...
    restoreAllHighlights();

    // x axis values
    EnteredNumber min = EnteredNumber.get(xAxisMinText);
    // A blank min is filled in with 0 and still counts as valid.
    if (min.isEmpty())
      xAxisMinText.setText("0");
    else if (!min.isNumber()) {
      errorHighlight(xAxisMinText);
      allValid = false;
    }
    // Max must be a positive number greater than min, and min is compared only when it parsed as a
    // number. For example, min 5 with max 3 flags max, while min -2 with max 10 passes.
    EnteredNumber max = EnteredNumber.get(xAxisMaxText);
    if (max.isNumber()) {
      if (max.number <= 0) {
        errorHighlight(xAxisMaxText);
        allValid = false;
      }
      else if (min.isNumber() && (max.number <= min.number)) {
        errorHighlight(xAxisMaxText);
        allValid = false;
      }
    }
    else {
      errorHighlight(xAxisMaxText);
      allValid = false;
    }
    // Subdivisions may be left blank; a typed value must be an integer of at least 0, so -1 or 2.5
    // is flagged.
    EnteredNumber n = EnteredNumber.get(xAxisSubDivText);
    if (!n.isEmpty()) {
      if (n.isInteger()) {
        if (n.integer < 0) {
          errorHighlight(xAxisSubDivText);
          allValid = false;
        }
      }
      else {
        errorHighlight(xAxisSubDivText);
        allValid = false;
      }
    }

    // y axis values
    min = EnteredNumber.get(yAxisMinText);
    // Unlike x, the y minimum must be zero or negative: 0 or -20 pass, but 5 is flagged.
    if (min.isEmpty())
      yAxisMinText.setText("0");
    else if (!min.isNumber()) {
      errorHighlight(yAxisMinText);
      allValid = false;
    }
    else if (min.number > 0.0) {
      errorHighlight(yAxisMinText);
      allValid = false;
    }
    // Same rule as the x maximum: min -20 with max 100 passes, while max -5 fails the positive
    // test.
    max = EnteredNumber.get(yAxisMaxText);
    if (max.isNumber()) {
      if (max.number <= 0) {
        errorHighlight(yAxisMaxText);
        allValid = false;
      }
      else if (min.isNumber() && (max.number <= min.number)) {
        errorHighlight(yAxisMaxText);
        allValid = false;
      }
    }
    else {
      errorHighlight(yAxisMaxText);
      allValid = false;
    }
    n = EnteredNumber.get(yAxisSubDivText);
    if (!n.isEmpty()) {
      if (n.isInteger()) {
        if (n.integer < 0) {
          errorHighlight(yAxisSubDivText);
          allValid = false;
        }
      }
      else {
        errorHighlight(yAxisSubDivText);
        allValid = false;
      }
    }

    return allValid;
  }

   /**
    * Applies all user changes to the current record.
    * 
    * @return true if all changes applied, false if not
    */
   @Override
   protected boolean acceptData() {

    // Every field is parsed with 0 as the second argument and written straight into the edited
    // overlay, so the caller sees the changes on its own instance.
    gridInfo.setXMinValue(parseNumber(xAxisMinText, 0));
    gridInfo.setXMaxValue(parseNumber(xAxisMaxText, 0));
    gridInfo.setXSubDivisions(parseInteger(xAxisSubDivText, 0));

    gridInfo.setYMinValue(parseNumber(yAxisMinText, 0));
    gridInfo.setYMaxValue(parseNumber(yAxisMaxText, 0));
    // Stores whichever unit is selected, even when updateData chose it only from prefs or the
    // newton default.
    gridInfo.setThrustUnits(UnitComboItem.getSelectedUnit(yAxisUnitsCombo));
    gridInfo.setYSubDivisions(parseInteger(yAxisSubDivText, 0));
    
    // Nothing is checked here, so the result is always true.
    return true;   
  }

  /**
   * Generates the custom panel for this dialog.
   * 
   * @return the component for the custom panel
   */
  @Override
  protected JComponent getDataPanel() {
    // The panel and its widgets are built on the first call only; later calls return the cached
    // panel.
    if (dataPanel == null) {
      
      // setup the layout...

      // x axis
      GridBagConstraints xAxisLabelConstraints = new GridBagConstraints();
      // Row 0 holds the x label, min field, separator, max field and units label in columns 0 to
      // 4.
      xAxisLabelConstraints.gridx = 0;
      xAxisLabelConstraints.gridy = 0;
      xAxisLabelConstraints.anchor = GridBagConstraints.EAST;
      xAxisLabelConstraints.insets = new Insets(0, LABEL_OPAD, 0, LABEL_IPAD);
      xAxisLabel = new JLabel();
      xAxisLabel.setText(loadString("GridOverlay.XAxis"));
      GridBagConstraints xAxisMinTextConstraints = new GridBagConstraints();
      xAxisMinTextConstraints.gridx = 1;
      xAxisMinTextConstraints.gridy = 0;
      xAxisMinTextConstraints.insets = new Insets(TEXT_VPAD, 0, TEXT_VPAD, 0);
      GridBagConstraints xAxisSepLabelConstraints = new GridBagConstraints();
      xAxisSepLabelConstraints.gridx = 2;
      xAxisSepLabelConstraints.gridy = 0;
      xAxisSepLabelConstraints.insets = new Insets(0, LABEL_IPAD, 0, 
        LABEL_IPAD);
      xAxisSepLabel = new JLabel();
      xAxisSepLabel.setText(loadString("GridOverlay.XAxisSep"));
      GridBagConstraints xAxisMaxTextConstraints = new GridBagConstraints();
      xAxisMaxTextConstraints.gridx = 3;
      xAxisMaxTextConstraints.gridy = 0;
      xAxisMaxTextConstraints.insets = new Insets(TEXT_VPAD, 0, TEXT_VPAD, 0);
      GridBagConstraints xAxisUnitsLabelConstraints = new GridBagConstraints();
      xAxisUnitsLabelConstraints.gridx = 4;
      xAxisUnitsLabelConstraints.gridy = 0;
      xAxisUnitsLabelConstraints.anchor = GridBagConstraints.WEST;
      xAxisUnitsLabelConstraints.insets = new Insets(0, LABEL_IPAD, 0, 
        LABEL_OPAD);
      xAxisUnitsLabel = new JLabel();
      xAxisUnitsLabel.setText(loadString("GridOverlay.XAxisUnits"));
      GridBagConstraints xAxisSubDivLabelConstraints = new GridBagConstraints();
      // Spanning columns 1 and 2 and anchoring east puts the subdivision label right against the
      // field in column 3, under the max field.
      xAxisSubDivLabelConstraints.gridx = 1;
      xAxisSubDivLabelConstraints.gridy = 1;
      xAxisSubDivLabelConstraints.gridwidth = 2;
      xAxisSubDivLabelConstraints.anchor = GridBagConstraints.EAST;
      xAxisSubDivLabelConstraints.insets = new Insets(0, 0, 0, LABEL_IPAD);
      xAxisSubDivLabel = new JLabel();
      xAxisSubDivLabel.setText(loadString("GridOverlay.XAxisSubDiv"));
      GridBagConstraints xAxisSubDivTextConstraints = new GridBagConstraints();
      xAxisSubDivTextConstraints.gridx = 3;
      xAxisSubDivTextConstraints.gridy = 1;
      xAxisSubDivTextConstraints.insets = new Insets(TEXT_VPAD, 0, TEXT_VPAD, 
        0);

      // y axis
      GridBagConstraints yAxisLabelConstraints = new GridBagConstraints();
      // Rows 2 and 3 repeat the x layout for the y axis, with the units combo in column 4 instead
      // of a label.
      yAxisLabelConstraints.gridx = 0;
      yAxisLabelConstraints.gridy = 2;
      yAxisLabelConstraints.anchor = GridBagConstraints.EAST;
      yAxisLabelConstraints.insets = new Insets(0, LABEL_OPAD, 0, LABEL_IPAD);
      yAxisLabel = new JLabel();
      yAxisLabel.setText(loadString("GridOverlay.YAxis"));
      GridBagConstraints yAxisMinTextConstraints = new GridBagConstraints();
      yAxisMinTextConstraints.gridx = 1;
      yAxisMinTextConstraints.gridy = 2;
      yAxisMinTextConstraints.insets = new Insets(TEXT_VPAD, 0, TEXT_VPAD, 0);
      GridBagConstraints yAxisSepLabelConstraints = new GridBagConstraints();
      yAxisSepLabelConstraints.gridx = 2;
      yAxisSepLabelConstraints.gridy = 2;
      yAxisSepLabelConstraints.insets = new Insets(0, LABEL_IPAD, 0, 
        LABEL_IPAD);
      yAxisSepLabel = new JLabel();
      yAxisSepLabel.setText(loadString("GridOverlay.YAxisSep"));
      GridBagConstraints yAxisMaxTextConstraints = new GridBagConstraints();
      yAxisMaxTextConstraints.gridx = 3;
      yAxisMaxTextConstraints.gridy = 2;
      yAxisMaxTextConstraints.insets = new Insets(TEXT_VPAD, 0, TEXT_VPAD, 0);
      GridBagConstraints yAxisUnitsComboConstraints = new GridBagConstraints();
      yAxisUnitsComboConstraints.gridx = 4;
      yAxisUnitsComboConstraints.gridy = 2;
      // The combo gets no insets, unlike the x units label in the same column.
      yAxisUnitsComboConstraints.anchor = GridBagConstraints.WEST;
      GridBagConstraints yAxisSubDivLabelConstraints = new GridBagConstraints();
      yAxisSubDivLabelConstraints.gridx = 1;
      yAxisSubDivLabelConstraints.gridy = 3;
      yAxisSubDivLabelConstraints.gridwidth = 2;
      yAxisSubDivLabelConstraints.anchor = GridBagConstraints.EAST;
      yAxisSubDivLabelConstraints.insets = new Insets(0, 0, 0, LABEL_IPAD);
      yAxisSubDivLabel = new JLabel();
      yAxisSubDivLabel.setText(loadString("GridOverlay.YAxisSubDiv"));
      GridBagConstraints yAxisSubDivTextConstraints = new GridBagConstraints();
      yAxisSubDivTextConstraints.gridx = 3;
      yAxisSubDivTextConstraints.gridy = 3;
      yAxisSubDivTextConstraints.insets = new Insets(TEXT_VPAD, 0, TEXT_VPAD, 
        0);
      
      // setup the data panel...
      dataPanel = new JPanel();
      dataPanel.setLayout(new GridBagLayout());

      dataPanel.add(xAxisLabel, xAxisLabelConstraints);
      // Text fields and the combo come from the factory methods, which create them on first use.
      dataPanel.add(getXAxisMinText(), xAxisMinTextConstraints);
      dataPanel.add(xAxisSepLabel, xAxisSepLabelConstraints);
      dataPanel.add(getXAxisMaxText(), xAxisMaxTextConstraints);
      dataPanel.add(xAxisUnitsLabel, xAxisUnitsLabelConstraints);
      dataPanel.add(xAxisSubDivLabel, xAxisSubDivLabelConstraints);
      dataPanel.add(getXAxisSubDivText(), xAxisSubDivTextConstraints);
      dataPanel.add(yAxisLabel, yAxisLabelConstraints);
      dataPanel.add(getYAxisMinText(), yAxisMinTextConstraints);
      dataPanel.add(yAxisSepLabel, yAxisSepLabelConstraints);
      dataPanel.add(getYAxisMaxText(), yAxisMaxTextConstraints);
      dataPanel.add(getYAxisUnitsCombo(), yAxisUnitsComboConstraints);
      dataPanel.add(yAxisSubDivLabel, yAxisSubDivLabelConstraints);
      dataPanel.add(getYAxisSubDivText(), yAxisSubDivTextConstraints);
    }
    
    return dataPanel;
  }

  //
  // Main UI Factories
  //

  private JTextField getXAxisMinText() {
    // Each text field factory creates its field once, sizes it to TEXT_WIDTH and registers the
    // dialog itself as its focus listener.
    if (xAxisMinText == null) {
      xAxisMinText = new JTextField();
      adjustPreferredSize(xAxisMinText, TEXT_WIDTH, -1);
      xAxisMinText.addFocusListener(this);
    }
    return xAxisMinText;
  }

  private JTextField getXAxisMaxText() {
    if (xAxisMaxText == null) {
      xAxisMaxText = new JTextField();
      adjustPreferredSize(xAxisMaxText, TEXT_WIDTH, -1);
      xAxisMaxText.addFocusListener(this);
    }
    return xAxisMaxText;
  }

  private JTextField getYAxisMinText() {
    if (yAxisMinText == null) {
      yAxisMinText = new JTextField();
      adjustPreferredSize(yAxisMinText, TEXT_WIDTH, -1);
      yAxisMinText.addFocusListener(this);
    }
    return yAxisMinText;
  }

  private JTextField getYAxisMaxText() {
    if (yAxisMaxText == null) {
      yAxisMaxText = new JTextField();
      adjustPreferredSize(yAxisMaxText, TEXT_WIDTH, -1);
      yAxisMaxText.addFocusListener(this);
    }
    return yAxisMaxText;
  }

  private JComboBox getYAxisUnitsCombo() {
    if (yAxisUnitsCombo == null) {
      yAxisUnitsCombo = new JComboBox();
      // The combo is filled with force units in abbreviated form, and the dialog listens to its
      // property changes rather than its focus.
      UnitComboItem.setupForceUnits(yAxisUnitsCombo, UnitComboItem.ABBREV_FORMAT);
      yAxisUnitsCombo.addPropertyChangeListener(this);
    }
    return yAxisUnitsCombo;
  }

  private JTextField getYAxisSubDivText() {
    if (yAxisSubDivText == null) {
      yAxisSubDivText = new JTextField();
      adjustPreferredSize(yAxisSubDivText, TEXT_WIDTH, -1);
      yAxisSubDivText.addFocusListener(this);
    }
    return yAxisSubDivText;
  }

  private JTextField getXAxisSubDivText() {
    if (xAxisSubDivText == null) {
      xAxisSubDivText = new JTextField();
      adjustPreferredSize(xAxisSubDivText, TEXT_WIDTH, -1);
      xAxisSubDivText.addFocusListener(this);
    }
    return xAxisSubDivText;
  }

}
