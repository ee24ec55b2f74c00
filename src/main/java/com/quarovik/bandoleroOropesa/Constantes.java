/*
 * Static settings shared across the app: region identifiers, page size, client and municipality
 * codes, local database name and version, and web service base addresses.
 */
package com.quarovik.bandoleroOropesa;

public class Constantes {
	
	static final String canal="OropesaDelMar";
	static final String comarca="PlanaAlta";
	static final String comunidad="Valenciana";
	static final String provincia="Castellon";
	
	static int bandosEnPantalla=20;
	
	static int codCli=12594;
	static int codMun=12594;
	
	final static Boolean borrarBBDD=false;
	
	// Version de la BBDD local; al cambiarla se recrean las tablas
	static int versionBBDDLocal=7;
	static String bbddLocal="bandolero";
	
	/**
	 * Parameters are appended to these bases; urlID expects the id value right after id=.
	 */
	static String urlID = "http://bandos.example/app/index.php/bandosV2?id=";
	static String urlApuntarse = "https://bandos.example/app/index.php/apuntarse?";
}
