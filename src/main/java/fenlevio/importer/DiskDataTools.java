/*
 * Imports patients stored on disk into the database through PatientService. Each disk patient
 * whose PESEL is not yet stored is saved, and the files in its folder are grouped by an exam
 * descriptor cut from their names. Each group becomes one Examination: a surowka_*.avi file
 * supplies its raw ExaminationData, and every other file becomes child data pointing at the raw
 * data's id. The AVI frame table of each data is then read with AviReader and saved as Frame rows.
 * Paths are stored relative to the main directory and resolved again against
 * Fenlevio.getMainDirectory() when frames are read.
 */
package fenlevio.importer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import fenlevio.Fenlevio;
import fenlevio.domain.Examination;
import fenlevio.domain.ExaminationData;
import fenlevio.domain.Frame;
import fenlevio.domain.Patient;
import fenlevio.frameio.AviFrame;
import fenlevio.frameio.AviReader;
import fenlevio.service.PatientService;

public class DiskDataTools {
    private static Logger log = LogManager.getLogger();
    /**
     * Creates entities Patient, Examination, ExaminationData, Frames
     */
    public static void importPatientsDataToDatabase(String mainDirectory, PatientService patientService) {
        DiskPatientsManager patientManager = new DiskPatientsManager(mainDirectory);
        for (DiskPatient diskPatient : patientManager.getPatientsModel().getPatients()) {
            // A patient already stored under this PESEL is skipped with all its files, so running
            // the import again adds only new patient folders.
            Patient posiblyLoaded = patientService.getPatientByPesel(diskPatient.getPesel());
            if (posiblyLoaded != null) continue;

            Patient dbPatient = asDbPatient(diskPatient);

            // The PESEL is appended with no separator, so mainDirectory must end with one, as in
            // DiskPatientsManager.getDirectoryPathForPatient.
            String patientFolder = mainDirectory + diskPatient.getPesel();
            File[] patientExamFiles = patientManager.loadExaminationFiles(patientFolder);

            // Files with the same descriptor share one examination; for example
            // surowka_12_03_2015_10-30.avi and ver1_12_03_2015_10-30.avi both map to
            // 12_03_2015_10-30.
            HashMap<String, LinkedList<File>> exams = new HashMap<String, LinkedList<File>>();
            for (File file : patientExamFiles) {
                String examFileDescriptor = parseExamDescriptor(file.getName());
                LinkedList<File> files = exams.get(examFileDescriptor);
                if (files == null) {
                    files = new LinkedList<File>();
                    exams.put(examFileDescriptor, files);
                }
                files.add(file);
            }
            // The patient is saved here, before any examination below reads dbPatient.getId().
            patientService.savePatient(dbPatient);
            for (String examFileDescriptor : exams.keySet()) {
                LinkedList<File> files = exams.get(examFileDescriptor);
                // Null when the descriptor is shorter than 16 characters or does not end in a
                // parsable date.
                Date examDate = parseDateFromDescriptor(examFileDescriptor);
                Examination examination = new Examination();
                examination.setDate(examDate);
                examination.setPatientId(dbPatient.getId());

                // If a group holds several raw files, the last one wins and the others stay in
                // files to be imported as child data.
                File rawFile = null;
                for (File file : files) {
                    if (isRawFile(file.getName())) {
                        rawFile = file;
                    }
                }

                if (rawFile != null) {
                    examination.setRawExaminationData(loadExamData(mainDirectory, rawFile));
                    // Removing the raw file keeps the loop below from importing it a second time
                    // as child data.
                    files.remove(rawFile);
                } else {
                    // create virtual rawExaminationData
                    ExaminationData examinationData = loadExamData(mainDirectory, files.get(0));
                    ExaminationData rawExam = new ExaminationData();
                    rawExam.setCreatedAt(examinationData.getCreatedAt());
                    examination.setRawExaminationData(rawExam);
                }

                patientService.saveExamination(examination);
                // Frames are imported after saveExamination, so the raw data's id read inside
                // importFramesForExamData comes from the saved record.
                importFramesForExamData(examination.getRawExaminationData(), patientService);
                for (File file : files) {
                    ExaminationData examinationData = loadExamData(mainDirectory, file);
                    // Each remaining file is linked to the raw data of the same examination before
                    // it is saved.
                    examinationData.setParentExamDataId(examination.getRawExaminationData().getId());
                    patientService.saveExaminationData(examinationData);
                    importFramesForExamData(examinationData, patientService);
                }
            }
        }
    }

    /**
     * Turns a stored relative path back into a full path by prefixing the main directory; a null
     * argument gives null.
     */
    public static String getPathForExaminationData(ExaminationData examinationData) {
        if (examinationData != null)
            return Fenlevio.getMainDirectory() + examinationData.getPath();
        else
            return null;
    }

    /**
     * An IOException while reading the AVI is printed and leaves this data without frames, while
     * the import goes on with the next data.
     */
    private static void importFramesForExamData(ExaminationData examinationData, PatientService patientService) {
        try {
            List<AviFrame> aviFrames = new AviReader(new File(getPathForExaminationData(examinationData)), null,
                    "Importer").getFrames();
            for (AviFrame aviFrame : aviFrames) {
                Frame frame = new Frame();
                frame.setIndex(aviFrame.getIndex());
                frame.setLength(aviFrame.getLength());
                frame.setPosition(aviFrame.getPosition());
                frame.setExaminationDataId(examinationData.getId());
                patientService.saveFrame(frame);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an unsaved record: creation time is the file's last-modified time in milliseconds,
     * the path is relative to mainDirectory, and the description comes from the .opis sidecar.
     */
    private static ExaminationData loadExamData(String mainDirectory, File file) {
        ExaminationData examinationData = new ExaminationData();
        examinationData.setCreatedAt(file.lastModified());
        String relativePath = getRalativePathToFile(mainDirectory, file.getAbsolutePath());
        examinationData.setPath(relativePath);
        String description = loadExaminationDescription(file.getAbsolutePath());
        examinationData.setDescription(description);
        return examinationData;
    }

    /**
     * Returns the UTF-8 text of filePath + ".opis", an empty string when that file is absent, and
     * null for a null path, a directory or a read error.
     */
    public static String loadExaminationDescription(String filePath) {
        // wczytać opis banii
        FileInputStream fis = null;
        InputStreamReader isr = null;
        try {
            if (filePath == null || new File(filePath).isDirectory()) {
                return null;
            }
            File f = new File(filePath+".opis");
            if (f.exists()) {
                fis = new FileInputStream(f);
                isr = new InputStreamReader(fis, "UTF-8");

                StringBuilder sb = new StringBuilder();
                int n;
                while ((n = isr.read()) != -1) {
                    sb.append((char)n);
                }
                return sb.toString();
            } else return "";
        } catch (IOException e) {
            log.error("can't load exam description", e);
            return null;
        } finally {
            // The two streams are closed in separate try blocks, so a failure closing one is
            // logged and the other is still closed.
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
                log.error("can't close exam description", e);
            }
            try {
                if (isr != null)
                    isr.close();
            } catch (IOException e) {
                log.error("can't close exam description", e);
            }
        }
    }

    /**
     * Cuts off as many leading characters as the absolute main directory has; for main directory
     * /data/ (absolute /data, length 5) and file /data/123/x.avi this gives /123/x.avi. The file
     * must lie under mainDirectory for the result to make sense.
     */
    public static String getRalativePathToFile(String mainDirectory, String fileName) {
        return new File(fileName).getAbsolutePath().substring(new File(mainDirectory).getAbsolutePath().length());
    }

    /**
     * Copies the disk fields one to one; the id is left for the save to set.
     */
    private static Patient asDbPatient(DiskPatient diskPatient) {
        Patient dbPatient = new Patient();
        dbPatient.setSurname(diskPatient.getSurname());
        dbPatient.setName(diskPatient.getName());
        dbPatient.setCity(diskPatient.getCity());
        dbPatient.setDateOfBirth(diskPatient.getDateOfBirth());
        dbPatient.setPesel(diskPatient.getPesel());
        dbPatient.setPhoneNumber(diskPatient.getPhoneNumber());
        dbPatient.setPostalCode(diskPatient.getPostalCode());
        dbPatient.setStreet(diskPatient.getStreet());
        return dbPatient;
    }

    /**
     * A ver file yields the text after its first underscore; for example
     * ver2_12_03_2015_10-30_frame5.jpg gives 12_03_2015_10-30, and a leading underscore left after
     * the cut is dropped.
     */
    private static String parseExamDescriptor(String fileName) {
        if (fileName.startsWith("ver")) {
            int index = fileName.indexOf("_");
            if (index < 0) {
                // zbyt krótki opis
                return fileName;
            } else {
                if (fileName.endsWith(".avi")) {
                    fileName = fileName.substring(index+1, fileName.length() - 4);
                    if (fileName.startsWith("_"))
                        fileName = fileName.substring(1);
                } else if (fileName.endsWith(".jpg")) {
                    fileName = fileName.substring(index+1, fileName.indexOf("_frame"));
                    if (fileName.startsWith("_"))
                        fileName = fileName.substring(1);
                }
                System.out.println("w "+fileName);
                return fileName;
            }
        }
        // A raw jpg such as surowka_12_03_2015_10-30_frame5.jpg becomes 12_03_2015_10-30; the cut
        // name no longer starts with surowka_, so the check below passes it through unchanged.
        if (fileName.startsWith("surowka_") && fileName.endsWith(".jpg")) {
            fileName = fileName.substring(8, fileName.indexOf("_frame"));
            if (fileName.startsWith("_"))
                fileName = fileName.substring(1);
        }
        // Strips the 8-character surowka_ prefix and the 4-character .avi suffix.
        if (isRawFile(fileName)) {
            fileName = fileName.substring(8, fileName.length()-4);
            System.out.println("s "+fileName);
            return fileName;
        }
        // Any other name is returned whole and so forms a group of its own.
        return fileName;
    }

    private static boolean isRawFile(String fileName) {
        return fileName.startsWith("surowka_") && fileName.endsWith(".avi");
    }

    /**
     * Reads the last 16 characters as dd_MM_yyyy_HH-mm in the default time zone; for example
     * 12_03_2015_10-30 gives 12 March 2015, 10:30.
     */
    private static Date parseDateFromDescriptor(String examDescriptor) {
        if (examDescriptor.length() < 16)
            return null;
        String examDateString = examDescriptor.substring(examDescriptor.length() - 16);
        SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy_HH-mm");
        try {
            return sdf.parse(examDateString);
        } catch (ParseException e) {
            return null;
        }
    }
}
