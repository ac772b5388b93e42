package net.obj;

import java.util.HashMap;

/**
 * Datos de una agrupacion de personas fisicas.
 */
public class InfoAgrupacionPFS extends HashMap {

  private static final long serialVersionUID = 1L;
}
