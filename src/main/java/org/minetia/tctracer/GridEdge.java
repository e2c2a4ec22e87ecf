package org.minetia.tctracer;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Adjustable edge of a grid overlay.
 * The left and right edges are always adjusted along their x-axis, and the
 * top and bottom edges are always adjusted along their y-axis (lines do
 * not change orientation).
 */
public class GridEdge extends Hittable {


  public GridEdge(Rectangle b, int e) {
    // THICKNESS 8 gives 4 on each side. Example: bounds (50, 20, 300, 200) give a left band of
    // (46, 20, 8, 200).
    int halfThick = THICKNESS / 2; // half the hit thickness on each side of the line
    edge = e;

    // origin is the bottom-left corner for both the left and bottom edges. paint uses only
    // origin.x for vertical edges and only origin.y for horizontal ones.
    switch (edge) {
      case LEFT_EDGE:
        // in the left or right case, the hit band is centered on the edge's x position
        origin = new Point(b.x, b.y + b.height);
        bounds = new Rectangle(origin.x - halfThick, b.y, THICKNESS, b.height);
        break;
      case RIGHT_EDGE:
        origin = new Point(b.x + b.width, b.y + b.height);
        bounds = new Rectangle(origin.x - halfThick, b.y, THICKNESS, b.height);
        break;

      case TOP_EDGE:
        // in the top or bottom case, the hit band is centered on the edge's y position
        origin = new Point(b.x, b.y);
        bounds = new Rectangle(b.x, origin.y - halfThick, b.width, THICKNESS);
        break;
      case BOTTOM_EDGE:
        origin = new Point(b.x, b.y + b.height);
        bounds = new Rectangle(b.x, origin.y - halfThick, b.width, THICKNESS);
        break;

      default:
        // Only the four edge codes 1 to 4 are accepted.
        throw new IllegalArgumentException("invalid edge specified");
    }
  }



  /**
   * Returns the orientation of the edge, either horizontal or vertical.
   */
  public int getOrientation() {
    if (edge == TOP_EDGE || edge == BOTTOM_EDGE) {
      return HORIZONTAL;
    }
    else {
      // Any code other than top or bottom reports vertical, but the constructor admits only the
      // four codes.
      return VERTICAL;
    }
  }



  @Override
  public void paint(PaintContext g) {
    if (focused) {
      g.setLine(g.getPreferences().getSelectionColor(), LINE_WIDTH);
    }
    else {
      g.setLine(g.getPreferences().getGridColor(), LINE_WIDTH); // always visible
    }

    // left and right edges are vertical lines, top and bottom are horizontal
    int orient = getOrientation();
    if (orient == VERTICAL) {
      // The line spans the band's length, which equals the grid side it was built from.
      g.drawLine(origin.x, bounds.y, origin.x, bounds.y + bounds.height);
    }
    else {
      g.drawLine(bounds.x, origin.y, bounds.x + bounds.width, origin.y);
    }
  }



  /**
   * Edge dragging only works along one axis.
   */
  @Override
  public int getDragType() {
    if (getOrientation() == VERTICAL) {
      return DRAG_HORIZ; // vertical edge moves horizontally
    }
    else {
      return DRAG_VERT; // horizontal edge moves vertically
    }
  }



  /**
   * Read by EditCanvas to tell the grid overlay which side to move.
   */
  public int edge;

  public static final int THICKNESS = 8;
  public static final int LINE_WIDTH = 2;

  public static final int LEFT_EDGE = 1;
  public static final int RIGHT_EDGE = 2;
  public static final int TOP_EDGE = 3;
  public static final int BOTTOM_EDGE = 4;

  public static final int HORIZONTAL = 1;
  public static final int VERTICAL = 2;

}
