package com.quarovik.bandoleroOropesa;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int agenda=0x7f020000;
        public static final int button_shape=0x7f020001;
        public static final int dialog_container=0x7f020002;
        public static final int dialog_divider=0x7f020003;
        public static final int fondo_redondeado=0x7f020004;
        public static final int ic_action_delete=0x7f020005;
        public static final int ic_action_refresh=0x7f020006;
        public static final int ic_action_settings=0x7f020007;
        public static final int ic_action_share=0x7f020008;
        public static final int ic_launcher=0x7f020009;
        public static final int logo=0x7f02000a;
        public static final int mas=0x7f02000b;
        public static final int megafono=0x7f02000c;
        public static final int principal=0x7f02000d;
    }
    public static final class id {
        public static final int ItmActualizar=0x7f09000c;
        public static final int ItmConfiguraricon=0x7f09000e;
        public static final int ItmSalir=0x7f09000f;
        public static final int ItmVerMas=0x7f09000d;
        public static final int TxtApuntarse=0x7f09000b;
        public static final int aceptar=0x7f090005;
        public static final int botonera=0x7f090004;
        public static final int btnApuntarse=0x7f09000a;
        public static final int cancelar=0x7f090006;
        public static final int divider=0x7f090002;
        public static final int imageView1=0x7f090000;
        public static final int lstBandos=0x7f090001;
        public static final int txtFechaRow=0x7f090007;
        public static final int txtMensajeRow=0x7f090009;
        public static final int txtNumeroApuntados=0x7f090003;
        public static final int txtTitulo=0x7f090008;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int dialogo_apuntarse=0x7f030001;
        public static final int dialogo_no_datos=0x7f030002;
        public static final int row=0x7f030003;
        public static final int row_evento=0x7f030004;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class string {
        public static final int Aceptar=0x7f060000;
        public static final int Actualizar=0x7f060001;
        public static final int Cancelar=0x7f060002;
        public static final int Compartir=0x7f060003;
        public static final int Cuantos=0x7f060004;
        public static final int Eliminar=0x7f060005;
        public static final int Mas=0x7f060006;
        public static final int NoHayDatos=0x7f060007;
        public static final int NoOnline=0x7f060008;
        public static final int Salir=0x7f060009;
        public static final int TituloCuantos=0x7f06000a;
        public static final int TituloNoHayDatos=0x7f06000b;
        public static final int action_settings=0x7f06000c;
        public static final int app_name=0x7f06000d;
        public static final int hello_world=0x7f06000e;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int Theme_Dialog_Translucent=0x7f070002;
        public static final int styleName=0x7f070003;
    }
    public static final class xml {
        public static final int preferencias=0x7f040000;
    }
}
