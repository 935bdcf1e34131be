/*
 * Holds a custom permission name as a string constant.
 */
package com.fennodor.reader;

public final class Manifest {
   public static final class permission {
	    public static final String C2D_MESSAGE="com.soldaria.permission.C2D_MESSAGE";
   }
}
