package com.quarovik.bandoleroOropesa;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Pantalla de opciones con los datos personales (opcNombre, opcApellidos, opcDNI) que se
 * guardan en las preferencias por defecto compartidas
 */
public class OpcionesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferencias);
	}
}
