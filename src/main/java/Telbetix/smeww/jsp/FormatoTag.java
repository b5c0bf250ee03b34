package Telbetix.smeww.jsp;

import Telbetix.smeww.TagParser.TagProcessorEngine;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Tag WebFramework che elabora il suo corpo come file di formato: i tag WTX_... del corpo
 * (delimitatori di MultipleCfgFile) sono sostituiti dall'HTML delle loro funzioni
 * (TagProcessorEngine); i controlli di sessione, utente e lingua sono quelli di AbstractTag.
 */
public class FormatoTag extends AbstractTag
{
   public int doEndTag() throws JspException
   {
      // With no body nothing is written. The output goes to the enclosing writer because
      // bodyContent only buffers the body.
      if (bodyContent != null)
         try
         {
            String vHtml = new TagProcessorEngine((HttpServletRequest)pageContext.getRequest()).processFile(bodyContent.getString());
            bodyContent.getEnclosingWriter().write(vHtml);
         }
         catch (IOException e)
         {
            throw new JspTagException(e.toString());
         }
      return EVAL_PAGE;
   }
}
