/*
 * onReceive checks the broadcast action, reads the bando title from the JSON in the com.parse.Data
 * extra and hands it to generateNotification. That method raises the shared counter in Globales
 * and posts a notification under one fixed id taken from Constantes.codMun. Because the id never
 * changes, each new broadcast replaces the earlier notification, whose text shows the running
 * count; MainActivity.onResume cancels it and sets the counter back to 0.
 */
package com.quarovik.bandoleroOropesa;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import org.json.JSONObject;

/**
 * Turns push broadcasts with action com.quarovik.bandolero.NEW_NOTI into a single status
 * notification. It counts bandos received since MainActivity last reset the counter.
 */
public class MyBoardcastReceiver extends BroadcastReceiver
{

    private static final String TAG = "MyCustomReceiver";
    private static final int NOTIFICATION_ID = Constantes.codMun;

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            Log.w(TAG,"Se ha recivido la notificacion");
            String action = intent.getAction();
            Log.i("Notificacion recivida","Venga va que tu puedes");
            
            Log.w("Debug------Action>",action);
                // The action is compared ignoring case; other actions are received but produce
                // nothing.
                if(action.equalsIgnoreCase("com.quarovik.bandolero.NEW_NOTI")) 
                {
            	// obtenemos el titulo del bando que viene en los datos de la notificacion
            	JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
            	String mensaje = json.getString("titulo");

                    this.generateNotification(context,mensaje);

                }
            }
        catch (Exception e) {
                Log.d(TAG, "JSONException: " + e.getMessage());

            }

    }

    private void generateNotification(Context context, String data) {


        Intent intent = new Intent(context,MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        Intent resultIntent = new Intent(context, MainActivity.class);

        PendingIntent pending =
            PendingIntent.getActivity(context, 0,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            );
        
        // The count rises before the text is built: the first broadcast since the last reset gives
        // "Hay 1 bando nuevo", the third gives "Hay 3 bandos nuevos".
        Globales.numeroNotificacionesPentientes++;
        String mensaje="";
      	if (Globales.numeroNotificacionesPentientes ==1)
      	{
      		mensaje = "Hay 1 bando nuevo";
      	}
      	else
      	{
      		mensaje="Hay "+Globales.numeroNotificacionesPentientes + " bandos nuevos";
      	} 
      	NotificationManager mNotifM; 
        mNotifM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
    	
    	 // Build notification 
        Notification noti = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(data)
                .setContentText(mensaje).setTicker(mensaje)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE ).build();

        // Auto-cancel removes it on tap, and the tap opens MainActivity through contentIntent,
        // whose onResume then clears all notifications.
        mNotifM.notify(NOTIFICATION_ID, noti);

    }
	
}
