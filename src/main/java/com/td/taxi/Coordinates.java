package com.td.taxi;

import java.io.Serializable;

/**
 * Representa una coordenada GPS 
 */
public class Coordinates implements Serializable
{

	// ----------------------------------------------------------------------
	// MIEMBROS
	// ----------------------------------------------------------------------
	private static final long serialVersionUID = 0L;

	// Latitud
	public Double latitude = 0.0;
	
	// Longitud
	public Double longitude = 0.0;
	
	// Calidad del fix
	public int fixType = 0;
	
	/**
	 * Constructor
	 * @param latitude
	 * @param longitude
	 */
	public Coordinates(Double latitude, Double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
		this.fixType = 0;
	}
	
	/**
	 * Constructor
	 * @param latitude
	 * @param longitude
	 * @param fixType
	 */
	public Coordinates(Double latitude, Double longitude, int fixType)
	{
		this.latitude = latitude;
		this.longitude = longitude;
		this.fixType = fixType;
	}	
	
	/**
	 * Reinicia las coordenadas
	 */
	public void reset()
	{
		latitude = 0.0;
		longitude = 0.0;	 
		fixType = 0;
	}
}
