/*
 * Stand-in for the MicroEJ ej.components.dependencyinjection.ServiceLoader, which Maven Central
 * does not serve: keeps one instance per service, created from the default implementation on
 * first request.
 */
package ej.components.dependencyinjection;

import java.util.HashMap;
import java.util.Map;

public class ServiceLoader {

	private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

	public synchronized <T> T getService(Class<T> service, Class<? extends T> defaultImplementation) {
		Object instance = services.get(service);
		if(instance == null) {
			try {
				instance = defaultImplementation.getDeclaredConstructor().newInstance();
			} catch(ReflectiveOperationException e) {
				throw new IllegalArgumentException(e);
			}
			services.put(service, instance);
		}
		return service.cast(instance);
	}
}
