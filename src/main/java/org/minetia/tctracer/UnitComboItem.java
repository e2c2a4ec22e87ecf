package org.minetia.tctracer;

import javax.swing.JComboBox;

/** Defines a combo box item that displays a measurement
unit name/symbol, which has an associated code for the
Units class.
*/
public class UnitComboItem {
   //---------------------------------------------------------
   //Constants
   //---------------------------------------------------------
   /** Specifies that units are loaded with full name instead
   of symbol.
   */
   public static final int NAME_FORMAT = 0;
   
   /** Specifies that units are loaded with symbol instead of
   full name.
   */
   public static final int ABBREV_FORMAT = 1;

   //---------------------------------------------------------
   //Constructor
   //---------------------------------------------------------
   /** Creates a simple item for a combo box with an aassociated
   unit constant for use by the Units class.
   */
   public UnitComboItem(String l, int u) {
      label = l;
      unit = u;
   }
   
   public String getLabel() {
      return label;
   }
   
   public int getUnit() {
      return unit;
   }
   
   public String toString() {
      return label;
   }

   /** Loads all of the force units into a combo box.
   */
   public static void setupForceUnits(JComboBox combo, int format) {
      // The combo is cleared first, so calling a setup method again replaces the entries instead
      // of appending to them. The order of addItem calls sets the display order.
      combo.removeAllItems();

      combo.addItem(
         new UnitComboItem(loadLabel("newton",format),Units.NEWTON));
      combo.addItem(
         new UnitComboItem(loadLabel("lbforce",format),Units.LBFORCE));
   }
   
   /** Loads all of the dimension units into a combo box.
   */
   public static void setupDimenUnits(JComboBox combo, int format) {
      combo.removeAllItems();

      combo.addItem(
         new UnitComboItem(loadLabel("mm",format),Units.MM));
      combo.addItem(
         new UnitComboItem(loadLabel("cm",format),Units.CM));
      combo.addItem(
         new UnitComboItem(loadLabel("in",format),Units.IN));
   }
   
   /** Loads all of the mass units into a combo box.
   */
   public static void setupMassUnits(JComboBox combo, int format) {
      combo.removeAllItems();

      combo.addItem(
         new UnitComboItem(loadLabel("g",format),Units.G));
      combo.addItem(
         new UnitComboItem(loadLabel("kg",format),Units.KG));
      combo.addItem(
         new UnitComboItem(loadLabel("lb",format),Units.LB));
      combo.addItem(
         new UnitComboItem(loadLabel("oz",format),Units.OZ));
   }
   
   /** Selects a particular unit
   */
   public static boolean selectUnit(JComboBox combo, int u) {
      int count = combo.getItemCount();
      UnitComboItem sel = null;
      
      //For all the unit items
      for (int i = 0; i < count; i++) {
         //Select on a match
         UnitComboItem item = (UnitComboItem) combo.getItemAt(i);
         if (item.getUnit() == u) {
            sel = item;
            break;
         }
      }
      // When no item has the code, the current selection is left untouched.
      if (sel == null) return false;
      
      combo.setSelectedItem(sel);
      return true;
   }
   
   /** Returns the selected unit
   */
   public static int getSelectedUnit(JComboBox combo) {
      UnitComboItem sel = (UnitComboItem) combo.getSelectedItem();
      // Returns 0 when nothing is selected. No Units code is 0, so callers can tell this case
      // apart.
      if (sel == null) return 0;
      return sel.getUnit();
   }

   //---------------------------------------------------------
   //Internal help methods
   //---------------------------------------------------------
   private static String loadLabel(String base, int format) {
      //We tweak the base name for the preference resouce
      if (base == null || base.length() < 1)
         throw new IllegalArgumentException("missing base name for unit");
         
      // Any format other than ABBREV_FORMAT uses the full-name key. For example, "newton" looks up
      // "Units.newtonName", while ABBREV_FORMAT looks up "Units.newton".
      if (format != ABBREV_FORMAT) {
         //Full names are saved with an extra "Name" after the
         //abbreviation, so tack that on if full names were asked for
         base = base + "Name";
      }

      return AppHelper.loadString("Units." + base);
   }
   
   //---------------------------------------------------------
   //Variables
   //---------------------------------------------------------
   /** Label to display in the combo box.
   */
   private String label;
   
   /** Code of the Units class' unit.
   */
   private int unit;
}
