/*
 * Test bench of separate experiments: each constructor runs one small trial (a Stack, a Hashtable,
 * number printing, a modal Swing dialog of checkboxes), and the static methods repeat dom4j
 * lookups or XPath queries, or rewrite a section's questions. sendMail pulls addresses out of a
 * text file, drops duplicates and mails them in timed blocks. main chains numeric parsing and
 * formatting trials, separated by calls to SessionManager.manageSystemExit. The only shared state
 * is vpanel, which the String constructor creates and its first checkbox listener reads back.
 */
package Telbetix.smeui.uiparg30;

import Telbetix.smec_s.utility.Chronograph;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.LogManager.LOGGER;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smens.manager.MailManager;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Classe di prova...
 * 
 */

public class UIParG30Prova 
{
  /**
   * Set by the String constructor before the first checkbox listener exists, so the listener
   * always finds it built.
   */
  JPanel vpanel = null;
  
    /**
     * Costruttore.
     * 
     * @param aMainFrame finestra principale
     */
    public UIParG30Prova (MainGuiFrame aMainFrame)
    {
  
  } 
  
    /**
     * Costruttore: prova di uno Stack.
     * 
     * @param aA non utilizzato
     */
    public UIParG30Prova (long aA)
    {
      Stack v=new Stack();
      v.add(new Double("1"));
      v.add(new Double("2"));
      // Element 0 is the first value added, so d holds 1.0 and the log prints "1.0".
      Double d=(Double) v.elementAt(0);
      v.empty();
      LogManager.logSYSOUT(" v.elementAt(0)="+d.toString());
    
  } 
  
  
  /**
   * Costruttore: prova di una Hashtable.
   * 
   * @param aA non utilizzato
   * @param aB non utilizzato
   */
  public UIParG30Prova (int aA, int aB)
  {
    
    Hashtable ht=new Hashtable();
    ht.put("a", "b");
    // The table has one entry, so the loop body runs exactly once and logs one empty line.
    Enumeration e=ht.elements();
    while (e.hasMoreElements())
    {
      e.nextElement();
      LogManager.logSYSOUT(""); 
    }
    
  } 
 
  
  /**
   * Costruttore: prova di conversioni numeriche.
   * 
   * @param aX non utilizzato
   */
 
  public UIParG30Prova (int aX)
  {
    // Double.toString uses scientific notation from 1E7 upward, so this prints "1.23456789E8"
    // while the 123456 below prints "123456.0".
    Double d= new Double("123456789");
    LogManager.logSYSOUT(d.toString());
    d= new Double("123456");
    LogManager.logSYSOUT(d.toString());
    
    LogManager.logSYSOUT("-12.34="+StringUtility.toSizedString(new Double(-12.34),8,3));
    
    StringBuffer sb=new StringBuffer("aaaaaaaa").append("bbbbbbbbb").append("CCCCCCCCCCc").append("ddddddddd");
    LogManager.logSYSOUT(sb.toString());
   
  } 
  
  
  /**
   * Costruttore: apre una dialog di prova con alcune checkbox.
   * 
   * @param aText non utilizzato
   */
  public UIParG30Prova (String aText)
  {
    
    Frame f=new Frame();
    // The third argument makes the dialog modal, so setVisible at the end blocks this constructor
    // until the dialog closes; the bare Frame only serves as owner.
    JDialog vDlg= new JDialog(f,"test",true);
    JCheckBox vC1= new JCheckBox("check 1",new ImageIcon("C:\\TelbetixDev\\TelbetixSources\\LOOCUP_IMG\\A8\\default.jpg"));
    
    vpanel= new JPanel();
    vpanel.add(vC1);
    
    vC1.addActionListener(new ActionListener() {

      // Selecting the checkbox removes the red line border from vpanel and clearing it puts the
      // border back; the box starts unselected, with no border.
      public void actionPerformed(ActionEvent aArg0)
      {

        JCheckBox vC=(JCheckBox) aArg0.getSource();
        if (vC.isSelected())
        {
          vpanel.setBorder(null);
        }
        else
        {
          vpanel.setBorder(BorderFactory.createLineBorder(Color.RED));
        }
        LogManager.logSYSOUT("ceccato!!!");
        
      }});
    
    // Created already selected, so its border only appears after the first click clears it.
    JCheckBox vC2= new JCheckBox("**dddddddddddddddddddddddd",true);
    vC2.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent aArg0)
      {

        JCheckBox vC=(JCheckBox) aArg0.getSource();
        
        if (vC.isSelected())
        {
          vC.setBorder(null);
        }
        else
        {
          vC.setBorder(BorderFactory.createEtchedBorder(Color.RED,Color.YELLOW));
        }
        LogManager.logSYSOUT("ceccato 2!!!");
        
      }});
    
    JCheckBox vC3= new JCheckBox("check 3",new ImageIcon("C:\\TelbetixDev\\TelbetixSources\\LOOCUP_IMG\\A8\\default.jpg"));
    
    // Zero rows and one column lay the components out in a single column, one row per component
    // added.
    vDlg.getContentPane().setLayout(new GridLayout(0,1));
    
    vDlg.getContentPane().add(vpanel);
    vDlg.getContentPane().add(vC2);
    vDlg.getContentPane().add(vC3);
    JButton vbtn= new JButton(LangManager.getMessage("LAB.0006"));
    vbtn.addActionListener(new ActionListener()
        {

      // The button's label comes from the language message key, and clicking it asks the session
      // manager to exit with code -1.
      public void actionPerformed(ActionEvent aArg0)
      {
        SessionManager.getInstance().manageSystemExit(-1);
        
      }});
    vDlg.getContentPane().add(vbtn);
    
    
    vDlg.setSize(new Dimension(500,900));
    vDlg.setVisible(true);
    
  }

  
  
 
  /**
   * Repeats the same first-child lookup 100000 times so its cost can be set beside
   * selectSingleNode on the same element.
   */
  public static void element (Element e)
  {
    for (int i = 0; i < 100000; i++)
    {
      Element bb=e.element("Oggetto");
      if (bb==null)
      {
        LogManager.logSYSOUT("bb nullo");
      }
    }
  }
  
  /**
   * XPath twin of element: the same "Oggetto" child found through selectSingleNode, 100000 times.
   */
  public static void selectSingleNode (Element e)
  {
    for (int i = 0; i < 100000; i++)
    {
     Element bb=(Element)e.selectSingleNode("Oggetto");
      if (bb==null)
      {
        LogManager.logSYSOUT("bb nullo");
      }
    }
  }
  
  /**
   * Gathers all "Oggetto" children 100000 times; size() only forces the list to be used.
   */
  public static void elements (Element e)
  {
    for (int i = 0; i < 100000; i++)
    {
     List l=e.elements("Oggetto");
     l.size();
    }
  }
  
  /**
   * XPath twin of elements, using selectNodes with the same name.
   */
  public static void selectNodes (Element e)
  {
    for (int i = 0; i < 100000; i++)
    {
      List l=e.selectNodes("Oggetto");
      l.size();
    }
  }
  
  /**
   * Costruisce le domande della sezione: una domanda CFD_CFG con un solo figlio
   * viene sostituita dal figlio stesso.
   */
  public static void buildQuestions (Element aXmlSection)
  {

    // carica tutte le domande contenute nella sezione
    List vQuestionList = aXmlSection.elements("Oggetto");

    // Iterates by index over the list taken before any replacement, so each entry is the original
    // question even after its slot in the section is swapped.
    for (int iQuestion = 0; iQuestion < vQuestionList.size() ; iQuestion++)
    {
      // carica la domanda
      Element vXmlQuestion = (Element) vQuestionList.get(iQuestion);
      // The default "" makes a question without a Parametro attribute count as not CFD_CFG instead
      // of comparing null.
      if ("CFD_CFG".equals(vXmlQuestion.attributeValue("Parametro","")))
      {
        // cerca tra i suoi figli
         List vSubQstList = vXmlQuestion.elements("Oggetto");
        // Only a CFD_CFG question with exactly one nested Oggetto is replaced; with zero or
        // several children it stays as it is.
        if (vSubQstList.size() == 1)
        {
          // detach() is evaluated as the argument, so the child leaves its old parent before it
          // takes the question's index, and the section keeps the same question order.
          Element vSubQst = (Element) vSubQstList.get(0);
          // usa questa come domanda
          // mette la domanda vSubQst nello slot della vecchia domanda e stacca la vecchia
          aXmlSection.content().set(aXmlSection.content().indexOf(vXmlQuestion),vSubQst.detach());
          vXmlQuestion.detach(); // dereferenzia il vecchio
          vXmlQuestion = vSubQst;
          // The extra attribute marks the promoted child, so the XML printed below shows which
          // questions were replaced.
          vXmlQuestion.addAttribute("test","aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
        }
      }
      LogManager.logSYSOUT("xml domanda numero ="+iQuestion+" = "+vXmlQuestion.asXML());
      
    }
  }
  
  
  public static void testEquals()
  {
    
    // Only the last cell holds 'i', so of the 64*64*64 = 262144 three-letter combinations just
    // "iiizz" starts with "iii" and logs once.
    char v[]=new char[64];
    v[0]='a';
    v[1]='b';
    v[2]='a';
    v[3]='b';
    v[4]='c';
    v[5]='w';
    v[6]='e';
    v[7]='a';
    v[8]='b';
    v[9]='c';
    v[10]='w';
    v[11]='e';
    v[12]='a';
    v[13]='b';
    v[14]='c';
    v[15]='a';
    v[16]='a';
    v[17]='b';
    v[18]='c';
    v[19]='w';
    v[20]='e';
    v[21]='r';
    v[22]='a';
    v[23]='b';
    v[24]='c';
    v[25]='w';
    v[26]='e';
    v[27]='r';
    v[28]='t';
    v[29]='y';
    v[30]='u';
    v[31]='t';
    v[32]='y';
    v[33]='u';
    v[34]='b';
    v[35]='c';
    v[36]='w';
    v[37]='e';
    v[38]='r';
    v[39]='t';
    v[40]='y';
    v[41]='u';
    v[42]='w';
    v[43]='e';
    v[44]='r';
    v[45]='t';
    v[46]='y';
    v[47]='u';
    v[48]='r';
    v[49]='t';
    v[50]='y';
    v[51]='u';
    v[52]='r';
    v[53]='t';
    v[54]='y';
    v[55]='u';
    v[56]='c';
    v[57]='w';
    v[58]='e';
    v[59]='r';
    v[60]='t'; 
    v[61]='y';
    v[62]='u';
    v[63]='i';
   
    for (int i = 0; i < v.length; i++)
    {
      
      char a=v[i];
      for (int j = 0; j < v.length; j++)
      {
        char b=v[j];
        for (int k = 0; k < v.length; k++)
        {
          char c=v[k];
          String to=String.valueOf(a)+String.valueOf(b)+String.valueOf(c)+"zz";
          if (StringUtility.startsWith(to,"iii"))
          {
            LogManager.error(LOGGER.G30,"trovato!!!!!!!!!!!!!!!!!!!!!!!!!!"+to);
          }
        }
        
      }
    
    }
    
  
  }
  
  /**
   * provo a vedere in che tempo si calcola xpath
   *
   */
  public static void selectWithAbsoluteXPath(Document aDoc)
  {
    Element a=null;
    for (int i=0;i<1;i++)
    {
     a=(Element)aDoc.selectSingleNode("/*/Oggetto/Oggetto/Oggetto[position()="+(i+1)+"]");
     if (a!=null)
     {
       LogManager.logSYSOUT("trovato pos = "+i);
     }
    }
    
  }
  
  /**
   * Variant of selectWithAbsoluteXPath that starts from the root element with a relative path
   * instead of an absolute one.
   */
  public static void selectWithRelativeXPath(Document aDoc)
  {
    Element a=null;
    for (int i=0;i<1;i++)
    {
     // i and 1 are appended as text, so i=0 gives position()=01, which XPath reads as the number
     // 1, the same node the absolute variant asks for.
     a=(Element)aDoc.getRootElement().selectSingleNode("Oggetto/Oggetto/Oggetto[position()="+i+1+"]");
     if (a!=null)
     {
       LogManager.logSYSOUT("trovato pos = "+i);
     }
    }
  }
  
  public static void testObjectFieldWidth ()
  {
   
  }
  
 
  public void test2()
  {
 
    // Starts with capacity 0 and grows by one slot per added element.
    Vector v=new Vector(0,1);
    v.addElement("elemento 1");
    v.addElement("elemento 2");
    String[] as=new String[1];
    // The given array has one slot for two elements, so toArray returns a new String[2], which is
    // why as[1] can be read below.
    as=(String[]) v.toArray(as);
    LogManager.logSYSOUT("as[0]="+as[0]);
    LogManager.logSYSOUT("as[1]="+as[1]);
    String toE="dom1=\"ris1 \" dom2=\"ris2\"";
    // Splitting on single spaces gives three pieces: dom1="ris1, a lone quote, and dom2="ris2",
    // because the space inside the first quotes is split as well.
    String[] b=toE.split(" ");
    for (int i = 0; i < b.length; i++)
    {
      
      LogManager.logSYSOUT("b["+i+"]="+b[i]);
    }
    
    String a="adsfjkaaauiaweqaioaxjn";
    // Strings are immutable, so a still prints with its original letters next to the replaced
    // copy.
    LogManager.logSYSOUT(StringUtility.replace(a,"a","_")+" a dopo trasf= "+a);
    int i=0;
    // Post-tested loop: it logs i=1 through i=10.
    do
    {
      i++;
      LogManager.logSYSOUT("i="+i);
    }
    while(i<10);
    
  }
  
  
  /**
   * aBlockSize and aMinuteInterval set the pacing: after every aBlockSize addresses the method
   * sleeps aMinuteInterval minutes; aIsTestAddress only logs the addresses, and aIsSendTest sends
   * one test mail and then calls the exit.
   */
  public static void sendMail(String aAddressesFileName, String aSubject, String aObjectFileName,
      String aFrom, String aAttachFileName, int aBlockSize, int aStarHour, int aMinuteInterval,
      String aBcc, boolean aIsSendTest , boolean aIsTestAddress)
   {
    String vAddress[]=null;
    
    
    try
    {
      File vf=FileUtility.getFile(aAddressesFileName);
      String s=FileUtility.readFileInVar(vf);
      // Newlines become spaces so that one space test marks where an address starts or ends,
      // whether the addresses sit on separate lines or on one.
      s=s.replace('\n',' ');
      String appo[]=s.split("@");
      vAddress=new String[appo.length];
      int vAddressIndex=0;
      for (int i = 0; i < s.length(); i++)
      {//cerco la @
        char c=s.charAt(i);
        if (c=='@')
        {//torno indietro per trovare la bianca
         
          // Walks back from the @ to the nearest space or to index 0 and stores the local part;
          // setting k to 0 makes the k-- end the loop.
          for (int k=i-1;k>=0;k--)
          {
            c=s.charAt(k);
            if (k==0 || c==' ')
            {
              vAddress[vAddressIndex]= s.substring(k, i).trim();
              k=0;
            }
          }
          for (int k=i+1;k<s.length();k++)
          {
            c=s.charAt(k);
            if (c==' ')
            {
              vAddress[vAddressIndex]+= s.substring(i, k).trim();
              k=s.length();
            }
            else if (k+1==s.length())
            {
              vAddress[vAddressIndex]+= s.substring(i).trim();
            }
          }
          
          vAddressIndex++;
          
        }
      }
     
     
   }
    catch (Exception e)
    {
LogManager.error(LOGGER.G30,e);    
   
    } 
    
  
    String emailRegEx = "(\\w+)@(\\w+\\.)(\\w+)(\\.\\w+)*";
    Pattern.compile(emailRegEx);
    
    
    MailManager vMailManager= new MailManager();
    // corpo della mail
   
    String vBody=null;
    
    try
    {
      vBody = FileUtility.readFileInVar(FileUtility.getFile(aObjectFileName));
    }
    catch (Exception e)
    {
      LogManager.error(LOGGER.G30,e);
      return;
    }
    // tolgo i doppioni
    Hashtable vHash=new Hashtable();
    for (int i = 0; i < vAddress.length; i++)
    {
      if (vAddress[i]!=null)
      {
        vHash.put(vAddress[i], vAddress[i]);
      }
    }
    
    
    int i=0;
    StringBuffer vA=new StringBuffer();
    Enumeration vEnum=vHash.elements();
    int vSentMail=0;//spedite
    String vMailServerName="172.16.2.60";
    int vStart=0;
    int vMax=20;
    // In test mode one mail goes to the fixed test recipient and the exit is requested before any
    // real address is handled.
    if (aIsSendTest)
    {
      vMailManager.sendMail("tester@mail.example",aFrom, vMailServerName,
          aAttachFileName, vBody, aSubject, true, false, null,aBcc);
      
      SessionManager.getInstance().manageSystemExit(-1);
    }
    
    while (vEnum.hasMoreElements())
    {
      String vElem=(String) vEnum.nextElement();
      
      
      if (aIsTestAddress)
      {
        LogManager.logSYSOUT(vElem);
        
      }
      else
      {
        vA.append(vElem).append("\r\n");
        vMailManager.sendMail(vElem,aFrom, vMailServerName,
            aAttachFileName, vBody, aSubject, true, false, null,aBcc);
        
      }
      // Counted in both branches, so block pauses also happen when only logging addresses.
      vSentMail++;
      
      // pausa dopo ogni blocco di aBlockSize indirizzi
      if (
          aBlockSize>0 && 
          aMinuteInterval>0 &&
          vSentMail==aBlockSize
          )
      {
        if (aMinuteInterval>0)
        {
          try
          {
            // Minutes become milliseconds: an interval of 2 sleeps 2*60*1000 = 120000 ms; the
            // counter is then reset so the next block starts from zero.
            Thread.sleep(aMinuteInterval*60*1000);
          }
          catch (Exception e)
          {
          }
        }
        
        vSentMail=0;
      }
      
      
    }
   
    try
    {
      // vA holds only the addresses actually mailed, one per CRLF line; any write failure is
      // ignored.
      FileUtility.write(vA.toString(),FileUtility.getFile("c:/test/idicazioni_inviate_"+vStart+".txt"));
    }
    catch (Exception e)
    {
      
    } 
  }
  
  
  public static void main (String[] args)
  {
  
    LogManager.logSYSOUT("UIParG30.UIParG30Prova\n\n");
    
    Double a=null;
    
    try
    {
        // 1/0 is integer division, so it throws ArithmeticException before any Double exists; a
        // stays null and the next line prints "1/0=null".
        a= new Double(1/0);
      LogManager.logSYSOUT(a);
    }
    catch (Exception e)
    {
    }
    LogManager.logSYSOUT("1/0="+a);
    
    try
    {
      // Non-numeric text throws NumberFormatException, so a keeps its previous value, here still
      // null.
      a= new Double("sdfsdfg");
      LogManager.logSYSOUT(a);
    }
    catch (Exception e)
    {
    }
    LogManager.logSYSOUT("sdfsdfg= "+a);
    
    try
    {
      a= new Double("sdf123sd5fg");
      LogManager.logSYSOUT(a);
    }
    catch (Exception e)
    {
    }
    LogManager.logSYSOUT("sdf123sd5fg= "+a);
    
    
    try
    {
      // "Infinity" is accepted by Double parsing and gives positive infinity.
      a= new Double("Infinity");
      LogManager.logSYSOUT(a);
    }
    catch (Exception e)
    {
    }
    LogManager.logSYSOUT("Infinity= "+a);
    
    try
    {
      String s="12345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890";
      // A very long digit string does not throw: it yields the nearest double, or Infinity once it
      // passes Double.MAX_VALUE, about 1.8E308.
      a= new Double(s);
      LogManager.logSYSOUT(a);
    }
    catch (Exception e)
    {
    }
    LogManager.logSYSOUT(" lunghissimo= "+a);
    
    
    // The English locale fixes ',' as grouping separator and '.' as decimal point for every format
    // obtained below.
    Locale.setDefault(Locale.ENGLISH);
    
    NumberFormat.getInstance();
    DecimalFormat nf=(DecimalFormat) DecimalFormat.getInstance();
    
    
    nf.setMaximumIntegerDigits(40);
   
    
    
    // Equal minimum and maximum make every output show exactly 7 decimals.
    nf.setMaximumFractionDigits(7);
    nf.setMinimumFractionDigits(7);
    try
    {
    // Thirty digits are more than the roughly 17 significant digits a double holds, so the
    // formatted result shows altered low digits; parsing it back shows whether grouped output
    // round-trips.
    String s=nf.format(nf.parse("121010232343454565676787898919").doubleValue());
    LogManager.logSYSOUT(s);
      LogManager.logSYSOUT(nf.parse(s));
   
    s=nf.format(nf.parse("-121010232343454565676787898919").doubleValue());
    LogManager.logSYSOUT(s);
      LogManager.logSYSOUT(nf.parse(s));
     
      s=nf.format(nf.parse("1210102323434.54565676787898919").doubleValue());
      LogManager.logSYSOUT(s);
        LogManager.logSYSOUT(nf.parse(s));
     
        s=nf.format(nf.parse("-1210102323434.54565676787898919").doubleValue());
        LogManager.logSYSOUT(s);
          LogManager.logSYSOUT(nf.parse(s));
       
    }
    catch (Exception e)
    {
      LogManager.error(LOGGER.G30,e);
    }
    
    SessionManager.getInstance().manageSystemExit(0);
    
    
    try
    {
      // In the English locale the comma is grouping, so "4,0" parses to 40, while " 4,0" has no
      // digit at index 0 and throws ParseException.
      LogManager.logSYSOUT("parse \"4,0\"="+NumberFormat.getInstance().parse("4,0").toString());
      LogManager.logSYSOUT("parse \" 4,0\"="+NumberFormat.getInstance().parse(" 4,0").toString());
      
      
    }
    catch (ParseException e1)
    {
      LogManager.error(LOGGER.G30,e1);
      
      
    }
   
    
    // Expected values: ceil gives 13.0 for both inputs, floor gives 12.0, rint gives 12.0 and
    // 13.0, round gives 12 and 13, and the square root of a negative number gives NaN.
    LogManager.logSYSOUT(Double.valueOf(Math.ceil(12.234)));
    LogManager.logSYSOUT(Double.valueOf(Math.ceil(12.7234)));
    LogManager.logSYSOUT(Double.valueOf(Math.floor(12.234)));
    LogManager.logSYSOUT(Double.valueOf(Math.floor(12.7234)));
    LogManager.logSYSOUT(Double.valueOf(Math.rint(12.234)));
    LogManager.logSYSOUT(Double.valueOf(Math.rint(12.7234)));
    LogManager.logSYSOUT(Long.valueOf(Math.round(12.234)));
    LogManager.logSYSOUT(Long.valueOf(Math.round(12.7234)));
    LogManager.logSYSOUT(Double.valueOf(Math.sqrt(-12.7234)));
    
    // Double.toString switches to scientific form below 1E-3 and from 1E7, so these values print
    // as "4.833E-4", "4.833E8" and so on next to the 7-digit form from doubleToString.
    Double d=new Double("4.833E-4");
    
    LogManager.logSYSOUT(d+" = "+StringUtility.doubleToString(d,7));
    d=new Double("-4.833E-4");
    LogManager.logSYSOUT(d+" = "+StringUtility.doubleToString(d,7));
    
    
    d=new Double("4.833E-8");
    LogManager.logSYSOUT(d+" = "+StringUtility.doubleToString(d,7));
    
    
    d=new Double("4.833E8");
    LogManager.logSYSOUT(d+" = "+StringUtility.doubleToString(d,7));
    d=new Double("-4.833E-8");
    LogManager.logSYSOUT(d+" = "+StringUtility.doubleToString(d,7));
    
    
    SessionManager.getInstance().manageSystemExit(-1);
    
    Double vv= new Double("123315234562345634764567456785678679679768978087908907");
    LogManager.logSYSOUT(vv.toString());
    
    SessionManager.getInstance().manageSystemExit(-1);
    
    
    
    SessionManager.getInstance().manageSystemExit(-1);
    
    
   
    
    // A double keeps about 17 significant digits, so the 50-digit fraction is rounded and the
    // printed length is far below the input's.
    double lL=Double.parseDouble("1.12345678901234567890123456789012345678901234567890");
    LogManager.logSYSOUT(String.valueOf(lL).length());
    
    SessionManager.getInstance().manageSystemExit(-1);
  
  
  
  try
  {
    File vDir=FileUtility.getFile("C:\\Programmi\\Java\\j2re1.4.2\\lib\\");
    File vFiles[]=vDir.listFiles();
    for (int i = 0; i < vFiles.length; i++)
    {
      if (StringUtility.equals(vFiles[i].getName() , "font.properties"))
      {
        Properties vProp=new Properties();
        FileInputStream vIn = new FileInputStream(vFiles[i]);
        vProp.load(vIn);
        LogManager.logSYSOUT("proprieta file= "+vFiles[i].getName());
        Enumeration vKeysEnum=vProp.keys();
        // Sized from size(), so every key fits and the sort below orders them before printing.
        String keys[]=new String[vProp.size()];
        int ee=0;
        while (vKeysEnum.hasMoreElements())
        {
          keys[ee]=(String) vKeysEnum.nextElement();
          ee++;
        }
        Arrays.sort(keys);
        for (int j = 0; j < keys.length; j++)
        {
          LogManager.logSYSOUT(keys[j]+" = "+vProp.get(keys[j]));
        }
        while (vKeysEnum.hasMoreElements())
        {
          String aa=(String) vKeysEnum.nextElement();
          if (StringUtility.startsWith(aa,"filename."))
          {
            LogManager.logSYSOUT(aa+" = "+vProp.get(aa));
          }
        }
        LogManager.logSYSOUT("-------------------------------------\n");
      }
     
    }
  }
  catch (FileNotFoundException e)
  {
    LogManager.error(LOGGER.G30,e);
  }
  catch (IOException e)
  {
    LogManager.error(LOGGER.G30,e);
  }
    
   
  
  SessionManager.getInstance().manageSystemExit(-1);
    
  
  
    
    int aA=1;
    int aY=0;
    boolean aB=true;
    aA=aB?1:
      (0);
    LogManager.logSYSOUT(aA);
    // The true branch assigns aY=1 and yields that value, so aA becomes 1; on the next assignment
    // it yields 0.
    aA=aB?(aY=1):(0);
    LogManager.logSYSOUT(aA);
    
    aA=aB?(aY=0):(1);
    LogManager.logSYSOUT(aA);
    
    
    SessionManager.getInstance().manageSystemExit(-1);
    
    
    // test element
    Document vdoc=UIXmlUtilities.buildDocumentFromXmlFile("C:\\test\\xml-xsl\\test.xml");
    Element e = null;
    Element b = null;
    // Reset once, so each printPartialTime reports the time since start() for all the loops run up
    // to that point.
    Chronograph.reset();
    
  
    e=vdoc.getRootElement();
    Chronograph.start();
    for (int i = 0; i < 10000; i++)
    {
      b = e.element("Oggetto");
      // The name is never expected to match; it times a lookup that fails.
      Element l=e.element("Oggettozzzzzzzzzz");
      if (l!=null)
      {
        LogManager.logSYSOUT("C2 NON nullo");
      }
     Element c=b.element("Oggetto");
     // The same attribute name is rewritten each pass, so it ends holding "1" plus the last index,
     // "19999".
     c.addAttribute("pippo","1"+i);
    }
    Chronograph.printPartialTime("dopo uso element");
    
   
    
    for (int i = 0; i < 10000; i++)
    {
      // Relative path from the root to the first grandchild, the same node the element() loop
      // writes to.
      b = (Element) e.selectSingleNode("Oggetto/Oggetto");
      Element l=(Element ) e.selectSingleNode("Oggettozzzzzzzzzz");
      if (l!=null)
      {
        LogManager.logSYSOUT("C2 NON nullo");
      }
      b.addAttribute("pippo","1"+i);
    }
    Chronograph.printPartialTime("dopo uso selectSingleNode");
    
    
    for (int i = 0; i < 10000; i++)
    {
     Element  c1 = e.element("Oggetto");
     // Lists the grandchildren under the first Oggetto 10000 times, to compare with the
     // selectNodes loop below.
     List l=c1.elements("Oggetto");
     if (l.isEmpty())
     {
       LogManager.logSYSOUT("C1 empty");
     }
    }
    Chronograph.printPartialTime("dopo uso elements");
    
    
    
    List c2 = null;
    for (int i = 0; i < 10000; i++)
    {
      // The path keeps every Oggetto grandchild across all Oggetto children of the root, not only
      // the first one.
      c2 = e.selectNodes("Oggetto/Oggetto");
      if (c2.isEmpty())
      {
        LogManager.logSYSOUT("C1 empty");
      }
    }
    Chronograph.printPartialTime("dopo uso selecteNodes");
    
  }
  
}
