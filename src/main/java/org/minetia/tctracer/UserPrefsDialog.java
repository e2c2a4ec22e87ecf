/*
 * Builds a preferences dialog with two tabs: one with five colour swatches and an opacity slider,
 * and one with three unit combo boxes, all backed by a single UserPrefs object. updateData copies
 * that object into the controls, and acceptData writes the controls back into the same object, so
 * a caller-supplied instance is changed in place. Until then, the swatches hold pending colours as
 * their backgrounds. Each "..." button opens a ColorDialog, a JColorChooser whose preview draws a
 * sample chart from the pending colours; only an OK result is copied back to the swatch. Controls
 * are created lazily by getters, and updateData needs them to exist already.
 */
package org.minetia.tctracer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class UserPrefsDialog extends DialogBase
{
	private static final long serialVersionUID = 1L;
	/**
	 * Tabbed pane returned by getDataPanel and built on the first request, with the colours tab
	 * added first and the units tab second.
	 */
	private JTabbedPane dataPanel;
	private JPanel colorsPanel;
	private JPanel unitsPanel;

	private JLabel backColorLabel;
	private JLabel gridColorLabel;
	private JLabel curveColorLabel;
	private JLabel annotColorLabel;
	private JLabel selectColorLabel;
	private JLabel opacityLabel;
	/**
	 * Each swatch keeps its pending colour as its panel background; acceptData is the only place
	 * these colours reach editPrefs.
	 */
	private SwatchPanel backColorSwatch;
	private SwatchPanel gridColorSwatch;
	private SwatchPanel curveColorSwatch;
	private SwatchPanel annotColorSwatch;
	private SwatchPanel selectColorSwatch;
	private JButton backColorButton;
	private JButton gridColorButton;
	private JButton curveColorButton;
	private JButton annotColorButton;
	private JButton selectColorButton;
	/**
	 * Opacity as a whole percentage; the no-argument JSlider range of 0 to 100 matches the
	 * times-100 and divide-by-100 scaling in updateData and acceptData.
	 */
	private JSlider	opacitySlider;

	private JLabel forceUnitsLabel;
	private JLabel dimenUnitsLabel;
	private JLabel massUnitsLabel;
	private JComboBox forceUnitsCombo;
	private JComboBox dimenUnitsCombo;
	private JComboBox massUnitsCombo;

	private JButton defaultsButton;	
	/**
	 * The object being edited; it is the caller's own instance when one was passed, so acceptData
	 * and the Defaults button write straight into it.
	 */
	private UserPrefs editPrefs;
	
	/**
	 * Pixel insets for GridBag cells: labels get LABEL_LPAD on the left and LABEL_RPAD on the
	 * right, swatches SWATCH_HPAD and SWATCH_VPAD all round, buttons only a right inset, and
	 * combos COMBO_VPAD above and below.
	 */
	private static final int LABEL_LPAD = 6;
	private static final int LABEL_RPAD = 2;
	private static final int SWATCH_HPAD = 4;
	private static final int SWATCH_VPAD = 2;
	private static final int BUTTON_RPAD = 4;
	private static final int COMBO_LPAD = 2;
	private static final int COMBO_RPAD = 4;
	private static final int COMBO_VPAD = 3;

	public UserPrefsDialog(Frame owner, UserPrefs prefs)
	{
		super(owner);
		// A null argument gets a fresh UserPrefs, so editPrefs and getPreferences are never null.
		if (prefs == null)
			editPrefs = new UserPrefs();
		else
			editPrefs = prefs;
		// updateData dereferences the swatch, slider and combo fields, which only the lazy getters
		// reached through getDataPanel create; if they are not built by this point, this line
		// throws NullPointerException.
		updateData();
	}

	/**
	 * Returns the same object that acceptData filled, which is the constructor argument unless
	 * that was null.
	 */
	public UserPrefs getPreferences()
	{
		return editPrefs;
	}
	
	@Override
	protected void initialize()
	{
		// The base initialisation runs first, and then the Defaults button is added through
		// addButton.
		super.initialize();
		addButton(getDefaultsButton());
		this.setName("UserPrefsDialog");
		this.setTitle(loadString("UserPrefs.Title"));
	}

	/**
	 * Pushes editPrefs into every control; it runs at construction and after Defaults is pressed.
	 * Opacity is scaled to a percentage and rounded, so a draw alpha of 0.426 becomes 42.6 and
	 * then slider value 43.
	 */
	protected void updateData()
	{
		backColorSwatch.setColor(editPrefs.getBackColor());
		gridColorSwatch.setColor(editPrefs.getGridColor());
		curveColorSwatch.setColor(editPrefs.getCurveColor());
		annotColorSwatch.setColor(editPrefs.getAnnotationColor());
		selectColorSwatch.setColor(editPrefs.getSelectionColor());
		opacitySlider.setValue((int)Math.round(editPrefs.getDrawAlpha() * 100.));
		UnitComboItem.selectUnit(forceUnitsCombo, editPrefs.getForceUnits());
		UnitComboItem.selectUnit(dimenUnitsCombo, editPrefs.getDimensionUnits());
		UnitComboItem.selectUnit(massUnitsCombo, editPrefs.getMassUnits());
	}

	@Override
	protected boolean validateData()
	{
		return true;
	}

	@Override
	protected boolean acceptData()
	{
		editPrefs.setBackColor(backColorSwatch.getColor());
		editPrefs.setGridColor(gridColorSwatch.getColor());
		editPrefs.setCurveColor(curveColorSwatch.getColor());
		editPrefs.setAnnotationColor(annotColorSwatch.getColor());
		editPrefs.setSelectionColor(selectColorSwatch.getColor());
		// Dividing the whole-percentage slider value gives hundredths, so 43 becomes 0.43 and the
		// alpha round-trips only to two decimals.
		editPrefs.setDrawAlpha((double)opacitySlider.getValue() / 100.);
		editPrefs.setForceUnits(UnitComboItem.getSelectedUnit(forceUnitsCombo));
		editPrefs.setDimensionUnits(UnitComboItem.getSelectedUnit(dimenUnitsCombo));
		editPrefs.setMassUnits(UnitComboItem.getSelectedUnit(massUnitsCombo));
		return true;
	}

	@Override
	protected JComponent getDataPanel()
	{
		if (dataPanel == null)
		{
			dataPanel = new JTabbedPane();
			// Each tab getter builds its panel and all its child controls on its first call.
			dataPanel.addTab(loadString("UserPrefs.ColorsTab"), null, getColorsPanel(), null);
			dataPanel.addTab(loadString("UserPrefs.UnitsTab"), null, getUnitsPanel(), null);
		}
		return dataPanel;
	}

	private JPanel getColorsPanel()
	{
		if (colorsPanel == null)
		{
			// Three columns: labels in column 0, swatches in column 1 and "..." buttons in column
			// 2, with one colour per row from 0 to 4; row 5 holds the opacity label and the
			// slider.
			GridBagConstraints backColorButtonConstraints = new GridBagConstraints();
			backColorButtonConstraints.gridx = 2;
			backColorButtonConstraints.gridy = 0;
			backColorButtonConstraints.insets = new Insets(0, 0, 0, BUTTON_RPAD);

			GridBagConstraints backColorSwatchConstraints = new GridBagConstraints();
			backColorSwatchConstraints.gridx = 1;
			backColorSwatchConstraints.gridy = 0;
			backColorSwatchConstraints.insets = new Insets(SWATCH_VPAD, SWATCH_HPAD, SWATCH_VPAD, SWATCH_HPAD);

			GridBagConstraints gridColorButtonConstraints = new GridBagConstraints();
			gridColorButtonConstraints.gridx = 2;
			gridColorButtonConstraints.gridy = 1;
			gridColorButtonConstraints.insets = new Insets(0, 0, 0, BUTTON_RPAD);

			GridBagConstraints gridColorSwatchConstraints = new GridBagConstraints();
			gridColorSwatchConstraints.gridx = 1;
			gridColorSwatchConstraints.gridy = 1;
			gridColorSwatchConstraints.insets = new Insets(SWATCH_VPAD, SWATCH_HPAD, SWATCH_VPAD, SWATCH_HPAD);

			GridBagConstraints curveColorButtonConstraints = new GridBagConstraints();
			curveColorButtonConstraints.gridx = 2;
			curveColorButtonConstraints.gridy = 2;
			curveColorButtonConstraints.insets = new Insets(0, 0, 0, BUTTON_RPAD);

			GridBagConstraints curveColorSwatchConstraints = new GridBagConstraints();
			curveColorSwatchConstraints.gridx = 1;
			curveColorSwatchConstraints.gridy = 2;
			curveColorSwatchConstraints.insets = new Insets(SWATCH_VPAD, SWATCH_HPAD, SWATCH_VPAD, SWATCH_HPAD);

			GridBagConstraints annotColorButtonConstraints = new GridBagConstraints();
			annotColorButtonConstraints.gridx = 2;
			annotColorButtonConstraints.gridy = 3;
			annotColorButtonConstraints.insets = new Insets(0, 0, 0, BUTTON_RPAD);

			GridBagConstraints annotColorSwatchConstraints = new GridBagConstraints();
			annotColorSwatchConstraints.gridx = 1;
			annotColorSwatchConstraints.gridy = 3;
			annotColorSwatchConstraints.insets = new Insets(SWATCH_VPAD, SWATCH_HPAD, SWATCH_VPAD, SWATCH_HPAD);

			GridBagConstraints selectColorButtonConstraints = new GridBagConstraints();
			selectColorButtonConstraints.gridx = 2;
			selectColorButtonConstraints.gridy = 4;
			selectColorButtonConstraints.insets = new Insets(0, 0, 0, BUTTON_RPAD);

			GridBagConstraints selectColorSwatchConstraints = new GridBagConstraints();
			selectColorSwatchConstraints.gridx = 1;
			selectColorSwatchConstraints.gridy = 4;
			selectColorSwatchConstraints.insets = new Insets(SWATCH_VPAD, SWATCH_HPAD, SWATCH_VPAD, SWATCH_HPAD);

			GridBagConstraints opacitySliderConstraints = new GridBagConstraints();
			opacitySliderConstraints.gridx = 1;
			opacitySliderConstraints.gridy = 5;
			// A gridwidth of 2 with horizontal fill stretches the slider under both the swatch
			// column and the button column.
			opacitySliderConstraints.gridwidth = 2;
			opacitySliderConstraints.insets = new Insets(0, 0, 0, 0);
			opacitySliderConstraints.fill = GridBagConstraints.HORIZONTAL;

			GridBagConstraints backColorLabelConstraints = new GridBagConstraints();
			backColorLabelConstraints.gridx = 0;
			backColorLabelConstraints.gridy = 0;
			// EAST anchoring right-aligns each label against the control beside it.
			backColorLabelConstraints.anchor = GridBagConstraints.EAST;
			backColorLabelConstraints.insets = new Insets(0, LABEL_LPAD, 0, LABEL_RPAD);

			backColorLabel = new JLabel();
			backColorLabel.setText(loadString("UserPrefs.BackColor"));

			GridBagConstraints gridColorLabelConstraints = new GridBagConstraints();
			gridColorLabelConstraints.gridx = 0;
			gridColorLabelConstraints.gridy = 1;
			gridColorLabelConstraints.anchor = GridBagConstraints.EAST;
			gridColorLabelConstraints.insets = new Insets(0, LABEL_LPAD, 0, LABEL_RPAD);

			gridColorLabel = new JLabel();
			gridColorLabel.setText(loadString("UserPrefs.GridColor"));

			GridBagConstraints curveColorLabelConstraints = new GridBagConstraints();
			curveColorLabelConstraints.gridx = 0;
			curveColorLabelConstraints.gridy = 2;
			curveColorLabelConstraints.anchor = GridBagConstraints.EAST;
			curveColorLabelConstraints.insets = new Insets(0, LABEL_LPAD, 0, LABEL_RPAD);

			curveColorLabel = new JLabel();
			curveColorLabel.setText(loadString("UserPrefs.CurveColor"));

			GridBagConstraints annotColorLabelConstraints = new GridBagConstraints();
			annotColorLabelConstraints.gridx = 0;
			annotColorLabelConstraints.gridy = 3;
			annotColorLabelConstraints.anchor = GridBagConstraints.EAST;
			annotColorLabelConstraints.insets = new Insets(0, LABEL_LPAD, 0, LABEL_RPAD);

			annotColorLabel = new JLabel();
			annotColorLabel.setText(loadString("UserPrefs.AnnotColor"));

			GridBagConstraints selectColorLabelConstraints = new GridBagConstraints();
			selectColorLabelConstraints.gridx = 0;
			selectColorLabelConstraints.gridy = 4;
			selectColorLabelConstraints.anchor = GridBagConstraints.EAST;
			selectColorLabelConstraints.insets = new Insets(0, LABEL_LPAD, 0, LABEL_RPAD);

			selectColorLabel = new JLabel();
			selectColorLabel.setText(loadString("UserPrefs.SelectColor"));

			GridBagConstraints opacityLabelConstraints = new GridBagConstraints();
			opacityLabelConstraints.gridx = 0;
			opacityLabelConstraints.gridy = 5;
			opacityLabelConstraints.anchor = GridBagConstraints.EAST;
			opacityLabelConstraints.insets = new Insets(0, LABEL_LPAD, 0, LABEL_RPAD);

			opacityLabel = new JLabel();
			opacityLabel.setText(loadString("UserPrefs.Opacity"));

			colorsPanel = new JPanel();
			colorsPanel.setLayout(new GridBagLayout());
			// GridBagLayout places components by their gridx and gridy constraints, so the order
			// of these add calls does not change the layout.
			colorsPanel.add(backColorLabel, backColorLabelConstraints);
			colorsPanel.add(gridColorLabel, gridColorLabelConstraints);
			colorsPanel.add(selectColorLabel, selectColorLabelConstraints);
			colorsPanel.add(curveColorLabel, curveColorLabelConstraints);
			colorsPanel.add(annotColorLabel, annotColorLabelConstraints);
			colorsPanel.add(opacityLabel, opacityLabelConstraints);
			colorsPanel.add(getBackColorSwatch(), backColorSwatchConstraints);
			colorsPanel.add(getGridColorSwatch(), gridColorSwatchConstraints);
			colorsPanel.add(getCurveColorSwatch(), curveColorSwatchConstraints);
			colorsPanel.add(getAnnotColorSwatch(), annotColorSwatchConstraints);
			colorsPanel.add(getSelectColorSwatch(), selectColorSwatchConstraints);
			colorsPanel.add(getOpacitySlider(), opacitySliderConstraints);
			colorsPanel.add(getBackColorButton(), backColorButtonConstraints);
			colorsPanel.add(getGridColorButton(), gridColorButtonConstraints);
			colorsPanel.add(getCurveColorButton(), curveColorButtonConstraints);
			colorsPanel.add(getAnnotColorButton(), annotColorButtonConstraints);
			colorsPanel.add(getSelectColorButton(), selectColorButtonConstraints);
		}
		return colorsPanel;
	}

	private JPanel getUnitsPanel()
	{
		if (unitsPanel == null)
		{
			// Rows are force 0, dimension 1 and mass 2, with labels in column 0 and combos in
			// column 1; horizontal fill gives all three combos the width of the widest one.
			GridBagConstraints massUnitsComboConstraints = new GridBagConstraints();
			massUnitsComboConstraints.gridy = 2;
			massUnitsComboConstraints.gridx = 1;
			massUnitsComboConstraints.anchor = GridBagConstraints.WEST;
			massUnitsComboConstraints.fill = GridBagConstraints.HORIZONTAL;
			massUnitsComboConstraints.insets = new Insets(COMBO_VPAD, COMBO_LPAD, COMBO_VPAD, COMBO_RPAD);

			GridBagConstraints dimenUnitsComboConstraints = new GridBagConstraints();
			dimenUnitsComboConstraints.gridy = 1;
			dimenUnitsComboConstraints.gridx = 1;
			dimenUnitsComboConstraints.anchor = GridBagConstraints.WEST;
			dimenUnitsComboConstraints.fill = GridBagConstraints.HORIZONTAL;
			dimenUnitsComboConstraints.insets = new Insets(COMBO_VPAD, COMBO_LPAD, COMBO_VPAD, COMBO_RPAD);

			GridBagConstraints forceUnitsComboConstraints = new GridBagConstraints();
			forceUnitsComboConstraints.gridx = 1;
			forceUnitsComboConstraints.gridy = 0;
			forceUnitsComboConstraints.anchor = GridBagConstraints.WEST;
			forceUnitsComboConstraints.fill = GridBagConstraints.HORIZONTAL;
			forceUnitsComboConstraints.insets = new Insets(COMBO_VPAD, COMBO_LPAD, COMBO_VPAD, COMBO_RPAD);

			GridBagConstraints massUnitsLabelConstraints = new GridBagConstraints();
			massUnitsLabelConstraints.gridx = 0;
			massUnitsLabelConstraints.gridy = 2;
			massUnitsLabelConstraints.anchor = GridBagConstraints.EAST;
			massUnitsLabelConstraints.insets = new Insets(0, LABEL_LPAD, 0, LABEL_RPAD);

			massUnitsLabel = new JLabel();
			massUnitsLabel.setText(loadString("UserPrefs.MassUnitsLabel"));

			GridBagConstraints dimenUnitsLabelConstraints = new GridBagConstraints();
			dimenUnitsLabelConstraints.gridx = 0;
			dimenUnitsLabelConstraints.gridy = 1;
			dimenUnitsLabelConstraints.anchor = GridBagConstraints.EAST;
			dimenUnitsLabelConstraints.insets = new Insets(0, LABEL_LPAD, 0, LABEL_RPAD);

			dimenUnitsLabel = new JLabel();
			dimenUnitsLabel.setText(loadString("UserPrefs.DimenUnitsLabel"));

			GridBagConstraints forceUnitsLabelConstraints = new GridBagConstraints();
			forceUnitsLabelConstraints.gridx = 0;
			forceUnitsLabelConstraints.gridy = 0;
			forceUnitsLabelConstraints.anchor = GridBagConstraints.EAST;
			forceUnitsLabelConstraints.insets = new Insets(0, LABEL_LPAD, 0, LABEL_RPAD);

			forceUnitsLabel = new JLabel();
			forceUnitsLabel.setText(loadString("UserPrefs.ForceUnits"));

			unitsPanel = new JPanel();
			unitsPanel.setLayout(new GridBagLayout());
			unitsPanel.add(forceUnitsLabel, forceUnitsLabelConstraints);
			unitsPanel.add(dimenUnitsLabel, dimenUnitsLabelConstraints);
			unitsPanel.add(massUnitsLabel, massUnitsLabelConstraints);
			unitsPanel.add(getForceUnitsCombo(), forceUnitsComboConstraints);
			unitsPanel.add(getDimenUnitsCombo(), dimenUnitsComboConstraints);
			unitsPanel.add(getMassUnitsCombo(), massUnitsComboConstraints);
		}
		return unitsPanel;
	}

	/**
	 * Each swatch getter creates its panel once and then returns the same instance, so updateData
	 * and acceptData work on the panel that is on screen.
	 */
	private SwatchPanel getBackColorSwatch()
	{
		if (backColorSwatch == null)
			backColorSwatch = new SwatchPanel();
		return backColorSwatch;
	}

	private SwatchPanel getGridColorSwatch()
	{
		if (gridColorSwatch == null)
			gridColorSwatch = new SwatchPanel();
		return gridColorSwatch;
	}

	private SwatchPanel getCurveColorSwatch()
	{
		if (curveColorSwatch == null)
			curveColorSwatch = new SwatchPanel();
		return curveColorSwatch;
	}

	private SwatchPanel getAnnotColorSwatch()
	{
		if (annotColorSwatch == null)
			annotColorSwatch = new SwatchPanel();
		return annotColorSwatch;
	}

	private SwatchPanel getSelectColorSwatch()
	{
		if (selectColorSwatch == null)
			selectColorSwatch = new SwatchPanel();
		return selectColorSwatch;
	}

	private JButton getBackColorButton()
	{
		if (backColorButton == null)
		{
			backColorButton = new JButton();
			backColorButton.setText(loadString("Dialog.dotdotdot"));
			adjustDotDotDotButton(backColorButton);
			// The listener reads the swatch field when clicked and passes the slot constant that
			// picks both the chooser title and which colour the preview takes from the live
			// chooser.
			backColorButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					colorDialog(backColorSwatch, ColorDialog.BACK);
				}
			});
		}
		return backColorButton;
	}

	private JButton getGridColorButton()
	{
		if (gridColorButton == null)
		{
			gridColorButton = new JButton();
			gridColorButton.setText(loadString("Dialog.dotdotdot"));
			adjustDotDotDotButton(gridColorButton);
			gridColorButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					colorDialog(gridColorSwatch, ColorDialog.GRID);
				}
			});
		}
		return gridColorButton;
	}

	private JButton getCurveColorButton()
	{
		if (curveColorButton == null)
		{
			curveColorButton = new JButton();
			curveColorButton.setText(loadString("Dialog.dotdotdot"));
			adjustDotDotDotButton(curveColorButton);
			curveColorButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					colorDialog(curveColorSwatch, ColorDialog.CURVE);
				}
			});
		}
		return curveColorButton;
	}

	private JButton getAnnotColorButton()
	{
		if (annotColorButton == null)
		{
			annotColorButton = new JButton();
			annotColorButton.setText(loadString("Dialog.dotdotdot"));
			adjustDotDotDotButton(annotColorButton);
			annotColorButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					colorDialog(annotColorSwatch, ColorDialog.ANNOT);
				}
			});
		}
		return annotColorButton;
	}

	private JButton getSelectColorButton()
	{
		if (selectColorButton == null)
		{
			selectColorButton = new JButton();
			selectColorButton.setText(loadString("Dialog.dotdotdot"));
			adjustDotDotDotButton(selectColorButton);
			selectColorButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					colorDialog(selectColorSwatch, ColorDialog.SELECT);
				}
			});
		}
		return selectColorButton;
	}

	private JSlider getOpacitySlider()
	{
		if (opacitySlider == null)
		{
			opacitySlider = new JSlider();
			opacitySlider.setPaintLabels(false);
			opacitySlider.setPaintTicks(false);
			adjustPreferredSize(opacitySlider, 100, -1);
		}
		return opacitySlider;
	}

	private JComboBox getForceUnitsCombo()
	{
		if (forceUnitsCombo == null)
		{
			forceUnitsCombo = new JComboBox<>();
			UnitComboItem.setupForceUnits(forceUnitsCombo, UnitComboItem.NAME_FORMAT);
		}
		return forceUnitsCombo;
	}

	private JComboBox getDimenUnitsCombo()
	{
		if (dimenUnitsCombo == null)
		{
			dimenUnitsCombo = new JComboBox<>();
			UnitComboItem.setupDimenUnits(dimenUnitsCombo, UnitComboItem.NAME_FORMAT);
		}
		return dimenUnitsCombo;
	}

	private JComboBox getMassUnitsCombo()
	{
		if (massUnitsCombo == null)
		{
			massUnitsCombo = new JComboBox<>();
			UnitComboItem.setupMassUnits(massUnitsCombo, UnitComboItem.NAME_FORMAT);
		}
		return massUnitsCombo;
	}

	private JButton getDefaultsButton()
	{
		if (defaultsButton == null)
		{
			defaultsButton = new JButton();
			defaultsButton.setText(loadString("UserPrefs.Defaults"));
			defaultsButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Resets editPrefs itself rather than a copy, and then refreshes every control
					// from it.
					editPrefs.setDefaults();
					updateData();
				}
			});
		}
		return defaultsButton;
	}

	/**
	 * Opens a chooser seeded with the swatch's current colour. showDialog returns null unless OK
	 * was pressed, so Cancel or closing the window leaves the swatch unchanged. Nothing reaches
	 * editPrefs until acceptData.
	 */
	private void colorDialog(SwatchPanel swatch, int which)
	{
		ColorDialog dlg = new ColorDialog(UserPrefsDialog.this, which, swatch.getColor());
		Color newVal = dlg.showDialog();
		if (newVal != null)
			swatch.setColor(newVal);
	}
		
	/**
	 * Holds its colour purely as the panel background, so getColor and setColor are the background
	 * accessors; it starts white, with a black line border and a 100x20 preferred size.
	 */
	private class SwatchPanel extends JPanel
	{
		private static final long serialVersionUID = 1L;

		public SwatchPanel()
		{
			super();
			this.setBackground(Color.white);
			this.setPreferredSize(new Dimension(100, 20));
			this.setBorder(BorderFactory.createLineBorder(Color.black));
		}

		public Color getColor()
		{
			return this.getBackground();
		}

		public void setColor(Color c)
		{
			this.setBackground(c);
		}
	}
	
	/**
	 * Runs one JColorChooser session for a single colour slot. While the dialog is open, curValue
	 * follows the chooser, and the preview draws the edited slot from curValue and every other
	 * slot from the swatches, so the sample chart shows pending, unsaved colours.
	 */
	private class ColorDialog implements ActionListener, ChangeListener
	{

		/**
		 * Slot ids passed as which to getTitle, getSwatchColor and getColor.
		 */
		public static final int BACK = 0;
		public static final int CURVE = 1;
		public static final int GRID = 2;
		public static final int ANNOT = 3;
		public static final int SELECT = 4;

		public ColorDialog(Component parent, int which, Color value)
		{
			this.parent = parent;
			whichColor = which;
			curValue = value;
		}

		/**
		 * Returns null for any value outside the five slot constants.
		 */
		public String getTitle()
		{
			switch (whichColor)
			{
			case BACK:
				return loadString("UserPrefs.BackColorTitle");
			case CURVE:
				return loadString("UserPrefs.CurveColorTitle");
			case GRID:
				return loadString("UserPrefs.GridColorTitle");
			case ANNOT:
				return loadString("UserPrefs.AnnotColorTitle");
			case SELECT:
				return loadString("UserPrefs.SelectColorTitle");
			}
			return null;
		}

		public Color getSwatchColor(int which)
		{
			switch (which)
			{
			case BACK:
				return backColorSwatch.getColor();
			case CURVE:
				return curveColorSwatch.getColor();
			case GRID:
				return gridColorSwatch.getColor();
			case ANNOT:
				return annotColorSwatch.getColor();
			case SELECT:
				return selectColorSwatch.getColor();
			}
			return null;
		}
		
		/**
		 * For example, while GRID is being edited, getColor(GRID) returns the chooser's live
		 * value, but getColor(CURVE) returns curveColorSwatch's colour.
		 */
		public Color getColor(int which)
		{
			if (which == whichColor)
				return curValue;
			else
				return getSwatchColor(which);
		}
		
		/**
		 * Called by the chooser's selection model. The background is the only slot applied to the
		 * preview as a component property; the other slots are read through getColor during
		 * painting, so a repaint is enough for them.
		 */
		public void stateChanged(ChangeEvent e)
		{
			Color newVal = chooser.getColor();
			// The equality check skips the update and repaint when the chooser reports the colour
			// already held.
			if (newVal != null && !newVal.equals(curValue))
			{
				curValue = newVal;
				if (preview != null)
				{
					if (whichColor == BACK)
						preview.setBackground(curValue);
					preview.repaint();
				}
			}
		}

		public void actionPerformed(ActionEvent e)
		{
			// Only the OK button notifies us; remember that the choice was accepted.
			accepted = true;
		}

		/**
		 * Builds a fresh chooser and preview on each call. createDialog with the modal flag set
		 * makes setVisible block until the user closes the dialog, so accepted is read only
		 * afterwards; this object is the OK listener and the cancel listener is null.
		 */
		public Color showDialog()
		{
			chooser = new JColorChooser(curValue);
			chooser.getSelectionModel().addChangeListener(this);
			preview = new PreviewPanel();
			if (whichColor == BACK)
				preview.setBackground(curValue);
			chooser.setPreviewPanel(preview);
			JDialog dlg = JColorChooser.createDialog(parent, getTitle(), true, chooser, this, null);
			// Reset before showing, so that an OK from an earlier session cannot carry over into
			// this one.
			accepted = false;
			dlg.setVisible(true);
			Color newVal;
			if (accepted)
				newVal = chooser.getColor();
			else
				newVal = null;
			dlg.dispose();
			// The next showDialog call rebuilds both objects.
			chooser = null;
			preview = null;
			return newVal;
		}
		
		// We keep a very simple representation of a curve to demo the
		// current color choice. An array of <x, y> pairs (where each
		// coordinate value will be within [0, 1]).
		// The curve starts at an implied point 0,0 before the first pair.
		
		public double curvePoints[] = 
		{
			0.02, 0.7,
			0.1, 0.9,
			0.5, 0.8,
			0.6, 0.5,
			0.7, 0.3,
			0.8, 0.1,
			0.9, 0.0
		};		
		
		private Component parent;
		private int whichColor;
		private Color curValue;
		private JColorChooser chooser;
		private PreviewPanel preview;
		private boolean accepted;
		
		/**
		 * Paints a sample chart with a grid, axis labels, a curve, a highlighted point and a
		 * dashed average line, each in the colour that getColor gives for its slot.
		 */
		public class PreviewPanel extends JPanel
		{
			public static final int WIDTH = 400;
			public static final int HEIGHT = 150;
			public static final int OUTER_PAD = 2;
			public static final int LABEL_PAD = 3;
			public static final int X_SUBDIV = 4;
			public static final int Y_SUBDIV = 2;
			
			private static final long serialVersionUID = 1L;
			
			/**
			 * Fixed 400x150 size; the background starts from getColor(BACK), which is curValue
			 * when BACK is the slot being edited.
			 */
			public PreviewPanel()
			{
				super();
				this.setSize(WIDTH, HEIGHT);
				this.setPreferredSize(new Dimension(WIDTH, HEIGHT));
				this.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));
				this.setBackground(getColor(BACK));
			}
			
			@Override
			public void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				Graphics2D g2d = (Graphics2D)g;
				PaintContext ctx = new PaintContext(g2d, editPrefs);
				Dimension size = getSize();
				FontMetrics m = ctx.getFontMetrics();
				
				// The font height serves as both the left and right margin and also reserves a row
				// below the plot for labels. With a 400x150 panel and a 16-pixel font, bounds is x
				// 16, y 2, width 368 and height 150-2-16-3-2 = 127.
				int hpad = m.getHeight();
				int x = hpad;
				int y = OUTER_PAD;
				Rectangle bounds = new Rectangle(x, y, size.width - x - hpad, 
					size.height - y - m.getHeight() - LABEL_PAD - OUTER_PAD);
				
				// Draw the grid background and range labels.
				
				ctx.setLine(getColor(GRID), 1);
				// X_SUBDIV inner lines split the width into X_SUBDIV+1 columns; 368/5 = 73.6 gives
				// lines at x 90, 163, 237 and 310 for the example bounds.
				double sepX = (double)bounds.width / (double)(X_SUBDIV + 1);
				for (int i = 0; i < X_SUBDIV; i++)
				{
					int x1 = bounds.x + (int)Math.round(sepX * (i + 1));
					ctx.drawLine(x1, bounds.y, x1, bounds.y + bounds.height);
					// Double.toString receives the int i+1 widened to double, so the labels read
					// 1.0 to 4.0; the edge labels 0.0 and 5.0 follow the loop.
					ctx.drawTextAdjust(Double.toString(i + 1), x1, bounds.y + bounds.height + LABEL_PAD, -0.5, 0.);					
				}
				ctx.drawTextAdjust(Double.toString(0.), bounds.x, bounds.y + bounds.height + LABEL_PAD, -0.5, 0.);					
				ctx.drawTextAdjust(Double.toString(5.), bounds.x + bounds.width, bounds.y + bounds.height + LABEL_PAD, -0.5, 0.);					
	
				// Y_SUBDIV inner lines split the height into three equal bands.
				double sepY = (double)bounds.height / (double)(Y_SUBDIV + 1);
				for (int i = 0; i < Y_SUBDIV; i++)
				{
					int y1 = bounds.y + (int)Math.round(sepY * (i + 1));
					ctx.drawLine(bounds.x, y1, bounds.x + bounds.width, y1);
				}
				
				// The frame is drawn after the grid lines, at width 2, so it covers their ends.
				ctx.setLine(getColor(GRID), 2);
				ctx.drawRect(bounds);
				
				// Draw the sample data curve.
				
				Point last = new Point(bounds.x, bounds.y + bounds.height);
				Point select = null;
				// Each pair is scaled into bounds with y flipped, because screen y grows downward,
				// and joined to the previous point, starting at the bottom-left corner for the
				// implied 0,0. For the pair 0.1, 0.9 in the example bounds, x = 16 + round(36.8) =
				// 53 and y = 2 + 127 - round(114.3) = 15.
				for (int i = 0; i < curvePoints.length; i += 2)
				{
					int x1 = bounds.x + (int)Math.round(bounds.width * curvePoints[i + 0]); 
					int y1 = bounds.y + bounds.height - (int)Math.round(bounds.height * curvePoints[i + 1]);
					ctx.setLine(getColor(CURVE), 2);
					ctx.drawLine(last.x, last.y, x1, y1);
					last = new Point(x1, y1);
					// select is first set when i is 2, so the highlighted point is the second
					// listed pair, not the first.
					if (i > 0 && select == null)
						select = last;
				}
				
				// Highlight the selected point.
				
				if (select != null)
				{
					// An 8x8 box centred on the point gives a dot with radius 4.
					Rectangle r = new Rectangle(select.x - 4, select.y - 4, 8, 8);
					ctx.setColor(getColor(SELECT));
					ctx.fillOval(r);
				}

				// Approximate an average value for the sample data.
				
				double tot = curvePoints[0] * curvePoints[1];
				// Sums each segment's width times the height at its right end: 0.02*0.7 + 0.08*0.9
				// + 0.4*0.8 + 0.1*0.5 + 0.1*0.3 + 0.1*0.1 + 0.1*0.0 = 0.496.
				for (int i = 2; i < curvePoints.length; i += 2)
					tot += (curvePoints[i + 0] - curvePoints[i - 2])* curvePoints[i + 1];
				// Dividing by the last x, 0.9, gives about 0.551, which is drawn at y = 129 -
				// round(69.99) = 59 in the example bounds; the last x must be non-zero for this to
				// hold.
				double avg = tot / curvePoints[curvePoints.length - 2];
				int y1 = bounds.y + bounds.height - (int)Math.round(bounds.height * avg);
				ctx.setLine(getColor(ANNOT), 1);
				ctx.dashedLine(bounds.x, y1, bounds.x + bounds.width, y1);
			}
			
		}
	}

}
