/*
 * Manual driver that exercises LogManager from main. Each level test initialises its own logger
 * code with a shared timestamp, sets a level, then writes one error, one debug and one info entry
 * so the level filtering can be checked in the output. The exception test provokes several runtime
 * and SQL failures and sends each one both to LogManager.error and to the EXC logger. main then
 * prints the file path of each logger the tests set up.
 */
package Telbetix.smec_s.utility;

import Telbetix.smeui.uicommand.uimessage.LoocupMessage;
import Telbetix.smeui.uicommand.uimessage.UIMessageShower;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Properties;

public class LogManagerTester{

    private static final String LOG_CODE_INFO = "INFO";
    private static final String LOG_CODE_DBG = "DBG";
    private static final String LOG_CODE_ERR = "ERR";
    private static final String LOG_CODE_EXC = "EXC";
    /**
     * Computed once per tester, so all four init calls in one run receive the same millisecond
     * value.
     */
    private String timestamp = "" + Calendar.getInstance().getTimeInMillis();

    void testErr() {
        LogManager.init(LOG_CODE_ERR,timestamp, "FF");
        LogManager.setLogLevel(LOG_CODE_ERR, LogManager.T_ERR);
        // The same three entry types are written in the same order in every level test, so the
        // outputs can be compared side by side.
        LogManager.log(LOG_CODE_ERR, LogManager.T_ERR, "Errore");
        LogManager.log(LOG_CODE_ERR, LogManager.T_DBG, "Debug");
        LogManager.log(LOG_CODE_ERR, LogManager.T_INFO, "Info");
    }

    
    void testDBG() {
        LogManager.init(LOG_CODE_DBG,timestamp, "FF");
        LogManager.setLogLevel(LOG_CODE_DBG, LogManager.T_DBG);
        LogManager.log(LOG_CODE_DBG, LogManager.T_ERR, "Errore");
        LogManager.log(LOG_CODE_DBG, LogManager.T_DBG, "Debug");
        LogManager.log(LOG_CODE_DBG, LogManager.T_INFO, "Info");
    }
    
    void testINFO() {
        LogManager.init(LOG_CODE_INFO,timestamp, "FF");
        LogManager.setLogLevel(LOG_CODE_INFO, LogManager.T_INFO);
        LogManager.log(LOG_CODE_INFO, LogManager.T_ERR, "Errore");
        LogManager.log(LOG_CODE_INFO, LogManager.T_DBG, "Debug");
        LogManager.log(LOG_CODE_INFO, LogManager.T_INFO, "Info");
    }
    
    void testLogException(){
        LogManager.init(LOG_CODE_EXC,timestamp, "FF");
        LogManager.log(LOG_CODE_EXC, "1 - test log eccezione:", new RuntimeException("aaaaa"));
        try{
            // lancio un eccezione
            int i = 1 / 0;
        }catch( Exception exc){
            LogManager.error(exc);
            LogManager.log(LOG_CODE_EXC, "2 - test log eccezione:", exc);
        }
        
        // An empty URL with null properties is meant to make DriverManager fail with an
        // SQLException.
        Properties vSrcProps = null;
        try {
            DriverManager.getConnection("", vSrcProps);
        } catch (SQLException exc) {
            LogManager.error(exc);
            LogManager.log(LOG_CODE_EXC, "3 - test log eccezione:", exc);
        }
        
        try {
            // Letters cannot be parsed, so NumberFormatException is thrown; the next block does
            // the same with an empty string.
            int l = Integer.parseInt( "ewrwerrrr" );
        } catch (Exception exc) {
            LogManager.error(exc);
            LogManager.log(LOG_CODE_EXC, "4 - test log eccezione:", exc);
        }
        
        try {
            int l = Integer.parseInt( "" );
        } catch (Exception exc) {
            LogManager.error(exc);
            LogManager.log(LOG_CODE_EXC, "5 - test log eccezione:", exc);
        }
        
        try {
            // b stays null because the guard assigns only when b is already non-null, so
            // b.length() throws NullPointerException.
            String b = null;
            if( b != null )
                b = "" ;
            LogManager.logSYSOUT(b.length());
        } catch (Exception exc) {
            LogManager.error(exc);
            LogManager.log(LOG_CODE_EXC, "6 - test log eccezione:", exc);
        }
        
    }
    
    private void testException2(){
        try{
            throwWrappedParseError();
        }catch( Exception exc){
            LogManager.error(exc);
            LogManager.log(LOG_CODE_EXC, "6 - test log eccezione:", exc);
        }
    }
    
    void throwWrappedParseError(){
        try {
            int l = Integer.parseInt( "ewrwerrrr" );
            return;
        } catch (Exception exc) {
            // The wrapper copies the parse error's message and stack trace but sets no cause, so
            // the logged trace points at the parseInt call rather than at this throw.
            RuntimeException e = new RuntimeException("Errore AAAAAAAAAAA: " + exc.getMessage() );
            e.setStackTrace( exc.getStackTrace() );
            throw e;
        }
    }
    
    void testExceptionMessageDialog(){
        try{
            String a = "2345";
            // An index far past the end of a four-character string throws
            // StringIndexOutOfBoundsException. The handler logs it under LOGGER.DBM and shows the
            // formatted trace in a message dialog.
            System.out.println( a.substring( 123444556 )); 
        }catch( Exception exc){
            LogManager.error(exc);
            LogManager.log(LogManager.LOGGER.DBM, exc.getLocalizedMessage(), exc );
            StringBuffer sb = LogManager.printExceptionOnBuffer(exc);
            LoocupMessage msg = new LoocupMessage(this, exc.getLocalizedMessage(), sb.toString(), 90 );
            UIMessageShower vShower = new UIMessageShower(null);
            vShower.displaySingleMessage(msg.getMessageAsXml(), "TEST G30");
        }
    }
    
    public static void main(String[] args) {
        LogManagerTester l = new LogManagerTester();
        l.testDBG();
        l.testErr();
        l.testINFO();
        l.testLogException();
        l.testException2();
        // The paths are read after all tests have run, when each of the four codes has gone
        // through LogManager.init.
        LogManager.logSYSOUT("PATH file log DBG: " + LogManager.getLogger(LOG_CODE_DBG).getFilePath());
        LogManager.logSYSOUT("PATH file log INFO: " + LogManager.getLogger(LOG_CODE_INFO).getFilePath());
        LogManager.logSYSOUT("PATH file log ERR: " + LogManager.getLogger(LOG_CODE_ERR).getFilePath());
        LogManager.logSYSOUT("PATH file log EXC: " + LogManager.getLogger(LOG_CODE_EXC).getFilePath());

    }
}
