/*
 * One name-value pair of application settings; name is the primary key, so each name has one
 * value.
 */
package fenlevio.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "SETTINGS")
public class Settings {

	@Id
	@Column(name = "NAME")
	public String name;

	@Column(name = "VALUE")
	public String value;
}
