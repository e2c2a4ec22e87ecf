package org.minetia.tctracer;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Handles the grid displayed over the graph area
 * (e.g. time range, force range, number of subdivisions).
 * This class can also calculate positions on the graph.
 */

public class GridOverlay {
	public static final int DEFAULT_UNITS = 0;
	public static final int LEFT_EDGE = 1;
	public static final int RIGHT_EDGE = 2;
	public static final int TOP_EDGE = 3;
	public static final int BOTTOM_EDGE = 4;
	
    public static final int EDGE_PAD = 1;
    public static final int MIN_SIZE = 1;
    
    public static final String TOTAL_SIZE_PROP = "totalSize";
    public static final String GRID_BOUNDS_PROP = "gridBounds";
    public static final String Y_UNITS_PROP = "yUnits";
    public static final String X_SUBDIVS_PROP = "xSubDivs";
    public static final String Y_SUBDIVS_PROP = "ySubDivs";
    public static final String X_MINVAL_PROP = "xMinVal";
    public static final String Y_MINVAL_PROP = "yMinVal";
    public static final String X_MAXVAL_PROP = "xMaxVal";
    public static final String Y_MAXVAL_PROP = "yMaxVal";
    
    // how the grid is to be drawn
    private Dimension totalSize;
    private Rectangle gridBounds;
    private double xMinVal;
    private double xMaxVal;
    private int xSubDivs;
    private double yMinVal;
    private double yMaxVal;
    private int yUnits;
    private int ySubDivs;
    
    // property change stuff
    private PropertyChangeSupport propChange = new PropertyChangeSupport(this);
    
    /** Constructs a grid for the specified component dimensions */
    public GridOverlay(int width, int height) {
    	// Sizes of MIN_SIZE or less are rejected, so both must be at least 2.
    	if(width <= MIN_SIZE || height <= MIN_SIZE) {
    		throw new IllegalArgumentException("canvas size must be specified");
    	}
    	totalSize = new Dimension(width,height);
    	xMinVal = 0.0d;
    	xMaxVal = 0.0d;
    	xSubDivs = 0;
    	yMinVal = 0.0d;
    	yMaxVal = 0.0d;
    	yUnits = DEFAULT_UNITS;
    	ySubDivs = 0;
    	
    	// The margin is one pixel plus a tenth of the shorter side, rounded. For example, 400x300
    	// gives pad 1 + 30 = 31 and a grid at (31,31) sized 338x238.
    	int pad = EDGE_PAD + (int)Math.round(Math.min(width,height) / 10.0d);
    	gridBounds = new Rectangle(pad,pad,width - (2 * pad),height - (2 * pad));
    }
    
    /** Constructs a grid for the specified component dimensions */
    public GridOverlay(Dimension size) {
    	// A null size fails here with a NullPointerException.
    	this(size.width,size.height);
    }

    
    /** Gets the total size of the drawing area. */
    public Dimension getTotalSize() {
        return(totalSize);
    }

    /** Sets the total size of the drawing area. */
    public void setTotalSize(Dimension size) {
        if(size == null) {
            throw new NullPointerException("total size must be specified");
        }
        setTotalSize(size.width,size.height);
    }

    /** Sets the total size of the drawing area. */
    public void setTotalSize(int width, int height) {
    	if(width <= MIN_SIZE || height <= MIN_SIZE) {
    		throw new IllegalArgumentException("total sizes must be positive");
    	}
		Dimension oldSize = totalSize;
    	Dimension newSize = new Dimension(width,height);
    	if(!totalSize.equals(newSize)) {
    		totalSize = newSize;
    		propChange.firePropertyChange(TOTAL_SIZE_PROP,oldSize,totalSize);
    	}
    }
    
    /** Gets the rectangle bounding the actual grid drawn on the graph. */
    public Rectangle getGridBounds() {
        return(gridBounds);
    }

    /** Sets the rectangle bounding the actual grid drawn on the graph. */
    public void setGridBounds(Rectangle r) {
        if(r == null) {
            throw new NullPointerException("grid rectangle must be specified");
        }
    	// The right and bottom edges must fall strictly inside the total size, e.g. x + width at
    	// most 399 for width 400. The check uses the current total size, so change the size first.
    	if(r.x < 0 || r.y < 0 || (r.x + r.width) >= totalSize.width || (r.y + r.height) >= totalSize.height) {
    		throw new IllegalArgumentException("grid rectangle isn't within total size");
    	}
    	if(r.width < MIN_SIZE || r.height < MIN_SIZE) {
    		throw new IllegalArgumentException("grid rectangle is too small");
    	}
    	if(!gridBounds.equals(r)) {
    		Rectangle oldGrid = gridBounds;
    		// The given Rectangle object itself is stored and is what getGridBounds returns.
    		gridBounds = r;
            propChange.firePropertyChange(GRID_BOUNDS_PROP,oldGrid,gridBounds);
    	}
    }

    /**
     * Sets position for the specified edge of the grid (following a mouse drag).
     */
    public void adjustGridEdge(int edge, int newPos) {
        switch(edge) {
            case LEFT_EDGE: {
                // right is the last column inside the grid, and the left edge stops MIN_SIZE short
                // of it. The EDGE_PAD clamp comes last, so it wins when the grid is too narrow for
                // both.
                int right = gridBounds.x + gridBounds.width - 1;  // const
                if(newPos > (right - MIN_SIZE)) {
                    newPos = right - MIN_SIZE;  // keep the left edge to the left of the right
                }
                if(newPos < EDGE_PAD) {
                    newPos = EDGE_PAD;  // don't allow it to be completely to the left
                }
                if(newPos != gridBounds.x) {
                    // Widening by the distance moved keeps the right edge fixed. x 31 and width
                    // 338 dragged to 20 give width 349, still ending at 369.
                    int dx = gridBounds.x - newPos;
                    setGridBounds(
                        new Rectangle(newPos,gridBounds.y,gridBounds.width + dx,gridBounds.height));
                }
                break;
            }
            case RIGHT_EDGE: {
                int left = gridBounds.x;
                if(newPos < (left + MIN_SIZE)) {
                    newPos = left + MIN_SIZE;  // keep the right edge to the right of the left
                }
                // Here newPos is the exclusive edge x + width, so it is held at totalSize.width -
                // EDGE_PAD - 1 (398 for width 400) to pass the strict check in setGridBounds. This
                // clamp comes last and wins over the MIN_SIZE one.
                if(newPos >= (totalSize.width - EDGE_PAD)) {
                    newPos = totalSize.width - EDGE_PAD - 1;  // don't go off the right side of the panel
                }
                if(newPos != (gridBounds.x + gridBounds.width)) {
                    setGridBounds(
                        new Rectangle(gridBounds.x,gridBounds.y,newPos - gridBounds.x,gridBounds.height));
                }
                break;
            }
            case TOP_EDGE: {
                // This is the left-edge rule turned vertical: bottom is the last row inside the
                // grid, and dy keeps it fixed.
                int bottom = gridBounds.y + gridBounds.height - 1;  // const
                if(newPos > (bottom - MIN_SIZE)) {
                    newPos = bottom - MIN_SIZE;  // keep the top edge above the bottom
                }
                if(newPos < EDGE_PAD) {
                    newPos = EDGE_PAD;  // don't allow it to be above the top of the panel
                }
                if(newPos != (gridBounds.y)) {
                    int dy = gridBounds.y - newPos;
                    setGridBounds(
                        new Rectangle(gridBounds.x,newPos,gridBounds.width,gridBounds.height + dy));
                }
                break;
            }
            case BOTTOM_EDGE: {
                int top = gridBounds.y;
                if(newPos < (top + MIN_SIZE)) {
                    newPos = top + MIN_SIZE;  // keep the bottom edge below the top
                }
                // As with the right edge, newPos is the exclusive y + height and is kept below
                // totalSize.height - EDGE_PAD.
                if(newPos >= (totalSize.height - EDGE_PAD)) {
                    newPos = totalSize.height - EDGE_PAD - 1;  // don't go off the bottom side of the panel
                }
                if(newPos != (gridBounds.y + gridBounds.height)) {
                    setGridBounds(
                        new Rectangle(gridBounds.x,gridBounds.y,gridBounds.width,newPos - gridBounds.y));
                }
                break;
            }
            default: {
                throw new IllegalArgumentException("invalid edge specified");
            }
        }
    }
    
    /** Gets the units being used for the thrust axis (lbs or Newtons). */
    public int getThrustUnits() {
		if(yUnits == DEFAULT_UNITS) {
			return(Units.NEWTON);
		}
    	return(yUnits);
	}
    
    /** Determines whether the thrust units are the default units. */
    public boolean isDefaultThrustUnits() {
		if(yUnits == DEFAULT_UNITS) {
			return(true);
		} else {
			return(false);
		}
	}
	
    /** Sets the units to be used for the thrust axis (Units.NEWTON or Units.LBFORCE). */
    public void setThrustUnits(int u) {
    	if(u != Units.NEWTON && u != Units.LBFORCE) {
    		throw new IllegalArgumentException("invalid units constant");
    	}
    	// Setting NEWTON while unset still fires, though getThrustUnits already reported NEWTON.
    	// Afterwards isDefaultThrustUnits is false, and DEFAULT_UNITS can't be set again because
    	// only NEWTON and LBFORCE pass.
    	if(u != yUnits) {
    		int oldUnits = yUnits;
    		yUnits = u;
    		propChange.firePropertyChange(Y_UNITS_PROP,oldUnits,yUnits);
    		
    	}
    }
    
    /** Gets the value of the minimum point in time to be displayed. */
    public double getXMinValue() {
        return(xMinVal);
    }
    
    /** Sets the minimum time value (typically zero) to be displayed. */
    public void setXMinValue(double v) {
    	// The maximum is only checked once it is positive, so while it is still 0 any minimum is
    	// accepted. Set the minimum before the maximum, because setXMaxValue always requires a
    	// value above the current minimum.
    	if(xMaxVal > 0 && v >= xMaxVal) {
    		throw new IllegalArgumentException("minimum value must be < maximum");
    	}
    	if(v != xMinVal) {
    		double oldMin = xMinVal;
    		xMinVal = v;
    		propChange.firePropertyChange(X_MINVAL_PROP,oldMin,v);
    	}
    }
    
    /** Gets the value of the minimum thrust to be displayed (always zero or negative). */
    public double getYMinValue() {
    	return(yMinVal);
    }

    /** Sets the minimum thrust value to be displayed (zero or negative). */
    public void setYMinValue(double v) {
    	// The time-axis rule applies here too, and the thrust minimum may also never be positive.
    	if(yMaxVal > 0 && v >= yMaxVal) {
    		throw new IllegalArgumentException("minimum value must be < maximum");
    	}
    	if(v > 0) {
    		throw new IllegalArgumentException("minimum value must be <= zero");
    	}
    	if(v != yMinVal) {
    		double oldMin = yMinVal;
    		yMinVal = v;
    		propChange.firePropertyChange(Y_MINVAL_PROP,oldMin,v);
    	}
    }
    
    /** Gets the value of the maximum point in time to be displayed. */
    public double getXMaxValue() {
        return(xMaxVal);
    }
    
    /** Sets the maximum value for the time axis to be displayed. */
    public void setXMaxValue(double v) {
    	if(v <= xMinVal) {
    		throw new IllegalArgumentException("maximum value must be > minimum");
    	}
    	if(v != xMaxVal) {
    		double oldMax = xMaxVal;
    		xMaxVal = v;
    		propChange.firePropertyChange(X_MAXVAL_PROP,oldMax,v);
    	}
    }
    
    /** Gets the value of the maximum thrust to be displayed. */
    public double getYMaxValue() {
        return(yMaxVal);
    }
    
    /** Sets the maximum value for the thrust axis to be displayed. */
    public void setYMaxValue(double v) {
    	if(v <= yMinVal) {
    		throw new IllegalArgumentException("maximum value must be > minimum");
    	}
    	if(v != yMaxVal) {
    		double oldMax = yMaxVal;
    		yMaxVal = v;
    		propChange.firePropertyChange(Y_MAXVAL_PROP,oldMax,v);
    	}
    }
    
    /** Sets the value of the minimum and maximum points to be displayed for the time axis. */
    public void setXRangeValues(double min, double max) {
    	if(min >= max) {
    		throw new IllegalArgumentException("minimum value must be < maximum");
    	}
    	// The minimum is stored and announced before the maximum, so a listener on the minimum may
    	// see it at or above the old maximum.
    	if(min != xMinVal) {
    		double oldMin = xMinVal;
    		xMinVal = min;
    		propChange.firePropertyChange(X_MINVAL_PROP,oldMin,min);    		
    	}
    	if(max != xMaxVal) {
    		double oldMax = xMaxVal;
    		xMaxVal = max;
    		propChange.firePropertyChange(X_MAXVAL_PROP,oldMax,max);    		
    	}
    }
    
    /** Sets the value of the minimum and maximum points to be displayed for the thrust axis. */
    public void setYRangeValues(double min, double max) {
    	if(min >= max) {
    		throw new IllegalArgumentException("minimum value must be < maximum");
    	}
    	if(min > 0) {
    		throw new IllegalArgumentException("minimum value must be <= zero");
    	}
    	if(min != yMinVal) {
    		double oldMin = yMinVal;
    		yMinVal = min;
    		propChange.firePropertyChange(Y_MINVAL_PROP,oldMin,min);    		
    	}
    	if(max != yMaxVal) {
    		double oldMax = yMaxVal;
    		yMaxVal = max;
    		propChange.firePropertyChange(Y_MAXVAL_PROP,oldMax,max);    		
    	}
    }
    
    /** Gets the number of subdivisions to be displayed on the time (horizontal) axis. */
    public int getXSubDivisions() {
        return(xSubDivs);
    }
    
    /** Sets the number of subdivisions to be displayed on the time (horizontal) axis. */
    public void setXSubDivisions(int d) {
    	// Negative counts are stored as 0.
    	if(d < 0) {
    		d = 0;
    	}
    	if(d != xSubDivs) {
    		int oldDivs = xSubDivs;
    		xSubDivs = d;
    		propChange.firePropertyChange(X_SUBDIVS_PROP,oldDivs,xSubDivs);
    	}
    }
    
    /** Gets the number of subdivisions to be displayed on the thrust (vertical) axis. */
    public int getYSubDivisions() {
        return(ySubDivs);
    }
    
    /** Sets the number of subdivisions to be displayed on the thrust (vertical) axis. */
    public void setYSubDivisions(int d) {
    	if(d < 0) {
    		d = 0;
    	}
    	if(d != ySubDivs) {
    		int oldDivs = ySubDivs;
    		ySubDivs = d;
    		propChange.firePropertyChange(Y_SUBDIVS_PROP,oldDivs,ySubDivs);
    	}
    }
    
    /** Indicates whether the grid parameters provide enough information to run the calculations. */
    public boolean isComplete() {
    	// x is time (always has a minimum and maximum value)
    	if(xMaxVal <= xMinVal || xMaxVal <= 0) {
    		// A maximum of 0 counts as unset, so both axes need a positive maximum.
    		return(false);
    	}
    	
		// y is thrust (minimum must be zero or negative, maximum positive)
		if(yMinVal > 0) {
			return(false);
		}
		if(yMaxVal <= yMinVal || yMaxVal <= 0) {
			return(false);
		}
		return(true);
    }
    
    /** Calculate time from a position on the graph. */
    public double calculateTime(int x) {
        double t;
        if(x < gridBounds.x) {
        	t = xMinVal;
        } else if(x >= (gridBounds.x + gridBounds.width)) {
        	t = xMaxVal;
        } else {
        	// Inside the grid the fraction runs from 0 to just under 1. With the grid at x 31,
        	// width 338 and time 0 to 2, x 200 gives 169/338 = 0.5 and time 1.0.
        	double fract = (double)(x - gridBounds.x) / (double)gridBounds.width;
        	t = xMinVal + fract * (xMaxVal - xMinVal);
		}
        // check for sanity
        if(t < 0.0d) {
    		t = 0.0d;
    	}
        return(t);
    }

    /** Calculates thrust from a position on the graph (Units.NEWTON or Units.LBFORCE). */
    public double calculateThrust(int y, int units) {
        double f = calculateThrust(y);
        // This converts the axis value into the requested units. Unset units (DEFAULT_UNITS)
        // count as Newtons, as getThrustUnits reports.
        if(units != yUnits) {
	        if(units == Units.LBFORCE && getThrustUnits() == Units.NEWTON) {
	    		f /= Units.LBFORCE_TO_NEWTON;
			} else if(units == Units.NEWTON && yUnits == Units.LBFORCE) {
				f *= Units.LBFORCE_TO_NEWTON;
			}
        }
        if(f < 0.0d) {
    		f = 0.0d;
    	}
        return(f);
    }
    
    /** Calculates thrust from a position on the graph. */
    public double calculateThrust(int y) {
    	double f;
    	if(y < gridBounds.y) {
    		f = yMaxVal;
    	} else if(y >= (gridBounds.y + gridBounds.height)) {
    		f = yMinVal;
    	} else {
    		// Screen y grows downward, so the fraction is measured up from the bottom edge. With
    		// the grid at y 31, height 238 and thrust 0 to 100, y 150 gives 119/238 = 0.5 and 50.
    		double fract = (double)((gridBounds.y + gridBounds.height) - y) / (double)gridBounds.height;
    		f = yMinVal + fract * (yMaxVal - yMinVal);
    	}
        // sanity check
        if(f < 0.0d) {
    		f = 0.0d;
    	}
    	return(f);
    }
    
    /** Calculates the time and thrust (in Newtons) for a location on the graph. */
    public Sample calculateSample(int x, int y) {
        double t = calculateTime(x);
        // Thrust is always returned in Newtons here, whatever the axis units.
        double f = calculateThrust(y,Units.NEWTON);
        return(new Sample(t,f));
    }
    
    /** Calculates a horizontal graph position from a time value. */
    public int calculateX(double t) {
        double fract = (t - xMinVal) / (xMaxVal - xMinVal);
        // xMaxVal maps to x + width, which calculateTime maps back to xMaxVal. Times outside the
        // range land outside the grid, as nothing is clamped here. Equal minimum and maximum make
        // the division infinite or NaN, so call only when isComplete() holds.
        return(gridBounds.x + (int)Math.round(fract * gridBounds.width));
    }
    
    /** Calculated a vertical graph position from a thrust value (Units.NEWTON or Units.LBFORCE). */
    public int calculateY(double f, int units) {
    	// convert units if necessary
        if(units != yUnits) {
	        if(units == Units.LBFORCE && getThrustUnits() == Units.NEWTON) {
	    		f *= Units.LBFORCE_TO_NEWTON;
			} else if(units == Units.NEWTON && yUnits == Units.LBFORCE) {
				f /= Units.LBFORCE_TO_NEWTON;
			}
        }

        // figure out vertical position
    	double fract = (f - yMinVal) / (yMaxVal - yMinVal);
    	// This inverts calculateThrust: yMinVal maps to the bottom edge (y + height) and yMaxVal
    	// to the top, so a round trip returns the same thrust up to rounding.
    	int y = (gridBounds.y + gridBounds.height) - (int)Math.round(fract * gridBounds.height);
        return(y);
    }
    
    /**
     * Adds a property change listener.
     * @param listener the listener to be added
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propChange.addPropertyChangeListener(listener);
    }

    /**
     * Adds a property change listener.
     * @param listener the listener to be added
     */
    public void addPropertyChangeListener(final String propName, PropertyChangeListener listener) {
        propChange.addPropertyChangeListener(propName,listener);
    }
    
    /**
     * Removes a property change listener.
     * @param listener the listener to be removed
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propChange.removePropertyChangeListener(listener);
    }
}
