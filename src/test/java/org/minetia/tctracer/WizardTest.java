/*
 * Walks the five wizard buttons in order on one window. After each step it checks that the step's
 * icon turns to its done version and that a bold font marks the active step. The image, grid and
 * traced curve stay in the window for the motor and save steps, so the order of the test's steps
 * matters.
 */
package org.minetia.tctracer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The wizard tool bar: each step's button, its done mark and the active step. */
class WizardTest extends MainWindowCase {
    /**
     * Cuts the icon's description down to the text after its last slash, so only the image file
     * name is compared.
     */
    private static String icon(JButton button) {
        String url = ((ImageIcon) button.getIcon()).getDescription();
        return url.substring(url.lastIndexOf('/') + 1);
    }

    @Test
    void stepButtonsDoTheirJobsAndMarkDoneAndActiveSteps(@TempDir Path dir) throws Exception {
        List<JButton> steps = Gui.all(main.frame.getContentPane(), JButton.class);
        assertEquals(List.of("1. Image", "2. Grid", "3. Trace", "4. Motor", "5. Save"),
            steps.stream().map(JButton::getText).toList());
        assertEquals("image24.png", icon(steps.get(0)));

        File png = dir.resolve("graph.png").toFile();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // A blank 40 by 30 PNG chosen in the file dialog is enough to mark the image step done.
        Gui.approve(Gui.modal(steps.get(0)::doClick), png);
        assertEquals("image_ok24.png", icon(steps.get(0)));

        Gui.gridSetup(main, "0", "2", "3", "0", "100", "4");
        assertEquals("grid_ok24.png", icon(steps.get(1)));
        // The grid button is bold after setup, and loses it once the trace step becomes active.
        assertTrue(steps.get(1).getFont().isBold());

        Gui.edt(steps.get(2)::doClick);
        assertEquals(EditCanvas.POINTS_EDIT, main.canvas.getEditMode());
        assertTrue(steps.get(2).getFont().isBold());
        assertFalse(steps.get(1).getFont().isBold());
        assertEquals("trace24.png", icon(steps.get(2)));
        // Two points, 80 N at 0.5 s and 0 N at 1.5 s, are enough for the trace step to show done.
        for (double[] at : new double[][] { { 0.5, 80 }, { 1.5, 0 } }) {
            int x = main.grid.calculateX(at[0]), y = main.grid.calculateY(at[1], Units.NEWTON);
            Gui.mouse(main.canvas, MouseEvent.MOUSE_PRESSED, x, y);
            Gui.mouse(main.canvas, MouseEvent.MOUSE_RELEASED, x, y);
        }
        assertEquals("trace_ok24.png", icon(steps.get(2)));

        Gui.edt(() -> {
            MotorInfo info = main.motorInfo;
            info.setManufacturer("A");
            info.setDesignation("G47");
            info.setDiameter(29);
            info.setLength(124);
            info.setTotalWeight(0.3);
            // With everything but propellant mass set the motor step is still undone, and this
            // check runs on the event thread inside the same block.
            assertEquals("motor24.png", icon(steps.get(3)));
            info.setPropellantWeight(0.15);
        });
        assertEquals("motor_ok24.png", icon(steps.get(3)));

        // Approving a file in the save chooser writes a non-empty file and marks the last step
        // done.
        Gui.approve(Gui.modal(steps.get(4)::doClick), dir.resolve("A_G47.eng").toFile());
        assertTrue(dir.resolve("A_G47.eng").toFile().length() > 0);
        assertEquals("save_ok24.png", icon(steps.get(4)));
    }
}
