/*
 * Shows a modal, non-resizable preview of a PrintableExamination, sized from the screen height,
 * with a print button and a logo button laid out inside the preview panel. The panel's paint draws
 * page 0 of the document onto an A4 PageFormat scaled to the dialog width, over an offset black
 * rectangle. The print button sets a flag and disposes the dialog, so a caller reads
 * printAccepted() after setVisible(true) returns. setLogoText and setLogoImage change the shared
 * document and repaint, so the preview follows logo edits.
 */
package fenlevio.ui.print;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import fenlevio.Fenlevio;
import fenlevio.ui.FenlevioButton;

/**
 * Dialog do wydrukowania badania. Pokazuje podgląd wydruku.
 */
public class PrintDialog extends JDialog {

	/**
	 * Document drawn in the preview and changed by the logo setters; it is the instance the caller
	 * passed in.
	 */
	private PrintableExamination examinationDocument;
	/**
	 * Stays false unless the print button is pressed; closing the window any other way leaves it
	 * false.
	 */
	private boolean printAccepted = false;

	/**
	 * Dialog size in pixels, set once in the constructor; the width drives the preview scale in
	 * paint.
	 */
	int prefferedWidth;
	int prefferedHeight;
	/**
	 * Ratio of prefferedWidth to the 480-pixel base width, recomputed on every paint.
	 */
	float widthScale = 0;

	/**
	 * Tylko dla WindowBuildera.
	 */
	public PrintDialog() {
		this(new JFrame(), "dupa", new PrintableExamination(null, null));
	}

	/**
	 * Tworzy dialog.
	 * 
	 * @param decorator
	 *            okno, na którego ekranie wyświetlany jest dialog
	 * @param title
	 *            tytuł dialogu
	 * @param examinationDocument
	 *            dokument do wydrukowania i podglądu
	 */
	public PrintDialog(final JFrame decorator, final String title,
			PrintableExamination examinationDocument) {
		// Modal, so the caller's setVisible(true) blocks until this dialog is hidden.
		super(decorator, title, true);
		this.setResizable(false);

		// The usable height is the display mode height minus the bottom screen inset, so the
		// dialog fits above a bottom taskbar.
		final GraphicsDevice screen = decorator.getGraphicsConfiguration()
				.getDevice();
		final DisplayMode mode = screen.getDisplayMode();
		final int width = mode.getWidth();
		final int height = mode.getHeight()
				- Toolkit.getDefaultToolkit()
						.getScreenInsets(this.getGraphicsConfiguration()).bottom;

		prefferedHeight = height;
		// Keeps a 480:750 width-to-height ratio; a usable height of 1040 gives 480*1040/750 = 665
		// pixels.
		prefferedWidth = 480 * height / 750;
		this.setPreferredSize(new Dimension(prefferedWidth, prefferedHeight));

		this.examinationDocument = examinationDocument;
		if (decorator != null) {
			Dimension parentSize = decorator.getSize();
			Point p = decorator.getLocation();
			setLocation(p.x + parentSize.width / 4, p.y + parentSize.height / 4);
		}

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();

		JPanel panel = new JPanel() {

			@Override
			public void paint(Graphics g) {
				super.paint(g);

				// Page scale for the preview. For prefferedWidth 665, widthScale ≈ 1.385 and scale ≈
				// 1.039, so the 594.72 pt A4 width is drawn about 618 px wide.
				widthScale = (float) (prefferedWidth) / 480;
				float scale = (.75f) * widthScale;
				PageFormat pf;
				pf = new PageFormat();
				pf.setPaper(PrintDialog.getA4Paper());
				pf.setOrientation(PageFormat.PORTRAIT);

				// The black rectangle starts 5 px right of and 7 px below the page origin at (15,
				// 10), and both are drawn at the same scale and size. The page's white fill covers
				// the rest of it, which leaves a shadow along the right and bottom edges.
				Graphics2D prints = (Graphics2D) g.create(20, 17, getWidth(),
						getHeight());
				prints.setColor(Color.black);
				prints.scale(scale, scale);
				prints.fillRect(0, 0, (int) pf.getWidth(), (int) pf.getHeight());

				Graphics2D g2d = (Graphics2D) g.create(15, 10, getWidth(),
						getHeight());
				g2d.scale(scale, scale);

				// Only page 0 is painted. A PrinterException is only logged.
				try {
					examinationDocument.print(g2d.create(), pf, 0);
				} catch (PrinterException e) {
					e.printStackTrace();
				}
			}
		};
		panel.setBackground(Color.DARK_GRAY);
		getContentPane().add(panel, BorderLayout.CENTER);

		FenlevioButton printButton = new FenlevioButton();
		printButton.setText(Fenlevio.BUNDLE
				.getString("PrintPreview.printButton.text"));
		printButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent aActionEvent) {
				// Hiding the dialog ends the modal wait. The flag then tells the caller that
				// printing was chosen.
				printAccepted = true;
				setVisible(false);
				dispose();
			}
		});

		JButton btnLogo = new FenlevioButton();
		btnLogo.setText(Fenlevio.BUNDLE
				.getString("PrintPreviewAndAdjustment.btnLogo.text")); //$NON-NLS-1$
		btnLogo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Opens a logo dialog that is owned by this dialog and centred on it.
				SetPrintLogoDialog setLogoDialog = new SetPrintLogoDialog(
						PrintDialog.this,
						Fenlevio.BUNDLE
								.getString("PrintPreviewAndAdjustment.logoDialog.tittle"));//$NON-NLS-1$
				setLogoDialog.setLocationRelativeTo(PrintDialog.this);
				setLogoDialog.setVisible(true);

			}
		});

		// Both buttons sit in one bottom row of the preview panel, with the logo button on the
		// left and the print button on the right. A stretchable gap separates them, and the
		// 748-pixel preferred gap above the row pushes it to the panel's bottom.
		GroupLayout gl_panel = new GroupLayout(panel);
		gl_panel.setHorizontalGroup(gl_panel
				.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addGroup(
						gl_panel.createSequentialGroup()
								.addContainerGap()
								.addComponent(btnLogo,
										GroupLayout.PREFERRED_SIZE, 172,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED,
										182, Short.MAX_VALUE)
								.addComponent(printButton,
										GroupLayout.PREFERRED_SIZE, 170,
										GroupLayout.PREFERRED_SIZE)
								.addContainerGap()));
		gl_panel.setVerticalGroup(gl_panel
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						gl_panel.createSequentialGroup()
								.addContainerGap(748, Short.MAX_VALUE)
								.addGroup(
										gl_panel.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
												.addComponent(
														printButton,
														GroupLayout.PREFERRED_SIZE,
														70,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(
														btnLogo,
														GroupLayout.PREFERRED_SIZE,
														73,
														GroupLayout.PREFERRED_SIZE))
								.addGap(11)));
		panel.setLayout(gl_panel);

		// Replaces the earlier location set from the parent. The dialog is centred horizontally on
		// the parent's screen and placed at its top. On a 1920-pixel-wide mode with prefferedWidth
		// 665, x is the screen's left bound plus 627.
		setLocation(
				decorator.getGraphicsConfiguration().getBounds().x
						+ (width - prefferedWidth) / 2, 0);
	}

	/**
	 * Builds A4 paper in points: 8.26 × 72 = 594.72 by 11.69 × 72 = 841.68. A 16-point imageable
	 * margin on every side leaves a 562.72 × 809.68 area, which PrintableExamination.print resets
	 * to the full sheet.
	 */
	private static Paper getA4Paper() {
		Paper a4Paper = new Paper();
		double paperWidth = 8.26; // 210 milimetrów w calach
		double paperHeight = 11.69; // 297 milimetrów w calach
		double margin = 16.0; // margines w punktach

		a4Paper.setSize(paperWidth * 72.0, paperHeight * 72.0); // 72 punkty na
																// cal
		a4Paper.setImageableArea(margin, margin, a4Paper.getWidth()
				- margin * 2, a4Paper.getHeight() - 2 * margin);

		return a4Paper;
	}

	/**
	 * Whether the print button closed the dialog; it is meaningful once the modal dialog has
	 * returned.
	 */
	public boolean printAccepted() {
		return printAccepted;
	}

	/**
	 * Updates the shared document and repaints so the preview shows the new logo text.
	 */
	public void setLogoText(String text) {
		examinationDocument.setLogoText(text);
		repaint();
	}

	/**
	 * Updates the shared document and repaints so the preview shows the new logo image.
	 */
	public void setLogoImage(BufferedImage logoImg) {
		examinationDocument.setLogoImg(logoImg);
		repaint();
	}

}
