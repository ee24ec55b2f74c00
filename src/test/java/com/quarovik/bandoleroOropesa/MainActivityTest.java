package com.quarovik.bandoleroOropesa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDebug;
import android.net.ConnectivityManager;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Context contexto = RuntimeEnvironment.getApplication();

	@Before
	public void sinConexion() {
		shadowOf((ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void sinConexionMuestraLosBandosGuardadosConElEvento() {
		ArrayList<Bandos> guardados = new ArrayList<>();
		guardados.add(new Bandos(1, new Date(1000000L), 12594, 1, "Corte de agua", "Sin agua", 0, new Date(1000000L), -1));
		guardados.add(new Bandos(2, new Date(2000000L), 12594, 3, "Cena", "Apuntaos", 1, new Date(System.currentTimeMillis() + 86400000L), 2));
		new Datos().insertarNuevosBandos(contexto, guardados);
		int abiertas = SQLiteDebug.getDatabaseInfo().dbStats.size();

		ListView lista = Robolectric.buildActivity(MainActivity.class).setup().get().lstBandos;

		assertEquals("No hay conexión a internet", ShadowToast.getTextOfLatestToast());
		assertEquals(2, lista.getCount());
		assertEquals(abiertas, SQLiteDebug.getDatabaseInfo().dbStats.size()); // la BBDD se cierra tras leerla
		View evento = lista.getAdapter().getView(0, null, lista);
		assertEquals("Cena", DescargaTest.texto(evento, R.id.txtTitulo));
		assertEquals(View.VISIBLE, evento.findViewById(R.id.btnApuntarse).getVisibility());
		assertEquals(View.GONE, evento.findViewById(R.id.TxtApuntarse).getVisibility());
		assertEquals("Sin agua", DescargaTest.texto(lista.getAdapter().getView(1, null, lista), R.id.txtMensajeRow));
	}

	@Test
	public void configurarAbreLasOpcionesDondeSeGuardanLosDatos() {
		MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(actividad).clickMenuItem(R.id.ItmConfiguraricon);
		Intent abierta = shadowOf(actividad).getNextStartedActivity();
		assertEquals(OpcionesActivity.class.getName(), abierta.getComponent().getClassName());

		OpcionesActivity opciones = Robolectric.buildActivity(OpcionesActivity.class, abierta).setup().get();
		BandosAdapter adaptador = new BandosAdapter(actividad, new ArrayList<Bandos>());
		((EditTextPreference) opciones.findPreference("opcNombre")).setText("Ana");
		((EditTextPreference) opciones.findPreference("opcApellidos")).setText("Gil");
		assertFalse(adaptador.comprobarDatos(actividad));
		((EditTextPreference) opciones.findPreference("opcDNI")).setText("12345678Z");
		assertTrue(adaptador.comprobarDatos(actividad));
	}

	@Test
	public void salirCierraLaActividad() {
		MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(actividad).clickMenuItem(R.id.ItmSalir);
		assertTrue(actividad.isFinishing());
	}

	@Test
	public void guardaUnaPreferenciaYLeeElTelefono() {
		Globales.saveData(contexto, "opcNombre", "Ana");
		assertEquals("Ana", PreferenceManager.getDefaultSharedPreferences(contexto).getString("opcNombre", ""));

		shadowOf((TelephonyManager) contexto.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("600111222");
		assertEquals("600111222", Robolectric.buildActivity(MainActivity.class).setup().get().getPhoneNumber());
	}
}
