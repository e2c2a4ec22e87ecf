/*
 * Drives the Motor Info dialog and the Save Data action of a freshly started main window, then
 * checks what ends up in main.motorInfo and in the written .eng file. The dialog tests find fields
 * and unit combos by their position in the dialog, so they depend on its layout. Text fields 0 to
 * 6 are maker, designation, diameter, length, delays, total mass and propellant mass. Combos 0, 1
 * and 3 carry the units of diameter, length and propellant mass. The last three tests use
 * MotorInfo on its own, with no window, for the header format, clone listeners and value checks.
 */
package org.minetia.tctracer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Motor Info... and Save Data..., as Main joins them to the motor data and the curve. */
class MotorTest extends MainWindowCase {

    /**
     * Opens the dialog through the same action object the window uses, and hands back the modal
     * dialog it shows so the test can fill it in.
     */
    private Dialog motorInfo() throws Exception {
        return Gui.modal(() -> main.motorInfoAction.actionPerformed(null));
    }

    @Test
    void motorInfoTakesAMakerFromThePopupAndKeepsTheFieldsInMetricUnits() throws Exception {
        Dialog dialog = motorInfo();
        Gui.edt(Gui.button(dialog, "...")::doClick);
        // The open popup is reached through the menu selection path, as its first element, rather
        // than through any reference held by the dialog.
        JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        // Choosing AeroTech writes the short code A into the maker field, which the first
        // assertion reads back.
        Gui.edt(Gui.all(popup, JMenuItem.class).stream()
            .filter(i -> i.getText().equals("AeroTech")).findFirst().get()::doClick);
        List<JTextField> f = Gui.all(dialog, JTextField.class);
        List<JComboBox> units = Gui.all(dialog, JComboBox.class);
        assertEquals("A", f.get(0).getText());
        Gui.type(f.get(1), "G47");
        Gui.type(f.get(2), "29");
        // Length is typed in centimetres, and the getter check below shows 12.4 cm stored as 124
        // mm.
        Gui.edt(() -> UnitComboItem.selectUnit(units.get(1), Units.CM));
        Gui.type(f.get(3), "12.4");
        Gui.type(f.get(4), "6-10-P");
        Gui.type(f.get(5), "300");
        // The 300 stays in the total field's default unit, while combo 3 switches only the
        // propellant field to kilograms. The stored masses are 0.3 and 0.15 kg, so that default is
        // grams.
        Gui.edt(() -> UnitComboItem.selectUnit(units.get(3), Units.KG));
        Gui.type(f.get(6), "0.15");
        Gui.type(Gui.all(dialog, JTextArea.class).get(0), "Traced from a graph.");
        Gui.close(dialog, "OK");

        // Stored values are metric whatever the dialog showed: sizes in millimetres, masses in
        // kilograms.
        MotorInfo info = main.motorInfo;
        assertEquals("A", info.getManufacturer());
        assertEquals("G47", info.getDesignation());
        assertEquals(29.0, info.getDiameter());
        assertEquals(124.0, info.getLength(), 1e-9);
        assertEquals("6-10-P", info.getDelays());
        assertEquals(0.3, info.getTotalWeight(), 1e-9);
        assertEquals(0.15, info.getPropellantWeight(), 1e-9);
        assertEquals("Traced from a graph.", info.getDescription());
        assertTrue(info.isComplete());
    }

    @Test
    void motorInfoHighlightsBadFieldsAndMassesComparedAcrossUnits() throws Exception {
        Dialog dialog = motorInfo();
        List<JTextField> f = Gui.all(dialog, JTextField.class);
        List<JComboBox> units = Gui.all(dialog, JComboBox.class);
        Gui.type(f.get(0), "A");
        Gui.type(f.get(1), "G 47");
        Gui.type(f.get(2), "29");
        Gui.type(f.get(3), "0");
        Gui.type(f.get(4), "6-x");
        // Propellant is switched to kilograms before typing, so 0.5 means 500 g against the 450 g
        // total.
        Gui.edt(() -> UnitComboItem.selectUnit(units.get(3), Units.KG));
        Gui.type(f.get(5), "450");
        Gui.type(f.get(6), "0.5");
        // Each field is checked as it is typed. G 47 has a space, a length of 0 and the delay 6-x
        // are refused, and 0.5 kg of propellant against 450 g total flags both mass fields.
        assertEquals(List.of(false, true, false, true, true, true, true),
            f.stream().map(t -> ERROR_BACK.equals(t.getBackground())).toList());
        // While any field is flagged the dialog cannot be confirmed.
        assertFalse(Gui.button(dialog, "OK").isEnabled());

        Gui.type(f.get(1), "G47");
        Gui.type(f.get(3), "124");
        // An empty delays field is accepted and stored as plain P, as the assertion after OK
        // shows.
        Gui.type(f.get(4), "");
        // 0.4 kg is below the 450 g total, which clears the flags on both mass fields together.
        Gui.type(f.get(6), "0.4");
        assertFalse(f.stream().anyMatch(t -> ERROR_BACK.equals(t.getBackground())));
        Gui.close(dialog, "OK");
        assertEquals("P", main.motorInfo.getDelays());
        assertEquals(0.4, main.motorInfo.getPropellantWeight(), 1e-9);
    }

    @Test
    void motorInfoShowsTheStoredDataInThePreferredUnits() throws Exception {
        // Preferences ask for inches and ounces, and the data is set on the event thread before
        // the dialog opens.
        Gui.edt(() -> {
            main.prefs.setDimensionUnits(Units.IN);
            main.prefs.setMassUnits(Units.OZ);
            main.motorInfo.setDiameter(29);
            main.motorInfo.setLength(50.8);
            main.motorInfo.setTotalWeight(0.2835);
        });
        Dialog dialog = motorInfo();
        List<JTextField> f = Gui.all(dialog, JTextField.class);
        List<JComboBox> units = Gui.all(dialog, JComboBox.class);
        // Diameter still shows 29.0 in millimetres despite the inch preference, while length
        // follows it: 50.8 mm / 25.4 = 2.0 in.
        assertEquals("29.0", f.get(2).getText());
        assertEquals(Units.MM, UnitComboItem.getSelectedUnit(units.get(0)));
        assertEquals(2.0, Double.parseDouble(f.get(3).getText()), 1e-9);
        assertEquals(Units.IN, UnitComboItem.getSelectedUnit(units.get(1)));
        // 0.2835 kg at 28.35 g per ounce gives 10 oz, and a propellant mass that was never set
        // shows as an empty field.
        assertEquals(10.0, Double.parseDouble(f.get(5).getText()), 1e-9);
        assertEquals("", f.get(6).getText());
        Gui.close(dialog, "Cancel");
    }

    /**
     * Fills every motor field and a three-point curve ending at zero thrust, so Save Data has
     * complete data to write.
     */
    private void completeMotorAndCurve() throws Exception {
        Gui.edt(() -> {
            MotorInfo info = main.motorInfo;
            info.setManufacturer("MFR");
            info.setDesignation("DESIG");
            info.setDiameter(29);
            info.setLength(124);
            info.setDelays("6-10-P");
            info.setTotalWeight(0.3);
            info.setPropellantWeight(0.15);
            info.setDescription("A motor.");
            main.mineTia.setSamples(new Sample[] { new Sample(0.1, 50), new Sample(1.25, 20.0004),
                new Sample(1.5, 0) });
        });
    }

    @Test
    void saveDataProposesTheMotorsNameAndWritesTheEngFile(@TempDir Path dir) throws Exception {
        completeMotorAndCurve();
        Dialog dialog = Gui.modal(() -> main.saveDataAction.actionPerformed(null));
        JFileChooser chooser = Gui.all(dialog, JFileChooser.class).get(0);
        // The chooser already proposes the maker and designation joined by an underscore.
        assertEquals("MFR_DESIG.eng", chooser.getSelectedFile().getName());
        File eng = dir.resolve("MFR_DESIG.eng").toFile();
        Gui.approve(dialog, eng);
        // The file holds the description as a semicolon comment, then one header line ordered
        // designation, diameter, length, delays, propellant mass, total mass, maker. One indented
        // time and thrust pair per sample follows, and the thrust 20.0004 is written as 20.0.
        assertEquals(List.of("; A motor.", "DESIG 29 124 6-10-P 0.15 0.3 MFR", "   0.1 50.0", "   1.25 20.0",
            "   1.5 0.0"), Files.readAllLines(eng.toPath()));
    }

    @Test
    void saveDataToAPlaceThatCannotBeWrittenGivesAnError(@TempDir Path dir) throws Exception {
        completeMotorAndCurve();
        JFileChooser chooser = Gui.all(Gui.modal(() -> main.saveDataAction.actionPerformed(null)),
            JFileChooser.class).get(0);
        // The folder missing does not exist, so writing fails and an error dialog follows the
        // approval, which is why approval runs inside Gui.modal.
        Dialog error = Gui.modal(() -> {
            chooser.setSelectedFile(dir.resolve("missing").resolve("x.eng").toFile());
            chooser.approveSelection();
        });
        assertTrue(Gui.errorText(error).startsWith("[The file could not be written."));
    }

    @Test
    void headerWrapsTheDescriptionAndRoundsTheSizes() throws Exception {
        MotorInfo info = new MotorInfo();
        info.setDesignation("K535-PW");
        info.setDiameter(24.6);
        info.setLength(70.04);
        // Seven ten-letter words with their spaces take 77 characters, so with the two-character
        // prefix and y the first line is exactly 80 and zz must wrap.
        String words = "xxxxxxxxxx ".repeat(7);
        info.setDescription(words + "y zz\n\nNext  paragraph");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        info.writeHeader(new PrintStream(bytes, true));
        String[] lines = bytes.toString().split("\\R");
        assertEquals("; " + words + "y", lines[0]);
        assertEquals(80, lines[0].length());
        assertEquals("; zz", lines[1]);
        // The line between paragraphs is written bare, with no semicolon, while the double space
        // inside a paragraph is kept.
        assertEquals("", lines[2]);
        assertEquals("; Next  paragraph", lines[3]);
        // Length 70.04 prints as 70 while 24.6 keeps its decimal, and the unset delays, masses and
        // maker show as P, 0.0 and ?.
        assertEquals("K535-PW 24.6 70 P 0.0 0.0 ?", lines[4]);
    }

    @Test
    void aCloneTellsItsEditsToItsOwnListenersAlone() {
        MotorInfo info = new MotorInfo();
        List<String> heard = new ArrayList<>();
        info.addPropertyChangeListener(e -> heard.add(e.getPropertyName()));
        // The listener sits on the original only, and the empty list after editing the copy shows
        // the clone does not share it.
        MotorInfo copy = (MotorInfo) info.clone();
        copy.setDesignation("G47");
        assertEquals(List.of(), heard);
    }

    @Test
    void namesDelaysSizesAndMassesAreChecked() {
        // Names refuse spaces, non-ASCII letters and the empty string, while delays accept a
        // doubled dash and a lower-case p but refuse 6-x and the empty string.
        assertTrue(MotorInfo.checkName("K535-PW"));
        assertFalse(MotorInfo.checkName("K 535"));
        assertFalse(MotorInfo.checkName("Ö1"));
        assertFalse(MotorInfo.checkName(""));
        assertTrue(MotorInfo.checkDelays("6--10-p"));
        assertFalse(MotorInfo.checkDelays("6-x"));
        assertFalse(MotorInfo.checkDelays(""));

        MotorInfo info = new MotorInfo();
        assertThrows(IllegalArgumentException.class, () -> info.setManufacturer("two words"));
        // Setters throw rather than store a bad value: a diameter of 0.9, a length of 1.0, a total
        // mass of zero and delays that start with a dash.
        assertThrows(IllegalArgumentException.class, () -> info.setDiameter(0.9));
        assertThrows(IllegalArgumentException.class, () -> info.setLength(1.0));
        assertThrows(IllegalArgumentException.class, () -> info.setTotalWeight(0));
        assertThrows(IllegalArgumentException.class, () -> info.setDelays("-6"));
        info.setManufacturer("A");
        info.setDesignation("G47");
        info.setDiameter(29);
        info.setLength(124);
        info.setTotalWeight(0.15);
        info.setPropellantWeight(0.15);
        // Propellant equal to the total mass leaves the data incomplete. Raising the total to 0.3
        // kg and passing null delays, which become P, completes it.
        assertFalse(info.isComplete());
        info.setTotalWeight(0.3);
        info.setDelays(null);
        assertEquals("P", info.getDelays());
        assertTrue(info.isComplete());
    }
}
