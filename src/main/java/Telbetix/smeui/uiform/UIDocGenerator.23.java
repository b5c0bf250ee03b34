/*
 * An abstract thread that carries shared settings for document generators: orientation, page
 * format, maximum level, an all-in-one flag, the main frame, a setup XML element and the last list
 * size. Each setting has a getter and a setter. A static helper renders one page of a PDF file
 * into an AWT image. The main method passes a path and a language code to the image-path resolver
 * and logs what it returns.
 */
package Telbetix.smeui.uiform;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smedg.PDFGenerator;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import com.lowagie.text.Rectangle;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;
import com.sun.pdfview.decrypt.PDFAuthenticationFailureException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import org.dom4j.Element;

public abstract class UIDocGenerator extends Thread implements UIGeneratorInterface
{
	protected String 		iOrientamento	= "V";
	protected String 		iPageFormat		= "A4";
	/**
	 * Public and starts at -1, so callers can read it directly as well as through the getter.
	 */
	public int  			iMaxLevel 		= -1;
	protected boolean		iIsAllInOne 	= true;
	protected MainGuiFrame 	iMainFrame 		= null;
	protected Element 		iSetupElement 	= null;
	
	protected int			iLastListSize	= 0;
	
	/**
	 * Reads the whole file into memory, parses it with PDFRenderer and renders the requested page.
	 * Returns null if the file is missing, cannot be read or fails PDF authentication; each of
	 * these is logged. aPageNumber is unboxed, so it must not be null.
	 */
	public static java.awt.Image imageFromPDFPage( File aPdfFile, Integer aPageNumber, Rectangle aDims )
	{
		File vInputFile = aPdfFile;
		java.awt.Image vRetImg = null; 
		try
		{
			FileInputStream vFileIn = new FileInputStream( aPdfFile );//read the whole file
			byte[] vFileContent = new byte[ (int) aPdfFile.length() ];
			vFileIn.read( vFileContent );
			ByteBuffer vBuffer=null;
			vBuffer= ByteBuffer.wrap(vFileContent);      
			if( vBuffer == null)
			{
				return vRetImg;
			}
			try
			{
				PDFFile vPdfFile = null;
				vPdfFile = new PDFFile( vBuffer ); // parse the PDF document
				int vPageNum = aPageNumber;
				PDFPage vPage = vPdfFile.getPage( vPageNum );  
				//create the image
				java.awt.Rectangle vRect = new java.awt.Rectangle(0,0,(int) vPage.getBBox().getWidth(),(int) vPage.getBBox().getHeight());
				if( aDims != null )
				{
					// When aDims is given, its width and height replace the page box for both the
					// image size and the clip.
					vRect = new java.awt.Rectangle(0,0,(int) aDims.width(),(int) aDims.height());
				}
				// The last argument blocks until drawing finishes, so the returned image is fully
				// rendered.
				java.awt.Image aImg = vPage.getImage(vRect.width, vRect.height, //width & height
						vRect, // clip rect
						null, // null for the ImageObserver
						true, // fill background with white
						true // block until drawing is done
						);
				vFileIn.close();
				vRetImg = aImg;
			} 
			catch( PDFAuthenticationFailureException vEx )
			{
				LogManager.logSYSOUT("Trasformazione "+aPdfFile+" in immagine fallita");
				LogManager.error( vEx );
			}
		} 
		catch ( FileNotFoundException ex ) 
		{
			LogManager.error( ex );
			PDFGenerator.printStaticOut( ex.toString() );
		} 
		catch ( IOException ex ) 
		{
			LogManager.error( ex );
			PDFGenerator.printStaticOut( ex.toString() );
		}
		return vRetImg;
	}
	
	public static void main( String[] args )
	{
		// The language defaults to IT when only the path is given; with no arguments nothing
		// happens.
		String vPath = args.length > 0 ? args[ 0 ] : null;
		String vLang = args.length > 1 ? args[ 1 ] : "IT";
		if( vPath != null )
		{
			String vSolved = UIDocGenerator.resolveImagePathWithLanguage( vPath, vLang );
			LogManager.logSYSOUT(vSolved);
		}
	}
	
	public MainGuiFrame getMainFrame()
	{
		return iMainFrame;
	}

	public void setMainFrame( MainGuiFrame aMainFrame )
	{
		this.iMainFrame = aMainFrame;
	}
	
	public String getOrientamento()
	{
		return iOrientamento;
	}
	
	public void setOrientamento( String aOrientamento )
	{
		this.iOrientamento = aOrientamento;
	}
	
	public String getPageFormat()
	{
		return iPageFormat;
	}
	
	public void setPageFormat( String aPageFormat )
	{
		this.iPageFormat = aPageFormat;
	}

	public int getMaxLevel()
	{
		return iMaxLevel;
	}
	
	public void setMaxLevel( int aMaxLevel )
	{
		this.iMaxLevel = aMaxLevel;
	}
	
	public Element getSetupElement()
	{
		return iSetupElement;
	}
	
	public void setSetupElement( Element aSetupElement )
	{
		iSetupElement = aSetupElement;
	}
	
	public boolean isAllInOne()
	{
		return iIsAllInOne;
	}
	
	public void setAllInOne( boolean aIsAllInOne )
	{
		iIsAllInOne = aIsAllInOne;
	}
	
	public int getLastListSize()
	{
		return iLastListSize;
	}
	
	public void setLastListSize( int aLastListSize )
	{
		iLastListSize = aLastListSize;
	}
	
}
