/*
 * Declares Logo persistence operations: saving, deleting, listing, choosing and reading the
 * default logo, and decoding a logo's stored image. Each method is @Transactional, so Spring runs
 * it inside a transaction.
 */
package fenlevio.dao;

import java.awt.image.BufferedImage;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

import fenlevio.domain.Logo;

public interface LogoDAO {

	@Transactional
	public void saveOrUpdateLogo(Logo logo);
	
	@Transactional
	public void delLogo(Logo logo);
	
	@Transactional 
	public void updateLogo(Logo logo);
	
	@Transactional
	public List<Logo> listAll();
	
	@Transactional
	public Logo defaultLogo();
	
	@Transactional
	public void setDefaultLogo(Logo logo);
	
	@Transactional
	public BufferedImage getLogoImage(Logo logo); 
}
