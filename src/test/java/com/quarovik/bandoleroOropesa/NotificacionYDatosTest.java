package com.quarovik.bandoleroOropesa;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificacionYDatosTest {

	private final Application contexto = RuntimeEnvironment.getApplication();

	private void push(String datos) {
		contexto.sendBroadcast(new Intent("com.quarovik.bandolero.NEW_NOTI").putExtra("com.parse.Data", datos));
		shadowOf(getMainLooper()).idle();
	}

	private static ArrayList<Bandos> unBando(Date fecha) {
		ArrayList<Bandos> bandos = new ArrayList<>();
		bandos.add(new Bandos(7, fecha, 12594, 1, "Corte de agua", "Sin agua el lunes", 0, fecha, -1));
		return bandos;
	}

	@Test
	public void pushPublicaUnaNotificacionQueCuentaHastaAbrirLaApp() throws Exception {
		shadowOf((ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ShadowNotificationManager notificaciones = shadowOf((NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE));
		Robolectric.buildActivity(MainActivity.class).setup();

		push("{\"titulo\":\"Corte de agua\"}");
		push("{\"titulo\":\"Fiestas patronales\"}");
		assertEquals(1, notificaciones.size());
		Notification aviso = notificaciones.getNotification(Constantes.codMun);
		assertEquals("Fiestas patronales", aviso.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Hay 2 bandos nuevos", aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		aviso.contentIntent.send();
		assertEquals(MainActivity.class.getName(), shadowOf(contexto).getNextStartedActivity().getComponent().getClassName());

		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(0, notificaciones.size());
		push("{\"mensaje\":\"sin titulo\"}");
		assertEquals(0, notificaciones.size());
		push("{\"titulo\":\"Mercado\"}");
		assertEquals("Hay 1 bando nuevo", notificaciones.getNotification(Constantes.codMun).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void adaptadorViejoMuestraFechaYMensaje() {
		Date fecha = new Date(1767258000000L);
		View fila = new BandosAdapterOld(contexto, unBando(fecha), 7).getView(0, null, new FrameLayout(contexto));
		assertEquals(fecha.toLocaleString(), DescargaTest.texto(fila, R.id.txtFechaRow));
		assertEquals("Sin agua el lunes", DescargaTest.texto(fila, R.id.txtMensajeRow));
	}

	@Test
	public void eliminarDatosVaciaLosBandosYVuelveLosIdsACero() {
		Datos datos = new Datos();
		datos.insertarNuevosBandos(contexto, unBando(new Date()));
		datos.acutalizarUltimosIds(contexto, 7, 5);
		datos.eleiminarDatosBBDD(contexto);
		assertNull(datos.cargarBandosDesdeBBDD(contexto, 0, 20));
		assertArrayEquals(new int[] { 0, 0 }, datos.devolveUltimoId(contexto));
		datos.acutalizarUltimosIds(contexto, 3, 2);
		assertArrayEquals(new int[] { 3, 2 }, datos.devolveUltimoId(contexto));
	}
}
