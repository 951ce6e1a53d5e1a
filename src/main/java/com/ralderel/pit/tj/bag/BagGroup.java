package com.ralderel.pit.tj.bag;

/**
 * A person the bag is booked for. The account id is its key.
 */
public class BagGroup {

	private String name;
	private String sex;
	private String age;
	private String accountId;
	
	public String getKey() {
		return accountId;
	}
	
	public String getName() {
		return name;
	}
	
	public String getSex() {
		return sex;
	}
	
	public String getAge() {
		return age;
	}
	
	public String getAccountId() {
		return accountId;
	}
	
	public BagGroup(String name, String sex, String age, String accountId) {
		this.name = name;
		this.sex = sex;
		this.age = age;
		this.accountId = accountId;
	}
	
}
