package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

/** A product's membership of a category (a row of ProductosCategoriasDAO). */
public class ProductosCategorias {

	private final int idProducto;
	private final int idCategoria;

	public ProductosCategorias(int idProducto, int idCategoria) {
		this.idProducto = idProducto;
		this.idCategoria = idCategoria;
	}

	public int getIdProducto() {
		return idProducto;
	}

	public int getIdCategoria() {
		return idCategoria;
	}
}
