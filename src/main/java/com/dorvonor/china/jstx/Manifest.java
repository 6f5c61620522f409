package com.dorvonor.china.jstx;

// Wrapper class for AndroidManifest.xml
public final class Manifest
{
	// Manifest.xml permissions
	public static final class permission
	{
		/**
		 * Platform permission name held as a string constant for code references.
		 */
		public static final String	WRITE_MEDIA_STORAGE	= "android.permission.WRITE_MEDIA_STORAGE";
	}
}
