package Telbetix.smeui.uiimage;

import Telbetix.smec_s.datiBase.OggettoTelbeTix;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.ImageUtilities;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uiimage.producer.ImageProducer;
import Telbetix.smeui.uimainmodule.MainGuiFrame;

import java.awt.Image;
import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class UICalculatedImageProducer {

	/**
	 * Restituisce il path di una immagine che rappresenta l'OggettoTelbeTix passato.
	 * Esegue una creazione dinamica dell'immagine.
	 * @param oggetto oggetto di cui trovare l'immagine
	 * @return path assoluto dell'immagine
	 */
	public String getImagePath(OggettoTelbeTix oggetto) {
		return getImagePath(oggetto, 16);
	}

	/**
	 * Restituisce il path di una immagine che rappresenta l'OggettoTelbeTix passato.
	 * Esegue una creazione dinamica dell'immagine.
	 * @param oggetto oggetto di cui trovare l'immagine
	 * @param dimensioni dimensione dell'immagine
	 * @return path assoluto dell'immagine
	 */	
	public String getImagePath(OggettoTelbeTix oggetto, int dimensioni) {
		String vRet = null;
		
		if (oggetto != null) {
			Image vImg = null;
			try {
				ImageProducer vProducer = (new ImageFactory()).getImageProducer(oggetto);
				vImg = (vProducer != null) ? vProducer.getImage() : null;
				if (vImg != null) {
					// The file name comes from the current milliseconds plus a random unique suffix,
					// so two images made in the same millisecond get distinct names.
					File vImgFile = FileUtility.getLoocupTempFile(MainGuiFrame.getServerSessionID(), "INT"+File.separator+"IMG"+File.separator, ""+System.currentTimeMillis()+"_"+UUID.randomUUID()+".png");
					ImageUtilities.writeAsPngFile(vImg, vImgFile);
					vRet = vImgFile.getAbsolutePath();
				}
			} catch (NullPointerException exc) {
				LogManager.error(exc);
			} catch (Exception exc) {
				LogManager.error(exc);
			}
		}
		
		return vRet;
	}
	
	protected List<String> getImageCreationOutput (OggettoTelbeTix oggetto) {
		return getImageCreationOutput(oggetto, 32);
	}
	
	// Messaggi di creazione dell'immagine, con esito scelto a caso.
	protected List<String> getImageCreationOutput (OggettoTelbeTix oggetto, int dimensioni) {
		List<String> messaggi = new LinkedList<String>();
		messaggi.add("Creo l'immagine di "+oggetto);
		messaggi.add("Creo l'immagine di dimensioni"+dimensioni);
		// The outcome message is picked at random, seeded from the clock, so it says nothing about
		// any real creation result.
		if (new Random(System.currentTimeMillis()).nextBoolean()) {
			messaggi.add("Impossibile creare l'immagine");
		} else {
			messaggi.add("Creata l'immagine");
		}
		return messaggi;
	}
	
}
