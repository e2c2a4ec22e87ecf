/*
 * Represents a plotted point as a small filled circle that accepts any drag. It is painted in the
 * selection color when focused and in the curve color otherwise. Equality and hashing depend only
 * on its position.
 */
package org.minetia.tctracer;

import java.awt.Point;
import java.awt.Rectangle;

/** A "normal" point on a plot. */
public class DrawnPoint extends Hittable {
    public DrawnPoint(int x, int y) {
        super(x, y);
        // A square of side 2*RADIUS centered on (x, y). For (10, 10) it spans 6 to 14 on each
        // axis.
        bounds = new Rectangle(x - RADIUS, y - RADIUS, RADIUS*2, RADIUS*2);
        // Serials count up from 1 across all instances, one per constructed point.
        serial = nextSerial++;
    } 

    public void paint(PaintContext g) {
        if (focused) {
            g.setColor(g.getPreferences().getSelectionColor());
        } else {
            g.setColor(g.getPreferences().getCurveColor());
        }
        g.fillOval(bounds);
    }
    
    public void move(int x, int y) {
        origin = new Point(x, y);
        bounds = new Rectangle(x - RADIUS, y - RADIUS, RADIUS*2, RADIUS*2);
    }
    
    public int getDragType() { return DRAG_ANY; }
    
    public int hashCode() {
        // Equal points have the same x and y, so their products match. Distinct points can still
        // collide: (2, 3) and (3, 2) both give 6.
        return origin.x * origin.y;
    }
    
    public boolean equals(Object o) {
        if (o instanceof DrawnPoint) {
            DrawnPoint rhs = (DrawnPoint)o;
            if (origin.x == rhs.origin.x
                && origin.y == rhs.origin.y)
            {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }
    
    private static int nextSerial = 1;
    
    public static final int RADIUS = 4;
    
    public int serial;
}
