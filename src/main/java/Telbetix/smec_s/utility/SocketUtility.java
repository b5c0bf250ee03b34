/*
 * Sends text to a TCP endpoint, either a given string or the lines of a file, and finds random
 * ports within a range that can be bound. Each write opens its own socket, prints, then closes;
 * any failure is swallowed and logged only when verbose is set. Both port searches keep drawing
 * random ports until a bind succeeds.
 */
package Telbetix.smec_s.utility;

import Telbetix.smec_s.utility.LogManager.LOGGER;
import Telbetix.smec_s.utility.collections.SyncDiskHashtable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ThreadLocalRandom;

public class SocketUtility
{
	private static String PORT_HASH_DIR_NAME = "LoocupPorts";
	private static File PORT_HASH_ROOT = null;
	private static SyncDiskHashtable OCCUPED_PORT_HASH = null;
	private static long TTL = 30000l;
	
	public static void writeStringOnSocket(String aSocketIP, int aSocketPort, String aStringToWrite, boolean aVerbose)
	{
		try
		{
			Socket vSock = new Socket(aSocketIP, aSocketPort);
			PrintWriter vOut = new PrintWriter(vSock.getOutputStream(), true);
			vOut.print(aStringToWrite);

			if(aVerbose)
				LogManager.info(LOGGER.ALL, "Successfully wrote on socket " + aSocketIP + ":" + aSocketPort);

			// Closing the writer flushes the printed text, since autoflush applies to println and
			// not to print.
			vOut.close();
			vSock.close();
		}
		catch(Exception exc)
		{
			if(aVerbose)
				LogManager.info(LOGGER.ALL, "Cannot write on socket " + aSocketIP + ":" + aSocketPort);
		}
	}

	public static void writeFileContentOnSocket(String aSocketIP, int aSocketPort, File aFile, boolean aVerbose)
	{
		try
		{
			Socket vSock = new Socket(aSocketIP, aSocketPort);
			PrintWriter vOut = new PrintWriter(vSock.getOutputStream(), true);
			FileReader vRead = new FileReader(aFile);
			BufferedReader vBuffRead = new BufferedReader(vRead);
			
			while(true)
			{
				String vLine = vBuffRead.readLine();
				if(vLine == null)
					break;
				
				// readLine drops line terminators and print adds none, so the file's lines reach
				// the socket joined with no separator.
				vOut.print(vLine);
			}

			if(aVerbose)
				LogManager.info(LOGGER.ALL, "Successfully wrote on socket " + aSocketIP + ":" + aSocketPort);

			vBuffRead.close();
			vRead.close();
			vOut.close();
			vSock.close();
		}
		catch(Exception exc)
		{
			if(aVerbose)
				LogManager.info(LOGGER.ALL, "Cannot write on socket " + aSocketIP + ":" + aSocketPort);
		}
	}

	public static int findFreePort(int aFromPort, int aToPort)
	{
		// The upper bound is exclusive, so aToPort itself is never tried; aFromPort must be below
		// aToPort. If no port in range can be bound, this loops forever.
		int port = ThreadLocalRandom.current().nextInt(aFromPort, aToPort);
		while (true) {
		    try {
		        new ServerSocket(port).close();
		        return port;
		    } catch (IOException e) {
		        port = ThreadLocalRandom.current().nextInt(aFromPort, aToPort);
		    }
		}
	}

	public static ServerSocket findFreeServerSocket(int aFromPort, int aToPort)
	{
		ServerSocket serverSocket = null;
		int port = ThreadLocalRandom.current().nextInt(aFromPort, aToPort);
		
		while (true) {
		    try {
		    	// Binds to loopback with a backlog of 50 and returns the open socket, which the
		    	// caller must close.
		    	serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		        return serverSocket;
		    } catch (IOException e) {
		    	
		        port = ThreadLocalRandom.current().nextInt(aFromPort, aToPort);
		        }
		    }
	}

	/**
	 * Left-pads the port with zeros up to length, e.g. tosize(42, 5) gives "00042"; a longer port
	 * string comes back unchanged.
	 */
	private static String tosize(int aPort, int length) 
	{
		String result =""+aPort;

		for (int i = 0; i<length; i++)
		{
			if (result.length() == length)
			{
				return result;
			}
			result = "0"+result;
		}
		return result;
	}
	
	public boolean isValidAsIP(String aIPAddress)
	{
		return StringUtility.isValidAsIP(aIPAddress);
	  }
}
