/*
 * Plain record for one ACCOUNT_TYPE row, read and written by AccountTypeDao. All six fields are
 * boxed, so a SQL NULL in any column maps to a null field and back. The copy constructor and
 * updateInfo copy every field, including the id.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao;

public class AccountType {

	private Long id;
	private Long account_type_id;
	private Long contacts_id;
	private Long contacts_system_id;
	private String account_type;
	private String account_name;

	public AccountType() {
	}

	public AccountType(Long id) {
		this.id = id;
	}

	/**
	 * Copies through updateInfo, so a null source throws NullPointerException.
	 */
	public AccountType(AccountType account_type) {
		this.updateInfo(account_type);
	}

	public AccountType(Long id, Long account_type_id, Long contacts_id, Long contacts_system_id, String account_type, String account_name) {
		this.id = id;
		this.account_type_id = account_type_id;
		this.contacts_id = contacts_id;
		this.contacts_system_id = contacts_system_id;
		this.account_type = account_type;
		this.account_name = account_name;
	}

	public String getAccount_name() {
		return account_name;
	}

	public String getAccount_type() {
		return account_type;
	}

	public Long getAccount_type_id() {
		return account_type_id;
	}

	public Long getContacts_id() {
		return contacts_id;
	}

	public Long getContacts_system_id() {
		return contacts_system_id;
	}

	public Long getId() {
		return id;
	}

	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}

	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}

	public void setAccount_type_id(Long account_type_id) {
		this.account_type_id = account_type_id;
	}

	public void setContacts_id(Long contacts_id) {
		this.contacts_id = contacts_id;
	}

	public void setContacts_system_id(Long contacts_system_id) {
		this.contacts_system_id = contacts_system_id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * The id is copied too, so afterwards this object refers to the same database row as the
	 * source.
	 */
	public void updateInfo(AccountType account_type) {
		this.setId(account_type.getId());
		this.setAccount_type_id(account_type.getAccount_type_id());
		this.setContacts_id(account_type.getContacts_id());
		this.setContacts_system_id(account_type.getContacts_system_id());
		this.setAccount_type(account_type.getAccount_type());
		this.setAccount_name(account_type.getAccount_name());
	}

}
