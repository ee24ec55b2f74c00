/*
 * Creates and rebuilds the local SQLite schema: a bandos table holding the Bandos fields, with the
 * event date column named fechaFinRegistro, and a ultimosIs table seeded with one row.
 * SQLiteOpenHelper runs onCreate on first open and onUpgrade when the version passed in is higher
 * than the stored one.
 */
package com.quarovik.bandoleroOropesa;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BandosSQLLitehelper extends SQLiteOpenHelper {

	
	String sqlCreate = "CREATE TABLE bandos (id INTEGER, fecha DATE, codMunicipio INTEGER, mensaje TEXT, codTipo INTEGER, titulo TEXT,codEvento INTEGER,esEvento INTEGER, fechaFinRegistro DATE, apuntado TINYINT(1))"; 
	String sqlCreate2 = "CREATE TABLE ultimosIs(idPrimario INTEGER, idbando INTEGER,idEvento INTEGER)";
	/**
	 * Seeds the single row with idPrimario 1 and both last ids at 0.
	 */
	String sqlInsert1 = "Insert into ultimosIs(idPrimario,idbando,idEvento) values(1,0,0)";

	
	public BandosSQLLitehelper(Context contexto, String nombre, SQLiteDatabase.CursorFactory factory, int version) {
		super(contexto, nombre, factory, version);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Si no existe la tabla bandos, ultimosIs y la primera insercion la creamos
		
		db.execSQL(sqlCreate);
		db.execSQL(sqlCreate2);
		db.execSQL(sqlInsert1);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
		
		// Every table is dropped, including ones this class no longer creates, and then rebuilt,
		// so stored notices and sign-up flags are lost on any version change.
		db.execSQL("DROP TABLE IF EXISTS bandos");
		db.execSQL("DROP TABLE IF EXISTS ultimoBando");
		db.execSQL("DROP TABLE IF EXISTS ultimosIs");
		db.execSQL("DROP TABLE IF EXISTS estado");
		db.execSQL(sqlCreate);
		db.execSQL(sqlCreate2);
		db.execSQL(sqlInsert1);
		
	}
	
	

}
