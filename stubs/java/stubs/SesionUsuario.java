package stubs;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import local.seguridad.InterfaceSesionUsuario;

/**
 * STAND-IN: sustituye a la sesion que entrega el servicio de identificacion. Sus tablas de valores
 * (la de configuracion de getValor y las de getElemento/getElementos, como ERRORES o TDQPACAF) son
 * mapas que llena quien la usa.
 */
public class SesionUsuario implements InterfaceSesionUsuario {

  private Map valores = new HashMap();

  private Map tablas = new HashMap();

  private Object idioma;

  private String path;

  public SesionUsuario(Object idioma, String path) {
    this.idioma = idioma;
    this.path = path;
  }

  public void setValor(String clave, String valor) {
    valores.put(clave, valor);
  }

  public void setElemento(String tabla, String clave, String texto) {
    Map elementos = (Map) tablas.get(tabla);
    if (elementos == null) {
      elementos = new TreeMap();
      tablas.put(tabla, elementos);
    }
    elementos.put(clave, texto);
  }

  public String getValor(String clave) {
    return (String) valores.get(clave);
  }

  public String getElemento(String tabla, String clave, String valorPorDefecto) {
    Map elementos = (Map) tablas.get(tabla);
    return elementos != null && elementos.containsKey(clave) ? (String) elementos.get(clave) : valorPorDefecto;
  }

  /**
   * Elementos de la tabla cuya clave empieza por el filtro (todos con null).
   */
  public Map getElementos(String tabla, String filtro) {
    Map resultado = new TreeMap();
    Map elementos = (Map) tablas.get(tabla);
    if (elementos != null) {
      for (Object clave : elementos.keySet()) {
        if (filtro == null || ((String) clave).startsWith(filtro)) {
          resultado.put(clave, elementos.get(clave));
        }
      }
    }
    return resultado;
  }

  public Object getIdioma() {
    return idioma;
  }

  public String getPath() {
    return path;
  }
}
