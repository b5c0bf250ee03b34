/*
 * Encrypts and decrypts strings with a symmetric JCE key by holding two ciphers built from the
 * same key, one in encrypt mode and one in decrypt mode. Plain text becomes UTF-8 bytes, goes
 * through one doFinal call and comes out as Base64, and decryption reverses those steps. Errors
 * are logged or dropped and reach the caller as a null result. The main method runs a round trip
 * for each of the four accepted algorithm names, using a key file on disk.
 */
package Telbetix.smec_s.utility.encryption.des;

import Telbetix.smec_s.utility.Base64Decoder;
import Telbetix.smec_s.utility.Base64Encoder;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import java.util.Base64;

public class DesEncrypter {
	public static final String BLOWFISH="Blowfish";
	public static final String DESEDE="DESede";
	public static final String TRIPLE_DES="TripleDES";
	public static final String DES="DES";
	/**
	 * Both ciphers are created and initialised only in the SecretKey constructor. A bare algorithm
	 * name such as "DES" leaves the mode and padding to the provider's default.
	 */
	Cipher iEncrypter = null;
    Cipher iDecrypter = null;
    
	/**
	 * Generates a fresh key and falls back to DES for any name isValidAlgorithm rejects, so "AES"
	 * or "des" yields a DES key.
	 */
	private DesEncrypter(String aAlgorithm) throws NoSuchAlgorithmException{
		this(isValidAlgorithm(aAlgorithm)? KeyGenerator.getInstance(aAlgorithm).generateKey() :
								KeyGenerator.getInstance(DES).generateKey());
	}
	
	/**
	 * The key's own algorithm name picks the cipher. Setup exceptions are logged and not rethrown,
	 * so the object is built even when initialisation fails.
	 */
	public DesEncrypter(SecretKey key){
		try {
            iEncrypter = Cipher.getInstance(key.getAlgorithm());
            iDecrypter = Cipher.getInstance(key.getAlgorithm());
            iEncrypter.init(Cipher.ENCRYPT_MODE, key);
            iDecrypter.init(Cipher.DECRYPT_MODE, key);

        } catch (NoSuchPaddingException e) {
            LogManager.error(e);
        } catch (NoSuchAlgorithmException e) {
            LogManager.error(e);
        } catch (InvalidKeyException e) {
        	LogManager.error(e);
		}
	}
	
	public String encrypt(String text){
		try {
			// A null text throws NullPointerException here, which is not caught. doFinal returns
			// the cipher to its initialised state, so one instance serves repeated calls.
			byte[] utf8 = text.getBytes("UTF8");

			byte[] enc = iEncrypter.doFinal(utf8);

			return Base64.getEncoder().encodeToString(enc);

		} catch (BadPaddingException e) {
			LogManager.error(e);
		} catch (IllegalBlockSizeException e) {
			LogManager.error(e);
		}catch (UnsupportedEncodingException e) {
			LogManager.error(e);
		}
		return null;
	}
	
	public String decrypt(String text) {
		 try {
			// The MIME decoder accepts line-wrapped Base64 and skips characters outside the
			// alphabet, so it reads both encrypt's output and wrapped text.
			byte[] dec = Base64.getMimeDecoder().decode(text);
			byte[] utf8 = iDecrypter.doFinal(dec);
			return new String(utf8, "UTF8");
		} catch (BadPaddingException | IllegalBlockSizeException | UnsupportedEncodingException e) {}
		 return null;
	}
	
	public static boolean isValidAlgorithm(String aAlgorithm){
		// Exact, case-sensitive match against the four constants; null is rejected.
		return (aAlgorithm!=null && (BLOWFISH.equals(aAlgorithm) || 
									  DES.equals(aAlgorithm) ||
									  DESEDE.equals(aAlgorithm) ||
									  TRIPLE_DES.equals(aAlgorithm)));
	}
	
	public static void main(String [] args){
		String[] vAlgos = new String[4];
		vAlgos[0] = BLOWFISH;
		vAlgos[1] = DES;
		vAlgos[2] = DESEDE;
		vAlgos[3] = TRIPLE_DES;
		for(int i = 0; i < vAlgos.length; i++){
			try{
				String vSelectedAlgo = vAlgos[i];
				LogManager.logSYSOUT("\n**************************************************************");
				LogManager.logSYSOUT("Algoritmo:\t" + vSelectedAlgo);
				{
					SecretKey key = null;
					key = KeyGenerator.getInstance(vSelectedAlgo).generateKey();
					byte[] src = key.getEncoded();
					String secretKey = Base64Encoder.encode(src, "UTF-8");
					File f = new File("algo_" + vSelectedAlgo +".key");
					LogManager.logSYSOUT("secretKey:\t" + secretKey);
					// A fresh key is generated and printed on every run, but an existing file is
					// kept, so the block below may use the older stored key rather than the one
					// just printed.
					if(!f.exists()){
						FileUtility.write(secretKey, f, "UTF-8", false);
					}
				}

				{
					DesEncrypter encrypter = null;
					SecretKey key = null;
					File f = new File("algo_" + vSelectedAlgo +".key");
					LogManager.logSYSOUT("path file:" + f.getAbsolutePath());
					String s = FileUtility.readFile(f.getAbsolutePath(), "UTF-8");
					// Removes one trailing line terminator, with CRLF checked before a lone CR or
					// LF, before Base64 decoding.
					if(s.endsWith("\r\n")){
						s = s.substring(0, s.length()-2);
					}else if(s.endsWith("\r") || s.endsWith("\n")){
						s = s.substring(0, s.length()-1);
					}
					byte[] encodedKey = Base64Decoder.decodeToBytes(s, "UTF-8");
					// The raw bytes are labelled with the algorithm name, which the constructor
					// then uses to pick the cipher.
					key = new SecretKeySpec(encodedKey, 0, encodedKey.length,vSelectedAlgo);
					encrypter = new DesEncrypter(key);
					
					String vString = "ABCDE";
					LogManager.logSYSOUT("Stringa:\t" + vString);
					String vEncrypted = encrypter.encrypt(vString);
					LogManager.logSYSOUT("Encrypted:\t" + vEncrypted);
					String vDecrypted = encrypter.decrypt(vEncrypted);
					LogManager.logSYSOUT("Decrypted:\t" + vDecrypted);
					
				}
			}catch(Exception e){
				// A failure for one algorithm is logged and the loop moves on to the next.
				LogManager.error(e);
			}
		}
	}
}
