/*
 * Tests for MantenEpr, the employer (EPR) maintenance, and for its consultation-transaction
 * helpers, using the same LOCAL and SEPE in-memory stores and PruebaEECC helpers. Employers are
 * keyed by their identifier (B1, B2…), and each test checks stored rows, the returned InfoEpr and
 * the codes in the process map. The error tests check how a refused write is turned into a code,
 * which depends on the process kind and the exception key. The period test builds change dates
 * relative to today, so it holds on any run date. The transaction test works on CONS_EPL_EPR rows
 * and on files under the base class's areas directory.
 */
package net.zalritra.util.eecc;

import static java.util.Arrays.asList;
import static java.util.Collections.nCopies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stubs.Almacen.LOCAL;
import static stubs.Almacen.SEPE;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.intermediacion.clases.DatosException;
import net.obj.InfoEpr;
import net.obj.InfoProceso;

import org.junit.Test;

/**
 * Mantenimiento de empresarios (trabajo 12) y transacciones de consulta (trabajo 13).
 */
public class MantenEprTest extends PruebaEECC {

  /**
   * Shared by HOY and antiguo(), so the dates written into records use the same pattern the code
   * under test reads.
   */
  private static final SimpleDateFormat F = new SimpleDateFormat("dd/MM/yyyy");

  private static final String HOY = F.format(new Date());

  /**
   * The seven old-identifier fields that filtraIdentificadorAntiguoEpr removes. antiguo() fills
   * all of them, so its record has 2 base fields plus 7 = 9 keys, which the period test counts.
   */
  private static final String[] ANTIGUOS = {"CAM_EPR_IDE_EPR_SEC", "CAM_EPR_FOR_JUR_SEC", "CAM_EPR_IDE_EPR_PRI",
    "CAM_EPR_FOR_JUR_PRI", "CAM_EPR_FEC_CAM_IDE", "CAM_EPR_USU_CAM", "CAM_EPR_ENT_GES"};

  private final MantenEpr m = new MantenEpr();

  /**
   * Null when no LOCAL row has that identifier.
   */
  private static Map local(String ide) {
    return LOCAL.lee("EPR", ide);
  }

  /**
   * Copies before changing one field and leaves the input untouched, so the new and old versions
   * can be passed side by side to modificaEpr and cambiaIdEpr.
   */
  private static InfoEpr con(InfoEpr e, String campo, String valor) {
    InfoEpr n = new InfoEpr();
    n.putAll(e);
    n.put(campo, valor);
    return n;
  }

  private static InfoEpr ccaa(String ide) {
    return con(epr(ide, "ACME"), "PROCEDENCIA", "PROCEDENCIA_CCAA");
  }

  /** Alta, baja, activacion, modificacion, cambio de id y borrado; activacion desde SEPE; obligatorios del alta automatica. */
  @Test
  public void mantenimientoEpr() throws Exception {
    // The first employer created here gets code "1"; the one activated from SEPE later gets "2".
    InfoProceso p = proceso("EPR", "ALTA", "ALTA_MANUAL");
    InfoEpr e = m.altaEpr(p, sesion, m.completaValoresPorDefecto(sesion, epr("B1", "ACME")), "EPR");
    assertEquals(asList("01", "N", "1", "PROCEDENCIA_CCAA"), asList(local("B1").get("CAM_EPR_IDI_COM"),
      local("B1").get("CAM_EPR_IND_CON_HAC"), local("B1").get("CAM_EPR_COD"), e.getProcedencia()));
    e = m.desactivaEpr(p, sesion, e);
    assertEquals(HOY, local("B1").get("CAM_EPR_FEC_DES"));
    e = m.activaEpr(p, sesion, e);
    assertNull(local("B1").get("CAM_EPR_FEC_DES"));
    // CAM_EPR_IND_CON_HAC is sent as "S", but the assertion expects the stored "N" to stay while
    // the name changes.
    e = m.modificaEpr(p, sesion, con(con(e, "CAM_EPR_RAZ_SOC", "ACME2"), "CAM_EPR_IND_CON_HAC", "S"), e);
    assertEquals(asList("ACME2", "N", HOY), asList(local("B1").get("CAM_EPR_RAZ_SOC"), local("B1").get("CAM_EPR_IND_CON_HAC"),
      local("B1").get("CAM_EPR_FEC_ULT_MOD")));
    // After the change from B1 to B2, the B1 row is gone and B2 keeps B1 as its primary old id,
    // with today as the change date.
    e = m.cambiaIdEpr(p, sesion, con(e, "CAM_EPR_IDE", "B2"), e);
    assertEquals(asList(null, "B1", HOY), asList(local("B1"), local("B2").get("CAM_EPR_IDE_EPR_PRI"), e.get("CAM_EPR_FEC_CAM_IDE")));
    // The change happened today, well inside the period, so the old id is kept.
    assertEquals("B1", m.filtraIdentificadorAntiguoEpr(p, e).get("CAM_EPR_IDE_EPR_PRI"));
    // The delete is refused with EREPR0027, and B2 stays in LOCAL.
    m.borraEpr(p, sesion, e);
    assertTrue(LOCAL.existe("EPR", "B2"));
    assertEquals(asList("EREPR0027"), codigos(p.getMapaMsgErrores()));

    guardaEpr(SEPE, epr("B3", "SEPE SA"));
    InfoEpr s = m.activaEprAltaOfe(p, sesion, con(epr("B3", "SEPE SA"), "PROCEDENCIA", "PROCEDENCIA_SEPE"));
    assertEquals(asList("SEPE SA", "2", "PROCEDENCIA_CCAA"), asList(local("B3").get("CAM_EPR_RAZ_SOC"), local("B3").get("CAM_EPR_COD"),
      s.getProcedencia()));
    // The SEPE-activated copy can be deleted, and no new code is added to the map.
    s = m.borraEpr(p, sesion, s);
    assertEquals(asList(null, "N"), asList(local("B3"), s.get("EXISTE_LOCAL")));
    assertEquals(asList("EREPR0027"), codigos(p.getMapaMsgErrores()));
    // Cambio de id de uno que no es de la comunidad: lo cambia SEPE, no la base local.
    guardaEpr(SEPE, epr("B4", "SEPE SA"));
    // The old id is set to the current one, as cambiaIdEpr expects for a SEPE employer.
    s = con(con(epr("B4", "SEPE SA"), "PROCEDENCIA", "PROCEDENCIA_SEPE"), "CAM_EPR_IDE_EPR_PRI", "B4");
    m.cambiaIdEpr(p, sesion, con(s, "CAM_EPR_IDE", "B5"), s);
    assertEquals(asList(true, false, null), asList(SEPE.existe("EPR", "B5"), SEPE.existe("EPR", "B4"), local("B5")));
    assertEquals(asList("EREPR0027"), codigos(p.getMapaMsgErrores()));

    // A phone is present but the address fields are not; an empty province counts as not filled in
    // and is reported as CAMPO_OBLIGATORIO_NO_INFORMADO.
    Map obl = (Map) MantenEpr.validarCamposObligatoriosAltaAutoEPR(con(con(epr("B1", "ACME"), "CAM_EPR_TEL", "9"), "CAM_EPR_PRO", ""))
      .get("ERROR_OBLIGATORIEDAD");
    assertEquals(new HashSet(asList("CAM_EPR_TIP_VIA", "CAM_EPR_NOM_VIA", "CAM_EPR_NUM_VIA", "CAM_EPR_PRO", "CAM_EPR_MUN",
      "CAM_EPR_COD_POS")), obl.keySet());
    assertEquals("CAMPO_OBLIGATORIO_NO_INFORMADO", obl.get("CAM_EPR_PRO"));
  }

  /** Las negativas de escritura se traducen segun proceso y clave: EREPR0028, EREPR0020, EREPR0021, EREPR0024; otra clave, EREPR0025. */
  @Test
  public void negativasSegunProcesoYClave() throws Exception {
    // B1 exists with an account, so deactivating is allowed once and deleting is refused.
    guardaEpr(LOCAL, epr("B1", "ACME"));
    guardaEpl(LOCAL, epl("0111", "08", "1", "B1"));
    InfoProceso alta = proceso("EPR", "ALTA", "ALTA_MANUAL"), otra = proceso("EPR", "ALTA", "ALTA_AUTO");
    InfoProceso act = proceso("EPR", "ACTIVACION", "ACTIVACION"), des = proceso("EPR", "DESACTIVACION", "DESACTIVACION");
    InfoProceso bor = proceso("EPR", "BORRADO", "BORRADO");
    m.altaEpr(alta, sesion, epr("B1", "ACME"), null);
    m.altaEpr(otra, sesion, epr("B1", "ACME"), null);
    m.activaEpr(act, sesion, ccaa("B1"));
    // Called twice: the first call deactivates, the second is refused with EREPR0021, and the size
    // check below proves only one code is recorded.
    m.desactivaEpr(des, sesion, ccaa("B1"));
    m.desactivaEpr(des, sesion, ccaa("B1"));
    m.borraEpr(bor, sesion, ccaa("B1"));
    // The same duplicate alta gives EREPR0028 under ALTA_MANUAL but EREPR0025 under ALTA_AUTO, so
    // the code depends on the process kind as well as the key.
    assertEquals(asList("EREPR0028", "EREPR0025", "EREPR0020", "EREPR0021", "EREPR0024"), asList(codigos(alta.getMapaMsgErrores()).get(0),
      codigos(otra.getMapaMsgErrores()).get(0), codigos(act.getMapaMsgErrores()).get(0), codigos(des.getMapaMsgErrores()).get(0),
      codigos(bor.getMapaMsgErrores()).get(0)));
    assertEquals(1, codigos(des.getMapaMsgErrores()).size());
    assertTrue(LOCAL.existe("EPR", "B1"));
  }

  /** Sin Tuxedo: IREPR0006 e IREPR0008 quedan en el registro; modificar o cambiar el id de uno de SEPE da IREPR0007 en el mapa. */
  @Test
  public void sinTuxedoAvisosDeEmpresario() throws Exception {
    System.setProperty("eecc.tuxedo", "false");
    guardaEpr(LOCAL, con(epr("B1", "ACME"), "CAM_EPR_FEC_DES", "01/01/2020"));
    InfoProceso p = proceso("EPR", "ACTIVACION", "ACTIVACION");
    InfoEpr e = m.activaEpr(p, sesion, ccaa("B1"));
    assertEquals(asList("IREPR0006"), e.getErrores());
    // The activation still clears the date; only its notice lands on the record.
    assertNull(local("B1").get("CAM_EPR_FEC_DES"));
    e = m.borraEpr(p, sesion, e);
    assertEquals(asList("IREPR0008"), e.getErrores());
    assertNull(local("B1"));
    assertTrue(p.getMapaMsgErrores().isEmpty());
    InfoEpr s = con(epr("B2", "SEPE SA"), "PROCEDENCIA", "PROCEDENCIA_SEPE");
    guardaEpr(SEPE, s);
    m.modificaEpr(p, sesion, con(s, "CAM_EPR_RAZ_SOC", "OTRA"), s);
    m.cambiaIdEpr(p, sesion, con(s, "CAM_EPR_IDE", "B3"), s);
    assertEquals(asList("IREPR0007", "IREPR0007"), codigos(p.getMapaMsgErrores()));
    // Neither the name change nor the id change reached the SEPE row.
    assertEquals("SEPE SA", SEPE.lee("EPR", "B2").get("CAM_EPR_RAZ_SOC"));
  }

  /** tratarExcepciones: EREPR0023, EREPR0042, EREPR0044 con su campo, EREPR0014 y EREPR0017 (con datos nulos si no es de datos). */
  @Test
  public void excepcionesDeEmpresario() throws Exception {
    InfoProceso p = proceso("EPR", "ALTA", "ALTA_MANUAL");
    m.tratarExcepciones(p, new DatosException("INDICADORES_DIFERENTES"));
    m.tratarExcepciones(p, new DatosException("EREPR0042"));
    // A null company name gives EREPR0044, and the map's CAM_PAR entry lists CAM_EPR_RAZ_SOC under
    // that code.
    m.altaEpr(p, sesion, epr("B1", null), null);
    m.tratarExcepciones(p, new DatosException("EXISTE_EPR"));
    // Code "5" is already held by B9, so the alta below with the same code fails with EREPR0017.
    guardaEpr(LOCAL, con(epr("B9", "X"), "CAM_EPR_COD", "5"));
    m.altaEpr(p, sesion, con(epr("B1", "ACME"), "CAM_EPR_COD", "5"), null);
    m.activaEpr(p, sesion, epr("B1", "ACME"));
    assertEquals(asList("EREPR0023", "EREPR0042", "EREPR0044", "EREPR0014", "EREPR0017", "EREPR0017"), codigos(p.getMapaMsgErrores()));
    assertEquals(asList("CAM_EPR_RAZ_SOC"), ((Map) p.getMapaMsgErrores().get("CAM_PAR")).get("EREPR0044"));
    Map v = new HashMap();
    // Five data rejections each leave an empty map; the last failure, which is not a data one,
    // leaves null.
    assertEquals(asList(v, v, v, v, v, null), p.getDatos());
    assertNull(local("B1"));
    // Sin servidor: cada operacion da EREPR0017, sin error al liberar la fachada.
    sinServidor();
    p = proceso("EPR", "ALTA", "ALTA_MANUAL");
    InfoEpr e = ccaa("B1");
    // On failure, activaEpr gives back a record equal to its input.
    assertEquals(e, m.activaEpr(p, sesion, e));
    m.activaEprAltaOfe(p, sesion, e);
    m.altaEpr(p, sesion, e, null);
    m.desactivaEpr(p, sesion, e);
    m.borraEpr(p, sesion, e);
    m.modificaEpr(p, sesion, con(e, "CAM_EPR_RAZ_SOC", "X"), e);
    m.cambiaIdEpr(p, sesion, con(e, "CAM_EPR_IDE", "B2"), e);
    // Each of the seven calls adds exactly one EREPR0017.
    assertEquals(nCopies(7, "EREPR0017"), codigos(p.getMapaMsgErrores()));
  }

  /** filtraIdentificadorAntiguoEpr: quita los siete campos al cumplirse PER_TMP_CAM_IDE meses, no un dia antes; fecha ilegible, EREPR0017. */
  @Test
  public void identificadorAntiguoSegunPeriodo() {
    // Old ids are kept for 6 months after a change.
    sesion.setValor("PER_TMP_CAM_IDE", "6");
    InfoProceso p = proceso("EPR", "CONSULTA", "CONSULTA");
    InfoEpr antes = antiguo(false), cumplido = antiguo(true), malo = con(antiguo(true), "CAM_EPR_FEC_CAM_IDE", "xx");
    // Not yet 6 months: all 9 fields stay; fulfilled: only the two base fields remain; an
    // unreadable date keeps all 9 and adds EREPR0017.
    assertEquals(9, m.filtraIdentificadorAntiguoEpr(p, antes).size());
    assertEquals(new HashSet(asList("CAM_EPR_IDE", "CAM_EPR_RAZ_SOC")), m.filtraIdentificadorAntiguoEpr(p, cumplido).keySet());
    assertEquals(9, m.filtraIdentificadorAntiguoEpr(p, malo).size());
    assertEquals(asList("EREPR0017"), codigos(p.getMapaMsgErrores()));
  }

  /**
   * Builds a change date at the edge of the period. Starting 7 months back, the loop moves forward
   * a day at a time until the date six months later falls after today, so that first date is not
   * yet fulfilled. One day earlier is the latest fulfilled date. Comparing yyyyMMdd strings orders
   * them by date, and Calendar takes care of month lengths.
   */
  private static InfoEpr antiguo(boolean cumplido) {
    InfoEpr e = epr("B2", "ACME");
    for (String k : ANTIGUOS) {
      e.put(k, "B1");
    }
    SimpleDateFormat n = new SimpleDateFormat("yyyyMMdd");
    Calendar c = Calendar.getInstance(), x;
    c.add(Calendar.MONTH, -7);
    do {
      c.add(Calendar.DATE, 1);
      x = (Calendar) c.clone();
      x.add(Calendar.MONTH, 6);
    } while (n.format(x.getTime()).compareTo(n.format(new Date())) <= 0);
    c.add(Calendar.DATE, cumplido ? -1 : 0);
    e.put("CAM_EPR_FEC_CAM_IDE", F.format(c.getTime()));
    return e;
  }

  /** Transacciones de consulta: actualizar pone ESTADO 2; borrar quita ficheros y transaccion; los fallos no salen. */
  @Test
  public void transaccionesDeConsulta() throws Exception {
    Map t = new HashMap();
    t.put("ESTADO", "1");
    LOCAL.guarda("CONS_EPL_EPR", "T1", t);
    // Two files that share the prefix modulos/c; borrarConsEplEpr must remove both.
    File d = new File(areas, "modulos"), f1 = new File(d, "c_epr.txt"), f2 = new File(d, "c.txt");
    d.mkdirs();
    assertTrue(f1.createNewFile() && f2.createNewFile());
    InfoProceso p = proceso("EPR", "CONSULTA", "CONSULTA");
    m.actualizarEstadoConsEplEpr(p, sesion, "T1");
    assertEquals("2", LOCAL.lee("CONS_EPL_EPR", "T1").get("ESTADO"));
    m.borrarConsEplEpr(p, sesion, "modulos/c", "T1");
    assertFalse(f1.exists() || f2.exists() || LOCAL.existe("CONS_EPL_EPR", "T1"));
    // Repeated on a deleted transaction, on a path without a slash and with no server: the helpers
    // record nothing, and the final assertion checks that neither errors nor data were added.
    m.actualizarEstadoConsEplEpr(p, sesion, "T1");
    m.borrarConsEplEpr(p, sesion, "sinbarra", "T1");
    sinServidor();
    m.actualizarEstadoConsEplEpr(p, sesion, "T1");
    m.borrarConsEplEpr(p, sesion, "modulos/c", "T1");
    assertTrue(p.getMapaMsgErrores().isEmpty() && p.getDatos().isEmpty());
  }
}
