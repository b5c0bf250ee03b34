/*
 * A base body tag whose start step checks the session and its settings before any tag body is run.
 * It reads the SiteName and ConfigFilePath context parameters and loads the configuration only
 * once. It then finds the control-page folder and runs the checks in order: session, session
 * renewal, user and language, setting the country along the way. A failed check forwards to a page
 * in that folder and returns SKIP_PAGE. Any other exception is written to the page output and
 * thrown again as a JspTagException.
 */
package Telbetix.smeww.jsp;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeww.FileIncluder.TagFileIncluder;
import Telbetix.smeww.config.MultipleCfgFile;
import Telbetix.smeww.utility.SessionUtility;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Classe astratta da cui derivano TUTTI i tag WebFramework
 */
public abstract class AbstractTag extends BodyTagSupport
{     
      /**
       * A static flag shared by every tag instance; when true, the session id and each forward URL
       * are printed through LogManager.
       */
      public static boolean DEBUB_JSP = false;
      
	 public synchronized int doStartTag() throws JspException
   {
      // tutti gli oggetti di sessione devono essere validi
      HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();  
      if(DEBUB_JSP)
			   LogManager.logSYSOUT("Telbetix.smeww.jsp.AbstractTag.doStartTag() Session ID ="+request.getSession().getId());
      
      
      HttpSession vSession = request.getSession(true);
      String controlPage = null;
      try {
          String vSiteName=vSession.getServletContext().getInitParameter("SiteName"); //$NON-NLS-1$
          // Only the first request that finds the configuration uninitialised sets its path; later
          // requests reuse it.
          if(!MultipleCfgFile.isInitialized() ){
              String vConfigFilePath = vSession.getServletContext().getInitParameter("ConfigFilePath");  //$NON-NLS-1$
              MultipleCfgFile.setConfigFilePath( vConfigFilePath );
          }
          // i file inclusi dai tag con percorso che inizia con '/' sono nella cartella della web application
          TagFileIncluder.setRootPath( vSession.getServletContext().getRealPath("/") );
          
          String vWebKey = MultipleCfgFile.getSectionBySiteName(vSiteName);
          
          // Page names are appended with no separator, so a control path of "/ctl/" gives
          // "/ctl/intro.jsp".
          controlPage =  MultipleCfgFile.getControlloPath( vWebKey );
      
           try
           {
              // The session is checked first, so the renewal, user and language checks below all
              // run on a session that passed this test.
              SessionUtility.checkSession(vSession);
           }
           // se non esiste la sessione chiama la pagina del login
           catch(ServletException exc)
           {
              reloadPage(controlPage+"sessioneinvalidata.jsp");
              return SKIP_PAGE;
           }

          // se esiste almeno una variabile WEB
          if (SessionUtility.isNewOrChanged(request))
              try
              {
                  vSession = SessionUtility.createSession(request);
              } catch (ServletException exc)
              {
                   reloadPage(controlPage+"connessionefallita.jsp");
                   return SKIP_PAGE;
              }            
                 
          // Controlla l'utente col numero di paramentri 
          try
           {
              SessionUtility.checkUtente(request);
           }
           catch(ServletException e)
           {   
               reloadPage(controlPage+"intro.jsp");
              return SKIP_PAGE;
           }  
           // Controlla il Country
           SessionUtility.setCountry(request);
           
           // Controlla la lingua 
           try
           {
              SessionUtility.checkLanguage(request);
           }
           catch(ServletException exc)
           {
              reloadPage(controlPage+"SelectLanguage.jsp");
              return SKIP_PAGE;
           }
      } catch (Exception e) 
      {
          try {
              // String.valueOf writes "null" when the message is null; a failed write is ignored
              // so the original exception is still thrown below.
              pageContext.getOut().write(String.valueOf(e.getMessage()));
          } catch (IOException e1) {
          }
          throw new JspTagException(String.valueOf(e));
        
      }
      
      // Reached only when every check passed, so the tag body is evaluated.
      return EVAL_BODY_TAG;
   }
   /**
    * Forwards the request and wraps ServletException and IOException in JspTagException; callers
    * return SKIP_PAGE right after, so the rest of the page is not processed.
    */
   private void reloadPage(String url) throws JspTagException
   {
           if(DEBUB_JSP)
                 LogManager.logSYSOUT("Telbetix.smeww.jsp.AbstractTag.reloadPage() Url ="+url);
       try
       {
          pageContext.forward(url);
       }
       catch (ServletException e)
       {
          throw new JspTagException(e.toString());
       }
       catch (java.io.IOException e)
       {
          throw new JspTagException(e.toString());
       }
       return;
   }
}
