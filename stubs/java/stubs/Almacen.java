package stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.util.DeepClone;

/**
 * STAND-IN: sustituye a las bases de datos que hay detras del servidor de aplicaciones. Hay dos
 * almacenes, compartidos por todos los beans: LOCAL (la base de datos de la comunidad) y SEPE (el
 * sistema nacional). Cada uno tiene tablas de registros (mapas) por clave; lo que entra y lo que
 * sale son copias.
 * <br>
 * Tablas: EPR (por CAM_EPR_IDE), EPL (por cuenta, ver claveEpl), PFS (por documento, ver
 * clavePfs), DEM (por documento), OFE (ofertas), ID_NUEVO_EPR e ID_NUEVO_EPL (identificador
 * antiguo -> registro con el nuevo en CAM_EPR_IDE, y ESTADO_OPERACION en los de empleador) y las
 * que cada bean describe.
 */
public class Almacen {

  public static final Almacen LOCAL = new Almacen();

  public static final Almacen SEPE = new Almacen();

  private Map tablas = new HashMap();

  /**
   * Vacia los dos almacenes.
   */
  public static void vaciaTodo() {
    LOCAL.tablas.clear();
    SEPE.tablas.clear();
  }

  public static String claveEpl(Object regimen, Object provincia, Object numero) {
    return regimen + "-" + provincia + "-" + numero;
  }

  public static String clavePfs(Object tipo, Object numero, Object letra) {
    return tipo + "-" + numero + "-" + letra;
  }

  private synchronized Map tabla(String nombre) {
    Map tabla = (Map) tablas.get(nombre);
    if (tabla == null) {
      tabla = new LinkedHashMap();
      tablas.put(nombre, tabla);
    }
    return tabla;
  }

  public synchronized void guarda(String tabla, String clave, Map registro) {
    tabla(tabla).put(clave, DeepClone.clone(registro));
  }

  /**
   * Copia del registro, o null si no esta.
   */
  public synchronized Map lee(String tabla, String clave) {
    Map registro = (Map) tabla(tabla).get(clave);
    return registro == null ? null : (Map) DeepClone.clone(registro);
  }

  public synchronized boolean existe(String tabla, String clave) {
    return tabla(tabla).containsKey(clave);
  }

  public synchronized void borra(String tabla, String clave) {
    tabla(tabla).remove(clave);
  }

  /**
   * Copias de todos los registros de la tabla, en orden de alta.
   */
  public synchronized List registros(String tabla) {
    return (List) DeepClone.clone(new ArrayList(tabla(tabla).values()));
  }

  /**
   * Claves de la tabla, en orden de alta.
   */
  public synchronized List claves(String tabla) {
    return new ArrayList(tabla(tabla).keySet());
  }
}
