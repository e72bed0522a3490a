/*
 * Starts the application: builds the Spring context with the database directory set as a system
 * property, raises thread priorities, sets the look and feel, applies the saved language and base
 * directory, creates that directory and imports patient data into the database, then builds the
 * main frame and welcome dialog on the event thread. The static flags read from system properties
 * shape how createMainFrame sets up the window. Any failure after the context is built shows a
 * warning dialog and ends the process. The static context is what getMainDirectory and
 * createMainFrame read from, so both depend on main having created it.
 */
package fenlevio;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.DisplayMode;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import resources.FenlevioImages;

import fenlevio.importer.DiskDataTools;
import fenlevio.service.PatientService;
import fenlevio.service.SettingsService;
import fenlevio.ui.FrameDisplay;
import fenlevio.ui.MainFrame;
import fenlevio.ui.dialog.WelcomeAndBeginDialog;

public class Fenlevio {

	private static Logger log = LogManager.getLogger();

	/**
	 * Created at class load with "PL_pl", which toLocale turns into language "pl" and country
	 * "PL"; main later replaces the language with the saved one if there is one.
	 */
	public static final FenlevioBundle BUNDLE = new FenlevioBundle("PL_pl");
	public static boolean FILTER = false;
	/**
	 * True when fenlevio.debug is "true" or when the JVM was started with the jdwp agent.
	 */
	public static boolean DEBUG = isRunningInDebug();
	public static ApplicationContext context;
	/**
	 * The instance initializer runs during class initialization, before main's body, copying its
	 * entries into the JVM system properties; on macOS that turns on the OpenGL pipeline,
	 * elsewhere the map stays empty.
	 */
	public static Map<String, String> systemProperties = Collections.unmodifiableMap(new HashMap<String, String>() {
		{
			if (OS.getCurrentSystem() == OS.MAC) {
				put("sun.java2d.opengl", "True");
			}
			System.getProperties().putAll(this);
		}
	});
	/**
	 * undecorated and serial are on only for the exact value "true"; maximized is on unless the
	 * value is exactly "false", so it defaults to on.
	 */
	public static boolean undecorated = "true".equals(System.getProperty("fenlevio.undecorated"));
	public static boolean maximized = !"false".equals(System.getProperty("fenlevio.maximized"));
	public static boolean serial = "true".equals(System.getProperty("fenlevio.serial"));
	public static boolean newUI = true;
	public static volatile int medianFilter = 0;
	public static float delta = 0.00001f;

	/**
	 * The property is set before the context is built so it is already present while
	 * applicationContext.xml is loaded.
	 */
	private static ApplicationContext createContext() {
		System.setProperty("mainDbDirectory", getMainDbDir());
		System.out.println("DBD " + getMainDbDir());
		return new ClassPathXmlApplicationContext("applicationContext.xml");
	}

	/**
	 * Once the context exists the stored base directory wins; before that the per-OS default is
	 * returned.
	 */
	public static String getMainDirectory() {
		if (context == null) return getMainDir();
		else {
			SettingsService settingsService = context.getBean(SettingsService.class);
			return settingsService.getBaseDir();	
		}
	}

	/**
	 * Default patient data location; the non-Windows paths are relative to the working directory.
	 */
	private static String getMainDir() {
		switch (OS.getCurrentSystem()){

		case WINDOWS: return "C:\\Sinutronic\\patientData\\";
		case MAC: return "fenlevio/patientData/";

		default: return "fenlevio/patientData/";
		}
	}

	private static String getMainDbDir() {
		switch (OS.getCurrentSystem()){

		case WINDOWS: return "C:\\Fenlevio\\patientDatabase"; 
		case MAC: return "fenlevio/patientDatabase"; 
		default : return "fenlevio/patientDatabase";
		}
	}

	/**
	 * The order matters: settings are needed before the directory is created, the directory must
	 * exist before the import, and the UI is scheduled only after both.
	 */
	public static void main(String[] args) throws IOException, TimeoutException {
		log.info("application start");
		// Created outside the try, so a failure here leaves main with an exception and without the
		// warning dialog.
		context = createContext();
		try{
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			log.info("Current priority is MAX");
			// invokeAndWait blocks until the event thread has raised its own priority; any failure
			// is only printed.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
					log.info("EDT priority is MAX");
				}
			});
		}catch(Exception e1){
			e1.printStackTrace();
		}
		try {
			//Ustawienie Look and Feel
			String lookAndFeelNames[] = new String[]{
				"javax.swing.plaf.metal.MetalLookAndFeel",
				"javax.swing.plaf.nimbus.NimbusLookAndFeel",
				"com.sun.java.swing.plaf.motif.MotifLookAndFeel",
				"com.sun.java.swing.plaf.windows.WindowsLookAndFeel",
				"com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel"};

			// Index 1 selects Nimbus; if it cannot be set, a warning is logged and the current
			// look and feel stays.
			String desiredLookAndFeelName = lookAndFeelNames[1];
			try{
				UIManager.setLookAndFeel(desiredLookAndFeelName);	
			}catch(Throwable t){
				log.warn("Can't set L&F with name: "+desiredLookAndFeelName+" on this platform",t);
			}
			
			SettingsService settingsService = context.getBean(SettingsService.class);
			if (settingsService.getLang()!=null) BUNDLE.setLanguage(settingsService.getLang());
			

			// On first run the OS default is saved, so the read below and later getMainDirectory
			// calls return it.
			if (settingsService.getBaseDir() == null) {
				settingsService.saveBaseDir(getMainDir());
			}
			String mainDirectory = settingsService.getBaseDir();

			log.debug("mainDirectory: " +mainDirectory);

			PatientService patientService = context.getBean(PatientService.class);
			
			//utwórz katalog główny programu
			MainDirectoryCreator.createMainDirectory(mainDirectory);			
			//zaimportuj dane przesłane z aparatury do bazy danych progamu
			DiskDataTools.importPatientsDataToDatabase(mainDirectory,patientService);

			// The frame and dialog are built later on the event thread; main returns right after
			// scheduling them.
			java.awt.EventQueue.invokeLater(new Runnable() {
				public void run() {
					// Runs before the frame is built, so file choosers created from then on pick
					// up the translated labels.
					loadFileChooserBUNDLE();
					MainFrame frame = createMainFrame();					
					frame.setVisible(true);
					WelcomeAndBeginDialog welcomeDialog = new WelcomeAndBeginDialog(frame,BUNDLE.getString("selectPatientToStartTheExaminationTitle"), BUNDLE.getString("selectPatientToStartTheExamination"));
					welcomeDialog.setVisible(true);
				}
			});

		} catch (Throwable e) {
			// Catches every Throwable from the steps above, including the IOException when the
			// directory cannot be created, shows its class and stack trace in a warning dialog and
			// exits with status 0.
			log.fatal("Can't start application",e);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			JOptionPane.showMessageDialog(
					null,
					"Nie można uruchomić programu teraz,\ntrwa zamykanie poprzedniej sesji \nlub jest uruchomiona inna instancja programu.\nProszę upewnić się czy program nie został już uruchomiony,\njeśli nie proszę sprobować ponowne uruchomienie za 10 sekund.\n\nKod błędu:\n"+e.getClass()+" : "+sw.toString(),
					"EndoMaster: Nie można uruchomic programu teraz",
					JOptionPane.WARNING_MESSAGE);
			System.exit(0);
		}
	}


	/**
	 * Requires context to be set; setUndecorated is applied here, before main makes the frame
	 * visible, since a frame that is already displayable cannot change it.
	 */
	public static MainFrame createMainFrame() {
		MainFrame frame = context.getBean(MainFrame.class);
		if (undecorated) frame.setUndecorated(true);
		if (maximized) frame.maximizeDecorated();
		frame.setIconImages(createIconsThumbnalisFromImage(FenlevioImages.getEndoViewerImage()));
	    frame.initMainFrameAfterSpringContext();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setVsyncRequested(frame,true);
		if (serial) frame.initSerialKeyboard();
		return frame;
	}



	/**
	 * Centers on the default screen: a 600x400 image on a 1920x1080 display gives x = 660, y =
	 * 340.
	 */
	private static JFrame createSplash() {
		JFrame s = new JFrame();

		BufferedImage splashImage = FenlevioImages.splash();
		s.setSize(splashImage.getWidth(), splashImage.getHeight());
		s.setUndecorated(true);
		DisplayMode dm = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode();
		int x = (dm.getWidth() - s.getWidth()) / 2;
		int y = (dm.getHeight() - s.getHeight()) / 2;
		s.setLocation(x, y);
		FrameDisplay fd = new FrameDisplay(null);
		s.setLayout(new BorderLayout());
		s.add(fd);
		s.setVisible(true);

		fd.processFrame(splashImage, 1, 1);
		return s;
	}

	/**
	 * Reaches an internal Swing class by reflection; any failure is printed to standard error and
	 * ignored.
	 */
	static void setVsyncRequested(JFrame f , boolean b){
		try {
			final Class<?> swingUtilities3 = Class.forName("com.sun.java.swing.SwingUtilities3");
			final Method setVsync = swingUtilities3.getMethod("setVsyncRequested", Container.class, boolean.class);
			setVsync.invoke(swingUtilities3, f, b);
		} catch (Throwable ignore) {
			// the internal API class or method may be missing on this JVM
			System.err.println("Warning: Error while requesting vsync: " + ignore);
		}
	}


	/**
	 * i takes 16, 32, 64 and 128, giving four square ARGB icons scaled from the same image.
	 */
	public static ArrayList<Image> createIconsThumbnalisFromImage(Image imageToScale){
		final ArrayList<Image> images = new ArrayList<Image>();
		for (int i = 16 ; i<=128; i*=2){
			BufferedImage image = new BufferedImage(i, i, BufferedImage.TYPE_INT_ARGB);
			image.getGraphics().drawImage(imageToScale.getScaledInstance(i,i,BufferedImage.SCALE_SMOOTH), 0, 0, image.getWidth(), image.getHeight(), null);
			images.add(image);
		}
		return images;
	}

	/**
	 * Each label is looked up in BUNDLE, so a missing key shows the key text itself.
	 */
	private static void loadFileChooserBUNDLE() {

		UIManager.put("FileChooser.fileNameLabelText", BUNDLE.getString("FileChooser.fileNameLabelText"));
		UIManager.put("FileChooser.filesOfTypeLabelText", BUNDLE.getString("FileChooser.filesOfTypeLabelText"));
		UIManager.put("FileChooser.lookInLabelText", BUNDLE.getString("FileChooser.lookInLabelText"));

		UIManager.put("FileChooser.upFolderToolTipText", BUNDLE.getString("FileChooser.upFolderToolTipText"));
		UIManager.put("FileChooser.homeFolderToolTipText", BUNDLE.getString("FileChooser.homeFolderToolTipText"));
		UIManager.put("FileChooser.newFolderToolTipText", BUNDLE.getString("FileChooser.newFolderToolTipText"));
		UIManager.put("FileChooser.listViewButtonToolTipText", BUNDLE.getString("FileChooser.listViewButtonToolTipText"));
		UIManager.put("FileChooser.detailsViewButtonToolTipText", BUNDLE.getString("FileChooser.detailsViewButtonToolTipText"));

		UIManager.put("FileChooser.saveButtonText", BUNDLE.getString("FileChooser.saveButtonText"));
		UIManager.put("FileChooser.openButtonText", BUNDLE.getString("FileChooser.openButtonText"));
		UIManager.put("FileChooser.cancelButtonText", BUNDLE.getString("FileChooser.cancelButtonText"));
		UIManager.put("FileChooser.updateButtonText", BUNDLE.getString("FileChooser.updateButtonText"));
		UIManager.put("FileChooser.helpButtonText", BUNDLE.getString("FileChooser.helpButtonText"));

		UIManager.put("FileChooser.saveButtonToolTipText", BUNDLE.getString("FileChooser.saveButtonToolTipText"));
		UIManager.put("FileChooser.openButtonToolTipText", BUNDLE.getString("FileChooser.openButtonToolTipText"));
		UIManager.put("FileChooser.cancelButtonToolTipText", BUNDLE.getString("FileChooser.cancelButtonToolTipText"));
		UIManager.put("FileChooser.updateButtonToolTipText", BUNDLE.getString("FileChooser.updateButtonToolTipText"));
		UIManager.put("FileChooser.helpButtonToolTipText", BUNDLE.getString("FileChooser.helpButtonToolTipText"));
	}

	private static boolean isRunningInDebug() {
		// indexOf must be above 0, but the list's toString starts with "[", so even the first
		// argument matches from index 1.
		return "true".equals(System.getProperty("fenlevio.debug")) || ManagementFactory.getRuntimeMXBean().getInputArguments().toString().indexOf("-agentlib:jdwp") > 0;
	}

}
