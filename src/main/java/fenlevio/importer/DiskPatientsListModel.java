/*
 * Reads one DiskPatient from the info.xml in each subfolder of the main directory and keeps them
 * in a list. Additions and removals are announced to registered ListDataListeners, using the
 * getSize, getElementAt and listener methods of a Swing ListModel. A reload replaces the list
 * without firing events.
 */
package fenlevio.importer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DiskPatientsListModel {
    /**
     * Replaced as a whole by loadPatients, so a view from getPatients taken before a reload keeps
     * showing the old list.
     */
    private List<DiskPatient> patients = new ArrayList<DiskPatient>();
    /**
     * Final and never cleared, so listeners stay registered across reloads.
     */
    private final List<ListDataListener> listeners = new ArrayList<ListDataListener>();

    private String mainDir;

    public DiskPatientsListModel(String mainDirectory) {
        mainDir = mainDirectory;
        loadPatients();
    }

    /**
     * Makes no duplicate check and always returns true; DiskPatientsManager checks PESELs before
     * calling it.
     */
    public boolean addPatient(DiskPatient p) {
        patients.add(p);
        // notify listeners
        for (ListDataListener ldl : listeners) {
            // The event names the new last index. loadPatients, run only by the constructor,
            // fires no events.
            ListDataEvent e = new ListDataEvent(p, ListDataEvent.INTERVAL_ADDED, patients.size() - 1, patients.size() - 1);
            ldl.intervalAdded(e);
        }
        return true;
    }

    public void delPatient(DiskPatient p) {
        // Looks for the first element equal to p; an absent patient changes nothing and fires no
        // event.
        int index = patients.indexOf(p);
        if (index < 0)
            return;
        patients.remove(index);
        for (ListDataListener ldl : listeners) {
            // The index is taken before the removal, so the event names the position the patient
            // held.
            ListDataEvent e = new ListDataEvent(p, ListDataEvent.INTERVAL_REMOVED, index, index);
            ldl.intervalRemoved(e);
        }
    }

    public int getSize() {
        return patients.size();
    }

    public Object getElementAt(int index) {
        return patients.get(index);
    }

    public void addListDataListener(ListDataListener l) {
        listeners.add(l);
    }

    public void removeListDataListener(ListDataListener l) {
        listeners.remove(l);
    }

    /**
     * Each entry of mainDir is tried as a patient folder; a plain file or an unreadable info.xml
     * throws inside the loop and is skipped.
     */
    public void loadPatients() {
        patients = new ArrayList<DiskPatient>();
        File root = new File(this.mainDir);
        File[] roots = root.listFiles();
        // A missing mainDir, or a file in its place, holds no patients.
        if (roots == null)
            return;

        for (File r : roots) {
            // One patient per folder, added to the list only if reading completes without an
            // exception.
            DiskPatient p = new DiskPatient();
            try {
                File fXmlFile = new File(r.getAbsolutePath() + "/info.xml");
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // no DTDs or external entities in patient info files
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                dbFactory.setExpandEntityReferences(false);
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(fXmlFile);
                // Merges adjacent text nodes so getTextContent returns each field whole.
                doc.getDocumentElement().normalize();
                NodeList nList = doc.getElementsByTagName("patient");
                // Several patient elements fill the same object in turn, so the folder yields one
                // patient carrying the last element's values.
                for (int temp = 0; temp < nList.getLength(); temp++) {
                    Node nNode = nList.item(temp);
                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) nNode;
                        // A missing name, surname or pesel element makes item(0) null, and the
                        // exception drops the whole folder.
                        p.setName(eElement.getElementsByTagName("name").item(0).getTextContent());
                        p.setSurname(eElement.getElementsByTagName("surname").item(0).getTextContent());
                        p.setPesel(eElement.getElementsByTagName("pesel").item(0).getTextContent());
                        // The optional fields are set in order, and the first missing one stops
                        // the rest; with no city element, postalCode and street stay unset even if
                        // present.
                        try {
                            p.setPhoneNumber(eElement.getElementsByTagName("phoneNumber").item(0).getTextContent());
                            p.setDateOfBirth(eElement.getElementsByTagName("dateOfBirth").item(0).getTextContent());
                            p.setCity(eElement.getElementsByTagName("city").item(0).getTextContent());
                            p.setPostalCode(eElement.getElementsByTagName("postalCode").item(0).getTextContent());
                            p.setStreet(eElement.getElementsByTagName("street").item(0).getTextContent());
                        } catch (Exception e) {
                            // info.xml may lack these optional fields
                        }
                    }
                }
                // A file with no patient element still adds a patient with every field unset.
                patients.add(p);
            }
            catch (Exception e) {
            }
        }
    }

    public List<DiskPatient> getPatients() {
        return Collections.unmodifiableList(patients);
    }

    /**
     * Gives -1 for a patient not in the list.
     */
    public int indexOf(DiskPatient patient) {
        return patients.indexOf(patient);
    }
}
