/*
 * Renders each row of the examination tree, choosing the label text and icon from the kind of node
 * and painting rows in the application's colours. The constructor loads and scales the icons once
 * into iconCache, keyed by short strings that getTreeCellRendererComponent looks up later.
 * rootNameCache keeps each file's system display name, so it is fetched once per file. Each render
 * call builds a fresh renderer, fills in its text, icon, minimum size and colours, and hands it
 * back to the tree.
 */
package fenlevio.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import resources.FenlevioColors;

import fenlevio.Fenlevio;
import fenlevio.domain.ExaminationData;
import fenlevio.patient.db.tree.nodes.DBExaminationDataNode;
import fenlevio.patient.db.tree.nodes.DBExaminationNode;

public class ExaminationTreeCellRenderer extends DefaultTreeCellRenderer {
	/**
	 * Maps a key to a 30 by 20 icon; a key whose image failed to load is simply absent, so lookups
	 * give null and the row is drawn without that icon.
	 */
	private Map<String, Icon> iconCache = new HashMap<String, Icon> ();
	/**
	 * Grows with every distinct file rendered; entries are never removed.
	 */
	private Map<File, String> rootNameCache = new HashMap<File, String> ();
	
	public ExaminationTreeCellRenderer() {
		 try {
		      BufferedImage img = ImageIO.read(ExaminationTreeCellRenderer.class.getResource("/fenlevio/images/photo.png"));
		      iconCache.put("jpg", scale(img, 30, 20));
		      BufferedImage aviImage = ImageIO.read(ExaminationTreeCellRenderer.class.getResource("/fenlevio/images/movie.png"));
		      iconCache.put("avi", scale(aviImage, 30, 20));
			      
		      
		      BufferedImage folderGeneric = ImageIO.read(ExaminationTreeCellRenderer.class.getResource("/fenlevio/images/folder-generic.png"));
		      iconCache.put("folderGeneric", scale(folderGeneric, 30, 20));
		      
		      BufferedImage folderGeneric_raw = ImageIO.read(ExaminationTreeCellRenderer.class.getResource("/fenlevio/images/movie.png"));
		      iconCache.put("folderGeneric_raw", scale(folderGeneric_raw, 30, 20));
		      
		      // With a zero margin the movie image is stretched over the whole folder image; the
		      // plain folder icon was cached before this, from the same image object.
		      int space = 0;
		      folderGeneric.getGraphics().drawImage(aviImage, space, space, folderGeneric.getWidth() - space, folderGeneric.getHeight() - space,null);
		      iconCache.put("folderGeneric+", scale(folderGeneric, 30, 20));
		      
		      // drawOnImage paints into the image itself, so the movie image is read again before
		      // the plus sign is drawn; otherwise the avi+ icon would also show the minus.
		      drawOnImage(aviImage, "-");
		      iconCache.put("avi-", scale(aviImage, 30, 20));
		      
		      aviImage = ImageIO.read(ExaminationTreeCellRenderer.class.getResource("/fenlevio/images/movie.png"));
		      drawOnImage(aviImage, "+");
		      iconCache.put("avi+", scale(aviImage, 30, 20));
		 } catch (IOException e) {
			 e.printStackTrace();
		 }
	}
	
	/**
	 * Draws text in a large bold monospaced font, centred horizontally: x is half the width left
	 * over, so a 512-pixel image and a 180-pixel glyph give x = 166, and the baseline sits half a
	 * line height above the bottom edge. The image passed in is changed in place.
	 */
	private void drawOnImage(BufferedImage aviImage, String text) {
		   Graphics2D g2d = (Graphics2D)aviImage.getGraphics();
		   g2d.setFont(new Font("Monospaced", Font.BOLD, 300));
		   g2d.setColor(Color.BLACK);
		   FontMetrics fm = g2d.getFontMetrics();
		   g2d.drawString(text, (aviImage.getWidth() - fm.stringWidth(text)) / 2, aviImage.getHeight() - fm.getHeight() / 2);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// A new renderer per call keeps icons and colours set for one row from carrying over to
		// the next. Its paint fills the selection colour under the label when selected and then
		// draws a one-pixel line in the background colour along the bottom edge as a row
		// separator.
		DefaultTreeCellRenderer result = new DefaultTreeCellRenderer()
		{
			@Override
			public void paint(Graphics g) {
				if (sel) {
					g.setColor(FenlevioColors.selectionColor);
					g.fillRect(0, 0, getWidth(), getHeight());
				}
				super.paint(g);
				g.setColor(FenlevioColors.backgroundColor);
				g.drawLine(0, getHeight()-1, getWidth(), (getHeight()-1));
			}
		};

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String text = "";
		File file = null;
		ExaminationData examinationData = null;
		// File nodes keep empty text; data nodes show their creation time, examination nodes their
		// examination date.
		if (value instanceof FileTreeNode) {
			FileTreeNode ftn = (FileTreeNode) value;
			file = ftn.file;
		} else if (value instanceof DBExaminationDataNode) {
			DBExaminationDataNode examinationDataNode = (DBExaminationDataNode) value;
			examinationData = examinationDataNode.getExaminationData();
			text = sdf.format(new Date(examinationData.getCreatedAt()));
	    } else if (value instanceof DBExaminationNode) {
			DBExaminationNode examinationNode = (DBExaminationNode)value;
			String rawName = "";
			// A date that cannot be read or formatted just leaves the text empty.
			try {
				text = text + sdf.format(examinationNode.getExamination().getDate());
			} catch (Throwable e) {
				// just ignore.
			}
			examinationData = examinationNode.getExamination().getRawExaminationData();
			// An underscore prefix marks examinations that have no raw data or whose raw data has
			// no path.
			if ((examinationData == null) || (examinationData.getPath() == null)) {
				text =  "_"+text;
			}
	    }
		if (examinationData != null) {
			// The path is appended as is to the main directory, so one of the two must supply the
			// separator.
			file = new File(Fenlevio.getMainDirectory() + examinationData.getPath());
		} 
		
		if (value instanceof DBExaminationNode) {
			DBExaminationNode examinationNode = (DBExaminationNode)value;
			// Examination nodes show the same icon whether closed, open or a leaf.
			result.setClosedIcon(iconCache.get("folderGeneric_raw"));
			result.setOpenIcon(iconCache.get("folderGeneric_raw"));
			result.setLeafIcon(iconCache.get("folderGeneric_raw"));
		} else if (value instanceof DBExaminationDataNode) {
			String name = rootNameCache.get(file);
			if (name == null) {
				name = ExaminationsTreePanel.fsv.getSystemDisplayName(file);
				rootNameCache.put(file, name);
			}
			// Only the name's suffix selects the icon: .avi sets all three states, .jpg only the
			// leaf icon; other names keep the default icons.
			if (name.endsWith(".avi")) {
				result.setOpenIcon(iconCache.get("avi"));
				result.setClosedIcon(iconCache.get("avi"));
				result.setLeafIcon(iconCache.get("avi"));
			} else if (name.endsWith(".jpg")) {
				result.setLeafIcon(iconCache.get("jpg"));
			}
			if (text.isEmpty()) {
				text = name;
			}
		} 

	    // Minimum width is the leaf icon width plus the text width, e.g. a 30-pixel icon and 120
	    // pixels of text give a minimum of 150 by 22.
	    int width = 0;
	    if (result.getLeafIcon() != null) {
	    	width = result.getLeafIcon().getIconWidth();
	    }
	    
	    // A 1 by 1 image supplies a Graphics from which font metrics can be taken without any
	    // visible component.
	    BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_BINARY);
	    Font font = tree.getFont();
	    if (font == null) {
	    	font = UIManager.getDefaults().getFont("Label.font");
	    }
	    FontMetrics fm = img.getGraphics().getFontMetrics(font);
	    width = width + fm.stringWidth(text);
	    result.setMinimumSize(new Dimension(width, 22));
	    
	    // The trailing spaces widen the label's preferred width, so the selection fill and
	    // separator line drawn in paint extend past the text.
	    DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) result.getTreeCellRendererComponent(tree, text+"                               ", sel, expanded, leaf, row, hasFocus);
	    
	    renderer.setFont(font);
	    if (!sel) {
			try {
				// The field is private to DefaultTreeCellRenderer, so it is reached by reflection;
				// any failure is printed and rendering goes on.
				Field fillBackground = DefaultTreeCellRenderer.class.getDeclaredField("fillBackground");
				fillBackground.setAccessible(true);
				fillBackground.set(renderer, false);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// Rows 0, 2, 4 and so on get the even colour, the others the odd colour, giving
			// alternating stripes.
			if ((row % 2) == 0) {
				result.setBackgroundNonSelectionColor(FenlevioColors.patinetHistoryEvenBackgroundColor);
			} else {
				result.setBackgroundNonSelectionColor(FenlevioColors.patinetHistoryOddBackgroundColor);
			}
		}
		
	    renderer.setBackgroundSelectionColor(FenlevioColors.selectionColor);
	    renderer.setBorderSelectionColor(FenlevioColors.selectionColor);
	    renderer.setTextNonSelectionColor(FenlevioColors.textColor);
	    renderer.setTextSelectionColor(FenlevioColors.textColor);
	    renderer.setForeground(FenlevioColors.textColor);
	    return renderer;
	}

	public ImageIcon scale(BufferedImage image,int w,int h)
	{
	    return new ImageIcon(image.getScaledInstance(w,h,Image.SCALE_SMOOTH));
	}

}
