package org.minetia.tctracer;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Rectangular area used to edit the track of the MineTia, either by
 * drawing points over the grid or by adjusting the position of the
 * grid edges. Points are forced onto the grid when it is specified.
 */
public class EditCanvas extends JPanel implements
  PropertyChangeListener, ComponentListener, MouseListener, MouseMotionListener
{

  /**
   * Creates a canvas for editing a grid.
   * Sets the color from the default user preferences.
   */
  public EditCanvas() {
    // do not require the actual preferences, default use
    prefs = new UserPrefs();
    // The default preferences get no listener here. Background and other settings follow
    // preference changes only after setPreferences attaches one.
    setBackground(prefs.getBackColor());
    // create starting point list
    points = new ArrayList<DrawnPoint>();
    // listen for own resize
    addComponentListener(this);
    // Press, release, exit and motion events all feed the focus and drag state held in focused,
    // mouseDownAt and mouseDragging.
    addMouseListener(this);
    addMouseMotionListener(this);
    // calculate initial image bounds; the size is not known until the first resize
    layoutImage();
    // Left unset, so the first resize lays the canvas out without scaling the grid or points.
    prevSize = null;
  }



  /**
   * Sets a new background image, or null to remove an existing image. The image size
   * is not modified. Nothing is done if the given image is already shown.
   */
  public void setBackgroundImage(Image image) {
    // This is an identity comparison. Passing the same Image object again does no repaint, even if
    // its pixels changed.
    if (image != backImage) {
      backImage = image;
      repaint();
    }
  }



  /**
   * Reports whether there is a background image to paint.
   */
  public boolean hasBackgroundImage() {
    if (backImage != null) {
      return true;
    }
    else {
      return false;
    }
  }



  /**
   * Sets the user preferences for this canvas. Changing this reference will
   * automatically update the canvas contents.
   * @exception NullPointerException
   *        The preferences object must be specified.
   */
  public void setPreferences(UserPrefs p) {
    if (p == null) {
      throw new NullPointerException("preferences must be specified");
    }
    // The old listener is removed before the reference is replaced, so the canvas never listens to
    // two preference objects.
    if (p != prefs) {
      if (prefs != null) {
        prefs.removePropertyChangeListener(this);
      }
      prefs = p; // then we can add the property change listener
      prefs.addPropertyChangeListener(this);
      // repaint based on new settings, of which only the background is held by the component
      setBackground(prefs.getBackColor());
      repaint();
    }
  }



  /**
   * Sets the current grid overlay information.
   * Changing these values will automatically
   * update the canvas contents.
   * @exception NullPointerException
   *        The grid info object must be specified
   */
  public void setGridOverlay(GridOverlay g) {
    if (g == null) {
      throw new NullPointerException("grid must be specified");
    }
    if (g != gridInfo) {
      if (gridInfo != null) {
        gridInfo.removePropertyChangeListener(this);
      }
      gridInfo = g;
      gridInfo.addPropertyChangeListener(this);
      // layout will be set correctly even if newly added
      layoutEdges();
      repaint();
    }
  }




  /**
   * Sets the current MineTia for annotation. Changing
   * this value will automatically update the canvas contents.
   * @exception NullPointerException
   *        The thrust curve must be specified
   */
  public void setMineTia(MineTia tc) {
    if (tc == null) {
      throw new NullPointerException("thrust curve must be specified");
    }
    if (tc != mineTia) {
      if (mineTia != null) {
        mineTia.removePropertyChangeListener(this);
      }
      mineTia = tc;
      mineTia.addPropertyChangeListener(this);
      repaint();
    }
  }




  public int getEditMode() {
    return editMode;
  }



  /**
   * Sets the current editing mode for adding and overpainting points or adjusting
   * the grid edges. These must be one of the defined values.
   */
  public void setEditMode(int e) {
    if (e != editMode) {
      // Focus is cleared under the old mode first, because hitTest finds points only in
      // POINTS_EDIT and edges only in GRID_EDIT.
      updateFocus(null);
      int old = editMode;
      editMode = e;
      layoutEdges(); // needs to recalculate correct edges even if not used
      repaint();
      propChange.firePropertyChange(EDIT_MODE_PROP, old, e);
    }
  }



  public int getPointCount() {
    if (points == null) {
      return 0;
    }
    else {
      return points.size();
    }
  }
  
  /**
   * Returns the live list, not a copy. clearPoints swaps in a new list, so an earlier returned
   * reference keeps the old points.
   */
  public Iterable<DrawnPoint> getDrawnPoints() {
    if (points == null) {
      return null;
    }
    else {
      return points;
    }
  }



  /**
   * Returns a set of samples corresponding to the drawn points, one per point,
   * in the order of the point list.
   */
  public Sample[] calculateSamples() {
    if (gridInfo == null || points == null) {
      return new Sample[0];
    }
    // Points are inserted in x order, but movePoint does not re-sort. The samples follow list
    // order, which need not be x order.
    int count = points.size();
    Sample[] array = new Sample[count];
    for (int i = 0; i < count; i++) {
      DrawnPoint p = points.get(i);
      array[i] = gridInfo.calculateSample(p.origin.x, p.origin.y);
    }
    return array;
  }




  /**
   * Removes all points on the canvas
   */
  public void clearPoints() {
    // check, allows for shared reference
    if (points != null && points.size() > 0) {
      // A new list is made instead of calling clear(), so holders of the old list are not emptied
      // under them.
      points = new ArrayList<DrawnPoint>();
      repaint();
      // PropertyChangeSupport always fires when both old and new values are null, so listeners
      // learn that the points changed, with no detail.
      propChange.firePropertyChange(POINTS_PROP, null, null);
    }
  }




  /**
   * Adds a new listener to the list of property change notification. All
   * listeners will be notified of all property change fires, so it is up to the
   * listener to properly handle the event.
   */
  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    propChange.addPropertyChangeListener(listener);
  }



  /**
   * Adds a new listener to the list of property change firing for a specified
   * property.
   */
  @Override
  public void addPropertyChangeListener(String propName, PropertyChangeListener listener) {
    propChange.addPropertyChangeListener(propName, listener);
  }



  /**
   * Removes a listener from the property change firing list.
   */
  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    propChange.removePropertyChangeListener(listener);
  }



  //=== General Drawing ===
  
  /**
   * Paints this component. This draws the background image first, if one
   * is present, then covers it with the grid overlay, drawn points and
   * annotations.
   */
  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g); // removes existing paint

    // paint image if available, scaled to the image bounds
    if (backImage != null && imageBounds != null) {
      // The image is stretched to imageBounds, not kept at its natural size. Transparent pixels
      // are filled with the background color.
      g.drawImage(backImage,
                  imageBounds.x, imageBounds.y, imageBounds.width, imageBounds.height,
                  getBackground(), null);
    }

    // promote to graphics to allow modification of the pen width
    Graphics2D g2d = (Graphics2D)g;
    PaintContext ctx = new PaintContext(g2d, prefs);

    // draws the grid overlay after the image so that the image does not cover it
    if (gridInfo != null) {
      paintGrid(ctx);
    }
    // paints the user points with the curve color
    paintPoints(ctx);

    // Annotations are painted last, so the average thrust and burn lines sit on top of the points.
    if (mineTia != null && gridInfo != null) {
      paintAnnot(ctx);
    }
  }




  //=== Property Changes ===

  public void propertyChange(PropertyChangeEvent e) {
    if (e.getSource() == prefs) {
      // if backcolor has changed, change directly
      if (e.getPropertyName().equals("backColor")) {
        // Only backColor is pushed into the component. The other colors are read from prefs while
        // painting.
        setBackground(prefs.getBackColor());
      }
      // always repaint since any preference can affect the grid overlay
      repaint();
    }
    else if (e.getSource() == gridInfo) {
      // only grid bounds change will cause an updating of the edges
      if (e.getPropertyName().equals("gridBounds")) {
        // GridEdge objects hold copies of the bounds. If they are not rebuilt, their hit bands
        // stay at the old grid position.
        layoutEdges();
      }
      repaint();
    }
    else if (e.getSource() == mineTia) {
      repaint();
    }
  }



  //=== Component Changes ===

  public void componentResized(ComponentEvent e) {
    Dimension newSize = getSize();

    if (prevSize == null) {
      // initialize condition
      prevSize = newSize; // scale by 1 this time, since relative sizes are not known
    }
    else if (newSize.equals(prevSize)) {
      // no size change, nothing to do
      return;
    }

    // scaling is based on change ratios on the inset component
    int pad2 = 2 * IMAGE_PAD;
    // With IMAGE_PAD 10, a width change from 420 to 620 gives scaleX = 600 / 400 = 1.5.
    double scaleX = (double)(newSize.width - pad2) / (double)(prevSize.width - pad2);
    double scaleY = (double)(newSize.height - pad2) / (double)(prevSize.height - pad2);

    // if the grid bounds are set, adjust them based on the new size
    if (gridInfo != null) {
      gridInfo.setTotalSize(newSize);
      // Position is scaled relative to the padded origin, while width and height scale directly. A
      // 200 wide grid becomes 300 at scale 1.5.
      Rectangle prev = gridInfo.getGridBounds();
      // bounds are offset from the image origin but need to be scaled as a total size
      int x = IMAGE_PAD + (int)Math.round((prev.x - IMAGE_PAD) * scaleX);
      int y = IMAGE_PAD + (int)Math.round((prev.y - IMAGE_PAD) * scaleY);
      Rectangle adjusted = new Rectangle(x, y,
                                         (int)Math.round(prev.width * scaleX),
                                         (int)Math.round(prev.height * scaleY));
      // An edge dragged into the pad would scale past the canvas, so it stops where a drag stops.
      gridInfo.setGridBounds(adjusted.intersection(new Rectangle(newSize.width - GridOverlay.EDGE_PAD - 1,
                                                                 newSize.height - GridOverlay.EDGE_PAD - 1)));
    }

    // the position of all the points also need to scale within the grid
    if (points != null) {
      for (DrawnPoint p : points) {
        // Example at scale 1.5: a point at x 110 moves to 10 + round(100 * 1.5) = 160.
        int x = IMAGE_PAD + (int)Math.round((p.origin.x - IMAGE_PAD) * scaleX);
        int y = IMAGE_PAD + (int)Math.round((p.origin.y - IMAGE_PAD) * scaleY);
        p.move(x, y);
      }
      // the points moved, so listeners re-read them against the scaled grid
      propChange.firePropertyChange(POINTS_PROP, null, null);
    }

    // always re-layout in case one of the components has changed state
    layoutImage();
    // Edges are rebuilt after the grid bounds change, so their hit bands match the scaled grid.
    layoutEdges();

    // reset prev size for next modification
    prevSize = newSize;

    // always repaint
    repaint();
  }
  public void componentMoved(ComponentEvent e) { }
  public void componentShown(ComponentEvent e) { }
  public void componentHidden(ComponentEvent e) { }



  //=== Mouse Events ===

  public void mouseClicked(MouseEvent e) { }



  /**
   * Stores the mouse location for later events such as released, and
   * updates the focused object, if that has changed from the last event.
   */
  public void mousePressed(MouseEvent e) {
    Point pt = e.getPoint();

    // update focus before beginning any mouse event handling
    updateFocus(pt);

    // if not popup trigger, default to left-button mouse down tracking
    if (!e.isPopupTrigger()) {
      // Each press starts with no drag. A drag begins only once mouseDragged sees at least
      // DRAG_MIN pixels of movement.
      mouseDownAt = pt;
      mouseDragging = false;
    }
  }



  /**
   * Performs the action specified on a mouse up based on the edit mode
   * and the current mouse position.
   */
  public void mouseReleased(MouseEvent e) {
    // ignore mouse up unless down is specified
    if (!e.isPopupTrigger() && mouseDownAt != null) {
      Point endPt = e.getPoint();

      // if dragging, clear it
      if (mouseDragging) {
        if (focused != null) {
          focused.clearFeedback(this);
        }
      }

      // Adding a point uses the press position, while moving one uses the release position.
      if (editMode == POINTS_EDIT) {
        // if no focus object and no drag, is either add point or nothing
        if (focused == null && !mouseDragging && gridInfo != null) {
          // Example with grid bounds (50, 20, 300, 200): a press at x 50 is rejected by the strict
          // left test. A press at (51, 224) is accepted, and forceToGrid pulls its y up to 220.
          Rectangle bounds = gridInfo.getGridBounds();

          // the down point must be within the grid bounds, allowing a little
          // bleed below the bottom edge
          if (mouseDownAt.x > bounds.x &&
              mouseDownAt.y >= bounds.y &&
              mouseDownAt.x <= bounds.x + bounds.width &&
              mouseDownAt.y <= bounds.y + bounds.height + 4) {
            // add a point at the position. correct any slop off grid before creating the point
            Point onGrid = forceToGrid(mouseDownAt);
            DrawnPoint p = new DrawnPoint(onGrid.x, onGrid.y);
            addPoint(p);
          }
        }
        // if hovering over an existing point, then may need to move or delete it
        else if (focused instanceof DrawnPoint) {
          // A press and release on a point that moved less than DRAG_MIN pixels never becomes a
          // drag, so it deletes the point.
          DrawnPoint p = (DrawnPoint)focused;
          if (mouseDragging) {
            // move point to target, correcting any slop off grid
            movePoint(p, forceToGrid(endPt));
          }
          else {
            // click is the same as an erase, always remove
            removePoint(p);
          }
        }
      }
      else {
        // grid edges are adjusted to the latest mouse location
        if (editMode == GRID_EDIT && focused instanceof GridEdge) {
          // Only the release position moves the edge. Intermediate drag positions change only the
          // feedback.
          adjustEdge((GridEdge)focused, endPt);
        }
      }
    }

    // clear before leaving
    mouseDownAt = null;
    mouseDragging = false;
  }



  public void mouseEntered(MouseEvent e) { }
  
  
  
  /**
   * Clears the focused object when just exiting. If dragging and the mouse leaves
   * the control the focused object remains in effect until mouse up even outside
   * the bounds.
   */
  public void mouseExited(MouseEvent e) {
    // Focus is kept while dragging, so releasing outside the canvas still completes the move.
    if (!mouseDragging) {
      updateFocus(null);
    }
  }


  
  //=== Mouse Motion Events ===

  private static int DRAG_MIN = 2; // pixel count below which does not count as dragging

  /**
   * Checks whether the mouse was pressed previously over an object of interest, and
   * if the new location qualifies as a drag gesture based on the object's current
   * specified drag style.
   */
  public void mouseDragged(MouseEvent e) {
    // ignore unless mouse down and focused
    if (mouseDownAt != null && focused != null) {
      Point nowAt = e.getPoint();
      // DRAG_HORIZ and DRAG_VERT start on movement along their own axis. Any other value,
      // including DRAG_ANY, starts on movement along either axis.
      int dragType = focused.getDragType();

      // if not already dragging, then test whether a drag gesture should be started
      // (DRAG_NONE means not draggable)
      if (!mouseDragging && dragType != Hittable.DRAG_NONE) {
        boolean startDrag = false;
        switch (dragType) {

          case Hittable.DRAG_HORIZ: // horizontal drag, only need to drag along one axis
            // With DRAG_MIN 2, a 1 pixel move leaves mouseDragging false, while a 2 pixel move
            // starts the drag.
            startDrag = Math.abs(nowAt.x - mouseDownAt.x) >= DRAG_MIN;
            break;

          case Hittable.DRAG_VERT: // vertical drag
            startDrag = Math.abs(nowAt.y - mouseDownAt.y) >= DRAG_MIN;
            break;

          default: // either axis is user drag indication
            startDrag = Math.abs(nowAt.x - mouseDownAt.x) >= DRAG_MIN ||
                        Math.abs(nowAt.y - mouseDownAt.y) >= DRAG_MIN;
        }
        // if drag should start, then start the drag
        if (startDrag) {
          focused.showFeedback(this, nowAt);
          // signal drag mode
          mouseDragging = true;
        }
      }
      else if (mouseDragging) {
        // always update feedback if dragging
        focused.showFeedback(this, nowAt);
      }
    }
  }



  /**
   * Updates the currently focused object based on the specified location.
   */
  public void mouseMoved(MouseEvent e) {
    updateFocus(e.getPoint());
  }



  public static final int BORDER_WIDTH = 2;
  public static final int GRID_WIDTH = 1;
  public static final int ANNOT_WIDTH = 1;
  public static final int CURVE_WIDTH = 2;

  /**
   * editMode defaults to 0, so a new canvas is in NO_EDIT, where hitTest finds nothing and
   * releases do nothing.
   */
  public static final int NO_EDIT = 0;
  public static final int GRID_EDIT = 1;
  public static final int POINTS_EDIT = 2;
  
  /**
   * Inset on every side of the panel for the image. Resize scaling is measured on the area inside
   * it.
   */
  public static final int IMAGE_PAD = 10;
  
  // padding on the label positions
  public static final int LABEL_PAD = 3;

  public static final String POINTS_PROP = "points";
  public static final String EDIT_MODE_PROP = "editMode";
  public static final String FOCUS_PROP = "focused";

  private static final long serialVersionUID = 1L;


  //=== Properties ===

  // displayed background image, if any
  private Image backImage;

  // offset & size of the image scale on the panel
  private Rectangle imageBounds;

  // grid position, divisions and value ranges
  private GridOverlay gridInfo;

  // thrust curve for annotation
  private MineTia mineTia;

  // user preferences, pre-configs to the point that the preferences should never be null
  private UserPrefs prefs;

  // user points drawn onto the canvas
  private ArrayList<DrawnPoint> points;

  // clickable grid edges for adjusting the grid
  private ArrayList<GridEdge> edges;

  // editing method for changing the canvas
  private int editMode;

  // the current item under the mouse
  private Hittable focused;

  // mouse down point, set on press, cleared on release.
  private Point mouseDownAt;
  /**
   * Becomes true only after the drag threshold is passed during the current press.
   */
  private boolean mouseDragging;

  // previous size, to handle a scaling change
  private Dimension prevSize;

  // listeners attached to this object only
  private PropertyChangeSupport propChange = new PropertyChangeSupport(this);



  //=== Private Methods ===
  
  private void updateFocus(Point pt) {
    // A null point clears focus. It is passed when the mode changes or the mouse leaves.
    Hittable hit = null;
    if (pt != null) {
      hit = hitTest(pt);
    }
    // if the hit has changed, then clean up and re-focus
    if (hit != focused) {
      // keep pointer to previous focus for painting clean-up
      Hittable old = focused;
      // cleanup any previous
      if (focused != null) {
        // The flag on the Hittable drives its highlighted painting, so it is cleared on the old
        // item before the new one is set.
        focused.focused = false;
        focused = null;
        // clear bounds of item to avoid artifacts
        repaint(old.bounds);
      }
      // re-direct the canvas to the new focus, show quick repaint
      if (hit != null) {
        focused = hit;
        focused.focused = true;
        // Only the old and new item bounds are repainted, not the whole canvas.
        repaint(focused.bounds);
      }
      
      updateCursor();
      
      // deliver event if anything is listening
      propChange.firePropertyChange(FOCUS_PROP, old, focused);
    }
  }



  /**
   * Returns the point or grid edge (depending on the edit mode) whose bounds
   * contain the given point, or null if there is none.
   */
  private Hittable hitTest(Point at) {
    // Points are searched in list order, and the first one containing the location wins.
    if (editMode == POINTS_EDIT && points != null) {
      for (DrawnPoint p : points) {
        if (p.bounds.contains(at)) {
          return p;
        }
      }
    }

    // if in a grid edit mode, check position against edge bounds
    if (editMode == GRID_EDIT && edges != null) {
      for (GridEdge e : edges) {
        // Edges are built left, top, right, bottom, so where bands overlap at a corner the earlier
        // edge takes the hit.
        if (e.bounds.contains(at)) {
          return e;
        }
      }
    }

    return null;
  }



  /**
   * Paints the grid guide lines with their value labels and the grid edges.
   */
  private void paintGrid(PaintContext g) {
    // do nothing if nothing is set
    if (gridInfo == null) {
      return;
    }
    Rectangle bounds = gridInfo.getGridBounds();

    // grid & annotations are same color, just different line widths
    g.setColor(prefs.getGridColor());

    //=== Horizontal guides (along time) ===
    
    // guidelines are placed at even fractions of the grid width, labelled
    // with the corresponding time values
    int divs = gridInfo.getXSubDivisions();

    if (divs > 0) {
      // intervals are number of divisions+1 over the total width
      double widFrac = bounds.width / (double)(divs + 1);
      double timeFrac = (gridInfo.getXMaxValue() - gridInfo.getXMinValue()) / (double)(divs + 1);

      // add vertical guide lines, labelled horizontally across bottom
      g.setLine(prefs.getGridColor(), GRID_WIDTH);
      for (int i = 0; i < divs; i++) {
        int x = bounds.x + (int)Math.round((i + 1) * widFrac);
        g.drawLine(x, bounds.y, x, bounds.y + bounds.height);
        // bottoms are aligned
        double t = gridInfo.getXMinValue() + (i + 1) * timeFrac;
        paintLabel(g, t, x, bounds.y + bounds.height + LABEL_PAD, -0.5, 0);
      }

    }
    
    // min and max labels are always shown, regardless of guidelines
    paintLabel(g, gridInfo.getXMinValue(),
               bounds.x, bounds.y + bounds.height + LABEL_PAD,
               -0.5, 0);
    paintLabel(g, gridInfo.getXMaxValue(),
               bounds.x + bounds.width, bounds.y + bounds.height + LABEL_PAD,
               -0.5, 0);

    
    //=== Vertical guides (along thrust) ===

    divs = gridInfo.getYSubDivisions();

    if (divs > 0) {
      // add horizontal lines across the grid at even fractions of the height
      double hgtFrac = bounds.height / (double)(divs + 1);
      double thrFrac = (gridInfo.getYMaxValue() - gridInfo.getYMinValue()) / (double)(divs + 1);

      g.setLine(prefs.getGridColor(), GRID_WIDTH);
      for (int i = 0; i < divs; i++) {
        // Screen y grows downward, so thrust guides are measured up from the bottom edge.
        int y = bounds.y + bounds.height - (int)Math.round((i + 1) * hgtFrac);
        g.drawLine(bounds.x, y, bounds.x + bounds.width, y);
        double t = gridInfo.getYMinValue() + (i + 1) * thrFrac;
        // label
        paintLabel(g, t, bounds.x - LABEL_PAD, y, -1, -0.5);
      }
    }

    paintLabel(g, gridInfo.getYMinValue(),
               bounds.x - LABEL_PAD, bounds.y + bounds.height,
               -1, -0.5);
    paintLabel(g, gridInfo.getYMaxValue(),
               bounds.x - LABEL_PAD, bounds.y,
               -1, -0.5);


    //=== Draw Grid ==

    // overpaint the grid lines with the edges
    if (edges == null || edges.size() < 1) {
      // Fallback for when no edges have been laid out yet.
      g.setLine(prefs.getGridColor(), BORDER_WIDTH);
      g.drawRect(bounds);
    }
    else {
      for (GridEdge e : edges) {
        e.paint(g);
      }
    }
  }



  private void paintAnnot(PaintContext g) {
    // none if there is no annotation object or if the annotation object is empty
    if (gridInfo == null || mineTia == null || mineTia.size() < 1) {
      return;
    }
    Rectangle bounds = gridInfo.getGridBounds();

    // paint with annotation color, annotations are thinner than a grid line
    g.setLine(prefs.getAnnotationColor(), ANNOT_WIDTH);

    //=== Vertical guides (along thrust) ===

    // average thrust line
    double val = mineTia.getStdAvgThrust();
    if (val > 0) {
      int y = gridInfo.calculateY(val, Units.NEWTON);
      g.dashedLine(bounds.x, y, bounds.x + bounds.width, y);
    }
    
    //=== Horizontal guides (along time) ===

    // start & end of burn; the start is skipped when it sits on the left edge
    val = mineTia.getStdBurnStart();
    int x = gridInfo.calculateX(val);
    // The start line is left out when it is within one pixel of the left edge. The end line is
    // always drawn.
    if (x > bounds.x + 1) {
      g.dashedLine(x, bounds.y, x, bounds.y + bounds.height);
    }
    val = mineTia.getStdBurnEnd();
    x = gridInfo.calculateX(val);
    g.dashedLine(x, bounds.y, x, bounds.y + bounds.height);
  }



  private void paintLabel(PaintContext g,
                            double value, int x, int y,
                            double adjustX, double adjustY)
  {
    // round values to two places
    value = Math.round(value * 100) / 100.0;
    // Example: 1.23456 rounds to 1.23, and 2 prints as 2.0. Double.toString uses exponent form
    // such as 1.0E7 for ten million and above.
    String print = Double.toString(value);
    g.drawTextAdjust(print, x, y, adjustX, adjustY);
  }



  /**
   * Draws the user plotted points.
   */
  private void paintPoints(PaintContext g) {
    if (points == null) {
      return; // do nothing
    }

    // the curve starts at the bottom-left of the grid, if there is one
    Point last = null;
    if (gridInfo != null) {
      Rectangle bounds = gridInfo.getGridBounds();
      // Without a grid, the first point has no incoming segment.
      last = new Point(bounds.x, bounds.y + bounds.height);
    }
    g.setLine(prefs.getCurveColor(), CURVE_WIDTH);

    for (DrawnPoint p : points) {
      if (last != null) {
        // Segments join points in list order, so a point moved past its neighbours makes the curve
        // double back.
        g.drawLine(last.x, last.y, p.origin.x, p.origin.y);
      }
      last = p.origin;
    }

    // draw points after the lines so they are on top
    for (DrawnPoint p : points) {
      p.paint(g);
    }

  }



  /**
   * Layout the image's bounds, used when painting it later. This
   * insets the image by the padding on each side of the panel.
   */
  private void layoutImage() {
    // Example: a 500 by 300 panel gives an image rectangle at (10, 10), 480 by 280.
    imageBounds = new Rectangle(IMAGE_PAD, IMAGE_PAD,
                                getWidth() - 2 * IMAGE_PAD,
                                getHeight() - 2 * IMAGE_PAD);
  }



  /**
   * Creates edges for processing mouse events and for painting,
   * one on each side of the grid bounds.
   */
  private void layoutEdges() {
    // recalculate edge positions
    edges = new ArrayList<GridEdge>();

    if (gridInfo != null) {
      Rectangle bounds = gridInfo.getGridBounds();

      // Order matters to hitTest, which returns the first edge whose band contains the point.
      GridEdge edge = new GridEdge(bounds, GridEdge.LEFT_EDGE);
      edges.add(edge);
      edge = new GridEdge(bounds, GridEdge.TOP_EDGE);
      edges.add(edge);
      edge = new GridEdge(bounds, GridEdge.RIGHT_EDGE);
      edges.add(edge);
      edge = new GridEdge(bounds, GridEdge.BOTTOM_EDGE);
      edges.add(edge);
    }
  }



  private void adjustEdge(GridEdge edge, Point pt) {
    // vertical edges move along the x-axis, horizontal edges along the y-axis
    if (edge.getOrientation() == GridEdge.VERTICAL) {
      // Only one coordinate of pt is passed. The other is ignored for this edge.
      gridInfo.adjustGridEdge(edge.edge, pt.x);
    }
    else {
      gridInfo.adjustGridEdge(edge.edge, pt.y);
    }
  }



  /**
   * Forces the point to an on-grid position, bounded by the left
   * and bottom edge of the grid and the top and right of the canvas.
   */
  private Point forceToGrid(Point pt) {
    Rectangle bounds = gridInfo.getGridBounds();
    Dimension size = getSize(); // size is of the full canvas

    // test against constraining rectangle
    int x = pt.x, y = pt.y;
    // Clamps apply in this order: x at least one past the left edge, y no lower than the bottom
    // edge, y at least 4, then x at most 4 short of the canvas width. When two clamps conflict,
    // the later one wins.
    if (x <= bounds.x) {
      x = bounds.x + 1;
    }
    if (y > bounds.y + bounds.height) {
      y = bounds.y + bounds.height;
    }
    if (y < 4) {
      y = 4;
    }
    if (x + 4 >= size.width) {
      // Example: on a 400 wide canvas, x 398 becomes 396.
      x = size.width - 4;
    }
    // build replacement point
    return new Point(x, y);
  }



  /**
   * Adds a new point, inserted in order of its x-coordinate.
   * If the point equals an existing point then it is not added.
   */
  private boolean addPoint(DrawnPoint p) {
    if (points == null) {
      points = new ArrayList<DrawnPoint>();
    }
    // test against existing values
    if (points.contains(p)) {
      return false;
    }

    boolean done = false;
    // insert sorted on x-position to build as lines and calc samples
    for (int i = 0; i < points.size(); i++) {
      DrawnPoint other = points.get(i);
      // A point goes before the first one with strictly greater x, so a shared x goes after the
      // existing ones. Example: xs 10, 30 plus 20 gives 10, 20, 30.
      if (other.origin.x > p.origin.x) {
        points.add(i, p);
        done = true;
        break;
      }
    }
    // add to the end if gets this far
    if (!done) {
      points.add(p);
      done = true;
    }

    // fire a change with no detail
    propChange.firePropertyChange(POINTS_PROP, null, null);
    repaint();

    return true;
  }



  /**
   * Removes the point from the graph if it exists as a member of the canvas.
   * @return
   *      True if removed, false if not available.
   */
  private boolean removePoint(DrawnPoint p) {
    if (points != null && points.contains(p)) {
      points.remove(p);
      // fire no detail
      propChange.firePropertyChange(POINTS_PROP, null, null);
      repaint();

      return true;
    }
    else {
      return false;
    }
  }



  /**
   * Moves the existing point to a newly specified position.
   * @return
   *      False if no position change was made because the
   *      point is already at that position.
   */
  private boolean movePoint(DrawnPoint p, Point to) {
    if (p.origin.x == to.x && p.origin.y == to.y) {
      return false;
    }
    // move the point (even if ends up out-of-place in list)
    p.move(to.x, to.y);

    // fire no detail
    propChange.firePropertyChange(POINTS_PROP, null, null);
    repaint();

    return true;
  }



  private void updateCursor() {
    int cursor = Cursor.DEFAULT_CURSOR;
    if (focused != null) {
      int dragType = focused.getDragType();
      // Any other drag type gets the default cursor.
      switch (dragType) {
        case Hittable.DRAG_ANY: // free drag
          cursor = Cursor.MOVE_CURSOR;
          break;
        case Hittable.DRAG_HORIZ: // horizontal drag
          cursor = Cursor.W_RESIZE_CURSOR;
          break;
        case Hittable.DRAG_VERT: // vertical drag
          cursor = Cursor.N_RESIZE_CURSOR;
          break;
        default:
          break;
      }
    }

    setCursor(new Cursor(cursor));
  }

}
