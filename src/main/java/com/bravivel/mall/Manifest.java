/*
 * Holds the custom push-message permission name as a constant.
 */
package com.bravivel.mall;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.bravivel.mall.permission.JPUSH_MESSAGE";
  }
}
