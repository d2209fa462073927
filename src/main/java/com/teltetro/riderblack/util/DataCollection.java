/*
 * Parallel arrays list ringtones: the same index gives one entry's icon, sound resource and
 * display name.
 */
package com.teltetro.riderblack.util;

import com.teltetro.riderblack.R;

public class DataCollection {
    public static int[] icRingtone = { R.drawable.ic_logo };
   
    public static int[] soundRingtone = { R.raw.henshin_sound };
   
    public static String[] nameRingtone = { "Kamen Rider Black" };
}
