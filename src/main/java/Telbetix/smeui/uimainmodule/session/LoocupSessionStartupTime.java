/*
 * Holds one timed step of session startup (when it happened, its elapsed time and four descriptive
 * strings) and renders it as a separator-joined line. Its natural order and
 * LoocupSessionStartupTimeComparator both sort these records.
 */
package Telbetix.smeui.uimainmodule.session;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoocupSessionStartupTime implements Comparable {

	long now;
	String tipo,codice,descrizione,valore,funzione;
	long timeElapsed;
	
	
	public LoocupSessionStartupTime(){
		
	}
	
	public LoocupSessionStartupTime(long now, String tipo, String codice, String descrizione, String valore,
			String funzione, long timeElapsed) {
		super();
		this.now = now;
		// Nulls become empty strings so the string sorts in LoocupSessionStartupTimeComparator can
		// call compareTo. The no-argument constructor and the setters leave this to the caller.
		this.tipo = tipo==null?"":tipo;
		this.codice = codice==null?"":codice;
		this.descrizione = descrizione==null?"":descrizione;
		this.valore = valore==null?"":valore;
		this.funzione = funzione==null?"":funzione;
		this.timeElapsed = timeElapsed;
	}
	
	@Override
	public String toString(){
		return toString("|");
	}
	

	/**
	 * Output order is formatted time, elapsed, tipo, codice, descrizione, valore, funzione. For
	 * example, elapsed 120 and tipo A give <time>|120|A|... with the default separator.
	 */
	public String toString(String separator){
		StringBuilder b=new StringBuilder();
		Date d=new Date(now);
		b.append(sdf.format(d));
		b.append(separator);
		b.append(timeElapsed);
		b.append(separator);
		b.append(tipo)
		 .append(separator)
		 .append(codice)
		 .append(separator)
		 .append(descrizione)
		 .append(separator)
		 .append(valore)
		 .append(separator)
		 .append(funzione);		
		return b.toString();
	}
	
	/**
	 * Shared pattern for toString and getFormattedNow: date, dash, then 24-hour time with
	 * milliseconds after a comma.
	 */
	static final SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd-HH:mm:ss,SSS");
	
	public long getNow() {
		return now;
	}
	public void setNow(long now) {
		this.now = now;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public String getCodice() {
		return codice;
	}
	public void setCodice(String codice) {
		this.codice = codice;
	}
	public String getDescrizione() {
		return descrizione;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	public String getValore() {
		return valore;
	}
	public void setValore(String valore) {
		this.valore = valore;
	}
	public String getFunzione() {
		return funzione;
	}
	public void setFunzione(String funzione) {
		this.funzione = funzione;
	}
	public long getTimeElapsed() {
		return timeElapsed;
	}
	public void setTimeElapsed(long timeElapsed) {
		this.timeElapsed = timeElapsed;
	}

	/**
	 * Larger timeElapsed sorts first: with this at 50 and o at 20, the result is -1. The argument
	 * must be a LoocupSessionStartupTime or the cast throws.
	 */
	@Override
	public int compareTo(Object o) {
		if (((LoocupSessionStartupTime)o).getTimeElapsed()>this.timeElapsed)
			return 1;
		if (((LoocupSessionStartupTime)o).getTimeElapsed()<this.timeElapsed)
			return -1;
		return 0;

	}
	
	public String getFormattedNow(){
		Date d=new Date(now);
		return sdf.format(d);
	}
	
}
