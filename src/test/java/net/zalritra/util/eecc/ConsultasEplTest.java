/*
 * JUnit checks for ConsultasEpl, the employer lookups. Each test seeds the local and SEPE stores,
 * calls query methods on one ConsultasEpl, and compares selected map fields rendered as text. The
 * cases cover a record in both stores, in one store or in neither, a SEPE answer with a new
 * identifier, the Tuxedo switch off and the link down, date-bounded history with the IREPL0030 row
 * limit, and exception handling. Outcomes are read both from the returned maps and from the
 * process's error and warning maps.
 */
package net.zalritra.util.eecc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stubs.Almacen.LOCAL;
import static stubs.Almacen.SEPE;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.intermediacion.clases.DatosException;
import net.intermediacion.comunicaciones.SicasWatchDog;
import net.obj.InfoEpl;
import net.obj.InfoEpr;
import net.obj.InfoProceso;

import org.junit.Test;

/**
 * Consultas de empleador (trabajos 7, 8 y 9): ramas local/SEPE, limite IREPL0030 y excepciones.
 */
public class ConsultasEplTest extends PruebaEECC {

  /**
   * JUnit builds a fresh test object for each test method, so no state carries between tests
   * through this instance.
   */
  private final ConsultasEpl k = new ConsultasEpl();

  /**
   * Process context for module EPL and process CONSULTA; only the key varies, and assertions later
   * read its message maps.
   */
  private InfoProceso p(String clave) {
    return proceso("EPL", "CONSULTA", clave);
  }

  /**
   * Employer fixture with fixed first parts 0111 and 28. num gets six zeros prefixed, so "5"
   * becomes 0000005, the CAM_EPL_NUM_SEC value asserted for SEPE data later.
   */
  private static InfoEpl c(String num, String ide) {
    return epl("0111", "28", "000000" + num, ide);
  }

  /**
   * Same fixture with one extra field set, e.g. CAM_EPL_CNA 2511 to tell the local copy from the
   * SEPE copy.
   */
  private static InfoEpl c(String num, String ide, String campo, String valor) {
    InfoEpl e = c(num, ide);
    e.put(campo, valor);
    return e;
  }

  /** Lista de los valores de las claves, como texto. */
  private static String v(Object m, String... claves) {
    // Values come out in key order, with missing keys as null, and List.toString gives the
    // bracketed text the assertions compare, e.g. [9999, S, PROCEDENCIA_CCAA].
    List l = new ArrayList();
    for (String s : claves) {
      l.add(((Map) m).get(s));
    }
    return l.toString();
  }

  /**
   * Date shifted from today by the given number of days, formatted dd/MM/yyyy, so the fixtures
   * stay valid whatever day the tests run; f(-1) is yesterday.
   */
  private static String f(int dias) {
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.DAY_OF_MONTH, dias);
    return new SimpleDateFormat("dd/MM/yyyy").format(cal.getTime());
  }

  private static void hist(String tabla, int... dias) {
    // Each offset becomes a local row keyed and tagged in FILA by its position; hist(t, -10, -40)
    // stores rows 0 and 1, dated ten and forty days ago.
    for (int i = 0; i < dias.length; i++) {
      Map m = new HashMap();
      m.put("CAM_HIS_FEC", f(dias[i]));
      m.put("FILA", "" + i);
      LOCAL.guarda(tabla, "" + i, m);
    }
  }

  /**
   * Query holding only the start and end bounds read by the history lookups.
   */
  private static InfoEpl fechas(String ini, String fin) {
    InfoEpl q = new InfoEpl();
    q.put("CAM_EPL_FEC_INI", ini);
    q.put("CAM_EPL_FEC_FIN", fin);
    return q;
  }

  private static List filas(List<Map<String, Object>> l) {
    // Keeps the FILA tags in result order, to show which rows came back.
    List r = new ArrayList();
    for (Map m : l) {
      r.add(m.get("FILA"));
    }
    return r;
  }

  /** Trabajo 7: empleador en local y en SEPE por cada consulta, y tratamiento de cambio de id. */
  @Test
  public void consultaEplLocalYSepe() throws Exception {
    guardaEpr(LOCAL, epr("B1", "ACME"));
    guardaEpl(LOCAL, c("1", "B1", "CAM_EPL_CNA", "2511"));
    guardaEpl(SEPE, c("1", "B1", "CAM_EPL_CNA", "9999"));
    InfoProceso p = p("CONSULTA");
    // The record exists in both stores with a different CNA: consultaEpl returns the SEPE value
    // 9999 yet marks EXISTE_LOCAL S and procedence CCAA.
    assertEquals("[9999, S, PROCEDENCIA_CCAA]", v(k.consultaEpl(p, sesion, c("1", "B1"), epr("B1", null)), "CAM_EPL_CNA",
      "EXISTE_LOCAL", "PROCEDENCIA"));
    HashMap h = k.consultaEplEpr(p, sesion, c("1", "B1"));
    assertEquals("[9999][ACME]", v(h.get("infoEpl"), "CAM_EPL_CNA") + v(h.get("infoEpr"), "CAM_EPR_RAZ_SOC"));
    h = k.consultaEplEprAltaOfe(p, sesion, c("1", "B1"));
    // The offer-registration lookup keeps the local CNA 2511 instead.
    assertEquals("[2511][ACME]", v(h.get("infoEpl"), "CAM_EPL_CNA") + v(h.get("infoEpr"), "CAM_EPR_RAZ_SOC"));
    h = k.consultaLocalEplEprAltaOfe(p, sesion, c("1", "B7"));
    // Asked with employer B7, the local variant still finds account 1 and returns the stored
    // employer id B1.
    assertEquals("[2511][B1]", v(h.get("infoEpl"), "CAM_EPL_CNA") + v(h.get("infoEpr"), "CAM_EPR_IDE"));
    assertEquals("[2511, ACME]", v(k.consultaLocalInformeEpl(p, sesion, c("1", "B1")), "CAM_EPL_CNA", "CAM_EPR_RAZ_SOC"));
    // With an empty employer id, the local report fills in the employer, its id B1 included.
    assertEquals("[2511, ACME, B1]", v(k.consultaLocalInformeEpl(p, sesion, c("1", "")), "CAM_EPL_CNA", "CAM_EPR_RAZ_SOC",
      "CAM_EPR_IDE"));
    assertEquals("[2511, ACME]", v(k.consultaLocalRemotoInformeEpl(p, sesion, c("1", "B1")), "CAM_EPL_CNA",
      "CAM_EPR_RAZ_SOC"));
    assertEquals("[9999, PROCEDENCIA_SEPE]", v(k.consultaRemotoInformeEpl(p, sesion, c("1", "B1")), "CAM_EPL_CNA",
      "PROCEDENCIA"));

    InfoEpl n = c("1", "B1", "ESTADO_OPERACION", "3");
    n.addError("IDENTIFICADOR_NUEVO_EPL");
    InfoEpr r = new InfoEpr();
    // A record in state 3 carrying IDENTIFICADOR_NUEVO_EPL gets the local CNA merged in, while the
    // employer map is filled from local data with EXISTE_EPR_ANT 1.
    k.trataCambioId(p, sesion, n, false, r, false);
    assertEquals("[2511, S, [IDENTIFICADOR_NUEVO_EPL]]", v(n, "CAM_EPL_CNA", "EXISTE_LOCAL", "ERRORES"));
    assertEquals("[B1, ACME, 1]", v(r, "CAM_EPR_IDE", "CAM_EPR_RAZ_SOC", "EXISTE_EPR_ANT"));
    n = c("1", "B1", "ESTADO_OPERACION", "2");
    k.trataCambioIdEpl(p, sesion, n, false);
    r = new InfoEpr();
    k.trataCambioIdEpr(p, sesion, c("1", "B1", "ESTADO_OPERACION", "1"), r, false);
    // States 2 and 1 leave both maps without the local fields.
    assertEquals("[null][null]", v(n, "CAM_EPL_CNA") + v(r, "CAM_EPR_IDE"));
    assertTrue(p.getMapaMsgErrores().isEmpty());
  }

  /** Solo en local: SEPE sin el registro lo anula en consultaEpl; alta de oferta y cuenta provisional. */
  @Test
  public void consultaEplSoloLocal() throws Exception {
    guardaEpr(LOCAL, epr("B1", "ACME"));
    guardaEpl(LOCAL, epl("0000", "00", "0000000", "B1"));
    guardaEpl(LOCAL, c("1", "B1", "CAM_EPL_CNA", "2511"));
    InfoProceso p = p("CONSULTA_EPL_Y_EPR");
    // SEPE lacks the record, so consultaEpl drops the local data: CNA is null and NO_EXISTE_EPL is
    // set, while procedence stays CCAA.
    assertEquals("[null, [NO_EXISTE_EPL], PROCEDENCIA_CCAA]", v(k.consultaEpl(p, sesion, c("1", "B1"), epr("B1", null)),
      "CAM_EPL_CNA", "ERRORES", "PROCEDENCIA"));
    assertEquals("[2511]", v(k.consultaEplEprAltaOfe(p, sesion, c("1", "B1")).get("infoEpl"), "CAM_EPL_CNA"));
    // Empty account parts with employer B1 still yield the 2511 account.
    assertEquals("[2511]", v(k.consultaEplEprAltaOfe(p, sesion, epl("", "", "", "B1")).get("infoEpl"), "CAM_EPL_CNA"));
    InfoEpl sinId = c("1", "");
    HashMap h = k.consultaEplEprAltaOfe(p, sesion, sinId);
    // Without an employer id, the employer ACME is still found, and the caller's query is not
    // given a CAM_EPR_IDE.
    assertEquals("[2511][ACME][null]", v(h.get("infoEpl"), "CAM_EPL_CNA") + v(h.get("infoEpr"), "CAM_EPR_RAZ_SOC")
      + v(sinId, "CAM_EPR_IDE"));
    assertEquals("[[]]", v(k.consultaLocalEplEprAltaOfe(p, sesion, epl("0000", "00", "0000000", "B1")).get("infoEpl"),
      "ERRORES"));
    // The same account parts give no errors for B1 but NO_EXISTE_EPL for B7, so this lookup checks
    // the employer as well.
    assertEquals("[[NO_EXISTE_EPL]]", v(k.consultaLocalEplEprAltaOfe(p, sesion, epl("0000", "00", "0000000", "B7"))
      .get("infoEpl"), "ERRORES"));
    assertTrue(p.getMapaMsgErrores().isEmpty());
  }

  /** Solo en SEPE: datos de SEPE y, sin la cuenta, la ultima cuenta del empresario de SEPE. */
  @Test
  public void consultaEplSoloEnSepe() throws Exception {
    guardaEpr(SEPE, epr("B5", "CINCO"));
    guardaEpl(SEPE, c("5", "B5", "CAM_EPL_FEC_INC_SEP", f(-100)));
    InfoProceso p = p("CONSULTA_EPL_Y_EPR");
    HashMap h = k.consultaEplEpr(p, sesion, c("5", "B5"));
    // Both maps come from SEPE, each marked with SEPE procedence.
    assertEquals("[0000005, PROCEDENCIA_SEPE][CINCO, PROCEDENCIA_SEPE]", v(h.get("infoEpl"), "CAM_EPL_NUM_SEC", "PROCEDENCIA")
      + v(h.get("infoEpr"), "CAM_EPR_RAZ_SOC", "PROCEDENCIA"));
    h = k.consultaEplEprAltaOfe(p, sesion, c("9", "B5"));
    assertEquals("[[NO_EXISTE_EPL]][CINCO]", v(h.get("infoEpl"), "ERRORES") + v(h.get("infoEpr"), "CAM_EPR_RAZ_SOC"));
    // The account asked for is missing, so the employer map gets CAM_EPR_ULT_CUE_COT holding
    // account 5 from SEPE.
    assertEquals("[0000005, PROCEDENCIA_SEPE]", v(((Map) h.get("infoEpr")).get("CAM_EPR_ULT_CUE_COT"), "CAM_EPL_NUM_SEC",
      "PROCEDENCIA"));
    assertTrue(p.getMapaMsgErrores().isEmpty());
  }

  /** SEPE contesta con identificador nuevo: se repite la consulta o se trata el cambio de id. */
  @Test
  public void consultaEplConIdentificadorNuevo() throws Exception {
    guardaEpr(SEPE, epr("B2", "NUEVA"));
    guardaEpl(SEPE, c("2", "B2", "CAM_EPL_CNA", "9999"));
    // SEPE answers a query for account 1 of B1 with account 2 of B2 in state 3.
    SEPE.guarda("ID_NUEVO_EPL", "0111-28-0000001/B1", c("2", "B2", "ESTADO_OPERACION", "3"));
    InfoProceso p = p("CONSULTA_EPL_Y_EPR");
    HashMap h = k.consultaEplEprAltaOfe(p, sesion, c("1", "B1"));
    // With nothing stored locally, the query follows the new identifier to the SEPE data.
    assertEquals("[0000002, B2, PROCEDENCIA_SEPE][NUEVA]", v(h.get("infoEpl"), "CAM_EPL_NUM_SEC", "CAM_EPR_IDE", "PROCEDENCIA")
      + v(h.get("infoEpr"), "CAM_EPR_RAZ_SOC"));
    // The remote report returns the new identifier with ESTADO_OPERACION 0, not the 3 that SEPE
    // gave.
    assertEquals("[0000002, B2, 0]", v(k.consultaRemotoInformeEpl(p, sesion, c("1", "B1")), "CAM_EPL_NUM_SEC", "CAM_EPR_IDE",
      "ESTADO_OPERACION"));
    assertTrue(p.getMapaMsgErrores().isEmpty());

    guardaEpl(LOCAL, c("2", "B2", "CAM_EPL_CNA", "2511"));
    guardaEpr(LOCAL, epr("B2", "NUEVA"));
    h = k.consultaEplEpr(p, sesion, c("1", "B1"));
    // Once the new account is stored locally, the new-id code stays in ERRORES, the local CNA is
    // merged in and the employer gets EXISTE_EPR_ANT 1.
    assertEquals("[0000002, 2511, S, [IDENTIFICADOR_NUEVO_EPL]]", v(h.get("infoEpl"), "CAM_EPL_NUM_SEC", "CAM_EPL_CNA",
      "EXISTE_LOCAL", "ERRORES"));
    assertEquals("[B2, NUEVA, 1, PROCEDENCIA_CCAA]", v(h.get("infoEpr"), "CAM_EPR_IDE", "CAM_EPR_RAZ_SOC", "EXISTE_EPR_ANT",
      "PROCEDENCIA"));
    assertTrue(p.getMapaMsgErrores().isEmpty());
    guardaEpl(LOCAL, c("1", "B1"));
    // With the old account stored locally too, consultaEpl appends ERROR GENERAL REMOTO after the
    // new-id code and reports local procedence.
    assertEquals("[[IDENTIFICADOR_NUEVO_EPL, ERROR GENERAL REMOTO], PROCEDENCIA_CCAA]", v(k.consultaEpl(p, sesion, c("1", "B1"),
      new InfoEpr()), "ERRORES", "PROCEDENCIA"));
  }

  /** En ninguna parte: solo el empresario inexistente se traduce; con mensajes ya puestos no se busca la ultima cuenta. */
  @Test
  public void consultaEplInexistente() throws Exception {
    InfoProceso p = p("CONSULTA");
    // Found nowhere: procedence is an empty string, and the employer id is copied from the query.
    assertEquals("[[NO_EXISTE_EPL], , B9]", v(k.consultaEpl(p, sesion, c("9", "B9"), epr("B9", null)), "ERRORES", "PROCEDENCIA",
      "CAM_EPR_IDE"));
    assertEquals("[[NO_EXISTE_EPL]]", v(k.consultaRemotoInformeEpl(p, sesion, c("9", "B9")), "ERRORES"));
    assertTrue(p.getMapaMsgErrores().isEmpty());
    HashMap h = k.consultaEplEprAltaOfe(p, sesion, c("9", "B9"));
    assertEquals("[[NO_EXISTE_EPL]][[NO_EXISTE_EPR], null]", v(h.get("infoEpl"), "ERRORES") + v(h.get("infoEpr"), "ERRORES",
      "CAM_EPR_ULT_CUE_COT"));
    // Only EREPR0015 reaches the error map; the account's NO_EXISTE_EPL does not.
    assertEquals(Arrays.asList("EREPR0015"), codigos(p.getMapaMsgErrores()));
    guardaEpr(SEPE, epr("B9", "NUEVE"));
    guardaEpl(SEPE, c("7", "B9"));
    // The employer is now in SEPE with account 7, yet CAM_EPR_ULT_CUE_COT stays null, because p
    // already holds EREPR0015 from the earlier call.
    assertEquals("[NUEVE, null]", v(k.consultaEplEprAltaOfe(p, sesion, c("8", "B9")).get("infoEpr"), "CAM_EPR_RAZ_SOC",
      "CAM_EPR_ULT_CUE_COT"));
  }

  /** Tuxedo apagado: no se pregunta a SEPE y consultaEpl deja IREPL0005 en el registro, no en los mensajes. */
  @Test
  public void consultaEplSinTuxedo() throws Exception {
    // Read by UtilesReglas.conexionTuxedo; it turns off SEPE queries for every call below.
    System.setProperty("eecc.tuxedo", "false");
    guardaEpl(LOCAL, c("1", "B1"));
    guardaEpl(SEPE, c("2", "B2"));
    InfoProceso p = p("CONSULTA_EPL_Y_EPR");
    assertEquals("[[IREPL0005], S]", v(k.consultaEpl(p, sesion, c("1", "B1"), epr("B1", null)), "ERRORES", "EXISTE_LOCAL"));
    // IREPL0005 goes into the record's ERRORES, after NO_EXISTE_EPL when the record is only in
    // SEPE.
    assertEquals("[[NO_EXISTE_EPL, IREPL0005]]", v(k.consultaEpl(p, sesion, c("2", "B2"), epr("B2", null)), "ERRORES"));
    assertEquals("[[NO_EXISTE_EPL]]", v(k.consultaEplEprAltaOfe(p, sesion, c("2", "B2")).get("infoEpl"), "ERRORES"));
    // Even without a SEPE query, the remote report gives SEPE procedence.
    assertEquals("[PROCEDENCIA_SEPE]", v(k.consultaRemotoInformeEpl(p, sesion, c("2", "B2")), "PROCEDENCIA"));
    assertTrue(p.getMapaMsgErrores().isEmpty());
  }

  /** Enlace Tuxedo caido: el error de comunicaciones se conserva y se traduce; el dato local se mantiene. */
  @Test
  public void consultaEplSinEnlace() throws Exception {
    // Marks the SEPE link as down, as opposed to the switch being turned off.
    SicasWatchDog.setTuxedo(false);
    guardaEpr(LOCAL, epr("B2", "DOS"));
    guardaEpl(LOCAL, c("1", "B1"));
    guardaEpl(SEPE, c("2", "B2"));
    InfoProceso p = p("CONSULTA");
    String caido = "[[ERROR GENERAL REMOTO], PROCEDENCIA_SEPE]";
    assertEquals(caido, v(k.consultaEpl(p, sesion, c("2", "B2"), epr("B2", null)), "ERRORES", "PROCEDENCIA"));
    assertEquals(caido, v(k.consultaRemotoInformeEpl(p, sesion, c("2", "B2")), "ERRORES", "PROCEDENCIA"));
    // The local record comes back with an empty error list and adds nothing to the messages.
    assertEquals("[[], S]", v(k.consultaEpl(p, sesion, c("1", "B1"), epr("B1", null)), "ERRORES", "EXISTE_LOCAL"));
    // Each failing SEPE call adds one EREPR0025: two so far, and a third after
    // consultaEplEprAltaOfe below.
    assertEquals(Arrays.asList("EREPR0025", "EREPR0025"), codigos(p.getMapaMsgErrores()));
    HashMap h = k.consultaEplEprAltaOfe(p, sesion, c("2", "B2"));
    assertEquals(caido + "[DOS, null]", v(h.get("infoEpl"), "ERRORES", "PROCEDENCIA") + v(h.get("infoEpr"), "CAM_EPR_RAZ_SOC",
      "CAM_EPR_ULT_CUE_COT"));
    assertEquals(Arrays.asList("EREPR0025", "EREPR0025", "EREPR0025"), codigos(p.getMapaMsgErrores()));
  }

  /** Trabajo 8: empleador en fecha, lista de NIF, gestion, lectura, ofertas y cuenta provisional. */
  @Test
  public void otrasConsultasEpl() throws Exception {
    InfoEpl e = c("1", "B1", "CAM_EPL_FEC_INC_SEP", f(-30));
    e.put("CAM_EPL_FEC_DES", f(-1));
    guardaEpl(LOCAL, e);
    guardaEpl(LOCAL, c("2", "B1"));
    LOCAL.guarda("OFE", "1", c("2", "B1"));
    InfoProceso p = p("CONSULTA");
    InfoEpl r = k.consultaEmpleadorEnFecha(p, sesion, c("1", "B1", "CAM_EPL_FEC_REF", f(0)));
    // Account 1 was deactivated yesterday, so at today's reference date the lookup flags
    // EPL_DESACTIVADO_EN_FECHA.
    assertEquals("[[EPL_DESACTIVADO_EN_FECHA]]", v(r, "ERRORES"));
    InfoEpl q = new InfoEpl();
    q.put("LISTA_NIF", Arrays.asList("B1", "B9"));
    // One entry per NIF asked, B9 included, although only B1 is stored.
    assertEquals(2, ((List) k.consultaListaNIF(q, p, sesion).get("LISTA_EPL")).size());
    // CAM_EPL_IND_OFE is S for account 2, which has a stored offer, and N for account 1.
    assertEquals("[S][N]", v(k.consultaGestionCC(c("2", "B1"), p, sesion), "CAM_EPL_IND_OFE")
      + v(k.consultaGestionCC(c("1", "B1"), p, sesion), "CAM_EPL_IND_OFE"));
    assertEquals("[" + f(-1) + ", PROCEDENCIA_CCAA]", v(k.consultaEmpleador(c("1", "B1"), p, sesion), "CAM_EPL_FEC_DES",
      "PROCEDENCIA"));
    assertTrue(k.tieneEplOfertasEnComunidad(p, sesion, c("2", "B1")));
    assertFalse(k.tieneEplOfertasEnComunidad(p, sesion, c("1", "B1")));
    // With a null employer id, no offers are found.
    assertFalse(k.tieneEplOfertasEnComunidad(p, sesion, c("2", null)));
    assertTrue(k.esCuentaCotizacionProvisional("0000", "00", "0000000"));
    assertFalse(k.esCuentaCotizacionProvisional("0000", "00", "0000001"));
    // A null first part is never provisional, whatever the other parts are.
    assertFalse(k.esCuentaCotizacionProvisional(null, "00", "0000000"));
    // The deactivation code enters the error map as it is, with no other code alongside.
    assertEquals(Arrays.asList("EPL_DESACTIVADO_EN_FECHA"), codigos(p.getMapaMsgErrores()));
  }

  /** Trabajo 9: historicos de cambios de NIF y de cuenta entre dos fechas. */
  @Test
  public void historicoEmpleadorPorFechas() {
    hist("HIST_NIF_EPL", -10, -40, -5, 1);
    hist("HIST_CCC_EPL", -50, -20);
    // A limit of 10 is above every row count here, so no warning is expected.
    sesion.setValor("LIMIT_ORACLE_SELECT", "10");
    InfoProceso p = p("CONSULTA");
    // The range is from 20 days ago to today. NIF rows at -10 and -5 (rows 0 and 2) fall in it,
    // while -40 is before it and +1 after it. The CCC row at exactly -20 (row 1) counts, so the
    // start bound is inclusive.
    assertEquals(Arrays.asList("0", "2"), filas(k.consultaHistoricoEmpleadorNIFByFechas(fechas(f(-20), f(0)), p, sesion)));
    assertEquals(Arrays.asList("1"), filas(k.consultaHistoricoEmpleadorCCCByFechas(fechas(f(-20), f(0)), p, sesion)));
    assertTrue(p.getMapaMsgAdvertencias().isEmpty());
    assertTrue(p.getMapaMsgErrores().isEmpty());
  }

  /** Limite IREPL0030: alcanzado avisa con el limite, sin alcanzar no, y no numerico da EREPL0011. */
  @Test
  public void limiteHistoricoEpl() {
    hist("HIST_NIF_EPL", -3, -2, -1);
    hist("HIST_CCC_EPL", -3, -2, -1);
    InfoEpl q = fechas(f(-5), f(0));
    InfoProceso p = p("CONSULTA");
    // With a limit of 3 and exactly 3 matches, each query adds IREPL0030 with parameter 3. CAM_PAR
    // is keyed by code, so the second call overwrites the first entry and one entry remains.
    sesion.setValor("LIMIT_ORACLE_SELECT", "3");
    assertEquals(3, k.consultaHistoricoEmpleadorNIFByFechas(q, p, sesion).size());
    assertEquals(3, k.consultaHistoricoEmpleadorCCCByFechas(q, p, sesion).size());
    assertEquals(Arrays.asList("IREPL0030", "IREPL0030"), codigos(p.getMapaMsgAdvertencias()));
    assertEquals(Collections.singletonMap("IREPL0030", Arrays.asList("3")), p.getMapaMsgAdvertencias().get("CAM_PAR"));
    // A fresh process, so the earlier warnings are not counted.
    p = p("CONSULTA");
    sesion.setValor("LIMIT_ORACLE_SELECT", "4");
    // A limit of 4 is above the 3 rows, so there is no warning.
    assertEquals(3, k.consultaHistoricoEmpleadorNIFByFechas(q, p, sesion).size());
    assertTrue(p.getMapaMsgAdvertencias().isEmpty());
    sesion.setValor("LIMIT_ORACLE_SELECT", "x");
    // A non-numeric limit makes the query return null and adds EREPL0011 as an error, not as a
    // warning.
    assertNull(k.consultaHistoricoEmpleadorCCCByFechas(q, p, sesion));
    assertEquals(Arrays.asList("EREPL0011"), codigos(p.getMapaMsgErrores()));
    assertTrue(p.getMapaMsgAdvertencias().isEmpty());
  }

  /** tratarExcepciones: INDICADORES_DIFERENTES da EREPL0020, otra DatosException EREPL0011 y datos vacios, otra excepcion datos nulos; sin servidor, informe vacio. */
  @Test
  public void excepcionesDeDatosEpl() throws Exception {
    InfoProceso p = p("CONSULTA");
    // INDICADORES_DIFERENTES becomes EREPL0020, and an entry is added to p's data list.
    k.tratarExcepciones(p, new DatosException("INDICADORES_DIFERENTES"));
    assertNull(k.consultaListaNIF(new InfoEpl(), p, sesion));
    // A NIF query without a list and a history query with an impossible date each return null and
    // add EREPL0011.
    assertNull(k.consultaHistoricoEmpleadorCCCByFechas(fechas("31/02/2020", f(0)), p, sesion));
    assertEquals(Arrays.asList("EREPL0020", "EREPL0011", "EREPL0011"), codigos(p.getMapaMsgErrores()));
    // One data entry per handled exception, in call order: empty maps for the first two and null
    // for the third.
    assertEquals(Arrays.asList(new HashMap(), new HashMap(), null), p.getDatos());
    sinServidor();
    assertTrue(k.consultaLocalRemotoInformeEpl(p, sesion, c("1", "B1")).isEmpty());
    // With no server, the report comes back as an empty map and a fourth error code, EREPL0011, is
    // recorded.
    assertEquals("EREPL0011", codigos(p.getMapaMsgErrores()).get(3));
  }
}
