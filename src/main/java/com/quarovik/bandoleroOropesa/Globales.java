package com.quarovik.bandoleroOropesa;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class Globales {
	/**
	 * This is a process-wide static counter. It starts again at 0 whenever the process is
	 * recreated.
	 */
	public static int numeroNotificacionesPentientes=0;
	
	/**
	 * Guarda un dato en las preferencias por defecto compartida
	 * @param con	Contexto de la aplicación
	 * @param variable	Variable que se quiere modificar
	 * @param data	Dato que se quiere poner
	 */
	public static void saveData(Context con, String variable,String data) {
		 	try{
		 		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(con);
			    // commit() writes synchronously and blocks the calling thread until the value is
			    // stored.
			    sharedPref.edit().putString(variable,data).commit();
		 	}catch(Exception ex) {
		 		Log.e("Guardar preferencia",ex.getMessage());
		 	}	        
	}
}
