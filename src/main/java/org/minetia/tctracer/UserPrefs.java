package org.minetia.tctracer;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.prefs.Preferences;

/** This class stores user preferences, relating to units
and color selections.  It also provide for loading and saving
values, and for tracking changes to them.  It is assumed that
a user could potentially have a single set of preferences that
is updated via multiple editing interfaces.
*/
public class UserPrefs {
   //---------------------------------------------------------
   //Constants
   //---------------------------------------------------------
   /** Name of a property reporting a change in force units.
   Values are unit codes from Units.
   */
   public static final String FORCE_UNITS_PROP = "forceU";

   /** Name of a property reporting a change in dimension units.
   Values are unit codes from Units.
   */
   public static final String DIMEN_UNITS_PROP = "dimensionU";

   /** Name of a property reporting a change in mass units.
   Values are unit codes from Units.
   */
   public static final String MASS_UNITS_PROP = "massU";

   /** Name of a property reporting a change in background
   color.  Values are colors.
   */
   public static final String BACK_COLOR_PROP = "backColor";

   /** Name of a property reporting a change in grid color.
   Values are colors.
   */
   public static final String GRID_COLOR_PROP = "gridColor";
   
   /** Name of a property reporting a change in drawing curve
   color.  Values are colors.
   */
   public static final String CURVE_COLOR_PROP = "curveColor";
   
   /** Name of a property reporting a change in annotation
   text color.  Values are colors.
   */
   public static final String ANNOT_COLOR_PROP = "annotColor";
   
   /** Name of a property reporting a change in selection
   color.  Values are colors.
   */
   public static final String SELECT_COLOR_PROP = "selectColor";
   
   /** Name of a property reporting a change in drawing/text
   alpha channel setting.  Values are doubles with values in the
   range of 0-1.
   */
   public static final String DRAW_ALPHA_PROP = "drawAlpha";
   
   /** Default for dimension units
   */
   public static final int DIMENUNIT_DEFAULT = Units.MM;
   
   /** Default for mass units.
   */
   public static final int MASSUNIT_DEFAULT = Units.G;
   
   /** Default for force units.
   */
   public static final int FORCEUNIT_DEFAULT = Units.NEWTON;

   /**
    * Fields are set directly, so no events fire. The *_DEFAULT colors are static, so they are
    * already set here even though they are declared further down.
    */
   public UserPrefs() {
      forceUnits = FORCEUNIT_DEFAULT;
      dimenUnits = DIMENUNIT_DEFAULT;
      massUnits = MASSUNIT_DEFAULT;
      
      backColor = BACKCOLOR_DEFAULT;
      gridColor = GRIDCOLOR_DEFAULT;
      curveColor = CURVECOLOR_DEFAULT;
      annotColor = ANNOTCOLOR_DEFAULT;
      selectColor = SELECTCOLOR_DEFAULT;
      
      drawAlpha = DRAWALPHA_DEFAULT;
   }
   
   //---------------------------------------------------------
   //Property accessors
   //---------------------------------------------------------
   /** Retrieves the user's preference for force units.
   */
   public int getForceUnits() {
      return forceUnits;
   }
   
   /** Specifies the user's preference for force units.
   
   @param u units code in the range for this
   */
   public void setForceUnits(int u) {
      // The range check works because the force codes are consecutive, 101 to 102. Setting the
      // current value fires no event.
      if (u < Units.NEWTON || u > Units.LBFORCE)
         throw new IllegalArgumentException("invalid force units");
      
      //If this isn't a change, don't talk of it
      if (u != forceUnits) {
         //Change and notify
         int old = forceUnits;
         forceUnits = u;
         propChange.firePropertyChange(FORCE_UNITS_PROP,old,forceUnits);
      }
   }
   
   /** Retrieves the user's preference for dimension units.
   */
   public int getDimensionUnits() {
      return dimenUnits;
   }
   
   /** Specifies the user's preference for dimension units.
   
   @param u units code in the range for this
   */
   public void setDimensionUnits(int u) {
      // Valid dimension codes are the consecutive range MM 301 to IN 303.
      if (u < Units.MM || u > Units.IN)
         throw new IllegalArgumentException("invalid dimension units");
      
      //If this isn't a change, don't talk of it
      if (u != dimenUnits) {
         //Change and notify
         int old = dimenUnits;
         dimenUnits = u;
         propChange.firePropertyChange(DIMEN_UNITS_PROP,old,dimenUnits);
      }
   }
   
   /** Retrieves the user's preference for mass units.
   */
   public int getMassUnits() {
      return massUnits;
   }
   
   /** Specifies the user's preference for mass units.
   
   @param u units code in the range for this
   */
   public void setMassUnits(int u) {
      // Valid mass codes are the consecutive range KG 201 to OZ 204, which includes G and LB.
      if (u < Units.KG || u > Units.OZ)
         throw new IllegalArgumentException("invalid mass units");
      
      //If this isn't a change, don't talk of it
      if (u != massUnits) {
         //Change and notify
         int old = massUnits;
         massUnits = u;
         propChange.firePropertyChange(MASS_UNITS_PROP,old,massUnits);
      }
   }

   /** Retrieves the user's preference for graph background
   color.
   */
   public Color getBackColor() {
      return backColor;
   }
   
   /** Specifies the user's preference for background
   color.  A null is treated as the system default.
   */
   public void setBackColor(Color c) {
      // Null becomes the default, so the color fields never hold null. That is why equals here and
      // in equals() below always has a receiver.
      if (c == null) c = BACKCOLOR_DEFAULT;
      if (!backColor.equals(c)) {
         Color old = backColor;
         backColor = c;
         propChange.firePropertyChange(BACK_COLOR_PROP,old,backColor);
      }
   }
   
   /** Retrieves the user's preference for graph grid
   color.
   */
   public Color getGridColor() {
      return gridColor;
   }
   
   /** Specifies the user's preference for grid
   color.  A null is treated as the system default.
   */
   public void setGridColor(Color c) {
      if (c == null) c = GRIDCOLOR_DEFAULT;
      if (!gridColor.equals(c)) {
         Color old = gridColor;
         gridColor = c;
         propChange.firePropertyChange(GRID_COLOR_PROP,old,gridColor);
      }
   }

   /** Retrieves the user's preference for drawing curve
   color.
   */
   public Color getCurveColor() {
      return curveColor;
   }
   
   /** Specifies the user's preference for drawing curve
   color.  A null is treated as the system default.
   */
   public void setCurveColor(Color c) {
      if (c == null) c = CURVECOLOR_DEFAULT;
      if (!curveColor.equals(c)) {
         Color old = curveColor;
         curveColor = c;
         propChange.firePropertyChange(CURVE_COLOR_PROP,old,curveColor);
      }
   }

   /** Retrieves the user's preference for annotation
   text color.
   */
   public Color getAnnotationColor() {
      return annotColor;
   }
   
   /** Specifies the user's preference for annotation
   color.  A null is treated as the system default.
   */
   public void setAnnotationColor(Color c) {
      if (c == null) c = ANNOTCOLOR_DEFAULT;
      if (!annotColor.equals(c)) {
         Color old = annotColor;
         annotColor = c;
         propChange.firePropertyChange(ANNOT_COLOR_PROP,old,annotColor);
      }
   }
   
   /** Retrieves the user's preference for selection
   color.
   */
   public Color getSelectionColor() {
      return selectColor;
   }

   /** Specifies the user's preference for selection
   color.  A null is treated as the system default.
   */
   public void setSelectionColor(Color c) {
      if (c == null) c = SELECTCOLOR_DEFAULT;
      if (!selectColor.equals(c)) {
         Color old = selectColor;
         selectColor = c;
         propChange.firePropertyChange(SELECT_COLOR_PROP,old,selectColor);
      }
   }

   /** Retrieves the user's preference for graph drawing
   alpha (transparency) setting.  Alpha range from 0-1, with
   a low number being more transparent.
   */
   public double getDrawAlpha() {
      return drawAlpha;
   }
   
   /** Specifies the user's preference for graph drawing
   alpha (transparency) setting.  Alpha range from 0-1, with
   a low number being more transparent.
   */
   public void setDrawAlpha(double alpha) {
      // A negative alpha becomes the default 0.5, not 0, and values above 1 become 1.0. For
      // example, −0.2 gives 0.5 and 1.7 gives 1.0.
      if (alpha < 0) alpha = DRAWALPHA_DEFAULT;
      if (alpha > 1.0) alpha = 1.0;
      if (drawAlpha != alpha) {
         double old = drawAlpha;
         drawAlpha = alpha;
         propChange.firePropertyChange(DRAW_ALPHA_PROP,
            Double.valueOf(old),Double.valueOf(drawAlpha));
      }
   }

   //---------------------------------------------------------
   //Default values
   //---------------------------------------------------------
   /** Default color to use for background.
   */
   public static final Color BACKCOLOR_DEFAULT = Color.white;
   
   /** Default color to use for grid.
   */
   public static final Color GRIDCOLOR_DEFAULT = Color.black;
   
   /** Default color to use for curves.
   */
   public static final Color CURVECOLOR_DEFAULT = new Color(153,0,51);
   
   /** Default color to use for annotation text.
   */
   public static final Color ANNOTCOLOR_DEFAULT = new Color(0,153,0);
   
   /** Default color to use for selection.
   */
   public static final Color SELECTCOLOR_DEFAULT = new Color(0x33,0x66,0xcc);
   
   /** Default alpha value for drawing alpha channels
   */
   public static final double DRAWALPHA_DEFAULT = 0.5;

   //---------------------------------------------------------
   //Variables
   //---------------------------------------------------------
   /** User's preferred units for force.
   */
   private int forceUnits;
   
   /** User's preferred units for dimensions.
   */
   private int dimenUnits;
   
   /** User's preferred units for mass.
   */
   private int massUnits;
   
   /** User's preferred color for graph background.
   */
   private Color backColor;

   /** User's preferred color for graph grid.
   */
   private Color gridColor;
   
   /** User's preferred color for drawing curves.
   */
   private Color curveColor;
   
   /** User's preferred color for annotation text.
   */
   private Color annotColor;
   
   /** User's preferred color for selection emphasis.
   */
   private Color selectColor;

   /** User's preferred alpha channel setting.  Range from 0-1,
   with a lower value +required+ for a mostly-transparent value.
   */
   private double drawAlpha;
   
   /** Object used to manage property change events.
   */
   private PropertyChangeSupport propChange =
             new PropertyChangeSupport(this);

   //---------------------------------------------------------
   //Defaults
   //---------------------------------------------------------
   /** Sets default values for all preferences.  This
   may cause change events to be reported.
   */
   public void setDefaults() {
      // Going through the setters means listeners hear only about fields that actually change.
      setForceUnits(FORCEUNIT_DEFAULT);
      setDimensionUnits(DIMENUNIT_DEFAULT);
      setMassUnits(MASSUNIT_DEFAULT);
      
      setBackColor(BACKCOLOR_DEFAULT);
      setGridColor(GRIDCOLOR_DEFAULT);
      setCurveColor(CURVECOLOR_DEFAULT);
      setAnnotationColor(ANNOTCOLOR_DEFAULT);
      setSelectionColor(SELECTCOLOR_DEFAULT);
      
      setDrawAlpha(DRAWALPHA_DEFAULT);
   }

   //---------------------------------------------------------
   //Loading/saving 
   //---------------------------------------------------------
   /** Saves current preference values to the workspace.
   */
   public void save() {
      // Keys are the property names and values are strings, with colors stored as "#rrggbb". All
      // instances share one node per user for this package.
      Preferences store = Preferences.userNodeForPackage(UserPrefs.class);
      
      store.put(FORCE_UNITS_PROP,Integer.toString(forceUnits));
      store.put(DIMEN_UNITS_PROP,Integer.toString(dimenUnits));
      store.put(MASS_UNITS_PROP,Integer.toString(massUnits));
      
      store.put(BACK_COLOR_PROP,encodeColor(backColor));
      store.put(GRID_COLOR_PROP,encodeColor(gridColor));
      store.put(CURVE_COLOR_PROP,encodeColor(curveColor));
      store.put(ANNOT_COLOR_PROP,encodeColor(annotColor));
      store.put(SELECT_COLOR_PROP,encodeColor(selectColor));
      
      store.put(DRAW_ALPHA_PROP,Double.toString(drawAlpha));
   }
   
   /** Loads current preference values from the
   workspace and returns them in a new UserPrefs instance.
   */
   public static UserPrefs load() {
      Preferences store = Preferences.userNodeForPackage(UserPrefs.class);
      // This starts from the constructor defaults, so a key missing from the store keeps its
      // default. The setter events go nowhere because the new object has no listeners yet.
      UserPrefs prefs = new UserPrefs();
      String value;
      
      value = store.get(FORCE_UNITS_PROP,null);
      // A stored value is checked by the setter. An out-of-range code throws
      // IllegalArgumentException, and non-numeric text throws NumberFormatException.
      if (value != null) prefs.setForceUnits(Integer.parseInt(value));
      
      value = store.get(DIMEN_UNITS_PROP,null);
      if (value != null) prefs.setDimensionUnits(Integer.parseInt(value));
      
      value = store.get(MASS_UNITS_PROP,null);
      if (value != null) prefs.setMassUnits(Integer.parseInt(value));
      
      value = store.get(BACK_COLOR_PROP,null);
      // Color.decode reads the "#rrggbb" form written by encodeColor and throws
      // NumberFormatException on malformed text.
      if (value != null) prefs.setBackColor(Color.decode(value));
      
      value = store.get(GRID_COLOR_PROP,null);
      if (value != null) prefs.setGridColor(Color.decode(value));
      
      value = store.get(CURVE_COLOR_PROP,null);
      if (value != null) prefs.setCurveColor(Color.decode(value));
      
      value = store.get(ANNOT_COLOR_PROP,null);
      if (value != null) prefs.setAnnotationColor(Color.decode(value));
      
      value = store.get(SELECT_COLOR_PROP,null);
      if (value != null) prefs.setSelectionColor(Color.decode(value));
      
      value = store.get(DRAW_ALPHA_PROP,null);
      if (value != null) prefs.setDrawAlpha(Double.parseDouble(value));

      return prefs;
   }
   
   /** Modifies our values to match those in the supplied
   UserPrefs object.
   */
   public void copy(UserPrefs rhs) {
      // Copying through the setters fires an event on this object for each field that differs. rhs
      // must be non-null.
      setForceUnits(rhs.forceUnits);
      setDimensionUnits(rhs.dimenUnits);
      setMassUnits(rhs.massUnits);
      
      setBackColor(rhs.backColor);
      setGridColor(rhs.gridColor);
      setCurveColor(rhs.curveColor);
      setAnnotationColor(rhs.annotColor);
      setSelectionColor(rhs.selectColor);
      
      setDrawAlpha(rhs.drawAlpha);
   }
   
   /** Creates a copy of our values in a new UserPrefs
   instance.
   */
   public UserPrefs clone() {
      // Fields are assigned directly, so no events fire. The copy gets its own
      // PropertyChangeSupport, so listeners are not carried over. Color objects are shared, which
      // is harmless because Color is immutable.
      UserPrefs copy = new UserPrefs();
      copy.forceUnits = forceUnits;
      copy.dimenUnits = dimenUnits;
      copy.massUnits = massUnits;
      
      copy.backColor = backColor;
      copy.gridColor = gridColor;
      copy.curveColor = curveColor;
      copy.annotColor = annotColor;
      copy.selectColor = selectColor;
      
      copy.drawAlpha = drawAlpha;
      return copy;
   }
   
   /** Compares two preference settings.
   */
   public boolean equals(Object o) {
      if (!(o instanceof UserPrefs)) return false;
      UserPrefs rhs = (UserPrefs) o;
      
      if (rhs.forceUnits != forceUnits) return false;
      if (rhs.dimenUnits != dimenUnits) return false;
      if (rhs.massUnits != massUnits) return false;

      if (!rhs.backColor.equals(backColor)) return false;
      if (!rhs.gridColor.equals(gridColor)) return false;
      if (!rhs.curveColor.equals(curveColor)) return false;
      if (!rhs.annotColor.equals(annotColor)) return false;
      if (!rhs.selectColor.equals(selectColor)) return false;
      
      // Alpha is compared with exact double equality.
      if (rhs.drawAlpha != drawAlpha) return false;
      
      return true;
   }
   
   /** Computes a hash code for this set of preferences.
   */
   public int hashCode() {
      // drawAlpha is left out, which still gives equal objects equal hashes. The sum is computed
      // in int arithmetic before widening, and the mask keeps the result non-negative.
      long v = forceUnits + dimenUnits + massUnits +
               backColor.hashCode() + gridColor.hashCode() +
               curveColor.hashCode() + annotColor.hashCode() +
               selectColor.hashCode();
      return (int) (v & 0x7fffffff);
   }

   //---------------------------------------------------------
   //PropertyChangeListener methods
   //---------------------------------------------------------
   /** Adds a preference change listener for any field.
   */
   public void addPropertyChangeListener(PropertyChangeListener listener) {
      propChange.addPropertyChangeListener(listener);
   }

   /** Adds a preference change listener for a specific field.

   @param propName name of the preference field to track
   @param listener listener to attach
   */
   public void addPropertyChangeListener(String propName,
                   PropertyChangeListener listener) {
      propChange.addPropertyChangeListener(propName,listener);
   }

   public void removePropertyChangeListener(PropertyChangeListener listener) {
      propChange.removePropertyChangeListener(listener);
   }

   //---------------------------------------------------------
   //Internal helper methods
   //---------------------------------------------------------
   /** Encodes a color as a "#rrggbb" string for storage in preferences.
   */
   private static String encodeColor(Color c) {
      //Make a 24-bit RGB value.  Create into an up-to 6-digit hex string,
      //inserting zeros as needed to pad to 6 digits
      StringBuffer buf = new StringBuffer();
      // Each channel is padded to two hex digits so Color.decode reads it back correctly.
      // Color(0,153,0) becomes "#009900". Alpha is not stored.
      buf.append('#');
      String one = Integer.toHexString(c.getRed());
      if (one.length() < 2) buf.append('0');
      buf.append(one);
      one = Integer.toHexString(c.getGreen());
      if (one.length() < 2) buf.append('0');
      buf.append(one);
      one = Integer.toHexString(c.getBlue());
      if (one.length() < 2) buf.append('0');
      buf.append(one);
      return buf.toString();
   }
}
