/*
 * Shows the free space on the volume that holds the main directory as a right-aligned bar with a
 * caption, refreshed every second. A Swing Timer calls actionPerformed, which repaints, and paint
 * queries the file store on each pass. The bar is red below 30 GiB free and green otherwise.
 */
package fenlevio.ui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JPanel;
import javax.swing.Timer;

import resources.FenlevioColors;
import resources.FenlevioFonts;

import fenlevio.Fenlevio;

public class FreeSpaceOnDiskPanel extends JPanel implements ActionListener
{
	public FreeSpaceOnDiskPanel()
	{
		setOpaque(false);
		// The timer runs on the Swing event thread and is not stopped.
		Timer timer = new Timer(1000, this);
		timer.start();
	}

	@Override
	public void paint(Graphics g) 
	{
		try
		{
			String filesPath = Fenlevio.getMainDirectory();
			// With no main directory set, nothing is drawn.
			if (filesPath ==null) return;
			FileStore fileStore = Files.getFileStore(Paths.get(filesPath));
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			int width = getWidth();
			long diskSize = fileStore.getTotalSpace();
			long freeSpace = fileStore.getUsableSpace();
			// Example: 100 GiB free of 400 GiB on a 200px panel gives a 50px bar. The product is
			// computed in long before dividing.
			int freeLength = (int) (width * freeSpace/diskSize);
			g2d.setFont(FenlevioFonts.FREE_DISK_SPACE_FONT);
			FontMetrics fm = g2d.getFontMetrics();
			int fontHeight = fm.getHeight();

			g2d.setColor(Color.DARK_GRAY);
			// The track fills the height except one font line at the bottom, which is kept for the
			// caption.
			g2d.fillRect(0, 0, getWidth(), getHeight()-fontHeight);

			float freeSpaceInGB = freeSpace / (1024.0f*1024.0f*1024.0f);
			Color freeSpaceColor, freeSpaceReflectionColor;
			if (freeSpaceInGB < 30f)
			{
				freeSpaceColor = Color.RED;
				freeSpaceReflectionColor = new Color(255, 64,64);
			}
			else
			{
				freeSpaceColor = new Color(0, 150,0);
				freeSpaceReflectionColor = Color.GREEN;				
			}
			
			// A bar shorter than one pixel is not drawn; the gradient needs two distinct points.
			if (freeLength > 0)
			{
				float[] fractions = {0f,0.8f};			
				Color[] colors = {freeSpaceReflectionColor,freeSpaceColor};
				// The gradient runs from the reflection colour at the bar's left edge to the base
				// colour at 80% of its length.
				LinearGradientPaint ldp = new LinearGradientPaint(getWidth()-freeLength, 0, getWidth(), 0,fractions, colors);
				g2d.setPaint(ldp);
				g2d.fillRect(getWidth()-freeLength, 0, getWidth(), getHeight()-fontHeight);			
			}

			
			g2d.setColor(FenlevioColors.headerTextColor);
			// Rounds to whole GiB half-up, so 29.5 shows as 30.
			BigDecimal freeSpaceOnDisk = new BigDecimal(freeSpaceInGB).setScale(0, RoundingMode.HALF_UP);
			String text = Fenlevio.BUNDLE.getString("FreeSpaceOnDiskPanel.freeSpaceText").replace("{freeSpaceOnDisk}", freeSpaceOnDisk.toString());
			// The baseline sits one descent above the bottom, so the caption's lowest pixels reach
			// the panel's edge.
			g2d.drawString(text, 0, getHeight() - fm.getDescent());
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		repaint();
	}
}
