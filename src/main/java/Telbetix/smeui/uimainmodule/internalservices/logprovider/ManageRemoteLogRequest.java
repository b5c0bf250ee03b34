/*
 * Runs a function call on a remote provider for the UI and answers with an XML string.
 * manageRequest maps the input's method to FUN_MET through getFunMet. For FUN_RMT it hands off to
 * callFunRemote, which picks the provider, parses the remote function, gets connection info
 * (running the provider's authorisation function when none is found) and reads the reply through
 * the shared client. Unsupported methods and failures become a document built from the input that
 * carries a level-90 message.
 */
package Telbetix.smeui.uimainmodule.internalservices.logprovider;

import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommon.uiexternalservices.http.LoocupServiceProviderClient;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.internalappserver.ProviderConnInfo;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiresource.UIResourceServiceManager;
import Telbetix.smeui.uiresource.connector.ResourceURI;
import Telbetix.smeui.uiresource.utility.UIResourceUtility;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.IOException;

import org.dom4j.Document;

public class ManageRemoteLogRequest {

	public enum FUN_MET{FUN_RMT("FUN.RMT")
		;
		
		String code;
		FUN_MET(String code){this.code=code;}
	}
	
	/**
	 * One client shared by every remote call made through this handler instance.
	 */
	private LoocupServiceProviderClient client=new LoocupServiceProviderClient();
	
	
	public String manageRequest(UIFunInputStructure aFunInput,MainGuiFrame aFrame){
			  
		  FUN_MET vFunMet=null;
		  try
		  {
			  vFunMet=getFunMet(aFunInput);
		  }
		  catch(Exception ee)
		  {
		  }
		  
		  // Reached when getFunMet found no matching constant, which includes an empty or null
		  // method. The reply is the input document with the localized unsupported-method message.
		  if (vFunMet==null)
		  {
			  Document vDoc=UIXmlUtilities.buildLoocupDocument(aFunInput);
			  UIXmlUtilities.addMessage(90, LangManager.getMsgDef("MSG.1154", "Attenzione metodo non supportato!"), vDoc);			
			  try
			  {
				  return UIXmlUtilities.writeToStringFromDocument(vDoc);
			  }
			  catch (IOException e)
			  {
				  e.printStackTrace();
				  return null;
			  }
		  }
		  
		  String vErrorMessage=null;
		  //prova gestire la richiesta
		  try
		  {
		   	switch (vFunMet) 
		   	{
			  case FUN_RMT:
			  {
				  return callFunRemote(aFunInput,aFrame);
			  }
		   	}//switch
		  }//richiesta possbile
		  catch(Exception ee)
		  {
			  // Any exception from callFunRemote ends here, and its message becomes the level-90
			  // text. When callFunRemote wrapped a cause, Java sets this message to the cause's
			  // toString, so it reads "java.lang.RuntimeException: " followed by the original
			  // text.
			  vErrorMessage=ee.getMessage();
		  }
		  
		  Document vDoc=UIXmlUtilities.buildLoocupDocument(aFunInput);
		  UIXmlUtilities.addMessage(90, vErrorMessage, vDoc);			
			
		  try
		  {
			  return UIXmlUtilities.writeToStringFromDocument(vDoc);
		  } 
		  catch (IOException e) 
		  {
			  e.printStackTrace();
		  }
		  return null;
	}

	private String callFunRemote(UIFunInputStructure aFunInput,MainGuiFrame aFrame) {
		
		  
		// The provider comes from the PRVURL parameter and falls back to the PROVIDER UI variable.
		// With neither, the call fails before any connection work.
		String vProvider=aFunInput.getParamInputValue("PRVURL");
		if (StringUtility.isEmpty(vProvider))
			vProvider=UIVariableManager.getVarValue("PROVIDER");
		if (StringUtility.isEmpty(vProvider))
			throw new RuntimeException(LangManager.getMsgDef("MSG.1155","Provider non definito"));

		// Without a FUN parameter, the whole input string is taken as the remote function. It must
		// pass the decoder's syntax check before it is parsed.
		String vRemoteFun=aFunInput.getParamInputValue("FUN");
		if (StringUtility.isEmpty(vRemoteFun))
			vRemoteFun=aFunInput.getInput();
		if (!UIFunctionDecoder.isValidSyntaxFormat(vRemoteFun))
		{
			throw new RuntimeException(LangManager.getMsgDef("MSG.1156","Funzione remota errata"));
		}
		UIFunInputStructure vRemoteFunInp=UIFunctionDecoder.getFunInputStructure(vRemoteFun);

		
		ProviderConnInfo vConnInfo=UIResourceServiceManager.getInstance().getProviderConnInfo(vProvider);
		
		//se non c'e' devo tentarne il recupero
		if (vConnInfo==null)
		{
			// A missing entry is resolved by running the authorisation function for the URI
			// "telbetix;<provider>;" and looking up again. The second lookup uses the URI's server
			// URL rather than the raw provider value.
			ResourceURI vUri=UIResourceUtility.decodeFileUri("telbetix;"+vProvider+";");			
			UIFunInputStructure vFun=UIResourceServiceManager.getInstance().getProviderAuthFun(vUri);
			
			//controllo autorizzazioni
			try
			{
				UIResourceServiceManager.getInstance().manageAut(vFun);
				vConnInfo=UIResourceServiceManager.getInstance().getProviderConnInfo(vUri.getServerUrl());
				
				if (vConnInfo==null)
				{
					throw new RuntimeException(LangManager.getMsgDef("MSG.1157","Impossibile collegarsi al provider %0",vProvider));//errore di collegamento
				}
			}
			catch(Exception ee)
			{
				// Every failure in this block, including the not-connected case just above,
				// reaches the caller as a RuntimeException whose message is the cause's toString.
				throw new RuntimeException(ee);//errore di collegamento
			}
		}
		
		//ok faccio la chiamata 
		return client.readXml(vProvider, vRemoteFunInp, null, vConnInfo.getCodConn(), vConnInfo.getPrivateHashKey());
		
	}
	
	
	
	
	private FUN_MET getFunMet(UIFunInputStructure aFunInputStructure)
	{
		try
		{
			String vMetodo=aFunInputStructure.getMetodo();
			// A leading '*' becomes '_' and dots become '_' so the text matches a constant name;
			// for example "FUN.RMT" becomes FUN_RMT. Dots are replaced only when the first dot is
			// past position 0. An empty method, a null one, or a name with no constant returns
			// null through the catch.
			if (vMetodo.charAt(0)=='*')
				vMetodo="_"+vMetodo.substring(1);
			if (vMetodo.indexOf('.')>0)
				vMetodo=vMetodo.replace('.', '_');
			return FUN_MET.valueOf(vMetodo);
		}
		catch(Exception ee)
		{
			return null;
		}
	}

	
	
}
