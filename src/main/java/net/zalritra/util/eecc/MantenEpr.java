package net.zalritra.util.eecc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceInfoProceso;
import net.interfaces.InterfaceTV;
import net.intermediacion.clases.DatosException;
import net.intermediacion.clases.TraductorEAI;
import net.intermediacion.clases.fecha.Fecha;
import net.intermediacion.clases.fecha.FechaException;
import net.intermediacion.empresario.EJBFachadaEmpresario;
import net.intermediacion.empresario.FactoriaEmpresario;
import net.obj.InfoEpr;
import net.obj.InfoError;
import net.zalritra.comunes.UtilesServidorReglas;
import net.util.comunes.UtilesReglas;

import org.apache.log4j.Logger;

/**
 * Clase que representa las operaciones de mantenimiento de las
 * empresas privadas. Implementa la funcionalidad de dichas operaciones, para ser
 * usadas por las reglas de negocio.
 * 
 */
public class MantenEpr 
{
  // Logger para esta clase
	static Logger logger = Logger.getLogger(MantenEpr.class.getName());

  // Constructores
  public MantenEpr() { }

  // Métodos
  /**
   * Activa, si es posible, el registro de una empresa.
   * 
   * @param infoProceso 
   * @param sesionUsuario 
   * @param infoEpr  datos de la empresa de los que se dispone
   * @return    un objeto con los datos de la empresa y, en caso que corresponda,
   *            errores en alguno de los campos de la empresa
   */
  public InfoEpr activaEpr(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpr infoEpr) throws Exception
  {
	  // A null record gets whatever ConsultasEpr builds for a missing company. Nothing is cleared
	  // and no facade is opened in that case.
	  if(infoEpr == null)
	  		return new ConsultasEpr().getInfoEprInexistente(infoEpr);
	  
	  // Borra  los errores previos.
	  infoEpr.getErrores().clear();
	  
	  // The facade is removed in the finally block on every exit, including the early return from
	  // the catch block.
	  EJBFachadaEmpresario fachada = null;
	  
	  try
	  {
	  	fachada = FactoriaEmpresario.getFachadaEmpresario();
	  	// Pide al servicio de datos que lo active.
	  	infoEpr = completaActivacionEpr(infoEpr);
	  	// Only the exact value PROCEDENCIA_CCAA goes to activaEmpresario. Any other value goes to
	  	// altaActivacionEmpresario.
	  	if(infoEpr.getProcedencia().equals("PROCEDENCIA_CCAA"))
	  		infoEpr.putAll(fachada.activaEmpresario(sesionUsuario, infoEpr));
	  	else																// Es PROCEDENCIA_FINAL
	  		infoEpr.putAll(fachada.altaActivacionEmpresario(sesionUsuario, infoEpr));

	  	// Traduce los errores OEEPR a errores de reglas
	    if (logger.isDebugEnabled()) logger.debug("---> Cabecera traductor EAI 1 : " + 
	    			infoEpr.getErrores() + "|" + infoProceso.getModulo() + "|"
	    			+ infoProceso.getProceso() + "|" + infoProceso.getClave() + "|" 
	    			+ infoEpr.getProcedencia());
	
	    TraductorEAI traductor = TraductorEAI.getInstancia();
	    // The facade result has already been merged into infoEpr, so the errors it left there are
	    // translated with this process's module, process and key. A null result adds nothing to
	    // the message map.
	    List erroresTraducidos = traductor.traduceListaErroresDatosAReglas(
	  				  infoEpr.getErrores(),
	  				  infoProceso.getModulo(),
	  				  infoProceso.getProceso(),
	  				  infoProceso.getClave(),
	  				  infoEpr.getProcedencia());
	    
	    if (erroresTraducidos != null)
				infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
		    
	    if (logger.isDebugEnabled()) logger.debug("---> Errores traducidos EAI : " + infoProceso.getMapaMsgErrores());
	        
	    // With no Tuxedo connection, IREPR0006 is added to the record's own error list after
	    // translation. It is never translated and never reaches the process message map; callers
	    // only see it through infoEpr.
	    boolean tuxedo = UtilesReglas.conexionTuxedo();
	    if(!tuxedo){
	    	if (logger.isDebugEnabled()) logger.debug("tuxedo: " + tuxedo);
	    	List errores = infoEpr.getErrores();
	    	errores.add("IREPR0006");
	    	infoEpr.setErrores(errores);
	    	if (logger.isDebugEnabled()) logger.debug("infoEpr errores: " + infoEpr.getErrores());
	    }
	    	
	    	
	  }
	  catch (Exception e)
	  { 
		logger.error("activaEpr()", e);
	
	  	// On any failure the error goes to the process through tratarExcepciones. The record is
	  	// returned in whatever partly merged state it had reached.
	  	tratarExcepciones(infoProceso,e);
	    return infoEpr;
	  }
	  finally
	  {
	  	if (fachada != null) fachada.remove();
	  }
	
  	if (logger.isDebugEnabled()) logger.debug("infoEpr FI: " + infoEpr.get("CAM_EPR_COD"));
		
	  return infoEpr;
  }

	/**
   * Activa, si es posible, el registro de una empresa.
   * 
   * @param infoProceso 
   * @param sesionUsuario 
   * @param infoEpr  datos de la empresa de los que se dispone
   * @return    un objeto con los datos de la empresa y, en caso que corresponda,
   *            errores en alguno de los campos de la empresa
   */
  public InfoEpr activaEprAltaOfe(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpr infoEpr) throws Exception
  {
  	if(infoEpr == null)
  		return new ConsultasEpr().getInfoEprInexistente(infoEpr);
  	
    // Borra  los errores previos.
    infoEpr.getErrores().clear();

		EJBFachadaEmpresario fachada = null;
    
    try
    {
    	fachada = FactoriaEmpresario.getFachadaEmpresario();
    	// Pide al servicio de datos que lo active.
    	if (logger.isDebugEnabled()) logger.debug("\n\n\n*****************************************\n");
	    if (logger.isDebugEnabled()) logger.debug("Procedencia : " + infoEpr.getProcedencia());
	    if (logger.isDebugEnabled()) logger.debug("Activada : " + infoEpr.getActivada());
	    if (logger.isDebugEnabled()) logger.debug("Existe : " + infoEpr.getExiste());
	    if (logger.isDebugEnabled()) logger.debug("ExLocal : " + infoEpr.getExisteLocal());
	    if (logger.isDebugEnabled()) logger.debug("\n*****************************************\n\n\n");
      // Here the branch depends on getActivada rather than on procedencia. An already activated
      // record goes to altaActivacionEmpresario with CAM_EPR_FEC_DES untouched. Otherwise the
      // leave date is cleared first and activaEmpresario is called.
      if (infoEpr.getActivada()){
      		infoEpr.putAll(fachada.altaActivacionEmpresario(sesionUsuario, infoEpr));
      } else {
      	infoEpr = completaActivacionEpr(infoEpr);
      	infoEpr.putAll(fachada.activaEmpresario(sesionUsuario, infoEpr));
      }
      
      // Traduce los errores OEEPR a errores de reglas
      if (logger.isDebugEnabled()) logger.debug("---> Cabecera traductor EAI 2 : " + 
      			infoEpr.getErrores() + "|" + infoProceso.getModulo() + "|"
      			+ infoProceso.getProceso() + "|" + infoProceso.getClave() + "|" 
      			+ infoEpr.getProcedencia());
  
      TraductorEAI traductor = TraductorEAI.getInstancia();
      List erroresTraducidos = traductor.traduceListaErroresDatosAReglas(
  				  				infoEpr.getErrores(),
  				  				infoProceso.getModulo(),
  				  				infoProceso.getProceso(),
  				  				infoProceso.getClave(),
  				  				infoEpr.getProcedencia());
      
      if (erroresTraducidos != null)
			infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
	    
      if (logger.isDebugEnabled()) logger.debug("---> Errores traducidos EAI : " + infoProceso.getMapaMsgErrores());
    }
    catch (Exception e)
    { 
    	logger.error("activaEprAltaOfe()", e);

    	tratarExcepciones(infoProceso,e);
      return infoEpr;
    }
    finally
    {
    	if (fachada != null) fachada.remove();
    }

    return infoEpr;
  }


  /**
   * Alta una empresa.
   * 
   * @param infoProceso 
   * @param sesionUsuario 
   * @param infoEpr datos de la empresa de los que se dispone
   * @param codigoModulo
   * @return    un objeto con los datos de la empresa y, en caso que corresponda,
   *            errores en alguno de los campos de la empresa
   */
  public InfoEpr altaEpr(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpr infoEpr, String codigoModulo) throws Exception
  {
  	if(infoEpr == null)
  		return new ConsultasEpr().getInfoEprInexistente(infoEpr);
  	
  	// Borra  los errores previos.
    infoEpr.getErrores().clear();

    EJBFachadaEmpresario fachada = null;
    
    try
    {
    	fachada = FactoriaEmpresario.getFachadaEmpresario();
    	// Pide al servicio de datos que lo dé de alta.
    	infoEpr = completaAltaEpr(infoEpr);
      infoEpr.putAll(fachada.altaEmpresario(sesionUsuario, infoEpr));
      
      if (logger.isDebugEnabled()) logger.debug("---> Cabecera traductor EAI 3 : " + 
      			infoEpr.getErrores() + "|" + infoProceso.getModulo() + "|"
      			+ infoProceso.getProceso() + "|" + infoProceso.getClave() + "|" 
      			+ infoEpr.getProcedencia());
  
      TraductorEAI traductor = TraductorEAI.getInstancia();
      List erroresTraducidos = traductor.traduceListaErroresDatosAReglas(
  				  				infoEpr.getErrores(),
  				  				infoProceso.getModulo(),
  				  				infoProceso.getProceso(),
  				  				infoProceso.getClave(),
  				  				infoEpr.getProcedencia());
      
      if (erroresTraducidos != null)
			infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
	    
      if (logger.isDebugEnabled()) logger.debug("---> Errores traducidos EAI : " + infoProceso.getMapaMsgErrores());
    }
    catch (Exception e)
    {
    	logger.error("altaEpr()", e);
    	
      tratarExcepciones(infoProceso,e);
      return infoEpr;
    }
    finally
    {
    	if (fachada != null) fachada.remove();
    }
      
  	return infoEpr;
  }

  /**
   * Borra, si es posible, la empresa especificada por su identificador.
   * 
   * @param infoProceso 
   * @param sesionUsuario 
   * @param infoEpr datos de la empresa de los que se dispone
   * @return    un objeto con los datos de la empresa y, en caso que corresponda,
   *            errores en alguno de los campos de la empresa
   */
  public InfoEpr borraEpr(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpr infoEpr) throws Exception
  {
  	if(infoEpr == null)
  		return new ConsultasEpr().getInfoEprInexistente(infoEpr);
  	
    // Borra  los errores previos.
    infoEpr.getErrores().clear();

  	EJBFachadaEmpresario fachada = null;
    // Errors added here go straight to the process message map and skip translation.
    InfoError infoError = infoProceso.getMapaMsgErrores();
  
    try
    {
    	fachada = FactoriaEmpresario.getFachadaEmpresario();
      	// Pide al servicio de datos que lo borre.
      	if(infoEpr.get("CAM_EPR_FEC_CAM_IDE") ==  null)
       		infoEpr.putAll(fachada.borraEmpresario(sesionUsuario, infoEpr));
      	else
      		infoError.addError("EREPR0027");
      
      	if (logger.isDebugEnabled()) logger.debug("---> Cabecera traductor EAI 4 : " + 
      			infoEpr.getErrores() + "|" + infoProceso.getModulo() + "|"
      			+ infoProceso.getProceso() + "|" + infoProceso.getClave() + "|" 
      			+ infoEpr.getProcedencia());
  
      	TraductorEAI traductor = TraductorEAI.getInstancia();
      	List erroresTraducidos = traductor.traduceListaErroresDatosAReglas(
  				  				infoEpr.getErrores(),
  				  				infoProceso.getModulo(),
  				  				infoProceso.getProceso(),
  				  				infoProceso.getClave(),
  				  				infoEpr.getProcedencia());
      
      	if (erroresTraducidos != null)
			infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
	    
      	if (logger.isDebugEnabled()) logger.debug("---> Errores traducidos EAI : " + infoProceso.getMapaMsgErrores());
      
      	// Without Tuxedo, IREPR0008 is appended to the record's errors after translation, the same
      	// way as in activaEpr.
      	boolean tuxedo = UtilesReglas.conexionTuxedo();
      	if(!tuxedo){
      		List errores = infoEpr.getErrores();
      		errores.add("IREPR0008");
      		infoEpr.setErrores(errores);
	    }
    }
    catch (Exception e)
    {
    	logger.error("borraEpr()", e);

    	tratarExcepciones(infoProceso,e);
     	return infoEpr;
    }
    finally
    {
    	if (fachada != null) fachada.remove();
    }

  	return infoEpr;
  }

  /**
   * Desctiva el registro de una empresa.
   * 
   * @param infoProceso 
   * @param sesionUsuario 
   * @param infoEpr datos de la empresa de los que se dispone
   * @return    un objeto con los datos de la empresa y, en caso que corresponda,
   *            errores en alguno de los campos de la empresa
   */
  public InfoEpr desactivaEpr(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoEpr infoEpr) throws Exception
  {
  	if(infoEpr == null)
  		return new ConsultasEpr().getInfoEprInexistente(infoEpr);

  	// Borra  los errores previos.
    infoEpr.getErrores().clear();
	
  	EJBFachadaEmpresario fachada = null;
    
    try
    {
    	fachada = FactoriaEmpresario.getFachadaEmpresario();
    	// Pide al servicio de datos que lo desactive.
    	infoEpr = completaDesactivacionEpr(infoEpr);
	  	infoEpr.putAll(fachada.desactivaEmpresario(sesionUsuario, infoEpr));
      
        if (logger.isDebugEnabled()) logger.debug("---> Cabecera traductor EAI 5 : " + 
      			infoEpr.getErrores() + "|" + infoProceso.getModulo() + "|"
      			+ infoProceso.getProceso() + "|" + infoProceso.getClave() + "|" 
      			+ infoEpr.getProcedencia());
  
        TraductorEAI traductor = TraductorEAI.getInstancia();
        List erroresTraducidos = traductor.traduceListaErroresDatosAReglas(
  				  				infoEpr.getErrores(),
  				  				infoProceso.getModulo(),
  				  				infoProceso.getProceso(),
  				  				infoProceso.getClave(),
  				  				infoEpr.getProcedencia());
      
      if (erroresTraducidos != null)
			infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
	    
      if (logger.isDebugEnabled()) logger.debug("---> Errores traducidos EAI: " + infoProceso.getMapaMsgErrores());
    }
    catch (Exception e)
    {
    	logger.error("desactivaEpr()", e);
    	
    	tratarExcepciones(infoProceso,e);

        return infoEpr;
    }
  	finally
    {
    	if (fachada != null) fachada.remove();
    }

  	return infoEpr;
  }


  /**
   * Modifica, si es posible, los datos de una empresa.
   * 
   * @param infoProceso 
   * @param sesionUsuario 
   * @param infoEprNue datos de la empresa de los que se dispone
   * @param infoEprAnt datos anteriores (a la modificación) de la empresa
   * @return    un objeto con los datos de la empresa y, en caso que corresponda,
   *            errores en alguno de los campos de la empresa
   */
  public InfoEpr modificaEpr(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, 
                             InfoEpr infoEprNue, InfoEpr infoEprAnt) throws Exception
  {
  	if(infoEprNue == null)
  		return new ConsultasEpr().getInfoEprInexistente(infoEprNue);

  	// When equals reports no change, the record is returned as is. Its previous errors stay in
  	// place, no modification date is stamped and the facade is never obtained.
  	if(infoEprNue.equals(infoEprAnt))
  		return infoEprNue;

  	// Borra  los errores previos.
    infoEprNue.getErrores().clear();

    InfoError infoError = infoProceso.getMapaMsgErrores();
    EJBFachadaEmpresario fachada = null;
    
    try
    {
    	fachada = FactoriaEmpresario.getFachadaEmpresario();
    	// Pide al servicio de datos que lo modifique.
    	infoEprNue = completaModificacionEpr(infoEprNue, infoEprAnt);
      	// Only an activated PROCEDENCIA_CCAA record uses modificaEmpresario. Every other case
      	// needs a Tuxedo connection. Without one, IREPR0007 goes straight to the message map and
      	// no modification is sent.
      	if(infoEprNue.getProcedencia().equals("PROCEDENCIA_CCAA") && infoEprNue.getActivada()){
      		infoEprNue.putAll(fachada.modificaEmpresario(sesionUsuario, infoEprNue));
      	} else {
      		boolean tuxedo = UtilesReglas.conexionTuxedo();
      		if(tuxedo){
      			infoEprNue.putAll(fachada.modificaEmpresarioSepeE(sesionUsuario, infoEprNue));
      		} else {
      			infoError.addError("IREPR0007");
      		}
	    }
      
      	if (logger.isDebugEnabled()) logger.debug("---> Cabecera traductor EAI 6 : " + 
      			infoEprNue.getErrores() + "|" + infoProceso.getModulo() + "|"
      			+ infoProceso.getProceso() + "|" + infoProceso.getClave() + "|" 
      			+ infoEprNue.getProcedencia());
  
      	TraductorEAI traductor = TraductorEAI.getInstancia();
      	List erroresTraducidos = traductor.traduceListaErroresDatosAReglas(
  				  				infoEprNue.getErrores(),
  				  				infoProceso.getModulo(),
  				  				infoProceso.getProceso(),
  				  				infoProceso.getClave(),
  				  				infoEprNue.getProcedencia());
      
      	if (erroresTraducidos != null)
			infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
	    
      	if (logger.isDebugEnabled()) logger.debug("---> Errores traducidos EAI : " + infoProceso.getMapaMsgErrores());
    }
    catch (Exception e)
    {
    	logger.error("modificaEpr()", e);
    	
       	tratarExcepciones(infoProceso,e);

      	return infoEprNue;
    }
    finally
    {
    	if (fachada != null) fachada.remove();
    }
  	
  	return infoEprNue;
  }


  /**
   * Cambia, si es posible, el identificador de una empresa.
   * 
   * @param infoProceso 
   * @param sesionUsuario 
   * @param infoEprNue datos de la empresa de los que se dispone
   * @param infoEprAnt datos anteriores (al cambio) de la empresa
   * @return    un objeto con los datos de la empresa y, en caso que corresponda,
   *            errores en alguno de los campos de la empresa
   */
  public InfoEpr cambiaIdEpr(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, 
                             InfoEpr infoEprNue, InfoEpr infoEprAnt) throws Exception
  {
  	if(infoEprNue == null)
  		return new ConsultasEpr().getInfoEprInexistente(infoEprNue);

  	if(infoEprNue.equals(infoEprAnt))
  		return infoEprNue;

  	// Borra  los errores previos.
    infoEprNue.getErrores().clear();

    InfoError infoError = infoProceso.getMapaMsgErrores();

  
    EJBFachadaEmpresario fachada = null;
    
    try
    {
    	fachada = FactoriaEmpresario.getFachadaEmpresario();
    	// Uses the same completion as modificaEpr, so the indicator and modification date rules
    	// also apply to an identifier change.
    	infoEprNue = completaModificacionEpr(infoEprNue, infoEprAnt);
      	if(infoEprNue.getProcedencia().equals("PROCEDENCIA_CCAA")) {
      		if (logger.isDebugEnabled()) logger.debug("\n\n---------->>> LLamando a cambioIdentificadorEmpresario\n\n");
    		infoEprNue.putAll(fachada.cambioIdentificadorEmpresario(sesionUsuario, infoEprNue));
    		if (logger.isDebugEnabled()) logger.debug("\n\n En MantenEpr------------>>>" + infoEprNue);
      	} else {
      		// Records that are not PROCEDENCIA_CCAA need a Tuxedo connection. Without one,
      		// IREPR0007 is reported and nothing is sent.
      		boolean tuxedo = UtilesReglas.conexionTuxedo();
      		if(tuxedo){
      			if (logger.isDebugEnabled()) logger.debug("\n\n*************** LLamando a cambioIdentificadorSepeE\n\n");
        		infoEprNue.putAll(fachada.cambioIdentificadorSepeE(sesionUsuario, infoEprNue));
        		if (logger.isDebugEnabled()) logger.debug("\n\n En MantenEpr------------>>>" + infoEprNue);
      		} else {
      			infoError.addError("IREPR0007");
      		}
	    }
      
      	if (logger.isDebugEnabled()) logger.debug("---> Cabecera traductor EAI 7 : " + 
      			infoEprNue.getErrores() + "|" + infoProceso.getModulo() + "|"
      			+ infoProceso.getProceso() + "|" + infoProceso.getClave() + "|" 
      			+ infoEprNue.getProcedencia());
  
      	TraductorEAI traductor = TraductorEAI.getInstancia();
      	List erroresTraducidos = traductor.traduceListaErroresDatosAReglas(
  				  				infoEprNue.getErrores(),
  				  				infoProceso.getModulo(),
  				  				infoProceso.getProceso(),
  				  				infoProceso.getClave(),
  				  				infoEprNue.getProcedencia());
      
      	if (erroresTraducidos != null)
			infoProceso.getMapaMsgErrores().addError(erroresTraducidos);
	    
      	if (logger.isDebugEnabled()) logger.debug("---> Errores traducidos EAI : " + infoProceso.getMapaMsgErrores());
    }
    catch (Exception e)
    {
    	logger.error("cambiaIdEpr()", e);
    	
    	tratarExcepciones(infoProceso,e);

    	return infoEprNue;
    }
    finally
    {
    	if (fachada != null) fachada.remove();
    }
  	
  	return infoEprNue;
  }

	/**
	 * Deletes through the facade using the given path and transaction id. Failures are logged and
	 * not rethrown, so callers receive no error from this method.
	 */
	public void borrarConsEplEpr(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, String ruta, String idTransaccion)throws Exception{
		EJBFachadaEmpresario fachada = null;
		try{
			fachada = FactoriaEmpresario.getFachadaEmpresario();
			if (logger.isDebugEnabled()) logger.debug("Llamamos a la fachada con --> (ruta:"+ruta+") - (idTransaccion:"+idTransaccion+")");
			fachada.borrarConsEplEpr(sesionUsuario, ruta, idTransaccion);
		}catch(Exception e){
			logger.error("ERROR:" + e);
		}finally{
			if (fachada != null) fachada.remove();
		}
	}

	/**
	 * Updates the state of the given transaction through the facade. As in borrarConsEplEpr,
	 * failures are only logged.
	 */
	public void actualizarEstadoConsEplEpr(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, String idTransaccion)throws Exception{
		EJBFachadaEmpresario fachada = null;
		try{
			fachada = FactoriaEmpresario.getFachadaEmpresario();
			if (logger.isDebugEnabled()) logger.debug("Llamamos a la fachada con idTransaccion:"+idTransaccion);
			fachada.actualizarEstadoConsEplEpr(sesionUsuario, idTransaccion, "2");
		}catch(Exception e){
			logger.error("ERROR:" + e);
		}finally{
			if (fachada != null) fachada.remove();
		}
	}

  // Métodos internos

  /**
   * Completa el registro con los datos proporcionados por la lógica de reglas
   * de acuerdo con la activación.
   * 
   * @param infoEpr datos de la empresa de los que se dispone
   * @return    el registro con los datos completados
   */
  private InfoEpr completaActivacionEpr(InfoEpr infoEpr)
  {
    // The key is kept with a null value rather than removed.
    infoEpr.put("CAM_EPR_FEC_DES", null); // Se limpia la baja

    return infoEpr;
  }

  /**
   * Completa el registro con los datos proporcionados por la lógica de reglas
   * de acuerdo con el alta.
   * 
   * @param infoEpr datos de la empresa de los que se dispone
   * @return    el registro con los datos completados
   */
  private InfoEpr completaAltaEpr(InfoEpr infoEpr)
  {
  	// The check uses containsKey, so "N" is only set when the key is absent. A key present with a
  	// null value stays null.
  	if (!infoEpr.containsKey("CAM_EPR_IND_CON_HAC")){
  		infoEpr.put("CAM_EPR_IND_CON_HAC", "N");
  	}
  	return infoEpr;
  }

  /**
   * Completa el registro con los datos proporcionados por la lógica de reglas
   * de acuerdo con la desactivación.
   * 
   * @param infoEpr datos de la empresa de los que se dispone
   * @return    el registro con los datos completados
   */
  private InfoEpr completaDesactivacionEpr(InfoEpr infoEpr)
  {
    // The value is the system date as a string, so this overwrites any leave date the caller
    // supplied.
    infoEpr.put("CAM_EPR_FEC_DES", UtilesServidorReglas.getFechaSistemaAsString());
    return infoEpr;
  }

  /**
   * Completa el registro con los datos proporcionados por la lógica de reglas
   * de acuerdo con la modificación.
   * 
   * @param infoEprNue datos de la empresa de los que se dispone
   * @param infoEprAnt datos de la empresa a modificar
   * @return    el registro con los datos completados
   */
  private InfoEpr completaModificacionEpr(InfoEpr infoEprNue, InfoEpr infoEprAnt)
  	throws FechaException
  {
  	try{
  		// The company code is looked up by CAM_EPR_IDE only when it is missing. If the lookup
  		// fails, this is logged at debug level only and the code stays null.
  		if(infoEprNue.get("CAM_EPR_COD") == null){
  			EJBFachadaEmpresario fachada = FactoriaEmpresario.getFachadaEmpresario();
  			try{
  	  		infoEprNue.put("CAM_EPR_COD",fachada.
  	  												consultaClaveEmpresario(null,(String)infoEprNue.get("CAM_EPR_IDE"),null).get("CAM_EPR_COD"));
  			}finally{
  				fachada.remove();
  			}
  		}
  	}catch (Exception e){
  		Logger l = Logger.getLogger(this.getClass().getName());
  		if (l.isDebugEnabled()) l.debug(MantenEpr.class.getName() + "| " + e.getMessage());
  	}
    boolean desactivarContraste = false;
    // Only the company name counts as a contrast field. Any change to it marks the contrast for
    // desactivation.
    String[] camposContraste = {"CAM_EPR_RAZ_SOC"};
    for (int i = 0; i < camposContraste.length; i++)
    { String valorNue = (String)infoEprNue.get(camposContraste[i]);
      String valorAnt = (String)infoEprAnt.get(camposContraste[i]);
    
      // Null and empty count as equal, so a null name compared with "" is not a change.
      if(valorNue == null)
        valorNue = "";
      if(valorAnt == null)
        valorAnt = "";
        
      if (!valorNue.equals(valorAnt))
      {
        desactivarContraste = true;
        break;
      }
    }
  
  	// No permitimos que se cambie el indicador de TGSS por el contrario del que tenemos.
  	// En ese caso se devuelve el indicador que teníamos inicialmente.
  	String indTGSS_ant = (String)infoEprAnt.get("CAM_EPR_IND_CON_HAC");
  	if (logger.isDebugEnabled()) logger.debug("indTGSS_ant  =  " + indTGSS_ant);
  	// The caller's indicator is never kept. Worked cases: old "S" with a changed name gives null;
  	// old "N" with a changed name stays "N"; an unchanged name always keeps the old value, null
  	// included.
  	if(desactivarContraste){
  		if(indTGSS_ant != null && indTGSS_ant.equals("S")){
  			infoEprNue.put("CAM_EPR_IND_CON_HAC", null);
  		} else {
  			infoEprNue.put("CAM_EPR_IND_CON_HAC", indTGSS_ant);
  		}
  	}else{
  		infoEprNue.put("CAM_EPR_IND_CON_HAC", indTGSS_ant);
  	}
  	
    // Every completed modification is stamped with the current system date.
    Fecha f = UtilesServidorReglas.getFechaSistema();
    
    infoEprNue.put("CAM_EPR_FEC_ULT_MOD", f.fechaAString());
    
    return infoEprNue;
  }


	/**
	 * Completa el registro con los valores por defecto: si el idioma de
	 * comunicación no está informado se toma el de la sesión del usuario.
	 *
	 * @param sesionUsuario
	 * @param infoEpr Registro con los campos informados.
	 *
	 * @return Registro añadiendo valores por defecto a los campos.
	 */
	public InfoEpr completaValoresPorDefecto(InterfaceSesionUsuario sesionUsuario, InfoEpr infoEpr)
	{
		Object idioma = infoEpr.get("CAM_EPR_IDI_COM");
		
		// An empty string counts as not informed, and the session language replaces it.
		if(idioma == null || idioma.equals("")){
			Object valor = sesionUsuario.getIdioma();
			infoEpr.put("CAM_EPR_IDI_COM",valor);
		}
		
		return infoEpr;
	}


  /**
   * Filtra los datos (salida) de una empresa de modo que si el identificador
   * de la empresa ha cambiado recientemente (dentro del periodo configurado en
   * PER_TMP_CAM_IDE, en meses) el campo identificador antiguo aparecerá activo,
   * en cambio si ese periodo ya ha pasado se borrarán todos los campos 
   * relacionados con el antiguo identificador.
   * 
   * @param infoProceso 
   * @param infoEpr datos de la empresa de los que se dispone
   * @return    la empresa sin el dato del identificador antiguo si este ha sido 
   *            modificado antes del periodo configurado
   */
  public InfoEpr filtraIdentificadorAntiguoEpr(InterfaceInfoProceso infoProceso, InfoEpr infoEpr)
  {
    InterfaceTV oTV = infoProceso.getInterfaceTV();
    // Only records that hold an old identifier are filtered. The rest are returned untouched.
    if (infoEpr.get("CAM_EPR_IDE_EPR_PRI") != null)
    {
      try 
      { 
        String sFecha = (String)infoEpr.get("CAM_EPR_FEC_CAM_IDE");  
        // The change date and the configured period are both needed. If either cannot be read, the
        // exception path below reports the error and the record keeps all its fields.
        Fecha fecha = new Fecha(sFecha);
        Fecha fechaSist = UtilesServidorReglas.getFechaSistema();
        
        String sVal=oTV.getValor("PER_TMP_CAM_IDE");
        // With no PER_TMP_CAM_IDE value configured, nothing is removed.
        if (sVal !=null)
        {	
          int dRef = Integer.parseInt(sVal);
          // The change date is shifted forward by the configured number of months. With a value of
          // 6, the fields are removed once the system date compares zero or more against the
          // change date plus six months.
          fecha.sumaMeses(dRef);
    
          if(fechaSist.comparaFechas(fecha) >= 0)
          { // Ha pasado más de X meses, borramos todos los identificadores
            // All seven old-identifier fields are removed together, so the record never keeps only
            // part of the old identifier.
            infoEpr.remove("CAM_EPR_IDE_EPR_SEC");
            infoEpr.remove("CAM_EPR_FOR_JUR_SEC");
            infoEpr.remove("CAM_EPR_IDE_EPR_PRI");
            infoEpr.remove("CAM_EPR_FOR_JUR_PRI");
            infoEpr.remove("CAM_EPR_FEC_CAM_IDE");
            infoEpr.remove("CAM_EPR_USU_CAM");
            infoEpr.remove("CAM_EPR_ENT_GES");
          }
        }
          
        return infoEpr;
      }
      catch(Exception e)
      { 
        logger.error("filtraIdentificadorAntiguoEpr()", e);
      	
    	tratarExcepciones(infoProceso,e);
      	
    	return infoEpr;    
      }
    }
    else
    { // El identificador antiguo es nulo y, por tanto, no hay que borrar nada.
      return infoEpr;
    }
  }

		/**
		 * Traduce la excepción recibida a errores de reglas en el proceso.
		 *
		 * @param infoProceso
		 * @param e
		 */
		public void tratarExcepciones(InterfaceInfoProceso infoProceso, Exception e) {
			// A DatosException is mapped by message to a rules error. Unmatched messages fall back
			// to EREPR0017. EXISTE_EPR is matched on getMessage, while the others are matched on
			// getMensaje.
			if (e instanceof DatosException) {
				DatosException de = (DatosException) e;
				if (logger.isDebugEnabled()) logger.debug("Salida error de procesarConsulta");
		        // DatosException adds an empty map to the process data. Any other exception adds
		        // null instead.
		        infoProceso.addDatos(new HashMap());
		        if ("INDICADORES_DIFERENTES".equals(de.getMensaje())) {
		        	infoProceso.getMapaMsgErrores().addError("EREPR0023");
		        } else if ("NO EXISTEN INDICADORES".equals(de.getMensaje())) {
		        	infoProceso.getMapaMsgErrores().addError("EREPR0017");
		        } else if ("EREPR0042".equals(de.getMensaje())) {
		        	infoProceso.getMapaMsgErrores().addError("EREPR0042");
		        } else if ("EREPR0044".equals(de.getMensaje())) {
		        	// EREPR0044 is the only error that carries the offending field, taken from
		        	// getCamp.
		        	List campos = new ArrayList();
		        	campos.add(de.getCamp());
		        	infoProceso.getMapaMsgErrores().addError("EREPR0044", campos);
		        } else if ("EXISTE_EPR".equals(de.getMessage())) {
		        	infoProceso.getMapaMsgErrores().addError("EREPR0014");
		        } else {
		        	infoProceso.getMapaMsgErrores().addError("EREPR0017");
		        }
		        
			} else {
				if (logger.isDebugEnabled()) logger.debug("Salida error de procesarConsulta");
		        infoProceso.getMapaMsgErrores().addError("EREPR0017");
		        
				infoProceso.addDatos(null);
			}
		}
		
    /**
     * The result always holds ERROR_OBLIGATORIEDAD, even when every field is informed. Callers
     * must check whether that inner map is empty, not whether the key is present.
     */
    public static Map validarCamposObligatoriosAltaAutoEPR(
        Map data)
    throws Exception
    {
        Map mErr = new HashMap();
        Map mErrAux = new HashMap();
        
        try
        {
            // Each field must be a String or null. Any other type throws ClassCastException, which
            // is rethrown to the caller.
            String identificador = (String) data.get("CAM_EPR_IDE");
            String razonSocial = (String) data.get("CAM_EPR_RAZ_SOC");
            String tipoViaDomicilio = (String) data.get("CAM_EPR_TIP_VIA");
            String nombreViaDomicilio = (String) data.get("CAM_EPR_NOM_VIA");
            String numeroViaDomicilio = (String) data.get("CAM_EPR_NUM_VIA");
            String provinciaViaDomicilio = (String) data.get("CAM_EPR_PRO");
            String municipiViaDomicilio = (String) data.get("CAM_EPR_MUN");
            String cpViaDomicilio = (String) data.get("CAM_EPR_COD_POS");
            String telefono = (String) data.get("CAM_EPR_TEL");
            
            // Null and empty values both mark the field as CAMPO_OBLIGATORIO_NO_INFORMADO. One
            // entry is added per missing field, keyed by that field's name.
            if(identificador == null || identificador.equals(""))
            {
                mErrAux.put("CAM_EPR_IDE","CAMPO_OBLIGATORIO_NO_INFORMADO");
            }
            if(razonSocial == null || razonSocial.equals(""))
            {
                mErrAux.put("CAM_EPR_RAZ_SOC","CAMPO_OBLIGATORIO_NO_INFORMADO");
            }
            if(tipoViaDomicilio == null || tipoViaDomicilio.equals(""))
            {
                mErrAux.put("CAM_EPR_TIP_VIA","CAMPO_OBLIGATORIO_NO_INFORMADO");
            }
            if(nombreViaDomicilio == null || nombreViaDomicilio.equals(""))
            {
                mErrAux.put("CAM_EPR_NOM_VIA","CAMPO_OBLIGATORIO_NO_INFORMADO");
            }
            if(numeroViaDomicilio == null || numeroViaDomicilio.equals(""))
            {
                mErrAux.put("CAM_EPR_NUM_VIA","CAMPO_OBLIGATORIO_NO_INFORMADO");
            }
            if(provinciaViaDomicilio == null || provinciaViaDomicilio.equals(""))
            {
                mErrAux.put("CAM_EPR_PRO","CAMPO_OBLIGATORIO_NO_INFORMADO");
            }
            if(municipiViaDomicilio == null || municipiViaDomicilio.equals(""))
            {
                mErrAux.put("CAM_EPR_MUN","CAMPO_OBLIGATORIO_NO_INFORMADO");
            }
            if(cpViaDomicilio == null || cpViaDomicilio.equals(""))
            {
                mErrAux.put("CAM_EPR_COD_POS","CAMPO_OBLIGATORIO_NO_INFORMADO");
            }
            if(telefono == null || telefono.equals(""))
            {
                mErrAux.put("CAM_EPR_TEL","CAMPO_OBLIGATORIO_NO_INFORMADO");
            }
            mErr.put("ERROR_OBLIGATORIEDAD",mErrAux);
            
            return mErr;
            
        }
        catch (Exception e)
        {
            throw e;
        }
    }
}
