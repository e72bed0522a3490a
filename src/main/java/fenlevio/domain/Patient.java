/*
 * Maps one PATIENT row to a JPA entity whose id the provider generates on save. Every other column
 * is free-form text with no checks, the date of birth included. Callers find patients by id, as
 * PatientsTableModel does, or by PESEL through PatientService. DiskPatient reuses these same
 * properties for patients read from folders on disk.
 */
package fenlevio.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A patient; examinations point to it through PATIENT_ID.
 */
@Entity
@Table(name = "PATIENT")
public class Patient {

	@Id
	@Column(name = "ID")
	@GeneratedValue
	private Long id;

	@Column(name = "NAME")
	private String name;

	@Column(name = "SURNAME")
	private String surname;

	@Column(name = "PESEL")
	private String pesel;

	@Column(name = "PHONE_NUMBER")
	private String phoneNumber;

	/**
	 * Kept as text, so any form the caller gives is stored unchanged, such as the bare year "1990"
	 * from an info.xml.
	 */
	@Column(name = "DATE_OF_BIRTH")
	private String dateOfBirth;

	@Column(name = "CITY")
	private String city;

	@Column(name = "POSTAL_CODE")
	private String postalCode;

	@Column(name = "STREET")
	private String street;

	public Long getId() {
		return id;
	}

	/**
	 * Null until the entity is saved. PatientsTableModel.indexOf calls equals on a listed
	 * patient's id, so every patient in that list needs one.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getPesel() {
		return pesel;
	}

	public void setPesel(String pesel) {
		this.pesel = pesel;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}
}
