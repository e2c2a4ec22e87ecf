package org.minetia.tctracer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * The information needed to paint the contents of the plot: the graphics
 * context to draw on, the user's preferences and the current drawing state.
 * <p>
 * Unless otherwise specified, all methods assume the values are in pixels.
 */
public class PaintContext
{
	// The Graphics context to actually draw on
	private Graphics2D		graphics	= null;

	// The preferences
	private UserPrefs		prefs		= null;

	// Other data
	private int				alpha		= 255;
	/**
	 * -1 means no stroke has been set through setLine yet. setLine clamps widths to at least 1, so
	 * its first call always installs a stroke.
	 */
	private int				curStrokeWid= -1;
	/**
	 * Filled in on the first getFontMetrics call and never refreshed, so it matches the font that
	 * graphics had at that moment.
	 */
	private FontMetrics		metrics		= null;

	// Constants
	private static final int ALPHA_MAX = 255;

	/**
	 * Constructor.
	 */
	public PaintContext(Graphics2D graphics, UserPrefs prefs)
	{
		if (graphics == null)
			throw new NullPointerException("graphics context must be specified");
		if (prefs == null)
			throw new NullPointerException("preferences must be specified");

		this.graphics = graphics;
		this.prefs = prefs;

		// Set rendering hints to get antialiased drawing
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
								  RenderingHints.VALUE_ANTIALIAS_ON);

		// setAlpha throws if the preference is outside [0..1]. Any failure falls back to 127,
		// about half of 255.
		try
		{
			setAlpha(prefs.getDrawAlpha());
		}
		catch (Exception ex)
		{
			// If the value can't be set, use a half-transparent alpha
			alpha = 127;
		}
	}

	/**
	 * Get the graphics context object.
	 */
	public Graphics2D getGraphics()
	{
		return graphics;
	}

	/**
	 * Get the preferences object.
	 */
	public UserPrefs getPreferences()
	{
		return prefs;
	}

	/**
	 * Get the alpha value to be used when drawing. It is a double, from zero
	 * (completely transparent) to 1.0 (completely opaque).
	 */
	public double getAlpha()
	{
		// For example, alpha 127 gives 127 / 255 ≈ 0.498.
		return (double)alpha / ALPHA_MAX;
	}

	/**
	 * Set the alpha value. It must be between zero and 1.
	 * 
	 * @throws IllegalArgumentException
	 *             if the value isn't between 0 and 1
	 */
	public void setAlpha(double alphaValue)
	{
		// Rounding means 0.5 becomes Math.round(127.5) = 128, not 127.
		if ((alphaValue < 0.0) || (alphaValue > 1.0))
			throw new IllegalArgumentException("alpha value must be in [0..1]");

		// Convert to an int in [0..ALPHA_MAX]
		alpha = (int)Math.round(alphaValue * ALPHA_MAX);
	}

	/**
	 * Set the drawing color. The alpha is set according to the user's current
	 * parameters.
	 */
	public void setColor(Color c)
	{
		// See if we need to set the alpha
		if (alpha < ALPHA_MAX)
			c = new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);

		// At full alpha, c is passed on with whatever alpha it already had. Otherwise its own
		// alpha is replaced by the context's alpha.
		graphics.setColor(c);
	}

	/**
	 * Set the drawing color to be used for drawing. Also specify the stroke
	 * width (in pixels).
	 */
	public void setLine(Color c, int width)
	{
		// Ensure the line's as least a pixel wide
		if (width < 1)
			width = 1;

		setColor(c);

		// See if we have to change the width
		if (width != curStrokeWid)
		{
			// Create a new stroke
			Stroke s = new BasicStroke(width, BasicStroke.CAP_ROUND,
									   BasicStroke.JOIN_ROUND);
			// Only strokes set here are tracked. A stroke put directly on graphics is not noticed
			// by the width comparison.
			graphics.setStroke(s);
			curStrokeWid = width;
		}
	}

	/**
	 * Draw a line.
	 */
	public void drawLine(int x1, int y1, int x2, int y2)
	{
		Line2D line = new Line2D.Float(x1, y1, x2, y2);
		graphics.draw(line);
	}

	/**
	 * Draw a dashed line.
	 */
	public void dashedLine(int x1, int y1, int x2, int y2)
	{
		Stroke save = graphics.getStroke();
		Line2D line = new Line2D.Float(x1, y1, x2, y2);
		float dashPattern[] = {5f, 3f};
		// Uses the width from the last setLine call, or 1 before any setLine call. Dashes are 5
		// pixels on and 3 off.
		Stroke dashed = new BasicStroke(Math.max(curStrokeWid, 1), BasicStroke.CAP_ROUND,
										BasicStroke.JOIN_ROUND, 1.0f,
										dashPattern, 0);

		graphics.setStroke(dashed);
		graphics.draw(line);
		// Restores the earlier stroke so that curStrokeWid still describes the stroke on graphics.
		graphics.setStroke(save);
	}

	/**
	 * Draw an outlined rectangle.
	 */
	public void drawRect(int x, int y, int w, int h)
	{
		// Draw the four sides as separate lines
		drawLine(x, y, x + w, y);
		// The far edges sit at x + w and y + h, the same as Graphics.drawRect.
		drawLine(x + w, y, x + w, y + h);
		drawLine(x + w, y + h, x, y + h);
		drawLine(x, y + h, x, y);
	}

	/**
	 * Draw an outlined rectangle.
	 */
	public void drawRect(Rectangle r)
	{
		drawRect(r.x, r.y, r.width, r.height);
	}

	/**
	 * Draw a solid polygon.
	 * 
	 * @param px
	 *            the X coordinates of the points
	 * @param py
	 *            the Y coordinates of the points
	 * @param np
	 *            the number of points
	 */
	public void fillPolygon(int px[], int py[], int np)
	{
		graphics.fillPolygon(px, py, np);
	}

	/**
	 * Draw a solid ellipse or circle, inscribed in the given rectangle. If
	 * the width and height of the rectangle are equal, a circle is drawn.
	 */
	public void fillOval(int x, int y, int w, int h)
	{
		graphics.fillOval(x, y, w, h);
	}

	/**
	 * Draw a solid ellipse or circle, inscribed in the given rectangle. If
	 * the width and height of the rectangle are equal, a circle is drawn.
	 */
	public void fillOval(Rectangle r)
	{
		graphics.fillOval(r.x, r.y, r.width, r.height);
	}

	/**
	 * Draw a text string.
	 * 
	 * @param text
	 *            The String to be drawn
	 * @param x
	 *            The x coordinate
	 * @param y
	 *            The y coordinate of the top of the text
	 * @param adjustX
	 *            A factor used to change the X offset. The offset is either
	 *            zero, or the rendered string width times this amount.
	 * @param adjustY
	 *            A factor used to change the Y offset. The offset is either
	 *            zero, or the rendered string height times this amount.
	 */
	public void drawTextAdjust(String text, int x, int y, double adjustX,
			double adjustY)
	{
		// Null or empty text draws nothing.
		if ((text == null) || (text.length() < 1))
			return;

		FontMetrics m = getFontMetrics();

		// String bounds are measured only when an offset is needed. For width 40 and adjustX -0.5,
		// x moves by ceil(-20) = -20, which centres the text. Width 41 gives ceil(-20.5) = -20.
		if ((adjustX != 0.0) || (adjustY != 0.0))
		{
			// We have to first get the size of the rectangle that would
			// contain the string, if it were drawn
			Rectangle2D size = m.getStringBounds(text, graphics);

			// Adjust the left side
			if (adjustX != 0.0)
				x += (int)Math.ceil(size.getWidth() * adjustX);

			// Adjust the top
			if (adjustY != 0.0)
				y += (int)Math.ceil(size.getHeight() * adjustY);
		}

		// y is the top of the text; drawString expects the baseline
		graphics.drawString(text, x, y + m.getAscent());
	}

	/**
	 * Get the FontMetrics for the font we're using.
	 */
	public FontMetrics getFontMetrics()
	{
		if (metrics == null)
			metrics = graphics.getFontMetrics();

		return metrics;
	}

}
