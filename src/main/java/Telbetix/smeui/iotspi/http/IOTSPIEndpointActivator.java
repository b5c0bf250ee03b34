package Telbetix.smeui.iotspi.http;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smeui.uimainmodule.internalappserver.InternalAppServerManager;
import Telbetix.smeui.uimainmodule.internalappserver.ServletDefinition;
import Telbetix.smeui.uimainmodule.internalappserver.servlet.IOTSPIServlet;

import java.io.File;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * 
 * Attivazione servlet IOTSPI sull'application server
 * 
 */
public class IOTSPIEndpointActivator {
	
	private InternalAppServerManager iServer = null;
	private static IOTSPIEndpointActivator iInstance = null;
	
	private WebAppContext iIOTSPIContext = null;
	
	private IOTSPIEndpointActivator(InternalAppServerManager aServer) {
		iServer = aServer;
	}
	
	/**
	 * 
	 * @return istanza unica, attivata alla prima richiesta
	 * 
	 */
	public static IOTSPIEndpointActivator getInstance() {
		// The instance is created and activated together on the first call; later calls return it
		// without activating again, unless that activation failed.
		IOTSPIEndpointActivator vInstance = iInstance;
		if (vInstance == null) {
			vInstance = new IOTSPIEndpointActivator(InternalAppServerManager.getInstance());
			iInstance = vInstance;
			vInstance.activate();
		}
		return vInstance;
	}

	/**
	 * 
	 * Attivazione del contesto IOTSPI sul server interno
	 * 
	 * @return vRet (sempre false)
	 * 
	 */
	private boolean activate() {
		boolean vRet = false;
		
		// The context is built only when the internal server is active (servlets or web services
		// were added to it), and addPlugin works on the context built here.
		if (iServer != null && iServer.isActive()) {
			iIOTSPIContext = new WebAppContext();
			iIOTSPIContext.setResourceBase(iServer.getWardir());
			// The descriptor path is built with backslash separators under the war directory.
			iIOTSPIContext.setDescriptor(iServer.getWardir() + "\\WEB-INF\\web.xml");
			iIOTSPIContext.setConfigurationClasses(new String[]{
					"org.eclipse.jetty.webapp.WebInfConfiguration",
					"org.eclipse.jetty.webapp.WebXmlConfiguration",
					"org.eclipse.jetty.webapp.MetaInfConfiguration",
					"org.eclipse.jetty.webapp.FragmentConfiguration",
					"org.eclipse.jetty.plus.webapp.EnvConfiguration",
					"org.eclipse.jetty.plus.webapp.PlusConfiguration",
					"org.eclipse.jetty.annotations.AnnotationConfiguration",
					"org.eclipse.jetty.webapp.JettyWebXmlConfiguration"});
			
			// Every IOTSPI servlet is served under /A37, so a plugin on path "x" answers at
			// /A37/x.
			iIOTSPIContext.setContextPath("/A37");
			iIOTSPIContext.setParentLoaderPriority(true);
			
			//set temp folder
			File vTmpFolder = FileUtility.getLoocupTempFolder("WEB-IOTSPI", "" + System.currentTimeMillis());
			iIOTSPIContext.setAttribute("javax.servlet.context.tempdir", vTmpFolder);
			Handler vOldHandler = iServer.getServer().getHandler();
			try {
				// The server is stopped before its handlers are replaced and started again
				// afterwards, so the new context starts together with the others.
				iServer.stopServer();
				Handler[] vActualHandlers = iServer.getServer().getHandlers();
				// Existing handlers keep their order and the IOTSPI context goes last; for
				// example, two handlers become three, with the context at index 2.
				Handler[] vNewHandlers = new Handler[vActualHandlers.length + 1];
				for (int vI = 0; vI < vActualHandlers.length; vI++) {
					vNewHandlers[vI] = vActualHandlers[vI];
				}
				vNewHandlers[vNewHandlers.length - 1] = iIOTSPIContext;
				ContextHandlerCollection contexts = new ContextHandlerCollection();
				contexts.setHandlers(vNewHandlers);
				iServer.getServer().setHandler(contexts);
				
				addPlugin("*");
				
				iServer.startServer();
			} catch (Exception ex1) {
				ex1.printStackTrace();
				// On failure the previous handler is put back and the server started again;
				// a later getInstance call tries the activation again.
				iInstance = null;
				try {
					iServer.getServer().setHandler(vOldHandler);
					iServer.startServer();
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}
			
		}
		
		return vRet;
	}
	
	/**
	 * 
	 * Registra la servlet IOTSPI sul percorso indicato
	 * 
	 * @param aPathName
	 * @throws Exception
	 * 
	 */
	public void addPlugin(String aPathName) throws Exception {
		// Servlets are added while the context is stopped; it is started again at the end if it is
		// still stopped.
		if (iIOTSPIContext.isStarted()) {
			iIOTSPIContext.stop(); 
		}
		String vPath = "/" + aPathName;
		iIOTSPIContext.addServlet(new ServletHolder(new IOTSPIServlet()), vPath);
		// TODO sistemare con un addservlet di internal appserver
		ServletDefinition d = new ServletDefinition();
		d.setName(InternalAppServerManager.IOTSPI_SERVLET);
		d.setClassPath("Telbetix.smeui.uimainmodule.internalappserver.servlet.IOTSPIServlet");
		d.setServicePath(vPath);
		//inserisco nella tabella dei servizi
		iServer.getServiceHashtable().put(InternalAppServerManager.IOTSPI_SERVLET, d);
		iServer.setServletParameters(iIOTSPIContext, d);
		
		if (iIOTSPIContext.isStopped()) {
			iIOTSPIContext.start();
		}
	}
}
