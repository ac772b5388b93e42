/*
 * Tests ConsultasEpr, the employer queries, against two in-memory stores, Almacen.LOCAL and
 * Almacen.SEPE, which are filled through helpers inherited from PruebaEECC. Each test stores
 * records built with r, queries with a bare identifier from q, and runs the call under an
 * InfoProceso from consulta or proceso. It then checks the returned fields, the procedencia, the
 * error keys on the returned object and the message codes gathered on the process. Some tests set
 * the eecc.tuxedo system property or call SicasWatchDog.setTuxedo(false) to reach the branches
 * where the remote side is switched off or unreachable.
 */
package net.zalritra.util.eecc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.util.T3Util;
import net.intermediacion.clases.DatosException;
import net.intermediacion.comunicaciones.SicasWatchDog;
import net.obj.InfoEpl;
import net.obj.InfoEpr;
import net.obj.InfoError;
import net.obj.InfoProceso;

import org.junit.Test;

import stubs.Almacen;

/**
 * Consultas de empresario (trabajos 1 a 6) y sus ramas local/SEPE, avisos y codigos de retorno.
 */
public class ConsultasEprTest extends PruebaEECC {

  /**
   * JUnit 4 builds a new test-class instance for each test method, so every test gets its own
   * ConsultasEpr.
   */
  private final ConsultasEpr c = new ConsultasEpr();

  /**
   * Raw empty list used as the expected value. List equality compares elements, so any empty list
   * returned by the code matches it.
   */
  private static final List NADA = Collections.EMPTY_LIST;

  /**
   * Builds an employer through epr and then copies the alternating key/value pairs onto it. kv
   * must have an even length, or kv[i + 1] throws ArrayIndexOutOfBoundsException. For example,
   * r("A1", "ACME", "CAM_EPR_MUN", "08019") adds one entry, CAM_EPR_MUN=08019.
   */
  private static InfoEpr r(String ide, String raz, String... kv) {
    InfoEpr e = epr(ide, raz);
    for (int i = 0; i < kv.length; i += 2) {
      e.put(kv[i], kv[i + 1]);
    }
    return e;
  }

  /**
   * The query holds only CAM_EPR_IDE, so every other field a test asserts must come from the
   * stores through the method under test.
   */
  private static InfoEpr q(String ide) {
    InfoEpr e = new InfoEpr();
    e.put("CAM_EPR_IDE", ide);
    return e;
  }

  /**
   * Builds the standard EPR query process, with CONSULTA as both process and key. The return-code
   * and change-of-identifier tests compare it with processes such as CAMBIO_ID and EPL/ALTA.
   */
  private InfoProceso consulta() {
    return proceso("EPR", "CONSULTA", "CONSULTA");
  }

  /**
   * Formats today shifted by d days as dd/MM/yyyy, so date windows stay valid whenever the tests
   * run. For example, dia(-1) is yesterday and dia(0) is today.
   */
  private static String dia(int d) {
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.DAY_OF_MONTH, d);
    return new SimpleDateFormat("dd/MM/yyyy").format(cal.getTime());
  }

  /**
   * Keeps the order of the returned maps, so the assertions also check the order in which the code
   * returns identifiers.
   */
  private static List ids(List l) {
    List r = new java.util.ArrayList();
    for (Object o : l) {
      r.add(((Map) o).get("CAM_EPR_IDE"));
    }
    return r;
  }

  /** Trabajo 1: empresario local activo que SEPE tambien conoce, por cada consulta. */
  @Test
  public void consultaEprLocalYSepe() throws Exception {
    // Local holds municipio and CAF, while SEPE holds a different razon social and a phone. The
    // merged consulta shows SEPE's name and phone on top of the local municipio.
    guardaEpr(Almacen.LOCAL, r("A1", "ACME", "CAM_EPR_MUN", "08019", "CAM_EPR_CAF", "B1"));
    guardaEpr(Almacen.SEPE, r("A1", "ACME SEPE", "CAM_EPR_TEL", "930000000"));
    InfoProceso p = consulta();
    InfoEpr e = c.consultaEpr(p, sesion, q("A1"));
    assertEquals("ACME SEPE", e.get("CAM_EPR_RAZ_SOC"));
    assertEquals("08019", e.get("CAM_EPR_MUN"));
    assertEquals("930000000", e.get("CAM_EPR_TEL"));
    // Procedencia stays CCAA because a local record exists, even though SEPE fields were merged
    // in.
    assertEquals("PROCEDENCIA_CCAA", e.getProcedencia());
    assertEquals(NADA, e.getErrores());
    // consultaClavesEpr returns only local key data: the local name, without the municipio.
    e = c.consultaClavesEpr(p, sesion, q("A1"));
    assertEquals("ACME", e.get("CAM_EPR_RAZ_SOC"));
    assertFalse(e.containsKey("CAM_EPR_MUN"));
    e = c.consultaDatosPrincipalesEpr(p, sesion, q("A1"));
    assertEquals("B1", e.get("CAM_EPR_CAF"));
    // The procedencia set on the input survives consultaDomicilioEpr, which returns the address
    // but no razon social.
    InfoEpr in = q("A1");
    in.setProcedencia("PROCEDENCIA_SEPE");
    e = c.consultaDomicilioEpr(p, sesion, in);
    assertEquals("08019", e.get("CAM_EPR_MUN"));
    assertFalse(e.containsKey("CAM_EPR_RAZ_SOC"));
    assertEquals("PROCEDENCIA_SEPE", e.getProcedencia());
    e = c.consultaLocalInformeEpr(p, sesion, q("A1"));
    assertEquals("ACME", e.get("CAM_EPR_RAZ_SOC"));
    assertTrue(e.getExisteLocal());
    assertEquals("ACME SEPE", c.consultaLocalRemotoInformeEpr(p, sesion, q("A1")).get("CAM_EPR_RAZ_SOC"));
    // The remote informe returns the SEPE record alone, so the local municipio is absent and the
    // procedencia is SEPE.
    e = c.consultaRemotoInformeEpr(p, sesion, q("A1"));
    assertEquals("ACME SEPE", e.get("CAM_EPR_RAZ_SOC"));
    assertEquals("PROCEDENCIA_SEPE", e.getProcedencia());
    assertFalse(e.containsKey("CAM_EPR_MUN"));
    assertEquals(NADA, codigos(p.getMapaMsgErrores()));

    // With the flag false and the input already marked IDENTIFICADOR_NUEVO_EPR, trataCambioId
    // copies the local record over the input (name ACME) and sets EXISTE_EPR_ANT to "1". It
    // appends EXISTE_EPR after the existing error and registers IREPR0012 and then EREPR0022 on
    // the process.
    InfoProceso pc = proceso("EPR", "CAMBIO_ID", "EXISTE_EPR");
    InfoEpr s = r("A1", "ACME SEPE");
    s.addError("IDENTIFICADOR_NUEVO_EPR");
    s.setProcedencia("PROCEDENCIA_SEPE");
    c.trataCambioId(pc, sesion, s, false);
    assertEquals("ACME", s.get("CAM_EPR_RAZ_SOC"));
    assertEquals("1", s.get("EXISTE_EPR_ANT"));
    assertEquals(Arrays.asList("IDENTIFICADOR_NUEVO_EPR", "EXISTE_EPR"), s.getErrores());
    assertEquals(Arrays.asList("IREPR0012", "EREPR0022"), codigos(pc.getMapaMsgErrores()));
  }

  /** Trabajo 2: informe con cuentas, local (cuentas locales) y remoto (cuentas de SEPE). */
  @Test
  public void consultaInformeEplsEprLocalYRemoto() throws Exception {
    // A1 has two local accounts (sequences 1 and 3) and B2 has one; SEPE has a single A1 account
    // in province 17.
    guardaEpr(Almacen.LOCAL, r("A1", "ACME"));
    guardaEpl(Almacen.LOCAL, epl("0111", "08", "1", "A1"));
    guardaEpl(Almacen.LOCAL, epl("0111", "08", "2", "B2"));
    guardaEpl(Almacen.LOCAL, epl("0111", "08", "3", "A1"));
    guardaEpr(Almacen.SEPE, r("A1", "ACME SEPE"));
    guardaEpl(Almacen.SEPE, epl("0111", "17", "9", "A1"));
    InfoProceso p = consulta();
    // The local informe lists only A1's two local accounts, with sequence 3 in the second
    // position.
    InfoEpr e = c.consultaLocalInformeEplsEpr(p, sesion, q("A1"));
    List l = (List) e.get("LISTA_NCC");
    assertEquals(2, l.size());
    assertEquals("3", ((Map) l.get(1)).get("CAM_EPL_NUM_SEC"));
    // The remote informe takes SEPE's name and lists only the SEPE account.
    e = c.consultaRemotoInformeEplsEpr(p, sesion, q("A1"));
    assertEquals("ACME SEPE", e.get("CAM_EPR_RAZ_SOC"));
    l = (List) e.get("LISTA_NCC");
    assertEquals(1, l.size());
    assertEquals("17", ((Map) l.get(0)).get("CAM_EPL_PRO_COT"));
    assertEquals(NADA, codigos(p.getMapaMsgErrores()));
  }

  /** Trabajo 3: duplicados por CAF y municipio (o solo CAF), empleadores (activos) y ofertas del empresario. */
  @Test(timeout = 10000)
  public void comprobacionesDeEmpresario() throws Exception {
    // All three employers share CAF C1; only A1 and A3 also share municipio M1.
    guardaEpr(Almacen.LOCAL, r("A1", "X", "CAM_EPR_CAF", "C1", "CAM_EPR_MUN", "M1"));
    guardaEpr(Almacen.LOCAL, r("A2", "Y", "CAM_EPR_CAF", "C1", "CAM_EPR_MUN", "M2"));
    guardaEpr(Almacen.LOCAL, r("A3", "Z", "CAM_EPR_CAF", "C1", "CAM_EPR_MUN", "M1"));
    // A1's only account carries yesterday's CAM_EPL_FEC_DES, so A1 counts as having employers but
    // not active ones.
    InfoEpl baja = epl("0111", "08", "1", "A1");
    baja.put("CAM_EPL_FEC_DES", dia(-1));
    guardaEpl(Almacen.LOCAL, baja);
    // The offer stored under OFE points at A2, which has no accounts.
    Map ofe = new HashMap();
    ofe.put("CAM_EPR_IDE", "A2");
    Almacen.LOCAL.guarda("OFE", "1", ofe);
    InfoProceso p = consulta();
    // The probe employer N is never stored; matching on CAF plus municipio returns A1 and A3 in
    // that order.
    assertEquals(Arrays.asList("A1", "A3"), ids(c.consultaDuplicidadesEpr(p, sesion, r("N", "N", "CAM_EPR_CAF", "C1", "CAM_EPR_MUN", "M1"))));
    // existenDuplicadosEpr is true for M2 because of A2 and false for M3. A null municipio falls
    // back to matching on CAF alone.
    assertTrue(c.existenDuplicadosEpr("C1", "M2", sesion));
    assertFalse(c.existenDuplicadosEpr("C1", "M3", sesion));
    assertEquals(Arrays.asList("A1", "A2", "A3"), ids(c.consultaDuplicidadesEpr(p, sesion, r("N", "N", "CAM_EPR_CAF", "C1"))));
    assertTrue(c.existenDuplicadosEpr("C1", null, sesion));
    assertTrue(c.tieneEprEmpleadoresEnComunidad(p, sesion, q("A1")));
    assertFalse(c.tieneEprEmpleadoresActivosEnComunidad(p, sesion, q("A1")));
    assertFalse(c.tieneEprEmpleadoresEnComunidad(p, sesion, q("A2")));
    assertTrue(c.tieneEprOfertasEnComunidad(p, sesion, q("A2")));
    assertFalse(c.tieneEprOfertasEnComunidad(p, sesion, q("A1")));
    assertEquals(NADA, codigos(p.getMapaMsgErrores()));
  }

  /** Trabajo 4: SEPE contesta codigo 4 para un empresario que no esta en local. */
  @Test
  public void codigoRetorno4SinEmpresarioLocal() throws Exception {
    // SEPE answers with CODIGO_RETORNO 4, and there is no local record for A1.
    guardaEpr(Almacen.SEPE, r("A1", "ACME", "CODIGO_RETORNO", "4"));
    // Registers the session text for EREPR0015 before the lookup runs.
    sesion.setElemento("ERRORES", "EREPR0015", "EL EMPRESARIO INTRODUCIDO NO EXISTE");
    InfoProceso p = consulta();
    InfoEpr e = c.consultaEpr(p, sesion, q("A1"));
    assertEquals(4, c.getCodigoRetorno(e.getErrores()));
    HashMap datos = new HashMap();
    // The control fills datos with the identifier and replaces the error list with
    // NO_EXISTE_EPR_CODE_RETORNO_4. It keeps the SEPE data and registers AREPR0002 as a warning
    // with parameter A1 under CAM_PAR, not as an error.
    e = c.puntoControlCodeRetorno(datos, e, p, sesion);
    assertEquals("A1", datos.get("CAM_EPR_IDE"));
    assertEquals(Arrays.asList("NO_EXISTE_EPR_CODE_RETORNO_4"), e.getErrores());
    assertEquals("PROCEDENCIA_SEPE", e.getProcedencia());
    assertEquals("ACME", e.get("CAM_EPR_RAZ_SOC"));
    assertEquals(Arrays.asList("AREPR0002"), codigos(p.getMapaMsgAdvertencias()));
    assertEquals(Arrays.asList("A1"), ((Map) p.getMapaMsgAdvertencias().get("CAM_PAR")).get("AREPR0002"));
    assertEquals(NADA, codigos(p.getMapaMsgErrores()));
    // A list holding both identifier-change markers yields 5, and a list with only an unrelated
    // entry yields -1.
    assertEquals(5, c.getCodigoRetorno(Arrays.asList("X", "SIN_CAMBIO_ID_EMPRESARIO_EMPRESA", "CAMBIO_ID_EMPRESARIO_EMPRESA")));
    assertEquals(-1, c.getCodigoRetorno(Arrays.asList("X")));
    // Solo se quita el codigo de advertencia; los demas errores quedan.
    p = consulta();
    p.getMapaMsgErrores().addError("EREPR0032");
    p.getMapaMsgErrores().addError("AREPR0002", Arrays.asList("A1"));
    c.puntoControlCodeRetorno(new HashMap(), c.consultaEpr(p, sesion, q("A1")), p, sesion);
    assertEquals(Arrays.asList("EREPR0032"), codigos(p.getMapaMsgErrores()));
  }

  /** Trabajo 5: ultima cuenta (SEPE), agencias, parametros de busqueda y cambios de identificador. */
  @Test
  public void otrasConsultasDeEmpresario() throws Exception {
    // The SEPE accounts are stored newest first: b started 5 days ago and is stored before a,
    // which started 10 days ago. The result is b, so the choice follows CAM_EPL_FEC_INC_SEP rather
    // than storage order, and the local copy of a does not win.
    guardaEpr(Almacen.SEPE, r("A1", "ACME"));
    InfoEpl a = epl("0111", "08", "1", "A1");
    a.put("CAM_EPL_FEC_INC_SEP", dia(-10));
    InfoEpl b = epl("0111", "08", "2", "A1");
    b.put("CAM_EPL_FEC_INC_SEP", dia(-5));
    guardaEpl(Almacen.SEPE, b);
    guardaEpl(Almacen.SEPE, a);
    guardaEpl(Almacen.LOCAL, a);
    InfoProceso p = consulta();
    InfoEpl u = c.consultaUltimaCuentaCotizacionEpr(p, sesion, q("A1"));
    assertEquals("2", u.get("CAM_EPL_NUM_SEC"));
    assertEquals("PROCEDENCIA_SEPE", u.getProcedencia());

    // Identifier changes happened 3, 30 and 0 days ago; only A1 and A3 fall inside the window used
    // below.
    guardaEpr(Almacen.LOCAL, r("A1", "ACME", "CAM_EPR_FEC_CAM_IDE", dia(-3)));
    guardaEpr(Almacen.LOCAL, r("A2", "B", "CAM_EPR_FEC_CAM_IDE", dia(-30)));
    guardaEpr(Almacen.LOCAL, r("A3", "C", "CAM_EPR_FEC_CAM_IDE", dia(0)));
    // Agencies are stored per employer; the query for A1 returns only AG1.
    Almacen.LOCAL.guarda("AGENCIA", "1", r("A1", null, "CAM_AGE_NOM", "AG1"));
    Almacen.LOCAL.guarda("AGENCIA", "2", r("A2", null, "CAM_AGE_NOM", "AG2"));
    List ags = (List) c.consultaAgenciaEpr(q("A1"), p, sesion).get("LISTA_AGENCIAS");
    assertEquals(1, ags.size());
    assertEquals("AG1", ((Map) ags.get(0)).get("CAM_AGE_NOM"));

    // Two search-parameter rows exist, for modules EPR and PFS. Only the EPR row is returned.
    Map pb = new HashMap();
    pb.put("MODULO", "EPR");
    Almacen.SEPE.guarda("PARAM_BUSQUEDA", "1", pb);
    Map pb2 = new HashMap();
    pb2.put("MODULO", "PFS");
    Almacen.SEPE.guarda("PARAM_BUSQUEDA", "2", pb2);
    assertEquals(Arrays.asList(pb), c.consultaParametrosBusquedaSepeE(p, sesion));

    // A limit of 10 is above the two matches, so no IREPR0052 warning is raised (compare
    // avisoLimiteCambiosId).
    sesion.setValor("LIMIT_ORACLE_SELECT", "10");
    assertEquals(Arrays.asList("A1", "A3"), ids(c.consultaCanvisIdEpr(p, sesion, dia(-7), dia(0))));
    assertEquals(NADA, codigos(p.getMapaMsgAdvertencias()));
    assertEquals(NADA, codigos(p.getMapaMsgErrores()));
  }

  /** Trabajo 6: ficheros de respuesta de SEPE (empresario y empleadores) y fichero que falta. */
  @Test
  public void leerFicheroConsEplEpr() throws Exception {
    // Builds one fixed-width employer line with field widths 10, 40, 2, 30, 5, 2, 5, 5 and 9. The
    // asserts read the razon social from the second field, the municipio from the seventh and the
    // phone from the last.
    String lin = String.format("%-10s%-40s%-2s%-30s%-5s%-2s%-5s%-5s%-9s", "A1", "ACME SA", "CL", "MAYOR", "3", "08", "08019", "08001", "930000000");
    // The base path usuarios/tx1 is read as two files: <base>_epr.txt for the employer and
    // <base>.txt for the accounts.
    T3Util.escribeFichero("usuarios", "/tx1_epr.txt", lin + "\n");
    // Of the three non-empty account lines, only the two before the blank line come back. The
    // first yields sequence 1234567, CNA 62110 and de-registration date 05/05/2020.
    T3Util.escribeFichero("usuarios", "/tx1.txt", "01110812345676211005/05/2020\n0521170000001\n\n0111089999999\n");
    InfoProceso p = consulta();
    InfoEpr e = c.leerFicheroConsEplEpr(p, sesion, "usuarios/tx1");
    assertEquals("ACME SA", e.get("CAM_EPR_RAZ_SOC"));
    assertEquals("08019", e.get("CAM_EPR_MUN"));
    assertEquals("930000000", e.get("CAM_EPR_TEL"));
    assertEquals("PROCEDENCIA_SEPE", e.get("PROCEDENCIA"));
    List l = (List) e.get("LISTA_EPL");
    assertEquals(2, l.size());
    InfoEpl x = (InfoEpl) l.get(0);
    assertEquals("1234567", x.get("CAM_EPL_NUM_SEC"));
    assertEquals("62110", x.get("CAM_EPL_CNA"));
    assertEquals("05/05/2020", x.get("CAM_EPL_FEC_DES"));
    // Each account takes CAM_EPR_IDE from the employer file, not from its own line.
    assertEquals("A1", x.get("CAM_EPR_IDE"));
    assertEquals("0521", ((Map) l.get(1)).get("CAM_EPL_REG_COT"));
    assertEquals(NADA, codigos(p.getMapaMsgErrores()));

    // tx2 has no files, and tx3 has only the employer file. Both give an empty result, and each
    // adds one ERPFS0038.
    assertTrue(c.leerFicheroConsEplEpr(p, sesion, "usuarios/tx2").isEmpty());
    T3Util.escribeFichero("usuarios", "/tx3_epr.txt", lin);
    assertTrue(c.leerFicheroConsEplEpr(p, sesion, "usuarios/tx3").isEmpty());
    assertEquals(Arrays.asList("ERPFS0038", "ERPFS0038"), codigos(p.getMapaMsgErrores()));
  }

  /** Solo en SEPE, bajo identificador nuevo, en ninguna parte, o local sin SEPE. */
  @Test
  public void consultaEprSepeIdNuevoYNoEncontrado() throws Exception {
    // A record found only in SEPE comes back with SEPE procedencia and no errors.
    guardaEpr(Almacen.SEPE, r("S1", "SOLO SEPE"));
    InfoProceso p = consulta();
    InfoEpr e = c.consultaEpr(p, sesion, q("S1"));
    assertEquals("SOLO SEPE", e.get("CAM_EPR_RAZ_SOC"));
    assertEquals("PROCEDENCIA_SEPE", e.getProcedencia());
    assertEquals(NADA, e.getErrores());

    // SEPE maps OLD to NEW, and NEW exists in both stores. A query for OLD returns NEW merged with
    // its local municipio, with procedencia CCAA and EXISTE_EPR_ANT "1".
    Almacen.SEPE.guarda("ID_NUEVO_EPR", "OLD", q("NEW"));
    guardaEpr(Almacen.SEPE, r("NEW", "NUEVA SEPE"));
    guardaEpr(Almacen.LOCAL, r("NEW", "NUEVA", "CAM_EPR_MUN", "M1"));
    e = c.consultaEpr(p, sesion, q("OLD"));
    assertEquals("NEW", e.get("CAM_EPR_IDE"));
    assertEquals("M1", e.get("CAM_EPR_MUN"));
    assertEquals("PROCEDENCIA_CCAA", e.getProcedencia());
    assertEquals("1", e.get("EXISTE_EPR_ANT"));
    assertEquals(NADA, e.getErrores());
    assertEquals("NUEVA", c.consultaClavesEpr(p, sesion, q("OLD")).get("CAM_EPR_RAZ_SOC"));
    e = c.consultaRemotoInformeEpr(p, sesion, q("OLD"));
    assertEquals("NUEVA SEPE", e.get("CAM_EPR_RAZ_SOC"));
    assertEquals(NADA, e.getErrores());
    assertEquals(NADA, codigos(p.getMapaMsgErrores()));

    // With the flag true and Z9 absent locally, the error list is unchanged and EXISTE_EPR_ANT
    // becomes "0". IREPR0012 is appended after the pre-loaded PREVIO.
    InfoProceso pc = proceso("EPR", "CAMBIO_ID", "EXISTE_EPR");
    e = r("Z9", "Z");
    e.addError("IDENTIFICADOR_NUEVO_EPR");
    e.setProcedencia("PROCEDENCIA_SEPE");
    pc.getMapaMsgErrores().addError("PREVIO");
    c.trataCambioId(pc, sesion, e, true);
    assertEquals(Arrays.asList("IDENTIFICADOR_NUEVO_EPR"), e.getErrores());
    assertEquals("0", e.get("EXISTE_EPR_ANT"));
    assertEquals(Arrays.asList("PREVIO", "IREPR0012"), codigos(pc.getMapaMsgErrores()));

    // An identifier in neither store gives NO_EXISTE_EPR and an empty procedencia. This call and
    // the local informe below each add EREPR0015.
    e = c.consultaEpr(p, sesion, q("NO"));
    assertEquals(Arrays.asList("NO_EXISTE_EPR"), e.getErrores());
    assertEquals("", e.getProcedencia());
    assertFalse(c.consultaLocalInformeEplsEpr(p, sesion, q("NO")).containsKey("LISTA_NCC"));
    assertEquals(Arrays.asList("EREPR0015", "EREPR0015"), codigos(p.getMapaMsgErrores()));

    // A record found only locally still gives NO_EXISTE_EPR, with no data copied and procedencia
    // CCAA. It registers EREPR0025 instead of EREPR0015.
    guardaEpr(Almacen.LOCAL, r("L1", "SOLO LOCAL"));
    p = consulta();
    e = c.consultaEpr(p, sesion, q("L1"));
    assertEquals(Arrays.asList("NO_EXISTE_EPR"), e.getErrores());
    assertNull(e.get("CAM_EPR_RAZ_SOC"));
    assertEquals("PROCEDENCIA_CCAA", e.getProcedencia());
    assertEquals(Arrays.asList("EREPR0025"), codigos(p.getMapaMsgErrores()));
  }

  /** Tuxedo apagado (IREPR0007 en el registro) y enlace caido (ERROR GENERAL REMOTO). */
  @Test
  public void consultaEprSinTuxedoYEnlaceCaido() throws Exception {
    guardaEpr(Almacen.LOCAL, r("L1", "LOCAL"));
    guardaEpr(Almacen.SEPE, r("L1", "SEPE"));
    guardaEpr(Almacen.SEPE, r("S1", "SEPE"));
    // With the eecc.tuxedo property false, local data is returned with IREPR0007 only on the
    // object. A SEPE-only record adds NO_EXISTE_EPR and a process EREPR0015.
    System.setProperty("eecc.tuxedo", "false");
    InfoProceso p = consulta();
    InfoEpr e = c.consultaEpr(p, sesion, q("L1"));
    assertEquals("LOCAL", e.get("CAM_EPR_RAZ_SOC"));
    assertEquals(Arrays.asList("IREPR0007"), e.getErrores());
    assertEquals(NADA, codigos(p.getMapaMsgErrores()));
    e = c.consultaEpr(p, sesion, q("S1"));
    assertEquals(Arrays.asList("NO_EXISTE_EPR", "IREPR0007"), e.getErrores());
    assertEquals(Arrays.asList("EREPR0015"), codigos(p.getMapaMsgErrores()));

    // The property is back on but the SicasWatchDog link is down. Each call gets ERROR GENERAL
    // REMOTO and an EREPR0025, and the procedencia depends on whether a local record exists.
    System.setProperty("eecc.tuxedo", "true");
    SicasWatchDog.setTuxedo(false);
    p = consulta();
    e = c.consultaEpr(p, sesion, q("S1"));
    assertEquals(Arrays.asList("ERROR GENERAL REMOTO"), e.getErrores());
    assertEquals("PROCEDENCIA_SEPE", e.getProcedencia());
    e = c.consultaEpr(p, sesion, q("L1"));
    assertEquals("LOCAL", e.get("CAM_EPR_RAZ_SOC"));
    assertEquals(Arrays.asList("ERROR GENERAL REMOTO"), e.getErrores());
    assertEquals("PROCEDENCIA_CCAA", e.getProcedencia());
    assertEquals(Arrays.asList("EREPR0025", "EREPR0025"), codigos(p.getMapaMsgErrores()));
  }

  /** IREPR0052 con el limite alcanzado (con el limite de parametro) y sin alcanzar. */
  @Test
  public void avisoLimiteCambiosId() throws Exception {
    guardaEpr(Almacen.LOCAL, r("A1", "X", "CAM_EPR_FEC_CAM_IDE", dia(-1)));
    guardaEpr(Almacen.LOCAL, r("A2", "Y", "CAM_EPR_FEC_CAM_IDE", dia(-2)));
    guardaEpr(Almacen.LOCAL, r("A3", "Z", "CAM_EPR_FEC_CAM_IDE", dia(-3)));
    InfoProceso p = consulta();
    // A limit of 3 equals the three matches, so IREPR0052 is raised with parameter "3". With a
    // limit of 4 it is not, so the warning fires when the match count reaches the limit.
    sesion.setValor("LIMIT_ORACLE_SELECT", "3");
    assertEquals(3, c.consultaCanvisIdEpr(p, sesion, dia(-5), dia(0)).size());
    assertEquals(Arrays.asList("IREPR0052"), codigos(p.getMapaMsgAdvertencias()));
    assertEquals(Arrays.asList("3"), ((Map) p.getMapaMsgAdvertencias().get("CAM_PAR")).get("IREPR0052"));
    p = consulta();
    sesion.setValor("LIMIT_ORACLE_SELECT", "4");
    assertEquals(3, c.consultaCanvisIdEpr(p, sesion, dia(-5), dia(0)).size());
    assertEquals(NADA, codigos(p.getMapaMsgAdvertencias()));
  }

  /** Codigo 5 con el empresario en local; EREPR0036 fuera de las consultas (EPL, y EPR con 5). */
  @Test
  public void codigoRetornoLocalYFueraDeConsulta() throws Exception {
    // SEPE returns code 5 while the employer exists locally. The control leaves no errors, keeps
    // the local data and warns AREPR0003.
    guardaEpr(Almacen.LOCAL, r("A1", "LOCAL", "CAM_EPR_MUN", "M1"));
    guardaEpr(Almacen.SEPE, r("A1", "SEPE", "CODIGO_RETORNO", "5"));
    InfoProceso p = consulta();
    InfoEpr e = c.consultaEpr(p, sesion, q("A1"));
    e = c.puntoControlCodeRetorno(new HashMap(), e, p, sesion);
    assertEquals(NADA, e.getErrores());
    assertEquals("PROCEDENCIA_CCAA", e.getProcedencia());
    assertEquals("LOCAL", e.get("CAM_EPR_RAZ_SOC"));
    assertEquals(Arrays.asList("AREPR0003"), codigos(p.getMapaMsgAdvertencias()));
    assertEquals(NADA, codigos(p.getMapaMsgErrores()));

    // Each row holds the module, the process (also used as key), the SEPE return code, the
    // expected error code and the expected warning code. Exactly one of the last two is non-empty,
    // so k[3] + k[4] is the single expected code.
    String[][] casos = {{"EPL", "ALTA", "4", "EREPR0036", ""}, {"EPR", "MODIFICACION", "5", "EREPR0036", ""},
      {"EPR", "MODIFICACION", "4", "", "AREPR0002"}};
    for (String[] k : casos) {
      // Overwrites S1 in the SEPE store on each pass, so each case sees only its own return code.
      Almacen.SEPE.guarda("EPR", "S1", r("S1", "SEPE", "CODIGO_RETORNO", k[2]));
      p = proceso(k[0], k[1], k[1]);
      e = c.puntoControlCodeRetorno(new HashMap(), c.consultaEpr(p, sesion, q("S1")), p, sesion);
      assertEquals("PROCEDENCIA_SEPE", e.getProcedencia());
      // An empty error column means the code is expected among the warnings.
      Map m = k[3].isEmpty() ? p.getMapaMsgAdvertencias() : p.getMapaMsgErrores();
      assertEquals(Arrays.asList(k[3] + k[4]), codigos((InfoError) m));
      assertEquals(Arrays.asList("S1"), ((Map) m.get("CAM_PAR")).get(k[3] + k[4]));
      // Only EPR/MODIFICACION with code 4 leaves NO_EXISTE_EPR_CODE_RETORNO_4 on the object. The
      // EREPR0036 cases leave no object errors.
      assertEquals(k[3].isEmpty() ? Arrays.asList("NO_EXISTE_EPR_CODE_RETORNO_4") : NADA, e.getErrores());
    }
  }

  /** tratarExcepciones: INDICADORES_DIFERENTES, otro rechazo de datos y otra excepcion. */
  @Test
  public void tratarExcepcionesSegunElRechazo() throws Exception {
    InfoProceso p = consulta();
    // INDICADORES_DIFERENTES maps to EREPR0023, and any other DatosException maps to EREPR0017.
    // Each adds an empty map to the process data.
    c.tratarExcepciones(p, new DatosException("INDICADORES_DIFERENTES"));
    c.tratarExcepciones(p, new DatosException("OTRO"));
    InfoEpr e = q("A1");
    // With ERRORES holding a string instead of a list, the check returns false and adds a third
    // EREPR0017 along with a null data entry.
    e.put("ERRORES", "no es lista");
    assertFalse(c.tieneEprEmpleadoresActivosEnComunidad(p, sesion, e));
    assertEquals(Arrays.asList("EREPR0023", "EREPR0017", "EREPR0017"), codigos(p.getMapaMsgErrores()));
    assertEquals(Arrays.asList(new HashMap(), new HashMap(), null), p.getDatos());
  }
}
