package com.talbenex.vault;

/**
 * Hands the chosen contact's name and phone from one screen to the next.
 */
public class Global {

	private static Global instance = null;
	private String name;
	private String phone;
	protected Global() {
	}
	
	/**
	 * Lazy and unsynchronized; the fields are null until set and last only as long as the process.
	 */
	public static Global getInstance() {
		if(instance == null) {
			instance = new Global();
		}
		return instance;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
}
