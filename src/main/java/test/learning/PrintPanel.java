/*
 * Lays out a one-page examination printout in a fixed 595x841 panel and prints it. The printout
 * holds a logo area, patient labels, a photo, a description and recommendations. The constructor
 * builds the nested GroupLayouts. print then puts the panel in a temporary frame so the layout is
 * applied before printAll draws it onto the page.
 */
package test.learning;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Objects;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import fenlevio.domain.Patient;

public class PrintPanel extends JPanel implements Printable {
	
	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
	    // Only page index 0 exists, so a print job gets exactly one page.
	    if (pageIndex > 0) {
	        return Printable.NO_SUCH_PAGE;
	      }
	    // 595x841 is about the size of an A4 sheet in points at 72 per inch.
	    setBounds(0, 0, 595, 841);
	    setSize(new Dimension(595, 841));
	    JFrame jFrame = new JFrame();
	    jFrame.setSize(595, 841);
	    jFrame.getContentPane().setLayout(new BorderLayout());
	    // Adding the panel to the new frame takes it out of any container it was in before.
	    jFrame.getContentPane().add(this);
	    // pack makes the frame displayable and lays it out, so the children have sizes before
	    // printAll runs.
	    jFrame.pack();
	    
	    // Drawn from the top left corner of the imageable area of pageFormat.
	    ((Graphics2D) graphics).translate(pageFormat.getImageableX(), pageFormat.getImageableY());
	    this.printAll(graphics);
	    // Releases the temporary frame once the page is drawn.
	    jFrame.dispose();
	    return Printable.PAGE_EXISTS;
	}

	/**
	 * Create the panel.
	 */
	public PrintPanel() {
		// The no-argument form passes null for every part, and the patient then falls back to an
		// empty Patient.
		this(null, null, null, null);
	}
	public PrintPanel(BufferedImage photo, String description, String prescriptions, Patient patient) {
		
		setSize(new Dimension(595, 841));
		setMaximumSize(new Dimension(595, 841));
		setMinimumSize(new Dimension(595, 841));
		
		// Given no photo, so it draws nothing and only reserves the 90-pixel band at the top.
		ImagePanel logoPanel = new ImagePanel();
		
		JPanel patientDataPanel = new JPanel();
		patientDataPanel.setBorder(new TitledBorder(null, "Dane Pacjenta", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		
		// Each label is followed by the patient's value; with no patient only the labels show.
		Patient shown = patient == null ? new Patient() : patient;
		JLabel lblNewLabel = new JLabel("Imi\u0119: " + Objects.toString(shown.getName(), ""));
		
		JLabel lblNewLabel_1 = new JLabel("Nazwisko: " + Objects.toString(shown.getSurname(), ""));
		
		JLabel lblNewLabel_2 = new JLabel("Pesel: " + Objects.toString(shown.getPesel(), ""));
		GroupLayout gl_patientDataPanel = new GroupLayout(patientDataPanel);
		// The labels are right-aligned in one column after the container gap, with at least 240
		// pixels left free to their right.
		gl_patientDataPanel.setHorizontalGroup(
			gl_patientDataPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_patientDataPanel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_patientDataPanel.createParallelGroup(Alignment.TRAILING)
						.addComponent(lblNewLabel_2)
						.addComponent(lblNewLabel)
						.addComponent(lblNewLabel_1))
					.addContainerGap(240, Short.MAX_VALUE))
		);
		// The labels start 26 pixels down and are stacked, with at least 451 pixels of slack below
		// them.
		gl_patientDataPanel.setVerticalGroup(
			gl_patientDataPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_patientDataPanel.createSequentialGroup()
					.addGap(26)
					.addComponent(lblNewLabel)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(lblNewLabel_1)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(lblNewLabel_2)
					.addContainerGap(451, Short.MAX_VALUE))
		);
		patientDataPanel.setLayout(gl_patientDataPanel);
		
		ImagePanel photoPanel = new ImagePanel();
		// Stretched to the photo panel's size when painted, so the image's own proportions are not
		// kept.
		photoPanel.setPhoto(photo);
		
		JTextPane descriptionPanel = new JTextPane();
		descriptionPanel.setText(description);
		descriptionPanel.setBorder(new TitledBorder(null, "Opis badania", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		
		JTextPane prescriptionsPanel = new JTextPane();
		prescriptionsPanel.setText(prescriptions);
		prescriptionsPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Zalecenia", TitledBorder.LEADING, TitledBorder.TOP, null, Color.BLACK));
		GroupLayout groupLayout = new GroupLayout(this);
		// Horizontally there are 23-pixel margins on each side. The logo's preferred 549 gives
		// 23+549+23 = 595, the full panel width. The patient box is fixed at 291 wide and the
		// photo takes the rest of its row.
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(23)
					.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING, false)
						.addComponent(prescriptionsPanel, Alignment.LEADING)
						.addGroup(Alignment.LEADING, groupLayout.createSequentialGroup()
							.addComponent(patientDataPanel, GroupLayout.PREFERRED_SIZE, 291, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(photoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addComponent(logoPanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 549, Short.MAX_VALUE)
						.addComponent(descriptionPanel, Alignment.LEADING))
					.addContainerGap(23, Short.MAX_VALUE))
		);
		// Vertically, the fixed heights 28+90+353+98+102+147 = 818, plus the preferred gaps
		// between them, fill the page height.
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(28)
					.addComponent(logoPanel, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(patientDataPanel, GroupLayout.PREFERRED_SIZE, 353, GroupLayout.PREFERRED_SIZE)
						.addComponent(photoPanel, GroupLayout.PREFERRED_SIZE, 353, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(descriptionPanel, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(prescriptionsPanel, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE)
					.addGap(147))
		);
		setLayout(groupLayout);

	}
}
