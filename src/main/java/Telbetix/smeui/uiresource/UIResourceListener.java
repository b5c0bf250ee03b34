/*
 * Runs one background thread, started in the private constructor, that scans the registered files
 * while isThreadActive is set and sleeps ten seconds between scans. add, remove and each scan lock
 * SYNCHRO, so the map is never edited during a scan. shutdown clears the flag and interrupts the
 * sleep so the thread exits. Callers obtain the single instance through getInstance, which creates
 * it, and starts the thread, on first use.
 */
package Telbetix.smeui.uiresource;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiresource.connector.ResourceURI;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Singleton that watches local copies of remote resources and, every 10 seconds, uploads any file
 * whose size differs from the size recorded at registration or at its last upload.
 */
public class UIResourceListener {

	private static UIResourceListener instance;
	/**
	 * Loop condition for the monitor thread; only shutdown clears it.
	 */
	private boolean isThreadActive = true;
	private long lastModified;
	private Thread iMonitor;
	/**
	 * Lock shared by the monitor thread and callers of add and remove.
	 */
	private final Object SYNCHRO = new Object();

	/**
	 * Keyed by canonical path, so one file reached by different paths has one entry; adding it
	 * again replaces the entry and resets its baseline size.
	 */
	Hashtable <String, UIRemoteResourceInfo> resourceList = new Hashtable <String, UIRemoteResourceInfo>();
	
	private UIResourceListener() {
		
		this.iMonitor = new Thread("ResourceListener") {			
			public void run() 
			{
				while(UIResourceListener.this.isThreadActive)
				{
					doAction();
					try 
					{
						// The sleep runs outside the lock, so add and remove can proceed between
						// scans.
						iMonitor.sleep(10000);
						iMonitor.yield();
					} catch (InterruptedException e) {}
				} 
			}			
		};			
		iMonitor.start();
		
	}

	public void shutdown() 
	{
		isThreadActive = false;
		try 
		{
			// Interrupting wakes the sleep; the exception is swallowed and the loop re-reads the
			// cleared flag and exits.
			iMonitor.interrupt();
		}
		catch(Exception exc){}
	}
	
	public void add(File f,ResourceURI uri){
		// A null file, a missing file or a null URI is ignored without any message.
		if(f==null||!f.exists()||uri==null)
			return;
		
		synchronized (SYNCHRO) 
		{
			try 
			{
				// Records the baseline size; e.g. registered at 2048 bytes, a later size of 2100
				// makes the next scan upload.
				resourceList.put(f.getCanonicalPath(),new UIRemoteResourceInfo(f,uri,f.lastModified(),f.length()));
			} catch (IOException e) 
			{
				LogManager.error(e);
			}
			
		}
	}
	private void doAction() 
	{
		synchronized (SYNCHRO) {
			Enumeration<String> keys = resourceList.keys();
			while(keys.hasMoreElements())
			{
				String key = keys.nextElement();
				UIRemoteResourceInfo info = resourceList.get(key);
				// Change is detected by length only; the stored size is refreshed after each
				// upload.
				if(info.getLocalFile().exists() && info.getLocalFile().length()!=info.getSize())
				{
					// Builds a batch-mode PUT request: object 1 is the local path, object 2 the
					// target URI, with overwrite and check set.
					UIFunInputStructure funInput=new UIFunInputStructure();
					funInput.setCompServFunMetodo("INT", UIResourceServiceManager.SERVICE, "PUT");
					funInput.setOggetto(1, "J1", "PATHFILE",info.getLocalFile().getAbsolutePath());
					funInput.setOggetto(2, "J9", "FIL",info.getResourceURI().toString());
					funInput.setParamValue("OVERWRITE","YES");
					funInput.setParamValue("CHECK","YES");
					funInput.setModoGrafico(UIFunInputStructure.GRAPH_MODE_BCH);
					LogManager.info(LogManager.LOGGER.ALL,"UIResourceListener. Carico su server il file: "+info.getLocalFile().getName());
					 // With a main frame the request goes through the session transaction;
					 // otherwise it is sent directly with readXml.
					 if(MainGuiFrame.getFramePrincipale()!=null)
					 {
						 SessionManager.getInstance().getTransaction().guiActionRequested(funInput.toString());
					 }
					 else
					 {
						 UIXmlProvider.readXml(funInput);
					 }
					 info.setLastModified(info.getLocalFile().lastModified());
					 // Replaces the entry with the current size, so the file is uploaded again
					 // only if its length changes again.
					 resourceList.put(key, new UIRemoteResourceInfo(info.getLocalFile(), info.getResourceURI(), info.getLocalFile().lastModified(), info.getLocalFile().length()));
					try {
						// Pauses 100 ms between uploads in one scan while still holding the lock.
						Thread.currentThread().sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}	
		}
	}


	public static UIResourceListener getInstance()
	{
		if(instance==null)
		{
			instance=new UIResourceListener();
		}
		return instance;
	}
	
	public static boolean isInitialized(){
		return instance!=null;
	}

	public void remove(ResourceURI myUri) {
		synchronized (SYNCHRO) {
			Enumeration<String> keys = resourceList.keys();
			while(keys.hasMoreElements())
			{
				String key = keys.nextElement();
				UIRemoteResourceInfo info = resourceList.get(key);
				// URIs are compared as strings, ignoring case; only the first matching entry is
				// removed.
				if(info.getResourceURI().toString().equalsIgnoreCase(myUri.toString())){
					resourceList.remove(key);
					break;
				}
			}
		}
	}
}
