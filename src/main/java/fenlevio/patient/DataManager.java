/*
 * Spring component that drives two Swing views: a sortable, single-selection patient table and a
 * tree of the selected patient's examinations and their data entries. Choosing a patient row
 * rebuilds the whole tree from PatientService and fires PATIENT_CHANGED. A tree selection is
 * stored in treePath, which the selected-data, selected-examination and file-path queries all
 * derive from, and it fires EXAM_TREE_SELECTION_CHANGED. Create, save, delete and reload
 * operations persist through PatientService, replace the tree model, and then re-select a node
 * found by matching examination data ids. getPatientsSelectionPanel must run before any method
 * that reads patientsTable or patientsModel, because it creates them.
 */
package fenlevio.patient;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.annotation.PostConstruct;
import javax.swing.DefaultRowSorter;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import resources.FenlevioColors;
import resources.FenlevioFonts;

import fenlevio.Fenlevio;
import fenlevio.domain.Examination;
import fenlevio.domain.ExaminationData;
import fenlevio.domain.ExaminationType;
import fenlevio.domain.Frame;
import fenlevio.domain.ImageDataProcessing;
import fenlevio.domain.Patient;
import fenlevio.event.Event;
import fenlevio.event.EventAggregator;
import fenlevio.frameio.AviFrame;
import fenlevio.importer.DiskDataTools;
import fenlevio.patient.db.tree.nodes.DBExaminationDataNode;
import fenlevio.patient.db.tree.nodes.DBExaminationNode;
import fenlevio.patient.db.tree.nodes.DBRootNode;
import fenlevio.service.PatientService;
import fenlevio.service.SettingsService;
import fenlevio.tools.jpg.JPEGTools;
import fenlevio.ui.ExaminationsTreePanel;
import fenlevio.ui.HeaderRenderer;
import fenlevio.ui.PatientTableHeaderRenderer;
import fenlevio.ui.PatientsPanel;
import fenlevio.ui.PatientsTableModel;

@Component
public class DataManager implements Manager {
	
	/**
	 * Marker substring: any sort key in the first two table columns that contains it sorts before
	 * every key without it, whatever the collation.
	 */
	final public static String EMERGENCY = "_EMERGENCY"; 

	Logger log = LogManager.getLogger();

	@Autowired
	private PatientService patientService;

	@Autowired
	private EventAggregator eventAggregator;
	

	@Autowired
	private SettingsService settingsService;


	private PatientsTableModel patientsModel;

	private JTable patientsTable;


	/**
	 * Root of the tree model now shown. It is replaced on every reload, so nodes kept from before
	 * a reload no longer belong to the model.
	 */
	private TreeNode examinationRootTreeNode;


	private ExaminationsTreePanel examTreePanel;


	/**
	 * Last path reported by the tree listener, or null once a new patient row is chosen. Being
	 * volatile, a write is seen by reads on other threads.
	 */
	private volatile TreePath treePath;


	/**
	 * Type given to the next examination built by createNewExamination. It stays null until
	 * setNewExaminationType is called.
	 */
	private ExaminationType newExaminationType;
	
	
	/**
	 * Runs once after injection. It installs the selection listener before the first reload, so
	 * the tree starts with an empty root and the listener is already in place.
	 */
	@PostConstruct
	private void initialize(){
		examTreePanel = new ExaminationsTreePanel();
		examTreePanel.getTree().setFont(FenlevioFonts.EXAMINATION_TREE_FONT);
		examTreePanel.getTree().addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				// getSelectionPath returns null when the selection is cleared, and that null is
				// passed on and stored as treePath.
				TreePath path = ((JTree) e.getSource()).getSelectionPath();
				examTreeSelectionChanged(path);
			}
		});
		reloadExaminationTreeModel(null);
	}


	
	/**
	 * Needs a selected examination or data node. With none, getSelectedExaminationData returns
	 * null and there is nothing to set the description on.
	 */
	@Override
	public void updateExaminationDescription(String description) {
		ExaminationData examData = getSelectedExaminationData();
		examData.setDescription(description);
		patientService.updateExaminationData(examData);
	}
	
	
	@Override
	public ExaminationsTreePanel getExaminationsTreePanel() {
		return examTreePanel;
	}
	
	
	

	/**
	 * Each call loads the patients once and builds a new model and table, replacing the fields.
	 * After that, only the newest table is consulted by this manager.
	 */
	@Override
	public PatientsPanel getPatientsSelectionPanel() {
		patientsModel = new PatientsTableModel(patientService.loadPatients());
		patientsTable = new JTable(patientsModel);
		patientsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		patientsTable.setAutoCreateRowSorter(true);
		patientsTable.setAutoscrolls(true);
		patientsTable.setFillsViewportHeight(true);
		patientsTable.setFocusable(false);
		
		// emergency entries sort first, the rest by the bundle locale's collation
		Comparator<String> localeAwareComparator = new Comparator<String>() {
			// The locale and Collator are cached and rebuilt only when the bundle locale changes,
			// so a language switch applies from the next comparison without a new Collator on
			// every call.
			private Locale locale;
			Collator c = null;
			@Override
			public int compare(String o1, String o2) {
				// Nulls sort first: comparing null with any string gives -1, and two nulls are
				// equal.
				if(o1==null && o2 == null){
					return 0;
				} else if(o1 == null){
					return -1;
				} else if(o2 == null){
					return 1;
				}
				// Two emergency entries compare as equal, so their text is not used to order them.
				if(o1.contains( EMERGENCY ) && o2.contains( EMERGENCY ))
					return 0;
				if(o1.contains( EMERGENCY ))
					return -1;
				if(o2.contains( EMERGENCY ))
					return 1;
				if(c == null || locale == null || !locale.equals( Fenlevio.BUNDLE.getLocale() )){
					locale = Fenlevio.BUNDLE.getLocale();
					c = Collator.getInstance(locale);
				}
				
				return c.compare(o1, o2);
			}
		};
		
		((DefaultRowSorter<TableModel, Integer>) patientsTable.getRowSorter()).setComparator(0, localeAwareComparator);
		((DefaultRowSorter<TableModel, Integer>) patientsTable.getRowSorter()).setComparator(1, localeAwareComparator);
		
		// Initial ascending sort on column 0, so emergency entries are at the top when the panel
		// first appears.
		patientsTable.getRowSorter().setSortKeys(Arrays.asList( new RowSorter.SortKey( 0, SortOrder.ASCENDING ))); 
		
		patientsTable.setRowSelectionAllowed(true);
		patientsTable.setFont(FenlevioFonts.PATIENT_LIST_FONT);
		// Row height is 1.4 times the font size, truncated. For example, a 20-point font gives 28
		// pixels.
		patientsTable.setRowHeight(((int)( FenlevioFonts.PATIENT_LIST_FONT.getSize() * 1.4 )) );
		patientsTable.setShowHorizontalLines(true);
		patientsTable.setGridColor( FenlevioColors.backgroundColor );
		
		patientsTable.setSelectionBackground( FenlevioColors.selectionColor );
		patientsTable.setSelectionForeground(FenlevioColors.backgroundColor);
		patientsTable.setForeground( FenlevioColors.backgroundColor );
		
		// The view row is converted to a model row because the sorter reorders rows. treePath is
		// cleared before patientSelected, so the previous patient's selected data is not looked
		// for in the new patient's tree.
		patientsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				int selectedIndex = patientsTable.getSelectedRow();
				Patient selectedPatient;
				if(selectedIndex >= 0){
					int modelIndex = patientsTable.convertRowIndexToModel(selectedIndex);
					selectedPatient = getPatientsModel().get(modelIndex);
					treePath = null; 
					patientSelected( selectedPatient);
				} else {
					// An empty selection leaves the tree and treePath as they were.
					selectedPatient = null;
				}
			}
		});
		// Header subclass that paints the normal header and then draws HeaderRenderer's border
		// over the full header bounds.
		patientsTable.setTableHeader(new JTableHeader(patientsTable.getColumnModel()){	
			@Override
			public void paint(Graphics g) {
				super.paint(g);
				Graphics2D g2d = (Graphics2D)g;
				// Setup initial drawing rect
				int x = 0;
				int y = 0;
				int w = getWidth();
				int h = getHeight();				
				HeaderRenderer.paintBorder(g2d, x, y, w, h);
			}
		});
	    patientsTable.getTableHeader().setDefaultRenderer(new PatientTableHeaderRenderer());
	    
		return new PatientsPanel( patientsTable );
	}

	/**
	 * Returns null when no row is selected. Otherwise it maps the view row to the model row,
	 * because the table may be sorted.
	 */
	@Override
	public Patient getSelectedPatient() {
		int selectedRow = patientsTable.getSelectedRow();
		if(selectedRow < 0)
			return null;
		return getPatientsModel().get(patientsTable.convertRowIndexToModel(selectedRow));
	}


	/**
	 * Scrolls to a rectangle whose y is the selected view row times the row height. For example,
	 * row 4 at 28 pixels gives y 112.
	 */
	public void showSelectedPatient() {
		patientsTable.scrollRectToVisible(new Rectangle(0, patientsTable.getSelectedRow() * patientsTable.getRowHeight(), patientsTable.getRowHeight(), 1));
	}


	/**
	 * Reads the file path, clears the entry's path, then branches on isEmpty. An empty entry is
	 * deleted, or its whole examination is deleted if that is empty too. Otherwise the entry is
	 * removed and its children move to its parent, except an entry directly under the root, which
	 * is only saved. The file on disk is deleted after the database change.
	 */
	@Override
	public void deleteSelectedExaminationData(){
		if(treePath == null)
			return;
		
		// A path holding only the root has length 1 and names no data to delete.
		if(treePath.getPath().length < 2)						// only the root is selected
			return;

		Object root = treePath.getPath()[1];					// element 1 is the Examination node
		if(root != null && root instanceof DBExaminationNode){
			DBExaminationNode examNode = (DBExaminationNode)root;
			Examination examination = examNode.getExamination();
			
			
			ExaminationData selectedExamData = getSelectedExaminationData();
			// Captured before setPath(null) changes the data this path is computed from.
			String filePath = getSelectedExaminationDataFilePath();
			selectedExamData.setPath(null);
			if(selectedExamData.isEmpty()){
				// The successor is worked out before the reload, because it reads treePath and the
				// current nodes, which the reload replaces.
				ExaminationData nextToPreviouslySelected = nextExamDataToSelected();
				// When the examination also reports empty, the whole examination is deleted rather
				// than just this entry.
				if(examination.isEmpty()){
					patientService.deleteExamination(examination);
				} else {
					patientService.deleteExaminationData(selectedExamData);
				}
				reloadExaminationTreeModel(getSelectedPatient());
				selectExaminationData(nextToPreviouslySelected);
			} else {
				
				
				// The path is found by searching the current tree for the entry's id. The parent
				// path's last component is the node directly above the entry.
				Object parentNode = createPathToExamination(getSelectedExaminationData()).getParentPath().getLastPathComponent();
				// Data directly under the root is not deleted; it is only saved with its path
				// cleared and selected again, and its file goes.
				if(parentNode instanceof DBRootNode){
					patientService.updateExaminationData(selectedExamData);
					reloadExaminationTreeModel(getSelectedPatient());
					selectExaminationData(selectedExamData);
					deleteExaminationDataFile(filePath);
					return;
				}
				
				ExaminationData parentExaminationData;
				if(parentNode instanceof DBExaminationNode){
					// Under an examination node, children are attached to the examination's raw
					// data, since parentExamDataId holds data ids.
					parentExaminationData = ((DBExaminationNode) parentNode).getExamination().getRawExaminationData();
				} else {
					parentExaminationData = ((DBExaminationDataNode) parentNode).getExaminationData();
				}
				
				// The list is detached from the entry before deleteObject receives it. Each child
				// is pointed at the grandparent and saved before the entry itself is deleted.
				List<ExaminationData> childs = selectedExamData.getChilds();
				selectedExamData.setChilds(null);
				for(ExaminationData child : childs){
					child.setParentExamDataId(parentExaminationData.getId());
					patientService.updateExaminationData(child);
				}
				
				patientService.deleteObject(selectedExamData);
				reloadExaminationTreeModel(getSelectedPatient());
				// After the reload, the parent is selected when there were no children, otherwise
				// the first moved child.
				if(childs.isEmpty()){
					selectExaminationData(parentExaminationData);
				} else {
					selectExaminationData(childs.get(0));
				}
			}
			
			deleteExaminationDataFile(filePath);
			
			
		}
	}


	/**
	 * Deletes only when the path names an existing regular file. A sibling file named with ".opis"
	 * appended is deleted along with it.
	 */
	private void deleteExaminationDataFile(String filePath) {
		if (filePath != null){
			File examination = new File(filePath);
			if(examination.isFile()){
				File description = new File(examination.getAbsolutePath() + ".opis" );
				examination.delete();
				description.delete();
			}
		}
	}


	/**
	 * Picks what to select after the current entry goes. Under the root it returns null. For an
	 * only child it returns the parent's data. Otherwise it returns the next sibling, or the
	 * previous one for the last child: with 3 children, deleting index 2 gives 3, which is not
	 * less than 3, so index 1.
	 */
	private ExaminationData nextExamDataToSelected() {
		if(treePath != null){
			Object parentNode = treePath.getParentPath().getLastPathComponent();
			if(parentNode instanceof DBRootNode)				// parent is root
				return null;
			if(parentNode instanceof DBExaminationDataNode){
				DBExaminationDataNode parentExaminationDataNode = ((DBExaminationDataNode) parentNode);
				if(parentExaminationDataNode.getChildCount() <= 1){				// one child only - this child being deleted
					return parentExaminationDataNode.getExaminationData();
				}
				int nodeIndex = parentExaminationDataNode.indexOfNodeForData(getSelectedExaminationData());
				int nextIndex;
				if(nodeIndex + 1 < parentExaminationDataNode.getChildCount() ){
					nextIndex = nodeIndex + 1;
				} else {
					nextIndex = nodeIndex - 1;
				}
				return parentExaminationDataNode.getChildAt(nextIndex).getExaminationData();
			}
			// Any parent that is neither the root nor a data node is handled as an examination
			// node.
			DBExaminationNode parentExaminationNode = (DBExaminationNode) parentNode;
			if(parentExaminationNode.getChildCount() <= 1){				// one child only - this child being deleted
				return parentExaminationNode.getExamination().getRawExaminationData();
			}
			int nodeIndex = parentExaminationNode.indexOfNodeForData(getSelectedExaminationData());
			int nextIndex;
			if(nodeIndex + 1 < parentExaminationNode.getChildCount() ){
				nextIndex = nodeIndex + 1;
			} else {
				nextIndex = nodeIndex - 1;
			}
			return parentExaminationNode.getChildAt(nextIndex).getExaminationData();
		}
		return null;
	}


	private DefaultTreeModel getExaminationTreeModel(){
		return ((DefaultTreeModel)getExaminationsTreePanel().getTree().getModel());
	}


	/**
	 * Builds a new root from the patient's examinations, or from an empty list when the patient is
	 * null. It swaps the root into the existing model and then expands every node.
	 */
	private void reloadExaminationTreeModel(Patient patient) {
		if(patient != null){
			List<Examination> examinations = patientService.getExaminationsForPatient(patient);
			examinationRootTreeNode = new DBRootNode(examinations);
		} else{
			examinationRootTreeNode = new DBRootNode( Collections.<Examination>emptyList() );
		}
		DefaultTreeModel dtm = (DefaultTreeModel) getExaminationsTreePanel().getTree().getModel();
		// The model is set to a null root and reloaded before the new root goes in, so the tree is
		// told the old structure is gone before the new one is installed.
		dtm.setRoot(null);
		dtm.reload();
		dtm.setRoot(examinationRootTreeNode);
		
		JTree tree = getExaminationsTreePanel().getTree();
		TreePath root = new TreePath(tree.getModel().getRoot());
		expandJTree(tree, root, true);
	}

	@SuppressWarnings("unchecked")
	private void expandJTree(JTree tree, TreePath path, boolean expand) {
	    TreeNode node = (TreeNode) path.getLastPathComponent();
	   
	    if (node.getChildCount() > 0) {
	      for (Enumeration<TreeNode> childrens = node.children(); childrens.hasMoreElements();) {
	        TreeNode next = childrens.nextElement();
	        TreePath subpath = path.pathByAddingChild(next);
	        expandJTree(tree, subpath, expand);
	      }
	    }
	  
	    if (expand) {
	      tree.expandPath(path);
	    } else {
	      tree.collapsePath(path);
	    }
	  }

	/**
	 * The selected data is captured before the reload, which replaces every node, and is then
	 * found again by id in the new tree.
	 */
	@Override
	public void reloadExaminations() {
		ExaminationData selData = getSelectedExaminationData();
		reloadExaminationTreeModel( getSelectedPatient());
		selectExaminationData(selData);
	}

	private PatientsTableModel getPatientsModel() {
		return patientsModel;
	}


	/**
	 * Saves the patient, appends it to the model, and selects its last model row. Selecting fires
	 * the row listener, which loads the tree for that patient. Returns true in every case.
	 */
	@Override
	public boolean addPatient(Patient patient) {
		patientService.savePatient(patient);
		getPatientsModel().addPatient(patient);
		selectPatientWithModelIndex(getPatientsModel().getRowCount()-1);
		return true;
	}

	@Override
	public void editPatient(Patient patient){
		patientService.updatePatient(patient);
		getPatientsModel().updatePatient(patient);
	}

	/**
	 * Files are deleted for each examination while its data is still loaded to resolve their
	 * paths. Then the record and the table row go, and patientSelected(null) empties the tree and
	 * fires PATIENT_CHANGED.
	 */
	@Override
	public void deletePatient(Patient patient) {
		List<Examination> exams = patientService.getExaminationsForPatient( patient );
		for(Examination exam : exams){
			deleteAllFilesInExamData(exam.getRawExaminationData());
		}
		patientService.deletePatinet(patient);
		getPatientsModel().removePatient(patient);
		
		patientSelected(null);
		
	}


	/**
	 * Deletes the file for this entry, then recurses into its children. An exception is logged and
	 * does not stop the walk.
	 */
	private void deleteAllFilesInExamData(ExaminationData examinationData) {
		String path = DiskDataTools.getPathForExaminationData(examinationData);
		if(path != null){
			try{
				new File(path).delete();
				log.info("file deleted: " + path + " deleted");
			} catch ( Throwable t ){
				log.error("Can't delete: " + path + " cause: ", t);
			}
		}
		for(ExaminationData examData : examinationData.getChilds()){
			deleteAllFilesInExamData(examData);
		}
	}
	
	/**
	 * For a patient, it tries to re-select the previously selected data in the rebuilt tree. A
	 * null patient gets an empty tree. Both paths fire PATIENT_CHANGED.
	 */
	private void patientSelected(Patient patient) {
		if(patient == null){
			reloadExaminationTreeModel(null);
		}else {
			ExaminationData selExam = getSelectedExaminationData();
			reloadExaminationTreeModel(patient);

			if(selExam != null){
				selectExaminationData(selExam);
			}
		}
		eventAggregator.triggerEvent( Event.PATIENT_CHANGED , null);
		
	}


	/**
	 * Case-insensitive substring search over surname, name and pesel joined without separators, in
	 * model order, and the first match is selected. With surname "Ab" and name "Cd", the text is
	 * "abcd", so the query "bc" matches across the join.
	 */
	@Override
	public boolean searchAndChoosePatient(String stext) {
		stext = stext.toLowerCase();
		boolean empty=false;
		for(int i = 0 ; i < getPatientsModel().getRowCount(); i++){
			Patient patient = getPatientsModel().get(i);
			String name = patient.getName();
			String surname = patient.getSurname();
			String pesel = patient.getPesel();
			if(name == null)
				name="";
			if(surname == null)
				surname= "";
			if(pesel == null)
				pesel = "";
			if((surname + name + pesel).toLowerCase().contains(stext)){
				selectPatientWithModelIndex(i);
				empty=false;
				break;
			}
			empty = true;
		}
		return !empty;
	}
	

	/**
	 * The model index is converted to a view index before selecting, because the table may be
	 * sorted. The selection fires the row listener, and the scroll y is the view row times the row
	 * height.
	 */
	private void selectPatientWithModelIndex(int i) {
		int searchedIdnex = patientsTable.convertRowIndexToView(i);
		patientsTable.getSelectionModel().setSelectionInterval(searchedIdnex, searchedIdnex);
		patientsTable.scrollRectToVisible(new Rectangle( 0, searchedIdnex * patientsTable.getRowHeight(), patientsTable.getRowHeight(), 1));
	}


	/**
	 * The path is stored before logging and firing, so listeners that query the selection see the
	 * new path.
	 */
	private void examTreeSelectionChanged(TreePath path) {
		treePath = path;
		log.info("selected file: " + getSelectedExaminationDataFilePath() );
		if(eventAggregator == null)
		{
			log.info( "examTreeSelectionChanged: eventAggregator is null, ignore event" );
			return;
		}
		eventAggregator.triggerEvent( Event.EXAM_TREE_SELECTION_CHANGED , null);
	}


	@Override
	public String getSelectedExaminationDataFilePath() 
	{
		return DiskDataTools.getPathForExaminationData( getSelectedExaminationData() );
	}


	/**
	 * Element 1 of the path from the root is the examination node. Any exception, such as no
	 * selection, data not found or a failed cast, gives null.
	 */
	@Override
	public Examination getSelectedExamination() {
		try{
			DBExaminationNode dBExaminationNode = (DBExaminationNode) createPathToExamination( getSelectedExaminationData() ).getPath()[1];
			return dBExaminationNode.getExamination();
		} catch (Throwable t){
			return null;
		}
	}

	/**
	 * An examination node maps to its raw data, so the examination itself acts as a data entry.
	 * The root or a null path gives null.
	 */
	@Override
	public ExaminationData getSelectedExaminationData() {
		ExaminationData examinationData = null;
		if(treePath != null){
			Object treeNode = treePath.getLastPathComponent();
			if(treeNode instanceof DBExaminationDataNode){
				DBExaminationDataNode examinationDataNode = (DBExaminationDataNode)treeNode;
				examinationData = examinationDataNode.getExaminationData();
			} else if(treeNode instanceof DBExaminationNode) {
				DBExaminationNode examinationNode = (DBExaminationNode)treeNode;
				examinationData = examinationNode.getExamination().getRawExaminationData();
			} 
		}
		return examinationData;
	}


	/**
	 * Needs a selected patient. The file name joins the base directory, the patient's pesel
	 * folder, the examination id, the patient id and a timestamp to the minute. For example,
	 * examination 12 of patient 3 gives "surowka_12_3_" followed by the timestamp and ".avi".
	 */
	@Override
	public void createNewExamination() {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy_HH-mm");
		String sDate = dateFormat.format( date );
		
		Patient seletedPatient = getSelectedPatient();
		
		Examination examination = new Examination();
		examination.setPatientId( seletedPatient.getId() );
		examination.setDate( new Date() );
		
		ExaminationData examinationData = new ExaminationData();
		examination.setRawExaminationData( examinationData );
		examination.setExaminationType( newExaminationType );
		
		examinationData.setCreatedAt( System.currentTimeMillis() );
		// Saved before the file name is built, because the name uses the id that the save assigns.
		patientService.saveExamination(examination);
		String mainDir = settingsService.getBaseDir();
		// mainDir is joined without a separator, so the base directory string has to end with one.
		String actualExamName = mainDir + seletedPatient.getPesel() + "/" + "surowka_" + examination.getId() + "_" + examination.getPatientId()+ "_" + sDate + ".avi";
		examinationData.setPath( DiskDataTools.getRalativePathToFile(mainDir, actualExamName) );
		patientService.updateExamination( examination );
		reloadExaminationTreeModel(seletedPatient);
		selectExaminationData(examinationData);
		
	}


	/**
	 * Failures, such as data absent from the tree, are printed and swallowed, so callers go on.
	 */
	private void selectExaminationData(ExaminationData examinationData) {
		try{
			TreePath treePath = createPathToExamination(examinationData);
			selectExaminationPath(treePath);
		} catch (Throwable e){
			e.printStackTrace();
		}
	}


	/**
	 * Selects, expands and scrolls to the path. A null path clears the selection, which fires the
	 * listener and sets treePath to null.
	 */
	private void selectExaminationPath(TreePath treePath) {
		getExaminationsTreePanel().getTree().getSelectionModel().setSelectionPath(treePath);
		getExaminationsTreePanel().getTree().expandPath(treePath);
		getExaminationsTreePanel().getTree().makeVisible(treePath);
		getExaminationsTreePanel().getTree().scrollPathToVisible(treePath);
		getExaminationsTreePanel().getTree().setSelectionPath(treePath);
	}


	/**
	 * When nothing matches, findExaminationNode returns null and the TreePath constructor throws,
	 * so callers catch it.
	 */
	private TreePath createPathToExamination(ExaminationData examinationData) {
		TreeNode root = (TreeNode) getExaminationTreeModel().getRoot();
		return new TreePath(findExaminationNode(root, examinationData));
	}


	/**
	 * Depth-first search by id. It matches a data node, or an examination node whose raw data has
	 * the id, and builds the path by prepending each level. A match two levels down returns {exam,
	 * data} inside and {root, exam, data} at the top. It returns null when nothing matches.
	 */
	private TreeNode[] findExaminationNode(TreeNode node, ExaminationData examinationData) {
		for( int n = 0 ; n < node.getChildCount(); n++){
			TreeNode child = node.getChildAt(n);
			if(child instanceof DBExaminationDataNode && ((DBExaminationDataNode) child).getExaminationData().getId().equals(examinationData.getId()))
				return new TreeNode[] {node, child};
			if(child instanceof DBExaminationNode){
				ExaminationData rawExam = ((DBExaminationNode)child).getExamination().getRawExaminationData();
				if(rawExam != null && rawExam.getId().equals(examinationData.getId()))
					return new TreeNode[] {node, child};
			}
			if(!child.isLeaf()){
				TreeNode[] deep = findExaminationNode(child, examinationData);
				if(deep != null){
					TreeNode[] curr = new TreeNode[deep.length + 1];
					curr[0] = node;
					System.arraycopy(deep, 0, curr, 1, deep.length);
					return curr;
				} 
			}
		}
		
		return null;
	}



	@Override
	public void saveAndSelectExaminationData(String actualExamName, List<Frame> frames, ImageDataProcessing imageDataProcessing) {
		ExaminationData newExaminationData = saveExaminationData(actualExamName, frames, imageDataProcessing);
		reloadExaminationTreeModel( getSelectedPatient());
		selectExaminationData(newExaminationData);
	}
	
	
	
	/**
	 * The new entry is attached to the selected node. Under an examination, its parent is the raw
	 * data. Under a data entry, its parent is that entry, or that entry's tree parent when its
	 * path ends in "jpg". It needs a selection that exists in the current tree.
	 */
	public ExaminationData saveExaminationData(String actualExamName, List<Frame> frames, ImageDataProcessing imageDataProcessing) {
		String mainDir = settingsService.getBaseDir();
		TreeNode[] nodes = findExaminationNode((TreeNode) getExaminationTreeModel().getRoot(), getSelectedExaminationData());
		TreeNode node =  nodes[nodes.length - 1];
		
		ExaminationData newExaminationData = null;
		
		if(node instanceof DBExaminationNode){
			Examination examination = ((DBExaminationNode)node).getExamination();
			newExaminationData = new ExaminationData();
			newExaminationData.setParentExamDataId( examination.getRawExaminationData().getId());
			newExaminationData.setPath( DiskDataTools.getRalativePathToFile(mainDir, actualExamName) );
		} else if (node instanceof DBExaminationDataNode ){
			
			ExaminationData selectedExaminationData = ((DBExaminationDataNode)node).getExaminationData();
			
			newExaminationData = new ExaminationData();

			newExaminationData.setPath( DiskDataTools.getRalativePathToFile(mainDir, actualExamName) );
			
			if(selectedExaminationData.getPath().toLowerCase().endsWith( "jpg" ) ){ 		// selected is a jpg -> attach to its parent
				// treePath's parent is used here, which matches node only while treePath still
				// points to the selected node.
				node = (TreeNode) treePath.getParentPath().getLastPathComponent();
				if(node instanceof DBExaminationNode){
					newExaminationData.setParentExamDataId( ((DBExaminationNode) node).getExamination().getRawExaminationData().getId() );
				} else {
					newExaminationData.setParentExamDataId( ( (DBExaminationDataNode) node) .getExaminationData().getId() );
				}
			} else {		// normal case
				newExaminationData.setParentExamDataId( selectedExaminationData.getId() );
			}
			
		}
		newExaminationData.setImageDataProcessing( imageDataProcessing );

		
		// Saved before the frames, because each frame is stamped with the id this save assigns.
		patientService.saveExaminationData( newExaminationData );		// save exam data
		
		if(frames != null)
			saveFramesForExaminationData( frames , newExaminationData);									// save converted frames
		
		return newExaminationData;
	}


	/**
	 * Each frame gets the entry's id and is saved on its own.
	 */
	private void saveFramesForExaminationData(List<Frame> frames, ExaminationData examdata) {
		long currentExamDataId = examdata.getId();
		for( Frame frame : frames){
			frame.setExaminationDataId( currentExamDataId );
			patientService.saveFrame(frame);
		}
	}

	@Override
	public void saveFramesForSelectedExaminationData(List<Frame> frames) {
		saveFramesForExaminationData(frames, getSelectedExaminationData());
	}

	/**
	 * Any failure, including no selection, is logged and gives null rather than an empty list.
	 */
	@Override
	public List<Frame> getFrames() {
		try{
			return patientService.getFramesForExaminationData(getSelectedExaminationData().getId());
		} catch (Throwable t){
			log.warn("can't retrieve frames for file " + getSelectedExaminationDataFilePath());
			return null;
		}
	}


	private void checkFramesColors(List<Frame> frames, int start, int end) {
		int n = 10;
		int size = end-start;
		int step =  size / n;		// n checks
		
		File aviFile = new File( getSelectedExaminationDataFilePath() );
		
		LinkedHashMap<Integer, BufferedImage> buffer = new LinkedHashMap<>();
		
		LinkedList<AviFrame> aviFrames = new LinkedList<>();
		for(Frame f : frames){
			AviFrame aviFrame = new AviFrame( buffer, aviFile, f.getPosition(), f.getLength(), f.getIndex() );
			aviFrames.add( aviFrame );
		}
		
		for(int i = 0 ; i < size; i+=step ){
			Frame f = frames.get(i+start);
			if(f.getScore() == null){	 // not scored yet
				BufferedImage image = JPEGTools.decompressJpeg( aviFrames.get( i + start ).getImageData() );
				f.setScore( getRedPercent( image) );
			}
		}
	}


	private Integer getRedPercent(BufferedImage image) {
		return null;
	}


	/**
	 * Needs a selection. It replaces the processing settings on the selected data and persists
	 * them.
	 */
	public void updateExaminationImageDataProcessing( ImageDataProcessing updatedImageDataProcessing) {
		ExaminationData selectedExaminationData = getSelectedExaminationData();
		selectedExaminationData.setImageDataProcessing( updatedImageDataProcessing);
		patientService.updateExaminationData( selectedExaminationData );
	}


	/**
	 * Clearing the tree selection fires the listener, so treePath becomes null after a type is
	 * chosen.
	 */
	public void setNewExaminationType(ExaminationType examinationType) {
		this.newExaminationType = examinationType;
		selectExaminationPath(null);
	}


	/**
	 * Selecting the row fires the listener synchronously, which rebuilds the tree. The examination
	 * selected next is therefore looked up in the new patient's tree.
	 */
	public void selectPatientAndExamination(Patient selectedPatient, ExaminationData selectedExamination) {
		if(selectedPatient != null ){
			int index = patientsTable.convertRowIndexToView(patientsModel.indexOf(selectedPatient));
			patientsTable.getSelectionModel().setSelectionInterval(index, index);           // patientSelected event will create nodes
		}
		if(selectedExamination != null){
			selectExaminationData(selectedExamination);
		}
	}

}
