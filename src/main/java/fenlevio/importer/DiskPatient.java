package fenlevio.importer;

import fenlevio.domain.Patient;

/**
 * A patient as read from the info.xml of its folder under the base directory: the same
 * properties as a patient of the database, which it is not.
 */
public class DiskPatient extends Patient {
}
