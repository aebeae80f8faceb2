package com.tordetec.BEECustomer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Holds the custom permission string, built from the application ID.
   */
  public static final class permission {
    public static final String MAPS_RECEIVE = "com.tordetec.MTS2023.permission.MAPS_RECEIVE";
  }
}
