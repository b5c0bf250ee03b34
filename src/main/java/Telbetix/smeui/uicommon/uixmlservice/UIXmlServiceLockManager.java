package Telbetix.smeui.uicommon.uixmlservice;

import java.util.Hashtable;

/**
 * Gestione delle lock su ogni server 
 * identificato dall'ID di sessione.
 *
 */
public class UIXmlServiceLockManager {
	
	private static UIXmlServiceLockManager 			instance;
	private Hashtable<String,UIXmlServiceLock> 		lockHashtable;

	/**
	 * Costruttore, creo l'hashtable.
	 */
	private UIXmlServiceLockManager(){
		lockHashtable = new Hashtable<String, UIXmlServiceLock>();
	}
	
	
	/**
	 * Istanza singleton del lock-manager.
	 */
	public static synchronized UIXmlServiceLockManager getInstance(){
		// Lazy creation with synchronization, like getLock.
		if(instance == null) {
			instance = new UIXmlServiceLockManager();
		}
		return instance;
	}
	
	
	/**
	 * Recupero o creo il lock per il server del quale ho 
	 * l'ID di sessione.
	 * 
	 * @param		aServerSessionID		Id di sessione come stringa
	 * @return											Lock richiesto
	 */
	public synchronized UIXmlServiceLock getLock(String aServerSessionID){
		UIXmlServiceLock lock = lockHashtable.get(aServerSessionID);
		if(lock == null){
			lock = new UIXmlServiceLock();
			lockHashtable.put(aServerSessionID, lock);
		}
		
		return lock;
	}

}
