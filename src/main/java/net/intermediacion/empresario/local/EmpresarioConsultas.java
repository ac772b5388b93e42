/*
 * Local employer query class; in the code given, its only behaviour is logging its own creation at
 * debug level.
 */
package net.intermediacion.empresario.local;

import org.apache.log4j.Logger;

/**
 * Consultas locales de empresario.
 */
public class EmpresarioConsultas {

  static Logger logger = Logger.getLogger(EmpresarioConsultas.class.getName());

  public EmpresarioConsultas() {
    if (logger.isDebugEnabled())
      logger.debug("EmpresarioConsultas creado");
  }
}
