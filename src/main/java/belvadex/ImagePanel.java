package belvadex;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/** A panel that shows the image it is given (none when null). */
public class ImagePanel extends JPanel
{
    ImageIcon icon;

    public ImagePanel (ImageIcon icon) {
        this.icon = icon;
        if (icon != null) {
            setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
        }
    }

    protected void paintComponent (Graphics g) {
        super.paintComponent(g);
        if (icon != null) {
            icon.paintIcon(this, g, 0, 0);
        }
    }
}
