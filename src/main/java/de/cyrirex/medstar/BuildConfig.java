package de.cyrirex.medstar;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
