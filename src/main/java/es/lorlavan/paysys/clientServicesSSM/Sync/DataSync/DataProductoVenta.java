/*
 * Represents one sold product line as four values and converts it from and to text with fields
 * separated by '$'. Missing or unreadable input falls back to -1 for the two ids and 0 for the two
 * amounts. calcularTotal multiplies units by unit price only when the product id is valid.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

/**
 * Ejemplo serie:	#idProducto$tipoMedida$unidades$importeUnidad
 * 					Si tipoMedida=-1 --> mal
 */

/*
1.	idProducto: Id del producto. -1 si no es valido
2.	tipoMedida: -1 -> significa venta sin tipo de medida o formato incorrecto
3.	unidades: 0 si no es valido
4.	importeUnidad: 0 si no es valido
 */
public class DataProductoVenta {
	private int idProducto;
	private int tipoMedida;
	private double unidades;
	private double importeUnidad;
	/**
	 * Crea un objeto vacío -> el -1 para los identificadores y 0 para los importes
	 */
	public DataProductoVenta(){
		idProducto = -1;
		tipoMedida = -1;
		unidades = 0;
		importeUnidad = 0;
	}
	
	/**
	 * Fewer than four fields gives the empty defaults. Otherwise each field is parsed on its own,
	 * so one bad field only resets itself. For example, "5$1$2.5$4.0" gives product 5, measure 1,
	 * and 2.5 units at 4.0.
	 */
	public DataProductoVenta(String serializado){
		if (serializado == null || serializado.isEmpty()){
			idProducto = -1;
			tipoMedida = -1;
			unidades = 0;
			importeUnidad = 0;
		}
		else{
			// The dollar sign is escaped because split takes a regex. Split drops trailing empty
			// fields, so "5$1$2.5$" yields three fields and falls back to the defaults.
			String[] campos = serializado.split("\\$");
			if (campos.length  < 4){
				idProducto = -1;
				tipoMedida = -1;
				unidades = 0;
				importeUnidad = 0;
				return;
			}
			
			String strIdProducto = campos[0];
			try{
				idProducto = Integer.parseInt(strIdProducto);
			}
			catch (NumberFormatException nf){
				idProducto = -1;
			}
			
			String strTipoMedida = campos[1];
			try{
				tipoMedida = Integer.parseInt(strTipoMedida);
			}
			catch(NumberFormatException nf){
				tipoMedida = -1;
			}
			
			String strUnidades = campos[2];
			try{
				unidades = Double.parseDouble(strUnidades);
			}
			catch(NumberFormatException nf){
				unidades = 0;
			}
			
			String strImporteUnidad = campos[3];
			try{
				importeUnidad = Double.parseDouble(strImporteUnidad);
			}
			catch(NumberFormatException nf){
				importeUnidad = 0;
			}
		}
	}
	
	/**
	 * Only idProducto is checked, and tipoMedida is ignored. With 2.5 units at 4.0 the result is
	 * 10.0.
	 */
	public double calcularTotal(){
		if (idProducto == -1)
			return 0;
		else
			return unidades * importeUnidad;
	}
	public int getIdProducto() {
		return idProducto;
	}

	
	public double getImporteUnidad() {
		return importeUnidad;
	}

	
	public int getTipoMedida() {
		return tipoMedida;
	}

	
	public double getUnidades() {
		return unidades;
	}
	
	public String serializar(){
		
		// Output starts with '#', as in "#5$1$2.5$4.0". Doubles are appended in Java's default
		// form, so 2 units appear as 2.0.
		StringBuilder resultado = new StringBuilder("#");
		resultado.append(idProducto);
		resultado.append("$").append(tipoMedida);
		resultado.append("$" ).append(unidades);
		resultado.append("$").append(importeUnidad);
		
		return resultado.toString();
	}

	public void setIdProducto(int idProducto) {
		this.idProducto = idProducto;
	}

	
	public void setImporteUnidad(double importeUnidad) {
		this.importeUnidad = importeUnidad;
	}

	

	public void setTipoMedida(int tipoMedida) {
		this.tipoMedida = tipoMedida;
	}

	public void setUnidades(double unidades) {
		this.unidades = unidades;
	}

	
}
