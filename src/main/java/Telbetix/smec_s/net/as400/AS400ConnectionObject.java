/*
 * Holds everything one AS400 connection uses: the AS400 system object, an optional ProgramCall and
 * a table of data queues keyed by name, on top of the connection record kept by the base class.
 * setAS400 must be called before the port methods, which use the stored AS400. Queues should be
 * added and removed only through the list methods, so that the table and the base class's queue
 * registration stay in step.
 */
package Telbetix.smec_s.net.as400;

import Telbetix.smec_s.net.AbstractConnectionObject;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.BaseDataQueue;
import com.ibm.as400.access.ProgramCall;

import java.util.Hashtable;

public class AS400ConnectionObject extends AbstractConnectionObject
{
	protected AS400 iAS400 = null;
	protected ProgramCall iProgramCall = null;
	public Hashtable<String, BaseDataQueue> iAS400QueueList = new Hashtable<String, BaseDataQueue>();
	
	public AS400ConnectionObject(String aCodiceConnessione)
	{
		super(aCodiceConnessione);
	}

	public void setAS400(AS400 aAS400)
	{
		iAS400 = aAS400;
	}

	public AS400 getAS400()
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
		// A name that is already present is ignored, so the first queue stored under it is kept
		// and registerQueue runs once per name.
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
		// The system name is appended only once an AS400 has been set.
		if(getAS400() != null)
			b.append(", AS400=").append(getAS400().getSystemName());
		return b.toString();
	}
}
