package local.seguridad;

import java.util.Map;

import net.interfaces.InterfaceTV;

/**
 * Sesion del usuario; la entrega quien llama a las reglas.
 */
public interface InterfaceSesionUsuario extends InterfaceTV {

  /**
   * Texto de clave en la tabla de valores tabla, o valorPorDefecto si no esta.
   */
  String getElemento(String tabla, String clave, String valorPorDefecto);

  /**
   * Elementos de la tabla de valores tabla que pasan el filtro (todos si es null).
   */
  Map getElementos(String tabla, String filtro);

  Object getIdioma();

  /**
   * Carpeta del usuario dentro del area "usuarios".
   */
  String getPath();
}
