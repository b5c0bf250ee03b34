/*
 * Turns one operation object into a concrete action, which is either a transfer over a TCP socket
 * to a remote SMENS agent or a job run directly: an AS/400 command or program, email, FTP,
 * printing, a command list, PDF generation or a version reply. A constructor first copies the
 * target address, an operation-type keyword and the CommunicationData payload out of the operation
 * through extractDataFromOperation. It then opens a socket to that address only when the address
 * looks like a host name. works() later dispatches on the keyword, passing socket-bound types to
 * SendManager through getSocketOutputStream and the rest to the matching manager class. close()
 * releases the socket once the work is done. Failures are reported through SystemManager.println
 * and SystemManager.exit with a numeric code.
 */
package Telbetix.smens;

import Telbetix.smens.manager.AS400FTPManager;
import Telbetix.smens.manager.AS400Manager;
import Telbetix.smens.manager.CommandListManager;
import Telbetix.smens.manager.FTPManager;
import Telbetix.smens.manager.MailManager;
import Telbetix.smens.manager.PDFGeneratorManager;
import Telbetix.smens.manager.PrintManager;
import Telbetix.smens.manager.SendManager;
import Telbetix.smens.operation.OperationExec;
import Telbetix.smens.operation.OperationExecAS;
import Telbetix.smens.operation.OperationExecPC;
import Telbetix.smens.operation.OperationGeneric;
import Telbetix.smens.operation.OperationInternet;
import Telbetix.smens.operation.OperationInternetEMail;
import Telbetix.smens.operation.OperationInternetFTP;
import Telbetix.smens.operation.OperationMonitor;
import Telbetix.smens.operation.OperationPrint;
import Telbetix.smens.operation.OperationSend;
import Telbetix.smens.operation.OperationSendBinFile;
import Telbetix.smens.operation.OperationSendMember;
import Telbetix.smens.operation.OperationSendSimple;
import Telbetix.smens.operation.OperationSendTextFile;
import Telbetix.smens.utility.FileUtility;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.DataQueue;
import com.ibm.as400.access.ErrorCompletingRequestException;
import com.ibm.as400.access.ExtendedIOException;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileInputStream;
import com.ibm.as400.access.IllegalObjectTypeException;
import com.ibm.as400.access.ObjectDoesNotExistException;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.Record;
import com.ibm.as400.access.SequentialFile;

import java.beans.PropertyVetoException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Inherits the listener vector and the thread name from CommAgent; each constructor passes the
 * same name, "ClientMultithreading", to it.
 */
public class Client extends CommAgent {
	
// Attributi di istanza

	String 		iOperationType	= null;
	/**
	 * Holds a host name for socket operations, but also carries an email address or a path-like
	 * value for other operation types, so the constructors inspect its characters before
	 * connecting.
	 */
	String 		iIP             = null;	//Attributo che indica l'indirizzo IP o Host name a cui inviare la stringa
	/**
	 * Defaults to SystemManager.SERVICE_PORT; only the first constructor replaces it, while the
	 * operation-based constructors keep this default.
	 */
	int  		iPort          	= SystemManager.SERVICE_PORT;	//Attributo che indica la porta TCP su cui operare

	/**
	 * Not read or written anywhere in this class; the live connection is kept in iSocket.
	 */
	Socket 		iSock           = null;	//Attributo di tipo Socket

	/**
	 * Copied from OperationInternetFTP.getDataType; works() only checks whether it equals 3,
	 * mapping 3 to 1 and any other value, including this default of 2, to 0.
	 */
	private int   iFTPDataType		= 2;	// Indica se ASCII o BINARIO
	
	// Dati da inviare
	CommunicationData iDataToSend = null;
	
	/**
	 * Stays null whenever no connection is attempted or the connection fails; existsSocket()
	 * reports on this field, and works() uses that to decide whether socket-based operations may
	 * run.
	 */
	Socket iSocket         = null;
		
	// Indica se il client viene istanziato nel contesto di una Servlet.
	boolean iInServlet = false;
	
	/**
	 * Metodo costruttore.
	 * Metodo che istanzia un oggetto Client.
	 * 
	 * @param aIP (Attributo che indica l'indirizzo IP o HostName a cui inviare la stringa)
	 * @param aPort (Attributo che indica la porta TCP su cui operare)
	 */
	public Client(String aIP, int aPort, SystemManager aAppl) {
		super("ClientMultithreading");
		iPort  = aPort;
		iIP    = aIP;

		// vStep is extended only after the Socket constructor returns, so inside the catch blocks
		// it is still empty and the "@" test below passes.
		String vStep = new String();
		// Because && binds tighter than ||, the socket is skipped when the address is null, or
		// when it contains "/" or "\" together with "@". For example, "user@host/dir" is skipped,
		// while "mail@host" or "dir/file" alone still triggers a connection attempt.
		if (iIP == null || (iIP.indexOf("/") >= 0 || iIP.indexOf("\\") >= 0) && iIP.indexOf("@") >= 0)
			iSocket = null;
		else {
			try {
				// The connection is opened eagerly here, so constructing a Client already contacts
				// the remote agent.
				iSocket = new Socket(iIP,iPort);
				vStep += ": --> Creata la socket";
			}
			catch (UnknownHostException e){
				if (vStep == null || vStep.indexOf("@") < 0) {
					SystemManager.println("Testato parametro ("+iIP+"): operazione di invio mail in corso oppure problemi con il server SMENS remoto su " + iIP + "?"  );
					SystemManager.println(e.toString() + ": " + vStep);
				}
				iSocket = null;
				// An unresolvable host ends in exit code 6, while other I/O failures below use
				// code 5.
				SystemManager.exit(6);
			}
			catch (IOException e) {
				SystemManager.println(e.toString() + ": " + vStep);
				iSocket = null;
				SystemManager.exit(5);
			}
		}
	}

/**
 * Builds a client from an operation; a failed connection leads to SystemManager.exit only when the
 * operation is not an OperationInternetEMail.
 */
public Client(OperationGeneric aOperation) {
	super("ClientMultithreading");
	// Must run before the address test because it fills iIP, iOperationType and iDataToSend; the
	// operation passed in must be non-null, since its getType() is called first.
	extractDataFromOperation(aOperation);
	String vStep = new String();
	// Unlike the first constructor, any single "/", "\" or "@" is enough to skip the connection.
	// File paths and email addresses therefore never reach new Socket, and neither does a VER
	// operation, which leaves iIP null.
	if (iIP == null || iIP.indexOf("/") >= 0 || iIP.indexOf("\\") >= 0 || iIP.indexOf("@") >= 0)
		iSocket = null;
	else {
		try {
			iSocket = new Socket(iIP,iPort);
			vStep += ": --> Creata la socket";
		}
		catch (UnknownHostException e){
			if (vStep == null || vStep.indexOf("@") < 0) {
				SystemManager.println("Testato parametro ("+iIP+"): operazione di invio mail in corso oppure problemi con il server SMENS remoto su " + iIP + "?"  );
				SystemManager.println(e.toString() + ": " + vStep);
				SystemManager.println("e");
			}
			iSocket = null;
			// Email operations keep running without a socket because works() handles E_MAIL_TO
			// without needing one.
			if (aOperation != null && !(aOperation instanceof OperationInternetEMail) )
				SystemManager.exit(6);
		}
		catch (IOException e) {
			SystemManager.println(e.toString() + ": " + vStep);
			iSocket = null;
			if (aOperation != null && !(aOperation instanceof OperationInternetEMail) )
				;
		}
		catch (Exception e) { // Se capitano problemi di qualsiasi altro genere con il file indirizzi...
			if (vStep == null || vStep.indexOf("@") < 0) {
				SystemManager.println("Testato parametro ("+iIP+"): operazione di invio mail in corso tramite file indirizzi oppure problemi con il server SMENS remoto su " + iIP + "?"  );
				SystemManager.println(e.toString() + ": " + vStep);
			}
			iSocket = null;
			if (aOperation != null && !(aOperation instanceof OperationInternetEMail) )
				SystemManager.exit(6);
		}
	}	
}

/**
 * Same flow as the one-argument operation constructor, with an extra flag that records that the
 * client was created from a Servlet; that flag is only stored here.
 */
public Client(OperationGeneric aOperation, boolean aInServlet) {
	super("ClientMultithreading");

	// Runs first so that iIP is known before the connection test below.
	extractDataFromOperation(aOperation);
	// Tiene traccia del fatto che il client sia stato istanziato in una Servlet
	iInServlet = aInServlet;
	
	String vStep = new String();
	// The same character test as the one-argument operation constructor, so paths, email addresses
	// and a null address skip the connection.
	if (iIP == null || iIP.indexOf("/") >= 0 || iIP.indexOf("\\") >= 0 || iIP.indexOf("@") >= 0)
		iSocket = null;
	else {
		try {
			iSocket = new Socket(iIP,iPort);
			vStep += ": --> Creata la socket";
		}
		catch (UnknownHostException e){
			// Se è una operazione Email, avvisa ma ignora l'eccezione
			if (vStep == null || vStep.indexOf("@") < 0) {
				SystemManager.println("Testato parametro ("+iIP+"): operazione di invio mail in corso oppure problemi con il server SMENS remoto su " + iIP + "?"  );
				SystemManager.println(e.toString() + ": " + vStep);
			}
			iSocket = null;
			// Here both an unknown host and any I/O failure lead to exit code 6 for non-email
			// operations.
			if (aOperation != null && !(aOperation instanceof OperationInternetEMail) )
				SystemManager.exit(6);
		}
		catch (IOException e) {
			SystemManager.println(e.toString() + ": " + vStep);
			iSocket = null;
			if (aOperation != null && !(aOperation instanceof OperationInternetEMail) )
				SystemManager.exit(6);
		}
	}	
}

/**
 * True only after a successful new Socket in a constructor; close() does not reset the field.
 */
public boolean existsSocket() { return (iSocket != null); }


/**
 * Metodo di estrazione dei dati dellOperation.
 * Metodo utilizzato in fase di istanziazione di un oggetto di tipo Client per inizializzare IP e dati da inviare.
 * 
 * @param aOperation (Oggetto di tipo OperationGeneric da cui estrarre le informazioni)
 * @return void
 */
public synchronized void extractDataFromOperation(OperationGeneric aOperation)
{
	// Picks the concrete operation class from getType() and getSubtype() and casts to it, so a
	// subtype value has to match the class it is paired with. The address is always read from the
	// "Indirizzo" key of the operation's CommunicationData.
	switch (aOperation.getType())
	{
	// OPERAZIONE DI TIPO SEND
		case OperationGeneric.TYPE_SEND :
			OperationSend vOperSend = (OperationSend)aOperation;
			switch (vOperSend.getSubtype())
			{
				// Send subtypes 0 to 3 map to TEXT, TEXT_FILE, BIN_FILE and MEMBER_FILE, all of
				// which works() sends over the socket.
				case 0 :
					OperationSendSimple vOperSendSimple = (OperationSendSimple)vOperSend;
					iIP = (String)vOperSendSimple.getCommunicationData().getValue("Indirizzo");
					iOperationType = "TEXT";
					iDataToSend = vOperSendSimple.getCommunicationData();
					break;
				case 1 :
					OperationSendTextFile vOperSendTextFile = (OperationSendTextFile)vOperSend;
					iIP = (String)vOperSendTextFile.getCommunicationData().getValue("Indirizzo");
					iOperationType = "TEXT_FILE";
					iDataToSend = vOperSendTextFile.getCommunicationData();
					break;
				case 2 :
					OperationSendBinFile vOperSendBinFile = (OperationSendBinFile)vOperSend;
					iIP = (String)vOperSendBinFile.getCommunicationData().getValue("Indirizzo");
					iOperationType = "BIN_FILE";
					iDataToSend = vOperSendBinFile.getCommunicationData();
					break;
				case 3 :
					OperationSendMember vOperSendMember = (OperationSendMember)vOperSend;
					iIP = (String)vOperSendMember.getCommunicationData().getValue("Indirizzo");
					iOperationType = "MEMBER_FILE";
					iDataToSend = vOperSendMember.getCommunicationData();
					break;
				default: break;
		}
		break;
	// OPERAZIONE DI TIPO EXEC
		case OperationGeneric.TYPE_EXEC :
			OperationExec vOperExec = (OperationExec)aOperation;
			switch (vOperExec.getSubtype()) 
			{
				case 0 :
					OperationExecAS vOperExecAS = (OperationExecAS)vOperExec;					
					iIP = (String)vOperExecAS.getCommunicationData().getValue("Indirizzo");
					// Execution mode 1 selects a single command (EXEC_AS_COMM); any other mode
					// selects a program call (EXEC_AS_PROG).
					iOperationType = (vOperExecAS.getExecutionMode() == 1) ? "EXEC_AS_COMM":"EXEC_AS_PROG";
					iDataToSend = vOperExec.getCommunicationData();
					break;
				case 1 :
					OperationExecPC vOperExecPC = (OperationExecPC)vOperExec;
					iIP = (String)vOperExecPC.getCommunicationData().getValue("Indirizzo");
					// Execution mode 0 runs an executable on the remote PC (EXEC_PC); any other
					// mode opens the file there (OPEN_PC).
					iOperationType = (vOperExecPC.getExecutionMode() == 0) ? "EXEC_PC":"OPEN_PC";
					iDataToSend = vOperExec.getCommunicationData();
					break;
				case 2 :
					OperationPrint vOperPrint = (OperationPrint)vOperExec;
					iIP = (String)vOperPrint.getCommunicationData().getValue("Indirizzo");
					iOperationType = "PRINT";
					iDataToSend = vOperExec.getCommunicationData();
					break;
				case 3:
					iIP = (String)vOperExec.getCommunicationData().getValue("Indirizzo");					
					iOperationType = "CMD_LST";
					iDataToSend = vOperExec.getCommunicationData();
					break;
				case 4:
					iIP = (String)vOperExec.getCommunicationData().getValue("Indirizzo");
					iOperationType = "PDF";
					iDataToSend = vOperExec.getCommunicationData();
					break;
				// VER sets no address, so iIP stays null, no socket is opened, and the reply goes
				// to a data queue instead.
				case 5:
					iOperationType = "VER";
					iDataToSend = vOperExec.getCommunicationData();
					break;
				default: break;
			}
			break;
	// OPERAZIONE DI TIPO INTERNET
		case OperationGeneric.TYPE_INTERNET :
			OperationInternet vOperInternet = (OperationInternet)aOperation;
			switch (vOperInternet.getSubtype())
			{
				case 0 :
					OperationInternetFTP vOperIntFTP = (OperationInternetFTP)vOperInternet;
					iIP = (String)vOperIntFTP.getCommunicationData().getValue("Indirizzo");
					// For Internet operations the keyword is taken verbatim from
					// "Tipo_Operazione", so it has to match the literals tested in works(), such
					// as FTP_GET, FTP_PUT or E_MAIL_TO.
					iOperationType = (String)vOperIntFTP.getCommunicationData().getValue("Tipo_Operazione");
					iDataToSend = vOperIntFTP.getCommunicationData();
					// Only the FTP subtype copies a data type; email leaves iFTPDataType at its
					// previous value.
					iFTPDataType = vOperIntFTP.getDataType();
					break;
				case 1 :
					OperationInternetEMail vOperIntEM = (OperationInternetEMail)vOperInternet;
					iIP = (String)vOperIntEM.getCommunicationData().getValue("Indirizzo");
					iOperationType = (String)vOperIntEM.getCommunicationData().getValue("Tipo_Operazione");
					iDataToSend = vOperIntEM.getCommunicationData();
					break;
				default: break;
			}
			break;
	//OPERAZIONE DI TIPO MONITOR
		case OperationGeneric.TYPE_MONITOR :
			// Monitor operations are cast but set none of the fields, so iIP, iOperationType and
			// iDataToSend keep whatever they held before.
			OperationMonitor vOperMoni = (OperationMonitor)aOperation;
			switch (vOperMoni.getSubtype())
			{	
				default: break;
			}
			break;
		default: break;
	}
}
/**
 * Esegue l'operazione estratta in fase di istanziazione.
 * 
 * @return void
 */
public synchronized void works() {

	// Runs the operation chosen by extractDataFromOperation through an else-if chain on
	// iOperationType; the first branch whose keyword matches, and whose socket test passes where
	// there is one, is the only one executed.
	String vStep = "Fase di spedizione";
	SystemManager.println(vStep);

	BufferedOutputStream vBuffOut = null;
	// Socket-bound branches need both the keyword and an open socket; otherwise control falls to
	// the final branches, which end with exit code 5.
	if ( iOperationType.equals("TEXT_FILE") && existsSocket()) {
		SystemManager.println("Operazione SEND_FILE_TEXT");
		vBuffOut = getSocketOutputStream(iSocket);
		String vOriginalFilePath = (String)iDataToSend.getValue("Orig_File_Path");
		String vDestFilePath 	 = (String)iDataToSend.getValue("Dest_File_Path");
		
		BufferedInputStream vBuffIn 	= null;
		
		// Su OS/400 il contenuto del file viene letto per intero e poi inviato
		String vSystemType = "";
		// If reading the property is refused, vSystemType stays "" and the non-OS/400 branch is
		// taken.
		try { vSystemType = System.getProperty("os.name"); } 
		catch(SecurityException e) { SystemManager.debugln(e.toString()); }
		// On OS/400 the whole file is loaded into memory before sending; elsewhere it is streamed
		// straight from disk.
		if(vSystemType.equalsIgnoreCase("OS/400") && !iOperationType.equals("MEMBER_FILE")) {
			AS400 vLocalHost = new AS400("localhost",ConfigurationManager.getSystemUser(),ConfigurationManager.getDecodedSystemPassword());
			try {vLocalHost.setGuiAvailable(false);} 
			catch (PropertyVetoException e1) {SystemManager.println("Errore su disabilitazione Gui As400: " + e1.toString());}
	        try {
	        	File vFileAS = FileUtility.getFile(vOriginalFilePath);
	        	SystemManager.println("Accedo al file " + vFileAS.getAbsolutePath());
	        	if(vFileAS.exists()) {
	        		String vFileContent = new String();
	        		// Reads in chunks of SystemManager.BUFF_SIZE bytes, turns each chunk into a
	        		// String with the default charset and appends it, so memory use grows with the
	        		// size of the file.
	        		RandomAccessFile vRAFile = new RandomAccessFile(vFileAS,"r");
	    			SystemManager.println("Creato accesso per lettura dal file " + vFileAS.getAbsolutePath());
	        		byte vBuff[] = new byte[SystemManager.BUFF_SIZE];
	        		int vRet = 0;
	        		while((vRet = vRAFile.read(vBuff)) != -1)
	        			vFileContent = vFileContent.concat(new String(vBuff, 0, vRet));	        			
	        		// The collected text is encoded back to bytes with the default charset and
	        		// wrapped as an input stream, so SendManager sees the same kind of stream as
	        		// in the direct-read branch.
	        		vBuffIn = new BufferedInputStream(new ByteArrayInputStream(vFileContent.getBytes()));
	        		SystemManager.println("Effettuata lettura da file.");
	        	}
	        	else {
	            	SystemManager.println("Il file sorgente non esiste");
	            	SystemManager.exit(17);        		
	        	}	        	
		    } catch (IOException e) {
		    	SystemManager.println("Problemi nel creare lo stream di input per il file AS. " + e.toString());
		        SystemManager.exit(17);
		    }
	    }
	    // Negli altri sistemi il file viene letto direttamente...
		else
		    try { vBuffIn = new BufferedInputStream( new FileInputStream(vOriginalFilePath) ); }
		    catch (FileNotFoundException efnf) { 
		    	SystemManager.println("Eccezione di FileNotFound nella creazione del BufferedInputStream in works() di client: " + efnf.getMessage()); 
		    	SystemManager.exit(17);
		    }
		// Hands the source stream, the socket stream, the type keyword and the destination path to
		// SendManager, which performs the transfer over the socket.
		SendManager.send(vBuffIn,vBuffOut,iOperationType,vDestFilePath);
	}
	else if (iOperationType.equals("MEMBER_FILE") && existsSocket()) {
		SystemManager.println("SEND_MEMBER");
		vBuffOut = getSocketOutputStream(iSocket);
		String vOriginalFile = (String)iDataToSend.getValue("Orig_File_Path");
		String vDestFilePath = (String)iDataToSend.getValue("Dest_File_Path");
		
		BufferedInputStream vBuffIn = null;
		String vSystemType = "";

		// Splits the source path on the platform separator into library, file and member. For
		// example, "MYLIB/SRC/MBR1" with "/" yields "MYLIB", "SRC" and "MBR1", and any missing
		// part becomes "".
		StringTokenizer vTokIt = new StringTokenizer(vOriginalFile,File.separator);
		String vLib = "";
		if ( vTokIt.hasMoreTokens() )
			vLib = vTokIt.nextToken();
		String vFil = "";
		if ( vTokIt.hasMoreTokens() )
			vFil = vTokIt.nextToken();
		String vMbr = "";
		if ( vTokIt.hasMoreTokens() )
			vMbr = vTokIt.nextToken();
		
		AS400 vLocalHost = new AS400("localhost",ConfigurationManager.getSystemUser(),ConfigurationManager.getDecodedSystemPassword());
		try {vLocalHost.setGuiAvailable(false);} 
		catch (PropertyVetoException e1) {SystemManager.println("Errore su disabilitazione Gui As400: " + e1.toString());}
		
		// QSYSObjectPathName turns the three names into an integrated-file-system path of the form
		// /QSYS.LIB/MYLIB.LIB/SRC.FILE/MBR1.MBR, which SequentialFile accepts.
		QSYSObjectPathName vASPathName = new QSYSObjectPathName(vLib,vFil,vMbr,"MBR");
		try {
			// The record-level access service must be connected before the SequentialFile is
			// opened; a failure here ends with exit code 39.
			vLocalHost.connectService(AS400.RECORDACCESS);
		}
		catch (Exception e) {
			System.out.println("Unable to connect for record level access.");
			e.printStackTrace();	
			SystemManager.exit(39);
		}
		try {
			// setRecordFormat() without arguments fetches the record format from the system, which
			// is needed before open and readNext can return Records.
			SequentialFile vTheFile = new SequentialFile(vLocalHost, vASPathName.getPath());
			vTheFile.setRecordFormat();
			// Apertura in sola lettura, senza commitment control
			vTheFile.open(0, 0, 3);
			Record vRecord;
			
			String vFileContent = new String();
			vTheFile.setRecordFormat();
			// Reads records until readNext returns null and appends field 0 of each one with no
			// separator between records, so line breaks are not added.
			for(vRecord = vTheFile.readNext(); vRecord != null; vRecord = vTheFile.readNext()) {
				String vField = (String)vRecord.getField(0);
				vFileContent = vFileContent.concat(vField);
			}
			
			vTheFile.close();
			vLocalHost.disconnectAllServices();
						
    		// The member text is converted to bytes with the default charset so it can be sent
    		// like a text file through the same SendManager call.
    		ByteArrayInputStream vByteArrIS = new ByteArrayInputStream(vFileContent.toString().getBytes());
    		vBuffIn = new BufferedInputStream(vByteArrIS);
			SystemManager.println("Creato il BufferedInputStream");
	    } 
		catch (ExtendedIOException e) {
			SystemManager.println("Messaggio dell' ExtendedIOException: " + e.getMessage());
			SystemManager.println("Codice ritornato: " + e.getReturnCode());
			SystemManager.exit(17);
		}
		catch (InterruptedException ex) {
			SystemManager.println("Problemi nello scandire il file AS. " + ex.toString());
			SystemManager.exit(17);
		}
		catch (IOException exc) {
			SystemManager.println("Problemi di IOException nel creare lo stream di input per il file AS: " + exc.toString());
			SystemManager.exit(17);
		}
		catch (AS400SecurityException exce) {
			SystemManager.println("Problemi di AS400SecurityException nel creare lo stream di input per il file AS: " + exce.toString());
			SystemManager.exit(17);
		}
		catch (AS400Exception excep) {
			SystemManager.println("Problemi di AS400Exception nel creare lo stream di input per il file AS: " + excep.toString());
			SystemManager.exit(17);
		}
		catch (PropertyVetoException excep) {
			SystemManager.println("Problemi di PropertyVetoException nel creare lo stream di input per il file AS: " + excep.toString());
			SystemManager.exit(17);
		}
		
		// Sent like TEXT_FILE, with the MEMBER_FILE keyword and the destination path.
		SendManager.send(vBuffIn,vBuffOut,iOperationType,vDestFilePath);
	}
	else if(iOperationType.equals("BIN_FILE") && existsSocket()) {
		SystemManager.println("SEND_FILE_BIN");
		vBuffOut = getSocketOutputStream(iSocket);
		String vOriginalFilePath = (String)iDataToSend.getValue("Orig_File_Path");
		String vDestFilePath = (String)iDataToSend.getValue("Dest_File_Path");
		BufferedInputStream vBuffIn = null;
		String vSystemType = "";
		
		try { vSystemType = System.getProperty("os.name"); } 
		catch(SecurityException e) { SystemManager.debugln(e.toString()); }
		// On OS/400 the source is read through the IBM Toolbox IFS classes; on any other system it
		// is opened as a normal local file.
		if(vSystemType.equalsIgnoreCase("OS/400")) {
			
			String vUser = SystemManager.USER_NAME;
			AS400 vLocalHost = new AS400("localhost",ConfigurationManager.getSystemUser(),ConfigurationManager.getDecodedSystemPassword());
			try {vLocalHost.setGuiAvailable(false);} 
			catch (PropertyVetoException e1) {SystemManager.println("Errore su disabilitazione Gui As400: " + e1.toString());}
			// Uses the file.separator property to split the path into library, file and member,
			// each defaulting to "" when missing, and builds the same kind of member path as in
			// MEMBER_FILE.
			StringTokenizer vPathTok = new StringTokenizer(vOriginalFilePath,System.getProperty("file.separator"),false);
			String vLibASName = vPathTok.hasMoreTokens() ? vPathTok.nextToken() : "";
			String vFileASName = vPathTok.hasMoreTokens() ? vPathTok.nextToken() : "";
			String vMemberASName = vPathTok.hasMoreTokens() ? vPathTok.nextToken() : "";
			// Preparazione del nome dellOggetto AS400
			QSYSObjectPathName vASPath = new QSYSObjectPathName(vLibASName,vFileASName,vMemberASName,"MBR");
	        // A missing source member leads to exit code 27, and an IOException while opening it
	        // leads to exit code 7. IFSFileInputStream.SHARE_ALL lets other jobs keep reading and
	        // writing the member while it is streamed, and the stream is not loaded into memory
	        // first.
	        try {
				SystemManager.println("Invio file" + vASPath.getPath());
		        
				// Preparazione dellIFSFile
		        IFSFile vFileAS = new IFSFile(vLocalHost, vASPath.getPath());

		        // Se il file sorgente esiste
		        if(vFileAS.exists()) {
		        	SystemManager.println("Il file esiste");
		            String vFileContent = new String();
		            // Creazione dell' IFSFileInputStream
		            IFSFileInputStream vIFSStream = new IFSFileInputStream(vLocalHost,vFileAS,IFSFileInputStream.SHARE_ALL);
		            // Incapsulamento in un BufferedInputStream
		            vBuffIn = new BufferedInputStream(vIFSStream);
		        }
		        // Se il file sorgente non esiste
		        else {
		        	SystemManager.println("Il file sorgente non esiste");
		        	SystemManager.exit(27);
		        }
		    // Se si determina qualche problema col file o con AS400 si esce
		    } catch (IOException e) { 
		    	SystemManager.println("Problemi di IOException nel creare lo stream di input per il file AS: " + e.toString());
		        SystemManager.exit(7);
		    } catch (com.ibm.as400.access.AS400SecurityException ex) { 
		    	SystemManager.println("Problemi di AS400SecurityException nel creare lo stream di input per il file AS: " + ex.toString());
		        SystemManager.exit(27);
		    }
		}
		else
			try {
				// On other systems a missing file leads to exit code 27, the same code used when
				// the OS/400 source does not exist.
				vBuffIn = new BufferedInputStream( new FileInputStream(vOriginalFilePath) );
			}catch (FileNotFoundException efnf) {
				SystemManager.println("FileNotFoundexception nella creazione dello stream di input: " + efnf.getMessage() ); 
				SystemManager.exit(27);
			}
		
		// The stream is passed on unread, so bytes go out as they are, with no conversion through
		// a String.
		SendManager.send(vBuffIn,vBuffOut,iOperationType,vDestFilePath);
	}
	else if ( iOperationType.equals("TEXT") && existsSocket() ) {
		// Sends only the "Testo" value, so no source file or destination path is involved.
		SystemManager.println("SEND_TEXT");
		vBuffOut = getSocketOutputStream(iSocket);
		String vTesto = (String)iDataToSend.getValue("Testo");
		
		SendManager.send(vBuffOut,iOperationType,vTesto);
	}
	else if ( iOperationType.equals("EXEC_PC") && existsSocket() ) {
		SystemManager.println("EXEC_PC");
		vBuffOut = getSocketOutputStream(iSocket);
		String vToExec = (String)iDataToSend.getValue("Dest_File_Path");
		// Sends the path of the program to run and its argument vector ("Argomenti") to the remote
		// agent, which runs it there.
		Vector vArgs = (Vector)iDataToSend.getValue("Argomenti");
		
		SendManager.send(vBuffOut,iOperationType,vToExec,vArgs);
	}
	else if ( iOperationType.equals("OPEN_PC") && existsSocket() ) {
		SystemManager.println("OPEN_PC");
		vBuffOut = getSocketOutputStream(iSocket);
		String vToOpen = (String)iDataToSend.getValue("Dest_File_Path");
		// Sends only the path of the file to open; no arguments are included.
		SendManager.send(vBuffOut,iOperationType,vToOpen);
	}
	else if ( iOperationType.equals("EXEC_AS_PROG") ) {
		// Runs locally through AS400Manager on iIP with the credentials from the payload, so this
		// branch neither needs nor checks a socket.
		SystemManager.println("EXEC_AS_PROG");
		String vUser   = (String)iDataToSend.getValue("Utente");
		String vPasswd = (String)iDataToSend.getValue("Password");
		String vProg  = (String)iDataToSend.getValue("Dest_File_Path");
		Vector vParameters = (Vector)iDataToSend.getValue("Argomenti");
		// The program path comes from "Dest_File_Path" and its parameters from "Argomenti".
		AS400Manager.runIt(iIP,vUser,vPasswd,vProg,vParameters);
	}
	else if ( iOperationType.equals("EXEC_AS_COMM") ) {
		SystemManager.println("EXEC_AS_COMM");
		String vUser   = (String)iDataToSend.getValue("Utente");
		String vPasswd = (String)iDataToSend.getValue("Password");
		String vComm  = (String)iDataToSend.getValue("Testo");
		// The command text comes from "Testo" instead of "Dest_File_Path", and no parameter vector
		// is passed.
		AS400Manager.runIt(iIP,vUser,vPasswd,vComm);
	}	
	// Gestione dellinvio di mail.	
	else if(iOperationType.equals("E_MAIL_TO"))	{		
		SystemManager.println("E_MAIL_TO");
		String vTo =		(String)iDataToSend.getValue("Indirizzo");
		String vFrom =		(String)iDataToSend.getValue("Utente");
		String vHost =		(String)iDataToSend.getValue("Internet_Server");
		String vFilename =	(String)iDataToSend.getValue("Orig_File_Path");
		String vObjMessaggio = 	(String)iDataToSend.getValue("Oggetto");
		String vTestoMessaggio = 	(String)iDataToSend.getValue("Testo");
		String vBcc = 		(String)iDataToSend.getValue("Bcc");
		String vCc = 		(String)iDataToSend.getValue("Cc");
		String vNotify = 	(String)iDataToSend.getValue("Notification");
		String vPriority = 	(String)iDataToSend.getValue("Priority");
		String vDeliveryRcpt = 	(String)iDataToSend.getValue("Delivery");
		String vMailSavePath = (String)iDataToSend.getValue("SaveMsgPath");
		String vEmlFilePath = (String)iDataToSend.getValue("MsgDataPath");
			
		// A ready-made message file takes precedence: when "MsgDataPath" names an existing file it
		// is sent as it is, and all the separate header and text fields are ignored.
		MailManager vMM = new MailManager();
		// Se e' definito il path del file .eml e se il file esiste
		if (vEmlFilePath != null && FileUtility.getFile(vEmlFilePath).exists())
			vMM.sendMail(vEmlFilePath, MailManager.DEBUG_DEFAULT, vDeliveryRcpt, null, vMailSavePath);
		else {
			// A priority that is missing or not numeric becomes -1. For example, "3" gives 3,
			// while null or "high" gives -1, because Integer.parseInt throws NumberFormatException
			// for both.
			int vPriorityInt = -1;
			try { vPriorityInt = Integer.parseInt(vPriority); } 
			catch (NumberFormatException e) { vPriorityInt = -1; }
			// The administrator address from ConfigurationManager is passed in the slot after Bcc.
			vMM.sendMail(vTo,vFrom,vHost,vFilename,vTestoMessaggio,vObjMessaggio,vBcc, ConfigurationManager.getAdministratorMail(), vCc, vNotify,vPriorityInt,vDeliveryRcpt,vMailSavePath);
		}
	}
	else if ( iOperationType.equals("FTP_GET") || iOperationType.equals("FTP_PUT") ) {
		SystemManager.println("FTP_GET o FTP_PUT");
		String vIP           = (String)iDataToSend.getValue("Indirizzo");
		String vOrigFile     = (String)iDataToSend.getValue("Orig_File_Path");
		String vDestDir      = (String)iDataToSend.getValue("Dest_Dir_Path");
		String vDestFileName = (String)iDataToSend.getValue("Dest_File_Name");
		String vUser         = (String)iDataToSend.getValue("Utente");
		String vPasswd       = (String)iDataToSend.getValue("Password");
		
		AS400 vAS = null;
		// Tries to sign on to the target as an AS/400 with the given credentials; any exception or
		// a failed validateSignon leaves vAS null, which selects the generic FTP path.
		try {
			vAS = new AS400(vIP,vUser,vPasswd);
			try {vAS.setGuiAvailable(false);} 
			catch (PropertyVetoException e1) { SystemManager.println("Errore su disabilitazione Gui As400: " + e1.toString());}					
			if ( !vAS.validateSignon() )
				vAS = null;
		} catch (Exception e) { 
			SystemManager.println("Non c'è l'AS: " + e.toString()); 
			vAS = null;
		}
		SystemManager.println("Eseguo " + iOperationType + " su " + vIP + " da " + vOrigFile + " in " + vDestDir + File.separator + vDestFileName);
		try {
			// Uses AS400FTPManager only when sign-on worked and the remote side of the transfer
			// contains ".LIB". For example, a GET from "/QSYS.LIB/X.LIB/F.FILE" on a host that
			// validates goes to AS400FTPManager, while a GET from "/home/f.txt" goes to
			// FTPManager.
			if( (vAS != null) && ( (iOperationType.equals("FTP_GET") && vOrigFile.indexOf(".LIB") >= 0) ||
			                       (iOperationType.equals("FTP_PUT") && vDestDir.indexOf(".LIB") >= 0) ) ) {
				if ( iOperationType.equals("FTP_GET") ) {
					SystemManager.println("GET");
                    // A data type of 3 becomes 1 and any other value becomes 0; all four transfer
                    // calls use the same rule.
                    int vDataType = (iFTPDataType == 3) ? 1 : 0;
					if (AS400FTPManager.get(vIP,vUser,vPasswd,vOrigFile,vDestDir,vDestFileName, vDataType))
						SystemManager.println("Get su AS400 riuscito.");
					else
						SystemManager.println("Get su AS400 fallito.");
				}
				else {
					SystemManager.println("PUT");
					int vDataType = (iFTPDataType == 3) ? 1 : 0;
					if (AS400FTPManager.put(vIP,vUser,vPasswd,vOrigFile,vDestDir,vDestFileName, vDataType))
						SystemManager.println("Put su AS400 riuscito.");
					else
						SystemManager.println("Put su AS400 fallito.");
				}
			}
			else {
				// This path handles non-AS/400 hosts, failed sign-ons and paths without ".LIB";
				// the result is only logged, and exceptions reach debugln alone.
				if ( iOperationType.equals("FTP_GET") ) {
					int vDataType = (iFTPDataType == 3) ? 1 : 0;
					if (FTPManager.get(vIP,vUser,vPasswd,vOrigFile,vDestDir,vDestFileName, vDataType))
						SystemManager.println("Get su ftp generico riuscito.");
					else
						SystemManager.println("Get su ftp generico fallito.");
				}
				else {
					int vDataType = (iFTPDataType == 3) ? 1 : 0;
					if (FTPManager.put(vIP,vUser,vPasswd,vOrigFile,vDestDir,vDestFileName, vDataType))
						SystemManager.println("Put su ftp generico riuscito.");
					else
						SystemManager.println("Put su ftp generico fallito.");
				}
			}
		}
		catch (UnknownHostException e) { SystemManager.debugln(e.toString());} 
		catch (IOException ex) {SystemManager.debugln(ex.toString()); } 
	}
	else if ( iOperationType.equals("PRINT") ) {
		SystemManager.println("PRINT");
		String vFileToPrint = (String)iDataToSend.getValue("Dest_File_Path");
		String vPrinterName = (String)iDataToSend.getValue("Printer_Name");
		
		// Prints the file named by "Dest_File_Path" on "Printer_Name" through PrintManager,
		// locally and without the socket.
		PrintManager vManager = new PrintManager();
		vManager.print(vFileToPrint, vPrinterName);
	}
	else if ( iOperationType.equals("CMD_LST") ) {
		SystemManager.println("CMD_LIST");
		String vFileToParse = (String)iDataToSend.getValue("Orig_File_Path");
		// The file from "Orig_File_Path" is given to CommandListManager, which parses and runs it
		// in execute().
		CommandListManager vManager = new CommandListManager(vFileToParse);
		vManager.execute();
	}
	else if ( iOperationType.equals("PDF") ) {
		SystemManager.println("PDF");
		Vector vArgs = (Vector)iDataToSend.getValue("Argomenti");
		// The empty array is the default, so PDFGeneratorManager always receives a non-null array.
		String[] vArgsArr = new String[0];
		// The session id is added and the array filled only when an argument vector is present;
		// otherwise an empty array is passed on.
		if (vArgs != null ) {
			vArgs.add("--sid"+SystemManager.SESSION_ID);
			vArgsArr = new String[vArgs.size()];
			vArgsArr = (String[])vArgs.toArray(vArgsArr);
		}
		
		// With arguments ["a"] and session 42, the generator receives ["a", "--sid42"].
		PDFGeneratorManager vManager = new PDFGeneratorManager(vArgsArr);
		vManager.execute();
	}
	else if ( iOperationType.equals("VER") ) {
		SystemManager.println("VERSION");
		String vRetVersion = "SMENS: _v01082019";
		// Looks for PDFGenerator.class in a smedg folder beside the configuration folder, found by
		// going up one level from the configuration file's parent directory.
		File vFile = FileUtility.getFile(ConfigurationManager.getConfigFile().getConfigurationFile().getParent() + File.separator + ".." + File.separator + "smedg" + File.separator + "PDFGenerator.class");
		// The SMEDG entry is appended only when that class file exists; the session id is then
		// appended in either case.
		if(vFile.exists()) {
			String vVersion = "_v19022018";
			vRetVersion += "|SMEDG: "+ vVersion;	
		}
		vRetVersion += "|" + SystemManager.SESSION_ID + "; ";
		
		// The elapsed time measured from here covers only the data queue write and is printed in
		// milliseconds below.
		long vStartResp = System.currentTimeMillis();
		// When no output data queue is configured the reply is only logged and traced.
		if (SystemManager.DATAQUE_OUT != null) {
			try {
				// Signs on to the local system with *CURRENT, which uses the credentials of the
				// current job instead of the configured user.
				AS400  vAS = new AS400("localhost", "*CURRENT","*CURRENT");
				
				try {vAS.setGuiAvailable(false);} 
				catch (PropertyVetoException e1) {SystemManager.println("Errore su disabilitazione Gui As400: " + e1.toString());}
				DataQueue vQueue = new DataQueue(vAS, SystemManager.DATAQUE_OUT);
				vQueue.write(vRetVersion);
			} catch (AS400SecurityException e) {
				SystemManager.println(e.toString() + ": " + vRetVersion);
			} catch (ErrorCompletingRequestException e) {
				SystemManager.println(e.toString() + ": " + vRetVersion);
			} catch (IOException e) {
				SystemManager.println(e.toString() + ": " + vRetVersion);
			} catch (IllegalObjectTypeException e) {
				SystemManager.println(e.toString() + ": " + vRetVersion);
			} catch (InterruptedException e) {
				SystemManager.println(e.toString() + ": " + vRetVersion);
			} catch (ObjectDoesNotExistException e) {
				SystemManager.println(e.toString() + ": " + vRetVersion);
			}
		}
		long vEndResp = System.currentTimeMillis();
		SystemManager.println(vRetVersion);
		// Logs the queue name, the reply and the elapsed time, for example "Tempo: 12 ms." when
		// the write took 12 milliseconds.
		SystemManager.println("Risposta su coda " + SystemManager.DATAQUE_OUT + ":" + vRetVersion + ". Tempo: " + (vEndResp-vStartResp) + " ms.");
		SystemManager.traceln("SMENS", SystemManager.TRACE_STATUS_PROCESS, SystemManager.TRACE_LEVEL_INFO, vRetVersion);
	}
	// Se non sono soddisfatte le condizioni precedenti e la socket non esiste si esce
	else if ( !existsSocket() ) {
		// Reached when no earlier branch matched and there is no socket, which covers socket-bound
		// types whose connection failed; exit code 5 is the same code used for socket errors.
		SystemManager.exit(5);
	}
	else if ( !existsSocket() ) {
		SystemManager.exit(5);
	}
}
/**
 * Metodo di chiusura della socket del client.
 * @return void
 */
public void close() {
	// The step text is printed only if closing fails, to show how far the close got.
	String vStep = "Inizio chiusura Client su " + iIP;
	
	try {
		// Closing is skipped when no socket was opened, so calling close() after a skipped or
		// failed connection does nothing.
		if (iSocket != null) {
			iSocket.close();
			vStep += " --> Chiuso correttamente il Socket";
		}
	}catch (IOException exc) {
		// An IOException while closing is logged together with the step text and ends with exit
		// code 5.
		SystemManager.println("Fase di chiusura: " + exc.toString());
		SystemManager.println(vStep);
		SystemManager.exit(5);
	}
	catch (NullPointerException e) {
		SystemManager.println("Chiuso Socket: " + e.toString());
		SystemManager.exit(5);
	}
}

/**
 * Returns the address as extracted or passed in, which may be null, an email address or a path,
 * depending on the operation.
 */
public String getIP() { return iIP; }

	@Override
	public void addCommunicationEventListener(CommunicationEventListener
			aListener) {
		// Appends to the vector inherited from CommAgent, so the same listener added twice is
		// notified twice.
		iListenerVector.addElement(aListener);
	}
	
	@Override
	public void notifyToAllListener(CommunicationEvent aEvent) {
		// Notifies the listeners one at a time in the order they were added, on the calling
		// thread.
		for (int i=0;i<iListenerVector.size();i++)
			((CommunicationEventListener)iListenerVector.elementAt(i)).notification(aEvent);
		
	}
	/**
	 * Ritorna lo stream di output ricavato dalla socket passata come parametro.
	 * @param aSocket
	 * @return BufferedOutputStream
	 */
	private BufferedOutputStream getSocketOutputStream(Socket aSocket) {
		// Returns null when the socket is null, so callers receive no stream when no connection
		// exists.
		BufferedOutputStream vBuffOut = null;
		// Wraps the socket's stream in a buffer, so SendManager must flush it for the bytes to
		// reach the peer.
		if(aSocket != null) {
			try {
				vBuffOut = new BufferedOutputStream(aSocket.getOutputStream());
			}
			catch( IOException e) {
				SystemManager.println("Problemi di IOException nella creazione dello stream di output: " + e.toString());
				SystemManager.traceln(	"SMENS", 
										SystemManager.TRACE_STATUS_PROCESS, 
										SystemManager.TRACE_LEVEL_ERROR, 
										"Problemi nella creazione della socket verso " + iIP);
				// Failing to get the stream is logged, traced at error level with the target
				// address, and ends with exit code 7.
				SystemManager.exit(7);
			}
		}
		// A new buffered wrapper is created on each call; works() calls this at most once per run.
		return vBuffOut;
	}
}
