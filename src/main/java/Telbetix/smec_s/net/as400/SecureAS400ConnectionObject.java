/*
 * Same holder as the plain AS400 connection object, but built around a SecureAS400, which the IBM
 * library connects over SSL. It keeps the system object, an optional ProgramCall and a table of
 * data queues keyed by name. setAS400 must come before the port methods, and queues must pass
 * through the list methods so the base class registration matches the table.
 */
package Telbetix.smec_s.net.as400;

import Telbetix.smec_s.net.AbstractConnectionObject;

import com.ibm.as400.access.BaseDataQueue;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.SecureAS400;

import java.util.Hashtable;

public class SecureAS400ConnectionObject extends AbstractConnectionObject
{
	protected SecureAS400 iAS400 = null;
	protected ProgramCall iProgramCall = null;
	public Hashtable<String, BaseDataQueue> iAS400QueueList = new Hashtable<String, BaseDataQueue>();
	
	public SecureAS400ConnectionObject(String aCodiceConnessione)
	{
		super(aCodiceConnessione);
	}

	public void setAS400(SecureAS400 aAS400)
	{
		iAS400 = aAS400;
	}

	public SecureAS400 getAS400()
	{
		return iAS400;
	}
	
	public void setProgramCall(ProgramCall aProgramCall)
	{
		iProgramCall = aProgramCall;
	}
	
	public ProgramCall getProgramCall()
	{
		return iProgramCall;
	}
	
	public void addQueueToList(String aQueueName, BaseDataQueue aQueue)
	{
		// Duplicate names are skipped, so the first queue stored under a name stays and
		// registerQueue is not called twice for it.
		if(!iAS400QueueList.containsKey(aQueueName))
		{
			iAS400QueueList.put(aQueueName, aQueue);
			registerQueue(aQueueName);
		}
	}
	
	public void removeQueueFromList(String aQueueName)
	{
		if(iAS400QueueList.containsKey(aQueueName))
		{
			iAS400QueueList.remove(aQueueName);
			unregisterQueue(aQueueName);
		}
	}
	
	public BaseDataQueue getQueueFromList(String aQueueName)
	{
		return iAS400QueueList.get(aQueueName);
	}

	public void setServicePort(int service, int port)
	{
		// Passes straight through to the stored SecureAS400, which throws NullPointerException if
		// setAS400 has not been called.
		iAS400.setServicePort(service, port);
	}
	
	public int getServicePort(int service)
	{
		return iAS400.getServicePort(service);
	}

	public String toString()
	{
		StringBuilder b = new StringBuilder();
		b.append(super.toString());
		// The system name is added only when a SecureAS400 is present.
		if(getAS400() != null)
			b.append(", AS400=").append(getAS400().getSystemName());
		return b.toString();
	}
}
