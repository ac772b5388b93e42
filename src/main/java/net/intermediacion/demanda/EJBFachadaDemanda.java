package net.intermediacion.demanda;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.EJBObject;

import local.seguridad.InterfaceSesionUsuario;

import net.intermediacion.clases.DatosException;
import net.obj.InfoDem;

/**
 * Interfaz remota de la fachada de demandas.
 */
public interface EJBFachadaDemanda extends EJBObject {

  InfoDem consultarProSiPers(String tipoDoc, String numDoc, String letraDoc, InterfaceSesionUsuario isu, String modulo, String proceso)
    throws DatosException, RemoteException;

  InfoDem consultarRemoto(String tipoDoc, String numDoc, String letraDoc, InterfaceSesionUsuario isu, String modulo, String proceso)
    throws DatosException, RemoteException;

  /**
   * Personas con la discapacidad proxima a finalizar: LISTA (InfoPfs), RESULTADO ("-1" si hubo un
   * error inesperado) y ERRORES (InfoPfs que no se pudieron tratar).
   */
  HashMap avisoAutomaticoRenovacionDiscapacidad(InterfaceSesionUsuario isu) throws DatosException, RemoteException;
}
