/*
 * Builds a new BufferedImage from the settings of an ImageSetup: an optional background colour
 * fill, then a text label, a background picture and positioned sub-images drawn in a configurable
 * order, then an optional frame. getImage drives the whole flow. It reads size and file type,
 * creates the output image and one Graphics2D, and sends each element to drawLabel or
 * drawLabelJustify for text, or to drawImage for pictures (directly or through
 * drawBackgroundImage). drawImage scales a picture with a diagonal affine transform chosen by a
 * stretch mode, places it with getTraslation plus an anchor offset, and blends it with an alpha
 * composite. All steps share that Graphics2D, so a font, colour or stroke set by one step stays in
 * effect for the next unless it is reset.
 */
package Telbetix.smeui.uidynamicimage;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.NumberUtils;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uidynamicimage.ImageSetup.Attr;
import Telbetix.smeui.uidynamicimage.ImageSetup.GraElem;
import Telbetix.smeui.uidynamicimage.ImageSetup.ImgPos;
import Telbetix.smeui.uidynamicimage.ImageSetup.Pos;
import Telbetix.smeui.uidynamicimage.ImageSetup.Stretch;
import Telbetix.smeui.uidynamicimage.ImageSetup.TextJustify;
import Telbetix.smeui.uidynamicimage.ImageSetup.ZOrder;
import Telbetix.smeui.uimainmodule.MainApplication;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.AttributedString;

import javax.imageio.ImageIO;

public class UIImageComposer {
	/**
	 * Every value used while drawing is read from this setup at draw time; nothing is cached in
	 * the composer.
	 */
	private ImageSetup imageSetup;

	public UIImageComposer(ImageSetup imageSetup) {
		super();
		this.imageSetup = imageSetup;
	}

	public BufferedImage getImage() {
		// The second argument of stringToInt is the fallback, so the canvas defaults to 300 by
		// 200.
		int width = NumberUtils.stringToInt(imageSetup.getValue(Attr.WIDTH),Integer.parseInt("300"));
		int height = NumberUtils.stringToInt(imageSetup.getValue(Attr.HEIGHT),Integer.parseInt("200"));
		String filenamesrc = imageSetup.getValue(Attr.SOURCE_FILE);
		String fileType = imageSetup.getValue(Attr.DEST_FILE_TYPE);
		
		int  vImageType= -1;
		
//		 BufferedImage::TYPE_3BYTE_BGR ─ a 3-byte BGR image with no alpha. This image has a ComponentColorModel. When data with non-opaque alpha is stored in an image of this type, the color data is adjusted so that the image appears to be on a black background, as opposed to a transparent background.
//		 BufferedImage::TYPE_4BYTE_ABGR ─ a 4-byte ABGR image with alpha. This image has a ComponentColorModel.
//		 BufferedImage::TYPE_4BYTE_ABGR_PRE ─ a 4-byte alpha, blue, green, red image with pre-multiplied alpha. This image has a ComponentColorModel.
//		 BufferedImage::TYPE_BYTE_BINARY ─ an opaque byte-packed 1, 2, or 4 bit image. This image has an IndexColorModel.
//		 BufferedImage::TYPE_BYTE_GRAY ─ an unsigned byte grayscale image, non-indexed. This image has a ComponentColorModel .
//		 BufferedImage::TYPE_BYTE_INDEXED ─ an unsigned byte indexed image. This image has an IndexColorModel .
//		 BufferedImage::TYPE_CUSTOM ─ Image type is not recognized. Perhaps you can access the Raster and ColorModel instances directly to create a custom BufferedImage type.
//		 BufferedImage::TYPE_INT_ARGB ─ an integer pixel packed ARGB image with alpha. This image has a DirectColorModel .
//		 BufferedImage::TYPE_INT_ARGB_PRE ─ an integer pixel packed ARGB image with pre-multiplied alpha. This image has a DirectColorModel.
//		 BufferedImage::TYPE_INT_BGR ─ an integer pixel packed BGR image. This image has a DirectColorModel.
//		 BufferedImage::TYPE_INT_RGB ─ an integer pixel packed RGB image. This image has a DirectColorModel.
//		 BufferedImage::TYPE_USHORT_555_RGB ─ a short pixel packed ARGB image, 5 bits per color component. This image has a DirectColorModel.
//		 BufferedImage::TYPE_USHORT_565_RGB ─ a short pixel packed RGB image, 5 bits red, 6 bits green, and 5 bits blue. This image has a DirectColorModel.
//		 BufferedImage::TYPE_USHORT_GRAY ─ an unsigned short grayscale image, non-indexed. This image has a ComponentColorModel.
		
		if("GIF".equalsIgnoreCase(fileType)){
			vImageType = BufferedImage.TYPE_BYTE_INDEXED;
		}else{
			// equalsIgnoreCase on the literal accepts null, so a missing file type also lands here
			// and gets a packed RGB image with no alpha channel.
			vImageType = BufferedImage.TYPE_INT_RGB;
		}
		BufferedImage vBimOut = new BufferedImage(width, height ,vImageType);
		   
		BufferedImage bimIn = null;
	    
		Graphics2D g2 = (Graphics2D)vBimOut.getGraphics();
		// The starting colour is kept so that the label and frame steps can return to it after
		// changing the pen colour.
		Color vBaseColor = g2.getColor();
		
		String vBgColorStr= imageSetup.getValue(Attr.BACKGROUND_COLOR);
		Color vBgColor = TelbetixFormatUtility.colorCodeToColorObj(vBgColorStr);
		// When no background colour decodes, the canvas keeps the pixels it was created with.
		if(vBgColor!= null){
			g2.setColor(vBgColor);
			g2.fillRect(0, 0, width, height);
		}
		
		// values() returns a fresh array, so swapping entries of graElemOrder leaves the enum's
		// declaration order unchanged.
		GraElem[] graElemOrder  = GraElem.values();
		int vCount = 0;
		boolean vEnableSort =false;
		// vCount indexes graElemOrder in step with this loop, which works because both arrays come
		// from values() in the same order. Only an element whose _ZORDER decodes to something
		// other than its default gets setZOrder and switches sorting on.
		for (GraElem graElem : GraElem.values()){
			String value=imageSetup.getValue( Attr._ZORDER,graElem);
			if(value!= null && ZOrder.decode(value)!=graElemOrder[vCount].getDefaultZOrder() ){
				graElemOrder[vCount].setZOrder(ZOrder.decode(value));				
				vEnableSort=true;
			}
			vCount++;
		}
		
		// Exchange sort on the ordinal of getDefaultZOrder(); when no element had a differing
		// z-order, the GraElem declaration order is used as is.
		if(vEnableSort){
			for( int i=0; i<graElemOrder.length-1; i++){
				for( int j=i+1; j<graElemOrder.length; j++){
						if(graElemOrder[i].getDefaultZOrder().ordinal() >graElemOrder[j].getDefaultZOrder().ordinal()){
							GraElem tmp=graElemOrder[i];
							graElemOrder[i]= graElemOrder[j];
							graElemOrder[j]= tmp;
						}				
				}
			}
		}
		

		// Each element paints over what is already on the canvas, so later entries in graElemOrder
		// appear on top.
		for( int i=0; i<graElemOrder.length; i++){
		    switch (graElemOrder[i]) {
			    case LABEL:
				    String vText= imageSetup.getValue(Attr.LABEL_TEXT);
				    if(vText!= null){
				            // Only GIUSTIFICATO selects the wrapping renderer; every other decoded
				            // value, null included, falls to the single-line drawLabel.
				            TextJustify vTextJustify = TextJustify .decode(imageSetup.getValue(Attr.LABEL_TEXT_JUSTIFY));
				            if(vTextJustify == TextJustify.GIUSTIFICATO){
				            	drawLabelJustify(g2,vText,width,height);			            	
				            }else{
				            	drawLabel(g2,vText,width,height);
				            }
				            // Both label methods may leave the label colour set, so the base
				            // colour is restored before later elements and the frame.
				            g2.setColor(vBaseColor);
				    }
				    break;
			    case BG_IMG:
					try {
						 // The picture is read only when a path is set and FileUtility resolves
						 // it. If ImageIO.read returns null for an unreadable format, the later
						 // size lookups on it raise the NullPointerException caught below. Either
						 // failure is logged only in DEBUG mode, and the background is then
						 // skipped.
						 if(StringUtility.isNotEmpty(filenamesrc) && FileUtility.getFile(filenamesrc)!=null){
							    bimIn = ImageIO.read(FileUtility.getFile(filenamesrc));
							    drawBackgroundImage(g2,bimIn,width,height);
						 }
					} catch (IOException e1) {
						if(MainApplication.DEBUG)LogManager.error(e1);
					}catch   ( java.lang.NullPointerException exc ) {
						if(MainApplication.DEBUG)LogManager.error(exc);
					}
			    	break;
			    default:
			    	// Any other element is a sub-image whose code decodes to an ImgPos anchor. It
			    	// is drawn with 50 by 50 passed as the default size to the setup's width and
			    	// height lookups. A read error just leaves that element out.
			    	String vSubImg = imageSetup.getValue(Attr._IMG_SOURCE,graElemOrder[i]);
			    	if(StringUtility.isNotEmpty(vSubImg) && FileUtility.getFile(vSubImg)!=null){
			    		BufferedImage vSubBim = null;
			    		try {
							vSubBim = ImageIO.read(FileUtility.getFile(vSubImg));
							if(vSubBim!=null){
								ImgPos p =  ImgPos.decode(graElemOrder[i].getCode());
					    		drawImage(g2,vSubBim,p,width,height,50,50);
							}
						} catch (IOException e) {
							
						}
			    	}
				    break;
		    }
		}
		// The frame is drawn after all elements, so it lies on top. A colour alone yields a
		// 5-pixel frame, and a width alone uses the base colour.
		float 	vBorderW			= NumberUtils.stringToFloat(imageSetup.getValue(Attr.BORDER_WIDTH));
		Color	vBorderColor		= TelbetixFormatUtility.colorCodeToColorObj(imageSetup.getValue(Attr.BORDER_COLOR));
		if(vBorderColor!= null) g2.setColor(vBorderColor);
		else					g2.setColor(vBaseColor);
		if(vBorderColor!= null || vBorderW>0){
			if(vBorderW == 0) vBorderW =5;
			BasicStroke s = new BasicStroke(vBorderW); 
			g2.setStroke(s); 
			// The stroke is centred on the path, so insetting by half the width keeps the frame
			// inside the canvas. For example, width 4 on 300x200 draws at (2,2) with size 296x196,
			// so the painted band spans x 0 to 300.
			boolean rounded = false;
			if(rounded)g2.drawRoundRect((int)(vBorderW/2), (int) (vBorderW/2), (int)(width-vBorderW/2), (int)(height-vBorderW/2),5,5); 
			else 	   g2.drawRect((int)(vBorderW/2), (int) (vBorderW/2), (int)(width-vBorderW), (int)(height-vBorderW)); 
		}
		
		
		return vBimOut;
	}
	
	
	/**
	 * The label box comes from _WIDTH/_HEIGHT, or from the measured text when these are empty. If
	 * the box is larger than the canvas in either direction, it is clamped to the canvas and the
	 * text is wrapped with LineBreakMeasurer; otherwise it is drawn as one line placed by the box
	 * size.
	 */
	private void drawLabelJustify(Graphics2D g2, String vText, int genImgWidth, int genImgHeight) {
		String  vFontAtr    	= imageSetup.getValue(Attr.LABEL_FONT);
		if(vFontAtr!=null){
			Font vFont 	= Font.decode(vFontAtr);
			g2.setFont(vFont);
		}
		String  vFontColor    	= imageSetup.getValue(Attr.LABEL_FONT_COLOR);
		if(vFontColor!=null){
			Color vNewColor =  TelbetixFormatUtility.colorCodeToColorObj(vFontColor);
			g2.setColor(vNewColor);
		}
	    int vLabelPosX = 0;
	    int vLabelPosY = 0;
	    // Metrics are taken after the label font is set, so the bounds and ascent match the text
	    // that is drawn.
	    FontMetrics fm = g2.getFontMetrics(g2.getFont());
	    Rectangle2D rect 	= fm.getStringBounds(vText, g2);
	    int textHeight 		= (int)(rect.getHeight());
	    int textWidth 		= (int)(rect.getWidth());
	    
	    int vLabelWidth = -1;
	    String  vLabelWidthStr    	= imageSetup.getValue(Attr._WIDTH);
	    if(StringUtility.isEmpty(vLabelWidthStr)){
	    	vLabelWidth=textWidth;
	    }else{
	    	vLabelWidth= NumberUtils.stringToInt(vLabelWidthStr);
	    }
	    
	    String  vLabelHeightStr    	= imageSetup.getValue(Attr._HEIGHT);
	    int vLabelHeight = -1;
	    if(StringUtility.isEmpty(vLabelHeightStr)){
	    	vLabelHeight=textHeight;
	    }else{
	    	vLabelHeight= NumberUtils.stringToInt(vLabelHeightStr);
	    }
	    
	    boolean useLineBreakMeasurer=false;
	    // Example: text measuring 450 wide on a 300-wide canvas sets vLabelWidth to 300 and turns
	    // wrapping on, and the lines then wrap at 285.
	    if(vLabelHeight>genImgHeight){
	    	vLabelHeight=genImgHeight;
	    	useLineBreakMeasurer=true;
	    }
	    if(vLabelWidth>genImgWidth ){
	    	vLabelWidth=genImgWidth;
	    	useLineBreakMeasurer=true;
	    }
	    
	    Pos vPos = Pos.decode(imageSetup.getValue(Attr._ORIG,GraElem.LABEL));
	    if(vPos==null) vPos = Pos.CENTER;
	    String  vPosX    	= imageSetup.getValue(Attr._POSX,GraElem.LABEL);
	    int vDeltaX=0;
	    int vDeltaY=0;
	    // Offsets may be written as decimals and are truncated toward zero, so "12.7" gives 12 and
	    // "-3.9" gives -3.
	    if(vPosX!=null) vDeltaX= (int)Double.parseDouble(vPosX);
	    else vDeltaX=0;
	    String  vPosY    	= imageSetup.getValue(Attr._POSY,GraElem.LABEL);
	    if(vPosY!=null) vDeltaY= (int)Double.parseDouble(vPosY);
	    else vDeltaY=0;
	    
	    // The font and colour are also attached to the text itself, because TextLayout drawing and
	    // drawString with an iterator take them from the attributes rather than from the
	    // Graphics2D font.
	    AttributedString as = new AttributedString(vText);;
	    if(vFontAtr!=null){
			Font vFont 	= Font.decode(vFontAtr);
			as.addAttribute(TextAttribute.FONT, vFont, 0 ,vText.length());
		}
	    if(vFontColor!=null){
			Color vNewColor =  TelbetixFormatUtility.colorCodeToColorObj(vFontColor);
			as.addAttribute(TextAttribute.FOREGROUND, vNewColor, 0 ,vText.length());
		}
		
	    
	   
		if(useLineBreakMeasurer){
			 Point2D pen = new Point2D.Float(vLabelPosX, vLabelPosY);
	         FontRenderContext frc = g2.getFontRenderContext();
	         // Y is a baseline, so top anchors add the ascent. East and south anchors subtract the
	         // offsets, which makes positive values move inward from those edges. Example for
	         // CENTER on a 300x200 canvas with a 300x50 box, ascent 12 and no offsets: x=0 and
	         // y=75+12=87.
	         switch (vPos) {
				case CENTER: 
					vLabelPosX = (vDeltaX + (genImgWidth  - vLabelWidth)  / 2) ;
					vLabelPosY = (vDeltaY + (genImgHeight - vLabelHeight) / 2) + fm.getAscent();
					break;
				case NORTH:	
					vLabelPosX = (vDeltaX + (genImgWidth  - vLabelWidth)  / 2) ;
					vLabelPosY = (vDeltaY + (fm.getAscent()));
					break;
				case EAST: 
					vLabelPosX = (-vDeltaX + (genImgWidth  - vLabelWidth));
					vLabelPosY = (vDeltaY + (genImgHeight - vLabelHeight) / 2) + fm.getAscent();
					break;
				case SOUTH:	
					vLabelPosX = (vDeltaX + (genImgWidth  - vLabelWidth)  / 2) ;
					vLabelPosY = (-vDeltaY + (genImgHeight - fm.getAscent() ));
					break;
				case WEST:	 
					vLabelPosX = (vDeltaX + (0));
					vLabelPosY = (vDeltaY + (genImgHeight - vLabelHeight) / 2) + fm.getAscent();
					break;
					
				case NORTHEAST: 
					vLabelPosX = (-vDeltaX + (genImgWidth  - vLabelWidth)); 
					vLabelPosY = (vDeltaY + (fm.getAscent()));	
					break;
				case NORTHWEST:	
					vLabelPosX = (vDeltaX + (0)); 
					vLabelPosY = (vDeltaY + (fm.getAscent()));		
					break;
				case SOUTHEAST:	
					vLabelPosX = (-vDeltaX + (genImgWidth  - vLabelWidth)); 
					vLabelPosY = (-vDeltaY + (genImgHeight - fm.getAscent())); 
					break;
				case SOUTHWEST:	
					vLabelPosX = (vDeltaX + (0)); 
					vLabelPosY = (-vDeltaY + (genImgHeight - vLabelHeight) + fm.getAscent()); 
				default:
					break;
				}
	       
		            // The wrapped lines start from pen, moved to the position computed by the
		            // switch; the ascent is removed because each line adds its own ascent.
		            pen.setLocation(vLabelPosX, vLabelPosY - fm.getAscent());
		            // Each nextLayout call takes as many characters as fit in wrappingWidth, so
		            // the loop ends once the measurer's position reaches the text length.
		            LineBreakMeasurer measurer = new LineBreakMeasurer(as.getIterator(), frc);
		            // 15 pixels are kept free on the right, so a box clamped to a 300-wide canvas
		            // wraps at 285.
		            float wrappingWidth = vLabelWidth-15;
		            while (measurer.getPosition() < vText.length()) {
						      TextLayout layout = measurer.nextLayout(wrappingWidth);
						      // The pen moves down by the ascent to reach the baseline before
						      // drawing, and by descent plus leading afterwards, so successive
						      // lines stack without overlapping.
						      pen.setLocation(new Point2D.Double(pen.getX(), pen.getY()+layout.getAscent()));
						      // Right-to-left lines are pushed to the right end of the wrapping
						      // width.
						      float dx = layout.isLeftToRight() ? 0 : (wrappingWidth - layout.getAdvance());
						      layout.draw(g2, (float)pen.getX() + dx, (float)pen.getY());
						      pen.setLocation(new Point2D.Double(pen.getX(), pen.getY()+ layout.getDescent() + layout.getLeading()));
		            }
		}else{
			
			// Same anchor formulas as the wrapped case. The box here is the measured text size
			// unless _WIDTH/_HEIGHT overrode it.
			switch (vPos) {
			case CENTER: 
				vLabelPosX = (vDeltaX + (genImgWidth  - vLabelWidth)  / 2) ;
				vLabelPosY = (vDeltaY + (genImgHeight - vLabelHeight) / 2) + fm.getAscent();
				break;
			case NORTH:	
				vLabelPosX = (vDeltaX + (genImgWidth  - vLabelWidth)  / 2) ;
				vLabelPosY = (vDeltaY + (fm.getAscent()));
				break;
			case EAST: 
				vLabelPosX = (-vDeltaX + (genImgWidth  - vLabelWidth));
				vLabelPosY = (vDeltaY + (genImgHeight - vLabelHeight) / 2) + fm.getAscent();
				break;
			case SOUTH:	
				vLabelPosX = (vDeltaX + (genImgWidth  - vLabelWidth)  / 2) ;
				vLabelPosY = (-vDeltaY + (genImgHeight - fm.getAscent() ));
				break;
			case WEST:	 
				vLabelPosX = (vDeltaX + (0));
				vLabelPosY = (vDeltaY + (genImgHeight - vLabelHeight) / 2) + fm.getAscent();
				break;
				
			case NORTHEAST: 
				vLabelPosX = (-vDeltaX + (genImgWidth  - vLabelWidth)); 
				vLabelPosY = (vDeltaY + (fm.getAscent()));	
				break;
			case NORTHWEST:	
				vLabelPosX = (vDeltaX + (0)); 
				vLabelPosY = (vDeltaY + (fm.getAscent()));		
				break;
			case SOUTHEAST:	
				vLabelPosX = (-vDeltaX + (genImgWidth  - vLabelWidth)); 
				vLabelPosY = (-vDeltaY + (genImgHeight - fm.getAscent())); 
				break;
			case SOUTHWEST:	
				vLabelPosX = (vDeltaX + (0)); 
				vLabelPosY = (-vDeltaY + (genImgHeight - vLabelHeight) + fm.getAscent()); 
			default:
				break;
			}
		
		    g2.drawString(as.getIterator(), vLabelPosX, vLabelPosY);
		    
		}
	}

	
	
	/**
	 * Places a single line by anchor using the measured bounds of the text. The font and colour
	 * are set on the shared Graphics2D and left there, which is why getImage restores the colour
	 * afterwards.
	 */
	private void drawLabel(Graphics2D g2,String vText,int genImgWidth,int genImgHeight){
		String  vFontAtr    	= imageSetup.getValue(Attr.LABEL_FONT);
		if(vFontAtr!=null){
			Font vFont 	= Font.decode(vFontAtr);
			g2.setFont(vFont);
		}
		String  vFontColor    	= imageSetup.getValue(Attr.LABEL_FONT_COLOR);
		if(vFontColor!=null){
			Color vNewColor =  TelbetixFormatUtility.colorCodeToColorObj(vFontColor);
			g2.setColor(vNewColor);
		}
	    int vLabelPosX = 0;
	    int vLabelPosY = 0;
	    FontMetrics fm = g2.getFontMetrics(g2.getFont());
	    Rectangle2D rect = fm.getStringBounds(vText, g2);
	    int textHeight = (int)(rect.getHeight());
	    int textWidth = (int)(rect.getWidth());
	    Pos vPos = Pos.decode(imageSetup.getValue(Attr._ORIG,GraElem.LABEL));
	    if(vPos==null) vPos = Pos.CENTER;
	    String  vPosX    	= imageSetup.getValue(Attr._POSX,GraElem.LABEL);
	    int vDeltaX=0;
	    int vDeltaY=0;
	    if(vPosX!=null) vDeltaX= (int)Double.parseDouble(vPosX);
	    else vDeltaX=0;
	    String  vPosY    	= imageSetup.getValue(Attr._POSY,GraElem.LABEL);
	    if(vPosY!=null) vDeltaY= (int)Double.parseDouble(vPosY);
	    else vDeltaY=0;
	    
	    
	    // Example: NORTHEAST with text 80 wide and _POSX 10 on a 300-wide canvas gives
	    // x=-10+220=210, so the offset pulls the text left from the right edge.
	    switch (vPos) {
			case CENTER: 
				vLabelPosX = (vDeltaX + (genImgWidth  - textWidth)  / 2) ;
				vLabelPosY = (vDeltaY + (genImgHeight - textHeight) / 2) + fm.getAscent();
				break;
			case NORTH:	
				vLabelPosX = (vDeltaX + (genImgWidth  - textWidth)  / 2) ;
				vLabelPosY = (vDeltaY + (fm.getAscent()));
				break;
			case EAST: 
				vLabelPosX = (-vDeltaX + (genImgWidth  - textWidth));
				vLabelPosY = (vDeltaY + (genImgHeight - textHeight) / 2) + fm.getAscent();
				break;
			case SOUTH:	
				vLabelPosX = (vDeltaX + (genImgWidth  - textWidth)  / 2) ;
				vLabelPosY = (-vDeltaY + (genImgHeight - fm.getAscent() ));
				break;
			case WEST:	 
				vLabelPosX = (vDeltaX + (0));
				vLabelPosY = (vDeltaY + (genImgHeight - textHeight) / 2) + fm.getAscent();
				break;
				
			case NORTHEAST: 
				vLabelPosX = (-vDeltaX + (genImgWidth  - textWidth)); 
				vLabelPosY = (vDeltaY + (fm.getAscent()));	
				break;
			case NORTHWEST:	
				vLabelPosX = (vDeltaX + (0)); 
				vLabelPosY = (vDeltaY + (fm.getAscent()));		
				break;
			case SOUTHEAST:	
				vLabelPosX = (-vDeltaX + (genImgWidth  - textWidth)); 
				vLabelPosY = (-vDeltaY + (genImgHeight - fm.getAscent())); 
				break;
			case SOUTHWEST:	
				vLabelPosX = (vDeltaX + (0)); 
				// The baseline sits at canvas height minus text height plus ascent, so the text
				// box rests on the bottom edge.
				vLabelPosY = (-vDeltaY + (genImgHeight - textHeight) + fm.getAscent()); 
			default:
				break;
				
		}
	    g2.drawString(vText, vLabelPosX, vLabelPosY);
	}

	private void drawBackgroundImage(Graphics2D g2,BufferedImage bim,int genImgWidth,int genImgHeight){
		// The output size is passed as the default image size, and the CENTER anchor is used.
		drawImage(g2, bim, ImgPos.CENTER, genImgWidth, genImgHeight,genImgWidth,genImgHeight);
	}
	
	/**
	 * vImgWidth and vImgHeight end up as the size actually drawn. They drive both the anchor
	 * placement and the per-image frame, so every stretch branch must leave them matching the
	 * scaled picture.
	 */
	private void drawImage(Graphics2D g2,BufferedImage bim,ImgPos imgPos,int genImgWidth, int genImgHeight,int defaultImgWidth,int defaultImgHeight){
	    // The matrix starts as identity. Only the scale terms m00x and m11y change below, so the
	    // picture is never rotated or sheared.
	    float m00x=1;
	    float m01y=0;
	    float m02=0;
	    float m10x=0;
	    float m11y=1;
	    float m12=0;
	    Stretch vStretchMode = Stretch.decode(imageSetup.getValue(Attr._IMG_STRETCH,imgPos));
	    // Without a configured stretch mode, the picture is fitted into the box while keeping its
	    // proportions.
	    if(vStretchMode==null) vStretchMode=Stretch.ADATTA_MANTIENI_PROPORZIONI;
	    float vImgWidth=imageSetup.getWidth(imgPos, defaultImgWidth );
	    float vImgHeight=imageSetup.getHeight(imgPos, defaultImgHeight );
	    switch (vStretchMode) {
			case ADATTA				:	m00x=vImgWidth/bim.getWidth();
										m11y=vImgHeight/bim.getHeight();
										break;
			// Only the height is scaled. The width stays native, and the placement width is capped
			// at the source width when the source is narrower.
			case ADATTA_ALTEZZA			: 	m11y=vImgHeight/bim.getHeight();
											if(bim.getWidth()<vImgWidth) vImgWidth=bim.getWidth();
											break;
			case ADATTA_LARGHEZZA		:	m00x=vImgWidth/bim.getWidth();
											if(bim.getHeight()<vImgHeight) vImgHeight=bim.getHeight();
											break;
			// Example: a 400x100 source into a 50x50 box gives m00x=0.125 and m11y=0.5. The
			// smaller factor, 0.125, is used for both axes, so the picture is drawn at 50x12.5.
			case ADATTA_MANTIENI_PROPORZIONI: 
											m00x=vImgWidth/bim.getWidth();
											m11y=vImgHeight/bim.getHeight();
											if(m00x>m11y) { 
												m00x=m11y;
												vImgWidth =  m00x* bim.getWidth(); 
												} 
											else {
												m11y=m00x;
												vImgHeight = m11y * bim.getHeight();  
											}
											break;
			case ADATTA_ALTEZZA_MANTIENI_PROPORZIONI:
											m11y=vImgHeight/bim.getHeight();
											m00x=m11y;
											vImgWidth = m00x* bim.getWidth();
											break;
			case ADATTA_LARGHEZZA_MANTIENI_PROPORZIONI:
											m00x=vImgWidth/bim.getWidth();
											m11y=m00x;
											vImgHeight = m11y * bim.getHeight();
											break;
			// No scaling here. The placement size shrinks to the source when the source is smaller
			// than the box.
			case NON_ADATTARE:
											if(bim.getWidth()<vImgWidth) 	vImgWidth=bim.getWidth();
											if(bim.getHeight()<vImgHeight) 	vImgHeight=bim.getHeight();
											break;
			default:
				break;
	    }
		// The configured offset, sign-adjusted by getTraslation, is the start point. Each anchor
		// case adds its placement; positions not listed use the offset alone.
		Point topLeftCorner = getTraslation(imgPos);
		switch (imgPos) {
		case CENTER: 
		// Example: CENTER on 300x200 with a 50x12.5 picture and no offset gives x=125, and
		// y=(200-12.5)/2=93.75, truncated to 93.
		case INDEX_1: topLeftCorner.x= (int)(topLeftCorner.x + (genImgWidth - vImgWidth)    / 2.0f );
                      topLeftCorner.y= (int)(topLeftCorner.y + (genImgHeight - vImgHeight) / 2.0f );
                      break;
		case TOP_RIGHT: 
		case INDEX_3: 	topLeftCorner.x+= genImgWidth - (int) vImgWidth ;
						break;
		case BOTTOM_RIGHT: 
		case INDEX_4: 	topLeftCorner.x+= genImgWidth - (int) vImgWidth ;
		  				topLeftCorner.y+= genImgHeight - (int) vImgHeight ;
						break;
		case BOTTOM_LEFT:
		case INDEX_5: 	topLeftCorner.y+= genImgHeight - (int) vImgHeight ;
						break;		
		default:
			break;
		}
	    // Both off-diagonal terms are zero, and the translation stays zero because the position is
	    // passed to drawImage instead.
	    AffineTransform affineTransform = new AffineTransform(m00x,m01y,m10x,m11y,m02,m12);
	    // Bilinear interpolation smooths the resampling when the scale factors are not 1.
	    AffineTransformOp imgOp = new AffineTransformOp( affineTransform, AffineTransformOp.TYPE_BILINEAR);
	    
	    // _IMG_TRASPARENCY is a percentage. The fallback 100 gives alpha 1.0 (fully opaque), and
	    // 40 gives 0.4. AlphaComposite.getInstance rejects any result outside 0.0 to 1.0 with
	    // IllegalArgumentException.
	    float percTrasp = (float)NumberUtils.stringToInt(imageSetup.getValue(Attr._IMG_TRASPARENCY,imgPos),100)/100;
	    
	    AlphaComposite ac =
                AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                                               percTrasp);
	    

	    // The previous composite is restored after the image is drawn, so elements drawn later
	    // keep their own alpha.
	    Composite vOldComposite = g2.getComposite();
	    g2.setComposite(ac);
	    // The op scales the picture first, and the result is then drawn with its top-left corner
	    // at the computed point.
	    g2.drawImage(bim, imgOp, topLeftCorner.x, topLeftCorner.y);
	    g2.setComposite(vOldComposite);
        
		// Only non-CENTER anchors get a per-image frame, so the background picture, drawn at
		// CENTER, never has one.
		if(imgPos!=ImgPos.CENTER){
			Color vBaseColor = g2.getColor();
			float vBorderW			= NumberUtils.stringToFloat(imageSetup.getValue(Attr._IMG_BORDER_WIDTH,imgPos));
			Color vBorderColor		= TelbetixFormatUtility.colorCodeToColorObj(imageSetup.getValue(Attr._IMG_BORDER_COLOR,imgPos));
			if(vBorderColor!= null) g2.setColor(vBorderColor);
			else					g2.setColor(vBaseColor);
			// Same rule as the main frame: a colour with no width gives a 5-pixel stroke.
			if(vBorderColor!= null || vBorderW>0){
				if(vBorderW == 0) vBorderW =5;
				BasicStroke s = new BasicStroke(vBorderW); 
				g2.setStroke(s);
		        // The rectangle is inset by half the stroke, floored, so the frame sits over the
		        // picture's edge. Width 5 gives an inset of 2 and a rectangle size of vImgWidth-5.
		        int vHalfBorder = (int) Math.floor(vBorderW/2);
		        int vDeltaX=0;
		        int vDeltaY=0;
		        // Bottom-anchored pictures get one extra pixel of frame height, and the
		        // bottom-right ones also one extra pixel of width.
		        switch (imgPos) {
					case BOTTOM_RIGHT:
					case INDEX_4:
							vDeltaX=1;
							vDeltaY=1;
							break;
					case BOTTOM_LEFT:
					case INDEX_5:
	        						vDeltaY=1;
									vDeltaX=0;
	        						
	        						break;
					default:
							break;
				}
		        g2.drawRect(topLeftCorner.x +vHalfBorder, topLeftCorner.y + vHalfBorder, (int)(vImgWidth-vBorderW+vDeltaX), (int)(vImgHeight-vBorderW+vDeltaY)); 
			}
		}
	    
	}
	
	
	/**
	 * Reads the position's _POSX/_POSY with 0 as the fallback. It negates x for right anchors and
	 * y for bottom anchors and CENTER, so that drawImage's additions place the picture inward.
	 * Example: TOP_RIGHT with _POSX 10 returns x=-10, and adding genImgWidth-vImgWidth leaves the
	 * picture 10 pixels from the right edge.
	 */
	private Point getTraslation(ImgPos imgPos) {
		int x= NumberUtils.stringToInt(imageSetup.getValue( Attr._POSX,imgPos),0);
		int y= NumberUtils.stringToInt(imageSetup.getValue( Attr._POSY,imgPos),0);
		switch (imgPos) {
		case CENTER:
		case INDEX_1:
						y=-y; 
						break;
		case TOP_RIGHT:
		case INDEX_3: 
						x=-x; 
						break;
		case BOTTOM_RIGHT:
		case INDEX_4: 
						x=-x;y=-y; 
						break;
		case INDEX_5: 
		case BOTTOM_LEFT: 	y=-y; 
						break;
		default:
			break;
		}
		return new Point(x,y);
	}
	
}
