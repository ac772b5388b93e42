package net.interfaces;

/**
 * Acceso a los valores de configuracion (tabla de valores) de la aplicacion.
 */
public interface InterfaceTV {

  String getValor(String clave);
}
