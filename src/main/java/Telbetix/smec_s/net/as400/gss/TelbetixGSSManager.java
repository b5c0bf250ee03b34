package Telbetix.smec_s.net.as400.gss;

import java.security.Provider;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * GSSManager passato ad AS400 per l'accesso con il ticket Kerberos dell'utente: affida ogni
 * operazione al GSSManager della JVM.
 */
public class TelbetixGSSManager extends GSSManager {
	/**
	 * Every method below passes its arguments to this manager unchanged and returns its result, so
	 * behaviour matches the JVM's GSSManager.
	 */
	private final GSSManager iManager = GSSManager.getInstance();

	public Oid[] getMechs() {
		return iManager.getMechs();
	}

	public Oid[] getNamesForMech(Oid mech) throws GSSException {
		return iManager.getNamesForMech(mech);
	}

	public Oid[] getMechsForName(Oid nameType) {
		return iManager.getMechsForName(nameType);
	}

	public GSSName createName(String nameStr, Oid nameType) throws GSSException {
		return iManager.createName(nameStr, nameType);
	}

	public GSSName createName(byte[] name, Oid nameType) throws GSSException {
		return iManager.createName(name, nameType);
	}

	public GSSName createName(String nameStr, Oid nameType, Oid mech) throws GSSException {
		return iManager.createName(nameStr, nameType, mech);
	}

	public GSSName createName(byte[] name, Oid nameType, Oid mech) throws GSSException {
		return iManager.createName(name, nameType, mech);
	}

	public GSSCredential createCredential(int usage) throws GSSException {
		return iManager.createCredential(usage);
	}

	public GSSCredential createCredential(GSSName name, int lifetime, Oid mech, int usage) throws GSSException {
		return iManager.createCredential(name, lifetime, mech, usage);
	}

	public GSSCredential createCredential(GSSName name, int lifetime, Oid[] mechs, int usage) throws GSSException {
		return iManager.createCredential(name, lifetime, mechs, usage);
	}

	/**
	 * Initiator context toward peer. A null mech uses the default mechanism, and a null myCred
	 * uses the default credential.
	 */
	public GSSContext createContext(GSSName peer, Oid mech, GSSCredential myCred, int lifetime) throws GSSException {
		return iManager.createContext(peer, mech, myCred, lifetime);
	}

	/**
	 * Acceptor context for incoming tokens.
	 */
	public GSSContext createContext(GSSCredential myCred) throws GSSException {
		return iManager.createContext(myCred);
	}

	/**
	 * Rebuilds a context exported by another process.
	 */
	public GSSContext createContext(byte[] interProcessToken) throws GSSException {
		return iManager.createContext(interProcessToken);
	}

	/**
	 * Providers added here affect only iManager, which every call of this class uses.
	 */
	public void addProviderAtFront(Provider p, Oid mech) throws GSSException {
		iManager.addProviderAtFront(p, mech);
	}

	public void addProviderAtEnd(Provider p, Oid mech) throws GSSException {
		iManager.addProviderAtEnd(p, mech);
	}
}
