/*
 * Hibernate-backed LogoDAO working through the session bound to the current transaction. Saving
 * merges the given logo, copies its image bytes into a new blob on the merged instance and writes
 * the resulting id back to the caller's object. The default flag is set by two bulk updates, and
 * an image is read by reloading the logo by id and decoding its blob with ImageIO.
 */
package fenlevio.dao;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.sql.Blob;
import java.util.List;

import javax.imageio.ImageIO;
import javax.sql.rowset.serial.SerialBlob;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import fenlevio.domain.Logo;

@Repository
public class LogoDAOmpl implements LogoDAO {

	Logger log = LogManager.getLogger();
	
	@Autowired
	private SessionFactory sessionFactory;

	@Override
	public void saveOrUpdateLogo(Logo logo) {
		// merge returns a session-attached copy; the steps below change that copy, not the
		// caller's object.
		Logo mergedLogo = (Logo) sessionFactory.getCurrentSession().merge(logo);
		try {
			// W przypadku próby zapisu / aktualizacji pustego wpisu
			if (logo.getImageData() == null)  {
				
				 byte data[] = {}; // empty array of bytes
				 Blob blob = new SerialBlob(data);
				
				 logo.setImageData(blob);
			}
			
			// A null image was replaced by an empty blob just above, so this line always has a
			// stream to read. Any failure here is only logged at info level, and the save still
			// goes ahead.
			mergedLogo.setImageData(Hibernate.createBlob(logo.getImageData().getBinaryStream()));
		} catch (Exception e) {
			log.info(e);
		}
		sessionFactory.getCurrentSession().saveOrUpdate(mergedLogo);
		// Copies the stored id back so the caller's object refers to the saved row.
		logo.setId(mergedLogo.getId());
	}

	@Override
	public void delLogo(Logo logo) {
		sessionFactory.getCurrentSession().delete(logo);
	}
	
	@Override
	public void updateLogo(Logo logo) {
		sessionFactory.getCurrentSession().update(logo);
	}

	@Override
	public List<Logo> listAll() {
		return sessionFactory.getCurrentSession().createQuery("FROM Logo").list();
	}

	@Override
	public Logo defaultLogo() {
		// uniqueResult gives null when no logo is flagged and throws when more than one is.
		return (Logo)sessionFactory.getCurrentSession().createQuery("FROM Logo l where l.defaultChoose = ?").setParameter(0, true).uniqueResult();
	}


	@Override
	public void setDefaultLogo(Logo logo) {
		// The first update flags the chosen id and the second clears every other row, leaving only
		// that logo flagged.
		sessionFactory.getCurrentSession().createQuery("UPDATE Logo l SET l.defaultChoose= true where l.id = ?").setParameter(0, logo.getId()).executeUpdate();
		sessionFactory.getCurrentSession().createQuery("UPDATE Logo l SET l.defaultChoose= false where not (l.id = ?)").setParameter(0, logo.getId()).executeUpdate();
	}

	@Override
	public BufferedImage getLogoImage(Logo logo) {
		// Reloads by id so the blob is read in this session; if no row matches, logo becomes null
		// and the outer catch returns null.
		logo = (Logo) sessionFactory.getCurrentSession().createQuery("FROM Logo l where l.id = ?").setParameter(0, logo.getId()).uniqueResult();
		try {
			InputStream imgStr = logo.getImageData().getBinaryStream();
			BufferedImage image = null;
			try {
				// ImageIO.read returns null when no installed reader recognises the bytes, for
				// example the empty blob stored for a logo saved without an image.
				image = ImageIO.read(imgStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			imgStr.close();
			return image;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
}
