package net.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base comun de las entidades de datos (empleador, empresario, persona fisica y demanda).
 * <br>
 * Todo lo que la capa de datos devuelve va en el propio mapa, para que un putAll con la respuesta
 * de una fachada lo traslade entero: los codigos de error bajo ERRORES, la procedencia bajo
 * PROCEDENCIA y las marcas EXISTE_LOCAL y CONFIDENCIALIDAD ("S") que ponen los beans locales.
 */
public abstract class InfoDatos extends HashMap {

  private static final long serialVersionUID = 1L;

  /**
   * Sufijo de la entidad en los codigos de error: EPL, EPR, PFS o DEM.
   */
  protected abstract String getEntidad();

  /**
   * Lista viva de codigos de error; se crea vacia la primera vez.
   */
  public List getErrores() {
    return lista(this, "ERRORES");
  }

  /**
   * Lista viva guardada en el mapa bajo la clave; se crea vacia la primera vez.
   */
  static List lista(Map mapa, String clave) {
    List lista = (List) mapa.get(clave);
    if (lista == null) {
      lista = new ArrayList();
      mapa.put(clave, lista);
    }
    return lista;
  }

  public void setErrores(List errores) {
    put("ERRORES", errores);
  }

  public void addError(String codigo) {
    getErrores().add(codigo);
  }

  public String getProcedencia() {
    return (String) get("PROCEDENCIA");
  }

  public void setProcedencia(String procedencia) {
    put("PROCEDENCIA", procedencia);
  }

  /**
   * Falso solo cuando los errores contienen el "no existe" de la entidad (NO_EXISTE_EPL, ...).
   */
  public boolean getExiste() {
    return !getErrores().contains("NO_EXISTE_" + getEntidad());
  }

  /**
   * SEPE ha contestado con un identificador nuevo (IDENTIFICADOR_NUEVO_EPL, ...).
   */
  public boolean getExisteConIdNuevo() {
    return getErrores().contains("IDENTIFICADOR_NUEVO_" + getEntidad());
  }

  public boolean getExisteLocal() {
    return "S".equals(get("EXISTE_LOCAL"));
  }

  /**
   * El registro no tiene fecha de baja (CAM_EPL_FEC_DES, CAM_EPR_FEC_DES, ...).
   */
  public boolean getActivada() {
    Object fechaBaja = get("CAM_" + getEntidad() + "_FEC_DES");
    return fechaBaja == null || "".equals(fechaBaja);
  }

  /**
   * Fallo de las comunicaciones con SEPE.
   */
  public boolean hayErroresInfraestructuraComunicaciones() {
    return getErrores().contains("ERROR GENERAL REMOTO") || getErrores().contains("TUXEDO DESACTIVADO");
  }
}
