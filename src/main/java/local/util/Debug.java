package local.util;

import org.apache.log4j.Logger;

/**
 * Mensajes de depuracion, por el logger "local.util.Debug".
 */
public class Debug {

  static Logger logger = Logger.getLogger(Debug.class.getName());

  public static boolean isMensajeEnabled() {
    return logger.isDebugEnabled();
  }

  public static void mensaje(String texto) {
    logger.debug(texto);
  }
}
