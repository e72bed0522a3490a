/*
 * Edits the default print logo in a modal dialog. The logo is fetched from PrintLogoService when
 * the dialog is built, and the user can pick an image file or type logo text. Each change goes
 * straight to both the PrintDialog preview and the Logo object. A chosen image is re-encoded as
 * PNG bytes and stored on the logo as a SerialBlob, while the text is copied over on key events.
 * The save button stores the logo through the service, makes it the default and hides the dialog.
 */
package fenlevio.ui.print;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.sql.rowset.serial.SerialBlob;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import fenlevio.Fenlevio;
import fenlevio.domain.Logo;
import fenlevio.service.PrintLogoService;
import fenlevio.ui.FenlevioButton;

@SuppressWarnings("serial")
public class SetPrintLogoDialog extends JDialog {

	/**
	 * Logo being edited; it receives every new image and text until the save button hands it back
	 * to the service.
	 */
	private Logo editedLogo;
	private Logger log = LogManager.getLogger();
	/**
	 * Owner dialog that mirrors each image and text change while the user edits, before anything
	 * is saved.
	 */
	private PrintDialog preview;
	private JTextPane textPane;
	
	private SetPrintLogoDialog(){
		this(null, null);
	}

	/**
	 * 
	 * Create the dialog.
	 * @param printPreview 
	 * @param title 
	 */
	public SetPrintLogoDialog(PrintDialog printPreview, String title) {
		super(printPreview, title, true);
		// Editing starts from the logo the service reports as default, and its text fills the pane
		// at the end of the constructor.
		editedLogo = PrintLogoService.getDefaultLogo();
		preview = printPreview;
		this.setSize(new Dimension(400, 312));
		setPreferredSize(new Dimension(400, 300));
		setMinimumSize(new Dimension(400, 300));
		JPanel panel = new JPanel();
		getContentPane().add(panel, BorderLayout.CENTER);
		
		FenlevioButton btnNewButton = new FenlevioButton();
		btnNewButton.setText(Fenlevio.BUNDLE.getString("SetPrintLogoDialog.btnNewButton.text")); //$NON-NLS-1$
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// The current look and feel is kept so the chooser can open in the system one and
				// the old one can be restored right after; a failure either way is only printed
				// and the chooser still opens.
				LookAndFeel currentLookAndFeel = UIManager.getLookAndFeel();
				try {
				    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} catch (final Exception ex) {
				   ex.printStackTrace();
				}
				JFileChooser fileChooser = new JFileChooser();
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fileChooser.setDialogTitle(Fenlevio.BUNDLE.getString("saveAsDialog.tittle")); //$NON-NLS-1$
				fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
				// The filter offers every suffix ImageIO has a reader for, and the all-files
				// filter is switched off, so by default only decodable types are listed.
				fileChooser.setFileFilter(new FileNameExtensionFilter(Fenlevio.BUNDLE.getString("SetPrintLogoDialog.fileChooseDialog.imageFiles"), ImageIO.getReaderFileSuffixes())); //$NON-NLS-1$
				fileChooser.setAcceptAllFileFilterUsed(false);

				// Only an approved choice is used; a cancel leaves the logo as it was.
				int chosen = fileChooser.showDialog(SetPrintLogoDialog.this, null);
				try {
					UIManager.setLookAndFeel(currentLookAndFeel);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				File selectedImg = chosen == JFileChooser.APPROVE_OPTION ? fileChooser.getSelectedFile() : null;
				try {
					if (selectedImg != null) {
						BufferedImage logoImage = ImageIO.read(selectedImg);
						// ImageIO.read returns null rather than throwing when no reader accepts
						// the file; turning that into an IOException sends it to the log below and
						// leaves the preview and logo untouched.
						if (logoImage == null) {
							throw new IOException("No reader decodes " + selectedImg);
						}
						preview.setLogoImage(logoImage);
						
						//Update edited logo
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Whatever the source format, the stored bytes are PNG; a chosen JPEG, for
						// example, ends up as PNG data on the logo.
						ImageIO.write(logoImage, "png", baos);
						byte[] logoImageData = baos.toByteArray();
						try {
							// A blob failure is only printed, so the preview can show the new
							// image while the logo keeps its previous data.
							editedLogo.setImageData(new SerialBlob(logoImageData));
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				} catch (IOException e1) {
					log.error(e1);
				}
			}
		});

		
		textPane = new JTextPane();
		textPane.setBorder(new TitledBorder(null, Fenlevio.BUNDLE.getString("SetPrintLogoDialog.textPane.borderTitle"), TitledBorder.LEADING, TitledBorder.TOP, null, null)); //$NON-NLS-1$
		textPane.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		// One keystroke can notify up to three times (press, typed, release); the release call
		// comes after the key's edit has reached the pane.
		textPane.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
				notifyTextChnaged();
			}

			@Override
			public void keyReleased(KeyEvent e) {
				notifyTextChnaged();
			}

			@Override
			public void keyPressed(KeyEvent e) {
				notifyTextChnaged();
			}
		});
		
		
		FenlevioButton btnZapiszIZamknij = new FenlevioButton();
		btnZapiszIZamknij.setText(Fenlevio.BUNDLE.getString("SetPrintLogoDialog.btnZapiszIZamknij.text")); //$NON-NLS-1$
		btnZapiszIZamknij.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// The logo is stored before it is made the default, and closing only hides the
				// dialog, so the modal show call returns to its caller.
				PrintLogoService.saveOrUpdateLogo(editedLogo);

				PrintLogoService.setDefaultLogo(editedLogo);
				SetPrintLogoDialog.this.setVisible(false);
			}
		});
		
		// The text pane spans the full width above two buttons: the image button sits on the left,
		// save sits on the right, and the gap between them stretches.
		GroupLayout gl_panel = new GroupLayout(panel);
		gl_panel.setHorizontalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addComponent(textPane, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 364, Short.MAX_VALUE)
						.addGroup(gl_panel.createSequentialGroup()
							.addComponent(btnNewButton, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED, 99, Short.MAX_VALUE)
							.addComponent(btnZapiszIZamknij, GroupLayout.PREFERRED_SIZE, 132, GroupLayout.PREFERRED_SIZE)))
					.addContainerGap())
		);
		gl_panel.setVerticalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, gl_panel.createSequentialGroup()
					.addContainerGap()
					.addComponent(textPane, GroupLayout.PREFERRED_SIZE, 157, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING, false)
						.addComponent(btnZapiszIZamknij, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(btnNewButton, GroupLayout.DEFAULT_SIZE, 95, Short.MAX_VALUE)))
		);
		panel.setLayout(gl_panel);
		
		// The pane is filled last; setText fires no key events, so this does not push the text
		// back to the preview.
		textPane.setText(editedLogo.getText());
	}
	
	/**
	 * Copies the pane's current text into both the preview and the logo, so the two stay equal
	 * after every key event.
	 */
	private void notifyTextChnaged(){
		String logotText = textPane.getText();
		preview.setLogoText(logotText);
		editedLogo.setText(logotText);
	}
}
