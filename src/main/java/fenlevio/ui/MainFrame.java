/*
 * Builds and runs the application's main window: a CardLayout that switches between a patient and
 * examination administration card ("cardV1"), a live camera recording card ("record") and an
 * editing card ("cardV2"). On the editing card the user cuts movie ranges, saves still frames and
 * adjusts image processing. Spring fills the autowired services first, and then
 * initMainFrameAfterSpringContext builds every component, unless the constructor has already built
 * them through mockFrame. Examination and patient events from the EventAggregator drive button
 * states, the preview and card switches. Opening an examination creates the shared aviReader,
 * which the cut slider, the frames bar, photo saving, range cutting and export all read. Input
 * comes from the mouse wheel, a global key post-processor and, when a serial keyboard is
 * connected, ComKey events that move a highlight and turn encoders into slider, clip or frame
 * changes.
 */
package fenlevio.ui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.DriverManager;
import java.util.List;
import java.util.ResourceBundle;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.LookAndFeel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import resources.FenlevioColors;
import resources.FenlevioDecorations;
import resources.FenlevioFonts;
import resources.FenlevioImages;

import fenlevio.CameraAvailabilityListener;
import fenlevio.CameraFrameProvider;
import fenlevio.CameraService;
import fenlevio.Fenlevio;
import fenlevio.VerticalScrollbarFacade;
import fenlevio.domain.ExaminationData;
import fenlevio.domain.ExaminationType;
import fenlevio.domain.Frame;
import fenlevio.domain.ImageDataProcessing;
import fenlevio.domain.Patient;
import fenlevio.event.Event;
import fenlevio.event.EventAggregator;
import fenlevio.event.EventListener;
import fenlevio.frameio.AsynchronousAVIWriter;
import fenlevio.frameio.AviReader;
import fenlevio.frameio.ImageListener;
import fenlevio.patient.DataManager;
import fenlevio.serial.keyboard.ComCommandExecutor;
import fenlevio.serial.keyboard.ComConnector;
import fenlevio.serial.keyboard.ComEventReceiver;
import fenlevio.serial.keyboard.ComKey;
import fenlevio.service.SettingsService;
import fenlevio.tools.AWTEventListener;
import fenlevio.tools.AWTEventQueue;
import fenlevio.tools.ImageEditor;
import fenlevio.tools.UITools;
import fenlevio.tools.jpg.JPEGTools;
import fenlevio.ui.dialog.SaveMovieDialog;
import fenlevio.ui.dialog.SavePhotoDialog;
import fenlevio.ui.dialog.SettingsDialog;
import fenlevio.ui.imagepanels.CameraPanel;
import fenlevio.ui.imagepanels.PlayableMoviePanel;
import fenlevio.ui.layouts.FenlevioImageLayout;
import fenlevio.ui.print.PrintDialog;
import fenlevio.ui.print.PrintableExamination;

import test.learning.VerticalScrollbar;

/**
 * A prototype-scoped Spring bean: Spring creates a new instance for each request instead of
 * sharing one. The class listens to three sources: EventAggregator events through onEventOccurred,
 * camera availability through webcamFound and webcamGone, and serial keyboard input through
 * keyEventOccured, channelEventOccured and batteryLevelStatusEvent.
 */
@Component
@Scope("prototype")
public class MainFrame extends JFrame implements EventListener, CameraAvailabilityListener, ComEventReceiver {

	/**
	 * One shared bundle for the whole application. Components read their texts from it only when
	 * they are built, so after openSettingsDialog calls setLanguage on it, the frame is rebuilt by
	 * reloadMainFrame instead of updating texts in place.
	 */
	private static final ResourceBundle BUNDLE = Fenlevio.BUNDLE;

	/**
	 * The window whose visible components the serial keyboard navigates. It starts as this frame,
	 * and the WINDOW_ACTIVATED listener in initSerialKeyboard replaces it with each newly
	 * activated window, so dialogs can be driven from the keyboard too.
	 */
	private Window topLevelWindow = this;

	/**
	 * Builds the frame outside Spring. The full UI appears only when Fenlevio.getMainDirectory()
	 * returns null; otherwise the constructor leaves building to initMainFrameAfterSpringContext.
	 */
	public static void main(String[] args) {
		new MainFrame().setVisible(true);
	}

	/**
	 * Shared overlay. ShowCardCut makes it visible, while showCardRecord and showCardMain hide it.
	 * The logo drag listeners draw the dragged label on it and clear it again on mouse release.
	 */
	private GlassPane glassPane = new GlassPane();

	private static Logger log = LogManager.getLogger();

	/**
	 * Scaled once to 150 by 30 pixels. The same image backs the logo on the administration card,
	 * the logo on the edit card and the draggable icon in the logo panel.
	 */
	private Image fenlevioLogoImg = FenlevioImages.getFenlevioLogoDark().getScaledInstance(150, 30, Image.SCALE_SMOOTH);

	/**
	 * These fields are injected only after the constructor returns, so they are still null while
	 * it runs. mockFrame therefore assigns cameraFrameProvider, eventAggregator, cameraService and
	 * imageEditor by hand before it builds the UI. manager and settingsService stay null in that
	 * case.
	 */
	@Autowired
	private CameraFrameProvider cameraFrameProvider;
	@Autowired
	private EventAggregator eventAggregator;
	@Autowired
	private CameraService cameraService;
	@Autowired
	private DataManager manager;
	@Autowired
	private ImageEditor imageEditor;
	@Autowired
	private SettingsService settingsService;

	/**
	 * Kept in a field so reloadMainFrame can remove it from the global KeyboardFocusManager.
	 * Otherwise the hidden old frame would keep reacting to arrows, F11 and Escape after a
	 * rebuild.
	 */
	private KeyEventPostProcessor keyEventPostProcessor;
	/**
	 * Holds the cut start mark, the cut end mark and the current frame. The wheel and key handlers
	 * read it, as do the serial encoder thread, photo saving and range cutting. The code treats -1
	 * from getCutStartFrame or getCutEndFrame as "no mark set".
	 */
	private MovieCutSlider movieCutSlider;
	private FenlevioButton newPatientButton;
	private JPanel administrationPanel;
	/**
	 * The inner edit panel with FenlevioImageLayout. It holds editPreviewPanel and the toolsPanel
	 * card stack, and is placed into the "cardV2" card at the end of
	 * initMainFrameAfterSpringContext.
	 */
	private JPanel editCard;

	/**
	 * Create the frame.
	 */
	public MainFrame() {
		// Runs before the early return, so Spring-built frames get it too. initSerialKeyboard
		// later registers its window listener through AWTEventQueue.
		AWTEventQueue.init();
		this.setMinimumSize(new Dimension(1024, 768));
		// With a main directory set, building waits for initMainFrameAfterSpringContext, which
		// runs once the autowired fields are filled. Without one, mockFrame builds everything
		// right away with hand-made services.
		if (Fenlevio.getMainDirectory() != null) {
			return;
		}
		mockFrame();
	}

	/**
	 * Builds all three cards and wires every listener, so it must run exactly once per frame.
	 * eventAggregator, imageEditor and cameraFrameProvider are dereferenced here without a null
	 * check, so they must be set before the call. manager and cameraService are checked for null.
	 * At the end it registers this frame with the event aggregator and the camera service.
	 */
	public void initMainFrameAfterSpringContext() {
		setGlassPane(glassPane);

		jScrollPane2 = new JScrollPane();
		jTextPane1 = new JTextPane();

		mainPanel = new JPanel();
		administrationPanel = new JPanel();
		administrationPanel.setOpaque(false);
		// The outer panel of the "cardV2" card. It gets the edit logo and, at the end of this
		// method, the editCard panel with the preview and the tools.
		final JPanel editCardd = new JPanel();
		editCardd.setOpaque(false);

		jScrollPane2.setViewportView(jTextPane1);

		setTitle(BUNDLE.getString("MainFrame.this.title")); //$NON-NLS-1$
		mainPanel.setBackground(FenlevioColors.backgroundColor);
		mainPanel.setPreferredSize(new Dimension(1170, 700));

		// The three top-level cards are added under the names "cardV1", "cardV2" and "record".
		// showCardMain, showCardEdit and showCardRecord switch by these exact strings, so renaming
		// a card means changing those methods too. The 15-pixel gaps put a margin around whichever
		// card is shown.
		final CardLayout cl_mainPanel = new CardLayout();
		cl_mainPanel.setVgap(15);
		cl_mainPanel.setHgap(15);

		mainPanel.setLayout(cl_mainPanel);

		administrationPanel.setName("cardV1"); //$NON-NLS-1$
		administrationPanel.setPreferredSize(new Dimension(210, 154));
		mainPanel.add(administrationPanel, "cardV1"); //$NON-NLS-1$

		editCardd.setName("cardV2"); //$NON-NLS-1$
		editCardd.setPreferredSize(new Dimension(1216, 738));
		mainPanel.add(editCardd, "cardV2"); //$NON-NLS-1$
		this.getContentPane().add(mainPanel, BorderLayout.CENTER);

		this.pack();

		// Steps one frame per wheel notch: negative rotation goes back, positive goes forward, but
		// never past a set cut mark. Example: with a start mark at 40 and the current frame at 40,
		// scrolling back does nothing, while at 41 it moves to 40. The listener reads
		// framesDisplayPreview and movieCutSlider when an event arrives; both are created further
		// down in this method. The event is consumed whether or not the frames bar is enabled.
		addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				if (framesDisplayPreview.isEnabled()) {
					if (e.getWheelRotation() < 0) {
						if (movieCutSlider.getCutStartFrame() != -1) {
							if (movieCutSlider.getCurrentFrame() > movieCutSlider
									.getCutStartFrame()) {
								framesDisplayPreview.rotate(-1);
							}
						} else {
							framesDisplayPreview.rotate(-1);
						}
					} else {
						if (movieCutSlider.getCutEndFrame() != -1) {
							if (movieCutSlider.getCurrentFrame() < movieCutSlider
									.getCutEndFrame()) {
								framesDisplayPreview.rotate(1);
							}
						} else {
							framesDisplayPreview.rotate(1);
						}
					}
				}
				e.consume();
			}
		});

		// Sees every key event after the focus owner has handled it, whichever component has
		// focus. Left and Right follow the same cut-mark limits as the mouse wheel. F11 toggles
		// full screen and Escape restores the normal window. Because the disabled check comes
		// first, F11 and Escape are also ignored while the frames bar is disabled, for example
		// after a photo has been opened. Returning false lets any other post-processor handle the
		// event too.
		keyEventPostProcessor = new KeyEventPostProcessor() {

			@Override
			public boolean postProcessKeyEvent(KeyEvent e) {
				if (!framesDisplayPreview.isEnabled()) {
					return false;
				}
				if (e.getKeyCode() == KeyEvent.VK_LEFT
						&& e.getID() == KeyEvent.KEY_PRESSED) {
					if (movieCutSlider.getCutStartFrame() != -1) {
						if (movieCutSlider.getCurrentFrame() > movieCutSlider
								.getCutStartFrame()) {
							framesDisplayPreview.rotate(-1);
						}
					} else {
						framesDisplayPreview.rotate(-1);
					}
				}
				if (e.getKeyCode() == KeyEvent.VK_RIGHT
						&& e.getID() == KeyEvent.KEY_PRESSED) {
					if (movieCutSlider.getCutEndFrame() != -1) {
						if (movieCutSlider.getCurrentFrame() < movieCutSlider
								.getCutEndFrame()) {
							framesDisplayPreview.rotate(1);
						}
					} else {
						framesDisplayPreview.rotate(1);
					}
				}
				if (e.getKeyCode() == KeyEvent.VK_F11
						&& e.getID() == KeyEvent.KEY_PRESSED) {
					toggleFullscreen();
				}
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE
						&& e.getID() == KeyEvent.KEY_PRESSED) {
					normalSize();
				}
				// Active only in debug builds: the T key switches the JPEGTools mode and repaints
				// so the change shows at once.
				if (Fenlevio.DEBUG && e.getKeyCode() == KeyEvent.VK_T
						&& e.getID() == KeyEvent.KEY_PRESSED) {
					JPEGTools.switchMode();
					repaint();
				}
				return false;
			}
		};
		// Registered with the global focus manager, not with a component, so it works on every
		// card. reloadMainFrame removes it again.
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.addKeyEventPostProcessor(keyEventPostProcessor);
		this.setResizable(true);

		administrationPanel.setBackground(FenlevioColors.backgroundColor);
		// Two columns: the button controls on the left and the preview on the right. Extra width
		// is split 1:2 by the column weights; for example, 300 spare pixels give 100 to the
		// controls and 200 to the preview.
		GridBagLayout gbl_administrationPanel = new GridBagLayout();
		gbl_administrationPanel.columnWidths = new int[] { 69, 281 };
		gbl_administrationPanel.rowHeights = new int[] { 0 };
		gbl_administrationPanel.columnWeights = new double[] { 1.0, 2.0 };
		gbl_administrationPanel.rowWeights = new double[] { 1.0 };
		administrationPanel.setLayout(gbl_administrationPanel);

		controls = new JPanel();
		controls.setOpaque(false);
		GridBagConstraints gbc_controls = new GridBagConstraints();
		gbc_controls.fill = GridBagConstraints.BOTH;
		gbc_controls.insets = new Insets(0, 0, 0, 5);
		gbc_controls.gridx = 0;
		gbc_controls.gridy = 0;
		administrationPanel.add(controls, gbc_controls);
		// A four-column grid. Row 0 holds the new, search, new-examination and settings buttons.
		// Row 1 holds the patient list at a base height of 160. Row 2 holds the history and
		// description panels, and rows 3 and 4 hold the remaining buttons. The trailing
		// Double.MIN_VALUE weights belong to no cell.
		GridBagLayout gbl_controls = new GridBagLayout();
		gbl_controls.columnWidths = new int[] { 69, 61, 88, 33, 0 };
		gbl_controls.rowHeights = new int[] { 0, 160, 0, 0, 0, 0 };
		gbl_controls.columnWeights = new double[] { 1.0, 1.0, 1.0, 1.0, Double.MIN_VALUE };
		gbl_controls.rowWeights = new double[] { 1.0, 1.0, 0.0, 1.0, 1.0, Double.MIN_VALUE };
		controls.setLayout(gbl_controls);
		// Every administration button gets a preferred and maximum size of 210 by 154 and a
		// minimum of 180 by 77, so the grid can shrink buttons to half height on small screens.
		newPatientButton = new FenlevioButton();
		GridBagConstraints gbc_newPatientButton = new GridBagConstraints();
		gbc_newPatientButton.fill = GridBagConstraints.BOTH;
		gbc_newPatientButton.insets = new Insets(0, 0, 5, 5);
		gbc_newPatientButton.gridx = 0;
		gbc_newPatientButton.gridy = 0;
		controls.add(newPatientButton, gbc_newPatientButton);

		newPatientButton.setMnemonic('p');
		newPatientButton.setSize(new Dimension(210, 154));
		newPatientButton.setMaximumSize(new Dimension(210, 154));
		newPatientButton.setMinimumSize(new Dimension(180, 77));
		newPatientButton.setPreferredSize(new Dimension(210, 154));
		newPatientButton.setText(BUNDLE.getString("MainFrame.newPatientButton.text")); //$NON-NLS-1$
		searchPatientButton = new FenlevioButton();
		GridBagConstraints gbc_searchPatientButton = new GridBagConstraints();
		gbc_searchPatientButton.fill = GridBagConstraints.BOTH;
		gbc_searchPatientButton.insets = new Insets(0, 0, 5, 5);
		gbc_searchPatientButton.gridx = 1;
		gbc_searchPatientButton.gridy = 0;
		controls.add(searchPatientButton, gbc_searchPatientButton);
		searchPatientButton.setMnemonic('s');
		searchPatientButton.setSize(new Dimension(210, 154));
		searchPatientButton.setMaximumSize(new Dimension(210, 154));
		searchPatientButton.setMinimumSize(new Dimension(180, 77));
		searchPatientButton.setPreferredSize(new Dimension(210, 154));
		searchPatientButton.setText(BUNDLE.getString("MainFrame.searchPatientButton.text")); //$NON-NLS-1$

		// newExaminationButton is created with its field declaration, so it already exists here.
		// It starts disabled; enableOrDisableStartNewExaminationButtons enables it only when a
		// patient is selected and a webcam is available.
		GridBagConstraints gbc_newExaminationButton = new GridBagConstraints();
		gbc_newExaminationButton.fill = GridBagConstraints.BOTH;
		gbc_newExaminationButton.insets = new Insets(0, 0, 5, 5);
		gbc_newExaminationButton.gridx = 2;
		gbc_newExaminationButton.gridy = 0;
		controls.add(newExaminationButton, gbc_newExaminationButton);
		newExaminationButton.setSize(new Dimension(210, 154));
		newExaminationButton.setMaximumSize(new Dimension(210, 154));
		newExaminationButton.setMinimumSize(new Dimension(180, 77));
		newExaminationButton.setPreferredSize(new Dimension(210, 154));
		newExaminationButton.setEnabled(false);
		newExaminationButton.setText(BUNDLE.getString("MainFrame.newExaminationButton.text")); //$NON-NLS-1$
		btnSettings = new FenlevioButton();
		GridBagConstraints gbc_btnSettings = new GridBagConstraints();
		gbc_btnSettings.fill = GridBagConstraints.BOTH;
		gbc_btnSettings.insets = new Insets(0, 0, 5, 0);
		gbc_btnSettings.gridx = 3;
		gbc_btnSettings.gridy = 0;
		controls.add(btnSettings, gbc_btnSettings);
		btnSettings.setSize(new Dimension(210, 154));
		btnSettings.setPreferredSize(new Dimension(210, 154));
		btnSettings.setMinimumSize(new Dimension(180, 77));
		btnSettings.setMaximumSize(new Dimension(210, 154));
		btnSettings.setText(BUNDLE.getString("MainFrame.btnSettings.text")); //$NON-NLS-1$

		// The patient list and examination tree panels are owned by DataManager and only placed
		// here. Without a manager (mockFrame) empty panels stand in for them.
		if (manager != null) {
			examinationsTreePanel = manager.getExaminationsTreePanel();
			patientsPanel = manager.getPatientsSelectionPanel();
		} else {
			examinationsTreePanel = new ExaminationsTreePanel();
			patientsPanel = new PatientsPanel();
		}
		
		// Puts patientsPanel across four columns, with the custom vertical scrollbar in a fifth,
		// fixed-width column.
		patientsListPanel = new JPanel();
		GridBagConstraints gbc_patientsListPanel = new GridBagConstraints();
		gbc_patientsListPanel.weightx = 1.0;
		gbc_patientsListPanel.fill = GridBagConstraints.BOTH;
		gbc_patientsListPanel.gridwidth = 4;
		gbc_patientsListPanel.insets = new Insets(0, 7, 5, 7);
		gbc_patientsListPanel.gridx = 0;
		gbc_patientsListPanel.gridy = 1;
		controls.add(patientsListPanel, gbc_patientsListPanel);
		GridBagLayout gbl_patientsListPanel = new GridBagLayout();
		gbl_patientsListPanel.columnWidths = new int[]{69, 61, 88, 33, 16, 0};
		gbl_patientsListPanel.rowHeights = new int[]{160, 0};
		gbl_patientsListPanel.columnWeights = new double[]{1.0, 1.0, 1.0, 1.0, 0.0, Double.MIN_VALUE};
		gbl_patientsListPanel.rowWeights = new double[]{1.0, Double.MIN_VALUE};
		patientsListPanel.setLayout(gbl_patientsListPanel);
		GridBagConstraints gbc_patientsPanel = new GridBagConstraints();
		gbc_patientsPanel.fill = GridBagConstraints.BOTH;
		gbc_patientsPanel.gridwidth = 4;
		gbc_patientsPanel.insets = new Insets(0, 0, 0, 5);
		gbc_patientsPanel.gridx = 0;
		gbc_patientsPanel.gridy = 0;
		patientsListPanel.add(patientsPanel, gbc_patientsPanel);
		patientsPanel.setRequestFocusEnabled(false);
		patientsPanel.setBorder(FenlevioDecorations.standardBorder);
		GridBagConstraints gbc_patientTableScrolbar = new GridBagConstraints();
        gbc_patientTableScrolbar.fill = GridBagConstraints.VERTICAL;
        gbc_patientTableScrolbar.gridx = 4;
        gbc_patientTableScrolbar.gridy = 0;
        patientsListPanel.add(patientTableScrolbar, gbc_patientTableScrolbar);
        // Links the custom scrollbar to the patients panel's own scroll pane, passing the pixel
        // height of one text line in that panel's font.
        patientTableScrolbar.setScrollbarListener(new VerticalScrollbarFacade(patientsPanel.getScrollPane(), patientsPanel.getFontMetrics(patientsPanel.getFont()).getHeight()));
        patientTableScrolbar.setPreferredSize(new Dimension(50, 10));
        patientTableScrolbar.setMinimumSize(new Dimension(50, 10));
        patientTableScrolbar.setMaximumSize(new Dimension(50, Short.MAX_VALUE));

		patientHistoryPanel = new JPanel();
		GridBagConstraints gbc_patientHistoryPanel = new GridBagConstraints();
		gbc_patientHistoryPanel.weighty = 1.0;
		gbc_patientHistoryPanel.fill = GridBagConstraints.BOTH;
		gbc_patientHistoryPanel.gridwidth = 2;
		gbc_patientHistoryPanel.insets = new Insets(0, 7, 5, 5);
		gbc_patientHistoryPanel.gridx = 0;
		gbc_patientHistoryPanel.gridy = 2;
		controls.add(patientHistoryPanel, gbc_patientHistoryPanel);
		GridBagLayout gbl_patientHistoryPanel = new GridBagLayout();
		gbl_patientHistoryPanel.columnWidths = new int[]{69, 61, 28, 0};
		gbl_patientHistoryPanel.rowHeights = new int[]{0, 107, 0};
		gbl_patientHistoryPanel.columnWeights = new double[]{1.0, 1.0, 0.0, Double.MIN_VALUE};
		gbl_patientHistoryPanel.rowWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		patientHistoryPanel.setLayout(gbl_patientHistoryPanel);
		
		// The history area is a title row above the examinations tree, with a custom scrollbar
		// beside both rows in the third column.
		patientHistoryTittle = new HeaderRenderer();
		GridBagConstraints gbc_patientHistoryTittle = new GridBagConstraints();
		gbc_patientHistoryTittle.fill = GridBagConstraints.BOTH;
		gbc_patientHistoryTittle.gridwidth = 2;
		gbc_patientHistoryTittle.insets = new Insets(0, 0, 5, 5);
		gbc_patientHistoryTittle.gridx = 0;
		gbc_patientHistoryTittle.gridy = 0;
		patientHistoryPanel.add(patientHistoryTittle, gbc_patientHistoryTittle);
		patientHistoryTittle.setText(BUNDLE.getString("MainFrame.patientHistoryTittle.text")); //$NON-NLS-1$
		
		GridBagConstraints gbc_patientHistoryScrollbar = new GridBagConstraints();
		gbc_patientHistoryScrollbar.fill = GridBagConstraints.BOTH;
		gbc_patientHistoryScrollbar.gridheight = 2;
		gbc_patientHistoryScrollbar.gridx = 2;
		gbc_patientHistoryScrollbar.gridy = 0;
		patientHistoryPanel.add(patientHistoryScrollbar, gbc_patientHistoryScrollbar);
		patientHistoryScrollbar.setPreferredSize(new Dimension(50, 10));
		patientHistoryScrollbar.setMinimumSize(new Dimension(50, 10));
		patientHistoryScrollbar.setMaximumSize(new Dimension(50, Short.MAX_VALUE));
		// Drives the examinations tree's scroll pane in the same way, using one line of the tree
		// panel's font as the unit.
		patientHistoryScrollbar.setScrollbarListener(new VerticalScrollbarFacade(examinationsTreePanel.getScrollPane(), examinationsTreePanel.getFontMetrics(examinationsTreePanel.getFont()).getHeight()));
		
		patientHistoryTable = new JPanel();
		GridBagConstraints gbc_patientHistoryTable = new GridBagConstraints();
		gbc_patientHistoryTable.fill = GridBagConstraints.BOTH;
		gbc_patientHistoryTable.gridwidth = 2;
		gbc_patientHistoryTable.insets = new Insets(0, 0, 0, 5);
		gbc_patientHistoryTable.gridx = 0;
		gbc_patientHistoryTable.gridy = 1;
		patientHistoryPanel.add(patientHistoryTable, gbc_patientHistoryTable);
		patientHistoryTable.setBorder(FenlevioDecorations.standardBorder);
		patientHistoryTable.setLayout(new BorderLayout(0, 0));
		patientHistoryTable.add(examinationsTreePanel);

		// Mirrors the history panel on the right: a title, the description text area in a scroll
		// pane, and a custom scrollbar spanning both rows.
		examinationDescription = new JPanel();
		GridBagConstraints gbc_examinationDescription = new GridBagConstraints();
		gbc_examinationDescription.weighty = 1.0;
		gbc_examinationDescription.fill = GridBagConstraints.BOTH;
		gbc_examinationDescription.gridwidth = 2;
		gbc_examinationDescription.insets = new Insets(0, 0, 5, 7);
		gbc_examinationDescription.gridx = 2;
		gbc_examinationDescription.gridy = 2;
		controls.add(examinationDescription, gbc_examinationDescription);
		GridBagLayout gbl_examinationDescription = new GridBagLayout();
		gbl_examinationDescription.columnWidths = new int[]{88, 33, 16, 0};
		gbl_examinationDescription.rowHeights = new int[]{0, 107, 0};
		gbl_examinationDescription.columnWeights = new double[]{1.0, 1.0, 0.0, Double.MIN_VALUE};
		gbl_examinationDescription.rowWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		examinationDescription.setLayout(gbl_examinationDescription);
		
		exeminationDescritpionTittle = new HeaderRenderer();
		GridBagConstraints gbc_exeminationDescritpionTittle = new GridBagConstraints();
		gbc_exeminationDescritpionTittle.fill = GridBagConstraints.BOTH;
		gbc_exeminationDescritpionTittle.gridwidth = 2;
		gbc_exeminationDescritpionTittle.insets = new Insets(0, 0, 5, 5);
		gbc_exeminationDescritpionTittle.gridx = 0;
		gbc_exeminationDescritpionTittle.gridy = 0;
		examinationDescription.add(exeminationDescritpionTittle, gbc_exeminationDescritpionTittle);
		
		exeminationDescritpionTittle.setText(BUNDLE.getString("MainFrame.scrollPane.borderTitle")); //$NON-NLS-1$
		GridBagConstraints gbc_examinationDescriptionScrollbar = new GridBagConstraints();
		gbc_examinationDescriptionScrollbar.fill = GridBagConstraints.VERTICAL;
		gbc_examinationDescriptionScrollbar.gridheight = 2;
		gbc_examinationDescriptionScrollbar.gridx = 2;
		gbc_examinationDescriptionScrollbar.gridy = 0;
		examinationDescription.add(examinationDescriptionScrollbar, gbc_examinationDescriptionScrollbar);
		examinationDescriptionScrollbar.setPreferredSize(new Dimension(50, 10));
		examinationDescriptionScrollbar.setMinimumSize(new Dimension(50, 10));
		examinationDescriptionScrollbar.setMaximumSize(new Dimension(50, Short.MAX_VALUE));
		// The scroll pane is created before the facade so the facade can be given it. Its own
		// vertical bar is turned off, which leaves the custom VerticalScrollbar as the only
		// vertical control for the description.
		examinationDescriptionScrollPane = new JScrollPane();
		examinationDescriptionScrollbar.setScrollbarListener(new VerticalScrollbarFacade(examinationDescriptionScrollPane, examinationDescriptionScrollPane.getFontMetrics(examinationDescriptionScrollPane.getFont()).getHeight()));
		
		GridBagConstraints gbc_examinationDescriptionScrollPane = new GridBagConstraints();
		gbc_examinationDescriptionScrollPane.fill = GridBagConstraints.BOTH;
		gbc_examinationDescriptionScrollPane.gridwidth = 2;
		gbc_examinationDescriptionScrollPane.insets = new Insets(0, 0, 0, 5);
		gbc_examinationDescriptionScrollPane.gridx = 0;
		gbc_examinationDescriptionScrollPane.gridy = 1;
		examinationDescription.add(examinationDescriptionScrollPane, gbc_examinationDescriptionScrollPane);
		examinationDescriptionScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		examinationDescriptionScrollPane.setBorder(null);
		
		// Starts disabled. setExamDescription enables it only when an examination record is
		// selected. Every released key sends the whole current text to
		// manager.updateExaminationDescription, including keys such as arrows and Shift that
		// change nothing.
		textArea = new JTextArea();
		textArea.setEnabled(false);
		textArea.setLineWrap(true);
		examinationDescriptionScrollPane.setViewportView(textArea);
		textArea.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				manager.updateExaminationDescription(textArea.getText());
			}
		});
		textArea.setFont(FenlevioFonts.PATIENT_LIST_FONT);
		textArea.setBorder(null);
		editPatientButton = new FenlevioButton();
		GridBagConstraints gbc_editPatientButton = new GridBagConstraints();
		gbc_editPatientButton.fill = GridBagConstraints.BOTH;
		gbc_editPatientButton.insets = new Insets(0, 0, 5, 5);
		gbc_editPatientButton.gridx = 0;
		gbc_editPatientButton.gridy = 3;
		controls.add(editPatientButton, gbc_editPatientButton);
		editPatientButton.setEnabled(false);
		editPatientButton.setPreferredSize(new Dimension(210, 154));
		editPatientButton.setSize(new Dimension(210, 154));
		editPatientButton.setMaximumSize(new Dimension(210, 154));
		editPatientButton.setMinimumSize(new Dimension(180, 77));
		editPatientButton.setText(BUNDLE.getString("MainFrame.editPatientButton.text")); //$NON-NLS-1$
		openExaminationButton = new FenlevioButton();
		GridBagConstraints gbc_openExaminationButton = new GridBagConstraints();
		gbc_openExaminationButton.fill = GridBagConstraints.BOTH;
		gbc_openExaminationButton.insets = new Insets(0, 0, 5, 5);
		gbc_openExaminationButton.gridx = 1;
		gbc_openExaminationButton.gridy = 3;
		controls.add(openExaminationButton, gbc_openExaminationButton);
		openExaminationButton.setEnabled(false);
		openExaminationButton.setSize(new Dimension(210, 154));
		openExaminationButton.setMaximumSize(new Dimension(210, 154));
		openExaminationButton.setMinimumSize(new Dimension(180, 77));
		openExaminationButton.setPreferredSize(new Dimension(210, 154));
		openExaminationButton.setText(BUNDLE.getString("MainFrame.openExaminationButton.text")); //$NON-NLS-1$
		openExaminationButton.setAlignmentY(0.0f);
		openExaminationButton.setFocusable(false);
		openExaminationButton.setHorizontalTextPosition(SwingConstants.CENTER);
		openExaminationButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		saveExaminationToButton = new FenlevioButton();
		GridBagConstraints gbc_saveExaminationToButton = new GridBagConstraints();
		gbc_saveExaminationToButton.fill = GridBagConstraints.BOTH;
		gbc_saveExaminationToButton.insets = new Insets(0, 0, 5, 5);
		gbc_saveExaminationToButton.gridx = 2;
		gbc_saveExaminationToButton.gridy = 3;
		controls.add(saveExaminationToButton, gbc_saveExaminationToButton);
		saveExaminationToButton.setEnabled(false);
		saveExaminationToButton.setPreferredSize(new Dimension(210, 154));
		saveExaminationToButton.setSize(new Dimension(210, 154));
		saveExaminationToButton.setMaximumSize(new Dimension(210, 154));
		saveExaminationToButton.setMinimumSize(new Dimension(180, 77));
		saveExaminationToButton.setText(BUNDLE.getString("MainFrame.saveExaminationToButton.text")); //$NON-NLS-1$
		// emergencyButton is built with its field declaration as a FenlevioEmergencyButton. It
		// stays disabled until webcamFound runs.
		GridBagConstraints gbc_emergencyButton = new GridBagConstraints();
		gbc_emergencyButton.fill = GridBagConstraints.BOTH;
		gbc_emergencyButton.insets = new Insets(0, 0, 5, 0);
		gbc_emergencyButton.gridx = 3;
		gbc_emergencyButton.gridy = 3;
		controls.add(emergencyButton, gbc_emergencyButton);
		emergencyButton.setPreferredSize(new Dimension(210, 154));
		emergencyButton.setSize(new Dimension(210, 154));
		emergencyButton.setMaximumSize(new Dimension(210, 154));
		emergencyButton.setMinimumSize(new Dimension(180, 77));
		emergencyButton.setText(BUNDLE.getString("MainFrame.emergencyButton.text")); //$NON-NLS-1$
		emergencyButton.setEnabled(false);
		deletePatientButton = new FenlevioButton();
		GridBagConstraints gbc_deletePatientButton = new GridBagConstraints();
		gbc_deletePatientButton.fill = GridBagConstraints.BOTH;
		gbc_deletePatientButton.insets = new Insets(0, 0, 0, 5);
		gbc_deletePatientButton.gridx = 0;
		gbc_deletePatientButton.gridy = 4;
		controls.add(deletePatientButton, gbc_deletePatientButton);
		deletePatientButton.setEnabled(false);
		deletePatientButton.setPreferredSize(new Dimension(210, 154));
		deletePatientButton.setSize(new Dimension(210, 154));
		deletePatientButton.setMaximumSize(new Dimension(210, 154));
		deletePatientButton.setMinimumSize(new Dimension(180, 77));
		deletePatientButton.setText(BUNDLE.getString("MainFrame.deletePatientButton.text")); //$NON-NLS-1$
		deleteExaminationButton = new FenlevioButton();
		GridBagConstraints gbc_deleteExaminationButton = new GridBagConstraints();
		gbc_deleteExaminationButton.fill = GridBagConstraints.BOTH;
		gbc_deleteExaminationButton.insets = new Insets(0, 0, 0, 5);
		gbc_deleteExaminationButton.gridx = 1;
		gbc_deleteExaminationButton.gridy = 4;
		controls.add(deleteExaminationButton, gbc_deleteExaminationButton);
		deleteExaminationButton.setEnabled(false);
		deleteExaminationButton.setSize(new Dimension(210, 154));
		deleteExaminationButton.setMaximumSize(new Dimension(210, 154));
		deleteExaminationButton.setMinimumSize(new Dimension(180, 77));
		deleteExaminationButton.setPreferredSize(new Dimension(210, 154));
		deleteExaminationButton.setText(BUNDLE.getString("MainFrame.deleteExaminationButton.text")); //$NON-NLS-1$
		printExaminationButton = new FenlevioButton();
		GridBagConstraints gbc_printExaminationButton = new GridBagConstraints();
		gbc_printExaminationButton.fill = GridBagConstraints.BOTH;
		gbc_printExaminationButton.insets = new Insets(0, 0, 0, 5);
		gbc_printExaminationButton.gridx = 2;
		gbc_printExaminationButton.gridy = 4;
		controls.add(printExaminationButton, gbc_printExaminationButton);
		printExaminationButton.setEnabled(false);
		printExaminationButton.setSize(new Dimension(210, 154));
		printExaminationButton.setMaximumSize(new Dimension(210, 154));
		printExaminationButton.setMinimumSize(new Dimension(180, 77));
		printExaminationButton.setText(BUNDLE.getString("MainFrame.printExaminationButton.text")); //$NON-NLS-1$
		printExaminationButton.setPreferredSize(new Dimension(210, 154));
		GridBagConstraints gbc_connectionStatus = new GridBagConstraints();
		gbc_connectionStatus.fill = GridBagConstraints.BOTH;
		gbc_connectionStatus.gridx = 3;
		gbc_connectionStatus.gridy = 4;
		// connectionStatus is registered at the end of this method as a camera availability
		// listener, and batteryLevelStatusEvent feeds it the battery level.
		controls.add(connectionStatus, gbc_connectionStatus);
		connectionStatus.setAlignmentX(LEFT_ALIGNMENT);
		connectionStatus.setSize(new Dimension(210, 154));
		connectionStatus.setPreferredSize(new Dimension(210, 154));
		connectionStatus.setMaximumSize(new Dimension(210, 154));
		connectionStatus.setMinimumSize(new Dimension(180, 77));
		
		// The group layout holds only flexible gaps and no components. The panel therefore prefers
		// 375 by 77 pixels and can shrink to zero in either direction.
		final GroupLayout gl_connectionStatus = new GroupLayout(connectionStatus);
		gl_connectionStatus.setHorizontalGroup(
			gl_connectionStatus.createParallelGroup(Alignment.TRAILING)
				.addGap(0, 375, Short.MAX_VALUE)
		);
		gl_connectionStatus.setVerticalGroup(
			gl_connectionStatus.createParallelGroup(Alignment.LEADING)
				.addGap(0, 77, Short.MAX_VALUE)
		);
		connectionStatus.setLayout(gl_connectionStatus);
		// Printing needs a selected record whose path ends in "jpg"; otherwise an information
		// dialog explains this and nothing is printed. A print preview built from manager and
		// imageEditor is shown first, and printing starts only if the user accepts that preview.
		printExaminationButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final String fileName = manager.getSelectedExaminationDataFilePath();
				if (fileName == null || !fileName.endsWith("jpg")) {
					final Object[] options = { BUNDLE
							.getString("printExaminationDialog.okBtn.text") };
					JOptionPane.showOptionDialog(
							MainFrame.this,
							BUNDLE.getString("printExaminationDialog.firstChoosePhotoForPrint"),
							BUNDLE.getString("printExaminationDialog.photoNotChoosed"),
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.INFORMATION_MESSAGE, null, options,
							options[0]);
					return;
				}
				final PrintableExamination examinationDocument = new PrintableExamination(
						manager, imageEditor);
				final PrintDialog printDialog = new PrintDialog(
						MainFrame.this,
						BUNDLE.getString("printPreview.title"), examinationDocument);
				printDialog.setVisible(true);
				if (printDialog.printAccepted()) {
					printExamination(examinationDocument);
				}
			}

			// The job name is the file name with ".jpg" removed, so "12_40_99.jpg" becomes
			// "12_40_99". The system print dialog comes next; if it is cancelled, nothing is
			// printed. The imageable area is widened to the whole sheet, and validatePage then
			// limits the format to what the chosen printer accepts. A print failure is only
			// logged.
			private void printExamination(final Printable examinationDocument) {
				final PrinterJob pj = PrinterJob.getPrinterJob();
				final String fileName = new File(
						manager.getSelectedExaminationDataFilePath()).getName();
				pj.setJobName(fileName.replace(".jpg", ""));
				final PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
				if (pj.printDialog()) {
					final PageFormat format = pj.getPageFormat(pras);
					final Paper paper = format.getPaper();
					paper.setImageableArea(0, 0, paper.getWidth(),
							paper.getHeight());
					format.setPaper(paper);

					pj.setPrintable(examinationDocument,
							pj.validatePage(format));
					try {
						pj.print();
					} catch (final PrinterException exc) {
						log.error("can't print ", exc);
					}
				}
			}
		});
		// Each of the following administration buttons only delegates to a private method of this
		// frame, so their behaviour lives in those methods.
		deleteExaminationButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				deleteSelectedExaminationData();
			}

		});
		deletePatientButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				deleteSelectedPatientAndAllHisExams();
			}

		});
		emergencyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent e) {
				startEmergencyExamination();
			}
		});

		saveExaminationToButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				exportExaminationAs();
			}
		});

		openExaminationButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				openSelectedExamination();
			}
		});

		editPatientButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				editPatientPersonalData();
			}
		});

		btnSettings.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				openSettingsDialog();
			}
		});

		newExaminationButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				startExamination();
			}
		});

		searchPatientButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				searchPatient();
			}

		});

		newPatientButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				addNewPatient();
			}

		});

		// The right-hand column of the administration card: the logo sits top-right in row 0, and
		// the preview panel spans both columns in row 1, which takes all extra height.
		preview = new JPanel();
		preview.setOpaque(false);
		GridBagConstraints gbc_preview = new GridBagConstraints();
		gbc_preview.fill = GridBagConstraints.BOTH;
		gbc_preview.gridx = 1;
		gbc_preview.gridy = 0;
		administrationPanel.add(preview, gbc_preview);
		GridBagLayout gbl_preview = new GridBagLayout();
		gbl_preview.columnWidths = new int[]{281, 266, 0};
		gbl_preview.rowHeights = new int[]{0, 0, 0};
		gbl_preview.columnWeights = new double[]{2.0, 0.0, Double.MIN_VALUE};
		gbl_preview.rowWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		preview.setLayout(gbl_preview);
		logo = new JLabel();
		GridBagConstraints gbc_logo = new GridBagConstraints();
		gbc_logo.anchor = GridBagConstraints.NORTHEAST;
		gbc_logo.insets = new Insets(0, 0, 5, 0);
		gbc_logo.gridx = 1;
		gbc_logo.gridy = 0;
		preview.add(logo, gbc_logo);
		logo.setLabelFor(administrationPanel);
		logo.setIcon(new ImageIcon(fenlevioLogoImg));
		
				// Shows the selected record. runPreview opens the selected file into it whenever
				// the tree selection changes or the user returns to the main card.
				examinationPreviewPanel = new PlayableMoviePanel(imageEditor);
				GridBagConstraints gbc_examinationPreviewPanel = new GridBagConstraints();
				gbc_examinationPreviewPanel.fill = GridBagConstraints.BOTH;
				gbc_examinationPreviewPanel.gridwidth = 2;
				gbc_examinationPreviewPanel.gridx = 0;
				gbc_examinationPreviewPanel.gridy = 1;
				preview.add(examinationPreviewPanel, gbc_examinationPreviewPanel);
				examinationPreviewPanel.setBorder(FenlevioDecorations.standardBorder);
		examinationsTreePanel.setBorder(null);

		
		// The "record" card. The camera panel and the side panel with the cancel button are added
		// to it.
		recordingPanel = new JPanel();
		recordingPanel.setOpaque(false);
		recordingPanel.setName("record"); //$NON-NLS-1$
		this.mainPanel.add(recordingPanel, "record"); //$NON-NLS-1$
		recordingPanel.setLayout(new FenlevioImageLayout());

		// Registering the camera panel with the frame provider is what feeds it live camera images
		// during recording.
		cameraRecordPanel = new CameraPanel(eventAggregator, imageEditor);
		this.cameraFrameProvider.addImageListner(cameraRecordPanel);
		cameraRecordPanel.setBounds(0, 0, 795, 700);
		cameraRecordPanel.setBorder(FenlevioDecorations.standardBorder);
		recordingPanel.add(cameraRecordPanel);
		cameraRecordPanel.setLayout(new BorderLayout(0, 0));

		panel = new JPanel();
		panel.setOpaque(false);
		panel.setBounds(800, 7, 340, 685);
		panel.setPreferredSize(new Dimension(340, 685));

		// Disabled when EXAMINATION_IN_PROGRESS arrives and enabled again by showCardRecord.
		cancelExamination = new FenlevioButton();
		cancelExamination.setText(BUNDLE
				.getString("MainFrame.cancelExamination.text")); //$NON-NLS-1$
		cancelExamination.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				cancelExamination();
			}
		});

		cancelExamination.setPreferredSize(new Dimension(274, 102));

		final JPanel freeSpaceOnDisk = new FreeSpaceOnDiskPanel();
		
		// Works through comCommandExecutor, which only initSerialKeyboard sets. The button is
		// visible only when Fenlevio.serial is set, and channelEventOccured replaces the number
		// after its colon.
		btnChangeChannel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				comCommandExecutor.changeChannel();
			}
		});
		btnChangeChannel.setVisible(Fenlevio.serial);
		btnChangeChannel.setText(BUNDLE.getString("MainFrame.btnChangeChannel.text"));

		final GroupLayout gl_panel = new GroupLayout(panel);
		gl_panel.setHorizontalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel.createSequentialGroup()
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panel.createSequentialGroup()
							.addGap(23)
							.addComponent(cancelExamination, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panel.createSequentialGroup()
							.addGap(27)
							.addComponent(freeSpaceOnDisk, GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)))
					.addGap(20))
				.addGroup(gl_panel.createSequentialGroup()
					.addGap(20)
					.addComponent(btnChangeChannel, GroupLayout.PREFERRED_SIZE, 149, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(421, Short.MAX_VALUE))
		);
		// Top to bottom: the disk space panel fixed at 62 pixels, a 157-pixel gap, the channel
		// button at 76 pixels, a flexible gap of at least 236 pixels, the cancel button and a
		// 47-pixel bottom margin.
		gl_panel.setVerticalGroup(
			gl_panel.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_panel.createSequentialGroup()
					.addGap(20)
					.addComponent(freeSpaceOnDisk, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)
					.addGap(157)
					.addComponent(btnChangeChannel, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED, 236, Short.MAX_VALUE)
					.addComponent(cancelExamination, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
					.addGap(47))
		);
		panel.setLayout(gl_panel);
		this.recordingPanel.add(panel);

		// onEventOccurred handles all five registered events. reloadMainFrame removes this frame
		// with removeEventListener before it builds the replacement.
		eventAggregator.addEventListener(Event.PATIENT_CHOSEN, this);
		eventAggregator.addEventListener(Event.EXAM_TREE_SELECTION_CHANGED,
				this);
		eventAggregator.addEventListener(Event.EXAMINATION_COMPLETED, this);
		eventAggregator.addEventListener(Event.EXAMINATION_IN_PROGRESS, this);

		eventAggregator.addEventListener(Event.PATIENT_CHANGED, this);

		btnGoToEdit = new FenlevioButton();
		btnGoToEdit.setText("Przejdź do edycji");
		// No adjustment toggle is selected at this point, so the reset button starts with the
		// "reset.noFunctionChoosed" text.
		setResetButtonText();

		final GridBagLayout gbl_editCardd = new GridBagLayout();
		gbl_editCardd.columnWidths = new int[] { 1 };
		gbl_editCardd.rowHeights = new int[] { 1 };
		gbl_editCardd.columnWeights = new double[] { 0.0 };
		gbl_editCardd.rowWeights = new double[] { 0.0 };
		editCardd.setLayout(gbl_editCardd);
		logoLabel = new JLabel();
		logoLabel.setAlignmentY(0.0f);
		logoLabel.setAlignmentX(1.0f);
		final GridBagConstraints gbc_jLblLogo2 = new GridBagConstraints();
		gbc_jLblLogo2.anchor = GridBagConstraints.NORTHEAST;
		gbc_jLblLogo2.insets = new Insets(0, 0, 5, 0);
		gbc_jLblLogo2.gridx = 0;
		gbc_jLblLogo2.gridy = 0;
		editCardd.add(logoLabel, gbc_jLblLogo2);
		logoLabel.setIcon(new ImageIcon(fenlevioLogoImg));

		editCard = new JPanel();
		editCard.setOpaque(false);
		editCard.setBackground(FenlevioColors.backgroundColor);
		editCard.setLayout(new FenlevioImageLayout());

		// Receives frames from the frames bar and single-frame previews from the cut slider.
		// showCardEdit gives it the clip rectangle stored with the record, and the serial encoder
		// crops through setClip.
		editPreviewPanel = new PlayableMoviePanel(imageEditor);
		editPreviewPanel.setOpaque(false);
		editPreviewPanel.setBounds(0, 0, 695, 695);
		editPreviewPanel.setMaximumSize(new Dimension(32767, 32767));
		editPreviewPanel.setPreferredSize(new Dimension(0, 0));
		editPreviewPanel.setBackground(FenlevioColors.backgroundColor);
		editPreviewPanel.setBorder(FenlevioDecorations.standardBorder);
		editCard.add(editPreviewPanel);

		// Four rows: the edit and preview buttons (426 pixels), the preview title, the frames bar
		// and the cut slider. Only the last two rows have weight and take extra height. This panel
		// is the first card of toolsPanel, so a CardLayout shows it first.
		movieCutToolsPanel = new JPanel();
		movieCutToolsPanel.setSize(568, 672);
		movieCutToolsPanel.setOpaque(false);
		movieCutToolsPanel.setLocation(568, 0);
		movieCutToolsPanel.setBorder(null);
		final GridBagLayout gbl_toolsPanel = new GridBagLayout();
		gbl_toolsPanel.columnWidths = new int[] { 700 };
		gbl_toolsPanel.rowHeights = new int[] { 426, 0, 180, 80 };
		gbl_toolsPanel.columnWeights = new double[] { 0.0 };
		gbl_toolsPanel.rowWeights = new double[] { 0.0, 0.0, 1.0, 1.0 };
		movieCutToolsPanel.setLayout(gbl_toolsPanel);
		movieCutToolsPanel.setBackground(FenlevioColors.backgroundColor);
		toolsPanel = new JPanel();
		toolsPanel.setOpaque(false);
		toolsPanel.setRequestFocusEnabled(false);
		toolsPanel.setFocusTraversalKeysEnabled(false);
		toolsPanel.setFocusable(false);
		toolsPanel.setFont(new Font("Tahoma", Font.BOLD, 18));
		toolsPanel.setLayout(new CardLayout(0, 0));
		toolsPanel.add(movieCutToolsPanel, "movieCutTools");
		editCard.add(toolsPanel);

		editAndPreviewPanel = new JPanel();
		editAndPreviewPanel.setOpaque(false);
		editAndPreviewPanel.setBorder(null);
		editAndPreviewPanel.setBackground(FenlevioColors.backgroundColor);
		editAndPreviewPanel.setName("cardCut"); //$NON-NLS-1$
		final GridBagConstraints gbc_editAndPreviewPanel = new GridBagConstraints();
		gbc_editAndPreviewPanel.fill = GridBagConstraints.BOTH;
		gbc_editAndPreviewPanel.weighty = 1.0;
		gbc_editAndPreviewPanel.weightx = 1.0;
		gbc_editAndPreviewPanel.insets = new Insets(0, 0, 5, 0);
		gbc_editAndPreviewPanel.gridx = 0;
		gbc_editAndPreviewPanel.gridy = 0;
		movieCutToolsPanel.add(editAndPreviewPanel, gbc_editAndPreviewPanel);
		final GridBagLayout gbl_editAndPreviewPanel = new GridBagLayout();
		gbl_editAndPreviewPanel.columnWidths = new int[] { 103, 145, 180 };
		gbl_editAndPreviewPanel.rowHeights = new int[] { 37, 415 };
		gbl_editAndPreviewPanel.columnWeights = new double[] { 1.0, 1.0, 0.0 };
		gbl_editAndPreviewPanel.rowWeights = new double[] { 0.0, 0.0 };
		editAndPreviewPanel.setLayout(gbl_editAndPreviewPanel);

		memoryPanel = new JPanel();
		memoryPanel.setOpaque(false);
		memoryPanel.setLayout(null);
		final GridBagConstraints gbc_memoryPanel = new GridBagConstraints();
		gbc_memoryPanel.gridwidth = 3;
		gbc_memoryPanel.insets = new Insets(0, 0, 5, 0);
		gbc_memoryPanel.fill = GridBagConstraints.HORIZONTAL;
		gbc_memoryPanel.gridx = 0;
		gbc_memoryPanel.gridy = 0;
		editAndPreviewPanel.add(memoryPanel, gbc_memoryPanel);

		// Sub-cards "cutPanel", "editPanel" and "logoPanel". showSubcardCut, showSubcardEdit and
		// the addLogo button switch between them.
		editCardPanel = new JPanel();
		editCardPanel.setOpaque(false);
		editCardPanel.setLayout(new CardLayout(0, 0));

		cutPanel = new JPanel();
		cutPanel.setOpaque(false);
		editCardPanel.add(cutPanel, "cutPanel");

		editPanel = new JPanel();
		editCardPanel.add(editPanel, "editPanel");
		editPanel.setLayout(new BorderLayout(0, 0));

		final JPanel pictureEnhacementPanel = new JPanel();
		pictureEnhacementPanel.setMaximumSize(new Dimension(200, 80));
		pictureEnhacementPanel.setSize(new Dimension(140, 80));
		editPanel.add(pictureEnhacementPanel);
		pictureEnhacementPanel.setOpaque(false);
		pictureEnhacementPanel.setPreferredSize(new Dimension(160, 80));
		pictureEnhacementPanel.setMinimumSize(new Dimension(135, 80));
		final GridBagLayout gbl_pictureEnhacementPanel = new GridBagLayout();
		gbl_pictureEnhacementPanel.rowWeights = new double[] { 1.0, 0.0, 1.0,
				1.0 };
		gbl_pictureEnhacementPanel.columnWidths = new int[] { 0, 0, 0 };
		gbl_pictureEnhacementPanel.rowHeights = new int[] { 0, 0, 0, 0 };
		pictureEnhacementPanel.setLayout(gbl_pictureEnhacementPanel);

		sinButton = new FenlevioButton();
		sinButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				goToMainMenu();
			}
		});
		sinButton.setText(BUNDLE.getString("MainFrame.sinButton.text")); //$NON-NLS-1$
		sinButton.setSize(new Dimension(140, 80));
		sinButton.setPreferredSize(new Dimension(160, 80));
		sinButton.setMinimumSize(new Dimension(135, 80));
		sinButton.setMaximumSize(new Dimension(200, 80));
		sinButton.setAlignmentX(0.5f);
		final GridBagConstraints gbc_sinButton = new GridBagConstraints();
		gbc_sinButton.insets = new Insets(0, 0, 5, 5);
		gbc_sinButton.gridx = 1;
		gbc_sinButton.gridy = 0;
		pictureEnhacementPanel.add(sinButton, gbc_sinButton);

		addLogo = new FenlevioButton();
		addLogo.setText(BUNDLE.getString("MainFrame.addLogo.text")); //$NON-NLS-1$
		addLogo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				((CardLayout) editCardPanel.getLayout()).show(editCardPanel,
						"logoPanel");
			}
		});
		addLogo.setPreferredSize(new Dimension(160, 80));
		addLogo.setMaximumSize(new Dimension(200, 80));
		addLogo.setMinimumSize(new Dimension(135, 80));
		addLogo.setSize(new Dimension(140, 80));
		addLogo.setAlignmentX(0.5f);
		final GridBagConstraints gbc_addLogo = new GridBagConstraints();
		gbc_addLogo.insets = new Insets(0, 0, 0, 5);
		gbc_addLogo.gridx = 0;
		gbc_addLogo.gridy = 3;
		pictureEnhacementPanel.add(addLogo, gbc_addLogo);

		saveToPhoto = new FenlevioButton();
		saveToPhoto.setText(BUNDLE.getString("MainFrame.saveToPhoto.text")); //$NON-NLS-1$
		saveToPhoto.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				saveSelectedImage();
			}
		});
		saveToPhoto.setPreferredSize(new Dimension(160, 80));
		saveToPhoto.setMaximumSize(new Dimension(200, 80));
		saveToPhoto.setMinimumSize(new Dimension(135, 80));
		saveToPhoto.setSize(new Dimension(140, 80));
		saveToPhoto.setAlignmentX(0.5f);
		final GridBagConstraints gbc_saveToPhoto = new GridBagConstraints();
		gbc_saveToPhoto.insets = new Insets(0, 0, 0, 5);
		gbc_saveToPhoto.gridx = 1;
		gbc_saveToPhoto.gridy = 3;
		pictureEnhacementPanel.add(saveToPhoto, gbc_saveToPhoto);

		final JButton saveToMovie = new FenlevioButton();
		saveToMovie.setText(BUNDLE.getString("MainFrame.saveToMovie.text")); //$NON-NLS-1$
		saveToMovie.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
			}
		});
		saveToMovie.setPreferredSize(new Dimension(160, 80));
		saveToMovie.setMaximumSize(new Dimension(200, 80));
		saveToMovie.setMinimumSize(new Dimension(135, 80));
		saveToMovie.setSize(new Dimension(140, 80));
		saveToMovie.setAlignmentX(0.5f);
		final GridBagConstraints gbc_saveToMovie = new GridBagConstraints();
		gbc_saveToMovie.gridx = 2;
		gbc_saveToMovie.gridy = 3;
		pictureEnhacementPanel.add(saveToMovie, gbc_saveToMovie);

		// A two-column grid: row 0 holds the step buttons and the back button, row 1 the
		// photo-save button across both columns, and row 2 the return and image-settings buttons.
		buttonsPanel = new JPanel();
		buttonsPanel.setOpaque(false);
		final GridBagLayout gbl_buttonsPanel = new GridBagLayout();
		gbl_buttonsPanel.columnWidths = new int[] { 0, 0 };
		gbl_buttonsPanel.columnWeights = new double[] { 1.0, 1.0 };
		gbl_buttonsPanel.rowHeights = new int[] { 0, 0, 0 };
		gbl_buttonsPanel.rowWeights = new double[] { 0.0, 1.0, 0.0 };
		buttonsPanel.setLayout(gbl_buttonsPanel);

		// One card per cutting step: "start" shows movieStartBtn, "end" shows movieEndBtn and
		// "cut" shows the cut button. Only one of them is visible at a time, and the back button
		// uses isVisible to tell which step is current.
		movieCutButtonsPanel = new JPanel();
		movieCutButtonsPanel.setOpaque(false);
		movieCutButtonsPanel.setMinimumSize(new Dimension(160, 80));
		movieCutButtonsPanel.setSize(new Dimension(160, 80));
		movieCutButtonsPanel.setPreferredSize(new Dimension(160, 80));
		final GridBagConstraints p_1 = new GridBagConstraints();
		p_1.weighty = 1.0;
		p_1.weightx = 1.0;
		p_1.fill = GridBagConstraints.BOTH;
		p_1.insets = new Insets(0, 0, 5, 5);
		p_1.gridx = 0;
		p_1.gridy = 0;
		buttonsPanel.add(movieCutButtonsPanel, p_1);
		movieCutButtonsPanel.setLayout(new CardLayout(0, 0));

		movieStartBtn = new FenlevioToggleButton();
		movieCutButtonsPanel.add(movieStartBtn, "start");
		movieStartBtn.setMnemonic('p');
		movieStartBtn.setMinimumSize(new Dimension(160, 80));
		movieStartBtn.setSize(new Dimension(160, 80));
		movieStartBtn.setMaximumSize(new Dimension(160, 80));
		movieStartBtn.setPreferredSize(new Dimension(160, 80));
		movieStartBtn.setAlignmentX(RIGHT_ALIGNMENT);
		movieStartBtn.setText(BUNDLE.getString("MainFrame.movieStartBtn.text")); //$NON-NLS-1$

		movieEndBtn = new FenlevioToggleButton();
		movieCutButtonsPanel.add(movieEndBtn, "end");
		movieEndBtn.setMnemonic('k');
		movieEndBtn.setMinimumSize(new Dimension(160, 80));
		movieEndBtn.setSize(new Dimension(160, 80));
		movieEndBtn.setMaximumSize(new Dimension(160, 80));
		movieEndBtn.setPreferredSize(new Dimension(160, 80));
		movieEndBtn.setAlignmentX(RIGHT_ALIGNMENT);
		movieEndBtn.setText(BUNDLE.getString("MainFrame.movieEndBtn.text")); //$NON-NLS-1$

		cutMovieRangeWithoutProcessing = new FenlevioButton();
		movieCutButtonsPanel.add(cutMovieRangeWithoutProcessing, "cut");
		cutMovieRangeWithoutProcessing.setMnemonic('f');
		cutMovieRangeWithoutProcessing.setEnabled(false);
		cutMovieRangeWithoutProcessing.setMinimumSize(new Dimension(160, 80));
		cutMovieRangeWithoutProcessing.setSize(new Dimension(160, 80));
		cutMovieRangeWithoutProcessing.setMaximumSize(new Dimension(160, 80));
		cutMovieRangeWithoutProcessing.setPreferredSize(new Dimension(160, 80));
		cutMovieRangeWithoutProcessing.setAlignmentX(RIGHT_ALIGNMENT);
		cutMovieRangeWithoutProcessing
				.setText(BUNDLE.getString("MainFrame.cutAndGoToEdit.text")); //$NON-NLS-1$
		cutMovieRangeWithoutProcessing.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent evt) {
				cutAndSaveSelectedRangeFromMovieAsync();
			}
		});

		// Selecting the end toggle marks the end, plays the range, locks the start toggle, enables
		// cutting only if the start toggle is also selected, and moves to the "cut" step.
		// Deselecting it undoes this, cancels the end mark and stops the reader. Both branches
		// then call playRange once more with a one-frame range: the start frame if both marks are
		// set, frame 0 if neither is set, otherwise whichever mark is above 0. Example: start 30
		// and end 90 give playRange(30, 30). A start mark at frame 0 with no end mark matches
		// neither inner test, so no extra call is made.
		movieEndBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				if (((JToggleButton) arg0.getSource()).isSelected()) {
					movieCutSlider.markCutEnd();
					aviReader.playRange(movieCutSlider.getCutStartFrame(),
							movieCutSlider.getCutEndFrame());
					movieStartBtn.setEnabled(false);
					if (movieStartBtn.isSelected()) {
						cutMovieRangeWithoutProcessing.setEnabled(true);
						btnGoToEdit.setEnabled(true);
					}
					((CardLayout) movieCutButtonsPanel.getLayout()).show(
							movieCutButtonsPanel, "cut");
					backSelectionBtn.setEnabled(true);
				} else {
					movieStartBtn.setEnabled(true);
					cutMovieRangeWithoutProcessing.setEnabled(false);
					btnGoToEdit.setEnabled(false);
					movieCutSlider.cancelCutEnd();

					aviReader.stop();
					aviReader.playRange(movieCutSlider.getCutStartFrame(),
							movieCutSlider.getCutEndFrame());
				}
				if (movieCutSlider.getCutStartFrame() >= 0
						&& movieCutSlider.getCutEndFrame() >= 0) {
					aviReader.playRange(movieCutSlider.getCutStartFrame(),
							movieCutSlider.getCutStartFrame());
				} else if (movieCutSlider.getCutStartFrame() < 0
						&& movieCutSlider.getCutEndFrame() < 0) {
					aviReader.playRange(0, 0);
				} else {
					if (movieCutSlider.getCutStartFrame() > 0) {
						aviReader.playRange(movieCutSlider.getCutStartFrame(),
								movieCutSlider.getCutStartFrame());
					} else if (movieCutSlider.getCutEndFrame() > 0) {
						aviReader.playRange(movieCutSlider.getCutEndFrame(),
								movieCutSlider.getCutEndFrame());
					}
				}
			}
		});

		// Mirrors the end toggle: selecting marks the start, enables the end toggle and moves to
		// the "end" step, while deselecting cancels the start mark, disables the end toggle and
		// cutting, and stops the reader. prepareCuttedPartForView then applies the same one-frame
		// positioning that the end toggle's handler uses.
		movieStartBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent arg0) {
				if (((JToggleButton) arg0.getSource()).isSelected()) {
					movieCutSlider.markCutStart();
					aviReader.playRange(movieCutSlider.getCutStartFrame(),
							movieCutSlider.getCutEndFrame());
					movieEndBtn.setEnabled(true);
					if (movieEndBtn.isSelected() && movieStartBtn.isSelected()) {
						cutMovieRangeWithoutProcessing.setEnabled(true);
						btnGoToEdit.setEnabled(true);
					}
					((CardLayout) movieCutButtonsPanel.getLayout()).show(
							movieCutButtonsPanel, "end");
					backSelectionBtn.setEnabled(true);
				} else {
					movieEndBtn.setEnabled(false);
					cutMovieRangeWithoutProcessing.setEnabled(false);
					btnGoToEdit.setEnabled(false);
					movieCutSlider.cancelCutStart();

					aviReader.stop();
					aviReader.playRange(movieCutSlider.getCutStartFrame(),
							movieCutSlider.getCutEndFrame());
				}
				prepareCuttedPartForView();

			}

			private void prepareCuttedPartForView() {
				if (movieCutSlider.getCutStartFrame() >= 0
						&& movieCutSlider.getCutEndFrame() >= 0) {
					aviReader.playRange(movieCutSlider.getCutStartFrame(),
							movieCutSlider.getCutStartFrame());
				} else if (movieCutSlider.getCutStartFrame() < 0
						&& movieCutSlider.getCutEndFrame() < 0) {
					aviReader.playRange(0, 0);
				} else {
					if (movieCutSlider.getCutStartFrame() > 0) {
						aviReader.playRange(movieCutSlider.getCutStartFrame(),
								movieCutSlider.getCutStartFrame());
					} else if (movieCutSlider.getCutEndFrame() > 0) {
						aviReader.playRange(movieCutSlider.getCutEndFrame(),
								movieCutSlider.getCutEndFrame());
					}
				}
			}
		});
		cutPanel.setLayout(new BorderLayout(0, 0));
		cutPanel.add(buttonsPanel, BorderLayout.CENTER);

		// Steps back one stage. From the "cut" step it returns to "end", cancelling the end mark
		// and deselecting its toggle. From the "end" step it returns to "start", cancels the start
		// mark and disables itself. setSelected does not fire action events, so the toggles' own
		// listeners do not run here, and the slider marks are cancelled directly instead.
		backSelectionBtn = new FenlevioButton();
		backSelectionBtn.setEnabled(false);
		backSelectionBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				if (cutMovieRangeWithoutProcessing.isVisible()) {
					((CardLayout) movieCutButtonsPanel.getLayout()).show(
							movieCutButtonsPanel, "end");
					movieCutSlider.cancelCutEnd();
					movieEndBtn.setSelected(false);
					movieEndBtn.setEnabled(true);
				} else {
					if (movieEndBtn.isVisible()) {
						((CardLayout) movieCutButtonsPanel.getLayout()).show(
								movieCutButtonsPanel, "start");
						movieCutSlider.cancelCutStart();
						movieStartBtn.setSelected(false);
						movieStartBtn.setEnabled(true);
						backSelectionBtn.setEnabled(false);

					}
				}
			}
		});
		backSelectionBtn.setText(BUNDLE.getString("MainFrame.CofnijZaznaczenie.text")); //$NON-NLS-1$
		backSelectionBtn.setPreferredSize(new Dimension(160, 80));
		backSelectionBtn.setMinimumSize(new Dimension(160, 80));
		backSelectionBtn.setMaximumSize(new Dimension(160, 80));
		final GridBagConstraints gbc_fenlevioButton = new GridBagConstraints();
		gbc_fenlevioButton.fill = GridBagConstraints.BOTH;
		gbc_fenlevioButton.weighty = 1.0;
		gbc_fenlevioButton.weightx = 1.0;
		gbc_fenlevioButton.insets = new Insets(0, 0, 5, 0);
		gbc_fenlevioButton.gridx = 1;
		gbc_fenlevioButton.gridy = 0;
		buttonsPanel.add(backSelectionBtn, gbc_fenlevioButton);

		// saveSelectedImage writes the frame under the cut slider as a photo.
		// openSelectedExamination enables it for movies and disables it for photos.
		saveSelectedImage = new FenlevioButton();
		saveSelectedImage.setMnemonic('z');
		saveSelectedImage.setMinimumSize(new Dimension(160, 80));
		saveSelectedImage.setSize(new Dimension(160, 80));
		saveSelectedImage.setMaximumSize(new Dimension(160, 80));
		final GridBagConstraints gbc_saveSelectedImage = new GridBagConstraints();
		gbc_saveSelectedImage.gridwidth = 2;
		gbc_saveSelectedImage.weighty = 1.0;
		gbc_saveSelectedImage.fill = GridBagConstraints.BOTH;
		gbc_saveSelectedImage.weightx = 1.0;
		gbc_saveSelectedImage.insets = new Insets(0, 0, 5, 0);
		gbc_saveSelectedImage.gridx = 0;
		gbc_saveSelectedImage.gridy = 1;
		buttonsPanel.add(saveSelectedImage, gbc_saveSelectedImage);

		saveSelectedImage.setText(BUNDLE
				.getString("MainFrame.saveSelectedImage.text")); //$NON-NLS-1$
		saveSelectedImage.setPreferredSize(new Dimension(160, 80));
		saveSelectedImage.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				saveSelectedImage();
			}
		});

		returnToMainViewButton = new FenlevioButton();
		returnToMainViewButton.setText(BUNDLE
				.getString("MainFrame.returnToMainViewButton.text_2")); //$NON-NLS-1$

		returnToMainViewButton.setMnemonic('m');
		returnToMainViewButton.setMinimumSize(new Dimension(160, 80));
		returnToMainViewButton.setSize(new Dimension(160, 80));
		returnToMainViewButton.setMaximumSize(new Dimension(160, 80));
		final GridBagConstraints gbc_returnToMainViewButton = new GridBagConstraints();
		gbc_returnToMainViewButton.insets = new Insets(0, 0, 0, 5);
		gbc_returnToMainViewButton.weighty = 1.0;
		gbc_returnToMainViewButton.fill = GridBagConstraints.BOTH;
		gbc_returnToMainViewButton.weightx = 1.0;
		gbc_returnToMainViewButton.gridx = 0;
		gbc_returnToMainViewButton.gridy = 2;
		buttonsPanel.add(returnToMainViewButton, gbc_returnToMainViewButton);
		returnToMainViewButton.setAlignmentX(0.5f);
		returnToMainViewButton.setPreferredSize(new Dimension(160, 80));

		btnImageSettings = new FenlevioButton();
		btnImageSettings
				.setText(BUNDLE.getString("MainFrame.btnEdycja.text")); //$NON-NLS-1$
		btnImageSettings.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				((CardLayout) toolsPanel.getLayout()).show(toolsPanel,
						"imageAdjTools");
			}
		});
		btnImageSettings.setMinimumSize(new Dimension(160, 80));
		btnImageSettings.setMaximumSize(new Dimension(160, 80));
		btnImageSettings.setPreferredSize(new Dimension(160, 80));
		final GridBagConstraints gbc_btnImageSettings = new GridBagConstraints();
		gbc_btnImageSettings.weightx = 1.0;
		gbc_btnImageSettings.weighty = 1.0;
		gbc_btnImageSettings.fill = GridBagConstraints.BOTH;
		gbc_btnImageSettings.gridx = 1;
		gbc_btnImageSettings.gridy = 2;
		buttonsPanel.add(btnImageSettings, gbc_btnImageSettings);

		returnToMainViewButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				goToMainMenu();
			}
		});

		logoPanel = new JPanel();
		editCardPanel.add(logoPanel, "logoPanel");

		final JButton btnPrzegldaj = new JButton(
				BUNDLE.getString("MainFrame.btnPrzegldaj.text")); //$NON-NLS-1$
		btnPrzegldaj.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {

			}
		});

		final JScrollPane logoScrollPane = new JScrollPane();

		// While dragging, the pointer position is shifted by half the label's size, so the label
		// is centred under the pointer, and converted into glass pane coordinates. Example: for a
		// 150 by 30 label dragged at (80, 20), the point (5, 5) in label coordinates is converted.
		final JLabel iconLabel = new JLabel();
		iconLabel.setBounds(40, 40, fenlevioLogoImg.getWidth(null),
				fenlevioLogoImg.getHeight(null));
		iconLabel.setIcon(new ImageIcon(fenlevioLogoImg));
		iconLabel.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(final MouseEvent e) {
				final JComponent source = (JComponent) e.getSource();
				final Point p = SwingUtilities
						.convertPoint(
								source,
								e.getPoint().x - source.getWidth() / 2,
								e.getPoint().y - source.getHeight() / 2,
								MainFrame.this.glassPane);
				MainFrame.this.glassPane.drawElement(source, p);
			}
		});
		// On release the glass pane's element, which only this drag sets and which is cast to
		// JLabel, is painted into an RGB image of its size. The overlay is then cleared by passing
		// null for both the element and the position.
		iconLabel.addMouseListener(new MouseAdapter() {
			public void mouseReleased(final MouseEvent e) {
				final JLabel jl = (JLabel) MainFrame.this.glassPane.getElement();

				final BufferedImage image = new BufferedImage(jl.getWidth(), jl
						.getHeight(), BufferedImage.TYPE_INT_RGB);

				jl.paint(image.getGraphics());

				SwingUtilities.convertPoint(MainFrame.this.glassPane,
						MainFrame.this.glassPane.getElementPosition(),
						MainFrame.this.editPreviewPanel);

				MainFrame.this.glassPane.drawElement(null, null);
			}

			public void mouseExited(final MouseEvent e) {
				iconLabel.setBorder(null);
			}

			public void mouseEntered(final MouseEvent e) {
				iconLabel.setBorder(new LineBorder(
						FenlevioColors.basicColor, 2));
			}
		});

		final JPanel spane = new JPanel();
		spane.add(iconLabel);

		logoScrollPane.setViewportView(spane);

		// JSlider's default maximum is 100 and the minimum here is 10, so the logo alpha runs from
		// 0.1 to 1. The starting value is maximum times the current alpha: an alpha of 0.5 gives
		// 50. Each change writes value divided by maximum back, so 25 becomes 0.25.
		final JSlider logoTransparencySlider = new JSlider();
		logoTransparencySlider.setMinimum(10);
		logoTransparencySlider
				.setBorder(new TitledBorder(
						null,
						BUNDLE.getString("MainFrame.logoTransparencySlider.borderTitle"), TitledBorder.LEADING, TitledBorder.TOP, null, null)); //$NON-NLS-1$ //$NON-NLS-2$
		logoTransparencySlider.setValue((int) (logoTransparencySlider
				.getMaximum() * imageEditor.getLogoAlpha()));
		logoTransparencySlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent e) {
				final JSlider js = (JSlider) e.getSource();
				imageEditor.setLogoAlpha((float) js.getValue()
						/ js.getMaximum());
			}
		});

		final JButton backToEdit = new JButton(
				BUNDLE.getString("MainFrame.backToEdit.text")); //$NON-NLS-1$
		backToEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				showSubcardEdit();
			}

		});
		final GroupLayout gl_logoPanel = new GroupLayout(logoPanel);
		gl_logoPanel
				.setHorizontalGroup(gl_logoPanel
						.createParallelGroup(Alignment.TRAILING)
						.addComponent(logoScrollPane, GroupLayout.DEFAULT_SIZE,
								421, Short.MAX_VALUE)
						.addGroup(
								gl_logoPanel
										.createSequentialGroup()
										.addComponent(logoTransparencySlider,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addContainerGap())
						.addGroup(
								gl_logoPanel
										.createSequentialGroup()
										.addComponent(backToEdit)
										.addPreferredGap(
												ComponentPlacement.RELATED, 236,
												Short.MAX_VALUE)
										.addComponent(btnPrzegldaj)
										.addContainerGap()));
		gl_logoPanel
				.setVerticalGroup(gl_logoPanel
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								gl_logoPanel
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												gl_logoPanel
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(
																btnPrzegldaj)
														.addComponent(backToEdit))
										.addGap(5)
										.addComponent(logoScrollPane,
												GroupLayout.DEFAULT_SIZE, 228,
												Short.MAX_VALUE)
										.addPreferredGap(
												ComponentPlacement.RELATED)
										.addComponent(logoTransparencySlider,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)));
		logoPanel.setLayout(gl_logoPanel);

		final GridBagConstraints gbc_editCardPanel = new GridBagConstraints();
		gbc_editCardPanel.insets = new Insets(0, 10, 0, 0);
		gbc_editCardPanel.weighty = 1.0;
		gbc_editCardPanel.weightx = 1.0;
		gbc_editCardPanel.fill = GridBagConstraints.BOTH;
		gbc_editCardPanel.gridwidth = 3;
		gbc_editCardPanel.gridx = 0;
		gbc_editCardPanel.gridy = 1;
		editAndPreviewPanel.add(editCardPanel, gbc_editCardPanel);
		final JLabel lblPodgldFlimu = new JLabel(
				BUNDLE.getString("MainFrame.lblPodgldFlimu.text")); //$NON-NLS-1$
		final GridBagConstraints gbc_lblPodgldFlimu = new GridBagConstraints();
		gbc_lblPodgldFlimu.anchor = GridBagConstraints.WEST;
		gbc_lblPodgldFlimu.insets = new Insets(0, 15, 5, 0);
		gbc_lblPodgldFlimu.gridx = 0;
		gbc_lblPodgldFlimu.gridy = 1;
		movieCutToolsPanel.add(lblPodgldFlimu, gbc_lblPodgldFlimu);
		lblPodgldFlimu.setHorizontalTextPosition(SwingConstants.LEFT);
		lblPodgldFlimu.setHorizontalAlignment(SwingConstants.LEFT);
		lblPodgldFlimu.setFont(FenlevioFonts.TITTLES_FONT);
		lblPodgldFlimu.setForeground(FenlevioColors.headerTextColor);

		// Enabled only while a movie is open. Its enabled state gates wheel and arrow-key
		// stepping, and it is registered with imageEditor so it is told about adjustment changes.
		framesDisplayPreview = new FramesBar(null);
		framesDisplayPreview.setOpaque(false);
		framesDisplayPreview.getCenterFrame().setOpaque(false);
		framesDisplayPreview.setMinimumSize(new Dimension(0, 0));
		final GridBagConstraints gbc_framesDisplayPreview = new GridBagConstraints();
		gbc_framesDisplayPreview.insets = new Insets(0, 0, 5, 0);
		gbc_framesDisplayPreview.fill = GridBagConstraints.BOTH;
		gbc_framesDisplayPreview.weightx = 1.0;
		gbc_framesDisplayPreview.weighty = 1.0;
		gbc_framesDisplayPreview.gridx = 0;
		gbc_framesDisplayPreview.gridy = 2;
		movieCutToolsPanel.add(framesDisplayPreview,
				gbc_framesDisplayPreview);
		framesDisplayPreview.setBounds(0, 582, 1168, 118);
		imageEditor.addAdjustmentListener(framesDisplayPreview);
		framesDisplayPreview.setBorder(null);
		framesDisplayPreview.setPreferredSize(new Dimension(0, 0));

		movieCutSlider = new MovieCutSlider();
		final GridBagConstraints gbc_movieCutSlider = new GridBagConstraints();
		gbc_movieCutSlider.fill = GridBagConstraints.BOTH;
		gbc_movieCutSlider.gridx = 0;
		gbc_movieCutSlider.gridy = 3;
		movieCutToolsPanel.add(movieCutSlider, gbc_movieCutSlider);
		movieCutSlider.setBorder(UIManager
				.getBorder("TitledBorder.border")); //$NON-NLS-1$
		// Each frame number reported by the cut slider moves the frames bar to that frame.
		movieCutSlider.addImageListeners(new ImageListener() {

			@Override
			public void processFrame(final BufferedImage frame, final int frameNum,
					final int totalFrames) {
				framesDisplayPreview.frameChoosen(frameNum);
			}
		});
		// Reads the requested frame from the open reader and shows it in the edit preview. If
		// reading fails, the error is logged and the frame passed in by the slider is shown
		// instead. aviReader must be open before the slider reports frames.
		movieCutSlider.setPreviewListener(new ImageListener() {

			@Override
			public void processFrame(BufferedImage frame, final int frameNum,
					final int totalFrames) {
				try {
					frame = aviReader.getFrames().get(frameNum).readImage();
				} catch (final Throwable t) {
					log.error("can't read frame " + frameNum, t);
				}
				editPreviewPanel.processFrame(frame, frameNum, totalFrames);
			}
		});
		movieCutSlider.setLayout(null);

		// The "imageAdjTools" card. Row 1 holds the slider card stack. Rows 2 to 4 hold the
		// adjustment toggles and the reset button, and row 5 the back button. The hidden cropping
		// toggle and the strobe toggle are both placed in column 1 of row 3.
		imageAdjustementToolsPanel = new JPanel();
		imageAdjustementToolsPanel.setOpaque(false);
		final GridBagLayout gbl_imageAdjustementToolsPanel = new GridBagLayout();
		gbl_imageAdjustementToolsPanel.columnWidths = new int[] { 175, 0 };
		gbl_imageAdjustementToolsPanel.rowHeights = new int[] { 49, 69, 50, 50,
				50, 0 };
		gbl_imageAdjustementToolsPanel.columnWeights = new double[] { 0.0, 0.0 };
		gbl_imageAdjustementToolsPanel.rowWeights = new double[] { 0.0, 0.0,
				1.0, 1.0, 1.0, 1.0 };
		imageAdjustementToolsPanel.setLayout(gbl_imageAdjustementToolsPanel);
		toolsPanel.add(imageAdjustementToolsPanel, "imageAdjTools");

		// Cards "empty", "brightness", "contrast", "saturation" and "speed". The selected
		// adjustment toggle decides which slider shows, and emptyAdjustementPanel shows "empty".
		adjustementPanel = new JPanel();
		final GridBagConstraints gbc_adjustementPanel = new GridBagConstraints();
		gbc_adjustementPanel.gridwidth = 2;
		gbc_adjustementPanel.fill = GridBagConstraints.BOTH;
		gbc_adjustementPanel.insets = new Insets(0, 0, 5, 0);
		gbc_adjustementPanel.gridx = 0;
		gbc_adjustementPanel.gridy = 1;
		imageAdjustementToolsPanel.add(adjustementPanel, gbc_adjustementPanel);
		adjustementPanel.setOpaque(false);
		adjustementPanel.setLayout(new CardLayout(0, 0));

		empty = new JPanel();
		adjustementPanel.add(empty, "empty");
		empty.setOpaque(false);

		// The value is set to 0 before the minimum is lowered, which is valid because the default
		// range is 0 to 100. The final range is -100 to 100 with 0 as neutral, matching what the
		// reset button restores. Contrast and saturation below use the same range.
		brightnessSlider = new JSlider();
		brightnessSlider.setFocusTraversalKeysEnabled(false);
		brightnessSlider.setFocusable(false);
		adjustementPanel.add(brightnessSlider, "brightness");
		brightnessSlider.setValue(0);
		brightnessSlider.setMinimum(-100);
		brightnessSlider.setSize(new Dimension(10, 10));
		brightnessSlider.setPreferredSize(new Dimension(10, 10));
		brightnessSlider.setMinimumSize(new Dimension(10, 10));

		contrastSlider = new JSlider();
		contrastSlider.setFocusable(false);
		contrastSlider.setFocusTraversalKeysEnabled(false);
		contrastSlider.setMinimum(-100);
		contrastSlider.setValue(0);
		adjustementPanel.add(contrastSlider, "contrast");

		saturationSlider = new JSlider();
		saturationSlider.setFocusTraversalKeysEnabled(false);
		saturationSlider.setFocusable(false);
		saturationSlider.setValue(0);
		saturationSlider.setMinimum(-100);
		adjustementPanel.add(saturationSlider, "saturation");

		// After these calls the range is 7 to 30 with a value of 20. The reset button sets 25.
		// Each change becomes the frames-per-second value of the open reader; with no reader open,
		// the value is kept only in the slider.
		previewSpeedSlider = new JSlider();
		adjustementPanel.add(previewSpeedSlider, "speed");
		previewSpeedSlider.setFocusable(false);
		previewSpeedSlider.setSize(new Dimension(200, 23));
		previewSpeedSlider.setMaximumSize(new Dimension(160, 80));
		previewSpeedSlider.setMinimumSize(new Dimension(200, 23));
		previewSpeedSlider.setAlignmentY(BOTTOM_ALIGNMENT);
		previewSpeedSlider.setValue(20);
		previewSpeedSlider.setMaximum(30);
		previewSpeedSlider.setMinimum(7);
		previewSpeedSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent e) {
				final int value = ((JSlider) e.getSource()).getValue();
				if (aviReader != null) {
					aviReader.setFramesPerSec(value);
				}
			}
		});
		previewSpeedSlider.setBorder(null);
		// Passes the value to imageEditor and rewrites the toggle label as the text before the
		// first "<br/>" plus "<br/>" and the value. Example: "label" becomes "label<br/>15", and
		// the next change yields "label<br/>-3" rather than stacking values. JSlider fires this
		// only when the value actually changes, which includes setValue calls from showCardEdit
		// and the reset button.
		contrastSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent e) {
				final int value = ((JSlider) e.getSource()).getValue();
				imageEditor.adjustContrastLevel(value);

				btnContrast.setText(btnContrast.getText().split("<br/>")[0]
						+ "<br/>" + value);
			}
		});
		saturationSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent e) {
				final int value = ((JSlider) e.getSource()).getValue();
				imageEditor.adjustColorsLevel(value);
				btnSaturation.setText(btnSaturation.getText().split("<br/>")[0]
						+ "<br/>" + value);
			}
		});
		brightnessSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent e) {
				final int value = ((JSlider) e.getSource()).getValue();
				imageEditor.adjustBrightnessLevel(value);
				btnBrightness.setText(btnBrightness.getText().split("<br/>")[0]
						+ "<br/>" + value);
			}
		});

		final GridBagConstraints gbc_btnSaturation = new GridBagConstraints();
		gbc_btnSaturation.weightx = 1.0;
		gbc_btnSaturation.fill = GridBagConstraints.BOTH;
		gbc_btnSaturation.insets = new Insets(0, 0, 5, 5);
		gbc_btnSaturation.gridx = 0;
		gbc_btnSaturation.gridy = 2;
		imageAdjustementToolsPanel.add(btnSaturation, gbc_btnSaturation);
		btnSaturation
				.setText(BUNDLE.getString("MainFrame.btnSaturation.text")); //$NON-NLS-1$
		// Shows this adjustment's slider card and updates the reset button's text. It returns
		// early if the toggle ends up deselected.
		btnSaturation.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				if (!((AbstractButton) e.getSource()).isSelected()) {
					return;
				}
				setResetButtonText();
				((CardLayout) adjustementPanel.getLayout()).show(
						adjustementPanel, "saturation");

			}
		});
		btnSaturation.setSize(new Dimension(160, 80));
		btnSaturation.setMaximumSize(new Dimension(200, 80));
		btnSaturation.setMinimumSize(new Dimension(160, 80));
		btnSaturation.setPreferredSize(new Dimension(160, 80));
		btnSaturation.setAlignmentX(0.5f);
		// One ButtonGroup holds the saturation, speed, brightness, cropping and contrast toggles,
		// so at most one is selected. getResetSelectedFunctionText and the reset button rely on
		// this. openSelectedExamination and the serial Enter key on cropping clear the group.
		buttonGroup.add(btnSaturation);
		buttonGroup.add(btnMovieSpeed);
		final GridBagConstraints gbc_btnMovieSpeed = new GridBagConstraints();
		gbc_btnMovieSpeed.weightx = 1.0;
		gbc_btnMovieSpeed.fill = GridBagConstraints.BOTH;
		gbc_btnMovieSpeed.insets = new Insets(0, 0, 5, 0);
		gbc_btnMovieSpeed.gridx = 1;
		gbc_btnMovieSpeed.gridy = 2;
		imageAdjustementToolsPanel.add(btnMovieSpeed, gbc_btnMovieSpeed);
		btnMovieSpeed.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				if (!((AbstractButton) e.getSource()).isSelected()) {
					return;
				}
				setResetButtonText();
				((CardLayout) adjustementPanel.getLayout()).show(
						adjustementPanel, "speed");
			}
		});
		btnMovieSpeed
				.setText(BUNDLE.getString("MainFrame.btnMovieSpeed.text")); //$NON-NLS-1$
		btnMovieSpeed.setMaximumSize(new Dimension(160, 80));
		btnMovieSpeed.setPreferredSize(new Dimension(160, 80));
		btnMovieSpeed.setMinimumSize(new Dimension(160, 80));

		final GridBagConstraints gbc_btnBrightness = new GridBagConstraints();
		gbc_btnBrightness.weightx = 1.0;
		gbc_btnBrightness.fill = GridBagConstraints.BOTH;
		gbc_btnBrightness.insets = new Insets(0, 0, 5, 5);
		gbc_btnBrightness.gridx = 0;
		gbc_btnBrightness.gridy = 3;
		imageAdjustementToolsPanel.add(btnBrightness, gbc_btnBrightness);
		btnBrightness.setText(BUNDLE.getString("MainFrame.btnBrightness.text")); //$NON-NLS-1$
		btnBrightness.setOpaque(true);
		btnBrightness.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				if (!((AbstractButton) e.getSource()).isSelected()) {
					return;
				}
				setResetButtonText();
				((CardLayout) adjustementPanel.getLayout()).show(
						adjustementPanel, "brightness");
			}
		});
		btnBrightness.setSize(new Dimension(160, 80));
		btnBrightness.setMaximumSize(new Dimension(200, 80));
		btnBrightness.setMinimumSize(new Dimension(160, 80));
		btnBrightness.setPreferredSize(new Dimension(160, 80));
		btnBrightness.setAlignmentX(0.5f);
		buttonGroup.add(btnBrightness);
		final GridBagConstraints gbc_btnCropping = new GridBagConstraints();
		gbc_btnCropping.weightx = 1.0;
		gbc_btnCropping.fill = GridBagConstraints.BOTH;
		gbc_btnCropping.insets = new Insets(0, 0, 5, 0);
		gbc_btnCropping.gridx = 1;
		gbc_btnCropping.gridy = 3;
		// The cropping toggle is hidden from mouse users, but the serial keyboard handler can
		// still select it and crop with the encoder.
		btnCropping.setVisible(false);
		imageAdjustementToolsPanel.add(btnCropping, gbc_btnCropping);
		btnCropping.setText(BUNDLE.getString("MainFrame.btnCropping.text")); //$NON-NLS-1$
		// Unlike the other toggles, this one updates the reset text before it checks selection,
		// and it shows the empty card because cropping has no slider.
		btnCropping.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				setResetButtonText();
				if (!((AbstractButton) e.getSource()).isSelected()) {
					return;
				}
				emptyAdjustementPanel();
			}
		});
		btnCropping.setSize(new Dimension(140, 80));
		btnCropping.setMaximumSize(new Dimension(200, 80));
		btnCropping.setMinimumSize(new Dimension(160, 80));
		btnCropping.setPreferredSize(new Dimension(160, 80));
		btnCropping.setAlignmentX(0.5f);
		buttonGroup.add(btnCropping);
		final GridBagConstraints gbc_btnContrast = new GridBagConstraints();
		gbc_btnContrast.weightx = 1.0;
		gbc_btnContrast.fill = GridBagConstraints.BOTH;
		gbc_btnContrast.insets = new Insets(0, 0, 5, 5);
		gbc_btnContrast.gridx = 0;
		gbc_btnContrast.gridy = 4;
		imageAdjustementToolsPanel.add(btnContrast, gbc_btnContrast);
		btnContrast.setText(BUNDLE.getString("MainFrame.btnContrast.text")); //$NON-NLS-1$
		btnContrast.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				if (!((AbstractButton) e.getSource()).isSelected()) {
					return;
				}
				setResetButtonText();
				((CardLayout) adjustementPanel.getLayout()).show(
						adjustementPanel, "contrast");
			}
		});
		btnContrast.setSize(new Dimension(160, 80));
		btnContrast.setMaximumSize(new Dimension(200, 80));
		btnContrast.setMinimumSize(new Dimension(160, 80));
		btnContrast.setPreferredSize(new Dimension(160, 80));
		btnContrast.setAlignmentX(0.5f);
		buttonGroup.add(btnContrast);
		final GridBagConstraints gbc_resetSelectedFunctionButton = new GridBagConstraints();
		gbc_resetSelectedFunctionButton.weightx = 1.0;
		gbc_resetSelectedFunctionButton.fill = GridBagConstraints.BOTH;
		gbc_resetSelectedFunctionButton.insets = new Insets(0, 0, 5, 0);
		gbc_resetSelectedFunctionButton.gridx = 1;
		gbc_resetSelectedFunctionButton.gridy = 4;
		imageAdjustementToolsPanel.add(resetSelectedFunctionButton,
				gbc_resetSelectedFunctionButton);
		// Resets only the slider of the selected adjustment, checking in the same order as
		// getResetSelectedFunctionText. Cropping has nothing to reset. Contrast, brightness and
		// saturation return to 0. Speed returns to 25, which the speed slider's listener passes on
		// to the reader. With nothing selected the click does nothing.
		resetSelectedFunctionButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				if (btnCropping.isSelected()) {
					return;
				}
				if (btnContrast.isSelected()) {
					contrastSlider.setValue(0);
					return;
				}
				if (btnBrightness.isSelected()) {
					brightnessSlider.setValue(0);
					return;
				}
				if (btnSaturation.isSelected()) {
					saturationSlider.setValue(0);
					return;
				}
				if (btnMovieSpeed.isSelected()) {
					previewSpeedSlider.setValue(25);
					return;
				}
			}

		});
		resetSelectedFunctionButton.setSize(new Dimension(160, 80));
		resetSelectedFunctionButton.setPreferredSize(new Dimension(160, 80));
		resetSelectedFunctionButton.setMinimumSize(new Dimension(160, 80));
		resetSelectedFunctionButton.setMaximumSize(new Dimension(160, 80));
		resetSelectedFunctionButton.setIconTextGap(1);
		resetSelectedFunctionButton.setHorizontalTextPosition(SwingConstants.CENTER);

		// Not part of the button group, so strobe filtering combines with any other adjustment.
		// Its listener passes the toggle state straight to imageEditor.
		stroboFilter = new FenlevioToggleButton();
		final GridBagConstraints gbc_stroboFilter = new GridBagConstraints();
		gbc_stroboFilter.insets = new Insets(0, 0, 5, 0);
		gbc_stroboFilter.weightx = 1.0;
		gbc_stroboFilter.fill = GridBagConstraints.BOTH;
		gbc_stroboFilter.gridx = 1;
		gbc_stroboFilter.gridy = 3;
		imageAdjustementToolsPanel.add(stroboFilter, gbc_stroboFilter);
		stroboFilter.setMnemonic('s');
		stroboFilter.setText(BUNDLE.getString("MainFrame.stroboFilter.text")); //$NON-NLS-1$
		stroboFilter.setFocusable(false);
		stroboFilter.setSize(new Dimension(160, 80));
		stroboFilter.setMaximumSize(new Dimension(160, 80));
		stroboFilter.setMinimumSize(new Dimension(160, 80));
		stroboFilter.setPreferredSize(new Dimension(160, 80));
		stroboFilter.setAlignmentY(BOTTOM_ALIGNMENT);

		final JButton backToMovieCutPanel = new FenlevioButton();
		backToMovieCutPanel
				.setText(BUNDLE.getString("MainFrame.btnWr.text")); //$NON-NLS-1$
		backToMovieCutPanel.setPreferredSize(new Dimension(160, 80));
		backToMovieCutPanel.setSize(new Dimension(160, 80));
		backToMovieCutPanel.setMinimumSize(new Dimension(160, 80));
		backToMovieCutPanel.setMaximumSize(new Dimension(160, 80));
		backToMovieCutPanel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				showMovieCutToolsPanel();
			}

			private void showMovieCutToolsPanel() {
				((CardLayout) toolsPanel.getLayout()).show(toolsPanel,
						"movieCutTools");
			}
		});
		final GridBagConstraints gbc_backToMovieCutPanel = new GridBagConstraints();
		gbc_backToMovieCutPanel.gridwidth = 2;
		gbc_backToMovieCutPanel.weightx = 1.0;
		gbc_backToMovieCutPanel.fill = GridBagConstraints.BOTH;
		gbc_backToMovieCutPanel.gridx = 0;
		gbc_backToMovieCutPanel.gridy = 5;
		imageAdjustementToolsPanel.add(backToMovieCutPanel,
				gbc_backToMovieCutPanel);

		imageAdjPanel2 = new JPanel();
		toolsPanel.add(imageAdjPanel2, "name_159930029129");
		final GridBagLayout gbl_imageAdjPanel2 = new GridBagLayout();
		gbl_imageAdjPanel2.columnWidths = new int[] { 39, 186, 0, 0 };
		gbl_imageAdjPanel2.rowHeights = new int[] { 82, 50, 50, 50, 50, 50, 50 };
		gbl_imageAdjPanel2.columnWeights = new double[] { 0.0, 0.0, 0.0,
				Double.MIN_VALUE };
		gbl_imageAdjPanel2.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0,
				Double.MIN_VALUE };
		imageAdjPanel2.setLayout(gbl_imageAdjPanel2);

		final JPanel panel_2 = new FenlevioSlider();
		final GridBagConstraints gbc_panel_2 = new GridBagConstraints();
		gbc_panel_2.weightx = 1.0;
		gbc_panel_2.fill = GridBagConstraints.BOTH;
		gbc_panel_2.insets = new Insets(0, 0, 5, 5);
		gbc_panel_2.gridx = 1;
		gbc_panel_2.gridy = 1;
		imageAdjPanel2.add(panel_2, gbc_panel_2);

		final FenlevioSlider fenlevioSlider_1 = new FenlevioSlider();
		final GridBagConstraints gbc_fenlevioSlider_1 = new GridBagConstraints();
		gbc_fenlevioSlider_1.fill = GridBagConstraints.BOTH;
		gbc_fenlevioSlider_1.insets = new Insets(0, 0, 5, 5);
		gbc_fenlevioSlider_1.gridx = 1;
		gbc_fenlevioSlider_1.gridy = 2;
		imageAdjPanel2.add(fenlevioSlider_1, gbc_fenlevioSlider_1);

		final FenlevioSlider fenlevioSlider = new FenlevioSlider();
		final GridBagConstraints gbc_fenlevioSlider = new GridBagConstraints();
		gbc_fenlevioSlider.fill = GridBagConstraints.BOTH;
		gbc_fenlevioSlider.insets = new Insets(0, 0, 5, 5);
		gbc_fenlevioSlider.gridx = 1;
		gbc_fenlevioSlider.gridy = 3;
		imageAdjPanel2.add(fenlevioSlider, gbc_fenlevioSlider);

		final FenlevioSlider fenlevioSlider_2 = new FenlevioSlider();
		final GridBagConstraints gbc_fenlevioSlider_2 = new GridBagConstraints();
		gbc_fenlevioSlider_2.insets = new Insets(0, 0, 0, 5);
		gbc_fenlevioSlider_2.fill = GridBagConstraints.BOTH;
		gbc_fenlevioSlider_2.gridx = 1;
		gbc_fenlevioSlider_2.gridy = 4;
		imageAdjPanel2.add(fenlevioSlider_2, gbc_fenlevioSlider_2);

		stroboFilter.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final boolean selected = ((JToggleButton) e.getSource())
						.isSelected();
				imageEditor.setStroboFiletringOn(selected);
			}
		});
		final GridBagConstraints gbc_editCard = new GridBagConstraints();
		gbc_editCard.weightx = 1.0;
		gbc_editCard.weighty = 1.0;
		gbc_editCard.fill = GridBagConstraints.BOTH;
		gbc_editCard.gridx = 0;
		gbc_editCard.gridy = 0;
		editCardd.add(editCard, gbc_editCard);

		// cameraService is null only if neither Spring nor mockFrame set it. Both the status panel
		// and this frame receive availability changes; for this frame they decide whether new
		// examinations can start.
		if (cameraService != null) {
			cameraService.addCameraAvailabilityListener(connectionStatus);
			cameraService.addCameraAvailabilityListener(this);
		}
	}

	/**
	 * Called separately from building. It registers a window listener and then opens the serial
	 * port. Any failure, including a missing port, is logged, and comCommandExecutor stays null.
	 * On each WINDOW_ACTIVATED event, getVisibleComponents still reads the previously active
	 * window, so the highlight is first removed from that window's first component. Then
	 * topLevelWindow is switched and reselectFocusedComponentForSerialKeyboard highlights the
	 * first component of the new window.
	 */
	public void initSerialKeyboard() {
		try {
			AWTEventQueue.addEventListener(new AWTEventListener() {

				@Override
				public void onAWTEvent(final AWTEvent event) {
					if (event.getID() == WindowEvent.WINDOW_ACTIVATED) {
						WindowEvent wevent = (WindowEvent) event;

						final List<JComponent> visibleButtons = getVisibleComponents();
						if (visibleButtons.size() > 0) {
							final JComponent highlightedButton = visibleButtons.get(0);
							if (highlightedButton instanceof SinButton) {
								final SinButton btn = (SinButton) highlightedButton;
								btn.setHighlighted(false);
								btn.repaint();
							} else if (highlightedButton instanceof JButton) {
								final JButton btn = (JButton) highlightedButton;
								btn.setFocusPainted(false);
								btn.repaint();
							}
						} else {
							log.debug("No highlighted button in deactivated window");
						}
						topLevelWindow = wevent.getWindow();
						log.debug("Top level window is: " + topLevelWindow);
						reselectFocusedComponentForSerialKeyboard();
					}
				}

			}, WindowEvent.class);

			comCommandExecutor = ComConnector.connectToComPort(this);

		} catch (final Throwable t) {
			log.error("Can't connect to serial keyboard", t);
		}
	}

	/**
	 * Highlights the first visible component of the current top-level window. A SinButton gets
	 * setHighlighted(true) and any other JButton gets focus painting. JToggleButton does not
	 * extend JButton, so a toggle in first place is left as it is.
	 */
	private void reselectFocusedComponentForSerialKeyboard() {
		final List<JComponent> visibleButtons = UITools
				.getVisibleInterestingComponents(topLevelWindow);
		if (visibleButtons.size() > 0) {
			final JComponent highlightedButton = visibleButtons.get(0);
			if (highlightedButton instanceof SinButton) {
				final SinButton btn = (SinButton) highlightedButton;
				btn.setHighlighted(true);
				btn.repaint();
			} else if (highlightedButton instanceof JButton) {
				final JButton btn = (JButton) highlightedButton;
				btn.setFocusPainted(true);
				btn.repaint();
			}
		} else {
			log.debug("No highlighted button in activated window");
		}
	}

	private void setResetButtonText() {
		resetSelectedFunctionButton.setText(getResetSelectedFunctionText());
	}

	/**
	 * Fires EXAMINATION_CANCELLED with no parameter, then returns to the main card, reloads the
	 * preview and resets the edit area to its cut sub-card.
	 */
	protected void cancelExamination() {
		log.info("CANCELING EXAMINATION");
		eventAggregator.triggerEvent(Event.EXAMINATION_CANCELLED, null);
		showCardMain();
		runPreview();
		showSubcardCut();
	}

	/**
	 * Returns the bundle key text for the selected adjustment, or "reset.noFunctionChoosed" when
	 * none is selected. Because the toggles share one ButtonGroup, at most one test can match.
	 */
	private String getResetSelectedFunctionText() {
		if (btnCropping.isSelected()) {
			return BUNDLE.getString("reset.clip"); //$NON-NLS-1$
		}
		if (btnContrast.isSelected()) {
			return BUNDLE.getString("reset.contrast");
		}
		if (btnBrightness.isSelected()) {
			return BUNDLE.getString("reset.brightness");
		}
		if (btnSaturation.isSelected()) {
			return BUNDLE.getString("reset.saturation");
		}
		if (btnMovieSpeed.isSelected()) {
			return BUNDLE.getString("reset.speed");
		}
		return BUNDLE.getString("reset.noFunctionChoosed");
	}

	/**
	 * Returns the dialog itself so callers can read isAccepted and getExaminationType. Callers
	 * read these right after setVisible, so they rely on the dialog blocking until it is closed.
	 */
	private ExamimnationTypeDialog askNewExaminationType() {
		final ExamimnationTypeDialog examTypeDialog = new ExamimnationTypeDialog();
		examTypeDialog.setLocationRelativeTo(this);
		examTypeDialog.setVisible(true);
		return examTypeDialog;
	}

	private void startExamination() {
		final ExamimnationTypeDialog examTypeDialog = askNewExaminationType();
		if (examTypeDialog.isAccepted()) {
			startExamination(examTypeDialog.getExaminationType());
		}
	}

	/**
	 * Unlike the normal start, this needs no selected patient beforehand: a placeholder patient
	 * with "_EMERGENCY" in name, surname and PESEL is added first. startExamination then reads
	 * manager.getSelectedPatient(), so the placeholder is used only if addPatient makes it the
	 * selected patient.
	 */
	private void startEmergencyExamination() {
		final ExamimnationTypeDialog examTypeDialog = askNewExaminationType();
		if (examTypeDialog.isAccepted()) {
			createAndSelectEmergencyPatient();
			startExamination(examTypeDialog.getExaminationType());
		}
	}

	private void createAndSelectEmergencyPatient() {
		final Patient emergencyPatient = new Patient();
		emergencyPatient.setName("_EMERGENCY");
		emergencyPatient.setSurname("_EMERGENCY");
		emergencyPatient.setPesel("_EMERGENCY");
		manager.addPatient(emergencyPatient);
	}

	/**
	 * Names the photo "<examination id>_<frame>_<milliseconds>.jpg" in the folder of the selected
	 * examination file. Example: id 12 and frame 40 give "12_40_<ms>.jpg". While that path exists,
	 * the name is built again with a new timestamp. The file holds the frame's JPEG bytes exactly
	 * as the reader stores them. Brightness, contrast and the other adjustments are not applied to
	 * those pixels; they are saved with the record as the current ImageDataProcessing.
	 */
	private void saveSelectedImage() {
		final int selectedFrameNum = movieCutSlider.getCurrentFrame();
		String jpegFileName = manager.getSelectedExaminationData().getId()
				+ "_" + selectedFrameNum + "_"
				+ System.currentTimeMillis() + ".jpg"; //$NON-NLS-1$ //$NON-NLS-2$
		jpegFileName = new File(manager.getSelectedExaminationDataFilePath())
				.getParent() + "/" + jpegFileName;
		while (new File(jpegFileName).exists()) {
			jpegFileName = manager.getSelectedExaminationData().getId() + "_"
					+ selectedFrameNum + "_" + System.currentTimeMillis()
					+ ".jpg"; //$NON-NLS-1$ //$NON-NLS-2$
			jpegFileName = new File(
					manager.getSelectedExaminationDataFilePath()).getParent()
					+ "/" + jpegFileName;
		}
		int choice = JOptionPane.NO_OPTION;

		// With showDialog fixed at false, choice stays NO_OPTION. A written photo is always
		// saved through saveExaminationData, and the save button stays disabled until
		// openSelectedExamination enables it again.
		final boolean showDialog = false;
		if (showDialog) {
			final Object[] options = {
					BUNDLE.getString("saveSelectedImageDialog.yesAndGoToMenu"),
					BUNDLE.getString("saveSelectedImageDialog.saveButStay"),
					BUNDLE.getString("saveSelectedImageDialog.cancel") };
			final SavePhotoDialog savePhotoDialog = new SavePhotoDialog(this,
					BUNDLE.getString("saveSelectedImageDialog.title"),
					BUNDLE.getString("saveSelectedImageDialog.fileWouldBeSaved.doYouWantToEndEdit").replace("{jpegFileName}",
							jpegFileName), JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
			savePhotoDialog.setVisible(true);
			choice = savePhotoDialog.response();
		}
		if (choice == JOptionPane.CANCEL_OPTION) {
			return;
		}
		// A failed write is logged and no record is saved; a close failure is only logged.
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(jpegFileName);
			fos.write(aviReader.getFrames().get(selectedFrameNum)
					.getImageData());
		} catch (final IOException e) {
			log.error("can't save photo", e);
			return;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (final IOException e) {
					log.error("can't close photo save stream", e);
				}
			}
		}

		if (choice == JOptionPane.YES_OPTION) {
			manager.saveAndSelectExaminationData(jpegFileName, null,
					imageEditor.getCurrentImageDataProcessing());
			showCardMain();
		} else {
			saveSelectedImage.setEnabled(false);
			manager.saveExaminationData(jpegFileName, null,
					imageEditor.getCurrentImageDataProcessing());
		}
	}

	/**
	 * Runs the cut on a new thread so the event dispatch thread stays free to show and update the
	 * progress dialog.
	 */
	private void cutAndSaveSelectedRangeFromMovieAsync() {
		new Thread() {
			@Override
			public void run() {
				cutAndSaveSelectedRangeFromMovie();
			}
		}.start();
	}

	/**
	 * Names the cut "<id>_<start>-<end>_<milliseconds>.avi" next to the source file, retrying with
	 * a new timestamp while the name exists. With showDialog fixed at false, choice stays
	 * NO_OPTION, so the method neither returns early nor goes back to the main card. The loop
	 * copies frames from the start mark to the end mark inclusive as their stored JPEG data,
	 * without re-encoding. Example: marks 30 and 90 copy 61 frames, and progress climbs from 0 to
	 * 100 in steps of 1/60.
	 */
	private void cutAndSaveSelectedRangeFromMovie() {
		String aviFileName = manager.getSelectedExaminationData().getId() + "_"
				+ movieCutSlider.getCutStartFrame() + "-"
				+ movieCutSlider.getCutEndFrame() + "_"
				+ System.currentTimeMillis() + ".avi"; //$NON-NLS-1$ //$NON-NLS-2$
		aviFileName = new File(manager.getSelectedExaminationDataFilePath())
				.getParent() + "/" + aviFileName;
		while (new File(aviFileName).exists()) {
			aviFileName = manager.getSelectedExaminationData().getId() + "_"
					+ movieCutSlider.getCutStartFrame() + "-"
					+ movieCutSlider.getCutEndFrame() + "_"
					+ System.currentTimeMillis() + ".avi"; //$NON-NLS-1$ //$NON-NLS-2$
			aviFileName = new File(
					manager.getSelectedExaminationDataFilePath()).getParent()
					+ "/" + aviFileName;
		}
		int choice = JOptionPane.NO_OPTION;
		final boolean showDialog = false;
		if (showDialog) {
			final Object[] options = {
					BUNDLE.getString("cutMovieDialog.cutAndGoToMenu"),
					BUNDLE.getString("cutMovieDialog.cutButStay"),
					BUNDLE.getString("cutMovieDialog.cancel") };
			final SaveMovieDialog saveMovieDialog = new SaveMovieDialog(
					this,
					BUNDLE.getString("cutMovieDialog.tittle"),
					BUNDLE.getString("cutMovieDialog.fileWouldBeSavedDoYouWantToEndEdit").replace("fileName", aviFileName),
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
			saveMovieDialog.setVisible(true);
			choice = saveMovieDialog.response();
		}
		if (choice == JOptionPane.CANCEL_OPTION || choice < 0) {
			return;
		}
		final ProgressDialog progressDialog = new ProgressDialog(this,
				BUNDLE.getString("progressBar.pleaseWaitMovieCutInProgress"));

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				progressDialog.setVisible(true);
			}
		});
		try {
			log.info("saving range " + movieCutSlider.getCutStartFrame() + "-"
					+ movieCutSlider.getCutEndFrame() + " to file: "
					+ aviFileName);
			final AsynchronousAVIWriter aviWriter = new AsynchronousAVIWriter(
					aviFileName, movieCutSlider.getCutEndFrame()
							- movieCutSlider.getCutStartFrame());

			final int rangeEnd = movieCutSlider.getCutEndFrame();
			final int rangeStart = movieCutSlider.getCutStartFrame();
			final int rangeSize = rangeEnd - rangeStart;
			progressDialog.setSize(400, 70);
			progressDialog.setLocationRelativeTo(this);
			for (int frameNum = rangeStart; frameNum <= rangeEnd; frameNum++) {
				aviWriter.addJpgImageData(aviReader.getFrames().get(frameNum)
						.getImageData());
				final int written = frameNum - rangeStart;
				final float progress = ((float) written) / rangeSize * 100;
				progressDialog.setProgress(progress);
			}
			// The record stores the frame list returned by the writer and the current adjustments,
			// with the reader's frames-per-second copied in so the cut plays at the source speed.
			final List<Frame> frames = aviWriter.finish();
			final ImageDataProcessing imageProcessing = imageEditor
					.getCurrentImageDataProcessing();
			imageProcessing.setFramesPerSec(aviReader.getFramesPerSec());
			manager.saveExaminationData(aviFileName, frames, imageProcessing);
		} catch (final Exception e) {
			log.error("can't save file", e);
		} finally {

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					progressDialog.setVisible(false);
				}
			});

			// When the user stays in the editor, the back and cut buttons are disabled, so the
			// next cut starts from a fresh selection of marks.
			if (choice == JOptionPane.YES_OPTION) {
				showCardMain();
			} else {
				backSelectionBtn.setEnabled(false);
				cutMovieRangeWithoutProcessing.setEnabled(false);
			}
		}
	}

	/**
	 * Stores the adjustments only if they differ from those already saved with the record, after
	 * copying the reader's frames-per-second into them so the playback speed is compared and kept
	 * too. A failure there is logged, and leaving the editor continues anyway. The reader is
	 * disposed and set to null, which the speed slider and the encoder code check for. Then the
	 * examinations are reloaded and the main card, preview, cut sub-card and patient selection are
	 * restored.
	 */
	private void goToMainMenu() {
		try {
			final ImageDataProcessing currentProcessing = imageEditor
					.getCurrentImageDataProcessing();
			if (aviReader != null) {
				currentProcessing.setFramesPerSec(aviReader.getFramesPerSec());
			}
			if (!manager.getSelectedExaminationData().getImageDataProcessing()
					.isIdenticalTransfromation(currentProcessing)) {
				manager.updateExaminationImageDataProcessing(currentProcessing);
			}
		} catch (final Throwable t) {
			log.error("can't process", t);
		}
		if (aviReader != null) {
			aviReader.dispose();
			aviReader = null;
		}
		manager.reloadExaminations();
		showCardMain();
		runPreview();
		showSubcardCut();
		manager.showSelectedPatient();
	}

	private void showSubcardCut() {
		((CardLayout) editCardPanel.getLayout()).show(editCardPanel, "cutPanel");
		if (btnCropping.isSelected()) {
		}
	}

	private void showSubcardEdit() {
		if (btnCropping.isSelected()) {
		}
		((CardLayout) editCardPanel.getLayout()).show(editCardPanel, "editPanel");
	}

	/**
	 * Runs on EXAMINATION_COMPLETED: whatever record the manager has selected at that moment is
	 * opened straight into the cut editor.
	 */
	private void examinationCompleted() {
		openSelectedExamination();
		ShowCardCut();
		showCardEdit();
	}

	/**
	 * Without a selected patient only a message is shown. Otherwise the type is stored on the
	 * manager and PATIENT_CHOSEN is fired before EXAMINATION_STARTED. This frame answers
	 * PATIENT_CHOSEN by showing the record card.
	 */
	private void startExamination(final ExaminationType examinationType) {
		final Patient patient = manager.getSelectedPatient();
		if (patient == null) {
			JOptionPane.showMessageDialog(null, BUNDLE.getString("newExaminationErrorDialog.firstChoosePatient"));
		} else {
			manager.setNewExaminationType(examinationType);
			eventAggregator.triggerEvent(Event.PATIENT_CHOSEN, patient);
			eventAggregator.triggerEvent(Event.EXAMINATION_STARTED, examinationType);
		}
	}

	/**
	 * The patient is added only if the dialog was accepted; cancelling adds nothing.
	 */
	private void addNewPatient() {
		final EditPatient newPatient = new EditPatient(this, BUNDLE.getString("newPatientDialog.tittle"));
		newPatient.setLocationRelativeTo(this);
		newPatient.setVisible(true);
		if (newPatient.isAccepted()) {
			manager.addPatient(newPatient.getPatient());
		}

	}

	/**
	 * A non-null language is saved, applied to the shared bundle and followed by a full frame
	 * rebuild. A non-null main directory is saved after that. Either value can be null, in which
	 * case that setting stays unchanged.
	 */
	private void openSettingsDialog() {
		final SettingsDialog settingsDialog = new SettingsDialog(this,
				BUNDLE.getString("SettingsDialog.tittle"),
				settingsService.getBaseDir());
		settingsDialog.setLocationRelativeTo(this);
		settingsDialog.setVisible(true);
		final String nextLanguage = settingsDialog.getLang();

		if (nextLanguage != null) {
			settingsService.saveLang(nextLanguage);
			Fenlevio.BUNDLE.setLanguage(nextLanguage);
			reloadMainFrame();
		}

		final String mainDir = settingsDialog.getMainDirectory();
		if (mainDir != null) {
			settingsService.saveBaseDir(mainDir);
		}
	}

	/**
	 * Detaches the global key processor, remembers the current selection, disposes the reader,
	 * stops the encoder thread and leaves the event aggregator. Then it builds a replacement
	 * frame. The new frame is disposed first because a Frame's decoration can only be changed
	 * while it is not displayable. It then takes over this frame's decoration, extended state and
	 * bounds. This frame is only hidden. Finally the remembered patient and examination are
	 * selected again for the new frame.
	 */
	private void reloadMainFrame() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.removeKeyEventPostProcessor(keyEventPostProcessor);
		final Patient selectedPatient = manager.getSelectedPatient();
		final ExaminationData selectedExamination = manager
				.getSelectedExaminationData();
		if (aviReader != null) {
			aviReader.dispose();
			aviReader = null;
		}
		if (cutSliderChangerThread != null) {
			cutSliderChangerThread.dispose();
		}
		eventAggregator.removeEventListener(this);
		final MainFrame newFrame = Fenlevio.createMainFrame();

		newFrame.dispose();
		newFrame.setUndecorated(isUndecorated());
		newFrame.setExtendedState(getExtendedState());
		newFrame.setBounds(getBounds());
		setAlwaysOnTop(false);
		newFrame.setVisible(true);
		setVisible(false);
		manager.selectPatientAndExamination(selectedPatient, selectedExamination);
	}

	/**
	 * Does nothing with no selected path or with a directory. Otherwise any old reader is
	 * disposed, a new AviReader opens the file, and the cut tools return to the "start" step with
	 * no marks and no adjustment selected. The view starts at 90% of the frame count: 200 frames
	 * give frame 180. After the edit card has loaded the stored adjustments, the stored
	 * frames-per-second goes to both the reader and the speed slider.
	 */
	private void openSelectedExamination() {
		final String filePath = manager.getSelectedExaminationDataFilePath();

		if (filePath == null) {
			return;
		}

		final File file = new File(filePath);
		if (file.isDirectory()) {
			return;
		}

		if (aviReader != null) {
			aviReader.dispose();
		}

		try {
			aviReader = new AviReader(new File(
					manager.getSelectedExaminationDataFilePath()), manager
					.getFrames(), "after record");
		} catch (final IOException e) {
			log.error("Can't start avi reader", e);
		}
		movieStartBtn.setEnabled(true);
		((CardLayout) movieCutButtonsPanel.getLayout()).show(movieCutButtonsPanel, "start");
		backSelectionBtn.setEnabled(false);
		movieStartBtn.setSelected(false);
		movieEndBtn.setSelected(false);
		movieEndBtn.setEnabled(false);
		movieCutSlider.setEnabled(true);
		saveSelectedImage.setEnabled(true);
		framesDisplayPreview.setEnabled(true);
		previewSpeedSlider.setEnabled(true);

		buttonGroup.clearSelection();
		emptyAdjustementPanel();
		framesDisplayPreview.setVisible(true);
		// The frames bar is told about the edit preview and the cut slider, so each frame it
		// chooses reaches both.
		framesDisplayPreview.addImageListener(editPreviewPanel);
		movieCutSlider.setFramesCount(aviReader.getFrames().size());
		framesDisplayPreview.addImageListener(movieCutSlider);
		try {
			framesDisplayPreview.fileChoosen(aviReader, 0);
			final int initialFrame = (int) (aviReader.getFrames().size() * 0.90);
			movieCutSlider.processFrame(null, initialFrame,
					aviReader.getFrames().size());
			framesDisplayPreview.frameChoosen(initialFrame);
		} catch (final Throwable t) {
			log.error("error occured ", t);
		}
		ShowCardCut();
		movieCutSlider.cancelCutEnd();
		movieCutSlider.cancelCutStart();

		cutMovieRangeWithoutProcessing.setEnabled(false);
		btnGoToEdit.setEnabled(false);
		returnToMainViewButton.setVisible(true);

		showCardEdit();

		aviReader.setFramesPerSec(manager.getSelectedExaminationData()
				.getImageDataProcessing().getFramesPerSec());
		previewSpeedSlider.setValue(manager.getSelectedExaminationData()
				.getImageDataProcessing().getFramesPerSec());
		// A ".jpg" record is a single photo, so saving frames, setting cut marks, changing speed
		// and stepping frames are all disabled.
		if (file.getName().endsWith(".jpg")) {
			saveSelectedImage.setEnabled(false);
			movieStartBtn.setEnabled(false);
			movieEndBtn.setEnabled(false);
			previewSpeedSlider.setEnabled(false);
			framesDisplayPreview.setEnabled(false);
			framesDisplayPreview.setEnabled(false);
			movieCutSlider.setEnabled(false);
		}
		// Movies are rewound to frame 0 and show that frame. With a serial keyboard, the highlight
		// starts on the start-mark toggle for movies and on the brightness toggle for photos.
		if (aviReader.getAviFile().getName().endsWith(".avi")) {
			btnMovieSpeed.setEnabled(true);
			aviReader.seek(0);
			aviReader.playRange(0, 0);
			if (Fenlevio.serial) {
				ComponentHighlighter.highlightComponent(getVisibleComponents(), movieStartBtn);
			}
		} else {
			btnMovieSpeed.setEnabled(false);
			if (Fenlevio.serial) {
				ComponentHighlighter.highlightComponent(getVisibleComponents(), btnBrightness);
			}
		}
		setResetButtonText();
	}

	/**
	 * The search dialog is disposed in every case. Only an accepted search that finds no patient
	 * shows the "patient missing" message.
	 */
	private void searchPatient() {
		final SearchPatientDialog search = new SearchPatientDialog(this, true);
		search.setLocationRelativeTo(this);
		search.setVisible(true);
		if (search.isSearchAccepted()) {
			final boolean patientFound = manager.searchAndChoosePatient(search.getResult());
			if (!patientFound) {
				JOptionPane.showMessageDialog(null, BUNDLE.getString("searchPatientResultDialog.patientMissing"),
						BUNDLE.getString("searchPatientResultDialog.patientMissing.tittle"),
						JOptionPane.INFORMATION_MESSAGE);
			}

		}
		search.dispose();
	}

	/**
	 * Only the first option (yes) deletes. No, cancel and closing the dialog, which returns -1,
	 * all leave the record in place. A failed deletion is logged and reported to the user.
	 */
	private void deleteSelectedExaminationData() {
		final Object[] options = {
				BUNDLE.getString("generalOptions.yes"),
				BUNDLE.getString("generalOptions.no"),
				BUNDLE.getString("generalOptions.cancel") };
		final int choice = JOptionPane
				.showOptionDialog(
						this,
						BUNDLE.getString("deleteExaminationDialog.areYouSureToDeleteExaminationQuestion"),
						BUNDLE
								.getString("deleteExaminationDialog.tittle"),
						JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, options,
						options[0]);
		if (choice != JOptionPane.YES_OPTION) {
			return;
		}
		try {
			manager.deleteSelectedExaminationData();
		} catch (final Throwable ex) {
			log.error("Can't delete examination ", ex);
			JOptionPane.showMessageDialog(null, BUNDLE
					.getString("deleteExaminationDialogError.text"), BUNDLE
					.getString("deleteExaminationDialogError.tittle"),
					JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * With no selected patient only a message is shown. After confirmation, the open reader is
	 * disposed before manager.deletePatient runs. A failed deletion is reported and logged.
	 */
	private void deleteSelectedPatientAndAllHisExams() {
		final Patient patient = manager.getSelectedPatient();
		if (patient == null) {
			JOptionPane.showMessageDialog(null, BUNDLE.getString("deletePatientDialogError.firstChoosePatientForDeletion"), BUNDLE.getString("deletePatientDialogError.tittle"), JOptionPane.INFORMATION_MESSAGE);
		} else {
			final Object[] options = { BUNDLE.getString("generalOptions.yes"), BUNDLE.getString("generalOptions.no") };
			final int opt = JOptionPane.showOptionDialog(this, BUNDLE.getString("deletePatientDialog.areYouSure"), BUNDLE.getString("deletePatientDialog.tittle"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			if (opt != JOptionPane.YES_OPTION) {
				return;
			}
			try {
				if (aviReader != null) {
					aviReader.dispose();
				}
				manager.deletePatient(patient);
			} catch (final Exception ex) {
				JOptionPane.showMessageDialog(this, BUNDLE.getString("deletePatientDialogError.cantDeletePatient"),
						BUNDLE.getString("deletePatientDialogError.tittle"),
						JOptionPane.ERROR_MESSAGE);
				log.error("can't delete patient ", ex);
			}
		}
	}

	/**
	 * The system look and feel is set only while the JFileChooser is created, because a component
	 * takes its UI from the look and feel current at creation; the previous look and feel is
	 * restored before the dialog opens. The chooser starts on the user's desktop with the source
	 * file name and offers only the source's own extension. If the chosen name lacks that
	 * extension, it is appended, so "copy" becomes "copy.avi".
	 */
	private void exportExaminationAs() {
		final String filePath = manager.getSelectedExaminationDataFilePath();
		if (filePath != null) {
			final LookAndFeel currentLookAndFeel = UIManager.getLookAndFeel();
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (final Exception e) {
				log.error("can't set system L&F ", e);
			}


			final JFileChooser fileChooser = new JFileChooser();

			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.setDialogTitle(BUNDLE.getString("saveAsDialog.tittle"));
			fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
			fileChooser.setSelectedFile(new File(WindowsUtils
					.getCurrentUserDesktopPath()
					+ "/" + new File(filePath).getName()));

			if (filePath.toLowerCase().endsWith(".avi")) {
				fileChooser.setFileFilter(new FileNameExtensionFilter("AVI",
						"avi"));
			}
			if (filePath.toLowerCase().endsWith(".jpg")) {
				fileChooser.setFileFilter(new FileNameExtensionFilter("JPEG",
						"jpg"));
			}
			fileChooser.setAcceptAllFileFilterUsed(false);
			try {
				UIManager.setLookAndFeel(currentLookAndFeel);
			} catch (final Exception e) {
				log.error("can't set back L&F ", e);
			}

			final int status = fileChooser.showDialog(this, BUNDLE
					.getString("saveAsDialog.saveButtonText"));

			if (status == JFileChooser.APPROVE_OPTION) {
				File dest = fileChooser.getSelectedFile();
				if (filePath.toLowerCase().endsWith(".avi")
						&& !dest.getName().toLowerCase().endsWith(".avi")) {
					dest = new File(dest.getAbsolutePath() + ".avi");
				}
				if (filePath.toLowerCase().endsWith(".jpg")) {
					if (!dest.getName().toLowerCase().endsWith(".jpg")) {
						dest = new File(dest.getAbsolutePath() + ".jpg");
					}

					// A photo is exported with the current adjustments applied: its single frame
					// is read, processed by imageEditor, compressed into JPEGTools' buffer, and
					// exactly jpgSize bytes of that buffer are written.
					try {
						final BufferedImage currentImage = new AviReader(new File(filePath), null, "export").getFrames().get(0).readImage();
						final BufferedImage processedImage = imageEditor
								.processImage(currentImage);
						final FileOutputStream fos = new FileOutputStream(dest);
						final int jpgSize = JPEGTools.compressJpegToBuffer(processedImage);
						fos.write(JPEGTools.getBuffer(), 0, jpgSize);
						fos.close();
					} catch (final Exception e) {
						log.error("Cant save file: ", e);
						tellCanNotSaveFile(e);
					}
					askIfOpenDestFile(dest);
				} else {
					final File destFile = dest;
					// A movie is re-encoded on a background thread, frame by frame, through a copy
					// of the editor that carries the current adjustments. The output uses the
					// stored frames-per-second of the record. For 50 frames, progress runs from 0
					// to 98 percent. On an error the user is told and the completion prompt is
					// skipped; the progress dialog is hidden either way.
					new Thread() {
						@Override
						public void run() {
							final ProgressDialog progressDialog = new ProgressDialog(
									MainFrame.this,
									MainFrame.BUNDLE.getString("exportSelectedFile.tittle"));
							try {
								final AviReader aviReader = new AviReader(
										new File(
												MainFrame.this.manager
														.getSelectedExaminationDataFilePath()),
										MainFrame.this.manager.getFrames(), "copyTo");
								final ImageEditor videoExtractEditor = MainFrame.this.imageEditor
										.copyForSafeThreadedOpeartion();
								videoExtractEditor
										.setCurrentImageDataProcessing(MainFrame.this.imageEditor
												.getCurrentImageDataProcessing());
								log.info("Saving to file: " + destFile);
								final int rangeStart = 0;
								final int rangeEnd = aviReader.getFrames().size();
								final int rangeSize = rangeEnd;
								final AsynchronousAVIWriter aviWriter = new AsynchronousAVIWriter(
										destFile.getAbsolutePath(), rangeEnd,
										MainFrame.this.manager
												.getSelectedExaminationData()
												.getImageDataProcessing()
												.getFramesPerSec());
								progressDialog.setSize(400, 70);
								progressDialog.setLocationRelativeTo(MainFrame.this);
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										progressDialog.setVisible(true);
									}
								});
								for (int frameNum = rangeStart; frameNum < rangeEnd;
																	frameNum++){
									final BufferedImage currentImage = aviReader.getFrames().get(frameNum).readImage();
									final BufferedImage processedImage = videoExtractEditor
											.processImage(currentImage);
									aviWriter.addImage(processedImage);
									final int written = frameNum - rangeStart;
									final float progress = ((float) written) / rangeSize * 100;
									progressDialog.setProgress(progress);
								}
								aviWriter.finish();
								aviReader.dispose();
							} catch (final Exception e) {
								tellCanNotSaveFile(e);
								log.error("Can't export file", e);
								return;
							} finally {
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										progressDialog.setVisible(false);
									}
								});
							}
							askIfOpenDestFile(destFile);
						}
					}.start();
				}
			}
		} else {
			JOptionPane.showMessageDialog(null, BUNDLE.getString("saveAsButtonDialog.pleaseSelectRecordFirst"), BUNDLE.getString("saveAsButtonDialog.recordIsNotSelected"), JOptionPane.ERROR_MESSAGE);
		}
	}

	private void tellCanNotSaveFile(final Exception e) {
		JOptionPane.showMessageDialog(this, BUNDLE.getString("exportSelectedFile.cantSaveFile"), BUNDLE.getString("exportSelectedFile.cantSaveFile.tittle"), JOptionPane.ERROR_MESSAGE);
		log.error("can't save file", e);
	}

	/**
	 * Option index 1, the second button, opens the folder that contains the exported file. The
	 * first button and closing the dialog, which returns -1, do nothing more.
	 */
	private void askIfOpenDestFile(final File destFile) {
		final String[] options = {BUNDLE.getString("exportSelectedFile.exportFinishedSuccessfully.ok"),
								BUNDLE.getString("exportSelectedFile.exportFinishedSuccessfully.openContainigFolder") };
		final int choice = JOptionPane.showOptionDialog(this,
				BUNDLE.getString("exportSelectedFile.exportFinishedSuccessfullyToLocalisation").replace("{destFile}", destFile.getAbsolutePath()),
				BUNDLE.getString("exportSelectedFile.exportFinishedSuccessfully"), JOptionPane.YES_NO_OPTION,
				JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
		if (choice == 1) {
			try {
				Desktop.getDesktop().open(destFile.getParentFile());
			} catch (final IOException e) {
				log.error("can't open file " + destFile.getParentFile(), e);
			}
		}
	}

	/**
	 * The record is updated only if the edit dialog was accepted. With no patient selected, an
	 * information message is shown instead.
	 */
	private void editPatientPersonalData() {
		final Patient patient = manager.getSelectedPatient();
		if (patient != null) {
			final EditPatient newPatient = new EditPatient(this, patient,
					BUNDLE.getString("editPatientDialog.tittle"));
			newPatient.setLocationRelativeTo(this);
			newPatient.setVisible(true);
			if (newPatient.isAccepted()) {
				manager.editPatient(newPatient.getPatient());
			}

		} else {
			JOptionPane.showMessageDialog(null,
					BUNDLE.getString("editPatientDialogError.patientForEditionNotSelected"),
					BUNDLE.getString("editPatientDialogError.tittle"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Makes the cut area, the glass pane overlay and the photo-save button visible, then switches
	 * the edit area to its cut sub-card.
	 */
	private void ShowCardCut() {
		editAndPreviewPanel.setVisible(true);
		this.getGlassPane().setVisible(true);
		saveSelectedImage.setVisible(true);
		showSubcardCut();
	}

	/**
	 * Requires a selected examination. Each slider setValue fires that slider's listener and so
	 * already pushes the stored brightness, saturation and contrast into imageEditor. After that,
	 * the record's whole processing object becomes the editor's current one, and its stored clip
	 * is given to the preview.
	 */
	private void showCardEdit() {
		final CardLayout card = (CardLayout) mainPanel.getLayout();
		card.show(mainPanel, "cardV2");
		textArea.setEnabled(false);

		final ExaminationData selectedExaminationData = manager
				.getSelectedExaminationData();
		stroboFilter.setSelected(selectedExaminationData
				.getImageDataProcessing().isStroboFiltering());
		brightnessSlider.setValue(selectedExaminationData
				.getImageDataProcessing().getBrightness());
		saturationSlider.setValue(selectedExaminationData
				.getImageDataProcessing().getSaturation());
		contrastSlider.setValue(selectedExaminationData.getImageDataProcessing()
				.getContrast());
		editPreviewPanel.setClip(selectedExaminationData
				.getImageDataProcessing().loadClipRect());
		imageEditor.setCurrentImageDataProcessing(selectedExaminationData
				.getImageDataProcessing());
		if (Fenlevio.serial) {
			reselectFocusedComponentForSerialKeyboard();
		}
	}

	/**
	 * Hides the overlay and re-enables cancelling, which EXAMINATION_IN_PROGRESS disables again
	 * once recording runs.
	 */
	private void showCardRecord() {
		this.getGlassPane().setVisible(false);
		final CardLayout card = (CardLayout) mainPanel.getLayout();
		this.cancelExamination.setEnabled(true);
		card.show(mainPanel, "record"); //$NON-NLS-1$
		textArea.setEnabled(false);
	}

	/**
	 * Reloads the description so the text box matches the current selection whenever the main card
	 * appears.
	 */
	private void showCardMain() {
		this.getGlassPane().setVisible(false);
		final CardLayout card = (CardLayout) mainPanel.getLayout();
		card.show(mainPanel, "cardV1");
		loadExamDescription();
	}

	/**
	 * Fields with initialisers are created before the constructor body runs.
	 * initMainFrameAfterSpringContext relies on this, because it lays out newExaminationButton,
	 * emergencyButton, connectionStatus, the adjustment toggles, the scrollbars and
	 * btnChangeChannel without creating them.
	 */
	private FenlevioButton newExaminationButton = new FenlevioButton();
	private FenlevioButton deletePatientButton;
	private FenlevioButton deleteExaminationButton;
	private FenlevioButton saveExaminationToButton;
	private FenlevioButton searchPatientButton;
	private FenlevioButton cutMovieRangeWithoutProcessing;
	private FenlevioButton editPatientButton;
	private JScrollPane jScrollPane2;
	private JLabel patientHistoryTittle;

	private JLabel logo;

	private JLabel logoLabel;
	private JPanel editAndPreviewPanel;
	private JPanel movieCutToolsPanel;
	private JPanel patientHistoryTable;
	private PlayableMoviePanel examinationPreviewPanel;
	private PlayableMoviePanel editPreviewPanel;
	private JTextPane jTextPane1;
	private FramesBar framesDisplayPreview;
	private JPanel mainPanel;

	private ExaminationsTreePanel examinationsTreePanel;

	private PatientsPanel patientsPanel;

	private FenlevioButton openExaminationButton;

	private FenlevioButton returnToMainViewButton;

	private JSlider previewSpeedSlider;

	/**
	 * The EXAMINATION_IN_PROGRESS test stands apart from the chain below. On a tree selection
	 * change, enableOrDisableOpenExaminationButtons first enables printing for any record with a
	 * path, and the test after it then narrows printing to paths ending in "jpg". The order of
	 * those two steps matters.
	 */
	@Override
	public void onEventOccurred(final Event event, Object parameter) {
		if (event == Event.EXAMINATION_IN_PROGRESS) {
			cancelExamination.setEnabled(false);
		}
		if (event == Event.EXAMINATION_COMPLETED) {
			examinationCompleted();
		} else if (event == Event.PATIENT_CHOSEN) {
			showCardRecord();
		} else if (event == Event.EXAM_TREE_SELECTION_CHANGED) {
			loadExamDescription();
			// The preview and the export show the selected record with its own adjustments.
			if (manager.getSelectedExaminationData() != null) {
				imageEditor.setCurrentImageDataProcessing(manager.getSelectedExaminationData().getImageDataProcessing());
			}
			runPreview();
			enableOrDisableOpenExaminationButtons();
			final String fileName = manager
					.getSelectedExaminationDataFilePath();
			if (fileName != null && fileName.endsWith("jpg")) {
				printExaminationButton.setEnabled(true);
			} else {
				printExaminationButton.setEnabled(false);
			}
		} else if (event == Event.PATIENT_CHANGED) {
			enableOrDisablePatientEditButtons();
			enableOrDisableStartNewExaminationButtons();
		}
	}

	/**
	 * Editing and deleting a patient are possible only while a patient is selected.
	 */
	private void enableOrDisablePatientEditButtons() {
		if (manager.getSelectedPatient() != null) {
			editPatientButton.setEnabled(true);
			deletePatientButton.setEnabled(true);
		} else {
			editPatientButton.setEnabled(false);
			deletePatientButton.setEnabled(false);
		}
	}

	/**
	 * Open, print, save-to and delete depend on a selected record that has a path. A selection
	 * without a path, or no selection, disables all four.
	 */
	private void enableOrDisableOpenExaminationButtons() {
		final ExaminationData examData = manager.getSelectedExaminationData();
		if (examData != null && examData.getPath() != null) {
			openExaminationButton.setEnabled(true);
			printExaminationButton.setEnabled(true);
			saveExaminationToButton.setEnabled(true);
			deleteExaminationButton.setEnabled(true);
		} else {
			openExaminationButton.setEnabled(false);
			printExaminationButton.setEnabled(false);
			saveExaminationToButton.setEnabled(false);
			deleteExaminationButton.setEnabled(false);
		}
	}

	/**
	 * No selected record gives null, which setExamDescription shows as a disabled hint. A record
	 * without a description gives "", which shows as an empty, editable box.
	 */
	private void loadExamDescription() {
		final ExaminationData examinationData = manager
				.getSelectedExaminationData();
		String examDescription = null;
		if (examinationData != null) {
			examDescription = examinationData.getDescription();
			if (examDescription == null) {
				examDescription = "";
			}
		}
		setExamDescription(examDescription);
	}

	private void setExamDescription(final String examDescription) {
		if (examDescription == null) {
			textArea.setEnabled(false);
			textArea.setText(BUNDLE.getString("examDescriptionEditAndPreviewBox.selectRecordContainingExamination"));
		} else {
			textArea.setEnabled(true);
			textArea.setText(examDescription);
		}
	}

	private JButton emergencyButton = new FenlevioEmergencyButton();
	/**
	 * The reader of the opened examination, read by the cut slider preview, photo saving, cutting,
	 * the speed slider and the encoder. goToMainMenu and reloadMainFrame dispose it and set it
	 * back to null.
	 */
	private AviReader aviReader;
	private FenlevioButton saveSelectedImage;
	private JToggleButton movieStartBtn;
	private JToggleButton movieEndBtn;
	private JTextArea textArea;
	private JPanel recordingPanel;
	private CameraPanel cameraRecordPanel;
	private JPanel panel;
	private JButton cancelExamination;

	private BaseConnectionStatus connectionStatus = new BaseConnectionStatus();

	private FenlevioButton printExaminationButton;

	private JScrollPane examinationDescriptionScrollPane;

	private final ButtonGroup buttonGroup = new ButtonGroup();

	private JSlider brightnessSlider;

	private JPanel adjustementPanel;

	private JSlider contrastSlider;

	private JSlider saturationSlider;

	private JPanel empty;

	private JPanel cutPanel;

	private JPanel editPanel;

	private JButton addLogo;

	private JButton saveToPhoto;

	private FenlevioButton sinButton;

	private FenlevioButton resetSelectedFunctionButton = new FenlevioButton();

	private JPanel editCardPanel;

	private JPanel logoPanel;

	private JToggleButton btnCropping = new FenlevioToggleButton();

	private JButton btnGoToEdit;

	private JPanel buttonsPanel;
	private JToggleButton btnBrightness = new FenlevioToggleButton();

	private JToggleButton btnContrast = new FenlevioToggleButton();

	private JToggleButton btnSaturation = new FenlevioToggleButton();

	private FenlevioToggleButton stroboFilter;

	private JPanel memoryPanel;

	/**
	 * False until the camera service reports a webcam, so new and emergency examinations stay
	 * disabled until then.
	 */
	private boolean webcamAvailable;

	/**
	 * Reopens the selected record in the administration preview. Any failure, including having no
	 * selection, is only printed to standard error.
	 */
	private void runPreview() {
		try {
			final String filePath = manager.getSelectedExaminationDataFilePath();
			examinationPreviewPanel
					.openFile(filePath, manager.getFrames(), "preview");
		} catch (final Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void webcamFound() {
		webcamAvailable = true;
		enableOrDisableStartNewExaminationButtons();
	}

	@Override
	public void webcamGone() {
		webcamAvailable = false;
		enableOrDisableStartNewExaminationButtons();
	}

	/**
	 * A normal examination needs both a selected patient and a webcam. The emergency button needs
	 * only the webcam, because it creates its own patient.
	 */
	private void enableOrDisableStartNewExaminationButtons() {
		final boolean enable = manager.getSelectedPatient() != null
				&& webcamAvailable;
		newExaminationButton.setEnabled(enable);
		emergencyButton.setEnabled(webcamAvailable);
	}

	/**
	 * Builds the UI outside Spring with hand-made camera, event, camera service and image editor
	 * objects; manager and settingsService stay unset.
	 */
	private void mockFrame() {
		this.cameraFrameProvider = new CameraFrameProvider();
		this.eventAggregator = new EventAggregator();
		this.cameraService = new CameraService();
		this.imageEditor = new ImageEditor();
		initMainFrameAfterSpringContext();
	}

	/**
	 * Shuts down the embedded Derby database with the shutdown URL. Derby reports a successful
	 * shutdown by throwing, which is why the catch block logs completion. The camera service is
	 * shut down afterwards either way.
	 */
	private void shutdownSystem() {
		try {
			log.info("shutting down derby db");
			DriverManager.getConnection("jdbc:derby:;shutdown=true");
		} catch (final Throwable e) {
			log.info("DB shutdown completed");
			log.info(e);
		}
		cameraService.shutdown();
	}

	private void emptyAdjustementPanel() {
		((CardLayout) adjustementPanel.getLayout()).show(adjustementPanel,
				"empty");
	}

	private FenlevioToggleButton btnMovieSpeed = new FenlevioToggleButton();
	/**
	 * The button that the serial Enter press drew as pressed. The queued release handler releases
	 * it and clears it.
	 */
	private AbstractButton toRelease;
	/**
	 * The extended state saved by maximize and restored by normalSize. It stays null until
	 * maximize has run once.
	 */
	private Integer prevState;

	/**
	 * The first visible interesting component is treated as the highlighted one. When that is the
	 * cropping toggle, Enter, the encoder and the arrows edit the preview clip. Otherwise arrows
	 * move the highlight, Enter presses and releases the highlighted button, and encoder turns
	 * change the slider or cut mark belonging to the highlighted toggle. Encoder keys are handled
	 * on both press and release events, because their code does not check pressed.
	 */
	@Override
	public void keyEventOccured(final ComKey key, final boolean pressed) {
		log.debug(key + " : " + pressed);

		final List<JComponent> visibleButtons = getVisibleComponents();
		final JComponent highlightedComponent = visibleButtons.get(0);
		if (highlightedComponent == btnCropping) {

			// Enter on the highlighted cropping toggle switches cropping on when it is off, and
			// clears the whole button group when it is on.
			if (key == ComKey.ENTER && pressed) {
				if (!((AbstractButton) highlightedComponent).isSelected()) {
					((AbstractButton) highlightedComponent).doClick(0);
				} else {
					buttonGroup.clearSelection();
					setResetButtonText();
				}
				return;
			}
			switch (key) {
				// Zooms in by 10% around the centre: x and y grow by a twentieth of the size, and
				// width and height shrink by a tenth. Example: x 0 and width 1 become x 0.05 and
				// width 0.9.
				case ENC_DOWN: {
					if (!((AbstractButton) highlightedComponent).isSelected()) {
						((AbstractButton) highlightedComponent).doClick(0);
					}
					final ProportionalRectangle clip = editPreviewPanel.getClip();
					clip.fx += (clip.fw / 20);
					clip.fy += (clip.fh / 20);
					clip.fw -= (clip.fw / 10);
					clip.fh -= (clip.fh / 10);
					editPreviewPanel.setClip(clip);
					return;
				}
				// Zooms out by 10% around the centre, then clamps the clip inside the frame.
				// Example: x 0.05 and width 0.9 become x 0.005 and width 0.99. If either side
				// grows past 1, both are set to the full frame, and the last two tests push the
				// clip back so it ends at 1.
				case ENC_UP: {
					if (!((AbstractButton) highlightedComponent).isSelected()) {
						((AbstractButton) highlightedComponent).doClick(0);
					}
					final ProportionalRectangle clip2 = editPreviewPanel.getClip();
					clip2.fx -= (clip2.fw / 20);
					clip2.fy -= (clip2.fh / 20);
					clip2.fw += (clip2.fw / 10);
					clip2.fh += (clip2.fh / 10);

					if (clip2.fx < 0) {
						clip2.fx = 0;
					}
					if (clip2.fy < 0) {
						clip2.fy = 0;
					}
					if (clip2.fw > 1 || clip2.fh > 1) {
						clip2.fw = 1;
						clip2.fh = 1;
					}
					if (clip2.fw + clip2.fx > 1) {
						clip2.fx = 1 - clip2.fw;
					}
					if (clip2.fh + clip2.fy > 1) {
						clip2.fy = 1 - clip2.fh;
					}
					editPreviewPanel.setClip(clip2);
					return;
				}
				// Arrows pan the clip by one fifth of its size, on key press only and only while
				// cropping is selected. Example: y 0.2 and height 0.5 move down to 0.3, while y
				// 0.6 would overshoot and is set to 0.5. When cropping is not selected, the arrows
				// fall through to highlight navigation.
				default:
					if (pressed && ((AbstractButton) highlightedComponent).isSelected()) {
						switch (key) {
							case DOWN: {
								final ProportionalRectangle clip = editPreviewPanel.getClip();
								clip.fy += clip.fh / 5;
								if (clip.fy + clip.fh > 1) {
									clip.fy = 1 - clip.fh;
								}
								editPreviewPanel.setClip(clip);
								return;
							}
							case LEFT: {
								final ProportionalRectangle clip2 = editPreviewPanel.getClip();
								clip2.fx -= clip2.fw / 5;
								if (clip2.fx < 0) {
									clip2.fx = 0;
								}
								editPreviewPanel.setClip(clip2);
								return;
							}
							case RIGHT: {
								final ProportionalRectangle clip3 = editPreviewPanel.getClip();
								clip3.fx += clip3.fw / 5;
								if (clip3.fx + clip3.fw > 1) {
									clip3.fx = 1 - clip3.fw;
								}
								editPreviewPanel.setClip(clip3);
								return;
							}
							case UP: {
								final ProportionalRectangle clip4 = editPreviewPanel.getClip();
								clip4.fy -= clip4.fh / 5;
								if (clip4.fy < 0) {
									clip4.fy = 0;
								}
								editPreviewPanel.setClip(clip4);
								return;
							}
						}
					}
			}
		}
		final JComponent highlightedButton = visibleButtons.get(0);
		switch (key) {
			case DOWN:
				if (!pressed) {
					return;
				}
				ComponentHighlighter.highlightDown(visibleButtons);
				break;
			case LEFT:
				if (!pressed) {
					return;
				}
				ComponentHighlighter.highlightleft(visibleButtons);
				break;
			case RIGHT:
				if (!pressed) {
					return;
				}
				ComponentHighlighter.highlightRight(visibleButtons);
				break;
			case UP:
				if (!pressed) {
					return;
				}
				ComponentHighlighter.highlightUp(visibleButtons);
				break;
			// A press draws the highlighted button as pressed and remembers it. The release is
			// queued on the event dispatch thread, draws the button released, and clicks it only
			// if the highlight is still on the same button, so moving away between press and
			// release cancels the click. After a cut-mark toggle is selected, the highlight jumps
			// to the other mark's toggle, or to the cut button once both are set.
			case ENTER:
				if (pressed) {
					if (highlightedButton instanceof AbstractButton) {
						((AbstractButton) highlightedButton)
								.dispatchEvent(new MouseEvent(highlightedButton,
										MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
										0, 0, 0, 0, true));
						highlightedButton.repaint();
						toRelease = (AbstractButton) highlightedButton;
					}
				} else {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							if (highlightedButton instanceof AbstractButton) {
								if (toRelease != null) {
									toRelease.dispatchEvent(new MouseEvent(toRelease,
											MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
											0, 0, 0, 0, true));
									toRelease.repaint();
								}
								if (highlightedButton == toRelease) {
									((AbstractButton) highlightedButton)
											.doClick(0);
								}

								toRelease = null;

								if (highlightedButton == movieStartBtn && movieStartBtn.isSelected()) {
									if (movieEndBtn.isSelected()) {
										ComponentHighlighter.highlightComponent(getVisibleComponents(), cutMovieRangeWithoutProcessing);
									} else {
										ComponentHighlighter.highlightComponent(getVisibleComponents(), movieEndBtn);
									}
								}

								if (highlightedButton == movieEndBtn && movieEndBtn.isSelected()) {
									if (movieStartBtn.isSelected()) {
										ComponentHighlighter.highlightComponent(getVisibleComponents(), cutMovieRangeWithoutProcessing);
									} else {
										ComponentHighlighter.highlightComponent(getVisibleComponents(), movieStartBtn);

									}
								}
							}
							// Preview displays get a synthetic mouse click. Tables and trees
							// switch between the focus border and the selected-focus border, which
							// marks them as picked.
							if (highlightedButton instanceof PreviewDisplay) {
								((PreviewDisplay) highlightedButton).dispatchEvent(
										new MouseEvent(highlightedButton,
												MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
												0, 0, 0, 0, true));
								return;
							}

							if (highlightedButton instanceof JTable || highlightedButton instanceof JTree) {
								if (highlightedButton.getBorder() == FenlevioDecorations.FOCUS_BORDER) {
									highlightedButton.setBorder(FenlevioDecorations.FOCUS_BORDER_SELECTED);
								} else {
									highlightedButton.setBorder(FenlevioDecorations.FOCUS_BORDER);
								}
							}
						}
					});
				}
				return;
		}
		if (!((key == ComKey.ENC_DOWN) | (key == ComKey.ENC_UP))) {
			return;
		}
		// Turns faster than 100 ms apart accelerate the encoder. For the cut-mark toggles the step
		// is (100 - gap) * frames / 5000: a 50 ms gap over 1000 frames moves 10 frames. For other
		// sliders the step is (100 - gap) / 5, so 50 ms gives 10 and 96 ms gives 0. Slower turns
		// move by 1. lastEncoderChange starts at 0, so the first turn always counts as slow.
		final long currentTime = System.currentTimeMillis();
		final long timeBeetwenLastEncoderChnage = (currentTime - lastEncoderChange);
		lastEncoderChange = currentTime;
		final int sliderValueChange;
		if (timeBeetwenLastEncoderChnage > 100) {
			sliderValueChange = 1;
		} else {
			int frames = 0;
			if (aviReader != null) {
				frames = aviReader.getFrames().size();
			}
			if ((highlightedButton == movieStartBtn)
					| (highlightedButton == movieEndBtn)) {
				sliderValueChange = (int) ((100 - timeBeetwenLastEncoderChnage)
						* frames) / 5000;
			} else {
				sliderValueChange = (int) (100 - timeBeetwenLastEncoderChnage) / 5;
			}
		}
		// Cut-mark steps are queued on the encoder thread instead of applied here: ENC_DOWN moves
		// forward and ENC_UP moves back. That thread runs only when Fenlevio.serial was set at
		// construction.
		if (highlightedComponent == movieStartBtn
				|| highlightedComponent == movieEndBtn) {
			switch (key) {
				case ENC_DOWN:
					cutSliderChangerThread.move(sliderValueChange);
					break;
				case ENC_UP:
					cutSliderChangerThread.move(-sliderValueChange);
					break;
			}
		}
		// Turning the encoder on an adjustment toggle first clicks that toggle if needed, so its
		// slider card shows, and then changes the slider by the computed step.
		if (highlightedComponent == btnContrast) {
			if (!((AbstractButton) highlightedComponent).isSelected()) {
				((AbstractButton) highlightedComponent).doClick(0);
			}
			changeForSlider(key, sliderValueChange, contrastSlider);
		}
		if (highlightedComponent == btnBrightness) {
			if (!((AbstractButton) highlightedComponent).isSelected()) {
				((AbstractButton) highlightedComponent).doClick(0);
			}
			changeForSlider(key, sliderValueChange, brightnessSlider);
		}

		if (highlightedComponent == btnSaturation) {
			if (!((AbstractButton) highlightedComponent).isSelected()) {
				((AbstractButton) highlightedComponent).doClick(0);
			}
			changeForSlider(key, sliderValueChange, saturationSlider);
		}
		if (highlightedComponent == btnMovieSpeed) {
			if (!((AbstractButton) highlightedComponent).isSelected()) {
				((AbstractButton) highlightedComponent).doClick(0);
			}
			changeForSlider(key, sliderValueChange, previewSpeedSlider);
		}
	}

	private List<JComponent> getVisibleComponents() {
		return UITools
				.getVisibleInterestingComponents(topLevelWindow);
	}

	/**
	 * Ignored when Fenlevio.undecorated is set. Only an undecorated, fully maximized frame counts
	 * as full screen; any other state goes to full screen.
	 */
	private void toggleFullscreen() {
		if (Fenlevio.undecorated) {
			return;
		}
		if (this.getExtendedState() == MAXIMIZED_BOTH && this.isUndecorated()) {
			normalSize();
		} else {
			maximize();
		}
	}

	private Rectangle prevBounds;

	/**
	 * Saves the state and bounds for normalSize. The frame is disposed first, because the
	 * decoration can only be changed while it is not displayable. It is then sized to the default
	 * screen's display mode, for example 1920 by 1080, and shown undecorated, maximized and always
	 * on top.
	 */
	public void maximize() {
		prevState = getExtendedState();
		prevBounds = getBounds();
		dispose();
		final GraphicsDevice device = GraphicsEnvironment
				.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		final Dimension maxSize = new Dimension(device.getDisplayMode()
				.getWidth(), device.getDisplayMode().getHeight());
		setSize(maxSize);
		setPreferredSize(maxSize);
		this.setUndecorated(true);
		this.setExtendedState(JFrame.MAXIMIZED_BOTH);
		this.setAlwaysOnTop(true);
		this.setVisible(true);
	}

	/**
	 * Adds MAXIMIZED_BOTH to the current state and keeps the decoration, so no dispose is needed.
	 */
	public void maximizeDecorated() {
		final GraphicsDevice device = GraphicsEnvironment
				.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		final Dimension maxSize = new Dimension(device.getDisplayMode()
				.getWidth(), device.getDisplayMode().getHeight());
		setSize(maxSize);
		setPreferredSize(maxSize);
		this.setExtendedState(this.getExtendedState() | JFrame.MAXIMIZED_BOTH);

	}

	/**
	 * Also runs on Escape when the frame is not in full screen. It disposes the frame, restores
	 * the decoration, reapplies any saved state and bounds, and shows the frame again without
	 * always-on-top. Before maximize has ever run, nothing is restored.
	 */
	private void normalSize() {
		this.dispose();
		this.setUndecorated(false);

		if (prevState != null) {
			this.setExtendedState(prevState);
		}
		if (prevBounds != null) {
			this.setBounds(prevBounds);
		}
		this.setAlwaysOnTop(false);
		this.setVisible(true);
		repaint();
	}

	/**
	 * ENC_DOWN raises the slider and ENC_UP lowers it. The change is queued with invokeLater so
	 * the slider and its listeners update on the event dispatch thread. JSlider clamps the value
	 * to its range: contrast at 98 plus 10 ends at 100.
	 */
	private void changeForSlider(final ComKey key, final int sliderValueChange, final JSlider slider) {
		switch (key) {
			case ENC_DOWN:
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						slider.setValue(slider.getValue() + sliderValueChange);
					}
				});
				break;
			case ENC_UP:
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						slider.setValue(slider.getValue() - sliderValueChange);
					}
				});
				break;
			default:
				break;
		}
	}

	/**
	 * Created with the frame. Its constructor starts it only when Fenlevio.serial is set, and
	 * reloadMainFrame asks it to stop.
	 */
	private MovieCutChangerThread cutSliderChangerThread = new MovieCutChangerThread();
	private ComCommandExecutor comCommandExecutor;
	private JButton btnChangeChannel = new FenlevioButton();
	private JButton btnSettings;
	private JPanel imageAdjustementToolsPanel;
	private FenlevioButton btnImageSettings;
	private JPanel toolsPanel;
	private JPanel imageAdjPanel2;
	private JPanel movieCutButtonsPanel;
	private FenlevioButton backSelectionBtn;
	/**
	 * The time in milliseconds of the last encoder step, used by keyEventOccured to choose the
	 * step size.
	 */
	private long lastEncoderChange;

	/**
	 * Applies encoder steps to the cut slider off the serial thread. move adds steps, and the loop
	 * applies the total it read and then subtracts only that snapshot, so steps added in between
	 * stay for the next pass. While idle it sleeps 50 ms per pass and asks for the battery status
	 * on every twentieth idle pass, about once a second, starting with the first. Errors in a pass
	 * are logged and the loop goes on.
	 */
	private class MovieCutChangerThread extends Thread {
		public MovieCutChangerThread() {
			super("MovieCutChangerThread");
			if (Fenlevio.serial) {
				start();
			}
		}
		private boolean stop = false;
		private int toMove;

		@Override
		public void run() {
			final int period = 20;
			int tick = 0;
			while (!stop) {
				try {
					final int toMove = this.toMove;
					if (toMove != 0) {
						movieCutSlider.selectFrame(movieCutSlider
								.getCurrentFrame()
								+ toMove);
						this.toMove -= toMove;
					} else {
						try {
							Thread.sleep(50);
							// poll the battery status every period ticks
							if (tick % period == 0 && comCommandExecutor != null) {
								comCommandExecutor.requestBatteryStatus();
							}
							tick = (tick + 1) % period;
						} catch (final InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (final Throwable t) {
					log.error("Exception", t);
				}
			}
		}

		/**
		 * Adds to the pending step count, which can be negative; the run loop drains it.
		 */
		public void move(final int move) {
			toMove += move;
		}

		/**
		 * Only sets the stop flag. The loop ends after its current pass, within about 50 ms when
		 * idle.
		 */
		public void dispose() {
			stop = true;
		}
	}

	/**
	 * Keeps the label text before the first colon and appends the channel number. Example:
	 * "label:3" with channel 5 becomes "label:5".
	 */
	@Override
	public void channelEventOccured(final byte channel) {
		btnChangeChannel.setText(btnChangeChannel.getText().split(":")[0] + ":" + channel);
	}

	/**
	 * Passes the reported battery level straight on to the connection status panel.
	 */
	@Override
	public void batteryLevelStatusEvent(byte level) {
		connectionStatus.setBatteryLevelStatus(level);
	}

	private JLabel exeminationDescritpionTittle;
	/**
	 * The three scrollbars are created with their fields because initMainFrameAfterSpringContext
	 * adds them to panels and gives them listeners without creating them.
	 */
	private VerticalScrollbar patientHistoryScrollbar = new VerticalScrollbar();
	private VerticalScrollbar patientTableScrolbar = new VerticalScrollbar();
	private JPanel controls;
	private JPanel preview;
	private JPanel examinationDescription;
	private VerticalScrollbar examinationDescriptionScrollbar = new VerticalScrollbar();
	private JPanel patientHistoryPanel;
	private JPanel patientsListPanel;
}
