/*
 * Reads and writes logo records and images through static methods that delegate to a LogoDAO.
 * Spring injects the DAO into a static field when it creates this component, so every static
 * method depends on that injection having happened. getDefaultLogo creates and registers a blank
 * default logo the first time none exists.
 */
package fenlevio.service;

import java.awt.image.BufferedImage;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import fenlevio.dao.LogoDAO;
import fenlevio.domain.Logo;

@Component
public class LogoService {

    @Autowired
    private void setLogoDao(LogoDAO logoDAO) {
        LogoService.logoDAO = logoDAO;
    }
    
    private static LogoDAO logoDAO;

    public static List<Logo> allLogos() {
        return logoDAO.listAll();
    }

    public static void saveOrUpdateLogo(Logo logo) {
        logoDAO.saveOrUpdateLogo(logo);
    }

    public static void setDefaultLogo(Logo logo) {
        logoDAO.setDefaultLogo(logo);
    }

    public static Logo getDefaultLogo() {
        // default logo
        Logo logo = logoDAO.defaultLogo();
        // With no stored default, an empty Logo is persisted first and only then marked as
        // default, so the default points at a saved record.
        if (logo == null) {
            logo = new Logo();
            System.out.println(allLogos());
            saveOrUpdateLogo(logo);
            System.out.println(logo.getId());
            setDefaultLogo(logo);
        }
        return logo;
    }

    public static BufferedImage getLogoImage(Logo logo) {
        return logoDAO.getLogoImage(logo);
    }
    
}
