/*
 * PrintStream that reroutes String text printed to it into logging instead of the wrapped stream.
 * With a log4j logger, ERR text goes to error and other levels go to info. Without one, the text
 * goes to LogManager under the SYSOUT code, and ERR text is logged a second time as an error.
 */
package Telbetix.smec_s.utility;

import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.log4j.Logger;

public class LogPrintStream extends PrintStream{

    private LogManager.LEVEL logLevel;
    private Logger log4jlogger; // log4j
    
    public LogPrintStream(OutputStream originalPrintStream, LogManager.LEVEL logLevel) {
        // Autoflush applies only to output that still reaches the wrapped stream through overloads
        // not overridden here.
        super(originalPrintStream,true); // true -> do autoflush
        this.logLevel = logLevel;
    }
    
    public LogPrintStream(OutputStream originalPrintStream, LogManager.LEVEL logLevel,Logger log4jlogger) {
        super(originalPrintStream,true); // true -> do autoflush
        this.logLevel = logLevel;
        this.log4jlogger = log4jlogger;
    }
    
    public void print(String msg) {
    	if( log4jlogger != null ) {
        	if( logLevel == LogManager.LEVEL.ERR )
        		log4jlogger.error(msg);
        	else
        		log4jlogger.info(msg);
        }else {
        	// ordinal() passes the enum position as the numeric log type.
        	LogManager.logGlobal("SYSOUT", this.logLevel.ordinal(), msg, null, -1, null, null,null,null);
        	if( logLevel == LogManager.LEVEL.ERR ){
        		LogManager.logError("SYSOUT",msg,this.logLevel);
        	}
        }
    }
    
    public void println(String msg) {
    	if( log4jlogger != null ) {
        	if( logLevel == LogManager.LEVEL.ERR )
        		log4jlogger.error(msg);
        	else
        		log4jlogger.info(msg);
        }else {
        	LogManager.logGlobal("SYSOUT", this.logLevel.ordinal(), msg, null, -1, null, null,null,null);
        	if( logLevel == LogManager.LEVEL.ERR ){
        		LogManager.logError("SYSOUT",msg,this.logLevel);
        	}
        }        
     }

}
