/*
 * Remote EJB interface for person records, obtained through FactoriaPersonaFisica.getFachadaPfs,
 * which looks it up in JNDI and casts it. Every method may throw DatosException for data-layer
 * failures and RemoteException for transport failures. Most methods take the user session. Lookups
 * are keyed by the internal code perCod, by the document triple of type, number and letter, by a
 * filled InfoPfs, or by name, with module and process names passed along.
 */
package net.intermediacion.personaFisica;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.ejb.EJBObject;

import local.seguridad.InterfaceSesionUsuario;

import net.intermediacion.clases.DatosException;
import net.obj.InfoAgrupacionPFS;
import net.obj.InfoList;
import net.obj.InfoPfs;

/**
 * Interfaz remota de la fachada de personas fisicas. Los metodos acabados en Sepe o SepeE
 * consultan SEPE; el resto, la base de datos local.
 */
public interface EJBFachadaPersonaFisica extends EJBObject {

  /**
   * Search driven by whichever fields the given InfoPfs carries; the answer comes back as another
   * InfoPfs map.
   */
  InfoPfs ConsultaGenericaPfs(InterfaceSesionUsuario isu, InfoPfs infoPfs) throws DatosException, RemoteException;

  /**
   * Full record by internal code perCod; the overload below takes the document triple instead.
   */
  InfoPfs consultaPersonaFisicaCompleta(InterfaceSesionUsuario isu, String perCod) throws DatosException, RemoteException;

  InfoPfs consultaPersonaFisicaCompleta(InterfaceSesionUsuario isu, String tipoDoc, String numDoc, String letraDoc)
    throws DatosException, RemoteException;

  InfoPfs consultaDatosPropios(InterfaceSesionUsuario isu, String tipoDoc, String numDoc, String letraDoc) throws DatosException, RemoteException;

  ArrayList consultaDuplicadosPFSSepe(InterfaceSesionUsuario isu, String tipoDoc, String numDoc, String letraDoc)
    throws DatosException, RemoteException;

  List consultaDuplicados(InterfaceSesionUsuario isu, InfoPfs infoPfs) throws DatosException, RemoteException;

  /**
   * The two existenDuplicados overloads differ only in whether the session is passed, and when it
   * is, it comes last, as in existeCodigoSeguridadSocial.
   */
  boolean existenDuplicados(InfoPfs infoPfs) throws DatosException, RemoteException;

  boolean existenDuplicados(InfoPfs infoPfs, InterfaceSesionUsuario isu) throws DatosException, RemoteException;

  boolean existeCodigoSeguridadSocial(InfoPfs infoPfs, InterfaceSesionUsuario isu) throws DatosException, RemoteException;

  int existeIdPfsEnHistorial(InterfaceSesionUsuario isu, String tipoDoc, String numDoc, String letraDoc) throws DatosException, RemoteException;

  ArrayList consultaHistorialesCambioDuplicados(InterfaceSesionUsuario isu, String perCod) throws DatosException, RemoteException;

  ArrayList consultaPfsCondicionsEspecials(InterfaceSesionUsuario isu, String perCod) throws DatosException, RemoteException;

  /**
   * Document parts come in the order type, letter, number here, unlike the type, number, letter
   * order of the other lookups; all three are Strings, so swapped arguments still compile.
   */
  ArrayList consultaRelacionesPfsId(InterfaceSesionUsuario isu, String tipoDoc, String letraDoc, String numDoc) throws DatosException, RemoteException;

  List obtenerPersonasFisicasPorNifs(InterfaceSesionUsuario isu, List nifs, String modulo, String proceso) throws DatosException, RemoteException;

  List obtenerPersonasFisicasPorId(InterfaceSesionUsuario isu, List ids, String modulo, String proceso) throws DatosException, RemoteException;

  /**
   * porCaf comes after apellido2 here but before nombreOCaf in
   * consultaPorNombreApellidosCriterios, so an argument list cannot be carried over unchanged from
   * one call to the other.
   */
  List consultaPorNombreApellidos(InterfaceSesionUsuario isu, String nombreOCaf, String apellido1, String apellido2, boolean porCaf,
    String provincia, String modulo, String proceso) throws DatosException, RemoteException;

  /**
   * Adds birth date, sex and the three social security number parts provSS, numSS and digSS to the
   * name criteria.
   */
  List consultaPorNombreApellidosCriterios(InterfaceSesionUsuario isu, boolean porCaf, String nombreOCaf, String apellido1, String apellido2,
    String provincia, String fechaNacimiento, String sexo, String provSS, String numSS, String digSS, String modulo, String proceso)
    throws DatosException, RemoteException;

  /**
   * Busqueda en SEPE: AGR_PFS_NOM_APE (personas encontradas) y resultadoValido (falso si se
   * supera el maximo de resultados).
   */
  HashMap consultaPorNombreApellidosCriteriosSepeEE(InterfaceSesionUsuario isu, boolean porCaf, String nombreOCaf, String apellido1,
    String apellido2, String provincia, String fechaNacimiento, String origenConsulta, String modulo, String proceso, List listaPfs)
    throws DatosException, RemoteException;

  /**
   * Devuelve las personas de la lista que existen en local, con sus datos locales.
   */
  List compruebaPFsLocal(InterfaceSesionUsuario isu, List lista) throws DatosException, RemoteException;

  List consultaParamBusquedaSepeE(InterfaceSesionUsuario isu, String moduloOrigen) throws DatosException, RemoteException;

  /**
   * The criteria come first and the session last, the reverse of most methods here.
   */
  List consultaPfsPorColectivos(HashMap<String, Object> criterios, InterfaceSesionUsuario isu) throws DatosException, RemoteException;

  /**
   * Returns an InfoList: getLista reads the results under LISTA and getErrores reads the codes
   * under ERRORES.
   */
  InfoList agrupacionConsultaLocal(InterfaceSesionUsuario isu, InfoAgrupacionPFS agrupacion) throws DatosException, RemoteException;

  List consultaDomicilioNotificacionCaducado(InterfaceSesionUsuario isu) throws DatosException, RemoteException;

  boolean borrarDomicilioNotificacion(InterfaceSesionUsuario isu, InfoPfs pfs) throws DatosException, RemoteException;
}
