/*
 * Builds the application's About box on DialogBase as a modal dialog with only an OK button. Its
 * data panel places a large icon beside a column that holds a banner image, a version string and a
 * wrapped, read-only terms text, and an extra button opens a web page. Each component is built
 * lazily by a getter that caches it in a field. The getters chain from getDataPanel down to
 * getTermsText when DialogBase assembles the content pane. All text and images come from keys in
 * the application's resource loader.
 */
package org.minetia.tctracer;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class AboutDialog extends DialogBase {
    private static final long serialVersionUID = 1L;
    //
    //////////// constructor, data members ////////////
    //
    
    public AboutDialog(Frame owner) {
        // The DialogBase constructor already calls initialize(), which dispatches to the override
        // below, so the panels, site button and title exist before the next line runs. The second
        // call builds nothing new, because each getter returns its cached component and addButton
        // ignores a button already in the panel.
        super(owner, OK_BUTTON);
        initialize();
    }
    
    protected void initialize() {
        super.initialize();
        addButton(getSiteButton());
        setName("AboutDialog");
        setTitle(Main.getResources().loadString("About.FrameTitle"));
    }
    
    /**
     * Nothing here is editable, so validation always passes and OK always closes. DialogBase's OK
     * handler needs acceptData to return true before it records ACCEPT_RESULT.
     */
    protected boolean validateData() {
        return true;
    }
    
    protected boolean acceptData() {
        return true;
    }
    
    protected JComponent getDataPanel() {
        if (dataPanel == null) {
            GridBagConstraints iconConstraints;
            GridBagConstraints subPanelConstraints;
            
            iconConstraints = new GridBagConstraints();
            iconConstraints.gridx = 0;
            iconConstraints.gridy = 0;
            // Two cells in one row. The icon sits in column 0, pinned top-left with 12 pixels
            // above it and 5 on each side. The text column sits in column 1, left-anchored with 8
            // pixels clear on its right.
            iconConstraints.insets = new Insets(12, 5, 0, 5);
            iconConstraints.anchor = GridBagConstraints.NORTHWEST;
            
            subPanelConstraints = new GridBagConstraints();
            subPanelConstraints.gridx = 1;
            subPanelConstraints.gridy = 0;
            subPanelConstraints.anchor = GridBagConstraints.WEST;
            subPanelConstraints.insets = new Insets(0, 0, 0, 8);
            
            iconLabel = new JLabel();
            iconLabel.setIcon(Main.getResources().loadIcon("icon48"));
            
            dataPanel = new JPanel();
            dataPanel.setLayout(new GridBagLayout());
            dataPanel.setName("InfoPanel");
            dataPanel.add(iconLabel, iconConstraints);
            dataPanel.add(getTextSubPanel(), subPanelConstraints);
        }
        return dataPanel;
    }
    
    private JButton getSiteButton() {
        if (siteButton == null) {
            siteButton = new JButton();
            siteButton.setName("SiteButton");
            siteButton.setText(loadString("About.SiteButton"));
            // The button only hands a fixed web address to BrowserLauncher and leaves the dialog
            // and its result unchanged.
            siteButton.addActionListener(new java.awt.event.ActionListener() { 
                public void actionPerformed(java.awt.event.ActionEvent e) {    
                    BrowserLauncher.openURLquietly("http://www.motor-tools.example/tracer.shtml");
                }
            });
        }
        return siteButton;
    }
    
    private JPanel getTextSubPanel() {
        if (textSubPanel == null) {
            GridBagConstraints bannerLabelConstraints;
            GridBagConstraints versionLabelConstraints;
            GridBagConstraints termsTextConstraints;
            
            // Three left-anchored rows in one column: the banner at row 0, the version 4 pixels
            // lower at row 1, and the terms pane 6 pixels below that at row 2.
            bannerLabelConstraints = new GridBagConstraints();
            bannerLabelConstraints.gridx = 0;
            bannerLabelConstraints.gridy = 0;
            bannerLabelConstraints.insets = new Insets(0, 0, 0, 0);
            bannerLabelConstraints.anchor = GridBagConstraints.WEST;
            
            versionLabelConstraints = new GridBagConstraints();
            versionLabelConstraints.gridx = 0;
            versionLabelConstraints.gridy = 1;
            versionLabelConstraints.insets = new Insets(4, 0, 0, 0);
            versionLabelConstraints.anchor = GridBagConstraints.WEST;
            
            termsTextConstraints = new GridBagConstraints();
            termsTextConstraints.gridx = 0;
            termsTextConstraints.gridy = 2;
            termsTextConstraints.insets = new Insets(6, 0, 0, 0);
            termsTextConstraints.anchor = GridBagConstraints.WEST;
            
            bannerLabel = new JLabel();
            bannerLabel.setIcon(Main.getResources().loadIcon("AboutBanner"));
            
            versionLabel = new JLabel();
            versionLabel.setText(Main.getResources().loadString("About.Version"));
            
            textSubPanel = new JPanel();
            textSubPanel.setName("TextSubPanel");
            textSubPanel.setLayout(new GridBagLayout());
            textSubPanel.add(bannerLabel, bannerLabelConstraints);
            textSubPanel.add(versionLabel, versionLabelConstraints);
            textSubPanel.add(getTermsTextPane(), termsTextConstraints);
        }
        return textSubPanel;
    }
    
    private JScrollPane getTermsTextPane() {
        if (termsTextPane == null) {
            termsTextPane = new JScrollPane(getTermsText());
            termsTextPane.setViewportBorder(new EmptyBorder(0, 0, 0, 0));
            // Width is fixed at 300 and only height and border vary. Mac gets 120 pixels and a
            // one-pixel light gray frame, Windows gets 75 pixels and no border, and other systems
            // get 100 pixels with the default border. Both values are positive, so
            // adjustPreferredSize replaces both dimensions.
            int height;
            if (AppHelper.onMac()) {
                termsTextPane.setBorder(new MatteBorder(1, 1, 1, 1, Color.lightGray));
                height = 120;
            } else if (AppHelper.onWindows()) {
                termsTextPane.setBorder(new EmptyBorder(0, 0, 0, 0));
                height = 75;
            } else {
                height = 100;
            }
            adjustPreferredSize(termsTextPane, 300, height);
        }
        return termsTextPane;
    }
    
    private JTextArea getTermsText() {
        if (termsText == null) {
            termsText = new JTextArea();
            termsText.setText(Main.getResources().loadString("About.Terms"));
            // jContentPane is already set on the path from DialogBase.getJContentPane, which
            // assigns it before calling getDataPanel. The terms therefore take the dialog's font
            // rather than the text area's default.
            termsText.setFont(jContentPane.getFont());
            termsText.setOpaque(false);
            termsText.setEditable(false);
            termsText.setLineWrap(true);
            termsText.setWrapStyleWord(true);
        }
        return termsText;
    }
    
    /**
     * Keep these fields free of initializers. They are filled while the DialogBase constructor
     * runs, before this class's initializers would execute, so an explicit null would discard the
     * built components and make the getters build a second set.
     */
    private JPanel dataPanel;
    private JLabel bannerLabel;
    private JLabel versionLabel;
    private JScrollPane termsTextPane;
    private JTextArea termsText;
    private JButton siteButton;
    private JLabel iconLabel;
    private JPanel textSubPanel;
}
