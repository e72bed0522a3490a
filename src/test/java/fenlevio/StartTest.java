/*
 * Starts the full context on a fresh database, saves one patient and reads it back by PESEL,
 * proving the schema exists and the saved row can be looked up.
 */
package fenlevio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import fenlevio.domain.Patient;
import fenlevio.service.PatientService;

public class StartTest {

	@Test
	public void contextStartsOnFreshDatabaseAndKeepsPatient() {
		ClassPathXmlApplicationContext context = TestContext.start();
		try {
			Patient patient = new Patient();
			patient.setName("Jan");
			patient.setSurname("Nowak");
			patient.setPesel("80010112345");
			context.getBean(PatientService.class).savePatient(patient);

			Patient read = context.getBean(PatientService.class).getPatientByPesel("80010112345");
			assertEquals("Nowak", read.getSurname());
			// A fresh database holds only the patient just saved, so the count is exactly 1.
			assertEquals(1, context.getBean(PatientService.class).loadPatients().size());
		} finally {
			context.close();
		}
	}
}
