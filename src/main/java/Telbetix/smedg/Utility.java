/*
 * Concatenates, stamps and rewrites PDF files with the iText (com.lowagie) API, writing either to
 * a given output path or next to the source as name_mod.pdf. The concatenation methods read each
 * source fully into memory, copy its pages through PdfCopy and merge the sources' bookmarks,
 * shifting each one by the number of pages already copied. The manipulate and insertBarcode
 * methods first pass the source through modifyPages in loop-back mode. They then redraw every page
 * as an image on a fresh PdfWriter document, adding a page label, watermark, header and footer
 * images or a barcode, and rebuild the outlines through insertBookmarks. The static fields set
 * image scaling and the overlays that modifyPages stamps. The main methods are command-line entry
 * points: mainO3 dispatches to mainO1 (label each file, then join) or mainO2 (copy one file), and
 * main removes password protection.
 */
package Telbetix.smedg;

import Telbetix.smec_s.utility.FileUtility;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PRAcroForm;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfIndirectReference;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.SimpleBookmark;
import com.lowagie.tools.Toolbox;
import com.lowagie.tools.plugins.AbstractTool;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * Classe per la gestione di concatenazione e manipolazione di pdf
 *
 * 
 */
public class Utility
{
	/**
	 * Percentage applied to page images; at 100 or above no scaling happens and images sit at the
	 * page origin, below 100 they are scaled and, in the manipulate and insertBarcode methods,
	 * shifted in by 10% of the page size.
	 */
	static float PERC_SCALE = 100;

	/**
	 * Turns the files into absolute paths and delegates to the String overload; a null entry stays
	 * null and is skipped there. If the sources are null or empty, or aOutFile is null, an empty
	 * array is passed on and the result is null.
	 */
	public static File concatenate(File[] aSources, File aOutFile)
	{
		String[] vPathArr = new String[0];
		String vOutFile = null;
		if (aSources != null && aSources.length > 0 && aOutFile != null)
		{
			vPathArr = new String[aSources.length];
			for (int i = 0; i < vPathArr.length; i++)
			{
				File vSingleFile = aSources[i];
				if (vSingleFile != null)
				{
					vPathArr[i] = vSingleFile.getAbsolutePath();
				}
				else
				{
					vPathArr[i] = null;
				}
			}
		}
		if (aOutFile != null)
		{
			vOutFile = aOutFile.getAbsolutePath();
		}
		return concatenate(vPathArr, vOutFile);
	}

	/**
	 * Concatena una lista di file utilizzando un singolo nuovo documento di destinazione
	 * @param aSources
	 * @param aOutFile
	 * @return
	 */
	public static File concatenate(String[] aSources, String aOutFile)
	{
		// Returns the output File on success and null when sources are missing or anything throws.
		// The output document is created only while handling index 0, so aSources[0] must be a
		// readable path ending in .pdf (any case); otherwise the writer is still null when later
		// entries use it, and the exception yields null.
		File vRet = null;
		if (aSources != null && aSources.length >=1)
		{
			try
			{
				// we create a reader for a certain document
				int pageOffset = 0;
				// Accumulates the bookmarks of all sources; each source's bookmarks are shifted by
				// pageOffset, e.g. after a 3-page first file a bookmark to page 2 of the second
				// file points to page 5.
				ArrayList vComponentMaster = new ArrayList();
				String outFile = aOutFile;

				Document document = null;

				PdfCopy writer = null;

				for (int j = 0; j < aSources.length; j++)
				{
					String vSingleDoc = aSources[j];
					if (vSingleDoc != null && vSingleDoc.toLowerCase().endsWith(".pdf"))
					{
						File vIn = new File(vSingleDoc);
						// The whole file is loaded into a byte array, so the reader works from
						// memory rather than from the file.
						byte[] vByteArr = FileUtility.fileToByteArray(vIn.getAbsolutePath());
						com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(vByteArr);
						// Named destinations are resolved to explicit page references so that
						// bookmarks still work after the pages are copied.
						reader.consolidateNamedDestinations();
						// we retrieve the total number of pages
						int n = reader.getNumberOfPages();
						List bookmarks = SimpleBookmark.getBookmark(reader);
						if (bookmarks != null)
						{
							if (pageOffset != 0)
							{
								SimpleBookmark.shiftPageNumbers(bookmarks, pageOffset, null);
							}
							vComponentMaster.addAll(bookmarks);
						}
						pageOffset += n;

						// The first page of the first source, with its rotation, fixes the page
						// size of the output document.
						if (j == 0)
						{
							// step 1: creation of a document-object
							document = new Document(reader.getPageSizeWithRotation(1));
							// step 2: we create a writer that listens to the document
							writer = new PdfCopy(document, new FileOutputStream(outFile));
							// step 3: we open the document
							document.open();
						}
						// Reader pages are 1-based; incrementing before use visits pages 1..n.
						int i = 0;
						while (i < n)
						{
							i++;
							PdfImportedPage page = writer.getImportedPage(reader, i);
							Image vPageImage = com.lowagie.text.Image.getInstance(page);
							if (PERC_SCALE < 100)
							{
								vPageImage.scalePercent(PERC_SCALE);
							}

							// Pages are only labelled and copied while the document is open.
							if(!document.isOpen()){
								continue;
							}
							// The labelled image goes to the document of the PdfCopy, which
							// writes nothing of it: the file gets the page copied through addPage.
							document.add(new Paragraph("Documento " + (j + 1) + " Pagina " + i));
							document.add(vPageImage);

							// The label and page image are written before the copy, and a new page
							// is started so that each source page stays on its own page.
							document.newPage();

							writer.addPage(page);
						}
						// Form fields are carried over only when the source has an AcroForm.
						PRAcroForm form = reader.getAcroForm();
						if (form != null)
						{
							writer.copyAcroForm(reader);
						}

						reader.close();
					}

					// Runs after every source and replaces the outlines with the whole accumulated
					// list, so the call after the last source decides the final outline.
					if (!vComponentMaster.isEmpty())
						writer.setOutlines(vComponentMaster);

				}

				// step 5: we close the document
				document.close();

				// The writer is flushed and closed after the document, which finishes the output
				// file.
				writer.flush();
				writer.close();

				// The returned File only wraps the output path given by the caller.
				vRet = new File (aOutFile);
			}
			catch (Exception e)
			{
				// Any failure is printed and the method returns null.
				e.printStackTrace();
			}
		}
		return vRet;
	}

	/**
	 * Redraws each page of one PDF onto a new document with a "Pagina x di y" label and an
	 * optional full-page watermark image, writing to name_mod.pdf. It returns that file, or null
	 * when the source is missing or writing throws.
	 */
	public static File manipulate(File aSource, int aOffset, int aTotPage, String aWatermark)
	{
		File vRet = null;
		if (aSource != null && aSource.exists())
		{
			String vDoc = aSource.getAbsolutePath();
			// Drops the last four characters (the extension) and appends "_mod.pdf", e.g.
			// /docs/report.pdf becomes /docs/report_mod.pdf.
			String vModifiedSingleDoc = vDoc.substring(0, vDoc.length() - 4).concat("_mod").concat(".pdf");
			// The returned file is set before any work and cleared again when writing fails.
			vRet = new File (vModifiedSingleDoc); 
			// A single-entry array, so the loop below runs once and the j == 0 branch always sets
			// up the writer.
			String[] aSources = { vDoc };
			try
			{
				// we create a reader for a certain document
				int vPageOffset = 0;
				ArrayList vMaster = new ArrayList();
				String vOutFile = vModifiedSingleDoc;

				Document vDocument = null;

				PdfWriter vWriter = null;

				for (int j = 0; j < aSources.length; j++)
				{
					String vSingleDoc = aSources[j];
					if (vSingleDoc != null && vSingleDoc.toLowerCase().endsWith(".pdf"))
					{
						File vIn = new File(vSingleDoc);

						File vModifiedOut = null;
						// With aLoopBack true, modifyPages returns the same file unchanged, so the
						// reader sees the original content.
						vModifiedOut = modifyPages(vIn, true);

						PdfReader vReader = new PdfReader(FileUtility.fileToByteArray(vModifiedOut.getAbsolutePath()));
						vReader.consolidateNamedDestinations();
						// we retrieve the total number of pages
						int n = vReader.getNumberOfPages();
						List vBookmarks = SimpleBookmark.getBookmark(vReader);
						if (vBookmarks != null)
						{
							if (vPageOffset != 0)
							{
								SimpleBookmark.shiftPageNumbers(vBookmarks, vPageOffset, null);
							}
							vMaster.addAll(vBookmarks);
						}
						vPageOffset += n;

						if (j == 0)
						{
							// step 1: creation of a document-object
							vDocument = new Document(vReader.getPageSizeWithRotation(1));
							// step 2: we create a writer that listens to the document
							vWriter = com.lowagie.text.pdf.PdfWriter.getInstance(vDocument, new FileOutputStream(vOutFile));
							// step 3: we open the document
							vDocument.open();
						}

						// Only the footer share (5%) is used below, to place the page label.
						float vHeaderHeightPerc = 0.10f;
						float vFooterHeightPerc = 0.05f;
						float vBodyHeightPerc = 1f - vFooterHeightPerc - vHeaderHeightPerc;

						int i = 0;
						while (i < n)
						{
							i++;
							PdfImportedPage page = vWriter.getImportedPage(vReader, i);

							float vLeft = 0;
							float vRight = vDocument.getPageSize().getWidth();
							float vTop = vDocument.getPageSize().getHeight();
							float vBottom = 0f;

							// The Helvetica font is created again for every page.
							BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, BaseFont.EMBEDDED);
							com.lowagie.text.pdf.PdfContentByte vContentByte = vWriter.getDirectContent();

							int vFontDimension = 10;
							vContentByte.beginText();
							// The label sits at 75% of the width and at half the footer band, e.g.
							// on a 595 x 842 page at x 446.25, y 21.05.
							vContentByte.setTextMatrix(vRight * .75f, vWriter.getPageSize().getHeight() * vFooterHeightPerc * .50f);
							vContentByte.setFontAndSize(bf, vFontDimension);
							// The label goes into the direct content before the page image is
							// added to the same layer, so the image is painted after it.
							vContentByte.setRGBColorStroke(Color.red.getRed(), Color.red.getGreen(), Color.red.getBlue());
							// The label adds the caller's offset to the local page number, e.g.
							// with aOffset 4 and aTotPage 10, local page 2 reads "Pagina 6 di 10".
							vContentByte.showText("Pagina " + (i + aOffset) + " di " + aTotPage);
							vContentByte.endText();

							com.lowagie.text.Image vPageImage = com.lowagie.text.Image.getInstance(page);

							// Subtracts the page's /Rotate value from 360, e.g. a page rotated 90
							// gives 270 and an unrotated page gives 360, which is the same as
							// none.
							int vRot = 360 - vReader.getPageRotation(i);
							vPageImage.setRotationDegrees(vRot);
							if (PERC_SCALE < 100)
							{
								vPageImage.scalePercent(PERC_SCALE);
							}

							if (!vDocument.isOpen()){
								continue;
							}

							/*############ WATERMARK ########################*/					
							Image vWatermarkImage = null;
							String vWatermarkPath = aWatermark;
							// The watermark is used only when the path is non-null and exists; it
							// is reloaded, stretched to the full page and drawn under the content
							// on every page.
							if (vWatermarkPath != null && new File(vWatermarkPath).exists())
							{
								vWatermarkImage = Image.getInstance(vWatermarkPath);
								vWatermarkImage.scaleAbsolute(vDocument.getPageSize().getWidth(),vDocument.getPageSize().getHeight()); 
								vWatermarkImage.setAbsolutePosition(0, 0); 
								vWriter.getDirectContentUnder().addImage(vWatermarkImage, true);
							}
							/*############ WATERMARK ########################*/		

							float vBaseH = vWriter.getPageSize().getHeight() * 0.1f;
							float vBaseW = vWriter.getPageSize().getWidth() * 0.1f;

							if (PERC_SCALE < 100)
							{
								vPageImage.setAbsolutePosition(vBaseW, vBaseH);
							}
							else
							{
								vPageImage.setAbsolutePosition(0, 0);
							}

							vWriter.getDirectContent().addImage(vPageImage);


							// Ends the current page so that the next imported page starts on a new
							// one.
							if (vDocument.newPage())
							{
							}
						}
					}
				}

				// The outline can be added only while the writer is still open, so this comes
				// before close.
				if (!vMaster.isEmpty())
					insertBookmarks(vWriter, vMaster);

				// step 5: we close the document
				vDocument.close();
			}
			catch (Exception e)
			{
				// A failure clears the result; the output file opened earlier stays on disk as it
				// is.
				e.printStackTrace();
				vRet = null;
			}


		}
		return vRet;
	}

	/**
	 * Works like the watermark variant, but draws optional header and footer images instead of a
	 * watermark; each image is used only if its path is non-null and exists.
	 */
	public static File manipulate(File aSource, int aOffset, int aTotPage, String aHeadePath, String aFootPath)
	{
		File vRet = null;
		if (aSource != null && aSource.exists()){
			String vDoc = aSource.getAbsolutePath();
			String vModifiedSingleDoc = vDoc.substring(0, vDoc.length() - 4).concat("_mod").concat(".pdf");
			vRet = new File (vModifiedSingleDoc); 
			String[] aSources = { vDoc };
			try
			{
				// we create a reader for a certain document
				int vPageOffset = 0;
				ArrayList vMaster = new ArrayList();
				String vOutFile = vModifiedSingleDoc;

				Document vDocument = null;

				PdfWriter vWriter = null;

				for (int j = 0; j < aSources.length; j++)
				{
					String vSingleDoc = aSources[j];
					if (vSingleDoc != null && vSingleDoc.toLowerCase().endsWith(".pdf"))
					{
						File vIn = new File(vSingleDoc);

						File vModifiedOut = null;
						vModifiedOut = modifyPages(vIn, true);

						PdfReader vReader = new PdfReader(FileUtility.fileToByteArray(vModifiedOut.getAbsolutePath()));
						vReader.consolidateNamedDestinations();
						// we retrieve the total number of pages
						int n = vReader.getNumberOfPages();
						List vBookmarks = SimpleBookmark.getBookmark(vReader);
						if (vBookmarks != null)
						{
							if (vPageOffset != 0)
							{
								SimpleBookmark.shiftPageNumbers(vBookmarks, vPageOffset, null);
							}
							vMaster.addAll(vBookmarks);
						}
						vPageOffset += n;

						if (j == 0)
						{
							// step 1: creation of a document-object
							vDocument = new Document(vReader.getPageSizeWithRotation(1));
							// step 2: we create a writer that listens to the document
							vWriter = com.lowagie.text.pdf.PdfWriter.getInstance(vDocument, new FileOutputStream(vOutFile));
							// step 3: we open the document
							vDocument.open();
						}

						float vHeaderHeightPerc = 0.10f;
						float vFooterHeightPerc = 0.05f;
						float vBodyHeightPerc = 1f - vFooterHeightPerc - vHeaderHeightPerc;

						int i = 0;
						while (i < n)
						{
							i++;
							PdfImportedPage page = vWriter.getImportedPage(vReader, i);

							float vLeft = 0;
							float vRight = vDocument.getPageSize().getWidth();
							float vTop = vDocument.getPageSize().getHeight();
							float vBottom = 0f;

							BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, BaseFont.EMBEDDED);
							com.lowagie.text.pdf.PdfContentByte vContentByte = vWriter.getDirectContent();

							int vFontDimension = 10;
							vContentByte.beginText();
							vContentByte.setTextMatrix(vRight * .75f, vWriter.getPageSize().getHeight() * vFooterHeightPerc * .50f);
							vContentByte.setFontAndSize(bf, vFontDimension);
							vContentByte.setRGBColorStroke(Color.red.getRed(), Color.red.getGreen(), Color.red.getBlue());
							vContentByte.showText("Pagina " + (i + aOffset) + " di " + aTotPage);
							vContentByte.endText();

							com.lowagie.text.Image vPageImage = com.lowagie.text.Image.getInstance(page);

							int vRot = 360 - vReader.getPageRotation(i);
							vPageImage.setRotationDegrees(vRot);
							if (PERC_SCALE < 100)
							{
								vPageImage.scalePercent(PERC_SCALE);
							}

							if (!vDocument.isOpen()){
								continue;
							}

							/*############ HEADER FOOTER################*/					
							Rectangle vTableDimension = new Rectangle(0, 0, vRight - vLeft, vTop - vBottom);

							String vHeader = aHeadePath;
							String vFooter = aFootPath;

							Image vHeaderImg = null;
							if (vHeader != null)
							{
								if (new File(vHeader).exists())
								{
									vHeaderImg = Image.getInstance(vHeader);
								}
							}
							Image vFooterImg = null;
							if (vFooter != null)
							{
								if (new File(vFooter).exists())
								{
									vFooterImg = Image.getInstance(vFooter);
								}
							}

							if (vHeaderImg != null)
							{
								// The header fills the top-margin band across the full width; with
								// the Document default margins of 36 points on an 842-point page
								// it sits at y 806 and is 36 high.
								vHeaderImg.setAbsolutePosition(0, vDocument.getPageSize().getHeight() - vDocument.topMargin());
								vHeaderImg.scaleAbsoluteHeight(vDocument.topMargin());
								vHeaderImg.scaleAbsoluteWidth(vDocument.getPageSize().getWidth());
								// Header and footer go to the under-content layer, so the page
								// image drawn in the direct content lies on top of them.
								vWriter.getDirectContentUnder().addImage(vHeaderImg); 
							}
							if (vFooterImg != null)
							{
								vFooterImg.setAbsolutePosition(0, 0); 
								// The footer fills the bottom-margin band from the origin,
								// stretched to the page width.
								vFooterImg.scaleAbsoluteHeight(vDocument.bottomMargin());
								vFooterImg.scaleAbsoluteWidth(vDocument.getPageSize().getWidth());
								vWriter.getDirectContentUnder().addImage(vFooterImg); 
							}
							/*############ HEADER FOOTER ########################*/	


							float vBaseH = vWriter.getPageSize().getHeight() * 0.1f;
							float vBaseW = vWriter.getPageSize().getWidth() * 0.1f;

							if (PERC_SCALE < 100)
							{
								vPageImage.setAbsolutePosition(vBaseW, vBaseH);
							}
							else
							{
								vPageImage.setAbsolutePosition(0, 0);
							}

							vWriter.getDirectContent().addImage(vPageImage);


							if (vDocument.newPage())
							{
							}
						}
					}
				}

				if (!vMaster.isEmpty())
					insertBookmarks(vWriter, vMaster);

				// step 5: we close the document
				vDocument.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				vRet = null;
			}


		}
		return vRet;
	}

	/**
	 * Stamps the existing pages in place through PdfStamper instead of redrawing them on a new
	 * document. It adds a "Documento 1 Pagina i" label, header and footer image tables and a copy
	 * of each page, and writes to name_mod.pdf.
	 */
	public static File manipulateWithStamper(File aSource)
	{
		File vRet = null;
		if (aSource != null && aSource.exists())
		{
			String vDoc = aSource.getAbsolutePath();
			String vModifiedSingleDoc = vDoc.substring(0, vDoc.length() - 4).concat("_mod").concat(".pdf");
			vRet = new File (vModifiedSingleDoc); 
			String[] aSources = { vDoc };
			try
			{
				// we create a reader for a certain document
				int vPageOffset = 0;
				ArrayList vMaster = new ArrayList();
				String vOutFile = vModifiedSingleDoc;

				Document vDocument = null;

				PdfStamper vWriter = null;

				for (int j = 0; j < aSources.length; j++)
				{
					String vSingleDoc = aSources[j];
					if (vSingleDoc != null && vSingleDoc.toLowerCase().endsWith(".pdf"))
					{
						File vIn = new File(vSingleDoc);

						byte[] vByteArr = FileUtility.fileToByteArray(vIn.getAbsolutePath());
						com.lowagie.text.pdf.PdfReader vReader = new com.lowagie.text.pdf.PdfReader(vByteArr);
						vReader.consolidateNamedDestinations();
						// we retrieve the total number of pages
						int n = vReader.getNumberOfPages();
						List vBookmarks = SimpleBookmark.getBookmark(vReader);
						if (vBookmarks != null)
						{
							if (vPageOffset != 0)
							{
								SimpleBookmark.shiftPageNumbers(vBookmarks, vPageOffset, null);
							}
							vMaster.addAll(vBookmarks);
						}
						vPageOffset += n;

						if (j == 0)
						{
							// step 1: creation of a document-object
							vDocument = new Document(vReader.getPageSizeWithRotation(1));
							// step 2: we create a writer that listens to the document
							vWriter = new PdfStamper(vReader, new FileOutputStream(vOutFile));
							// step 3: we open the document
							vDocument.open();
						}

						float vHeaderHeightPerc = 0.10f;
						float vFooterHeightPerc = 0.05f;
						float vBodyHeightPerc = 1f - vFooterHeightPerc - vHeaderHeightPerc;

						int i = 0;
						while (i < n)
						{
							i++;
							PdfImportedPage page = vWriter.getImportedPage(vReader, i);

							float vLeft = 0;
							float vRight = vDocument.getPageSize().getWidth();
							float vTop = vDocument.getPageSize().getHeight();
							float vBottom = 0f;


							if (vDocument.newPage()){
								BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, BaseFont.EMBEDDED);
								// Each label is drawn on the over-content layer of page i, at 75%
								// of the width and 5% of that page's height.
								com.lowagie.text.pdf.PdfContentByte vContentByte = vWriter.getOverContent(i);

								int vFontDimension = 10;
								vContentByte.beginText();
								vContentByte.setTextMatrix(vRight * .75f, vReader.getPageSize(i).getHeight() * vFooterHeightPerc);
								vContentByte.setFontAndSize(bf, vFontDimension);
								vContentByte.setRGBColorStroke(Color.red.getRed(), Color.red.getGreen(), Color.red.getBlue());
								vContentByte.showText("Documento " + (j + 1) + " Pagina " + i);
								vContentByte.endText();
							}

							com.lowagie.text.Image vPageImage = com.lowagie.text.Image.getInstance(page);

							if (PERC_SCALE < 100)
							{
								vPageImage.scalePercent(PERC_SCALE);
							}

							if (vDocument.isOpen()){
								/*############ HEADER FOOTER################*/					
								Rectangle vTableDimension = new Rectangle(0, 0, vRight - vLeft, vTop - vBottom);

								// The header and footer images come from fixed paths; if either
								// cannot be loaded, the exception makes the method return null.
								String vHeader = "\\\\files.example\\docs\\header.jpg";

								String vFooter = "\\\\files.example\\docs\\footer.jpg";

								Image vHeaderImg = Image.getInstance(vHeader);
								Image vFooterImg = Image.getInstance(vFooter);

								// Each image is wrapped in a one-column, borderless table set to
								// the full page width, so that the table scales the image to that
								// width.
								PdfPTable vHeaderTable = new PdfPTable(1);
								vHeaderTable.getDefaultCell().setBorder(0);
								vHeaderTable.addCell(vHeaderImg);
								vHeaderTable.setTotalWidth(vTableDimension.getWidth());
								// The header table is written with its top-left corner at the
								// top-left of the page, into the under-content layer.
								vHeaderTable.writeSelectedRows(0, -1, vLeft, vTop, vWriter.getUnderContent(i));


								PdfPTable vFooterTable = new PdfPTable(1);
								vFooterTable.getDefaultCell().setBorder(0);
								vFooterTable.addCell(vFooterImg);
								vFooterTable.setTotalWidth(vTableDimension.getWidth());
								// The footer table's top edge sits at 4.5% of the page height,
								// e.g. 37.89 on an 842-point page.
								vFooterTable.writeSelectedRows(0, -1, vLeft, vReader.getPageSize(i).getHeight() * (vFooterHeightPerc * .9f), vWriter.getUnderContent(i));
								/*############ HEADER FOOTER ########################*/	

								float vBaseH = vReader.getPageSize(i).getHeight() * 0.1f;
								float vBaseW = vReader.getPageSize(i).getWidth() * 0.1f;

								// The imported copy of the page is always placed 10% in from the
								// bottom-left and drawn on the over-content layer.
								vPageImage.setAbsolutePosition(vBaseW, vBaseH);

								vWriter.getOverContent(i).addImage(vPageImage);

								if (vDocument.newPage()){
								}
							}
						}
					}
				}

				// step 5: we close the document
				vDocument.close();
				// Closing the stamper writes the modified PDF; the Document is closed first but
				// produces no output of its own.
				vWriter.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				vRet = null;
			}
		}
		return vRet;
	}

	/**
	 * Optional image stamped on every page by modifyPages; when null it is skipped.
	 */
	static Image BACK_IMAGE = null;

	/**
	 * Optional reader whose first page modifyPages draws under every page; when null it is
	 * skipped.
	 */
	static PdfReader OVERLAY_READER = null;

	/**
	 * With aLoopBack true, it returns aSource itself (even null) without reading it. Otherwise it
	 * stamps every page of an existing source into name_mod.pdf and returns that File, even if
	 * stamping threw midway.
	 */
	public static File modifyPages(File aSource, boolean aLoopBack)
	{
		File vDestination = null;
		if (aLoopBack)
		{
			vDestination = aSource;
		}
		else if (aSource != null && aSource.exists())
		{
			String vSingleDoc = aSource.getAbsolutePath();
			String vModifiedSingleDoc = vSingleDoc.substring(0, vSingleDoc.length() - 4).concat("_mod").concat(".pdf");
			vDestination = new File (vModifiedSingleDoc); 
			try
			{
				byte[] vByteArr = FileUtility.fileToByteArray(aSource.getAbsolutePath());
				PdfReader reader = new PdfReader(vByteArr);
				int n = reader.getNumberOfPages();
				PdfStamper stamp = new PdfStamper(reader, new FileOutputStream(vDestination));
				int i = 0;
				BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, BaseFont.EMBEDDED);
				while (i < n)
				{
					i++;
					PdfContentByte under = stamp.getUnderContent(i);
					if (OVERLAY_READER != null)
					{
						// Draws page 1 of the overlay at the identity transform, i.e. unscaled at
						// the origin, beneath the page content.
						under.addTemplate(stamp.getImportedPage(OVERLAY_READER, 1), 1, 0, 0, 1, 0, 0);
					}
					PdfContentByte over = stamp.getOverContent(i);
					if (BACK_IMAGE != null)
					{
						// The shared image is repositioned to (200, 400) for every page before
						// drawing.
						BACK_IMAGE.setAbsolutePosition(200, 400);
						over.addImage(BACK_IMAGE);
					}
					over.beginText();
					over.setColorFill(Color.red);
					over.setFontAndSize(bf, 18);
					// The red 18-point "page i" label is placed at (500, 30) on the over-content
					// layer.
					over.setTextMatrix(500, 30);
					over.showText("page " + i);
					over.endText();
				}

				// After stamping, a blank A4 page is inserted as page 1, so the stamped pages move
				// to 2..n+1 and the new page carries no stamp.
				stamp.insertPage(1,PageSize.A4);

				stamp.close();
			}
			catch (Exception de)
			{
				// The exception is only printed; vDestination is still returned.
				de.printStackTrace();
			}
		}
		return vDestination;
	}

	/**
	 * Opens the iText Toolbox "TreeViewPDF" frame on the given path; every exception is silently
	 * ignored.
	 */
	public static void treeView(String aPath)
	{
		try {
			Toolbox toolbox = new Toolbox();
			AbstractTool tool = toolbox.createFrame("TreeViewPDF");
			tool.setArguments(new String[]{aPath});
			tool.execute();
		} catch(ClassNotFoundException cnfe) {
		} catch(IllegalAccessException iae) {
		} catch(InstantiationException ie) {
		} catch(Exception e) {
		}
	}

	/**
	 * Joins at least two PDFs into aOut by plain page copying, without labels or an extension
	 * check; fewer than two inputs or any exception returns null.
	 */
	public static File simpleConcatenate(String[] args, String aOut)
	{
		if (args.length >= 2)
		{
			try
			{
				// we create a reader for a certain document
				int pageOffset = 0;
				ArrayList master = new ArrayList();
				String aOutFile = aOut;
				Document document = null;

				PdfCopy writer = null;
				for (int f = 0; f < args.length; f++)
				{

					File vModifiedOut = new File(args[f]);
					PdfReader reader = new PdfReader(FileUtility.fileToByteArray(vModifiedOut.getAbsolutePath()));
					reader.consolidateNamedDestinations();
					// we retrieve the total number of pages
					int n = reader.getNumberOfPages();
					// Bookmarks are shifted and merged the same way as in concatenate, but the
					// outline is set only once, after all files.
					List bookmarks = SimpleBookmark.getBookmark(reader);
					if (bookmarks != null)
					{
						if (pageOffset != 0)
						{
							SimpleBookmark.shiftPageNumbers(bookmarks, pageOffset, null);
						}
						master.addAll(bookmarks);
					}
					pageOffset += n;

					if (f == 0)
					{
						// step 1: creation of a document-object
						document = new Document(reader.getPageSizeWithRotation(1));
						// step 2: we create a writer that listens to the document
						writer = new PdfCopy(document, new FileOutputStream(aOutFile));
						// step 3: we open the document
						document.open();
					}
					// step 4: we add content
					int i = 0;
					while (i < n)
					{
						i++;
						PdfImportedPage page = writer.getImportedPage(reader, i);
						writer.addPage(page);
					}
					// AcroForm fields of each source are copied along with its pages.
					PRAcroForm form = reader.getAcroForm();
					if (form != null)
					{
						writer.copyAcroForm(reader);
					}
				}
				if (!master.isEmpty())
				{
					writer.setOutlines(master);
				}
				// step 5: we close the document
				document.close();
				return new File(aOutFile);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Builds the document outline from a bookmark list. iterateOutlines writes the entries and
	 * returns the first and last references and the visible count. These fill a new root
	 * dictionary, which is added to the body and linked from the catalog. The list must not be
	 * empty, since kids[0] and kids[1] are read, and the writer must still be open.
	 */
	public static void insertBookmarks(PdfWriter writer, ArrayList aBookmarks) throws IOException
	{
		// create bookmarks
		ArrayList newBookmarks = aBookmarks;

		PdfDictionary top = new PdfDictionary();
		PdfIndirectReference topRef = writer.getPdfIndirectReference();
		Object[] kids = SimpleBookmark.iterateOutlines(writer, topRef, newBookmarks, false);
		top.put(PdfName.FIRST, (PdfIndirectReference)kids[0]);
		top.put(PdfName.LAST, (PdfIndirectReference)kids[1]);
		top.put(PdfName.COUNT, new PdfNumber(((Integer)kids[2]).intValue()));
		writer.addToBody(top, topRef);
		writer.getExtraCatalog().put(PdfName.OUTLINES, topRef);
	}

	public static void main (String[] args)
	{
		try 
		{
			// Expects args[0] as the protected PDF path and args[1] as its password.
			System.out.println("unprotect di " + args[0]);
			File vDecrFile = Utility.unprotect(new File(args[0]), args[1]);
			// unprotect returns null when the file is not encrypted, which prints the failure
			// message.
			System.out.println(vDecrFile != null ? "unprotect  di " + args[0] + " riuscito in " + vDecrFile : "unprotect su " + args[0] + " fallito");
		}
		catch (FileNotFoundException fnfe)
		{
			fnfe.printStackTrace();
		}
		catch (DocumentException de)
		{
			de.printStackTrace();
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
	}

	/**
	 * Opens fixed files with matching passwords and prints the raw content stream of each page
	 * index; the two arrays are walked in parallel, so they must be of equal length.
	 */
	public static void mainO5(String[] args)
	{
		String[] vFiles = {
				"\\\\files.example\\users\\user01\\TST01.pdf",
				"\\\\files.example\\users\\user01\\TST01.pdf",
				"\\\\files.example\\users\\user01\\def.pdf"};

		String[] vPasswords = {"PASSWORD_1", "PASSWORD_2", "PASSWORD_3"};

		for (int vI = 0; vI < vPasswords.length; vI++)
		{
			String vFile = vFiles[vI];
			String vPassword = vPasswords[vI];
			System.out.println("********************************************************************");
			System.out.println("********************************************************************");
			System.out.println("********************************************************************");
			System.out.println("********************************************************************");
			System.out.println("********************************************************************");
			System.out.println("File: " + vFile);
			try
			{
				PdfReader vReader = new PdfReader(vFile, vPassword.getBytes());
				for (int vJ = 0; vJ < vReader.getNumberOfPages(); vJ++)
				{
					byte[] vPage = vReader.getPageContent(vJ);
					if (vPage == null)
					{
						// A page without content prints the text "null" instead of failing on a
						// null array.
						vPage = "null".getBytes();
					}
					System.out.println("Page " + vJ + ":\t" + new String(vPage));
				}
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * Builds a demo landscape Letter document with nested tables.
	 */
	public static void mainO4(String[] args)
	{
		Document document = new Document(PageSize.LETTER.rotate());
		try
		{
			PdfWriter.getInstance(document, new FileOutputStream("c:\\temp\\nested.pdf"));

			document.open();

			PdfPTable outerTable = new PdfPTable(3);
			// Three columns of 200 points each, with the total width locked at 600 points.
			outerTable.setTotalWidth(600);
			outerTable.setWidths(new float[] {200, 200, 200});
			outerTable.setLockedWidth(true);

			PdfPTable twoRowsTallTable = new PdfPTable(1);
			twoRowsTallTable.addCell("Row1");
			twoRowsTallTable.addCell("Row2");

			PdfPTable oneRowstallTable = new PdfPTable(1);
			oneRowstallTable.setWidthPercentage(100);

			PdfPCell cellWithColor = new PdfPCell(new Phrase("One"));
			cellWithColor.setBackgroundColor(Color.red);

			oneRowstallTable.addCell(cellWithColor);

			PdfPCell cell = new PdfPCell();

			// The one-row table goes inside a cell, while the two-row table is added twice
			// directly as cells, filling the remaining two columns.
			cell.addElement(oneRowstallTable);

			outerTable.addCell(cell);
			outerTable.addCell(twoRowsTallTable);

			outerTable.addCell(twoRowsTallTable);

			document.add(outerTable);
			document.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * M3 <p>0] catena stringa indicante logica impostata</p> 
	 * <p> 1] documento 1 </p> 
	 * <p> 2] documento 2...</p> 
	 * <p> N] out file </p>
	 * @param args
	 */
	public static void mainO3(String[] args)
	{
		// args[0] selects the mode ("1" or "2"); the remaining arguments are shifted down by one
		// and passed on, and any other mode does nothing.
		if (args.length > 0)
		{
			String vOper = args[0];
			String[] vCleanedArgs = new String[args.length - 1];
			System.arraycopy(args, 1, vCleanedArgs, 0, vCleanedArgs.length);
			if ("1".equalsIgnoreCase(vOper))
			{
				mainO1(vCleanedArgs);
			}
			else if ("2".equalsIgnoreCase(vOper))
			{
				mainO2(vCleanedArgs);
			}
		}
	}

	/**
	 * M2 <p>0] documento</p> 
	 * <p> 1] outfile </p>
	 * @param args
	 */
	public static void mainO2(String[] args)
	{
		// args[0] is the source and args[1] the output; a single argument fails with an index
		// exception.
		if (args.length > 0)
		{
			File vOrig = new File(args[0]);
			File vDest = new File(args[1]);
			File[] vOrigs = {vOrig};
			Utility.concatenate(vOrigs, vDest);
		}
	}

	/**
	 * M1 <p>0] documento 1</p> 
	 * <p> 1] documento 2</p> 
	 * <p> N-1] documento N</p> 
	 * <p> N] out file </p>
	 * @param args
	 */
	public static void mainO1(String[] args)
	{
		// With three or more arguments, all but the last are sources and the last is the output,
		// e.g. [a.pdf, b.pdf, out.pdf] produces a_mod.pdf and b_mod.pdf, which are joined into
		// out.pdf. Exactly one argument opens the tree view; exactly two do nothing.
		if (args.length > 2)
		{
			String vDest = args[args.length -1];
			String[] vSources = new String[args.length - 1];
			// Only the first length-1 entries are copied, which leaves out the output path.
			ArrayList vList = new ArrayList(Arrays.asList(args));
			for (int i = 0; i < vSources.length; i++)
			{
				vSources[i] = (String) vList.get(i);
			}
			File[] vManipulatedFiles = new File[vSources.length];
			for (int i = 0; i < vSources.length; i++)
			{
				String vHeader = "\\\\files.example\\docs\\header.jpg";
				String vFooter = "\\\\files.example\\docs\\footer.jpg";
				// The page count of each source is passed as the total and the offset is 0, so
				// each label reads "Pagina k di n".
				int vTotPages = 0;
				try
				{
					// If counting fails, vTotPages stays 0 and the labels read "Pagina k di 0".
					vTotPages = getPDFDocumentPages(new File(vSources[i]));
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
				vManipulatedFiles[i] = manipulate(new File(vSources[i]), 0, vTotPages, vHeader, vFooter);
			}
			// A source that failed to manipulate becomes a null entry, which concatenate skips.
			File vConcatenated = concatenate(vManipulatedFiles, new File(vDest));
			if (vConcatenated != null && vConcatenated.exists())
			{
			}
		}
		else if (args.length == 1)
		{
			Utility.treeView(args[0]);
		}
	}

	/**
	 * Returns the page count read by a reader over the file's bytes; a read or parse failure is
	 * thrown as IOException.
	 */
	public static int getPDFDocumentPages(File aFile) throws IOException
	{
		int vRet = 0;
		// fails early with FileNotFoundException when the file is missing
		new FileInputStream(aFile);
		byte[] vByteArr = FileUtility.fileToByteArray(aFile.getAbsolutePath());
		PdfReader reader = new PdfReader(vByteArr);
		vRet = reader.getNumberOfPages();
		return vRet;
	}

	public static File insertBarcode(File aSource, java.awt.Image aBarcodeImage, boolean aAllPages) throws BadElementException, IOException
	{
		// Uses the default barcode size of 32 x 11 mm.
		return insertBarcode(aSource, aBarcodeImage, aAllPages, 32f, 11f);
	}

	public static File insertBarcode(File aSource, java.awt.Image aBarcodeImage, boolean aAllPages, float aMmWidth, float aMmHeight) throws BadElementException, IOException
	{
		// Converts the AWT image into an iText Image before delegating.
		return insertBarcode(aSource, Image.getInstance(aBarcodeImage, null), aAllPages, aMmWidth, aMmHeight);
	}

	public static File insertBarcode(File aSource, com.lowagie.text.Image aBarcodeImage, boolean aAllPages)
	{
		// Uses the same default size of 32 x 11 mm.
		return insertBarcode(aSource, aBarcodeImage, aAllPages, 32f, 11f);
	}

	/**
	 * Redraws every page of the source into name_mod.pdf and, when aBarcodeImage is non-null,
	 * draws the barcode on each page. It returns that file, or null when the source is missing or
	 * writing throws.
	 */
	public static File insertBarcode(File aSource, com.lowagie.text.Image aBarcodeImage, boolean aAllPages, float aMmWidth, float aMmHeight)
	{
		File vRet = null;
		if (aSource != null && aSource.exists())
		{
			String vDoc = aSource.getAbsolutePath();
			String vModifiedSingleDoc = vDoc.substring(0, vDoc.length() - 4).concat("_mod").concat(".pdf");
			vRet = new File (vModifiedSingleDoc);

			// Any previous output is deleted first, so the new file does not append to an old one.
			if (vRet.exists()) vRet.delete();

			String[] aSources = { vDoc };
			try
			{
				// we create a reader for a certain document
				int vPageOffset = 0;
				ArrayList vMaster = new ArrayList();
				String vOutFile = vModifiedSingleDoc;

				Document vDocument = null;

				PdfWriter vWriter = null;

				for (int j = 0; j < aSources.length; j++)
				{
					String vSingleDoc = aSources[j];
					if (vSingleDoc != null && vSingleDoc.toLowerCase().endsWith(".pdf"))
					{
						File vIn = new File(vSingleDoc);

						File vModifiedOut = null;
						vModifiedOut = modifyPages(vIn, true);

						PdfReader vReader = new PdfReader(FileUtility.fileToByteArray(vModifiedOut.getAbsolutePath()));
						vReader.consolidateNamedDestinations();
						// we retrieve the total number of pages
						int n = vReader.getNumberOfPages();
						List vBookmarks = SimpleBookmark.getBookmark(vReader);
						if (vBookmarks != null)
						{
							if (vPageOffset != 0)
							{
								SimpleBookmark.shiftPageNumbers(vBookmarks, vPageOffset, null);
							}
							vMaster.addAll(vBookmarks);
						}
						vPageOffset += n;

						if (j == 0)
						{
							// step 1: creation of a document-object
							vDocument = new Document(vReader.getPageSizeWithRotation(1));
							// step 2: we create a writer that listens to the document
							vWriter = com.lowagie.text.pdf.PdfWriter.getInstance(vDocument, new FileOutputStream(vOutFile));
							// step 3: we open the document
							vDocument.open();
						}

						float vHeaderHeightPerc = 0.10f;
						float vFooterHeightPerc = 0.05f;
						float vBodyHeightPerc = 1f - vFooterHeightPerc - vHeaderHeightPerc;

						int i = 0;
						while (i < n)
						{
							i++;
							PdfImportedPage page = vWriter.getImportedPage(vReader, i);

							float vLeft = 0;
							float vRight = vDocument.getPageSize().getWidth();
							float vTop = vDocument.getPageSize().getHeight();
							float vBottom = 0f;


							com.lowagie.text.Image vPageImage = com.lowagie.text.Image.getInstance(page);

							int vRot = 360 - vReader.getPageRotation(i);
							vPageImage.setRotationDegrees(vRot);
							if (PERC_SCALE < 100)
							{
								vPageImage.scalePercent(PERC_SCALE);
							}

							if (!vDocument.isOpen()){
								continue;
							}

							float vBaseH = vWriter.getPageSize().getHeight() * 0.1f;
							float vBaseW = vWriter.getPageSize().getWidth() * 0.1f;

							if (PERC_SCALE < 100)
							{
								vPageImage.setAbsolutePosition(vBaseW, vBaseH);
							}
							else
							{
								vPageImage.setAbsolutePosition(0, 0);
							}

							vWriter.getDirectContent().addImage(vPageImage);
							/*
							 * ############ BARCODE ########################
							 */
							if (aBarcodeImage != null)
							{
								// Converts millimetres to points at 72 per inch, e.g. the default
								// 32 x 11 mm becomes about 90.71 x 31.18 points.
								aBarcodeImage.scaleAbsolute(getPixelsFromMm(aMmWidth, 72.0f), getPixelsFromMm(aMmHeight, 72.0f));
								// The same Image object is repositioned to (150, 30) and added
								// inline on every page.
								aBarcodeImage.setAbsolutePosition(150, 30);
								vWriter.getDirectContent().addImage(aBarcodeImage, true);
							}
							/*
							 * ############ BARCODE ########################
							 */

							if (vDocument.newPage())
							{
							}
						}
					}
				}

				if (!vMaster.isEmpty())
					insertBookmarks(vWriter, vMaster);

				// step 5: we close the document
				vDocument.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				vRet = null;
			}


		}
		return vRet;
	}

	public static float getMmFromPixels(float aPixels, float aDpi)
	{
		// Uses 25.4 mm per inch, e.g. 90.71 pixels at 72 dpi gives about 32 mm.
		return aPixels * 25.4f / aDpi;
	}

	public static float getPixelsFromMm(float aMm, float aDpi)
	{
		return aMm * aDpi / 25.4f;
	}

	/**
	 * Returns null, after printing a notice, when the file is not encrypted. Otherwise it rewrites
	 * the file through a stamper, opened with the password, into "unprotected_" plus the name in
	 * the same folder and returns that file. Read or password failures are thrown to the caller.
	 */
	public static File unprotect(File aPdfProtectedFile, String aPassword) throws FileNotFoundException, DocumentException, IOException 
	{
		File vRet = null;
		// The file is opened once, with the password, just to test encryption; that reader and stream are not closed.
		if(new PdfReader(new FileInputStream(aPdfProtectedFile), aPassword.getBytes()).isEncrypted())
		{
			PdfReader reader = new PdfReader(new FileInputStream(aPdfProtectedFile), aPassword.getBytes());
			File vTempRet = new File(aPdfProtectedFile.getParentFile(), "unprotected_" + aPdfProtectedFile.getName());
			PdfStamper vWriter = new PdfStamper(reader, new FileOutputStream(vTempRet));
			vWriter.close();
			reader.close();
			System.out.println("Tolta protezione con password");
			vRet = vTempRet;
		}
		else
		{
			System.out.println("Pdf " + aPdfProtectedFile.getAbsolutePath() + " non protetto.");
		}
		return vRet;
	}
}
