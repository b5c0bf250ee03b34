/*
 * Stand-in for the outside library com.skype (Skype client API), which no registry serves.
 * No Skype client is reached from here: registering a listener or an application always fails with a
 * SkypeException, so no message, call, user or chat object is ever delivered.
 * Friend: a contact of the user (never created here).
 */
package com.skype;

public interface Friend extends User {
}
