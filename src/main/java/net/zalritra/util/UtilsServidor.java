package net.zalritra.util;

import javax.ejb.EJBObject;

import org.apache.log4j.Logger;

/**
 * Utilidades del servidor.
 */
public class UtilsServidor {

  /**
   * Libera un bean; un fallo solo se registra en el logger dado.
   */
  public static void removeEJB(EJBObject ejb, Logger logger) {
    if (ejb != null) {
      try {
        ejb.remove();
      } catch (Exception e) {
        logger.error("removeEJB()", e);
      }
    }
  }
}
