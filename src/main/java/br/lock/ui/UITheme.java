/*
 * Replaces a frame's content pane with a dark panel of four rows: a large bold title copied from
 * the frame's own title, then the given progress bar, status label and speed label. Components
 * that were set on the frame before are dropped.
 */
package br.lock.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public class UITheme {

    private static final Color background = new Color(24, 26, 32);
    private static final Color foreground = new Color(226, 229, 236);
    private static final Color accent = new Color(46, 160, 67);

    public static void apply(JFrame frame, JProgressBar progressBar, JLabel statusLabel, JLabel speedLabel) {
        JLabel titleLabel = new JLabel(frame.getTitle(), SwingConstants.CENTER);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 26f));

        progressBar.setStringPainted(true);
        progressBar.setBorderPainted(false);
        progressBar.setForeground(accent);
        progressBar.setBackground(background.brighter());

        // Four equal rows with 16 pixels between them; the empty border adds 70 pixels above and
        // below and 50 at each side.
        JPanel panel = new JPanel(new GridLayout(4, 1, 0, 16));
        panel.setBackground(background);
        panel.setBorder(BorderFactory.createEmptyBorder(70, 50, 70, 50));
        panel.add(titleLabel);
        panel.add(progressBar);
        panel.add(statusLabel);
        panel.add(speedLabel);
        for (JLabel label : new JLabel[] {titleLabel, statusLabel, speedLabel}) {
            label.setForeground(foreground);
        }
        frame.setContentPane(panel);
    }
}
