/*
 * List adapter that inflates the plain row layout for every position and fills only the date and
 * message texts.
 */
package com.quarovik.bandoleroOropesa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class BandosAdapterOld extends ArrayAdapter{
	
	private Context context;
	private ArrayList<Bandos> bandos;
	private int ultimobando;

	public BandosAdapterOld(Context contex, ArrayList<Bandos> bandos, int ultimoBando){
		
		super(contex, R.layout.row, bandos);
		this.context=contex;
		this.bandos=bandos;
		this.ultimobando=ultimoBando;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// A fresh view is inflated on each call and convertView is never reused, so the title
		// keeps the layout's default.
		View item= layoutInflater.inflate(R.layout.row, null);
		
		TextView fecha=(TextView) item.findViewById(R.id.txtFechaRow);
		// toLocaleString formats the date in the device's default locale.
		fecha.setText(bandos.get(position).fecha.toLocaleString());
		TextView bando=(TextView) item.findViewById(R.id.txtMensajeRow);
		bando.setText(bandos.get(position).mensaje);
		
		return item;
	}

}
