package stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.intermediacion.clases.DatosException;
import net.intermediacion.clases.fecha.Fecha;
import net.intermediacion.clases.fecha.FechaException;
import net.intermediacion.personaFisica.EJBFachadaPersonaFisica;
import net.obj.InfoAgrupacionPFS;
import net.obj.InfoList;
import net.obj.InfoPfs;
import net.obj.UtilesInfo;
import net.zalritra.comunes.UtilesServidorReglas;

/**
 * STAND-IN: sustituye al bean de la fachada de personas fisicas (EJBFachadaPersonaFisica) del
 * servidor de aplicaciones. Trabaja en memoria sobre Almacen.LOCAL y Almacen.SEPE.
 * <br>
 * Tablas que usa:
 * <ul>
 * <li>PFS (LOCAL y SEPE), por Almacen.clavePfs(tipo, numero, letra): CAM_PFS_COD, CAM_PFS_NOM,
 * CAM_PFS_APE_1, CAM_PFS_APE_2, CAM_PFS_FEC_NAC, CAM_PFS_SEX, CAM_PFS_PRO, CAM_PFS_SSO_PRO/NUM/DIG,
 * CONFIDENCIALIDAD (local), CAM_PFS_IND_AGR ("S" si esta agrupada), BLOQUEADA ("S"),
 * CAM_PFS_DOM_NOT y CAM_PFS_FEC_FIN_DOM_NOT (domicilio de notificacion y su fecha de fin).</li>
 * <li>ID_NUEVO_PFS (SEPE): clavePfs antigua -> registro con el documento nuevo
 * (CAM_PFS_TIP_DOC/NUM_DOC/LET_DOC).</li>
 * <li>HIST_ID_PFS (LOCAL, clave libre): cambios de identificador, con CAM_PFS_COD, el documento
 * antiguo (CAM_PFS_TIP_DOC_ANT/NUM_DOC_ANT/LET_DOC_ANT) y el nuevo (CAM_PFS_TIP_DOC/NUM_DOC/LET_DOC).</li>
 * <li>COND_ESPE_PFS (LOCAL, clave libre): condiciones especiales, con CAM_PFS_COD.</li>
 * <li>AGRUPACION (LOCAL, clave libre): agrupaciones de personas (InfoAgrupacionPFS).</li>
 * <li>PARAM_BUSQUEDA (SEPE, clave libre): parametros de busqueda, con MODULO.</li>
 * </ul>
 */
public class FachadaPersonaFisicaBean extends BeanBase implements EJBFachadaPersonaFisica {

  private static final String NO_EXISTE = "NO_EXISTE_PFS";

  /**
   * Consulta generica por documento, en local y en SEPE a la vez: con registro local, el local
   * cubierto con los datos de SEPE (o con NO_EXISTE_PFS si SEPE no la tiene, o ERROR GENERAL REMOTO
   * con el enlace caido); sin registro local, la respuesta de SEPE. Un cambio de identificador en
   * SEPE anade PFS_CAMBIO_ID y una persona agrupada, PFS_AGRUPADA.
   */
  public InfoPfs ConsultaGenericaPfs(InterfaceSesionUsuario isu, InfoPfs infoPfs) throws DatosException {
    String clave = clave(infoPfs);
    Map local = Almacen.LOCAL.lee("PFS", clave);
    boolean[] cambioId = new boolean[1];
    InfoPfs sepe = leeSepe(clave, cambioId);
    boolean conSepe = !sepe.hayErroresInfraestructuraComunicaciones() && sepe.getExiste();
    InfoPfs respuesta;
    if (local == null) {
      respuesta = sepe.getExiste() ? sepe : lecturaLocal(null);
    } else {
      respuesta = lecturaLocal(local);
      if (sepe.hayErroresInfraestructuraComunicaciones()) {
        respuesta.addError("ERROR GENERAL REMOTO");
      } else if (!sepe.getExiste()) {
        respuesta.addError(NO_EXISTE);
      } else {
        respuesta.putAll(sepe);
        respuesta.setErrores(new ArrayList());
        respuesta.setProcedencia("PROCEDENCIA_CCAA");
        respuesta.put("EXISTE_LOCAL", "S");
      }
    }
    if (conSepe && cambioId[0]) {
      respuesta.addError("PFS_CAMBIO_ID");
    }
    if ("S".equals(respuesta.get("CAM_PFS_IND_AGR"))) {
      respuesta.addError("PFS_AGRUPADA");
    }
    return respuesta;
  }

  /**
   * Lectura local por codigo de persona (CAM_PFS_COD); NO_EXISTE_PFS si no esta.
   */
  public InfoPfs consultaPersonaFisicaCompleta(InterfaceSesionUsuario isu, String perCod) {
    return lecturaLocal(buscaPorCodigo(perCod));
  }

  /**
   * Lectura local por documento; NO_EXISTE_PFS si no esta.
   */
  public InfoPfs consultaPersonaFisicaCompleta(InterfaceSesionUsuario isu, String tipoDoc, String numDoc, String letraDoc) {
    return lecturaLocal(Almacen.LOCAL.lee("PFS", Almacen.clavePfs(tipoDoc, numDoc, letraDoc)));
  }

  /**
   * Datos propios (locales) de la persona por documento; NO_EXISTE_PFS si no esta.
   */
  public InfoPfs consultaDatosPropios(InterfaceSesionUsuario isu, String tipoDoc, String numDoc, String letraDoc) {
    return lecturaLocal(Almacen.LOCAL.lee("PFS", Almacen.clavePfs(tipoDoc, numDoc, letraDoc)));
  }

  /**
   * Personas de SEPE con otro documento pero el mismo numero de documento.
   */
  public ArrayList consultaDuplicadosPFSSepe(InterfaceSesionUsuario isu, String tipoDoc, String numDoc, String letraDoc) throws DatosException {
    compruebaEnlace();
    String clave = Almacen.clavePfs(tipoDoc, numDoc, letraDoc);
    ArrayList resultado = new ArrayList();
    Map registros = registros(Almacen.SEPE, "PFS");
    for (Iterator i = registros.keySet().iterator(); i.hasNext();) {
      String otra = (String) i.next();
      Map registro = (Map) registros.get(otra);
      if (!otra.equals(clave) && numDoc != null && numDoc.equals(registro.get("CAM_PFS_NUM_DOC"))) {
        resultado.add(lecturaSepe(registro));
      }
    }
    return resultado;
  }

  /**
   * Personas locales con otro documento y el mismo nombre, apellidos y fecha de nacimiento.
   */
  public List consultaDuplicados(InterfaceSesionUsuario isu, InfoPfs infoPfs) {
    ArrayList resultado = new ArrayList();
    Map registros = duplicados(Almacen.LOCAL, infoPfs);
    for (Iterator i = registros.values().iterator(); i.hasNext();) {
      resultado.add(lecturaLocal((Map) i.next()));
    }
    return resultado;
  }

  /**
   * Cierto si hay en local otra persona con el mismo nombre, apellidos y fecha de nacimiento.
   */
  public boolean existenDuplicados(InfoPfs infoPfs) {
    return !duplicados(Almacen.LOCAL, infoPfs).isEmpty();
  }

  /**
   * Como existenDuplicados(infoPfs), buscando en local y, si alli no hay, en SEPE.
   */
  public boolean existenDuplicados(InfoPfs infoPfs, InterfaceSesionUsuario isu) throws DatosException {
    if (!duplicados(Almacen.LOCAL, infoPfs).isEmpty()) {
      return true;
    }
    compruebaEnlace();
    return !duplicados(Almacen.SEPE, infoPfs).isEmpty();
  }

  /**
   * Cierto si otra persona local tiene el mismo numero de la Seguridad Social (provincia, numero y
   * digito).
   */
  public boolean existeCodigoSeguridadSocial(InfoPfs infoPfs, InterfaceSesionUsuario isu) {
    Object pro = infoPfs.get("CAM_PFS_SSO_PRO");
    Object num = infoPfs.get("CAM_PFS_SSO_NUM");
    Object dig = infoPfs.get("CAM_PFS_SSO_DIG");
    if (vacio(pro) || vacio(num) || vacio(dig)) {
      return false;
    }
    String clave = clave(infoPfs);
    Map registros = registros(Almacen.LOCAL, "PFS");
    for (Iterator i = registros.keySet().iterator(); i.hasNext();) {
      String otra = (String) i.next();
      Map registro = (Map) registros.get(otra);
      if (!otra.equals(clave) && igual(pro, registro.get("CAM_PFS_SSO_PRO")) && igual(num, registro.get("CAM_PFS_SSO_NUM"))
        && igual(dig, registro.get("CAM_PFS_SSO_DIG"))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Codigo de la persona que tenia antes ese documento segun HIST_ID_PFS; 0 si ninguna.
   */
  public int existeIdPfsEnHistorial(InterfaceSesionUsuario isu, String tipoDoc, String numDoc, String letraDoc) throws DatosException {
    List filas = Almacen.LOCAL.registros("HIST_ID_PFS");
    for (int i = 0; i < filas.size(); i++) {
      Map fila = (Map) filas.get(i);
      if (mismoDocumento(fila, "_ANT", tipoDoc, numDoc, letraDoc)) {
        try {
          return Integer.parseInt(String.valueOf(fila.get("CAM_PFS_COD")).trim());
        } catch (NumberFormatException e) {
          throw new DatosException("VALOR ERRONEO_PFS", "CAM_PFS_COD");
        }
      }
    }
    return 0;
  }

  /**
   * Cambios de identificador (HIST_ID_PFS) de la persona con ese codigo.
   */
  public ArrayList consultaHistorialesCambioDuplicados(InterfaceSesionUsuario isu, String perCod) {
    return filasDeCodigo("HIST_ID_PFS", perCod);
  }

  /**
   * Condiciones especiales (COND_ESPE_PFS) de la persona con ese codigo.
   */
  public ArrayList consultaPfsCondicionsEspecials(InterfaceSesionUsuario isu, String perCod) {
    return filasDeCodigo("COND_ESPE_PFS", perCod);
  }

  /**
   * Cambios de identificador (HIST_ID_PFS) en los que el documento es el antiguo o el nuevo. Los
   * argumentos van en orden tipo, letra, numero.
   */
  public ArrayList consultaRelacionesPfsId(InterfaceSesionUsuario isu, String tipoDoc, String letraDoc, String numDoc) {
    ArrayList resultado = new ArrayList();
    List filas = Almacen.LOCAL.registros("HIST_ID_PFS");
    for (int i = 0; i < filas.size(); i++) {
      Map fila = (Map) filas.get(i);
      if (mismoDocumento(fila, "_ANT", tipoDoc, numDoc, letraDoc) || mismoDocumento(fila, "", tipoDoc, numDoc, letraDoc)) {
        resultado.add(fila);
      }
    }
    return resultado;
  }

  /**
   * Lectura local de cada documento de la lista (claves "TIPO-NUMERO-LETRA"), en el mismo orden;
   * null donde no hay persona.
   */
  public List obtenerPersonasFisicasPorNifs(InterfaceSesionUsuario isu, List nifs, String modulo, String proceso) {
    ArrayList resultado = new ArrayList();
    for (int i = 0; i < nifs.size(); i++) {
      Map registro = Almacen.LOCAL.lee("PFS", String.valueOf(nifs.get(i)));
      resultado.add(registro == null ? null : lecturaLocal(registro));
    }
    return resultado;
  }

  /**
   * Lectura local de cada codigo de persona de la lista, en el mismo orden; null donde no hay
   * persona.
   */
  public List obtenerPersonasFisicasPorId(InterfaceSesionUsuario isu, List ids, String modulo, String proceso) {
    ArrayList resultado = new ArrayList();
    for (int i = 0; i < ids.size(); i++) {
      Map registro = buscaPorCodigo(ids.get(i) == null ? null : String.valueOf(ids.get(i)));
      resultado.add(registro == null ? null : lecturaLocal(registro));
    }
    return resultado;
  }

  /**
   * Personas locales por CAF (con porCaf; CAF con nombre) o por nombre y apellidos sin distinguir
   * mayusculas, y provincia (CAM_PFS_PRO). Un criterio nulo no se aplica.
   */
  public List consultaPorNombreApellidos(InterfaceSesionUsuario isu, String nombreOCaf, String apellido1, String apellido2, boolean porCaf,
    String provincia, String modulo, String proceso) {
    Map particulas = porCaf ? isu.getElementos("TDQPACAF", null) : null;
    ArrayList resultado = new ArrayList();
    List registros = Almacen.LOCAL.registros("PFS");
    for (int i = 0; i < registros.size(); i++) {
      Map registro = (Map) registros.get(i);
      if (cumpleNombre(registro, porCaf, nombreOCaf, apellido1, apellido2, particulas, true) && igualCriterio(provincia, registro.get("CAM_PFS_PRO"))) {
        resultado.add(lecturaLocal(registro));
      }
    }
    return resultado;
  }

  /**
   * Como consultaPorNombreApellidos (CAF sin nombre) con los filtros de fecha de nacimiento, sexo y
   * numero de la Seguridad Social.
   */
  public List consultaPorNombreApellidosCriterios(InterfaceSesionUsuario isu, boolean porCaf, String nombreOCaf, String apellido1,
    String apellido2, String provincia, String fechaNacimiento, String sexo, String provSS, String numSS, String digSS, String modulo,
    String proceso) {
    Map particulas = porCaf ? isu.getElementos("TDQPACAF", null) : null;
    ArrayList resultado = new ArrayList();
    List registros = Almacen.LOCAL.registros("PFS");
    for (int i = 0; i < registros.size(); i++) {
      Map registro = (Map) registros.get(i);
      if (cumpleNombre(registro, porCaf, nombreOCaf, apellido1, apellido2, particulas, false)
        && igualCriterio(provincia, registro.get("CAM_PFS_PRO")) && mismaFecha(fechaNacimiento, registro.get("CAM_PFS_FEC_NAC"))
        && igualCriterio(sexo, registro.get("CAM_PFS_SEX")) && igualCriterio(provSS, registro.get("CAM_PFS_SSO_PRO"))
        && igualCriterio(numSS, registro.get("CAM_PFS_SSO_NUM")) && igualCriterio(digSS, registro.get("CAM_PFS_SSO_DIG"))) {
        resultado.add(lecturaLocal(registro));
      }
    }
    return resultado;
  }

  /**
   * Busqueda en SEPE por CAF (sin nombre; calculado aqui si llegan los apellidos) o nombre y
   * apellidos, provincia y fecha de nacimiento:
   * AGR_PFS_NOM_APE con las personas (como mucho LIMIT_ORACLE_SELECT) y resultadoValido falso si
   * habia mas.
   */
  public HashMap consultaPorNombreApellidosCriteriosSepeEE(InterfaceSesionUsuario isu, boolean porCaf, String nombreOCaf, String apellido1,
    String apellido2, String provincia, String fechaNacimiento, String origenConsulta, String modulo, String proceso, List listaPfs)
    throws DatosException {
    compruebaEnlace();
    String valorLimite = isu.getValor("LIMIT_ORACLE_SELECT");
    int limite = valorLimite == null ? Integer.MAX_VALUE : Integer.parseInt(valorLimite.trim());
    Map particulas = porCaf ? isu.getElementos("TDQPACAF", null) : null;
    if (porCaf && (apellido1 != null || apellido2 != null)) {
      nombreOCaf = UtilesInfo.calculaCAFPfs(apellido1, apellido2, nombreOCaf, particulas, false);
    }
    ArrayList encontradas = new ArrayList();
    boolean valido = true;
    List registros = Almacen.SEPE.registros("PFS");
    for (int i = 0; i < registros.size(); i++) {
      Map registro = (Map) registros.get(i);
      if (cumpleNombre(registro, porCaf, nombreOCaf, apellido1, apellido2, particulas, false)
        && igualCriterio(provincia, registro.get("CAM_PFS_PRO")) && mismaFecha(fechaNacimiento, registro.get("CAM_PFS_FEC_NAC"))) {
        if (encontradas.size() >= limite) {
          valido = false;
          break;
        }
        encontradas.add(lecturaSepe(registro));
      }
    }
    HashMap resultado = new HashMap();
    resultado.put("AGR_PFS_NOM_APE", encontradas);
    resultado.put("resultadoValido", Boolean.valueOf(valido));
    return resultado;
  }

  /**
   * Lectura local de las personas de la lista (mapas con el documento) que existen en local.
   */
  public List compruebaPFsLocal(InterfaceSesionUsuario isu, List lista) {
    ArrayList resultado = new ArrayList();
    for (int i = 0; i < lista.size(); i++) {
      Map registro = Almacen.LOCAL.lee("PFS", clave((Map) lista.get(i)));
      if (registro != null) {
        resultado.add(lecturaLocal(registro));
      }
    }
    return resultado;
  }

  /**
   * Parametros de busqueda de SEPE (PARAM_BUSQUEDA) del modulo de origen.
   */
  public List consultaParamBusquedaSepeE(InterfaceSesionUsuario isu, String moduloOrigen) throws DatosException {
    compruebaEnlace();
    ArrayList resultado = new ArrayList();
    List filas = Almacen.SEPE.registros("PARAM_BUSQUEDA");
    for (int i = 0; i < filas.size(); i++) {
      Map fila = (Map) filas.get(i);
      if (igualCriterio(moduloOrigen, fila.get("MODULO"))) {
        resultado.add(fila);
      }
    }
    return resultado;
  }

  /**
   * Personas locales cuyos campos coinciden con todos los criterios no nulos.
   */
  public List consultaPfsPorColectivos(HashMap<String, Object> criterios, InterfaceSesionUsuario isu) {
    ArrayList resultado = new ArrayList();
    List registros = Almacen.LOCAL.registros("PFS");
    for (int i = 0; i < registros.size(); i++) {
      Map registro = (Map) registros.get(i);
      if (cumpleTodos(registro, criterios)) {
        resultado.add(lecturaLocal(registro));
      }
    }
    return resultado;
  }

  /**
   * Agrupaciones locales (AGRUPACION) que coinciden con todos los datos no nulos de la dada, en
   * LISTA; sin datos, el error VALOR ERRONEO_PFS y ninguna lista.
   */
  public InfoList agrupacionConsultaLocal(InterfaceSesionUsuario isu, InfoAgrupacionPFS agrupacion) {
    InfoList resultado = new InfoList();
    if (sinDatos(agrupacion)) {
      resultado.getErrores().add("VALOR ERRONEO_PFS");
      return resultado;
    }
    ArrayList lista = new ArrayList();
    List registros = Almacen.LOCAL.registros("AGRUPACION");
    for (int i = 0; i < registros.size(); i++) {
      Map registro = (Map) registros.get(i);
      if (cumpleTodos(registro, agrupacion)) {
        InfoAgrupacionPFS encontrada = new InfoAgrupacionPFS();
        encontrada.putAll(registro);
        lista.add(encontrada);
      }
    }
    resultado.put("LISTA", lista);
    return resultado;
  }

  /**
   * Personas locales cuyo domicilio de notificacion (CAM_PFS_FEC_FIN_DOM_NOT) acabo antes de hoy.
   */
  public List consultaDomicilioNotificacionCaducado(InterfaceSesionUsuario isu) throws DatosException {
    Fecha hoy = hoy();
    ArrayList resultado = new ArrayList();
    List registros = Almacen.LOCAL.registros("PFS");
    for (int i = 0; i < registros.size(); i++) {
      Map registro = (Map) registros.get(i);
      Fecha fin = fecha(registro.get("CAM_PFS_FEC_FIN_DOM_NOT"));
      if (fin != null && fin.comparaFechas(hoy) < 0) {
        resultado.add(lecturaLocal(registro));
      }
    }
    return resultado;
  }

  /**
   * Borra en local el domicilio de notificacion de la persona (por documento): falso si no esta;
   * PFS_BLOQUEADA_AGRUPACION si esta bloqueada por una agrupacion.
   */
  public boolean borrarDomicilioNotificacion(InterfaceSesionUsuario isu, InfoPfs pfs) throws DatosException {
    String clave = clave(pfs);
    Map registro = Almacen.LOCAL.lee("PFS", clave);
    if (registro == null) {
      return false;
    }
    if ("S".equals(registro.get("BLOQUEADA"))) {
      throw new DatosException("PFS_BLOQUEADA_AGRUPACION");
    }
    registro.remove("CAM_PFS_DOM_NOT");
    registro.remove("CAM_PFS_FEC_FIN_DOM_NOT");
    Almacen.LOCAL.guarda("PFS", clave, registro);
    return true;
  }

  // ---------------------------------------------------------------- ayudas

  private static InfoPfs lecturaLocal(Map registro) {
    return (InfoPfs) respuestaLocal(new InfoPfs(), registro, NO_EXISTE);
  }

  private static InfoPfs lecturaSepe(Map registro) {
    return (InfoPfs) respuestaSepe(new InfoPfs(), registro, NO_EXISTE);
  }

  /**
   * Lectura de SEPE por documento, siguiendo ID_NUEVO_PFS; cambioId[0] dice si se siguio.
   */
  private static InfoPfs leeSepe(String clave, boolean[] cambioId) {
    Map nuevo = Almacen.SEPE.lee("ID_NUEVO_PFS", clave);
    if (nuevo != null) {
      cambioId[0] = true;
      clave = Almacen.clavePfs(nuevo.get("CAM_PFS_TIP_DOC"), nuevo.get("CAM_PFS_NUM_DOC"), nuevo.get("CAM_PFS_LET_DOC"));
    }
    return lecturaSepe(Almacen.SEPE.lee("PFS", clave));
  }

  private static void compruebaEnlace() throws DatosException {
    if (enlaceCaido()) {
      throw new DatosException("ERROR GENERAL REMOTO");
    }
  }

  private static String clave(Map datos) {
    if (datos == null) {
      return Almacen.clavePfs(null, null, null);
    }
    return Almacen.clavePfs(datos.get("CAM_PFS_TIP_DOC"), datos.get("CAM_PFS_NUM_DOC"), datos.get("CAM_PFS_LET_DOC"));
  }

  /**
   * Registros de la tabla por clave, en orden de alta.
   */
  private static Map registros(Almacen almacen, String tabla) {
    Map resultado = new LinkedHashMap();
    List claves = almacen.claves(tabla);
    for (int i = 0; i < claves.size(); i++) {
      Map registro = almacen.lee(tabla, (String) claves.get(i));
      if (registro != null) {
        resultado.put(claves.get(i), registro);
      }
    }
    return resultado;
  }

  private static Map buscaPorCodigo(String perCod) {
    if (perCod == null) {
      return null;
    }
    List registros = Almacen.LOCAL.registros("PFS");
    for (int i = 0; i < registros.size(); i++) {
      Map registro = (Map) registros.get(i);
      if (igual(perCod, registro.get("CAM_PFS_COD"))) {
        return registro;
      }
    }
    return null;
  }

  /**
   * Personas del almacen con otro documento y mismo nombre, apellidos y fecha de nacimiento.
   */
  private static Map duplicados(Almacen almacen, Map persona) {
    Map resultado = new LinkedHashMap();
    if (persona == null || vacio(persona.get("CAM_PFS_NOM")) || vacio(persona.get("CAM_PFS_APE_1"))) {
      return resultado;
    }
    String clave = clave(persona);
    Map registros = registros(almacen, "PFS");
    for (Iterator i = registros.keySet().iterator(); i.hasNext();) {
      String otra = (String) i.next();
      Map registro = (Map) registros.get(otra);
      if (!otra.equals(clave) && igualTexto(persona.get("CAM_PFS_NOM"), registro.get("CAM_PFS_NOM"))
        && igualTexto(persona.get("CAM_PFS_APE_1"), registro.get("CAM_PFS_APE_1"))
        && igualTexto(persona.get("CAM_PFS_APE_2"), registro.get("CAM_PFS_APE_2"))
        && igualFecha(persona.get("CAM_PFS_FEC_NAC"), registro.get("CAM_PFS_FEC_NAC"))) {
        resultado.put(otra, registro);
      }
    }
    return resultado;
  }

  /**
   * Filtro por CAF (con o sin nombre) o por nombre y apellidos sin distinguir mayusculas.
   */
  private static boolean cumpleNombre(Map registro, boolean porCaf, String nombreOCaf, String apellido1, String apellido2, Map particulas,
    boolean cafConNombre) {
    if (porCaf) {
      return nombreOCaf == null || nombreOCaf.equals(UtilesInfo.calculaCAFPfs(texto(registro.get("CAM_PFS_APE_1")),
        texto(registro.get("CAM_PFS_APE_2")), texto(registro.get("CAM_PFS_NOM")), particulas, cafConNombre));
    }
    return igualCriterioTexto(nombreOCaf, registro.get("CAM_PFS_NOM")) && igualCriterioTexto(apellido1, registro.get("CAM_PFS_APE_1"))
      && igualCriterioTexto(apellido2, registro.get("CAM_PFS_APE_2"));
  }

  private static boolean cumpleTodos(Map registro, Map criterios) {
    if (criterios == null) {
      return true;
    }
    for (Iterator i = criterios.entrySet().iterator(); i.hasNext();) {
      Map.Entry criterio = (Map.Entry) i.next();
      if (criterio.getValue() != null && !igual(criterio.getValue(), registro.get(criterio.getKey()))) {
        return false;
      }
    }
    return true;
  }

  private static ArrayList filasDeCodigo(String tabla, String perCod) {
    ArrayList resultado = new ArrayList();
    List filas = Almacen.LOCAL.registros(tabla);
    for (int i = 0; i < filas.size(); i++) {
      Map fila = (Map) filas.get(i);
      if (igual(perCod, fila.get("CAM_PFS_COD"))) {
        resultado.add(fila);
      }
    }
    return resultado;
  }

  /**
   * El documento de la fila con el sufijo dado ("_ANT" el antiguo, "" el nuevo) es el indicado.
   */
  private static boolean mismoDocumento(Map fila, String sufijo, String tipo, String numero, String letra) {
    return igual(tipo, fila.get("CAM_PFS_TIP_DOC" + sufijo)) && igual(numero, fila.get("CAM_PFS_NUM_DOC" + sufijo))
      && igual(letra, fila.get("CAM_PFS_LET_DOC" + sufijo));
  }

  private static boolean sinDatos(Map datos) {
    if (datos != null) {
      for (Iterator i = datos.values().iterator(); i.hasNext();) {
        if (i.next() != null) {
          return false;
        }
      }
    }
    return true;
  }

  private static boolean vacio(Object valor) {
    return valor == null || "".equals(String.valueOf(valor).trim());
  }

  private static String texto(Object valor) {
    return valor == null ? null : String.valueOf(valor);
  }

  /**
   * Iguales como texto; dos nulos no son iguales.
   */
  private static boolean igual(Object a, Object b) {
    return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
  }

  /**
   * Iguales como texto sin distinguir mayusculas ni blancos de los extremos; dos nulos si lo son.
   */
  private static boolean igualTexto(Object a, Object b) {
    if (a == null || b == null) {
      return a == b;
    }
    return String.valueOf(a).trim().equalsIgnoreCase(String.valueOf(b).trim());
  }

  private static boolean igualCriterio(String criterio, Object valor) {
    return criterio == null || igual(criterio, valor);
  }

  private static boolean igualCriterioTexto(String criterio, Object valor) {
    return criterio == null || (valor != null && igualTexto(criterio, valor));
  }

  private static boolean mismaFecha(String criterio, Object valor) {
    return criterio == null || (valor != null && igualFecha(criterio, valor));
  }

  /**
   * Misma fecha (dd/MM/yyyy); si alguna no lo es, mismo texto.
   */
  private static boolean igualFecha(Object a, Object b) {
    Fecha fa = fecha(a);
    Fecha fb = fecha(b);
    if (fa != null && fb != null) {
      return fa.comparaFechas(fb) == 0;
    }
    return igualTexto(a, b);
  }

  /**
   * La fecha del valor, o null si no hay valor o no es una fecha valida.
   */
  private static Fecha fecha(Object valor) {
    if (vacio(valor)) {
      return null;
    }
    try {
      return new Fecha(String.valueOf(valor).trim());
    } catch (FechaException e) {
      return null;
    }
  }

  private static Fecha hoy() throws DatosException {
    try {
      return UtilesServidorReglas.getFechaSistema();
    } catch (FechaException e) {
      throw new DatosException("VALOR ERRONEO_PFS", "FECHA_SISTEMA");
    }
  }
}
