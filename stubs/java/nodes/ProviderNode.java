// Stand-in for the image I/O library's service registry node (package nodes): one registered
// provider of a category.
package nodes;

public class ProviderNode {

   /** The provider's place among its category's ordered providers. */
   public final int order;
   public Object provider;

   public ProviderNode(int order) {
      this.order = order;
   }
}
