package net.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import local.seguridad.InterfaceSesionUsuario;

/**
 * Mapa de mensajes de un proceso (errores, advertencias o informativos).
 * <br>
 * Los codigos van en orden bajo CAM_ERR y los parametros de cada codigo bajo CAM_PAR. La
 * descripcion de un codigo es el texto de la tabla ERRORES de la sesion.
 */
public class InfoError extends HashMap {

  private static final long serialVersionUID = 1L;

  private transient InterfaceSesionUsuario sesion = null;

  public void setInterfaceTV(InterfaceSesionUsuario sesion) {
    this.sesion = sesion;
  }

  public void addError(String codigo) {
    InfoDatos.lista(this, "CAM_ERR").add(codigo);
  }

  public void addError(List codigos) {
    for (int i = 0; i < codigos.size(); i++) {
      addError((String) codigos.get(i));
    }
  }

  public void addError(String codigo, List parametros) {
    addError(codigo);
    HashMap hParametros = (HashMap) get("CAM_PAR");
    if (hParametros == null) {
      hParametros = new HashMap();
      put("CAM_PAR", hParametros);
    }
    hParametros.put(codigo, new ArrayList(parametros));
  }

  public boolean contieneError(String codigo) {
    List codigos = (List) get("CAM_ERR");
    return codigos != null && codigos.contains(codigo);
  }

  /**
   * Cierto cuando el codigo esta y su texto en la tabla ERRORES de la sesion es descripcion.
   */
  public boolean contieneErrorDescripcion(String codigo, String descripcion) {
    return contieneError(codigo) && sesion != null && descripcion.equals(sesion.getElemento("ERRORES", codigo, ""));
  }

  /**
   * Quita el codigo y sus parametros; sin codigos el mapa queda vacio.
   */
  public void eliminaError(String codigo) {
    List codigos = (List) get("CAM_ERR");
    if (codigos != null) {
      while (codigos.remove(codigo)) {
      }
      if (codigos.isEmpty()) {
        remove("CAM_ERR");
      }
    }
    HashMap hParametros = (HashMap) get("CAM_PAR");
    if (hParametros != null) {
      hParametros.remove(codigo);
      if (hParametros.isEmpty()) {
        remove("CAM_PAR");
      }
    }
  }

  /**
   * Posicion del codigo en la lista de errores, o -1 si no esta.
   */
  public static int contieneMensajesAdvertencia(List errores, String codigo) {
    return errores.indexOf(codigo);
  }
}
