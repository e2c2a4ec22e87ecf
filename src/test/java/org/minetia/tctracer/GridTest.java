/*
 * Checks Open Image..., Grid Setup... and edge dragging through the inherited main window, and
 * checks GridOverlay's clamping, conversions and range rules on bare 400 by 300 grids. The window
 * tests start a job with Gui.modal, fill and close its dialog from the test thread, then read the
 * canvas, main.grid and the traced samples.
 */
package org.minetia.tctracer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Open Image..., Grid Setup... and the grid's edges, as Main joins them to the canvas. */
class GridTest extends MainWindowCase {

    /**
     * The action runs later on the event thread, as the file chooser it opens is modal, and the
     * chooser's dialog is returned once it shows.
     */
    private Dialog openImage() throws Exception {
        return Gui.modal(() -> main.openImageAction.actionPerformed(null));
    }

    @Test
    void openImageShowsThePictureOnTheCanvas(@TempDir Path dir) throws Exception {
        File png = dir.resolve("graph.png").toFile();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        Gui.approve(openImage(), png);
        assertTrue(main.canvas.hasBackgroundImage());
    }

    @Test
    void openImageOfAFileNoReaderKnowsGivesAnError(@TempDir Path dir) throws Exception {
        // The name ends in .png but the bytes are text, so loading fails, and approving inside
        // Gui.modal catches the error box that follows as the next new dialog.
        File text = Files.writeString(dir.resolve("notes.png"), "not a picture").toFile();
        JFileChooser chooser = Gui.all(openImage(), JFileChooser.class).get(0);
        Dialog error = Gui.modal(() -> {
            chooser.setSelectedFile(text);
            chooser.approveSelection();
        });
        assertEquals("The file could not be read as an image.", Gui.errorText(error));
        assertFalse(main.canvas.hasBackgroundImage());
    }

    @Test
    void gridSetupStoresTheRangesAndDrawsTheGrid() throws Exception {
        // Time runs from 0 to 2 with 3 subdivisions and thrust from 0 to 100 with 4; the units are
        // left alone and expected to default to newtons.
        Gui.gridSetup(main, "0", "2", "3", "0", "100", "4");
        GridOverlay grid = main.grid;
        assertEquals(2.0, grid.getXMaxValue());
        assertEquals(100.0, grid.getYMaxValue());
        assertEquals(3, grid.getXSubDivisions());
        assertEquals(4, grid.getYSubDivisions());
        assertEquals(Units.NEWTON, grid.getThrustUnits());
        assertEquals(EditCanvas.GRID_EDIT, main.canvas.getEditMode());

        Dimension size = main.canvas.getSize();
        BufferedImage shot = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Gui.edt(() -> main.canvas.paint(shot.getGraphics()));
        Rectangle b = grid.getGridBounds();
        // The test expects 3 time subdivisions to cut the width into four, so the first line lies
        // a quarter across, at 150 for a grid at x 50 and 400 wide, while the pixel 5 to its
        // right, with alpha masked off, stays white.
        int firstTimeLine = b.x + (int) Math.round(b.width / 4.0);
        assertTrue((shot.getRGB(firstTimeLine, b.y + b.height / 3) & 0xffffff) != 0xffffff);
        assertEquals(0xffffff, shot.getRGB(firstTimeLine + 5, b.y + b.height / 3) & 0xffffff);
    }

    @Test
    void gridSetupHighlightsBadFieldsAndWillNotAccept() throws Exception {
        Dialog dialog = Gui.modal(() -> main.gridSetupAction.actionPerformed(null));
        List<JTextField> f = Gui.all(dialog, JTextField.class);
        // Fields 0 to 4 are the time minimum, maximum and subdivisions, then the thrust minimum
        // and maximum; each entry breaks one rule: not a number, a fractional count, thrust
        // starting above zero, and empty.
        Gui.type(f.get(1), "abc");
        Gui.type(f.get(2), "1.5");
        Gui.type(f.get(3), "5");
        Gui.type(f.get(4), "");
        assertEquals(ERROR_BACK, f.get(1).getBackground());
        assertEquals(ERROR_BACK, f.get(2).getBackground());
        assertEquals(ERROR_BACK, f.get(3).getBackground());
        assertEquals(ERROR_BACK, f.get(4).getBackground());
        assertFalse(Gui.button(dialog, "OK").isEnabled());

        // An emptied time minimum is put back to 0, while an emptied count and a negative thrust
        // minimum pass, so no field stays red and OK closes the dialog.
        Gui.type(f.get(0), "");
        Gui.type(f.get(1), "2");
        Gui.type(f.get(2), "");
        Gui.type(f.get(3), "-10");
        Gui.type(f.get(4), "100");
        assertEquals("0", f.get(0).getText());
        assertEquals(f.get(0).getBackground(), f.get(1).getBackground());
        Gui.close(dialog, "OK");
        assertEquals(-10.0, main.grid.getYMinValue());
    }

    @Test
    void draggingAnEdgeMovesItAndResizingKeepsTheGridAndPointsInPlace() throws Exception {
        Gui.gridSetup(main, "0", "2", "3", "0", "100", "4");
        Rectangle before = new Rectangle(main.grid.getGridBounds());
        int y = before.y + before.height / 2;
        // A hover at the left edge precedes the press, and the drag's vertical drift of 7 is
        // ignored, so only x and width change, by 30.
        Gui.mouse(main.canvas, MouseEvent.MOUSE_MOVED, before.x, y);
        Gui.mouse(main.canvas, MouseEvent.MOUSE_PRESSED, before.x, y);
        Gui.mouse(main.canvas, MouseEvent.MOUSE_DRAGGED, before.x + 10, y);
        Gui.mouse(main.canvas, MouseEvent.MOUSE_DRAGGED, before.x + 30, y + 7);
        Gui.mouse(main.canvas, MouseEvent.MOUSE_RELEASED, before.x + 30, y + 7);
        Rectangle after = main.grid.getGridBounds();
        assertEquals(new Rectangle(before.x + 30, before.y, before.width - 30, before.height), after);

        // A press and release at one spot adds a point, here at 1 second and 50 newtons.
        Gui.edt(() -> main.traceAction.actionPerformed(null));
        int px = main.grid.calculateX(1.0), py = main.grid.calculateY(50, Units.NEWTON);
        Gui.mouse(main.canvas, MouseEvent.MOUSE_PRESSED, px, py);
        Gui.mouse(main.canvas, MouseEvent.MOUSE_RELEASED, px, py);
        Sample traced = main.mineTia.get(0);

        Dimension size = main.canvas.getSize();
        // The canvas grows to 2 * width - 20, and the empty job lets the queued resize events run.
        Gui.edt(() -> main.frame.setSize(main.frame.getWidth() + size.width - 20, main.frame.getHeight()));
        Gui.edt(main.frame::validate);
        Gui.edt(() -> { });
        Rectangle scaled = main.grid.getGridBounds();
        assertEquals(2 * size.width - 20, main.canvas.getWidth());
        // The expected numbers scale the grid by 2 about a 10 pixel margin on each side, since (2w
        // - 40) / (w - 20) = 2: a left edge at 110 moves to 210 and the width doubles, while y
        // stays, and the point keeps its time and thrust.
        assertEquals(10 + 2 * (after.x - 10), scaled.x);
        assertEquals(2 * after.width, scaled.width);
        assertEquals(after.y, scaled.y);
        assertEquals(traced.getTime(), main.mineTia.get(0).getTime(), 0.01);
        assertEquals(traced.getThrust(), main.mineTia.get(0).getThrust(), 0.5);
    }

    @Test
    void anEdgeDraggedToTheCanvasBorderStaysInsideWhenTheWindowGrows() throws Exception {
        Gui.gridSetup(main, "0", "2", "3", "0", "100", "4");
        Rectangle b = new Rectangle(main.grid.getGridBounds());
        int y = b.y + b.height / 2;
        Gui.mouse(main.canvas, MouseEvent.MOUSE_MOVED, b.x + b.width, y);
        Gui.mouse(main.canvas, MouseEvent.MOUSE_PRESSED, b.x + b.width, y);
        // Dragged 20 past the canvas, the right edge stops at the canvas width less 2, and it
        // stays there when the canvas grows.
        Gui.mouse(main.canvas, MouseEvent.MOUSE_DRAGGED, main.canvas.getWidth() + 20, y);
        Gui.mouse(main.canvas, MouseEvent.MOUSE_RELEASED, main.canvas.getWidth() + 20, y);
        assertEquals(main.canvas.getWidth() - 2, main.grid.getGridBounds().x + main.grid.getGridBounds().width);

        Dimension size = main.canvas.getSize();
        Gui.edt(() -> main.frame.setSize(main.frame.getWidth() + size.width - 20, main.frame.getHeight()));
        Gui.edt(main.frame::validate);
        Gui.edt(() -> { });
        Rectangle grown = main.grid.getGridBounds();
        assertEquals(10 + 2 * (b.x - 10), grown.x);
        assertEquals(main.canvas.getWidth() - 2, grown.x + grown.width);
    }

    @Test
    void aCanvasGivenItsGridBeforeItIsLaidOutKeepsTheGrid() throws Exception {
        GridOverlay grid = new GridOverlay(400, 300);
        Rectangle before = new Rectangle(grid.getGridBounds());
        Gui.edt(() -> {
            EditCanvas canvas = new EditCanvas();
            canvas.setGridOverlay(grid);
            // This is called by hand, as a canvas never shown gets no resize event, and its first
            // size must not move the grid.
            canvas.setSize(400, 300);
            canvas.componentResized(null);
        });
        assertEquals(before, grid.getGridBounds());
    }

    @Test
    void edgeDragsStopShortOfTheOppositeEdgeAndTheCanvasBorder() {
        GridOverlay grid = new GridOverlay(400, 300);
        grid.setGridBounds(new Rectangle(50, 40, 200, 100));
        // Pushed to 500, the left edge stops 2 short of the right edge at 250; pushed to -20, it
        // stops at 1.
        grid.adjustGridEdge(GridOverlay.LEFT_EDGE, 500);
        assertEquals(new Rectangle(248, 40, 2, 100), grid.getGridBounds());
        grid.adjustGridEdge(GridOverlay.LEFT_EDGE, -20);
        assertEquals(new Rectangle(1, 40, 249, 100), grid.getGridBounds());
        // The right edge stops at 398, 2 inside the canvas; the bottom pushed to 0 leaves a height
        // of 1 under the top at 40, and the top pushed to -5 stops at 1, for a height of 40.
        grid.adjustGridEdge(GridOverlay.RIGHT_EDGE, 900);
        assertEquals(398, grid.getGridBounds().x + grid.getGridBounds().width);
        grid.adjustGridEdge(GridOverlay.BOTTOM_EDGE, 0);
        assertEquals(new Rectangle(1, 40, 397, 1), grid.getGridBounds());
        grid.adjustGridEdge(GridOverlay.TOP_EDGE, -5);
        assertEquals(new Rectangle(1, 1, 397, 40), grid.getGridBounds());
        assertThrows(IllegalArgumentException.class, () -> grid.adjustGridEdge(5, 10));
    }

    @Test
    void positionsTurnIntoTimeAndThrustInNewtonsAndBack() {
        GridOverlay grid = new GridOverlay(400, 300);
        // 200 pixels span 0 to 2 s and 100 pixels span 0 to 10 lbf, so 100,100 is a quarter across
        // and halfway up: 0.5 s and 5 lbf, returned in newtons.
        grid.setGridBounds(new Rectangle(50, 50, 200, 100));
        grid.setXRangeValues(0, 2);
        grid.setYRangeValues(0, 10);
        grid.setThrustUnits(Units.LBFORCE);
        Sample s = grid.calculateSample(100, 100);
        assertEquals(0.5, s.getTime(), 1e-9);
        assertEquals(5 * Units.LBFORCE_TO_NEWTON, s.getThrust(), 1e-9);
        assertEquals(100, grid.calculateX(0.5));
        assertEquals(100, grid.calculateY(5 * Units.LBFORCE_TO_NEWTON, Units.NEWTON));
        // Outside the grid the values are held to its ranges: x 400 gives 2 s, y 10 above the top
        // gives 10, and y 290 below the bottom gives 0.
        assertEquals(2.0, grid.calculateTime(400));
        assertEquals(10.0, grid.calculateThrust(10));
        assertEquals(0.0, grid.calculateThrust(290));

        // In the default newtons with a range of 0 to 10, y 100 is 5 N, asked for here in lbf.
        GridOverlay unset = new GridOverlay(400, 300);
        unset.setGridBounds(new Rectangle(50, 50, 200, 100));
        unset.setYRangeValues(0, 10);
        assertEquals(5 / Units.LBFORCE_TO_NEWTON, unset.calculateThrust(100, Units.LBFORCE), 1e-9);
        assertEquals(100, unset.calculateY(5 / Units.LBFORCE_TO_NEWTON, Units.LBFORCE));
    }

    @Test
    void rangesMustRunUpwardAndThrustMayNotStartAboveZero() {
        GridOverlay grid = new GridOverlay(400, 300);
        // A fresh grid refuses a time maximum of 0, a thrust minimum of 1 or a thrust range from
        // 5, and it is incomplete until both maxima are set.
        assertThrows(IllegalArgumentException.class, () -> grid.setXMaxValue(0));
        assertThrows(IllegalArgumentException.class, () -> grid.setYMinValue(1));
        assertThrows(IllegalArgumentException.class, () -> grid.setYRangeValues(5, 10));
        assertFalse(grid.isComplete());
        grid.setXMaxValue(2);
        grid.setYMaxValue(100);
        assertTrue(grid.isComplete());
        assertThrows(IllegalArgumentException.class, () -> grid.setXMinValue(2));
        // With the time maximum at 2, a minimum of 2 is refused, as is a mass unit.
        assertThrows(IllegalArgumentException.class, () -> grid.setThrustUnits(Units.KG));
    }
}
