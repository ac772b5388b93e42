/*
 * Tests ConsultasPfs, the person queries, against the LOCAL and SEPE in-memory stores, using
 * records from per (a full person) or doc (document only). The helper p builds a process and also
 * stores it in field p, and err reads the error codes of that stored process. Every err()
 * assertion therefore refers to the latest p(...) call, including the one made inside busca. The
 * tests cover lookups by document and code, demands, duplicates, histories, batch lookups, name
 * searches, SEPE response files and groupings, plus the branches with Tuxedo switched off or the
 * link down.
 */
package net.zalritra.util.eecc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.util.T3Util;
import net.intermediacion.clases.DatosException;
import net.intermediacion.comunicaciones.SicasWatchDog;
import net.obj.InfoAgrupacionPFS;
import net.obj.InfoDem;
import net.obj.InfoPfs;
import net.obj.InfoProceso;

import org.junit.Test;

import stubs.Almacen;

/**
 * Consultas de personas fisicas (trabajos 14 a 21) y las ramas local/SEPE en que se apoyan.
 */
public class ConsultasPfsTest extends PruebaEECC {

  /**
   * Computed once when the class loads: exactly 30 years before today. Records, file lines and
   * filters share it so that they match, while hace(31) deliberately does not.
   */
  private static final String NAC = hace(30);

  private static final List NADA = Collections.emptyList();

  private final ConsultasPfs c = new ConsultasPfs();

  /**
   * Last process built by p(...). Calls that pass p or use err() after a p(...) call act on it,
   * and it is null until the first p(...) in a test.
   */
  private InfoProceso p;

  private static String hace(int anos) {
    Calendar k = Calendar.getInstance();
    k.add(Calendar.YEAR, -anos);
    return new SimpleDateFormat("dd/MM/yyyy").format(k.getTime());
  }

  private InfoProceso p(String mod, String proc, String clave) {
    return p = proceso(mod, proc, clave);
  }

  private List err() {
    return codigos(p.getMapaMsgErrores());
  }

  /**
   * Builds a raw HashMap from alternating keys and values, so kv needs an even length. m() with no
   * arguments gives the empty data entry expected in tratarExcepciones.
   */
  private static HashMap m(Object... kv) {
    HashMap r = new HashMap();
    for (int i = 0; i < kv.length; i += 2) {
      r.put(kv[i], kv[i + 1]);
    }
    return r;
  }

  /**
   * Adds the pairs to x and returns the same object with its own type, so InfoPfs or InfoDem
   * records can be adjusted inline. Later pairs overwrite existing keys.
   */
  private static <T extends Map> T con(T x, Object... kv) {
    x.putAll(m(kv));
    return x;
  }

  /**
   * Every per record is ANA DE LA FUENTE PÉREZ, born NAC, sex M, Social Security 08-12345678-90
   * and letter H. Tests vary only type, number and code, or override single fields with con.
   */
  private static InfoPfs per(String tip, String num, String cod) {
    return con(pfs(tip, num, "H", cod), "CAM_PFS_NOM", "ANA", "CAM_PFS_APE_1", "DE LA FUENTE", "CAM_PFS_APE_2", "PÉREZ", "CAM_PFS_FEC_NAC", NAC,
      "CAM_PFS_SEX", "M", "CAM_PFS_PRO", "08", "CAM_PFS_SSO_PRO", "08", "CAM_PFS_SSO_NUM", "12345678", "CAM_PFS_SSO_DIG", "90");
  }

  /**
   * A query by document only: type D, letter H and no code.
   */
  private static InfoPfs doc(String num) {
    return pfs("D", num, "H", null);
  }

  private static void ambos(InfoPfs x) {
    guardaPfs(Almacen.LOCAL, x);
    guardaPfs(Almacen.SEPE, x);
  }

  /**
   * Replaces p with a new PFS process (key CONSULTA) before each lookup, so err() afterwards
   * reports only this lookup.
   */
  private InfoPfs busca(String proc, InfoPfs q) throws Exception {
    return c.consultaPfs(p("PFS", proc, "CONSULTA"), sesion, q);
  }

  /**
   * Produces one fixed-width response line in this order: indicator, type D, number padded to 9,
   * letter H, province 08, Social Security number padded to 8, digits 90, birth date, sex, then
   * name and both surnames padded to 20 each. The line ends with %n.
   */
  private static String lin(String ind, String num, String sso, String sex, String nac) {
    return String.format("%s%s%-9s%s%s%-8s%s%s%s%-20s%-20s%-20s%n", ind, "D", num, "H", "08", sso, "90", nac, sex, "ANA", "DE LA FUENTE", "PEREZ");
  }

  /** Trabajo 14: por documento (local cubierta con SEPE) y por codigo, alias, local, datos propios y trataCambioId. */
  @Test
  public void consultaPfsLocalYSepe() throws Exception {
    guardaPfs(Almacen.LOCAL, per("D", "11111111", "7"));
    // SEPE adds a phone to the same person stored locally. The lookup by document merges that
    // phone into the local data with procedencia CCAA.
    guardaPfs(Almacen.SEPE, con(per("D", "11111111", "7"), "CAM_PFS_TEL", "93"));
    InfoPfs r = busca("CONSULTA", doc("11111111"));
    assertEquals("93", r.get("CAM_PFS_TEL"));
    assertEquals("ANA", r.get("CAM_PFS_NOM"));
    assertTrue(r.getExisteLocal());
    assertEquals("PROCEDENCIA_CCAA", r.getProcedencia());
    assertEquals(NADA, r.getErrores());
    assertEquals(NADA, err());
    // Looking up by code alone returns the local data without the SEPE phone.
    r = busca("CONSULTA", pfs(null, null, null, "7"));
    assertEquals("ANA", r.get("CAM_PFS_NOM"));
    assertNull(r.get("CAM_PFS_TEL"));
    assertEquals("7", c.consultaPfs(p, sesion, "7").get("CAM_PFS_COD"));
    // Renewal lookups do include the SEPE phone, unlike the local informe and datos propios calls
    // below.
    assertEquals("93", c.consultaPfsRenovacion(p, sesion, doc("11111111")).get("CAM_PFS_TEL"));
    r = c.consultaLocalInformePfs(p, sesion, doc("11111111"));
    assertEquals("ANA", r.get("CAM_PFS_NOM"));
    assertNull(r.get("CAM_PFS_TEL"));
    r = c.consultaDatosPropiosPfs(p, sesion, doc("11111111"));
    assertEquals("PROCEDENCIA_CCAA", r.getProcedencia());
    assertNull(r.get("CAM_PFS_TEL"));
    assertEquals(NADA, err());
    // With the flag true an existing document ends with ERROR GENERAL REMOTO, while false loads
    // the local data without errors. An unknown document with true stays error-free.
    InfoPfs t = doc("11111111");
    c.trataCambioId(p, sesion, t, true);
    assertEquals(Arrays.asList("ERROR GENERAL REMOTO"), t.getErrores());
    t = doc("11111111");
    c.trataCambioId(p, sesion, t, false);
    assertEquals("ANA", t.get("CAM_PFS_NOM"));
    assertEquals(NADA, t.getErrores());
    t = doc("22222222");
    c.trataCambioId(p, sesion, t, true);
    assertEquals(NADA, t.getErrores());
  }

  /** Trabajo 15: demanda local de la persona y demanda en SEPE (solo con Tuxedo). */
  @Test
  public void consultaDemandaLocalYRemota() throws Exception {
    // Demands are keyed as type-number-letter: ALTA locally and BAJA in SEPE.
    Almacen.LOCAL.guarda("DEM", "D-11111111-H", m("CAM_DEM_EST", "ALTA"));
    Almacen.SEPE.guarda("DEM", "D-11111111-H", m("CAM_DEM_EST", "BAJA"));
    InfoDem q = con(new InfoDem(), "CAM_PFS_TIP_DOC", "D", "CAM_PFS_NUM_DOC", "11111111", "CAM_PFS_LET_DOC", "H");
    InfoDem r = c.consultaDemandaPfs(p("DEM", "CONSULTA", "CONSULTA"), sesion, q);
    assertEquals("ALTA", r.get("CAM_DEM_EST"));
    assertEquals("PROCEDENCIA_CCAA", r.getProcedencia());
    r = c.consultaDemandaRemotoParaConf(p, sesion, q);
    assertEquals("BAJA", r.get("CAM_DEM_EST"));
    assertEquals("PROCEDENCIA_SEPE", r.getProcedencia());
    // For a person with no demand, both lookups return null rather than an empty object.
    InfoDem o = con(new InfoDem(), "CAM_PFS_TIP_DOC", "D", "CAM_PFS_NUM_DOC", "2", "CAM_PFS_LET_DOC", "H");
    assertNull(c.consultaDemandaPfs(p, sesion, o));
    assertNull(c.consultaDemandaRemotoParaConf(p, sesion, o));
    // With the property off, the remote demand lookup returns null even though SEPE holds one, and
    // no process error is added.
    System.setProperty("eecc.tuxedo", "false");
    assertNull(c.consultaDemandaRemotoParaConf(p, sesion, q));
    assertEquals(NADA, err());
  }

  /** Trabajo 16: duplicados en SEPE (mismo numero), en local y en SEPE (mismo nombre y nacimiento) y numero de la Seguridad Social repetido. */
  @Test
  public void duplicadosPfs() throws Exception {
    InfoPfs a = per("D", "11111111", "7");
    guardaPfs(Almacen.LOCAL, a);
    // Locally, codes 7 and 8 share number 11111111 under types D and E. SEPE holds type X with the
    // same number and an EVA record with a different number.
    guardaPfs(Almacen.LOCAL, per("E", "11111111", "8"));
    guardaPfs(Almacen.SEPE, per("X", "11111111", "9"));
    guardaPfs(Almacen.SEPE, con(per("D", "33333333", "3"), "CAM_PFS_NOM", "EVA"));
    // The remote check returns only the SEPE record sharing the number, which is type X.
    List l = c.consultarRemotoDuplicados(p("PFS", "CONSULTA", "CONSULTA"), sesion, a);
    assertEquals(1, l.size());
    assertEquals("X", ((Map) l.get(0)).get("CAM_PFS_TIP_DOC"));
    // The local check excludes a itself and returns only the type E record, code 8.
    l = c.consultaDuplicadosPfs(p, sesion, a);
    assertEquals(1, l.size());
    assertEquals("8", ((Map) l.get(0)).get("CAM_PFS_COD"));
    assertEquals(NADA, err());
    assertTrue(c.existenDuplicadosPfs(a));
    // EVA has no local match, so the single-argument check is false. The overload taking sesion
    // also finds the SEPE EVA with the same birth date.
    InfoPfs e = con(per("D", "44444444", null), "CAM_PFS_NOM", "EVA", "CAM_PFS_SSO_NUM", "99999999");
    assertFalse(c.existenDuplicadosPfs(e));
    assertTrue(c.existenDuplicadosPfs(e, sesion));
    // a's Social Security number is shared by other stored records; e's 99999999 is not.
    assertTrue(c.existeCodigoSeguridadSocialPfs(a, sesion));
    assertFalse(c.existeCodigoSeguridadSocialPfs(e, sesion));
  }

  /** Trabajo 17: historial de cambios de identificador, condiciones especiales, relaciones y codigo en el historial. */
  @Test
  public void historialesYRelacionesPfs() throws Exception {
    // One history row: code 7 changed from D-22222222-J to D-11111111-H.
    Map h = m("CAM_PFS_COD", "7", "CAM_PFS_TIP_DOC_ANT", "D", "CAM_PFS_NUM_DOC_ANT", "22222222", "CAM_PFS_LET_DOC_ANT", "J", "CAM_PFS_TIP_DOC", "D",
      "CAM_PFS_NUM_DOC", "11111111", "CAM_PFS_LET_DOC", "H");
    Almacen.LOCAL.guarda("HIST_ID_PFS", "1", h);
    Map ce = m("CAM_PFS_COD", "7", "CAM_CES_TIP", "01");
    Almacen.LOCAL.guarda("COND_ESPE_PFS", "1", ce);
    InfoPfs a = pfs("D", "11111111", "H", "7");
    assertEquals(Arrays.asList(h), c.consultaLocalHistorialesCambioId(sesion, a));
    // Without a code, both the history and the special-conditions lookups return null, not an
    // empty list.
    assertNull(c.consultaLocalHistorialesCambioId(sesion, doc("11111111")));
    assertEquals(Arrays.asList(ce), c.consultaPfsCondEspe(sesion, a));
    assertNull(c.consultaPfsCondEspe(sesion, doc("11111111")));
    assertEquals(Arrays.asList(h), c.consultaLocalRelacionesCambioIdPfs(sesion, pfs("D", "22222222", "J", null)));
    // An empty letter prevents matching the old document, and the result is null.
    assertNull(c.consultaLocalRelacionesCambioIdPfs(sesion, pfs("D", "22222222", "", null)));
    InfoPfs n = con(new InfoPfs(), "CAM_PFS_TIP_DOC_NUE", "D", "CAM_PFS_NUM_DOC_NUE", "22222222", "CAM_PFS_LET_DOC_NUE", "J");
    // The query carries only the NUE fields, which match the old document, and the result is the
    // int code 7. A record with only ANT fields gives 0.
    assertEquals(7, c.existeIdPfsEnHistorial(p("PFS", "CAMBIO_ID", "CAMBIO_ID"), sesion, n));
    assertEquals(0, c.existeIdPfsEnHistorial(p, sesion, con(a, "CAM_PFS_NUM_DOC_ANT", "22222222")));
    assertEquals(NADA, err());
  }

  /** Trabajo 18: listas de personas por NIF y por codigo, personas protegidas, DARDE, PIN y consultas diversas. */
  @Test
  public void variasPersonasALaVez() throws Exception {
    ambos(per("D", "11111111", "7"));
    guardaPfs(Almacen.SEPE, per("D", "33333333", "3"));
    guardaPfs(Almacen.LOCAL, per("D", "44444444", "4"));
    // The session text for ERPFS0048 is used to build the "code-text" value put in
    // CAM_DEM_EXI_REG.
    sesion.setElemento("ERRORES", "ERPFS0048", "No existe");
    // Results follow input order; a missing identifier yields an InfoPfs whose getExiste is false.
    List r = c.consultaMultipleNombresPfs(p("PFS", "CONSULTA", "CONSULTA"), sesion, Arrays.asList("D-11111111-H", "D-22222222-H"));
    assertEquals("7", ((InfoPfs) r.get(0)).get("CAM_PFS_COD"));
    assertFalse(((InfoPfs) r.get(1)).getExiste());
    r = c.consultaMultipleNombresPfsPorId(p, sesion, Arrays.asList("8", "7"));
    assertFalse(((InfoPfs) r.get(0)).getExiste());
    assertEquals("11111111", ((InfoPfs) r.get(1)).get("CAM_PFS_NUM_DOC"));
    List ini = new ArrayList(Arrays.asList(doc("11111111"), doc("22222222"), doc("33333333"), doc("44444444")));
    ArrayList res = new ArrayList();
    // ini is mutable. Persons without a local record (22222222 absent everywhere, 33333333 SEPE
    // only) are removed from it and reported in res with their identifier and the ERPFS0048 text,
    // while the rest keep their order.
    c.validaListPfsProtegides(p, sesion, ini, res, false);
    assertEquals(Arrays.asList(doc("11111111"), doc("44444444")), ini);
    assertEquals(Arrays.asList(m("CAM_DEM_IDE_DEM", "D-22222222-H", "CAM_DEM_EXI_REG", "ERPFS0048-No existe"),
      m("CAM_DEM_IDE_DEM", "D-33333333-H", "CAM_DEM_EXI_REG", "ERPFS0048-No existe")), res);
    assertEquals(NADA, err());
    ArrayList ds = new ArrayList(Arrays.asList(doc("22222222"), doc("11111111")));
    // emitirDarde marks the missing person with the ERPFS0048 text. The found person gets an empty
    // CAM_DEM_EXI_REG and its code.
    r = c.emitirDarde(p, sesion, ds);
    assertEquals("ERPFS0048-No existe", ((Map) r.get(0)).get("CAM_DEM_EXI_REG"));
    assertEquals("", ((Map) r.get(1)).get("CAM_DEM_EXI_REG"));
    assertEquals("7", ((Map) r.get(1)).get("CAM_PFS_COD"));
    // emitirPin returns both entries equal to their input plus an empty CAM_DEM_EXI_REG, including
    // the person that does not exist.
    assertEquals(Arrays.asList(con(doc("22222222"), "CAM_DEM_EXI_REG", ""), con(doc("11111111"), "CAM_DEM_EXI_REG", "")), c.emitirPin(p, sesion, ds));
    r = c.consultaPfsDiverses(p, sesion, ds);
    assertEquals(Arrays.asList("NO_EXISTE_PFS"), ((InfoPfs) r.get(0)).getErrores());
    assertEquals("7", ((Map) r.get(1)).get("CAM_PFS_COD"));
    assertEquals(NADA, err());
  }

  /** Trabajo 19: busqueda por CAF, por nombre y apellidos (solo en la comunidad y en SEPE), parametros de SEPE y colectivos. */
  @Test
  public void busquedaPorNombre() throws Exception {
    sesion.setElemento("TDQPACAF", "DE", "");
    sesion.setElemento("TDQPACAF", "LA", "");
    // 11111111 is in both stores; a local EVA with second surname ROS is code 8; 55555555 is SEPE
    // only.
    ambos(per("D", "11111111", "7"));
    guardaPfs(Almacen.LOCAL, con(per("D", "22222222", "8"), "CAM_PFS_NOM", "EVA", "CAM_PFS_APE_2", "ROS"));
    guardaPfs(Almacen.SEPE, per("D", "55555555", "5"));
    // Mixed-case names with Perez unaccented return only code 7, although the SEPE record 55555555
    // carries the same names.
    List r = c.consultaMultiplePorCAFPfs(p("PFS", "CONSULTA_NOMBRE_APELLIDOS", "CONSULTA"), sesion, "Ana", "de la Fuente", "Perez", true, true);
    assertEquals(1, r.size());
    assertEquals("7", ((Map) r.get(0)).get("CAM_PFS_COD"));
    assertEquals(NADA, err());
    // The variant with a null second surname and the trailing "17" returns an empty list and
    // registers IRPFS0012.
    assertEquals(NADA, c.consultaMultiplePorCAFPfs(p, sesion, "ana", "de la fuente", null, false, true, "17"));
    assertEquals(Arrays.asList("IRPFS0012"), err());
    List l = new ArrayList();
    // The same list passed in is returned, filled. Its one hit is code 7, named ANA, which shares
    // the birth date, sex and Social Security number given with Eva.
    assertSame(l, c.consultaMultiplePorNomApe(p("PFS", "CONSULTA_NOMBRE_APELLIDOS", "CONSULTA"), sesion, "Eva", "De la Fuente", "Pérez", null, NAC,
      "M", "08", "12345678", "90", true, true, l, null));
    assertEquals(1, l.size());
    assertEquals("7", ((Map) l.get(0)).get("CAM_PFS_COD"));
    r = c.consultaMultiplePorNomApe(p, sesion, "Ana", "de la Fuente", "Pérez", "08", NAC, null, null, null, null, false, false, new ArrayList(), "PFS");
    assertEquals(1, r.size());
    assertEquals("PROCEDENCIA_CCAA", ((InfoPfs) r.get(0)).getProcedencia());
    assertEquals(NADA, err());
    r = c.consultaMultiplePorNomApe(p, sesion, "Eva", "De la Fuente", "Pérez", null, null, null, null, null, null, true, false, new ArrayList(), "PFS");
    assertEquals(1, r.size());
    assertEquals("7", ((Map) r.get(0)).get("CAM_PFS_COD"));
    assertEquals(NADA, err());
    // Only the parameter row whose MODULO equals the requested module is returned.
    Map pb = m("MODULO", "PFS", "MAX", "50");
    Almacen.SEPE.guarda("PARAM_BUSQUEDA", "1", pb);
    Almacen.SEPE.guarda("PARAM_BUSQUEDA", "2", m("MODULO", "DEM"));
    assertEquals(Arrays.asList(pb), c.consultaParametrosBusquedaSepeE(p, sesion, "PFS"));
    // The collective search on name EVA finds the local record, code 8.
    r = c.consultaMultiplePorColectivos(p, sesion, m("CAM_PFS_NOM", "EVA"));
    assertEquals(1, r.size());
    assertEquals("8", ((Map) r.get(0)).get("CAM_PFS_COD"));
  }

  /** Busqueda en SEPE sin resultado (ERPFS0101) o por encima de LIMIT_ORACLE_SELECT (IRPFS0014, sin filtrar por local). */
  @Test
  public void busquedaSepeVaciaOSobreElLimite() throws Exception {
    guardaPfs(Almacen.SEPE, per("D", "11111111", "7"));
    guardaPfs(Almacen.SEPE, per("D", "55555555", "5"));
    // No SEPE record is named Eva, so the result is empty and ERPFS0101 is registered.
    assertEquals(NADA, c.consultaMultiplePorNomApe(p("PFS", "CONSULTA_NOMBRE_APELLIDOS", "CONSULTA"), sesion, "Eva", null, null, null, null, null, null,
      null, null, false, false, new ArrayList(), "PFS"));
    assertEquals(Arrays.asList("ERPFS0101"), err());
    // Both SEPE records are named ANA, but with a limit of 1 only one comes back, from SEPE, with
    // IRPFS0014.
    sesion.setValor("LIMIT_ORACLE_SELECT", "1");
    List r = c.consultaMultiplePorNomApe(p("PFS", "CONSULTA_NOMBRE_APELLIDOS", "CONSULTA"), sesion, "Ana", null, null, null, null, null, null, null,
      null, false, false, new ArrayList(), "PFS");
    assertEquals(1, r.size());
    assertEquals("PROCEDENCIA_SEPE", ((InfoPfs) r.get(0)).getProcedencia());
    assertEquals(Arrays.asList("IRPFS0014"), err());
  }

  /** Trabajo 20: fichero de respuesta de SEPE filtrado por nacimiento, sexo y Seguridad Social y cotejado con local; sin fichero, ERPFS0115. */
  @Test
  public void leerFicheroConsNomApe() throws Exception {
    for (String n : new String[] {"11111111", "22222222", "33333333", "44444444", "66666666", "77777777"}) {
      // The code equals the document number, so the assert on CAM_PFS_COD reads the number of the
      // line that survived.
      guardaPfs(Almacen.LOCAL, per("D", n, n));
    }
    // Each line other than the first differs in one respect: blank indicator, sex H, another
    // Social Security number, a number not held locally, birth 31 years ago, or placement after an
    // empty line. None of them is returned.
    T3Util.escribeFichero("modulos", "cons/r1.txt", lin("1", "11111111", "12345678", "M", NAC) + lin(" ", "22222222", "12345678", "M", NAC)
      + lin("1", "33333333", "12345678", "H", NAC) + lin("1", "44444444", "87654321", "M", NAC) + lin("1", "55555555", "12345678", "M", NAC)
      + lin("1", "66666666", "12345678", "M", hace(31)) + "\n" + lin("1", "77777777", "12345678", "M", NAC));
    // The filter values read from the process data are the birth date NAC, sex M and Social
    // Security 08-12345678-90.
    p("PFS", "CONSULTA_NOMBRE_APELLIDOS", "CONSULTA").addDatos(m("aParametresConsulta",
      new ArrayList(Arrays.asList(m("CAM_PFS_FEC_NAC_LLI", NAC, "CAM_PFS_SEX_LLI", "M", "CAM_PFS_SSO_LLI", "08-12345678-90")))));
    List r = c.leerFicheroConsNomApe(p, sesion, "modulos/cons/r1");
    assertEquals(1, r.size());
    assertEquals("11111111", ((Map) r.get(0)).get("CAM_PFS_COD"));
    assertEquals("PROCEDENCIA_CCAA", ((InfoPfs) r.get(0)).getProcedencia());
    assertEquals(NADA, err());
    // The missing r2 file gives an empty list and ERPFS0115.
    assertEquals(NADA, c.leerFicheroConsNomApe(p, sesion, "modulos/cons/r2"));
    assertEquals(Arrays.asList("ERPFS0115"), err());
  }

  /** Trabajo 21: agrupacion unica cargada con el codigo de la entidad solicitante; ninguna ERPFS0218, varias ERPFS0219, sin datos ERPFS0049 (ERPFS0062 en CONSULTA). */
  @Test
  public void consultarAgrupacio() throws Exception {
    // Both groupings belong to person 7, and only A1 carries a requesting-entity id, "2".
    Almacen.LOCAL.guarda("AGRUPACION", "1", m("CAM_AGR_COD", "A1", "CAM_PFS_COD", "7", "CAM_ETG_ID_SOL_AGRU", "2"));
    Almacen.LOCAL.guarda("AGRUPACION", "2", m("CAM_AGR_COD", "A2", "CAM_PFS_COD", "7"));
    // The process starts with one data entry {X=Y}. After the call it holds exactly one entry,
    // keyed AGR_AGRUPACION_PF, and the same process is returned.
    p("PFS", "AGRUPACION", "CONSULTA").addDatos(m("X", "Y"));
    assertSame(p, c.consultarAgrupacio(p, sesion, con(new InfoAgrupacionPFS(), "CAM_AGR_COD", "A1")));
    assertEquals(1, p.getDatos().size());
    Map g = (Map) ((Map) p.getDatos(0)).get("AGR_AGRUPACION_PF");
    assertEquals("A1", g.get("CAM_AGR_COD"));
    // The requester id 2 ends up as code BCN1 in CAM_ETG_COD_SOL_AGRU.
    assertEquals("BCN1", g.get("CAM_ETG_COD_SOL_AGRU"));
    assertEquals(NADA, err());
    // An unknown grouping gives ERPFS0218, and person 7's two groupings give ERPFS0219.
    c.consultarAgrupacio(p("PFS", "AGRUPACION", "CONSULTA"), sesion, con(new InfoAgrupacionPFS(), "CAM_AGR_COD", "A9"));
    assertEquals(Arrays.asList("ERPFS0218"), err());
    c.consultarAgrupacio(p("PFS", "AGRUPACION", "CONSULTA"), sesion, con(new InfoAgrupacionPFS(), "CAM_PFS_COD", "7"));
    assertEquals(Arrays.asList("ERPFS0219"), err());
    c.consultarAgrupacio(p("PFS", "AGRUPACION", "CONSULTA"), sesion, new InfoAgrupacionPFS());
    assertEquals(Arrays.asList("ERPFS0049"), err());
    // An empty query gives ERPFS0062 under the CONSULTA process, instead of ERPFS0049 under
    // AGRUPACION.
    p("PFS", "CONSULTA", "CONSULTA");
    assertSame(p, c.consultarAgrupacio(p, sesion, new InfoAgrupacionPFS()));
    assertEquals(Arrays.asList("ERPFS0062"), err());
  }

  /** Solo en SEPE; con identificador nuevo en SEPE (consulta: datos nuevos sin PFS_CAMBIO_ID; alta: persona inexistente); agrupada (ERPFS0109). */
  @Test
  public void consultaPfsSoloSepeIdNuevoYAgrupada() throws Exception {
    guardaPfs(Almacen.SEPE, per("D", "33333333", "3"));
    InfoPfs r = busca("CONSULTA", doc("33333333"));
    assertEquals("PROCEDENCIA_SEPE", r.getProcedencia());
    assertFalse(r.getExisteLocal());
    assertEquals(NADA, r.getErrores());
    assertEquals(NADA, err());
    guardaPfs(Almacen.LOCAL, per("D", "11111111", "7"));
    // SEPE maps D-11111111-H to 22222222, which SEPE holds under the same code 7.
    Almacen.SEPE.guarda("ID_NUEVO_PFS", "D-11111111-H", doc("22222222"));
    guardaPfs(Almacen.SEPE, per("D", "22222222", "7"));
    r = busca("CONSULTA", doc("11111111"));
    assertEquals("22222222", r.get("CAM_PFS_NUM_DOC"));
    assertEquals(NADA, r.getErrores());
    assertEquals(NADA, err());
    // Under ALTA the old number is kept, with NO_EXISTE_PFS and an empty procedencia. As under
    // CONSULTA, no process error is added.
    r = busca("ALTA", doc("11111111"));
    assertEquals("11111111", r.get("CAM_PFS_NUM_DOC"));
    assertEquals(Arrays.asList("NO_EXISTE_PFS"), r.getErrores());
    assertEquals("", r.getProcedencia());
    assertEquals(NADA, err());
    // A person flagged CAM_PFS_IND_AGR "S" in both stores yields PFS_AGRUPADA and ERPFS0109.
    ambos(con(per("D", "44444444", "4"), "CAM_PFS_IND_AGR", "S"));
    assertEquals(Arrays.asList("PFS_AGRUPADA"), busca("CONSULTA", doc("44444444")).getErrores());
    assertEquals(Arrays.asList("ERPFS0109"), err());
  }

  /** No encontrada (ERPFS0048, por documento y por codigo; codigo vacio sin consulta), solo local (ERPFS0062) y enlace Tuxedo caido. */
  @Test
  public void consultaPfsNoEncontradaSoloLocalYEnlaceCaido() throws Exception {
    assertFalse(busca("CONSULTA", doc("99999999")).getExiste());
    assertEquals(Arrays.asList("ERPFS0048"), err());
    assertFalse(c.consultaPfs(p("PFS", "CONSULTA", "CONSULTA"), sesion, "99").getExiste());
    assertEquals(Arrays.asList("ERPFS0048"), err());
    // An empty code is not looked up, so no ERPFS0048 is registered.
    assertFalse(c.consultaPfs(p("PFS", "CONSULTA", "CONSULTA"), sesion, "").getExiste());
    assertEquals(NADA, err());
    // A person found only locally is flagged NO_EXISTE_PFS with ERPFS0062.
    guardaPfs(Almacen.LOCAL, per("D", "11111111", "7"));
    InfoPfs r = busca("CONSULTA", doc("11111111"));
    assertTrue(r.getExisteLocal());
    assertEquals(Arrays.asList("NO_EXISTE_PFS"), r.getErrores());
    assertEquals(Arrays.asList("ERPFS0062"), err());
    guardaPfs(Almacen.SEPE, per("D", "11111111", "7"));
    // With the link down, the local data is still returned, the object reports
    // communication-infrastructure errors and ERPFS0062 is registered.
    SicasWatchDog.setTuxedo(false);
    r = busca("CONSULTA", doc("11111111"));
    assertEquals("ANA", r.get("CAM_PFS_NOM"));
    assertTrue(r.hayErroresInfraestructuraComunicaciones());
    assertEquals(Arrays.asList("ERPFS0062"), err());
  }

  /** Documento tipo "A" fuera de PFS/CONSULTA y DEM/CONSULTAR_POR_IDENTIFICADOR (ERPFS0169), y errores previos, bloquean la consulta. */
  @Test
  public void tipoDocumentoAYErroresPreviosBloquean() throws Exception {
    ambos(per("A", "11111111", "7"));
    InfoPfs a = pfs("A", "11111111", "H", null);
    // The lowercase type "a" is blocked as well under DEM/INSCRIPCION_ABREVIADA, which gives an
    // empty result and ERPFS0169.
    assertTrue(c.consultaPfs(p("DEM", "INSCRIPCION_ABREVIADA", "CONSULTA"), sesion, pfs("a", "11111111", "H", null)).isEmpty());
    assertEquals(Arrays.asList("ERPFS0169"), err());
    assertEquals("7", busca("CONSULTA", a).get("CAM_PFS_COD"));
    assertEquals(NADA, err());
    assertEquals("7", c.consultaPfs(p("DEM", "CONSULTAR_POR_IDENTIFICADOR", "CONSULTA"), sesion, a).get("CAM_PFS_COD"));
    assertEquals(NADA, err());
    // An error already on the process stops the lookup: the result is empty and no further code is
    // added.
    p("PFS", "CONSULTA", "CONSULTA").getMapaMsgErrores().addError("ERPFS0001");
    assertTrue(c.consultaPfs(p, sesion, a).isEmpty());
    assertEquals(Arrays.asList("ERPFS0001"), err());
  }

  /** Duplicados en SEPE con el interruptor Tuxedo apagado (lista vacia y EROFE0238) o el enlace caido (null). */
  @Test
  public void duplicadosRemotosSinTuxedo() throws Exception {
    guardaPfs(Almacen.SEPE, per("X", "11111111", "9"));
    // With the property off, the result is an empty list with EROFE0238. With the link down it is
    // null and no error is added.
    System.setProperty("eecc.tuxedo", "false");
    assertEquals(NADA, c.consultarRemotoDuplicados(p("PFS", "CONSULTA", "CONSULTA"), sesion, doc("11111111")));
    assertEquals(Arrays.asList("EROFE0238"), err());
    System.setProperty("eecc.tuxedo", "true");
    SicasWatchDog.setTuxedo(false);
    assertNull(c.consultarRemotoDuplicados(p("PFS", "CONSULTA", "CONSULTA"), sesion, doc("11111111")));
    assertEquals(NADA, err());
  }

  /** tratarExcepciones: INDICADORES_DIFERENTES da ERPFS0070, otro rechazo ERPFS0049 (datos vacios) y otra excepcion ERPFS0049 (datos null). */
  @Test
  public void tratarExcepcionesTraduceLosRechazos() throws Exception {
    c.tratarExcepciones(p("PFS", "CONSULTA", "CONSULTA"), new DatosException("INDICADORES_DIFERENTES"));
    assertEquals(Arrays.asList("ERPFS0070"), err());
    // INDICADORES_DIFERENTES gives ERPFS0070 and leaves a single empty data entry.
    assertEquals(Arrays.asList(m()), p.getDatos());
    // The history row has the non-numeric code X7. The lookup returns 0 with ERPFS0049 and an
    // empty data entry, the same outcome as the other-rejection case.
    Almacen.LOCAL.guarda("HIST_ID_PFS", "1", m("CAM_PFS_COD", "X7", "CAM_PFS_TIP_DOC_ANT", "D", "CAM_PFS_NUM_DOC_ANT", "2", "CAM_PFS_LET_DOC_ANT", "J"));
    InfoPfs n = con(new InfoPfs(), "CAM_PFS_TIP_DOC_NUE", "D", "CAM_PFS_NUM_DOC_NUE", "2", "CAM_PFS_LET_DOC_NUE", "J");
    assertEquals(0, c.existeIdPfsEnHistorial(p("PFS", "CAMBIO_ID", "CAMBIO_ID"), sesion, n));
    assertEquals(Arrays.asList("ERPFS0049"), err());
    assertEquals(Arrays.asList(m()), p.getDatos());
    // A non-DatosException gives ERPFS0049 with a single null data entry instead of an empty map.
    c.tratarExcepciones(p("PFS", "CONSULTA", "CONSULTA"), new IllegalStateException("x"));
    assertEquals(Arrays.asList("ERPFS0049"), err());
    assertEquals(Arrays.asList((Object) null), p.getDatos());
  }
}
