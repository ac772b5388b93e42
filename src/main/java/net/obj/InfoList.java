package net.obj;

import java.util.HashMap;
import java.util.List;

/**
 * Lista de resultados de una consulta (LISTA) con los codigos de error de la capa de datos
 * (ERRORES).
 */
public class InfoList extends HashMap {

  private static final long serialVersionUID = 1L;

  public List getErrores() {
    return InfoDatos.lista(this, "ERRORES");
  }

  public List getLista() {
    return (List) get("LISTA");
  }
}
