/*
 * Holds a user's registration details, password hash, access state and role. serialize and
 * deserialize store only name, mail, state and role as one delimited string. handleState and
 * handleRoles turn the server's strings into enums, and the two access checks combine both values.
 * The password is kept only as a hex SHA-256 digest.
 */
package de.cyrirex.medstar.domains;

import de.cyrirex.medstar.enums.UserRoles;
import de.cyrirex.medstar.enums.UserState;

import java.security.MessageDigest;
import java.util.ArrayList;

public class User {
	private String firstname = "";
	private String lastname = "";
	private String mail = "";
	private String password = "";
	private String phone = "";
	private String organisation = "";
	private String certification = "";
	private String stateValue = "";
	private String countyValue = "";
	private UserState state = UserState.UserStateUnknown;
	private UserRoles role = UserRoles.None;

	public User(String firstname, String lastname, String phone, String mail, String organisation, String certification, String stateValue, String countyValue) {
		this.firstname = firstname;
		this.lastname = lastname;
		this.phone = phone;
		this.mail = mail;
		this.organisation = organisation;
		this.certification = certification;
		this.stateValue = stateValue;
		this.countyValue = countyValue;
	}
	
	public User() {
	}

	/**
	 * Phone, organisation, certification, region values and password are not included, so a
	 * restored user lacks them.
	 */
	public String serialize() {
		String delimiter = "\u00d4\u00f8\u03a9";
		return firstname + delimiter + lastname + delimiter + mail + delimiter + state.toString() + delimiter + role.toString();
	}
	
	public void deserialize(String rawData) {
		String delimiter = "\u00d4\u00f8\u03a9";
		String[] entries = rawData.split(delimiter);
		
		// Any other field count, such as a name containing the delimiter, leaves the object
		// unchanged. An unknown enum name makes valueOf throw IllegalArgumentException.
		if(entries.length == 5) {
			this.firstname = entries[0];
			this.lastname = entries[1];
			this.mail = entries[2];
			this.state = UserState.valueOf(entries[3]);
			this.role = UserRoles.valueOf(entries[4]);
		}
	}
	
	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public Boolean hasPassword() {
		// 64 is the length of a hex SHA-256 digest (32 bytes, two digits each), so the default
		// empty string reports false.
		return this.password != null && this.password.length() == 64 ? true : false;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		// Stores the digest instead of the given text, so getPassword returns the 64-digit hex
		// hash.
		this.password = bin2hex(getHash(password));
	}

	public String getOrganisation() {
		return organisation;
	}

	public void setOrganisation(String organisation) {
		this.organisation = organisation;
	}

	public String getCertification() {
		return certification;
	}

	public void setCertification(String certification) {
		this.certification = certification;
	}

	public UserState getState() {
		return state;
	}

	public void setState(UserState state) {
		this.state = state;
	}
	
	public String getStateValue() {
		return stateValue;
	}
	
	public void setStateValue(String stateValue) {
		this.stateValue = stateValue;
	}
	
	public String getCountyValue() {
		return countyValue;
	}
	
	public void setCountyValue(String countyValue) {
		this.countyValue = countyValue;
	}

	public UserRoles getRole() {
		return role;
	}

	public void setRole(UserRoles role) {
		this.role = role;
	}
	
	public void handleRoles(ArrayList<String> receivedRoles) {
		if(receivedRoles.size() == 0) {
			this.role = UserRoles.None;
		} else {
			this.role = UserRoles.None;
			// The three checks exclude each other: both roles give All, only READ_PROTOCOL gives
			// Protocols, only CALL_MEMBER gives Call, and neither keeps None.
			if(receivedRoles.contains("READ_PROTOCOL") && receivedRoles.contains("CALL_MEMBER")) {
				this.role = UserRoles.All;
			}
			if(receivedRoles.contains("READ_PROTOCOL") && !receivedRoles.contains("CALL_MEMBER")) {
				this.role = UserRoles.Protocols;
			} 
			if(!receivedRoles.contains("READ_PROTOCOL") && receivedRoles.contains("CALL_MEMBER")) {
				this.role = UserRoles.Call;
			} 
		}
	}
	
	public void handleState(String receivedState) {
		// Matches are exact and case-sensitive; any other value gives UserStateUnknown, and null
		// throws NullPointerException.
		if(receivedState.equals("blocked")) {
			this.state = UserState.UserStateBlocked;
		} else if(receivedState.equals("pending")) {
			this.state = UserState.UserStatePending;
		} else if(receivedState.equals("granted")) {
			this.state = UserState.UserStateGranted;
		} else {
			this.state = UserState.UserStateUnknown;
		}
	}
	
	public boolean isValid() {
		boolean valid = true;
		// The defaults are empty strings, so a user from the no-argument constructor is invalid
		// until first name, last name and mail are set.
		if(this.firstname.length() <= 0 || this.lastname.length() <= 0 || this.mail.length() <= 0) {
			valid = false;
		}
		
		return valid;
	}
	
	public boolean isGPSAccessGranted() {
		// Both conditions must hold, so a granted user with role Protocols or None is refused.
		return this.state == UserState.UserStateGranted 
				&& (this.role == UserRoles.All || this.role == UserRoles.Call);
	}
	
	public boolean isProtocolAccessGranted() {
		return this.state == UserState.UserStateGranted 
				&& (this.role == UserRoles.All || this.role == UserRoles.Protocols);
	}
	
	public static byte[] getHash(String password) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("SHA-256");
		} catch (Exception e) {}
		digest.reset();
		// Encodes the text with the platform default charset before hashing, and returns 32 bytes.
		return digest.digest(password.getBytes());
	}
	
	public static String bin2hex(byte[] data) {
	    StringBuffer hex = new StringBuffer();
	    for (int i = 0; i < data.length; i++) {
	        // data[i] & 0xff gives 0 to 255, and adding 0x100 always yields three hex digits,
	        // whose leading 1 is cut. Byte 10 gives 266, which is "10a", so "0a"; byte -1 gives
	        // 511, which is "1ff", so "ff".
	        hex.append(Integer.toString( ( data[i] & 0xff ) + 0x100, 16).substring( 1 ));
	    }
	    return hex.toString();
	} 
}
