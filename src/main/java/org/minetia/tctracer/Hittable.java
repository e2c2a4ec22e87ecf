package org.minetia.tctracer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Generic base class for a Hittable object.  
 */
public abstract class Hittable {

  /**
   * Drag modes name the direction of motion. DRAG_HORIZ moves along x and shows a vertical line;
   * DRAG_VERT moves along y and shows a horizontal one.
   */
  public static final int DRAG_NONE = 0;
  public static final int DRAG_ANY = 1;
  public static final int DRAG_HORIZ = 2;
  public static final int DRAG_VERT = 3;
  
  /** The origin point. */
  public Point origin;

  /** Absolute bounding rectangle. */
  public Rectangle bounds;

  /** True if the object is currently in focus. */
  public boolean focused;

  /** Last point drawn for "live" feedback. */
  private Point lastFBpoint;

  /** Type of "live" feedback drawn. */
  private int lastFBtype;

  /**
   * Basic constructor.
   * 
   * @param x horizontal starting coordinate
   * @param y vertical starting coordinate
   */
  public Hittable(int x, int y) {
    super();
    origin = new Point(x, y);
    focused = false;
  }

  public abstract void paint(PaintContext pc);

  /**
   * Gets the drag mode of the object.
   * 
   * @return the drag mode constant
   */
  public abstract int getDragType();

  /**
   * Shows an "live" feedback XOR line indicating the current selected
   * position of an object, given by the indicated point.  Call this
   * repeatedly while an object is dragged.
   * <p>
   * An object should generally be dragged on its origin point.
   * <p>
   * The feedback will not be shown if the drag type is none.  The
   * drag type can restrict the feedback lines shown:
   * <ol>
   * <li>for <em>any</em> drag type, both the horizontal and vertical
   *   lines are shown;
   * <li>for <em>horizontal</em> drag type, only the vertical line is shown;
   * <li>for <em>vertical</em> drag type, only the horizontal line is shown.
   * </ol>
   * <p>
   * The lines are drawn using XOR mode so the lines should be erased
   * with a second call to this method, call {@link #clearFeedback}.
   * 
   * @param c the host component over which the object will be dragged
   * @param at the point at which the origin was dragged to
   */
  public void showFeedback(JComponent c, Point at) {
    // XOR against the background means drawing the same line twice restores the pixels. That is
    // how the previous line is erased before the new one is drawn.
    Graphics g = c.getGraphics();
    g.setXORMode(c.getBackground());
    Dimension sz = c.getSize();
    // clear previous
    if ((lastFBpoint != null) && (lastFBtype != DRAG_NONE))
      drawFeedbackLines(g, sz, lastFBpoint, lastFBtype);
    int dragType = getDragType();
    if (dragType != DRAG_NONE)
      drawFeedbackLines(g, sz, at, dragType);
    // save this point
    lastFBpoint = at;
    // The drag type is saved with the point, so the erase redraws exactly the same lines even if
    // getDragType changes between calls.
    lastFBtype = dragType;
    g.dispose();
  }

  /**
   * Erases any drawn "live" feedback lines shown by the drag operation.
   * This over-paint the lines at the last-drawn point to erase them.
   * 
   * @param c the host component over which the object was dragged
   */
  public void clearFeedback(JComponent c) {
    if ((lastFBpoint != null) && (lastFBtype != DRAG_NONE)) {
      Graphics g = c.getGraphics();
      g.setXORMode(c.getBackground());
      drawFeedbackLines(g, c.getSize(), lastFBpoint, lastFBtype);
      g.dispose();
    }
    // Reset so that a later showFeedback does not XOR a line that is already gone, which would
    // draw it back.
    lastFBpoint = null;
    lastFBtype = DRAG_NONE;
  }

  /**
   * Basic constructor.
   */
  protected Hittable() {
    // This constructor leaves origin null; only the coordinate constructor sets it.
    super();
    focused = false;
    lastFBpoint = null;
    lastFBtype = DRAG_NONE;
  }

  /**
   * Draws the "live" feedback lines for an object. 
   * 
   * @param g the graphics context to use
   * @param size the size of the host widget
   * @param at the origin point of the object
   * @param dragType the object drag type
   */
  private void drawFeedbackLines(Graphics g, Dimension size, Point at,
    int dragType) {
    // Lines span the whole host component, ending at width-1 and height-1, the last pixels inside
    // it.
    if ((dragType == DRAG_ANY) || (dragType == DRAG_VERT))
        g.drawLine(0, at.y, size.width-1, at.y);
    if ((dragType == DRAG_ANY) || (dragType == DRAG_HORIZ))
      g.drawLine(at.x, 0, at.x, size.height-1);
  }

}
