/*
 * Plain data record for one notice. The full constructor always starts apuntado at 0. The empty
 * constructor sets esEvento and codEvento to -1 and the strings to "".
 */
package com.quarovik.bandoleroOropesa;

import java.util.Date;

public class Bandos {
	public int id;
	public Date fecha;
	public int codMunicipio;
	public int codTipo;
	public String titulo;
	public String mensaje;
	public Date fechaEvento;
	public int esEvento;
	public int codEvento;
	public int apuntado;
	
	public Bandos(int id, Date fecha, int codMunicipio, int codTipo, String titulo, String mensaje, int esEvento, Date fechaEvento, int codEvento){
		
		this.id=id;
		this.fecha=fecha;
		this.codMunicipio=codMunicipio;
		this.codTipo=codTipo;
		this.titulo=titulo;
		this.mensaje=mensaje;
		this.fechaEvento=fechaEvento;
		this.esEvento=esEvento;
		this.codEvento=codEvento;
		this.apuntado=0;
	}
	
	public Bandos(){
		
		this.id=0;
		this.fecha=null;
		this.codMunicipio=0;
		this.codTipo=0;
		this.titulo="";
		this.mensaje="";
		this.fechaEvento=null;
		// Because esEvento is -1, BandosAdapter shows such a record as an event row, since only 0
		// selects the plain layout.
		this.esEvento=-1;
		this.codEvento=-1;
		this.apuntado=0;
	}
}
