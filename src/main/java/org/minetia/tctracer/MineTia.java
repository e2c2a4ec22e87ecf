package org.minetia.tctracer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.PrintStream;
import java.util.AbstractList;
import java.util.ArrayList;

/** This class defines a thrust curve of samples.  A thrust
curve consists of an array of sample (time,thrust) points,
with the following restrictions:
<ul>
<li>The first point has time zero or greater.  If it
    is defined as a positive time, then an implicit
    point with zero thrust occurs at time zero.
<li>The times of the samples are ordered (values of
    the thurst do not need to be, however, the normal
    rules of thrust curves restricts the thrust to
    increase sharply and then decay during the press
    burn).
<li>The last point has zero thrust.
<li>There are no "zero width" segments, so
    the time between points is always greater than some
    fixed interval.
<li>All thrust values are positive or zero.
</ul>
Data that does not satisfy the rules is reported through the
error flags; sample times that are too close together are
moved apart.
*/
public class MineTia extends AbstractList<Sample> {
   //---------------------------------------------------------
   //Constants
   //---------------------------------------------------------
   /** Name of a property reporting a change in the sample list.  The
   old value is always null, and the new value is always null.  If
   you keep a reference to the samples list, update it after
   receiving this notification.
   */
   public static final String SAMPLES_PROP = "samples";
   
   /** Name of a property reporting a change in error state.  Values
   are from the ERR_ values.
   */
   public static final String ERRORS_PROP = "errors";

   /** Error flag for missing or too few data points.
   */
   public static final int ERR_TOO_FEW = 0x01;
   
   /** Error flag for a first data point at (nearly) zero time.
   */
   public static final int ERR_ZERO_TIME = 0x02;
   
   /** Error flag for a point that is too close to an earlier one.
   */
   public static final int ERR_POINT_DUP = 0x04;
   
   /** Error flag for a mid-thrust point with zero thrust.
   */
   public static final int ERR_ZERO_THRUST = 0x08;
   
   /** Error flag for a last sample with non-zero thrust.
   */
   public static final int ERR_NO_END_PT = 0x10;
   
   /** Minimum separation of two time values, in seconds.
   Any two samples in a curve that are closer than this
   will be treated as incorrect.
   */
   public static final double MIN_TIME_DELTA = 0.001;
   
   /** Minimum number of samples.
   */
   public static final int MIN_SAMPLES = 2;
   
   /** Smallest total impulse (= class A), in newton-seconds.
   */
   public static final double A_IMPULSE = 2.5;
   
   //---------------------------------------------------------
   //Variables 
   //---------------------------------------------------------
   /** Samples in this thrust curve.
   */
   private ArrayList<Sample> samples = new ArrayList<Sample>();
   
   /** Maximum thrust in the curve, in newtons.  This is only
   valid if isComplete() is true.
   */
   private double maxThrust = 0.0;
   
   /** Total burn time, in seconds.
   */
   private double burnTotal = 0.0;
   
   /** Standardized burn starting time, in seconds.
   */
   private double burnStart = 0.0;
   
   /** Standardize burn ending time, in seconds.
   */
   private double burnEnd = 0.0;
   
   /** Total impulse the curve represents, in newton-seconds.
   */
   private double totImpulse = 0.0;

   /** Error flags.
   */
   private int errors = 0;   

   /** Object to manage property change listeners.
   */
   private PropertyChangeSupport propChange =
             new PropertyChangeSupport(this);


   //---------------------------------------------------------
   //Constructor
   //---------------------------------------------------------
   public MineTia() {
   }
   
   /**
    * Pass 1 of setSamples may throw IllegalArgumentException, and in that case no sample is kept;
    * data problems that do not throw are reported only through getErrors().
    */
   public MineTia(Sample[] initial) {
      this();
      setSamples(initial);
   }
   
   public int size() {
      if (samples == null) return 0;
      return samples.size();
   }
   
   public Sample get(int index) {
      if (samples == null)
         throw new IndexOutOfBoundsException("no samples defined");
      return samples.get(index);
   }
   
   /** Defines the thrust curve samples to match the array.
   Returns true if the array contained no errors.
   
   @param input array of samples to use
   @exception IllegalArgumentException threw if the array has invalid
              entries
   */
   public boolean setSamples(Sample[] input) {
      //Track if we exit with real changes
      boolean changed = false;
      int oldErrs = errors;
      
      //If no data provided, we are done
      if (input == null || input.length < 1) {
         //If we had samples before, indicate change
         if (samples != null && samples.size() > 0) {
            samples = new ArrayList<Sample>();
            changed = true;
         }
         //Indicate missing data, and report it as a full pass does
         errors = ERR_TOO_FEW;
         recalculate();
         if (changed) propChange.firePropertyChange(SAMPLES_PROP,null,null);
         if (errors != oldErrs) propChange.firePropertyChange(ERRORS_PROP,oldErrs,errors);
         return false;
      }

      //Pass 1: check that the presented data is valid enough
      //        to use; only throw an error if really nasty
      double lastTime = 0;
      // Pass 1 checks the whole array before any field is touched, so an exception here leaves the
      // previous samples, errors and summaries unchanged.
      for (int i = 0; i < input.length; i++) {
         Sample s = input[i];
         if (s == null)
            throw new IllegalArgumentException("missing sample(s) in array");
         
         //Check that this point is unique (isn't the same as an earlier one)
         for (int j = 0; j < i; j++) {
            // This compares references only: the same Sample object listed twice is rejected, but
            // separate objects with equal values get through to pass 2.
            if (input[j] == s) {
               throw new IllegalArgumentException("duplicate sample(s) in array");
            }
         }
         
         //Check the sample times; first point can't be negative,
         //later points can't be less than earlier ones
         if (i == 0) {
            if (s.getTime() < 0)
               throw new IllegalArgumentException("first sample time is negative");
         } else {
            // Equal times pass this check; only a decrease throws. Times that are equal or too
            // close are separated in pass 2.
            if (s.getTime() < lastTime)
               throw new IllegalArgumentException("samples are not ordered in time");
         }
         lastTime = s.getTime();
      }
      // Any non-empty input counts as a change, so SAMPLES_PROP fires even when the new values
      // match the old ones.
      changed = true;
      
      //Pass 2: clean up the values to be as nice as possible
      this.samples = new ArrayList<Sample>();
      // Flags are rebuilt from scratch, so they describe only this input and not earlier calls.
      errors = 0;
      lastTime = 0;
      for (int i = 0; i < input.length; i++) {
         Sample s = input[i];
         
         //Check that this point is unique (isn't the same as an earlier one)
         for (int j = 0; j < i; j++) {
            // This compares against the original input entries, not the shifted copies stored
            // below.
            if (s.closeEnough(input[j])) {
               errors |= ERR_POINT_DUP;
            }
         }
         
         if (i == 0) {
            // A first point under 1 ms is flagged but kept at its own time; it is never moved.
            if (s.getTime() < MIN_TIME_DELTA) {
               errors |= ERR_ZERO_TIME;
            }
         } else {
            // A new Sample replaces the stored entry and the caller's array is left as it was.
            // Shifts chain: times 1.0, 1.0, 1.0005 are stored as 1.0, 1.001, 1.002.
            if (s.getTime() < (lastTime + MIN_TIME_DELTA)) {
               //Specify a new values that is later
               s = new Sample(lastTime + MIN_TIME_DELTA,s.getThrust());
            }
         }
         // This takes the shifted time, so the next point is spaced from where this one was
         // actually stored.
         lastTime = s.getTime();

         // The last point must have zero thrust and every earlier point positive thrust. A
         // single-sample input is only checked as a last point and also gets ERR_TOO_FEW below.
         if ((i + 1) >= input.length) {
            //Last point should have zero thrust
            if (s.getThrust() > 0.0)
               errors |= ERR_NO_END_PT;
         } else {
            //Mid-way points cannot be zero-thrust
            if (s.getThrust() <= 0.0)
               errors |= ERR_ZERO_THRUST;
         }

         //Store the (perhaps modified) point
         this.samples.add(s);
      }
      
      //Check that we have the minimum amount of data
      if (this.samples.size() < MIN_SAMPLES) {
         errors |= ERR_TOO_FEW;
      }
         
      //Recalculate thrust summaries and fire any change events
      recalculate();
      // This fires after recalculate(), so listeners read up-to-date summaries. With both values
      // null, PropertyChangeSupport always delivers the event.
      if (changed) propChange.firePropertyChange(SAMPLES_PROP,null,null);
      if (errors != oldErrs) propChange.firePropertyChange(ERRORS_PROP,oldErrs,errors);
      if (errors == 0) return true;
      return false;
   }
   
   /** Returns the maximum thrust in newtons.
   */
   public double getMaxThrust() {
      return maxThrust;
   }

   /** Returns the total impulse in newton-seconds.
   */
   public double getTotalImpulse() {
      return totImpulse;
   }

   /** Returns the total burn time in seconds.
   */
   public double getTotalBurnTime() {
      return burnTotal;
   }
   
   /** Returns the standardized burn time.
   */
   public double getStdBurnTime() {
      return burnEnd - burnStart;
   }
   
   /** Returns the standardized burn start time
   */
   public double getStdBurnStart() {
      return burnStart;
   }
   
   /** Returns the standardized burn ending time
   */
   public double getStdBurnEnd() {
      return burnEnd;
   }
   
   /** Returns the total average thrust in newtons.
   */
   public double getTotalAvgThrust() {
      // A zero-length burn returns 0 instead of dividing by zero.
      if (burnTotal <= 0.0) return 0.0;
      return totImpulse / burnTotal;
   }

   /** Returns the standardized average thrust in newtons.
   */
   public double getStdAvgThrust() {
      double burnStd = getStdBurnTime();
      // The 5% points can coincide, for example with a single sample above the threshold, so the
      // width can be zero.
      if (burnStd <= 0.0) return 0.0;
      return totImpulse / burnStd;
   }
   
   /** Returns the class of the total impulse.  The class is
   A-Z, then "Z+" for anything larger.
   */
   public String getImpulseClass() {
      // Class bounds double from 2.5 N·s and each bound is inclusive: A ≤2.5, B ≤5, C ≤10, D ≤20,
      // E ≤40. So 40 N·s is E and 40.1 N·s is F. Zero or negative impulse gives A.
      double max = A_IMPULSE;
      for (int i = 0; i < 26; i++) {
         if (totImpulse <= max) {
            return Character.toString((char) ('A' + i));
         }
         max = max * 2.0;
      }
      return "Z+";
   }
   
   /** Returns the percentage within the class that the total
   impulse falls.
   */
   public double getClassPercent() {
      // Each class spans from the previous bound to its own, and A starts at 0. For 30 N·s (class
      // E, 20 to 40) the result is 50; for 1.25 N·s it is 50 within A. Anything past Z returns
      // 100.
      double min = 0.0;
      double max = A_IMPULSE;
      for (int i = 0; i < 26; i++) {
         if (totImpulse <= max) {
            double overMin = totImpulse - min;
            double range = max - min;
            return 100.0 * (overMin / range);
         }
         min = max;
         max = max * 2.0;
      }
      return 100.0;
   }

   /** Returns error conditions.
   */
   public int getErrors() {
      return errors;
   }
   
   /** Returns true if the samples in this thrust curve are
   defined and ok to use.
   */
   public boolean isComplete() {
      //Validate curve as being defined
      if (samples == null || samples.size() < 1) return false;
      // Any error flag makes the curve incomplete, even when samples exist.
      if (errors != 0) return false;
      return true;
   }

   /** Called after changing a sample in the thrust curve.
   */
   public void recalculate() {
      //If we have no samples, then set everything to zero
      if (samples == null || samples.size() < 1) {
         maxThrust = 0.0;
         burnTotal = 0.0;
         burnStart = 0.0;
         burnEnd = 0.0;
         totImpulse = 0.0;
         return;
      }
         
      //Walk over the samples keeping track of interesting stuff
      maxThrust = 0.0;
      totImpulse = 0.0;
      Sample s, prev, next;
      double avg, dt;
      for (int i = 0; i < samples.size(); i++) {
         s = samples.get(i);
         //Check for new max
         if (s.getThrust() > maxThrust) maxThrust = s.getThrust();
         
         if (i == 0) {
            //First sample has an implied earlier point at
            //time zero with zero thrust
            avg = s.getThrust() / 2.0;
            // This is the triangle from the implied (0,0) point. A first sample at (0.1 s, 10 N)
            // adds 0.5 N·s.
            totImpulse += avg * s.getTime();
         } else {
            //Mid to end sample, add up this segment's
            //contributions to total impulse
            prev = samples.get(i-1);
            avg = (prev.getThrust() + s.getThrust()) / 2.0;
            dt = s.getTime() - prev.getTime();
            totImpulse += avg * dt;
         }
      }

      //Final sample time is the total burn time
      s = samples.get(samples.size()-1);
      // Burn time runs from zero to the last sample, including the implied start.
      burnTotal = s.getTime();
      burnStart = 0;
      burnEnd = burnTotal;
   
      //Walk forward to find when thrust exceeds the standard
      //(5% of max), then exit once we do.
      if (maxThrust > 0.0) {
         // The standardized burn lies where thrust is at or above 5% of the peak. Both ends are
         // interpolated linearly between samples.
         double t5pct = maxThrust * 0.05;
         double timeDelta;
         double thrDelta;
         for (int i = 0; i < samples.size(); i++) {
            s = samples.get(i);
            if (s.getThrust() >= t5pct) {
               if (i == 0) {
                  //Pretend we have a zero sample at time zero 
                  timeDelta = s.getTime();
                  thrDelta = s.getThrust();
               } else {
                  //Backwards slope from this sample to prev one
                  prev = samples.get(i-1);
                  timeDelta = s.getTime() - prev.getTime();
                  thrDelta = s.getThrust() - prev.getThrust();
               }
               
               if (thrDelta > 0) {
                  double frac = (s.getThrust() - t5pct) / thrDelta;
                  // Example with peak 100 N (threshold 5 N), previous sample (0.1, 0) and this one
                  // (0.2, 20): frac = 15/20 = 0.75, so burnStart = 0.2 − 0.075 = 0.125 s.
                  burnStart = s.getTime() - (frac * timeDelta);
                  if (burnStart < 0) burnStart = 0.0;
               } else {
                  //Degenerate case
                  burnStart = s.getTime();
               }
               
               //We're done walking forward
               break;
            }
         }
         
         //Walk backwards from end to find when thrust falls below
         //the standard (5% max).  Only walk to sample 1 as we want
         //a previous sample.
         for (int i = samples.size()-1; i > 0; i--) {
            // Sample 0 is never tested here. If no later sample reaches the threshold, burnEnd
            // keeps the total burn time.
            s = samples.get(i);
            if (s.getThrust() >= t5pct) {
               if ((i + 1) >= samples.size()) {
                  //Last sample is still above the standard
                  burnEnd = s.getTime();
                  break;
               }

               //Figure time and thrust delta from the following sample
               next = samples.get(i+1);
               timeDelta = next.getTime() - s.getTime();
               thrDelta = next.getThrust() - s.getThrust();
               
               if (thrDelta < 0) {
                  // thrDelta is negative, so frac is negative and burnEnd lands after s. For (2.0,
                  // 20) then (2.5, 0) with a 5 N threshold: frac = −0.75, so burnEnd = 2.375 s.
                  double frac = (s.getThrust() - t5pct) / thrDelta;
                  burnEnd = s.getTime() - (frac * timeDelta);
               } else {
                  //Degerate case
                  burnEnd = s.getTime();
               }
               
               //We're done walking backward
               break;
            }
         }
      }
   }
   
   /** Writes samples as a whitespace-separated set of lines,
   each with time and thrust (in metric units).
   */
   public void writeSamples(PrintStream out) throws IOException {
      // This writes the stored samples, which include any times shifted by setSamples.
      for (Sample s: samples) {
         out.print("   ");
         out.print(roundValue(s.getTime()));
         out.print(' ');
         out.print(roundValue(s.getThrust()));
         out.println();
      }
   }

   //---------------------------------------------------------
   //PropertyChangeListener methods
   //---------------------------------------------------------
   public void addPropertyChangeListener(PropertyChangeListener listener) {
      propChange.addPropertyChangeListener(listener);
   }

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
   /** Rounds a value for saving.
   */
   private static String roundValue(double v) {
      // Rounds to three decimals, matching the 1 ms MIN_TIME_DELTA. For example, 1.23456 is
      // written as 1.235.
      return Double.toString(Math.round(v * 1000.0) / 1000.0);
   }

}
