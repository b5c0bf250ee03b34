/*
 * Stand-in for the outside library com.skype (Skype client API), which no registry serves.
 * No Skype client is reached from here: registering a listener or an application always fails with a
 * SkypeException, so no message, call, user or chat object is ever delivered.
 * User: a user of the client (never created here).
 */
package com.skype;

import java.util.Date;

public interface User {

	String getId();

	String getAbout() throws SkypeException;

	String getCity() throws SkypeException;

	String getCountry() throws SkypeException;

	String getDisplayName() throws SkypeException;

	String getFullName() throws SkypeException;

	String getHomePageAddress() throws SkypeException;

	String getHomePhone() throws SkypeException;

	String getLauguage() throws SkypeException;

	String getMobilePhone() throws SkypeException;

	String getMoodMessage() throws SkypeException;

	String getOfficePhone() throws SkypeException;

	String getProvince() throws SkypeException;

	Date getBirthDay() throws SkypeException;

	Object getOnlineStatus() throws SkypeException;

	Object getSex() throws SkypeException;
}
