package pro.drarinia.axenapi.web.constant;

/**
 * Константы имён Spring-профилей.
 */
public final class Profiles {

  /**
   * Throws so that even reflective instantiation fails; this class only holds constants.
   */
  private Profiles() {
    throw new UnsupportedOperationException("Utility class");
  }

  /** Активен в cloud-режиме. */
  public static final String CLOUD = "cloud";

  /** Не активен в cloud-режиме. */
  public static final String NON_CLOUD = "!cloud";
}
