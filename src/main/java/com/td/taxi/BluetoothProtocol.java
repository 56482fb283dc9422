package com.td.taxi;

import com.cybevel.crypto.KeyManager;
import com.cybevel.crypto.Rc4Cipher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothProtocol 
{
	// ************************************************************
	// Members
	// ************************************************************
	private final static String TAG = "bt_ifac";
	private final static int BUFFER_SIZE = 512;
	private final static int FRAME_OVERHEAD = 8;		
	
	public final static boolean 	DEBUG_FLAG_A = false;
	public final static boolean 	DEBUG_FLAG_B = false;
	public final static boolean 	DEBUG_FLAG_C = false;	
	public final static boolean 	DEBUG_FLAG_D = false;	

	public final static int FRAME_START  = 22;
	public final static int FRAME_STX    = 2;
	public final static int FRAME_END    = 3;
	
	public final static byte CHAR_0  = 48;
	public final static byte CHAR_1  = 49;
	public final static byte CHAR_2  = 50;
	public final static byte CHAR_3  = 51;
	public final static byte CHAR_4  = 52;
	public final static byte CHAR_5  = 53;
	public final static byte CHAR_6  = 54;
	public final static byte CHAR_7  = 55;
	public final static byte CHAR_8  = 56;
	public final static byte CHAR_9  = 57;
	public final static byte CHAR_A  = 65;
	public final static byte CHAR_B  = 66;		
	public final static byte CODE_87 = (byte)0x87;
	public final static byte CODE_8B = (byte)0x8b;		
	public final static byte CHAR_E  = 69;

	public final static int CODE_3 = 3;
	public final static int CODE_4 = 4;
	public final static int CODE_5 = 5;		
	public final static int CODE_6 = 6;
	public final static int CODE_7 = 7;		
	public final static int CODE_8 = 8;	
	
	public final static int STATE_IDLE   = 0;
	public final static int STATE_START  = 1;
	public final static int STATE_HEADER = 2;
	public final static int STATE_DATA   = 3;	
	
	private static int readState = STATE_IDLE;
	private static int readLength = 0;
	private static byte[] readBuffer = new byte[BUFFER_SIZE+2]; 
	
	// ************************************************************
	// Constructor
	// ************************************************************	
	public BluetoothProtocol(ProtocolListener l) 
	{
		listener = l;
	}
	

	/**
	 * Returns true if a listener has been defined and reported errors on the protocol
	 */
	private boolean isDebugEnabled() 
	{
		if (listener!=null)
		{
			return listener.hasError();
		}

		return false;
	}	
	
	
	// Sequence number for outgoing frames.
	private byte sequence   = 0;
	
	// Listener to return protocol events to the caller.
	private ProtocolListener listener = null;

	
	private byte[] decryptFrame(byte[] frame)
	{
		byte[] decframe = null;
		
		try {
			
			byte[] protframe = new byte[frame.length-4];
			System.arraycopy(frame, 4, protframe, 0, protframe.length);				
			
			byte[] kB = new byte[5];
			System.arraycopy(protframe, 0, kB, 0, 5);
			
			byte[] dataEnc = new byte[protframe.length-5]; 
			System.arraycopy(protframe, 5, dataEnc, 0, dataEnc.length);				
			
			Rc4Cipher ciph = KeyManager.loadKey(kB);
			
			// Without a key the frame cannot be read
			if (ciph==null)
			{
				return null;
			}
			protframe = ciph.decrypt(dataEnc);
	
			decframe = new byte[4+protframe.length];
			
			System.arraycopy(frame, 0, decframe, 0, 4);
			System.arraycopy(protframe, 0, decframe, 4, protframe.length);		
			
		} catch (Exception e) {
			DebugLog.error(TAG, "decriptaTransmissio " + e.getMessage());	
			e.printStackTrace();
			decframe = null;
		}
		
		return decframe;
	}
	
	
	/**
	 * Lee los datos enviados por el Modulo Bluetooth y los procesa
	 * 
	 * @param in   
	 *     stream de entrada
	 * @return true 
	 *     si ha ocurrido un error, false en caso contrario
	 */	
	public boolean readBluetooth2(InputStream in)
	{	
		boolean error = true;
		byte[] buffer = new byte[BUFFER_SIZE+2];
		int nread = 0;
		
		// Comprueba que el objeto InputStream es correcto
		if (in != null)
		{
			try {
				
				// Lee los datos del stream
				nread = in.read(buffer, 0, BUFFER_SIZE);
				
				if (isDebugEnabled())
				{
					DebugLog.debug(TAG, "readBluetooth() nRead=" + nread + " - " + ConversionUtils.bytesToHexLimited(buffer, nread));
				}
				
				error = (nread < 0);
				
		    } 
			catch (IOException e) 
			{
		    	DebugLog.error(TAG, "ERROR: readBluetooth() IOException=" + e.getMessage());
		    	readState = STATE_IDLE;
		    	
		    } 
			catch (IndexOutOfBoundsException e) 
			{
				DebugLog.error(TAG, "ERROR: readBluetooth() IndexOutOfBoundsException=" + e.getMessage());
				readState = STATE_IDLE;
		    }
			
			// Si no ha ocurrido ninguna excepcion y hemos leido algun byte de datos...
			if (!error && nread>0)
			{ 
				// Recorre todos los bytes recibidos
				for (int i=0; i<nread && i<BUFFER_SIZE; i++)
				{
					byte data = buffer[i];
					
					//
					// Maquina de estados para procesar los datos recibidos.
					//
					try	{	
					
						switch (readState)
						{							
							case STATE_IDLE:				
							{				
								if (data == FRAME_START) 
								{
									readState = STATE_START;
									readLength = 0;
									readBuffer[readLength++] = FRAME_START;									
								}
								break;
							}
							case STATE_START:
							{
								if (data == FRAME_STX && readLength<readBuffer.length ) 
								{
									readState = STATE_HEADER;
									readBuffer[readLength++] = data;
								} 
								else 
								{
									readState = STATE_IDLE;
								}
								break;
							} 
							case STATE_HEADER:
							{
								if (data==FRAME_START) 
								{
									readState = STATE_DATA;
								} 
								else
								{
									if (readLength<readBuffer.length ) 
									{
										readBuffer[readLength++] = data;
									} 
									else 
									{
										readState = STATE_IDLE;
									}
								}
								break;
							}
							case STATE_DATA:				
							{
								// Un 0 tras el byte de inicio es una secuencia de escape
								if (data==0) 
								{
									// Comprueba que quepa en el buffer
									if (readLength<readBuffer.length) 
									{
										readBuffer[readLength++] = FRAME_START;
										readState = STATE_HEADER;
									}
									else
									{
										readState = STATE_IDLE;
									}
								}
								else if (data==FRAME_END) 
								{	
									// Genera una copia del buffer
									readState = STATE_IDLE;
									byte[] msg = new byte[readLength];
									System.arraycopy(readBuffer, 0, msg, 0, readLength);
									
									// Desencripta la trama
									if (readLength>=6)
									{
										byte mid = msg[3];
										if ((mid&0x80)!=0)
										{	
											msg[3] = (byte)(mid&0x7F);
											msg = decryptFrame(msg);
											readLength = readLength - 5;
										}
									}
									
									if (listener!=null && msg!=null)
									{
										listener.onBytes(msg,readLength);
									}
									
									// Reinicia el contador
									readLength = 0;
								}
								else if (data==2)
								{
									// Trama de inicio anidada, reinicia el contador
									readLength = 0;

									readBuffer[readLength++] = FRAME_START;
									readBuffer[readLength++] = FRAME_STX;
									readState = STATE_HEADER;
								}
								break;
							}
							default:
							{								
								// Desconocido
								readState = STATE_IDLE;
								break;
							}
						}
					} 
					catch (Exception e) 
					{
						DebugLog.error(TAG, "ERROR: readBluetooth() Exception=" + e.getMessage());
						readState = STATE_IDLE;
					}
				} 				
			}			
		}
		else 
		{
			DebugLog.error(TAG, "ERROR: readBluetooth() in == null");
		}
		
		return error;
	}		
	
	
	/**
	 * Enviar los datos por el stream BT
	 * @param out   
	 *     stream de salida
	 * @param message
	 *     tipo de mensaje
	 * @param data
	 *     datos      
	 * @param length
	 * 	   longitud de los datos
	 * @param encrypt
	 *     cifra los mensajes de tipo '5' y '6' si hay clave
	 * @return true 
	 *     si ha ocurrido un error, false en caso contrario
	 */
	public boolean writeBluetooth2(OutputStream out, byte message, byte[] data, int length, boolean encrypt)
	{ 
		boolean error = true;		
		
		try
		{						
			if (length < 1){			
				length = data.length;			
			}
			
			if (out!=null && length>0) 
			{
				if (encrypt && (message == CHAR_5 || message == CHAR_6)) 
				{
					Rc4Cipher rc4 = KeyManager.getKey();
					
					if (rc4!=null)
					{	
						if (isDebugEnabled() && message == CHAR_6)
						{
							DebugLog.debug(TAG,"PER_TXM> [" + length + "](un) " + ConversionUtils.bytesToHexLimited(data, length));	
						}						
	
						message = (byte)(message|0x80);						
						
						data = rc4.encrypt(data);
						
						byte[] key = rc4.getKey();
									
						byte[] temp = new byte[key.length+data.length];
						
						System.arraycopy(key,0,temp,0,key.length);
						System.arraycopy(data,0,temp,key.length,data.length);					
						
						data = temp;						
										
						length = data.length;
					}
				}
			
				// Calcula el numero de caracteres de escape necesarios ($0)
				int escape = 0;
				for (int i=0; i<length; i++)
				{
					if (data[i]==FRAME_START)
					{
						escape++;
					}
				}
				
				// Si el numero de secuencia es un $, tambien necesita un byte de escape 
				if (sequence == FRAME_START) 
				{
					escape++;
				}
				
				// Crea el buffer con la longitud exacta
				byte[] a = new byte[length + FRAME_OVERHEAD + escape];
				
				// Indice utilizado para posicionar los bytes
				int j = 0;
				
				// Checksum
				byte cks = 0;
				
				a[j++] = FRAME_START;
				a[j++] = FRAME_STX;
				a[j++] = sequence;
		
				// Si el numero de secuencia es $, anade el byte de escape	
				cks = sequence;
				if (sequence == FRAME_START) 
				{
					a[j++] = 0;
				}
				sequence++;
				
				a[j++] = message;
				
				// Actualiza el checksum con el tipo de mensaje
				cks ^= message;
				
				for (int i=0; i<length; i++) 
				{
					a[j++] = data[i];		
					
					// Actualiza el checksum
					cks ^= data[i];		
					
					// En el caso de que los datos sean iguales que $
					if (data[i] == FRAME_START) 
					{
						a[j++] = 0;
					}
				}
				a[j++] = cks;		
				
				// En el caso de que el checksum sea $ se annade el byte de escape
				if (cks == FRAME_START) 
				{
					a[j++] = 0;
				}
				a[j++] = FRAME_START;
				a[j++] = FRAME_END;							
						
				if (message == 0x34) 
				{
					DebugLog.debug(TAG,"PER_BOT> ["+j+"] " + ConversionUtils.bytesToHexLimited(a,j>32?32:j));	
				}
				else if (isDebugEnabled()) 
				{
					DebugLog.debug(TAG,"write> ["+j+"] " + ConversionUtils.bytesToHexLimited(a,j));	
				}
				
				out.write(a, 0, j);		
				
				error = false;
			}
			
		} 
		catch (Exception e)
		{
			DebugLog.error(TAG, "ERROR: writeBluetooth() Exception=" + e.getMessage());
		}
		return error;
	}		
}
