package com.pribetra.plugin.identity;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pribetra.plugin.exception.PribetraException;

public class IdProvider {

	private static volatile String cachedId;

	/**
	 * get and cache the id value, it is thread safely
	 *
	 * @param context  Context object, can not be null
	 * @param throwing not used
	 * @return the id from the first source that provides one
	 * @throws PribetraException if no source provides an id
	 */
	public static String getCachedId(Context context, boolean throwing) throws PribetraException {

		// Double-checked locking: the volatile field lets the unlocked read skip the lock once an
		// id is cached.
		String theId = cachedId;
		if (theId == null) {
			synchronized (IdProvider.class) {
				theId = cachedId;
				if (theId == null) {
					for (IdSource source : IdSource.getSources()) {
						try {
							// A source that throws or returns null falls through to the next; the
							// first non-null id wins and is cached.
							theId = cachedId = source.getId(context);
						} catch (PribetraException e) {
							// try the next source
						}
						if (theId != null) {
							break;
						}
					}
					// Nothing is cached on failure, so the next call tries every source again.
					if (theId == null) {
						throw new PribetraException();
					}
				}
			}
		}
		return theId;
	}

	/**
	 * Throws the unchecked SecurityException when this package lacks the permission.
	 */
	static void enforcePermission(Context context, String permission) {
		if (context.getPackageManager().checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException("Permission " + permission + " is required");
		}
	}

}
