/*
 * Plain holder for one logged parameter: name, type, unit, value, reading time, when label and
 * notes.
 */
package com.cyvoria.glucosebuddyfree.data.gb;

import java.util.Date;

public class DataGBLog {
   public String param_name;
   public String param_type;
   public String param_unit;
   public float param_value;
   public Date reading_on;
   public String when;
   public String notes;
}
