/*
 * Shows stored bandos in a list and keeps it in step with a REST service and a local database
 * through Datos. On resume or refresh, an online device runs tareaDescargarBandos, which fetches
 * entries newer than the last stored ids, saves them and reloads the first page from the database;
 * offline, that page is read directly. The "more" item raises pagina and TareaCargarMasBandos
 * rereads a longer list, while a long press offers delete or share. The tasks share bandos,
 * pDialog and cargando with the activity: each background step writes bandos and its onPostExecute
 * or onCancelled shows it.
 */
package com.quarovik.bandoleroOropesa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

	/**
	 * Static reference set in onCreate and returned by getInstance; it stays null until the first
	 * onCreate runs.
	 */
	private static MainActivity actividadPrinicipal;
	ArrayList<Bandos> bandos;
	ListView lstBandos;
	/**
	 * Number of pages the list should hold; onCreate starts it at 1 and each "more" selection adds
	 * one before loading.
	 */
	int pagina;
	ProgressDialog pDialog;
	/**
	 * True while a download task runs. It is cleared on success or failure, when the dialog is
	 * cancelled, and in onCancelled.
	 */
	boolean cargando=false;
	TareaCargarMasBandos tareaCargarMas;
	tareaDescargarBandos tareaDescarga; 
	/**
	 * Last bando id and last event code read from the database by the download task; they are the
	 * starting point of its search for the highest values.
	 */
	int ultimoBando;
	int ultimoEvento;
	String id;
	IntentFilter myFilter;  
	MenuItem itmMas;
	MenuItem itmMenos;
	MenuItem itmSalir;
	
	
	public static MainActivity getInstance(){
	    return actividadPrinicipal;
	  }
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Assigning the static field here is what lets the long-press dialog reach the list
		// through getInstance().
		this.actividadPrinicipal = this;
		// With readAgain false, defaults from preferencias are written only for keys that have
		// never been set.
		PreferenceManager.setDefaultValues(this,
                R.xml.preferencias,
                false);
				try
				{ 

					lstBandos=(ListView) findViewById(R.id.lstBandos);
					pagina=1;
					//Añadimos un listener para el long click sobre el item para mostrar un dialogo con opciones
					lstBandos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					    @Override
					    public boolean onItemLongClick(AdapterView<?> parent, final View view, final int index, long itemId) {
					        // index is the index of the clicked item
					    	
					    	final String[] opc = { "Eliminar","Compartir..."};
					    	try
					    	{
					        // A dialog is only built while the activity is not closing; any other
					        // error in building it is only logged.
					        if(isFinishing() == false)
					        {
					    	AlertDialog opciones = new AlertDialog.Builder(MainActivity.this)
                            .setTitle("Opciones")
                            .setIcon(R.drawable.ic_launcher)
                            .setItems(opc, new DialogInterface.OnClickListener() {
                            
                            public void onClick(DialogInterface dialog, int selected) {
                               
                            	try
                            	{
                            		// Choice 0 is "Eliminar" and 1 is "Compartir...", matching the
                            		// order of opc.
                            		if (selected==0)
                            		{
                            			//Obtenemos el item 
                            			
                            			Bandos b =getInstance().bandos.get(index);
                            			
                            			//lanzamos la tarea que elimina el bando y recarga la lista
                            			
                            			tareaEliminarYcargar eliminarAsinc = new tareaEliminarYcargar();
                            			// index is the clicked list position and is read from the
                            			// bandos field, so it lines up while the adapter holds
                            			// that same list; the id travels as a string and the
                            			// delete runs off the UI thread.
                            			eliminarAsinc.execute(b.id+"");
                                        // The toast appears as soon as the task is queued, before
                                        // the delete has finished; the task's onPostExecute
                                        // reports the real outcome.
                                        Toast.makeText(getApplicationContext()
                                        		, "Bando eliminado" 
                                                 , Toast.LENGTH_SHORT).show();
                                        
                                        
                            		}
                            		else if (selected==1)
                            		{
                            			 // Share text comes from the row's ViewHolder, which
                            			 // BandosAdapter stores as the view tag: the plain message
                            			 // becomes the body and the shown title the subject.
                            			 BandosAdapter.ViewHolder vh =(BandosAdapter.ViewHolder) view.getTag();
			                  	    	 String mensaje = vh.mensajeLlano;
			                  	    	 String titulo = (String) vh.titulo.getText();
			                  	         
			                  	         
 	
			                  	         Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND); 
			                  	         shareIntent.setType("text/plain");
			                  	         shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, mensaje);
			                  	         shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, titulo);
			                  	       
			                  	           String urlToShare = "http://stackoverflow.com/questions/7545254";

			                  	           Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			                  	           intent.setType("text/plain");
			                  	           intent.putExtra(android.content.Intent.EXTRA_TEXT, urlToShare);

			                  	           

			                  	           // See if official Facebook app is found
			                  	           List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
			                  	           for (ResolveInfo info : matches) {
			                  	               if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
			                  	                   intent.setPackage(info.activityInfo.packageName);
			                  	                   break;
			                  	               }
			                  	           }

			                  	         // The chooser lets the user pick any app that accepts a
			                  	         // plain-text ACTION_SEND.
			                  	         startActivity(Intent.createChooser(shareIntent, "Compartir")); 
                            			
                            		}
                            		}
                            	catch(Exception ex)
                             	   { 
                            		 
                            		 // A failure in either option is shown to the user and logged
                            		 // instead of ending the activity.
                            		 Toast.makeText(getApplicationContext()
                                             ,                    	ex.getMessage()
                                                      , Toast.LENGTH_LONG).show();
                            		 
                            		 Log.e("Error whatsapp", "Error: ", ex);
                                          
                                    	
                            	   }
                            } 




                        
                        })  
                        .create();
                        opciones.show();
					        }
					    }
					    	catch (Exception ex)
					    	{
					    		Log.e("Error del menu", "No abre el menu porque: ", ex);
					    	}
					       
					      
					        return true; // if true consumed the event and the event-chain stops here
					    }

				});
				}
				catch(Exception ex)
				{
					// Errors while wiring the list are only shown as a toast; the activity stays
					// open.
					Toast toast = Toast.makeText(getApplicationContext(),ex.getMessage(), Toast.LENGTH_SHORT);
	                toast.show(); 
				}
			}	
	
	
	
/**
 * Returns the line number reported by the telephony service; the value depends on the device and
 * SIM and can be empty or null.
 */
public String getPhoneNumber(){
    TelephonyManager mTelephonyManager;
    mTelephonyManager = (TelephonyManager)
    getSystemService(Context.TELEPHONY_SERVICE);
    return  mTelephonyManager.getLine1Number();
}



@Override
/**
 * Metodo que se activa cuando la actividad pasa a primer plano
 */
protected void onResume() {
	try
	{ 
		super.onResume();
		
		// Clearing notifications and resetting the shared counter means MyBoardcastReceiver starts
		// again at "Hay 1 bando nuevo" after the user has seen the list.
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
		//cancel the notification that we started. 
		nm.cancelAll();
		Globales.numeroNotificacionesPentientes=0;
		
	// Online, the download task refreshes and shows the list; offline, only the first page,
	// Constantes.bandosEnPantalla rows from offset 0, is read from the local database.
	if (isOnline())
	{
		//Cargamos los bandos desde el servicio REST
		descargarBandos();
	}
	else
	{
		Toast.makeText(this, "No hay conexión a internet", Toast.LENGTH_SHORT).show();
		Datos d = new Datos();
		bandos=d.cargarBandosDesdeBBDD(this,0,Constantes.bandosEnPantalla);
		mostrarBandos(bandos);
	}
	}
	catch(Exception ex)
	{
		Toast toast = Toast.makeText(getApplicationContext(),ex.getMessage(), Toast.LENGTH_SHORT);
        toast.show(); 
	}
}





@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.main, menu);
	// Returning true makes the inflated menu visible.
	return true;
}



	  
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	// Handle item selection
	switch (item.getItemId()) {
	
	// Same refresh path as onResume, but the pending-notification counter is not reset here.
	case R.id.ItmActualizar:
	{
		//Borramos la barra del icono
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
		//cancel the notification that we started. 
		nm.cancelAll();
		
		//cargamos bandos
		if (isOnline())
		{
			//Descargar bandos del servicio REST
			descargarBandos();
			
		}
		else
		{
			Toast.makeText(this, "No hay conexion a internet", Toast.LENGTH_SHORT).show();
			Datos d = new Datos();
			bandos=d.cargarBandosDesdeBBDD(this,0,Constantes.bandosEnPantalla);
			mostrarBandos(bandos);
		}
		break;
	}
	
	case R.id.ItmConfiguraricon:
	{
		Intent i = new Intent(this , OpcionesActivity.class);
		startActivity(i);
		return super.onOptionsItemSelected(item);
	}
	case R.id.ItmVerMas:
	{
		//Cargar anteriores bandos desde la base de datos
		
		pagina=pagina+1;
		
		// The dialog must exist before the task starts, because TareaCargarMasBandos.onPreExecute
		// only attaches a cancel listener and shows it.
		pDialog = new ProgressDialog(this);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage("Cargando...");
		pDialog.setCancelable(true);
		pDialog.setMax(100);
		
		tareaCargarMas = new TareaCargarMasBandos();
        // The new page count reaches doInBackground as params[0].
        tareaCargarMas.execute(pagina);
		
		break;
	}
	case R.id.ItmSalir:
	{
		finish();
		break;
	}
		
	
		
	default:
		
		
		// Items not matched go to the superclass; the matched cases reach the final return true,
		// except the settings item, which returns the superclass result.
		return super.onOptionsItemSelected(item);
	}
	
	
	return true;
}


public boolean isOnline() {
    ConnectivityManager cm =
        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    // No active network counts as offline, as does one that exists but is not connected.
    if (netInfo != null && netInfo.isConnected()) {
        return true;
    }
    return false;
}
  


/**
 * Descarga los ultimos bandos desde el servicio REST
 */
private void descargarBandos()
{
	//Comprobamos que no este corriendo
	if (!cargando)
	{
	
		cargando=true;
		//se lanza la tarea que desplegará el dialogo de progreso
		tareaDescarga = new tareaDescargarBandos();
		// execute runs onPreExecute, which shows the dialog, on this thread before doInBackground
		// starts on a background thread.
		tareaDescarga.execute();
		
	}
} 

/**
 * Metodo para mostrar en el listVieW los datos que se pasan por parametro
 * @param bandos
 */
private void mostrarBandos(ArrayList<Bandos> bandos)
{
	// A null list leaves the current adapter and rows in place; otherwise a new BandosAdapter
	// replaces the whole list.
	if (bandos != null)
	{
	   lstBandos.setAdapter(new BandosAdapter(this, bandos));
	}
	
	
}



/**
 * Clase para la descarga de bandos
 */
public class tareaDescargarBandos extends AsyncTask<Void, Integer, Boolean> {

    @Override
    protected Boolean doInBackground(Void... params) {
            
            try
            {
            	
            	
            		
            	Datos d = new Datos();
            	// When Constantes.borrarBBDD is set, local data is deleted before the last ids are
            	// read.
            	if (Constantes.borrarBBDD)
            		d.eleiminarDatosBBDD(getApplicationContext());
            	
            	
            	//obtenemos el id del ultimo bando y el del ultimo evento
            	int [] ids = d.devolveUltimoId(getApplicationContext());
            	// ids holds the last stored bando id at index 0 and the last event code at index
            	// 1; the service is asked only for entries above them.
            	int id = ids[0];
            	int codEvento = ids[1];
            	
            	
            	ultimoBando=id;
            	ultimoEvento=codEvento;
            	//Busca un bando cuyo id sea mayor que este
            	bandos=d.descargarUltimosBandos(id, Constantes.codMun,codEvento);
            	
            	// A null result skips insertion and the id update, but the list is still reloaded
            	// from the database below.
            	if (bandos != null)
            	{
            		//Insertamos los nuevos bandos
            		d.insertarNuevosBandos(getApplicationContext(),bandos);
            		//obtenemos el maximo id y lo actualizamos
            		int mayor=ultimoBando;
            		int mayorEvento=ultimoEvento;
            		
            		for(Bandos b : bandos)
            		{
            			if (b.id > mayor)
            			{
            				mayor=b.id;
            			}
            			if (b.codEvento > mayorEvento)
            			{	
    	        			mayorEvento=b.codEvento;
	        			}
            		}
            		
            		//Actualizar el ultimo id 
            		d.acutalizarUltimosIds(getApplicationContext(),mayor,mayorEvento);
            	}
            	// The screen shows the first page read back from the database, not the raw
            	// download, and this bandos field is what onPostExecute passes to mostrarBandos.
            	bandos=d.cargarBandosDesdeBBDD(getApplicationContext(),0,Constantes.bandosEnPantalla);

            }
            catch(Exception ex)
            {
            	Log.e("ServicioRest", ex.toString(), ex);
            	// Any failure, network or database, returns false and onPostExecute falls back to
            	// the stored list.
            	return false;
            }
            
            
            return true;
            
    }

    protected void onProgressUpdate(Integer... values) {
            int progreso = values[0].intValue();
            
            pDialog.setProgress(progreso);
    } 

    @Override
    protected void onPreExecute() {
            //Creamos el dialogo de progreso
            
            pDialog = new ProgressDialog(MainActivity.this);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setMessage("Cargando...");
			pDialog.setCancelable(true);
			pDialog.setMax(100);
        	
            // Cancelling the dialog clears cargando so a later refresh can start, and cancel(true)
            // makes AsyncTask call onCancelled instead of onPostExecute, which reloads the stored
            // list.
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    	 cargando=false;
                    	 tareaDescargarBandos.this.cancel(true);
                    }
            });

            //Establecemos el progreso a 0
            pDialog.setProgress(0);
            pDialog.show();

    }

    @Override
    protected void onPostExecute(Boolean result) {
    	if (result)
    	{
    		//cargamos las nuevos bandos en la lista
			mostrarBandos(bandos);
			cargando=false;
			pDialog.dismiss();
			Toast.makeText(MainActivity.this, "Bandos cargados con exito", Toast.LENGTH_SHORT).show();
    	}
    	else
    	{
    		//si falla la descarga se muestran los bandos guardados, como al cancelarla
    		onCancelled();
    		// onCancelled was just called directly to reuse its database reload and reset
    		// cargando; the dialog is closed afterwards.
    		pDialog.dismiss();
    		Toast.makeText(MainActivity.this, "Error al descargar los bandos", Toast.LENGTH_SHORT).show();
    	}
    	
    }


    @Override
    protected void onCancelled() {
            //si se cancela la tarea
    	Datos d =new Datos();
		// Reads the first page from the database on the UI thread and clears cargando so a new
		// download can start.
		bandos=d.cargarBandosDesdeBBDD(MainActivity.this,0,Constantes.bandosEnPantalla);
    	cargando=false;
		mostrarBandos(bandos);
    
    }
}


/**
 * Clase para la carga de bandos de la página anterior
 */
public class TareaCargarMasBandos extends AsyncTask<Integer, Integer, Boolean> {

    /**
     * params[0] is the page number. The query reads page*bandosEnPantalla rows from offset 0. It
     * returns false when loading throws.
     */
    @Override
    protected Boolean doInBackground(Integer... params) {
            
            try
            {
            	Datos d =new Datos();	
            	
            	bandos=d.cargarBandosDesdeBBDD(getApplicationContext(),0,params[0]*Constantes.bandosEnPantalla);
            }
            catch(Exception ex)
            {
            	Log.e("ServicioRest", ex.getLocalizedMessage(), ex);
            	return false;
            }
            
            
            return true;
            
    }

    protected void onProgressUpdate(Integer... values) {
            int progreso = values[0].intValue();
            
            pDialog.setProgress(progreso);
    }

    @Override
    protected void onPreExecute() {
           
            // Cancelling calls cancel(true), so onCancelled shows the first page again instead of
            // onPostExecute running.
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    	 TareaCargarMasBandos.this.cancel(true);
                    }
            });
            
            

            //Establecemos el progreso a 0
            pDialog.setProgress(0);
            pDialog.show();

    }

    @Override
	protected void onPostExecute(Boolean result) {
		
    	if (result)
    	{
    		if (bandos != null)
    		{
    			// An empty result keeps the current rows but still scrolls and closes the dialog.
    			if (bandos.size() >0)
    				mostrarBandos(bandos);
    			
    			pDialog.dismiss();
    			// Scrolls to the first row of the newest page: with pagina 3 and bandosEnPantalla
    			// of 10, row (3-1)*10 = 20 goes to the top; the second argument is the distance
    			// from the top edge in pixels.
    			lstBandos.setSelectionFromTop(((pagina)-1)*Constantes.bandosEnPantalla, Constantes.bandosEnPantalla);
            	// Cleared after use, so the next "more" selection builds a new dialog before
            	// starting the task.
            	pDialog=null;
    		}
    		else
    		{
    			pDialog.dismiss();
    			Toast.makeText(MainActivity.this, "No hay mas bandos viejos", Toast.LENGTH_SHORT).show();
    		}
    		
    	}
    	else
    	{
			// A failed load shows the same message as a null result.
			pDialog.dismiss();
    		Toast.makeText(MainActivity.this, "No hay mas bandos viejos", Toast.LENGTH_SHORT).show();
    	}
    		
    	
    }


    @Override
    protected void onCancelled() {
            //si se cancela la tarea se vuelven a mostrar los primeros bandos
		Datos d =new Datos();	
    	ArrayList<Bandos> bandos=d.cargarBandosDesdeBBDD(MainActivity.this,0,Constantes.bandosEnPantalla);
    	mostrarBandos(bandos);
    }
}


/**
 * Clase para la eliminar un bando y cargar la nueva lista de bandos
 */
public class tareaEliminarYcargar extends AsyncTask<String, Integer, Boolean> {

    @Override
    protected Boolean doInBackground(String... params) {
            
            try
            {
            	Datos d =new Datos();	
            	
            	// params[0] is the bando id as a string; after deleting, the first page is read
            	// back so the list no longer shows it.
            	d.eliminarBando(MainActivity.this, params[0]);
            	bandos=d.cargarBandosDesdeBBDD(getApplicationContext(),0,Constantes.bandosEnPantalla);
            }
            catch(Exception ex)
            {
            	Log.e("ServicioRest", ex.toString(), ex);
            	return false;
            }
            
            
            return true;
            
    }

    protected void onProgressUpdate(Integer... values) {
            int progreso = values[0].intValue();
            
            pDialog.setProgress(progreso);
    }

    @Override
    protected void onPreExecute() {
    		//Creamos el dialogo de progreso
            
            pDialog = new ProgressDialog(MainActivity.this);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setMessage("Cargando...");
			pDialog.setCancelable(true);
			pDialog.setMax(100);
            
            
            // Cancelling leads to onCancelled, which rereads the first page from the database
            // whether or not the delete already ran.
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    	  tareaEliminarYcargar.this.cancel(true);
                    }
            });
            
            

            //Establecemos el progreso a 0
            pDialog.setProgress(0);
            pDialog.show();

    }

    @Override
	protected void onPostExecute(Boolean result) {
		
    	if (result)
    	{
    		mostrarBandos(bandos);
			pDialog.dismiss();
			Toast.makeText(MainActivity.this, "Bandos cargados con exito", Toast.LENGTH_SHORT).show();
    	}
    	else
    	{
    		pDialog.dismiss();
    		Toast.makeText(MainActivity.this, "Error al eliminar el bando", Toast.LENGTH_SHORT).show();
    	}
    	
    }


    @Override
    protected void onCancelled() {
            //si se cancela la tarea se recarga la lista desde la base de datos
    	Datos d =new Datos();	
    	bandos=d.cargarBandosDesdeBBDD(MainActivity.this,0,Constantes.bandosEnPantalla);    	
    	mostrarBandos(bandos);
    }
}



}
