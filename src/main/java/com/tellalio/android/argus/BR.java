/*
 * Integer ids, one per bindable property name, numbered from 1 in alphabetical order. Data-binding
 * layouts and observable models use these ids to say which property changed.
 */
package com.tellalio.android.argus;

public class BR {
  /**
   * 0 is the id for every property at once, used when all bindings should refresh together.
   */
  public static final int _all = 0;

  public static final int buttonTitle = 1;

  public static final int completionPercentage = 2;

  public static final int drawerItem = 3;

  public static final int hint = 4;

  public static final int imageTint = 5;

  public static final int isCurrent = 6;

  public static final int lastDosageTaken = 7;

  public static final int logCategory = 8;

  public static final int medicineName = 9;

  public static final int name = 10;

  public static final int rightImage = 11;

  public static final int subtitle = 12;

  public static final int text = 13;

  public static final int title = 14;

  public static final int verticalValueMargin = 15;

  public static final int viewModel = 16;

  public static final int weekDayNumber = 17;

  public static final int weekDayText = 18;
}
