/*
 * Swing panel that lays out a grid of statistics taken from one MineTia and keeps them current by
 * listening to that curve. setMineTia moves the listener registration from the old curve to the
 * new one, then calls updateAll. updateAll reads the curve's getters and merges each value into a
 * localized string through the format helpers. propertyChange calls updateAll again for events
 * from the current curve. The status icon at the left reflects the curve's error bits, and
 * clicking it opens a dialog naming each error. initialize must run before any refresh, because
 * updateAll writes into the labels it creates.
 */
package org.minetia.tctracer;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the statistics of one MineTia and refreshes on each property change it fires. Without
 * a curve it shows placeholder values.
 */
public class StatsPanel extends JPanel implements PropertyChangeListener {
	/**
	 * Placeholder merged into the format strings of the empty case, and set as the entire text of
	 * both designation labels.
	 */
	private static final String EMPTY_VAL = "-";
	
	private static final long serialVersionUID = 1L;
	private JLabel statusLabel;
	private JLabel burnTimeHdr;
	private JLabel burnTimeTotal;
	private JLabel burnTimeStd;
	private JLabel avgThrustHdr;
	private JLabel avgThrustN;
	private JLabel avgThrustLb;
	private JLabel maxThrustHdr;
	private JLabel maxThrustN;
	private JLabel maxThrustLb;
	private JLabel totImpulseHdr;
	private JLabel totImpulseNs;
	private JLabel totImpulseLbs;
	private JLabel dataPointsHdr;
	private JLabel dataPointsCnt;
	private JLabel designationHdr;
	private JLabel designationVal;
	private JLabel designationPct;
	
	private ImageIcon emptyIcon;
	private ImageIcon errorsIcon;
	private ImageIcon completeIcon;
	
	/**
	 * The curve currently shown; the panel is registered as a listener on this instance only, and
	 * null means the empty case is displayed.
	 */
	private MineTia mineTia;
	
	/**
	 * Internal horizontal padding added to every statistic cell; ICON_PAD is the right inset that
	 * separates the status icon from the first column.
	 */
	private static final int COLUMN_PAD = 15;
	private static final int ICON_PAD = 20;
	
	/**
	 * With mineTia still null, updateAll replaces the raw initial texts with the empty-case
	 * values.
	 */
	public StatsPanel() {
		initialize();
		updateAll();
	}
	
	/**
	 * Unlike setMineTia, this rejects null. Since mineTia starts out null, the identity check in
	 * setMineTia passes, so the listener is registered and the labels are filled.
	 */
	public StatsPanel(MineTia tc) {
		initialize();
		if (tc == null) { throw new NullPointerException("missing thrust curve"); }
		setMineTia(tc);
	}
	
	public MineTia getMineTia() {
		return mineTia;
	}

	/**
	 * The identity check stops a second setMineTia with the same curve from adding the listener
	 * twice. The old curve is detached first so its later events no longer arrive. Passing null is
	 * allowed and leaves the panel in the empty case.
	 */
	public void setMineTia(MineTia tc) {
		if (tc == mineTia) { return; }
		
		if (mineTia != null) {
			mineTia.removePropertyChangeListener(this);
			mineTia = null;
		}
		
		if (tc != null) {
			mineTia = tc;
			mineTia.addPropertyChangeListener(this);
		}
		updateAll();
	}

	/**
	 * Picks the empty case when there is no curve or it has no points; otherwise fills every label
	 * from the curve. The status icon depends only on whether getErrors() returns zero.
	 */
	public void updateAll() {
		if (mineTia == null || mineTia.size() < 1) {
			// empty case
			statusLabel.setIcon(getEmptyIcon());
			statusLabel.setToolTipText(AppHelper.loadString("Stats.EmptyTTip"));
			burnTimeTotal.setText(formatEmpty("Stats.BurnTimeTotal"));
			burnTimeStd.setText(formatEmpty("Stats.BurnTimeStd"));
			avgThrustN.setText(formatEmpty("Stats.AvgThrustN"));
			avgThrustLb.setText(formatEmpty("Stats.AvgThrustLb"));
			maxThrustN.setText(formatEmpty("Stats.MaxThrustN"));
			maxThrustLb.setText(formatEmpty("Stats.MaxThrustLb"));
			totImpulseNs.setText(formatEmpty("Stats.TotImpulseNs"));
			totImpulseLbs.setText(formatEmpty("Stats.TotImpulseLbs"));
			dataPointsCnt.setText(formatCount("Stats.DataPointsCnt", 0));
			designationVal.setText(EMPTY_VAL);
			designationPct.setText(EMPTY_VAL);
		}
		else {
			// A zero error mask selects the complete icon; any set bit selects the errors icon.
			if (mineTia.getErrors() == 0) {
				statusLabel.setIcon(getCompleteIcon());
				statusLabel.setToolTipText(AppHelper.loadString("Stats.CompleteTTip"));
			}
			else {
				statusLabel.setIcon(getErrorsIcon());
				statusLabel.setToolTipText(AppHelper.loadString("Stats.ErrorTTip"));
			}
			// The pound values are converted from newtons
			burnTimeTotal.setText(formatStat("Stats.BurnTimeTotal", mineTia.getTotalBurnTime()));
			burnTimeStd.setText(formatStat("Stats.BurnTimeStd", mineTia.getStdBurnTime()));
			avgThrustN.setText(formatStat("Stats.AvgThrustN", mineTia.getStdAvgThrust()));
			avgThrustLb.setText(formatStat("Stats.AvgThrustLb", Units.convertNewtonsTo(mineTia.getStdAvgThrust(), Units.LBFORCE)));
			maxThrustN.setText(formatStat("Stats.MaxThrustN", mineTia.getMaxThrust()));
			maxThrustLb.setText(formatStat("Stats.MaxThrustLb", Units.convertNewtonsTo(mineTia.getMaxThrust(), Units.LBFORCE)));
			
			totImpulseNs.setText(formatStat("Stats.TotImpulseNs", mineTia.getTotalImpulse()));
			totImpulseLbs.setText(formatStat("Stats.TotImpulseLbs", Units.convertNewtonsTo(mineTia.getTotalImpulse(), Units.LBFORCE)));
			dataPointsCnt.setText(formatCount("Stats.DataPointsCnt", mineTia.size()));
			
			// The impulse class is fetched once and used by both designation labels. The first
			// label pairs it with the average thrust and the second with the class percent, both
			// rounded to whole numbers, e.g. an average of 23.6 shows as 24.
			String impClass = mineTia.getImpulseClass();
			designationVal.setText(formatDesignation("Stats.DesignationVal", impClass, mineTia.getStdAvgThrust()));
			designationPct.setText(formatDesignation("Stats.DesignationPct", impClass, mineTia.getClassPercent()));
		}
	}

	/**
	 * Events whose source is not the current curve are ignored, such as late events from a curve
	 * that was detached. Every accepted event refreshes all labels.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		if (e.getSource() == mineTia) { updateAll(); }
	}

	/**
	 * Returns without a dialog when there is no curve or isComplete() is true. Otherwise it builds
	 * one message line for each known error bit, clearing each bit from a local copy of the mask,
	 * so any bits left over produce a single generic line. E.g. a mask of ERR_ZERO_TIME plus one
	 * bit not listed below gives two lines: the zero-time message, then the generic one.
	 */
	private void statusLabelClicked(MouseEvent e) {
		if (mineTia == null || mineTia.isComplete()) { return; }
		
		StringBuffer buf = new StringBuffer();
		int errsLeft = mineTia.getErrors();
		
		// each error bit is reported with its own message, then cleared
		if (mineTia.size() < 1) {
			// With no points at all, the no-points message takes the place of the too-few message.
			// ERR_TOO_FEW is cleared whether or not it was set, so it cannot also show up as an
			// unknown bit.
			addError(buf, "Stats.ErrNoPoints");
			errsLeft &= ~MineTia.ERR_TOO_FEW;
		}
		else if ((errsLeft & MineTia.ERR_TOO_FEW) != 0) {
			addError(buf, "Stats.ErrTooFew");
			errsLeft &= ~MineTia.ERR_TOO_FEW;
		}
		
		if ((errsLeft & MineTia.ERR_ZERO_TIME) != 0) {
			addError(buf, "Stats.ErrZeroTime");
			errsLeft &= ~MineTia.ERR_ZERO_TIME;			
		}
		
		if ((errsLeft & MineTia.ERR_POINT_DUP) != 0) {
			addError(buf, "Stats.ErrPointDup");
			errsLeft &= ~MineTia.ERR_POINT_DUP;			
		}

		if ((errsLeft & MineTia.ERR_ZERO_THRUST) != 0) {
			addError(buf, "Stats.ErrZeroThrust");
			errsLeft &= ~MineTia.ERR_ZERO_THRUST;			
		}

		if ((errsLeft & MineTia.ERR_NO_END_PT) != 0) {
			addError(buf, "Stats.ErrNoEndPt");
			errsLeft &= ~MineTia.ERR_NO_END_PT;			
		}
		
		// Anything still set here matched none of the named bits and is reported once, however
		// many such bits remain.
		if (errsLeft != 0) {
			addError(buf, "Stats.ErrOther");
		}
		
		// The dialog gets all the messages as one string, joined with CRLF by addError.
		AppHelper.errorDialog(buf.toString());
	}

	/**
	 * The separator is added only when text already exists, so the first message has no leading
	 * line break and the last has no trailing one.
	 */
	private static void addError(StringBuffer buf, String msgKey) {
		if (buf.length() > 0) { buf.append("\r\n"); }
		buf.append(AppHelper.loadString(msgKey));		
	}
	
	/**
	 * Column 0 holds the status icon. Columns 1 to 6 each have a header in row 0 and values in
	 * rows 1 and 2; the data-points column uses only rows 0 and 1. The initial texts come from
	 * Main.loadString and are replaced by the first updateAll. The data-points cells and the
	 * max-thrust header set no anchor, so they use the GridBagLayout default and sit centered.
	 */
	private void initialize() {
		GridBagConstraints statusLabelConstraints = new GridBagConstraints();
		statusLabelConstraints.gridx = 0;
		statusLabelConstraints.gridy = 0;
		// Spanning three rows keeps the icon beside all three rows of every column.
		statusLabelConstraints.gridheight = 3;
		statusLabelConstraints.insets = new Insets(0, 0, 0, ICON_PAD);
		
		GridBagConstraints designationPctConstraints = new GridBagConstraints();
		designationPctConstraints.gridx = 6;
		designationPctConstraints.gridy = 2;
		designationPctConstraints.ipadx = COLUMN_PAD;
		designationPctConstraints.anchor = GridBagConstraints.WEST;
		designationPct = new JLabel();
		designationPct.setText(Main.loadString("Stats.DesignationPct"));
		
		GridBagConstraints designationValConstraints = new GridBagConstraints();
		designationValConstraints.gridx = 6;
		designationValConstraints.gridy = 1;
		designationValConstraints.ipadx = COLUMN_PAD;
		designationValConstraints.anchor = GridBagConstraints.WEST;
		designationVal = new JLabel();
		designationVal.setText(Main.loadString("Stats.DesignationVal"));
		
		GridBagConstraints designationHdrConstraints = new GridBagConstraints();
		designationHdrConstraints.gridx = 6;
		designationHdrConstraints.gridy = 0;
		designationHdrConstraints.ipadx = COLUMN_PAD;
		designationHdrConstraints.anchor = GridBagConstraints.WEST;
		designationHdr = new JLabel();
		designationHdr.setText(Main.loadString("Stats.DesignationHdr"));
		
		GridBagConstraints dataPointsCntConstraints = new GridBagConstraints();
		dataPointsCntConstraints.gridx = 5;
		dataPointsCntConstraints.gridy = 1;
		dataPointsCntConstraints.ipadx = COLUMN_PAD;
		dataPointsCnt = new JLabel();
		dataPointsCnt.setText(Main.loadString("Stats.DataPointsCnt"));
		
		GridBagConstraints dataPointsHdrConstraints = new GridBagConstraints();
		dataPointsHdrConstraints.gridx = 5;
		dataPointsHdrConstraints.gridy = 0;
		dataPointsHdrConstraints.ipadx = COLUMN_PAD;
		dataPointsHdr = new JLabel();
		dataPointsHdr.setText(Main.loadString("Stats.DataPointsHdr"));
		
		GridBagConstraints totImpulseLbsConstraints = new GridBagConstraints();
		totImpulseLbsConstraints.gridx = 4;
		totImpulseLbsConstraints.gridy = 2;
		totImpulseLbsConstraints.ipadx = COLUMN_PAD;
		totImpulseLbsConstraints.anchor = GridBagConstraints.WEST;
		totImpulseLbs = new JLabel();
		totImpulseLbs.setText(Main.loadString("Stats.TotImpulseLbs"));
		
		GridBagConstraints totImpulseNsConstraints = new GridBagConstraints();
		totImpulseNsConstraints.gridx = 4;
		totImpulseNsConstraints.gridy = 1;
		totImpulseNsConstraints.ipadx = COLUMN_PAD;
		totImpulseNsConstraints.anchor = GridBagConstraints.WEST;
		totImpulseNs = new JLabel();
		totImpulseNs.setText(Main.loadString("Stats.TotImpulseNs"));
		
		GridBagConstraints totImpulseHdrConstraints = new GridBagConstraints();
		totImpulseHdrConstraints.gridx = 4;
		totImpulseHdrConstraints.gridy = 0;
		totImpulseHdrConstraints.ipadx = COLUMN_PAD;
		totImpulseHdrConstraints.anchor = GridBagConstraints.WEST;
		totImpulseHdr = new JLabel();
		totImpulseHdr.setText(Main.loadString("Stats.TotImpulseHdr"));
		
		GridBagConstraints maxThrustLbConstraints = new GridBagConstraints();
		maxThrustLbConstraints.gridx = 3;
		maxThrustLbConstraints.gridy = 2;
		maxThrustLbConstraints.ipadx = COLUMN_PAD;
		maxThrustLbConstraints.anchor = GridBagConstraints.WEST;
		maxThrustLb = new JLabel();
		maxThrustLb.setText(Main.loadString("Stats.MaxThrustLb"));
		
		GridBagConstraints maxThrustNConstraints = new GridBagConstraints();
		maxThrustNConstraints.gridx = 3;
		maxThrustNConstraints.gridy = 1;
		maxThrustNConstraints.ipadx = COLUMN_PAD;
		maxThrustNConstraints.anchor = GridBagConstraints.WEST;
		maxThrustN = new JLabel();
		maxThrustN.setText(Main.loadString("Stats.MaxThrustN"));
		
		GridBagConstraints maxThrustHdrConstraints = new GridBagConstraints();
		maxThrustHdrConstraints.gridx = 3;
		maxThrustHdrConstraints.gridy = 0;
		maxThrustHdrConstraints.ipadx = COLUMN_PAD;
		maxThrustHdr = new JLabel();
		maxThrustHdr.setText(Main.loadString("Stats.MaxThrustHdr"));

		GridBagConstraints avgThrustLbConstraints = new GridBagConstraints();
		avgThrustLbConstraints.gridx = 2;
		avgThrustLbConstraints.gridy = 2;
		avgThrustLbConstraints.ipadx = COLUMN_PAD;
		avgThrustLbConstraints.anchor = GridBagConstraints.WEST;
		avgThrustLb = new JLabel();
		avgThrustLb.setText(Main.loadString("Stats.AvgThrustLb"));
		
		GridBagConstraints avgThrustNConstraints = new GridBagConstraints();
		avgThrustNConstraints.gridx = 2;
		avgThrustNConstraints.gridy = 1;
		avgThrustNConstraints.ipadx = COLUMN_PAD;
		avgThrustNConstraints.anchor = GridBagConstraints.WEST;
		avgThrustN = new JLabel();
		avgThrustN.setText(Main.loadString("Stats.AvgThrustN"));
		
		GridBagConstraints avgThrustHdrConstraints = new GridBagConstraints();
		avgThrustHdrConstraints.gridx = 2;
		avgThrustHdrConstraints.gridy = 0;
		avgThrustHdrConstraints.ipadx = COLUMN_PAD;
		avgThrustHdrConstraints.anchor = GridBagConstraints.WEST;
		avgThrustHdr = new JLabel();
		avgThrustHdr.setText(Main.loadString("Stats.AvgThrustHdr"));

		GridBagConstraints burnTimeStdConstraints = new GridBagConstraints();
		burnTimeStdConstraints.gridx = 1;
		burnTimeStdConstraints.gridy = 2;
		burnTimeStdConstraints.ipadx = COLUMN_PAD;
		burnTimeStdConstraints.anchor = GridBagConstraints.WEST;
		burnTimeStd = new JLabel();
		burnTimeStd.setText(Main.loadString("Stats.BurnTimeStd"));
		
		GridBagConstraints burnTimeTotalConstraints = new GridBagConstraints();
		burnTimeTotalConstraints.gridx = 1;
		burnTimeTotalConstraints.gridy = 1;
		burnTimeTotalConstraints.ipadx = COLUMN_PAD;
		burnTimeTotalConstraints.anchor = GridBagConstraints.WEST;
		burnTimeTotal = new JLabel();
		burnTimeTotal.setText(Main.loadString("Stats.BurnTimeTotal"));
		
		GridBagConstraints burnTimeHdrConstraints = new GridBagConstraints();
		burnTimeHdrConstraints.gridx = 1;
		burnTimeHdrConstraints.gridy = 0;
		burnTimeHdrConstraints.ipadx = COLUMN_PAD;
		burnTimeHdrConstraints.anchor = GridBagConstraints.WEST;
		burnTimeHdr = new JLabel();
		burnTimeHdr.setText(Main.loadString("Stats.BurnTimeHdr"));
		
		// statusLabel is created lazily here by getStatusLabel. It must exist once initialize
		// returns, because updateAll uses the field directly.
		this.setLayout(new GridBagLayout());
		this.add(getStatusLabel(), statusLabelConstraints);
		this.add(burnTimeHdr, burnTimeHdrConstraints);
		this.add(burnTimeTotal, burnTimeTotalConstraints);
		this.add(burnTimeStd, burnTimeStdConstraints);
		this.add(avgThrustHdr, avgThrustHdrConstraints);
		this.add(avgThrustN, avgThrustNConstraints);
		this.add(avgThrustLb, avgThrustLbConstraints);
		this.add(maxThrustHdr, maxThrustHdrConstraints);
		this.add(maxThrustN, maxThrustNConstraints);
		this.add(maxThrustLb, maxThrustLbConstraints);
		this.add(totImpulseHdr, totImpulseHdrConstraints);
		this.add(totImpulseNs, totImpulseNsConstraints);
		this.add(totImpulseLbs, totImpulseLbsConstraints);
		this.add(dataPointsHdr, dataPointsHdrConstraints);
		this.add(dataPointsCnt, dataPointsCntConstraints);
		this.add(designationHdr, designationHdrConstraints);
		this.add(designationVal, designationValConstraints);
		this.add(designationPct, designationPctConstraints);
	}
	
	/**
	 * Created on the first call only, so the mouse listener is attached once. The fixed 24 by 24
	 * size keeps the icon cell stable when the icon changes, and any click is passed to
	 * statusLabelClicked.
	 */
	private JLabel getStatusLabel() {
		if (statusLabel == null) {
			statusLabel = new JLabel();
			statusLabel.setPreferredSize(new Dimension(24, 24));
			statusLabel.setIcon(getEmptyIcon());
			
			statusLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) { statusLabelClicked(e); }
			});
		}
		return statusLabel;
	}
	
	/**
	 * Each icon is loaded on first use and cached in its field, so repeated refreshes reuse the
	 * same ImageIcon.
	 */
	private ImageIcon getEmptyIcon() {
		if (emptyIcon == null) { emptyIcon = AppHelper.loadIcon("empty24"); }
		return emptyIcon;
	}
	
	private ImageIcon getErrorsIcon() {
		if (errorsIcon == null) { errorsIcon = AppHelper.loadIcon("errors24"); }
		return errorsIcon;
	}
	
	private ImageIcon getCompleteIcon() {
		if (completeIcon == null) { completeIcon = AppHelper.loadIcon("complete24"); }
		return completeIcon;
	}
	
	private String formatEmpty(String key) {
		return AppHelper.formatString(key, EMPTY_VAL);
	}
	
	/**
	 * The count is converted to text before formatting, so the pattern receives a string argument
	 * just as it does in formatStat.
	 */
	private String formatCount(String key, int count) {
		String countStr = Integer.toString(count);
		return AppHelper.formatString(key, countStr);
	}
	
	/**
	 * Rounds to two decimals by scaling by 100, rounding to a long and dividing back. E.g. 12.3456
	 * becomes 1234.56, rounds to 1235, gives 12.35 and shows "12.35". A whole value such as 5
	 * shows as "5.0" because Double.toString keeps one decimal digit.
	 */
	private String formatStat(String key, double val) {
		String valStr = Double.toString(Math.round(val * 100.0) / 100.0);
		return AppHelper.formatString(key, valStr);		
	}
	
	/**
	 * Passes two arguments to the pattern: the impulse class text first, then the value rounded to
	 * the nearest whole number by Math.round.
	 */
	private String formatDesignation(String key, String impClass, double val) {
		String valStr = Long.toString(Math.round(val));
		return AppHelper.formatString(key, new Object[] { impClass, valStr });		
	}

}
