package es.lorlavan.paysys.clientServicesSSM.Sync.SyncDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;

import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.ProductosCategorias;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase dedicada al almacenamiento de las tuplas de productos/categorias<p/>
 *  - La entidad la forman
 *  <ol>
 *  <li>int idProducto</li>
 *  <li>int idCategoria</li>
 *  </ol> 
 *  También puede actuar como un simple DAO. Para ello se crea regularmente así:
 *  <pre>
 *  dao = new ProductosCategoriasDAO(context);
 *  </pre>
 *  Si se usa este sistema de creación la clase es capaz de establecer la conexión con la base de datos
 *  y cerrarla también de forma automática. 
 */
public class ProductosCategoriasDAO {
	/**Nombre de la tabla en la base de datos*/
	public static final String TABLE_NAME = "ProductosCategorias";

	/**Nombre del campo idProducto en la base de datos*/
	public static final String IDPRODUCTO = "idProducto";
	
	/**Nombre del campo idCategoria en la base de datos*/
	public static final String IDCATEGORIA = "idCategoria";
	
	/**Nombre del campo fuc en la base de datos*/
	public static final String FUC = "fuc";
	
	/**Sentencia de creación del tipo de tabla SQLite*/
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( INDAUTO INTEGER PRIMARY KEY AUTOINCREMENT" + 
				", " + IDPRODUCTO + " INTEGER" +
				"," + IDCATEGORIA + " INTEGER" +
				"," + FUC + " TEXT" + "); ";
	
	/**
	 * CREATE_TABLE sets the column order INDAUTO, idProducto, idCategoria, fuc. The getInt indexes
	 * below depend on that order.
	 */
	private Context context = null;
	/*** La base de datos*/
	private SQLiteDatabase db = null;
	/*** Para abrir la base de datos*/
	private SyncDBHelper openHelper = null;
	
	private Boolean insertado = false;
	
	/**
	 * Constructor que crea el helper para la base de datos.
	 * @param context Contexto. No puede ser null
	 */
	public ProductosCategoriasDAO(Context context){
		this.context = context;	
		openHelper = new SyncDBHelper(this.context);
	}	
	
	/**
	 * Constructor que recibe los datos necesarios. Está pensado
	 * 	para usarlo con el método syncTo o en una
	 * 	clase externa a propósito. 
	 * 	En ese caso es responsabilidad de la clase propietaria
	 * 		mantener o cerrar apropiadamente la base de datos y el helper
	 * @param context Contexto. No puede ser null
	 */
	public ProductosCategoriasDAO(Context context, SyncDBHelper openHelper, SQLiteDatabase db){		
		// getCategoriasForProducto and syncToDaoForIdproductoWithIdcategorias use the db passed
		// here as it is and never open or close it. Every other public method reopens db through
		// the helper, which replaces this one, and closes it in finally.
		this.context = context;
		this.openHelper = openHelper;
		this.db = db;
	}
	
	/**
	 * Cierra el objeto que representa la base de datos
	 */
	private void cerrarConector(){
		// When db is null or already closed, nothing is closed and the case is only logged at wtf
		// level.
		if(db!=null && db.isOpen()){
			db.close();				
		} else{
			Log.wtf("","El conector es = null. No es normal");
		}
	}
	
	
	/**
	 * Crea el contenido para insertar una única tupla
	 * 	Recibe los 3 campos necesarios y en caso de fallar regresa un null
	 * @param idProducto
	 * @param idCategoria
	 * @param fuc
	 * @return
	 */
	private ContentValues makeContentInsertProductoCate(Integer idProducto,Integer idCategoria, String fuc){
		
		// A null result makes the sync loop skip that category rather than insert the row.
		ContentValues values = new ContentValues();
		try{			
			values.put(IDPRODUCTO, idProducto);
			values.put(IDCATEGORIA, idCategoria);
			values.put(FUC, fuc);
		}
		catch(Exception nulo){
			values = null;
		}
		return values;
	}
	
	/**
	 * 
	 * @param idProducto entero clave del objeto a borrar
	 * @return un bundle con los datos correspondientes:
	 * 		String selection. ArrayList condicion
	 */
	private Bundle makeQueryDeleteAllForIdproducto(Integer idProducto, String fuc){
		// Builds "fuc=? and idProducto=?" with the arguments in the same order, e.g. fuc "A1" and
		// id 7 give ["A1","7"]. A null idProducto throws NullPointerException at intValue.
		Bundle valoresDeRetorno = new Bundle();
		StringBuilder onlySelection = new StringBuilder();
		ArrayList<String> args =  new ArrayList<String>();
		onlySelection.append(FUC).append("=?");
		args.add(fuc);
		onlySelection.append(" and ").append(IDPRODUCTO ).append("=?");
		args.add(String.valueOf(idProducto.intValue()));
		
		
		if(onlySelection.toString().isEmpty()){//Pruebo si le he metido algun dato
			valoresDeRetorno.putString("selection", null);
		}
		else{//Almaceno lo que tenga
			valoresDeRetorno.putString("selection", onlySelection.toString());
			Log.i("PaysysLib", onlySelection.toString());
		}
		valoresDeRetorno.putStringArrayList("args", args);
		return valoresDeRetorno;
	}
	
	/**
	 * 
	 * @param idProducto entero clave del producto a consultar
	 * @return un bundle con los datos correspondientes:
	 * 		String selection. ArrayList condicion
	 */
	private Bundle makeQuerySelectCategoriasForProducto(Integer idProducto, String fuc){
		// Uses the same selection and argument order as the delete query above; the caller sorts
		// the rows by idCategoria.
		Bundle valoresDeRetorno = new Bundle();
		StringBuilder onlySelection = new StringBuilder();
		ArrayList<String> args =  new ArrayList<String>();
		onlySelection.append(FUC).append("=?");
		args.add(fuc);
		onlySelection.append(" and ").append(IDPRODUCTO ).append("=?");
		args.add(String.valueOf(idProducto.intValue()));
		
		if(onlySelection.toString().isEmpty()){//Pruebo si le he metido algun dato
			valoresDeRetorno.putString("selection", null);
		}
		else{//Almaceno lo que tenga
			valoresDeRetorno.putString("selection", onlySelection.toString());
			Log.i("PaysysLib", onlySelection.toString());
		}
		valoresDeRetorno.putStringArrayList("args", args);
		return valoresDeRetorno;
	}
	
	/**
	 * Borra todas las entradas de la tabla
	 */
	public int deleteAll(){		
		// Returns 0 on success, not the number of rows removed, and -1 when the database call
		// fails.
		int resultado = -1;
		try {					
			db = openHelper.getWritableDatabase();	
			db.delete(TABLE_NAME , null, null);
			db.execSQL("DELETE FROM " + TABLE_NAME + ";");
			
			resultado = 0;		
		} 
		catch (SQLiteException e) {
			Log.wtf("",""+(e!=null?e.getMessage():"SQLiteException"));
		} 
		catch(NullPointerException nulo){
			Log.wtf("",""+(nulo!=null?nulo.getMessage():"NullPointerException"));
		}
		finally{
			cerrarConector();
		}
		return resultado;
	}
	
	/**
	 * Borra el registro indicado a través de su identificador
	 * @param idproducto Entero que se quiere borrar
	 * @param idCategoria Entero que se quiere borrar
	 * @return	número de registros borrados
	 * 		   -1 error en la ejecución	  
	 */
	public int deleteById(int idproducto, int idCategoria){
		int resultado = -1;
		try {								
			// Both ids are ints written straight into the clause, and the match ignores fuc.
			db = openHelper.getWritableDatabase();
			resultado = db.delete(TABLE_NAME , IDPRODUCTO + " = "+ idproducto +" and " + IDCATEGORIA + "=" + idCategoria, null);					
		} 
		catch (SQLiteException e) {
			Log.wtf("",""+(e!=null?e.getMessage():"SQLiteException"));
		} 
		catch(NullPointerException nulo){
			Log.wtf("",""+(nulo!=null?nulo.getMessage():"NullPointerException"));
		}
		finally{
			cerrarConector();
		}
		return resultado;
	}
	
	/**Retorna la lista de todos las tuplas producto/categorias**/
	public List<ProductosCategorias> getAll(){
		// On any error this returns the list built so far, possibly empty, and never null.
		List<ProductosCategorias> lista = new ArrayList<ProductosCategorias>();
		Cursor c = null;
		try {
			db = openHelper.getReadableDatabase();
			c = db.query(TABLE_NAME, null, null, null, null, null, null, null);
			if(c.moveToFirst()){
			
				do{
					lista.add(new ProductosCategorias(c.getInt(1), c.getInt(2)));
					
				}while(c.moveToNext());
			}
		}
		catch(Exception nul){
			Log.e("",""+(nul!=null?nul.getMessage():"Exception"));

		}
		finally{
			if(c!=null) c.close();
			cerrarConector();
		}
		return lista;
	}
	
	public ProductosCategorias getById(int idproducto, int idCategoria){
		ProductosCategorias resultado = null;
		Cursor cursor = null;
		try{			
			db = openHelper.getReadableDatabase();			
			cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + IDPRODUCTO + "=" + idproducto + " and " + IDCATEGORIA
					+ "="+ idCategoria, null);
			
			// If several rows match, the last one read is returned. The result is null when none
			// match or on error.
			if (cursor.moveToFirst() == true) {
				do {
					resultado = new ProductosCategorias (cursor.getInt(1), cursor.getInt(2));
				}
				while (cursor.moveToNext() == true);
			}						
		}		
		catch(Exception nul){
			Log.e("",""+(nul!=null?nul.getMessage():"Exception"));

		}
		finally{
			if(cursor!=null) cursor.close();
			cerrarConector();
		}
		return resultado;
	}
	
	/**Retorna la lista de los idCategoria asociados al producto**/
	public List<Integer> getCategoriasByIdProd(int idProducto){
		List<Integer> lista = new ArrayList<Integer>();
		Cursor c = null;
		try {
			db = openHelper.getReadableDatabase();
			// Filters by idProducto only, so categories from every fuc come back; column 2 holds
			// idCategoria.
			c = db.rawQuery("SELECT * FROM " +	TABLE_NAME+" WHERE " + IDPRODUCTO + "=" + idProducto , null);
			
			if(c.moveToFirst()){
				do{
					 lista.add(Integer.valueOf(c.getInt(2)));					
				}while(c.moveToNext());
			}
		}
		catch(Exception nul){
			Log.e("",""+(nul!=null?nul.getMessage():"Exception"));

		}
		finally{
			if(c!=null) c.close();
			cerrarConector();
		}
		return lista;
	}
	
	/**
	 * Devuelve todos los registros de la base de datos que comparten el 
	 * 		idProducto suministrado
	 * @param idProducto Identificador del producto
	 * @return	Si la operación se ha realizado con éxito retorna una lista ordenada
	 * 			Si no se ha producido ningún error pero la lista está vacia. Devuelve una lista vacía
	 * 			Si ocurre cualquier error. Regresa null
	 */
	public List<Integer> getCategoriasForProducto(Integer idProducto, String fuc){
		// Stays null when the query throws or the cursor is null, and callers must tell that apart
		// from an empty list.
		List<Integer> lista = null;
		Cursor cursor = null;
		String condicion;
		try{
			//Calcular el bundle
			Bundle b = makeQuerySelectCategoriasForProducto(idProducto, fuc);
			condicion = b.getString("selection");
			ArrayList<String> args = b.getStringArrayList("args");
			//Hacer la consulta
			if (args.isEmpty() == true) {
				cursor = db.query(TABLE_NAME, null, condicion, null, null, null, IDCATEGORIA);
			} 
			else {
				String cond[] = args.toArray(new String[args.size()]);
				cursor = db.query(TABLE_NAME, null, condicion, cond, null,null, IDCATEGORIA);
			}
			//Crear la coleccion para almacenar cada uno de los
			//	registros de la base de datos en caso de que exista
			//Comprobar si es nulo el cursor
			if(cursor==null){
				lista = null;
			}
			else{//En caso de no ser nulo crear la lista 				
				if(cursor.getCount()==0){//Verificar si está vacia
					lista = new ArrayList<Integer>();
				}
				else{//Almacenar todos los registros
					lista = new ArrayList<Integer>();
					if (cursor.moveToFirst() == true) {
						do {
							lista.add(cursor.getInt(2));
						} while (cursor.moveToNext() == true);
					}
				}										
			}
		}
		catch(SQLiteException sql){
			Log.wtf("",""+(sql!=null ? sql.getMessage():"SQLiteException") );
		}
		catch(NullPointerException nul){
			Log.wtf("",""+(nul!=null ? nul.getMessage():"NullPointerException"));
		}
		catch(Exception e){
			Log.wtf("",""+(e!=null ? e.getMessage():"Exception"));
		}
		finally{
			if(cursor!=null) cursor.close();
		}
		return lista;
	}
	
	
	/**
	 * Método que inserta el ProductosCategorias en la tabla correspondiente
	 * @param tema parametro a introducir
	 * @return	el identificador de la fila insertada si ha habido éxito en la inserción
	 *  	   -1 en caso contrario
	 */
	public int insert(ProductosCategorias tema){	
		int resultado = -1;
		ContentValues values;
		try {
			db = openHelper.getWritableDatabase();
			if(db!=null){				
				values = new ContentValues();
				// Only the two ids are written and fuc stays NULL, so the fuc=? filters used
				// elsewhere never match this row. The long row id is cast to int, and -1 still
				// signals failure.
				values.put(IDPRODUCTO, tema.getIdProducto());
				values.put(IDCATEGORIA, tema.getIdCategoria());				
				/*Se produce la inserción en la base de datos*/
				resultado = (int)db.insert(TABLE_NAME, null, values);
			}
			
		} 			
		catch (SQLiteException e) {			
			resultado = -1;		
		} catch(Exception nul){
			resultado = -1;				
		}
		finally{
			cerrarConector();
		}
		return resultado;
	}
	
	
	/**
	 * Sincroniza los registros de la entidad
	 * @param idProducto - Clave del registro a modificar
	 * @param idCategorias - Lista de idCategorias que se asociarán al producto
	 */
	public void syncToDaoForIdproductoWithIdcategorias(Integer idProducto, List<Integer> idCategorias, String fuc){
		
		try{
			// Deletes every row for this fuc and product, then inserts one row per listed category
			// in list order. Duplicates in the list become duplicate rows, because no unique
			// constraint exists. A null list throws after the delete has run, leaving the product
			// with no rows, and the exception is only logged.
			Bundle b = makeQueryDeleteAllForIdproducto(idProducto, fuc);
			String queryBase = b.getString("selection");
			ArrayList<String> args = b.getStringArrayList("args");			
			//Borro todos de un plumazo
			if (args.isEmpty() == true) {
				db.delete(TABLE_NAME, queryBase, null);				
			} 
			else {
				String cond[] = args.toArray(new String[args.size()]);
				db.delete(TABLE_NAME, queryBase, cond);
			}
			//Si hay algun ID de categorias existente, la almaceno
			if(idCategorias.isEmpty() == false){//Para evitar IndexOutOfBounds
				
				ContentValues values;
				for (int i=0;i<idCategorias.size();++i){
					//Creando los valores para el registro
					values = makeContentInsertProductoCate(idProducto, idCategorias.get(i), fuc);
					
					//Insertando la tupla
					if(values!=null){
						db.insert(TABLE_NAME, null, values);				
					}						
				}
				
			}
			return ;	
		}
		catch (SQLiteException e) {
			Log.wtf("",""+(e!=null ? e.getMessage():"SQLiteException"));
		} 
		catch(NullPointerException nu){
			Log.wtf("",""+(nu!=null ? nu.getMessage():"NullPointerException"));
		}
		catch(Exception nul){
			Log.wtf("",""+(nul!=null ? nul.getMessage():"Exception"));
		}		
	}
	
	
	/**Para actualizar los datos de una tupla**/
	public int update(ProductosCategorias tema){
		int resultado = -1;
		ContentValues values;
		try {						
			values = new ContentValues();
			values.put(IDPRODUCTO, tema.getIdProducto());
			values.put(IDCATEGORIA, tema.getIdCategoria());
			db = openHelper.getWritableDatabase();
			resultado = db.update(TABLE_NAME, values ,IDPRODUCTO + " = "+ tema.getIdProducto()+" and " + IDCATEGORIA + "=" + tema.getIdCategoria(), null);
		} 
		catch(NullPointerException nul){
			Log.wtf("",""+(nul!=null ? nul.getMessage():"NullPointerException"));
		}
		catch(Exception nu){
			Log.wtf("",""+(nu!=null ? nu.getMessage(): "Exception"));
		}
		finally{
			cerrarConector();
		}
		return resultado;
	}
}
