// Stand-in for the image I/O library's registry of one category (package registry): its providers
// by class, at most one of each class, and their nodes by provider.
package registry;

import java.util.HashMap;

import nodes.ProviderNode;

public class ProviderMap {

   public final HashMap<Class<?>, Object> providers = new HashMap<>();
   public final HashMap<Object, ProviderNode> nodes = new HashMap<>();
}
