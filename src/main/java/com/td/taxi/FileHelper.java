package com.td.taxi;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Vector;

//===============================================================================
/**
 * Clase para lectura y escritura de ficheros de texto en la SDcard
 */
public class FileHelper 
{
	//===============================================================================
	// CONSTANTES
	//===============================================================================
	private static final String TAG = "gps";

	/**
	 * Lee un fichero de texto de la tarjeta microSD.
	 *
	 * @param dirName directorio a partir del root. Si se pasa una cadena vacia se considera el directorio root
	 * @param fileName nombre del fichero a leer.
	 * @return una cadena con el contenido del fichero
	 */
	public String readTextFile(String dirName, String fileName) {
		String result = "";

		try   
		{   
			// Obtiene el directorio de la SDCard 
			File loca;   
			File sdCard = Environment.getExternalStorageDirectory();   
			String dir;
			if (dirName.length() > 0)
				dir = sdCard + "/" + dirName;
			else
				dir = sdCard.toString();
			loca = new File(dir);  

			// Crea el nombre del fichero, le anade el directorio y extension
			File fileLectura = new File(loca, fileName);    
			FileInputStream fis;
			fis = new FileInputStream(fileLectura);

			// Lee el fichero
			BufferedReader myReader;
			myReader = new BufferedReader(new InputStreamReader(fis));
			String aDataRow = "";
			while ((aDataRow = myReader.readLine()) != null) 
			{
				result += aDataRow + "\r\n";
			}   
			myReader.close(); 
			fis.close();

		} 
		catch (Exception e) 
		{
			DebugLog.debug(TAG, "Error Fichero.readTextFile: no es posible leer el fichero");
			return null;
		}

		return result;
	}


	/**
	 * Lee un fichero de buffer de la tarjeta para procesar cada una de sus lineas.
	 *
	 * @param dirName directorio a partir del root. Si se pasa una cadena vacia se considera el directorio root
	 * @param fileName nombre del fichero a leer.
	 * @return un vector de byte[] con cada uno de los registros del fichero.
	 */
	public Vector<byte[]> readRecords(String dirName, String fileName, byte[] header) {
		Vector<byte[]> result = new Vector<byte[]>();
		FileInputStream fis = null;

		try   
		{   
			// Obtiene el directorio de la SDCard 
			File sdCard = Environment.getExternalStorageDirectory();   
			String dir;
			if (dirName.length() > 0)
				dir = sdCard + "/" + dirName;
			else
				dir = sdCard.toString();
			fis = new FileInputStream(dir + "/" + fileName);

			int index = 0;
			int buffer;

			byte[] data = new byte[256];
			int fileByte;
			int bytePrev = 0;
			boolean eof = false;

			if (fis!=null) 
			{
				while (!eof) 
				{
					fileByte = fis.read();

					if (fileByte>=0)
					{
						if (index == data.length) {
							data = Arrays.copyOf(data, data.length * 2);
						}
						buffer = fileByte%256;
						data[index++] = (byte)(buffer);

						// 13 (CR) y 10 (LF)
						if (fileByte==10 && bytePrev==13)
						{
							byte[] line = new byte[header.length + index];

							// Annade la cabecera al principio de la linea 
							for (int i=0; i<header.length; i++)
							{
								line[i] = header[i];
							}

							// Annade el contenido del cachebuffer 
							for (int i=0; i<index; i++)
							{
								line[i + header.length] = data[i];
							}							

							result.add(line);							
							index = 0;
						}
						bytePrev = fileByte;
					}
					else
					{
						eof = true;
					}
				}				
				fis.close();
			}
		}    
		catch (IOException ex)     
		{     
			DebugLog.debug(TAG, "Error Fichero.readTextFileLine: no es posible leer el fichero " + ex.getMessage());
			return null;
		}  
		finally
		{
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}

		return result;
	}


	/**
	 * Escribe un fichero de texto de la tarjeta microSD.
	 *
	 *
	 * @param dirName directorio a partir del root. Si se pasa una cadena vacia se considera el directorio root
	 * @param fileName nombre del fichero a escribir.
	 * @param text Cuerpo a escribir en el fichero.
	 * @return true si la operacion ha sido correcta
	 */
	public boolean writeTextFile(String dirName, String fileName, String text)   
	{   
		boolean status = true;
		try   
		{   
			// Obtiene el directorio de la SDCard 
			File loca = null;  
			File sdCard = null;

			sdCard = Environment.getExternalStorageDirectory();   

			// Si puede leer escribir en la SDCard
			if (sdCard.canWrite())  
			{   
				// Añade el directorio dirName a la ruta del fichero
				String dir;
				if (dirName.length() > 0)
					dir = sdCard + "/" + dirName;
				else
					dir = sdCard.toString();
				loca = new File(dir);

			}
			// Crea el nombre del fichero, le anade el directorio y extension
			File fileEscritura = new File(loca, fileName);  

			// Escribe el fichero
			FileWriter mFileWriter;   
			mFileWriter = new FileWriter(fileEscritura);    
			BufferedWriter mBufferedWriter = new BufferedWriter(mFileWriter);   
			try {
				mBufferedWriter.write(text); 
			} finally {
				mBufferedWriter.close();  
			}

		} 
		catch (Exception e) 
		{
			// Error al escribir la tarjeta SD
			DebugLog.debug(TAG, "Error Fichero.writeTextFile: no es posible escribir en el fichero");
			status = false;
		}  
		return status;
	}
	
	/**
	 * Obtiene el tiempo en horas desde la última modificación de un fichero en la SDCard
	 * 
	 * @param dirName directorio a partir del root. Si se pasa una cadena vacia se considera el directorio root
	 * @param fileName nombre del fichero a leer.
	 * @return tiempo en horas
	 */
	public long getFileAgeHours(String dirName, String fileName)
	{
		long timeHours = 0;
		
		// Obtiene el directorio de la SDCard 
		File sdCard = Environment.getExternalStorageDirectory();  
		String dir;
		if (dirName.length()>0)
			dir = sdCard + "/" + dirName;
		else
			dir = sdCard.toString();
		File loca = new File(dir);  

		// Obtiene refercnia al fichero con nombre fileName
		File fileData = new File(loca, fileName);
		
		// Obtiene la hora de la ultima modificacion
		long lastTime = fileData.lastModified();
		
		// Obtiene la hora del sistema
		long currentTime = System.currentTimeMillis();
		
		// Calcula la diferencia en horas
		timeHours = (currentTime - lastTime) / (60*60*1000);
		
		return timeHours;
	}
	
	
	private static final int RDT_LEN_LSB = 2;
	private static final int RDT_LEN_MSB = RDT_LEN_LSB + 1;
	
	/**
	 * Lee un fichero de buffer de la tarjeta para procesar cada una de sus lineas.
	 *
	 * @param dirName directorio a partir del root. Si se pasa una cadena vacia se considera el directorio root
	 * @param fileName nombre del fichero a leer.
	 * @return un vector de bytes con cada uno de los registros del fichero.
	 */
	public Vector<byte[]> readRecordsWithLength(String dirName, String fileName, byte[] header) {
		Vector<byte[]> vrdFileList = new Vector<byte[]>();
		FileInputStream fis = null;

		try   
		{   
			// Obtiene el directorio de la SDCard 
			File sdCard = Environment.getExternalStorageDirectory();   
			String dir;
			if (dirName.length() > 0)
				dir = sdCard + "/" + dirName;
			else
				dir = sdCard.toString();
			fis = new FileInputStream(dir + "/" + fileName);

			int index = 0;
			int buffer;

			byte[] data = new byte[256];
			int fileByte;
			int bytePrev = 0;			
			boolean eof = false;
			int rdtLength = 0;

			if (fis!=null) 
			{
				while (!eof) 
				{
					fileByte = fis.read();

					if (fileByte>=0)
					{
						if (index==RDT_LEN_LSB) {
							rdtLength = (fileByte%256)*256;
						}
						else if (index==RDT_LEN_MSB) {
							rdtLength += fileByte%256;
						}
						if (index == data.length) {
							data = Arrays.copyOf(data, data.length * 2);
						}
						
						buffer = fileByte%256;
						data[index++] = (byte)(buffer);

						// 13 (CR) y 10 (LF)
						if (fileByte==10 && bytePrev==13 && index > rdtLength)
						{
							// Annade el contenido del cachebuffer y la cabecera
							byte[] line = new byte[header.length + index];							

							// Annade la cabecera al principio de la linea 
							for (int i=0; i<header.length; i++) {
								line[i] = header[i];
							}

							// Annade el contenido del cachebuffer 
							for (int i=0; i<index; i++) {
								line[i + header.length] = data[i];
							}							

							vrdFileList.add(line);							
							index = 0;
						}
						bytePrev = fileByte;
					}
					else
					{
						eof = true;
					}
				}				
				fis.close();
			}
		}    
		catch (IOException ex)     
		{     
			DebugLog.debug(TAG, "Error Fichero.readTextFileLine: no es posible leer el fichero " + ex.getMessage());
			return null;
		}  
		finally
		{
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}

		return vrdFileList;
	}	
}
