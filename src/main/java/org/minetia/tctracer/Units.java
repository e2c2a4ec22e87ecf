package org.minetia.tctracer;

/** This class defines factories for switching between various
measurement units and "natural" units.
*/
public class Units {
   //---------------------------------------------------------
   //Unit constants
   //---------------------------------------------------------
   /** Code for newtons
   */
   public static final int NEWTON = 101;
   
   /** Code for pounds of force
   */
   public static final int LBFORCE = 102;
   
   /** Code for kilograms
   */
   public static final int KG = 201;

   /** Code for grams
   */
   public static final int G = 202;

   /** Code for pounds
   */
   public static final int LB = 203;

   /** Code for ounces
   */
   public static final int OZ = 204;
   
   /** Code for millimeters
   */
   public static final int MM = 301;
   
   /** Code for centimeters
   */
   public static final int CM = 302;
   
   /** Code for inches
   */
   public static final int IN = 303;

   //---------------------------------------------------------
   //Conversion constants
   //---------------------------------------------------------
   /** Number of newtons in a pound of force.
   */
   public static final double LBFORCE_TO_NEWTON = 4.44822;
   
   /** Number of kilograms in a gram.
   */
   public static final double G_TO_KG = 0.001;
   
   /** Number of kilograms in a pound.
   */
   public static final double LB_TO_KG = 0.45359;
   
   /** Number of kilograms in an ounce.
   */
   public static final double OZ_TO_KG = 0.02835;
   
   /** Number of millimeters in a centimeter.
   */
   public static final double CM_TO_MM = 10.0;
   
   /** Number of millimeters in an inch.
   */
   public static final double IN_TO_MM = 25.4;

   //---------------------------------------------------------
   //Factories
   //---------------------------------------------------------
   /** Converts a value in any of the defined force units
   to the "natural" one of newtons.
   
   @param v value to convert
   @param u units code
   */
   public static double convertToNewtons(double v, int u) {
      // Codes are grouped by hundreds: force 1xx, mass 2xx, dimension 3xx. A code from another
      // group, or an unknown code, falls out of the switch and throws. Example: 10 lbf gives
      // 44.4822 N.
      switch (u) {
         case NEWTON: return v;
         case LBFORCE: return v * LBFORCE_TO_NEWTON;
      }
      throw new IllegalArgumentException("invalid force units");
   }

   /** Converts a value in "natural" units of newtons to
   the specified force units.
   
   @param v value to convert
   @param u units code
   */
   public static double convertNewtonsTo(double v, int u) {
      // This is the inverse of convertToNewtons. A round trip returns the input up to
      // floating-point rounding.
      switch (u) {
         case NEWTON: return v;
         case LBFORCE: return v / LBFORCE_TO_NEWTON;
      }
      throw new IllegalArgumentException("invalid force units");
   }

   /** Converts a value in any of the defined mass units
   to the "natural" one of kilograms.
   
   @param v value to convert
   @param u units code
   */
   public static double convertToKg(double v, int u) {
      switch (u) {
         case KG: return v;
         // 250 g × 0.001 gives 0.25 kg.
         case G: return v * G_TO_KG;
         case LB: return v * LB_TO_KG;
         case OZ: return v * OZ_TO_KG;
      }
      throw new IllegalArgumentException("invalid mass units");
   }

   /** Converts a value in "natural" units of kilograms to
   the specified mass units.
   
   @param v value to convert
   @param u units code
   */
   public static double convertKgTo(double v, int u) {
      switch (u) {
         case KG: return v;
         // Dividing by the to-kg factor inverts convertToKg: 0.25 kg ÷ 0.001 gives 250 g.
         case G: return v / G_TO_KG;
         case LB: return v / LB_TO_KG;
         case OZ: return v / OZ_TO_KG;
      }
      throw new IllegalArgumentException("invalid mass units");
   }
   
   /** Converts a value in any of the defined dimension units
   to the "natural" one of millimeters.
   
   @param v value to convert
   @param u units code
   */
   public static double convertToMM(double v, int u) {
      switch (u) {
         case MM: return v;
         case CM: return v * CM_TO_MM;
         // 2 in × 25.4 gives 50.8 mm.
         case IN: return v * IN_TO_MM;
      }
      throw new IllegalArgumentException("invalid dimension units");
   }

   /** Converts a value in "natural" units of millimeters to
   the specified dimension units.
   
   @param v value to convert
   @param u units code
   */
   public static double convertMMTo(double v, int u) {
      switch (u) {
         case MM: return v;
         case CM: return v / CM_TO_MM;
         case IN: return v / IN_TO_MM;
      }
      throw new IllegalArgumentException("invalid dimension units");
   }
}
