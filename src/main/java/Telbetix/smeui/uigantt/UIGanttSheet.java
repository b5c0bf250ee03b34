/*
 * Shows a tree of XML "Oggetto" elements as a Gantt sheet, with a table of column values on one
 * side and bars and markers on a time line. The constructor builds the columns from the XML
 * document. buildDiagram then walks the elements recursively and creates one sub-diagram per
 * element. For each one it parses the start, end and available dates from the value columns and
 * links its last entry to the parent diagram's entry with a relation. During the walk it keeps
 * shared state that getNumEntries, getEarliestTime, getLatestTime and getEntryNames read back: an
 * entry count, the current depth, the earliest and latest dates seen, and the names of elements
 * that have children.
 */
package Telbetix.smeui.uigantt;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uiobjectfield.UIObjectLabel;

import com.dlsc.djt.gantt.DjtDiagram;
import com.dlsc.djt.gantt.DjtDiagramEntry;
import com.dlsc.djt.gantt.DjtDropDescription;
import com.dlsc.djt.gantt.DjtDropEvent;
import com.dlsc.djt.gantt.DjtDropInterface;
import com.dlsc.djt.gantt.DjtDropListener;
import com.dlsc.djt.gantt.DjtRelation;
import com.dlsc.djt.gantt.DjtRelationListener;
import com.dlsc.djt.gantt.DjtResizeEvent;
import com.dlsc.djt.gantt.DjtResizeListener;
import com.dlsc.djt.gantt.DjtSheet;
import com.dlsc.djt.gantt.DjtTimeLineInterface;
import com.dlsc.djt.gantt.scheduling.DjtActivityEntry;
import com.dlsc.djt.gantt.scheduling.DjtEventEntry;
import com.dlsc.djt.table.DjtTableOptions;

import java.awt.Color;
import java.awt.Font;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Also acts as its own drop, time-line, relation and resize handler; of these callbacks only
 * resizeEvent does anything, and every drop is accepted.
 */
public class UIGanttSheet extends DjtSheet
	implements DjtDropInterface, DjtTimeLineInterface, DjtRelationListener, DjtDropListener, DjtResizeListener  {

	MainGuiFrame iMainFrame;
	/**
	 * Counts every element buildDiagram visits at any depth; it is never reset, so a second build
	 * adds to the first count.
	 */
	int iNumEntries;
	/**
	 * Column definitions from the XML; a column's index matches the index of its value in
	 * UIGanttUtil.getValues(), and its type and parameter drive date parsing for that value.
	 */
	UIGanttCol[] iColumns;
	Oggetto iObjColZero=null;
    /**
     * Depth of the running buildDiagram call: 1 while handling top-level elements, 0 outside any
     * build; getColor reads it.
     */
    int iLevel=0;
    /**
     * Latest end or available date, and earliest start date, seen so far; both stay null until an
     * element with such a date is built.
     */
    Date iLatestTime=null;
    Date iEarliestTime=null;
    DateFormat iDateFormatShort=null;
    /**
     * Names of elements that have child elements, in visiting order, so a parent's name comes
     * before its children's names.
     */
    Vector iEntryName=null;

	/**
	 * Indices, into both the value arrays and iColumns, of the start, end and available dates.
	 */
	public static final int DATE_START=11;
	public static final int DATE_END=12;
	public static final int DATE_AVAIL=13;


	public UIGanttSheet(String aTitle,MainGuiFrame aMainFrame, Document aXMLDoc) {
		// Window title
		super(aTitle);
		iMainFrame=aMainFrame;
		iDateFormatShort= DateFormat.getDateInstance(DateFormat.SHORT);
		// Build columns
		iColumns=UIGanttUtil.buildColumns(aXMLDoc,1);
		iObjColZero=UIGanttUtil.getObjColZero(aXMLDoc);
		// One row color for odd and even rows
		this.setAlternatingRowColors(Color.white, new Color(222,222,222));
		// Grid level of the time line
		this.getTimeLine().setGridLevel(2);
		// Starts empty and grows one slot at a time.
		iEntryName=new Vector<>(0, 1);
	}

	/**
	 * Each Oggetto child becomes a sub-diagram of aDiagram, and an element with its own Oggetto
	 * children is built again under its sub-diagram; iLevel goes up on entry and down on exit so
	 * relation colours follow depth.
	 */
	public void buildDiagram(Element aElement, DjtDiagram aDiagram) {
		iLevel++;
    	List vObjectList = aElement.elements("Oggetto");
    	for (int i=0;i<vObjectList.size();i++)
    	{
    		Element vNewElement=(Element)vObjectList.get(i);
    		// This "Codice: Testo" name labels the row, the entries and the annotation title, and
    		// is what addEntryName records.
    		String vSubDiagramName= vNewElement.attributeValue("Codice")+": "+vNewElement.attributeValue("Testo");
    		DjtDiagram vSubDiagram = new DjtDiagram(vSubDiagramName);
    		iNumEntries++;
    		int vNrChild=0;
    		try
    		{
    			// With no child elements the count stays 0 and no recursion happens.
    			vNrChild=vNewElement.elements("Oggetto").size();
    		}
    		catch (Exception e){}
    		// Assegna i valori
    		vSubDiagram.setValues(UIGanttUtil.buildValuesForEntry(vNewElement, iColumns, iMainFrame, 1, null));
    		// Se c'è una sottoentry, si prende il puntatore
    		DjtDiagramEntry vEntry=aDiagram.getEntry();
    		// Si estraggono le date
    		Calendar vTimeInit= getTimeInit(UIGanttUtil.getValues());
    		// Dates are read from UIGanttUtil.getValues() after buildValuesForEntry has run for
    		// this element; a missing or unparseable value gives null.
    		Calendar vTimeEnd= getTimeEnd(UIGanttUtil.getValues());
    		Calendar vTimeAvail= getTimeAvail(UIGanttUtil.getValues());
    		// Without an available date the entry has no extra time: it is available at its end.
    		if (vTimeAvail==null)
    			vTimeAvail=vTimeEnd;
    		// Bar colour comes from the order type in column 3 of the values just set.
    		Color vSubColor = getEntryColor(vSubDiagram);
    		// Time limits widen for every element, including those that end up with no bar.
    		widenTimeLimits(UIGanttUtil.getValues());
    		// The drawn end is moved to the last second of the end day, so for an end at 00:00 the
    		// bar runs until 23:59:59 of that day.
    		Calendar vGraphicalTimeEnd= vTimeEnd==null ? null : getGraphTime(vTimeEnd);
    		// An entry without a start or an end date gets its row but no bar.
    		if (vTimeInit==null||vTimeEnd==null)
    		{
    		}
    		// Se immissione e uscita coincidono
    		else if (vTimeInit.equals(vTimeEnd))
    		{
    			// Equal start and end give a single event marker on the end date instead of a bar.
    			DjtEventEntry vSubEntry=new DjtEventEntry(vSubDiagramName, vTimeEnd);
    			vSubEntry.setToolTipText("Data "+getDataAsString(vTimeEnd));
        		vSubEntry.setBackground(vSubColor);
        		String vNote=getAnnotation(vSubDiagramName, UIGanttUtil.getValues());
        		vSubEntry.setAnnotation(vNote);
        		vSubEntry.setAnnotationTitle(vSubDiagramName);
        		vSubDiagram.addEntry(vSubEntry);
        		// Extra Time
        		if (vTimeAvail.equals(vTimeEnd)&&vEntry!=null)
        		{
        			// With no extra time the marker itself is tied to the parent's entry, always
        			// in blue rather than by depth.
        			new DjtRelation(vSubEntry, vEntry, 16, 4, 4, Color.blue);
        		}
        		else
        		{
	        		// Extra time is a white bar from the drawn end to the available date, and the
	        		// relation to the parent starts from it.
	        		DjtActivityEntry vExtraTimeEntry =new DjtActivityEntry("Extra Time "+vSubDiagramName,vGraphicalTimeEnd,vTimeAvail);
	        		vExtraTimeEntry.setToolTipText("Inizio "+getDataAsString(vTimeEnd)+"Fine "+getDataAsString(vTimeAvail));
		    		vExtraTimeEntry.setBackground(Color.white);
		    		vExtraTimeEntry.setAnnotation(vNote);
		    		vSubDiagram.addEntry(vExtraTimeEntry);
		    		if (vEntry!=null)
		    		{
		    			new DjtRelation(vExtraTimeEntry, vEntry, 16, 4, 4, getColor());
		    		}
        		}
    		}
    		// Se ho immissione e uscita non coincidenti
    		else
    		{
        		// Usual case: one bar from the start to the end of the end day.
        		DjtActivityEntry vSubEntry=new DjtActivityEntry(vSubDiagramName, vTimeInit, vGraphicalTimeEnd);
        		vSubEntry.setBackground(vSubColor);
        		vSubEntry.setToolTipText("Inizio "+getDataAsString(vTimeInit)+"Fine "+getDataAsString(vTimeEnd));
        		String vNote=getAnnotation(vSubDiagramName, UIGanttUtil.getValues());
        		vSubEntry.setAnnotation(vNote);
        		vSubDiagram.addEntry(vSubEntry);
        		if (vTimeAvail.equals(vTimeEnd))
        		{
        			// With no extra time a white marker at the drawn end is added, and the
        			// relation to the parent starts from this marker.
        			DjtEventEntry vExtraTimeEntry =new DjtEventEntry("Extra Time "+vSubDiagramName,vGraphicalTimeEnd);
        			vExtraTimeEntry.setToolTipText("Data "+getDataAsString(vTimeEnd));
                    vExtraTimeEntry.setBackground(Color.white);
                    vExtraTimeEntry.setAnnotation(vNote);
		    		vSubDiagram.addEntry(vExtraTimeEntry);
                    if (vEntry!=null)
		    		{
		    			new DjtRelation(vExtraTimeEntry, vEntry, 16, 4, 4, getColor());
		    		}
        		}
        		else
        		{
        			// Extra time follows the bar as a white activity from the drawn end to the
        			// available date.
        			DjtActivityEntry vExtraTimeEntry =new DjtActivityEntry("Extra Time "+vSubDiagramName,vGraphicalTimeEnd,vTimeAvail);
	        		vExtraTimeEntry.setToolTipText("Inizio "+getDataAsString(vTimeEnd)+"Fine "+getDataAsString(vTimeAvail));
		    		vExtraTimeEntry.setBackground(Color.white);
		    		vExtraTimeEntry.setAnnotation(vNote);
		    		vExtraTimeEntry.setAnnotationTitle(vSubDiagramName);
		    		vSubDiagram.addEntry(vExtraTimeEntry);
		    		// Inserisce la relation
		    		if (vEntry!=null)
		    		{
		    			new DjtRelation(vExtraTimeEntry, vEntry, 16, 4, 4, getColor());
		    		}
        		}    		 
    		}
    		// Add the diagram
    		aDiagram.addChild(vSubDiagram);
    		// Only if this entry as sub-entry will be Expandable
    		if (vNrChild>0)
    		{
    			// Only expandable rows are recorded, and they are recorded before their children
    			// are built.
    			this.addEntryName(vSubDiagramName);
    			buildDiagram(vNewElement,vSubDiagram);
    		}
    		// The row icon comes from an Oggetto made from the element's Tipo, Parametro and
    		// Codice; it is set only after the children are built.
    		Oggetto vObj=new Oggetto(vNewElement.attributeValue("Tipo"), vNewElement.attributeValue("Parametro"), vNewElement.attributeValue("Codice"), "");
    		vSubDiagram.setIcon(new ImageIcon(vObj.getImmagine()));
    	}
    	// Restores the depth for the caller's remaining siblings.
    	iLevel--;
	}

	/**
	 * Sets up the table side: it renames the built-in Name category if present, replaces the
	 * categories with ones from iColumns, and adds a listener that gets the columns and the
	 * column-zero object.
	 */
	public void setTableCategory()
	{
		if (this.getTable().getCategory("Name")!=null)
			this.getTable().getCategory("Name").setName("Oggetto");
		this.getTable().setCategories(UIGanttUtil.getCategories(iColumns));
		this.getTable().addTableListener(new UIGanttTableAdapter(iMainFrame,iColumns,iObjColZero));
		// Optimize columns
		this.getTable().setAutomaticOptimizeWidth(true);
		// Table animations
		this.getTable().setSmoothScrollingEnabled(true);
		// Options frame
		this.getTable().setOptionsFrame(new DjtTableOptions( "Opzioni", getTable()));  
	}

	private Calendar getTimeInit(String[] aValues)
	{
		return getDate(aValues, DATE_START);
	}

	private Calendar getTimeEnd(String[] aValues)
	{
		return getDate(aValues, DATE_END);
	}

	private Calendar getTimeAvail(String[] aValues)
	{
		return getDate(aValues, DATE_AVAIL);
	}

	// Dal Sotto->XML
	private Calendar getDate(String[] aValues, int aColIndex)
	{
		// Recupera dal XML la giusta data, i separatori vanno "eletti".
		String vValue=aValues[aColIndex];
		// aColIndex must be valid in both aValues and iColumns; a null value, or one that
		// codeToDate cannot turn into a date, gives null.
		if (vValue==null)
			return null;
		Date vDate= TelbetixFormatUtility.codeToDate(iColumns[aColIndex].getTipoObj(), iColumns[aColIndex].getParametroObj(), vValue);
		if (vDate==null)
			return null;
		Calendar vCal=Calendar.getInstance();
		vCal.setTime(vDate);
		return vCal;
	}

	// Dal DiagramSottoalXML
	private Calendar getDate(DjtDiagram aDiagram, int aColIndex)
	{
		String vValue=null;
		// Recupera dal XML la giusta data, i separatori vanno "eletti".
		try
		{
			// A cell may hold a String, a JLabel or a UIObjectLabel; each cast is tried in turn, a
			// failed cast only leaves vValue null, and the first kind that yields text is used.
			vValue= (String)(aDiagram.getValueAt(aColIndex));
		}
		catch (Exception e) {}
		if (vValue==null)
		{
			try
			{
				JLabel vLabel=(JLabel)aDiagram.getValueAt(aColIndex);
				vValue=vLabel.getText();
			}
			catch (Exception e){}
		}
		if (vValue==null)
		{
			try
			{
				UIObjectLabel vObjLabel=(UIObjectLabel)aDiagram.getValueAt(aColIndex);
				vValue=vObjLabel.getOggetto().getCodice();
			}
			catch (Exception e){}
		}
		if (vValue==null)
			return null;
		Date vDate= TelbetixFormatUtility.codeToDate(iColumns[aColIndex].getTipoObj(), iColumns[aColIndex].getParametroObj(), vValue);
		if (vDate==null)
			return null;
		Calendar vCal=Calendar.getInstance();
		vCal.setTime(vDate);
		return vCal;
	}

	// Interfaccia: cambia i colori a seconda della
	// profondità del sotto ordine
	private Color getColor()
	{
		// Depth 1 (top-level elements) gives black and depth 7 gives orange; any other depth,
		// including 0 and 8 or more, gives red.
		switch (iLevel)
		{
		case 1:
			return Color.black;
		case 2:
			return Color.blue;
		case 3:
			return Color.cyan;
		case 4:
			return Color.darkGray;
		case 5:
			return Color.green;
		case 6:
			return Color.gray;
		case 7:
			return Color.orange;
		default:
			return Color.red;
		}
	}

	
	/**
	 * Reads column 3 as a String, as JLabel text or as a UIObjectLabel code; every cast is tried,
	 * and a later success overwrites an earlier one. PR gives green, AQ blue, LV yellow, and
	 * anything else, null included, light grey.
	 */
	public Color getEntryColor(DjtDiagram aDiagram)
	{
		String vTipoOrdine=null;
		try
		{
			vTipoOrdine=(String)(aDiagram.getValueAt(3));
		}
		catch (Exception e) {}
		try
		{
			JLabel vLabel =(JLabel)(aDiagram.getValueAt(3));
			vTipoOrdine=vLabel.getText();
		}
		catch (Exception e) {}
		try
		{
			UIObjectLabel vLabel=(UIObjectLabel)(aDiagram.getValueAt(3));
			vTipoOrdine=vLabel.getOggetto().getCodice();
		}
		catch (Exception e){}
		if ("PR".equals(vTipoOrdine))
			return Color.green;
		else if ("AQ".equals(vTipoOrdine))
			return Color.blue;
		else if ("LV".equals(vTipoOrdine))
			return Color.yellow;
		else
			return Color.lightGray;
	}

	// Interfaccia: per ora non attiva (TRADUCI)
	public DjtDropDescription getDropDescription(DjtDiagramEntry entry, DjtDiagram diagram, long startUnit, long endUnit,
			Calendar startTime, Calendar endTime) {
		return null;
	}

	public boolean isGoodDrop(DjtDiagramEntry entry, DjtDiagram diagram, long startUnit, long endUnit, Calendar startTime,
			Calendar endTime) {
		// Every drop is accepted.
		return true;
	}

	public Color getDayColor(long dayNumber) {
		return Color.black;
	}

	public String getDayLabel(long dayNumber) {
		// Days are labelled by number, so day 5 shows as D5.
		return "D"+String.valueOf(dayNumber);
	}

	public Font getTimeLineFont() {
		return null;
	}

	public String getTimeLineInterfaceName() {
		return "D-Day";
	}

	public void relationCreated(DjtRelation newRelation) {
	}

	public void relationDestroyed(DjtRelation relation) {
	}

	public void dropEvent(DjtDropEvent event) {
	}
	
	public void resizeEvent(DjtResizeEvent event) {
		// Resizes are only logged; the entry's dates are not changed here.
		LogManager.logSYSOUT("resizeEvent = "+event.getEntry().getName());
	}
	
	public String getDataAsString(Calendar vCale)
	{
		// Uses the short date style of the default locale; vCale must not be null.
		return iDateFormatShort.format(vCale.getTime());
	}
	
	private void widenTimeLimits(String[] aValues)
	{
		Date vTimeStart=TelbetixFormatUtility.codeToDate(iColumns[DATE_START].getTipoObj(), iColumns[DATE_START].getParametroObj(), aValues[DATE_START]);
		Date vTimeEnd=TelbetixFormatUtility.codeToDate(iColumns[DATE_END].getTipoObj(), iColumns[DATE_END].getParametroObj(), aValues[DATE_END]);
		Date vTimeAvail=TelbetixFormatUtility.codeToDate(iColumns[DATE_AVAIL].getTipoObj(), iColumns[DATE_AVAIL].getParametroObj(), aValues[DATE_AVAIL]);
		
		// Earliest comes from start dates only, while latest takes the later of the end and
		// available dates; an end on day 10 and availability on day 12 leave day 12.
		if (vTimeStart!=null&&(iEarliestTime==null||iEarliestTime.after(vTimeStart)))
			iEarliestTime=vTimeStart;
		if (vTimeAvail!=null&&(iLatestTime==null||iLatestTime.before(vTimeAvail)))
			iLatestTime=vTimeAvail;
		if (vTimeEnd!=null&&(iLatestTime==null||iLatestTime.before(vTimeEnd)))
			iLatestTime=vTimeEnd;
	}
	
	public Calendar getEarliestTime() {
        Calendar vCale= Calendar.getInstance();
        // Needs a prior build that found at least one start date; while iEarliestTime is null,
        // setTime throws a NullPointerException.
        vCale.setTime(iEarliestTime);
        return vCale;
    }
	
    public Calendar getLatestTime() {
        Calendar vCale= Calendar.getInstance();
        // Needs a prior build that found at least one end or available date; while iLatestTime is
        // null, setTime throws a NullPointerException.
        vCale.setTime(iLatestTime);
        return vCale;
    }
    
    public String getAnnotation(String aEntryName, String[] aValues)
    {
    	StringBuffer vResult= new StringBuffer();
    	// Produces one "Testo value" line per column, so columns Qty and Code with values 4 and
    	// X12 give "Qty 4" then "Code X12". aValues needs at least as many items as iColumns, and
    	// a null value appears as the text null.
    	for(int i=0;i<iColumns.length;i++)
    	{
    		if (i>0)
    			vResult.append("\n");
    		vResult.append(iColumns[i].getTesto());
    		vResult.append(" ");
    		vResult.append(aValues[i]);
    	}
    	return new String(vResult);
    }
    
    public int getNumEntries()
    {
    	return iNumEntries;
    }
    
    public Calendar getGraphTime(Calendar aCalendar)
    {
    	// Works on a copy, so the caller's calendar is unchanged; adding 23 h, 59 min and 59 s
    	// moves a midnight time to the last second of that day.
    	Calendar vResult=Calendar.getInstance();
    	vResult.setTimeInMillis(aCalendar.getTimeInMillis());
    	vResult.add(Calendar.HOUR_OF_DAY,23);
    	vResult.add(Calendar.MINUTE,59);
    	vResult.add(Calendar.SECOND,59);
    	return vResult;
    }
    
    public void addEntryName(String aName)
    {
    	iEntryName.addElement(aName);
    }
    
    public Vector getEntryNames()
    {
    	// Returns the live vector, so later builds change what the caller holds.
    	return iEntryName;
    }
}
