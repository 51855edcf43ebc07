/*
 * Stand-in for the MicroEJ ej.components.dependencyinjection.ServiceLoaderFactory, which Maven
 * Central does not serve: gives the one service loader.
 */
package ej.components.dependencyinjection;

public class ServiceLoaderFactory {

	private static final ServiceLoader SERVICE_LOADER = new ServiceLoader();

	public static ServiceLoader getServiceLoader() {
		return SERVICE_LOADER;
	}
}
