/*
 * Declares storage of named string settings. save writes a value under a name inside a
 * transaction, and get reads it read-only, joining a transaction only when one exists.
 */
package fenlevio.dao;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import fenlevio.domain.Settings;

public interface SettingsDAO {

	@Transactional
	public void save(String name, String value);
	
	@Transactional(readOnly = true, isolation = Isolation.READ_COMMITTED, propagation = Propagation.SUPPORTS)
	public Settings get(String name);
}
