/*
 * Traces curves on the main window's canvas with synthetic mouse events, then checks the resulting
 * MineTia samples, the stats panel and the painted lines. Each test starts on the same grid in
 * trace mode. The helpers turn times and thrusts into canvas pixels through main.grid, so clicks
 * land where the grid maps those values. The last three tests use PaintContext and MineTia
 * directly, for the dashed line, the sample checks and the impulse figures.
 */
package org.minetia.tctracer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Trace Points, Clear Points and the curve's figures and status, as Main joins them. */
class TraceTest extends MainWindowCase {
    /**
     * Both steps run before every test, so each one starts in trace mode on the same grid.
     */
    @BeforeEach
    void traceOnTheGrid() throws Exception {
        Gui.gridSetup(main, "0", "2", "3", "0", "100", "4");
        Gui.edt(() -> main.traceAction.actionPerformed(null));
    }

    private int x(double time) {
        return main.grid.calculateX(time);
    }

    private int y(double thrust) {
        return main.grid.calculateY(thrust, Units.NEWTON);
    }

    /**
     * Move, press and release at one spot with no drag between, which the canvas treats as adding
     * or removing a point rather than moving one.
     */
    private void click(int x, int y) throws Exception {
        Gui.mouse(main.canvas, MouseEvent.MOUSE_MOVED, x, y);
        Gui.mouse(main.canvas, MouseEvent.MOUSE_PRESSED, x, y);
        Gui.mouse(main.canvas, MouseEvent.MOUSE_RELEASED, x, y);
    }

    private void drag(int x, int y, int toX, int toY) throws Exception {
        Gui.mouse(main.canvas, MouseEvent.MOUSE_MOVED, x, y);
        Gui.mouse(main.canvas, MouseEvent.MOUSE_PRESSED, x, y);
        // Drag events at the midpoint and then at the target, before the release there, carry the
        // point under the press to its new place.
        Gui.mouse(main.canvas, MouseEvent.MOUSE_DRAGGED, (x + toX) / 2, (y + toY) / 2);
        Gui.mouse(main.canvas, MouseEvent.MOUSE_DRAGGED, toX, toY);
        Gui.mouse(main.canvas, MouseEvent.MOUSE_RELEASED, toX, toY);
    }

    /** Five clicks along a curve of 85 Ns that peaks at 80 N and ends on the time axis at 1.8 s. */
    private void traceCurve() throws Exception {
        click(x(0.2), y(80));
        click(x(0.6), y(70));
        click(x(1.2), y(40));
        click(x(1.6), y(20));
        // Three pixels below the zero line, yet the first test finds the last thrust exactly 0 N.
        click(x(1.8), y(0) + 3);
    }

    private List<String> stats() {
        List<String> texts = new ArrayList<>();
        for (JLabel l : Gui.all(main.statsPanel, JLabel.class)) {
            texts.add(l.getText());
        }
        return texts;
    }

    @Test
    void fiveClicksTraceACompleteCurveWithItsFiguresAndLines() throws Exception {
        traceCurve();
        MineTia curve = main.mineTia;
        assertEquals(5, curve.size());
        assertTrue(curve.isComplete());
        assertEquals(0.0, curve.get(4).getThrust());
        assertEquals(1.8, curve.getTotalBurnTime(), 0.01);
        assertEquals(80, curve.getMaxThrust(), 0.5);
        // Impulse counts a ramp from zero at time 0 (0.2·80/2 = 8), then trapezoids of 30, 33, 12
        // and 2, for 85 Ns in class G.
        assertEquals(85, curve.getTotalImpulse(), 1);
        assertEquals("G", curve.getImpulseClass());
        List<String> stats = stats();
        assertTrue(stats.contains("5"), stats.toString());
        // The stats panel shows the point count and a designation built from the class letter and
        // the rounded average thrust.
        assertTrue(stats.contains("G" + Math.round(curve.getStdAvgThrust())), stats.toString());

        Dimension size = main.canvas.getSize();
        BufferedImage shot = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        // The canvas is painted into an off-screen image on the event thread so its pixels can be
        // read.
        Gui.edt(() -> main.canvas.paint(shot.getGraphics()));
        int avgY = y(curve.getStdAvgThrust());
        int endX = x(curve.getStdBurnEnd());
        // The average line is searched rightward from 1 s at the average's height, and the burn
        // end line downward from 90 N at its time.
        assertTrue(greenAlong(shot, x(1.0), avgY, 1, 0), "average thrust line");
        assertTrue(greenAlong(shot, endX, y(90), 0, 1), "burn end line");
    }

    /**
     * Samples eight pixels from (x, y) in steps of (dx, dy). It returns true at the first whose
     * green beats both red and blue by more than 40, so a line a pixel or two off still counts.
     */
    private static boolean greenAlong(BufferedImage shot, int x, int y, int dx, int dy) {
        for (int i = 0; i < 8; i++) {
            int rgb = shot.getRGB(x + i * dx, y + i * dy);
            int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
            if (g > r + 40 && g > b + 40) {
                return true;
            }
        }
        return false;
    }

    @Test
    void clickingAPointRemovesItAndDraggingMovesIt() throws Exception {
        traceCurve();
        double impulse = main.mineTia.getTotalImpulse();
        click(x(0.2), y(80));
        assertEquals(4, main.mineTia.size());
        // Removing the 0.2 s point replaces 8 + 30 Ns before 0.6 s with one ramp of 0.6·70/2 = 21
        // Ns, a drop of 17.
        assertEquals(impulse - 17, main.mineTia.getTotalImpulse(), 1);
        assertTrue(stats().contains("4"));

        drag(x(0.6), y(70), x(0.6), y(90));
        assertEquals(4, main.mineTia.size());
        // The dragged point, now the first sample, rises to 90 N and the peak thrust with it.
        assertEquals(90, main.mineTia.get(0).getThrust(), 0.5);
        assertEquals(90, main.mineTia.getMaxThrust(), 0.5);
    }

    @Test
    void clearPointsEmptiesTheCurveAndTheStatsPanel() throws Exception {
        traceCurve();
        Gui.edt(() -> main.clearAction.actionPerformed(null));
        assertEquals(0, main.canvas.getPointCount());
        assertEquals(0, main.mineTia.size());
        assertEquals(0.0, main.mineTia.getTotalImpulse());
        List<String> stats = stats();
        // An empty curve shows a dash for total burn time and a count of 0.
        assertTrue(stats.contains("Total: - s"), stats.toString());
        assertTrue(stats.contains("0"), stats.toString());
    }

    @Test
    void aCurveEndingAboveTheAxisShowsItsFaultsOnAClickOfTheStatusIcon() throws Exception {
        traceCurve();
        // This click hits the end point and removes it, leaving the curve ending at 20 N, so the
        // only flag is the missing end point.
        click(x(1.8), y(0));
        assertEquals(MineTia.ERR_NO_END_PT, main.mineTia.getErrors());
        // The first label in the stats panel is the status icon, and clicking it opens a dialog
        // listing the faults.
        JLabel status = Gui.all(main.statsPanel, JLabel.class).get(0);
        assertEquals("The curve has faults: click for details", status.getToolTipText());
        Dialog faults = Gui.modal(() -> status.dispatchEvent(new MouseEvent(status,
            MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
        assertEquals("The last point must have zero thrust.", Gui.errorText(faults));
    }

    @Test
    void aPointDraggedPastItsNeighbourIsReportedAndTheProgramGoesOn() throws Exception {
        traceCurve();
        Gui.mouse(main.canvas, MouseEvent.MOUSE_MOVED, x(0.6), y(70));
        Gui.mouse(main.canvas, MouseEvent.MOUSE_PRESSED, x(0.6), y(70));
        Gui.mouse(main.canvas, MouseEvent.MOUSE_DRAGGED, x(1.4), y(70));
        // The release is sent inside Gui.modal because it raises an error dialog: the 0.6 s point
        // has been dragged past the 1.2 s point.
        Dialog error = Gui.modal(() -> main.canvas.dispatchEvent(
            Gui.mouseEvent(main.canvas, MouseEvent.MOUSE_RELEASED, x(1.4), y(70))));
        assertTrue(Gui.errorText(error).startsWith("[Each point must stay to the right"));
        // The count falling from five to four shows the window still takes input after the error
        // and that the click found a point at the drop spot.
        click(x(1.4), y(70));
        assertEquals(4, main.mineTia.size());
    }

    @Test
    void pointsGoInTimeOrderOntoTheGridAndAClickOnOneRemovesIt() throws Exception {
        // Of five clicks, the one left of the grid bounds is ignored and the one below them
        // becomes a zero-thrust point, so four remain.
        Rectangle b = main.grid.getGridBounds();
        click(x(1.0), y(50));
        click(x(0.5), y(60));
        click(x(0.5), y(30));
        click(b.x - 5, y(50));
        click(x(1.5), b.y + b.height + 3);
        assertEquals(4, main.canvas.getPointCount());
        List<Integer> xs = new ArrayList<>();
        for (DrawnPoint p : main.canvas.getDrawnPoints()) {
            xs.add(p.origin.x);
        }
        // Points stay sorted by x. The 30 N click, made after the 60 N one at the same time, sits
        // second, as get(1) confirms.
        assertEquals(List.of(x(0.5), x(0.5), x(1.0), x(1.5)), xs);
        assertEquals(30, main.mineTia.get(1).getThrust(), 0.5);
        assertEquals(0.0, main.mineTia.get(3).getThrust());
        // A click on the 60 N point removes it.
        click(x(0.5), y(60));
        assertEquals(3, main.canvas.getPointCount());
    }

    @Test
    void aDashedLineDrawsBeforeAnyLineWidthIsSet() {
        BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        // A fresh PaintContext has had no line width set, and the dashed line must still leave a
        // non-black pixel on its row.
        PaintContext g = new PaintContext(image.createGraphics(), new UserPrefs());
        g.setColor(Color.white);
        g.dashedLine(0, 10, 19, 10);
        assertTrue((image.getRGB(2, 10) & 0xffffff) != 0);
    }

    @Test
    void theCurveRefusesBrokenSamplesAndFlagsFaultsItCanKeep() {
        MineTia curve = new MineTia();
        Sample s = new Sample(0.5, 10);
        // Negative time, falling time, the same Sample object twice and a null entry are each
        // refused with an exception.
        assertThrows(IllegalArgumentException.class, () -> curve.setSamples(new Sample[] { new Sample(-1, 5) }));
        assertThrows(IllegalArgumentException.class,
            () -> curve.setSamples(new Sample[] { new Sample(1, 5), new Sample(0.5, 0) }));
        assertThrows(IllegalArgumentException.class, () -> curve.setSamples(new Sample[] { s, s }));
        assertThrows(IllegalArgumentException.class, () -> curve.setSamples(new Sample[] { s, null }));

        // A single point is kept but reported: setSamples returns false and the too-few flag is
        // set.
        assertFalse(curve.setSamples(new Sample[] { new Sample(1, 0) }));
        assertEquals(MineTia.ERR_TOO_FEW, curve.getErrors());
        curve.setSamples(new Sample[] { new Sample(0, 10), new Sample(0.5, 0), new Sample(0.5, 0), new Sample(1, 0) });
        // Faults the curve keeps are bit flags OR-ed together, and the repeated 0.5 s sample is
        // nudged to 0.501 s rather than dropped.
        assertEquals(MineTia.ERR_ZERO_TIME | MineTia.ERR_POINT_DUP | MineTia.ERR_ZERO_THRUST, curve.getErrors());
        assertEquals(0.501, curve.get(2).getTime(), 1e-9);
        assertFalse(curve.isComplete());
    }

    @Test
    void impulseBurnTimesAndClassFollowTheSamples() {
        MineTia curve = new MineTia(new Sample[] {
            new Sample(0.1, 0.0001), new Sample(0.2, 20), new Sample(1.0, 100), new Sample(2.0, 20),
            new Sample(2.5, 0) });
        assertTrue(curve.isComplete());
        // Trapezoid areas, starting with the ramp from zero at time 0: about 0.000005 + 1.000005 +
        // 48 + 60 + 5 = 114 Ns.
        double impulse = 0.1 * 0.0001 / 2 + 0.1 * 20.0001 / 2 + 0.8 * 60 + 1.0 * 60 + 0.5 * 10;
        assertEquals(impulse, curve.getTotalImpulse(), 1e-6);
        // Here both times fall where the interpolated thrust is 5 N, a twentieth of the 100 N
        // peak: 0.125 s rising and 2.375 s falling. The average therefore divides by 2.25 s.
        assertEquals(0.125, curve.getStdBurnStart(), 1e-3);
        assertEquals(2.375, curve.getStdBurnEnd(), 1e-3);
        assertEquals(2.5, curve.getTotalBurnTime());
        assertEquals(impulse / 2.25, curve.getStdAvgThrust(), 1e-3);
        assertEquals("G", curve.getImpulseClass());
        // The percentage is measured from the lower bound of the class, 80 Ns for G.
        assertEquals(100 * (impulse - 80) / 80, curve.getClassPercent(), 1e-6);

        // Triangles of 20 + 20 give exactly 40 Ns, which is still E, while 40.2 Ns tips into F. 60
        // Ns lies 50% past F's 40 Ns.
        assertEquals("E", new MineTia(new Sample[] { new Sample(1, 40), new Sample(2, 0) }).getImpulseClass());
        assertEquals("F", new MineTia(new Sample[] { new Sample(1, 40.2), new Sample(2, 0) }).getImpulseClass());
        assertEquals(50, new MineTia(new Sample[] { new Sample(1, 60), new Sample(2, 0) }).getClassPercent(), 1e-9);
    }
}
