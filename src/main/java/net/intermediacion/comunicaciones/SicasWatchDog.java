package net.intermediacion.comunicaciones;

/**
 * Vigilante del enlace con SEPE por Tuxedo: guarda el ultimo estado que se le ha comunicado.
 */
public class SicasWatchDog {

  private static volatile boolean tuxedo = true;

  public static boolean getTuxedo() {
    return tuxedo;
  }

  public static void setTuxedo(boolean enlaceActivo) {
    tuxedo = enlaceActivo;
  }
}
