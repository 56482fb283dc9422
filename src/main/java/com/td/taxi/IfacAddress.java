package com.td.taxi;

/**
 * Clase que representa una direccion las coordenadas GPS y el estado del sistema.
 */
public class IfacAddress 
{
	// ------------------------------------------------------------------
	// Constantes
	// ------------------------------------------------------------------
	private final static String EMPTY_NMEA_COORDINATES = "0000.0000N00000.0000E";
	
	// ------------------------------------------------------------------
	// Miembros 
	// ------------------------------------------------------------------
	private String strCoordinates ="";
	private String streetName ="";						
	private String streetNumber ="";							
	private String city ="";							
	private String country ="";							
	private String province ="";							
	private String municipality ="";		
	private String nmeaCoordinates = EMPTY_NMEA_COORDINATES;
	
	private Coordinates coordinates = new Coordinates(0.0, 0.0);  
	
	/**
	 * Constructor 
	 */
	public IfacAddress()
	{
		reset();
	}

	/**
	 * Borra las propiedades de la direccion
	 */
	public void reset() 
	{
		setStreetName("");						
		setStreetNumber("");						
		setCity("");						 
		setCountry("");						
		setMunicipality("");						
		setStrCoordinates(""); 
		setProvince("");
		setNmeaCoordinates(EMPTY_NMEA_COORDINATES);
		coordinates.reset();
	}

	/**
	 * @param coordinates the coordinates to set
	 */
	public void setCoordinates(Coordinates coordinates) {
		this.coordinates = coordinates;
	}

	/**
	 * @param city the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @param strCoordinates the strCoordinates to set
	 */
	public void setStrCoordinates(String strCoordinates) {
		this.strCoordinates = strCoordinates;
	}

	/**
	 * @return the coordinates
	 */
	public Coordinates getCoordinates() {
		return coordinates;
	}

	/**
	 * @param streetName the streetName to set
	 */
	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	/**
	 * @return the strCoordinates
	 */
	public String getStrCoordinates() {
		return strCoordinates;
	}

	/**
	 * @param streetNumber the streetNumber to set
	 */
	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	/**
	 * @return the streetName
	 */
	public String getStreetName() {
		return streetName;
	}

	/**
	 * City, street and number, as the trip records print them.
	 */
	public String getFullAddress() {
		return city + " " + streetName + " " + streetNumber;
	}

	/**
	 * @param country the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * @return the streetNumber
	 */
	public String getStreetNumber() {
		return streetNumber;
	}

	/**
	 * @param municipality the municipality to set
	 */
	public void setMunicipality(String municipality) {
		this.municipality = municipality;
	}

	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * @param nmeaCoordinates the nmeaCoordinates to set
	 */
	public void setNmeaCoordinates(String nmeaCoordinates) {
		this.nmeaCoordinates = nmeaCoordinates;
	}

	/**
	 * @return the municipality
	 */
	public String getMunicipality() {
		return municipality;
	}

	/**
	 * @param province the province to set
	 */
	public void setProvince(String province) {
		this.province = province;
	}

	/**
	 * @return the nmeaCoordinates
	 */
	public String getNmeaCoordinates() {
		return nmeaCoordinates;
	}

	/**
	 * @return the province
	 */
	public String getProvince() {
		return province;
	}
	
	
	/** 
	 * Convierte las coordenadas NMEA de la posicion en grados y minutos.
	 *
	 * @return Por ejemplo 43°38.3700'N 7°23.4000'W
	 */
	public String toDegreesString(){
		
		String gradosString = "";
		
		if (nmeaCoordinates!=null && 
				nmeaCoordinates.length() >= 21 && 
				!nmeaCoordinates.equals(EMPTY_NMEA_COORDINATES)){
			
			int n = 0;			// Numero de digitos a copiar
			int index = 0;		// Indice utilizado para recorrer el buffer de entrada
			
			// Grados de la latitud, sin el cero a la izquierda
			if (nmeaCoordinates.charAt(0)=='0')
			{
				index = 1;
				n = 1;
			}
			else
			{
				n = 2;
			}
			
			gradosString += nmeaCoordinates.substring(index, index+n);
			index += n;
			
			// Expresa los grados
			gradosString += "°";			
			
			// Minutos de la latitud, sin el cero a la izquierda
			if (nmeaCoordinates.charAt(index)=='0') 
			{
				index++;
				n = 6;
			}
			else
			{
				n = 7;
			}
			gradosString += nmeaCoordinates.substring(index, index+n);
			index += n;
			
			// Expresa los minutos
			gradosString += "'";					
			
			// Hemisferio de la latitud
			gradosString += nmeaCoordinates.substring(index, index+1);
			index ++;
			
			// Expresa una separacion entre latitud y longitud
			gradosString += " ";
			
			// Grados de la longitud, sin ceros a la izquierda
			if (nmeaCoordinates.charAt(index)=='0') 
			{ 
				// Parte entera tiene dos cifras 
				n = 2;                
				index ++;
			} 
			else                          
			{ 
				// La parte entera tiene tres cifras   
				n = 3;                  
			}
			if (nmeaCoordinates.charAt(index)=='0') 
			{ 
				// Un cero a la izquierda 
				n--;
				index ++;
			}                  
			gradosString += nmeaCoordinates.substring(index, index+n);
			index += n;
			
			// Expresa los grados
			gradosString += "°";
			
			// Minutos de la longitud, sin el cero a la izquierda
			if (nmeaCoordinates.charAt(index)=='0') 
			{
				index++;
				n = 6;
			}
			else
			{
				n = 7;
			}
			gradosString += nmeaCoordinates.substring(index, index+n);
			index += n;
			
			// Expresa los minutos
			gradosString += "'";
			
			// Hemisferio de la longitud
			gradosString += nmeaCoordinates.substring(index, index+1);
		}
		return gradosString;
	}

	/**
	 * Volcado de las propiedades en una cadena. 
	 */
	@Override
	public String toString()
	{
		return "IfacAddress{" +
				"strCoordinates='" + strCoordinates + '\'' +
				", streetName='" + streetName + '\'' +
				", streetNumber='" + streetNumber + '\'' +
				", city='" + city + '\'' +
				", country='" + country + '\'' +
				", province='" + province + '\'' +
				", municipality='" + municipality + '\'' +
				", NMEAcoordinates='" + nmeaCoordinates + '\'' +
				", coordinates=" + coordinates +
				'}';
	}	
}
