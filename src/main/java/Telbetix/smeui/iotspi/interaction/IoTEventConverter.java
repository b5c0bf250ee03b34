package Telbetix.smeui.iotspi.interaction;

import com.squareup.tape.FileObjectQueue;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Converte gli eventi in JSON e viceversa per la coda su file.
 * 
 */
public class IoTEventConverter implements FileObjectQueue.Converter<SPIIoTEventJSONable> {

	@Override
	public SPIIoTEventJSONable from(byte[] aBytes) throws IOException {
		
		// Bytes are decoded with the platform default charset, as toStream encodes them, so both
		// sides must run with the same charset.
		return SPIIoTEventJSONable.fromJSON(new String(aBytes));
		
	}

	@Override
	public void toStream(SPIIoTEventJSONable aEvent, OutputStream aStream) throws IOException {
		
		String vJSONString = aEvent.toJSON();
		// Only the JSON text is written here, with no separator or length of its own.
		aStream.write(vJSONString.getBytes());
		
	}

}
