package net.zalritra.util.eecc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obj.InfoError;

/**
 * Base de las reglas que traducen los codigos de error de la capa de datos a mensajes de
 * pantalla.
 * <br>
 * Cada subclase llena el mapa codigo de datos -> codigo de pantalla en traduceErroresGenerales
 * (los comunes) y en construyeMapaErrores (los del proceso y comando, que mandan sobre los
 * comunes), y puede tocar la lista de codigos que no se traducen. traduceAErroresPantalla recorre
 * los errores de la entidad: los del mapa pasan a oInfoError, los de la lista se saltan y el resto
 * son desconocidos.
 */
public abstract class ReglasErroresEECC {

  private HashMap entidad;
  private InfoError oInfoError;
  private String proceso;
  private String comando;

  private Map mapaErrores = new HashMap();

  /**
   * Codigos que no son errores de pantalla: el "no existe" de cada entidad, que cada consulta
   * trata por su cuenta, el identificador nuevo de un empleador, que trata
   * ConsultasEpl.trataCambioId, EPR_CC_TGSS, que es solo advertencia, y los codigos de retorno 4 y
   * 5 de SEPE, que trata ConsultasEpr.puntoControlCodeRetorno.
   */
  private ArrayList listaErroresSinTraduccion = new ArrayList(Arrays.asList(new String[] {"NO_EXISTE_EPL", "NO_EXISTE_EPR",
    "NO_EXISTE_PFS", "IDENTIFICADOR_NUEVO_EPL", "EPR_CC_TGSS", "CAMBIO_ID_EMPRESARIO_EMPRESA", "SIN_CAMBIO_ID_EMPRESARIO_EMPRESA"}));

  public ReglasErroresEECC(HashMap entidad, InfoError oInfoError, String proceso, String comando) {
    this.entidad = entidad;
    this.oInfoError = oInfoError;
    this.proceso = proceso;
    this.comando = comando;
  }

  public Map getMapaErrores() {
    return mapaErrores;
  }

  public ArrayList getListaErroresSinTraduccion() {
    return listaErroresSinTraduccion;
  }

  public abstract void construyeMapaErrores(HashMap entidad, InfoError oInfoError, String proceso, String comando);

  public abstract void traduceErroresGenerales();

  public abstract void chequearErroresDesconocidos(boolean hayErroresDesconocidos, InfoError oInfoError);

  /**
   * Traduce los errores de la entidad a oInfoError. Sin entidad no hay nada que traducir.
   */
  public void traduceAErroresPantalla() {
    if (entidad == null) {
      return;
    }
    traduceErroresGenerales();
    construyeMapaErrores(entidad, oInfoError, proceso, comando);

    List errores = (List) entidad.get("ERRORES");
    boolean hayErroresDesconocidos = false;
    for (int i = 0; errores != null && i < errores.size(); i++) {
      Object codigo = errores.get(i);
      if (mapaErrores.containsKey(codigo)) {
        oInfoError.addError((String) mapaErrores.get(codigo));
      } else if (!listaErroresSinTraduccion.contains(codigo)) {
        hayErroresDesconocidos = true;
      }
    }
    chequearErroresDesconocidos(hayErroresDesconocidos, oInfoError);
  }
}
