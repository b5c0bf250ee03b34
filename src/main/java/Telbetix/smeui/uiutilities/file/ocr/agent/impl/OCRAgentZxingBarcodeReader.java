/*
 * Reads barcodes from an image file with the ZXing library and returns them as text for the OCR
 * agent framework. ocrIt checks the file, then readBarcode decodes the image into a binarized
 * bitmap and searches it for several barcodes, trying only CODE_128, QR_CODE and DATA_MATRIX.
 * ocrIt then turns each hit into one text line. The private multiReader runs the same decoding,
 * with no format limit, over every regular file in a directory and appends the results to a text
 * file. Apart from the extension list and the lazily created default properties, nothing is kept
 * between calls.
 */
package Telbetix.smeui.uiutilities.file.ocr.agent.impl;

import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uiutilities.file.ocr.agent.OCRAgentInterface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class OCRAgentZxingBarcodeReader extends OCRAgentInterface {
	
	/**
	 * Extensions in lowercase without the dot. getManagerFileType returns this same list, so a
	 * caller that changes it changes what this agent reports.
	 */
	private ArrayList<String> iManagedFileTypeList = new ArrayList<String>(Arrays.asList("png", "gif", "jpg", "jpeg"));
	
	public ArrayList<String> getManagerFileType() {
		return iManagedFileTypeList;
	}
	
	enum BARCODE_PROPERTIES {
		Type
	};

	/**
	 * Returns null when the image cannot be decoded or holds no barcode. Throws a RuntimeException
	 * with a localized message when the file is null, missing or a directory.
	 */
	public String ocrIt(File aFile, Properties aOcrProperties) {
		if (aFile!=null && aFile.exists() && !aFile.isDirectory()) {
			Result[] result = readBarcode(aFile);
			if (result!=null) {
				StringBuilder b = new StringBuilder();
				for (int i=0;i<result.length;i++) {
					// Example: one QR code with text ABC gives BarcodeText("ABC")
					// BarcodeType("QR_CODE") followed by CRLF. Several barcodes give one such line
					// each, in decoder order.
					b
					 .append("BarcodeText(\"").append(result[i].getText()).append("\") ")
					 .append("BarcodeType(\"").append(result[i].getBarcodeFormat().name()).append("\") \r\n");
				}
				return b.toString();
			}
			else
				return null;
		} else {
			// Message key MSG.1142; the Italian default says the file was not given, does not
			// exist or is a folder.
			throw new RuntimeException(LangManager.getMsgDef("MSG.1142" /*Errore: non è stato fornito il file, non esiste o è una cartella*/, "Errore: non è stato fornito il file, non esiste o è una cartella"));			
		}
	}

	public Properties getDefaultOcrProperties() {
		// Created on the first call, then the same instance is returned, so changes made by
		// callers persist.
		if (iDefaultOcrProperties==null) iDefaultOcrProperties = new Properties();
		return iDefaultOcrProperties;
	}
	
	/**
	 * Returns null both when ImageIO has no reader for the content and when no barcode is found.
	 * I/O failures are wrapped in RuntimeException.
	 */
	private Result[] readBarcode(File aFile) {
		Result[] vRet = null;
		
		BufferedImage bfi = null;

        try (
    		BufferedInputStream bfin = new BufferedInputStream(new FileInputStream(aFile))
        ) {
            // ImageIO.read returns null rather than throwing for unsupported formats, which the
            // null check below handles. Try-with-resources closes the stream.
            bfi = ImageIO.read(bfin);
        } catch (FileNotFoundException e) {
     	   throw new RuntimeException(e);
		} catch (IOException e) {
     	   throw new RuntimeException(e);
		}
        
        if (bfi != null) {
            LuminanceSource ls = new BufferedImageLuminanceSource(bfi);
            // HybridBinarizer turns luminance into black and white using local thresholds, which
            // helps with uneven lighting.
            BinaryBitmap bmp = new BinaryBitmap(new HybridBinarizer(ls));

            Reader reader = new MultiFormatReader();
            // The multiple-barcode wrapper reruns the single reader on subregions, so an image can
            // yield more than one Result.
            GenericMultipleBarcodeReader greader = new GenericMultipleBarcodeReader(reader);
            Result[] result = null;

            Hashtable<DecodeHintType, Object> decodeHints = new Hashtable<DecodeHintType, Object>();
            decodeHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
 			// Only these three formats are attempted; a barcode of any other format is reported as
 			// not found.
 			BarcodeFormat[] vBarcodeFormatArr = new BarcodeFormat[]{BarcodeFormat.CODE_128, BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX};
			ArrayList<BarcodeFormat> vBarcodeFormatList = new ArrayList<BarcodeFormat>(Arrays.asList(vBarcodeFormatArr));
			decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, vBarcodeFormatList);

            try {
                try {
					// NotFoundException leaves vRet null, so the caller sees no barcode.
					result = greader.decodeMultiple(bmp, decodeHints);
					vRet = result;
				} catch (NotFoundException e) {
					// Eccezione lanciata nel caso in cui non si trovi il barcode, in tal caso si torna null
				} catch (NullPointerException e) {
                	throw new RuntimeException(e);
				}
            } finally {
            }
        }
        
        return vRet;
    }
	
	/**
	 * aDir must name an existing directory, because the array from listFiles is used without a
	 * check.
	 */
	private void multiReader(String aDir, String aOutputFile) {
		
		BufferedImage bfi = null;
		
		File[] files = new File(aDir).listFiles();
		int counttiffs = 0;
		
		String filename = null;
		TreeMap<String,Exception> errormap = new TreeMap<String, Exception>();
		int onebarcode = 0;int twobarcodes = 0; int threebarcodes = 0;
	
		for (int i=0; i<files.length;i++)
			if (files[i].isFile())
				{
				// Reset so that a failed read does not decode the previous file's image again.
				bfi = null;
				try (
		        		BufferedInputStream bfin = new BufferedInputStream(new FileInputStream(files[i]))
				) {
					filename = files[i].getName();
		            bfi = ImageIO.read(bfin);
		        } catch (FileNotFoundException e) {
		            e.printStackTrace();
				} catch (IOException e) {
		            e.printStackTrace();
				}
		        
		        if (bfi != null) {
		            LuminanceSource ls = new BufferedImageLuminanceSource(bfi);
		            BinaryBitmap bmp = new BinaryBitmap(new HybridBinarizer(ls));

		            Reader reader = new MultiFormatReader();
		            GenericMultipleBarcodeReader greader = new GenericMultipleBarcodeReader(reader);
		            Result[] result = null;

		            Hashtable<DecodeHintType, Object> decodeHints = new Hashtable<DecodeHintType, Object>();
		            decodeHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		            try {
		                try {
							result = greader.decodeMultiple(bmp, decodeHints);
		                } catch (NotFoundException e) {
		                	// Failures are collected per file name; result stays null, so nothing
		                	// is written for that file.
		                	errormap.put(filename, e);
		                } catch (NullPointerException e) {
		                	errormap.put(filename, e);
		                }
		            } finally {

		            }
		            
		            if (result != null) {
		            	// Counts by barcodes found: one, three, or any other number (including two
		            	// and more than three) in twobarcodes.
		            	switch (result.length) {
		            		case 1:
		            			onebarcode++;
		            			break;
		            		case 3:
		            			threebarcodes++;
		            			break;
		            		default: twobarcodes++;
		            	}
		            	// Opened in append mode for each file, so earlier content is kept. Each
		            	// entry is a header line, one line per barcode text, a blank line and a
		            	// dashed separator.
		            	try (BufferedWriter bfwr = new BufferedWriter(new FileWriter(aOutputFile, true))) {
		            		bfwr.write(filename + ": number of barcodes found = " + result.length);
		        			bfwr.newLine();
		            		for (int j = 0;j < result.length; j++) {
		        				bfwr.write(result[j].getText());
		        				bfwr.newLine();
		        			}
		            		bfwr.newLine();
		        			bfwr.write("---------------------------------------------------------");
		        			bfwr.newLine();
		        			counttiffs++;
		        		} catch (IOException e) {
		        			e.printStackTrace();
		        		}		            	
		            }
		        } else System.out.println("No Buffered Image for " + files[i].getName());
				}

	}
	
}
