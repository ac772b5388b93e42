package net.obj;

import java.util.HashMap;

/**
 * Datos construidos a partir de los bloques de una respuesta de SEPE.
 */
public class InfoComunicaciones extends HashMap {

  private static final long serialVersionUID = 1L;
}
