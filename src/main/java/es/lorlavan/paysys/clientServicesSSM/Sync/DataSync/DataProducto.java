/*
 * Holds the data of one product exchanged during a sync, as a mutable bean with no behaviour
 * beyond storing values. The two full constructors copy their arguments straight into the fields.
 * Each setter that takes an Integer or Double turns null into 0 or 0.0. So an object built by a
 * constructor can still return null from getters that never return null after the matching setter.
 * Nothing here validates ranges or links fields to each other.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

import java.util.List;

/**
 * <p>En este bean se incluyen los datos necesarios para representar un Producto a la hora de sincronizar
 *    con el servidor. </p>
 * <p>El objeto es un bean con toda una serie de metodos get y set. </p> 
 */
public class DataProducto {	
	/**
	 * Starts at 0. Only the 17-argument constructor and setBajaLogica change it, so an object from
	 * the 15-argument or no-argument constructor keeps 0.
	 */
	private int bajaLogica = 0;
	private String fuc;
	private Integer idProducto;
	private String nombre;
	private String descripcion;
	/**
	 * The constructors and setIdCategoria store the list reference they are given, and
	 * getIdCategoria returns that same reference, so a change made through either side is seen by
	 * both.
	 */
	private List<Integer> idCategoria;
	private String refProducto;
	private Integer idTipoMedida;
	private Double importe;
	private Integer codMoneda;
	private Integer codIdioma;
	private Double impOferta;
	private Double porcentDescuento;
	private Integer pais;
	private Integer iva;
	private String urlImagen;
	private String img64;
	public int idCategoriaNew = 0;
	
	
	public int daoid = 0;
	
	
	
	public DataProducto(){}
	
	/**
	 * Fills every field, including img64 and bajaLogica, and stores the avatar argument in
	 * urlImagen. Null wrapper arguments stay null here, unlike in the setters.
	 */
	public DataProducto(String fuc, Integer idProducto, String nombre,String descripcion, List<Integer> idCategoria,String refProducto,
			Integer idTipoMedida, Double importe,Integer codMoneda,Integer codIdioma,Double impOferta,Double porcentDescuento,
			Integer pais, Integer iva, String  avatar, String img64, int bajaLogica){
		
		this.fuc = fuc;
		this.idProducto = idProducto;
		this.nombre = nombre;
		this.descripcion = descripcion;		
		this.idCategoria = idCategoria;
		this.refProducto = refProducto;
		this.idTipoMedida = idTipoMedida;
		this.importe = importe;
		this.codMoneda = codMoneda;
		this.codIdioma = codIdioma;
		this.impOferta = impOferta;
		this.porcentDescuento = porcentDescuento;
		this.pais = pais;
		this.iva = iva;
		this.urlImagen = avatar;
		this.img64 = img64;
		// The setter does a plain assignment, so this is the same as writing the field directly.
		this.setBajaLogica(bajaLogica);
	}
	
	
	/**
	 * Same as the longer constructor but without img64 and bajaLogica, so img64 stays null and
	 * bajaLogica keeps its initial 0.
	 */
	public DataProducto(String fuc, Integer idProducto, String nombre,String descripcion, List<Integer> idCategoria, String refProducto,
			Integer idTipoMedida, Double importe,Integer codMoneda,Integer codIdioma,Double impOferta,Double porcentDescuento,
			Integer pais, Integer iva, String avatar){
		
		this.fuc = fuc;
		this.idProducto = idProducto;
		this.nombre = nombre;
		this.descripcion = descripcion;		
		this.idCategoria = idCategoria;
		this.refProducto = refProducto;
		this.idTipoMedida = idTipoMedida;
		this.importe = importe;
		this.codMoneda = codMoneda;
		this.codIdioma = codIdioma;
		this.impOferta = impOferta;
		this.porcentDescuento = porcentDescuento;
		this.pais = pais;
		this.iva = iva;
		this.urlImagen = avatar;
	}
	
	public int getBajaLogica() {
		return bajaLogica;
	}



	
	public Integer getCodIdioma() {
		return codIdioma;
	}



	
	public Integer getCodMoneda() {
		return codMoneda;
	}



	
	public String getDescripcion() {
		return descripcion;
	}



	
	public String getFuc() {
		return fuc;
	}



	
	public List<Integer> getIdCategoria() {
		return idCategoria;
	}



	
	public Integer getIdProducto() {
		return idProducto;
	}



	
	public Integer getIdTipoMedida() {
		return idTipoMedida;
	}



	
	public String getImg64() {
		return img64;
	}



	
	public Double getImpOferta() {
		return impOferta;
	}



	
	public Double getImporte() {
		return importe;
	}



	
	public Integer getIva() {
		return iva;
	}



	
	public String getNombre() {
		return nombre;
	}



	
	public Integer getPais() {
		return pais;
	}



	
	public Double getPorcentDescuento() {
		return porcentDescuento;
	}



	
	public String getRefProducto() {
		return refProducto;
	}

	
	public String getUrlImagen() {
		return urlImagen;
	}

	
	public void setBajaLogica(int bajaLogica) {
		this.bajaLogica = bajaLogica;
	}


	/**
	 * Null becomes 0, so getCodIdioma returns 0 rather than null after this call. Every Integer
	 * and Double setter below follows the same null-to-zero rule.
	 */
	public void setCodIdioma(Integer codIdioma) {
		if (codIdioma == null){
			this.codIdioma = 0;
		}
		else{
			this.codIdioma = codIdioma;
		}
	}



	public void setCodMoneda(Integer codMoneda) {
		if (codMoneda == null){
			this.codMoneda = 0;
		}
		else{
			this.codMoneda = codMoneda;
		}
	}



	/**
	 * The String and List setters store the value unchanged, null included.
	 */
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}



	public void setFuc(String fuc) {
		this.fuc = fuc;
	}


	public void setIdCategoria(List<Integer> idCategoria) {
		this.idCategoria = idCategoria;
	}



	public void setIdProducto(Integer idProducto) {
		if (idProducto == null){
			this.idProducto = 0;
		}
		else{
			this.idProducto = idProducto;
		}
	}



	public void setIdTipoMedida(Integer idTipoMedida) {
		if (idTipoMedida == null){
			this.idTipoMedida = 0;
		}
		else{
			this.idTipoMedida = idTipoMedida;
		}
	}



	public void setImg64(String img64) {
		this.img64 = img64;
	}


	/**
	 * Null becomes 0.0: for example, after setImpOferta(null), getImpOferta() gives 0.0 instead of
	 * null.
	 */
	public void setImpOferta(Double impOferta) {
		if (impOferta == null){
			this.impOferta = 0.0;
		}
		else{
			this.impOferta = impOferta;
		}
	}


	public void setImporte(Double importe) {
		if (importe == null){
			this.importe = 0.0;
		}
		else{
			this.importe = importe;
		}
	}



	public void setIva(Integer iva) {
		if (iva == null){
			this.iva = 0;
		}
		else{
			this.iva = iva;
		}
	}


	public void setNombre(String nombre) {
		this.nombre = nombre;
	}


	public void setPais(Integer pais) {
		if (pais == null){
			this.pais = 0;
		}
		else{
			this.pais = pais;
		}
	}

	
	public void setPorcentDescuento(Double porcentDescuento) {
		if (porcentDescuento == null){
			this.porcentDescuento = 0.0;
		}
		else{
			this.porcentDescuento = porcentDescuento;
		}
	}


	public void setRefProducto(String refProducto) {
		this.refProducto = refProducto;
	}

	
	public void setUrlImagen(String urlImagen) {
		this.urlImagen = urlImagen;
	}
	
}
