package net.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lista de resultados de una consulta (LISTA) con los codigos de error de la capa de datos
 * (ERRORES).
 */
public class InfoList extends HashMap {

  private static final long serialVersionUID = 1L;

  public List getErrores() {
    List errores = (List) get("ERRORES");
    if (errores == null) {
      errores = new ArrayList();
      put("ERRORES", errores);
    }
    return errores;
  }

  public List getLista() {
    return (List) get("LISTA");
  }
}
