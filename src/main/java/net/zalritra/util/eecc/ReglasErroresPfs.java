/*
 * Fills the error translation map inherited from ReglasErroresEECC with natural-person error
 * codes. The codes are chosen from the process name, the command name and, for some lookups, the
 * entity's origin. construyeMapaErrores runs one branch of an if/else chain on the process and
 * then a final check that can overwrite NO_EXISTE_PFS. traduceErroresGenerales adds a fixed set of
 * general and GEN-prefixed codes, and chequearErroresDesconocidos adds ERPFS0062 when unknown
 * errors were found. Unlike the employer rules, nothing here catches exceptions.
 */
package net.zalritra.util.eecc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.obj.InfoError;
import net.obj.InfoPfs;

import org.apache.log4j.Logger;

/**
 * Clase que hereda de ReglasErroresEECC y añade las reglas propias de
 * tratamiento de errores propias de Persona Fisica.
 */
public class ReglasErroresPfs extends ReglasErroresEECC {

  /**
   * One static logger is shared by every instance and gates all debug output below.
   */
  static Logger logger = Logger.getLogger(ReglasErroresPfs.class.getName());

  /**
   * Contruye el ReglasErroresPfs
   */
  public ReglasErroresPfs(HashMap entidad, InfoError oInfoError, String proceso, String comando) {

    // All four arguments go to the base constructor unchanged.
    super(entidad, oInfoError, proceso, comando);

  }

  /**
   * Metodo para obtener el mapa con los errores y los errores no traducidos
   */
  @Override
  public void construyeMapaErrores(HashMap entidad, InfoError oInfoError, String proceso, String comando) {

    // Puts below mutate this map, so a repeated key keeps the last value written.
    Map mapaErrores = super.getMapaErrores();
    // Only the ALTA/ALTA_Y_DUPLICIDADES branch removes anything from this list.
    ArrayList listaErroresSinTraduccion = super.getListaErroresSinTraduccion();
    // The cast is outside any try, so a non-InfoPfs entity throws ClassCastException to the
    // caller. The same holds for a null proceso, comando or origin with NullPointerException.
    InfoPfs oInfoPfs = (InfoPfs)entidad;

    if (logger.isDebugEnabled()) {
      logger.debug(" TRADUCTOR DE ERRORES DE PERSONA F\u00cdSICA ");
      logger.debug(" ERRORES (INFOPFS)" + oInfoPfs.getErrores());
      logger.debug(" Proceso : " + proceso);
      logger.debug(" Comando : " + comando);
    }

    if ( proceso.equals("ALTA") || proceso.equals("MODIFICACION")) {
      // Example: process ALTA, command CONSULTA, origin other than "PROCEDENCIA_CCAA" adds no
      // entry.
      if (comando.equals("CONSULTA")) {
        if (oInfoPfs.getProcedencia().equals("PROCEDENCIA_CCAA"))
           mapaErrores.put("NO_EXISTE_PFS", "ERPFS0062");
      } else if (comando.equals("ALTA") || comando.equals("ALTA_Y_DUPLICIDADES"))  {
        // ALTA and ALTA_Y_DUPLICIDADES share this set. Existing and existing-deactivated both map
        // to ERPFS0047, and NO_EXISTE_PFS is removed from the untranslated list.
        mapaErrores.put("EXISTE_PFS",                   "ERPFS0047");
        mapaErrores.put("EXISTE_PFS_DESACTIVADA",       "ERPFS0047");
        mapaErrores.put("PFS_NUM_SS_NO_CUMP",           "ERPFS0040");
        mapaErrores.put("PFS_DUPLICADA",                "ERPFS0093");
        mapaErrores.put("PFS_NUMERO_VIA_INCORRECTO",    "ERPFS0139");
        listaErroresSinTraduccion.remove("NO_EXISTE_PFS");
      } else if (comando.equals("ACTIVACION")) {
        mapaErrores.put("NO_EXISTE_PFS", "ERPFS0062");
        mapaErrores.put("PFS_YA_ACTIVA", "ERPFS0058");
        mapaErrores.put("PFS_YA_DESACTIVA", "ERPFS0059");
      } else if (comando.equals("MODIFICACION"))  {
        // Commands other than CONSULTA, ALTA, ALTA_Y_DUPLICIDADES, ACTIVACION and MODIFICACION add
        // nothing under these two processes.
        mapaErrores.put("NO_EXISTE_PFS",                 "ERPFS0062");
        mapaErrores.put("PFS_CON_SERVICIOS",             "ERPFS0061");
        mapaErrores.put("PFS_INDICADOR_CONTRASTE",       "ERPFS0063");
        mapaErrores.put("ERROR AL MODIFICAR PFS SOLO REMOTO","ERPFS0090");
        mapaErrores.put("PFS_NUM_SS_NO_CUMP",            "ERPFS0040");
        mapaErrores.put("NO_INSCRITA_CA",                   "ERPFS0092");
        mapaErrores.put("PFS_DUPLICADA",                 "ERPFS0093");
        mapaErrores.put("PFS_FALTA_INDICADOR_MINUSVALIA","ERPFS0116");
        mapaErrores.put("PFS_FALTA_GRADO_MINUSVALIA",    "ERPFS0117");
        mapaErrores.put("PFS_NUMERO_VIA_INCORRECTO",     "ERPFS0139");
      }
    } else if (proceso.equals("CONSULTA") || proceso.equals("INFORME_POR_ID") ||
               proceso.equals("INFORME_POR_NOM_APE")) {
      // The three lookup processes differ only by origin: "PROCEDENCIA_CCAA" gives ERPFS0062, any
      // other origin ERPFS0048.
      if (oInfoPfs.getProcedencia().equals("PROCEDENCIA_CCAA"))
         mapaErrores.put("NO_EXISTE_PFS", "ERPFS0062");
      else
         mapaErrores.put("NO_EXISTE_PFS", "ERPFS0048");
    } else if (proceso.equals("ACTIVACION")) {
      // Activation maps the same three keys as the ACTIVACION command under ALTA/MODIFICACION,
      // with no command check.
      mapaErrores.put("NO_EXISTE_PFS",                  "ERPFS0062");
      mapaErrores.put("PFS_YA_ACTIVA",                  "ERPFS0058");
      mapaErrores.put("PFS_YA_DESACTIVA",               "ERPFS0059");
    } else if (proceso.equals("DESACTIVACION")) {
      // The lookup command reports not-found as ERPFS0048; every other command uses ERPFS0062 and
      // adds the services and already-deactivated codes.
      if (comando.equals("CONSULTA")) {
        mapaErrores.put("NO_EXISTE_PFS", "ERPFS0048");
      } else {
        mapaErrores.put("NO_EXISTE_PFS",                "ERPFS0062");
        mapaErrores.put("PFS_CON_SERVICIOS",            "ERPFS0061");
        mapaErrores.put("PFS_YA_DESACTIVA",             "ERPFS0059");
      }
    } else if (proceso.equals("BORRADO")) {
      // Same split as DESACTIVACION. The non-lookup path adds the other-region, services and
      // TUXEDO DESACTIVADO entries.
      if (comando.equals("CONSULTA")) {
        mapaErrores.put("NO_EXISTE_PFS",                "ERPFS0048");
      } else {
        mapaErrores.put("NO_EXISTE_PFS",                "ERPFS0062");
        mapaErrores.put("PFS_ACTIVA_OTRA_CA",           "ERPFS0066");
        mapaErrores.put("PFS_CON_SERVICIOS",            "ERPFS0061");
        mapaErrores.put("TUXEDO DESACTIVADO",           "IRPFS0007");
      }
    } else if( proceso.equals( "CAMBIO_ID" ) ){

      if( logger.isDebugEnabled() )
        logger.debug( " TRATANDO ERRORES PARA EL PROCESO DE CAMBIO DE ID. DE PFS ... " );

      // Commands are tested in this order, and the first match wins; an unlisted command falls to
      // the last branch.
      if( comando.equals( "CONSULTA_LOCAL_POR_COD" ) ){
         if( logger.isDebugEnabled() )
           logger.debug( " ERROR: PFS NO EXISTE - " + comando );
        mapaErrores.put( "NO_EXISTE_PFS",               "ERPFS0048" );
      }
      else if( comando.equals( "CONSULTA" ) ){
         // A non-CCAA origin with command CONSULTA adds nothing here.
         if (oInfoPfs.getProcedencia().equals("PROCEDENCIA_CCAA")){
            if( logger.isDebugEnabled() )
             logger.debug( " ERROR: PFS NO EXISTE EN REMOTO, PERO SI EN LOCAL- " + comando );
           mapaErrores.put( "NO_EXISTE_PFS",            "ERPFS0062" );
         }
      }
      else if( comando.equals( "CAMBIO_ID" ) ){
         if( logger.isDebugEnabled() )
           logger.debug( " ERROR: EL ID NUEVO YA EXISTE EN REMOTO - " + comando );
        // A new identifier that already exists is reported as ERPFS0050, with the duplicate code
        // alongside it.
        mapaErrores.put( "EXISTE_PFS",                  "ERPFS0050" );
        mapaErrores.put( "PFS_DUPLICADA",               "ERPFS0093" );
      }
      else{
        // Covers every other CAMBIO_ID command, for example one named BORRADO.
        mapaErrores.put( "NO_EXISTE_PFS",               "ERPFS0062" );
        mapaErrores.put( "IDENTIFICADOR_NUEVO_PFS",     "ERPFS0075" );
        mapaErrores.put( "PFS CON NOMINAS",             "ERPFS0074" );
        mapaErrores.put( "PFS_ID_EXISTE_OTRAS_ENTIDADES", "ERPFS0076" );
        mapaErrores.put( "PFS_DUPLICADA",               "ERPFS0093" );
      }
    } else{
        // Any process not matched above gets this generic table, including
        // CONSULTA_NOMBRE_APELLIDOS. Keys with spaces only match error strings spelled exactly the
        // same.
        mapaErrores.put ( "EXISTE_PFS",                   "ERPFS0065");
        mapaErrores.put ( "EXISTE_PFS_DESACTIVADA",       "ERPFS0065");
        mapaErrores.put ( "VALOR ERRONEO_PFS",            "ERPFS0049");
        mapaErrores.put ( "NO_SE_PUEDE_INSERTAR_NULL",    "ERPFS0049");
        mapaErrores.put ( "ERROR AL MODIFICAR_PFS",       "ERPFS0049");
        mapaErrores.put ( "ERROR EN EL BORRADO, DEMANDAS ASOCIADAS","ERPFS0049");
        mapaErrores.put ( "IDENTIFICADOR_NUEVO_PFS",      "ERPFS0050");
        mapaErrores.put ( "PFS_YA_ACTIVA",                "ERPFS0058");
        mapaErrores.put ( "PFS_YA_DESACTIVA",             "ERPFS0059");
        mapaErrores.put ( "DATOS ANTIGUOS",               "ERPFS0060");
        mapaErrores.put ( "PFS_CON_SERVICIOS",            "ERPFS0061");
        mapaErrores.put ( "FECHA_FINAL_ANTERIOR_FECHA_INICIAL",       "ERPFS0125");
        mapaErrores.put ( "PFS_NO_EXISTE_HISTORIAL_CONFIDENCIALIDAD", "ERPFS0126");
        mapaErrores.put ( "PFS_NO_EXISTE_HISTORIAL_CONFIDENCIALIDAD_EN_FECHAS", "ERPFS0127");
        mapaErrores.put ( "FORMATO_FECHA_INICIAL_INCORRECTO",         "ERPFS0128");
        mapaErrores.put ( "FORMATO_FECHA_FINAL_INCORRECTO",           "ERPFS0129");
        mapaErrores.put ( "PFS_NO_EXISTE_HISTORIAL_COND_ESPECIALES",  "ERPFS0130");
        mapaErrores.put ( "PFS_NO_EXISTE_HISTORIAL_COND_ESPECIALES_EN_FECHAS","ERPFS0131");
        mapaErrores.put ( "PFS_NO_EXISTE_HISTORIAL_COND_ESPECIALES_EN_COND_ESPECIAL","ERPFS0132");

    }

    // Runs after the chain for every process. For CONSULTA_NOMBRE_APELLIDOS the map ends with the
    // generic table plus NO_EXISTE_PFS mapped to ERPFS0048.
    if (proceso.equals("CONSULTA_NOMBRE_APELLIDOS"))  {
      mapaErrores.put ( "NO_EXISTE_PFS",     "ERPFS0048");
    }
  }

  /**
   * Metodo para traducir los errores generales
   */
  @Override
  public void traduceErroresGenerales(){

    // These entries are put with no conditions and replace any value already stored for the same
    // key.
    Map mapaErrores = super.getMapaErrores();

    mapaErrores.put ( "ERROR GENERAL REMOTO",            "ERPFS0062");
    mapaErrores.put ( "INDICADORES_DIFERENTES_REMOTO",   "ERCOM0013");
    mapaErrores.put ( "INDICADORES_DIFERENTES",          "ERPFS0060");
    // Each GEN code maps to a shared ERCOM code; INDICADORES_DIFERENTES_REMOTO and GEN0003 both
    // map to ERCOM0013.
    mapaErrores.put ( "GEN0001",                         "ERCOM0011");
    mapaErrores.put ( "GEN0002",                         "ERCOM0012");
    mapaErrores.put ( "GEN0003",                         "ERCOM0013");
    mapaErrores.put ( "GEN0004",                         "ERCOM0014");
    mapaErrores.put ( "GEN0005",                         "ERCOM0015");
    mapaErrores.put ( "GEN0006",                         "ERCOM0016");
    mapaErrores.put ( "GEN0008",                         "ERCOM0017");
    mapaErrores.put ( "PFS_BLOQUEADA_AGRUPACION",        "ERPFS0103");
    mapaErrores.put ( "PFS_AGRUPADA",                    "ERPFS0109");
  }

  /**
   * Metodo para chequear si hay errores desconocidos
   */
  @Override
  public void chequearErroresDesconocidos( boolean hayErroresDesconocidos, InfoError oInfoError ){

    // A single ERPFS0062 is added regardless of how many unknown errors there were; false adds
    // nothing.
    if (hayErroresDesconocidos)
      oInfoError.addError("ERPFS0062");

  }

}
