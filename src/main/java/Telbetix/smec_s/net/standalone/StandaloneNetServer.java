/*
 * Implements the network server contract with no remote system behind it, so calls made through
 * AbstractNetServer complete locally at once. Queue creation, lookup and writes report false, and
 * reads and peeks return null. Connection, ping, credential and password checks report success,
 * and deleteQueue also returns true. Lifecycle and queue-maintenance calls such as disconnect,
 * close, releaseResources, preloadQueue and clearQueue do nothing, so no state is kept between
 * calls and the session ID is used only when a connection object is built.
 */
package Telbetix.smec_s.net.standalone;

import Telbetix.smec_s.net.AbstractConnectionObject;
import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.net.ChangePasswordException;
import Telbetix.smec_s.net.CheckConnectionException;
import Telbetix.smec_s.net.NetBaseObject;
import Telbetix.smec_s.net.NetCommunicationException;
import Telbetix.smec_s.net.NetServerConnectionFailedException;
import Telbetix.smec_s.net.ValidateUserException;

import java.awt.Frame;
import java.io.UnsupportedEncodingException;

public class StandaloneNetServer extends AbstractNetServer {

	@Override
	public void executeProgram(String aSessionID, NetBaseObject aNetComObj) {		
	}

	@Override
	public boolean createQueue(String aSessionID, String aQueueLib, String aQueueName, String aQueueDescription) {
		return false;
	}

	@Override
	public boolean existQueue(String aSessionID, String aQueueLib, String aQueueName) {
		return false;
	}

	@Override
	public boolean createKeyedQueue(String aSessionID, String aQueueLib, String aQueueName, int aKeyLenght, String aQueueDescription) {
		return false;
	}

	@Override
	public boolean existKeyedQueue(String aSessionID, String aQueueLib, String aQueueName) {
		return false;
	}

	@Override
	public void preloadQueue(String aSessionID, String aQueueLib, String aQueueName) {
	}

	@Override
	public void unloadQueue(String aSessionID, String aQueueLib, String aQueueName) {
	}

	@Override
	public boolean isKeyedQueue(String aSessionID, String aQueueLib, String aQueueName) {
		return false;
	}

	@Override
	public boolean isGuiEnvironment(String aSessionID) {
		return false;
	}

	/**
	 * Every argument except the session ID is ignored, so any system, user, password or program
	 * yields a connection and NetServerConnectionFailedException is never thrown from here.
	 */
	@Override
	public AbstractConnectionObject connectToServer(String aSessionID, String aSystem, String aUser, String aPassword, String aEnvironment, String aLib, String aPgm,
			boolean aIsGuiEnvironment, int aCcsid, String aAuthMode, String aApplicationUser) throws NetServerConnectionFailedException {
		return new StandaloneConnectionObject(aSessionID);
	}

	@Override
	public boolean writeToKeyedQueue(String aSessionID, String aQueueKey, String aQueueLib, String aQueueName, String aValue) throws NetCommunicationException {
		return false;
	}

	@Override
	public boolean writeToQueue(String aSessionID, String aQueueLib, String aQueueName, String aValue) throws NetCommunicationException {
		return false;
	}

	/**
	 * No queue is read and aWait is not honoured: the method returns null at once, which callers
	 * receive as nothing having been read.
	 */
	@Override
	public String readFromKeyedQueue(String aSessionID, String aQueueKey, String aQueueLib, String aQueueName, int aWait) throws NetCommunicationException {
		return null;
	}

	@Override
	public String readFromQueue(String aSessionID, String aQueueLib, String aQueueName, int aWait) throws NetCommunicationException {
		return null;
	}

	@Override
	public String peekFromKeyedQueue(String aSessionID, String aQueueLib, String aQueueKey, String aQueueName) throws NetCommunicationException {
		return null;
	}

	@Override
	public String peekFromQueue(String aSessionID, String aQueueLib, String aQueueName) throws NetCommunicationException {
		return null;
	}

	@Override
	public void clearQueue(String aSessionID, String aQueueLib, String aQueueName, String aQueueKey) {
	}

	/**
	 * Unlike the create and exist methods, which answer false, deletion reports success even
	 * though no queue was ever created.
	 */
	@Override
	public boolean deleteQueue(String aSessionID, String aQueueLib, String aQueueName) {
		return true;
	}

	@Override
	public void disconnect(String aSessionID) {
	}

	@Override
	public void close(String aSessionID) {
	}
	
	@Override
	public void releaseResources(String aSessionID) {
	}

	/**
	 * Returns true immediately; aTimeout is not used, so the call never waits.
	 */
	@Override
	public boolean pingServer(String aSessionID, int aTimeout) {
		return true;
	}

	@Override
	public int getNetServerType() {
		return 4;
	}

	/**
	 * String.getBytes() encodes with the platform default charset, so the bytes depend on the
	 * JVM's settings; a null argument raises NullPointerException, and
	 * UnsupportedEncodingException is never thrown here.
	 */
	@Override
	public byte[] convertString(String string) throws UnsupportedEncodingException {
		return string.getBytes();
	}

	/**
	 * Any server, user and password pair is accepted; the same holds for checkConnection and
	 * changeUserPassword below, none of which throws its declared exception.
	 */
	@Override
	public boolean validateUser(String server, String user, String password) throws ValidateUserException {		
		return true;
	}

	@Override
	public boolean checkConnection() throws CheckConnectionException {
		return true;
	}

	@Override
	public boolean changeUserPassword(String aServer, String aUser, String aOldPassword, String aNewPassword) throws ChangePasswordException {
		return true;
	}

	@Override
	public void changePassword(String aSessionID, Frame aFather) {			
	}
}
