package com.td.taxi;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

//===============================================================================
/**
 *  Clase para realizar el upload y download a un servidor FTP
 */
public class FtpClient
{
	//===============================================================================
	// MIEMBROS 
	//===============================================================================
	private static final String TAG = "gps";
	public FTPClient ftpClient = null;
	
	//===============================================================================
	// METODOS 
	//===============================================================================
	/**
	 * Desconecta del servidor FTP
	 * @return true si todo ha ido bien, false en caso contrario
	 */
	public boolean disconnect() {
		boolean result = true;
		try {
			ftpClient.logout();
			ftpClient.disconnect();
		} 
		catch (Exception e) 
		{
			DebugLog.debug(TAG, "Error Ftp.disconnect: fall\ufffd la desconexi\ufffdn del servidor FTP");
			result = false;
		}
		return result;
	}
	
	/**
	 * Cambia al directorio remoto especificado
	 * @param currDir Nombre del directorio remoto.
	 * @return true si todo ha ido bien, false en caso contrario
	 */
	public boolean changeDirectory(String currDir) {
		boolean result = true;
		try {
			result = ftpClient.changeWorkingDirectory(currDir);
		} 
		catch (Exception e) 
		{
			DebugLog.debug(TAG, "Error Ftp.changeDirectory: no es posible cambiar al directorio " + currDir);
			result = false;
		}
		return result;
	}
	
	/**
	 * Descarga un archivo de un servidor FTP
	 * @param pathRemoto archivo remoto 
	 * @param pathLocal archivo local donde se descarga el remoto.
 	 * @return true si todo ha ido bien, false en caso contrario
	 */
	public boolean download(String pathRemoto, String pathLocal) {
		
		boolean result = false;
		FileOutputStream fecocs = null;
		try {
			// para descargar el archivo:
			fecocs = new FileOutputStream(pathLocal);
			result = ftpClient.retrieveFile(pathRemoto, fecocs);
		} 
		catch (Exception e)
		{
			DebugLog.debug(TAG, "Error Ftp.download: no es posible realizar la descarga");
		}
		finally
		{
			if (fecocs != null) {
				try { fecocs.close(); } catch (Exception e) {}
				// No partial file is left behind
				if (!result) new java.io.File(pathLocal).delete();
			}
		}
		return result;
	}
	
	/**
	 * Sube un fichero al servidor FTP
	 * @param pathLocal Nombre del fichero local.
	 * @param pathRemoto Nombre del fichero en el servidor remoto.
	 * @param directorioFTP directorio remoto donde se sube el fichero.
	 * @return true si todo ha ido bien, false en caso contrario 
	 */
	public boolean upload(String pathLocal, String pathRemoto, String directorioFTP)
	{
		boolean result = false;
		FileInputStream fisdsf = null;
		try {
			// Abre el fichero local
			fisdsf = new FileInputStream(pathLocal);
			
			// Cambia al directorio
			boolean currentDir = changeDirectory(directorioFTP);
			
			// Si se ha cambiado al directorio realiza la subida
			if (currentDir)
				result = ftpClient.storeFile(pathRemoto, fisdsf);
		} 
		catch (Exception e) 
		{
			DebugLog.debug(TAG, "Error Ftp.upload: no es posible realizar el upload");
		}
		finally
		{
			// Cierra el fichero local
			if (fisdsf != null)
				try { fisdsf.close(); } catch (Exception e) {}
		}
		return result;
	}
	
	/**
	 * Se conecta a un servidor FTP con el usuario y contrasena.
	 * @param servidor servidor remoto
	 * @param usuario usuario FTP
	 * @param password password
	 * @param puerto puerto de conexion FTP
	 * @return true si todo ha ido bien, false en caso contrario
	 */
	public boolean connect(String servidor, String usuario, String password, int puerto)
	{
		boolean result = false;
		try {
			ftpClient = new FTPClient();
			
			// Crea la referencia al servidor
			ftpClient.connect(servidor, puerto);
			
			int reply = ftpClient.getReplyCode();
			
			// Si el servidor esta disponible
			if (FTPReply.isPositiveCompletion(reply)) 
			{
				// Intenta la autentificacion de usuario y password
				boolean logged = ftpClient.login(usuario, password);
			
				// Selecciona el modo de conexion
				ftpClient.enterLocalPassiveMode();
			
				// Modo binario
				ftpClient.setFileType(2);				
				
				result = logged;
			}
		} 
		catch (Exception e) 
		{
			DebugLog.debug(TAG, "Error Ftp.connect: no es posible conectarse con " + servidor);
		}

		return result;
	}
	
	
	/**
	 * Obtiene el nombre del directorio actual
	 */
	public String getCurrentWorkingDirectory()
	{
		String path = null;
		try {
			// Obtiene el directorio actual
			path = ftpClient.printWorkingDirectory();
		} 
		catch (Exception e) 
		{
			DebugLog.debug(TAG, "Error Ftp.getCurrentWorkingDirectory: no es posible obtener el directorio actual.");
		}
		return path;
	}	
	
	/**
	 * Escribe el contenido del directorio actual en el servidor FTP para hacer debug
	 */
	public FTPFile[] listFiles(String extension)
	{
		FTPFile[] files = null;

		try {
			// Obtiene los ficheros con una cierta extension
			files = ftpClient.listFiles(extension);			
			
			for (int i=0; i<files.length; i++)
			{
				String filename = files[i].getName();
				// Si es un fichero
				if (files[i].isFile())  
				{
					DebugLog.info(TAG, "Fichero : " + filename);
				}
				else
				{
					DebugLog.info(TAG, "Directorio : " + filename);
				}
			}			
		} 
		catch (Exception e) 
		{
			DebugLog.debug(TAG, "Error printFilesList: no es posible listar el directorio");
			files = null;
		}
		
		return files;
	}
	
	/**
	 * Crea un directorio remoto
	 * @param directorioFTP
	 * @return true si lo ha podido crear, false en caso contrario
	 */
	public boolean makeDirectory(String directorioFTP)
	{
		boolean result = false;

		try {
			// Crea el direcotrio
			result = ftpClient.makeDirectory(directorioFTP);
		} 
		catch (Exception e) 
		{
			DebugLog.debug(TAG, "Error Ftp.makeDirectory: no es posible crear el directorio " + directorioFTP);
		}
		
		return result;
	}	
}
