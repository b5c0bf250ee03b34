/*
 * Opens documents with the program the system associates with them, and runs command text as a
 * temporary Windows batch file. The openFile overloads all lead to openFileWithParams. It builds a
 * cmd.exe or start line, quotes the target, escapes the arguments, runs the line and waits for its
 * exit code while RuntimeStreamGobbler threads drain the process output. The executePCCommand
 * overloads fill in defaults and end in the five-argument form, which writes the command to a .bat
 * file and launches it through start. When waiting is requested, the batch creates a marker
 * directory, and a polling thread watches for it. The static fields iLockDir and iMillisWaitLimit
 * carry the marker path and the time limit from that method to its thread.
 */
package Telbetix.smec_s.utility;

import java.awt.Desktop;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class FileOpener
{
  /**
   * Marker directory for the latest waiting executePCCommand call: it is set while the batch is
   * written, polled by the wait thread and deleted after the join.
   */
  private static File iLockDir;

  public static void openFile(String aUrl)
  {
    // Passes a null array, so no arguments are appended; the cast selects the array overload
    // rather than the String one.
    openFile(aUrl,(String[])null);
  }

  public static int openFile(String aUrl, String aArg)
  {
    // A null aArg still yields one element, which escapeCmdArgument turns into the text null.
    String[] vArgs = new String[1];
    vArgs[0] = aArg;
    return openFile(aUrl,vArgs);
  }

  public static int openFile(String aUrl, String[] aArgs)
  { 

      //Da frontend Java chiama la versione corretta con legame alla start.
      return openFile(aUrl, aArgs, true);
  }


     public static final int openFile(String aUrl, String[] aArgs, boolean aConStart)
   {
     // aConStart decides whether the command line for systems other than Windows 95 and 98 goes
     // through start.
     return FileOpener.openFileWithParams(aUrl, aArgs, aConStart);
   }

   public static final int openFile_TEST(String aUrl, String[] aArgs, boolean aConStart)
   {
     // Arguments can only be appended to a command line, so any non-empty array skips the Desktop
     // and rundll32 paths.
     if (aArgs != null && aArgs.length > 0)
      return FileOpener.openFileWithParams(aUrl, aArgs, aConStart);
     boolean vUseDesktop = false;

     try
     {
       File file = FileUtility.getFile(aUrl);

       // On Windows 2003 the file is opened through the url.dll protocol handler, and that
       // process's exit code is returned.
       if (file!=null && System.getProperty("os.name").toLowerCase().contains("windows 2003"))
       {
           String cmd = "rundll32 url.dll,FileProtocolHandler " + file.getCanonicalPath();
           Process proc = Runtime.getRuntime().exec(cmd);
           // any error message?
           RuntimeStreamGobbler errorGobbler = new RuntimeStreamGobbler(proc.getErrorStream(), "ERROR");
         // any output?
           RuntimeStreamGobbler outputGobbler = new RuntimeStreamGobbler(proc.getInputStream(), "OUTPUT");
         // kick them off
           errorGobbler.start();
           outputGobbler.start();
           // The gobblers consume stderr and stdout so the child cannot block on a full pipe
           // before waitFor returns.
           return proc.waitFor();
       }
       // Returns 0 as soon as Desktop.open returns; a null file or an unsupported Desktop falls
       // through to the command line.
       if(file!=null &&  Desktop.isDesktopSupported())
       {
         // Set before open, so that if open throws, the code after the catch retries with
         // openFileWithParams instead of returning -1.
         vUseDesktop = true;
         Desktop.getDesktop().open(file);
         return 0;
       }
       else
       {
         return FileOpener.openFileWithParams(aUrl, aArgs, aConStart);
       }
     } catch (java.io.IOException e)
     {
           LogManager.error(e);
     } catch (Exception e)
     {
           LogManager.error(e);
     }
    if(vUseDesktop)
      return FileOpener.openFileWithParams(aUrl, aArgs, aConStart);
    return -1;
   }


   public static int openFileWithParams(String aUrl, String[] aArgs, boolean aConStart)
   {
   //gestione parametri passati a start
     String vShell=null;
     // Windows 95 and 98 call start directly. Other systems get cmd.exe /C, plus start "" only
     // when aConStart is true; the empty quotes fill start's title slot so the quoted path is not
     // taken as the window title.
     if (System.getProperty("os.name").equalsIgnoreCase("Windows 98") || System.getProperty("os.name").equalsIgnoreCase("Windows 95"))
     {
        vShell = "start \"";
     }
     else
     {
       String vOpenTag="";
       if (aConStart)
         vOpenTag ="start \"\" ";
       vShell = "cmd.exe /C "+vOpenTag+"\"";
     }
     // Example: aUrl C:\a b.pdf with aConStart true gives cmd.exe /C start "" "C:\a b.pdf".
     vShell +=quoteCmdText(aUrl)+"\"";
     // When the separator is '/', the built string is not used: aArgs are ignored, and 0 is
     // returned once xdg-open starts, without waiting for it.
     try
     {
       // fuori da Windows (senza cmd.exe) il file lo apre il programma che il desktop associa al suo tipo
       if (File.separatorChar == '/') { Runtime.getRuntime().exec(new String[] { "xdg-open", aUrl }); return 0; }
       if(aArgs!=null)
         for(int i=0;i < aArgs.length;i++)
         {
          // Each argument is escaped but not quoted, so an argument containing spaces reaches the
          // program as several arguments.
          vShell+= " "+escapeCmdArgument(aArgs[i]);  //Aggiungo i parametri
        }
        Process proc = Runtime.getRuntime().exec(vShell);
// any error message?
     RuntimeStreamGobbler errorGobbler = new RuntimeStreamGobbler(proc.getErrorStream(), "ERROR");
// any output?
     RuntimeStreamGobbler outputGobbler = new RuntimeStreamGobbler(proc.getInputStream(), "OUTPUT");
// kick them off
     errorGobbler.start();
     outputGobbler.start();
     // Returns the exit code of cmd.exe or start; any exception, including an interrupted wait,
     // gives -1.
     return proc.waitFor();
     }
     catch (Exception ex)
     {
       LogManager.error(ex);
     }
     return -1;
   }

   private static String quoteCmdText(String aText)
   {
     // A null path becomes the text null. Each double quote becomes quote, caret, quote, quote,
     // which closes the surrounding quoted string, emits a literal quote and reopens it.
     return String.valueOf(aText).replace("\"", "\"^\"\"");
   }

   private static String escapeCmdArgument(String aArg)
   {
     String vArg = String.valueOf(aArg);
     StringBuilder vSb = new StringBuilder(vArg.length());
     for (int i = 0; i < vArg.length(); i++)
     {
       char vC = vArg.charAt(i);
       // Example: a&b(c) becomes a^&b^(c^); the caret itself is listed, so ^ becomes ^^.
       if ("^&|<>()\"".indexOf(vC) >= 0)
         vSb.append('^');
       vSb.append(vC);
     }
     return vSb.toString();
   }



    public static int executePCCommand(String aCommand)
    {
    	// Defaults to a window that is not minimized.
    	return executePCCommand(aCommand, false);
    }
    
    public static int executePCCommand(String aCommand, boolean aHide)
    {
      // This path never waits; the -1 limit would mean no time limit.
      return executePCCommand(aCommand, false, -1L, aHide);
    }

    /**
     * Every call of the five-argument form overwrites this before the wait thread reads it, so the
     * thread never sees the 60000 start value.
     */
    static long iMillisWaitLimit = 60000;
    
 
    public static int executePCCommand(String aCommand, boolean aWaitForExit, long aMillisWaitLimit, boolean aHide)
    {
      // Cp850 is the charset used to write the batch file's bytes.
      return executePCCommand(aCommand, aWaitForExit, aMillisWaitLimit, aHide, "Cp850");
    }
    
    
    public static int executePCCommand(String aCommand, boolean aWaitForExit, long aMillisWaitLimit, boolean aHide,
        String aCodePage)
    {
      int vExit = 0;
      // Stored statically because the anonymous wait thread reads it.
      iMillisWaitLimit = aMillisWaitLimit;
      BufferedWriter vWriter = null;
      boolean vErrorState = false;

      File vTmpBatFile = null;     
          
        try
          {
            String vTmpBatFolder=System.getProperty("java.io.tmpdir")+File.separator+"Loocup"+File.separator+"command";
            vTmpBatFile=FileUtility.getFile(vTmpBatFolder, System.currentTimeMillis() + ".bat", false, true);

            // deleteOnExit removes the batch when the JVM ends, not when the batch finishes.
            vTmpBatFile.deleteOnExit();
            vWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(vTmpBatFile),
                aCodePage));
           // Pipes, semicolons and redirects are escaped with a caret so each batch line treats
           // them as literal text; & is left alone because && serves as the line separator below.
           String vRowCommand=StringUtility.replace(aCommand, "|", "^|");
           vRowCommand=StringUtility.replace(vRowCommand, ";", "^;");
           vRowCommand=StringUtility.replace(vRowCommand, "<", "^<");
           vRowCommand=StringUtility.replace(vRowCommand, ">", "^>");
           

            // Example: a && b writes the text before and after && on separate lines, so each part
            // runs as its own batch command.
            String[] vCommands = StringUtility.words(vRowCommand, "&&");
            for (int vI = 0; vI < vCommands.length; vI++)
            {
              vWriter.write(vCommands[vI]);
              vWriter.newLine();
            }
            if (aWaitForExit)
            {
                 // The marker name extends the batch name, giving <millis>.bat.uilock in the same
                 // folder.
                 iLockDir=FileUtility.getFile(vTmpBatFolder, vTmpBatFile.getName()+".uilock");
                 vWriter.write("rem creo cartella di unlock");
                 vWriter.newLine();
                 // mkdir runs only after the commands above have finished, so the directory's
                 // appearance signals completion.
                 vWriter.write("mkdir \"" + iLockDir.getCanonicalPath()+"\"");
                 vWriter.newLine();
            }
            vWriter.write("exit");
            vWriter.newLine();
          }
          catch (Exception exc)
          {
            LogManager.error(exc);
            vErrorState = true;
          }
          finally
          {
            if (vWriter != null)
            {
              try
              {
                vWriter.flush();
                vWriter.close();
              }
              catch (IOException e)
              {
                LogManager.error(e);
                vErrorState = true;
              }
            }
            // If writing the batch fails, 0 is returned without launching anything, the same value
            // as a launch that does not wait.
            if (vErrorState)
            {
              return vExit;
            }
          }

      try
      {
        String vShell="";
        // With aHide false the value is a lone space, giving cmd /C start "LoocUp pc command
        // runner" "<path>.bat"; true inserts /MIN, which minimizes the window rather than hiding
        // it.
        String vHidePar = (aHide) ? "/MIN " : " ";
        if (System.getProperty("os.name").equalsIgnoreCase("Windows 98") ||
            System.getProperty("os.name").equalsIgnoreCase("Windows 95")
      )
           {
                vShell = "start"+vHidePar+"\"";
           }
           else
           {
                vShell = "cmd /C start"+vHidePar+"\"LoocUp pc command runner\" \"";
           }
           String vCommand = vShell+vTmpBatFile.getCanonicalPath() +"\"";
           
           LogManager.debug(LogManager.LOGGER.ALL,
              "FileOpener.executePCCommand. prima dell'esecuzione di: " +
              vCommand + 
              " aWaitForExit="+aWaitForExit+" aMillisWaitLimit= "+aMillisWaitLimit+" aHide= "+aHide+" aCodePage= "+aCodePage);
          Process proc = Runtime.getRuntime().exec(vCommand);
          LogManager.debug(LogManager.LOGGER.ALL,
              "FileOpener.executePCCommand. Invocato: " +
              vCommand);

          // start returns as soon as the window is launched, so completion is detected through the
          // marker directory rather than proc.waitFor.
          if (aWaitForExit)
          {

            // attende la comparsa della cartella di unlock creata dal batch, entro il limite di tempo
            Thread vThread=new Thread()
            {
              public void run()
              {
                LogManager.debug(LogManager.LOGGER.ALL,
                      "FileOpener.executePCCommand. Thread di attesa");

                long vElapsedTime=0L;
                long vWaitStep=300L;
                long vMillisWaitLimit=iMillisWaitLimit;
                synchronized (this)
                {
                  // A negative limit waits until the marker appears. Elapsed time counts 300 ms
                  // steps, not clock time, so a 1000 ms limit stops after four steps at 1200, and
                  // a limit of 0 does not wait at all.
                  while((FileUtility.fileExists(iLockDir)==false)&&((vMillisWaitLimit < 0)||(vMillisWaitLimit > vElapsedTime)))
                  {
                    try
                    {
                      LogManager.debug(LogManager.LOGGER.ALL,
                          "FileOpener.executePCCommand. Inizio attesa termine comando trascorsi: "+vElapsedTime+" ms");
                      // wait on the thread object serves as a 300 ms pause; an interruption is
                      // logged, and that step is not counted.
                      wait(vWaitStep);
                      vElapsedTime=vElapsedTime+vWaitStep;
                    }
                    catch(InterruptedException ex)
                    {
                      LogManager.debug(LogManager.LOGGER.ALL,
                          "FileOpener.executePCCommand. eccezione ",ex);
                    }
                  }
                  if(vMillisWaitLimit <=vElapsedTime)
                    LogManager.error("FileOpener.executePCCommand. Tempo di attesa per esecuzione processo superato, forzo la chiusura."); 
                }
              }
            };
            vThread.start();
            vThread.join();
            // This is the exit value of the cmd launcher. If the launcher has not ended, exitValue
            // throws, the catch below logs it, the marker is not deleted and 0 is returned.
            vExit = proc.exitValue();
            // Removes the marker so a later run with the same batch name does not find it
            // immediately.
            iLockDir.delete();
            LogManager.logSYSOUT("FileOpener.executePCCommand. Eseguito con attesa risultato. Esito:"+vExit);
          }
          else
              LogManager.logSYSOUT("FileOpener.executePCCommand.Eseguito senza attesa risultato.");
      }

      catch (Exception exc)
      {
        LogManager.error(exc);
      }
      return vExit;
    }


  public static void openFile(File aFile)
  {
    // Passes the absolute path to the one-argument String overload.
    openFile(aFile.getAbsolutePath());
  }
  
  public static void main(String[] args)
  {
      // Demo run that opens Backup with three arguments through the default start path.
      openFile("Backup", new String[]{"DF","utente0101","0010"});
  }

}
