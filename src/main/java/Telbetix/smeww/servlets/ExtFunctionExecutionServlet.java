/*
 * Drives an external function through three request kinds handled by one servlet. An init request
 * stores the function's identifying parameters in session variables, loads its input layout and
 * initial values, and redirects to the function page with numbered input fields. A control request
 * validates the posted input and sends the user back to that page with the checked values or an
 * error. An exec request validates again, runs the function and redirects to the result page with
 * numbered output fields. The requests share state through the session (the § variables and the
 * $STRINP layout), so init must come first in a session; clearVars drops the § variables on each
 * new init and after each exec.
 */
package Telbetix.smeww.servlets;

import Telbetix.smec_s.businnesObj.esefun.GestoreExtEseFun;
import Telbetix.smec_s.businnesObj.parg30.CampoParG30;
import Telbetix.smec_s.businnesObj.parg30.DomandaG30;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.ParG30Utility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeww.TagParser.GestoreVariabili;
import Telbetix.smeww.TagParser.TagProcessorEngine;
import Telbetix.smeww.TagParser.VarExecException;
import Telbetix.smeww.utility.WebUpUtility;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet subclass whose request entry point is executeFunction; every other method here is
 * reached from it and reads or writes the same session variables.
 */
public class ExtFunctionExecutionServlet extends GenericFunctionServlet
{

    private static final long serialVersionUID = 1L;
    /**
     * Instance flag checked before most log calls; with it false, only a few encoding and redirect
     * failures in initAction and buildResultPage are logged.
     */
    private boolean DEBUG = false;
    
    public static final String DEFAULT_URL_ENCODING	= "UTF-8 ";
    /**
     * Default prefix for numbered input parameters when the request gives no WTX_INPUTNAME; field
     * i travels as prefix plus i, e.g. WTX_INPUT0, WTX_INPUT1.
     */
    public static final String INPUT_FIELD_NAME     = "WTX_INPUT";
    /**
     * Default prefix for numbered output parameters, used the same way as the input prefix when no
     * WTX_OUTPUTNAME was stored.
     */
    public static final String OUTPUT_FIELD_NAME    = "WTX_OUTPUT";
    
    
    /**
     * Picks the action from request parameters in priority order: a control parameter wins, then
     * an exec parameter, otherwise it is treated as a fresh init. Returns null on every path
     * except init, which passes back initAction's error text or null.
     */
    @Override
    public String executeFunction(HttpServletRequest aRequest, HttpServletResponse aResponse)
    {

        String vParamCode	= "";
        String vParamValue	= "";


        // When DEBUG is on, dumps every request header and parameter through LogManager.error
        // before any action is taken.
        if (DEBUG)
        {
        	LogManager.error("ExtFunctionExecution: lista parametri Header");
            Enumeration headers = aRequest.getHeaderNames();
        	while (headers.hasMoreElements())
        	{
                vParamCode = (String)headers.nextElement();
                vParamValue = aRequest.getHeader(vParamCode);

                LogManager.error("parametro header= " + vParamCode + " value=" + vParamValue);
        	}
        	
        	LogManager.error("ExtFunctionExecution: lista parametri");
            for(Enumeration vParamNames = aRequest.getParameterNames();vParamNames.hasMoreElements();)
            {
                vParamCode = (String)vParamNames.nextElement();
                vParamValue = aRequest.getParameter(vParamCode);

                LogManager.error("parametro "  + vParamCode + " =" + vParamValue);
            }
    
        }
        
        String vRemoteHost = aRequest.getRemoteHost()+ " - ";
        // Each WTX parameter is looked up in lowercase first and in uppercase only when the
        // lowercase one is absent; the same pattern repeats throughout the file.
        String vServletAction = aRequest.getParameter("wtx_control");
        if(vServletAction==null)
        {
            vServletAction = aRequest.getParameter("WTX_CONTROL");
        }

        // Control path: validates and verifies the current input, then redirects back to the
        // function page; the returned field vector is not used here.
        if(vServletAction != null)
		{
	       	 controlAction(aRequest, aResponse, true);
		}
        else
        {
	        vServletAction = aRequest.getParameter("wtx_exec");
	
	        if(vServletAction==null)
	        {
	            vServletAction = aRequest.getParameter("WTX_EXEC");
	        }
	
	        if (vServletAction == null)
	        {
	            // With neither control nor exec present, any variables left by an earlier run are
	            // removed before the new init writes its own.
	            clearVars(aRequest);
	            return initAction( aRequest, aResponse );
	        }
	        else
	        {
	            execAction( aRequest, aResponse );
	        }
        }

        return null;
    }
    
    
    
    /**
     * Init step. Reads and defaults the request parameters, rejects the request with an error
     * string if a required one is empty, stores them as § session variables, loads the input
     * layout into $STRINP, and redirects to the function page. The query carries the other request
     * parameters plus the initial input values. Returns null after attempting the redirect.
     */
    private String initAction( HttpServletRequest aRequest, HttpServletResponse aResponse )
    {
        String vRemoteHost = aRequest.getRemoteHost() + " - ";

        
        String vWebCode = getWebCode();

        String vTipoObj = aRequest.getParameter("wtx_tipo");
        
        if (vTipoObj == null)
        {
            vTipoObj = aRequest.getParameter("WTX_TIPO");
        }

        
        String vParametroObj = aRequest.getParameter("wtx_parametro");
        
        if (vParametroObj == null)
        {
            vParametroObj = aRequest.getParameter("WTX_PARAMETRO");
        }
        
        String vCodiceObj = aRequest.getParameter("wtx_codice");
        
        if (vCodiceObj == null)
        {
            vCodiceObj = aRequest.getParameter("WTX_CODICE");
        }
        
        // The object code is optional; absence becomes an empty string so it can be stored and
        // passed to setCondizioni like the other values.
        if (vCodiceObj == null)
        {
            vCodiceObj = "";
        }
        
        
        String vGruppoAzione = aRequest.getParameter("wtx_gruppo");
        
        if (vGruppoAzione == null)
        {
            vGruppoAzione = aRequest.getParameter("WTX_GRUPPO");
        }
        
        String vCodAzione = aRequest.getParameter("wtx_codazione");
        
        if (vCodAzione == null)
        {
            vCodAzione = aRequest.getParameter("WTX_CODAZIONE");
        }

        
        String vInputName = aRequest.getParameter("wtx_inputname");
        if (vInputName == null)
        {
            vInputName = aRequest.getParameter("WTX_INPUTNAME");
        }
        
        // A supplied input name is upper-cased, so "myin" becomes MYIN and the page later receives
        // MYIN0, MYIN1 and so on.
        if (StringUtility.isEmptyString(vInputName))
        {
            vInputName = INPUT_FIELD_NAME;
        }
        else
        {
            vInputName = vInputName.toUpperCase();
        }
        
        
        String vOutputName = aRequest.getParameter("wtx_outputname");
        if (vOutputName == null)
        {
            vOutputName = aRequest.getParameter("WTX_OUTPUTNAME");
        }
        
        if (StringUtility.isEmptyString(vOutputName))
        {
            vOutputName = OUTPUT_FIELD_NAME;
        }
        else
        {
            vOutputName = vOutputName.toUpperCase();
        }
        
        
        
        String vFunPage = aRequest.getParameter("wtx_funpage");
        if (vFunPage == null)
            vFunPage = aRequest.getParameter("WTX_FUNPAGE");
        
        
        String vResultPage = aRequest.getParameter("wtx_resultpage");
        if (vResultPage == null)
            vResultPage = aRequest.getParameter("WTX_RESULTPAGE");
        
        // Page parameters are decoded before the locality check; a page that fails the check is
        // discarded as if it had not been sent, which for the function page ends in the missing
        // WTX_FUNPAGE error below.
        if (!StringUtility.isEmptyString(vFunPage) && !isPaginaLocale(decode(vFunPage), aRequest))
            vFunPage = null;
        if (!StringUtility.isEmptyString(vResultPage) && !isPaginaLocale(decode(vResultPage), aRequest))
            vResultPage = null;

        // Without its own result page, results return to the function page.
        if (StringUtility.isEmptyString(vResultPage))
            vResultPage = vFunPage;
        
        
        
        
        
        // Required parameters are checked in this order and only the first missing one is
        // reported; the output name and input name need no check because they always have a
        // default.
        if (StringUtility.isEmptyString(vTipoObj))
        {
            return "Error in ExtFunctionExecutionServlet: Requested parameter WTX_TIPO not passed";
        }
        
        if (StringUtility.isEmptyString(vParametroObj))
        {
            return "Error in ExtFunctionExecutionServlet: Requested parameter WTX_PARAMETRO not passed";
        }
        
        if (StringUtility.isEmptyString(vGruppoAzione))
        {
            return "Error in ExtFunctionExecutionServlet: Requested parameter WTX_GRUPPO not passed";
        }
        
        if (StringUtility.isEmptyString(vCodAzione))
        {
            return "Error in ExtFunctionExecutionServlet: Requested parameter WTX_CODAZIONE not passed";
        }
        
        if (StringUtility.isEmptyString(vFunPage))
        {
            return "Error in ExtFunctionExecutionServlet: Requested parameter WTX_FUNPAGE not passed";
        }
        
        //l'inputName e l'outputName possono essere presi in supposizione dal valore di default
        
        
        try
        {
            // Every value is written as a § session variable so that later control and exec
            // requests can rebuild the same function conditions; a failed write is ignored and the
            // init continues.
            GestoreVariabili.scriviVariabile(aRequest.getSession(false), "§WTX_TIPO", vTipoObj);
            GestoreVariabili.scriviVariabile(aRequest.getSession(false), "§WTX_PARAMETRO", vParametroObj);
            GestoreVariabili.scriviVariabile(aRequest.getSession(false), "§WTX_CODICE", vCodiceObj);
            GestoreVariabili.scriviVariabile(aRequest.getSession(false), "§WTX_GRUPPO", vGruppoAzione);
            GestoreVariabili.scriviVariabile(aRequest.getSession(false), "§WTX_CODAZIONE", vCodAzione);
            GestoreVariabili.scriviVariabile(aRequest.getSession(false), "§WTX_FUNPAGE", vFunPage);
            GestoreVariabili.scriviVariabile(aRequest.getSession(false), "§WTX_INPUTNAME", vInputName);
            GestoreVariabili.scriviVariabile(aRequest.getSession(false), "§WTX_OUTPUTNAME", vOutputName);
            GestoreVariabili.scriviVariabile(aRequest.getSession(false), "§WTX_RESULTPAGE", vResultPage);
        }
        catch (VarExecException exc)
        {
        }
        


        
        // The manager is bound to the session's connection code and to the five identifying values
        // before any read.
        GestoreExtEseFun vGest = new GestoreExtEseFun(getConnectionCode(aRequest.getSession(false)));
        vGest.setCondizioni(vTipoObj, vParametroObj, vCodiceObj, vGruppoAzione, vCodAzione);
        
        
        // The input layout is a vector of DomandaG30 entries; its size sets how many numbered
        // input fields controlAction later reads, and it is stored only when the read returns
        // non-null.
        Vector vStrInp = vGest.readInputStruct();
        
        if (vStrInp != null)
        {
        	aRequest.getSession(false).setAttribute("$STRINP", vStrInp);
        }
        
        
        vGest.setCondizioni(vTipoObj, vParametroObj, vCodiceObj, vGruppoAzione, vCodAzione);
        // Initial values arrive as one string and are split into fields against the layout, after
        // convertVector turns each DomandaG30 into its CampoParG30.
        String vInitValues = vGest.readInitValues();
        
        Vector vDefaultValues = null;
        
        if (!StringUtility.isEmptyString(vInitValues))
            vDefaultValues = ParG30Utility.elaboraRispostaParG30(convertVector(vStrInp), vInitValues);
        
        
        String vFunPageUrl = vFunPage;
        String vNewQuery = "";
        
        
        
    	 Enumeration vParmsNames = aRequest.getParameterNames();
         String vParName = null;
         String vParValue = null;
         
         
         
         // Copies the caller's own request parameters into the query for the function page, so
         // extra parameters passed to init reach that page.
         while(vParmsNames.hasMoreElements())
         {
             vParName = (String) vParmsNames.nextElement();
             vParValue = aRequest.getParameter(vParName);
             
             if (vParValue == null)
             vParValue = "";

             // A value of null or the literal text null or NULL is forwarded as an empty value.
             if ("null".equals(vParValue))
             vParValue = "";

             if ("NULL".equals(vParValue))
             vParValue = "";
             
             
             
             // The WTX control parameters already stored in the session are left out of the
             // forwarded query; names are matched ignoring case.
             if (vParName != null &&
                !vParName.equalsIgnoreCase("WTX_TIPO") &&
                !vParName.equalsIgnoreCase("WTX_PARAMETRO") &&
                !vParName.equalsIgnoreCase("WTX_CODICE") &&
                !vParName.equalsIgnoreCase("WTX_GRUPPO") &&
                !vParName.equalsIgnoreCase("WTX_CODAZIONE") &&
                !vParName.equalsIgnoreCase("WTX_FUNPAGE") &&
                !vParName.equalsIgnoreCase("WTX_INPUTNAME") &&
                !vParName.equalsIgnoreCase("WTX_OUTPUTNAME") &&
                !vParName.equalsIgnoreCase("WTX_RESULTPAGE") )
             {
         		try
         		{
         			vNewQuery += vParName  +  "=" + java.net.URLEncoder.encode(vParValue) + "&";
         		}
         		catch (Exception exc)
         		{
	         		if (DEBUG)LogManager.log(vWebCode, vRemoteHost+"ExtFunctionExecutionServlet.encoding", exc);
         			if (DEBUG)LogManager.error(vWebCode+vRemoteHost+"ExtFunctionExecutionServlet.encoding"+exc);
         		}
                if (DEBUG)LogManager.log(vWebCode, vRemoteHost+"ExtFunctionExecutionServlet.vNewQuery="+ vNewQuery);
             }
         }
        
        
        
        // Each initial value becomes input prefix plus its index, e.g. values "A" and "B" with the
        // default prefix give WTX_INPUT0=A&WTX_INPUT1=B&, appended after the forwarded parameters.
        if (vDefaultValues != null)
        {
            for (int i = 0; i < vDefaultValues.size(); i++)
            {
                CampoParG30 vField = (CampoParG30)(vDefaultValues.elementAt(i));
                
        		try
        		{
                    vNewQuery = vNewQuery + vInputName + i + "=" + java.net.URLEncoder.encode(vField.getValore().trim()) + "&";
        		}
        		catch (Exception exc)
        		{
	         		LogManager.log(vWebCode, vRemoteHost+"ExtFunctionExecutionServlet.encoding", exc);
        			LogManager.error(vWebCode+vRemoteHost+"ExtFunctionExecutionServlet.encoding"+exc);
        		}
            }
        }
        
        
        
		try
		{
			// The function page is decoded before the query is inserted into it; on a decoding
			// failure the raw value is kept.
			vFunPageUrl = java.net.URLDecoder.decode(vFunPageUrl);
		}
		catch (Exception exc)
		{
	         LogManager.log(vWebCode, vRemoteHost+"ExtFunctionExecutionServlet.encoding", exc);
		}
	
		
        // Merges the accumulated query, which ends with a trailing ampersand, into the page URL.
        vFunPageUrl = WebUpUtility.insertQueryInURL(vFunPageUrl, vNewQuery);

        
        
        
        try
        {
            if (DEBUG)LogManager.log(vWebCode, vRemoteHost + "Pagina chiamata: " + vFunPageUrl);
            if (DEBUG)LogManager.error(vWebCode + vRemoteHost + "Pagina chiamata: " + vFunPageUrl);
            
            // The browser is sent to the function page; an IOException is only logged and the
            // method still returns null.
            aResponse.sendRedirect(vFunPageUrl);
        }
        catch (java.io.IOException exc)
        {
            LogManager.log(vWebCode, vRemoteHost + "Errore nel sendRedirect del metodo initAction di ExtFunctionExecutionServlet", exc);
        }


        return null;
    }
    
    
    /**
     * Exec step. Reruns the full control check without returning to the page, turns the checked
     * fields into the function input, and executes the function with the stored conditions. It
     * then redirects to the result page. Output fields are appended only when the function
     * returned something and an output layout exists.
     */
    private void execAction( HttpServletRequest aRequest, HttpServletResponse aResponse )
    {
        String vRemoteHost = aRequest.getRemoteHost() + " - ";

        Vector vListaCampi = null;
        String vInputName = null;
        
        
        try
        {
            vListaCampi = (Vector)aRequest.getSession(false).getAttribute("$STRINP");
            vInputName = GestoreVariabili.leggiVariabile(aRequest.getSession(false), "§WTX_INPUTNAME");
        }
        catch (VarExecException exc)
        {
             LogManager.log(getWebCode(), "ExtFunctionExecutionServlet", exc);
        }

        
        
        if (StringUtility.isEmptyString(vInputName))
        {
            vInputName = INPUT_FIELD_NAME;
        }
        
        
        // A null result means controlAction already redirected back to the function page with an
        // error, so nothing more may be written to the response.
        Vector vInputFields = controlAction(aRequest, aResponse, false);
        if (vInputFields == null)
        	return;
        
        
        
        
        // Here prepareInput takes the checked DomandaG30 vector alone, unlike the two-argument
        // form used in controlAction.
        String vFunInput = ParG30Utility.prepareInput(vInputFields);
    
        
        if (vFunInput != null)
        {
            // Line breaks are flattened to spaces, with a CRLF pair first turned into one space
            // rather than two.
            vFunInput = StringUtility.replace(vFunInput, "\r\n", " ");
            vFunInput = vFunInput.replace('\r', ' ');
            vFunInput = vFunInput.replace('\n', ' ');
        }
        
        
        
        
        
        
        String vWebCode = getWebCode();

        String vTipoObj = "";
        String vParametroObj = "";
        String vCodiceObj = "";
        String vGruppoAzione = "";
        String vCodAzione = "";
        
        
        
        try
        {
            // Conditions are reread from the session; if reading fails, the values read so far are
            // kept and the rest stay empty strings.
            vTipoObj = GestoreVariabili.leggiVariabile(aRequest.getSession(false), "§WTX_TIPO");
            vParametroObj = GestoreVariabili.leggiVariabile(aRequest.getSession(false), "§WTX_PARAMETRO");
            vCodiceObj = GestoreVariabili.leggiVariabile(aRequest.getSession(false), "§WTX_CODICE");
            vGruppoAzione = GestoreVariabili.leggiVariabile(aRequest.getSession(false), "§WTX_GRUPPO");
            vCodAzione = GestoreVariabili.leggiVariabile(aRequest.getSession(false), "§WTX_CODAZIONE");
        }
        catch (VarExecException exc)
        {
            if (DEBUG) LogManager.error(exc);
        }

        
        
        
        GestoreExtEseFun vGest = new GestoreExtEseFun(getConnectionCode(aRequest.getSession(false)));
        vGest.setCondizioni(vTipoObj, vParametroObj, vCodiceObj, vGruppoAzione, vCodAzione);
        // Runs the function with an empty first argument and the flattened input; the first
        // element of the returned vector holds the result string.
        Vector vFunResults = vGest.executeFunction("", vFunInput);
        
        
        
        
        // Resolved before the result check, so all three redirect branches below share the same
        // page.
        String vResultPage = buildResultPage( aRequest );
        
        
        if (DEBUG)LogManager.log(vWebCode, vRemoteHost+"ExtFunctionExecutionServlet.vResultPage="+ vResultPage);

        
        // A null or empty result vector skips output handling entirely and just returns to the
        // result page.
        if (vFunResults != null && vFunResults.size() > 0)
        {
            // devo preparare i parametri
            String vOutputName = "";
            
            
            try
            {
                vOutputName = GestoreVariabili.leggiVariabile(aRequest.getSession(false), "§WTX_OUTPUTNAME");
            }
            catch (VarExecException exc)
            {
                if (DEBUG) LogManager.error(exc);
            }
    
            if (StringUtility.isEmptyString(vOutputName))
            {
                vOutputName = OUTPUT_FIELD_NAME;
            }
            
            
            
            // The output layout is read with the same conditions; an empty layout means there is
            // nothing to map the result onto.
            Vector vOutputStruct = vGest.readOutputStruct();
            
            if (vOutputStruct.size() != 0)
            {

	            
	
	            // Only the first result string is parsed, split into fields according to the
	            // output layout.
	            Vector vResultFields = ParG30Utility.elaboraRispostaParG30(vOutputStruct, (String)vFunResults.elementAt(0));
	            
	            String vNewQuery = "";
	            for (int k = 0; k < vResultFields.size(); k++)
	            {
	                CampoParG30 vTmpResult = (CampoParG30)vResultFields.elementAt(k);
	                // Output values are UTF-8 encoded and numbered by position, e.g. with the
	                // default prefix and two fields: WTX_OUTPUT0=x&WTX_OUTPUT1=y&.
	                vNewQuery += vOutputName + k + "=" + java.net.URLEncoder.encode(vTmpResult.getValore(), java.nio.charset.StandardCharsets.UTF_8) + "&";
	            }
	
	
	            try
	            {
			      // buildResultPage already decoded the page, so this decodes the string a second
			      // time before the query is inserted.
			      vResultPage = java.net.URLDecoder.decode(vResultPage);
		        }
		        catch (Exception exc)
		        {
			        if (DEBUG) LogManager.error( exc );
		        }
	            
	            
	                vResultPage = WebUpUtility.insertQueryInURL(vResultPage, vNewQuery);
	
	                
	                try
	                {
	                    if (DEBUG) LogManager.log(vWebCode, vRemoteHost + "Fun eseguita con risultato:  richiamo pagina: " + vResultPage);
	                    // Session variables are cleared before redirecting, so they are gone even
	                    // if the redirect throws.
	                    clearVars(aRequest);
	                    
	                    aResponse.sendRedirect(vResultPage);
	                }
	                catch (java.io.IOException exc)
	                {
	                    if (DEBUG) LogManager.error(exc);
	                }
            }
            else
            {
                // Result present but no output layout: the result page is opened without output
                // parameters.
                try
                {
                    if (DEBUG) LogManager.log(vWebCode, vRemoteHost + "Fun eseguita ma STROUT mancante:  richiamo pagina: " + vResultPage);
                    clearVars(aRequest);
                    
                    
    			    vResultPage = java.net.URLDecoder.decode(vResultPage);
                    
                    
                    aResponse.sendRedirect(vResultPage);
                }
                catch (java.io.IOException exc)
                {
                    if (DEBUG) LogManager.log(vWebCode, vRemoteHost + "ExtFunctionExecutionServlet.sendRedirect", exc);
                }

            }
        }
        else
        {
            // No result: variables are cleared and the result page is opened as is.
            try
            {
                if (DEBUG) LogManager.log(vWebCode, vRemoteHost + "Fun eseguita senza risultato:  richiamo pagina: " + vResultPage);
                clearVars(aRequest);
                

			    vResultPage = java.net.URLDecoder.decode(vResultPage);
                
                
                aResponse.sendRedirect(vResultPage);
            }
            catch (java.io.IOException exc)
            {
                 if (DEBUG) LogManager.log(vWebCode, vRemoteHost + "ExtFunctionExecutionServlet.sendRedirect", exc);
            }
        }
    }
    
    /**
     * Validates the current numbered input in two stages: a formal check against the stored
     * layout, then a verification call on the function itself. On either failure it redirects to
     * the function page with the values and an error and returns null. On success it either
     * redirects there with the checked values (aReturnToCaller true) or returns them as DomandaG30
     * entries for execAction.
     */
    private Vector controlAction( HttpServletRequest aRequest, HttpServletResponse aResponse, boolean aReturnToCaller )
    {
    	
        Vector vListaCampi = null;
        String vInputName = null;
        
        
        try
        {
            // Reads the layout saved by initAction; the loop below uses its size, so an init must
            // have run in this session.
            vListaCampi = (Vector)aRequest.getSession(false).getAttribute("$STRINP");
            vInputName = GestoreVariabili.leggiVariabile(aRequest.getSession(false), "§WTX_INPUTNAME");
        }
        catch (VarExecException exc)
        {
        if (DEBUG) LogManager.log(getWebCode(), "ExtFunctionExecutionServlet.sendRedirect", exc);
        }
        
        if (StringUtility.isEmptyString(vInputName))
        {
            vInputName = INPUT_FIELD_NAME;
        }
        
        // Capacity 0 with increment 1 grows the vector by one slot per added value.
        Vector vInput = new Vector(0,1);
        //acquisizione input
        
        for (int i = 0; i < vListaCampi.size(); i++)
        {
            // One value is read per layout field from prefix plus index; a missing parameter
            // counts as an empty string, so the vector always matches the layout length.
            String vInputValue = aRequest.getParameter(vInputName + i);
            
            if (vInputValue != null)
                vInput.add(vInputValue);
            else
                vInput.add("");
        }
        
        
        //controllo di 1 livello

        
        Vector vInputError = ParG30Utility.controllaInput(getConnectionCode(aRequest.getSession(false)), vListaCampi, vInput);
        
        // Only the first formal error is shown, and the raw strings the user typed are sent back
        // to the page.
        if (vInputError.size() > 0)
        {
            //caso: errore formale
            String vErrorMsg = (String)(vInputError.elementAt(0));
            loadFunctionPage(aRequest, aResponse, vInput, vErrorMsg);   
            return null;
        }

        
        //input formalmente valido
                
        //costruire la stringa da inviare alla funzione
        

        
        
        String vFunInput = ParG30Utility.prepareInput(vListaCampi, vInput);
        
        // Same flattening of line breaks as in execAction, applied before verification.
        if (vFunInput != null)
        {
            vFunInput = StringUtility.replace(vFunInput, "\r\n", " ");
            vFunInput = vFunInput.replace('\r', ' ');
            vFunInput = vFunInput.replace('\n', ' ');
        }
        
        
        
        String vTipoObj = "";
        String vParametroObj = "";
        String vCodiceObj = "";
        String vGruppoAzione = "";
        String vCodAzione = "";
        
        
        
        try
        {
            vTipoObj = GestoreVariabili.leggiVariabile(aRequest.getSession(false), "§WTX_TIPO");
            vParametroObj = GestoreVariabili.leggiVariabile(aRequest.getSession(false), "§WTX_PARAMETRO");
            vCodiceObj = GestoreVariabili.leggiVariabile(aRequest.getSession(false), "§WTX_CODICE");
            vGruppoAzione = GestoreVariabili.leggiVariabile(aRequest.getSession(false), "§WTX_GRUPPO");
            vCodAzione = GestoreVariabili.leggiVariabile(aRequest.getSession(false), "§WTX_CODAZIONE");
        }
        catch (VarExecException exc)
        {
        if (DEBUG) LogManager.log(getWebCode(), "ExtFunctionExecutionServlet.", exc);
        }
            
        
            
        // Rebuilds the function manager from the session conditions, just as execAction does, for
        // the verification call.
        GestoreExtEseFun vGest = new GestoreExtEseFun(getConnectionCode(aRequest.getSession(false)));
        vGest.setCondizioni(vTipoObj, vParametroObj, vCodiceObj, vGruppoAzione, vCodAzione);
        
        
        
        
        // The controlled input from the function is parsed on both outcomes, so values the
        // function changed or normalised are what the page shows next.
        if (!vGest.executeVerify( vFunInput ))
        {
            //errore nella funzione
            String vNewDS = vGest.getControlledInput();  
            Vector vNewValues = ParG30Utility.elaboraRispostaParG30(convertVector(vListaCampi), vNewDS);

            
            
            String vMsg = vGest.getErrorMessage();
            
            // A failed verification with no message still sets an error state, using the fixed
            // text ERRORE INDEFINITO.
            if (StringUtility.isEmptyString(vMsg))
                vMsg = "ERRORE INDEFINITO";
            
            loadFunctionPage(aRequest, aResponse, vNewValues, vMsg);
 
            return null;
        }
        else
        {
            // la funzione è OK
            String vNewDS = vGest.getControlledInput();  
            Vector vNewValues = ParG30Utility.elaboraRispostaParG30(convertVector(vListaCampi), vNewDS);
            
            // Control requests return to the page with the checked values and an OFF error state.
            if (aReturnToCaller)
            {
            	loadFunctionPage(aRequest, aResponse, vNewValues, null);
            	return null;
            }
            else
            {
	            // Exec requests get the checked fields wrapped back into DomandaG30, the type
	            // prepareInput receives in execAction.
	            Vector vNewValuesAsDomandaG30 = new Vector();
	            for (int i = 0 ; i < vNewValues.size(); i++)
	            {
	            	vNewValuesAsDomandaG30.addElement(new DomandaG30((CampoParG30)vNewValues.elementAt(i)));
	            }
	            
	            return vNewValuesAsDomandaG30;
            }
            
        }
    }
    
    
    /**
     * Redirects to the function page stored in §WTX_FUNPAGE with an error flag and the numbered
     * input values. aInputValues may hold plain strings or CampoParG30 entries, and aErrorMsg may
     * be null or empty for a successful check.
     */
    private void loadFunctionPage(HttpServletRequest aRequest, HttpServletResponse aResponse, Vector aInputValues, String aErrorMsg)
    {

        
        String vInputName = "";
        String vReturnUrl = "";
        
        
        try
        {
            vInputName = GestoreVariabili.leggiVariabile(aRequest.getSession(false), "§WTX_INPUTNAME");
            vReturnUrl = GestoreVariabili.leggiVariabile(aRequest.getSession(false), "§WTX_FUNPAGE");
 
        }
        catch (VarExecException exc)
        {
        if (DEBUG) LogManager.log(getWebCode(), "ExtFunctionExecutionServlet.", exc);
        }
        
        if (StringUtility.isEmptyString(vInputName))
            vInputName = INPUT_FIELD_NAME;
        
        
        
        String vQuery = "";
        
        // A non-empty message gives, e.g., WTX_MSG=<processed text>&WTX_ERRORSTATE=ON&; the
        // message is passed through controllaSpaziInStringa rather than URL-encoded.
        if (!StringUtility.isEmptyString(aErrorMsg))
        {
            String vErrorMsg = WebUpUtility.controllaSpaziInStringa(aErrorMsg.trim());
            vQuery += "WTX_MSG=" + vErrorMsg + "&WTX_ERRORSTATE=ON&";
        }
        else
            vQuery += "WTX_ERRORSTATE=OFF&";
        
        
        
        Object vField = null;
        String vTmpValue = null;
        
        // Values are numbered from zero in vector order with the input prefix, so the page refills
        // field i from prefix plus i.
        for (int i = 0; i < aInputValues.size(); i++)
        {
            vField = aInputValues.elementAt(i);
            
            
            
            // Formal-error calls pass plain strings, while verification results are CampoParG30
            // objects.
            if (vField instanceof CampoParG30)
            {
                vTmpValue = ((CampoParG30)vField).getValore();
            }
            else
            {
                vTmpValue = (String)vField;
            }
            
            if (vTmpValue == null)
                vTmpValue = "";
            
    		try
    		{    
                // Values are trimmed before encoding, so leading and trailing spaces the user
                // typed are not sent back.
                vQuery = vQuery + vInputName + i + "=" + java.net.URLEncoder.encode(vTmpValue.trim()) + "&";
    		}
    		catch (Exception exc)
    		{
		        if (DEBUG) LogManager.log(getWebCode(), "ExtFunctionExecutionServlet.", exc);
    		}
        }
        
        
        
        
        try
        {
            // The stored page is decoded before the query is inserted; on failure the stored text
            // is used unchanged.
            vReturnUrl = java.net.URLDecoder.decode(vReturnUrl);
        }
        catch (Exception exc)
        {
            if (DEBUG) LogManager.log(getWebCode(), "ExtFunctionExecutionServlet.", exc);
        }
        
        // The error-state part always comes first in the query, followed by the numbered values.
        vReturnUrl = WebUpUtility.insertQueryInURL(vReturnUrl, vQuery);
        
        
        try
        {
            if (DEBUG) LogManager.log(getWebCode(),  "Pagina chiamata dopo controllo: " + vReturnUrl);
            
            
            aResponse.sendRedirect(vReturnUrl);
        }
        catch (java.io.IOException exc)
        {
            if (DEBUG) LogManager.log(getWebCode(), "ExtFunctionExecutionServlet.", exc);    
        }
    }
    
    
    
	/**
	 * Removes the § variables written by initAction, together with WTX_ACTION, WTX_MSG and
	 * WTX_ERRORSTATE, which have no § prefix; the $STRINP session attribute is left in place.
	 */
	private void clearVars(HttpServletRequest aRequest)
	{
		GestoreVariabili.rimuoviVariabile(aRequest.getSession(false), "§WTX_TIPO");
		GestoreVariabili.rimuoviVariabile(aRequest.getSession(false), "§WTX_PARAMETRO");
		GestoreVariabili.rimuoviVariabile(aRequest.getSession(false), "§WTX_CODICE");
		GestoreVariabili.rimuoviVariabile(aRequest.getSession(false), "§WTX_GRUPPO");
		GestoreVariabili.rimuoviVariabile(aRequest.getSession(false), "§WTX_CODAZIONE");

		GestoreVariabili.rimuoviVariabile(aRequest.getSession(false), "WTX_ACTION");
		
		GestoreVariabili.rimuoviVariabile(aRequest.getSession(false), "§WTX_FUNPAGE");
		GestoreVariabili.rimuoviVariabile(aRequest.getSession(false), "§WTX_RESULTPAGE");
		GestoreVariabili.rimuoviVariabile(aRequest.getSession(false), "§WTX_INPUTNAME");
		GestoreVariabili.rimuoviVariabile(aRequest.getSession(false), "§WTX_OUTPUTNAME");

		GestoreVariabili.rimuoviVariabile(aRequest.getSession(false), "WTX_MSG");
		GestoreVariabili.rimuoviVariabile(aRequest.getSession(false), "WTX_ERRORSTATE");
	}
    
    /**
     * Returns the URL-decoded text, or the input unchanged if decoding throws.
     */
    private String decode(String aPage)
    {
        try
        {
            return java.net.URLDecoder.decode(aPage);
        }
        catch (Exception exc)
        {
            return aPage;
        }
    }

    /**
     * Maps each DomandaG30 to its CampoParG30 in the same order; every element must be a
     * DomandaG30 or the cast fails.
     */
    private Vector convertVector(Vector aListaDomandeG30)
    {
        Vector vListaCampiParG30 = new Vector();
        for (int i = 0; i < aListaDomandeG30.size(); i++)
        {
            vListaCampiParG30.addElement(((DomandaG30)aListaDomandeG30.elementAt(i)).getCampoParG30());
        }

        
        return vListaCampiParG30;
    }

    
    
	/**
	 * Resolves where exec results are sent. Uses the decoded §WTX_RESULTPAGE value, replaced by a
	 * stored link when the session link table has an entry for it; returns an empty string when
	 * neither page variable can be read.
	 */
	public String buildResultPage( HttpServletRequest aRequest )
    {
    	String vResultPage = "";
    	
    	try
    	{
    		vResultPage = GestoreVariabili.leggiVariabile(aRequest.getSession(false), "§WTX_RESULTPAGE");
    	}
    	catch (VarExecException exc)
    	{
    		// If the result page cannot be read, the function page is returned directly, without
    		// decoding or link lookup.
    		try
    		{
    			return GestoreVariabili.leggiVariabile( aRequest.getSession( false ), "§WTX_FUNPAGE" );
    		}
    		catch ( VarExecException exc1 )
    		{
    			LogManager.log(getWebCode(), "ExtFunctionExecutionServlet.", exc);
    			return "";
    		}
    	}
    	
    	
    	
    	
        try
        {
	      // Decoding happens before the lookup so the key matches the form used in the link table.
	      vResultPage = java.net.URLDecoder.decode(vResultPage);
        }
        catch (Exception exc)
        {
	        if (DEBUG) LogManager.log(getWebCode(), "ExtFunctionExecutionServlet.sendRedirect", exc);
        }
    	
    	
        // The session table maps a page to a two-element array holding a page and its query
        // string.
        java.util.Hashtable vHash = (java.util.Hashtable)aRequest.getSession(false).getAttribute(TagProcessorEngine.MARK_HASH_LIST);
        
        if (vHash != null)
        {
            String[] vLink = (String[])vHash.get(vResultPage);
    
            if (vLink != null)
            {
                String vReadedReturnPage = vLink[0];
                String vReadedQuery = vLink[1];
               
               // A matching entry is rebuilt as page plus a question mark plus query, e.g.
               // {"res.jsp", "a=1"} gives res.jsp?a=1.
               return  vReadedReturnPage + "?" + vReadedQuery;
            }
        }
               
        
        return vResultPage;
    	
    }
      

    /**
     * Returns the fixed code EXT_FUN_EXECUTION that this servlet reports as its function code.
     */
    @Override
    public String getFunctionCode()
    {
        return "EXT_FUN_EXECUTION";
    }
}
