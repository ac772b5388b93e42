/*
 * Looks up employer data for the process layer by combining a local facade lookup with the SepeE
 * lookup, and reports the outcome as translated process messages. Most lookups get an EJB facade
 * from a factory, check whether CAM_EPR_IDE exists locally and, depending on
 * UtilesReglas.conexionTuxedo, read local data, SepeE data or both. They then pass the result's
 * raw error codes through TraductorEAI into the process's message maps, and release the facade in
 * finally. Failures go through tratarExcepciones instead of being rethrown. Identifier changes
 * reported by SepeE are handled by recursion, trataCambioId, or puntoControlCodeRetorno with
 * controlCodeRetorno.
 */
package net.zalritra.util.eecc;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import local.util.T3Util;

import net.interfaces.InterfaceInfoProceso;
import net.intermediacion.clases.DatosException;
import net.intermediacion.clases.TraductorEAI;
import net.intermediacion.comunicaciones.Datos;
import net.intermediacion.comunicaciones.ServiciosComunicaciones;
import net.intermediacion.comunicaciones.bloques.Bloque0BEM;
import net.intermediacion.comunicaciones.bloques.Bloque0EMPL;
import net.intermediacion.comunicaciones.bloques.Bloque1BEM;
import net.intermediacion.comunicaciones.bloques.Bloque1EMPL;
import net.intermediacion.empleador.EJBFachadaEmpleador;
import net.intermediacion.empleador.FactoriaEmpleador;
import net.intermediacion.empresario.EJBFachadaEmpresario;
import net.intermediacion.empresario.FactoriaEmpresario;
import net.intermediacion.empresario.local.EmpresarioConsultas;
import net.intermediacion.oferta.EJBFachadaOferta;
import net.intermediacion.oferta.FactoriaOferta;
import net.obj.InfoComunicaciones;
import net.obj.InfoEpl;
import net.obj.InfoEpr;
import net.obj.InfoError;
import net.util.DeepClone;
import net.util.comunes.UtilesReglas;
import net.util.eecc.UtilesEpr;
import net.zalritra.util.UtilsServidor;

import org.apache.log4j.Logger;

/**
 * Consultas de empresarios
 * 
 *
 */
public class ConsultasEpr {

	/**
	 * The only field, shared by every instance; no lookup keeps state between calls, and each one
	 * gets and releases its own facade.
	 */
	static Logger logger = Logger.getLogger(ConsultasEpr.class.getName());
    
	public ConsultasEpr() {
	}
	
    
	/**
	 * Returns key data for the employer whose CAM_EPR_IDE is in infoEpr. A locally known, active
	 * employer is read locally. A locally known, inactive one is read locally and, when
	 * conexionTuxedo is true, overlaid with the SepeE result. An employer unknown locally is only
	 * asked of SepeE, and a SepeE miss or a false conexionTuxedo gives the input's data marked
	 * NO_EXISTE_EPR. A failure is not rethrown, and the result may then be null.
	 */
	public InfoEpr consultaClavesEpr(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpr infoEpr) throws Exception {
		InfoEpr info = null;
		boolean existe = false;
		boolean tuxedo = false;
		boolean activa = false;
		
		// A null input returns a fresh InfoEpr carrying only NO_EXISTE_EPR, before any facade is
		// obtained.
		if (infoEpr == null) {
			return getInfoEprInexistente(infoEpr);	
		}
		// Empties the caller's own error list, a side effect the caller can see after the call.
		infoEpr.getErrores().clear();
		
		String identificador = (String) infoEpr.get("CAM_EPR_IDE");
		EJBFachadaEmpresario fachada = null;
    	
		try {
			
			// Obtained inside try so that the finally block can release it whatever fails
			// afterwards.
			fachada = FactoriaEmpresario.getFachadaEmpresario();
			
			existe = fachada.existeEmpresario(identificador, null);
			
			if (!existe) {
				tuxedo = UtilesReglas.conexionTuxedo();
				if (tuxedo) {
					info = fachada.consultaEmpresarioSepeE(sesionUsuario, identificador);
					// The SepeE answer decides the result: a miss falls back to the input data
					// marked NO_EXISTE_EPR, and a hit under a new identifier repeats the whole
					// lookup with the returned InfoEpr, whose CAM_EPR_IDE is read again at the
					// top.
					if (!info.getExiste()){
						info = getInfoEprInexistente(infoEpr);
					}else if(info.getExisteConIdNuevo()){
						info = consultaClavesEpr(infoProceso, sesionUsuario, info);
					}
					
				} else {
					info = getInfoEprInexistente(infoEpr);
				}
			} else {
				activa = fachada.estaActivo(identificador);
				if (activa) {
					info = fachada.consultaClaveEmpresario(sesionUsuario, identificador, null);
				} else {
					tuxedo = UtilesReglas.conexionTuxedo();		
					if (!tuxedo) {
						info = fachada.consultaClaveEmpresario(sesionUsuario, identificador, null);
					} else { 
						info = fachada.consultaClaveEmpresario(sesionUsuario, identificador, null);
						InfoEpr infoRemoto = fachada.consultaEmpresarioSepeE(sesionUsuario, identificador);
						// Map.putAll lets SepeE values replace local ones under the same keys
						// while keys only the local data has are kept.
						info.putAll(infoRemoto);
					}
				}
			}
			if (logger.isDebugEnabled()) logger.debug("---> Cabecera traductor EAI 1 : "+ info.getErrores() + "|" + infoProceso.getModulo()+"|"+infoProceso.getProceso()+"|"+infoProceso.getClave()+"|"+info.getProcedencia());
			
			TraductorEAI traductor =TraductorEAI.getInstancia();
			// The raw codes in the result's error list are translated for this module, process and
			// clave and for the result's procedencia; a null translation adds nothing to the
			// process.
			List erroresTraducidos = traductor.traduceListaErroresDatosAReglas( info.getErrores(), 
																				infoProceso.getModulo(),
																				infoProceso.getProceso(), 
																				infoProceso.getClave(), 
																				info.getProcedencia());
		    
		    if (erroresTraducidos != null)
		    	infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
			
			if (logger.isDebugEnabled()) logger.debug("---> Errores traducidos EAI : "+infoProceso.getMapaMsgErrores());
			
		} catch (Exception e) {
			// Every failure, including a null facade result reaching a method call, is logged and
			// turned into process messages; nothing is rethrown, so info goes back as it stood,
			// possibly null.
			logger.error("consultaClavesEpr",e);
			this.tratarExcepciones(infoProceso,e);	
		}finally{
			// Releases the facade whether the lookup succeeded or failed.
			if (fachada != null) fachada.remove();
		}
			
		return info;
		
	
	}


	/**
	 * Unlike the other lookups, this one leaves infoEpr's error list in place. The recursive call
	 * passes SEPE_E's result back in, and the CAMBIO_ID codes are read from that input.
	 */
	public InfoEpr consultaDatosPrincipalesEpr(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpr infoEpr) throws Exception {
		// Same existence and SepeE routing as consultaClavesEpr, but returns main data. It also
		// carries the CAMBIO_ID and SIN_CAMBIO_ID codes through the local lookups.
		InfoEpr info = null;
		boolean existe = false;
		boolean tuxedo = false;
		
		if (infoEpr == null) {
			return getInfoEprInexistente(infoEpr);	
		}
		// The input's errors are not cleared here, unlike the other lookups; the local branch
		// below reads them.
		String identificador = (String) infoEpr.get("CAM_EPR_IDE");
		EJBFachadaEmpresario fachada = null;
    	
		try {
			
			fachada = FactoriaEmpresario.getFachadaEmpresario();
			
			existe = fachada.existeEmpresario(identificador, null);
			
			if (!existe) {
				tuxedo = UtilesReglas.conexionTuxedo();
				if (tuxedo) {
					// The change codes are looked for in the SepeE result itself, and the local
					// lookups below use the CAM_EPR_IDE that result carries.
					info = fachada.consultaEmpresarioSepeE(sesionUsuario, identificador);
					//Si SEPE_E indica cambio de identificador, se consultan los datos locales con el identificador devuelto
					if (info.getErrores().contains("CAMBIO_ID_EMPRESARIO_EMPRESA")){
						InfoEpr infoAux = fachada.consultaDatosPrincipales(sesionUsuario, (String)info.get("CAM_EPR_IDE"),null);
						logger.debug("\n\n INFOAUX" + infoAux);
						if(infoAux.getExiste()){
							logger.debug("\n\n INFOAUX EXISTE");
							info = infoAux;
							info.addError("CAMBIO_ID_EMPRESARIO_EMPRESA");
							logger.debug("\n\n INFO RETORNADO " +info);
						}
					}
					// Runs after the CAMBIO_ID block, so it checks info as that block may have
					// replaced it; a local hit gets this code re-added to the local data.
					if (info.getErrores().contains("SIN_CAMBIO_ID_EMPRESARIO_EMPRESA")){
						InfoEpr infoAux = fachada.consultaDatosPrincipales(sesionUsuario, (String)info.get("CAM_EPR_IDE"),null);
						if(infoAux.getExiste()){
							info = infoAux;
							info.addError("SIN_CAMBIO_ID_EMPRESARIO_EMPRESA");
						}
					}														
					// For example, a SepeE result holding CAMBIO_ID_EMPRESARIO_EMPRESA whose
					// identifier exists locally has become the local data plus that code, and
					// getExiste and getExisteConIdNuevo are asked of that local data.
					if (!info.getExiste()){
						info = getInfoEprInexistente(infoEpr);
					}else if(info.getExisteConIdNuevo()){
						info = consultaDatosPrincipalesEpr(infoProceso, sesionUsuario, info);
					}
				} else {
					info = getInfoEprInexistente(infoEpr);
				}
			} else {
				logger.debug("\n\nDEVcheck2");
				// Known locally: only local main data is read; this branch makes no SepeE call and
				// no conexionTuxedo check.
				info = fachada.consultaDatosPrincipales(sesionUsuario, identificador,null);
				//Esto solo si cuando hemos entrado en consultaDatosPrincipalesEpr se ha producido
				//un cambio de identificador.
				
				if (infoEpr.getErrores().contains("CAMBIO_ID_EMPRESARIO_EMPRESA")){
					// On a recursive call infoEpr is the SepeE result passed in, so its codes
					// reach the translation below through the local result.
					info.getErrores().add("CAMBIO_ID_EMPRESARIO_EMPRESA");				
				}
				if (infoEpr.getErrores().contains("SIN_CAMBIO_ID_EMPRESARIO_EMPRESA")){
					info.getErrores().add("SIN_CAMBIO_ID_EMPRESARIO_EMPRESA");				
				}
			}
			
			if (logger.isDebugEnabled()) logger.debug("---> Cabecera traductor EAI 2 : "+ info.getErrores() + "|" + infoProceso.getModulo()+"|"+infoProceso.getProceso()+"|"+infoProceso.getClave()+"|"+info.getProcedencia());
			
			TraductorEAI traductor =TraductorEAI.getInstancia();
			List erroresTraducidos = traductor.traduceListaErroresDatosAReglas( info.getErrores(), 
																				infoProceso.getModulo(),
																				infoProceso.getProceso(), 
																				infoProceso.getClave(), 
																				info.getProcedencia());
	    
	    	if (erroresTraducidos != null)
				infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
			
			if (logger.isDebugEnabled()) logger.debug("---> Errores traducidos EAI : "+infoProceso.getMapaMsgErrores());
			
			
		} catch (Exception e) {
			logger.error("consultaDatosPrincipalesEpr",e);			
			this.tratarExcepciones(infoProceso, e);
		}finally{
			if (fachada != null) fachada.remove();
		}
			
		return info;		
	}
	
	/**
	 * Same routing as consultaClavesEpr, but for address data. For an inactive local employer with
	 * conexionTuxedo true, the SepeE result replaces the local address instead of being merged
	 * into it.
	 */
	public InfoEpr consultaDomicilioEpr(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpr infoEpr) throws Exception {
		InfoEpr info = null;
		boolean existe = false;
		boolean tuxedo = false;
		boolean activa = false;
		
		if (infoEpr == null) {
			return getInfoEprInexistente(infoEpr);	
		}
		// Clears the caller's error list before the lookup, as consultaClavesEpr does.
		infoEpr.getErrores().clear();
		
		String identificador = (String) infoEpr.get("CAM_EPR_IDE");
		EJBFachadaEmpresario fachada = null;
    	
		try {
			
			fachada = FactoriaEmpresario.getFachadaEmpresario();
			
			existe = fachada.existeEmpresario(identificador, null);
			
			if (!existe) {
				tuxedo = UtilesReglas.conexionTuxedo();
				if (tuxedo) {
					info = fachada.consultaEmpresarioSepeE(sesionUsuario, identificador);
					if (!info.getExiste()){
						info = getInfoEprInexistente(infoEpr);
					}else if(info.getExisteConIdNuevo()){
						// Repeats the address lookup with the SepeE result, whose CAM_EPR_IDE is
						// read again on entry.
						info = consultaDomicilioEpr(infoProceso, sesionUsuario, info);
					}
					
				} else {
					info = getInfoEprInexistente(infoEpr);
				}
			} else {
				activa = fachada.estaActivo(identificador);
				if (activa) {
					info = fachada.consultaDomicilioEmpresario(sesionUsuario, identificador);
				} else {
					tuxedo = UtilesReglas.conexionTuxedo();		
					if (!tuxedo) {
						info = fachada.consultaDomicilioEmpresario(sesionUsuario, identificador);
					} else { 
						// The local address is not read on this path; only the SepeE data is
						// returned.
						info = fachada.consultaEmpresarioSepeE(sesionUsuario, identificador);
					}
				}
			}
			
			//Se conserva la procedencia del empresario recibido
			info.put("PROCEDENCIA", infoEpr.getProcedencia());
			
			if (logger.isDebugEnabled()) logger.debug("---> Cabecera traductor EAI 3 : "+ info.getErrores() + "|" + infoProceso.getModulo()+"|"+infoProceso.getProceso()+"|"+infoProceso.getClave()+"|"+info.getProcedencia());
			
			TraductorEAI traductor =TraductorEAI.getInstancia();
			List erroresTraducidos = traductor.traduceListaErroresDatosAReglas( info.getErrores(), 
																				infoProceso.getModulo(),
																				infoProceso.getProceso(), 
																				infoProceso.getClave(), 
																				info.getProcedencia());
	    
	    	if (erroresTraducidos != null)
				infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
			
			if (logger.isDebugEnabled()) logger.debug("---> Errores traducidos EAI : "+infoProceso.getMapaMsgErrores());
			
		} catch (Exception e) {
			logger.error("consultaDomicilioEpr()",e);
			this.tratarExcepciones(infoProceso, e);	
		}finally{
			if (fachada != null) fachada.remove();
		}
			
		return info;
	}



	/**
	 * Lists possible duplicates matching the input's CAM_EPR_CAF and CAM_EPR_MUN, with no error
	 * translation. A null input or a null facade result gives an empty list. After a failure the
	 * method returns null instead.
	 */
	public List consultaDuplicidadesEpr(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpr infoEpr) throws Exception {
		ArrayList lista = null;
		
		if (infoEpr == null) {
			return new ArrayList();	
		}
		
		//obtenemos el cif y el municipio del infoEpr
		String caf = (String) infoEpr.get("CAM_EPR_CAF");
		String municipio = (String) infoEpr.get("CAM_EPR_MUN");
		
		EJBFachadaEmpresario fachada = null;
    	
		try {
			
			fachada = FactoriaEmpresario.getFachadaEmpresario();
			
			// Both values may be null if the input lacks those keys; they are passed to the facade
			// as they are.
			lista = fachada.consultaDuplicidadesEmpresario(sesionUsuario, caf, municipio);
			
		} catch (Exception e) {
			logger.error("consultaDuplicidadesEpr()", e);
			this.tratarExcepciones(infoProceso, e);
			// Returning from catch still runs finally, but skips the empty-list substitution
			// below, so lista is null here.
			return lista;
		}
		finally{
			if (fachada != null) fachada.remove();
		}
				
		//si llega a null lo convertimos en lista vacía
		if (lista == null) {
			lista = new ArrayList();
		}
	
		return lista;
		
	}

	/**
	 * Consulta los datos de un empresario.
	 * Si existe en local se obtienen sus datos locales y, con conexión Tuxedo,
	 * se completan con los datos de SEPE_E.
	 */
	public InfoEpr consultaEpr(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpr infoEpr) throws Exception { 		
		// Any result without a prior local record is first looked up remotely. A locally known one
		// is read locally and then checked against SepeE.
		InfoEpr info = null;
		boolean existe = false;
		boolean tuxedo = false;
		// Set when trataCambioId has merged data and translated errors, so the final translation
		// is skipped.
		boolean cambioIdTratado = false;
		EJBFachadaEmpresario fachada = null;

		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Entra a consultaEpr()");
			}
					
			// This early return is inside try, so it passes through finally while fachada is still
			// null and nothing is released.
			if (infoEpr == null){
				return getInfoEprInexistente(infoEpr);
			}
	
			// Empties the caller's error list; the not-found copy built from infoEpr therefore
			// starts from a cleared list.
			infoEpr.getErrores().clear();
	
			String identificador = (String) infoEpr.get("CAM_EPR_IDE");
			
			if (logger.isDebugEnabled()) {
				logger.debug("IDE EPR: "+ identificador);
			}
	    	
			if (logger.isDebugEnabled()) {
				logger.debug(" >INFO. EN CONSULTASEPR: \n ");
				logger.debug(" >Existe: "+ infoEpr.getExiste());
				logger.debug(" >Procedencia: "+ infoEpr.getProcedencia());
				logger.debug(" >Activado: "+ infoEpr.getActivada());
				logger.debug(" >Datos"+ infoEpr);
			}
	    	
			
			fachada = FactoriaEmpresario.getFachadaEmpresario();
	
			existe = fachada.existeEmpresario(identificador, null);
			
			if (logger.isDebugEnabled()) {
				logger.debug("existe EPR: "+ existe);
			}
			
			// Not known locally: only SepeE can supply data, and only while conexionTuxedo is
			// true.
			if (!existe) {
				
				
				tuxedo = UtilesReglas.conexionTuxedo();
				
				if (logger.isDebugEnabled()) {
					logger.debug("tuxedo EPR: "+ tuxedo);
				}
							
				if (tuxedo) {
					
					info = fachada.consultaEmpresarioSepeE(sesionUsuario, identificador);
					
					if (logger.isDebugEnabled()) {
						logger.debug("info EPR: "+ info.get("CAM_EPR_IDE") + " " + info.get("CAM_EPR_RAZ_SOC"));
					}
					
					
					if (!info.getExiste()) {
						
						if (logger.isDebugEnabled()) {
							logger.debug("existe? EPR: "+ info.getExiste());
						}
						
						
						info = getInfoEprInexistente(infoEpr);
						
						if (logger.isDebugEnabled()) {
							logger.debug("info EPR: "+ info.get("CAM_EPR_IDE") + " " + info.get("CAM_EPR_RAZ_SOC"));
						}

					} else if(info.getExisteConIdNuevo()){
						
						if (logger.isDebugEnabled()) {
							logger.debug("info.getExisteConIdNuevo() EPR: "+ info.getExisteConIdNuevo());
						}
						
						// existia is false because the employer was not found locally at first.
						// trataCambioId checks it locally again with the SepeE data and sets
						// EXISTE_EPR_ANT to 1.
						trataCambioId(infoProceso, sesionUsuario, info, false);
						cambioIdTratado = true;
					} else {
						// contieneMensajesAdvertencia gives -1 when the code is absent. Either
						// change code ends the method at once, so the result is returned
						// untranslated and without the IREPR0007 step, though finally still
						// releases the facade.
						if (InfoError.contieneMensajesAdvertencia(info.getErrores(),"CAMBIO_ID_EMPRESARIO_EMPRESA") != -1){
							if (logger.isDebugEnabled()) logger.debug("Dev >> 2.4.14 > Vamos a ver info: " + info);
							return info;
						}
						if (InfoError.contieneMensajesAdvertencia(info.getErrores(),"SIN_CAMBIO_ID_EMPRESARIO_EMPRESA") != -1){
							if (logger.isDebugEnabled()) logger.debug("Dev >> 2.4.14 > Vamos a ver info2: " + info);
							return info;
						}
					}
				} else {
					info = getInfoEprInexistente(infoEpr);	
					if (logger.isDebugEnabled()) logger.debug("Vamos a ver info: " + info);
				}
				
			} else {
				
				if (logger.isDebugEnabled()) {
					logger.debug("Existe en local");
				}
				
				tuxedo = UtilesReglas.conexionTuxedo();
				
				// The local data is read first; on this branch SepeE only supplements it.
				info = fachada.consultaEmpresario(sesionUsuario, identificador, null);
				if (logger.isDebugEnabled()) logger.debug("Vamos a ver info3: " + info);
				
				if (tuxedo) {	
					
					if (logger.isDebugEnabled()) {
						logger.debug("tuxedo: "+ tuxedo);
					}
					
					
					InfoEpr infoRemoto = fachada.consultaEmpresarioSepeE(sesionUsuario, identificador);
					
					if (logger.isDebugEnabled()) {
						logger.debug("infoRemoto: "+ infoRemoto);
					}
					
					// If SepeE does not know a locally stored employer, the local data is dropped
					// and the input data marked NO_EXISTE_EPR is used instead.
					if (!infoRemoto.getExiste()) {
						if (logger.isDebugEnabled()) {
							logger.debug("infoRemoto.getExiste(): "+ infoRemoto.getExiste());
						}
						info = getInfoEprInexistente(infoEpr);
						if (logger.isDebugEnabled()) logger.debug("Vamos a ver info4: " + info);
						
					} else {
						// SepeE values overwrite local ones with the same key; local-only keys
						// stay.
						info.putAll(infoRemoto);
						
						if (logger.isDebugEnabled()) logger.debug("Vamos a ver info5: " + info);
						
						if(info.getExisteConIdNuevo()){
							
							if (logger.isDebugEnabled()) {
								logger.debug("info.getExisteConIdNuevo(): "+ info.getExisteConIdNuevo());
							}
													
							// existia is true. trataCambioId appends ERROR GENERAL REMOTO if the
							// employer is also found locally, and sets EXISTE_EPR_ANT to 0.
							trataCambioId(infoProceso, sesionUsuario, info, true);
							cambioIdTratado = true;
							if (logger.isDebugEnabled()) {
								logger.debug("FI trataCambioId: ");
							}						}
					}
					
					if (logger.isDebugEnabled()) {
						logger.debug("Abans Actualizamos la procedencia");
					}
					// Set on every SepeE-checked local path, including the one where info was just
					// replaced by the not-found copy.
					info.put("PROCEDENCIA", "PROCEDENCIA_CCAA");
					if (logger.isDebugEnabled()) {
						logger.debug("Després Actualizamos la procedencia");
					}
					
				}
			}
			
			
			if (logger.isDebugEnabled()) {
				logger.debug("---> Cabecera traductor EAI 4 : "+ info.getErrores() + "|" + infoProceso.getModulo()+"|"+infoProceso.getProceso()+"|"+infoProceso.getClave()+"|"+info.getProcedencia());
			}
			

			TraductorEAI traductor =TraductorEAI.getInstancia();
			// After trataCambioId, which has already translated these errors into the process
			// messages, they are not translated again.
			List erroresTraducidos = cambioIdTratado ? null : traductor.traduceListaErroresDatosAReglas( info.getErrores(), 
																				infoProceso.getModulo(),
																				infoProceso.getProceso(), 
																				infoProceso.getClave(), 
																				info.getProcedencia());
	    
	    	if (erroresTraducidos != null)
				infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
			
			if (logger.isDebugEnabled()) logger.debug("---> Errores traducidos EAI : "+infoProceso.getMapaMsgErrores());
			// The connection flag is read again after translation. IREPR0007 goes only into info's
			// own error list, so it is neither translated nor added to the process maps.
			tuxedo = UtilesReglas.conexionTuxedo();
			if (!tuxedo){
				if (logger.isDebugEnabled()) logger.debug("tuxedo: "+ tuxedo);
				//las conexiones con sepe están apagadas
				List errores = info.getErrores();
				errores.add("IREPR0007");
				info.setErrores(errores);
				if (logger.isDebugEnabled()) logger.debug("info.setErrores : " + info.getErrores());
			
			}
			
		} catch (Exception e) {
			// A failure returns info as it stood, possibly null, and skips the IREPR0007 step.
			logger.error("consultaEpr",e);
			this.tratarExcepciones(infoProceso, e);	
			return info;
		}finally{
			if (fachada != null) {
				fachada.remove();
			}
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug(" ----------------------------- EMPRESARIO DEVUELTO EN LA CONSULTA" + info);	
		}
		return info;
	}



	/**
	 * @param infoProceso
	 * @param sesionUsuario
	 * @param infoEpr
	 * @return
	 * @throws Exception
	 */
	public InfoEpr consultaLocalEpr(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpr infoEpr) throws Exception {
		// Local-only lookup, with no SepeE call and no conexionTuxedo check. An unknown employer
		// comes back as the input's data with NO_EXISTE_EPR, and a known one as the facade's local
		// data. trataCambioId and controlCodeRetorno use it to test local existence, and it
		// empties the input's error list as a side effect.
		InfoEpr infoER = new InfoEpr();
		
		if (infoEpr == null) {
			return this.getInfoEprInexistente(infoEpr);
		}
		
		// This clearing is why callers that must keep the input's errors copy them before calling.
		infoEpr.getErrores().clear();
		
		String identificador = (String) infoEpr.get("CAM_EPR_IDE");
		EJBFachadaEmpresario fachada = null;
		try {			
			if (logger.isDebugEnabled()) {
				logger.debug(" ----> INFOEPR AL INICIO DE CONSULTA LOCAL"+ infoER);	
			}
			fachada = FactoriaEmpresario.getFachadaEmpresario();
			
			boolean existe = fachada.existeEmpresario(identificador, null);
			
			if (!existe) {
				infoER = this.getInfoEprInexistente(infoEpr); 
				
				if (logger.isDebugEnabled()) {
					logger.debug(" ----> INFOEPR INEXISTENTE EN CONSULTA LOCAL"+ infoER);	
				}
				
			} else {
				infoER = fachada.consultaEmpresario(sesionUsuario, identificador, null);
			}					
			
			if (logger.isDebugEnabled()) {
				logger.debug("---> Cabecera traductor EAI 5 : "+ infoER.getErrores() + "|" + infoProceso.getModulo()+"|"+infoProceso.getProceso()+"|"+infoProceso.getClave()+"|"+infoER.getProcedencia());
			}
			TraductorEAI traductor =TraductorEAI.getInstancia();
			List erroresTraducidos = traductor.traduceListaErroresDatosAReglas( infoER.getErrores(), 
																				infoProceso.getModulo(),
																				infoProceso.getProceso(), 
																				infoProceso.getClave(), 
																				infoER.getProcedencia());
	    
	    	if (erroresTraducidos != null)
				infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
			
			if (logger.isDebugEnabled()) {
				logger.debug("---> Errores traducidos EAI" +infoProceso.getMapaMsgErrores());
			}

		}  catch (Exception e) {
			
			// Unlike the other lookups, the failure is not logged here. infoER is returned as it
			// stood, a fresh empty InfoEpr if the facade failed first.
			this.tratarExcepciones(infoProceso, e);
			return infoER;
			
		} finally	{
			if (fachada != null) fachada.remove();
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug(" ----> INFOEPR AL FINAL DE CONSULTA LOCAL"+ infoER);
		}
		
		return infoER;
	}

	/**
	 * 
	 * @param infoProceso
	 * @param sesionUsuario
	 * @param infoEpr
	 * @return
	 * @throws Exception
	 */
	public InfoEpr consultaLocalInformeEpr(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpr infoEpr) throws Exception {		
		// Same behaviour and side effects as consultaLocalEpr.
		return this.consultaLocalEpr(infoProceso, sesionUsuario, infoEpr);
	}


	/**
	 * 
	 * @param infoProceso
	 * @param sesionUsuario
	 * @param infoEpr
	 * @return
	 * @throws Exception
	 */
	public InfoEpr consultaLocalRemotoInformeEpr(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpr infoEpr) throws Exception {
		// Delegates to consultaEpr, so the result includes the SepeE supplement, the change-code
		// handling and the IREPR0007 step.
		return this.consultaEpr(infoProceso, sesionUsuario, infoEpr);
	}
	
	/**
	 * 
	 * @param infoProceso
	 * @param sesionUsuario
	 * @param infoEpr
	 * @return
	 * @throws Exception
	 */
	public InfoEpr consultaRemotoInformeEpr(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpr infoEpr) throws Exception {
		// SepeE-only lookup that does not read local data. A null or empty CAM_EPR_IDE returns
		// NO_EXISTE_EPR before any facade is obtained. A false conexionTuxedo gives the same
		// result once the facade is obtained.
		InfoEpr infoER = new InfoEpr();;
		boolean tuxedo = false;
		if (infoEpr == null) {
			return infoER = this.getInfoEprInexistente(infoEpr);
		}
		infoEpr.getErrores().clear();
		
		String identificador = (String) infoEpr.get("CAM_EPR_IDE");
		if(identificador == null || identificador.equals("") )
			return this.getInfoEprInexistente(infoEpr);
		
		EJBFachadaEmpresario fachada = null;
		try {
			fachada = FactoriaEmpresario.getFachadaEmpresario();
			tuxedo = UtilesReglas.conexionTuxedo();
			if (tuxedo) {
				infoER = fachada.consultaEmpresarioSepeE(sesionUsuario, identificador);
				if (!infoER.getExiste()) {
					infoER = this.getInfoEprInexistente(infoEpr);
				} else if(infoER.getExisteConIdNuevo()){
					// A hit under a new identifier repeats the remote lookup with the returned
					// InfoEpr; errors of the inner result are translated in the inner call as well
					// as here.
					infoER = this.consultaRemotoInformeEpr(infoProceso, sesionUsuario, infoER);
				}
			} else {
				infoER = this.getInfoEprInexistente(infoEpr);	
			}
								
			if (logger.isDebugEnabled()) {
				logger.debug("---> Cabecera traductor EAI 5 : "+ infoER.getErrores() + "|" + infoProceso.getModulo()+"|"+infoProceso.getProceso()+"|"+infoProceso.getClave()+"|"+infoER.getProcedencia());
			}
			TraductorEAI traductor =TraductorEAI.getInstancia();
			List erroresTraducidos = traductor.traduceListaErroresDatosAReglas( infoER.getErrores(), 
																				infoProceso.getModulo(),
																				infoProceso.getProceso(), 
																				infoProceso.getClave(), 
																				infoER.getProcedencia());
	    
	    	if (erroresTraducidos != null)
				infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
			
			if (logger.isDebugEnabled()) {
				logger.debug("---> Errores traducidos EAI" +infoProceso.getMapaMsgErrores());
			}
		} catch (Exception e) {
			logger.error("consultaRemotoInformeEpr",e);
			this.tratarExcepciones(infoProceso, e);	
		}finally	{
			if (fachada != null) fachada.remove();
		}
	
		return infoER;
	}
	

	/**
	 * consulta Local EPL+
	 */
	public InfoEpr consultaLocalInformeEplsEpr(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpr infoEpr)
			throws Exception {
		// Runs the local lookup, then adds the employer's contribution accounts under LISTA_NCC,
		// but only when no error is left. For example, errors [EPR_CC_TGSS] become empty and the
		// accounts are fetched, while [NO_EXISTE_EPR] stays and no accounts are added.
		InfoEpr iEpr = this.consultaLocalEpr(infoProceso, sesionUsuario, infoEpr);
		//Quitamos el error EPR_CC_TGSS al lote ya que este es de solo advertencia, pero logicamente lo mostramos en los errores de empresario.
		if(iEpr!=null && iEpr.getErrores()!=null && iEpr.getErrores().size()>0){
			List errores = iEpr.getErrores();
			// setErrores runs for every non-empty list, so the copy replaces iEpr's list whether
			// or not EPR_CC_TGSS was in it. List.remove drops only its first occurrence.
			List mi_errores = (List)DeepClone.clone(errores);
			if(errores.contains("EPR_CC_TGSS"))
				mi_errores.remove("EPR_CC_TGSS");
				iEpr.setErrores(mi_errores);
		}

		if(iEpr!=null && (iEpr.getErrores()==null || iEpr.getErrores().size()<=0)){
			if (logger.isDebugEnabled()) logger.debug("consultaLocalInformeEplsEpr ---> seguimos consultando");
		
			EJBFachadaEmpleador fachada = null;		
			try {
				// Exceptions from the account lookup reach the caller; only the release of the
				// facade is guaranteed.
				fachada = FactoriaEmpleador.getFachadaEmpleador();
				iEpr.put("LISTA_NCC", fachada.getCuentasCotizacionEpr(sesionUsuario, (String)iEpr.get("CAM_EPR_IDE")));
			} finally {
				if (fachada != null) fachada.remove();
			}
			return iEpr;
		}else{
			if (logger.isDebugEnabled()) logger.debug("consultaLocalInformeEplsEpr ---> Empresario nulo o con errores"+iEpr);
		}
		return iEpr;
	}

	/**
	 * 
	 * consultaRemota EPL+
	 */
	public InfoEpr consultaRemotoInformeEplsEpr(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpr infoEpr) throws Exception {
		// Same checks and flow as consultaRemotoInformeEpr, but the SepeE call returns
		// contribution-account data, and each translated code is routed to its own message map.
		InfoEpr infoER = new InfoEpr();
		boolean tuxedo = false;
		if (infoEpr == null) {
			return infoER = this.getInfoEprInexistente(infoEpr);
		}
		infoEpr.getErrores().clear();
		
		String identificador = (String) infoEpr.get("CAM_EPR_IDE");
		if(identificador == null || identificador.equals("") )
			return this.getInfoEprInexistente(infoEpr);
		
		EJBFachadaEmpresario fachada = null;
		try {
			fachada = FactoriaEmpresario.getFachadaEmpresario();
			tuxedo = UtilesReglas.conexionTuxedo();
			if (tuxedo) {
				// A hit under a new identifier recurses below with this result, whose CAM_EPR_IDE
				// is read again on entry.
				infoER =fachada.consultaCCEmpresarioSepeE(sesionUsuario, identificador);
				if (!infoER.getExiste()) {
					infoER = this.getInfoEprInexistente(infoEpr);
				} else if(infoER.getExisteConIdNuevo()){
					infoER = this.consultaRemotoInformeEplsEpr(infoProceso, sesionUsuario, infoER);
				}
			} else {
				infoER = this.getInfoEprInexistente(infoEpr);	
			}			
			if (logger.isDebugEnabled()) {
				logger.debug("---> Cabecera traductor EAI 5 : "+ infoER.getErrores() + "|" + infoProceso.getModulo()+"|"+infoProceso.getProceso()+"|"+infoProceso.getClave()+"|"+infoER.getProcedencia());
			}
			TraductorEAI traductor =TraductorEAI.getInstancia();
			List erroresTraducidos = traductor.traduceListaErroresDatosAReglas( infoER.getErrores(), 
																				infoProceso.getModulo(),
																				infoProceso.getProceso(), 
																				infoProceso.getClave(), 
																				infoER.getProcedencia());
	    
	    	if (erroresTraducidos != null){
				// Routing by code: AREPR0002 goes to the error map with the identifier as
				// parameter, codes starting with IR go to the informative map, and the rest go to
				// the error map. For example, [AREPR0002, IREPR0007, EREPR0017] puts AREPR0002
				// with the id and EREPR0017 into errors, and IREPR0007 into informativos.
				for (int i = 0; i<erroresTraducidos.size(); i++) {
					if(((String)erroresTraducidos.get(i)).equals("AREPR0002")){
						ArrayList lAdv = new ArrayList();
						lAdv.add((String)infoER.get("CAM_EPR_IDE"));
						infoProceso.getMapaMsgErrores().addError("AREPR0002", lAdv);
					}else if(((String)erroresTraducidos.get(i)).startsWith("IR")){
						infoProceso.getMapaMsgInformativos().addError((String)erroresTraducidos.get(i));
					}else{
						infoProceso.getMapaMsgErrores().addError((String)erroresTraducidos.get(i));
					}
				}
			}
			
			if (logger.isDebugEnabled()) {
				logger.debug("---> Errores traducidos EAI" +infoProceso.getMapaMsgErrores());
			}
		} catch (Exception e) {
			logger.error("consultaRemotoInformeEplsEpr",e);
			this.tratarExcepciones(infoProceso, e);	
		}finally	{
			// Any exception from remove is caught and only logged at debug level, including the
			// case where the facade was never obtained.
			try {
				fachada.remove();
			} catch (Exception e) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if(l.isDebugEnabled()) l.debug(ConsultasEpr.class.getName() + "| "+e.getMessage()); 
			}			
		}
	
		return infoER;
	}


	
	
	/**
	 * Returns SepeE's search parameter list. Failures are only logged, with no process message,
	 * and the empty list created here is returned unless the facade had already answered.
	 */
	public List consultaParametrosBusquedaSepeE(InterfaceInfoProceso ip, InterfaceSesionUsuario sesionUsuario){
		List listaEprParam = new ArrayList();
		EJBFachadaEmpresario fachada = null;
		try{
			fachada = FactoriaEmpresario.getFachadaEmpresario();
			if (logger.isDebugEnabled()) { 
				logger.debug("Vamos a llamar a consultaParamBusquedaSepeE");
			}
			listaEprParam = fachada.consultaParamBusquedaSepeE(sesionUsuario);
			
		}catch(Exception ex){
			logger.error(ex);
		}finally	{
			try {
				fachada.remove();
			} catch (Exception e) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if(l.isDebugEnabled()) l.debug(ConsultasEpr.class.getName() + "| "+e.getMessage()); 
			}			
		}
				
		return listaEprParam;
	}
	
	/**
	 * Lee los ficheros de empresario y empleadores de la ruta indicada y construye el InfoEpr.
	 * 
	 * @param ip
	 * @param sesionUsuario
	 * @param ruta
	 * @return
	 */
	public InfoEpr leerFicheroConsEplEpr(InterfaceInfoProceso ip, InterfaceSesionUsuario sesionUsuario, String ruta){
		
		InfoEpr infoEprRes = new InfoEpr();
		InfoComunicaciones infoCom = new InfoComunicaciones();
		
		BufferedReader brEpr = null;
		BufferedReader brEpl = null;
		
		try{
			if (logger.isDebugEnabled()) { 
				logger.debug("Ruta: "+ruta);
			}
			// ruta is split at its first "/". For example, "DIR/123" reads ("DIR", "/123_epr.txt")
			// here and ("DIR", "/123.txt") below. A ruta without "/" makes substring throw, and
			// the catch returns the empty InfoEpr with EREPR0017.
			brEpr = T3Util.leeFichero(ruta.substring(0, ruta.indexOf("/")), ruta.substring(ruta.indexOf("/"))+"_epr.txt");
			if(brEpr!=null){
				if (logger.isDebugEnabled()) { 
					logger.debug("llegim EPR");
				}
				// Only the first line of the _epr.txt file is read, and it yields one Bloque0BEM
				// and one Bloque1BEM.
				String lineEpr = brEpr.readLine();
				//Bloque0BEM tenim només un Bloque0BEM
				Datos datosEpr = new Datos(lineEpr);
				Bloque0BEM bloque0bem = Bloque0BEM.obtenBloque(datosEpr,"EPL_EPR_FICHERO");
				Bloque1BEM bloque1bem = Bloque1BEM.obtenBloque(datosEpr,"EPL_EPR_FICHERO");
				
				ArrayList alBloques0EPLconsultadas = new ArrayList();		
				ArrayList alBloques1EPLconsultadas = new ArrayList();
				
				brEpl = T3Util.leeFichero(ruta.substring(0, ruta.indexOf("/")), ruta.substring(ruta.indexOf("/"))+".txt");
				if(brEpl!=null){
					if (logger.isDebugEnabled()) { 
						logger.debug("llegim EPLs");
					}
					String lineEpl = brEpl.readLine();
					// Reading stops at end of file or at the first empty line, and later lines are
					// ignored. Each line adds one Bloque0EMPL and one Bloque1EMPL, so both lists
					// keep the same length and order.
					while ((lineEpl != null) && (lineEpl.length() > 0)) {
						Datos datosEpl = new Datos(lineEpl);
						//Un Bloque0EMPL por cada línea de empleador
						Bloque0EMPL bloque0empl = Bloque0EMPL.obtenBloque(datosEpl,"EPL_EPR_FICHERO",0);
						alBloques0EPLconsultadas.add(bloque0empl);
						//Un Bloque1EMPL por cada línea de empleador
						Bloque1EMPL bloque1empl = Bloque1EMPL.obtenBloque(datosEpl,"EPL_EPR_FICHERO",0);
						alBloques1EPLconsultadas.add(bloque1empl);	
						
						lineEpl = brEpl.readLine();
					}
					//Construimos el InfoEpr.
					infoCom = (new ServiciosComunicaciones()).construyeEmpresario(bloque0bem, bloque1bem, 
																					alBloques0EPLconsultadas, 
																					alBloques1EPLconsultadas, 
																					infoCom);
					
					// Reached only when both files were opened; the built data is copied into the
					// InfoEpr returned.
					infoEprRes.putAll(infoCom);
					
				}else{
					if (logger.isDebugEnabled()) { 
						logger.debug("brEpl es NULL --> No existeix el fitxer ID_TRANSACCIO.txt");
					}
					// A missing employer-list file gives the same ERPFS0038 as a missing _epr.txt
					// file, and the returned InfoEpr stays empty.
					ip.getMapaMsgErrores().addError("ERPFS0038");
				}
			}else{
				if (logger.isDebugEnabled()) { 
					logger.debug("brEpr es NULL --> No existeix el fitxer ID_TRANSACCIO_epr.txt");
				}
				ip.getMapaMsgErrores().addError("ERPFS0038");
			}
		}catch(Exception ex){
			// Reading and parsing failures are logged at debug level and go to the process as an error.
			if (logger.isDebugEnabled()) { 
				logger.debug("ERROR leerFicheroConsEplEpr: "+ex);
			}
			this.tratarExcepciones(ip, ex);
		}finally{
			try {
				// Closes whichever readers were opened; a close failure is only logged.
				if (brEpr != null) brEpr.close();
				if (brEpl != null) brEpl.close();
			} catch (Exception e) {
				logger.error("leerFicheroConsEplEpr()", e);
			}
		}
			
		return infoEprRes;
	}		
	
	/**
	 * 
	 * @param infoProceso
	 * @param sesionUsuario
	 * @param infoEpr
	 * @return
	 * @throws Exception
	 */
	public InfoEpl consultaUltimaCuentaCotizacionEpr(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpr infoEpr) throws Exception {
		// Returns the employer's last contribution account. With conexionTuxedo true the final
		// value comes from the SepeE lookup, and otherwise from the local facade. A failure sends
		// the error to the process and returns info as it stood, possibly null.
		InfoEpl info = null;
		boolean tuxedo = false;
		
		
		if (infoEpr == null) {
			// A null input returns ConsultasEpl's not-found InfoEpl without obtaining a facade.
			return new ConsultasEpl().getInfoEplInexistente(null);	
		}	
		
		String identificador = (String) infoEpr.get("CAM_EPR_IDE");	
		
		EJBFachadaEmpleador fachada = null;
		try {
			fachada = FactoriaEmpleador.getFachadaEmpleador();
			tuxedo = UtilesReglas.conexionTuxedo();
			
			info = fachada.getUltimaCuentaCotizacion(sesionUsuario, identificador);
			
			if (!tuxedo) {
				info = fachada.getUltimaCuentaCotizacion(sesionUsuario, identificador);
				
			} else { 
				 info = fachada.consultaUltimaCuentaCotizacionSepeE(sesionUsuario, identificador);
			}
		} catch (Exception e) {
			logger.error("consultaUltimaCuentaCotizacionEpr",e);
			this.tratarExcepciones(infoProceso, e);	
		}finally	{
			if (fachada != null) fachada.remove();
		}
	
		return info;
	}
	
	/**
	 * Builds a not-found result: a new InfoEpr holding every entry of mapaDatos (none if null), an
	 * error list of exactly NO_EXISTE_EPR and an empty procedencia. The caller's map is only read,
	 * not modified.
	 */
	public InfoEpr getInfoEprInexistente(Map mapaDatos) {
		InfoEpr info = new InfoEpr();	
		ArrayList aErrores = new ArrayList();

		if (mapaDatos != null) {
			info.putAll(mapaDatos);
		}	
		aErrores.add("NO_EXISTE_EPR");
		info.setErrores(aErrores);
		info.setProcedencia("");

		return info;
	}
	
	
	/**
	 * Obtenemos si existen empleadores en otras comunidades dados de alta y asociados a un empresario 
	 * 
	 * @param infoProceso
	 * @param sesionUsuario
	 * @param infoEpr
	 * @return
	 * @throws Exception
	 */
	public boolean tieneEprEmpleadoresActivosEnComunidad(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpr infoEpr) throws Exception {
		// Returns false without a facade call when infoEpr or its CAM_EPR_IDE is null. Otherwise
		// it asks the facade whether active associated employers exist. A failure sends EREPR0017
		// to the process and returns false.
		boolean bResultado = false;
		
		if (infoEpr == null) {
			return bResultado;	
		}
		
		String nif = (String)infoEpr.get("CAM_EPR_IDE");
		
		if (nif == null) {
			return bResultado;
		}
		
		EJBFachadaEmpresario fachada = null;
	    try 
	    {
	        fachada = FactoriaEmpresario.getFachadaEmpresario();
	        
	        // Empties the input's error list before the check, a side effect the caller sees.
	        infoEpr.getErrores().clear();
			             
			bResultado = fachada.existenEmpleadoresAsociadosActivos(nif);
	    }
		catch (Exception e)
	    {
		   logger.error("tieneEprEmpleadoresActivosEnComunidad()",e);		   
		   this.tratarExcepciones(infoProceso,e);
	    }
		finally{
			if (fachada != null) fachada.remove();
		}
		
		return bResultado;
	}
	
	
	/**
	 * Obtenemos si existen empleadores en otras comunidades dados de alta o no y asociados a un empresario 
	 * 
	 * @param infoProceso
	 * @param sesionUsuario
	 * @param infoEpr
	 * @return
	 * @throws Exception
	 */
	public boolean tieneEprEmpleadoresEnComunidad(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpr infoEpr) throws Exception {
		// Same guards, clearing and failure handling as tieneEprEmpleadoresActivosEnComunidad, but
		// it counts associated employers whether active or not.
		boolean bResultado = false;
		
		if (infoEpr == null) {
			return bResultado;	
		}
		
		String nif = (String)infoEpr.get("CAM_EPR_IDE");
		
		if (nif == null) {
			return bResultado;
		}
		
		EJBFachadaEmpresario fachada = null;
	    try 
	    {
	        fachada = FactoriaEmpresario.getFachadaEmpresario();
	        
	        infoEpr.getErrores().clear();
			             
			bResultado = fachada.existenEmpleadoresAsociados(nif);
	    }
		catch (Exception e)
	    {
		   logger.error("tieneEprEmpleadoresEnComunidad()",e);		   
		   this.tratarExcepciones(infoProceso,e);
	    }
		finally{
			if (fachada != null) fachada.remove();
		}
		
		return bResultado;
	}
	
	
	/**
	 * Obtenemos si existen ofertas a nombre de un empresario 
	 * 
	 * @param infoProceso
	 * @param sesionUsuario
	 * @param infoEpr
	 * @return
	 * @throws Exception
	 */
	public boolean tieneEprOfertasEnComunidad(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpr infoEpr) throws Exception {
		// Same null guards, but it asks the offer facade with a criteria map holding only
		// CAM_EPR_IDE, and it leaves the input's error list untouched.
		boolean bResultado = false;
		
		if (infoEpr == null) {
			return bResultado;	
		}
		
		String nif = (String)infoEpr.get("CAM_EPR_IDE");
		
		if (nif == null) {
			return bResultado;
		}
		
		EJBFachadaOferta fachada = null;
	    try 
	    {	        
			fachada = FactoriaOferta.getFachadaOferta();
			
			HashMap criterios = new HashMap();
			criterios.put("CAM_EPR_IDE", nif);
			
			bResultado = fachada.existeOfertasCriterios(sesionUsuario, criterios);
	    }
		catch (Exception e)
	    {
		   logger.error("tieneEprOfertasEnComunidad()",e);		   
		   this.tratarExcepciones(infoProceso,e);
	    }
		finally{
			if (fachada != null) fachada.remove();
		}
		
		return bResultado;
	}
	
/**
 * Método que se encarga de completar los datos del oInfoEpr en el caso de que la consulta local nos haya llevado a resultar existente
 * ya sea en las distintas BBDD como SEPE-e.
 * 
 * @param infoProceso
 * @param sesionUsuario
 * @param infoEpr
 * @param existia --> bien cuando es local no existia, bien recogemos el local!
 * @throws Exception
 */
	
	public void trataCambioId(InterfaceInfoProceso infoProceso, 
							InterfaceSesionUsuario sesionUsuario, 
							InfoEpr infoEpr,
							boolean existia) throws Exception {
		
		if (logger.isDebugEnabled()) {		
		logger.debug(" >>>> SE HA PRODUCIDO UN CAMBIO DE IDENTIFICADOR DE EMPRESARIO <<<<<<< ");
		}
		// The errors and the process error map are copied before consultaLocalEpr, which empties
		// infoEpr's errors and adds its own translated messages. The CAMBIO_ID branch below
		// restores both copies.
		List errores = infoEpr.getErrores();
		List errores_original =(List)DeepClone.clone(errores);
		InfoError mapaerrores_original = (InfoError)DeepClone.clone(infoProceso.getMapaMsgErrores());
		
		if (logger.isDebugEnabled()) {		
			logger.debug(" ---> LA LISTA INICIAL DE ERRORES ES"+errores);
		}
			
		//a partir de aqui tendremos una coleccion de errores distintos a NO_EXISTE. Aprovechamos y la usamos!
		
		
		//si lo encontramos debemos añaadir el error para que se interpole correctamente la salida de esto.
		InfoEpr infoLocal = consultaLocalEpr(infoProceso, sesionUsuario, infoEpr);
		
		if(logger.isDebugEnabled()) {
			logger.debug(" ---> LA LISTA INICIAL DE ERRORES DESPUES DE LA CONSULTA LOCAL ES" + errores);
			logger.debug(" ---> LISTA DE ERRORES DESPUES DE LA CONSULTA LOCAL" + infoLocal.getErrores());
			logger.debug(" ---> INFOLOCAL" + infoLocal);
			logger.debug(" ---> EL INFOEPR DESPUES DE LA CONSULTA LOCAL ES" + infoEpr);
		}
	// Found locally with existia adds ERROR GENERAL REMOTO. Found locally without existia empties
	// the errors and merges the local data over the SepeE data. Not found locally leaves infoEpr's
	// data as it was.
	if (infoLocal.getExiste() && existia) {
			if (logger.isDebugEnabled()) {
				logger.debug(" ----> ENTRO EN EXISTE Y EXISTIA ");
			}
			errores.add("ERROR GENERAL REMOTO");
			infoEpr.setErrores(errores);
			
		}
		else if (infoLocal.getExiste() && !existia) {
			if (logger.isDebugEnabled()) {
				logger.debug(" ----> ENTRO EN EXISTE Y NO EXISTIA ");
			}
			errores.clear();
			infoEpr.putAll(infoLocal);

		}
			
		//repasamos los servicios que modifican el identificador del alta...
		if (infoProceso.getProceso().equals("CAMBIO_ID")){
						
			InfoError mapaErrores = infoProceso.getMapaMsgErrores();
			mapaErrores.clear();
			mapaErrores.putAll(mapaerrores_original);
			infoEpr.setErrores(errores_original);
			if(infoLocal.getExiste()){
				//este error se colocará si dentro del ciclo de cambio id hemos conseguido un existe en local.
				List erroresCambioId = infoEpr.getErrores();
				erroresCambioId.add("EXISTE_EPR");
				infoEpr.setErrores(erroresCambioId);
			}
		}
		
			// EXISTE_EPR_ANT is 0 when the employer was known locally before the call and 1
			// otherwise.
			if (existia) {
				infoEpr.put("EXISTE_EPR_ANT", "0");				
			}else{
				infoEpr.put("EXISTE_EPR_ANT", "1");
			}
				
			if (logger.isDebugEnabled()) {
				logger.debug("---> Cabecera traductor EAI 6 : "+ infoEpr.getErrores() + "|" + infoProceso.getModulo()+"|"+infoProceso.getProceso()+"|"+infoProceso.getClave()+"|"+infoEpr.getProcedencia());
			}
					
			TraductorEAI traductor =TraductorEAI.getInstancia();
			// Translation runs on every path through this method, which consultaEpr relies on when
			// it skips its own translation.
			List erroresTraducidos = traductor.traduceListaErroresDatosAReglas( infoEpr.getErrores(), 
																				infoProceso.getModulo(),
																				infoProceso.getProceso(), 
																				infoProceso.getClave(), 
																				infoEpr.getProcedencia());
	    
	    	if (erroresTraducidos != null)
				infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
			
			if (logger.isDebugEnabled()) {
				logger.debug("---> Errores traducidos EAI : "+infoProceso.getMapaMsgErrores());
				logger.debug(" >>>>>>>> INFOEPR DEVUELTO AL FINAL DEL TRATAMIENTO DE CAMBIO ID."+ infoEpr);
			}
	}
/**
 * Control de las excepciones
 * 
 * @param infoProceso
 * @param e
 */
	
public void tratarExcepciones(InterfaceInfoProceso infoProceso, Exception e) {
		
		// A DatosException records an empty data map, then EREPR0023 when its message is
		// INDICADORES_DIFERENTES and EREPR0017 for any other message. Any other exception records
		// EREPR0017 and a null data entry. Nothing is rethrown, so callers go on with whatever
		// result they held.
		if (e instanceof DatosException) {
			DatosException de =(DatosException)e;
			
		   if (logger.isDebugEnabled()){
		   		logger.debug("Salida error de procesarConsulta");
		   }
					
		   infoProceso.addDatos(new HashMap());
			
			if ("INDICADORES_DIFERENTES".equals(de.getMensaje()))	{
				infoProceso.getMapaMsgErrores().addError("EREPR0023");	
			}	else if ("NO EXISTEN INDICADORES".equals(de.getMensaje())) {
				infoProceso.getMapaMsgErrores().addError("EREPR0017");
			}	else	{
				infoProceso.getMapaMsgErrores().addError("EREPR0017");
			}
		}
		
		else {
			if (logger.isDebugEnabled()) {
				logger.debug("Salida error de procesarConsulta");
			}
			
			infoProceso.getMapaMsgErrores().addError("EREPR0017");
			infoProceso.addDatos(null);
		}	
	}
	
	/**
	 * @param oDatos
	 * @param oInfoEpr
	 * @return
	 */
	public InfoEpr controlCodeRetorno(HashMap oDatos, InfoEpr oInfoEpr, InterfaceInfoProceso iip, InterfaceSesionUsuario  isu, String tipoCode) throws Exception {
		String textErrorNoExisteEmpCodeRetorno = "", codeAdvertenciaRetorno = "", tipoCodeRetorno = "";
		// Obtained before try, so a factory failure reaches the caller directly. Once obtained,
		// the facade is released in finally whatever tipoCode is.
		EJBFachadaEmpresario fachada = FactoriaEmpresario.getFachadaEmpresario();;
		try {
		// Only 4 and 5 set the codes. Any other number skips all the work below and returns
		// oInfoEpr unchanged. A non-numeric tipoCode throws NumberFormatException to the caller
		// after the facade is released.
		switch(Integer.valueOf(tipoCode)) {
		
			case 4:
				textErrorNoExisteEmpCodeRetorno = "NO_EXISTE_EPR_CODE_RETORNO_4";
				codeAdvertenciaRetorno = "AREPR0002";
				tipoCodeRetorno = "4";
				break;
			case 5:
				textErrorNoExisteEmpCodeRetorno = "NO_EXISTE_EPR_CODE_RETORNO_5";
				codeAdvertenciaRetorno = "AREPR0003";
				tipoCodeRetorno = "5";
				break;
			default:
				textErrorNoExisteEmpCodeRetorno = "";
				codeAdvertenciaRetorno = "";
				tipoCodeRetorno = "";
				break;			
		}
		
		
		if(!codeAdvertenciaRetorno.equals("")) {
			if (logger.isDebugEnabled()) logger.debug("Dev >> 2.4.14 >Entramos en if para quitar error y asignarlo como advertencia");
			InfoEpr oInfoEprNue = null;
			List lAdv = new ArrayList();
			if (logger.isDebugEnabled()) logger.debug("Dev >> 2.4.14 > Identificacion: " + (String)oInfoEpr.get("CAM_EPR_IDE"));
			if (logger.isDebugEnabled()) logger.debug("Dev >> 2.4.14 > oInfoEpr: " + oInfoEpr.toString());
			// The identifier put into oDatos and used as advertencia parameter is the one oInfoEpr
			// holds on entry, read before consultaLocalEpr runs.
			String newIdEmpresario = (String)oInfoEpr.get("CAM_EPR_IDE"); // Esto es donde va el id erroneo antes de la Conslocal
			oDatos.put("CAM_EPR_IDE", newIdEmpresario);
			InfoError oInfoEr;			
			
			// Any CAM_ERR entry containing AREPR0002 or AREPR0003, even as a substring, is removed
			// with its parameters; the other errors stay. eliminaError shrinks lError in place, so
			// the same position is read again.
			if (!iip.getMapaMsgErrores().isEmpty()) {
				oInfoEr = iip.getMapaMsgErrores(); 
				if (oInfoEr.get("CAM_ERR") != null) {
					List lError = (ArrayList)oInfoEr.get("CAM_ERR");
					for (int i=0; i < lError.size(); i++) {
						if((((String)lError.get(i)).indexOf("AREPR0002") != -1) || (((String)lError.get(i)).indexOf("AREPR0003") != -1)) 
							iip.getMapaMsgErrores().eliminaError((String)lError.get(i--));
					}
				}
			}
			
			//Comprobamos si existe el EPR con el nuevo identificador que devuelve el SEPE_E, si devuelve no existe significa que entonces lo
			//hemos encontrado y ahora quien peta es el servicio de las CCAA!
				
			oInfoEprNue = this.consultaLocalEpr(iip,isu, oInfoEpr);
						
			// consultaLocalEpr has just emptied oInfoEpr's errors and added its translated
			// messages. For example, module EPL with a process other than CONSULTA gets EREPR0036,
			// while module EPR with process CONSULTA and code 4 gets the coded error plus the
			// AREPR0002 advertencia.
			if (UtilesEpr.isNoExisteCodeRetorno(oInfoEprNue, "NO_EXISTE_EPR")) {
					
				/*
				 * Sí podemos existir y no poder actualziar al empresario.
				 * metemos error exclusivo.
				 */				
				if(iip.getModulo().equalsIgnoreCase("EPL") && !iip.getProceso().equalsIgnoreCase("CONSULTA")){
					List lIdEmpresarios = new ArrayList();
					lIdEmpresarios.add(oInfoEpr.get("CAM_EPR_IDE"));
					
					iip.getMapaMsgErrores().addError("EREPR0036", lIdEmpresarios);			
				}else if(iip.getModulo().equalsIgnoreCase("EPR") && !iip.getProceso().equalsIgnoreCase("CONSULTA") && !iip.getProceso().equalsIgnoreCase("INFORME_POR_ID") && !iip.getProceso().equalsIgnoreCase("INFORME_EPLS_EPR") && tipoCodeRetorno.equalsIgnoreCase("5")){
					List lIdEmpresarios = new ArrayList();
					lIdEmpresarios.add(oInfoEpr.get("CAM_EPR_IDE"));
					
					iip.getMapaMsgErrores().addError("EREPR0036", lIdEmpresarios);			
				}else{
					// NO_EXISTE_EPR becomes the coded variant for 4 or 5, and the identifier
					// change is reported as advertencia AREPR0002 or AREPR0003 with the
					// identifier.
					oInfoEpr = changeListErrorsCodeRetorno(oInfoEpr, textErrorNoExisteEmpCodeRetorno,tipoCodeRetorno);
					lAdv.add(newIdEmpresario);
					iip.getMapaMsgAdvertencias().addError(codeAdvertenciaRetorno, lAdv);
				}
				// The procedencia is PROCEDENCIA_SEPE on each of the three not-found branches.
				oInfoEpr.setProcedencia("PROCEDENCIA_SEPE");
			}else{
			
				oInfoEpr.setProcedencia("PROCEDENCIA_CCAA");					
				//hemos encontrado el empresario en local...
							
				//borramos oInfoEpr.getErrores antes del volcado
					
				oInfoEpr.getErrores().clear();
				
				lAdv.add(newIdEmpresario);
				iip.getMapaMsgAdvertencias().addError(codeAdvertenciaRetorno, lAdv);
			
				// Found locally: the employer's own data overlays oInfoEpr, and a null answer
				// leaves it as it is.
				InfoEpr oInfoEprDatosPropis = fachada.consultaDatosPropios(isu, newIdEmpresario);
				if(oInfoEprDatosPropis != null) {
					oInfoEpr.putAll(oInfoEprDatosPropis);
				}			
			}
			
			// eliminamos el error EREPR0015 EL EMPRESARIO INTRODUCIDO NO EXISTE 
			if(iip.getMapaMsgErrores().contieneErrorDescripcion("EREPR0015", "EL EMPRESARIO INTRODUCIDO NO EXISTE")) {
				// Removed only when its description matches this text, so other EREPR0015 entries
				// stay.
				iip.getMapaMsgErrores().eliminaError("EREPR0015");			
			}
		}
		} finally {
			fachada.remove();
		}
		
		return oInfoEpr;
	}
	
	
	/**
	 * Método para examinar el código de listErrors y ver si contiene el error CODE_RETORNO.
	 * Aqui no se debería analizar pq lo que debería hacer es una búsqueda por el alias del servicio o por el codepattern
	 * CAMBIO_ID ó SIN_CAMBIO_ID
	 * 
	 * 
	 * @param lErrores
	 * @return
	 */
	
	public int getCodigoRetorno(List lErrores) {
		// Returns the code of the first change marker in the list: 4 for
		// CAMBIO_ID_EMPRESARIO_EMPRESA, 5 for SIN_CAMBIO_ID_EMPRESARIO_EMPRESA and -1 for neither.
		// Matching is exact. For example, [X, SIN_CAMBIO_ID_EMPRESARIO_EMPRESA,
		// CAMBIO_ID_EMPRESARIO_EMPRESA] gives 5, because trobat stops the loop at the first hit.
		int codeRetorno = -1;
		boolean trobat = false;
		for (int i = 0; !trobat && i < lErrores.size(); i++) {
			
			if (lErrores.get(i).equals("CAMBIO_ID_EMPRESARIO_EMPRESA")) {
				codeRetorno = 4;
				trobat = true;
			}else if (lErrores.get(i).equals("SIN_CAMBIO_ID_EMPRESARIO_EMPRESA")) {
				codeRetorno = 5;
				trobat = true;
			}
			
		}
		return codeRetorno;
	}
	
	
	/**
	 * Se hace un reemplazo en listErrors del error que hacia refreencia al código de retorno 4 ó 5 para evitar salir con este error
	 * surgido desde el SEPE_E.
	 * 
	 * @param oDatos
	 * @param oInfoEpr
	 * @param iip
	 * @param isu
	 * @return
	 */
	public InfoEpr puntoControlCodeRetorno(HashMap oDatos, InfoEpr oInfoEpr, InterfaceInfoProceso iip, InterfaceSesionUsuario isu) {
		
		try {
			// Codes 4 and 5 go to controlCodeRetorno, and -1 leaves everything as it is. An
			// exception is only logged, and the oInfoEpr held before the failing call is returned.
			switch (new ConsultasEpr().getCodigoRetorno(oInfoEpr.getErrores())) {
				case 4:
					oInfoEpr = this.controlCodeRetorno(oDatos, oInfoEpr, iip, isu, "4");				
					break;
				case 5 :
					oInfoEpr = this.controlCodeRetorno(oDatos, oInfoEpr, iip, isu, "5");																
					break;
				default:
					break;
			}
		} catch (Exception e) {
			logger.error("realizaAccion() ",e);
		}
		
		return oInfoEpr;
	}
	

	/**
	 * @param oInfoEpr
	 * @param textErrorNoExisteEmpCodeRetorno
	 * @return
	 */
	private InfoEpr changeListErrorsCodeRetorno(InfoEpr oInfoEpr, String textErrorNoExisteEmpCodeRetorno, String tipoCodeRetorno) {
		//Buscamos el NO_EXISTE_EPR dentro de los errores...
		if (oInfoEpr.getErrores().size() > 0) {
			// Each NO_EXISTE_EPR is replaced at its own index for code 4 or 5, so size and order
			// are kept. For example, [A, NO_EXISTE_EPR, B] with 5 becomes [A,
			// NO_EXISTE_EPR_CODE_RETORNO_5, B]. A non-empty list without NO_EXISTE_EPR is left as
			// it is.
			for (int i=0; i < oInfoEpr.getErrores().size(); i++) {
				if (oInfoEpr.getErrores().get(i).equals("NO_EXISTE_EPR")) {
					oInfoEpr.getErrores().remove(i);
					if (tipoCodeRetorno.equals("4"))
						oInfoEpr.getErrores().add(i, "NO_EXISTE_EPR_CODE_RETORNO_4");
					else if (tipoCodeRetorno.equals("5")) 
						oInfoEpr.getErrores().add(i, "NO_EXISTE_EPR_CODE_RETORNO_5");
				}
			}
			
		} else {
			// An empty list just gets the coded entry appended.
			if (tipoCodeRetorno.equals("4"))
				oInfoEpr.getErrores().add("NO_EXISTE_EPR_CODE_RETORNO_4");
			else if (tipoCodeRetorno.equals("5"))
				oInfoEpr.getErrores().add("NO_EXISTE_EPR_CODE_RETORNO_5");
		}
		
		return oInfoEpr;
	}
	
	
	/**
	 * Passes the whole oInfoEpr to the facade's agency lookup. A failure is only logged, with no
	 * process message, and gives null. UtilsServidor.removeEJB releases the facade.
	 */
	public InfoEpr consultaAgenciaEpr(InfoEpr oInfoEpr, InterfaceInfoProceso iip, InterfaceSesionUsuario isu) {
		
		InfoEpr info = null;
		EJBFachadaEmpresario fachada = null;
		
		try {
			fachada = FactoriaEmpresario.getFachadaEmpresario();
			
			info = fachada.consultaAgenciesEpr(isu, oInfoEpr);															
		} catch (Exception e) {
			logger.error("realizaAccion() ",e);
		} finally {
			UtilsServidor.removeEJB(fachada, logger);
		}
		
		return info;
	}


	/**
	 * Unlike consultaDuplicidadesEpr, it only answers whether duplicates exist for the CAF and
	 * municipality. Every exception reaches the caller after the facade is released.
	 */
	public boolean existenDuplicadosEpr(String caf, String municipio, InterfaceSesionUsuario isu) throws Exception
	{		
		EJBFachadaEmpresario fachada = null;
		boolean existe; 
		try
		{
			fachada = FactoriaEmpresario.getFachadaEmpresario();
			existe = fachada.existenDuplicidadesEmpresario(caf, municipio);
		}
		finally
		{
			if (fachada != null)
			{
				fachada.remove();
			}
		}
		return existe;
	}
	
	/**
	 * Consulta el histórico de cambios realizados entre dos fechas dadas
	 * Si se alcanza el límite configurado se devolverá un mensaje de advertencia.
	 * 
	 * @param iip
	 * @param isu
	 * @param dataIni
	 * @param dataFi
	 * @return
	 */
	
	public ArrayList consultaCanvisIdEpr(InterfaceInfoProceso iip, InterfaceSesionUsuario isu, String dataIni, String dataFi){
		// Lists identifier changes between dataIni and dataFi, capped by the LIMIT_ORACLE_SELECT
		// value from the process's value table. That value is passed to the facade as text. A
		// failure goes through tratarExcepciones, and the list may then be null.
		ArrayList lista = null;
		new EmpresarioConsultas();
		
		EJBFachadaEmpresario fachada = null;
		String limitConsulta = null;
		try {
			fachada = FactoriaEmpresario.getFachadaEmpresario();
			limitConsulta = iip.getInterfaceTV().getValor("LIMIT_ORACLE_SELECT");							
			lista = fachada.consultaCanvisIdEpr(dataIni, dataFi, limitConsulta);
			// Reaching the configured limit adds IREPR0052 with the limit as its parameter. For
			// example, a limit of "500" and 500 rows returned gives the advertencia. A non-numeric
			// limit throws here: the list is returned without the check and with EREPR0017.
			if(lista.size() >= Integer.valueOf(limitConsulta).intValue()){
				iip.getMapaMsgAdvertencias().addError("IREPR0052", Arrays.asList(new String[]{limitConsulta}));
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.tratarExcepciones(iip, e);
		} finally {
			UtilsServidor.removeEJB(fachada, logger);
		}
		
		return lista;
	}
	
}
