/*
 * Fills the error translation map inherited from ReglasErroresEECC with employer error codes. The
 * codes are chosen from the process name, the command name and, in some branches, the entity's
 * origin. construyeMapaErrores adds entries to the map returned by getMapaErrores, and in two
 * branches removes a key from the untranslated-error list returned by
 * getListaErroresSinTraduccion. traduceErroresGenerales adds a fixed set of entries with no
 * conditions. chequearErroresDesconocidos adds one fallback code to the InfoError.
 */
package net.zalritra.util.eecc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.obj.InfoEpr;
import net.obj.InfoError;

import org.apache.log4j.Logger;

/**
 * Clase que hereda de ReglasErroresEECC y añade las reglas propias de
 * tratamiento de errores propias de Empresario.
 */
public class ReglasErroresEpr extends ReglasErroresEECC {

  /**
   * One static logger is shared by every instance; the debug lines below only print when debug
   * level is enabled for this class name.
   */
  static Logger logger = Logger.getLogger(ReglasErroresEpr.class.getName());

  /**
   * Contruye el ReglasErroresEpr
   */
  public ReglasErroresEpr(HashMap entidad, InfoError oInfoError, String proceso, String comando) {

    // All four arguments are passed to the base constructor unchanged; this class adds no fields
    // of its own.
    super(entidad, oInfoError, proceso, comando);

  }

  /**
   * Metodo para obtener el mapa con los errores y los errores no traducidos
   */
  @Override
  public void construyeMapaErrores(HashMap entidad, InfoError oInfoError, String proceso, String comando) {

    // Every put below goes into this map, so a later put for the same key replaces the earlier
    // value.
    Map mapaErrores = super.getMapaErrores();
    // Only the ALTA_MANUAL/ALTA_EPL_Y_EPR and CAMBIO_ID branches remove anything from this list.
    ArrayList listaErroresSinTraduccion = super.getListaErroresSinTraduccion();

    // Any exception thrown after this point is logged in the catch and not rethrown, leaving the
    // map with whatever entries were put before the failure. A null proceso, comando or origin
    // would end up there as a NullPointerException.
    try {
      // The entity arrives typed as HashMap and is cast to InfoEpr. If it is not an InfoEpr,
      // the ClassCastException ends up in the catch below.
      InfoEpr oInfoEpr = (InfoEpr) entidad;

      // The check keeps the string concatenations from running when debug output is off.
      if (logger.isDebugEnabled()) {
        logger.debug(" TRADUCTOR DE ERRORES DE EMPRESARIO ");
        logger.debug(" ERRORES (INFOEPR): " + oInfoEpr.getErrores());
        logger.debug(" MAPA DE ERRORES (INFOPROCESO): " + oInfoError);
        logger.debug(" Proceso : " + proceso);
        logger.debug(" Comando : " + comando);
      }
      if ((proceso.equals("ALTA")) || (proceso.equals("MODIFICACION")) || (proceso.equals("ALTA_EPL_Y_EPR"))) {
        if (comando.equals("EXISTE_EPR")) {
          // Only the "PROCEDENCIA_CCAA" origin gets a mapping; for any other origin this branch
          // adds nothing.
          if (oInfoEpr.getProcedencia().equals("PROCEDENCIA_CCAA"))
            mapaErrores.put("NO_EXISTE_EPR", "EREPR0025");
        } else {
          // Both commands map an existing record and an existing deactivated record to the same
          // code, EREPR0028. They also take NO_EXISTE_EPR out of the untranslated list.
          if (comando.equals("ALTA_MANUAL") || comando.equals("ALTA_EPL_Y_EPR")) {
            mapaErrores.put("EXISTE_EPR", "EREPR0028");
            mapaErrores.put("EXISTE_EPR_DESACTIVADO", "EREPR0028");
            listaErroresSinTraduccion.remove("NO_EXISTE_EPR");
          } else {
            if (comando.equals("ACTIVACION_EPR")) {
              mapaErrores.put("NO_EXISTE_EPR", "EREPR0025");
              mapaErrores.put("EPR_YA_ACTIVO", "EREPR0020");
              mapaErrores.put("EPR_YA_DESACTIVO", "EREPR0021");
            } else {
              // Any other command under ALTA, MODIFICACION or ALTA_EPL_Y_EPR adds no entries.
              if (comando.equals("MODIFICACION_EPR")) {
                mapaErrores.put("EXISTE_EPR", "EREPR0022");
                mapaErrores.put("NO_EXISTE_EPR", "EREPR0025");
                mapaErrores.put("EPR_DAT_CONTRASTADOS", "EREPR0026");
              }
            }
          }
        }
      } else {
        // NO_EXISTE_EPR gets EREPR0015 only when the command is EXISTE_EPR and the origin is not
        // "PROCEDENCIA_CCAA"; every other case gets EREPR0025. For example, command CAMBIO_ID with
        // any origin yields EREPR0025.
        if (proceso.equals("CAMBIO_ID")) {
          if (comando.equals("EXISTE_EPR")) {
            if (oInfoEpr.getProcedencia().equals("PROCEDENCIA_CCAA")) {
              mapaErrores.put("NO_EXISTE_EPR", "EREPR0025");
            } else {
                mapaErrores.put("NO_EXISTE_EPR", "EREPR0015");
            }
          } else {
              mapaErrores.put("NO_EXISTE_EPR", "EREPR0025");
          }

          // These four entries are added for every CAMBIO_ID command.
          mapaErrores.put("EXISTE_EPR", "EREPR0022");
          mapaErrores.put("IDENTIFICADOR_NUEVO_EPR", "IREPR0012");
          mapaErrores.put("EPR_CC_TGSS", "EREPR0032");
          // EPR_CC_TGSS is mapped and then taken out of the untranslated list.
          listaErroresSinTraduccion.remove("EPR_CC_TGSS");
        } else if ((proceso.equals("CONSULTA")) || (proceso.equals("INFORME_POR_ID"))) {
          // Command CONSULTA_EPL_Y_EPR adds nothing; any other command picks the code by origin.
          if (!comando.equals("CONSULTA_EPL_Y_EPR")) {
             if (oInfoEpr.getProcedencia().equals("PROCEDENCIA_CCAA"))
                mapaErrores.put("NO_EXISTE_EPR", "EREPR0025");
             else
                mapaErrores.put("NO_EXISTE_EPR", "EREPR0015");
          }
        } else if (proceso.equals("ACTIVACION")) {
          if (oInfoEpr.getProcedencia().equals("PROCEDENCIA_CCAA")) {
             mapaErrores.put("NO_EXISTE_EPR", "EREPR0025");
          }

          // EPR_YA_ACTIVO is added whatever the origin, while NO_EXISTE_EPR above is added only
          // for "PROCEDENCIA_CCAA".
          mapaErrores.put("EPR_YA_ACTIVO", "EREPR0020");
        } else if (proceso.equals("DESACTIVACION")) {
          // For the lookup commands, only the CCAA origin is mapped; any other command gets the
          // not-found and already-deactivated codes.
          if (comando.equals("EXISTE_EPR") || comando.equals("CONSULTA_EPL_Y_EPR")) {
             if (oInfoEpr.getProcedencia().equals("PROCEDENCIA_CCAA"))
                mapaErrores.put("NO_EXISTE_EPR", "EREPR0025");
          } else {
             mapaErrores.put("NO_EXISTE_EPR", "EREPR0025");
             mapaErrores.put("EPR_YA_DESACTIVO", "EREPR0021");
          }
        } else if (proceso.equals("BORRADO")) {
          // Same split as DESACTIVACION, but the non-lookup path adds four entries.
          if (comando.equals("EXISTE_EPR") || comando.equals("CONSULTA_EPL_Y_EPR")) {
             if (oInfoEpr.getProcedencia().equals("PROCEDENCIA_CCAA")) {
               mapaErrores.put("NO_EXISTE_EPR", "EREPR0025");
             }
          } else {
             mapaErrores.put("NO_EXISTE_EPR", "EREPR0025");
             mapaErrores.put("EPR_ACTIVO_OTRA_CA", "EREPR0029");
             mapaErrores.put("IDENTIFICADOR_NUEVO_EPR", "EREPR0027");
             mapaErrores.put("EPR_CON_SERVICIOS", "EREPR0024");
          }
        } else {
          // Any process not matched above gets this generic table. Keys containing spaces only
          // match error strings written exactly the same way.
          mapaErrores.put("EXISTE_EPR", "EREPR0014");
          mapaErrores.put("EXISTE_EPR_DESACTIVADO", "EREPR0014");
          mapaErrores.put("VALOR ERRONEO_EPR", "EREPR0017");
          mapaErrores.put("ERROR AL MODIFICAR_EPR", "EREPR0017");
          mapaErrores.put("ERROR EN EL BORRADO, EPL:OFE:CONT ASOCIADAS", "EREPR0017");
          mapaErrores.put("IDENTIFICADOR_NUEVO_EPR", "EREPR0022");
          mapaErrores.put("EPR_YA_ACTIVO", "EREPR0020");
          mapaErrores.put("EPR_YA_DESACTIVO", "EREPR0021");
          mapaErrores.put("DATOS ANTIGUOS", "EREPR0023");
          mapaErrores.put("EPR_CON_SERVICIOS", "EREPR0024");
          mapaErrores.put("ERROR GENERAL REMOTO", "EREPR0025");
        }
      }
    } catch (Exception e) {
      // The entity, InfoError and both names are logged together with the stack trace; the caller
      // sees no exception.
      logger.error("construyeMapaErrores(). Excepci\u00f3n." + "\n entidad:" + entidad + "\n oInfoError:" + oInfoError + "\n proceso:" +
                   proceso + "\n comando:" + comando, e);
    }
  }

  /**
   * Metodo para traducir los errores generales
   */
  @Override
  public void traduceErroresGenerales(){

    // These three entries are put with no conditions, replacing any value already stored for the
    // same key.
    Map mapaErrores = super.getMapaErrores();

    mapaErrores.put ( "ERROR GENERAL REMOTO",                 "EREPR0025");
    mapaErrores.put ( "INDICADORES_DIFERENTES_REMOTO",        "EREPR0023");
    mapaErrores.put ( "INDICADORES_DIFERENTES",               "EREPR0033");

  }

  /**
   * Metodo para chequear si hay errores desconocidos
   */
  @Override
  public void chequearErroresDesconocidos( boolean hayErroresDesconocidos, InfoError oInfoError ){

    // One EREPR0025 is added however many unknown errors there were; false adds nothing.
    if (hayErroresDesconocidos) oInfoError.addError("EREPR0025");

  }

}
