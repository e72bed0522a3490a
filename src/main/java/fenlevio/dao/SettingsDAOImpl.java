/*
 * Stores and reads Settings entities, keyed by name, through the current Hibernate session.
 */
package fenlevio.dao;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import fenlevio.domain.Settings;

@Repository
public class SettingsDAOImpl implements SettingsDAO {
	@Autowired
	private SessionFactory sessionFactory;

	public void save(String name, String value) {
		Settings s = new Settings();
		s.name = name;
		s.value = value;
		// saveOrUpdate chooses between insert and update from the new object's identifier state as
		// Settings maps it.
		sessionFactory.getCurrentSession().saveOrUpdate(s);
	}

	@Override
	public Settings get(String name) {
		// Returns null for an unknown name.
		return (Settings) sessionFactory.getCurrentSession().createQuery("from Settings s where s.name = ?").setParameter(0, name).uniqueResult();
	}
}
