/*
 * Shows a modal settings dialog where the user cycles the interface language and picks a main
 * directory. The language button scans the classpath for message bundles, switches Fenlevio.BUNDLE
 * to the next one at once and stores its name in lang. The change button opens a directory chooser
 * and stores the choice in mainDirectory. After OK posts a window-closing event, the caller reads
 * getLang() and getMainDirectory(), each null when that setting was not changed.
 */
package fenlevio.ui.dialog;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import resources.ResourcesScanner;
import resources.FenlevioColors;
import resources.FenlevioFonts;

import fenlevio.Fenlevio;
import fenlevio.ui.MainFrame;
import fenlevio.ui.FenlevioButton;
import fenlevio.ui.FenlevioLanguageButton;

public class SettingsDialog extends JDialog {

	/**
	 * The locale name last passed to Fenlevio.BUNDLE.setLanguage; null until the language button
	 * is pressed.
	 */
	private String lang;
	/**
	 * Set only by an approved directory choice; the mainDir argument fills the text field but not
	 * this field.
	 */
	private String mainDirectory;

	public SettingsDialog(Frame parent, String title, String mainDir) {
		super(parent, title, true);
        setBackground(FenlevioColors.backgroundColor);
        getContentPane().setBackground(getBackground());
		setResizable(false);
		// Scales the dialog with the font, so fontSize 20 gives 480x240. Because the preferred
		// size is set explicitly, both pack() calls keep this size.
		Dimension size = new Dimension(FenlevioFonts.fontSize*24, FenlevioFonts.fontSize*12);
		this.setPreferredSize(size);
		setSize(size);
		initComponents();

		JLabel languageLabel = new JLabel();
		languageLabel.setText(Fenlevio.BUNDLE.getString("SettingsDialog.lblLanguage")); //$NON-NLS-1$
		languageLabel.setFont(FenlevioFonts.TITTLES_FONT);
		languageLabel.setForeground(FenlevioColors.headerTextColor);
		
		JLabel mainDirectoryLabel = new JLabel();
        mainDirectoryLabel.setFont(FenlevioFonts.TITTLES_FONT);
        mainDirectoryLabel.setText(Fenlevio.BUNDLE.getString("SettingsDialog.lblMainDirectory")); //$NON-NLS-1$
		mainDirectoryLabel.setForeground(FenlevioColors.headerTextColor);

		JTextField mainDirectoryField = new JTextField();
		mainDirectoryField.setFont(FenlevioFonts.TITTLES_FONT);
		mainDirectoryField.setEditable(false);
		mainDirectoryField.setText(mainDir);
		mainDirectoryField.setForeground(FenlevioColors.backgroundColor);

		JButton okButton = new FenlevioButton();
		okButton.setText("OK"); //$NON-NLS-1$
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeWindow();
			}
		});
		JButton changeLanguage = new FenlevioLanguageButton();
		changeLanguage.setText(Fenlevio.BUNDLE.getString("SettingsDialog.lblLanguage")); //$NON-NLS-1$
		changeLanguage.setSize(new Dimension(80, 70));
		// The layout fixes this button's width at 148, so of these sizes only the 77-pixel
		// preferred height takes effect.
		changeLanguage.setPreferredSize(new Dimension(205, 77));
		changeLanguage.setMinimumSize(new Dimension(180, 77));
		changeLanguage.setMaximumSize(new Dimension(205, 77));
		changeLanguage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ArrayList<String> res = new ArrayList<String>();
				// Any failure leaves res empty, so no bundle matches below and nextLanguage keeps
				// its default.
				try {
					res = ResourcesScanner.getResourcesForPackage(MainFrame.class.getPackage());
				} catch (Throwable t) {}

				ArrayList<String> bundles = new ArrayList<String>();
				for (String r : res){
					// strip the "messages_" prefix and ".properties" suffix to get the locale name
					if(r.startsWith("messages_") && r.endsWith(".properties")){
						// 9 and 11 are the lengths of the prefix and the suffix, so
						// "messages_en_US.properties" becomes "en_US".
						bundles.add(r.substring(9, r.length() - 11));
					}
				}

				String allBundles = "";
				for (String bundle : bundles){
					System.out.println(bundle + " : " + Fenlevio.BUNDLE.getLocale().toString());
				}

				// cycle to the language after the current one, wrapping around
				String nextLanguage = "pl_PL";
				for (int i = 0; i < bundles.size(); i++){
					if(bundles.get(i).trim().equalsIgnoreCase(Fenlevio.BUNDLE.getLocale().toString().trim())){
						// i+2 > size holds only for the last index, which wraps to 0. With bundles
						// [a, b, c], current b at i=1 gives 3 > 3 false, so c; current c at i=2
						// gives 4 > 3, so a. The order is whatever the scanner returned, and
						// matching ignores case and surrounding spaces.
						nextLanguage = bundles.get(i+2 > bundles.size() ? 0 : i+1);
						System.out.println("nextLanguage: " + nextLanguage);
						break;
					}
				}
				lang = nextLanguage;

				// Only this button's text is refreshed from the switched bundle; the labels and
				// the change button keep the text loaded when the dialog was built.
				Fenlevio.BUNDLE.setLanguage(nextLanguage);
                        
				changeLanguage.setText(Fenlevio.BUNDLE.getString("SettingsDialog.lblLanguage")); // SettingsDialog.lblLanguage
				changeLanguage.repaint();
			}
		});

		JButton changeButton = new FenlevioButton();
		changeButton.setText(Fenlevio.BUNDLE.getString("SettingsDialog.btnChange")); // SettingsDialog.btnChange
		changeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser is shown in the system look and feel, and the previous one is
				// restored after the modal showOpenDialog returns. A failed switch only prints a
				// stack trace, and the chooser uses whichever look and feel is active.
				LookAndFeel currentLookAndFeel = UIManager.getLookAndFeel();
				try {
		            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		        } catch (Exception et) {
		            et.printStackTrace();
		        }
				JFileChooser fileChooser = new JFileChooser();
				fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				fileChooser.setDialogTitle(Fenlevio.BUNDLE.getString("saveAsDialog.tittle")); // saveAsDialog.tittle
				fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
				fileChooser.setFileFilter(new FileNameExtensionFilter(Fenlevio.BUNDLE.getString("SetPrintLogoDialog.fileChooseDialog.imageFiles"), ImageIO.getReaderFileSuffixes()));
				fileChooser.setAcceptAllFileFilterUsed(false);
				int chosen = fileChooser.showOpenDialog(null);
				try {
		            UIManager.setLookAndFeel(currentLookAndFeel);
		        } catch (Exception et) {
		            et.printStackTrace();
		        }
				// Cancel, close or an error returns something other than APPROVE_OPTION and gives
				// null.
				File selectedDirectory = chosen == JFileChooser.APPROVE_OPTION ? fileChooser.getSelectedFile() : null;
				// With no approved selection, the field and mainDirectory keep their previous values.
				if (selectedDirectory != null) {
					mainDirectoryField.setText(selectedDirectory.getPath());
					mainDirectory = selectedDirectory.getPath();
				}
			}
		});
		GroupLayout groupLayout = new GroupLayout(getContentPane());
		// languageLabel and mainDirectoryField share the stretching left column, and both buttons
		// share a fixed 148-pixel right column. OK sits right-aligned below them.
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
						.addGroup(groupLayout.createSequentialGroup()
							.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(languageLabel)
								.addComponent(mainDirectoryField, GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE))
							.addGap(18)
							.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(changeLanguage, GroupLayout.PREFERRED_SIZE, 148, GroupLayout.PREFERRED_SIZE)
								.addComponent(changeButton, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 148, GroupLayout.PREFERRED_SIZE)))
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(0, 446, Short.MAX_VALUE)
							.addComponent(okButton, GroupLayout.PREFERRED_SIZE, 108, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(mainDirectoryLabel)
							.addGap(0, 372, Short.MAX_VALUE)))
					.addContainerGap())
		);
		// Rows from the top: the language button and its label on a shared baseline 27 pixels
		// down, then the directory label, then the field and the 51-high change button on a shared
		// baseline, and OK 22 pixels lower.
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(27)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(changeLanguage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(languageLabel))
					.addGap(12)
					.addComponent(mainDirectoryLabel)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(mainDirectoryField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(changeButton, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE))
					.addGap(22)
					.addComponent(okButton, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		getContentPane().setLayout(groupLayout);

		// Packs again now that the layout is installed, because the first pack() in initComponents
		// ran with an empty content pane.
		pack();
		setLocationRelativeTo(parent);

	}

	private void initComponents() {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		pack();
	}

	/**
	 * Posts WINDOW_CLOSING so the dialog is disposed through DISPOSE_ON_CLOSE after the OK action
	 * returns; lang and mainDirectory stay readable afterwards.
	 */
	private void closeWindow() {
		WindowEvent wev = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(wev);
	}

	public String getLang() {
		return lang;
	}

	public String getMainDirectory() {
		return mainDirectory;
	}
}
