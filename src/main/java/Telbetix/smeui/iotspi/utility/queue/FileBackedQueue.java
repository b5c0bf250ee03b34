package Telbetix.smeui.iotspi.utility.queue;

import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.QueueFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Coda FIFO "a nastro" persistita su file: gli elementi sopravvivono alla chiusura del programma.
 * Gli elementi sono convertiti in byte dal converter indicato.
 */
public class FileBackedQueue<T> {

	private final File iFile;
	private final FileObjectQueue.Converter<T> iConverter;
	private QueueFile iQueueFile;

	public FileBackedQueue(File aFile, FileObjectQueue.Converter<T> aConverter) throws IOException {
		iFile = aFile;
		iConverter = aConverter;
		// The file is created if missing; elements already in it are kept.
		iQueueFile = new QueueFile(aFile);
	}

	public synchronized int size() {
		return iQueueFile.size();
	}

	public synchronized void add(T aEntry) {
		try {
			// Serializing into memory first means a converter failure writes nothing to the file.
			ByteArrayOutputStream vBytes = new ByteArrayOutputStream();
			iConverter.toStream(aEntry, vBytes);
			iQueueFile.add(vBytes.toByteArray());
		} catch (IOException ex) {
			// Unchecked, so callers of add don't declare IOException.
			throw new RuntimeException("Errore in scrittura coda " + iFile.getAbsolutePath(), ex);
		}
	}

	/**
	 * @return il primo elemento senza rimuoverlo, null se la coda e' vuota
	 */
	public synchronized T peek() {
		try {
			// The element stays in the file until remove, so it is not lost if processing stops
			// before removal.
			byte[] vBytes = iQueueFile.peek();
			return vBytes == null ? null : iConverter.from(vBytes);
		} catch (IOException ex) {
			throw new RuntimeException("Errore in lettura coda " + iFile.getAbsolutePath(), ex);
		}
	}

	public synchronized void remove() {
		try {
			iQueueFile.remove();
		} catch (IOException ex) {
			throw new RuntimeException("Errore in rimozione da coda " + iFile.getAbsolutePath(), ex);
		}
	}

	/**
	 * Riapre la coda dal file.
	 * 
	 * @return true se la coda e' stata riaperta
	 */
	public synchronized boolean reloadFile() {
		try {
			// The old handle is closed before the file is reopened.
			iQueueFile.close();
			iQueueFile = new QueueFile(iFile);
			return true;
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * @return il contenuto della coda, un elemento per riga
	 */
	public synchronized StringBuffer printQueue() {
		final StringBuffer vRet = new StringBuffer();
		try {
			iQueueFile.forEach(new QueueFile.ElementReader() {
				@Override
				public void read(InputStream aIn, int aLength) throws IOException {
					byte[] vBytes = new byte[aLength];
					int vRead = 0;
					// read may return fewer bytes than asked for, so it loops until the full
					// length or end of stream.
					while (vRead < aLength) {
						int vN = aIn.read(vBytes, vRead, aLength - vRead);
						if (vN < 0)
							break;
						vRead += vN;
					}
					// Bytes are decoded with the platform default charset.
					vRet.append(new String(vBytes, 0, vRead)).append("\n");
				}
			});
		} catch (IOException ex) {
			// On error, the elements read so far are kept and the message is appended.
			vRet.append(ex.getMessage());
		}
		return vRet;
	}
}
