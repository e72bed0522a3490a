/*
 * Manages patient folders under the main directory, each named by PESEL and holding an info.xml,
 * and keeps a DiskPatientsListModel and a DefaultTreeModel of FileTreeNodes in step with them.
 * addPatient, editPatient and delPatient change the disk first and update the list only when that
 * succeeds. The PESEL is appended to mainDir directly, so mainDir must end with a separator. The
 * constructor builds the tree model, which getSelectedFile and addObject then read.
 */
package fenlevio.importer;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import fenlevio.tools.FileTools;
import fenlevio.ui.FileTreeNode;

public class DiskPatientsManager {
    /**
     * Source of the PESEL list that checkPesel scans; replaced as a whole by refresh.
     */
    private DiskPatientsListModel model;
    private DefaultTreeModel defaultTreeModel;
    private FileTreeNode rootTreeNode;
    private String rootName = null;
    private String mainDir;

    private DiskPatientsManager() {

    }

    public DiskPatientsManager(String mainDirectory) {
        mainDir = mainDirectory;
        this.rootName = this.mainDir;
        this.model = new DiskPatientsListModel(mainDirectory);
        this.defaultTreeModel = null;
        this.rootTreeNode = null;
        // Builds the tree from the main directory's entries.
        setTreeModel(null);
    }

    /**
     * Makes a new DefaultTreeModel on each call, while addObject only sets a new root on the
     * current one.
     */
    public final void setTreeModel(DiskPatient patient) {
        File[] roots = loadExaminationFiles(getDirectoryPathForPatient(patient));
        rootTreeNode = new FileTreeNode(roots);
        this.defaultTreeModel = new DefaultTreeModel(rootTreeNode);
    }

    public String getDirectoryPathForPatient(DiskPatient selectedPatient) {
        if (selectedPatient == null)
            return mainDir;
        // For mainDir /data/ and PESEL 123 this gives /data/123.
        return mainDir + selectedPatient.getPesel();
    }

    /**
     * Lists every entry except .xml, .mp4 and .opis files; File.listFiles returns null when
     * rootName is not a readable directory.
     */
    public File[] loadExaminationFiles(String rootName) {
        File root = new File(rootName);
        return root.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return !(name.endsWith(".xml") || name.endsWith(".mp4") || name.endsWith(".opis"));
			}
		});
    }

    /**
     * Returns the position of the top-level tree child whose path equals path; a null or missing
     * path, no match, or any throwable gives -1.
     */
    public int getSelectedFile(String path) {
        try {
            if (path != null) {
                if (new File(path).exists()) {
                    // The path is made absolute before the string comparison with each child's
                    // getFilePath.
                    path = new File(path).getAbsolutePath();
                    System.out.println("otwarto: " + path);
                    int childCount = this.defaultTreeModel.getChildCount(rootTreeNode);
                    for (int n = 0; n < childCount; n++) {
                        Object child = this.defaultTreeModel.getChild(rootTreeNode, n);
                        String childPath = ((FileTreeNode) child).getFilePath();
                        System.out.println(childPath);
                        if (path.equals(childPath)) {
                            System.out.println("match: " + path);
                            return n;
                        }
                    }
                    return -1;
                }
            }
            return -1;
        } catch (Throwable t) {
            t.printStackTrace();
            return -1;
        }
    }

    public DiskPatientsListModel getPatientsModel() {
        return model;
    }

    /**
     * Returns false on a duplicate PESEL or a failure to create the folder or its info.xml, in
     * which case neither the tree nor the list changes.
     */
    public boolean addPatient(DiskPatient patient) {
        File examDirectory = null;
        if (!checkPesel(patient))
            return false;
        try {
            String fileName = patient.getPesel();
            examDirectory = createPatientDirectory(fileName);
            createPatientInfo(examDirectory, patient);

        } catch (IOException ex) {
            Logger.getLogger(DiskPatientsListModel.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        } catch (TransformerException ex) {
            Logger.getLogger(DiskPatientsManager.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }

        addObject(rootTreeNode, examDirectory, true);

        // The list model's addPatient always returns true, so success ends in true.
        return getPatientsModel().addPatient(patient);
    }

    public boolean editPatient(DiskPatient oldPatientData, DiskPatient newPatientData) {
        File examDirectory = null;
        // A PESEL that another patient already has is rejected before anything is written.
        if (!oldPatientData.getPesel().equalsIgnoreCase(newPatientData.getPesel()) && !checkPesel(newPatientData))
            return false;
        try {
            // Rewrites info.xml with the new data, then renames the folder to the new PESEL.
            EditPatientInfo(oldPatientData, newPatientData);
        } catch (IOException ex) {
            Logger.getLogger(DiskPatientsListModel.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        } catch (TransformerException ex) {
            Logger.getLogger(DiskPatientsManager.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }

        addObject(rootTreeNode, examDirectory, true);

        // The new data takes the old entry's place in the list model.
        getPatientsModel().delPatient(oldPatientData);
        // Listeners see a removal at the old index followed by an addition at the last index, so
        // the edited patient moves to the end of the list.
        return getPatientsModel().addPatient(newPatientData);
    }

    public boolean delPatient(DiskPatient patient) {
        // The patient leaves the list model only when its folder is gone from mainDir.
        File toDelete = new File(mainDir + patient.getPesel());
        // Success is judged by whether the folder still exists afterwards, not by anything delete
        // reports.
        FileTools.delete(toDelete);
        if (toDelete.exists())
            return false;
        getPatientsModel().delPatient(patient);

        return true;
    }

    /**
     * An info.xml that already exists is left as it is.
     */
    private void createPatientInfo(File examDirectory, DiskPatient p) throws TransformerException, IOException {
        File info = new File(examDirectory.getPath() + "/" + "info.xml");
        if (!info.exists()) {
            info.createNewFile();
            createXML(info, p);
        }
    }

    /**
     * Files.delete throws NoSuchFileException, an IOException, when info.xml is absent. The folder
     * is moved last, so a failed move leaves the old folder holding the new info.xml.
     */
    private void EditPatientInfo(DiskPatient oldPatientData, DiskPatient newPatientData) throws TransformerException, IOException {
        java.nio.file.Files.delete(Paths.get(getDirectoryPathForPatient(oldPatientData) + "/info.xml"));
        File info = new File(getDirectoryPathForPatient(oldPatientData) + "/info.xml");
        info.delete();
        if (!info.exists()) {
            info.createNewFile();
            createXML(info, newPatientData);
        }

        // When the PESEL is unchanged, source and target are the same path and the move has no
        // effect.
        java.nio.file.Files.move(Paths.get(getDirectoryPathForPatient(oldPatientData)), Paths.get(getDirectoryPathForPatient(newPatientData)));
    }

    /**
     * Writes the patients/patient layout that DiskPatientsListModel.loadPatients reads, except
     * addDate, which it ignores. On any error the file is removed, so no empty info.xml stays
     * behind, and the error is thrown on.
     */
    private void createXML(File info, DiskPatient patient) throws TransformerException {
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("patients");
            doc.appendChild(rootElement);

            // patient elements
            Element patientElement = doc.createElement("patient");
            rootElement.appendChild(patientElement);

            //firstname elements
            Element firstname = doc.createElement("name");
            firstname.appendChild(doc.createTextNode(patient.getName()));
            patientElement.appendChild(firstname);

            // lastname elements
            Element lastname = doc.createElement("surname");
            lastname.appendChild(doc.createTextNode(patient.getSurname()));
            patientElement.appendChild(lastname);

            Element pesel = doc.createElement("pesel");
            pesel.appendChild(doc.createTextNode(patient.getPesel()));
            patientElement.appendChild(pesel);

            Element phoneNumber = doc.createElement("phoneNumber");
            phoneNumber.appendChild(doc.createTextNode(patient.getPhoneNumber()));
            patientElement.appendChild(phoneNumber);

            Element dateOfBirth = doc.createElement("dateOfBirth");
            dateOfBirth.appendChild(doc.createTextNode(patient.getDateOfBirth()));
            patientElement.appendChild(dateOfBirth);

            Element city = doc.createElement("city");
            city.appendChild(doc.createTextNode(patient.getCity()));
            patientElement.appendChild(city);

            Element postalCode = doc.createElement("postalCode");
            postalCode.appendChild(doc.createTextNode(patient.getPostalCode()));
            patientElement.appendChild(postalCode);

            Element street = doc.createElement("street");
            street.appendChild(doc.createTextNode(patient.getStreet()));
            patientElement.appendChild(street);

            Date d = new Date();
            Element addDate = doc.createElement("addDate");
            addDate.appendChild(doc.createTextNode(d.toString()));
            patientElement.appendChild(addDate);

            // write the content into xml file
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();

            //for indenting the file
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Sets the indent width to two spaces; OutputKeys.INDENT alone does not choose a
            // width.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(info);

            // Writes into the empty file created by the caller.
            transformer.transform(source, result);
        } catch (Exception e) {
            info.delete();
            throw new TransformerException(e);
        }
    }

    private File createPatientDirectory(String fileName) throws IOException {
        // The folder goes under mainDir, where loadPatients looks. mkdir creates only the last
        // level; a failure is thrown.
        File examDirectory = new File(mainDir + fileName);
        if (!examDirectory.exists()) {
            if (!examDirectory.mkdir())
                throw new IOException("Can't create " + examDirectory.getAbsolutePath());
        }
        return examDirectory;
    }

    public DefaultTreeModel getTreeModel() {
        return defaultTreeModel;
    }

    /**
     * Compares PESELs without regard to case against the list model, not the disk; true means no
     * listed patient has this PESEL.
     */
    private boolean checkPesel(DiskPatient p) {
        for (DiskPatient patient : getPatientsModel().getPatients()) {
            if (patient.getPesel().equalsIgnoreCase(p.getPesel())) {
                return false;
            }
        }
        return true;
    }

    private void addObject(FileTreeNode rootTreeNode, Object examDirectory, boolean b) {
        // A FileTreeNode keeps the files it was given, so the root is read again from mainDir,
        // which now holds examDirectory, and set on the model the tree shows.
        this.rootTreeNode = new FileTreeNode(loadExaminationFiles(mainDir));
        // setRoot on the current model tells its listeners the whole tree structure changed.
        defaultTreeModel.setRoot(this.rootTreeNode);
    }

    /**
     * Reads the patient list from disk again into a new model object; listeners registered on the
     * old model are not moved to it.
     */
    public void refresh() {
        this.model = new DiskPatientsListModel(mainDir);
        // The tree goes back to showing the main directory, whichever patient it showed before.
        this.setTreeModel(null);
    }
}
