/*
 * Maps back-end error codes for physical-person demand processes to application error codes,
 * chosen by process and command. construyeMapaErrores first appends two codes to the list that
 * getListaErroresSinTraduccion returns. It then logs its inputs at debug level and puts one
 * generic entry into the map that getMapaErrores returns. Last, it dispatches on proceso to a
 * private handler, which adds entries keyed by comando. traduceErroresGenerales puts remote and
 * GEN-series mappings into that same map, and the CMD_ constants name command strings, some of
 * which the handlers compare as literals.
 */
package net.zalritra.util.eecc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.obj.InfoError;

/**
 * Traductor de errores Tuxedo de Persona Física.
 *
 * <br><br>
 * Traductor de los errores de Tuxedo en errores con
 * formato de la aplicación especificos del proceso.
 *
 */

public class ReglasErroresPfsDem extends ReglasErroresPfs {
	//	 Comandos Persona Física
	
	public static final String CMD_ALTA                              = "ALTA";
	/**
	 * The inscription handlers test "ALTA" and this value in the same condition, so both commands
	 * get identical mappings.
	 */
	public static final String CMD_ALTA_Y_DUPLICIDADES               = "ALTA_Y_DUPLICIDADES";
	/**
	 * Only procesarInscripcionCompleta compares this value, in its own block. That block matches
	 * the ALTA block except that it does not map NO_EXISTE_PFS.
	 */
	public static final String CMD_ALTA_Y_CONFIRMACION               = "ALTA_Y_CONFIRMACION";
	/**
	 * None of the handlers below compare comando against this or the next five automatic
	 * deregistration and reactivation values.
	 */
	public static final String CMD_BAJA_AUTO_NO_RENO_TRAB            = "BAJA_AUTO_NO_RENOVACION_TRABAJO";
	public static final String CMD_BAJA_AUTO_FIN_DISP                = "BAJA_AUTO_FIN_DISPONIBILIDAD";
	public static final String CMD_BAJA_AUTO_FIN_PER_ERE             = "BAJA_AUTO_FIN_PERIODO_ERE";
	public static final String CMD_BAJA_AUTO_DMD_INCO                = "BAJA_AUTO_DEMANDA_INCOMPLETA";
	public static final String CMD_BAJA_AUTO_NO_RENO                 = "BAJA_AUTO_NO_RENOVACION";
	public static final String CMD_REAC_AUTO_FIN_SUSP                = "REACTIVACION_AUTO_FIN_SUSPENSION";	
	public static final String CMD_CONSULTA_BP                       = "CONSULTA_BP";	
	public static final String CMD_OBTENER_INFOBUSQPARAM             = "CONSULTA_INFOBUSQPARAM";
	public static final String CMD_CONSULTA_DEMA_BP                  = "CONSULTA_BUSQPARAM";
	/**
	 * Unlike the other values, this one contains spaces. Comparisons here are exact string
	 * matches, so the text must reach the handlers exactly as written.
	 */
	public static final String CMD_VINCULAR_DEMA_SERV                = "VINCULA DEMANDANTE A SERVICIO";

	
	/**
	 * Compared by procesarCambioSituacion, which maps NO_EXISTE_PFS to ERDEM0081 for it. Also
	 * compared by procesarProcessos012, which adds no entry for it.
	 */
	public static final String CMD_CONSULTA                          = "CONSULTA";
	/**
	 * In procesarCambioSituacion this command maps NO_EXISTE_PFS to ERPFS0067, while RECUPERACION
	 * maps no NO_EXISTE_PFS entry at all.
	 */
	public static final String CMD_CAMBIO_SIT_ADM                    = "CAMBIO_SIT_ADM";
	public static final String CMD_RECUPERACION                      = "RECUPERACION";
	/**
	 * Several handlers compare this value, and each gives it a different set of entries. In
	 * procesarInscripcionAbreviada it adds only PFS_DUPLICADA.
	 */
	public static final String CMD_MODIFICACION                      = "MODIFICACION";
	public static final String CMD_MODIFICACION_Y_CONFIRMACION       = "MODIFICACION_Y_CONFIRMACION";
	/**
	 * No handler here compares COMPLETAR itself. Only its confirmation variant on the next line is
	 * matched, in procesarCompletarDemanda.
	 */
	public static final String CMD_COMPLETAR                         = "COMPLETAR";
	public static final String CMD_COMPLETAR_Y_CONFIRMACION          = "COMPLETAR_Y_CONFIRMACION";
	/**
	 * procesarEmitirDarde tests this value and EMITIR_LISTA_DARDE together, and both get the same
	 * two entries.
	 */
	public static final String CMD_EMITIR_DARDE                      = "EMITIR_DARDE";
	public static final String CMD_EMITIR_LISTA_DARDE                = "EMITIR_LISTA_DARDE";
	/**
	 * Matched only by procesarEmitirPin, which runs when proceso is "EMETRE_PIN".
	 */
	public static final String CMD_EMITIR_LISTA_PIN                  = "EMITIR_LISTA_PIN";
	/**
	 * Matched by procesarEmetreDocumentCompromisRecercaActiva, which maps NO_EXISTE_PFS to
	 * ERDEM0081 and PFS_AGRUPADA to ERPFS0109.
	 */
	public static final String CMD_EMETRE_DOCUMENT_COMPROMIS_RECERCA_ACTIVA = "EMETRE_DOCUMENT_COMPROMIS_RECERCA_ACTIVA";
	public static final String CMD_EMETRE_INFORME_GENERAL_SITUACIO   = "EMETRE_INFORME_GENERAL_SITUACIO";
	public static final String CMD_INFORME_GENERAL_SITUACIO_012      = "INFORME_GENERAL_SITUACIO_012";
	/**
	 * procesarEmitirCV accepts this value and EMITIR_MULT_CV in one condition.
	 */
	public static final String CMD_EMITIR_CV                         = "EMITIR_CV";
	public static final String CMD_EMITIR_MULT_CV                    = "EMITIR_MULT_CV";
	public static final String CMD_REASIGNACION                      = "REASIGNACION";
	public static final String CMD_TRASLADO                          = "TRASLADO";
	public static final String CMD_SELECCIONAR                       = "SELECCIONAR" ;
	/**
	 * procesarTrasladoEntreCA gives this command and its confirmation variant the same six
	 * entries.
	 */
	public static final String CMD_TRASLADO_ZONA                     = "TRASLADO_ZONA" ;
	public static final String CMD_TRASLADO_ZONA_Y_CONFIRMACION      = "TRASLADO_ZONA_Y_CONFIRMACION" ;	
	public static final String CMD_ANULAR                            = "ANULAR";
	public static final String CMD_ELIMINAR							 = "ELIMINAR";
	public static final String CMD_DIRECCIONAR                       = "DIRECCIONAR";
	public static final String CMD_OBTENER_EG                        = "OBTENER_EG";
        
	public static final String CMD_GESTION_BOLSAS_CENTRO             = "GESTION_BOLSAS_CENTRO";
	public static final String CMD_GESTION_BOLSAS_EXCLUIR            = "EXCLUIR_DEMANDA";
        
	public static final String CMD_COMPROBAR_ANULAR_CITA             = "COMPROBAR_ANULAR_CITA";
	public static final String CMD_ANULAR_CITA                       = "ANULAR_CITA";
	public static final String CMD_INFORMAR_CITA                     = "INFORMAR_CITA";
	public static final String CMD_CONSULTA_CITA                     = "CONSULTA_CITA";
	public static final String CMD_MODIFICAR_CITA                    = "MODIFICAR_CITA";
	public static final String CMD_COMPROBAR_Y_ANULAR_CITA           = "COMPROBAR_Y_ANULAR_CITA";
        
	public static final String CMD_CONTROL_BOLSAS_CENTRO             = "CONTROL_BOLSAS";
	
	public static final String CMD_INFORME_ENTIDAD_CON_BOLSAS_CENTRO = "INFORME_ENTIDADES_CON_BOLSAS_CENTRO";
	public static final String CMD_INFORME_DEMANDANTES               = "INFORME_DEMANDANTES";
	public static final String CMD_INFORME_DEMANDANTES_NO_CAND       = "INFORME_DEMANDANTES_NO_CANDIDATOS";
	public static final String CMD_INFORME_DEMANDANTES_AOS           = "INFORME_DEMANDANTES_ALTA_SUSPENSION";
	
	public static final String CMD_CANCELAR_TOTALMENTE               = "CANCELAR_TOTALMENTE";
        
    public static final String CMD_CONSULTA_ENTIDAD                  = "CONSULTA_ENTIDAD";
    public static final String CMD_CONSULTA_ENTREVISTADOR            = "CONSULTA_ENTREVISTADOR";
    public static final String CMD_CONSULTA_CALENDARIO               = "CONSULTA_CALENDARIO";
    public static final String CMD_CONSULTA_ALUMNO                   = "CONSULTA_ALUMNO";
	
	public static final String CMD_MODIFICA_CALENDARIO_SEMANA        = "MODIFICA_CALENDARIO_SEMANA";
	public static final String CMD_MODIFICA_CALENDARIO_FECHA         = "MODIFICA_CALENDARIO_FECHA";
	
	public static final String CMD_REGENERA_CALENDARIO               = "REGENERA_CALENDARIO";
        
	public static final String CMD_PROCESO_ES_ALUMNO_DEM              = "ES_ALUMNO_DEM";
	public static final String CMD_PROCESO_PERTENECE_DEM_BOLSA_CENTRO = "PERTENECE_DEM_BOLSA_CENTRO";
	public static final String CMD_PROCESO_EXISTE_DIRECCIONAMIENTO_DEM = "EXISTE_DIRECCIONAMIENTO_DEM";
	
	public static final String CMD_PROCESAR_SERVICIO_REQ             = "PROCESAR_SERVICIO_REQUERIDO";
	public static final String CMD_PROCESAR_SERVICIO_OFR             = "PROCESAR_SERVICIO_OFRECIDO";
	public static final String CMD_PROCESAR_SERVICIO_REC             = "PROCESAR_SERVICIO_RECIBIDO";
	public static final String CMD_PROCESAR_SERVICIO_CUR             = "PROCESAR_SERVICIO_CURSO";
	
	public static final String CMD_CONSULTA_LISTA_DISPONIBILIDADES = "CONSULTA_LISTA_DISP_ESP";
	public static final String CMD_MODIFICA_LISTA_DISPONIBILIDADES = "MODIFICA_LISTA_DISP_ESP";
	public static final String CMD_CONSULTA_DISPONIBILIDAD            = "CONSULTA_DISP_ESP";
	public static final String CMD_MODIFICA_DISPONIBILIDAD            = "MODIFICA_DISP_ESP";
	public static final String CMD_ALTA_DISPONIBILIDAD                = "ALTA_DISP_ESP";
	public static final String CMD_BORRADO_DISPONIBILIDAD            = "BORRADO_DISP_ESP";	
	
	public static final String CMD_CONSULTA_LISTA_PARAMETROS         = "CONSULTA_LISTA_PARA_RENO";
	public static final String CMD_MODIFICA_LISTA_PARAMETROS         = "MODIFICA_LISTA_PARA_RENO";
	public static final String CMD_CONSULTA_PARAMETRO                = "CONSULTA_PARA_RENO";
	public static final String CMD_MODIFICA_PARAMETRO                = "MODIFICA_PARA_RENO";
	public static final String CMD_ALTA_PARAMETRO                    = "ALTA_PARA_RENO";
	public static final String CMD_BORRADO_PARAMETRO                 = "BORRADO_PARA_RENO";	
	
	public static final String CMD_CONSULTAR_ACCIONES_CONTROL		= "CONSULTAR_ACCIONES_CONTROL";
	public static final String CMD_ACTUALIZAR_ACCIONES_CONTROL		= "ACTUALIZAR_ACCIONES_CONTROL";
	public static final String CMD_ALTA_ACCION_CONTROL				= "ALTA_ACCION_CONTROL";
	public static final String CMD_CONSULTAR_ACCION_CONTROL			= "CONSULTAR_ACCION_CONTROL";
	public static final String CMD_MODIFICAR_ACCION_CONTROL			= "MODIFICAR_ACCION_CONTROL";
	public static final String CMD_BORRAR_ACCION_CONTROL			= "BORRAR_ACCION_CONTROL";
	public static final String CMD_ALTA_ACCION_DERIVADA				= "ALTA_ACCION_DERIVADA";
	public static final String CMD_CONSULTAR_ACCION_DERIVADA		= "CONSULTAR_ACCION_DERIVADA";
	public static final String CMD_MODIFICAR_ACCION_DERIVADA		= "MODIFICAR_ACCION_DERIVADA";
	public static final String CMD_BORRAR_ACCION_DERIVADA			= "BORRAR_ACCION_DERIVADA";
	public static final String CMD_CONSULTAR_OFERTA_DEMANDA			= "CONSULTAR_OFERTA_DEMANDA";
	
	/**
	 * The only constant in the class without the CMD_ prefix; its value is kept exactly as
	 * written.
	 */
	public static final String DIRECCIONAR_MODIFICAR                 = "DIR_MOD";
	
	/**
	 * procesarConsultaDemRemota compares this value with equalsIgnoreCase, so any letter case
	 * matches.
	 */
	public static final String CMD_CONSULTA_REMOTA                   = "CONSULTA_REMOTA";
	
		
	 /**
	  * Passes all four arguments unchanged to the parent constructor and sets no state of its own.
	  */
	 public ReglasErroresPfsDem(HashMap entidad, InfoError oInfoError, String proceso, String comando ) {
	 	super( entidad, oInfoError, proceso, comando );
	 	
	 }

	/**
     * Construye el mapa de errores con las traducciones adecuadas a cada proceso.
     */
    public void construyeMapaErrores(HashMap entidad, InfoError oInfoError, String proceso, String comando ) {

    	// Obtenemos la lista de errores para los que no se hace traducción
    	ArrayList listaErroresSinTraduccion = super.getListaErroresSinTraduccion();
    	// Both codes are appended to the list obtained from the parent. The translation handlers
    	// below still put a mapping for NO_EXISTE_PFS under some commands.
    	listaErroresSinTraduccion.add("NO_EXISTE_PFS");
    	listaErroresSinTraduccion.add("TUXEDO DESACTIVADO");
    	
  		// The guard skips building the concatenated messages when debug is off. entidad is printed
  		// through its toString.
  		if( logger.isDebugEnabled() ) {
  			logger.debug(" TRADUCTOR DE ERRORES DE PERSONA FÍSICA por demanda");
  			logger.debug(" ERRORES (INFOPFS): "+entidad);
  			logger.debug(" Proceso : "+proceso);
  			logger.debug(" Comando : "+comando);
  		}
		// All puts below write into this map, and Map.put replaces an existing value. The generic
		// ERROR_NIVEL_FORMATIVO entry is put before any handler runs, and no handler sets that
		// key, so it stays ERPFS0102.
		Map mapaErrores = super.getMapaErrores();
		
		// Genéricos
		mapaErrores.put("ERROR_NIVEL_FORMATIVO", "ERPFS0102");
        
        // Traductores para procesos que comparten acciones.
        if( "CONSULTAR_POR_IDENTIFICADOR".equals(proceso) || "CONSULTAR_ALUMNO".equals(proceso) || 
        		"CONSULTAR_HISTORIALES_DEMANDA".equals(proceso) || "CONSULTAR_PRESTACIONES".equals(proceso) ||
        		"INFORME_SERVICIOS".equals(proceso) || "INFORME_RESUMIDO_SERVICIOS".equals(proceso) ||       			
        		"INFORME_PERIODO_INSCRIPCION".equals(proceso) || "INFORME_PERIODO_INSCRIPCION".equals(proceso) ||
        		"DOCUMENTO_VARIACION_ADMIN".equals(proceso) || "INFORME_COMPARECENCIA_UAG".equals(proceso) ||
        		"INFORME_HISTORIAL_ARRANQUE".equals(proceso)) {
        	// procesarConsultarPorIdentificador fetches the map but puts nothing, so these eleven
        	// process names receive only the generic entry above.
        	this.procesarConsultarPorIdentificador(comando);
        }
        
        // Traductores para los procesos de Modificar DEMANDA
        if( "MODIFICAR".equals(proceso) || "MODIFICAR_ALUMNO".equals(proceso) || 
        			        "RENOVACION_DIRECTA".equals(proceso) || 
        			        "RENOVACION_012".equals(proceso) ||
        			        "RENOVACION_INT_012".equals(proceso) || 
        			        "RENOVACION_ACCION".equals(proceso) ||
        			        "RENOVACIO_PAS_UNIC".equals(proceso) ) {

        	// For example, proceso "RENOVACION_012" with comando "MODIFICACION" leads
        	// procesarModificar to put eight entries. One of them maps PFS_NUM_SS_NO_CUMP to
        	// ERPFS0040.
        	this.procesarModificar(comando);
        }
       
        // Traductores para COMPLETAR_DEMANDA
        if( "COMPLETAR_DEMANDA".equals(proceso) ) {
        	this.procesarCompletarDemanda(comando);
        }
        
        // These ifs are independent rather than else-if. Each proceso value appears in only one
        // condition, so at most one handler runs, and an unknown or null proceso runs none.
        if("INSCRIPCION_ABREVIADA".equals(proceso) ) {
        	this.procesarInscripcionAbreviada(comando);
        }
        
        if("INSCRIPCION_OTROS".equals(proceso) ) {
        	this.procesarInscripcionOtros(comando);
        }
        if("INSCRIPCION_SERVICIOS_PREVIOS".equals(proceso ) ) {
        	this.procesarInscripcionServiciosPrevios(comando);
        }
        if( "INSCRIPCION_COMPLETA".equals(proceso) ) {
        	this.procesarInscripcionCompleta(comando);
        }		
        
        // "RECUP_PERIODE_BAIXA" further down reuses this same handler, so both processes get
        // identical mappings for each command.
        if( "CAMBIO_SITUACION".equals(proceso) ) {
        	this.procesarCambioSituacion(comando);
        }	
        if( "TRASLADO_ENTRE_CA".equals(proceso) ) {
        	this.procesarTrasladoEntreCA(comando);
        }
        
        if("EMITIR_CV".equals(proceso) ) {
        	this.procesarEmitirCV(comando);
        }
        
        if( "EMITIR_DARDE".equals(proceso) ) {
        	this.procesarEmitirDarde(comando);
        }
        if("EMETRE_PIN".equals(proceso) ) {
        	this.procesarEmitirPin(comando);
        }
        if("EMETRE_INF_GEN_SIT".equals(proceso) ) {
        	this.procesarEmetreInformeGeneralSituacio(comando);
        }
        
        if("EMETRE_DOC_CRA".equals(proceso) ) {
        	this.procesarEmetreDocumentCompromisRecercaActiva(comando);
        }
        // Both process names share one handler, which only reacts to the command
        // "INFORME_GENERAL_SITUACIO_012".
        if( "INF_GEN_SIT_012".equals(proceso) || "INF_GEN_SIT_INT_012".equals(proceso)) {
        	this.procesarInformeGeneralSituacio012(comando);
        }         
              
        // procesarProcessos012 puts no entries for any command.
        if("PROCESSOS_012".equals(proceso) ) {
        	this.procesarProcessos012(comando);
        } 
              
        if("DEM_SERVICIOS_HISTORIALES".equals(proceso) ) {
        	this.procesarServiciosHistoriales(comando);
        }
        
        // Two process names share this handler. Inside it, the map changes only for the two
        // literal command values it tests.
        if("EMETRE_CERTIFICAT_DONO".equals(proceso) || "CERTIFICAT_DONO_INT_012".equals(proceso)) {
        	this.procesarEmetreCertificatDONO(comando);
        }		
        
        if( "RECUP_PERIODE_BAIXA".equals(proceso) ) {
        	this.procesarCambioSituacion(comando);
        }
        
        // This and the three following process names all go to procesarConsultaDemRemota, which
        // puts no entries.
        if( "CONS_DEMA_IDEN_REMOTO".equals(proceso) ) {
        	this.procesarConsultaDemRemota(comando);
        }
        
        if( "CONS_INDI_RESUL_FSE_DCF_RANG".equals(proceso) ) {
        	this.procesarConsultaDemRemota(comando);
        }
        
        if( "CONSULTA_CITAS".equals(proceso) ) {
        	this.procesarConsultaDemRemota(comando);
        }
        
        if( "CONS_INSCRIPCIO_RETROACTIVA".equals(proceso) ) {
        	this.procesarConsultaDemRemota(comando);
        }

}
	   /**
     * Traduce los errores generales
     */
    public void traduceErroresGenerales(){
		// This method writes into the same map as the handlers. For a key both set, such as
		// INDICADORES_DIFERENTES_REMOTO (ERCOM0013 here, ERPFS0062 in several handlers), the
		// method that runs later decides the value.
		Map mapaErrores = super.getMapaErrores();
		
	    mapaErrores.put("ERROR GENERAL REMOTO", "ERPFS0062");
	    mapaErrores.put("INDICADORES_DIFERENTES_REMOTO", "ERCOM0013");
	    // GEN0001 to GEN0006 map in sequence to ERCOM0011 to ERCOM0016. GEN0008 maps to ERCOM0017,
	    // and no GEN0007 entry is put here.
	    mapaErrores.put("GEN0001", "ERCOM0011");
	    mapaErrores.put("GEN0002", "ERCOM0012");
	    mapaErrores.put("GEN0003", "ERCOM0013");
	    mapaErrores.put("GEN0004", "ERCOM0014");
	    mapaErrores.put("GEN0005", "ERCOM0015");
	    mapaErrores.put("GEN0006", "ERCOM0016");
	    mapaErrores.put("GEN0008", "ERCOM0017");
	    // PFS_AGRUPADA gets the same ERPFS0109 that the document-emission handlers put, so both
	    // paths agree on that key.
	    mapaErrores.put("PFS_BLOQUEADA_AGRUPACION", "ERPFS0103");
	    mapaErrores.put("PFS_AGRUPADA", "ERPFS0109");
		
    }
      
    
      // ================================== PROCESOS DE GESTION DEMANDANTES ============================================
     
     // 1. PROCESO CONSULTA POR IDENTIFICADOR
     private void procesarConsultarPorIdentificador(String comando){

		// Obtenemos los errores
		super.getMapaErrores();
     }
          
     
     // 2. PROCESO MODIFICACION
     private void procesarModificar(String comando){

		// Obtenemos los errores
		Map mapaErrores = super.getMapaErrores();
				              
              	// A null comando throws NullPointerException here, and the same holds for every
              	// handler that calls comando.equals. A command other than the two tested adds no
              	// entries.
              	if (comando.equals("MODIFICACION")) {
					mapaErrores.put("INDICADORES_DIFERENTES", "ERPFS0070");
					mapaErrores.put("ERROR GENERAL REMOTO", "ERPFS0062");
					mapaErrores.put("INDICADORES_DIFERENTES_REMOTO", "ERPFS0062");
		    	    mapaErrores.put("PFS_INDICADOR_CONTRASTE", "ERPFS0062");
					mapaErrores.put("PFS_NUM_SS_NO_CUMP", "ERPFS0040");
					mapaErrores.put("PFS_DUPLICADA","ERPFS0093");
					mapaErrores.put("PFS_FALTA_INDICADOR_MINUSVALIA","ERPFS0116");
					mapaErrores.put("PFS_FALTA_GRADO_MINUSVALIA","ERPFS0117");
			    }
			    // Puts the same eight keys and values as the MODIFICACION block, so the two
			    // commands translate identically, including both minusvalía keys.
			    if (comando.equals("MODIFICACION_Y_CONFIRMACION")) {
					mapaErrores.put("INDICADORES_DIFERENTES", "ERPFS0070");
					mapaErrores.put("ERROR GENERAL REMOTO", "ERPFS0062");
					mapaErrores.put("INDICADORES_DIFERENTES_REMOTO", "ERPFS0062");
		    	    mapaErrores.put("PFS_INDICADOR_CONTRASTE", "ERPFS0062");
				    mapaErrores.put("PFS_NUM_SS_NO_CUMP", "ERPFS0040");
				    mapaErrores.put("PFS_DUPLICADA","ERPFS0093");
					mapaErrores.put("PFS_FALTA_INDICADOR_MINUSVALIA","ERPFS0116");
					mapaErrores.put("PFS_FALTA_GRADO_MINUSVALIA","ERPFS0117");
			    }					              
     }
   
   // 3. PROCESO COMPLETAR_DEMANDA
     private void procesarCompletarDemanda(String comando){

		// Obtenemos los errores
		Map mapaErrores = super.getMapaErrores();
				   
        // All three tested commands put the same six keys. Unlike procesarModificar, this handler
        // adds no PFS_FALTA_INDICADOR_MINUSVALIA or PFS_FALTA_GRADO_MINUSVALIA entries.
        if (comando.equals("MODIFICACION")) {
			mapaErrores.put("INDICADORES_DIFERENTES", "ERPFS0070");
			mapaErrores.put("ERROR GENERAL REMOTO", "ERPFS0062");
			mapaErrores.put("INDICADORES_DIFERENTES_REMOTO", "ERPFS0062");
		    mapaErrores.put("PFS_INDICADOR_CONTRASTE", "ERPFS0062");
			mapaErrores.put("PFS_NUM_SS_NO_CUMP", "ERPFS0040");
			mapaErrores.put("PFS_DUPLICADA","ERPFS0093");
		}
		if (comando.equals("MODIFICACION_Y_CONFIRMACION")) {
			mapaErrores.put("INDICADORES_DIFERENTES", "ERPFS0070");
			mapaErrores.put("ERROR GENERAL REMOTO", "ERPFS0062");
			mapaErrores.put("INDICADORES_DIFERENTES_REMOTO", "ERPFS0062");
		    mapaErrores.put("PFS_INDICADOR_CONTRASTE", "ERPFS0062");
			mapaErrores.put("PFS_NUM_SS_NO_CUMP", "ERPFS0040");
			mapaErrores.put("PFS_DUPLICADA","ERPFS0093");
		 }
		 if (comando.equals("COMPLETAR_Y_CONFIRMACION")) {
		 	mapaErrores.put("INDICADORES_DIFERENTES", "ERPFS0070");
		 	mapaErrores.put("ERROR GENERAL REMOTO", "ERPFS0062");
		 	mapaErrores.put("INDICADORES_DIFERENTES_REMOTO", "ERPFS0062");
		 	mapaErrores.put("PFS_INDICADOR_CONTRASTE", "ERPFS0062");
		 	mapaErrores.put("PFS_NUM_SS_NO_CUMP", "ERPFS0040");
		 	mapaErrores.put("PFS_DUPLICADA","ERPFS0093");
		 }        
     }

  // 4. PROCESO INSCRIPCION ABREVIADA
     private void procesarInscripcionAbreviada(String comando){
		
		// Obtenemos los errores
		Map mapaErrores = super.getMapaErrores();
				   
		// Conditions showing the person already exists (PFS_YA_ACTIVA, EXISTE_PFS,
		// EXISTE_PFS_DESACTIVADA) all map to ERPFS0070. For example, EXISTE_PFS during ALTA
		// becomes ERPFS0070.
		if (comando.equals("ALTA") || comando.equals("ALTA_Y_DUPLICIDADES")) {
		mapaErrores.put("INDICADORES_DIFERENTES", "ERPFS0070");
		mapaErrores.put("PFS_YA_ACTIVA", "ERPFS0070");
		mapaErrores.put("ERROR GENERAL REMOTO", "ERPFS0062");
		mapaErrores.put("INDICADORES_DIFERENTES_REMOTO", "ERPFS0062");
		mapaErrores.put("PFS_INDICADOR_CONTRASTE", "ERPFS0062");
		mapaErrores.put("EXISTE_PFS_DESACTIVADA", "ERPFS0070");
		mapaErrores.put("EXISTE_PFS", "ERPFS0070");
		mapaErrores.put("PFS_NUM_SS_NO_CUMP", "ERPFS0040");
		mapaErrores.put("PFS_DUPLICADA","ERPFS0093");

		    }  
		    // In this process a modification adds only the duplicate-person mapping, ERPFS0093.
		    if (comando.equals("MODIFICACION")){
		    mapaErrores.put("PFS_DUPLICADA","ERPFS0093");
		    }

	 
	 }
	 
		   

    // 5. PROCESO INSCRIPCION OTROS COLECTIVOS
    private void procesarInscripcionOtros(String comando){
	
		// Obtenemos los errores
		Map mapaErrores = super.getMapaErrores();
		
		// comando holds one value, so the ALTA block and the MODIFICACION blocks never both run.
		// MODIFICACION gets PFS_DUPLICADA here and NO_EXISTE_PFS → ERPFS0067 in the later block.
		if (comando.equals("MODIFICACION")){
		    mapaErrores.put("PFS_DUPLICADA","ERPFS0093");
	    }	   	 
	    if (comando.equals("ALTA") || comando.equals("ALTA_Y_DUPLICIDADES")){
		    mapaErrores.put("INDICADORES_DIFERENTES_REMOTO", "ERPFS0070");
		    mapaErrores.put("PFS_YA_ACTIVA", "ERPFS0070");
		    mapaErrores.put("ERROR GENERAL REMOTO", "ERPFS0062");
		    mapaErrores.put("INDICADORES_DIFERENTES_REMOTO", "ERPFS0062");
		    mapaErrores.put("PFS_INDICADOR_CONTRASTE", "ERPFS0062");
		    mapaErrores.put("EXISTE_PFS_DESACTIVADA", "ERPFS0070");
		    mapaErrores.put("EXISTE_PFS", "ERPFS0070");
		    mapaErrores.put("PFS_NUM_SS_NO_CUMP", "ERPFS0040");
		    mapaErrores.put("PFS_DUPLICADA","ERPFS0093");
		}
	    		if (comando.equals("MODIFICACION")){
		    mapaErrores.put("NO_EXISTE_PFS", "ERPFS0067");
		}
    }
       


    // 6. PROCESO INSCRIPCION SERVICIOS PREVIOS
    private void procesarInscripcionServiciosPrevios(String comando){
	
       // Obtenemos los errores
        Map mapaErrores = super.getMapaErrores();
        
    	// MODIFICACION maps NO_EXISTE_PFS to ERPFS0067. The later MODIFICACION block puts the same
    	// value again, so the result is unchanged.
    	if (comando.equals("MODIFICACION")){
	    mapaErrores.put("NO_EXISTE_PFS", "ERPFS0067");
	    mapaErrores.put("PFS_DUPLICADA","ERPFS0093");
	    }
    	// ALTA and ALTA_Y_DUPLICIDADES put the same nine keys as in the other inscription
    	// handlers. The existing-person conditions map to ERPFS0070.
    	if (comando.equals("ALTA") || comando.equals("ALTA_Y_DUPLICIDADES")){
	    mapaErrores.put("INDICADORES_DIFERENTES_REMOTO", "ERPFS0070");
	    mapaErrores.put("PFS_YA_ACTIVA", "ERPFS0070");
	    mapaErrores.put("ERROR GENERAL REMOTO", "ERPFS0062");
	    mapaErrores.put("INDICADORES_DIFERENTES_REMOTO", "ERPFS0062");
	    mapaErrores.put("PFS_INDICADOR_CONTRASTE", "ERPFS0062");
	    mapaErrores.put("EXISTE_PFS_DESACTIVADA", "ERPFS0070");
	    mapaErrores.put("EXISTE_PFS", "ERPFS0070");
	    mapaErrores.put("PFS_NUM_SS_NO_CUMP", "ERPFS0040");
	    mapaErrores.put("PFS_DUPLICADA","ERPFS0093");
		}
		if (comando.equals("MODIFICACION")){
	    mapaErrores.put("NO_EXISTE_PFS", "ERPFS0067");
	    }    	
    }


    // 7. PROCESO INSCRIPCION COMPLETA
    private void procesarInscripcionCompleta(String comando){
       
 		// Obtenemos los errores
		Map mapaErrores = super.getMapaErrores();

  	    // Unlike the abbreviated, other-groups and previous-services inscriptions, ALTA here maps
  	    // NO_EXISTE_PFS to ERPFS0067. It does not map EXISTE_PFS or EXISTE_PFS_DESACTIVADA.
  	    if (comando.equals("ALTA") || comando.equals("ALTA_Y_DUPLICIDADES")){
		    mapaErrores.put("INDICADORES_DIFERENTES_REMOTO", "ERPFS0070");
		    mapaErrores.put("NO_EXISTE_PFS", "ERPFS0067");
		    mapaErrores.put("PFS_YA_ACTIVA", "ERPFS0070");	    
		    mapaErrores.put("ERROR GENERAL REMOTO", "ERPFS0062");
		    mapaErrores.put("INDICADORES_DIFERENTES_REMOTO", "ERPFS0062");  
		    mapaErrores.put("PFS_INDICADOR_CONTRASTE", "ERPFS0062");
		    mapaErrores.put("PFS_NUM_SS_NO_CUMP", "ERPFS0040");
		    mapaErrores.put("PFS_DUPLICADA","ERPFS0093");
		}
		 // The confirmation variant puts the same keys as the ALTA block except NO_EXISTE_PFS.
		 if (comando.equals("ALTA_Y_CONFIRMACION")){
		    mapaErrores.put("INDICADORES_DIFERENTES_REMOTO", "ERPFS0070");
		    mapaErrores.put("PFS_YA_ACTIVA", "ERPFS0070");
		    mapaErrores.put("ERROR GENERAL REMOTO", "ERPFS0062");
		    mapaErrores.put("INDICADORES_DIFERENTES_REMOTO", "ERPFS0062");
		    mapaErrores.put("PFS_INDICADOR_CONTRASTE", "ERPFS0062");
			mapaErrores.put("PFS_NUM_SS_NO_CUMP", "ERPFS0040");
		    mapaErrores.put("PFS_DUPLICADA","ERPFS0093");
		}


     }


    // 8. PROCESO CAMBIO DE SITUACIÓN
    private void procesarCambioSituacion(String comando){
       		// Obtenemos los errores
		    Map mapaErrores = super.getMapaErrores();
			   
			 	// NO_EXISTE_PFS depends on the command: CONSULTA gives ERDEM0081, CAMBIO_SIT_ADM
			 	// gives ERPFS0067, and RECUPERACION leaves it unmapped by this handler.
			 	if (comando.equals("CONSULTA")) {
				mapaErrores.put("NO_EXISTE_PFS", "ERDEM0081");
				}
		    	if (comando.equals("CAMBIO_SIT_ADM")) {
				mapaErrores.put("INDICADORES_DIFERENTES_REMOTO", "ERPFS0070");
		    	mapaErrores.put("NO_EXISTE_PFS", "ERPFS0067");
				mapaErrores.put("ERROR GENERAL REMOTO", "ERPFS0062");
				mapaErrores.put("INDICADORES_DIFERENTES_REMOTO", "ERPFS0062");
				mapaErrores.put("PFS_INDICADOR_CONTRASTE", "ERPFS0062");
				mapaErrores.put("PFS_NUM_SS_NO_CUMP", "ERPFS0040");
				mapaErrores.put("PFS_DUPLICADA","ERPFS0093");
				}
				if (comando.equals("RECUPERACION")) {
				mapaErrores.put("INDICADORES_DIFERENTES_REMOTO", "ERPFS0070");
				mapaErrores.put("ERROR GENERAL REMOTO", "ERPFS0062");
				mapaErrores.put("INDICADORES_DIFERENTES_REMOTO", "ERPFS0062");
				mapaErrores.put("PFS_INDICADOR_CONTRASTE", "ERPFS0062");
				mapaErrores.put("PFS_NUM_SS_NO_CUMP", "ERPFS0040");
				mapaErrores.put("PFS_DUPLICADA","ERPFS0093");
				}		 		
		  
    }

    // 9. PROCESO TRASLADO ENTRE CA
    private void procesarTrasladoEntreCA(String comando){
		
		// Obtenemos los errores
		Map mapaErrores = super.getMapaErrores();
		
		// Both traslado commands put the same six keys and values, so confirmation does not change
		// the translation.
		if (comando.equals("TRASLADO_ZONA")){
		mapaErrores.put("INDICADORES_DIFERENTES", "ERPFS0070");
	    mapaErrores.put("ERROR GENERAL REMOTO", "ERPFS0062");
	    mapaErrores.put("INDICADORES_DIFERENTES_REMOTO", "ERPFS0062");
	    mapaErrores.put("PFS_INDICADOR_CONTRASTE", "ERPFS0062");
	    mapaErrores.put("PFS_NUM_SS_NO_CUMP", "ERPFS0040");
	    mapaErrores.put("PFS_DUPLICADA","ERPFS0093");
		}
		// Traslado Zona con Confirmación
		if (comando.equals("TRASLADO_ZONA_Y_CONFIRMACION")){
		mapaErrores.put("INDICADORES_DIFERENTES", "ERPFS0070");
	    mapaErrores.put("ERROR GENERAL REMOTO", "ERPFS0062");
	    mapaErrores.put("INDICADORES_DIFERENTES_REMOTO", "ERPFS0062");
	    mapaErrores.put("PFS_INDICADOR_CONTRASTE", "ERPFS0062");
	    mapaErrores.put("PFS_NUM_SS_NO_CUMP", "ERPFS0040");
	    mapaErrores.put("PFS_DUPLICADA","ERPFS0093");
		}

    }

    
     // 10. PROCESO EMITIR CV
     private void procesarEmitirCV(String comando){
       
		// Obtenemos los errores
		Map mapaErrores = super.getMapaErrores();
		// Covers single and multiple CV emission with four indicator and remote entries. No
		// PFS_NUM_SS_NO_CUMP or PFS_DUPLICADA mapping is added.
		if (comando.equals("EMITIR_CV") || comando.equals("EMITIR_MULT_CV")) {
			mapaErrores.put("INDICADORES_DIFERENTES", "ERPFS0070");
		    mapaErrores.put("ERROR GENERAL REMOTO", "ERPFS0062");
		    mapaErrores.put("INDICADORES_DIFERENTES_REMOTO", "ERPFS0062");
		    mapaErrores.put("PFS_INDICADOR_CONTRASTE", "ERPFS0062");
		  }
      }


    // 11. PROCESO DARDE
    private void procesarEmitirDarde(String comando){
        
        // Obtenemos los errores
        Map mapaErrores = super.getMapaErrores();
			   
		// Both DARDE commands map a grouped person to ERPFS0109 and a missing person to ERDEM0081.
		if (comando.equals("EMITIR_LISTA_DARDE") || comando.equals("EMITIR_DARDE")) {
			mapaErrores.put("PFS_AGRUPADA", "ERPFS0109");
		    mapaErrores.put("NO_EXISTE_PFS", "ERDEM0081");
		  }
     }
        

	// 12. EMITIR PIN
 	private void procesarEmitirPin(String comando){
       		// Obtenemos los errores
		Map mapaErrores = super.getMapaErrores();
				   
		// Only the list command is translated here; any other command reaching this process adds
		// nothing.
		if (comando.equals("EMITIR_LISTA_PIN")) {
		   	mapaErrores.put("PFS_AGRUPADA", "ERPFS0109");
		}
     }

	// 13. EMETRE INFORME GENERAL SITUACIO
 	private void procesarEmetreInformeGeneralSituacio(String szComando){
       		// Obtenemos los errores
		Map mapaErrores = super.getMapaErrores();
				   
		// Without braces, the if still governs only the single put that follows it.
		if (szComando.equals("EMETRE_INFORME_GENERAL_SITUACIO"))
			mapaErrores.put("PFS_AGRUPADA", "ERPFS0109");
     }

	// 14. EMETRE_DOCUMENT_COMPROMIS_RECERCA_ACTIVA
 	private void procesarEmetreDocumentCompromisRecercaActiva(String szComando){
       		// Obtenemos los errores
		Map mapaErrores = super.getMapaErrores();
				   
		// Missing and grouped persons get the same codes as in procesarEmitirDarde.
		if (szComando.equals("EMETRE_DOCUMENT_COMPROMIS_RECERCA_ACTIVA")){
			mapaErrores.put("NO_EXISTE_PFS", "ERDEM0081");
			mapaErrores.put("PFS_AGRUPADA", "ERPFS0109");

		}
     }
     
	// 16. CERTIFICAT DONO
 	private void procesarEmetreCertificatDONO(String szComando){
       		// Obtenemos los errores
		Map mapaErrores = super.getMapaErrores();
				   
		// Only these two literal command values add the PFS_AGRUPADA entry; any other command
		// leaves the map unchanged.
		if (szComando.equals("EMETRE_CETIFICAT_DONO") || szComando.equals("CERTIFICAT_DONO_012"))
			mapaErrores.put("PFS_AGRUPADA", "ERPFS0109");
     }
     
     /**
      * The map is fetched but nothing is put for any command, including CONSULTA.
      */
     private void procesarProcessos012(String szComando){
       		// Obtenemos los errores
		Map mapaErrores = super.getMapaErrores();
				   
		if (szComando.equals("CONSULTA")){
			 // Sin Errores Especificos
			}
     }
     
     // 15. INFORME_GENERAL_SITUACIO_012	
		private void procesarInformeGeneralSituacio012(String szComando){
		 		// Obtenemos los errores
			Map mapaErrores = super.getMapaErrores();
					   
			// Only this command adds PFS_AGRUPADA → ERPFS0109; other commands add nothing.
			if (szComando.equals("INFORME_GENERAL_SITUACIO_012")){
				mapaErrores.put("PFS_AGRUPADA", "ERPFS0109");
			}
		}    

		/**
		 * Command values here are compared with equalsIgnoreCase, so for example "ideahilx"
		 * matches just like "IDEAHILX".
		 */
		private void procesarServiciosHistoriales(String comando) {
			// Obtenemos los errores
			Map mapaErrores = super.getMapaErrores();
			// The three local-history commands and the remote-history command in the else-if
			// branch put the same mapping: NO_EXISTE_HISTORIAL_LOCAL → ERDEM0425.
			if (comando.equalsIgnoreCase("IDEAHILX") || comando.equalsIgnoreCase("IDEMHILX")||comando.equalsIgnoreCase("IDEBHILX")) {
				mapaErrores.put("NO_EXISTE_HISTORIAL_LOCAL", "ERDEM0425");
			}else if (comando.equalsIgnoreCase("ALTA_HISTORIALS_REMOT") || comando.equalsIgnoreCase("ALTA_HISTORIALS_REMOT") || comando.equalsIgnoreCase("ALTA_HISTORIALS_REMOT") ) {
				mapaErrores.put("NO_EXISTE_HISTORIAL_LOCAL", "ERDEM0425");
			}
			
			
		}     
		
		/**
		 * Serves four remote-query process names and puts no entries for any command.
		 */
		private void procesarConsultaDemRemota(String comando) {
			// Obtenemos los errores
			Map mapaErrores = super.getMapaErrores();
			// A matching command enters an empty block, so the map stays as it was before this
			// call.
			if (comando.equalsIgnoreCase("CONSULTA_REMOTA")) {
				
			}
		}    
		
}
