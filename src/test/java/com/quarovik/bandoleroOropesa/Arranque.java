package com.quarovik.bandoleroOropesa;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;


import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Arranca la app en Robolectric como lo haria el lanzador: abre la actividad LAUNCHER del
 * manifiesto, deja acabar su trabajo, imprime las filas de la lista y guarda la pantalla en
 * target/pantalla.png. No es un test: mvn -B test -Dtest=Arranque -Dservicio=http://127.0.0.1:8181/
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		String servicio = System.getProperty("servicio");
		if (servicio != null) {
			Constantes.urlID = servicio + "bandosV2?id=";
			Constantes.urlApuntarse = servicio + "apuntarse?";
		}
		Context contexto = RuntimeEnvironment.getApplication();
		Intent lanzador = contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName());
		Activity actividad = Robolectric.buildActivity(
				Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class), lanzador).setup().get();
		ThreadPoolExecutor tareas = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		boolean libre;
		do {
			Thread.sleep(50);
			libre = tareas.getActiveCount() == 0 && tareas.getQueue().isEmpty();
			shadowOf(getMainLooper()).idle();
		} while (!libre);

		ListView lista = actividad.findViewById(R.id.lstBandos);
		System.out.println("== " + actividad.getTitle() + ": " + lista.getCount() + " bandos");
		for (int i = 0; i < lista.getCount(); i++) {
			View fila = lista.getAdapter().getView(i, null, lista);
			View boton = fila.findViewById(R.id.btnApuntarse);
			System.out.println(DescargaTest.texto(fila, R.id.txtFechaRow) + " | " + DescargaTest.texto(fila, R.id.txtTitulo) + " | "
					+ DescargaTest.texto(fila, R.id.txtMensajeRow) + (boton != null && boton.getVisibility() == View.VISIBLE ? " [Apuntarse]" : ""));
		}
		View pantalla = actividad.getWindow().getDecorView();
		Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
		pantalla.draw(new Canvas(imagen));
		File png = new File("target/pantalla.png");
		try (FileOutputStream salida = new FileOutputStream(png)) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
		System.out.println("== pantalla en " + png.getAbsolutePath());
	}
}
