package com.quarovik.bandoleroOropesa;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Local storage in the SQLite database "DBBandos" plus the web service calls. Each database method
 * opens its own helper, logs or swallows exceptions instead of throwing, and reports failure
 * through its return value.
 */
public class Datos {
	
	/**
	 * Elimina todo los datos de la base de datos local
	 * @param contexto 
	 */
	public void eleiminarDatosBBDD(Context contexto){
		try{
			BandosSQLLitehelper bandosDbh =new BandosSQLLitehelper(contexto, "DBBandos", null, Constantes.versionBBDDLocal);
			SQLiteDatabase db=bandosDbh.getReadableDatabase();			
			try{
				//Borrar los datos de la BBDD
				db.execSQL("DELETE FROM bandos");
				// The reinserted idPrimario=1 row keeps devolveUltimoId and acutalizarUltimosIds
				// working after a wipe. Both only touch that row, and an UPDATE with no matching
				// row changes nothing.
				db.execSQL("DELETE FROM ultimosIs");
				String sqlInsert1="Insert into ultimosIs(idPrimario,idbando,idEvento) values(1,0,0)";								
				db.execSQL(sqlInsert1);
			}catch(Exception ex){
				Log.e("Acceso a datos", "Error eliminar los datos",ex);				
			}	
			db.close();
		}catch(Exception ex){
			Log.e("Acceso a datos", "Error! al conectar bbdd ",ex);
		}		
	}
	
	/**
	 * Elimina un bando de la base de datos local
	 * @param contexto 
	 * @param id id del bando a eliminar
	 */
	public void eliminarBando(Context contexto,String id){
		try{
			BandosSQLLitehelper bandosDbh =new BandosSQLLitehelper(contexto, "DBBandos", null, Constantes.versionBBDDLocal);
			SQLiteDatabase db=bandosDbh.getReadableDatabase();			
			try{				
				//Borrar el bando de la BBDD
				db.execSQL("DELETE FROM bandos where id=?", new Object[]{id});												
			}catch(Exception ex){
				Log.e("Acceso a datos", "Error eliminar los datos",ex);				
			}	
			db.close();
		}catch(Exception ex){
			Log.e("Acceso a datos", "Error! al conectar bbdd ",ex);
		}
		
	}
	
	/**
	 * Devuelve los últimos ID's que tenemos registrados en la aplicación
	 * @param contexto contexto
	 * @return array con el último id de Bando y el último id de eventos
	 */
	public int[] devolveUltimoId(Context contexto){
		// There are three possible results. {0,0} means the open or the query threw, {-1,-1} means
		// the idPrimario=1 row is missing, and otherwise the stored values are returned.
		int[] ids={0,0};
		try{
			BandosSQLLitehelper bandosDbh =new BandosSQLLitehelper(contexto, "DBBandos", null, Constantes.versionBBDDLocal);
			SQLiteDatabase db=bandosDbh.getReadableDatabase();
			Cursor c;
			try{
				c=db.rawQuery("SELECT * FROM ultimosIs where idPrimario=1",null);
				if(c.moveToFirst()){
					// Columns are read by position from SELECT *. This assumes the column order
					// idPrimario, idbando, idEvento, as in the insert in eleiminarDatosBBDD.
					ids[0] =c.getInt(1);
					ids[1] =c.getInt(2);					
				}else{
					ids[0] =-1;
					ids[1] = -1;
				}						
				c.close();
			}catch(Exception ex){
				Log.e("Acceso a datos", "Error al consultar el utlimo",ex);
			}	
			db.close();
		}catch(Exception ex){
			Log.e("Acceso a datos", "Error! al conectar bbdd ",ex);
		}
		return ids;
	}
	
	/**
	 * Actualiza los último id de evento y bandos en la base de dato
	 * @param contexto Contexto de la aplicación
	 * @param ultimoBando último id del bando
	 * @param ultimoEvento último id del evento
	 * @return Operación realizada correctamente
	 */
	public boolean acutalizarUltimosIds(Context contexto, int ultimoBando, int ultimoEvento){ 
		boolean correcto=true;
		try{		
			BandosSQLLitehelper bandosDBU=new BandosSQLLitehelper(contexto, "DBBandos", null, Constantes.versionBBDDLocal);
			SQLiteDatabase db=bandosDBU.getWritableDatabase();			
			try{
				// Both values are ints, so the concatenated SQL can only contain digits and a
				// minus sign.
				String senteciaSQL="UPDATE ultimosIs Set idbando="+ultimoBando+", idEvento="+ultimoEvento+" WHERE idPrimario=1";
				db.execSQL(senteciaSQL);
			}catch(Exception ex){
				correcto=false;
			}
			db.close();
		}catch(Exception ex){
			correcto=false;
		}
		return correcto;
	}
	
	/**
	 * Marcar la bandera de que el usuario está apuntado a un evento
	 * @param contexto Contexto de la aplicación
	 * @param codEvento Identificador del evento seleccionado
	 * @return Operación realizada correctamente
	 */
	public boolean apuntarseEvento(Context contexto, String codEvento){
		boolean correcto=true;
		try{		
			BandosSQLLitehelper bandosDBU=new BandosSQLLitehelper(contexto, "DBBandos", null, Constantes.versionBBDDLocal);
			SQLiteDatabase db=bandosDBU.getWritableDatabase();			
			try{
				// Every row with this codEvento is marked. Downloaded events use their own bando
				// id as codEvento, and plain bandos use -1.
				String senteciaSQL="UPDATE bandos Set apuntado= 1 WHERE codEvento=?";
				db.execSQL(senteciaSQL, new Object[]{codEvento});
			}catch(Exception ex){
				correcto=false;
			}
			db.close();
		}catch(Exception ex){
			correcto=false;
		}
		return correcto;
	}
	
	/**
	 * Insertar los bandos descargados en la base de datos
	 * @param contexto Contexto de la aplicación
	 * @param bandos	ArrayList con los nuevos bandos
	 * @return Operación realizada correctamente
	 */
	public boolean insertarNuevosBandos(Context contexto, ArrayList<Bandos> bandos){
		boolean correcto=true;
		try{		
			BandosSQLLitehelper bandosDBU=new BandosSQLLitehelper(contexto, "DBBandos", null, Constantes.versionBBDDLocal);
			SQLiteDatabase db=bandosDBU.getWritableDatabase();			
			try{
				String sentenciaSQL;
				// Rows are inserted one by one without a transaction. If one insert throws, the
				// loop stops, earlier rows stay stored, and the method returns false.
				for (Bandos bando : bandos) {
					sentenciaSQL="INSERT INTO bandos(id,fecha,codMunicipio,codTipo,titulo,mensaje," +
							"esEvento,fechaFinRegistro,codEvento, apuntado)"+
							"VALUES (?,?,?,?,?,?,?,?,?,?)";
					// Dates are stored as epoch milliseconds. A null fecha or fechaEvento throws
					// here and makes the method return false.
					db.execSQL(sentenciaSQL, new Object[]{bando.id, bando.fecha.getTime(), bando.codMunicipio, bando.codTipo, bando.titulo, bando.mensaje,
									bando.esEvento, bando.fechaEvento.getTime(), bando.codEvento, bando.apuntado});
				}
			}catch(Exception ex){
				correcto=false;
			}
			db.close();
		}catch(Exception ex){
			correcto=false;
		}
		return correcto;
	}
	
	/**
	 * Devuelve los bandos guardados en base de datos a partir de un id
	 * @param contexto		contexto de la aplicación
	 * @param ultimoID		último id que se quiere obtener los bandos
	 * @param limiteBandos	límite de bandos que se quieren cargar 
	 * @return ArrayList con los bandos cargados de la base de datos, null si no hay bandos o hay algún error
	 */
	public ArrayList<Bandos> cargarBandosDesdeBBDD(Context contexto,int ultimoID, int limiteBandos){
		ArrayList<Bandos> listaBandos;
		Bandos nuevoBando;
		try{
			BandosSQLLitehelper bandosDbh =new BandosSQLLitehelper(contexto, "DBBandos", null, Constantes.versionBBDDLocal);
			SQLiteDatabase db=bandosDbh.getReadableDatabase();
			Cursor c;
			listaBandos=new ArrayList<Bandos>();
			try{
				// ultimoID is bound as a string argument, while limiteBandos, an int, is
				// concatenated into the LIMIT clause.
				String[] ids= {""+ultimoID};
				long fecha,fechaFinEvento;
				c=db.rawQuery("Select Count (*) as total from bandos",null);		
				//Total Registros
				if  (c.moveToFirst()){
					c.getInt(0);
				}									  
				c.close();
				// This returns at most limiteBandos rows with id greater than ultimoID, with the
				// newest fecha first.
				c=db.rawQuery("SELECT id,fecha, codMunicipio, codTipo, titulo, mensaje,esEvento,fechaFinRegistro,codEvento, apuntado " +
					"FROM bandos WHERE id>? ORDER BY fecha DESC LIMIT "+limiteBandos,ids );
							
				if(c.moveToFirst()){
					do{
						nuevoBando=new Bandos();
						nuevoBando.id = c.getInt(0);
						fecha= c.getLong(1);
						nuevoBando.fecha = new Date(fecha);
						nuevoBando.codMunicipio =c.getInt(2);
						nuevoBando.codTipo =c.getInt(3);
						nuevoBando.titulo =c.getString(4);
						nuevoBando.mensaje =c.getString(5);							 
						nuevoBando.esEvento =c.getInt(6);
						fechaFinEvento= c.getLong(7);
						nuevoBando.fechaEvento= new Date(fechaFinEvento);
						nuevoBando.codEvento =c.getInt(8);	
						nuevoBando.apuntado =c.getInt(9);
						
						listaBandos.add(nuevoBando);						
					}while(c.moveToNext());
					c.close();
					db.close();
					return listaBandos;
				}
									
			}catch(Exception ex){
				Log.e("Acceso a datos", "Error al consultar el utlimo",ex.getCause());
				return null;
			}	
			db.close();
			// This is reached only when the query returns no rows, so an empty table yields null
			// rather than an empty list.
			listaBandos=null;
		}catch(Exception ex){
			listaBandos =null;
			Log.e("Acceso a datos", "Error! al conectar bbdd ",ex.getCause());
		}
		return listaBandos;
	}
	
	
	/**
	 * Descarga los últimos bandos desde un ultimo número
	 * @param ultimoID id del último bando 
	 * @param codMun	id de un municipio en específico, 0 todos
	 * @param codEve	id de un evento específico, 0 todos
	 * @return ArrayList con los bandos descargados, null si falla la descarga
	 */
	public ArrayList<Bandos> descargarUltimosBandos(int ultimoID,int codMun,int codEve){
		
		JSONArray respJSON;
		ArrayList<Bandos> bandos=null;
		Bandos bando;
		HttpClient httpClient = new DefaultHttpClient();
		// The three ints are appended unencoded, with ultimoID placed directly after
		// Constantes.urlID.
		HttpGet peticion =new HttpGet(Constantes.urlID+ ultimoID+"&codMun="+ codMun+"&codEve="+codEve);
		peticion.setHeader("content-type", "application/json");
		
	   try{
		    HttpResponse resp = httpClient.execute(peticion);		    
		    String respStr = EntityUtils.toString(resp.getEntity(),"UTF-8");
		    respJSON = new JSONArray(respStr);
		    JSONObject obj;
		    int id,esEvento,codTipo,codMunicipio;
		    String fecha,titulo,mensaje,fechaFinEvento;
		    SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		   
		    bandos=new ArrayList<Bandos>();
		    
		    for (int i=0;i<respJSON.length();i++){
			    obj = respJSON.getJSONObject(i);
			    id=obj.getInt("id");
			    fecha= obj.getString("fecha");
			    // Apostrophes are replaced by the acute accent ´ before the text is stored or
			    // shown.
			    mensaje=obj.getString("mensaje").replace("'", "´");
			    titulo=obj.getString("titulo").replace("'", "´");
			    codTipo= obj.getInt("codTipo");
			    codMunicipio=obj.getInt("codMunicipio");
			    esEvento=obj.getInt("esEvento");
			    fechaFinEvento = obj.getString("fechaFinRegistro");
			    
			    // For a plain bando, the end date is the publication date and codEvento is -1. For
			    // an event, codEvento is the bando's own id, which apuntarseEvento later matches
			    // on.
			    if(esEvento ==0){
			    	//Es un bando con lo cual la fecha final es la misma que la actual
			    	bando=new Bandos(id, formatoDelTexto.parse(fecha), codMunicipio, codTipo, titulo, mensaje, 
					    		  0, formatoDelTexto.parse(fecha), -1);
			    }else{
			    	bando=new Bandos(id, formatoDelTexto.parse(fecha), codMunicipio, codTipo, titulo, mensaje, 
					    		  esEvento, formatoDelTexto.parse(fechaFinEvento), id);
			    }
			    			    
			    //Meto los bandos en en array
			    bandos.add(bando);
		    }
		}catch(Exception ex){
			// Any failure, also one inside the loop, returns null rather than the items parsed so far.
			Log.e("ServicioRest",ex.getLocalizedMessage(),ex);
			bandos=null;
		}
		return bandos;
	}
	
	/**
	 * Apuntarse al servicio WebServices
	 * @param codEve	id del Evento en el que apuntamos
	 * @param codCli	id del cliente registrado en el sistema
	 * @param nombre	nombre de la persona que se registra
	 * @param apellidos	apellidos de la persona que se registra
	 * @param telefono	teléfono de persona que se registra
	 * @param DNI		DNI de la persona que se registra
	 * @param cantidad	Cantidad a apuntar
	 * @return		devuelve si la operación se relizado correctamente
	 */
	public boolean WSapuntarse(String codEve, String codCli, String nombre, String apellidos, String telefono, String DNI, String cantidad){
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet peticion =new HttpGet(Constantes.urlApuntarse+"codEve="+codificarParametro(codEve)+"&codCli="+codificarParametro(codCli)+"&nombre="+codificarParametro(nombre)+"&apellidos="+codificarParametro(apellidos)+"&DNI="+codificarParametro(DNI)+"&telefono="+codificarParametro(telefono)+"&cantidad="+codificarParametro(cantidad));	
		peticion.setHeader("content-type", "text/plain");
		
	   try{
		    HttpResponse resp = httpClient.execute(peticion);		    
		    String respStr = EntityUtils.toString(resp.getEntity(),"UTF-8");
		    // Only a body exactly equal to "OK" counts as success. Surrounding whitespace or any
		    // other text returns false.
		    if(respStr.equals("OK")){
		    	return true;
		    }else{
		    	return false;
		    }
		}catch(Exception ex){
			Log.e("ServicioRest-Apuntarse",ex.getLocalizedMessage(),ex);
		}
	   return false;
	}
	
	/**
	 * Codifica un valor para usarlo como parámetro de la URL
	 * @param valor	valor a codificar
	 * @return valor codificado
	 */
	private static String codificarParametro(String valor){
		// A null value is sent as the literal text "null".
		if(valor==null){
			return "null";
		}
		try{
			return URLEncoder.encode(valor, "UTF-8");
		}catch(UnsupportedEncodingException ex){
			// UTF-8 is a charset every Java platform must support, so this fallback should not be
			// reached.
			return valor;
		}
	}
}
