package net.intermediacion.oferta;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.EJBObject;

import local.seguridad.InterfaceSesionUsuario;

import net.intermediacion.clases.DatosException;

/**
 * Interfaz remota de la fachada de ofertas.
 */
public interface EJBFachadaOferta extends EJBObject {

  /**
   * Hay ofertas cuyos campos coinciden con todos los criterios (CAM_EPR_IDE, CAM_EPL_REG_COT, ...).
   */
  boolean existeOfertasCriterios(InterfaceSesionUsuario isu, HashMap criterios) throws DatosException, RemoteException;
}
