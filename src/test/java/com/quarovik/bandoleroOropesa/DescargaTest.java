package com.quarovik.bandoleroOropesa;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.ServicioBandos;

/** Los trabajos que pasan por el servicio web, con su sustituto de stubs/ en un puerto libre */
@RunWith(RobolectricTestRunner.class)
public class DescargaTest {

	private static final String ABIERTO = "2036-12-31 23:59:59";

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();
	private final Context contexto = RuntimeEnvironment.getApplication();
	private Path datos;
	private ServicioBandos servicio;

	@Before
	public void arrancarServicio() throws IOException {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		datos = carpeta.newFile("bandos.tsv").toPath();
		servicio = new ServicioBandos(datos, 0);
		Constantes.urlID = "http://127.0.0.1:" + servicio.puerto() + "/bandosV2?id=";
		Constantes.urlApuntarse = "http://127.0.0.1:" + servicio.puerto() + "/apuntarse?";
	}

	@After
	public void pararServicio() {
		servicio.parar();
	}

	/** Añade al servicio los bandos desde..hasta, uno por hora desde el 1/1/2026 */
	private void anadir(int desde, int hasta, int esEvento, String finRegistro) throws IOException {
		for (int id = desde; id <= hasta; id++) {
			String fecha = LocalDateTime.of(2026, 1, 1, 0, 0).plusHours(id).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
			Files.writeString(datos, id + "\t" + fecha + "\t12594\t1\t" + esEvento + "\t" + (finRegistro == null ? fecha : finRegistro)
					+ "\tTitulo " + id + "\tMensaje " + id + "\n", StandardOpenOption.APPEND);
		}
	}

	private MainActivity abrir() {
		MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		return actividad;
	}

	private void menu(MainActivity actividad, int item) {
		shadowOf(actividad).clickMenuItem(item);
		shadowOf(getMainLooper()).idle();
	}

	/** El texto de la vista id de una fila de la lista */
	static String texto(View fila, int id) {
		return ((TextView) fila.findViewById(id)).getText().toString();
	}

	private static String titulo(ListView lista, int posicion) {
		return texto(lista.getAdapter().getView(posicion, null, lista), R.id.txtTitulo);
	}

	private int guardados() {
		return new Datos().cargarBandosDesdeBBDD(contexto, 0, 100).size();
	}

	@Test
	public void abrirDescargaLosNuevosYActualizarSoloLosSiguientes() throws IOException {
		anadir(1, 21, 0, null);
		anadir(22, 22, 1, ABIERTO);
		ListView lista = abrir().lstBandos;
		assertEquals(20, lista.getCount());
		View primera = lista.getAdapter().getView(0, null, lista);
		assertEquals("01/01/2026 22:00", texto(primera, R.id.txtFechaRow));
		assertEquals("Titulo 22", texto(primera, R.id.txtTitulo));
		assertEquals("Mensaje 22", texto(primera, R.id.txtMensajeRow));
		assertArrayEquals(new int[] { 22, 22 }, new Datos().devolveUltimoId(contexto));
		assertEquals(22, guardados());

		anadir(23, 23, 0, null);
		MainActivity actividad = abrir();
		menu(actividad, R.id.ItmActualizar);
		assertEquals("Titulo 23", titulo(actividad.lstBandos, 0));
		assertEquals("Titulo 22", titulo(actividad.lstBandos, 1));
		assertEquals(23, guardados());
		assertArrayEquals(new int[] { 23, 22 }, new Datos().devolveUltimoId(contexto));
	}

	@Test
	public void verMasMuestraLosViejosOAvisaQueNoHay() throws IOException {
		MainActivity actividad = abrir();
		menu(actividad, R.id.ItmVerMas);
		assertEquals("No hay mas bandos viejos", ShadowToast.getTextOfLatestToast());

		anadir(1, 25, 0, null);
		menu(actividad, R.id.ItmActualizar);
		assertEquals(20, actividad.lstBandos.getCount());
		menu(actividad, R.id.ItmVerMas);
		assertEquals(25, actividad.lstBandos.getCount());
		assertEquals("Titulo 1", titulo(actividad.lstBandos, 24));
	}

	private void eliminar(ListView lista, int posicion) {
		lista.getOnItemLongClickListener().onItemLongClick(lista, lista.getAdapter().getView(posicion, null, lista), posicion, posicion);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void eliminarQuitaElBandoDeLaBBDDYDeLaLista() throws IOException {
		anadir(1, 3, 0, null);
		ListView lista = abrir().lstBandos;
		eliminar(lista, 0);
		assertEquals(2, lista.getCount());
		assertEquals("Titulo 2", titulo(lista, 0));
		assertEquals(2, guardados());

		// Con la BBDD ya vacia la fila sigue en la lista: eliminarla falla con un aviso, sin cerrar la app
		eliminar(lista, 1);
		eliminar(lista, 0);
		eliminar(lista, 0);
		assertNull(new Datos().cargarBandosDesdeBBDD(contexto, 0, 100));
	}

	@Test
	public void compartirEnviaElMensajeYElTituloDeLaFila() throws IOException {
		anadir(1, 3, 0, null);
		MainActivity actividad = abrir();
		ListView lista = actividad.lstBandos;
		// La fila de la posicion 0 se reutiliza para la 2, como hace el ListView al desplazarse
		View fila = lista.getAdapter().getView(2, lista.getAdapter().getView(0, null, lista), lista);
		lista.getOnItemLongClickListener().onItemLongClick(lista, fila, 2, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		Intent selector = shadowOf(actividad).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent enviar = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, enviar.getAction());
		assertEquals("Mensaje 1", enviar.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Titulo 1", enviar.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	private Dialog pulsarApuntarse(ListView lista, int posicion) {
		lista.getChildAt(posicion).findViewById(R.id.btnApuntarse).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private void aceptar(Dialog dialogo, String cuantos) {
		((EditText) dialogo.findViewById(R.id.txtNumeroApuntados)).setText(cuantos);
		dialogo.findViewById(R.id.aceptar).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private void guardarDatosPersonales() {
		Globales.saveData(contexto, "opcNombre", "Ana");
		Globales.saveData(contexto, "opcApellidos", "Gil Pons");
		Globales.saveData(contexto, "opcDNI", "12345678Z");
	}

	@Test
	public void apuntarseRegistraLaInscripcionYMuestraElTexto() throws IOException {
		anadir(1, 1, 1, ABIERTO);
		guardarDatosPersonales();
		ListView lista = abrir().lstBandos;
		aceptar(pulsarApuntarse(lista, 0), "3");

		assertEquals(1, servicio.apuntados.size());
		assertEquals("1", servicio.apuntados.get(0).get("codEve"));
		assertEquals("Gil Pons", servicio.apuntados.get(0).get("apellidos"));
		assertEquals("3", servicio.apuntados.get(0).get("cantidad"));
		assertEquals(1, new Datos().cargarBandosDesdeBBDD(contexto, 0, 20).get(0).apuntado);
		assertEquals(View.GONE, lista.getChildAt(0).findViewById(R.id.btnApuntarse).getVisibility());
		assertEquals(View.VISIBLE, lista.getChildAt(0).findViewById(R.id.TxtApuntarse).getVisibility());
	}

	@Test
	public void apuntarseSinDatosSinNumeroRechazadoSinConexionOExpirado() throws IOException {
		anadir(1, 1, 1, "2020-01-01 00:00:00");
		anadir(2, 2, 1, ABIERTO);
		MainActivity actividad = abrir();
		ListView lista = actividad.lstBandos;

		pulsarApuntarse(lista, 0).findViewById(R.id.aceptar).performClick();
		assertEquals(OpcionesActivity.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());

		guardarDatosPersonales();
		aceptar(pulsarApuntarse(lista, 0), "");
		assertEquals("No ha puesto cuantos paraticipareis", ShadowToast.getTextOfLatestToast());

		aceptar(pulsarApuntarse(lista, 0), "0");
		assertEquals("Ha ocurrido un error al apuntarse", ShadowToast.getTextOfLatestToast());
		assertTrue(servicio.apuntados.isEmpty());
		assertEquals(0, new Datos().cargarBandosDesdeBBDD(contexto, 0, 20).get(0).apuntado);

		pulsarApuntarse(lista, 1);
		assertEquals("El periodo para apuntarse a expirado", ShadowToast.getTextOfLatestToast());

		shadowOf((ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pulsarApuntarse(lista, 0);
		assertEquals("No hay conexión a internet", ShadowToast.getTextOfLatestToast());
	}
}
