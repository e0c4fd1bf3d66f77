// Stand-in for the image I/O library's RegisterableService (package registry): a provider that is
// told when it is registered.
package registry;

public interface RegistrationAware {
}
