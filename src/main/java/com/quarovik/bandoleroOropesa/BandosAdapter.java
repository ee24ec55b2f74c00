/*
 * Backs the notices list with two row layouts: plain notices, and event rows that carry a sign-up
 * button. Tapping the button checks the event date, then the stored profile through
 * comprobarDatos, then connectivity, and opens a dialog asking how many will attend. Accepting
 * that dialog starts TareaApuntarse, which calls the web service off the UI thread. On success it
 * sets apuntado on the matching visible row and rebinds it. customDialog is shared by both
 * dialogs, and rows are recycled through the ViewHolder kept in each view's tag.
 */
package com.quarovik.bandoleroOropesa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BandosAdapter extends BaseAdapter{

	
	/**
	 * Stored as given, so changes to the caller's list or to its elements show up in this adapter.
	 */
	private final ArrayList<Bandos> bandos;
	private final Activity actividad;
	/**
	 * Holds whichever dialog mostrar or mostrarNoDatos built last; the button listeners dismiss
	 * through this field.
	 */
	Dialog customDialog = null;
	boolean okDatos=false;
	boolean cancelDatos=false; 
	
	public BandosAdapter(Activity actividad, ArrayList<Bandos> bandos){
		
		super();
		this.actividad=actividad;
		this.bandos=bandos;
	}

	@Override
	public int getCount() {
		return bandos.size();
	}

	@Override
	public Object getItem(int position) {
		return bandos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// ListView recycles each type separately, so the convertView handed to getView always
		// matches the type that getItemViewType returns for that position.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		Bandos bando=this.bandos.get(position);
		// esEvento 0 picks the plain layout (type 0). Any other value, including -1 from the empty
		// constructor, picks the event layout.
		return ((bando.esEvento==0)? 0 : 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View item=convertView;

		// Only event rows replace these with views from the layout; for plain rows they stay
		// detached placeholders.
		TextView txtApuntado = new TextView(actividad);
		Button btnApuntarse = new Button(actividad);
		
		TextView fecha;
		TextView bando;
		TextView txtTitulo;
		
		// Debido al uso de ViewHolder no hace falta ya usar usar un ArrayAdapter para 
		// construir las entradas, usamos directamente un baseadapter.
		
		if (item==null){
			ViewHolder vh=new ViewHolder();
			
			if ((getItemViewType(position)==0)){
				LayoutInflater inflater=actividad.getLayoutInflater();
				// With a null root the attachToRoot flag is ignored, and the inflated layout's
				// root is returned.
				item=inflater.inflate(R.layout.row, null, true); 
			} else {
				LayoutInflater inflater=actividad.getLayoutInflater();
				item=inflater.inflate(R.layout.row_evento, null, true);
		
				
				// Only the event layout has these ids, so the holder's button and label stay null
				// for plain rows.
				txtApuntado = (TextView) item.findViewById(R.id.TxtApuntarse);
				btnApuntarse = (Button) item.findViewById(R.id.btnApuntarse);
				
				vh.btnApuntarse=btnApuntarse;
				vh.apuntado = txtApuntado;		
			}
			fecha=(TextView) item.findViewById(R.id.txtFechaRow);
			bando=(TextView) item.findViewById(R.id.txtMensajeRow);
			txtTitulo=(TextView) item.findViewById(R.id.txtTitulo);
			
			
			vh.fecha=fecha;
			vh.mensaje=bando;
			vh.titulo=txtTitulo;
			vh.IdBBDD=bandos.get(position).id;
			
			
			
			// Guardamos en el tag los datos del row. Pero solo los importantes y que tenemos que cambiar
			item.setTag(vh);
		} else{
			// A recycled view takes its references from the tag instead of calling findViewById
			// again.
			ViewHolder vh=(ViewHolder) item.getTag();
			bando=vh.mensaje;
			fecha=vh.fecha;
			txtTitulo = vh.titulo;
			
			// Event views are only handed back for event positions, so vh.btnApuntarse is non-null
			// here.
			if ((getItemViewType(position)==1)){
				btnApuntarse=vh.btnApuntarse;
				txtApuntado=vh.apuntado;
			}
		}
		
		if ((getItemViewType(position)==1)){ // Eventos
			
			// These are copied into final locals so the click listener captures this position's
			// values. The listener is replaced on every bind, so a recycled button acts for the
			// row it currently shows.
			final int codEvento=bandos.get(position).codEvento;
			final Date fechaEvento=bandos.get(position).fechaEvento;
			final int esEvento=bandos.get(position).esEvento;
			
			// Si ya esta apuntado se muestra el texto en lugar del boton
			if (bandos.get(position).apuntado==0){
				txtApuntado.setVisibility(View.GONE);
				btnApuntarse.setVisibility(View.VISIBLE);
			} else {
				btnApuntarse.setVisibility(View.GONE);
				txtApuntado.setVisibility(View.VISIBLE);
			}
			

			btnApuntarse.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Date fecha=new Date();
					
					// Sign-up is allowed only while the current time is before fechaEvento.
					// fechaEvento must be non-null, because Date.before dereferences its argument.
					if (fecha.before(fechaEvento)){
					
						// The profile is checked before connectivity, so missing data sends the
						// user to the options screen even when offline.
						if (!comprobarDatos(actividad)){
							mostrarNoDatos(actividad);
						}else{
							if (MainActivity.getInstance().isOnline()){
								mostrar(actividad,""+codEvento);
							}else{
								Toast.makeText(MainActivity.getInstance(), "No hay conexión a internet", Toast.LENGTH_LONG).show();
							}
						}
					}else{
						Toast.makeText(actividad, "El periodo para apuntarse a expirado", Toast.LENGTH_LONG).show();
					}
				}
			});
			
		}
		
		// El mensaje del row reutilizado se cambia por el del bando que muestra ahora
		((ViewHolder) item.getTag()).mensajeLlano=bandos.get(position).mensaje;
		
		// Formats the notice date as day/month/year with 24-hour hours:minutes. fecha must be
		// non-null here.
		SimpleDateFormat formatoFecha= new SimpleDateFormat("dd/MM/yyyy HH:mm");
		fecha.setText(formatoFecha.format(bandos.get(position).fecha));
		bando.setText(bandos.get(position).mensaje.toString());
		
		Linkify.addLinks(bando, Linkify.WEB_URLS); // Asi si detecta los links y los coloca y se pueden pinchar
		bando.setMovementMethod(null);
		txtTitulo.setText(bandos.get(position).titulo);
		
		return item;
	}
	

    /**
     * Builds a non-cancelable dialog asking for the number of attendees. The back key cannot close
     * it, only its two buttons can.
     */
    public void mostrar(final Context contexto, final String codEve) {
        customDialog = new Dialog(contexto, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_apuntarse);
        
        
        final EditText txtCuantos = (EditText) customDialog.findViewById(R.id.txtNumeroApuntados);

        Button btnaceptar = (Button) customDialog.findViewById(R.id.aceptar);
        btnaceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
            	// The dialog is dismissed before validation, so an empty count closes it and the
            	// user must tap the sign-up button again.
            	customDialog.dismiss();
            	
            	 String cuantos= txtCuantos.getText().toString();
            	 
            	 Toast.makeText(contexto, cuantos, Toast.LENGTH_SHORT).show();
            	 
            	 // Recogemos los datos del shared preference
            	 SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(contexto);
         		 String nombre = pref.getString("opcNombre", "");
         		 String apellidos = pref.getString("opcApellidos", "");
        	 	 String dni = pref.getString("opcDNI", "");
         		 TelephonyManager mTelephonyManager = (TelephonyManager)MainActivity.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
         		 // getLine1Number can return null or an empty string when the number is not
         		 // available; the value is passed on as it is.
         		 String telefono = mTelephonyManager.getLine1Number();
            	 
            	 // Only emptiness is checked, and the count text goes to the service unparsed.
            	 if (!cuantos.equals("")){
            		 
            		 TareaApuntarse tareaApuntarse= new TareaApuntarse();
        			 
        			 // The array order is event code, municipality code, name, surname, phone,
        			 // DNI, count. doInBackground forwards these positions to WSapuntarse in that
        			 // order.
        			 tareaApuntarse.execute(new String[] { codEve, ""+Constantes.codMun, nombre, apellidos, telefono, dni,cuantos });
            		 

            	 }else{
            		 Toast.makeText(contexto, "No ha puesto cuantos paraticipareis",Toast.LENGTH_LONG).show();
            	 }
            	
            }
          
        });

        Button btncancelar = (Button) customDialog.findViewById(R.id.cancelar);
        btncancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                Toast.makeText(contexto, "No se ha apuntado", Toast.LENGTH_SHORT).show();
                
            }
        });

    
        customDialog.show();
    }
    
    
    
    
    /**
     * Shown when comprobarDatos fails. Accept opens OpcionesActivity so the profile can be filled
     * in, while cancel only shows a toast. contexto must be an Activity, because the accept
     * listener casts it.
     */
    public void mostrarNoDatos(final Context contexto) {
        customDialog = new Dialog(contexto, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_no_datos);

        /*
         * En el método OnClick() describimos la acción que debe realizarse.
         * Al pulsar aceptar el dialogo desaparece y se abren las opciones.
         */
        Button btnaceptar = (Button) customDialog.findViewById(R.id.aceptar);
        btnaceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();

                ((Activity) contexto).startActivity(new Intent(contexto, OpcionesActivity.class));

            }
        });

        Button btncancelar = (Button) customDialog.findViewById(R.id.cancelar);
        btncancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                okDatos = false;
                Toast.makeText(contexto, "No rellenar datos", Toast.LENGTH_SHORT).show();
            }
        });

        //Ahora sí lanzamos el dialog con el método show().
        customDialog.show();
    }
    
    
    /**
     * Returns true only when name, surname and DNI are all non-empty. Missing keys default to "",
     * so they count as empty. Phone and attendee count are not checked here.
     */
    boolean comprobarDatos(Context contexto){
    	
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(contexto);

		String nombre = pref.getString("opcNombre", "");
		String apellidos = pref.getString("opcApellidos", "");
		String dni = pref.getString("opcDNI", "");
		
    	if (nombre.equals("") || apellidos.equals("") || dni.equals("")){
    		return false;
    	}else{
    		return true;
    	}
    	
    	
    }
	
    
    /**
     * Stored as the row view's tag in getView; btnApuntarse and apuntado are filled only for event
     * rows.
     */
    public static class ViewHolder{
    	TextView mensaje;
    	TextView titulo;
    	String	mensajeLlano;
    	TextView fecha;
    	Integer IdBBDD;
    	TextView apuntado;
    	Button btnApuntarse;
    	int codEvento;
    	Date fechaEvento;
    	int esEvento;
    	
    }
    
    /**
     * Takes the seven strings built in mostrar. doInBackground checks connectivity again, calls
     * WSapuntarse, and only when that returns true records the sign-up with apuntarseEvento and
     * sets correctoApuntado, which onPostExecute then reads on the UI thread.
     */
    public class TareaApuntarse extends AsyncTask<String, Integer, String> {

 		private boolean correctoApuntado = false;
     	
     	@Override
 		protected void onPreExecute() {

 		}


 		@Override
 		protected String doInBackground(String... params) {

 			try {

 				// Connectivity can change between the tap and this run. The toast is posted with
 				// runOnUiThread because this code runs on a background thread.
 				if (MainActivity.getInstance().isOnline()) {

 					Datos d = new Datos();
 					
 					if (d.WSapuntarse(params[0],params[1],params[2],
 							params[3],params[4],params[5],params[6])){
 						
 						d.apuntarseEvento(MainActivity.getInstance(), params[0]);
 						correctoApuntado=true;
 					}

 				} else {
 					MainActivity.getInstance().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(MainActivity.getInstance(), R.string.NoOnline, Toast.LENGTH_LONG).show();
						}
					});
 				}

 			} catch (Exception ex) {

 				// Any exception is logged and leaves correctoApuntado false, so onPostExecute
 				// shows the error toast.
 				Log.e("TareaApuntarse", ex.toString(),ex);
 			}
 			// Devolvemos el cod Evento por si tenemos que cambiar el 
 			// txtStatico
 			return params[0];
 		}

 		@Override
 		protected void onPostExecute(String result) {

 			if (correctoApuntado){
 				
 				if (result!=""){
 					
 					// ACTUALIZAR EL EVENTO DONDE ESTABA EL BOTON PULSADO ESTATICAMENTE
 					// Cambiatos para que salga el textView de apuntado

 					// Necesitamos el listview para poder recorrerlo
 					ListView list = MainActivity.getInstance().lstBandos;
 					
 					// Aqui cogemos el primero elemento visible y el ultimo. Los estaticos, el resto no se ven ni necesario hacer cambios.
 					int start = list.getFirstVisiblePosition(); 
 					// Only rows on screen are searched, so apuntado changes in memory only if the
 					// event's row is visible.
 					int j = list.getLastVisiblePosition();
 					for(int i=start; i<=j; i++) 
 					{
 						// Miramos en todos los items visibles
 				        Bandos b= (Bandos) list.getItemAtPosition(i);
 				        // parseInt succeeds because result is the codEvento string built as
 				        // ""+codEvento in getView.
 				        if (Integer.parseInt(result)==b.codEvento){
 				        	b.apuntado=1;
 				    		// Example: if the first visible position is 10 and the match is at 13,
 				    		// the child index is 3.
 				    		View view = list.getChildAt(i-start); // Los hijos de la lista son solo los items visibles, por eso se resta la primera posicion visible
 				    		// Rebinding the existing child through getView swaps the button for
 				    		// the signed-up label without notifying the whole list.
 				    		list.getAdapter().getView(i, view, list);
 				    		
 				    		// Stops at the first visible row with this event code.
 				    		break;
 				        }
 					}
 					
 					

 				}else{
 					
 					Toast.makeText(MainActivity.getInstance(), "Ha ocurrido un error al apuntarse", Toast.LENGTH_LONG).show();
 				}

 			} else {
 				
 				Toast.makeText(MainActivity.getInstance(), "Ha ocurrido un error al apuntarse", Toast.LENGTH_LONG).show();
 			}
 		}

 	}
}
