/*
 * Wraps the employer facade's create, activate, modify, deactivate and delete calls for EPL
 * records held as InfoEpl maps. The six maintenance methods clear the record's error list and
 * obtain a facade from FactoriaEmpleador. Most of them fill derived fields through a private
 * completa helper, and they merge the facade's answer back into the same map. They then translate
 * the record's error codes through TraductorEAI into the process's message map. Failures are
 * logged and turned into message codes by tratarExcepciones, and the facade is released in a
 * finally block. altaEplFeinaActiva chains a combined EPL/EPR query with these operations to
 * decide whether to activate or create the record.
 */
package net.zalritra.util.eecc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceInfoProceso;
import net.intermediacion.clases.DatosException;
import net.intermediacion.clases.TraductorEAI;
import net.intermediacion.clases.fecha.Fecha;
import net.intermediacion.clases.fecha.FechaException;
import net.intermediacion.empleador.EJBFachadaEmpleador;
import net.intermediacion.empleador.FactoriaEmpleador;
import net.obj.InfoEpl;
import net.obj.InfoEpr;
import net.obj.InfoError;
import net.obj.InfoProceso;
import net.zalritra.comunes.UtilesServidorReglas;
import net.util.DeepClone;
import net.util.comunes.UtilesReglas;

import org.apache.log4j.Logger;

/**
 *
 * Clase para el mantenimiento de EPLs.<br>
 */
@SuppressWarnings({ "unchecked" })
public class MantenEpl {

	static Logger logger = Logger.getLogger(MantenEpl.class.getName());

	public MantenEpl() {
		super();
	}

	// Activates an existing record. completaActivacionEpl runs first. Procedencia PROCEDENCIA_CCAA
	// then goes to activaEmpleador and any other value to altaActivacionEmpleador. A null
	// procedencia throws inside the try and is reported as EREPL0011 by tratarExcepciones. The
	// facade's answer is merged over the input, so keys it does not return keep their input
	// values.
	public InfoEpl activaEpl(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpl infoEpl) throws Exception {
		//	Si no existe ya la epl en local ni en sepe, no le dejamos activar !!!
		if (infoEpl == null) {
			ConsultasEpl consEpl = new ConsultasEpl();
			return consEpl.getInfoEplInexistente(infoEpl);
		}

		// Codes left by a previous operation are dropped so that only this call's codes reach the
		// translator.
		infoEpl.getErrores().clear();

		EJBFachadaEmpleador fachada = null;
		try {
			// The facade is obtained inside the try so that a factory failure also goes through
			// tratarExcepciones; the finally block releases it only if it was obtained.
			fachada = FactoriaEmpleador.getFachadaEmpleador();
			infoEpl = this.completaActivacionEpl(infoEpl);

			if (logger.isDebugEnabled())
				logger.debug(" --> ANTES DE ACTIVAR EL EMPLEADOR : " + infoEpl);
			if (infoEpl.getProcedencia().equals("PROCEDENCIA_CCAA"))
				// Activación
				infoEpl.putAll(fachada.activaEmpleador(sesionUsuario, infoEpl));
			else
				infoEpl.putAll(fachada.altaActivacionEmpleador(sesionUsuario, infoEpl));

			if (logger.isDebugEnabled())
				logger.debug(" --> DESPUÉS DE ACTIVAR EL EMPLEADOR : " + infoEpl);
			if (logger.isDebugEnabled())
				logger.debug("---> Cabecera traductor EAI 1 : " + infoEpl.getErrores() + "|" + infoProceso.getModulo() + "|" + infoProceso.getProceso() + "|"
					+ infoProceso.getClave() + "|" + infoEpl.getProcedencia());
			TraductorEAI traductor = TraductorEAI.getInstancia();
			// Translation is keyed by the module, process and key of infoProceso plus the record's
			// procedencia; a null result adds nothing to the message map.
			List erroresTraducidos = traductor.traduceListaErroresDatosAReglas(infoEpl.getErrores(), infoProceso.getModulo(), infoProceso.getProceso(),
					infoProceso.getClave(), infoEpl.getProcedencia());

			if (erroresTraducidos != null) {
				infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
			}
			if (logger.isDebugEnabled())
				logger.debug("---> Errores traducidos EAI : " + infoProceso.getMapaMsgErrores());
			// When conexionTuxedo() is false, IREPL0004 is appended to the record's own list after
			// translation, so the caller sees it but it never passes through TraductorEAI.
			boolean tuxedo = UtilesReglas.conexionTuxedo();
			if (!tuxedo) {
				List errores = infoEpl.getErrores();
				errores.add("IREPL0004");
				infoEpl.setErrores(errores);
			}
		} catch (Exception e) {
			logger.error("activaEpl()", e);
			tratarExcepciones(infoProceso, e);
		} finally {
			if (fachada != null) fachada.remove();
		}
		// After an exception the record is still returned, holding whatever was merged before the
		// failure, so the outcome must also be read from infoProceso's message map.
		return infoEpl;
	}

	// este método tratará las cosas de SEPE de forma diferente al metodo anterior
	public InfoEpl activaEplAltaOfe(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpl infoEpl) throws Exception {

		//	Si no existe ya la epl en local ni en sepe, no le dejamos activar !!!
		if (infoEpl == null) {
			ConsultasEpl consEpl = new ConsultasEpl();
			return consEpl.getInfoEplInexistente(infoEpl);
		}

		// Same flow as activaEpl, with a different branch test; unlike activaEpl, no IREPL0004 is
		// added when conexionTuxedo() is false.
		infoEpl.getErrores().clear();

		EJBFachadaEmpleador fachada = null;
		try {
			fachada = FactoriaEmpleador.getFachadaEmpleador();
			if (logger.isDebugEnabled()) {
				logger.debug("\n\n\n*****************************************\n");
				logger.debug("Procedencia : " + infoEpl.getProcedencia());
				logger.debug("Activada : " + infoEpl.getActivada());
				logger.debug("Existe : " + infoEpl.getExiste());
				logger.debug("ExLocal : " + infoEpl.getExisteLocal());
				logger.debug("\n*****************************************\n\n\n");
			}

			String codiRet3 = null;

			// EMPL_COD_RET is saved before the facade call and put back afterwards, because the
			// merged answer can overwrite it; altaEplFeinaActiva relies on the value surviving.
			if (infoEpl.get("EMPL_COD_RET") != null) {
				codiRet3 = (String) infoEpl.get("EMPL_COD_RET");
			}

			// The branch is chosen by getActivada(), not by procedencia. An activated record goes
			// to altaActivacionEmpleador without completion. Otherwise completaActivacionEpl sets
			// the deactivation date and provisional flag before activaEmpleador.
			if (infoEpl.getActivada())
			{
				logger.warn("No existe en local. Vamos a altaActivacionEmpleador");
				// Activación
				infoEpl.putAll(fachada.altaActivacionEmpleador(sesionUsuario, infoEpl));
			}

			else {
				logger.warn("Existe en local. Vamos a activaEmpleador");
				infoEpl = this.completaActivacionEpl(infoEpl);
				infoEpl.putAll(fachada.activaEmpleador(sesionUsuario, infoEpl));

			}

			if (codiRet3 != null) {
				infoEpl.put("EMPL_COD_RET", codiRet3);
			}

			if (logger.isDebugEnabled())
				logger.debug("---> Cabecera traductor EAI 2 : " + infoEpl.getErrores() + "|" + infoProceso.getModulo() + "|" + infoProceso.getProceso() + "|"
					+ infoProceso.getClave() + "|" + infoEpl.getProcedencia());
			TraductorEAI traductor = TraductorEAI.getInstancia();
			List erroresTraducidos = traductor.traduceListaErroresDatosAReglas(infoEpl.getErrores(), infoProceso.getModulo(), infoProceso.getProceso(),
					infoProceso.getClave(), infoEpl.getProcedencia());

			if (erroresTraducidos != null) {
				infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
			}
			if (logger.isDebugEnabled())
				logger.debug("---> Errores traducidos EAI: " + infoProceso.getMapaMsgErrores());

		} catch (Exception e) {
			logger.error("activaEplAltaOfe()", e);
			tratarExcepciones(infoProceso, e);
		} finally {
			if (fachada != null) fachada.remove();
		}
		return infoEpl;

	}

	// Activates an EPL from a remote record. A local lookup by four key fields decides the path.
	// On NO_EXISTE_EPL, the remote record is refreshed through consultaEmpleadorSepeE and sent to
	// altaActivacionEmpleador. Otherwise, only a local record not yet activated is overlaid with
	// the remote data, completed and passed to activaEmpleador. An already activated local record
	// is returned as found, with its errors still translated.
	public InfoEpl actualizaEplConRemotoAltaOfe(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpl infoEplRemoto) throws Exception {

		EJBFachadaEmpleador fachada = null;

		// A new map ensures that only the four key fields copied below are sent to
		// consultaEmpleador; the facade's answer then replaces this map entirely.
		InfoEpl infoEpl = new InfoEpl();
		if (logger.isDebugEnabled())
			logger.debug("\n\nEntramos en actualizaEplConRemotoAltaOfe\n\n");
		try {

			fachada = FactoriaEmpleador.getFachadaEmpleador();
			infoEpl.put("CAM_EPL_REG_COT", infoEplRemoto.get("CAM_EPL_REG_COT"));
			infoEpl.put("CAM_EPL_PRO_COT", infoEplRemoto.get("CAM_EPL_PRO_COT"));
			infoEpl.put("CAM_EPL_NUM_SEC", infoEplRemoto.get("CAM_EPL_NUM_SEC"));
			infoEpl.put("CAM_EPR_IDE", infoEplRemoto.get("CAM_EPR_IDE"));
			infoEpl = fachada.consultaEmpleador(sesionUsuario, infoEpl);

			if (infoEpl.getErrores().contains("NO_EXISTE_EPL")) {
				if (logger.isDebugEnabled())
					logger.debug("No existe en local. Vamos a altaActivacionEmpleador");

				infoEplRemoto.putAll(fachada.consultaEmpleadorSepeE(sesionUsuario, (String) infoEplRemoto.get("CAM_EPL_REG_COT"), (String) infoEplRemoto
					.get("CAM_EPL_PRO_COT"), (String) infoEplRemoto.get("CAM_EPL_NUM_SEC"), (String) infoEplRemoto.get("CAM_EPR_IDE")));

				// The lookup's NO_EXISTE_EPL code is dropped before the activation answer is
				// merged into the looked-up record.
				infoEpl.getErrores().clear();

				// Activación
				infoEpl.putAll(fachada.altaActivacionEmpleador(sesionUsuario, infoEplRemoto));

			} else {
				if (logger.isDebugEnabled())
					logger.debug("Existe en local. Vamos a activaEmpleador");

				if (!infoEpl.getActivada()) {

					// Remote values overwrite local ones before completion, so the provisional
					// flag is computed from the remote account keys.
					infoEpl.putAll(infoEplRemoto);
					infoEpl = this.completaActivacionEpl(infoEpl);
					infoEpl.putAll(fachada.activaEmpleador(sesionUsuario, infoEpl));

				}

			}
			if (logger.isDebugEnabled())
				logger.debug("---> Cabecera traductor EAI 3 : " + infoEpl.getErrores() + "|" + infoProceso.getModulo() + "|" + infoProceso.getProceso() + "|"
					+ infoProceso.getClave() + "|" + infoEpl.getProcedencia());
			TraductorEAI traductor = TraductorEAI.getInstancia();
			List erroresTraducidos = traductor.traduceListaErroresDatosAReglas(infoEpl.getErrores(), infoProceso.getModulo(), infoProceso.getProceso(),
					infoProceso.getClave(), infoEpl.getProcedencia());

			if (erroresTraducidos != null) {
				infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
			}
			if (logger.isDebugEnabled())
				logger.debug("---> Errores traducidos EAI: " + infoProceso.getMapaMsgErrores());

		} catch (Exception e) {
			logger.error("actualizaEplConRemotoAltaOfe", e);
			tratarExcepciones(infoProceso, e);
			// Returning from the catch still runs the finally block that releases the facade, but
			// it skips the exit debug line.
			return infoEpl;
		} finally {
			if (fachada != null) fachada.remove();
		}
		if (logger.isDebugEnabled())
			logger.debug("\nSalimos de actualizaEplConRemotoAltaOfe\n\n");
		return infoEpl;

	}

	// Creates a record. completaAltaEpl stamps today's date as the incorporation and last-modified
	// date, forces CAM_EPL_IND_PRO to S, and derives the provisional flag and economic activity
	// before altaEmpleador. Unlike activaEpl and borraEpl, no code is added when conexionTuxedo()
	// is false.
	public InfoEpl altaEpl(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpl infoEpl, String codigoModulo) throws Exception {
		if (infoEpl == null) {
			ConsultasEpl consEpl = new ConsultasEpl();
			return consEpl.getInfoEplInexistente(infoEpl);
		}

		infoEpl.getErrores().clear();

		EJBFachadaEmpleador fachada = null;
		try {
			fachada = FactoriaEmpleador.getFachadaEmpleador();
			//completar valores por defecto
			// Alta
			infoEpl = this.completaAltaEpl(infoEpl);
			infoEpl.putAll(fachada.altaEmpleador(sesionUsuario, infoEpl));
			if (logger.isDebugEnabled())
				logger.debug("---> Cabecera traductor EAI 4 : " + infoEpl.getErrores() + "|" + infoProceso.getModulo() + "|" + infoProceso.getProceso() + "|"
					+ infoProceso.getClave() + "|" + infoEpl.getProcedencia());
			TraductorEAI traductor = TraductorEAI.getInstancia();
			List erroresTraducidos = traductor.traduceListaErroresDatosAReglas(infoEpl.getErrores(), infoProceso.getModulo(), infoProceso.getProceso(),
					infoProceso.getClave(), infoEpl.getProcedencia());

			if (erroresTraducidos != null) {
				infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
			}
			if (logger.isDebugEnabled())
				logger.debug("---> Errores traducidos EAI: " + infoProceso.getMapaMsgErrores());
		} catch (Exception e) {
			logger.error("altaEpl()", e);
			tratarExcepciones(infoProceso, e);
		} finally {
			if (fachada != null) fachada.remove();
		}
		return infoEpl;
	}

	// Deletes through borraEmpleador without any completion step.
	public InfoEpl borraEpl(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpl infoEpl) throws Exception {

		if (infoEpl == null) {
			ConsultasEpl consEpl = new ConsultasEpl();
			return consEpl.getInfoEplInexistente(infoEpl);
		}

		infoEpl.getErrores().clear();

		EJBFachadaEmpleador fachada = null;
		try {
			fachada = FactoriaEmpleador.getFachadaEmpleador();
			// Borrado
			infoEpl.putAll(fachada.borraEmpleador(sesionUsuario, infoEpl));
			if (logger.isDebugEnabled())
				logger.debug("---> Cabecera traductor EAI 5 : " + infoEpl.getErrores() + "|" + infoProceso.getModulo() + "|" + infoProceso.getProceso() + "|"
					+ infoProceso.getClave() + "|" + infoEpl.getProcedencia());
			TraductorEAI traductor = TraductorEAI.getInstancia();
			List erroresTraducidos = traductor.traduceListaErroresDatosAReglas(infoEpl.getErrores(), infoProceso.getModulo(), infoProceso.getProceso(),
					infoProceso.getClave(), infoEpl.getProcedencia());

			if (erroresTraducidos != null) {
				infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
			}
			if (logger.isDebugEnabled())
				logger.debug("---> Errores traducidos EAI: " + infoProceso.getMapaMsgErrores());

			// As in activaEpl, IREPL0007 is appended after translation only when conexionTuxedo()
			// is false, so it reaches the caller untranslated.
			boolean tuxedo = UtilesReglas.conexionTuxedo();
			if (!tuxedo) {
				List errores = infoEpl.getErrores();
				errores.add("IREPL0007");
				infoEpl.setErrores(errores);
			}
		} catch (Exception e) {
			logger.error("borraEpl()", e);
			tratarExcepciones(infoProceso, e);
		} finally {
			if (fachada != null) fachada.remove();
		}
		return infoEpl;
	}

	public InfoEpl modificaEpl(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpl infoEpl) throws Exception {
		if (infoEpl == null) {
			ConsultasEpl consEpl = new ConsultasEpl();
			return consEpl.getInfoEplInexistente(infoEpl);
		}

		infoEpl.getErrores().clear();
		// Taken before the try so that the non-CCAA branch can add IREPL0005 directly to the
		// process map.
		InfoError infoError = infoProceso.getMapaMsgErrores();

		EJBFachadaEmpleador fachada = null;
		try {
			fachada = FactoriaEmpleador.getFachadaEmpleador();

			//Modificación
			infoEpl = this.completaModificacionEpl(infoEpl);
			// A CCAA employer that is already activated is modified through the local facade.
			// Anything else goes to SEPE, which needs Tuxedo. Without Tuxedo, IREPL0005 goes
			// straight into the process map rather than onto infoEpl. Of the SEPE call's answer only
			// the errors are kept, so that they are translated below.
			if (infoEpl.getProcedencia().equals("PROCEDENCIA_CCAA") && infoEpl.getActivada()) {
				infoEpl.putAll(fachada.modificaEmpleador(sesionUsuario, infoEpl));
			} else {
				boolean tuxedo = UtilesReglas.conexionTuxedo();

				if (tuxedo) {
					infoEpl.setErrores(fachada.modificaEmpleadorSepeE(sesionUsuario, infoEpl).getErrores());
				} else
					infoError.addError("IREPL0005");

			}
			if (logger.isDebugEnabled())
				logger.debug("---> Cabecera traductor EAI 6 : " + infoEpl.getErrores() + "|" + infoProceso.getModulo() + "|" + infoProceso.getProceso() + "|"
					+ infoProceso.getClave() + "|" + infoEpl.getProcedencia());
			TraductorEAI traductor = TraductorEAI.getInstancia();
			List erroresTraducidos = traductor.traduceListaErroresDatosAReglas(infoEpl.getErrores(), infoProceso.getModulo(), infoProceso.getProceso(),
					infoProceso.getClave(), infoEpl.getProcedencia());
			if (erroresTraducidos != null) {
				infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
			}
			if (logger.isDebugEnabled())
				logger.debug("---> Errores traducidos EAI : " + infoProceso.getMapaMsgErrores());

		} catch (Exception e) {
			logger.error("modificaEpl()", e);
			tratarExcepciones(infoProceso, e);
		} finally {
			if (fachada != null) fachada.remove();
		}

		return infoEpl;
	}

	// Deactivates through desactivaEmpleador after completaDesactivacionEpl stamps the system date
	// into CAM_EPL_FEC_DES, the same key that completaActivacionEpl sets to null.
	public InfoEpl desactivaEpl(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpl infoEpl) throws Exception {
		if (infoEpl == null) {
			ConsultasEpl consEpl = new ConsultasEpl();
			return consEpl.getInfoEplInexistente(infoEpl);
		}

		infoEpl.getErrores().clear();

		EJBFachadaEmpleador fachada = null;
		try {
			fachada = FactoriaEmpleador.getFachadaEmpleador();
			// Desactivación
			infoEpl = this.completaDesactivacionEpl(infoEpl);
			infoEpl.putAll(fachada.desactivaEmpleador(sesionUsuario, infoEpl));
			if (logger.isDebugEnabled())
				logger.debug("---> Cabecera traductor EAI 7 : " + infoEpl.getErrores() + "|" + infoProceso.getModulo() + "|" + infoProceso.getProceso() + "|"
					+ infoProceso.getClave() + "|" + infoEpl.getProcedencia());
			TraductorEAI traductor = TraductorEAI.getInstancia();
			List erroresTraducidos = traductor.traduceListaErroresDatosAReglas(infoEpl.getErrores(), infoProceso.getModulo(), infoProceso.getProceso(),
					infoProceso.getClave(), infoEpl.getProcedencia());

			if (erroresTraducidos != null) {
				infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
			}
			if (logger.isDebugEnabled())
				logger.debug("---> Errores traducidos EAI: " + infoProceso.getMapaMsgErrores());

		} catch (Exception e) {
			logger.error("desactivaEpl()", e);
			tratarExcepciones(infoProceso, e);
		} finally {
			if (fachada != null) fachada.remove();
		}
		return infoEpl;
	}

	// CAM_EPL_FEC_DES is given an explicit null rather than removed, so the key is present, with
	// no value, in what the facade receives.
	private InfoEpl completaActivacionEpl(InfoEpl infoEpl) {
		// forzar la borrada de la fecha de desactivacion
		infoEpl.put("CAM_EPL_FEC_DES", null);

		{
			ConsultasEpl consEpl = new ConsultasEpl();
			// CAM_EPL_IND_PRV becomes S or N from esCuentaCotizacionProvisional on the three
			// account-key fields. It is recomputed on every activation, whatever the input held.
			boolean provisional = consEpl.esCuentaCotizacionProvisional((String) infoEpl.get("CAM_EPL_REG_COT"), (String) infoEpl.get("CAM_EPL_PRO_COT"),
					(String) infoEpl.get("CAM_EPL_NUM_SEC"));
			if (provisional)
				infoEpl.put("CAM_EPL_IND_PRV", "S");
			else
				infoEpl.put("CAM_EPL_IND_PRV", "N");
		}
		return infoEpl;

	}

	private InfoEpl completaAltaEpl(InfoEpl infoEpl) {
		// Both dates come from the same helper but are read separately, so they can differ if the
		// call straddles midnight.
		infoEpl.put("CAM_EPL_FEC_INC_SEP", UtilesServidorReglas.getFechaSistemaAsString());
		infoEpl.put("CAM_EPL_IND_PRO", "S");

		{
			ConsultasEpl consEpl = new ConsultasEpl();
			boolean provisional = consEpl.esCuentaCotizacionProvisional((String) infoEpl.get("CAM_EPL_REG_COT"), (String) infoEpl.get("CAM_EPL_PRO_COT"),
					(String) infoEpl.get("CAM_EPL_NUM_SEC"));
			if (provisional)
				infoEpl.put("CAM_EPL_IND_PRV", "S");
			else
				infoEpl.put("CAM_EPL_IND_PRV", "N");

		}

		infoEpl.put("CAM_EPL_FEC_ULT_MOD", UtilesServidorReglas.getFechaSistemaAsString());
		//Actividad económica. Dos primeros caracteres del código CNAE
		String cnae = (String) infoEpl.get("CAM_EPL_CNA");
		// Example: a code of 4711 gives CAM_EPL_ACT_ECO = 47. A null or one-character code leaves
		// any existing CAM_EPL_ACT_ECO untouched.
		if (cnae != null && cnae.length() >= 2) {
			infoEpl.put("CAM_EPL_ACT_ECO", cnae.substring(0, 2));
		}
		return infoEpl;
	}

	private InfoEpl completaDesactivacionEpl(InfoEpl infoEpl) {
		infoEpl.put("CAM_EPL_FEC_DES", UtilesServidorReglas.getFechaSistemaAsString());
		return infoEpl;

	}

	private InfoEpl completaModificacionEpl(InfoEpl infoEpl) throws FechaException {
		// Unlike completaAltaEpl, the date is formatted from a Fecha object, and this conversion
		// can throw FechaException.
		Fecha f = UtilesServidorReglas.getFechaSistema();
		infoEpl.put("CAM_EPL_FEC_ULT_MOD", f.fechaAString());
		return infoEpl;
	}

	// Fills CAM_EPL_IDI_COM from the session language only when it is null or equals the empty
	// string; any other value, including blanks, is kept.
	public InfoEpl completaValoresPorDefecto(InterfaceSesionUsuario sesionUsuario, InfoEpl infoEpl) {
		Object idioma = infoEpl.get("CAM_EPL_IDI_COM");
		if (idioma == null || idioma.equals("")) {
			infoEpl.put("CAM_EPL_IDI_COM", sesionUsuario.getIdioma());
		}

		return infoEpl;
	}

	// A DatosException with message INDICADORES_DIFERENTES yields EREPL0020. Any other
	// DatosException message, including null, yields EREPL0011 and adds an empty HashMap as
	// process data. Any other exception yields EREPL0011 with null added as data.
	public void tratarExcepciones(InterfaceInfoProceso infoProceso, Exception e) {
		if (e instanceof DatosException) {
			DatosException de = (DatosException) e;
			logger.error("Salida error de procesarConsulta", e);
			infoProceso.addDatos(new HashMap());
			if ("INDICADORES_DIFERENTES".equals(de.getMensaje())) {

				infoProceso.getMapaMsgErrores().addError("EREPL0020");
			} else {
				if ("NO EXISTEN INDICADORES".equals(de.getMensaje())) {
					infoProceso.getMapaMsgErrores().addError("EREPL0011");
				} else {
					infoProceso.getMapaMsgErrores().addError("EREPL0011");
				}
			}
		} else {
			logger.error("Salida error de procesarConsulta", e);
			infoProceso.getMapaMsgErrores().addError("EREPL0011");
			infoProceso.addDatos(null);
		}
	}

	//método que se encargará de procesar las subimportaciones FEINA (altas en epl a una epr activa)
	public InfoEpl altaEplFeinaActiva(InterfaceSesionUsuario isu, InfoEpl infoEpl) {

		if (logger.isDebugEnabled())
			logger.debug("altaEplFeinaActiva::" + infoEpl);
		// The decision follows the combined query. A missing or deactivated EPR stops with an
		// error, and an activated CCAA EPL is returned as is. A missing EPL is activated from the
		// employer's last contribution account when usable, otherwise created. An EPL not present
		// locally or not activated goes to activaEplAltaOfe. Errors end up on the returned
		// record's list.
		ConsultasEpl consultasEpl = new ConsultasEpl();
		InfoProceso iip = null;

		//Primero se crea el objeto que se usará para recuperar los datos originales de la epl
		//puesto que todos los métodos que se usan, sobreescriben ciertas claves aún cuando no
		//las toquen.
		InfoEpl infoEplIni = (InfoEpl) DeepClone.clone(infoEpl);
		try {
			// The query gets its own InfoProceso, and iip is replaced before each later operation,
			// so every message-map check below sees only the operation just run.
			iip = new InfoProceso("EPL", "ALTA_EPL_Y_EPR", null, "CONSULTA_EPL_Y_EPR", isu);
			//primero consultamos la info de la epl y la epr
			Map info = consultasEpl.consultaEplEprAltaOfe(iip, isu, infoEpl);

			if (logger.isDebugEnabled())
				logger.debug("Consulta de epr y epl::" + info);

			// Consultation errors are returned on the caller's object, taken from the CAM_ERR
			// entry of the message map.
			if (!iip.getMapaMsgErrores().isEmpty()) {
				infoEpl.setErrores((List) iip.getMapaMsgErrores().get("CAM_ERR"));
				return infoEpl;
			} else {

				//hay que controlar que la epl y la epr existen
				infoEpl = (InfoEpl) info.get("infoEpl");
				// From here infoEpl is the queried record, not the caller's; the caller's original
				// values survive only in infoEplIni.
				InfoEpr infoEpr = (InfoEpr) info.get("infoEpr");

				//hay que controlar que exista la epr
				if (!infoEpr.getExiste()) {
					infoEpl.addError("NO_EXISTE_EPR");
					return infoEpl;
				} else if (!infoEpr.getActivada()) {
					infoEpl.addError("EXISTE_EPR_DESACTIVADO");
					return infoEpl;
				} else {
					if (("PROCEDENCIA_CCAA".equals(infoEpl.getProcedencia()) && infoEpl.getActivada())) {
						if (logger.isDebugEnabled())
							logger.debug("La epl existe en local " + infoEpl);
						return infoEpl;
					} else {
						if (!infoEpl.getExiste()) {
							if (logger.isDebugEnabled())
								logger.debug("La epl no existe en local ni en SEPE");
							//sacamos el objeto infoepl de ult_cue_cot

							InfoEpl infoEplUltimaCC = (InfoEpl) infoEpr.get("CAM_EPR_ULT_CUE_COT");
							// The last account is used only if it exists and its errors contain
							// neither EPR_NO_CUENTAS_COT nor NO_EXISTE_EPR; otherwise the record
							// is created.
							if (infoEplUltimaCC != null && infoEplUltimaCC.getExiste() && !infoEplUltimaCC.getErrores().contains("EPR_NO_CUENTAS_COT")
									&& !infoEplUltimaCC.getErrores().contains("NO_EXISTE_EPR")) {

								infoEplUltimaCC.put("CAM_EPR_COD", infoEpr.get("CAM_EPR_COD"));
								// Read from the queried record before the call and restored
								// afterwards, because actualizaEplConRemotoAltaOfe returns a
								// different map.
								String codiRet3 = (String) infoEpl.get("EMPL_COD_RET");
								iip = new InfoProceso("OFE", "ALTA", null, "CMD_ACTIVACION_OFE_EPL_ULTIMA_CC", isu);
								infoEpl = this.actualizaEplConRemotoAltaOfe(iip, isu, infoEplUltimaCC);

								if (logger.isDebugEnabled())
									logger.debug("Activación de la epl con la última CC del empresario " + infoEpl);

								// If the operation put messages in its own process map but left no
								// code on the record, ERROR GENERAL DATOS is added so that the
								// caller, who never sees iip, learns of the failure.
								if (infoEpl.getErrores().isEmpty() && !iip.getMapaMsgErrores().isEmpty()) {
									infoEpl.addError("ERROR GENERAL DATOS");

								}

								if (codiRet3 != null) {
									infoEpl.put("EMPL_COD_RET", codiRet3);
								}
								return infoEpl;
							} else {
								//si no existe la ult_cue_cot

								//No existe en local ni sepe, voy a dar de alta
								//aquí se incluyen todos los campos mínimos para enviar en la importación feina desde memoria
								//Se restaurar el objeto que contenía los datos originales
								infoEpl.putAll(infoEplIni);
								// The caller's original fields are laid back over the queried
								// ones. Clearing afterwards drops any codes that either map
								// carried.
								infoEpl.getErrores().clear();
								infoEpl.put("CAM_EPL_REG_COT", "0000");
								infoEpl.put("CAM_EPL_PRO_COT", "00");
								infoEpl.put("CAM_EPL_NUM_SEC", "0000000");
								// Defaults apply only to null keys. completaAltaEpl later forces
								// CAM_EPL_IND_PRO to S whatever this step leaves.
								if (infoEpl.get("CAM_EPL_IND_PRO") == null) {
									infoEpl.put("CAM_EPL_IND_PRO", "S");
								}
								if (infoEpl.get("CAM_EPL_CEN_ESP_EMP") == null) {
									infoEpl.put("CAM_EPL_CEN_ESP_EMP", "N");
								}
								if (infoEpl.get("CAM_EPL_IDI_COM") == null) {
									infoEpl.put("CAM_EPL_IDI_COM", "90");
								}
								// Employer code, company name and identifier are taken from the
								// queried EPR, overriding any values the caller sent.
								infoEpl.put("CAM_EPR_COD", infoEpr.get("CAM_EPR_COD"));
								infoEpl.put("CAM_EPR_RAZ_SOC", infoEpr.get("CAM_EPR_RAZ_SOC"));
								infoEpl.put("CAM_EPR_IDE", infoEpr.get("CAM_EPR_IDE"));

								iip = new InfoProceso("EPL", "ALTA", "", "ALTA", isu);

								// altaEpl performs its own completion and translation into iip;
								// codigoModulo is passed as null.
								infoEpl = this.altaEpl(iip, isu, infoEpl, null);

								if (infoEpl.getErrores().isEmpty() && !iip.getMapaMsgErrores().isEmpty()) {
									infoEpl.addError("ERROR GENERAL DATOS");
								}
								return infoEpl;
							}
						} else {
							//la epl existe
							if ("PROCEDENCIA_SEPE".equals(infoEpl.getProcedencia()) && !infoEpl.getExisteLocal()
									|| ("PROCEDENCIA_SEPE".equals(infoEpl.getProcedencia()) && !infoEpl.getActivada())
									|| ("PROCEDENCIA_CCAA".equals(infoEpl.getProcedencia()) && !infoEpl.getActivada())) {

								// Activation covers a PROCEDENCIA_SEPE record absent locally or
								// not activated, and a PROCEDENCIA_CCAA record not activated. A
								// PROCEDENCIA_SEPE record present locally and activated matches
								// none of these and falls through to the final return.
								if (logger.isDebugEnabled())
									logger.debug("EPL existe en SEPE pero no en local. Activamos");
								//existe en sepe y no en local, hay que activarlo

								//antes hay que actualizar el codigo de epr
								infoEpl.put("CAM_EPR_COD", infoEpr.get("CAM_EPR_COD"));
								iip = new InfoProceso("OFE", "ALTA", null, "CMD_ACTIVACION_OFE_EPL", isu);
								String codiRet3 = (String) infoEpl.get("EMPL_COD_RET");
								// activaEplAltaOfe runs only when the record has no EMPL_COD_RET.
								// A record that has one is returned without activation, with the
								// value put back.
								if (codiRet3 == null) {
									infoEpl = this.activaEplAltaOfe(iip, isu, infoEpl);
									if (logger.isDebugEnabled())
										logger.debug("EPL Activada en local " + infoEpl);

									if (infoEpl.getErrores().isEmpty() && !iip.getMapaMsgErrores().isEmpty()) {
										infoEpl.addError("ERROR GENERAL DATOS");
									}
								}
								if (codiRet3 != null) {
									infoEpl.put("EMPL_COD_RET", codiRet3);
								}

								return infoEpl;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Only the exception's text is logged. infoEpl may by then be the queried or activated
			// record rather than the caller's object.
			logger.error("Error altaEplFeinaActiva::\n" + e);
			infoEpl.addError("ERROR GENERAL DATOS");
		}

		// Reached only after an exception or when an existing EPL matches none of the activation
		// cases.
		if (logger.isDebugEnabled())
			logger.debug("Retorno altaEplFeinaActiva::" + infoEpl);
		return infoEpl;
	}
}
